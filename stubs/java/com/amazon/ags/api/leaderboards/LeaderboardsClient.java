/*
 * Scores stay in this object, and overlays are plain started activities, unlike GameCircle, which
 * sends scores to its service.
 */
package com.amazon.ags.api.leaderboards;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Amazon's GameCircle client: keeps each leaderboard's submitted scores; an
 * overlay is an activity started with what it shows.
 */
public class LeaderboardsClient
{
	private final Activity activity;
	private final Map<String, ArrayList<Long>> scores = new HashMap<String, ArrayList<Long>>();

	public LeaderboardsClient(Activity activity)
	{
		this.activity = activity;
	}

	public void submitScore(String leaderboardId, long score)
	{
		if (!scores.containsKey(leaderboardId))
			scores.put(leaderboardId, new ArrayList<Long>());
		scores.get(leaderboardId).add(score);
	}

	public void showLeaderboardsOverlay()
	{
		activity.startActivity(new Intent("com.amazon.ags.LEADERBOARDS")
				.putExtra("leaderboards", scores.keySet().toArray(new String[0])));
	}

	public void showLeaderboardOverlay(String leaderboardId)
	{
		ArrayList<Long> submitted = scores.containsKey(leaderboardId) ? scores.get(leaderboardId) : new ArrayList<Long>();
		activity.startActivity(new Intent("com.amazon.ags.LEADERBOARD")
				.putExtra("leaderboard", leaderboardId).putExtra("scores", submitted));
	}
}
