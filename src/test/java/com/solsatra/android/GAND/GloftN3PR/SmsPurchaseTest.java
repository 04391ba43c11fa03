/*
 * Drives the SMS purchase path end to end on a simulated SIM, with no real network or radio.
 * startWithProfile launches Start and picks the embedded profile "11" with a known unique code.
 * order then asks Start to send and builds the SMSSender activity it requested. smsSent and
 * smsReceived inject the radio's broadcasts and drain the main looper, so each assertion sees the
 * state the receivers left. The SmsModel and Start statics carry state between steps within a
 * test, and launch() resets them between tests.
 */
package com.solsatra.android.GAND.GloftN3PR;

import static com.solsatra.android.GAND.GloftN3PR.SmsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.widget.TextView;
import com.solsatra.android.GAND.GloftN3PR.PushNotification.MessageDbHelper;
import com.solsatra.android.GAND.GloftN3PR.PushNotification.PushNotification;
import com.solsatra.android.HostTestRunner;
import java.time.Duration;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(HostTestRunner.class)
public class SmsPurchaseTest {

    /** Start with the embedded France Orange profile (11, short code 81234) chosen. */
    private static Start startWithProfile() {
        shadowOf(context()).grantPermissions("android.permission.SEND_SMS");
        Start start = launch();
        // The SIM values must be read before the current slot's profile manager is fetched. The
        // profiles come from embedded data, not from the network.
        SmsModel.initSimCardValues();
        ProfileManager profiles = SmsModel.getSmsProfileManagerForCurrentSlot();
        profiles.loadProfilesFromData();
        profiles.setCurrentProfile(profiles.getProfileById("11"));
        // The unlock test derives its expected reply from this stored code: 123456 XOR 53412.
        AppUtils.savePreference("PREFERENCES_UNIQUE_CODE", "123456");
        return start;
    }

    /** Start.sendSms, then the SMSSender it asked for until SmsManager got the SMS. */
    private static SMSSender order(Start start, IntentForResult[] order) throws Exception {
        // Clearing the last sent message first means the wait loop below only ends for the SMS
        // this order sends.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        start.sendSms();
        // The one-element array hands the started intent back to the caller, so a test can read
        // its request code and extras alongside the returned sender.
        order[0] = shadowOf(start).getNextStartedActivityForResult();
        SMSSender sender = Robolectric.buildActivity(SMSSender.class, order[0].intent).setup().windowFocusChanged(true).get();
        // The send happens off the test thread, so this polls up to 1500 times at 20 ms each,
        // about 30 s. If nothing is sent, the loop just ends and the caller's assertions fail.
        for (int i = 0; i < 1500 && shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() == null; i++) {
            Thread.sleep(20);
        }
        return sender;
    }

