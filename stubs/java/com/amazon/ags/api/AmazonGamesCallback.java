package com.amazon.ags.api;

/**
 * Stand-in for Amazon's GameCircle client: told when the client is ready.
 */
public interface AmazonGamesCallback
{
	void onServiceReady(AmazonGamesClient client);
}
