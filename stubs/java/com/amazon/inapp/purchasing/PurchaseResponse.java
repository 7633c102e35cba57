package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon In-App Purchasing SDK: the outcome of one purchase request.
 */
public class PurchaseResponse
{
	public enum PurchaseRequestStatus
	{
		SUCCESSFUL, FAILED
	}

	private final String requestId;
	private final PurchaseRequestStatus status;

	PurchaseResponse(String requestId, PurchaseRequestStatus status)
	{
		this.requestId = requestId;
		this.status = status;
	}

	public String getRequestId()
	{
		return requestId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus()
	{
		return status;
	}
}
