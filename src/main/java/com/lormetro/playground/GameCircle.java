/*
 * Wraps the GameCircle client for leaderboards and achievements. The constructor only starts
 * initialization, and the client arrives later in onServiceReady. Until then, every score,
 * achievement and overlay call does nothing and both status checks return false.
 */
package com.lormetro.playground;

import android.app.Activity;
import android.util.Log;

import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;

import java.util.EnumSet;

/**
 * Amazon GameCircle for the activity: scores, achievements and their overlays, once the
 * client is ready.
 */
public class GameCircle implements AmazonGamesCallback
{
	private static final String LOG_TAG = "GameCircle";

	/**
	 * Null until onServiceReady runs. Each method tests it, so calls made before the service is
	 * ready are dropped, not queued.
	 */
	private AmazonGamesClient mClient = null;

	public GameCircle(Activity activity)
	{
		AmazonGamesClient.initialize(activity, this, EnumSet.of(AmazonGamesFeature.Leaderboards, AmazonGamesFeature.Achievements));
	}

	@Override
	public void onServiceReady(AmazonGamesClient client)
	{
		Log.v(LOG_TAG, "GameCircle ready.");
		mClient = client;
	}

	public void SubmitScore(String leaderboardId, int score)
	{
		if (mClient != null)
			mClient.getLeaderboardsClient().submitScore(leaderboardId, score);
	}

	public void ShowLeaderboards()
	{
		if (mClient != null)
			mClient.getLeaderboardsClient().showLeaderboardsOverlay();
	}

	public void ShowLeaderboard(String leaderboardId)
	{
		if (mClient != null)
			mClient.getLeaderboardsClient().showLeaderboardOverlay(leaderboardId);
	}

	public void SubmitAchievement(String achievementId, float percentComplete)
	{
		if (mClient != null)
			mClient.getAchievementsClient().updateProgress(achievementId, percentComplete);
	}

	public void ShowAchievements()
	{
		if (mClient != null)
			mClient.getAchievementsClient().showAchievementsOverlay();
	}

	public void ResetAchievements()
	{
		if (mClient != null)
			mClient.getAchievementsClient().resetAchievements();
	}

	/**
	 * True once the service has reported ready. It says nothing about sign-in, which
	 * IsUserAuthenticated asks the player client.
	 */
	public boolean IsConnected()
	{
		return mClient != null;
	}

	public boolean IsUserAuthenticated()
	{
		return mClient != null && mClient.getPlayerClient().isSignedIn();
	}
}
