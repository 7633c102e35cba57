package com.lormetro.playground.googleiab;

import com.lormetro.playground.PlaygroundActivity;

/**
 * The outcome of a billing operation: a BILLING_RESPONSE_* or IABHELPER_* code of
 * PlaygroundActivity, and a message.
 */
public class IabResult
{
	private int mResponse;
	private String mMessage;

	public IabResult(int response, String message)
	{
		mResponse = response;
		mMessage = message;
	}

	public int getResponse()
	{
		return mResponse;
	}

	public boolean isSuccess()
	{
		return mResponse == PlaygroundActivity.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
