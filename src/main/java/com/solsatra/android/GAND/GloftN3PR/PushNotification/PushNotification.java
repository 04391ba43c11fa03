/*
 * Schedules, shows, tracks and cancels push notifications, and registers the device and its user
 * with a remote message service over HTTPS. init must run first: it stores a weak reference to the
 * activity, creates the receiver instance, seeds defaults in the "GLPN" shared preferences,
 * handles the launch intent and opens the message database, and most later methods depend on that
 * reference and those preferences. Short delays in handleIncomingBundle become local alarms
 * recorded in preferences and the database, and longer ones are posted remotely through
 * sendMessage. Each network call finds its host through locateService and records failures in
 * errorCodes, indexed by request type and read back with getErrorCode. A result code of -1 passed
 * to onRetryResult schedules an alarm broadcast, which onReceive sends to the matching task.
 */
package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.solsatra.android.GAND.GloftN3PR.SMS;
import com.solsatra.android.GAND.GloftN3PR.PandoraConfig;
import com.solsatra.android.GAND.GloftN3PR.DrawUtil;
import com.solsatra.android.wrapper.NativeEvents;
import com.solsatra.android.wrapper.AndroidWrapper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import javax.microedition.midlet.MIDlet;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotification extends BroadcastReceiver {

	/**
	 * Set by init and read through get() as the Context by most static methods, so they need init
	 * to have run and the activity to still be reachable.
	 */
	public static WeakReference activityRef  = null;
	
	/**
	 * Slot 0 is set to true once registerUser has stored the user id and token.
	 */
	static	boolean		registerFlags[]	   = new boolean[2];
	public static boolean unusedFlag           = false;
	public static String customSoundName       = null;
	public static boolean customSoundEnabled = false;
	public static String customSound = null;
	public static boolean bigPictureEnabled    = false;
	public static String bigPictureName = null;
	/**
	 * Copied into pushData as pn_launch_game by processIntent. init sets it before handling its
	 * own launch intent, and launchGame clears it before calling processIntent.
	 */
	private static  boolean launchedFromPush = false;
	private static boolean gotoMultiplayer = false;
	private static Bundle pushData = null;

	/**
	 * Gives each remote send a request id that cycles through 0..511. After 511 the increment
	 * gives 512 % 512 = 0.
	 */
	private static int requestCounter = 0;
	/**
	 * One-shot flag set by cancelMessage. The next openConnection consumes it and issues a DELETE
	 * whatever usePost says.
	 */
	private static boolean deleteRequested = false;
	/**
	 * Created once by init. It runs the background tasks and is the receiver registered for retry
	 * broadcasts, so calls that reach it before init fail.
	 */
	private static PushNotification instance = null;

	/**
	 * Placeholder that locateService replaces on first use with the URL from PandoraConfig.
	 */
	public static  String pandoraUrl = "PANDORA_URL";
	/**
	 * Placeholder that requestAuthToken replaces with PandoraConfig's client id before building
	 * the query.
	 */
	public static  String clientId = "CLIENTID";
	/**
	 * Path segment used in every message and endpoint URL.
	 */
	private static String transport = "fcm";

	static boolean useRunnableTasks = true;
	

	/**
	 * Opened by init or lazily by saveMessage and saveRegistrationId. Each write is followed by
	 * copyDatabase.
	 */
	public static PushDatabase database = null;

	/**
	 * Upper-case codes that setLanguage matches against. Any other input falls back to "en".
	 */
	private static String[] supportedLanguages = {
			"EN", "FR", "DE", "ES", "IT", "BR", "PT", "TR", "RU", "PL", "ZT", "JA", "ZH", "KO", "TH", "VI", "AR", "TK", "ID", "ES_LATAM"
	};

	static String channelGroupId = "gllive";
	/**
	 * Default channel id. createChannel switches to the custom-sound id or the silent id when
	 * those cases apply.
	 */
	static String channelId = "GL_Channel";
	static String silentChannelId = "GL_Channel_Silent";
	static String customChannelId = "GL_Channel_Custom";
	/**
	 * On SDK levels below 8, registerUser fails at once with error 1000.
	 */
	private static boolean legacyApi = android.os.Build.VERSION.SDK_INT < 8;
	/**
	 * One slot for each request type 0..6. The retry receiver stays registered while any slot is
	 * true.
	 */
	private static boolean[] retryPending = new boolean[7];
	/**
	 * Server ids returned by sendMessage and pruned by cancelMessage. init replaces it on each
	 * call, and all updates lock on the list itself.
	 */
	private static ArrayList pendingMessageIds;

	// Error codes per request type
	private static int[] errorCodes = new int[7];

	/**
	 * Splits the "UserID" preference on '|'. Returns null when nothing is stored. StringTokenizer
	 * skips empty tokens, so "a|b|" gives [a, b].
	 */
	private static List getUserIds(Context context)
	{
		List outList = null;
		SharedPreferences sharedPref = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
		String temp = sharedPref.getString("UserID", null);
		if (temp != null)
		{
			StringTokenizer stk = new StringTokenizer(temp,"|");
			outList = new ArrayList();
			while (stk.hasMoreTokens())
			{
				outList.add(stk.nextToken());
			}
		}
		return outList;
	}
	
	/**
	 * Same parsing as getUserIds, applied to the "PN_GroupId" preference that addGroupId writes.
	 */
	private static List getGroupIds(Context context)
	{
		List outList = null;
		SharedPreferences sharedPref = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
		String temp = sharedPref.getString("PN_GroupId", null);
		if (temp != null)
		{
			StringTokenizer stk = new StringTokenizer(temp,"|");
			outList = new ArrayList();
			while (stk.hasMoreTokens())
			{
				outList.add(stk.nextToken());
			}
		}
		return outList;
	}

	public PushNotification() {}

	/**
	 * Index 0 is register, 1 link credential, 2 send message, 3 cancel and 6 delete endpoint. Slot
	 * 5 is a gate that registerUser and cancelLocalOrRemote check before going on.
	 */
	static void setErrorCode(int requestType, int code) {
		errorCodes[requestType] = code;
	}
	
	/**
	 * The bundle is empty, so a -1 code finds no jrtry count and onRetryResult turns it into the
	 * final -2 path instead of retrying.
	 */
	final synchronized void notifyResult(int requestType, int errorCode) {
		Bundle params = new Bundle();
        onRetryResult(requestType, errorCode, params);
	}
	
	/**
	 * Chooses the intent target from the notification type. Returns null for "autodownload".
	 */
	public static Intent createIntent(Context context, String type, String body, Bundle extras) {
		Intent intent = null;

		// Both types open the body as a URL in a view intent. igpcode first appends device and
		// game details.
		if (type.equals("url") || type.equals("igpcode"))
		{
			if (!isEmpty(body)) {
			try{
				if(type.equals("igpcode"))
				{
					// The wrapper needs a context before it can answer the country code, udid and
					// hdidfv queries below.
					if(AndroidWrapper.getContext() == null)
						AndroidWrapper.setContext(context);
					String country_code = AndroidWrapper.getCountryCode();
					String d = Build.MANUFACTURER+"_"+Build.MODEL;

					String f = Build.VERSION.RELEASE;
					String lg = Locale.getDefault().getLanguage();
					SharedPreferences sharedPref = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
					String game_ver = sharedPref.getString("PN_GAME_VERSION", "");
					// Each value is appended with '&', so body must already contain a query part.
					// PN_GAME_VERSION is the value init stores from MIDlet.version.
					String msgUrl = body+
							"&udid="+ AndroidWrapper.getUdid()+
					 		"&hdidfv="+ AndroidWrapper.getHdidfv()+
							"&d="+d+
							"&f="+f+
							"&country="+country_code+
							"&lg="+lg+
							"&game_ver="+game_ver+
							"&igp_rev="+"1005";

					body= msgUrl;

				}
				// Any exception while building or parsing falls through to the empty intent below.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(body));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				return intent;
				}
				catch(Exception e)
				{
				}
			}
			// Reached on an empty body or a failure. The result carries only the new-task flag and
			// no target.
			intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		else if (type.equals("play") || type.equals("launch"))
		{
			// processIntent later checks START_FROM_PUSH and pn_goto_multiplayer, and unpacks the
			// original extras from pn_data_bundle.
			intent = new Intent(context, PushIntentReceiver.class);
			if (extras != null)
				intent.putExtra("pn_data_bundle", extras);
			if (type.equals("play"))
				intent.putExtra("pn_goto_multiplayer", true);
			intent.putExtra("START_FROM_PUSH", true);
		}
		else if (!type.equals("autodownload"))
		{
			// if type not recognized call the delete intent
			intent = new Intent(context, PushDeleteReceiver.class);
			if (extras != null)
				intent.putExtra("pn_data_bundle", extras);
		}

		return intent;
	}
	
	// Schedules a local alarm or sends the message remotely; returns the alarm id, "p" when sent remotely or "e" on error
	public static String handleIncomingBundle(Context context, Bundle extras, String delay, String replaceLabel, boolean mode, int messageGroupId) {

		// field 0==username 1==body 2==extra
		String[] field = new String[3];

		// Sorts the extras into body, username and one "&X_key=value" pair per other string value.
		// For example, {body:"Hi", lvl:"5"} gives extra "&X_lvl=5". Non-string values return null
		// from getString and are skipped.
		if (extras != null) {
			String body = new String();
			String username = new String();
			String extra = new String();

			Set<String> keys = extras.keySet();
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				String key = it.next();
				if (key.equals("body")) {
					body = extras.getString("body");
				} else {
					if (key.equals("username")) {
						username = extras.getString("username");
					} else {
						if (!isEmpty(key)) {
							String customValue = extras.getString(key);
							if (customValue != null)
								extra += "&X_" + key + "="
										+ urlEncode(extras.getString(key));
						}
					}
				}
			}
			// The field array exists only to carry these three values to the section below. Null
			// extras leave it null and end in error 1005.
			field[0] = username;
			field[1] = body;
			field[2] = extra;
		} else {
			field = null;
		}


		if (field != null) {
			String body = field[1];
			String extra = field[2];			
			int delayValue = 0;
			
			// An empty delay is treated as one, which keeps the message on the local path.
			if (isEmpty(delay)) {
				// local
				delay = "1";
			}

			try {
				// A delay that does not parse stays 0 and ends in error 1006.
				delayValue = Integer.parseInt(delay);
			} catch (Exception ex) {
			}
			
			// Both the local and the remote paths need a positive delay.
			if (delayValue > 0) {
				
				SharedPreferences sharedPref_ = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref_.edit();
				String infoPushID_key = null;
				String per_of_day_key = null;
				Set<String> keys_ = extras.keySet();
				Iterator<String> it_ = keys_.iterator();
				while (it_.hasNext()) {
					final String key = it_.next();
					if (key.equals("infopush")) {
						infoPushID_key  = extras.getString("infopush");
					}else if (key.equals("per_of_day")) {
						per_of_day_key  = extras.getString("per_of_day");
					} 
				}
				// Stores a per-day quota and a zero counter under the infopush id, but only the
				// first time that id is seen, so later messages keep the running count.
				if (infoPushID_key!=null && per_of_day_key!=null) {
					if (!sharedPref_.contains("info_"+infoPushID_key)) {
						int key = Integer.parseInt(per_of_day_key);
						editor.putInt("info_"+infoPushID_key, key);
						editor.putInt("count_"+infoPushID_key, 0);
						editor.commit();
					}
				}					
				
				// Delays up to PushSettings.maxDelay become local alarms, and longer ones are sent
				// to the server.
				if (delayValue <= PushSettings.maxDelay) {
					// build extras with delay info
					String type = extras.getString("type");
					
					// cancelLocal looks groups up with these same offsets. For example, group 5 of
					// type launch is stored as "106".
					if (!isEmpty(type)) {
						if (type.equals("launch"))
							messageGroupId += 101;	
						else if (type.equals("info"))
							messageGroupId += 201;
					}
					// showNotification reads pn_group_ID to decide which stack slot the
					// notification uses.
					extras.putString("pn_group_ID", Integer.toString(messageGroupId));
					String creationTime = PushSettings.timestampFor("0");
					String scheduleTime = PushSettings.timestampFor(Integer
							.toString(delayValue));
					extras.putString("creation_time", creationTime);
					extras.putString("schedule_time", scheduleTime);

					// IN order to cancel, create the alarm id
					String alarmID = PushSettings
							.scheduleAlarm(extras, delayValue);

					// add alarmID to shared preferences
					saveLocalType(context, alarmID,
							Integer.toString(messageGroupId));
					
					// Records the group so setEnabled(false) can cancel it later. Duplicates are
					// ignored.
					addGroupId(context, messageGroupId);
					
					// add to database
					saveMessage(context, extras,
							Integer.toString(messageGroupId), alarmID);
					// The alarm id goes back to the caller. Stored ids beginning with PN_LID_ can
					// be cancelled through cancelLocalEntry.
					return alarmID;
	
				} else {
					// Remote delivery needs the id and token that registerUser stores after a
					// successful endpoint registration.
					SharedPreferences sharedPref = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
					String userID = sharedPref.getString("RandomUserID", null);
					String userToken = sharedPref.getString("RandomUserToken", null);
					if (!isEmpty(userToken)) {
						if (!isEmpty(userID)) {

							// The server receives the stored id under an anonymous prefix.
							userID = "anonymous" + ":" + userID;

							// The pre-increment means the first request of a run gets id 1.
							requestCounter = (++requestCounter) % 512;
							final String requestId = ""+requestCounter;
							extras.putString("pn_request_id", requestId);
							Bundle bundle = new Bundle();
							bundle.putString("juid", userID);
							bundle.putString("jlbl", replaceLabel);
							bundle.putString("jbdy", body);
							bundle.putString("jdly", delay);
							bundle.putString("jtkn", userToken);
							bundle.putString("jxtr", extra);
							bundle.putString("jrqst", requestId);
							// jrtry is the remaining retry count that onRetryResult decrements
							// when a task reports -1.
							bundle.putInt("jrtry", 3);
							// instance is set only by init.
							instance.runSendMessageTask(bundle);
							// "p" means queued for remote delivery; the server id arrives later
							// through the send message task.
							return "p";
						} else {
							// 1001 means no stored user id, and 1002 below means no stored token.
							errorCodes[2] = 1001;
						}
					} else {
						errorCodes[2] = 1002;
					}
				}
			} else {
				// 1006 covers a zero, negative or unparsable delay. 1005 below covers null extras.
				errorCodes[2] = 1006;
			}
		} else {
			errorCodes[2] = 1005;
		}
		
		return "e";	
	}
	
	/**
	 * Sends a GET to the auth host's /authorize and returns the last response line, or "" on any
	 * failure.
	 */
	public static String requestAuthToken(String user, String pass,
			String authType, int requestType) {
		String retValue = "";
		// An empty host returns "" and leaves whatever code locateService set.
		String authHost = locateService("auth", requestType);
		if (isEmpty(authHost))
			return retValue;
		// The client id is resolved only once and then kept in the static field.
		if (clientId.equals("CLIENTID"))
			clientId = PandoraConfig.getClientId();
		String authUrl = "https://" + authHost + "/authorize";

		String args = "?client_id=" + clientId + "&username=" + urlEncode(user)
				+ "&password=" + urlEncode(pass) + "&credential_type=" + authType
				+ "&device_id=" + AndroidWrapper.getDeviceId()
				+ "&scope=message%20auth%20message_config&access_token_only=true";

		Locale.getDefault();
		String deviceModel = Build.MODEL;
		args += "&device_model=" + urlEncode(deviceModel);

		String deviceCarrier = AndroidWrapper.getCarrierName();
		args += "&device_carrier=" + urlEncode(deviceCarrier);

		// An empty country code falls back to US.
		String countryCode = AndroidWrapper.getCountryCode().toUpperCase();
		if (countryCode.equals(""))
			countryCode = "US";
		args += "&device_country=" + countryCode;

		SharedPreferences sharedPref = ((Context)activityRef.get()).getSharedPreferences(
				"GLPN", Context.MODE_PRIVATE);
		// pn_language is the value PushLocale stores. init seeds it as "", which maps to "en"
		// here.
		String language = sharedPref.getString("pn_language", "");
		if (language.equals(""))
			language = "en";
		args += "&device_language=" + language;

		try {

			URL url = new URL(authUrl + args);
			HttpsURLConnection conn = openConnection(url, false);
			InputStream is = conn.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);

			String line = null;
			String response = null;
			// Only the final line is kept. An empty or missing response is error 1002.
			while ((line = br.readLine()) != null)
				response = line;
			br.close();

			if (!isEmpty(response)) {
				retValue = response;
			} else {
				errorCodes[requestType] = 1002;
			}
		} catch (IOException e) {
			// 3001 marks I/O failures such as connection errors. Any other exception becomes 1002.
			retValue = "";
			errorCodes[requestType] = 3001;
		} catch (Exception e) {
			retValue = "";
			errorCodes[requestType] = 1002;
		}
		return retValue;
	}
	
	/**
	 * Posts the message as a form to /messages/<transport>/<endpoint>. Returns the server id, or
	 * "e" on failure with the reason in errorCodes[2].
	 */
	static String sendMessage(String endpoint, String replaceLabel, String message, String delay, String token, String extra) {
		String retValue = "e";

		// Host lookup is billed to request type 2, which is the send message slot.
		String messageHost = locateService("message", 2);
		if (isEmpty(messageHost)) {
			return retValue;
		}

		// replace_label is added to the form only when it is non-empty. The extra string already
		// begins with '&'.
		String restUrl = "https://" + messageHost + "/messages/" + transport + "/"+endpoint;
		
		// build message data
		String args = 
			!isEmpty(replaceLabel) ? 
				"body="+urlEncode(message)+"&delay="+delay+"&replace_label="+urlEncode(replaceLabel)+"&access_token="+token+extra 
				: 
				"body="+urlEncode(message)+"&delay="+delay+"&access_token="+token+extra;

		// openConnection returns a POST connection unless a DELETE is pending.
		try {
			
			// send data
			URL url = new URL(restUrl);		
			HttpsURLConnection conn = openConnection(url, true);
			
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.writeBytes(args);
			wr.close();

			// get response
			retValue = "e";
			// getResponseCode sends the request and blocks until the status arrives.
			int status = conn.getResponseCode();
		
			if (status == HttpsURLConnection.HTTP_OK) {
				
				// read server response
				final InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				
		        String line;
		        StringBuffer response = new StringBuffer();
		 
		        // Lines are joined with '\r', which the JSON parsers below ignore as whitespace.
		        while((line = reader.readLine()) != null) {
		        	response.append(line);
		            response.append('\r');
		        }
		        
		        reader.close();
		        
		        // parse JSON data
		        try {
		        	// The id comes from an object's "id" field, or else from the first element of
		        	// an array. If neither parses, the result stays "e" with code 4002.
		        	JSONObject jsonResult = new JSONObject(response.toString());
		        	// send notification id back
		        	retValue = jsonResult.getString("id");
		        } catch(JSONException ex) {
		        		try {
		        			JSONArray jsonArray = new JSONArray(response.toString());
		        			String jsonResult = jsonArray.get(0).toString();
		        			JSONObject jsonObject = new JSONObject(jsonResult);
		        			retValue = jsonObject.getString("id");
		        		} catch(JSONException ex1) {      	
		        			errorCodes[2] = 4002;
		        		}
		    	}
		        
		        // The list is guarded by its own lock because cancelMessage and cancelAll also use
		        // it.
		        synchronized(pendingMessageIds) {
		        	pendingMessageIds.add(retValue);
		        }

				
			} else {
				// 404 is reported as 4001, and any other non-200 status as 9999.
				if (status == HttpsURLConnection.HTTP_NOT_FOUND)
					errorCodes[2] = 4001;
				else
					errorCodes[2] = 9999;
			}
		
		} catch (Exception e) {
			retValue = "e";
			errorCodes[2] = 9999;
		}

		return retValue;
	}
	
	/**
	 * Builds an HTTPS connection with a 5 second connect timeout. Returns null if opening or
	 * configuring throws, and callers then fail on first use and land in their own catch.
	 */
	private static HttpsURLConnection openConnection(URL url, final boolean usePost) {
		HttpsURLConnection conn=null;
		try {
			conn = (HttpsURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// setFollowRedirects is static, so this changes the setting for every
			// HttpURLConnection in the process.
			HttpsURLConnection.setFollowRedirects(true);
			conn.setRequestProperty("Connection", "Keep-Alive");
			// Clearing the flag here means only the connection opened right after cancelMessage
			// sets it becomes a DELETE.
			if (deleteRequested) {
				deleteRequested = false;
				conn.setDoOutput(false);
				conn.setRequestMethod("DELETE");
			} else if (usePost) {
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
			}
			else
				conn.setRequestMethod("GET");
			
		} catch (Exception e) {
		}

		return conn;
	}

	/**
	 * Handles a task result. -1 schedules a retry, and any other code clears the pending mark and
	 * is reported.
	 */
	final synchronized void onRetryResult(final int requestType, final int resultCode, final Bundle extras) {
		Activity activity = (Activity)activityRef.get();
		
		 // -1 requests a retry, scheduled with an alarm and a doubling backoff
		 if (resultCode == -1) {
			 // Once the count reaches zero, the result is resent as -2, which is treated as final.
			 int count = extras.getInt("jrtry", 0);
             if (count != 0) {
                 count--;
                 extras.putInt("jrtry", count);
                 Intent intent = new Intent("com.solsatra.android.GAND.GloftN3PR.PN_RETRY_REGITER_ACTION");
                 intent.setPackage(activity.getPackageName());
                 // Backoff starts at 20000 ms and doubles on each retry. The first retry fires
                 // after 20 s and stores 40000, and the next fires after 40 s and stores 80000.
                 long backoff = extras.getLong("jbckff", 20000);
                 long timeout = System.currentTimeMillis() + backoff;
                 backoff = backoff << 1;
                 extras.putLong("jbckff", backoff);
                 intent.putExtra("pn_rqstType", requestType);
                 intent.putExtra("pn_rqstParams", extras);

                 // Marked before the receiver is registered, so the hasPendingRetry check on a
                 // later result keeps the receiver alive.
                 retryPending[requestType] = true;
                 IntentFilter iFilter = new IntentFilter("com.solsatra.android.GAND.GloftN3PR.PN_RETRY_REGITER_ACTION");
                 // From API 33 a runtime receiver must declare whether it is exported, and this
                 // broadcast is internal.
                 if (Build.VERSION.SDK_INT >= 33) {
                     activity.registerReceiver(instance, iFilter, Context.RECEIVER_NOT_EXPORTED);
                 } else {
                     activity.registerReceiver(instance, iFilter);
                 }

                 // Request code requestType + 1 gives each request type its own PendingIntent.
                 // FLAG_UPDATE_CURRENT replaces the extras of an earlier alarm of the same type.
                 PendingIntent pIntent = PendingIntent.getBroadcast(activity, requestType + 1, intent,
                         PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                 AlarmManager alarmManager = (AlarmManager) (activity.getSystemService(Context.ALARM_SERVICE));
                 // RTC_WAKEUP fires at the wall-clock time even if the device is asleep.
                 alarmManager.set(AlarmManager.RTC_WAKEUP, timeout, pIntent);
             } else {
                 // The recursive call takes the final path and reports, so this return stops a
                 // second reportResult.
                 onRetryResult(requestType, -2, extras);
                 return;
             }

         } else {

                 retryPending[requestType] = false;
                 // The shared receiver is unregistered only when no request type still waits for a
                 // retry. The exception from unregistering a receiver that is not registered is
                 // ignored.
                 if (!hasPendingRetry()) {
                     try {
                         activity.unregisterReceiver(instance);
                     } catch (Exception ex) {
                     }
                 }
         }
        
		// reportResult is also reached after scheduling a retry, so it runs for -1 as well.
		reportResult(requestType, resultCode, extras); 
	}

	
	/**
	 * Must be called with the foreground activity before the other static methods. It can run
	 * again to refresh the activity reference.
	 */
	public static void init(Activity activity) {

		activityRef = new WeakReference(activity);

		// The receiver instance is created once and reused across calls.
		if (instance == null){
			instance = new PushNotification();
		}

		PushSettings.initSettings();

		// A new list on each init drops server ids tracked before.
		pendingMessageIds = new ArrayList();

		SharedPreferences sharedPref = activity.getSharedPreferences("GLPN",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// Default user settings
		if (!sharedPref.contains("enablePushNotification"))
			editor.putBoolean("enablePushNotification", true);

		// Defaults are written only when absent, so choices the user made earlier survive later
		// inits.
		if (!sharedPref.contains("pn_local_enable"))
			editor.putBoolean("pn_local_enable", true);
		if (!sharedPref.contains("pn_remote_enable"))
			editor.putBoolean("pn_remote_enable", true);
		if (!sharedPref.contains("pn_online_enable"))
			editor.putBoolean("pn_online_enable", true);

		// The do-not-disturb window is stored in minutes from midnight: 23*60 = 1380 (23:00) to
		// 8*60 = 480 (08:00).
		if (!sharedPref.contains("pn_dont_disturbe_enable")) {
			editor.putBoolean("pn_dont_disturbe_enable", true);
			editor.putInt("pn_dont_disturbe_start", 23 * 60);
			editor.putInt("pn_dont_disturbe_end", 8 * 60);
		}		
		// Internal counters for local notifications
		if (!sharedPref.contains("pn_count_push_local")) {
			editor.putInt("pn_count_push_local", 0);
		}

		// Marks the start time for the local notification counters.
		if (!sharedPref.contains("pn_time_first_push_local")) {
			editor.putString("pn_time_first_push_local",
					PushSettings.timestampFor("0"));
		}

		if (!sharedPref.contains("pn_language")) {
			editor.putString("pn_language", "");
		}

		// All defaults are committed before PushBootstrap and the service thread start.
		editor.commit();

		PushBootstrap.start(activity);

		// The intent that started the activity counts as a push launch when it carries push
		// extras.
		launchedFromPush = true;
		processIntent(activity.getIntent());

		// A new IrisServiceThread is started on every init call.
		IrisServiceThread serviceThread = new IrisServiceThread(activity);
		serviceThread.start();


		SharedPreferences sharedPref1 = activity.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor1 = sharedPref1.edit();
		// createIntent later appends this value as game_ver to igpcode URLs.
		String currentGameVersion = MIDlet.version;
		editor1.putString("PN_GAME_VERSION", currentGameVersion);
		editor1.commit();
		
		// The database is opened and copied only on the first init. A later init keeps the
		// existing instance.
		if (database == null)
		{
			database = new PushDatabase(activity);
			database.open();
			copyDatabase();
		}

	}

	/**
	 * Inserts one row keyed by the alarm or message id. All six values must be non-empty,
	 * otherwise nothing is written.
	 */
	public static void saveMessage (Context context, Bundle extras, String group, String id) {
		
		String creationTime = extras.getString("creation_time");
		String scheduleTime = extras.getString("schedule_time");
		String type = extras.getString("type");
		String message = extras.getString("body");
		
		if (database == null) {
			database = new PushDatabase(context);
			database.open();
		}
		
		// The database check matters when opening failed and left the field null.
		if (database != null && !isEmpty(creationTime) && !isEmpty(scheduleTime)
				&& !isEmpty(group) && !isEmpty(type) && !isEmpty(message) && !isEmpty(id)) {
			ContentValues values = new ContentValues();
			  
			values.put("pn_alarm_id", id);
			values.put("creation_time", creationTime);
			values.put("schedule_time", scheduleTime);
			values.put("message_group", group);
			values.put("type", type);
			values.put("message_content", message);
			database.insertMessage(values);
			copyDatabase();
		}
		
	}

	/**
	 * Builds and posts the notification and updates the message stack counters. packet must be
	 * non-null, because its group id is read first.
	 */
	public static void showNotification(Context context, String msg, String tickerText, String type, Intent i, Bundle packet) {

		long when = System.currentTimeMillis();
		int stackID = -1;
		
		// A missing or unparsable group leaves stackID at -1.
		String temp = packet.getString("pn_group_ID");
		  		  
		if (!isEmpty(temp)) {
			try {
				stackID = Integer.parseInt(temp);
			} catch (Exception e) {
			}
		}
	  
		SharedPreferences sharedPref = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
		int notificationID = 0;
		// message stack mechanism
		int count = 0;
 		String[] messageStack = null;
 		Intent onDismissIntent = null;
  		  		  
		  // launch and info messages are stacked into one inbox-style notification per type.
		  if ((type.equals("launch") || type.equals("info")) && Build.VERSION.SDK_INT >= 13) {
	  			
			  // Without a group the message came from the server and gets base 100 or 200 with
			  // pn_online "1". With a group it was scheduled locally and gets base 101 or 201 with
			  // "0".
			  if (stackID == -1)
			  {
				  if (type.equals("launch"))
					  stackID =100;
				  else stackID = 200;
				  i.putExtra("pn_online", "1");
			  }
			  else {
				  if (type.equals("launch"))
					  stackID =101;
				  else stackID = 201;
				  i.putExtra("pn_online", "0");
			  }
			  
			  // Adding 32 keeps stack ids apart from the rotating ids 0..31 used by other types.
			  // For example, a local launch gives 101 + 32 = 133.
			  stackID += 32;
			  notificationID = stackID;
			  
			  temp = "PN_stackID_".concat(Integer.toString(stackID));
			  // The counter holds the next slot number and defaults to 1. Zero means it wrapped
			  // past 31.
			  count = sharedPref.getInt(temp,1);

			  // A wrapped stack is shown with the full 31 entries.
			  if (count == 0)
				  count = 31;
			
			  // The array has count entries: saved slots 1..count-1 first, then the new message
			  // last. With count 3 it reads slots 1 and 2.
			  messageStack = new String[count];
			  messageStack[count - 1] = msg;  
			  for (int n = 0; n < count - 1; n++) {
				temp = "PN_stackMSG_".concat(Integer.toString(stackID)).concat("_"+Integer.toString(n+1));
				messageStack[n] = sharedPref.getString(temp,"");
			  }
			  
			  // The receivers get the group without the 32 offset, because clearStack and
			  // processIntent add it back.
			  onDismissIntent = new Intent(context, PushDeleteReceiver.class);
			  onDismissIntent.putExtra("pn_group_ID", Integer.toString(stackID-32));
			  i.putExtra("pn_group_ID", Integer.toString(stackID-32));

		  } else {
			  notificationID = sharedPref.getInt("notificationID", 0);
		  }
  
		// Only the exact value "discount_price" sets the flag to true.
		String temp1 = packet.getString("infosmsdemo");
		  
		if (!isEmpty(temp1)) {
			boolean infoSmsDemo_message_mode = false;
			try {infoSmsDemo_message_mode = temp1.equals("discount_price");} 
			catch (Exception e) { }
			i.putExtra("discount_price", infoSmsDemo_message_mode);
		  }
		
		PushBootstrap.start(context);
		
		i.putExtra("pn_lib_intent", true);  
		i.putExtra("pn_title", tickerText);

	    BaseNotificationBuilder notificationBuilder = null;
	      
		// The builder class depends on the SDK level: before 11, before 16, and from 16 up.
		if (Build.VERSION.SDK_INT < 11) {
			notificationBuilder = new CompatNotificationBuilder( context );
		}
		else if (Build.VERSION.SDK_INT < 16) {
			notificationBuilder = new FrameworkNotificationBuilder( context );
		}
		else {
			notificationBuilder = new StyledNotificationBuilder( context );
		}
	      
	    notificationBuilder.title = tickerText;
	    notificationBuilder.contentText = msg;
	    notificationBuilder.whenTime = when;
	    notificationBuilder.autoCancel = true;
	        
	    // A badge number is shown only when older messages are stacked.
	    if (count > 1)
	    	notificationBuilder.number = count;
	      
	    if (messageStack != null) {
	    	notificationBuilder.inboxLines = messageStack;
	    }
	  
	    if (onDismissIntent != null) {
	    	// Dismissing the notification sends the group to PushDeleteReceiver, using the
	    	// notification id as the request code.
	    	PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, notificationID, onDismissIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		    notificationBuilder.deleteIntent = dismissPendingIntent;
	    }
	  
	    if (type.equals("play") || type.equals("launch") || type.equals("info"))
	    {     
			// Routing targets Start unless MIDlet.current is set and SMS is not prefilled, in which
			// case StartGame is used.
			if (MIDlet.current != null && !SMS.isPrefilled())
	           	  i.setClassName("com.solsatra.android.GAND.GloftN3PR", "com.solsatra.android.GAND.GloftN3PR.StartGame");
	        else 
				  i.setClassName("com.solsatra.android.GAND.GloftN3PR", "com.solsatra.android.GAND.GloftN3PR.Start");
			// From M up to R, relaunching also brings an existing activity to the front.
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
				i.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} else {
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  	}
			// The launcher action and category make the PendingIntent resume the app as a normal
			// launch.
			launchedFromPush = true;
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationID, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	        notificationBuilder.contentIntent = pendingIntent;

	    }
	    else {
		      PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationID, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		      notificationBuilder.contentIntent = pendingIntent;
	    }
	 
	    Notification notification = notificationBuilder.build();
	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
		// Since android Oreo notification channel is needed.
	    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1) {
			// Creating a channel that already exists with the same id is allowed, so this runs on
			// every notification.
			NotificationChannel channel = createChannel(context);
			notificationManager.createNotificationChannel(channel);
		}
	    // Posting with an existing id replaces that notification, which is how the stack is
	    // redrawn.
	    notificationManager.notify(notificationID, notification);
	  
	    SharedPreferences.Editor editor = sharedPref.edit();

	    // The new message is saved in slot count % 32, and the counter moves to (count + 1) % 32.
	    // From count 3, slot 3 is written and the counter becomes 4. From count 31, slot 31 is
	    // written and the counter becomes 0.
	    if ((type.equals("launch") || type.equals("info")) && Build.VERSION.SDK_INT >= 11) {
	    	temp = "PN_stackMSG_".concat(Integer.toString(notificationID)).concat("_"+Integer.toString(count % 32));
	    	editor.putString(temp, msg);
	    	editor.putInt("PN_stackID_".concat(Integer.toString(notificationID)),((count + 1) % 32));
	    }
		else {
	    	// Wraps the rotating id within 0..31.
	    	editor.putInt("notificationID",((notificationID + 1) % 32));
	    }

	    editor.commit();
		
		Bundle bundle = new Bundle();
		
		// Tracks a copy of the packet plus the notification id. Tracking errors are swallowed.
		if (packet != null) {
			bundle.putAll(packet);
			bundle.putString("notificationID",""+notificationID);
			Hashtable packetTable = toHashtable(bundle);			
			try {
				DrawUtil.track(packetTable);
			} catch (Exception ex) {
				ex.toString();
			}
		}
			
	}
  	
	/**
	 * Reads push launch data from an intent into pushData and, for push starts, reports the
	 * launch.
	 */
	private static void processIntent(Intent intent) {
		// deduct launch type (normal launch OR push launch)
		if (intent != null) {
			Bundle extras = intent.getExtras();
			// The wrapper handles every intent, including ones without extras.
			AndroidWrapper.intentHandled = true;
			AndroidWrapper.handleIntent(intent);

			if (extras != null)
			{
				for (String key : extras.keySet()) {
				}
				
				// intents relaunched from the recent apps list are not handled as push launches
				if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)
				{
					// pushData is rebuilt for each handled intent, so it reflects only the latest
					// push launch.
					gotoMultiplayer = extras.getBoolean("pn_goto_multiplayer", false);
					// extract push-last data
					pushData = new Bundle(); 

					// The original notification extras travel inside pn_data_bundle, which
					// createIntent sets.
					Bundle tempBundle = extras.getBundle("pn_data_bundle");		
					if (tempBundle != null)
						pushData.putAll(tempBundle);

					// An empty or unparsable pn_online counts as 0.
					String onlineString = extras.getString("pn_online");		
					int pushOnline = 0;
					if (!isEmpty(onlineString)) {
						try {pushOnline = Integer.parseInt(onlineString);} 
						catch (Exception e) { pushOnline = 0; }
					}
					boolean pushDiscountPrice = extras.getBoolean("discount_price",false);
					
					pushData.putInt("pn_online", pushOnline);
					
					// The flag values are stored as ints (1 or 0) in the bundle that is tracked
					// and sent as a native event.
					pushData.putInt("pn_launch_game", launchedFromPush ? 1 : 0);
					
					pushData.putInt("discount_price", pushDiscountPrice ? 1 : 0);
					
					if (gotoMultiplayer)
						pushData.putInt("pn_goto_multiplayer", 1);
					else 
						pushData.putInt("pn_goto_multiplayer", 0);
	
					pushData.putString("pn_title",extras.getString("pn_title"));
					
					// get group and clear stack
					extras.remove("pn_goto_multiplayer");
					extras.remove("pn_data_bundle");
					
					// The group id here is the stack id minus 32, as showNotification stores it.
					int group = -1;
					String temp = extras.getString("pn_group_ID");
					if (!isEmpty(temp)) {
						try {
							group = Integer.parseInt(temp);
						} catch (Exception e) { group = -1; }
						}
					  
					// Opening a stacked notification resets its stored messages.
					if (group >= 0) {
						clearStack((Context)activityRef.get(), group);
					}
					
					// Only intents built by createIntent or launchGame carry START_FROM_PUSH and
					// trigger the launch callbacks.
					if (extras.getBoolean("START_FROM_PUSH",false)) {
						MIDlet.onPushLaunch();
						DrawUtil.trackLaunch(toHashtable(pushData));	
						NativeEvents.sendEvent(toHashtable(pushData));
					}
					
				} 
			}
		}
	}

	/**
	 * Always false in this code.
	 */
	public static boolean isPushSupported()
	{
		return false;
	}

	/**
	 * Null and "" are treated alike everywhere in this class.
	 */
	public static boolean isEmpty(String temp) {
		return temp == null || temp.length() == 0;
	}
	
	/**
	 * Encodes as UTF-8 form data. For example, "a b&c" becomes "a+b%26c". A null input makes
	 * URLEncoder throw, and the result is "".
	 */
	public static String urlEncode(String temp) {
		String retValue = "";
		try {
			retValue = URLEncoder.encode(temp,"UTF-8");
			} catch (Exception e) {}
		return retValue;
	}

	/**
	 * Stores the language, then starts a thread running ConfigWaitRunnable.
	 */
	public static void setLanguageAndRefresh(String language) {
		setLanguage(language);
		Thread th = new Thread(new ConfigWaitRunnable() );
		th.start();
	}
	
	/**
	 * Matching is done on the upper-case form of the input. The lower-case form is stored, with
	 * "br" mapped to "pt" and "es_latam" to "le". An unknown code such as "xx" falls back to "en".
	 */
	public static void setLanguage(String language) {
		int defaultLanguage = 0;
		int i = 0;
		String lang = language.toUpperCase();
		
		// search language
		while ((i < supportedLanguages.length) && (!lang.equals(supportedLanguages[i]))) {
			i++;
			defaultLanguage++;
		}
		
		// defaultLanguage grows in step with i, so reaching the array length means no match.
		if (defaultLanguage >= supportedLanguages.length) {
			language = "en";
		}
		else {
			language = language.toLowerCase();
			if (language.equals("br")) {
				language = "pt";
			} else if (language.equals("es_latam")) {
				language= "le";
			}
		}
		
		PushLocale.setLocale(((Context)activityRef.get()),language);
	}

	/**
	 * Deletes one server message, or all of them with "Cancel_ALL". Returns 1 on success and 0
	 * otherwise.
	 */
	static int cancelMessage(String pushMessageId) {
		
		// pandora server
		String hostName = locateService("message",3);
		if (isEmpty(hostName))
			return 0;
		String restUrl = "https://"+hostName+"/users/me/credentials";

		SharedPreferences sharedPref = ((Context)activityRef.get()).getSharedPreferences(
			"GLPN", Context.MODE_PRIVATE);
		String userToken = sharedPref.getString("RandomUserToken", null);
		
		// build unsubscription url recipient plus token
		restUrl = "https://"+hostName+"/messages/" + transport + "/me";

		String userUrlParams = "";
		// "Cancel_ALL" sends only the token, and any other id adds msgids.
		if (pushMessageId.equals("Cancel_ALL"))
			userUrlParams = "?access_token="+ urlEncode(userToken) ;
		else userUrlParams = "?access_token="+ urlEncode(userToken)+"&msgids="+pushMessageId;
		
		try {
			final URL url = new URL(restUrl + userUrlParams);					
	        // Set just before openConnection so this request becomes a DELETE.
	        deleteRequested = true;
			HttpsURLConnection connection = openConnection(url, true);
			int responseCode = connection.getResponseCode();

			// 404 also counts as done. The id is dropped from the pending list either way.
			if (responseCode == HttpsURLConnection.HTTP_OK || responseCode == HttpsURLConnection.HTTP_NOT_FOUND) {
				synchronized(pendingMessageIds) {
		        	if (pushMessageId.equals("Cancel_ALL")) {
		        		pendingMessageIds.clear();
		        	} else {
		        		pendingMessageIds.remove(pushMessageId);
		        	}
		        }
				return 1;
			} 
			
			
		} catch (Exception ex) {
			errorCodes[3] = 9999;
		}
		
		return 0;
	}

    /**
     * Keeps a single endpoint row under _id 1 holding the FCM registration id.
     */
    public static void saveRegistrationId(String id) {

      
      if (database == null && activityRef != null) {
        database = new PushDatabase((Context)activityRef.get());
        database.open();
      }
      
      if (database == null || isEmpty(id))
        return;
      
      ContentValues values = new ContentValues();
       
      // A fixed _id means each save refers to the same row.
      values.put("_id", "1");
      values.put("transport", "fcm");
      values.put("registration_id", id);
      database.saveEndpoint(values);
      copyDatabase();
    }

    /**
     * Adds the id to the '|' separated "UserID" list if it is not there yet. For example, [a] plus
     * b is rewritten as "a|b|".
     */
    public static void addUserId(String userId)
    {
		// if the user Id not found add if to list
		List<String>  userIds = getUserIds((Context)activityRef.get()); 
		if (userIds== null)
			userIds  = new ArrayList();

		boolean found  = false; 
		for (String temp :  userIds)
		{
			if (temp.equals(userId)==true)
			{
				found  = true;
				break;
			}
		}
		
		// Nothing is written when the id is already present.
		if (!found)
		{
			userIds.add(userId);
			String temp = "";
			for (String u : userIds) 
				temp = temp + u+"|";

			SharedPreferences sharedPref = ((Context)activityRef.get()).getSharedPreferences("GLPN", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("UserID",temp);
			editor.commit();
		}	  		  
    }
    
    /**
     * Copies the bundle's non-null entries into a table, URL-encoding strings and keeping other
     * values, then flushes DrawUtil.
     */
    private static synchronized void reportResult(int requestType, int result, Bundle bundle) {
    	
    	Hashtable table = new Hashtable();

		if (bundle != null)
		{
			Set<String> keys_ = bundle.keySet();
			Iterator<String> it_ = keys_.iterator();
			while (it_.hasNext()) {
				final String key = it_.next();
				if (!isEmpty(key) && bundle.get(key) != null) {
					if (bundle.get(key) instanceof String)
					{	
						table.put(key,urlEncode(bundle.getString(key)));
					}
					else
					{
						table.put(key,bundle.get(key));
					}
				}
			}

		}
		
		DrawUtil.flush();
    }
    
	/**
	 * Appends an alarm id to the '|' separated list stored under LocalPNType_<group>. The
	 * parameter named type receives the alarm id, and id receives the group.
	 */
	private static void saveLocalType(Context context, String type, String id) {
		List list = getLocalList(context, id);
		if (list == null) {
			list = new ArrayList();
		}
		
		list.add(type);
		String temp = "";
		Iterator it = list.iterator();
		while (it.hasNext()) {
			temp = temp + ((String) it.next()) + "|";
		}

		String key = "LocalPNType_" + id;

		SharedPreferences sharedPref = context.getSharedPreferences("GLPN",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString(key, temp);
		editor.commit();
	}
    
    public static int getErrorCode(int requestType)
 	{
 		return errorCodes[requestType];
 	}
    
    /**
     * Cancels the local alarms of a group and removes its preference entry and database rows.
     * Returns 0 on success and 1 otherwise.
     */
    private static int cancelLocal(int groupId) {
		java.util.List list;
		// Lookup order is groupId + 101, then + 201, then the raw id. For group 5 that is
		// LocalPNType_106, then 206, then 5. setEnabled passes stored ids that already include the
		// offset, so "106" is tried as 207, 307 and then 106.
		if (getLocalList((Context)activityRef.get(), Integer.toString(groupId+101)) != null) {
			list = getLocalList((Context)activityRef.get(), Integer.toString(groupId+101));
			groupId += 101;
		}
		else if (getLocalList((Context)activityRef.get(), Integer.toString(groupId+201)) != null) {
			list = getLocalList((Context)activityRef.get(),
						Integer.toString(groupId + 201));
				groupId += 201;
		} else
			list = getLocalList((Context)activityRef.get(), Integer.toString(groupId));

		if (list != null) {
			for (Iterator it = list.iterator(); it.hasNext();) {
				try {
					String temp = (String) it.next();

					// Any entry without the PN_LID_ prefix stops the loop and returns 1, which
					// leaves the rest of the list and the preference key in place.
					if (!isEmpty(temp) && temp.startsWith("PN_LID_")) {
						PushSettings.cancelLocalEntry(temp);
					} else {
						return 1;
					}

				} catch (Exception e) {
					return 1;
				}
			}

			String key = "LocalPNType_" + Integer.toString(groupId);
			SharedPreferences sharedPref = ((Context)activityRef.get()).getSharedPreferences("GLPN",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			// In SharedPreferences, putting null is the same as removing the key.
			editor.putString(key, null);
			editor.commit();
			getLocalList((Context)activityRef.get(), Integer.toString(groupId));

			// Rows are matched on message_group, the same group string that saveMessage stored.
			if (database != null) {
				database.deleteMessages("message_group",
						Integer.toString(groupId));
				copyDatabase();
			}
			return 0;
		}	
					
		return 1;
	}

	/**
	 * Links a credential and password to the account behind accessToken. Returns 0 on HTTP 200 and
	 * -1 otherwise, with the reason in errorCodes[1].
	 */
	public static int linkCredential(String credential, String password, String accessToken) {
		int	retValue = -1;

		String hostName = locateService("auth",1);
		// A missing host or argument fails as 1001 before any request is made.
		if (isEmpty(hostName) || isEmpty(credential) || isEmpty(password) ||
			isEmpty(accessToken) ) {
			errorCodes[1] = 1001;// error
			return retValue;
		}

		String restUrl = "https://"+hostName+"/users/me/credentials";
			
		String args = "access_token="+accessToken;
		args += "&credential="+urlEncode(credential);
		args += "&password="+urlEncode(password);
		// if_exists=relink is sent with every link request.
		args += "&if_exists=relink";

		try {									
			URL url = new URL(restUrl);					
			HttpsURLConnection connection = openConnection(url, true);
			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			wr.writeBytes(args);
			wr.close();

			int status = connection.getResponseCode();

			if (status == HttpsURLConnection.HTTP_OK) {
				retValue = 0;
			} else {
				errorCodes[1] = 4002;
				
			}
			
		} catch (Exception ex) {
			retValue = -1;
			errorCodes[1] = 4002;
		}

		return retValue;
	}
 	
	/**
	 * Takes the stack id without the 32 offset. A null context does nothing.
	 */
	public static void clearStack(Context context, int stackID) {
		String temp = null;
		if (context != null) {
			temp = "PN_stackID_".concat(Integer.toString(stackID+32));
			SharedPreferences sharedPref = context.getSharedPreferences("GLPN",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			// 1 is the starting value that showNotification treats as an empty stack.
			editor.putInt(temp, 1);
			editor.commit();
			
			clearStackMessages(context, stackID);
		}
	}

	/**
	 * Starts Start when MIDlet.current is null and StartGame otherwise, carrying the
	 * notification's extras. Errors are swallowed.
	 */
	public static void launchGame(Context context, Intent intent) {
		try {
			if (AndroidWrapper.getContext() == null)
				AndroidWrapper.setContext(context);
			Intent launch = new Intent();
			// Start application from push notification
			if (MIDlet.current == null)
				launch.setClassName("com.solsatra.android.GAND.GloftN3PR",
						"com.solsatra.android.GAND.GloftN3PR.Start");
			else
				launch.setClassName("com.solsatra.android.GAND.GloftN3PR", 
						"com.solsatra.android.GAND.GloftN3PR.StartGame");
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
				launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} else {
				launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// Copies every extra from the notification intent so the started activity sees the
			// push data.
			launch.replaceExtras(intent);
			launchedFromPush = true;
			launch.setAction(Intent.ACTION_MAIN);
			launch.addCategory(Intent.CATEGORY_LAUNCHER);

			// With a live reference from init the app is already running, so the intent is
			// processed here with pn_launch_game 0.
			if (activityRef != null) {
				launchedFromPush = false;
				processIntent (intent);
			}
			context.startActivity(launch);
		} catch (Exception e) {
		}

	}

	/**
	 * Builds package.manufacturer.model.deviceId with spaces replaced by '_'. For a manufacturer
	 * "A B" that part becomes "A_B". Returns null when any part is empty.
	 */
	static String getAppIdentifier() {
		String appId = null;
		if (!isEmpty("com.solsatra.android.GAND.GloftN3PR")
				&& !isEmpty(AndroidWrapper.getDeviceId())
				&& !isEmpty(Build.MANUFACTURER) && !isEmpty(Build.MODEL)) {
			appId = ("com.solsatra.android.GAND.GloftN3PR." + Build.MANUFACTURER
					+ "." + Build.MODEL + "." + AndroidWrapper.getDeviceId())
					.replace(" ", "_");
		}
		return appId;
	}

	/**
	 * Returns 1 after a local cancel or a successful remote cancel, -1 when the cancel is queued,
	 * and 0 on failure with errorCodes[3] set.
	 */
	private static int cancelLocalOrRemote(String temp, boolean upgrade_mode) {
		SharedPreferences sharedPref = ((Context)activityRef.get()).getSharedPreferences("GLPN", Context.MODE_PRIVATE);
		String token = sharedPref.getString("RandomUserToken", null);
		// Even a local PN_LID_ cancel needs the stored token first.
		if (isEmpty(token))
		{
			errorCodes[3] = 1002;	
			return 0;
		}
									
		// An empty id is error 1004.
		if (!isEmpty(temp)) {
				if (temp.startsWith("PN_LID_")) {
					PushSettings.cancelLocalEntry(temp);
					return 1;
				}					
			// Remote cancels run only when slot 5 is 0 or 2001. Otherwise its code is copied into
			// errorCodes[3].
			if ((errorCodes[5] == 0) || (errorCodes[5] == 2001)) {
				// Upgrade mode hands the cancel to the background CancelMessageTask with three
				// retries and returns -1 at once. Otherwise cancelMessage runs inline and returns
				// 1 or 0.
				if (upgrade_mode) {
					Bundle bundle = new Bundle();
					bundle.putString("jphid", temp);
	                bundle.putInt("jrtry", 3);
	                PushNotification.instance.runCancelMessageTask(bundle);
	                return -1;
				} else {
					return cancelMessage(temp);
				}
			} else
				errorCodes[3] = errorCodes[5];
		} else
			errorCodes[3] = 1004;
				
		return 0;
	}

	/**
	 * Clears slots 1..33, which covers every slot 1..31 that showNotification writes.
	 */
	private static void clearStackMessages (Context context, int stackID) {
		SharedPreferences sharedPref = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
	
		// stackID + 32 rebuilds the key suffix used when the messages were saved.
		for (int i = 0; i < 33; i++) {
			String temp = "PN_stackMSG_".concat(Integer.toString(stackID+32)).concat("_"+Integer.toString(i+1));
			editor.putString(temp, null);
		}
		editor.commit();
	}
	
	  /**
	   * Clears the stack named by pn_group_ID when a stacked notification is dismissed. All errors
	   * are ignored.
	   */
	  public static void handleDismiss (Context context, Intent intent) {
		  try{ 
			Bundle extras = intent.getExtras();
		  
			if (extras!=null) {    
	    	      int stackID = -1;
	    	      String temp = extras.getString("pn_group_ID");
	    	  		  
	    	      if (!isEmpty(temp)) {
	    	    	  try {
	    	    		  stackID = Integer.parseInt(temp);
	    	    	  	} catch (Exception e) { }
	    	      }
	    	    
	    	      // A missing or unparsable group stays -1 and leaves the stack alone.
	    	      if (stackID >= 0) {
	    	    	  clearStack(context, stackID);
	    	      }
			}
		  } catch (Exception e) { }
	  }

	/**
	 * Asks the service locator for the host of a named service. Returns "" when the answer is
	 * empty, and null with code 9999 when the call throws. Callers use isEmpty, so both stop the
	 * request.
	 */
	private static synchronized String locateService(String service, int requestType) {

		try {

			// The client id path segment is removed from the configured URL once, and the result
			// is kept for later calls.
			if (pandoraUrl.equals("PANDORA_URL")) {
				if (PandoraConfig.getPandoraUrl() != null)
					pandoraUrl = PandoraConfig.getPandoraUrl().replace("/" + PandoraConfig.getClientId(), "");
			}

			String result = AndroidWrapper.fetchUrl(pandoraUrl +
					"/locate?service=" + service);			
			if (result==null || result.compareTo("") == 0){
				return "";
			}
			return result;
		} catch (Exception e) {
			errorCodes[requestType] = 9999;
			return null;
		}
	}

	/**
	 * Adds a group id to the '|' separated "PN_GroupId" list if it is absent. Uses the same format
	 * as addUserId.
	 */
	private static void addGroupId (Context context, int id) {
		List<String>  userIds = getGroupIds(context); 
		if (userIds== null)
			userIds  = new ArrayList();
		
		String id_string = "" + id;
		
		boolean found  = false; 
		for (String temp :  userIds)
		{
			if (temp.equals(id_string)==true)
			{
				found  = true;
				break;
			}
		}
		
		if (!found)
		{
			userIds.add(id_string);
			String temp = "";
			for (String u : userIds) 
				temp = temp + u+"|";

			SharedPreferences sharedPref = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("PN_GroupId",temp);
			editor.commit();
		}	  		  

	}


	/**
	 * Clearing slot 5 lets registerUser and remote cancels go ahead again.
	 */
	public static void resetErrorState() {
		errorCodes[5] = 0;	
	}
	
	/**
	 * Queues registration with 3 retries and a 20 s starting backoff. Always returns 0.
	 */
	public static int retryRegistration() {
		int retValue = -1;
		Bundle bundle = new Bundle();
		bundle.putInt("jrtry", 3);
		bundle.putLong("jbckff", 20000);
		retValue = PushNotification.instance.runRegisterTask(bundle);
		return retValue;
	}
			
	/**
	 * Returns the FCM registration id, or "" when none is available, and stores any id found in
	 * the database.
	 */
	public static String registerDevice() {

		String retValue = "";
			
		final String regId;

		// A fresh token from the FCM service is cached with its app version and a one-week expiry.
		if (!FirebaseInstanceIDService.registrationToken.equals("")) {
				regId = FirebaseInstanceIDService.registrationToken;
				saveRegistration((Context) activityRef.get(), regId);
		} else {
				// Without a fresh token, the cached id is used only if it is still valid.
				regId = loadRegistrationId((Context) activityRef.get());
			}		

		if (!isEmpty(regId)) {
			saveRegistrationId(regId);
			retValue = regId;
		}

		return retValue;
	}

	/**
	 * True when any of the 7 request types waits for a retry alarm.
	 */
	private static boolean hasPendingRetry() {
		boolean retValue = false;
		for (int i = 0; i < 7; i++) {
			if (retryPending[i]) {
				retValue = true;
				break;
			}
		}

		return retValue;
	}

	/**
	 * Copies the app's PN.db into the files directory in 1 KB chunks, overwriting any earlier
	 * copy. I/O errors are ignored.
	 */
	public static void copyDatabase() {
		// Copies the notification database to the app's private files directory
        InputStream myInput;
        
        try {
        	// getDataDir falls back to a fixed path when the wrapper has no context.
        	File f = new File(getDataDir());
        	if ( !f.exists() )
        		f.mkdirs();
        	if (f.exists()) {
        		// The source path is built from the fixed package name, not from the context.
        		File dbFile = new File("/data/data/" + "com.solsatra.android.GAND.GloftN3PR" + "/databases/PN.db");
        		if (dbFile.exists()) {
        			myInput = new FileInputStream(dbFile);
        			String outFileName = getDataDir() + "/PN.db";

        			OutputStream myOutput = new FileOutputStream(outFileName);

        			byte[] buffer = new byte[1024];
        			int length;
        			while ((length = myInput.read(buffer)) > 0) {
        				myOutput.write(buffer, 0, length); 
        			}
        			myOutput.flush(); 
        			myOutput.close(); 
        			myInput.close();
        		} 
        	}
        }
        catch (IOException e) {
        }
	}
		
	/**
	 * Uses the wrapper context's files directory, or the package's files folder if that call
	 * throws.
	 */
	private static String getDataDir() {
		String filesPath = null;
		try {
			filesPath = AndroidWrapper.getContext().getFilesDir() + "";
		} catch (Exception e) {
			String resourceFolder = "com.solsatra.android.GAND.GloftN3PR";
			// Fallback path is the package's own files folder, beside its databases folder.
			filesPath = "/data/data/" + resourceFolder + "/files";
		}
		return filesPath;
	}

	/**
	 * Registers this device's FCM id with the message service for the token's user. Returns true
	 * on HTTP 200 or 409.
	 */
	static boolean registerEndpoint (String token, int requestType) {
		
		String regId = registerDevice();

		if (isEmpty(regId)) {
			// No registration id is error 2001, and no request is sent.
			errorCodes[requestType] = 2001;
		} else {
			String hostName = locateService("message", requestType);
			if (isEmpty(hostName)) {
				return false;
			}		
	
			// The registration id is part of the URL path, and the token goes in the form body.
			String restUrl = "https://"+hostName+"/transports/" + transport + "/endpoints/" + regId;
			String args = "access_token="+token;
			try {									
				URL url = new URL(restUrl);					
				HttpsURLConnection connection = openConnection(url, true);
				DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
				wr.writeBytes(args);
				wr.close();
				int status = connection.getResponseCode();
				// Any other status or an exception is error 4002.
				if (status == HttpsURLConnection.HTTP_OK || status == HttpsURLConnection.HTTP_CONFLICT) {
					return true;
				}
	
			} catch (Exception e) {}
			errorCodes[requestType] = 4002;
		}
		return false;
	}
	
	/**
	 * Asks the service to delete the token user's endpoint. Returns true on HTTP 200 or 409, and
	 * otherwise sets errorCodes[6] to 4002.
	 */
	private static boolean deleteEndpoint (String token, int requestType) {
		
		String hostName = locateService("message", 6);
		if (isEmpty(hostName)) {
			return false;
		}		

		// The host is always looked up as request type 6, whatever requestType says.
		String restUrl = "https://"+hostName+"/transports/" + transport + "/endpoints/delete";
		String args = "access_token="+token;
		try {									
			URL url = new URL(restUrl);					
			HttpsURLConnection connection = openConnection(url, true);
			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			wr.writeBytes(args);
			wr.close();
			int status = connection.getResponseCode();
			if (status == HttpsURLConnection.HTTP_OK || status == HttpsURLConnection.HTTP_CONFLICT)
				return true;

		} catch (Exception e) {}
		errorCodes[6] = 4002;
		return false;
	}
	
	/**
	 * Caches the id with the current app version and an expiry 7*24*60*60*1000 = 604800000 ms from
	 * now. loadRegistrationId checks both.
	 */
	public static void saveRegistration (Context context, String regId) {
		// Save the regId - no need to register again.
		final SharedPreferences prefs = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
		int appVersion = getAppVersion(context);
		// Expires in one week
		long expirationTime = System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000L;

		final SharedPreferences.Editor editor = prefs.edit();
        // These three keys are read back by loadRegistrationId.
        editor.putString("PN_FCM_regId", regId);
        editor.putInt("PN_appVersion",appVersion);
        editor.putLong("PN_regId_ExpirationTimeMs", expirationTime); 	           
        editor.commit();
    }
		
	/**
	 * Registers the user: deletes any old endpoint, registers the current one, and on success
	 * stores the id and token. Returns 0 on success and -1 otherwise, with the reason in
	 * errorCodes[0].
	 */
	public static int registerUser(String userId, String userToken) {

		int retValue = -1;
		String deviceId = "";	

		// On SDK levels below 8 nothing is attempted.
		if (legacyApi)
        {
        	errorCodes[0] = 1000;
            return retValue;
        }        

		// Slot 5 must be clear (0) or 2001. Otherwise its code becomes this call's error.
		if ((errorCodes[5] == 0)
				|| (errorCodes[5] == 2001)) {
			AndroidWrapper.setContext((Context)activityRef.get());
			deviceId = AndroidWrapper.getDeviceId();

			if (!isEmpty(userId)) {
				if (!isEmpty(userToken)) {
					if (!isEmpty(deviceId)) {
						// Delete any old endpoint first
						deleteEndpoint(userToken, 6);
						// The delete result is ignored, so registration goes on even if no old
						// endpoint existed.
						if (registerEndpoint (userToken, 0)) {
							SharedPreferences sharedPref = ((Context)activityRef.get()).getSharedPreferences("GLPN",	Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPref.edit();
							// handleIncomingBundle and cancelLocalOrRemote need these values for
							// later remote sends and cancels.
							editor.putString("RandomUserID", userId);
							editor.putString("RandomUserToken", userToken);
							editor.commit();
							retValue = 0;		
							registerFlags[0] = true;				
						}
						 
					} else {
						errorCodes[0] = 1003;
					}
				} else {
					errorCodes[0] = 1002;
				}
			} else {
				errorCodes[0] = 1001;
			}
		}	else {
			errorCodes[0] = errorCodes[5];
		}
		return retValue;
	}
	
	/**
	 * Parses LocalPNType_<id> into a list of alarm ids. Returns null when the key is absent.
	 */
	private static List getLocalList(Context context, String id) {

		List outList = null;	 
		String temp = null;	 
		String key = "LocalPNType_" + id;

		SharedPreferences sharedPref = context.getSharedPreferences("GLPN",
				Context.MODE_PRIVATE);
		temp = sharedPref.getString(key, null);
		if (temp != null) {
			StringTokenizer stk = new StringTokenizer(temp, "|");
			outList = new ArrayList();
			
			while (stk.hasMoreTokens()) {
				outList.add(stk.nextToken());
			}
		}
		return outList;
	}

	// Push methods
	public static boolean containsUserId(Context context, String userId) {
		// Exact, case-sensitive match against the stored "UserID" list.
		boolean found  = false;
		List userIds = getUserIds(context); 
		if (userIds!=null){
			for (Iterator i = userIds.iterator(); i.hasNext();){
				String temp = (String)i.next();
				if (temp.equals(userId)) {
					found  = true;
					break;
				}
			}
		}
		return found;
	}
	
	/**
	 * Returns 0 when the package cannot be found. loadRegistrationId compares this value to the
	 * one cached with the id.
	 */
	private static int getAppVersion(final Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException exc) {
			return 0;
		}
	}
	
	/**
	 * Copies the bundle's non-null entries into a Hashtable. username and body are always present,
	 * as "" if missing. A null bundle gives null.
	 */
	private static Hashtable toHashtable (Bundle packet) {
 		Hashtable table = new Hashtable(); 
 		String	username = new String();
 		String	body = new String();
 		String	extra = new String();
  	        	    	        
 		if (packet != null) {
	        Set<String> keys = packet.keySet();
	 		Iterator<String> it = keys.iterator();
	 		while (it.hasNext()) {
	 			final String key = it.next();
	 			if (key.equals("body")) {
	 				body = packet.getString("body");
	 			} else if (key.equals("username")) {
	 				username = packet.getString("username");
	 			} else {
	 				if (!isEmpty(key) && packet.get(key) != null) {
	 					if (packet.get(key) instanceof String) {
	 						table.put(key, packet.getString(key));
	 					} else {
	 						table.put(key, packet.get(key));
	 					}
	 				}
	 			}
	 		}
	 		
	 		// Added after the loop so both keys exist even when the bundle lacks them.
	 		table.put("username", username);
	 		table.put("body", body);
 		} else {
 			table = null;
 		}
	    
 		return table;
 	}
	
	/**
	 * Exact match of name against the '|' separated "PN_Category" list. Returns false when nothing
	 * is stored.
	 */
	public static boolean containsCategory(Context context, String name) {
		boolean found  = false;		 
		String temp = null;	 
		List list = null;	 
		
		SharedPreferences sharedPref = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);		
		// The list is parsed the same way as getUserIds.
		temp = sharedPref.getString("PN_Category",null);
		if (temp != null) {
			StringTokenizer stk = new StringTokenizer(temp,"|");
			list = new ArrayList();
			while (stk.hasMoreTokens()) {
				list.add(stk.nextToken());
			}
		}	 
				
		if (list!=null){
			for (Iterator i = list.iterator(); i.hasNext();) {
				String temp1 = (String)i.next();
				if (temp1.equals(name)) {
					found  = true;
					break;
				}
			}
		}	 
		
		return found;
	}
	
 	/**
 	 * Calls the task's doInBackground directly from the current thread.
 	 */
 	private void runSendMessageTask(Bundle params) {
 		new SendMessageTask(this).doInBackground(params);
 	} 	

	/**
	 * Stores the enabled flag. Disabling also cancels remote messages and every recorded local
	 * group.
	 */
	public static void setEnabled(boolean enabled)	{
		Context context = (Context)activityRef.get();

		// MIDlet.current must be set. A Has-Push-Notification property other than "1" always
		// forces disabled.
		String hasPush = MIDlet.current.getAppProperty("Has-Push-Notification");
		if (hasPush != null) {
			if (hasPush.compareTo("1") != 0)
				enabled = false;
		}

		SharedPreferences sharedPref = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sharedPref.edit();

		editor.putBoolean("enablePushNotification", enabled);
		editor.commit();

		// Disabling cancels remote messages in upgrade mode, resets the local count, then cancels every
		// local group recorded by addGroupId.
		if (!enabled)
		{
			// true selects upgrade mode, so the remote cancel is queued as a task and does not run
			// inline.
			cancelAll(true);
			PushSettings.resetLocalCount();
			List temp = getGroupIds((Context)activityRef.get());
			if (temp != null) {
				for (Iterator it1 = temp.iterator(); it1.hasNext();) {
					String group = ((String) it1.next());
					cancelLocal(Integer.parseInt(group));
				}
			}
		}
	}

 	/**
 	 * Runs the cancel task the same way runSendMessageTask runs the send task.
 	 */
 	private void runCancelMessageTask(Bundle params) {
 		new CancelMessageTask(this).doInBackground(params);
 	}	 	

	/**
	 * Cancels every remote message through the Cancel_ALL id.
	 */
	private static void cancelAll(boolean mode) {

		if (pendingMessageIds != null) {
			synchronized(pendingMessageIds) {
				new ArrayList(pendingMessageIds);
			}
		}
		
		// The mode argument decides whether the cancel is queued or runs inline.
		cancelLocalOrRemote("Cancel_ALL",mode);
	}
	
	/**
	 * Always returns 0, whatever the task does.
	 */
	private int runRegisterTask(Bundle params) {
		new RegisterTask(this).doInBackground(params);
		return 0;
	}

	/**
	 * Only the flag changes. The window stored by init stays as it is.
	 */
	public static void setDontDisturb(boolean activated)	{
		SharedPreferences sharedPref = ((Context)activityRef.get()).getSharedPreferences("GLPN", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sharedPref.edit();

		editor.putBoolean("pn_dont_disturbe_enable", activated);
		editor.commit();
	}

	/**
	 * Returns the cached id, or "" when it is missing, was stored by another app version, or has
	 * expired.
	 */
	private static String loadRegistrationId(Context context) {
	   final SharedPreferences prefs = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
	    String registrationId = prefs.getString("PN_FCM_regId", "");
	    if (!isEmpty(registrationId)) {
            int registeredVersion = prefs.getInt("PN_appVersion",Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            // A version stored by another build, or the MIN_VALUE default, invalidates the cached
            // id.
            if (registeredVersion != currentVersion) {
            	registrationId = "";
            } else {
        		long currentTimeMs = System.currentTimeMillis();
        		SharedPreferences sharedPref = ((Context)activityRef.get()).getSharedPreferences("GLPN", Context.MODE_PRIVATE);
        		// A missing expiry reads as -1 and always counts as expired.
        		long expirationTime = sharedPref.getLong("PN_regId_ExpirationTimeMs",-1);
        		if (currentTimeMs > expirationTime) {
        			 registrationId = "";
        		} 

        	}
	    }

	    return registrationId;
	}

	/**
	 * Builds the notification channel. The default id is used unless a custom sound resource
	 * exists or the silent check returns true.
	 */
	private static NotificationChannel createChannel(Context context) {
		Uri alarmSound = null;
		String myChannelId = channelId;
		CharSequence channelName = "Studio Notification";
		int channelImportance = NotificationManager.IMPORTANCE_DEFAULT;

		// Sound, soundAttributes could be null if !customSoundEnabled or !customSound
		AudioAttributes soundAttributes = null;
		// The custom channel is chosen only when customSound names an existing raw resource, that
		// is, a resource id above 0.
		if (customSoundEnabled && customSound != null) {
			try {
				// Create channel with custom sound
				int id = context.getResources().getIdentifier(customSound, "raw", context.getPackageName());
				if (id > 0) {
					String path = "android.resource://" +
							context.getPackageName() + "/raw/" + customSound;
					alarmSound = Uri.parse(path);
					soundAttributes = new AudioAttributes.Builder()
							.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
							.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
							.build();
					myChannelId = customChannelId;
					channelName = "Studio Custom Notification";
				}
			} catch (Exception e) {}
 		}
		// A true result here selects the silent channel with low importance and overrides the
		// custom choice, so no custom sound is attached.
		boolean silent = android.support.v4.app.c.a(context);
		if (silent) {
			channelName = "Studio Silent Notification";
			myChannelId = silentChannelId;
			channelImportance = NotificationManager.IMPORTANCE_LOW;
		}
		NotificationChannel channel = new NotificationChannel(myChannelId, channelName, channelImportance);
		// A sound is set only on the custom channel. The other channels keep the system default
		// sound.
		if (myChannelId.equals(customChannelId)) {
			channel.setSound(alarmSound, soundAttributes);
		}
		channel.setDescription("Studio");
		channel.enableLights(true);
		channel.setLightColor(Color.RED);
		channel.setShowBadge(true);
		channel.enableVibration(true);
		// Durations in ms: the first value is the delay before vibrating, then the pattern
		// alternates on and off.
		channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
		return channel;
	}
	
	 /**
	  * Receives the retry broadcasts that onRetryResult schedules and reruns the stored request
	  * with its updated retry count and backoff.
	  */
	 @Override
	 public void onReceive (Context context, Intent intent) {

		 if (intent != null && intent.getAction().compareTo("com.solsatra.android.GAND.GloftN3PR.PN_RETRY_REGITER_ACTION") == 0) {
			 // Types 0 to 3 map to register, link credential, send message and cancel message. Any
			 // other value is ignored.
			 int requestType = intent.getIntExtra("pn_rqstType", -1);
			 Bundle params  = intent.getBundleExtra("pn_rqstParams");
			 switch (requestType) {
			 case 0: {
	        	 runRegisterTask(params);
	        	 break;
	         }
			 case 1: {
				 if (useRunnableTasks)
					 new LinkCredentialTask(this).doInBackground(params);
				 else
					 new LinkCredentialTask(this).doInBackground(params);
	        	 break;
	         }
			 case 2: {
	        	 runSendMessageTask(params);
	        	 break;
	         }
			 case 3: {
	        	 runCancelMessageTask(params);
	        	 break;
	         }
			 default:
				 break;
			 }
		 }
	 }

}
