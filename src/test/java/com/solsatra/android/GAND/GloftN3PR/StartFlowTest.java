/*
 * Runs Start, the launcher activity, through its screens on a simulated phone. prepareDevice
 * clears the statics a previous test left and points the config and profile URLs at local servers,
 * and the @Before method launches Start. pastLicenceCheck then calls onCreateLicensed and
 * onResumeLicensed in that order and waits for the main menu. Screens change on other threads, so
 * waitFor alternates real sleeps with main-looper time until SmsModel.currentLayout reaches the
 * wanted layout. tap and view prefer a showing dialog over the activity.
 */
package com.solsatra.android.GAND.GloftN3PR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.solsatra.android.HostTestRunner;
import com.solsatra.android.wrapper.AndroidWrapper;
import com.solsatra.standin.GlotServer;
import com.solsatra.standin.ProfileServer;
import java.lang.reflect.Field;
import java.time.Duration;
import javax.microedition.midlet.MIDlet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Start, the launcher activity, and its SMS screens. A launch stops at the licence check; the
 * other jobs run the code past it (onCreateLicensed, onResumeLicensed) as the start thread would.
 */
@RunWith(HostTestRunner.class)
public class StartFlowTest {
    /**
     * The controller is kept so a test can take Start through pause, stop and destroy itself.
     */
    private ActivityController<Start> controller;
    private Start start;

