/*
 * Fetches an order id over HTTP GET and publishes it through PaytmPayment's static fields. run
 * calls requestField, which opens the connection, accepts only status 200, reads the body with
 * readBody and parses it as JSON. Any failure becomes "error". The finally block in run writes
 * orderId before it clears orderPending, so a waiter that sees the flag drop already finds the id
 * set.
 */
package com.solsatra.android.GAND.GloftN3PR;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Asks the wallet server for an order id (JSON ORDER_ID) and leaves it in PaytmPayment.orderId,
 * or "error" when there is none. BillingTask waits on orderPending, which is cleared on every path.
 */
final class MerchantOrderTask implements Runnable
{
	private String url;

	MerchantOrderTask(String url) {
		this.url = url;
	}

	public final void run()
	{
		// Starts as "error" so the finally block still publishes a value if something thrown past
		// requestField's catch, such as an Error, ends the call.
		String id = "error";
		try {
			id = requestField(url, "ORDER_ID");
		}
		finally {
			PaytmPayment.orderId = id;
			PaytmPayment.orderPending = false;
		}
	}

	/** GETs the url and returns the named field of its JSON reply, or "error" when there is none. */
	static String requestField(String url, String field)
	{
		try
		{
			// openConnection does not connect yet; getResponseCode below sends the request and
			// blocks until the status line arrives.
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("GET");
			int status = con.getResponseCode();
			AppUtils.log("status " + field + ": " + status);
			// Any other status, 201 included, falls through to "error", so readBody is only
			// reached after a 200.
			if (status == 200)
			{
				// getString throws JSONException when the body is not a JSON object or lacks the
				// field; the catch below turns that into "error" as well.
				return new JSONObject(readBody(con)).getString(field);
			}
		}
		catch (Exception e) {
			AppUtils.log(e.toString());
		}
		return "error";
	}

	/** The reply body of a connection that answered 200 or 201. */
	static String readBody(HttpURLConnection con) throws java.io.IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
		StringBuilder response = new StringBuilder();
		String inputLine;
		while ((inputLine = in.readLine()) != null)
		{
			// A newline is appended after every line, so a one-line reply ends in a newline;
			// JSONObject accepts that trailing whitespace.
			response.append(inputLine).append('\n');
		}
		in.close();
		// Only the URL's path is logged, without its host or query.
		AppUtils.log("reply " + con.getURL().getPath() + ": " + response);
		return response.toString();
	}
}
