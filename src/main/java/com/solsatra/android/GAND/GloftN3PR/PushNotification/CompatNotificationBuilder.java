/*
 * Turns the fields set on BaseNotificationBuilder into a Notification through
 * LegacyNotificationBuilder, using the launcher icon as the small icon and the title as the ticker
 * text. Sound, vibration and lights depend on the result of c.a(context) and on the custom sound
 * settings held statically in PushNotification. The large icon comes from
 * PushBootstrap.getLargeIconId().
 */
package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.solsatra.android.GAND.GloftN3PR.R;

public final class CompatNotificationBuilder extends BaseNotificationBuilder {
	
    public CompatNotificationBuilder(Context aContext) {
	    super(aContext);
    }

	@Override
    public final Notification build() {
	    LegacyNotificationBuilder notification = new LegacyNotificationBuilder(context);
	    LegacyNotificationBuilder builder = notification.setContentTitle(title).setContentText(contentText)
	        .setSmallIcon(R.mipmap.ic_launcher)
	        .setWhen(whenTime);
	    builder.contentIntent = contentIntent;
	    builder.setTicker(title)
	        .setAutoCancel(autoCancel);
	     // Disable sound if silent mode is enabled
		if (!android.support.v4.app.c.a(context)) {
			// Enable custom sound
			if (PushNotification.customSoundEnabled && PushNotification.customSound != null) {
				try {
		        	// Check if sound file is appended to project
					int notificationSound = context.getResources().getIdentifier(
							PushNotification.customSound,"raw",context.getPackageName());
					// getIdentifier yields 0 when no raw resource has that name, so a missing
					// sound file falls back to DEFAULT_ALL. When the file is present,
					// DEFAULT_SOUND is left out of the defaults so the default sound does not
					// replace the custom URI.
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
		// Custom image
		notification.largeIcon = BitmapFactory.decodeResource(context.getResources(), PushBootstrap.getLargeIconId());
		// Set number of notifications
		if (number > 1) {
			// Counts of 0 or 1 are never shown, while a batch of 3 messages sets number to 3.
			notification.number = number;
		}
		// Delete intent set
		if (deleteIntent != null) {
			notification.setDeleteIntent(deleteIntent);
		}
        return notification.build();
    }

}
