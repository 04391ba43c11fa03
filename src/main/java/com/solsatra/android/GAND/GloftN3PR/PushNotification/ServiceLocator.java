/*
 * Resolves and holds runtime resources for push notifications in static fields. These are a big
 * picture bitmap, loaded from raw resources or by a background thread, and a chain of HTTP lookups
 * that runs from the datacenter list to the Pandora URL to the asset service host. fetchDatacenter
 * feeds fetchPandoraUrl, whose result is cached in urlCache. fetchIrisService queries that URL and
 * saves the answer in the GLPN preferences, which getAssetUrl reads first. Network and parsing
 * failures are swallowed and show up as null results.
 */
package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solsatra.android.GAND.GloftN3PR.NetConfig;

/**
 * Helper used to retrieve services and other configuration elements 
 * necessary at runtime for plugin operations
 *
 */
public final class ServiceLocator {
	
	/**
	 * List of services and their URLs
	 */
	private static HashMap urlCache;
	
	/**
	 * Preloaded instance of big image to be used in styled notification
	 */
	static Bitmap bigPicture = null;
	/**
	 * Indicates the fact that background loading was finished
	 */
	static Boolean loadFinished = Boolean.FALSE;
	/**
	 * Resolved iris service URL
	 */
	static String irisServiceUrl = null;
	
