/*
 * Builds and shows the disclaimer dialog in the device language. It picks one index into the
 * parallel string-id arrays of ActivityDisclaimer, then fills a DialogBuilder with the title,
 * message, agree and disagree labels and the listeners. It then inflates a custom layout into a
 * CancelableDialog and binds each builder field to its view, hiding the views whose field is null.
 * Disagree calls exitApp, and so does releasing Back; Agree goes through
 * DisclaimerPositiveListener.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solsatra.android.wrapper.AndroidWrapper;

import java.util.Arrays;

final class DisclaimerDialogRunnable implements Runnable {
    /**
     * The model this dialog serves. DisclaimerPositiveListener reads its confirmEntered flag
     * through this field and clears it.
     */
    final SmsModel host;

    DisclaimerDialogRunnable(SmsModel model) {
        super();
        this.host = model;
    }

    /**
     * Must run on a thread with a Looper, normally the UI thread, because it creates and shows a
     * Dialog.
     */
    @Override
    public final void run() {
        AppUtils.log(" Utils.getDeviceLanguage() " + SmsLocaleManager.getOriginalLocale().getLanguage());
        String currentLanguage = AndroidWrapper.getLanguage();
        String currentCountry = AndroidWrapper.getCountry();
        // Every language other than Chinese uses index 0 of the id arrays.
        int languageIndex = 0;
        String[] languageCodes = DisclaimerConfig.languageCodes;
        boolean isChineseLanguage = false;
        // Detection is a substring test, so any language string containing "zh" or "ZH" counts as
        // Chinese.
        if(currentLanguage.contains("ZH") || currentLanguage.contains("zh")) {
            isChineseLanguage = true;
        }

        if(isChineseLanguage) {
            // For example, Chinese with country "HK" or "TW" takes the "zt" entry, while "CN"
            // takes "zh". DisclaimerConfig.languageCodes must contain both codes, or indexOf
            // returns -1 and the array lookups below throw.
            if(!currentCountry.contains("TW") && 
                    !currentCountry.contains("tw") && 
                    !currentCountry.contains("HK") && 
                    !currentCountry.contains("hk")) {
                languageIndex = Arrays.asList(DisclaimerConfig.languageCodes).indexOf("zh");
            }
            else {
                languageIndex = Arrays.asList(DisclaimerConfig.languageCodes).indexOf("zt");
            }
        }

        AppUtils.log(" currentLang " + languageIndex);
        AppUtils.log(" SMSUtils.getContext().getResources().getString(R.string.MIDlet_Name) " + AppUtils.getContext().getResources().getString(R.string.MIDlet_Name));
        AppUtils.log(" Popup_dusclaimer_agreement_Config.MAIN_CONTENT[currentLang]) " + ActivityDisclaimer.mainContentIds[languageIndex]);
        AppUtils.log(" Popup_dusclaimer_agreement_Config.AGREE[currentLang] " + ActivityDisclaimer.agreeIds[languageIndex]);
        AppUtils.log(" Popup_dusclaimer_agreement_Config.DISAGREE[currentLang] " + ActivityDisclaimer.disagreeIds[languageIndex]);
        DialogBuilder dialogBuilder = new DialogBuilder(Start.currentActivity);
        dialogBuilder.title = AppUtils.getContext().getResources().getString(R.string.MIDlet_Name);
        // The message, agree and disagree texts come from three id arrays indexed in parallel, so
        // each array needs an entry at languageIndex.
        dialogBuilder.message = AppUtils.getContext().getResources().getString(ActivityDisclaimer.mainContentIds[languageIndex]);
        String positiveText = AppUtils.getContext().getResources().getString(ActivityDisclaimer.agreeIds[languageIndex]);
        // Both click listeners receive this task, but only the positive one keeps it.
        DisclaimerPositiveListener positiveListener = new DisclaimerPositiveListener(this);
        dialogBuilder.positiveText = positiveText;
        dialogBuilder.positiveListener = positiveListener;
        String negativeText = AppUtils.getContext().getResources().getString(ActivityDisclaimer.disagreeIds[languageIndex]);
        DisclaimerNegativeListener negativeListener = new DisclaimerNegativeListener(this);
        dialogBuilder.negativeText = negativeText;
        dialogBuilder.negativeListener = negativeListener;
        dialogBuilder.keyListener = new DisclaimerDialogKeyListener(this);
        LayoutInflater layoutInflater = (LayoutInflater)dialogBuilder.context.getSystemService("layout_inflater");
        CancelableDialog dialog = new CancelableDialog(dialogBuilder.context, R.style.Theme_Dialog);
        View dialogView = layoutInflater.inflate(R.layout.custom_alert_dialog, null);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -2);
        dialog.addContentView(dialogView, layoutParams);
        // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN, so the status bar stays hidden while
        // the dialog shows.
        dialog.getWindow().setFlags(1024, 1024);
        if(dialogBuilder.title != null) {
            // For Arabic, the title is right-aligned with right-to-left text direction. The
            // comparison is exact, so only the code "ar" switches layout.
            if(AndroidWrapper.getLanguage().equals("ar")) {
                ((TextView)dialogView.findViewById(R.id.title_dialog)).setGravity(Gravity.RIGHT);
                ((TextView)dialogView.findViewById(R.id.title_dialog)).setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
            }
            ((TextView)dialogView.findViewById(R.id.title_dialog)).setText(dialogBuilder.title);
        }
        else {
            dialogView.findViewById(R.id.dialog_layout_title).setVisibility(View.GONE);
        }

        // The message is split into plain text and the trailing link part
        int linkStartIndex = dialogBuilder.message.indexOf("<a href=");
        // The message must contain "<a href=", or indexOf gives -1 and substring throws. The link
        // part runs from the anchor up to the last character, which is dropped. For example, "Hi
        // <a href=x>t</a>." splits into "Hi " and "<a href=x>t</a>".
        String mainContentString = dialogBuilder.message.substring(0, linkStartIndex);
        String linkContentString = dialogBuilder.message;
        linkContentString = linkContentString.substring(linkStartIndex, linkContentString.length() - 1);
        // Newlines become <br> before Html.fromHtml, which would otherwise treat them as plain
        // whitespace. Only the link view gets LinkMovementMethod, so only its anchor reacts to
        // taps.
        if(dialogBuilder.message != null) {
            if(AndroidWrapper.getLanguage().equals("ar")) {
                ((TextView)dialogView.findViewById(R.id.tv_dialog_message_content)).setGravity(Gravity.RIGHT);
                ((TextView)dialogView.findViewById(R.id.tv_dialog_message_content)).setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                ((TextView)dialogView.findViewById(R.id.tv_dialog_message_content_link)).setGravity(Gravity.RIGHT);
                ((TextView)dialogView.findViewById(R.id.tv_dialog_message_content_link)).setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
            }
            ((TextView)dialogView.findViewById(R.id.tv_dialog_message_content)).setText(Html.fromHtml(mainContentString.replace("\n", "<br>")));
            ((TextView)dialogView.findViewById(R.id.tv_dialog_message_content_link)).setText(Html.fromHtml(linkContentString.replace("\n", "<br>")));
            ((TextView)dialogView.findViewById(R.id.tv_dialog_message_content_link)).setMovementMethod(LinkMovementMethod.getInstance());
        }
        else {
            dialogView.findViewById(R.id.tv_dialog_message_content).setVisibility(View.GONE);
            dialogView.findViewById(R.id.tv_dialog_message_content_link).setVisibility(View.GONE);
        }

        // Each button is shown only when its text is set. A click handler is attached only when
        // the builder also holds a listener, and the DialogPositiveListener and
        // DialogNegativeListener wrappers receive both the builder and the dialog.
        if(dialogBuilder.positiveText != null) {
            ((Button)dialogView.findViewById(R.id.btn_dialog_positive)).setText(dialogBuilder.positiveText);
            if(dialogBuilder.positiveListener != null) {
                ((Button)dialogView.findViewById(R.id.btn_dialog_positive)).setOnClickListener(new DialogPositiveListener(dialogBuilder, dialog));
            }

            dialogView.findViewById(R.id.btn_dialog_positive).setVisibility(View.VISIBLE);
        }
        else {
            dialogView.findViewById(R.id.btn_dialog_positive).setVisibility(View.GONE);
        }

        if(dialogBuilder.negativeText != null) {
            ((Button)dialogView.findViewById(R.id.btn_dialog_negative)).setText(dialogBuilder.negativeText);
            if(dialogBuilder.negativeListener != null) {
                ((Button)dialogView.findViewById(R.id.btn_dialog_negative)).setOnClickListener(new DialogNegativeListener(dialogBuilder, dialog));
            }

            dialogView.findViewById(R.id.btn_dialog_negative).setVisibility(View.VISIBLE);
        }
        else {
            dialogView.findViewById(R.id.btn_dialog_negative).setVisibility(View.GONE);
        }

        // The icon view is hidden for this dialog in every case.
        dialogView.findViewById(R.id.dialog_icon).setVisibility(View.GONE);
        // This method never sets the builder's cancelable field, so the dialog gets whatever value
        // DialogBuilder starts with.
        dialog.cancelable = dialogBuilder.cancelable;
        // The dialog receives DisclaimerDialogKeyListener, whose handler exits the app when Back
        // is released.
        if(dialogBuilder.keyListener != null) {
            dialog.keyListener = dialogBuilder.keyListener;
        }
        dialog.setContentView(dialogView);
        dialog.show();
    }
}
