/*
 * Downloads and decodes one bitmap into ServiceLocator.bigPicture. The finally block always sets
 * loadFinished, so a waiter can go on even when a missing URL, a network error or a decode failure
 * left no picture.
 */
package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * Background thread that downloads the big picture of styled notifications from the asset service
 */
final class ImageLoadThread extends Thread {

	private Context context;

	ImageLoadThread(Context aContext) {
		super();
		context = aContext;
	}
	@Override
	public final void run() {
		try {
			String url = ServiceLocator.getAssetUrl(context);
			if (url != null) {
				InputStream in = new URL(url).openStream();
				try {
					// decodeStream returns null for data it cannot decode, so bigPicture can be
					// null after a finished load.
					ServiceLocator.bigPicture = BitmapFactory.decodeStream(in);
				} finally {
					// The stream is closed even when decoding throws.
					in.close();
				}
			}
		} catch (Exception e) {
		} finally {
			ServiceLocator.loadFinished = Boolean.TRUE;
		}
	}
}
