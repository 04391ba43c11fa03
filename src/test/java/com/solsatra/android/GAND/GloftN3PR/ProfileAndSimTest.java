/*
 * Exercises the SMS unlock model on a simulated phone. It covers loading profiles from the profile
 * server, from its cached reply and from the embedded data; reading one, zero and two SIM slots;
 * applying a chosen language; and re-sending a failed order through the other SIM. SmsModel keeps
 * its state in static fields, so each test sets simProfilesMap to null before initSimCardValues,
 * which rebuilds the slots from the current telephony shadows. Flags such as cheatMode and
 * countryCode are reset after use. The order of calls is always: initSimCardValues first, then a
 * loader, initProfile or loadProfilesFromData, and only then any profile selection.
 */
package com.solsatra.android.GAND.GloftN3PR;

import static com.solsatra.android.GAND.GloftN3PR.SmsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import com.solsatra.android.HostTestRunner;
import com.solsatra.standin.ProfileServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(HostTestRunner.class)
public class ProfileAndSimTest {

    /**
     * The fr qualifier runs the test in a French locale. The request reports that locale as
     * lang=fr, and profile entry 14 returns fr.
     */
    @Test
    @Config(qualifiers = "fr")
    public void profilesComeFromTheServerElseItsCachedReplyElseTheEmbeddedData() throws Exception {
        ProfileServer server = ProfileServer.shared();
        // Points the profile manager at the shared test server, so each request it sends can be
        // read back from server.received.
        ProfileManager.profileUrl = server.url() + "/android_2d.php";
        launch();
        SmsModel.initSimCardValues();
        // The server is shared across tests, so earlier requests are counted and the new ones are
        // read from this index onward.
        int requests = server.received.size();
        SmsModel.currentCountryCode = telephony().getSimOperator(); // as onCreate sets it behind the licence check
        // The loader runs on this thread, so the request has been sent and the session is ready
        // once run returns.
        new TnbProfileLoader(SmsModel.currentSimSlot).run();
        assertTrue(SmsModel.getSmsProfileManagerForCurrentSlot().sessionReady);
        String request = server.received.get(requests);
        // The operator code sent is the SIM operator copied into currentCountryCode above.
        assertTrue(request, request.startsWith("POST /android/unlock/android_2d.php game=") && request.contains("&sim_operator=20801&"));
        assertTrue(request, request.contains("&v=1.4&") && request.contains("&lang=fr&"));
        assertEquals("31", SmsModel.getProfileInfo(0));
        assertEquals("fr", SmsModel.getProfileInfo(14)); // the texts of the phone's language

        // A promo build asks the promo script beside the set one; a Turkish SIM speaks protocol 1.7
        SmsModel.cheatMode = true;
        shadowOf(telephony()).setSimCountryIso("tr");
        // The country code is copied from the shadow into SmsModel so that the next loader run
        // sees tr.
        SmsModel.countryCode = telephony().getSimCountryIso(); // as onCreateLicensed reads it
        new TnbProfileLoader(SmsModel.currentSimSlot).run();
        request = server.received.get(requests + 1);
        assertTrue(request, request.startsWith("POST /android/unlock/android_2d_pp.php game=") && request.contains("&v=1.7&"));
        // Both flags are restored so that later steps send the plain script with protocol 1.4.
        SmsModel.cheatMode = false;
        SmsModel.countryCode = "";

        // Offline, the next start reads the reply cached for this operator.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Setting the map to null makes initSimCardValues build the slots and profile managers
        // anew, as on a fresh start.
        SmsModel.simProfilesMap = null;
        SmsModel.initSimCardValues();
        SmsModel.initProfile();
        assertEquals("31", SmsModel.getProfileInfo(0));
        // Only the two loader requests reached the server, so the 31 came from the cached reply.
        assertEquals(requests + 2, server.received.size());

        // Without it, the embedded profiles: each country once, and its carriers.
        AppUtils.savePreference("PREFERENCES_CACHED_PROFILE20801", null);
        SmsModel.simProfilesMap = null;
        SmsModel.initSimCardValues();
        SmsModel.initProfile();
        show(R.layout.layout_country_carrier_selection);
        // The regex keeps the text from France up to Other, so the assert sees exactly the country
        // list and proves each country appears once.
        assertEquals("France\nUnited Kingdom\n", screen().replaceAll("(?s).*?(France\n.*?)Other.*", "$1"));
        assertTrue(screen(), screen().contains("Bouygues\nOrange\n"));
    }

