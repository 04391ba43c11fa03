package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Notification builder of old platforms, over the framework's Notification.Builder.
 */
public final class bk {
    private final Notification.Builder builder;
    /** Content intent. */
    public PendingIntent dq;
    /** Large icon. */
    public Bitmap dr;
    /** Number shown with the notification. */
    public int ds;

    public bk(Context context) {
        builder = new Notification.Builder(context);
    }

    /** Title. */
    public bk b(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** Text. */
    public bk c(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** Small icon. */
    public bk n(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** Time shown. */
    public bk a(long when) {
        builder.setWhen(when);
        return this;
    }

    /** Ticker text. */
    public bk d(CharSequence ticker) {
        builder.setTicker(ticker);
        return this;
    }

    /** Dismissed when opened. */
    public bk m(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    /** Sound. */
    public bk a(Uri sound) {
        builder.setSound(sound);
        return this;
    }

    /** Default sound, vibration and lights flags. */
    public bk o(int defaults) {
        builder.setDefaults(defaults);
        return this;
    }

    /** Delete intent. */
    public bk a(PendingIntent deleteIntent) {
        builder.setDeleteIntent(deleteIntent);
        return this;
    }

    /** Builds the notification. */
    public Notification bb() {
        builder.setContentIntent(dq);
        builder.setLargeIcon(dr);
        builder.setNumber(ds);
        return builder.build();
    }
}
