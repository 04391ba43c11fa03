/*
 * Sends a message built from the bundle keys juid, jlbl, jbdy, jdly, jtkn and jxtr, and reports it
 * to the parent as retry type 2 with the returned id stored in the bundle.
 */
package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import android.os.Bundle;

/**
 * Background task used to call the send message API
 *
 */
final class SendMessageTask extends BackgroundTask {

	/**
	 * Parent notification object
	 */
	private PushNotification pushNotification;

	SendMessageTask(PushNotification aNotification) {
		super();
		pushNotification = aNotification;
	}
	@Override
	protected final Integer doInBackground(Bundle bundle) {
		String pushID = PushNotification.sendMessage(bundle.getString("juid"), bundle.getString("jlbl"),
				bundle.getString("jbdy"), bundle.getString("jdly"), bundle.getString("jtkn"), bundle.getString("jxtr"));
		// "e" is the failure id of sendMessage; any other value is the server's message id.
		bundle.putString("pn_push_id", pushID);
		// pn_result is "1" on success and "0" on failure, unlike the 0 and -1 codes given to
		// onRetryResult.
		bundle.putString("pn_result", pushID.equals("e") ? "0" : "1");
		pushNotification.onRetryResult(2, pushID.equals("e") ? -1 : 0, bundle);
		return 0;
	}
}
