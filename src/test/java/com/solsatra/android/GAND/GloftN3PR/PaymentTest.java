/*
 * Runs the Start activity's unlock purchase flows against a local billing server. The flows are
 * server billing through DialogContinueListener, the PaytmPayment order and checksum steps, and
 * transaction validation. setUp fixes the device and SIM values, loads profile "11" for the
 * current slot, marks the game locked and points PaytmPayment at the server. Each flow ends by
 * setting SmsModel.currentLayout or showing a failure popup. waitFor polls for these while idling
 * the main looper so that posted UI work runs, and unlock state is read from
 * PREFERENCES_GAME_UNLOCKED.
 */
package com.solsatra.android.GAND.GloftN3PR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import com.solsatra.android.HostTestRunner;
import com.solsatra.standin.BillingServer;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Server billing, wallet payment and transaction validation against the billing stand-in. */
@RunWith(HostTestRunner.class)
public class PaymentTest {
    private Start start;
    private BillingServer server;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Permissions and SIM operator, name and country are set before Start is created, so the
        // SMS model reads these values.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SEND_SMS", "android.permission.READ_PHONE_STATE");
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator("20801");
        shadowOf(tm).setSimOperatorName("Orange");
        shadowOf(tm).setSimCountryIso("fr");
        start = Robolectric.buildActivity(Start.class).setup().get();
        // Runs work queued during the creation of Start before the test changes any state.
        shadowOf(Looper.getMainLooper()).idle();
        // Behind the licence check: the profiles the SMS screens would have loaded.
        SmsModel.simProfilesMap = null;
        // The map was nulled just above, so initSimCardValues starts without a map left by an
        // earlier test.
        SmsModel.initSimCardValues();
        ProfileManager pm = SmsModel.getSmsProfileManagerForCurrentSlot();
        pm.loadProfilesFromData();
        pm.setCurrentProfile(pm.getProfileById("11"));
        // -1 is no layout, so each wait can only pass on a layout set by the flow under test.
        SmsModel.currentLayout = -1;
        AppUtils.savePreference("PREFERENCES_GAME_UNLOCKED", Boolean.FALSE);
        PaytmPayment.purchaseId = "";
        server = BillingServer.shared();
        // The server is shared between cases, so its state is reset and its URL is handed to
        // PaytmPayment again.
        server.reset();
        PaytmPayment.iapBaseUrl = server.url() + "/tryandbuy/";
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1200 rounds of 25 ms, idling the main looper each round. The final assertion fails
        // if the condition never held.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean failedPopupShows() {
        Dialog d = ShadowDialog.getLatestDialog();
        // True only for a showing dialog that contains the send-failed text view.
        return d != null && d.isShowing() && d.findViewById(R.id.txt_popup_send_failed) != null;
    }

    private static boolean unlocked() {
        return AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED");
    }

    private void buyByServerBilling() {
        // The current profile's property 19 gets the server's /billing URL. The listener's click
        // then starts the purchase, as pressing continue would.
        SmsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile().setProperty(19, server.url() + "/billing");
        new DialogContinueListener(new Dialog(start)).onClick(null);
    }

    @Test
    public void serverBillingPostsTheOrderAndUnlocksOnlyOnSuccess() throws Exception {
        buyByServerBilling();
        // The progress dialog is already showing before the server answers.
        assertTrue(start.progressDialog.isShowing());
        waitFor(PaymentTest::failedPopupShows);
        TextView failed = ShadowDialog.getLatestDialog().findViewById(R.id.txt_popup_send_failed);
        // With no paid transaction on the server, the flow fails. The popup shows, exactly one
        // POST carries the order string, the progress dialog is cleared to null and the game stays
        // locked.
        assertEquals("The purchase could not reach the server.\nPlease try again later.", failed.getText().toString());
        assertEquals(1, server.received.size());
        assertTrue(server.received.get(0), server.received.get(0).startsWith("POST /billing b=unlockpurchase|N3PR|11|"));
        assertTrue(server.received.get(0).endsWith("|STANDARD&offline_profile=1"));
        assertEquals(null, start.progressDialog);
        assertFalse(unlocked());

        // Once the server holds a paid transaction id, the same flow ends on the silent unlocked
        // layout.
        server.paidTransactionId = "T1";
        buyByServerBilling();
        waitFor(() -> SmsModel.currentLayout == R.layout.layout_unlocked_silent);
        assertTrue(unlocked());
    }

    @Test
    public void serverBillingGivesUpAfterTheTimeout() throws Exception {
        // The client gives up after 300 ms, but the server answers only after 3000 ms. The failure
        // popup shows and the game is still locked at that point.
        start.timeoutMs = 300;
        server.billingDelayMs = 3000;
        server.paidTransactionId = "LATE";
        buyByServerBilling();
        waitFor(PaymentTest::failedPopupShows);
        assertFalse(unlocked());
    }

    @Test
    public void walletPaymentEndsOnTheFailedScreenAndClearsItsWaits() throws Exception {
        // An unknown path makes the order fail. The flow lands on the failed layout, clears
        // orderPending and sets orderId to "error".
        PaytmPayment.iapBaseUrl = server.url() + "/gone/";
        PaytmPayment.startPaytmPayment(start);
        waitFor(() -> SmsModel.currentLayout == R.layout.layout_sms_sent_failed_india);
        assertFalse(PaytmPayment.orderPending);
        assertEquals("error", PaytmPayment.orderId);

        SmsModel.currentLayout = -1;
        server.received.clear();
        PaytmPayment.iapBaseUrl = server.url() + "/tryandbuy/";
        PaytmPayment.startPaytmPayment(start);
        // The purchasing layout is set synchronously, before any reply.
        assertEquals(R.layout.layout_wallet_purchasing, SmsModel.currentLayout);
        waitFor(() -> SmsModel.currentLayout == R.layout.layout_sms_sent_failed_india);
        // Two requests are made: the order GET with price 50, then a checksum request carrying the
        // order id it returned. checksumPending ends cleared and the game stays locked.
        assertEquals(2, server.received.size());
        assertTrue(server.received.get(0).startsWith("GET /tryandbuy/paytm/?price=50&igp=N3PR"));
        assertTrue(server.received.get(1).contains("/generateChecksum.php?MID=YOUR_PAYTM_MERCHANT_ID&ORDER_ID=" + PaytmPayment.orderId + "&"));
        assertFalse(PaytmPayment.checksumPending);
        assertFalse(unlocked());
    }

    @Test
    public void walletOfflineShowsTheConnectionPopup() {
        ConnectivityManager cm = (ConnectivityManager) start.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a popup appears and no request reaches the server. OK closes the
        // popup.
        shadowOf(cm).setActiveNetworkInfo(null);
        PaytmPayment.startPaytmPayment(start);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.button_ok).performClick();
        assertFalse(popup.isShowing());
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void validationUnlocksOnlyOnATransactionId() throws Exception {
        // Wallet order, then validation: the server knows no transaction.
        PaytmPayment.startPurchase(start);
        waitFor(() -> SmsModel.currentLayout == R.layout.layout_sms_sent_failed_india);
        // The second request is the validation call. The server knows no transaction, so the flow
        // fails and the game stays locked.
        assertTrue(server.received.get(1).startsWith("GET /tryandbuy/freecharge/validate.php?txnId="));
        assertFalse(unlocked());

        // An HTTP error, even with a transaction id in the body.
        server.received.clear();
        server.paidTransactionId = "T9";
        server.validateStatus = 500;
        SmsModel.currentLayout = -1;
        PaytmPayment.startPurchase(start);
        waitFor(() -> SmsModel.currentLayout == R.layout.layout_sms_sent_failed_india);
        // Only one request reaches the server in this round.
        assertEquals(1, server.received.size());
        assertFalse(unlocked());

        // The payment SDK reports a transaction that the server validates.
        server.validateStatus = 200;
        Bundle response = new Bundle();
        response.putString("TXNID", "T9");
        // The callback hands the bundle's TXNID to validation. The server now answers 200 and
        // knows T9, so the id is kept and the game unlocks.
        new PaytmCallback(start).onTransactionResponse(response);
        waitFor(() -> SmsModel.currentLayout == R.layout.layout_unlocked_silent);
        assertEquals("T9", PaytmPayment.transactionId);
        assertTrue(unlocked());
    }
}
