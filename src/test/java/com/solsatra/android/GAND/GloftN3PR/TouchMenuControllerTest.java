/*
 * Drives TouchMenuController through DrawUtil's pointer calls and reads the keys it produces from
 * DrawUtil's static fields. setUp runs one update with gameState -1, then clears the held keys and
 * the last key, and installs an interface sprite whose frames all hold one 40x30 module, which
 * gives the soft keys a known size. Each frame() feeds one pointer event and then one update, so
 * the tests count updates to check when a key is sent and let go.
 */
package com.solsatra.android.GAND.GloftN3PR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import com.solsatra.android.HostTestRunner;
import org.junit.runner.RunWith;

/** Touches on the game canvas come out of the touch controller as key presses and releases. */
@RunWith(HostTestRunner.class)
public class TouchMenuControllerTest {

    private DrawUtil canvas;
    private TouchMenuController touch;

    @Before
    public void setUp() {
        javax.microedition.midlet.MIDlet.screenInches = 5; // a phone, not a large screen
        canvas = new DrawUtil(null, null);
        touch = TouchMenuController.getInstance(canvas);
        // This update comes before the clearing below, so anything it sends is wiped as well.
        DrawUtil.gameState = -1;
        touch.update();
        DrawUtil.keysDown.clear();
        DrawUtil.lastKeyPressed = 0;
        // the interface sprite whose frames size the soft keys: one 40x30 module each
        TileMap sprite = new TileMap();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // moduleData holds encoded image bytes, so a blank 40x30 bitmap is compressed to PNG to
        // make a module of that size.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        sprite.moduleData = new byte[][][] {{png.toByteArray()}};
        // All 93 entries share one array, so whichever frame the soft keys use gives the same
        // module.
        sprite.frames = new short[93][];
        Arrays.fill(sprite.frames, new short[] {0, 0, 0});
        DrawUtil.interfaceSprites[1] = sprite;
    }

    /**
     * action uses the MotionEvent codes: 0 is a press, 2 a drag, and anything else a release.
     */
    private void frame(int x, int y, int action) {
        if (action == 0) {
            canvas.pointerPressed(x, y);
        } else if (action == 2) {
            canvas.pointerDragged(x, y);
        } else {
            canvas.pointerReleased(x, y);
        }
        touch.update();
    }

    @Test
    public void aMenuEntryIsSelectedOnPressAReleaseOnAnotherEntrySendsNothingAndTheSoftKeySendsBack() {
        DrawUtil.gameState = 8;
        DrawUtil.menuPage = 1;
        DrawUtil.menuItemCount = 2;
        DrawUtil.menuItemRects[0] = new int[] {0, 0, 100, 100};
        DrawUtil.menuItemRects[1] = new int[] {200, 0, 100, 100};
        // Lets the controller take up the menu state before the first touch.
        touch.update();
        frame(250, 50, 0);
        // The press at (250, 50) lies in the second entry's rectangle, which starts at x 200.
        assertEquals(5, DrawUtil.selectedMenuItem);
        // Releasing over the first entry, not the pressed one, sends no key even after a further
        // update.
        frame(50, 50, 1);
        touch.update();
        assertEquals(0, DrawUtil.lastKeyPressed);

        // right soft key: the 40x30 frame widened by 5 and 15 at the bottom right corner; it
        // fires on the second frame after the release
        frame(UiLayout.rightSoftKeyX - 20, UiLayout.rightSoftKeyY - 20, 0);
        frame(UiLayout.rightSoftKeyX - 20, UiLayout.rightSoftKeyY - 20, 1);
        touch.update();
        assertEquals(0, DrawUtil.lastKeyPressed);
        touch.update();
        assertEquals(-7, DrawUtil.lastKeyPressed);
    }

    @Test
    public void theStickHoldsOneDirectionAtATimeAndTheButtonsFollowThePlayersControls() {
        DrawUtil.gameState = 20;
        DrawUtil.player = new Gameplay();
        DrawUtil.player.altControl = true;
        Gameplay.selectedTarget = -1;
        touch.update();

        // A press at (205, 372) holds '6'; the drag to (105, 472), 100 left and 100 down, replaces
        // it with '8' rather than adding '8'.
        frame(205, 372, 0);
        assertTrue(DrawUtil.keysDown.contains((int) '6'));
        frame(105, 472, 2);
        assertTrue(DrawUtil.keysDown.contains((int) '8'));
        assertFalse(DrawUtil.keysDown.contains((int) '6'));
        frame(105, 472, 1);
        // One more update after the release empties the held keys.
        touch.update();
        assertTrue(DrawUtil.keysDown.isEmpty());

        // the action button's touch key becomes '3' under the alternate controls, held while touched
        frame(UiLayout.actionButtonX + 10, UiLayout.actionButtonY + 10, 0);
        assertTrue(DrawUtil.keysDown.contains((int) '3'));
        frame(UiLayout.actionButtonX + 10, UiLayout.actionButtonY + 10, 1);
        assertFalse(DrawUtil.keysDown.contains((int) '3'));

        // the fire button is a tap: '0' on release, let go a frame later
        frame(UiLayout.fireButtonX + 50, UiLayout.fireButtonY + 50, 0);
        assertFalse(DrawUtil.keysDown.contains((int) '0'));
        frame(UiLayout.fireButtonX + 50, UiLayout.fireButtonY + 50, 1);
        // The key is set on the release frame itself, with no extra update in between.
        assertEquals('0', DrawUtil.lastKeyPressed);
        touch.update();
        assertTrue(DrawUtil.keysDown.isEmpty());
    }
}
