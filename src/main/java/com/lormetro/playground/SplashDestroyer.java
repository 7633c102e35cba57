package com.lormetro.playground;

/**
 * Told by the game view when the first frame is drawn, so the splash can go.
 */
public interface SplashDestroyer
{
	public void removeSplashScreen();
}
