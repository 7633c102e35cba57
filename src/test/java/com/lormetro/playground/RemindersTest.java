/*
 * Checks the three local reminders that doLocalNotifications schedules with the alarm manager and
 * fires one of them. The notification it posts under id 10000 must reopen the game, and cancelling
 * clears every alarm. A broadcast with no message posts a fallback text.
 */
package com.lormetro.playground;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.SpongeBobGames.RET.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

/** Reminders scheduled, cancelled, received and opened. */
public class RemindersTest extends GameTestCase
{
	/**
	 * Milliseconds in a day, since the reminders fall 1, 3 and 7 days on.
	 */
	private static final long DAY = 1000L * 60 * 60 * 24;

	private Notification posted()
	{
		idle();
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10000);
	}

	@Test
	public void remindersAreScheduledFiredAndCancelled()
	{
		launch();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		long now = System.currentTimeMillis();
		game.doLocalNotifications();
		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(3, scheduled.size());
		int[] days = {1, 3, 7};
		int[] texts = {R.string.notification1, R.string.notification2, R.string.notification3};
		for (int i = 0; i < 3; i++)
		{
			ScheduledAlarm alarm = scheduled.get(i);
			// A second of slack covers the time between reading now and scheduling; for example,
			// the third alarm is due at now + 604800000 ms.
			assertEquals(now + days[i] * DAY, alarm.triggerAtTime, 1000);
			assertEquals(activity.getString(texts[i]), shadowOf(alarm.operation).getSavedIntent().getStringExtra("notificationMessage"));
		}

		alarms.fireAlarm(scheduled.get(1));
		Notification reminder = posted();
		assertEquals(activity.getString(R.string.app_name), shadowOf(reminder).getContentTitle());
		assertEquals(activity.getString(R.string.notification2), shadowOf(reminder).getContentText());
		Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
		assertEquals(PlaygroundActivity.class.getName(),
				activity.getPackageManager().resolveActivity(open, 0).activityInfo.name);
		assertEquals(activity.getPackageName(), open.getPackage());
		// The opening PendingIntent must be immutable, and its package is set so that it resolves
		// only to PlaygroundActivity in this app.
		assertTrue(shadowOf(reminder.contentIntent).isImmutable());

		game.cancelLocalNotifications();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void reminderWithoutMessageSaysSo()
	{
		launch();
		// Without the notificationMessage extra, the posted text is Invalid Message.
		activity.sendBroadcast(new Intent("DDSBDisplayNotification1"));
		assertEquals("Invalid Message", shadowOf(posted()).getContentText());
	}
}
