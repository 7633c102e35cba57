package com.amazon.ags.api;

/**
 * Stand-in for Amazon's GameCircle client: the features that the app asks for.
 */
public enum AmazonGamesFeature
{
	Leaderboards, Achievements
}
