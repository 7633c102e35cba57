package com.lormetro.playground.googleiab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's details as the store lists them; the price is the store's formatted text.
 */
public class SkuDetails
{
	private String mSku;
	private String mTitle;
	private String mDescription;
	private String mPrice;

	public SkuDetails(String json) throws JSONException
	{
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
		mPrice = o.optString("price");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public String getPrice()
	{
		return mPrice;
	}
}
