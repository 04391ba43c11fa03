/*
 * Background task that waits one second, requests SMS and phone-state permissions for the current
 * activity, and starts the Paytm purchase only when both permission flags are set.
 */
package com.solsatra.android.GAND.GloftN3PR;

import com.solsatra.android.wrapper.AndroidWrapper;

final class PermissionCheckTask implements Runnable
{

    PermissionCheckTask()
    {

    }

    @Override
    public void run()
    {
        try
        {
            Thread.sleep( 1000L );
        } catch( Exception exception )
        {
        }
        AndroidWrapper.requestPermissions( new String[]
        {
            "android.permission.SEND_SMS", "android.permission.READ_PHONE_STATE"
        }, Start.currentActivity );
        // The flags are read as soon as the request call returns. If either is false, the task
        // only logs and no purchase starts.
        if( AndroidWrapper.hasPermisionSMS && AndroidWrapper.hasPermisionPhone ) {
            AppUtils.log( "Have permission SMS" );
            AppUtils.log( "Have permission Phone" );
            PaytmPayment.startPurchase( PaytmPayment.currentActivity );
        } else {
            AppUtils.log( "StartCheckingPermissionForFreeCharge Dont have enough permission to send sms" );
        }
    }
}
