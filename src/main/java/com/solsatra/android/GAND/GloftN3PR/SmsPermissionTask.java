/*
 * Background task that marks an SMS permission request as pending, asks for SEND_SMS on the
 * current activity, and sends the SMS only if the permission flag is set afterwards.
 */
package com.solsatra.android.GAND.GloftN3PR;

import com.solsatra.android.wrapper.AndroidWrapper;

final class SmsPermissionTask implements Runnable
{

    SmsPermissionTask()
    {

    }

    @Override
    public void run()
    {
        Start.smsPermissionPending = true;
        AndroidWrapper.requestPermission( "android.permission.SEND_SMS", Start.currentActivity, false );
        if( AndroidWrapper.hasPermisionSMS ) {
            AppUtils.log( "Have permission SMS" );
            Start.currentActivity.sendSms();
        } else {
            AppUtils.log( " Dont Have permission SMS" );
        }
    }
}
