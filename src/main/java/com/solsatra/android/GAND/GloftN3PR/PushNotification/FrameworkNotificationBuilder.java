/*
 * Builds the same notification as CompatNotificationBuilder, but directly with the platform
 * Notification.Builder, using pn_status_icon as the small icon and finishing with
 * getNotification(). Sound, vibration and lights depend on c.a(context) and on the static custom
 * sound settings in PushNotification. The large icon comes from PushBootstrap.getLargeIconId().
 */
package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.solsatra.android.GAND.GloftN3PR.R;

public final class FrameworkNotificationBuilder extends BaseNotificationBuilder {
	
    public FrameworkNotificationBuilder(Context aContext) {
	    super(aContext);
    }

	@Override
    public final Notification build() {
	    android.app.Notification.Builder notification = new android.app.Notification.Builder(context);
	    notification.setContentTitle(title)
	        .setContentText(contentText)
	        .setSmallIcon(R.drawable.pn_status_icon)
	        .setWhen(whenTime)
	        .setContentIntent(contentIntent)
	        .setTicker(title)
	        .setAutoCancel(autoCancel);
	     // Disable sound if silent mode is enabled
		if (!android.support.v4.app.c.a(context)) {
			// Enable custom sound
			if (PushNotification.customSoundEnabled && PushNotification.customSound != null) {
				try {
		        	// Check if sound file is appended to project
					int notificationSound = context.getResources().getIdentifier(
							PushNotification.customSound,"raw",context.getPackageName());
					// A resource id of 0 means no raw file with that name is bundled, so
					// DEFAULT_ALL is used instead. When the file is found, the default sound is
					// left out so it does not replace the custom URI.
					if (notificationSound > 0) {
						notification.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" 
									+ PushNotification.customSound));
						notification.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
					} else {
						notification.setDefaults(Notification.DEFAULT_ALL);
					}
				} catch (Exception e) {
	        		notification.setDefaults(Notification.DEFAULT_ALL);
	        		e.printStackTrace();
				}
        	} else {
        		notification.setDefaults(Notification.DEFAULT_ALL);
        	}
		}
	    notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), PushBootstrap.getLargeIconId()));
		// Set number of notifications
		if (number > 1) {
			// Only counts above 1 are shown, so a single message carries no number.
			notification.setNumber(number);
		}
		// Delete intent set
		if (deleteIntent != null) {
			notification.setDeleteIntent(deleteIntent);
		}
        return notification.getNotification();
    }

}
