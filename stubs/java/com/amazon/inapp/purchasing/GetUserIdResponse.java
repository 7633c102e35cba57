package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon In-App Purchasing SDK: the signed-in user's id.
 */
public class GetUserIdResponse
{
	private final String userId;

	GetUserIdResponse(String userId)
	{
		this.userId = userId;
	}

	public String getUserId()
	{
		return userId;
	}
}
