/*
 * Drives the GloftN3PR activity through launch, pause, resume, teardown and relaunch. It checks
 * the static state that the game and its touch handling publish: MIDlet.current, DrawUtil's app
 * state and key fields, and TouchMenuController's selection. The game runs on its own thread, so
 * the test polls with waitFor rather than asserting straight after each event.
 */
package com.solsatra.android.GAND.GloftN3PR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.util.concurrent.Callable;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;
import com.solsatra.android.HostTestRunner;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Launch, pause, resume and quit the game activity; touches on its screen reach the game as keys. */
@RunWith(HostTestRunner.class)
public class GameActivityTest {

    /**
     * Polls every 10 ms for up to 30 s and fails with "timed out" once the deadline passes.
     * Exceptions from call() propagate to the test.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !done.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Touches the centre of the view's current size, with down time and event time both set to
        // now.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    private static ActivityController<GloftN3PR> launch() {
        // setup() takes the activity through create, start and resume, with the IS_DEMO extra set
        // to "demo".
        return Robolectric.buildActivity(GloftN3PR.class, new Intent().putExtra("IS_DEMO", "demo")).setup();
    }

    @Test
    public void theGameRunsPausesResumesAndQuitsAndStartsAgain() throws Exception {
        // started without the screen launcher: the default 800x480 canvas fills the view
        javax.microedition.lcdui.Canvas.setScale(1, 1);
        // Along with setScale and setVirtualSize, this resets static Canvas sizing that another
        // test may have changed: scale 1, an empty viewport, and an 800x480 virtual size.
        javax.microedition.lcdui.Canvas.setViewport(0, 0, 0, 0);
        javax.microedition.lcdui.Canvas.setVirtualSize(800, 480);
        // Nulling Game.graphics before launch lets waitFor detect the moment the running game sets
        // it again.
        DrawUtil.gameState = 4;
        Game.graphics = null;
        ActivityController<GloftN3PR> game = launch();
        assertSame(game.get(), MIDlet.current);
        assertEquals("1.0.0", MIDlet.version);
        assertEquals(0, DrawUtil.appState);
        assertEquals(800, GameConfig.screenWidth);
        assertEquals(480, DrawUtil.canvasHeight);
        View screen = ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(screen instanceof javax.microedition.lcdui.Display);
        // full screen, no title bar over the canvas
        assertEquals(game.get().getResources().getDisplayMetrics().heightPixels, screen.getHeight());
        // Touches are sent only after the game has set its graphics, so they reach a running game.
        waitFor(() -> Game.graphics != null);

        // a tap on the title screen (one box over the whole screen) sends the select key
        DrawUtil.lastKeyPressed = 0;
        touch(screen, MotionEvent.ACTION_DOWN);
        // Touch-down only selects box 0. Key 53 is sent on the following touch-up.
        waitFor(() -> TouchMenuController.selectedIndex == 0);
        touch(screen, MotionEvent.ACTION_UP);
        waitFor(() -> DrawUtil.lastKeyPressed == 53);
        // After the key, the selection returns to -1 and 53 is no longer held in keysDown.
        waitFor(() -> TouchMenuController.selectedIndex == -1 && !DrawUtil.keysDown.contains(53));

        // While paused, a touch-down selects nothing, even after 300 ms.
        game.pause();
        touch(screen, MotionEvent.ACTION_DOWN);
        Thread.sleep(300);
        assertEquals(-1, TouchMenuController.selectedIndex);
        game.resume();
        // The touch given while paused is acted on once the activity resumes, with no new event
        // needed.
        waitFor(() -> TouchMenuController.selectedIndex == 0);
        // Released so that no selection stays held through the teardown.
        touch(screen, MotionEvent.ACTION_UP);

        // Full teardown sets appState to -1 and clears both MIDlet.current and GloftN3PR.dw.
        game.pause().stop().destroy();
        assertEquals(-1, DrawUtil.appState);
        assertNull(MIDlet.current);
        assertNull(GloftN3PR.dw);

        // A second launch in the same process gets appState 0 and a new dw, so teardown leaves the
        // static state ready for a restart.
        ActivityController<GloftN3PR> again = launch();
        assertEquals(0, DrawUtil.appState);
        assertNotNull(GloftN3PR.dw);
        again.pause().stop().destroy();
    }
}
