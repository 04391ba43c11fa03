/*
 * Background task that initializes the SMS profile, then refreshes flags; refreshFlags runs only
 * after initProfile returns.
 */
package com.solsatra.android.GAND.GloftN3PR;

final class LanguageProfileTask implements Runnable
{

    LanguageProfileTask()
    {

    }

    @Override
    public void run()
    {
        AppUtils.log( " initprofile in setLanguageForWrapper " );
        SmsModel.initProfile();
        SmsModel.refreshFlags();
    }
}
