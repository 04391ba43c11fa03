/*
 * Polls PandoraConfig once a second until it has a URL, then stores that URL and the client id in
 * PushNotification and retries registration.
 */
package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import com.solsatra.android.GAND.GloftN3PR.PandoraConfig;

final class ConfigWaitRunnable implements Runnable {

	@Override
    public final void run() {
		// Wait until the configuration is available
		while (PandoraConfig.getPandoraUrl() == null) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) { }
		}
		// Drops each "/" plus client id occurrence.
		PushNotification.pandoraUrl = PandoraConfig.getPandoraUrl().replace("/" + PandoraConfig.getClientId(), "");
        PushNotification.clientId = PandoraConfig.getClientId();
        PushNotification.retryRegistration();		
	}
}
