package com.solsatra.android.GAND.GloftN3PR;

final class SmsModelStartThread extends Thread {
    SmsModelStartThread(Start start) {
    }

    @Override
    public final void run() {
        if (!AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED") && !SmsModel.autoStartGame && !SmsModel.ageGateRequired) {
            AppUtils.log(" Start s_SMSModel.onStart() ");
            SmsModel.onStart();
            // isWapChecked is true only while onResume runs, then it is reset.
            SmsModel.isWapChecked = true;
            Start.smsModel.onResume();
            SmsModel.isWapChecked = false;
        }
    }
}
