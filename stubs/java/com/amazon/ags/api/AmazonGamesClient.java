package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.player.PlayerClient;

import java.util.EnumSet;

/**
 * Stand-in for Amazon's GameCircle client (a game service is not rebuilt). It is ready on the
 * main thread's next turn after initialize, with a player signed in; its leaderboards and
 * achievements keep what they are given and show their overlays as activities.
 */
public class AmazonGamesClient
{
	private final LeaderboardsClient leaderboards;
	private final AchievementsClient achievements;
	private final PlayerClient player = new PlayerClient();

	private AmazonGamesClient(Activity activity)
	{
		leaderboards = new LeaderboardsClient(activity);
		achievements = new AchievementsClient(activity);
	}

	public static void initialize(Activity activity, final AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features)
	{
		final AmazonGamesClient client = new AmazonGamesClient(activity);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				callback.onServiceReady(client);
			}
		});
	}

	public LeaderboardsClient getLeaderboardsClient()
	{
		return leaderboards;
	}

	public AchievementsClient getAchievementsClient()
	{
		return achievements;
	}

	public PlayerClient getPlayerClient()
	{
		return player;
	}
}
