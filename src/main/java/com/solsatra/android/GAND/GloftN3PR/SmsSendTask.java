/*
 * Sends the SMS prepared in an SMSSender activity. After a 200 ms pause it picks the destination,
 * using SmsFlags.overrideServerNumber instead when that is a valid phone number. It then registers
 * SmsSentReceiver for the "SMS_SENT" broadcast, uses the SmsManager for the selected SIM slot when
 * it can, and sends with a sent-intent that the receiver handles.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

final class SmsSendTask implements Runnable
{
    private SMSSender smsSender;

    SmsSendTask(SMSSender smsSender) {
        this.smsSender = smsSender;
    }

    public final void run() {
        try {
            // An interrupted pause is ignored and sending goes ahead.
            Thread.sleep(200L);
        } catch (InterruptedException ex) {
        }

        boolean bool = SMS.smsEnabled;

        SMSSender smsSender = this.smsSender;

        String phone = smsSender.serverNumber;

        String text = smsSender.smsContent;

        if ((SmsFlags.overrideServerNumber != null) && (AppUtils.isValidPhoneNumber(SmsFlags.overrideServerNumber))) {
            phone = SmsFlags.overrideServerNumber;
        }
        AppUtils.log("SMSSender: ***** sendSMS()***** ");

        // Uses the same action as the IntentFilter below, so the sent-status broadcast reaches the
        // receiver; 67108864 is PendingIntent.FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(smsSender, 0, new Intent("SMS_SENT"), 67108864);

        // Registered before sendTextMessage so the result broadcast cannot arrive before a
        // receiver exists; SmsSentReceiver unregisters itself once it has handled the result.
        smsSender.registerReceiver(new SmsSentReceiver(smsSender, "SMS_SENT"), new IntentFilter("SMS_SENT"), 2);


        SmsManager smsManager;
        // Per-subscription managers exist from API 22 on; without the phone-state permission, or
        // when the slot has no active subscription, the default manager is used.
        if (Build.VERSION.SDK_INT >= 22 && SmsFlowController.hasReadPhoneStatePermission()) {
            SmsModel smsModel = Start.smsModel;

            AppUtils.log("*****SMSSender: send SMS on slot " + SmsModel.currentSimSlot);

            SubscriptionManager subscriptionManager = SubscriptionManager.from(Start.currentActivity);
            SmsModel smsModel2 = Start.smsModel;
            SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(SmsModel.currentSimSlot);
            if (subscriptionInfo == null) {
                smsManager = SmsManager.getDefault();
            } else {
                smsManager = SmsManager.getSmsManagerForSubscriptionId(subscriptionInfo.getSubscriptionId());
            }
        } else {
            smsManager = SmsManager.getDefault();
        }
        AppUtils.log("SMSSender: serverNumber = " + phone + " smsContent = " + text);

        smsManager.sendTextMessage(phone, null, text, pendingIntent, null);

        AppUtils.log("***** Sent! ***** ");
    }
}
