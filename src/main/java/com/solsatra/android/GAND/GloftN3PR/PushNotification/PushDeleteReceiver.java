/*
 * Broadcast receiver that passes every intent it gets, with its context, straight to
 * PushNotification.handleDismiss, which does all the work.
 */
package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the delete intent of a dismissed notification, and the intent of an unknown push type.
 */
public final class PushDeleteReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		PushNotification.handleDismiss(context, intent);
	}
}