    @Test
    public void simSlotsAreReadWithOneSimNoSimAndTwoSims() throws Exception {
        launch();
        SmsModel.initSimCardValues();
        SimDeviceInfo sim = SmsModel.getSimInfoForSlot(0);
        // The operator code 20801 splits into MCC 208 and MNC 01, and the country comes from the
        // SIM.
        assertEquals("20801 208 01 fr", sim.operatorCode + " " + sim.mcc + " " + sim.mnc + " " + sim.simCountryIso);
        assertTrue(SmsModel.getCurrentSimSlotProfile().isReady());

        // No SIM: the slot stays, but nothing can be bought with it.
        shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // With the SIM absent and no operator code, the slot falls back to zero codes.
        shadowOf(telephony()).setSimOperator("");
        SmsModel.simProfilesMap = null;
        SmsModel.initSimCardValues();
        sim = SmsModel.getSimInfoForSlot(0);
        assertEquals("00000 000 00", sim.operatorCode + " " + sim.mcc + " " + sim.mnc);
        ProfileManager profiles = SmsModel.getSmsProfileManagerForCurrentSlot();
        // There are no embedded profiles for operator 00000, so the list is null.
        // setCurrentProfile returns true for id 11 yet leaves no current profile.
        profiles.loadProfilesFromData();
        assertFalse(SmsModel.getCurrentSimSlotProfile().isReady());
        assertNull(profiles.getProfileList());
        assertTrue(profiles.setCurrentProfile(profiles.getProfileById("11")));
        assertNull(profiles.getCurrentProfile());

        // Two SIMs: one slot each, the default SMS SIM is current, and both are offered.
        shadowOf(context()).grantPermissions("android.permission.READ_PHONE_STATE");
        shadowOf(telephony()).setActiveModemCount(2);
        shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony()).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony()).setSimState(1, TelephonyManager.SIM_STATE_READY);
        shadowOf((SubscriptionManager) context().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setMcc("208").setMnc("01")
                        .setCarrierName("Orange F").setDisplayName("Orange").setCountryIso("fr").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setMcc("234").setMnc("15")
                        .setCarrierName("Vodafone UK").setDisplayName("Vodafone").setCountryIso("gb").buildSubscriptionInfo());
        // Subscription 2 is in slot 1, so slot 1 becomes current and is also saved in the
        // preferences.
        ShadowSmsManager.setDefaultSmsSubscriptionId(2);
        SmsModel.simProfilesMap = null;
        SmsModel.initSimCardValues();
        SmsModel.initProfile();
        assertEquals(1, SmsModel.currentSimSlot);
        assertEquals(1, AppUtils.getPreferenceInt("PREFERENCES_CURRENT_SIM_SLOT", -1));
        sim = SmsModel.getSimInfoForSlot(1);
        // MCC 234 and MNC 15 give operator code 23415.
        assertEquals("23415 gb", sim.operatorCode + " " + sim.simCountryIso);
        show(R.layout.layout_sms_change_sim);
        // The menu numbers slots from 1 and shows each subscription's display name.
        assertTrue(screen(), screen().contains("Sim 1 (Orange)\nSim 2 (Vodafone)\n"));
    }

    @Test
    public void theChosenLanguageIsAppliedToTheScreens() throws Exception {
        Start start = launch();
        SmsModel.initSimCardValues();
        // Loads the embedded profiles, since the language screen offers the languages they
        // contain.
        SmsModel.getSmsProfileManagerForCurrentSlot().loadProfilesFromData();
        // One button per language of the profiles, named in that language.
        show(R.layout.layout_language_selection);
        assertTrue(screen(), screen().contains("English\nFrançais\n"));
        buttonNamed("Français").performClick();
        // Lets the work queued by the click finish before the checks.
        idle();
        assertEquals("fr", start.getResources().getConfiguration().locale.getLanguage());
        assertEquals("fr", AppUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE"));
        // After the choice, the model returns to the start layout.
        assertEquals(SmsModel.getStartLayout(), SmsModel.currentLayout);

        // Switching back to English shows the locale is applied on each choice, not only the
        // first.
        show(R.layout.layout_language_selection);
        buttonNamed("English").performClick();
        idle();
        assertEquals("en", start.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void aFailedOrderOnTwoSimsOffersTheOtherSimAndSendsThroughIt() throws Exception {
        // France Orange in slot 0 (the SMS SIM), Bouygues in slot 1, each with its embedded profile
        shadowOf(context()).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.SEND_SMS");
        shadowOf(telephony()).setActiveModemCount(2);
        shadowOf(telephony()).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony()).setSimState(1, TelephonyManager.SIM_STATE_READY);
        shadowOf((SubscriptionManager) context().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setMcc("208").setMnc("01")
                        .setCarrierName("Orange F").setDisplayName("Orange").setCountryIso("fr").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setMcc("208").setMnc("20")
                        .setCarrierName("Bouygues").setDisplayName("Bouygues").setCountryIso("fr").buildSubscriptionInfo());
        // Subscription 1 is in slot 0, which makes slot 0 the SMS slot and the first one used.
        ShadowSmsManager.setDefaultSmsSubscriptionId(1);
        Start start = launch();
        SmsModel.initSimCardValues();
        // Each slot gets its own embedded profile, chosen by id: 11 for slot 0 and 14 for slot 1.
        String[] profileOfSlot = { "11", "14" };
        for (int slot = 0; slot < 2; slot++) {
            ProfileManager profiles = SmsModel.getProfileManagerForSlot(slot);
            profiles.loadProfilesFromData();
            profiles.setCurrentProfile(profiles.getProfileById(profileOfSlot[slot]));
        }
        AppUtils.savePreference("PREFERENCES_UNIQUE_CODE", "123456");

        // Buy: the order goes through SIM 1, whose radio reports no service
        Start.smsModel.onUnlockResult();
        // onUnlockResult makes Start ask for an SMSSender for result. sendOrder runs that sender
        // until SIM 1 has sent the order.
        SMSSender sender = sendOrder(start, 1);
        // The SMS_SENT broadcast carries the no-service result code.
        context().sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, SmsManager.RESULT_ERROR_NO_SERVICE, null, null);
        idle();
        // SMSSender's result code is handed back to Start as the activity result, which is how
        // Start sees the failure.
        shadowOf(start).receiveResult(shadowOf(start).getNextStartedActivityForResult().intent, shadowOf(sender).getResultCode(), null);
        idle();
        // the failure popup replaces the sending one; "Change billing" offers the other SIM alone
        assertTrue(SmsModel.confirmDialog.isShowing());
        SmsModel.confirmDialog.findViewById(R.id.button_sms_change_billing).performClick();
        idle();
        assertEquals(R.layout.layout_sms_sent_failed_india, SmsModel.currentLayout);
        assertFalse(SmsModel.confirmDialog.isShowing());
        // Only the SIM that was not used is offered.
        assertTrue(screen(), screen().contains("Sim 2 (Bouygues)\n") && !screen().contains("Sim 1"));

        // OK sends the order of slot 1's profile through SIM 2
        start.findViewById(R.id.button_ok_change_sim).performClick();
        idle();
        assertEquals(1, SmsModel.currentSimSlot);
        sendOrder(start, 2);
        // The order goes out through subscription 2 to the number of profile 14.
        assertEquals("81235", shadowOf(SmsManager.getSmsManagerForSubscriptionId(2)).getLastSentTextMessageParams().getDestinationAddress());
    }

    /** The SMSSender that Start asked for, until it sent its SMS through the subscription. */
    private static SMSSender sendOrder(Start start, int subscription) throws Exception {
        // The last sent message is cleared first, so a non-null value below can only come from
        // this SMSSender.
        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(subscription));
        sms.clearLastSentTextMessageParams();
        // peek leaves the request queued, so receiveResult can later take it with
        // getNextStartedActivityForResult.
        Intent order = shadowOf(start).peekNextStartedActivityForResult().intent;
        // setup runs create, start and resume, and window focus is then given, so the sender goes
        // through the same states as it would on screen.
        SMSSender sender = Robolectric.buildActivity(SMSSender.class, order).setup().windowFocusChanged(true).get();
        // The SMS is sent on another thread. The loop polls every 20 ms, up to 1500 times, which
        // is about 30 s.
        for (int i = 0; i < 1500 && sms.getLastSentTextMessageParams() == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(sms.getLastSentTextMessageParams());
        return sender;
    }
}
