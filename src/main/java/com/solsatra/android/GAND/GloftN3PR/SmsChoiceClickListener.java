package com.solsatra.android.GAND.GloftN3PR;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;

final class SmsChoiceClickListener implements View.OnClickListener {
    private Dialog dialog;
    private RadioButton firstRadio;
    private RadioButton secondRadio;
    private String phoneNumber;
    private RadioButton thirdRadio;

    SmsChoiceClickListener(RadioButton radioButton, String str, Dialog dialog2, RadioButton radioButton2, RadioButton radioButton3) {
        this.firstRadio = radioButton;
        this.phoneNumber = str;
        this.dialog = dialog2;
        this.secondRadio = radioButton2;
        this.thirdRadio = radioButton3;
    }

    @Override
    public final void onClick(View view) {
        // Server route: the dialog closes, but no preference or layout change is made here.
        if (this.firstRadio.isChecked()) {
            Start.sendSmsToServer(Start.currentActivity, this.phoneNumber, Start.smsContent);
            this.dialog.dismiss();
        } else if (this.secondRadio.isChecked()) {
            // Both app routes record the SMS as sent as soon as the SMS app is opened, then either
            // return to the full game or show the main menu layout.
            AppUtils.savePreference("PREFERENCES_SMS_WAS_SENT", Boolean.TRUE);
            if (SmsModel.autoStartGame) {
                SmsModel.comeBackFullGame();
            } else {
                Start.smsModel.setLayout(R.layout.layout_main_menu);
            }
            // Open the SMS app with number and body filled in
            Intent setData = new Intent("android.intent.action.VIEW", Uri.parse("sms:" + this.phoneNumber));
            setData.putExtra("sms_body", Start.smsContent);
            Start.currentActivity.startActivity(setData);
            this.dialog.dismiss();
        } else if (this.thirdRadio.isChecked()) {
            AppUtils.savePreference("PREFERENCES_SMS_WAS_SENT", Boolean.TRUE);
            if (SmsModel.autoStartGame) {
                SmsModel.comeBackFullGame();
            } else {
                Start.smsModel.setLayout(R.layout.layout_main_menu);
            }
            // Only the scheme is given, so the SMS app opens with no number or body.
            Intent setData2 = new Intent("android.intent.action.VIEW", Uri.parse("sms:"));
            Start.currentActivity.startActivity(setData2);
            this.dialog.dismiss();
        }
    }
}
