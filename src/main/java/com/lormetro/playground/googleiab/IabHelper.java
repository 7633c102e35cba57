/*
 * Drives a Google Play billing purchase from binding through consumption. startSetup must come
 * first: it binds to the Play Store's billing service and, once connected, stores it in mService
 * and checks billing support. The query, purchase and consume methods all call mService directly.
 * A purchase spans two calls: launchPurchaseFlow saves the request code and listener, and the
 * activity passes the screen's result to handleActivityResult, which reports it once and clears
 * the listener. Purchase and item JSON strings from the service become Purchase and SkuDetails
 * objects held by sku in an Inventory. dispose unbinds and forgets the service.
 */
package com.lormetro.playground.googleiab;

import static com.lormetro.playground.PlaygroundActivity.*;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Sells in-app items through the device's Google Play billing service (in-app billing
 * version 3): binds to it, reads owned purchases and item details, runs the purchase screen
 * and consumes purchases. The purchase's developer payload is handed on, not checked here.
 */
public class IabHelper
{
	private static final String LOG_TAG = "IabHelper";
	/**
	 * The billing API version sent with every service call.
	 */
	private static final int API_VERSION = 3;

	public interface OnIabSetupFinishedListener
	{
		public void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface QueryInventoryItemFinishedListener
	{
		public void onQueryInventoryItemFinished(IabResult result, String ID, Inventory inventory);
	}

	public interface OnConsumeFinishedListener
	{
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private Context mContext;
	private boolean mDebugLog = false;
	/**
	 * Set when the service connects and cleared on disconnect or dispose. The query, purchase and
	 * consume methods use it directly, so they need setup to have connected.
	 */
	private IInAppBillingService mService = null;
	private ServiceConnection mServiceConn = null;
	/**
	 * Only one purchase is tracked at a time: a new launchPurchaseFlow replaces both fields, and
	 * handleActivityResult clears the listener once it reports.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener = null;

	/**
	 * Only the application context is kept, so the helper holds no activity.
	 */
	public IabHelper(Context ctx, String base64PublicKey)
	{
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	private void logDebug(String msg)
	{
		if (mDebugLog)
			Log.d(LOG_TAG, msg);
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		// Binding is limited to the Play Store package, so another app declaring the same action
		// is not used.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When no service matches, the listener is told at once and no connection is made, so
		// dispose later has nothing to unbind.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty())
		{
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
			return;
		}
		mServiceConn = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				logDebug("Billing service connected.");
				mService = (IInAppBillingService) service;
				// Support is checked for in-app items at version 3. The service's code becomes the
				// result, so any value other than OK reports a setup failure with that code.
				int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ?
						"Setup successful." : "Error checking for billing v3 support."));
			}

			public void onServiceDisconnected(ComponentName name)
			{
				logDebug("Billing service disconnected.");
				// Only the service reference is dropped. The connection stays registered, so
				// dispose still unbinds it.
				mService = null;
			}
		};
		mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * A second call does nothing more, since the connection is cleared after unbinding. A pending
	 * purchase listener is forgotten too, so handleActivityResult will ignore that purchase's
	 * result.
	 */
	public void dispose()
	{
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData)
	{
		// extraData goes to the store as the purchase's developer payload. The answer bundle holds
		// a response code and, on success, the pending intent for the purchase screen.
		Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
		int response = buyIntentBundle.getInt("RESPONSE_CODE");
		// On failure the listener hears at once, with no purchase, and no request state is saved.
		if (response != BILLING_RESPONSE_RESULT_OK)
		{
			listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
			return;
		}
		PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
		// Saved before the screen starts, because its result comes back through the activity and
		// handleActivityResult matches on this code.
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		try
		{
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (IntentSender.SendIntentException e)
		{
			// Cleared so that a later result for this code is not reported a second time after
			// this failure.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
	}

	/** Hands the purchase screen's result to the purchase listener; false for other request codes. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returns false when no purchase is waiting, as well as for another code, e.g. code 1001
		// while 1002 is pending.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so each purchase is reported once, and a new purchase
		// the listener starts keeps its own listener.
		mPurchaseListener = null;

		if (data == null)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
		}
		else if (resultCode == Activity.RESULT_OK)
		{
			// A missing RESPONSE_CODE extra counts as OK.
			int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
				return true;
			}
			try
			{
				// Purchase data that is not valid JSON, or lacks productId or purchaseToken, gives
				// the parse-failure result.
				Purchase purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			}
			catch (JSONException e)
			{
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		}
		else
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	/** The owned purchases, with the details of them and of moreSkus when querySkuDetails is set. */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException
	{
		Inventory inv = new Inventory();
		// Only in-app items are asked for. A non-OK code aborts the query with an exception
		// carrying that code.
		Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
		int response = owned.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK)
			throw new IabException(response, "Error refreshing inventory (querying owned items).");
		ArrayList<String> skus = new ArrayList<String>();
		try
		{
			// Every owned purchase is added and its sku collected, so its details are fetched too
			// when they are asked for. One bad entry aborts the whole query.
			for (String json : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST"))
			{
				Purchase p = new Purchase(json);
				inv.addPurchase(p);
				skus.add(p.getSku());
			}
		}
		catch (JSONException e)
		{
			throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		if (querySkuDetails)
		{
			// moreSkus may repeat owned skus, e.g. owned [a] plus [a, b] asks for a, a, b. Details
			// are stored by sku, so a repeat just replaces the same entry.
			if (moreSkus != null)
				skus.addAll(moreSkus);
			querySkuDetails(inv, skus);
		}
		return inv;
	}

	/** Adds the details of one item to the inventory, when the store lists it. */
	public void querySingleItem(Inventory inv, String sku) throws IabException
	{
		ArrayList<String> skus = new ArrayList<String>();
		skus.add(sku);
		querySkuDetails(inv, skus);
	}

	private void querySkuDetails(Inventory inv, ArrayList<String> skus) throws IabException
	{
		// With no skus there is no service call, so an empty request returns without error.
		if (skus.isEmpty())
			return;
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = details.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK)
			throw new IabException(response, "Error refreshing inventory (querying prices of items).");
		try
		{
			// Skus the store doesn't list return no details, so hasDetails stays false for them.
			for (String json : details.getStringArrayList("DETAILS_LIST"))
			{
				inv.addSkuDetails(new SkuDetails(json));
			}
		}
		catch (JSONException e)
		{
			throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while querying item details.");
		}
	}

	public void consume(Purchase purchase) throws IabException
	{
		// Consumption goes by the purchase token. Any non-OK code is thrown, with the sku in the
		// message.
		int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
		if (response != BILLING_RESPONSE_RESULT_OK)
			throw new IabException(response, "Error consuming sku " + purchase.getSku());
		logDebug("Successfully consumed sku: " + purchase.getSku());
	}

	/** Consumes on the main thread's next turn, then tells the listener. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		// Posted to the main looper, so both consume and the listener run on the main thread after
		// this method returns, never inside it.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				// Starts as success and is replaced by the exception's result when consume throws,
				// so the listener always receives a result.
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
				try
				{
					consume(purchase);
				}
				catch (IabException e)
				{
					result = e.getResult();
				}
				listener.onConsumeFinished(purchase, result);
			}
		});
	}
}
