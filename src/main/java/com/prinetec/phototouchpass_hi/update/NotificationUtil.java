/*
 * Puts the given service into the foreground. On Android O and later it first creates a channel
 * with id "2" and posts a notification titled with the app name. If that fails, it falls back to a
 * blank notification under the same id. Older versions skip the channel and use a blank
 * notification with id 1.
 */
package com.prinetec.phototouchpass_hi.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.prinetec.phototouchpass_hi.R;

public class NotificationUtil {

	private final String TAG = "NotificationUtil";
	private static NotificationUtil instance;

	public static NotificationUtil getInstance() {
		if(instance == null) {
			instance = new NotificationUtil();
		}

		return instance;
	}

	public void setNotificationChannel(Service service) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				String CHANNEL_ID = "2";
				String CHANNEL_NAME = "service";

				// IMPORTANCE_NONE is the lowest channel importance, so notifications on this
				// channel are not shown to the user.
				NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_NONE);
				channel.setShowBadge(false);
				channel.setLightColor(Color.BLUE);
				channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

				NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.createNotificationChannel(channel);

				Notification notification = new Notification.Builder(service, CHANNEL_ID)
						.setContentTitle(service.getString(R.string.app_name))
						.setContentText("background service")
						.setAutoCancel(true)
						.build();

				// Id 2 matches the fallback below, so both paths post under the same notification
				// id.
				service.startForeground(2, notification);
			} catch (Exception e) {
				Log.e(TAG, "notification create error !!", e);
				// This fallback is not wrapped in a try, so any exception from it reaches the
				// caller.
				service.startForeground(2, new Notification());
			}
		} else {
			try {
				// Below Android O no channel is needed, and a failure here is only logged.
				service.startForeground(1, new Notification());
			} catch (Exception e) {
				Log.e(TAG, "under oreo notification create error !!", e);
			}
		}
	}
}