    /**
     * A phone with a SIM of Orange France, the analytics and profile servers pointed at their
     * stand-ins, and none of the statics an earlier launch in this sandbox left.
     */
    static void prepareDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ShadowTelephonyManager sim = shadowOf((TelephonyManager) app.getSystemService("phone"));
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSimOperator("20801");
        sim.setSimOperatorName("Orange F");
        sim.setSimCountryIso("fr");
        sim.setNetworkOperatorName("Orange F");
        sim.setNetworkCountryIso("fr");
        AndroidWrapper.setContext(app);
        // Ends any tracker an earlier test started; the exit test later expects
        // GlotManager.instance to be null.
        GlotManager.onExit();
        NetConfig.configServiceUrl = GlotServer.shared().url() + "/config/";
        ProfileManager.profileUrl = ProfileServer.shared().url() + "/android_2d.php";
        EncryptedPreferences.prefs = null;
        // networkReceiver is private, so reflection clears it.
        Field receiver = AppUtils.class.getDeclaredField("networkReceiver");
        receiver.setAccessible(true);
        receiver.set(null, null);
        MIDlet.current = null;
        MIDlet.gameActivity = null;
        Start.smsModel = null;
        SmsModel.simProfilesMap = null;
        SmsModel.currentLayout = -1;
        SmsModel.profileInited = SmsModel.changeSimDisabled = SmsModel.demoActive = SMS.fullGameStarted = false;
        SmsModel.refreshSimProfile(-1);
        SmsModel.confirmDialog = null;
        SmsModel.dialogShown = false;
    }

    @Before
    public void launch() throws Exception {
        prepareDevice();
        controller = Robolectric.buildActivity(Start.class).setup();
        start = controller.get();
        // idleFor(0) runs only the tasks already due, without moving the clock.
        idle(0);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main loop until the layout shows; the screen timers and the profile load run on threads. */
    private static void waitFor(int layout) throws InterruptedException {
        // Up to 600 rounds of a 50 ms sleep plus 100 ms of looper time: about 30 s of real time
        // and 60 s of looper time.
        for (int i = 0; i < 600 && SmsModel.currentLayout != layout; i++) {
            Thread.sleep(50);
            idle(100);
        }
        // Comparing resource entry names, with -1 shown as "none", makes a failure report the
        // layouts by name.
        assertEquals(name(layout), name(SmsModel.currentLayout));
    }

    private static String name(int layout) {
        return layout == -1 ? "none" : RuntimeEnvironment.getApplication().getResources().getResourceEntryName(layout);
    }

    /** The disclaimer was agreed on an earlier launch; then what follows the licence check. */
    private void pastLicenceCheck() throws InterruptedException {
        AndroidWrapper.setPreference("KEY_ENTER_CONFIRMED", Boolean.FALSE, start.getPackageName());
        // Called in the same order the start thread uses: create first, then resume.
        Start.smsModel.onCreateLicensed(start.getResources(), false);
        Start.smsModel.onResumeLicensed();
        waitFor(R.layout.layout_main_menu);
    }

    /** The view on top: in the showing dialog, else on the screen. */
    private View view(int id) {
        // The latest dialog is used only while it is showing; otherwise, or when it lacks the id,
        // the activity's view is returned.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : start.findViewById(id);
    }

    private void tap(int id) {
        View button = view(id);
        assertNotNull("view " + id, button);
        // A tap fails on a hidden view instead of clicking it silently.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle(0);
    }

    static void back(Activity activity) {
        // A full back press needs both the down and the up event.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
    }

    private static boolean storeExists(String name) {
        try {
            // With create set to false, opening a missing store throws; any exception is taken to
            // mean the store is absent.
            javax.microedition.rms.RecordStore.openRecordStore(name, false);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void aLaunchReadsTheLimitsThenStopsAtTheLicenceCheck() {
        // The demo limits are read at launch: 3 attempts, after decoding, and 120000 ms of demo
        // time.
        assertEquals(3, AppUtils.decodeInt(SmsModel.defaultDemoAttempts));
        assertEquals(120000, AppUtils.getDemoRemainingMs(SmsModel.demoDurationMs));
        assertNotNull(SmsModel.demoHandler);
        assertNotNull(Start.smsModel);
        // nothing past the check ran: no screen, no unique code, no slots
        assertEquals(-1, SmsModel.currentLayout);
        // The content frame having no children confirms no layout was set.
        assertEquals(0, start.<ViewGroup>findViewById(android.R.id.content).getChildCount());
        assertEquals("", AppUtils.getPreferenceString("PREFERENCES_UNIQUE_CODE"));
        assertEquals(null, SmsModel.simProfilesMap);
        assertFalse(start.isFinishing());
    }

    @Test
    public void theScreensLeadFromTheMainMenuToTheSmsAndItsResult() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SEND_SMS");
        pastLicenceCheck();

        // the profile server has a profile for the SIM's carrier: buying proposes it, then the
        // order SMS goes to its number
        tap(R.id.button_get_the_game);
        assertTrue(((TextView) view(R.id.txt_popup_confirm)).getText().toString().contains("0,79 EUR"));
        tap(R.id.button_popup_confirm_buy);
        Intent sms = shadowOf(start).getNextStartedActivity();
        assertEquals("com.solsatra.android.GAND.GloftN3PR.SMSSender", sms.getComponent().getClassName());
        // The number and the 0,79 EUR price come from the profile the profile server returns for
        // this carrier.
        assertEquals("81299", sms.getStringExtra("SMS_SERVER_NUMBER"));
        assertTrue(sms.getStringExtra("SMS_TEXT").startsWith("UNLOCK SolsatraOrder "));

        // A cancelled send brings back the menu with the retry popup. RESULT_FIRST_USER, which is
        // 1, is the sender's "sent" result and leads to the success screen.
        shadowOf(start).receiveResult(sms, Activity.RESULT_CANCELED, null);
        waitFor(R.layout.layout_main_menu);
        assertTrue(SmsModel.confirmDialog.isShowing());
        tap(R.id.button_sms_try_again);
        Intent again = shadowOf(start).getNextStartedActivity();
        shadowOf(start).receiveResult(again, Activity.RESULT_FIRST_USER, null);
        waitFor(R.layout.layout_sms_sent_sucess);
        assertTrue(AppUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT"));
        tap(R.id.button_main_menu);
        waitFor(R.layout.layout_main_menu);
        tap(R.id.button_help);
        waitFor(R.layout.layout_help);
        // the support text, and the profile's legal text with its price
        assertEquals(start.getString(R.string.MAINTEXT_SUPPORT), ((TextView) view(R.id.text_view_help)).getText().toString());
        assertTrue(((TextView) view(R.id.textView_legal_text)).getText().toString().contains("costs 0,79 EUR, paid"));
        back(start);
        waitFor(R.layout.layout_main_menu);
        tap(R.id.button_insert_code);
        waitFor(R.layout.layout_input_code);
    }

    @Test
    public void offlineACarrierWithoutProfileIsChosenFromTheBundledCountryList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SEND_SMS");
        // A null active network makes the phone offline, and operator 20810 is a carrier with no
        // profile of its own, so the bundled country list is used.
        shadowOf((ConnectivityManager) start.getSystemService("connectivity")).setActiveNetworkInfo(null);
        shadowOf((TelephonyManager) start.getSystemService("phone")).setSimOperator("20810");
        pastLicenceCheck();
        tap(R.id.button_get_the_game);
        waitFor(R.layout.layout_country_carrier_selection);
        back(start);
        waitFor(R.layout.layout_main_menu);
        tap(R.id.button_get_the_game);
        waitFor(R.layout.layout_country_carrier_selection);
        // These views are found by the numeric ids the selection screen gives them.
        assertEquals("France", ((TextView) view(5445)).getText().toString());
        assertEquals("Bouygues", ((TextView) view(2245)).getText().toString());
        tap(2245);
        tap(R.id.button_confirm_profile);
        assertTrue(((TextView) view(R.id.txt_popup_confirm)).getText().toString().contains("2,99 EUR"));
        tap(R.id.button_popup_confirm_buy);
        assertEquals("81235", shadowOf(start).getNextStartedActivity().getStringExtra("SMS_SERVER_NUMBER"));
    }

    @Test
    public void theTypedCodeUnlocksOnlyWhenItMatches() throws Exception {
        pastLicenceCheck();
        Start.smsModel.setLayout(R.layout.layout_input_code);
        waitFor(R.layout.layout_input_code);
        // the server's code: the stored unique code XOR 53412, as Start's loop-back SMS sends it
        String code = String.valueOf(Integer.parseInt(AppUtils.getPreferenceString("PREFERENCES_UNIQUE_CODE")) ^ 53412);
        // Both an empty code and the right code with a digit added must leave the game locked and
        // show the wrong-code text.
        for (String typed : new String[] { "", code + "1" }) {
            ((EditText) view(R.id.editText_input_code)).setText(typed);
            tap(R.id.button_confirm_code);
            assertFalse(AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"));
            assertEquals(View.VISIBLE, view(R.id.textView_wrong_code).getVisibility());
        }
        ((EditText) view(R.id.editText_input_code)).setText(code);
        tap(R.id.button_confirm_code);
        assertTrue(AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"));
        waitFor(R.layout.layout_unlocked);
        tap(R.id.button_play_full_game);
        waitFor(R.layout.layout_acceptance_link);
        tap(R.id.button_acceptance_link);
        Intent game = shadowOf(start).getNextStartedActivity();
        assertEquals(StartGame.class.getName(), game.getComponent().getClassName());
        assertEquals("full", game.getStringExtra("IS_FULL"));
        assertFalse(game.hasExtra("IS_DEMO"));
    }

    @Test
    public void theAgeGateIsPassedOnceAndRemembered() throws Exception {
        pastLicenceCheck();
        Start.smsModel.setLayout(R.layout.layout_age_gate);
        waitFor(R.layout.layout_age_gate);
        ((EditText) view(R.id.editText_Age)).setText("30");
        tap(R.id.button_accept);
        waitFor(R.layout.layout_main_menu);
        assertTrue(AppUtils.getPreferenceBoolean("PREFERENCES_USER_SENT_EVENT_AGE"));
    }

    @Test
    public void theDemoUsesAnAttemptAndEndsOnTimeWithTheDemoEndedScreen() throws Exception {
        // The "save" store is created first so the test can later check that it was deleted.
        javax.microedition.rms.RecordStore.openRecordStore("save", true);
        pastLicenceCheck();
        tap(R.id.button_play_demo);
        Intent game = shadowOf(start).getNextStartedActivity();
        assertEquals(StartGame.class.getName(), game.getComponent().getClassName());
        assertEquals("demo", game.getStringExtra("IS_DEMO"));
        // the game's launcher sets the screen up, then starts the game activity with the demo flag
        MIDlet.screenInches = 0;
        StartGame launcher = Robolectric.buildActivity(StartGame.class, game).setup().get();
        idle(0);
        Intent launched = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GloftN3PR.class.getName(), launched.getComponent().getClassName());
        assertEquals("demo", launched.getStringExtra("IS_DEMO"));
        assertTrue(MIDlet.screenInches > 0);
        // One demo start takes the attempts from 3 to 2, stored in encoded form.
        assertEquals(2, AppUtils.decodeInt(AppUtils.getPreferenceInt("PREFERENCES_DEMO_ATTEMPTS", 0)));
        // Start finishes behind the game and goes, as on a device; a locked game's saves go with it
        assertTrue(start.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(storeExists("save"));

        // the demo lasts 120 s; at its end the wrapper activity, Start, is brought back
        idle(119000);
        assertFalse(SmsModel.changeSimDisabled);
        idle(1000);
        assertTrue(SmsModel.changeSimDisabled);
        Intent wrapper = shadowOf(start).getNextStartedActivity();
        assertEquals(Start.class.getName(), wrapper.getComponent().getClassName());
        start = Robolectric.buildActivity(Start.class, wrapper).setup().get();
        Start.smsModel.onCreateLicensed(start.getResources(), false);
        waitFor(R.layout.layout_demo_ended);
        // The default of true means that reading false shows the key was stored as false.
        assertFalse(AppUtils.getPreferenceBoolean("PREFERENCES_DEMO_APPLICATION_END", true));
    }

    @Test
    public void withoutAttemptsLeftTheMenuHasNoDemo() throws Exception {
        // The attempts preference is stored encoded, so 0 is written through encodeInt.
        AppUtils.savePreference("PREFERENCES_DEMO_ATTEMPTS", AppUtils.encodeInt(0));
        pastLicenceCheck();
        assertEquals(View.GONE, start.findViewById(R.id.button_play_demo).getVisibility());
    }

    @Test
    public void exitStopsTrackingKeepsAnUnlockedGamesSavesAndEndsTheProcess() throws Exception {
        pastLicenceCheck();
        assertNotNull(GlotManager.instance);
        AppUtils.savePreference("PREFERENCES_GAME_UNLOCKED", Boolean.TRUE);
        javax.microedition.rms.RecordStore.openRecordStore("save", true);
        back(start);
        // Back opens the exit prompt, and yes confirms it.
        tap(R.id.button_yes);
        assertNull(GlotManager.instance);
        assertTrue(start.isFinishing());
        assertTrue(storeExists("save"));
        // The process is ended from another thread, so this polls up to 3000 times at 10 ms each,
        // about 30 s.
        for (int i = 0; i < 3000 && !ShadowProcess.wasKilled(android.os.Process.myPid()); i++) {
            Thread.sleep(10);
        }
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
