/*
 * Static helpers of the SMS unlock flow, all sharing one stored Context: setContext must run
 * before anything reads preferences, assets or app properties, or registers a receiver.
 * Preferences go through a lazily built EncryptedPreferences. Order data becomes the '0'/'1' bit
 * text of the order SMS through encodeField, then bytes through binaryToBytes; profiles are filled
 * from the server's profile XML; stored counters are XOR-masked; and the rating and country checks
 * feed the age rules.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.widget.Toast;

import com.solsatra.android.wrapper.AndroidWrapper;
import com.solsatra.android.wrapper.WrapperUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import javax.microedition.midlet.MIDlet;

import org.w3c.dom.Node;

/**
 * Helpers of the SMS unlock flow: debug log, the context, the encrypted preferences, the encoded
 * trial counters, app properties, bundled text files and the fields of the order SMS.
 */
public final class AppUtils
{
    /**
     * Gates log: with it false, log does nothing.
     */
    public static boolean debugMode;
    /** Set when the app properties are read from the raw content text. */
    public static boolean useTxtFileContent;
    public static boolean profileLoaded;
    /** Platform id of the order; null means the PHONE-MODEL property is used. */
    public static String smsPlatformId;
    /** Optional order field; it is sent only when set. */
    public static String extraInfo;
    static Toast currentToast;
    static String errorMessage;

    /** Tag names of the server profile feed. */
    public static final String XML_ROOT_TAG = "profiles";
    public static final String XML_PROFILE_TAG = "profile";
    public static final String XML_VERSION_TAG = "version";

    /** Properties of a wallet profile, by the name of its element (index = property). */
    private static final List WALLET_TAGS = Arrays.asList("", "", "", "", "", "price", "", "FURL", "SURL", "MID", "MERCHANTKEY");

    /** Preferred browsers of SmsModel.openUrl as (package, "package/Activity") pairs; none is set. */
    public static String[] browserList = { "", "", "", "", "", "", "", "", "", "" };

    /**
     * XOR keys of the stored trial counters. Their high bits are set, so an encoded attempt count
     * of -1 to 200 falls outside -1 to 200, which is how Start tells encoded counts from plain ones.
     */
    private static final int ATTEMPTS_KEY = 0x5A3C0000;
    /**
     * Same scheme for the demo duration; only the high 32 bits are masked, so 60000 ms (0xEA60) is
     * stored as 0x3C5A5A3C0000EA60.
     */
    private static final long DURATION_KEY = 0x3C5A5A3C00000000L;
    /** The server's unlock code is the unique number XOR this value (Start's loop-back SMS). */
    private static final int UNLOCK_KEY = 53412;

    /** Countries with the EU age rule; Italy has its own rule in DemoUnlockReceiver. */
    private static final List EU_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI",
            "FR", "DE", "GR", "HU", "IE", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE");
    /** The lowest minimum age of the project's age rules (13 in AU/NZ, 16 in the EU). */
    private static final int MINIMUM_AGE = 13;

    /**
     * Besides serving every context-based call, an activity stored here makes getActivity
     * non-null.
     */
    private static Context context;
    /**
     * Built on first use by prefs(), or earlier by initialize.
     */
    private static EncryptedPreferences prefs;
    private static BroadcastReceiver networkReceiver;

    public static void log(Object message) {
        if (debugMode) {
            if (message instanceof Throwable) {
                // A Throwable is logged with its stack trace and an empty message.
                Log.d("AppUtils", "", (Throwable) message);
            } else {
                Log.d("AppUtils", String.valueOf(message));
            }
        }
    }

