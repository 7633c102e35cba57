package com.amazon.ags.api.achievements;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

/**
 * Stand-in for Amazon's GameCircle client: keeps each achievement's progress (percent); the
 * overlay is an activity started with it.
 */
public class AchievementsClient
{
	private final Activity activity;
	private final HashMap<String, Float> progress = new HashMap<String, Float>();

	public AchievementsClient(Activity activity)
	{
		this.activity = activity;
	}

	public void updateProgress(String achievementId, float percentComplete)
	{
		progress.put(achievementId, percentComplete);
	}

	public void resetAchievements()
	{
		progress.clear();
	}

	public void showAchievementsOverlay()
	{
		activity.startActivity(new Intent("com.amazon.ags.ACHIEVEMENTS").putExtra("progress", new HashMap<String, Float>(progress)));
	}
}
