/*
 * Cancels one pushed message by the id under the "jphid" key and reports the outcome to the parent
 * as retry result type 3.
 */
package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import android.os.Bundle;

/**
 * Background task used to call cancel message API
 *
 */
final class CancelMessageTask extends BackgroundTask {

	/**
	 * Parent notification object
	 */
	private PushNotification pushNotification;

	CancelMessageTask(PushNotification aNotification) {
		super();
		pushNotification = aNotification;
	}
	@Override
	protected final Integer doInBackground(Bundle bundle) {
		// A missing "jphid" key yields null, which is passed to cancelMessage as it is.
		String pushID = bundle.getString("jphid");
		int result = PushNotification.cancelMessage(pushID);
		// The push id and result go into the bundle before the callback so it can read them; only
		// result 1 counts as success.
		bundle.putString("pn_push_id", pushID);
		bundle.putString("pn_result", "" + result);
		if (result == 1) {
			// Success
			pushNotification.onRetryResult(3, 0, bundle);
		} else {
			pushNotification.onRetryResult(3, -1, bundle);
		}
		// The returned 0 carries no outcome; callers learn the result only through onRetryResult
		// and the bundle.
		return 0;
	}
}
