/*
 * Builds an expanded-style notification with the platform Notification.Builder, using a
 * BigTextStyle of the content text by default. A BigPictureStyle replaces it when a preloaded
 * picture is available, or an InboxStyle when there are several lines. On API levels above 25 it
 * also picks a notification channel, first from c.a(context) and then, when a bundled custom sound
 * is applied, the custom channel. Sound, lights, vibration, large icon, number and delete intent
 * follow the same rules as in the other builders.
 */
package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.solsatra.android.GAND.GloftN3PR.R;

public final class StyledNotificationBuilder extends BaseNotificationBuilder {

    public StyledNotificationBuilder(Context aContext) {
        super(aContext);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final Notification build() {
        // Apply regular notification settings
        Notification.Builder notification = new Notification.Builder(context);
        notification.setContentTitle(title)
                .setContentText(contentText)
                .setSmallIcon(R.drawable.pn_status_icon)
                .setWhen(whenTime)
                .setContentIntent(contentIntent)
                .setTicker(title)
                .setAutoCancel(autoCancel)
                .setStyle(new Notification.BigTextStyle().bigText(contentText));
        // setShowWhen is called only on API levels above 23, so earlier levels keep their default.
        if (Build.VERSION.SDK_INT > 23) {
            notification.setShowWhen(true);
        }
        if (Build.VERSION.SDK_INT > 25) {
            // c.a(context) returning true selects the silent channel, otherwise the regular one.
            // The custom sound branch below can override this choice.
            if (android.support.v4.app.c.a(context)) {
                notification.setChannelId(PushNotification.silentChannelId);
            } else {
                notification.setChannelId(PushNotification.channelId);
            }
        }

        // Picture style needs the picture flag, a picture name and a preloaded bitmap. Otherwise inbox
        // style needs at least two lines, so a single line keeps BigText.
        if (PushNotification.bigPictureEnabled && PushNotification.bigPictureName != null
                && ServiceLocator.getBigPicture() != null) {
            Notification.BigPictureStyle s = new Notification.BigPictureStyle();
            s.setBigContentTitle(title);
            s.setSummaryText(contentText);
            s.bigPicture(ServiceLocator.getBigPicture());
            // setStyle replaces the BigTextStyle set above, so only one style is applied.
            notification.setStyle(s);
        } else if (inboxLines != null && inboxLines.length > 1) {
            Notification.InboxStyle s = new Notification.InboxStyle();
            s.setBigContentTitle(title);
            // Lines are added last to first, so inboxLines {a, b, c} are shown as c, b, a.
            for (int i=inboxLines.length-1; i >=0 ; i--) {
                s.addLine(inboxLines[i]);
            }
            notification.setStyle(s);
        }
        // Disable sound if silent mode is enabled
        if (!android.support.v4.app.c.a(context)) {
            // Enable custom sound
            if (PushNotification.customSoundEnabled && PushNotification.customSound != null) {
                try {
                    // Check if sound file is appended to project
                    int notificationSound = context.getResources().getIdentifier(
                            PushNotification.customSound,"raw",context.getPackageName());
                    // A resource id of 0 means the named raw file is missing, so DEFAULT_ALL
                    // applies and the earlier channel is kept. When the file is present, the
                    // default sound is left out so it does not replace the custom URI.
                    if (notificationSound > 0) {
                        notification.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/"
                                + PushNotification.customSound));
                        notification.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                        if (Build.VERSION.SDK_INT > 25) {
                            notification.setChannelId(PushNotification.customChannelId);
                        }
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
            // Only counts above 1 are shown.
            notification.setNumber(number);
        }
        // Delete intent set
        if (deleteIntent != null) {
            notification.setDeleteIntent(deleteIntent);
        }
        return notification.build();
    }

}