	/**
	 * Loads an image resource synchronously
	 */
	public static boolean loadImageResource(Context ctx) { 
		bigPicture = null;
		int resId = 0;
		try {
			// getIdentifier returns 0 when no raw resource has that name. True is returned only
			// when the name resolves and the bitmap decodes, and any exception leaves bigPicture
			// null.
			resId = ctx.getResources().getIdentifier(PushNotification.bigPictureName, "raw", ctx.getPackageName());
			bigPicture = BitmapFactory.decodeResource(ctx.getResources(), resId);
		} catch (Exception e) {
			bigPicture = null;
		}
		
		if (bigPicture != null && resId > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Loads an image on a background thread and waits for it
	 */
	public static boolean loadImageWithWait(Context ctx) {
		// Wait for the loading thread, polling every 500 ms
		bigPicture = null;
		irisServiceUrl = null;
		// Both fields are reset first so that a result from an earlier load does not end the wait
		// at once.
		loadFinished = Boolean.FALSE;
		new ImageLoadThread(ctx).start();
		// The loop ends as soon as bigPicture is non-null or loadFinished is true. Otherwise it
		// checks 21 times with a 500 ms sleep after each check, which is about 10.5 s at most.
		int attempts = 0;
		do {
			attempts++;
			if ((bigPicture != null) || loadFinished) {
				break;
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} while (attempts <= 20);
	
		irisServiceUrl = null;
		
		if (bigPicture != null) {
			return true;
		} else {
			return false;
		}
		
	}
	
	/**
	 * Resolves the asset service through Pandora and stores it in the preferences
	 */
	
	public static String fetchIrisService(Context ctx) {
		String response = null;
		String url = fetchPandoraUrl();
		HttpURLConnection connection = null;
		try {

			if (url != null && !url.isEmpty()) {
				// The host is requested from the resolved Pandora URL, and a null or empty URL
				// skips the request and returns null.
				URL queryUrl = new URL(url + "/locate?service=asset");
				connection = (HttpURLConnection) queryUrl.openConnection();

				if (connection.getResponseCode() == 200) {
					InputStream inputStream = connection.getInputStream();
					BufferedReader readerObject = new BufferedReader(
							new InputStreamReader(inputStream));
					String line = null;
					StringBuffer responseText = new StringBuffer();

					// Lines are joined without separators, so the body is used verbatim as the
					// host name in getAssetUrl.
					while ((line = readerObject.readLine()) != null) {
						responseText.append(line);
					}
					readerObject.close();


					response = responseText.toString();
				}
			}

		} catch (UnknownHostException e) {

		} catch (Exception e) {

		} finally {
			if (connection != null)
				connection.disconnect();
			try {

				// Only a non-empty answer is saved, so a failed lookup is retried on the next
				// getAssetUrl call.
				if (response != null && !response.isEmpty()) {
					SharedPreferences pnSettings = ctx.getSharedPreferences(
							"GLPN", 0);
					SharedPreferences.Editor editor = pnSettings.edit();
					editor.putString("iris_service", response);
					editor.commit();
				}

			} catch (Exception e) {

			}
		}

		return response;
	}

	/**
	 * Builds the asset URL of the big picture, resolving the iris service when it is not stored yet
	 */
	static String getAssetUrl(Context ctx) {
		SharedPreferences pnSettings = ctx.getSharedPreferences("GLPN", 0);
		pnSettings.edit();
		String irisService;
		// A stored iris_service value takes precedence, and the network is queried only when the
		// key is absent.
		if (pnSettings.contains("iris_service")) {
			irisService = pnSettings.getString("iris_service", "");
		} else {
			irisService = null;
		}
		if (irisService == null) {
			irisService = fetchIrisService(ctx);
		}
		return irisService != null
				? "https://" + irisService + "/assets/" + PushNotification.clientId + "/" + PushNotification.bigPictureName
				: null;
	}
	
	/**
	 * Returns an image resource, preloaded during runtime
	 */
	public static Bitmap getBigPicture() {
		return bigPicture;
	}

	private static String fetchPandoraUrl() {
		String pandoraUrl = null;
		String clientId = PushNotification.clientId;
		// Without a client id nothing is requested and null is returned.
		if (clientId != null && !clientId.isEmpty()) {
			// The first call only creates the cache. Later calls return a cached non-empty Pandora
			// URL without making any request.
			if (urlCache == null) {
				urlCache = new HashMap();
			} else {
				pandoraUrl = (String) urlCache.get("pandora");
				if (pandoraUrl != null && !pandoraUrl.isEmpty()) {
					return pandoraUrl;
				}
			}
			try {
				String strdc = fetchDatacenter();
				if (strdc != null) {

					URL queryUrl = new URL(
							NetConfig.configServiceUrl + clientId
									+ "/datacenters/" + strdc + "/urls");

					HttpURLConnection connection = (HttpURLConnection) queryUrl
							.openConnection();

					if (connection.getResponseCode() == 200) {
						InputStream inputStream = connection.getInputStream();
						BufferedReader readerObject = new BufferedReader(
								new InputStreamReader(inputStream));
						String line = null;
						StringBuffer responseText = new StringBuffer();

						while ((line = readerObject.readLine()) != null) {
							responseText.append(line);
							// The '\r' separators are JSON whitespace, so they do not affect
							// parsing.
							responseText.append('\r');
						}
						readerObject.close();

						try {
							// The body is read as an object with a pandora key or, failing that,
							// as an array whose first element holds that key.
							JSONObject root = new JSONObject(responseText.toString());
							pandoraUrl = root.getString("pandora");
						}  catch (JSONException e) {
							try {
								JSONArray root = new JSONArray(responseText.toString());
								String data = root.get(0).toString();
								JSONObject rootObject = new JSONObject(data);
								pandoraUrl = rootObject.getString("pandora");
							} catch (JSONException e2) {

							}
						}


						// Only non-empty URLs are cached, so failures are retried on the next
						// call.
						if (pandoraUrl != null && !pandoraUrl.isEmpty()) {
							urlCache.put("pandora", pandoraUrl);
						}
					}

					connection.disconnect();
				}
			} catch (UnknownHostException e) {

			} catch (Exception e) {

			}
		}

		return pandoraUrl;
    }

	private static String fetchDatacenter() {
		String strdc = null;
		HttpURLConnection connection = null;
		try {
			URL queryUrl = new URL(NetConfig.configServiceUrl + PushNotification.clientId + "/datacenters");

			connection = (HttpURLConnection) queryUrl.openConnection();

			if (connection.getResponseCode() == 200) {
				InputStream inputStream = connection.getInputStream();
				BufferedReader readerObject = new BufferedReader(
						new InputStreamReader(inputStream));
				String line = null;
				StringBuffer responseText = new StringBuffer();

				while ((line = readerObject.readLine()) != null) {
					responseText.append(line);
					responseText.append('\r');
				}
				readerObject.close();

				try {
					// An object body returns its name at once, and an array body is scanned for
					// the first entry that is both active and preferred.
					JSONObject root = new JSONObject(responseText.toString());
					strdc = root.getString("name");
					return strdc;
				} catch (JSONException e) {

				}

				try {
					// Pick the active, preferred datacenter
					JSONArray root = new JSONArray(responseText.toString());
					for (int i = 0; i < root.length(); i++) {
						JSONObject rootObject = root.getJSONObject(i);
						String tmp_strdc = rootObject.getString("name");
						String status = rootObject.getString("status");
						Boolean preferred = rootObject.getBoolean("preferred");
						// If no entry matches, null is returned. An entry lacking any of the three
						// keys throws and ends the scan.
						if (status.equals("active") && preferred == true) {
							strdc = tmp_strdc;
							break;
						}
					}
				} catch (JSONException e) {

				}



			}
		} catch (Exception e) {

		} finally {
			if (connection != null)
				connection.disconnect();
		}

        return strdc;
    }

	
}
