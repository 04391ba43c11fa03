/*
 * Checks GameLoader on a bare activity. Its constructor applies the language in the static
 * languageCode to the activity's resources, sets SessionFlags.loadingActive, fills the static
 * error texts and shows a LoadingDialog with a 100-step bar. notifyResult then closes the dialog
 * and flips the session flags once the main looper has run.
 */
package com.solsatra.android.GAND.GloftN3PR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** GameLoader shows its loading dialog in the chosen language, caches its error texts and ends on a result. */
@RunWith(RobolectricTestRunner.class)
public class GameLoaderTest {

    @Test
    public void theLoadingDialogShowsUntilTheResultAndTheErrorTextsAreCached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Locale before = Locale.getDefault();
        // The field is static and the constructor changes the locale, so the finally block
        // restores both for the tests that follow.
        GameLoader.languageCode = "de";
        try {
            GameLoader loader = new GameLoader(activity, false);
            assertEquals("de", activity.getResources().getConfiguration().locale.getLanguage());
            assertTrue(SessionFlags.loadingActive);
            assertEquals("The data could not be read.", GameLoader.ioErrorMessage);
            assertEquals("An error occurred.", GameLoader.exceptionMessage);
            assertEquals("Network error.", GameLoader.networkErrorMessage);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(100, ((LoadingDialog) dialog).progressBar.getMax());

            loader.notifyResult(new LoadResult());
            // The dismissal only becomes visible after the main looper runs the work queued by
            // notifyResult.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(SessionFlags.loadingActive);
            assertFalse(dialog.isShowing());
            assertTrue(GameLoader.isDismissed);
            assertTrue(SessionFlags.dismissFlag);
        } finally {
            GameLoader.languageCode = null;
            Locale.setDefault(before);
        }
    }
}
