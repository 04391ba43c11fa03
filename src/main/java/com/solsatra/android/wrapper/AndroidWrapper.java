/*
 * Static services built around one shared Context, which setContext or the first
 * requestPermissions installs. Nearly every method reads that Context, so it must be set first.
 * Permission state lives in public flags that initialize refreshes from the live grant state.
 * Install id, country, age, gender and rating code share one private preferences file reached
 * through store, while setPreference and getBoolean target any named file through putValue.
 * Location is read in two steps: getLocationStatus caches the last known fix, then the getters
 * read that cache.
 */
package com.solsatra.android.wrapper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

/**
 * Static services of the wrapper: the context holder, runtime permission state and requests,
 * device and install ids, locale and stored country, the age shared between games, the policy
 * link URLs and the network check.
 */
public final class AndroidWrapper
{
    /** Preferences file of the wrapper's own values (install id, country, age, gender). */
    static final String STORE = "com.solsatra.android.wrapper";
    private static final String LINK_BASE = "https://www.example.com/";
    /** Device languages the game ships texts for. */
    private static final String[] LANGUAGES = { "en", "fr", "de", "es", "it", "pt", "ru", "tr", "pl", "ro",
            "ja", "ko", "ar", "th", "id", "in", "vi", "zh" };

    /**
     * Null until setContext runs, or until requestPermissions fills it with its activity.
     */
    private static Context context;
    /**
     * Cached by getLocationStatus and null when no fix was found; the coordinate getters need a
     * non-null value here.
     */
    private static Location location;

