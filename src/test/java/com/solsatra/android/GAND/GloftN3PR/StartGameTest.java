/*
 * Starts StartGame under Robolectric and checks the intent it launches and the screen and canvas
 * sizes the launcher leaves in MIDlet's static fields. The last two tests drive
 * MultiScreenLauncher directly, with a screen size of their choosing, under the single-axis
 * alignment flags. ScreenSettings fields are static and shared by every test.
 */
package com.solsatra.android.GAND.GloftN3PR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import com.solsatra.android.wrapper.MultiScreenLauncher;
import com.solsatra.android.wrapper.ScreenSettings;
import javax.microedition.midlet.MIDlet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.solsatra.android.HostTestRunner;
import org.robolectric.annotation.Config;

@RunWith(HostTestRunner.class)
public class StartGameTest {

    @After
    public void tearDown() {
        // Puts back the flags and orientation that the tests change, because these statics outlive
        // each test and would change the canvas the next one gets.
        ScreenSettings.singleAxisAlign = ScreenSettings.singleAxisAlignAlt = false;
        ScreenSettings.orientation = "sensorLandscape";
    }

    /** Portrait screen of the default device: measured, swapped to landscape, game started. */
    @Test
    public void launchesTheGameActivityWithTheCallersExtras() {
        Intent start = new Intent().putExtra("IS_FULL", true).putExtra("pn_data_bundle", new Bundle());
        StartGame game = Robolectric.buildActivity(StartGame.class, start).setup().get();
        // Runs what setup left queued on the main looper before the started intent and the sizes
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent launched = shadowOf(game).getNextStartedActivity();
        assertEquals("com.solsatra.android.GAND.GloftN3PR.GloftN3PR", launched.getComponent().getClassName());
        assertEquals(0x0b, launched.getIntExtra("SCREEN_ORIENTATION", 0));
        assertTrue(launched.getBooleanExtra("IS_FULL", false));
        assertTrue(launched.getBooleanExtra("START_FROM_PUSH", false));
        // The default device is portrait, but MIDlet.screenWidth equals the view's height, so the
        // launcher swaps the sides to landscape before choosing the canvas.
        assertTrue(game.gameView.getHeight() > game.gameView.getWidth());
        // full screen, no title bar: the launcher measures the whole screen
        assertEquals(game.getResources().getDisplayMetrics().heightPixels, MIDlet.screenWidth);
        assertEquals(game.gameView.getHeight(), MIDlet.screenWidth);
        assertEquals(game.gameView.getWidth(), MIDlet.screenHeight);
        // With both alignment flags off, the expected canvas is 800x480.
        assertEquals(800, MIDlet.canvasWidth);
        assertEquals(480, MIDlet.canvasHeight);
        // StartGame finishes itself once it has started the game activity.
        assertTrue(game.isFinishing());
    }

    /** With table alignment a 1280x720 screen gets the table's 854x480 canvas. */
    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public void alignsTheCanvasWithTheTableRowOfTheScreen() {
        ScreenSettings.singleAxisAlign = true;
        // The activity supplies the launcher's context; the screen size comes from the launchGame
        // arguments, not from the device.
        StartGame game = Robolectric.buildActivity(StartGame.class, new Intent()).setup().get();
        // Only the constructor's effects are wanted, since its reference is dropped and launchGame
        // is called statically.
        new MultiScreenLauncher(game, 0.01F, new String[0], new String[0], "com.solsatra.android.GAND.GloftN3PR");
        MultiScreenLauncher.launchGame(game.getPackageManager(), 1280, 720);
        assertEquals(854, MIDlet.canvasWidth);
        assertEquals(480, MIDlet.canvasHeight);
        // The screen width stays the real 1280 while the canvas takes the table's size.
        assertEquals(1280, MIDlet.screenWidth);
    }

    /** With the Alt tables too, a portrait 1080x2160 screen that only they list gets their 480x800 canvas. */
    @Test
    @Config(qualifiers = "w1080dp-h2160dp-port-mdpi")
    public void alignsWithTheAltTableWhenOnlyItHasTheScreen() {
        ScreenSettings.singleAxisAlign = ScreenSettings.singleAxisAlignAlt = true;
        StartGame game = Robolectric.buildActivity(StartGame.class, new Intent()).setup().get();
        // Set after the activity is built and before the launcher is made; tearDown restores
        // sensorLandscape.
        ScreenSettings.orientation = "portrait";
        new MultiScreenLauncher(game, 0.01F, new String[0], new String[0], "com.solsatra.android.GAND.GloftN3PR");
        MultiScreenLauncher.launchGame(game.getPackageManager(), 1080, 2160);
        assertEquals(480, MIDlet.canvasWidth);
        assertEquals(800, MIDlet.canvasHeight);
    }
}