    public static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }

    /** The stored context when it is an activity, else null. */
    public static Activity getActivity() {
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The running game activity, null when none runs. */
    public static MIDlet getGameActivity() {
        return MIDlet.current;
    }

    public static void initialize() {
        // Replaces any earlier instance and needs context to be set already.
        prefs = new EncryptedPreferences(context);
    }

    private static SharedPreferences prefs() {
        // Lazy creation, so callers need not call initialize as long as setContext has run.
        if (prefs == null) {
            initialize();
        }
        return prefs;
    }

    public static void registerNetworkListener() {
        // Registers at most once; a second call while registered does nothing.
        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                public void onReceive(Context c, Intent intent) {
                    // Only logs; connectivity changes alter no state.
                    log("network changed");
                }
            };
            context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static void removeNetworkListener() {
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
            // Cleared so a later registerNetworkListener registers again.
            networkReceiver = null;
        }
    }

    public static boolean getPreferenceBoolean(String key) {
        return getPreferenceBoolean(key, false);
    }

    public static boolean getPreferenceBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static int getPreferenceInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static long getLongPreference(String key, long def) {
        return prefs().getLong(key, def);
    }

    /** Returns the literal "" when the key is absent: callers compare the result with != "". */
    public static String getPreferenceString(String key) {
        return getPreferenceString(key, "");
    }

    public static String getPreferenceString(String key, String def) {
        return prefs().getString(key, def);
    }

    /** Stores a Boolean, Integer, Long or String; null removes the key. */
    public static void savePreference(String key, Object value) {
        AndroidWrapper.putValue(prefs().edit(), key, value);
    }

    public static int encodeInt(int attempts) {
        // XOR with a fixed key is its own inverse, so decodeInt(encodeInt(x)) == x; 3 becomes
        // 0x5A3C0003.
        return attempts ^ ATTEMPTS_KEY;
    }

    public static int decodeInt(int encoded) {
        return encoded ^ ATTEMPTS_KEY;
    }

    public static long encodeLong(long durationMs) {
        return durationMs ^ DURATION_KEY;
    }

    /** Decodes the demo duration stored by encodeLong, in ms. */
    public static long getDemoRemainingMs(long encoded) {
        return encoded ^ DURATION_KEY;
    }

    /** A random number stored once as the unique code of the order. */
    public static String getUniqueNumber() {
        // nextInt(900000) is 0 to 899999, so the result always has six digits, 100000 to 999999;
        // each call draws from a new Random.
        return String.valueOf(100000 + new Random().nextInt(900000));
    }

    /** The unlock code the server sends back for the stored unique code. */
    public static String decodeString(String uniqueCode) {
        // parseInt throws NumberFormatException when the stored code is not a number; the XOR maps
        // each code to exactly one unlock code and back.
        return String.valueOf(Integer.parseInt(uniqueCode) ^ UNLOCK_KEY);
    }

    /** App (JAD) property, null when absent. */
    public static String getConfigValue(String key) {
        return MIDlet.getAppProperty(context, key);
    }

    /** Splits the bundled asset file name on the literal separator; null when it is missing. */
    public static String[] readStringArray(String name, String charset, String separator) {
        try {
            InputStream in = context.getAssets().open(name);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies until read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // Pattern.quote makes the separator literal, so "|" splits on the bar instead of
                // acting as a regex; String.split drops trailing empty entries.
                return new String(out.toByteArray(), charset).split(Pattern.quote(separator));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            log("readStringArray " + name + ": " + e);
            return null;
        }
    }

    /**
     * Fills a profile from its element of the profile feed; property 0, the id, is set already.
     * The element children of an SMS profile (standard, promo, sub) are properties 1, 2, 3, ... in
     * order, whatever their names; a child named as the one before it fills the same property
     * again (one texts element per language). Those of another profile (the wallet) are placed by
     * name (WALLET_TAGS). A child holding elements gives their texts as the values of its
     * property: the country (property 2) needs five (name, MCC list, ISO code, currency, currency
     * position), the texts (property 14) the language code, then the legal, buy and further texts.
     * Any other child gives its text.
     */
    public static void fillProfileFromNode(SmsProfile profile, Node node, boolean smsType) {
        // Next property number of an SMS profile; previous holds the last element name to spot
        // repeats. Example: children a, b, b, c fill properties 1, 2, 2, 3.
        int next = 1;
        String previous = null;
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            int property = !smsType ? WALLET_TAGS.indexOf(child.getNodeName())
                    : child.getNodeName().equals(previous) ? next - 1 : next++;
            previous = child.getNodeName();
            // Skips names unknown to WALLET_TAGS (-1), index 0 (the id) and numbers from
            // SmsProfile.propertyCount up, so extra children are ignored.
            if (property < 1 || property >= SmsProfile.propertyCount) {
                continue;
            }
            ArrayList values = new ArrayList();
            for (Node value = child.getFirstChild(); value != null; value = value.getNextSibling()) {
                // Only element children count as values; a child holding just text falls to the
                // single-value branch.
                if (value.getNodeType() == Node.ELEMENT_NODE) {
                    values.add(value.getTextContent().trim());
                }
            }
            if (values.isEmpty()) {
                profile.setProperty(property, child.getTextContent().trim());
            } else {
                profile.setProperties(property, (String[]) values.toArray(new String[values.size()]));
            }
        }
    }

    /**
     * One field of the order SMS as '0'/'1' text: the 6 type bits, an 8-bit length and 8 bits per
     * ISO-8859-1 character (at most 255); null is an empty field.
     */
    public static String encodeField(String type, String value) {
        // The type bits go first, unchanged; callers pass six '0'/'1' characters such as those of
        // getImeiTypeCode.
        StringBuilder bits = new StringBuilder(type);
        byte[] data = new byte[0];
        try {
            // If encoding fails, data stays empty and the field goes out with length 0.
            data = value == null ? data : value.getBytes("ISO-8859-1");
        } catch (Exception e) {
            log(e);
        }
        // The length has only eight bits, so longer values are cut to 255 characters. Example:
        // type "000001" with "AB" gives 000001 00000010 01000001 01000010, 30 bits.
        int length = Math.min(data.length, 255);
        appendByte(bits, length);
        for (int i = 0; i < length; i++) {
            appendByte(bits, data[i]);
        }
        return bits.toString();
    }

    private static void appendByte(StringBuilder bits, int b) {
        for (int i = 7; i >= 0; i--) {
            // Only the low eight bits are read, so a negative byte such as (byte) 0xE9 still
            // yields 11101001.
            bits.append((b >> i) & 1);
        }
    }

    /** Each 8 characters of '0'/'1' text become one byte, most significant bit first. */
    public static byte[] binaryToBytes(String bits) {
        // A trailing group of fewer than eight characters is dropped.
        byte[] bytes = new byte[bits.length() / 8];
        for (int i = 0; i < bytes.length; i++) {
            // The cast wraps values above 127: "11111111" gives -1. A character other than 0 or 1
            // throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(bits.substring(8 * i, 8 * i + 8), 2);
        }
        return bytes;
    }

    /** Order field type of the device id: an all-digit IMEI, or another id (e.g. a hex MEID). */
    public static String getImeiTypeCode(String imei) {
        // Empty text does not match "+", so it is coded as another id.
        return imei.matches("[0-9]+") ? "000001" : "000010";
    }

    public static boolean isValidPhoneNumber(String number) {
        return PhoneNumberUtils.isGlobalPhoneNumber(number);
    }

    /** More than one SIM slot. */
    public static boolean hasDualSim() {
        return SimUtils.getSimCount() > 1;
    }

    /** Shows msg on the main thread, replacing the toast shown before. */
    public static void showToast(String msg) {
        // Posting to the main looper lets any thread call this; the toast shows later, not before
        // the call returns.
        new Handler(Looper.getMainLooper()).post(new ToastShowTask(msg));
    }

    public static void setErrorMessage(String message) {
        errorMessage = message;
    }

    /** A reply that carries the billing server's error marker (SmsModel.orderDelimiter). */
    public static boolean isErrorMessage(String smsBody) {
        // Uses contains, so the marker anywhere in the body counts; a null body is never an error
        // reply.
        return smsBody != null && smsBody.contains(SmsModel.orderDelimiter);
    }

    /** The server's IGP reply marker is not part of the project: no reply matches. */
    public static boolean isIgpMessage(String smsBody) {
        return false;
    }

    /** No build of this game sells through the wallet alone. */
    public static boolean isWalletOnly() {
        return false;
    }

    /** The game's rating code ("ADULT", "KIDS", "MIXT_PLUS", ...), never null. */
    public static String getGameType() {
        return WrapperUtils.getGameTypeCode(false);
    }

    public static boolean isAdultGame() {
        return getGameType().equalsIgnoreCase("ADULT");
    }

    public static boolean isKidsGame() {
        return getGameType().equalsIgnoreCase("KIDS");
    }

    public static int getMixtPlusLevel() {
        // MIXT_PLUS gives level 1, every other rating 0.
        return getGameType().equalsIgnoreCase("MIXT_PLUS") ? 1 : 0;
    }

    public static boolean isEuCountry(String iso2) {
        // Case-insensitive: "fr" and "FR" both match; null never does.
        return iso2 != null && EU_COUNTRIES.contains(iso2.toUpperCase());
    }

    public static boolean isUnderAge(int age) {
        // Strictly below: age 12 is under age, 13 is not.
        return age < MINIMUM_AGE;
    }

    public static String getFirstLinkUrl() {
        // Each link follows the wrapper's current language, so the same call can return another
        // URL after a language change.
        return AndroidWrapper.getFirstLinkUrl(AndroidWrapper.getLanguage());
    }

    public static String getSecondLinkUrl() {
        return AndroidWrapper.getSecondLinkUrl(AndroidWrapper.getLanguage());
    }

    public static String getThirdLinkUrl() {
        return AndroidWrapper.getThirdLinkUrl(AndroidWrapper.getLanguage());
    }

    public static String getFourthLinkUrl() {
        return AndroidWrapper.getFourthLinkUrl(AndroidWrapper.getLanguage());
    }

    public static String[] toStringArray(Object[] values) {
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each element must be a String or null; anything else throws ClassCastException.
            strings[i] = (String) values[i];
        }
        return strings;
    }
}
