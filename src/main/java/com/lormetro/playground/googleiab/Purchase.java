/*
 * Parses one purchase's JSON into sku, developer payload and token. productId and purchaseToken
 * are required and throw JSONException when missing, while a missing developerPayload becomes an
 * empty string.
 */
package com.lormetro.playground.googleiab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item, read from the purchase data that the store returns.
 */
public class Purchase
{
	private String mSku;
	private String mDeveloperPayload;
	private String mToken;

	public Purchase(String json) throws JSONException
	{
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.getString("purchaseToken");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}

	public String getToken()
	{
		return mToken;
	}
}
