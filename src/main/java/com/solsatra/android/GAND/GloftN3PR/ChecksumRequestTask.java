package com.solsatra.android.GAND.GloftN3PR;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Asks the wallet server to sign the order (JSON CHECKSUMHASH) and leaves the checksum in
 * PaytmPayment.checksum, or "error". checksumPending is cleared on every path.
 */
final class ChecksumRequestTask implements Runnable
{
	private String url;

	ChecksumRequestTask(String url) {
		this.url = url;
	}

	public final void run()
	{
		String hash = "error";
		try
		{
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("GET");
			int status = con.getResponseCode();
			AppUtils.log("status getCheckSumfromServer:" + status);
			if (status == 200)
			{
				hash = new JSONObject(MerchantOrderTask.readBody(con)).getString("CHECKSUMHASH");
			}
		}
		catch (Exception e) {
			AppUtils.log(e.toString());
		}
		finally {
			PaytmPayment.checksum = hash;
			PaytmPayment.checksumPending = false;
		}
	}
}
