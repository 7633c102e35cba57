package com.lormetro.playground;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Posts a notification when its broadcast arrives. The fields hold placeholders for subclasses to
 * replace.
 */
public class PlaygroundNotification extends BroadcastReceiver
{
	private static final String LOG_TAG = "PlaygroundNotification";

    private final String notificationMessageStr = "notificationMessage";

    // Intent action of the activity that is launched when the
    // notification is selected.
    protected String mLauncher = "NoLauncher";
    protected int mIcon = -1;
    protected String mAppName = "NoAppName";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.v(LOG_TAG, "onReceive, fire off notifications. " + intent.getAction());
        
        String notificationMessage = "Invalid Message";
        // Without the extra, the notification shows "Invalid Message".
        if ((intent != null) && intent.hasExtra(notificationMessageStr))
        {
        	notificationMessage = intent.getStringExtra(notificationMessageStr);	
        }
        
        // String containing where to return to.
        Intent launchIntent = new Intent(mLauncher);
        // Only this app's own activity may answer the launcher action.
        launchIntent.setPackage(context.getPackageName());
        // Bring the existing game task to the front instead of stacking a new activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is required because a broadcast receiver's context has no activity task to
        // start into.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Get the Notification Manager
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Set the message text parameters.
        Notification notification = new Notification(mIcon, mAppName, System.currentTimeMillis());

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
        notification.setLatestEventInfo(context, mAppName, notificationMessage, pendingIntent);
        // The fixed id 10000 makes each notification replace the previous one instead of adding
        // another.
        notificationManager.notify(10000, notification);
        
        return;
    }
}
