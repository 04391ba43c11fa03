/*
 * Handles the sent-status broadcast for one SMS. It records on the current SIM slot profile
 * whether sending failed, picks a status message and finishes the SMSSender activity with result 1
 * on success or 2 otherwise. On success it also saves that an SMS was sent and when, unless
 * Start.smsSendPending is set.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SmsSentReceiver extends BroadcastReceiver
{
    private SMSSender smsSender;
    private String sentAction;

    SmsSentReceiver(SMSSender smsSender, String sentAction) {
        this.smsSender = smsSender;
        this.sentAction = sentAction;
    }

    public final void onReceive(Context context, Intent intent) {
        AppUtils.log("SMSSender type_sent: " + this.sentAction + " onReceive()");
        String toastMessage = "Missing result!";
        int resultCode = getResultCode();
        // Clears the failed flag first; only generic failure and no service set it again, so
        // radio-off, missing PDU and other codes leave it cleared.
        if (SmsModel.getCurrentSimSlotProfile() != null) {
            SmsModel.getCurrentSimSlotProfile().setSendFailed(false);
        }

        switch (resultCode)
        {
            // -1 is Activity.RESULT_OK, the code a sent-intent carries when sending succeeded.
            case -1:
                // The success text depends on the profile's country first and then on whether the
                // SMS was prefilled.
                if (SmsModel.getProfileInfo(2).equalsIgnoreCase("Russian Federation")) {
                    toastMessage = context.getString(R.string.MAINTEXT_SMS_SUCCESS_RU);
                }
                else if (Start.smsPrefilled) {
                    toastMessage = context.getString(R.string.MAINTEXT_SMS_SUCCESS_GLCLUB);
                } else {
                    toastMessage = context.getString(R.string.MAINTEXT_SMS_SUCCESS);
                }
                break;
            case 1:
                toastMessage = "Error: Generic Failure!";
                if (SmsModel.getCurrentSimSlotProfile() != null) {
                    SmsModel.getCurrentSimSlotProfile().setSendFailed(true);
                }
                break;
            case 2:
                toastMessage = "Error: Radio Off!";
                break;
            case 3:
                toastMessage = "Error: Missing PDU!";
                break;
            case 4:
                toastMessage = "Error: No Service!";
                if (SmsModel.getCurrentSimSlotProfile() != null) {
                    SmsModel.getCurrentSimSlotProfile().setSendFailed(true);
                }
                break;
            // Code 5 is only logged; the message stays "Missing result!" and the activity result
            // is 2.
            case 5:
                AppUtils.log("User cancelled send sms");
                break;
        }
        AppUtils.log("***** " + this.sentAction + ": resultCode: " + resultCode);
        AppUtils.log("***** " + this.sentAction + ": toastMessage: " + toastMessage);
        // Any failure while finishing is logged and not thrown out of onReceive.
        try {
            int result;
            // Only -1 counts as success; every other code, including ones not listed above, gives
            // result 2.
            if (resultCode == -1) {
                if (!Start.smsSendPending) {
                    AppUtils.savePreference("PREFERENCES_SMS_WAS_SENT", Boolean.valueOf(true));
                    AppUtils.savePreference("PREFERENCES_BUY_TIME", System.currentTimeMillis());
                }
                result = 1;
            } else {
                result = 2;
            }
            smsSender.activity.setResult(result);
            smsSender.unregisterReceiver(this);
            SMSSender.cancelTimer();
            smsSender.finish();
        } catch (Throwable localThrowable2) {
            AppUtils.log(localThrowable2);
        }
    }
}
