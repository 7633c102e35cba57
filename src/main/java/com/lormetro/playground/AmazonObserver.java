/*
 * Turns Amazon purchasing callbacks into calls on PlaygroundActivity. storeRequestId must be
 * called with a purchase's request id before its answer arrives, so that onPurchaseResponse can
 * find which sku the answer is for. Item-data answers need no such step. Each one gives one
 * activity call per listed sku and one per unavailable sku, and every call carries the default
 * locale's name.
 */
package com.lormetro.playground;

import android.util.Log;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingObserver;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Hears the Amazon store's answers and passes them to the activity: item details, and each
 * purchase's outcome with the sku that its request id was stored under.
 */
public class AmazonObserver implements PurchasingObserver
{
	private static final String LOG_TAG = "AmazonObserver";

	private PlaygroundActivity mActivity;
	/**
	 * Maps request id to sku. Each entry is removed when its purchase answer arrives, so the map
	 * holds only requests still waiting.
	 */
	private Map<String, String> mRequestSkus = new HashMap<String, String>();

	public AmazonObserver(PlaygroundActivity activity)
	{
		mActivity = activity;
	}

	public void storeRequestId(String requestId, String sku)
	{
		mRequestSkus.put(requestId, sku);
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse response)
	{
		Log.v(LOG_TAG, "Amazon user id: " + response.getUserId());
	}

	@Override
	public void onItemDataResponse(ItemDataResponse response)
	{
		String locale = Locale.getDefault().toString();
		for (Item item : response.getItemData().values())
		{
			float price = 0.0f;
			try
			{
				// The store's price text is parsed with the default locale's currency format, e.g.
				// "$0.99" under en_US gives 0.99. Text that doesn't fit that format leaves the
				// value at 0, while the text itself still reaches the activity.
				price = NumberFormat.getCurrencyInstance().parse(item.getPrice()).floatValue();
			}
			catch (ParseException e)
			{
				Log.v(LOG_TAG, "Cannot read the price " + item.getPrice());
			}
			mActivity.onAmazonItemResponse(item.getSku(), item.getTitle(), item.getDescription(), item.getPrice(), price, locale);
		}
		for (String sku : response.getUnavailableSkus())
		{
			// A sku the store doesn't list is still answered, with empty texts and a zero value.
			mActivity.onAmazonItemResponse(sku, "", "", "", 0.0f, locale);
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response)
	{
		// remove gives null when the id was never stored or was already answered, and that null
		// sku goes on to the activity. Any status other than SUCCESSFUL is reported as the error
		// code.
		String sku = mRequestSkus.remove(response.getRequestId());
		int status = PlaygroundActivity.BILLING_RESPONSE_RESULT_ERROR;
		if (response.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL)
			status = PlaygroundActivity.BILLING_RESPONSE_RESULT_OK;
		mActivity.onAmazonPurchaseResponse(status, sku);
	}
}
