package com.solsatra.android.GAND.GloftN3PR;

import com.solsatra.android2d.service.ServiceManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Random;
import java.util.Set;

import javax.microedition.midlet.MIDlet;

/**
 * The game canvas. Its thread runs the game loop: once a frame the touch controller turns
 * touches into key presses, and the frame is painted. It holds the game state the touch
 * controller reads and the keys it presses.
 */
public class DrawUtil extends javax.microedition.lcdui.Canvas implements Runnable
{
    /** -1 until startApp starts the loop; -1 again ends it. */
    static int appState = -1;
    static int canvasWidth, canvasHeight;
    static Random random;
    static javax.microedition.lcdui.Display display;
    static ServiceManager serviceManager;

    static int gameState = -1;
    static int previousGameState = -1;
    static Gameplay player;
    static boolean confirmMode;
    static int confirmChoice;
    static boolean needsRepaint;
    static int selectedMenuItem;
    static int menuPage;
    static int menuScroll;
    static int menuItemCount;
    /** Per menu entry; the sign bit means the entry has no touch box. */
    static int[] menuItemFlags = new int[20];
    /** Per menu entry on screen: x, y, width, height. */
    static int[][] menuItemRects = new int[20][4];
    static int confirmType;
    static TileMap[] hudSprites = new TileMap[90];
    static TileMap[] interfaceSprites = new TileMap[2];
    static boolean compactSoftKeys;
    static boolean hashKeyShown;
    static boolean dpadShown;
    static int dialogTextId;
    static int leftSoftKey = -1;
    static int rightSoftKey = -1;
    static boolean controlsLocked;
    static int remainingCount;
    static boolean overlayShown;

    /** Keys held down now, and the last key pressed. */
    static final Set<Integer> keysDown = Collections.synchronizedSet(new HashSet<Integer>());
    static int lastKeyPressed;

    private volatile boolean paused;

    DrawUtil(MIDlet midlet, javax.microedition.lcdui.Display display) {
        DrawUtil.display = display;
    }

    /** Loads what the game needs before its loop starts (GameConfig.prepareOnStart). */
    static void prepare() {
        resetKeys();
    }

    public void run() {
        TouchMenuController touch = TouchMenuController.getInstance(this);
        long last = System.currentTimeMillis();
        while (appState >= 0 && GloftN3PR.dw == this) {
            long now = System.currentTimeMillis();
            Game.frameTime = (int) (now - last);
            last = now;
            if (!paused) {
                touch.update();
                repaint();
            }
            try {
                Thread.sleep(LayoutConstants.frameMillis);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    void resume() {
        paused = false;
    }

    void pause() {
        paused = true;
    }

    @Override
    protected void paint(javax.microedition.lcdui.Graphics g) {
        Game.graphics = g;
    }

    @Override
    protected void pointerPressed(int x, int y) {
        touch(x, y, 0);
    }

    @Override
    protected void pointerDragged(int x, int y) {
        touch(x, y, 2);
    }

    @Override
    protected void pointerReleased(int x, int y) {
        touch(x, y, 1);
    }

    private static void touch(int x, int y, int state) {
        TouchMenuController.lastX = x;
        TouchMenuController.lastY = y;
        TouchMenuController.itemTouchState = state;
    }

    @Override
    protected void keyPressed(int key) {
        lastKeyPressed = key;
        keysDown.add(key);
    }

    @Override
    protected void keyReleased(int key) {
        keysDown.remove(key);
    }

    static void resetKeys() {
        keysDown.clear();
    }

    static boolean isLargeScreen() {
        return MIDlet.screenInches >= 7;
    }

    /** X of an anchored element; the layout is made for this screen, so x is kept. */
    static int alignX(int anchor, int x) {
        return x;
    }

    /** Y of an element; the layout is made for this screen, so y is kept. */
    static int adjustY(int y) {
        return y;
    }

    static int getScreenWidth() {
        return canvasWidth;
    }

    /** Push notification hooks: the game keeps no push data. */
    public static void track(Hashtable data) {
    }

    /** The game was opened from a push: event 51917 with its infopush id and 1 for a launch, 0 for a resume. */
    public static void trackLaunch(Hashtable data) {
        AnalyticsEvents.track(51917, "broadcast_id", data.get("infopush"), "launch_type", data.get("pn_launch_game"));
    }

    public static void flush() {
    }
}
