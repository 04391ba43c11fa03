/*
 * Holds static loader state and runs one loading session: the constructor stores the activity,
 * marks loading active, applies any forced locale, posts LoadingDialogRunnable to build and show
 * the progress dialog on the UI thread, and caches localized error messages in static fields.
 * notifyResult ends the session by clearing the loading flag, posting DismissDialogRunnable when a
 * dialog exists, and, unless isDismissed is set, posting LoadResultRunnable with the result.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.Locale;

public final class GameLoader {
	public static Activity activity;
	
	public static int displayWidth;
	public static int displayHeight;
	public static long lastShownTime;
	/**
	 * Once true, notifyResult returns before posting any LoadResultRunnable.
	 */
	public static boolean isDismissed = false;
	public static String ioErrorMessage = null;
	public static String exceptionMessage = null;
	public static String networkErrorMessage = null;

	public static boolean isFirstLaunch = true;

	public static boolean isLocaleOverridden = false;
	
	public static String languageCode = null;
	
	String titleText = "";
	String messageText = "";
	
    static String deviceInfo = null;

	LoadingDialog progressDialog = null;
	
	GameLoader(Activity act, boolean dummyParam) {
		
		// Show the progress dialog
		activity = act;
		SessionFlags.loadingActive = true;
		// Runs before the dialog is posted and the strings below are read, so both use the
		// overridden language.
		applyLocale();
		activity.runOnUiThread(new LoadingDialogRunnable(this));

		String ioErrMsg = activity.getString(R.string.string_error_io_exception);
		if (ioErrMsg.equals("")) ioErrMsg = activity.getString(R.string.string_error_io_exception);
		ioErrorMessage = ioErrMsg;

		String exMsg = activity.getString(R.string.string_error_exception);
		if (exMsg.equals("")) exMsg = activity.getString(R.string.string_error_exception);
		exceptionMessage = exMsg;

		String networkErrMsg = activity.getString(R.string.string_network_error);
		if (networkErrMsg.equals("")) networkErrMsg = activity.getString(R.string.string_network_error);
		networkErrorMessage = networkErrMsg;

		String downloadingMsg = activity.getString(R.string.string_downloading);
		if (downloadingMsg.equals("")) activity.getString(R.string.string_downloading);

		String prefix = activity.getString(R.string.string_download_finish_dialog_successfull);
		if (prefix.equals(""))
			prefix = activity.getString(R.string.string_download_finish_dialog_successfull);

		
		isFirstLaunch = true;
	}
	
    public static void applyLocale() {
    	// Does nothing while languageCode is null; otherwise sets the JVM default locale and
    	// updates the activity's base resources to it.
    	if (languageCode != null) {
        	Locale locale = new Locale(languageCode);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            activity.getBaseContext().getResources().updateConfiguration(config, null);
    	}
    }
	
	public final void notifyResult(LoadResult slot) {
	    SessionFlags.loadingActive = false;
	    if(activity != null && progressDialog != null) {
	        activity.runOnUiThread(new DismissDialogRunnable(this));
	    }
	    // The dismiss runnable is posted first, so the dialog is closed even when the result
	    // itself is dropped.
	    if(isDismissed) {
	        return;
	    }
	    activity.runOnUiThread(new LoadResultRunnable(this, slot));
	}
}
