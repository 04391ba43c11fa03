/*
 * Shows a localized disclaimer dialog at launch, or goes straight to the game's Start activity
 * when a saved preference says the dialog is not to be shown. onCreate first sets up
 * AndroidWrapper with this activity. It then picks languageIndex from the device language and
 * country, and that one index selects the entry in every parallel resource array. The dialog is a
 * full-screen BackCancelDialog built from the custom_alert_dialog layout and filled from a
 * SimpleDialogBuilder. Its four link rows take their text from the message resource but their
 * addresses from AndroidWrapper. The agree button is wired through SimplePositiveListener with the
 * builder's AgreeClickListener, and key events go to DisclaimerKeyListener.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solsatra.android.wrapper.AndroidWrapper;

import javax.microedition.midlet.BaseActivity;

public class ActivityDisclaimer extends BaseActivity {

	/**
	 * Index into all five parallel resource arrays, which share one order: 0 is the _EN entry, 16
	 * the _TC entry and 18 the _SC entry. It is public and static, so it keeps the value chosen by
	 * the most recent onCreate.
	 */
	public static int languageIndex = 1;
	/**
	 * Position of the _TC entries in every resource array.
	 */
	private static int chineseTraditionalIndex = 16;
	/**
	 * Position of the _SC entries in every resource array.
	 */
	private static int chineseSimplifiedIndex = 18;
	/**
	 * Set in onCreate from the context's package name and passed as the last argument of every
	 * AndroidWrapper.getBoolean call.
	 */
	public static String packageName = "";

	/**
	 * All five arrays must keep the same length (19) and the same language order, because the
	 * single languageIndex reads each of them.
	 */
	static int[] mainContentIds = {
		R.string.MAIN_CONTENT_EN,
		R.string.MAIN_CONTENT_FR,
		R.string.MAIN_CONTENT_DE,
		R.string.MAIN_CONTENT_ES,
		R.string.MAIN_CONTENT_IT,
		R.string.MAIN_CONTENT_BR,
		R.string.MAIN_CONTENT_RU,
		R.string.MAIN_CONTENT_TR,
		R.string.MAIN_CONTENT_PL,
		R.string.MAIN_CONTENT_RO,
		R.string.MAIN_CONTENT_JP,
		R.string.MAIN_CONTENT_KR,
		R.string.MAIN_CONTENT_AR,
		R.string.MAIN_CONTENT_TH,
		R.string.MAIN_CONTENT_ID,
		R.string.MAIN_CONTENT_VI,
		R.string.MAIN_CONTENT_TC,
		R.string.MAIN_CONTENT_LATAM,
		R.string.MAIN_CONTENT_SC
		};

	static int[] disagreeIds = {
		R.string.DISAGREE_EN,
		R.string.DISAGREE_FR,
		R.string.DISAGREE_DE,
		R.string.DISAGREE_ES,
		R.string.DISAGREE_IT,
		R.string.DISAGREE_BR,
		R.string.DISAGREE_RU,
		R.string.DISAGREE_TR,
		R.string.DISAGREE_PL,
		R.string.DISAGREE_RO,
		R.string.DISAGREE_JP,
		R.string.DISAGREE_KR,
		R.string.DISAGREE_AR,
		R.string.DISAGREE_TH,
		R.string.DISAGREE_ID,
		R.string.DISAGREE_VI,
		R.string.DISAGREE_TC,
		R.string.DISAGREE_LATAM,
		R.string.DISAGREE_SC
		};

	private static int[] disclaimerIds = {
		R.string.DISCLAIMER_EN,
		R.string.DISCLAIMER_FR,
		R.string.DISCLAIMER_DE,
		R.string.DISCLAIMER_ES,
		R.string.DISCLAIMER_IT,
		R.string.DISCLAIMER_BR,
		R.string.DISCLAIMER_RU,
		R.string.DISCLAIMER_TR,
		R.string.DISCLAIMER_PL,
		R.string.DISCLAIMER_RO,
		R.string.DISCLAIMER_JP,
		R.string.DISCLAIMER_KR,
		R.string.DISCLAIMER_AR,
		R.string.DISCLAIMER_TH,
		R.string.DISCLAIMER_ID,
		R.string.DISCLAIMER_VI,
		R.string.DISCLAIMER_TC,
		R.string.DISCLAIMER_LATAM,
		R.string.DISCLAIMER_SC
		};

	static int[] agreeIds = {
		R.string.AGREE_EN,
		R.string.AGREE_FR,
		R.string.AGREE_DE,
		R.string.AGREE_ES,
		R.string.AGREE_IT,
		R.string.AGREE_BR,
		R.string.AGREE_RU,
		R.string.AGREE_TR,
		R.string.AGREE_PL,
		R.string.AGREE_RO,
		R.string.AGREE_JP,
		R.string.AGREE_KR,
		R.string.AGREE_AR,
		R.string.AGREE_TH,
		R.string.AGREE_ID,
		R.string.AGREE_VI,
		R.string.AGREE_TC,
		R.string.AGREE_LATAM,
		R.string.AGREE_SC
		};

	public static int[] cannotGoBackIds = {
		R.string.DISCLAIMER_CANNOT_GO_BACK_EN,
		R.string.DISCLAIMER_CANNOT_GO_BACK_FR,
		R.string.DISCLAIMER_CANNOT_GO_BACK_DE,
		R.string.DISCLAIMER_CANNOT_GO_BACK_ES,
		R.string.DISCLAIMER_CANNOT_GO_BACK_IT,
		R.string.DISCLAIMER_CANNOT_GO_BACK_BR,
		R.string.DISCLAIMER_CANNOT_GO_BACK_RU,
		R.string.DISCLAIMER_CANNOT_GO_BACK_TR,
		R.string.DISCLAIMER_CANNOT_GO_BACK_PL,
		R.string.DISCLAIMER_CANNOT_GO_BACK_RO,
		R.string.DISCLAIMER_CANNOT_GO_BACK_JP,
		R.string.DISCLAIMER_CANNOT_GO_BACK_KR,
		R.string.DISCLAIMER_CANNOT_GO_BACK_AR,
		R.string.DISCLAIMER_CANNOT_GO_BACK_TH,
		R.string.DISCLAIMER_CANNOT_GO_BACK_ID,
		R.string.DISCLAIMER_CANNOT_GO_BACK_VI,
		R.string.DISCLAIMER_CANNOT_GO_BACK_TC,
		R.string.DISCLAIMER_CANNOT_GO_BACK_LATAM,
		R.string.DISCLAIMER_CANNOT_GO_BACK_SC
		};

	/**
	 * Only the first five languages have a code, and their order matches the first five array
	 * entries; for example "de" gives index 2, the _DE strings. A device language that matches
	 * none of them leaves languageIndex at 0.
	 */
	private static String[] languageCodes = {"en", "fr", "de", "es", "it"};

	/**
	 * Set to this activity in onCreate; the skip branch starts Start and finishes through it.
	 */
	ActivityDisclaimer self = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The context must be set before initialize and before getContext is read on the next
        // lines.
        AndroidWrapper.setContext(this);
		AndroidWrapper.initialize();
		packageName = AndroidWrapper.getContext().getPackageName();
		AndroidWrapper.getBoolean("save_game_language_first_launch", false, packageName);
		AndroidWrapper.getBoolean("save_game_language_dont_show_again", false, packageName);
		// Detect game language
		languageIndex = 0;
		// The comparison below is exact and case-sensitive against the lowercase codes.
		String lang = AndroidWrapper.getLanguage();
		String cntry = AndroidWrapper.getCountry();
		for (int i = 0; i < languageCodes.length; i++)
		{
			if (lang.equals(languageCodes[i]))
			{
				languageIndex = i;
			}
			// An index past the coded languages falls back to English
			if (languageIndex >= languageCodes.length)
			{
				languageIndex = 0;
			}
		}
		
		// Chinese overrides the loop result. A country containing TW or HK gives 16 (_TC), and any
		// other country gives 18 (_SC); for example, lang "zh" with country "HK" gives 16.
		if (lang.contains("ZH")||lang.contains("zh"))
		{
			if (cntry.contains("TW")||cntry.contains("tw")||cntry.contains("HK")||cntry.contains("hk")) {
				languageIndex = chineseTraditionalIndex;
			} else {
				languageIndex = chineseSimplifiedIndex;
			}
		}
		
		self = this;
		// When the saved flag is true, the activity launches Start by explicit component and
		// finishes itself, so no dialog is built and Back does not return here.
		boolean isDontShowDialog = AndroidWrapper.getBoolean("save_game_language_dont_show_dialog", false, packageName);
		if (isDontShowDialog)
		{
			// The class name is the package name plus ".Start", so Start must sit in the app's
			// root package.
			ComponentName comp = new ComponentName(AndroidWrapper.getContext().getPackageName(),
													AndroidWrapper.getContext().getPackageName() + ".Start");
			Intent intent = new Intent();
			intent.setComponent(comp);
			self.startActivity(intent);
			self.finish();
		} else {
			
			TextView tv = new TextView(this);
			tv.setText(getResources().getString(disclaimerIds[languageIndex]));
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(30);
			tv.setBackgroundColor(Color.GRAY);
			tv.setTextColor(Color.WHITE);
			
			// The builder only collects values; the layout code below reads them back to fill the
			// views.
			SimpleDialogBuilder builder = new SimpleDialogBuilder(this);
			builder.title = getResources().getString(disclaimerIds[languageIndex]);
			builder.message = getResources().getString(mainContentIds[languageIndex]);
			// Languages without a code of their own use the English links
			builder.languageCode = languageIndex < languageCodes.length ? languageCodes[languageIndex] : languageCodes[0];
			// Copied onto the dialog after the layout is set up.
			builder.cancelable = false;
			builder.positiveButtonText = getResources().getString(agreeIds[languageIndex]);
			builder.positiveButtonListener = new AgreeClickListener(this);
			// The disagree text and listener are prepared but not attached to the dialog
			getResources().getString(disagreeIds[languageIndex]);
			new FinishClickListener(this);

			// The inflater and the dialog both use the builder's context.
			LayoutInflater inflater = (LayoutInflater) builder.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			BackCancelDialog dialog = new BackCancelDialog(builder.context, R.style.Theme_Dialog);
			View layout = inflater.inflate(R.layout.custom_alert_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The full-screen flag together with a match-parent window layout makes the dialog
			// cover the whole screen.
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			if (builder.title != null) {
				// Alignment follows the raw device language rather than languageIndex. "ar" is not
				// in languageCodes, so the text shown is the index-0 entry, laid out right-aligned
				// with RTL direction.
				if (AndroidWrapper.getLanguage().equals("ar")) {
					((TextView) layout.findViewById(R.id.title_dialog)).setGravity(Gravity.RIGHT);
					((TextView) layout.findViewById(R.id.title_dialog)).setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
				}
				((TextView) layout.findViewById(R.id.title_dialog)).setText(builder.title);
			} else {
				// With no title, the whole title block is removed from the layout, not just left
				// empty.
				layout.findViewById(R.id.dialog_layout_title).setVisibility(View.GONE);
			}

			// The message is plain text followed by one link per line
			int linkStart = builder.message.indexOf("<a href=");
			// The text before the first anchor becomes the main message. The resource must contain
			// "<a href=", since indexOf returning -1 would make substring throw.
			String messageText = builder.message.substring(0, linkStart);
			String message = builder.message;
			// Each line keeps its own text; its address comes from the wrapper below
			String[] linkParts = message.substring(linkStart, message.length() - 1).replaceAll("<a href=\"[^\"]*", "").split("\n");
			if (builder.message != null) {
				if (AndroidWrapper.getLanguage().equals("ar")) {
					((TextView) layout.findViewById(R.id.tv_dialog_message_content)).setGravity(Gravity.RIGHT);
					((TextView) layout.findViewById(R.id.tv_dialog_message_content)).setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
					((TextView) layout.findViewById(R.id.tv_dialog_message_content_link_1)).setGravity(Gravity.RIGHT);
					((TextView) layout.findViewById(R.id.tv_dialog_message_content_link_1)).setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
				}
				((TextView) layout.findViewById(R.id.tv_dialog_message_content))
						.setText(Html.fromHtml(messageText.replace("\n", "<br>")));
				// Rebuilds a full anchor from the wrapper's address for this language and the
				// remaining `">text</a>`, giving `<a href="URL">Terms</a>`. Rows 1 to 4 read
				// linkParts[0] to [3], so the message needs at least four link lines.
				String link1 = "<a href=\"" + AndroidWrapper.getFirstLinkUrl(builder.languageCode) + linkParts[0];
				((TextView) layout.findViewById(R.id.tv_dialog_message_content_link_1)).setText(Html.fromHtml(link1));
				((TextView) layout.findViewById(R.id.tv_dialog_message_content_link_1))
						.setMovementMethod(LinkMovementMethod.getInstance());
				String link2 = "<a href=\"" + AndroidWrapper.getSecondLinkUrl(builder.languageCode) + linkParts[1];
				((TextView) layout.findViewById(R.id.tv_dialog_message_content_link_2)).setText(Html.fromHtml(link2));
				((TextView) layout.findViewById(R.id.tv_dialog_message_content_link_2))
						.setMovementMethod(LinkMovementMethod.getInstance());
				String link3 = "<a href=\"" + AndroidWrapper.getThirdLinkUrl(builder.languageCode) + linkParts[2];
				((TextView) layout.findViewById(R.id.tv_dialog_message_content_link_3)).setText(Html.fromHtml(link3));
				((TextView) layout.findViewById(R.id.tv_dialog_message_content_link_3))
						.setMovementMethod(LinkMovementMethod.getInstance());
				String link4 = "<a href=\"" + AndroidWrapper.getFourthLinkUrl(builder.languageCode) + linkParts[3];
				((TextView) layout.findViewById(R.id.tv_dialog_message_content_link_4)).setText(Html.fromHtml(link4));
				((TextView) layout.findViewById(R.id.tv_dialog_message_content_link_4))
						.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				layout.findViewById(R.id.tv_dialog_message_content).setVisibility(View.GONE);
				layout.findViewById(R.id.tv_dialog_message_content_link_1).setVisibility(View.GONE);
			}

			// With no button text, the positive button is hidden entirely.
			if (builder.positiveButtonText != null) {
				((Button) layout.findViewById(R.id.btn_dialog_positive)).setText(builder.positiveButtonText);
				if (builder.positiveButtonListener != null) {
					((Button) layout.findViewById(R.id.btn_dialog_positive)).setOnClickListener(new SimplePositiveListener(builder, dialog));
				}
				layout.findViewById(R.id.btn_dialog_positive).setVisibility(View.VISIBLE);
			} else {
				layout.findViewById(R.id.btn_dialog_positive).setVisibility(View.GONE);
			}
			// The icon is always hidden in this dialog.
			layout.findViewById(R.id.dialog_icon).setVisibility(View.GONE);
			dialog.cancelable = builder.cancelable;
			dialog.setContentView(layout);
			// Back and other keys are handled by DisclaimerKeyListener, because the dialog was
			// made non-cancelable above.
			dialog.setOnKeyListener(new DisclaimerKeyListener(this));
		    dialog.show();
		}
    }
}
