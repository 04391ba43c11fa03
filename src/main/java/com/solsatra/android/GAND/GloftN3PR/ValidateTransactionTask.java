/*
 * Sends the transaction validation request on the calling worker thread and reports the result on
 * the main looper. A 200 or 201 reply whose JSON has transaction_id stores that value in
 * PaytmPayment.transactionId and posts UnlockedTask. Any other status, or any exception, posts
 * ValidationErrorTask.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.os.Handler;
import android.os.Looper;

import com.solsatra.android.wrapper.AndroidWrapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.midlet.MIDlet;

import org.json.JSONObject;

final class ValidateTransactionTask implements Runnable
{
	private String url;

	ValidateTransactionTask(String url) {
		this.url = url;
	}
	
	public final void run()
	{
		// Screen changes are posted to the main looper because this runs on a worker thread that
		// PaytmPayment starts.
		final Handler handler = new Handler(Looper.getMainLooper());

		try
		{
			URL obj = new URL(url);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();

			con.setDoOutput(true);
			con.setRequestMethod("GET");
			con.setRequestProperty("charset", "utf-8");
			AppUtils.log("merchantTxnId :" + PaytmPayment.purchaseId);
			// The request headers carry purchaseId, the device id, lastSmsText, the getIgpCode
			// value and the MIDlet-Version property.
			con.setRequestProperty("x-up-gl-purchase", PaytmPayment.purchaseId);
			con.setRequestProperty("x-up-gl-hdidfv", AndroidWrapper.getDeviceId(Start.currentActivity));
			con.setRequestProperty("x-up-gl-anon-credentials", "anonymous:" +SmsModel.lastSmsText);
			con.setRequestProperty("x-app", SmsModel.getIgpCode() );
			con.setRequestProperty("x-app-version", MIDlet.getAppProperty(Start.currentActivity,"MIDlet-Version"));


			int status = con.getResponseCode();
			AppUtils.log("status ValidateTransctionAPI:" + status);

			if(status == 200 || status == 201)
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuilder response = new StringBuilder();

				while ((inputLine = in.readLine()) != null)
				{
					// Each line is joined with a newline, and the JSON parser ignores the extra
					// whitespace.
					response.append(inputLine + '\n');
				}
				in.close();

				AppUtils.log("respon json ValidateTransctionAPI:" + response.toString());

				JSONObject oJSONObject = new JSONObject(response.toString());
				// getString throws JSONException when the key is missing, so that case goes
				// through the catch to ValidationErrorTask.
				String transaction_id = oJSONObject.getString("transaction_id");

				PaytmPayment.transactionId = transaction_id;
				if(PaytmPayment.transactionId != null)
				{
					handler.post(new UnlockedTask());
				}
				else
				{
					handler.post(new ValidationErrorTask(this));
				}
			}
			else
			{
				handler.post(new ValidationErrorTask(this));
			}
		}
		catch (Exception e) {
			AppUtils.log(e.toString());
			handler.post(new ValidationErrorTask(this));
		}

	}
}
