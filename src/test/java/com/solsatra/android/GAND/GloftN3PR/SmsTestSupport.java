/*
 * Test helpers for the SMS-flow tests. launch() resets the statics that outlive a test in the
 * Robolectric sandbox, sets a fixed ANDROID_ID and the SIM operator 20801, and then starts Start.
 * The other helpers drain the main looper, read the on-screen texts or find a view by its text,
 * and build raw SMS PDUs for the incoming-SMS broadcasts.
 */
package com.solsatra.android.GAND.GloftN3PR;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Launches Start on a France Orange SIM (20801) and helps the SMS-flow tests read its screens. */
final class SmsTestSupport {
    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static TelephonyManager telephony() {
        return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** Start as launched; it stops at the licence check, so the tests go on from there. */
    static Start launch() {
        // A fixed ANDROID_ID makes anything the app derives from it the same on every launch.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // These statics survive from one test to the next in the same sandbox, so each launch
        // clears them before Start is built.
        EncryptedPreferences.prefs = null;
        shadowOf(telephony()).setSimOperator("20801");
        shadowOf(telephony()).setSimOperatorName("Orange");
        shadowOf(telephony()).setSimCountryIso("fr");
        SmsModel.simProfilesMap = null;
        SmsModel.currentSimSlot = 0;
        SmsModel.cheatMode = SmsModel.glClubFlow = false;
        SmsModel.promoState = false;
        SmsModel.billingEnabled = false;
        SmsModel.selectedCountry = null;
        Start.receiverRegistered = false;
        // setup() runs create, start and resume; idle() then runs the work those steps posted.
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        idle();
        return start;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void show(int layout) {
        Start.smsModel.setLayout(layout);
        idle();
    }

    /** The texts of the views on screen, one per line. */
    static String screen() {
        StringBuilder texts = new StringBuilder();
        // Walks the current activity's window from the decor view, so only the screen is read, not
        // any dialog's window.
        collect(Start.currentActivity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // Only the TextView's own visibility is checked. A visible TextView inside a hidden parent
        // is still collected, and buttons count as TextViews.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static View buttonNamed(String text) {
        return find(Start.currentActivity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // contentEquals compares the text as a CharSequence, so styled text matches too. The
        // search is depth first, returns the first match and gives null when none is found.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A GSM SMS-DELIVER PDU from the number, its text in UCS-2. */
    static byte[] pdu(String from, String body) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The address length counts digits, not bytes.
        out.write(new byte[] { 0, 4, (byte) from.length(), (byte) 0x81 });
        // Phone digits go in swapped pairs, with an odd count padded by F. For example "81234"
        // becomes "81234F" and is written as 0x18, 0x32, 0xF4.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(new byte[] { 0, 8, 0x62, 0x10, 0x41, 0x21, 0, 0, 0 });
        byte[] text = body.getBytes("UTF-16BE");
        // UCS-2 uses two bytes per character, so "Your code is 123456" (19 characters) gives a
        // length byte of 38. write(int) keeps only the low byte.
        out.write(text.length);
        out.write(text);
        return out.toByteArray();
    }
}