    /**
     * Each flag records whether the permission was granted when initialize last ran; they do not
     * follow later changes by themselves.
     */
    public static boolean hasPermisionSMS, hasPermisionPhone, hasPermisionReadSMS, hasPermisionReceiveSMS, hasPermisionNotification;
    /** Set when a permission request is sent; Start clears it when the answer is handled. */
    public static boolean isRequestingPermission;
    /** Modes handed over by Start at launch. */
    public static int smsMode, languageMode, STATUS_REQUIRE_HAVE_STORAGE, smsPermissionMode;
    public static boolean intentHandled;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context c) {
        context = c;
    }

    /** Reads the current grant state of the permissions the SMS flow uses. */
    public static void initialize() {
        hasPermisionSMS = isGranted(Manifest.permission.SEND_SMS);
        hasPermisionPhone = isGranted(Manifest.permission.READ_PHONE_STATE);
        hasPermisionReadSMS = isGranted(Manifest.permission.READ_SMS);
        hasPermisionReceiveSMS = isGranted(Manifest.permission.RECEIVE_SMS);
        hasPermisionNotification = isGranted(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Checks this process's pid and uid against the permission; needs context set.
     */
    private static boolean isGranted(String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The boolean is ignored; one permission goes through the same path as a list.
     */
    public static void requestPermission(String permission, Activity activity, boolean unused) {
        requestPermissions(new String[] { permission }, activity);
    }

    /**
     * Asks on the UI thread for the permissions not yet granted, then refreshes the flags from
     * the current grant state. The answer arrives in the activity's onRequestPermissionsResult.
     */
    public static void requestPermissions(String[] permissions, final Activity activity) {
        // Falls back to the activity so that isGranted below has a context to check with.
        if (context == null) {
            context = activity;
        }
        // Only permissions not yet granted are asked for; when all are granted no prompt appears
        // and isRequestingPermission is left as it was.
        final ArrayList<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        // Runtime prompts exist only from API 23; below that only the flags are refreshed.
        if (!missing.isEmpty() && Build.VERSION.SDK_INT >= 23) {
            isRequestingPermission = true;
            // Posted to the UI thread, so this method may be called from any thread; request code
            // 0 is what the activity's result callback receives.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.requestPermissions(missing.toArray(new String[missing.size()]), 0);
                }
            });
        }
        // Runs at once, before the user answers, so a newly requested permission still reads as
        // not granted; the flags show the answer only after initialize runs again.
        initialize();
    }

    /** Analytics hook for a permission answer; this build only logs it. */
    public static void sendPermissionEvent(String event, boolean denied, String permission) {
        Log.d("AndroidWrapper", event + " " + permission + " denied=" + denied);
    }

    /**
     * The single private file behind every wrapper value that takes no store name.
     */
    static SharedPreferences store(Context c) {
        return c.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /** Per-install id: a random UUID made once and kept. */
    public static String getHdidfv(Context c) {
        // The first call creates the id and commits it synchronously, so later calls, also in a
        // new process, return the same value until app data is cleared.
        String id = store(c).getString("hdidfv", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store(c).edit().putString("hdidfv", id).commit();
        }
        return id;
    }

    public static String getHdidfv() {
        return getHdidfv(context);
    }

    /** ANDROID_ID, or the install id when the device has none. */
    public static String getDeviceId(Context c) {
        // Some devices report a null or empty ANDROID_ID; the per-install UUID is returned
        // instead.
        String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        return (id == null || id.length() == 0) ? getHdidfv(c) : id;
    }

    public static String getDeviceId() {
        return getDeviceId(context);
    }

    /**
     * Same value as getDeviceId.
     */
    public static String getUdid() {
        return getDeviceId(context);
    }

    /** "" on a device; an error code when the build properties show an emulator. */
    public static String getEmulatorId() {
        // Matches the generic build fingerprint and the goldfish and ranchu hardware names used by
        // the Android emulator.
        if (Build.FINGERPRINT.startsWith("generic") || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)) {
            return "GL_EMU_002";
        }
        return "";
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /**
     * Needs context set; the service is looked up again on every call.
     */
    private static TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getCarrierName() {
        String name = telephony().getNetworkOperatorName();
        // A null operator name becomes an empty string, so callers can concatenate without a
        // check.
        return name == null ? "" : name;
    }

    /**
     * The wrapper's SIM code, not Android's SIM state: 1 when a SIM is ready to buy with, else 0.
     * SmsModel.isCarrierSupported accepts 1; its loaders test Android's own state apart.
     */
    public static int getSimState() {
        return telephony().getSimState() == TelephonyManager.SIM_STATE_READY ? 1 : 0;
    }

    /** Country of the SIM, else of the network, else of the locale, in upper case. */
    public static String getCountryCode() {
        // Example: a phone with no SIM country on a network that reports "fr" returns "FR"; with
        // neither, a device in the en_US locale returns "US".
        String country = telephony().getSimCountryIso();
        if (country == null || country.length() == 0) {
            country = telephony().getNetworkCountryIso();
        }
        if (country == null || country.length() == 0) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing free of locale rules such as the Turkish dotted i.
        return country.toUpperCase(Locale.US);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static boolean isLanguageSupported() {
        // Compares only the language code, so zh-TW and zh-CN both match "zh". The list holds both
        // "id" and "in", since Java may report Indonesian as "in".
        return Arrays.asList(LANGUAGES).contains(getLanguage());
    }

    /** The user's country as stored, "" when unset. The flag does not select another store. */
    public static String getStoredCountry(Context c, boolean unused) {
        // Reads the wrapper's own file, the same one storeCountry writes.
        return store(c).getString("user_country", "");
    }

    public static void storeCountry(Context c, String country, boolean unused) {
        // commit writes synchronously, so getStoredCountry sees the value as soon as this returns.
        store(c).edit().putString("user_country", country).commit();
    }

    /**
     * Unlike store, the file here is chosen by the caller.
     */
    public static boolean getBoolean(String key, boolean defaultValue, String storeName) {
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void setPreference(String key, Object value, String storeName) {
        // putValue commits, so the write is done when this returns.
        putValue(context.getSharedPreferences(storeName, Context.MODE_PRIVATE).edit(), key, value);
    }

    /** Stores a Boolean, Integer, Long or String under its own type and commits; null removes the key. */
    public static void putValue(SharedPreferences.Editor editor, String key, Object value) {
        // Types are tested in this order; any other type, such as a Float, is saved as its string
        // form and must be read back with getString.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        editor.commit();
    }

    /** The age shared between games, -1 while unknown. */
    public static int getShareAgeDefault(boolean unused) {
        // Written by setUserAge in the wrapper's file; the flag is ignored.
        return store(context).getInt("user_age", -1);
    }

    /** The age shared with the listed games; this device holds one store for them all. */
    public static int getShareAgeList() {
        // Same value as getShareAgeDefault.
        return getShareAgeDefault(false);
    }

    public static void setUserAge(int age) {
        // Committed at once, so getShareAgeDefault sees the new age right away.
        store(context).edit().putInt("user_age", age).commit();
    }

    /** 1 male, 2 female, 0 none. */
    public static void setUserGender(int gender) {
        store(context).edit().putInt("user_gender", gender).commit();
    }

    /**
     * An unset gender reads as 0, the same as "none".
     */
    public static int getUserGender() {
        return store(context).getInt("user_gender", 0);
    }

    /** Publishes the stored age to the share store of this game; the store is already current. */
    public static void sendSms(int shareType, boolean unused) {
    }

    /**
     * Does nothing for any share type.
     */
    public static void sendSmsWithList(int shareType) {
    }

    public static boolean hasNetwork() {
        // True only when an active network reports itself connected; it does not test whether any
        // server can be reached.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** HTTP GET; the body, or null when the request fails. */
    public static String fetchUrl(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream and never 0 for a non-empty buffer, so testing > 0
            // ends the loop at the same point.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            // Decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Any failure returns null, including a timeout or an HTTP error status, since
            // getInputStream throws for 4xx and 5xx replies.
            return null;
        }
    }

    /** 0 when a last known location is there to read with the getters below, 1 otherwise. */
    public static int getLocationStatus() {
        try {
            // Reads only the network provider's cached fix and requests no new one. A missing
            // location permission throws SecurityException, which is treated as no location.
            location = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            location = null;
        }
        return location == null ? 1 : 0;
    }

    public static double getLatitude() {
        // Reads the fix cached by the last getLocationStatus; valid only after it returned 0.
        return location.getLatitude();
    }

    public static double getLongitude() {
        return location.getLongitude();
    }

    public static double getAccuracy() {
        return location.getAccuracy();
    }

    /** The push client's launch intent; the wrapper keeps nothing of it. */
    public static void handleIntent(Intent intent) {
    }

    /** Privacy policy. */
    public static String getFirstLinkUrl(String lang) {
        // The lang code is appended as given, without URL encoding.
        return LINK_BASE + "privacy?lang=" + lang;
    }

    /** Cookies policy. */
    public static String getSecondLinkUrl(String lang) {
        return LINK_BASE + "cookies?lang=" + lang;
    }

    /** Terms of use. */
    public static String getThirdLinkUrl(String lang) {
        return LINK_BASE + "terms?lang=" + lang;
    }

    /** End user licence agreement. */
    public static String getFourthLinkUrl(String lang) {
        return LINK_BASE + "eula?lang=" + lang;
    }

    /** True when the partner game named in ScreenSettings.hepPackageName is installed. */
    public static boolean isHepGame() {
        try {
            // getPackageInfo throws when the package is not installed, and the catch turns that
            // into false.
            context.getPackageManager().getPackageInfo(ScreenSettings.hepPackageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasId() {
        // Follows the carrier build flag, which is false in this build, so this returns false.
        return WrapperUtils.isCarrierBuild();
    }
}
