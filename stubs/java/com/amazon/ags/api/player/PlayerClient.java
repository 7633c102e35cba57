package com.amazon.ags.api.player;

/**
 * Stand-in for Amazon's GameCircle client: the player, signed in from the moment that the
 * client hands this out (when it is ready).
 */
public class PlayerClient
{
	public boolean isSignedIn()
	{
		return true;
	}
}
