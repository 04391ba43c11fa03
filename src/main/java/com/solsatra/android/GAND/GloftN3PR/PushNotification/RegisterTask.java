/*
 * Registers the user with the push service in a background task and reports the outcome to its
 * PushNotification. On success it resets the error code for slot 0 and calls notifyResult. On
 * failure it calls onRetryResult with a code that depends on the stored error.
 */
package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Background task used to call register user API
 *
 */
final class RegisterTask extends BackgroundTask {

	/**
	 * Parent notification object
	 */
	private PushNotification pushNotification;

	RegisterTask(PushNotification aNotification) {
		super();
		pushNotification = aNotification;
	}
	@Override
	protected final Integer doInBackground(Bundle bundle) {
		 SharedPreferences pnSettings = ((Context) PushNotification.activityRef.get()).getSharedPreferences("GLPN", 0);
	        String userID = pnSettings.getString("RandomUserID", null);
	        if (PushNotification.isEmpty(userID)) {
	        	// When the GLPN preferences hold no RandomUserID, the app identifier is used as
	        	// the user id.
	        	userID = PushNotification.getAppIdentifier();
	        }
	        boolean isRegistered = false;
	        String authToken = PushNotification.requestAuthToken(userID, userID, "anonymous", 0);
	        if (!PushNotification.isEmpty(authToken)) {
	        	int response = PushNotification.registerUser(userID, authToken);
	        	if (response == 0) {
	        		isRegistered = true;
	        	}
	        }
	        if (isRegistered) {
	        	PushNotification.setErrorCode(0, 0);
				pushNotification.notifyResult(0, 0);
	        } else {
				// Error code 2020 for slot 0 maps to -1, and any other failure maps to -2.
				if (PushNotification.getErrorCode(0) != 2020) {
					pushNotification.onRetryResult(0, -2, bundle);
				} else {
					pushNotification.onRetryResult(0, -1, bundle);
				}
			}
		return 0;
	}
}
