/*
 * Links a credential, read with its password and token from the bundle keys jcrd, jpwd and jtkn,
 * and reports it to the parent as retry type 1.
 */
package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import android.os.Bundle;

/**
 * Background task used to call the link credential API
 *
 */
final class LinkCredentialTask extends BackgroundTask {

	/**
	 * Parent notification object
	 */
	private PushNotification pushNotification;

	LinkCredentialTask(PushNotification aNotification) {
		super();
		pushNotification = aNotification;
	}
	@Override
	protected final Integer doInBackground(Bundle bundle) {
		int result = PushNotification.linkCredential(bundle.getString("jcrd"), bundle.getString("jpwd"),
				bundle.getString("jtkn"));
		// The raw code is stored as text, so -1 becomes "-1", before the callback that may read it
		// from the bundle.
		bundle.putString("pn_result", "" + result);
		// linkCredential answers 0 on success and -1 on failure, which asks for a retry.
		pushNotification.onRetryResult(1, result == 0 ? 0 : -1, bundle);
		return 0;
	}
}
