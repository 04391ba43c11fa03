/*
 * Wraps the framework's Notification.Builder. The setters forward at once and return this for
 * chaining, while contentIntent, largeIcon and number are public fields applied only when build
 * runs. Set those fields before calling build, because later changes do not reach a notification
 * it already returned.
 */
package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Notification builder of old platforms, over the framework's Notification.Builder.
 */
public final class LegacyNotificationBuilder {
    /**
     * One framework builder per instance, so a second build call reuses every earlier setting.
     */
    private final Notification.Builder builder;
    /** Content intent. */
    public PendingIntent contentIntent;
    /** Large icon. */
    public Bitmap largeIcon;
    /** Number shown with the notification. */
    public int number;

    public LegacyNotificationBuilder(Context context) {
        builder = new Notification.Builder(context);
    }

    /** Title. */
    public LegacyNotificationBuilder setContentTitle(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** Text. */
    public LegacyNotificationBuilder setContentText(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** Small icon. */
    public LegacyNotificationBuilder setSmallIcon(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** Time shown. */
    public LegacyNotificationBuilder setWhen(long when) {
        // Milliseconds since the epoch, in the same units System.currentTimeMillis returns.
        builder.setWhen(when);
        return this;
    }

    /** Ticker text. */
    public LegacyNotificationBuilder setTicker(CharSequence ticker) {
        builder.setTicker(ticker);
        return this;
    }

    /** Dismissed when opened. */
    public LegacyNotificationBuilder setAutoCancel(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    /** Sound. */
    public LegacyNotificationBuilder setSound(Uri sound) {
        builder.setSound(sound);
        return this;
    }

    /** Default sound, vibration and lights flags. */
    public LegacyNotificationBuilder setDefaults(int defaults) {
        // Takes Notification.DEFAULT_* flags OR-ed together, for example DEFAULT_SOUND |
        // DEFAULT_VIBRATE.
        builder.setDefaults(defaults);
        return this;
    }

    /** Delete intent. */
    public LegacyNotificationBuilder setDeleteIntent(PendingIntent deleteIntent) {
        builder.setDeleteIntent(deleteIntent);
        return this;
    }

    /** Builds the notification. */
    public Notification build() {
        // The three fields are copied on every build, so a null intent or icon is passed as it is
        // and number 0 is applied, replacing whatever an earlier build set.
        builder.setContentIntent(contentIntent);
        builder.setLargeIcon(largeIcon);
        builder.setNumber(number);
        return builder.build();
    }
}
