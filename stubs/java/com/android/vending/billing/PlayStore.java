/*
 * Purchases, tokens and consumption live only in this object's maps, not on any server.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the Google Play store's billing service (a billing service is not rebuilt),
 * bound in process. Billing is supported; items come from catalogue.properties. It answers
 * unpaid: a purchase doesn't complete and nothing is owned. Nothing here sets paid; only a
 * test does. Then a purchase becomes owned until it is consumed.
 */
public class PlayStore extends Binder implements IInAppBillingService
{
	private static final int OK = 0, ERROR = 6, ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

	private final Context mContext;
	private final Properties mCatalogue = new Properties();
	private final Map<String, String> mOwned = new LinkedHashMap<String, String>(); // sku -> purchase data
	private final Map<String, String> mTokens = new HashMap<String, String>(); // purchase token -> sku
	private boolean paid = false;
	private int mOrders = 0;

	public PlayStore(Context context)
	{
		mContext = context;
		try (InputStream in = PlayStore.class.getResourceAsStream("/catalogue.properties"))
		{
			mCatalogue.load(in);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static Bundle response(int code)
	{
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", code);
		return b;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		// Supported for every API version and type, where the real service can answer with an
		// error code.
		return OK;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
		{
			String item = mCatalogue.getProperty(sku);
			if (item == null)
				continue;
			String[] fields = item.split("\\|");
			Map<String, String> d = new HashMap<String, String>();
			d.put("productId", sku);
			d.put("type", type);
			d.put("title", fields[0]);
			d.put("description", fields[1]);
			d.put("price", NumberFormat.getCurrencyInstance().format(Double.parseDouble(fields[2])));
			details.add(new JSONObject(d).toString());
		}
		Bundle b = response(OK);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	/** The purchase screen's intent carries the screen's answer, which comes back as its result. */
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		if (mCatalogue.getProperty(sku) == null)
			return response(ITEM_UNAVAILABLE);
		if (mOwned.containsKey(sku))
			return response(ITEM_ALREADY_OWNED);
		Intent screen = new Intent("com.android.vending.billing.PURCHASE");
		if (paid)
		{
			Map<String, String> p = new HashMap<String, String>();
			p.put("productId", sku);
			p.put("developerPayload", developerPayload);
			p.put("purchaseToken", packageName + "." + sku + "." + (++mOrders));
			String data = new JSONObject(p).toString();
			mOwned.put(sku, data);
			mTokens.put(p.get("purchaseToken"), sku);
			screen.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data);
		}
		else
		{
			screen.putExtra("RESPONSE_CODE", ERROR);
		}
		Bundle b = response(OK);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle b = response(OK);
		// Only the purchase data list is returned, and the type and continuation token are
		// ignored; the real service also returns item and signature lists.
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mOwned.values()));
		return b;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		String sku = mTokens.remove(purchaseToken);
		if (sku == null)
			return ITEM_NOT_OWNED;
		mOwned.remove(sku);
		return OK;
	}
}
