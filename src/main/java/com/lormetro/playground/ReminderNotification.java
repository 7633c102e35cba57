package com.lormetro.playground;

import android.content.Context;
import android.content.Intent;

import com.SpongeBobGames.RET.R;

/**
 * The app's reminder receiver: fills PlaygroundNotification's placeholders, so a reminder
 * shows the app's name and icon and a tap on it opens PlaygroundActivity.
 */
public class ReminderNotification extends PlaygroundNotification
{
	public ReminderNotification()
	{
		mLauncher = "com.lormetro.playground.PLAY";
		mIcon = R.drawable.icon;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		mAppName = context.getString(R.string.app_name);
		super.onReceive(context, intent);
	}
}
