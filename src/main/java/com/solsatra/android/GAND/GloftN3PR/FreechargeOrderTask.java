/*
 * Asks the billing server for the merchant transaction id with a blocking HTTP GET. The request
 * headers carry the current purchase id, the device id, the last SMS text, the IGP code and the
 * app version. Both outcomes are handed to the main looper: either PaytmPayment.startPurchase runs
 * again with the new id, or BillingOrderFailedTask runs.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.os.Handler;
import android.os.Looper;

import com.solsatra.android.wrapper.AndroidWrapper;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.midlet.MIDlet;

import org.json.JSONObject;

/**
 * Gets the merchant transaction id (JSON merchantTxnId) of a wallet purchase into
 * PaytmPayment.purchaseId, then enters PaytmPayment.startPurchase again, which validates it.
 * Without an id the wallet failure screen shows.
 */
final class FreechargeOrderTask implements Runnable
{
	private String url;

	FreechargeOrderTask(String url) {
		this.url = url;
	}

	public final void run()
	{
		// The handler targets the main looper, so both outcomes run on the UI thread, whatever
		// thread runs this task.
		final Handler handler = new Handler(Looper.getMainLooper());
		try
		{
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("GET");
			con.setRequestProperty("charset", "utf-8");
			con.setRequestProperty("x-up-gl-purchase", PaytmPayment.purchaseId);
			con.setRequestProperty("x-up-gl-hdidfv", AndroidWrapper.getDeviceId(Start.currentActivity));
			con.setRequestProperty("x-up-gl-anon-credentials", "anonymous:" + SmsModel.lastSmsText);
			con.setRequestProperty("x-app", SmsModel.getIgpCode());
			con.setRequestProperty("x-app-version", MIDlet.getAppProperty(Start.currentActivity, "MIDlet-Version"));
			int status = con.getResponseCode();
			AppUtils.log("status getMerchantTransactionID:" + status);
			// Success needs a 200 or 201 status and a non-empty merchantTxnId. Any other status,
			// an empty id, or any exception (including a missing key) falls through to the failure
			// post.
			if (status == 200 || status == 201)
			{
				String id = new JSONObject(MerchantOrderTask.readBody(con)).getString("merchantTxnId");
				if (id.length() > 0)
				{
					PaytmPayment.purchaseId = id;
					handler.post(new Runnable() {
						public void run() {
							PaytmPayment.startPurchase(PaytmPayment.currentActivity);
						}
					});
					return;
				}
			}
		}
		catch (Exception e) {
			AppUtils.log(e.toString());
		}
		handler.post(new BillingOrderFailedTask());
	}
}
