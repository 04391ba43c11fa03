/*
 * Abstract base whose one method takes a request's Bundle and returns an Integer code.
 */
package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import android.os.Bundle;

/**
 * Base of the push client's request tasks. doInBackground runs the request on the caller's thread
 * with the request's parameters and reports through the parent PushNotification.
 */
abstract class BackgroundTask {

	protected abstract Integer doInBackground(Bundle bundle);
}
