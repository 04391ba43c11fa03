/*
 * Robolectric tests of the disclaimer activity. A first launch shows a dialog with four policy
 * links built from AndroidWrapper's URLs in the device language. Agreeing starts Start and
 * finishes the activity, and a later launch skips the dialog. Back shows a toast only. Each test
 * reads the static languageIndex that the locale qualifier sets.
 */
package com.solsatra.android.GAND.GloftN3PR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import com.solsatra.android.HostTestRunner;
import com.solsatra.android.wrapper.AndroidWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostTestRunner.class)
public class ActivityDisclaimerTest {

    private static final String START = "com.solsatra.android.GAND.GloftN3PR.Start";

    @Test
    public void agreeGoesOnToStartAndIsNotAskedAgain() {
        ActivityDisclaimer first = Robolectric.buildActivity(ActivityDisclaimer.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The default locale gives index 0, which pairs with the "en" URLs below.
        assertEquals(0, ActivityDisclaimer.languageIndex);
        int[] links = { R.id.tv_dialog_message_content_link_1, R.id.tv_dialog_message_content_link_2,
                R.id.tv_dialog_message_content_link_3, R.id.tv_dialog_message_content_link_4 };
        String[] urls = { AndroidWrapper.getFirstLinkUrl("en"), AndroidWrapper.getSecondLinkUrl("en"),
                AndroidWrapper.getThirdLinkUrl("en"), AndroidWrapper.getFourthLinkUrl("en") };
        String[] names = { "Privacy Policy", "Cookies Policy", "Terms of Use", "End User License Agreement" };
        for (int i = 0; i < links.length; i++) {
            TextView link = (TextView) dialog.findViewById(links[i]);
            URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
            // The first URLSpan of each link must carry the matching policy URL, and the visible
            // text must be its name.
            assertEquals(urls[i], spans[0].getURL());
            assertEquals(names[i], link.getText().toString());
        }
        // Only the popup that offers a second choice shows the negative button
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_dialog_negative).getVisibility());

        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(START, shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // Clears the latest dialog so the null check below sees only what the second activity
        // shows; the agreement from the first launch must carry over.
        ShadowDialog.reset();
        ActivityDisclaimer second = Robolectric.buildActivity(ActivityDisclaimer.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(START, shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    @Test
    @Config(qualifiers = "it")
    public void anItalianPhoneGetsTheItalianDisclaimerAndLinks() {
        Robolectric.buildActivity(ActivityDisclaimer.class).setup();
        // The "it" qualifier must give index 4.
        assertEquals(4, ActivityDisclaimer.languageIndex);
        TextView link = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message_content_link_1);
        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
        assertEquals(AndroidWrapper.getFirstLinkUrl("it"), spans[0].getURL());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void backShowsTheCannotGoBackMessageAndKeepsTheDialog() {
        ActivityDisclaimer activity = Robolectric.buildActivity(ActivityDisclaimer.class).setup().get();
        // The zh-rTW qualifier must give index 16.
        assertEquals(16, ActivityDisclaimer.languageIndex);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both down and up are sent, as a real press would be; idling the main looper lets the
        // posted toast appear before it is read.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.DISCLAIMER_CANNOT_GO_BACK_TC), ShadowToast.getTextOfLatestToast());
        // The dialog stays open and the activity keeps running, so Back cannot skip the agreement.
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