    private static void smsSent(int resultCode) {
        // Acts as the radio's sent report: the result code goes in as the ordered broadcast's
        // initial result, which receivers read through getResultCode.
        context().sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, resultCode, null, null);
        idle();
    }

    @Test
    public void theOrderSmsGoesToTheShortCodeAndItsSentReportGivesTheResult() throws Exception {
        Start start = startWithProfile();
        IntentForResult[] order = new IntentForResult[1];
        SMSSender sender = order(start, order);
        // Start asks for the sender with request code 666; the result it later receives arrives
        // under that code.
        assertEquals(666, order[0].requestCode);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("81234", sms.getDestinationAddress());
        // The text is "UNLOCK SolsatraOrder ", then digits and capitals with optional '=' padding,
        // then a trailing space.
        assertTrue(sms.getText(), sms.getText().matches("UNLOCK SolsatraOrder [0-9A-Z]+=* "));
        assertEquals(sms.getText(), order[0].intent.getStringExtra("SMS_TEXT"));

        // Generic failure: result 2, and the SIM is marked.
        smsSent(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        // A generic radio failure maps to activity result 2.
        assertEquals(2, shadowOf(sender).getResultCode());
        assertTrue(SmsModel.getCurrentSimSlotProfile().isSendFailed());

        // Sent: result 1 (and the 40 s timer no longer overwrites it).
        sender = order(start, order);
        smsSent(Activity.RESULT_OK);
        // Idling 41 s runs past the 40 s timer, so a result of 1 here shows the timer no longer
        // overrode the earlier sent report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertEquals(1, shadowOf(sender).getResultCode());
        assertFalse(SmsModel.getCurrentSimSlotProfile().isSendFailed());

        // No sent broadcast within 40 s: failed.
        sender = order(start, order);
        // With no broadcast at all, only the timer can set the result, and it sets 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertEquals(2, shadowOf(sender).getResultCode());
    }

    @Test
    public void aProfileWithoutTextsOrFlowStillOffersTheGameAtItsPrice() throws Exception {
        launch();
        SmsModel.initSimCardValues();
        ProfileManager profiles = SmsModel.getSmsProfileManagerForCurrentSlot();
        // Returns null while the slot has no current profile.
        assertNull(SmsModel.createBuyConfirmationDialog()); // no profile chosen yet
        // A profile of the feed with its country as a bare name, a price and a tax flag, no texts
        profiles.setCurrentProfile(DemoUnlockReceiver.parseProfileXml("<profiles><profile id=\"41\" type=\"standard\">"
                + "<type>Standard</type><country>France</country><carriers>Orange</carriers>"
                + "<formatted_price>0,79 EUR</formatted_price><tax>1</tax></profile></profiles>", 0));
        // Start.smsModel is the static instance that launch() left behind.
        Start.smsModel.showConfirmDialog(R.layout.layout_confirm_popup_proposal);
        String offer = ((TextView) SmsModel.confirmDialog.findViewById(R.id.txt_popup_confirm)).getText().toString();
        assertTrue(offer, offer.contains("0,79 EUR"));
        // The club's screen without a club profile: its header
        SmsModel.glClubFlow = true;
        show(R.layout.layout_join_glclub);
        assertTrue(screen(), screen().contains("Club terms"));

        // A promo build's profile without a flow id: the buy confirmation in its default layout
        SmsModel.cheatMode = true;
        // In a promo build the embedded profiles are reloaded and "11" chosen again. Clearing its
        // property 15 must still yield a dialog that has an OK button.
        profiles.loadProfilesFromData();
        profiles.setCurrentProfile(profiles.getProfileById("11"));
        profiles.getCurrentProfile().setProperty(15, null);
        assertNotNull(SmsModel.createBuyConfirmationDialog().findViewById(R.id.button_ok));
    }

    private static void smsReceived(String body) throws Exception {
        // The pdus array and the "3gpp" format are the extras the platform's SMS parsing reads.
        // The sender 81234 matches the chosen profile's short code.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] { pdu("81234", body) }).putExtra("format", "3gpp");
        // The permission argument is the one a receiver must hold to get this broadcast.
        context().sendBroadcast(sms, android.Manifest.permission.BROADCAST_SMS);
        idle();
    }

    @Test
    public void onlyAnSmsHoldingTheCodeDerivedFromTheStoredOneUnlocks() throws Exception {
        Start start = startWithProfile();
        SmsModel.billingEnabled = true;
        IntentForResult[] order = new IntentForResult[1];
        order(start, order);
        // Result 1 is the sender's "sent" outcome. After it, Start must have registered its SMS
        // receiver before any reply arrives.
        shadowOf(start).receiveResult(order[0].intent, 1, null);
        idle();
        assertTrue(Start.receiverRegistered);
        int layout = SmsModel.currentLayout;

        // This body carries the stored code itself, not the derived one, so it must not unlock.
        // Neither may an empty body once the stored code is cleared. The layout must stay as it
        // was.
        smsReceived("Your code is 123456");
        AppUtils.savePreference("PREFERENCES_UNIQUE_CODE", null);
        smsReceived("");
        assertFalse(AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"));
        assertEquals(layout, SmsModel.currentLayout);

        AppUtils.savePreference("PREFERENCES_UNIQUE_CODE", "123456");
        // A reply with the billing server's error marker: the failed popup, the screen timer stopped
        assertTrue(SmsModel.refreshTimer != null);
        smsReceived("Order refused [#E-12]");
        assertTrue(SmsModel.confirmDialog.isShowing() && SmsModel.confirmDialog.findViewById(R.id.txt_popup_send_failed) != null);
        assertEquals(null, SmsModel.refreshTimer);

        // 123456 XOR 53412 is 78564, so this body ends in "78564". That is the only reply in the
        // sequence that unlocks, and it switches to the silent unlocked layout.
        smsReceived("Thanks! Your unlock code: " + (123456 ^ 53412));
        assertTrue(AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"));
        assertEquals(R.layout.layout_unlocked_silent, SmsModel.currentLayout);
    }

    @Test
    public void demoAlarmsCountDownThenOfferThePromoAt20h() throws Exception {
        launch();
        SmsModel.initSimCardValues();
        // A promo build: the embedded standard (11) and promo (13) profiles of this carrier.
        SmsModel.cheatMode = true;
        ProfileManager profiles = SmsModel.getSmsProfileManagerForCurrentSlot();
        profiles.loadProfilesMap();
        profiles.loadProfilesFromData();
        PushNotification.database = null;
        DemoUnlockReceiver receiver = new DemoUnlockReceiver();
        Intent alarm = new Intent(context(), DemoUnlockReceiver.class);

        // The boot broadcast schedules the first alarm one demo interval ahead. Robolectric's
        // clock does not move on its own, so the trigger time matches exactly.
        receiver.onReceive(context(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        assertEquals(SystemClock.elapsedRealtime() + 1000L * SmsFlowController.demoIntervalSeconds,
                shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
        // The stored clock starts at 2592000000 and each alarm takes one interval in ms off it.
        receiver.onReceive(context(), alarm);
        assertEquals(2592000000L - 1000L * SmsFlowController.demoIntervalSeconds,
                AppUtils.getLongPreference("PREFERENCES_CURRENT_CLOCK_TIME", 0));
        // With the stored clock forced to 1000, the next alarm still leaves the promo off, since
        // the wall-clock hour condition is not met yet.
        AppUtils.savePreference("PREFERENCES_CURRENT_CLOCK_TIME", 1000L);
        receiver.onReceive(context(), alarm);
        assertFalse(AppUtils.getPreferenceBoolean("PREFERENCES_PROMO_STATE"));

        TimeZone zone = TimeZone.getDefault();
        try {
            // Setting UTC and a wall clock of 20:30 makes the local hour 20. The finally block
            // restores the zone so later tests keep the host's default.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            SystemClock.setCurrentTimeMillis(1893529800000L); // 2030-01-01 20:30 UTC
            receiver.onReceive(context(), alarm);
        } finally {
            TimeZone.setDefault(zone);
        }
        assertTrue(AppUtils.getPreferenceBoolean("PREFERENCES_PROMO_STATE") && SmsModel.promoState);
        // The current profile switches to the promo profile "13"; property 0 at index 0 holds its
        // id.
        assertEquals("13", profiles.getCurrentProfile().getProperty(0, 0));
        assertFalse(AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"));
        MessageDbHelper db = new MessageDbHelper(context());
        // The promo offer is stored as a row in the Message table, and its first row carries the
        // offer text.
        Cursor messages = db.getReadableDatabase().query("Message", new String[] { "message_content" }, null, null, null, null, null);
        assertTrue(messages.moveToFirst());
        assertEquals("Special price: 0,99 EUR instead of 1,99 EUR", messages.getString(0));
        messages.close();
        db.close();
    }
}
