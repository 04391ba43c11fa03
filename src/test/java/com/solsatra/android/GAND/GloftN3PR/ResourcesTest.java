/*
 * Checks that the app's packaged resources keep their build settings under Robolectric. Four
 * boolean switches must hold fixed values. The raw content file, read as "key: value" lines, must
 * carry an SMSDemoTime between 10000 and 500000 and a non-empty MIDlet-Name.
 */
package com.solsatra.android.GAND.GloftN3PR;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import org.robolectric.RuntimeEnvironment;
import java.io.InputStream;
import java.util.Scanner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theLicenceAndTrialSwitchesStayInForce() {
        Resources res = context.getResources();
        // Three of these switches are looked up by R.integer ids but read with getBoolean, so the
        // test relies on those resources resolving as booleans.
        assertTrue(res.getBoolean(R.integer.is_use_piracy));
        assertFalse(res.getBoolean(R.integer.is_unlimit_trial_time));
        assertFalse(res.getBoolean(R.bool.use_disable_demo_time_and_trials));
        assertTrue(res.getBoolean(R.integer.jad_content_move_to_res_raw_content_txt));
    }

    @Test
    public void theAppPropertiesHoldADemoTimeTheLaunchAccepts() throws Exception {
        try (InputStream in = context.getResources().openRawResource(R.raw.content);
                Scanner lines = new Scanner(in, "UTF-8")) {
            // Starting at -1 makes the range check fail when the key never appears; a repeated key
            // overwrites the earlier value.
            long demoTime = -1;
            boolean named = false;
            while (lines.hasNextLine()) {
                // The limit of 2 keeps any further colons inside the value. Only the value is
                // trimmed, so a key must match with no surrounding spaces.
                String[] pair = lines.nextLine().split(":", 2);
                if (pair[0].equals("SMSDemoTime")) demoTime = Long.parseLong(pair[1].trim());
                if (pair[0].equals("MIDlet-Name")) named = !pair[1].trim().isEmpty();
            }
            assertTrue(demoTime >= 10000 && demoTime <= 500000);
            assertTrue(named);
        }
    }
}
