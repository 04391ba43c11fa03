/*
 * Turns touches into key presses for each screen named by DrawUtil.gameState. Each call to update
 * on the single instance from getInstance wipes its tables when the state changes, rebuilds the
 * touch regions for the new screen, then tests the static touch coordinates against them. Rows of
 * items act as on-screen buttons. The hitBoxes list mirrors menu rectangles and moves DrawUtil's
 * selection. The dragEntries list holds draggable areas, among them the gameplay stick, whose
 * offset from its center picks a direction key. Every key reaches the host through pressKey or
 * releaseKey, and taps marked by markItemPressed are released, and deferred actions fired, on
 * later updates.
 */
package com.solsatra.android.GAND.GloftN3PR;

/**
 * All touch input fields are public static, so any code can write them between updates. The layout
 * tables live on the one instance that getInstance keeps, so in practice both act as one shared
 * state.
 */
public final class TouchMenuController {
    // Index of the hit box currently pressed, -1 if none
    public static int selectedIndex;

    // Touch state flags
    public static boolean pointerPressed, pointerDragged, pointerReleased;

    /**
     * Receives every key event. pressKey and releaseKey are static and reach the owner only
     * through this field, which the constructor sets once.
     */
    private static DrawUtil host;
    /**
     * Created on the first getInstance call. Later calls return it and ignore their argument, so
     * the first DrawUtil passed in stays the host.
     */
    private static TouchMenuController instance;

    // Touch coordinates
    public static int lastX, lastY;

    // Alternate touch input, used instead of lastX/lastY/itemTouchState in game state 20
    public static int joystickMode;
    /**
     * These replace lastX and lastY wherever the code checks for joystickMode != 0 and gameState
     * 20. clearTouch resets both to -9999.
     */
    public static int joystickX, joystickY;
    /**
     * Uses the same codes as itemTouchState: -1 none, 0 or 2 pressed or dragged, 1 released.
     */
    public static int joystickTouchState;

    // Action pending (delayed key press)
    static boolean actionPending = false;

    // Soft key visibility
    public static boolean hasSoftKeys = false;
    /**
     * Right-side counterpart of hasSoftKeys. While it is set, updateSoftKeys builds a right-side
     * row; when it is clear, row 13 is made inactive.
     */
    public static boolean hasButtons = false;

    // Joystick thresholds
    private static int stickBase = GameConfig.screenHeight - 165;

    // 8-direction lookup table (per 8 octant)
    private static int[] joystickOctants = new int[]{
            '6', '9', '8', '8', '7', '4', '4', '1', '2', '2', '3', '6'
    };

    /**
     * Vertical center of the stick, used by findNearestItem. Both this and stickBase are fixed
     * when the class loads, from GameConfig.screenHeight, so a later height change does not move
     * them. With a height of 480, stickBase is 315 and this is 372.
     */
    private static int stickCenterY = TouchMenuController.stickBase + 57;

    // Joystick state
    private static boolean buttonActive = false;
    /**
     * Direction key last chosen by findNearestItem. It holds -1 when there is none, or -9999 when
     * the drag is inside the dead zone; update releases it when the stick is let go.
     */
    public static int linkedItem = -1;
    /**
     * Direction key currently held down by the continuous stick logic in update, or -1. It is
     * released before a different direction is pressed.
     */
    private static int lastStickKey = -1;
    /**
     * A value of 0 selects the continuous stick handling at the end of update, which presses and
     * releases keys while the stick is held. deactivateLinked fires a key only when this is
     * nonzero. Gameplay setup sets it to 0.
     */
    private static int stickMode = -1;

    // Touch action type (-1 = none, 0/2 = pressed or dragged, 1 = released)
    public static int itemTouchState = -1;

    // Key codes that are remapped in game state 20
    private static final int ITEM_JOY_TOUCH = 9999;
    /**
     * Rows 14, 15 and 16 of items carry 9999, 9998 and 9997. pressKey and releaseKey rewrite these
     * codes only while gameState is 20.
     */
    private static final int ITEM_JOY_X = 9998;
    private static final int ITEM_JOY_Y = 9997;

    // ===== Constants =====
    private static final int ITEM_ID_BASE = 10000;
    /**
     * Width and height of the stick's drag entry, which makes it a 370-pixel square.
     */
    private static final int DRAG_OFFSET_VALUE = 370;

    // State constants
    private static final int STATE_ACTIVE = 1;
    /**
     * Values of column 5 of an item row: 0 makes handleTouch skip the row, 1 is idle, and 2 is
     * held by the current touch.
     */
    private static final int STATE_HELD = 2;

    // ===== Joystick constants =====
    private static final int JOY_AXIS_LIMIT = 20;      // dead zone on both axes
    /**
     * joystickOctants holds three slots per quadrant. findNearestItem starts at 0 when both
     * offsets are non-negative, at 3 when only x is negative, at 6 when both are negative and at 9
     * when only y is negative.
     */
    private static final int JOY_OCTANT_CENTER = 6;     // base octant index offset
    private static final int JOY_OCTANT_EDGE = 3;       // cardinal direction octants
    /**
     * These limit 256 * (ay / ax) squared, as findNearestItem computes it. 54 is reached near a
     * slope of 0.46 and 1200 near 2.17, so the middle slot covers roughly 25 to 65 degrees within
     * a quadrant.
     */
    private static final int JOY_RATIO_DIAG_MIN = 54;
    private static final int JOY_RATIO_DIAG_MAX = 1200;

    /**
     * Number of five-int records in use in hitBoxes, capped at 20 by createHitBox. resetHitBoxes
     * sets it back to 0 without clearing the array.
     */
    private int hitBoxIndex;

    // Mode change tracking
    private int lastMode = -1;
    /**
     * lastOptimMode and lastSubMode are only ever set to -1, so the change test in update comes
     * down to comparing gameState with lastMode.
     */
    private int lastOptimMode = -1;
    private int lastSubMode = -1;
    private boolean modeChanged = true;

    // Press state per item
    private boolean[] pressedOnce = new boolean[14];
    /**
     * Set by markItemPressed. On its next call without a pending action, update releases every row
     * flagged in pressedOnce and clears this flag.
     */
    private boolean hasPressed = false;

    // Action pending state
    private int actionTimer = -1;
    /**
     * A value of 1 means the pending action presses the key of item row pendingAction. A value of
     * 2 means it presses pendingKeyCode from a hit box. update reads it when actionTimer runs out.
     */
    int actionType = 0;

    private boolean hasJoystickOverlay = false;
    /**
     * update runs each screen's touch handling only while this is negative. It counts down by one
     * on each update without a state change while it is 0 or more, and clearTouch sets it to -1.
     */
    private int lastKeyEvent = 0;
    /**
     * When set, the next update rebuilds the current screen's regions as if the state had changed,
     * but without the full reset, and then clears this flag.
     */
    boolean autoAction = false;

    // Menu item state: item[i][0..3]=rect, item[i][4]=keyCode, item[i][5]=state, item[i][6]=type, item[i][7]=delay
    public int[][] items = new int[][]{
            {-1, -1, -1, -1, 48, 0, 0, 0},
            {-1, -1, -1, -1, 49, 0, 0, 0},
            {-1, -1, -1, -1, 50, 0, 0, 0},
            {-1, -1, -1, -1, 51, 0, 0, 0},
            {-1, -1, -1, -1, 52, 0, 0, 0},
            {-1, -1, -1, -1, 53, 0, 0, 0},
            {-1, -1, -1, -1, 54, 0, 0, 0},
            {-1, -1, -1, -1, 55, 0, 0, 0},
            {-1, -1, -1, -1, 56, 0, 0, 0},
            {-1, -1, -1, -1, 57, 0, 0, 0},
            {-1, -1, -1, -1, 35, 0, 0, 0},
            {-1, -1, -1, -1, 42, 0, 0, 0},
            {-1, -1, -1, -1, -6, 0, 0, 0},
            {-1, -1, -1, -1, -7, 0, 0, 0},
            {-1, -1, -1, -1, 9999, 0, 0, 0},
            {-1, -1, -1, -1, 9998, 0, 0, 0},
            {-1, -1, -1, -1, 9997, 0, 0, 0}
    };

    /**
     * Row of items whose key a type-1 pending action presses. isActionItem compares against it.
     */
    private int pendingAction = -1;
    /**
     * Value written into the row's state column when a delayed item action fires with flag 2. Both
     * places that schedule such an action set it to STATE_ACTIVE.
     */
    private int actionKeyCode = -1;
    /**
     * When the delayed action fires, bit 1 makes it call clearTouch, bit 2 restores the row state
     * from actionKeyCode, and bit 4 marks the key for release on the next update. handleTouch sets
     * all three as 7.
     */
    private int pendingFlags = 0;
    /**
     * Row shown as pressed for a short time after a touch. setPressedItem sets the timer to 1, and
     * the next handleTouch call counts it down to 0 and clears the row, so isItemActive still
     * reports a tapped row during that span.
     */
    private int pressedItem = -1;
    private int pressedItemTimer = 0;

    // Hit boxes: 5 ints each {x, y, w, h, keyCode}
    private int[] hitBoxes = new int[100];
    /**
     * When above 0, a release on a hit box schedules its key through actionPending with this many
     * frames instead of pressing it at once. resetHitBoxes zeroes it, so builders set it after
     * their reset.
     */
    private int hitBoxReleaseOverride = 0;
    private int pendingKeyCode = 0;

    // Drag entries: [id, rect{x, y, w, h}, flags] — 20 items × 6 each
    private int[] dragEntries = new int[120];
    /**
     * Number of used slots in dragEntries, at most 20. Each entry is six ints: id, x, y, w, h and
     * flags. A state change sets this to 0, which drops the stick entry.
     */
    int entryCount = 0;

    // --- Touch/drag state ---
    private int dragState = -9999;
    /**
     * Latest coordinates handleDrag received, or -9999 when there is no touch. findNearestItem
     * measures the stick offset from putX and putY.
     */
    private int putX = -9999;
    /**
     * Anchor of the current drag. It is copied from putX and putY on the first contact, while the
     * offsets are still -9999.
     */
    private int getX = -9999;
    private int putY = -9999;
    private int getY = -9999;
    /**
     * Index of the entry under the touch, or -1. handleDrag resets it on each call that gets past
     * its early checks.
     */
    private int dragIndex = -1;
    /**
     * The dragIndex seen by the previous update. When the two differ and the old value was an
     * entry, update calls deactivateLinked.
     */
    private int lastDragIndex = -1;
    /**
     * Id, not slot index, of the entry a release landed on, or -1. update calls deactivateLinked
     * for it and then resets it to -1.
     */
    private int pendingDropIndex = -1;
    /**
     * Distance from the drag anchor to the current touch. A value of -9999 in either field means
     * no drag is anchored, and a release sets both back to -9999.
     */
    private int dragOffsetX = -9999;
    private int dragOffsetY = -9999;

    /**
     * lastX and lastY start at -9999, the value the code uses for "no touch". The host is stored
     * in a static field, not per instance.
     */
    private TouchMenuController(DrawUtil drawUtil) {
        host = drawUtil;
        lastX = -9999;
        lastY = -9999;
    }

    /**
     * Creates the singleton lazily, without synchronization. Only the first call's drawUtil is
     * used.
     */
    public static TouchMenuController getInstance(DrawUtil drawUtil) {
        if (instance == null) {
            instance = new TouchMenuController(drawUtil);
        }
        return instance;
    }

    /**
     * Places a row on screen, makes it active, and sets its behaviour type in column 6: 0 holds, 1
     * fires on release, 2 fires on drag. The key code and the delay in column 7 keep their values.
     */
    private void setItem(int index, int x, int y, int w, int h, int type) {
        items[index][0] = x;
        items[index][1] = y;
        items[index][2] = w;
        items[index][3] = h;
        items[index][5] = STATE_ACTIVE;
        items[index][6] = type;
    }

    /**
     * updateSoftKeys reads these flags, so each screen sets them before calling it. A state change
     * clears both.
     */
    private static void setSoftKeys(boolean left, boolean right) {
        hasSoftKeys = left;
        hasButtons = right;
    }

    /**
     * Finds the first of rows 0 to 13 whose key code matches and flags it, so the next update
     * releases that key and one press becomes a tap. Codes that those rows do not hold, such as
     * 9999, are ignored.
     */
    private void markItemPressed(int keyCode) {
        for (int i = 0; i < 14; i++) {
            if (items[i][4] == keyCode) {
                hasPressed = true;
                pressedOnce[i] = true;
                return;
            }
        }
    }

    /**
     * State 0 hides the row from handleTouch and isItemActive, but its rectangle stays in place.
     */
    private void clearItemState(int index) {
        items[index][5] = 0;
    }

    /**
     * A timer value of 1 keeps the highlight for one more handleTouch call.
     */
    private void setPressedItem(int index) {
        pressedItem = index;
        pressedItemTimer = 1;
    }

    /**
     * In gameState 20, 9999 becomes 51 or 49 (the codes of rows 3 and 1) depending on the player's
     * alternate control, and 9998 becomes 48, the code of row 0. 9997 is passed on unchanged but
     * sets Gameplay.specialKeyPressed. In other states every code goes to the host as it is.
     */
    private static void pressKey(int keyCode) {
        if (DrawUtil.gameState == 20) {
            if (keyCode == ITEM_JOY_TOUCH) {
                if (DrawUtil.player.isAltControl()) {
                    keyCode = 51;
                } else {
                    keyCode = 49;
                }
            } else if (keyCode == ITEM_JOY_X) {
                keyCode = 48;
            } else if (keyCode == ITEM_JOY_Y) {
                Gameplay.specialKeyPressed = true;
            }
        }
        host.keyPressed(keyCode);
    }

    /**
     * Applies the same rewrite as pressKey, so a release matches its press as long as gameState
     * and the player's alternate control have not changed. Releasing 9997 also sets
     * Gameplay.specialKeyPressed.
     */
    private static void releaseKey(int keyCode) {
        if (DrawUtil.gameState == 20) {
            if (keyCode == ITEM_JOY_TOUCH) {
                if (DrawUtil.player.isAltControl()) {
                    keyCode = 51;
                } else {
                    keyCode = 49;
                }
            } else if (keyCode == ITEM_JOY_X) {
                keyCode = 48;
            } else if (keyCode == ITEM_JOY_Y) {
                Gameplay.specialKeyPressed = true;
            }
        }
        host.keyReleased(keyCode);
    }

    /**
     * Tests the button rows against one touch sample. Rows are checked from the highest index
     * down, and the first active row under the point reacts according to its type. Every other
     * active row goes back to idle, and a held type-0 row releases its key. The highlight timer
     * ticks before the overlay check, so calls made from update's per-screen code, where the flag
     * is false, do nothing else.
     */
    private void handleTouch(int touchX, int touchY, int touchAction) {
        if (pressedItemTimer > 0) {
            pressedItemTimer--;
            if (pressedItemTimer == 0) {
                pressedItem = -1;
            }
        }

        // update sets hasJoystickOverlay only around its two final resolve passes.
        if (!hasJoystickOverlay) {
            return;
        }

        if (touchAction == -1) {
            // Release all
            selectedIndex = -1;
            return;
        }

        // Items are scanned from last to first; only the first item under the touch reacts
        boolean foundMatch = false;
        // Bounds are inclusive on all four sides: a row at x 10 with width 100 accepts x from 10
        // to 110. containsPoint and hitTest use different bounds.
        for (int i = items.length - 1; i >= 0; i--) {
            int type = items[i][6];
            boolean isActive = items[i][5] > 0;

            if (!isActive) continue;

            switch (type) {
                case 0:
                    // Type 0 acts as a held button. The key is pressed on the first press or drag
                    // sample inside the row and stays down until a release inside it or until the
                    // touch leaves it.
                    if (!foundMatch && touchX >= items[i][0] && touchX <= items[i][0] + items[i][2]
                            && touchY >= items[i][1] && touchY <= items[i][1] + items[i][3]) {

                        if (touchAction == 1) {
                            // Released
                            releaseKey(items[i][4]);
                            touchAction = -1;
                            items[i][5] = STATE_ACTIVE;
                            // Forgetting the touch makes the next update see no finger instead of
                            // repeating the release.
                            clearTouch();
                        } else if (touchAction == 2 || touchAction == 0) {
                            // Pressed
                            if (items[i][5] != STATE_HELD) {
                                // Rows that are already held skip pressKey, so the many samples of
                                // one touch press the key only once.
                                pressKey(items[i][4]);
                            }
                            setPressedItem(i);
                            items[i][5] = STATE_HELD;
                        }
                        foundMatch = true;
                    } else {
                        // A held key is let go here when the touch has left the row or a
                        // higher-numbered row has already matched.
                        if (items[i][5] == STATE_HELD) {
                            releaseKey(items[i][4]);
                        }
                        items[i][5] = STATE_ACTIVE;
                    }
                    break;

                // Type 1 acts as a tap button. Press and drag samples only mark the row held, and
                // the key fires when the touch is released inside the row. Moving off the row
                // returns it to idle without firing a key.
                case 1:
                    if (!foundMatch && touchX >= items[i][0] && touchX <= items[i][0] + items[i][2]
                            && touchY >= items[i][1] && touchY <= items[i][1] + items[i][3]) {

                        if (touchAction == 1) {
                            // Released
                            int delay = items[i][7];
                            // A delay set through setItemFlag defers the press by that many frames
                            // through actionPending. Without a delay, the key is pressed now and
                            // marked so that update releases it on its next call.
                            if (delay > 0) {
                                actionPending = true;
                                actionType = 1;
                                actionTimer = delay;
                                pendingAction = i;
                                actionKeyCode = STATE_ACTIVE;
                                // A value of 7 tells the delayed action to clear the touch, set
                                // the row back to STATE_ACTIVE and mark the key, just as the
                                // immediate branch does.
                                pendingFlags = 7;
                            } else {
                                pressKey(items[i][4]);
                                clearTouch();
                                items[i][5] = STATE_ACTIVE;
                                markItemPressed(items[i][4]);
                                setPressedItem(i);
                            }
                        } else if (touchAction == 2 || touchAction == 0) {
                            // Pressed
                            setPressedItem(i);
                            items[i][5] = STATE_HELD;
                        }
                        foundMatch = true;
                    } else {
                        items[i][5] = STATE_ACTIVE;
                    }
                    break;

                // Type 2 fires while the touch is dragged across the row, not on press or release.
                // A plain press only marks the row held.
                case 2:
                    if (!foundMatch && touchX >= items[i][0] && touchX <= items[i][0] + items[i][2]
                            && touchY >= items[i][1] && touchY <= items[i][1] + items[i][3]) {

                        if (touchAction == 2) {
                            // Dragged over the item
                            int delay = items[i][7];
                            if (delay > 0) {
                                actionPending = true;
                                actionType = 1;
                                actionTimer = delay;
                                pendingAction = i;
                                actionKeyCode = STATE_ACTIVE;
                                pendingFlags = 7;
                            } else {
                                pressKey(items[i][4]);
                                clearTouch();
                                markItemPressed(items[i][4]);
                                items[i][5] = STATE_ACTIVE;
                            }
                        }
                        // touchAction is still 2 after the firing branch, so a row that was
                        // dragged over ends this pass held even though it was just set to idle.
                        if (touchAction == 2 || touchAction == 0) {
                            // Pressed
                            setPressedItem(i);
                            items[i][5] = STATE_HELD;
                        }
                        foundMatch = true;
                    } else {
                        items[i][5] = STATE_ACTIVE;
                    }
                    break;
            }
        }
    }

    /**
     * Rows built here get type 1, which fires on release, because STATE_ACTIVE's value 1 is passed
     * as the type.
     */
    private void createItem(int index, int x, int y, int w, int h) {
        setItem(index, x, y, w, h, STATE_ACTIVE);
    }

    /**
     * Bounds are strict: a box at x 0 with width 10 accepts x from 1 to 9 only.
     */
    private static boolean containsPoint(int touchX, int touchY, int x, int y, int w, int h) {
        return touchX > x && touchY > y && touchX < x + w && touchY < y + h;
    }

    /**
     * Hit-tests the menu boxes. Press and drag samples move the selection in DrawUtil, and a
     * release fires the box's key only when it lands on the box that was pressed. Returns the box
     * index or -1; update ignores the result.
     */
    private int hitTest(int touchX, int touchY, int touchAction) {
        if (!hasJoystickOverlay) {
            return -1;
        }

        if (touchAction == -1) {
            selectedIndex = -1;
            return -1;
        }

        int matchedIndex = 0;
        int ptr = 0;
        // Boxes are tested in creation order with half-open bounds, so where boxes overlap the
        // first one built wins. A box at x 0 with width 10 accepts x from 0 to 9.
        for (; matchedIndex < hitBoxIndex; matchedIndex++, ptr += 5) {
            int bx = hitBoxes[ptr];
            int by = hitBoxes[ptr + 1];
            int bw = hitBoxes[ptr + 2];
            int bh = hitBoxes[ptr + 3];
            if (touchX >= bx && touchY >= by && touchX < bx + bw && touchY < by + bh) {
                break;
            }
        }
        if (matchedIndex >= hitBoxIndex) {
            matchedIndex = -1;
        }

        if (matchedIndex >= 0) {
            switch (touchAction) {
                case 0:
                case 2:
                    // Pressed
                    selectedIndex = matchedIndex;
                    if (DrawUtil.confirmMode) {
                        // In confirm mode, (index + 1) % 2 makes box 0 select choice 1 and box 1
                        // select choice 0. A repaint is requested only when the choice actually
                        // changes.
                        if (DrawUtil.confirmChoice != (matchedIndex + 1) % 2) {
                            DrawUtil.needsRepaint = true;
                            DrawUtil.confirmChoice = (matchedIndex + 1) % 2;
                        }
                    } else {
                        // Boxes map to menu items four per page, so box 2 on page 1 selects item
                        // 6.
                        DrawUtil.selectedMenuItem = DrawUtil.menuPage * 4 + matchedIndex;
                    }
                    return matchedIndex;
                case 1:
                    // Released
                    if (selectedIndex == matchedIndex) {
                        // The release is checked against lastX and lastY rather than the
                        // coordinates passed in. The two differ when joystick coordinates were
                        // used.
                        int rx = hitBoxes[matchedIndex * 5];
                        int ry = hitBoxes[matchedIndex * 5 + 1];
                        int rw = hitBoxes[matchedIndex * 5 + 2];
                        int rh = hitBoxes[matchedIndex * 5 + 3];
                        if (lastX > rx && lastY > ry && lastX < rx + rw && lastY < ry + rh) {
                            if (DrawUtil.confirmMode) {
                                DrawUtil.confirmChoice = (matchedIndex + 1) % 2;
                            } else if (DrawUtil.gameState == 17 && matchedIndex < 5) {
                                DrawUtil.selectedMenuItem = DrawUtil.menuScroll + matchedIndex;
                            }
                            // With an override of 1, update counts actionTimer down to 0 on its
                            // next call and fires the key on the call after that.
                            if (hitBoxReleaseOverride > 0) {
                                actionPending = true;
                                actionType = 2;
                                actionTimer = hitBoxReleaseOverride;
                                pendingKeyCode = hitBoxes[matchedIndex * 5 + 4];
                            } else {
                                pressKey(hitBoxes[matchedIndex * 5 + 4]);
                                markItemPressed(hitBoxes[matchedIndex * 5 + 4]);
                            }
                        }
                    } else {
                        // Releasing on a different box than the one pressed drops the touch
                        // without firing a key.
                        clearTouch();
                    }
                    return matchedIndex;
                default:
                    return matchedIndex;
            }
        } else if (selectedIndex >= 0) {
            // A touch outside every box clears an existing selection by storing -1.
            selectedIndex = matchedIndex;
        }
        return matchedIndex;
    }

    /**
     * Each record is five ints: x, y, w, h and key code. Boxes past the 20th are dropped silently,
     * and the order of calls sets the hit priority.
     */
    private void createHitBox(int x, int y, int w, int h, int keyCode) {
        if (hitBoxIndex < 20) {
            int ptr = hitBoxIndex * 5;
            hitBoxes[ptr] = x;
            hitBoxes[ptr + 1] = y;
            hitBoxes[ptr + 2] = w;
            hitBoxes[ptr + 3] = h;
            hitBoxes[ptr + 4] = keyCode;
            hitBoxIndex++;
        }
    }

    /**
     * Tracks touches on drag entries. An entry takes touches only when its flag bits 0x1 and 0x2
     * are both set, and bit 0x4 marks the entry under the finger. The method anchors the drag on
     * first contact, keeps the offsets from that anchor, and on release remembers which entry the
     * finger was lifted over.
     */
    private void handleDrag(int touchX, int touchY, int touchAction) {
        if (!hasJoystickOverlay) {
            return;
        }
        if (entryCount == 0) {
            return;
        }

        // putX and putY are updated for every sample, including -9999 when there is no touch.
        // dragIndex and pendingDropIndex are reset before the switch, so both describe this call
        // only.
        putX = touchX;
        putY = touchY;
        dragIndex = -1;
        pendingDropIndex = -1;

        boolean found;
        int index;
        int ptr;
        int ex, ey, ew, eh;

        switch (touchAction) {
            // With no touch, bit 0x4 is cleared on every entry, but only once. dragState stops the
            // loop from repeating while the finger stays up.
            case -1:
                // Release all
                if (dragState != -1) {
                    dragState = -1;
                    ptr = 0;
                    for (index = 0; index < entryCount; index++) {
                        dragEntries[ptr + 5] &= ~4;
                        ptr += 6;
                    }
                }
                return;
            case 0:
            case 2:
                // Pressed or dragged: mark the first entry under the touch
                dragState = touchAction;
                found = false;
                ptr = 0;
                for (index = 0; index < entryCount; index++) {
                    if ((dragEntries[ptr + 5] & 0x1) != 0 && (dragEntries[ptr + 5] & 0x2) != 0) {
                        ex = dragEntries[ptr + 1];
                        ey = dragEntries[ptr + 2];
                        ew = dragEntries[ptr + 3];
                        eh = dragEntries[ptr + 4];
                        if (!found && containsPoint(touchX, touchY, ex, ey, ew, eh)) {
                            // First contact anchors the drag. A press at (100, 400) stores the
                            // anchor there and gives offsets (0, 0); a later drag sample at (130,
                            // 380) gives (30, -20).
                            if (dragOffsetX == -9999 || dragOffsetY == -9999) {
                                getX = putX;
                                getY = putY;
                            }
                            dragOffsetX = putX - getX;
                            dragOffsetY = putY - getY;
                            dragEntries[ptr + 5] |= 4;
                            dragIndex = index;
                            found = true;
                        } else {
                            // Every other eligible entry, including any further ones under the
                            // touch, loses the touched bit, so at most one entry is marked.
                            dragEntries[ptr + 5] &= ~4;
                        }
                    }
                    ptr += 6;
                }
                return;
            case 1:
                // Released: remember the entry it was dropped on
                dragOffsetX = -9999;
                dragOffsetY = -9999;
                dragState = touchAction;
                ptr = 0;
                for (index = 0; index < entryCount; index++) {
                    if (pendingDropIndex < 0 && (dragEntries[ptr + 5] & 0x1) != 0 && (dragEntries[ptr + 5] & 0x2) != 0
                            && containsPoint(touchX, touchY, dragEntries[ptr + 1], dragEntries[ptr + 2],
                            dragEntries[ptr + 3], dragEntries[ptr + 4])) {
                        // Only the first eligible entry containing the lift point is recorded, and
                        // it is recorded by its id.
                        pendingDropIndex = dragEntries[ptr];
                    }
                    dragEntries[ptr + 5] &= ~4;
                    ptr += 6;
                }
                // Clearing the touch after a successful drop makes the next update see no finger.
                if (pendingDropIndex >= 0) {
                    clearTouch();
                }
                return;
        }
    }

    /**
     * Builds one hit box for each menu item whose flag has bit 31 clear; items with that bit set
     * get no box. In confirm mode no boxes are built, and both soft-key flags are set instead.
     */
    private void buildPauseMenu() {
        resetHitBoxes();
        int index;
        int rx, ry, rw, rh;
        if (DrawUtil.confirmMode) {
            setSoftKeys(true, true);
        } else {
            for (index = 0; index < DrawUtil.menuItemCount; index++) {
                if ((DrawUtil.menuItemFlags[index] & 0x80000000) != Integer.MIN_VALUE) {
                    "".concat(" i= ").concat(String.valueOf(index)).concat(" x= ").concat(String.valueOf(DrawUtil.menuItemRects[index][0])).concat(" y= ").concat(String.valueOf(DrawUtil.menuItemRects[index][1])).concat(" w= ").concat(String.valueOf(DrawUtil.menuItemRects[index][2])).concat(" h= ").concat(String.valueOf(DrawUtil.menuItemRects[index][3]));
                    rx = DrawUtil.menuItemRects[index][0];
                    ry = DrawUtil.menuItemRects[index][1];
                    rw = DrawUtil.menuItemRects[index][2];
                    rh = DrawUtil.menuItemRects[index][3];
                    createHitBox(rx, ry, rw, rh, 0x35);
                }
            }
            setSoftKeys(false, true);
        }
    }

    /**
     * Works like the pause menu but without the flag filter. Outside confirm mode it leaves the
     * soft-key flags unchanged, so they keep whatever the state change or an earlier build left.
     */
    private void buildOptionsMenu() {
        resetHitBoxes();
        int index;
        int rx, ry, rw, rh;
        if (DrawUtil.confirmMode) {
            setSoftKeys(true, true);
        } else {
            for (index = 0; index < DrawUtil.menuItemCount; index++) {
                "".concat(" i= ").concat(String.valueOf(index)).concat(" x= ").concat(String.valueOf(DrawUtil.menuItemRects[index][0])).concat(" y= ").concat(String.valueOf(DrawUtil.menuItemRects[index][1])).concat(" w= ").concat(String.valueOf(DrawUtil.menuItemRects[index][2])).concat(" h= ").concat(String.valueOf(DrawUtil.menuItemRects[index][3]));
                rx = DrawUtil.menuItemRects[index][0];
                ry = DrawUtil.menuItemRects[index][1];
                rw = DrawUtil.menuItemRects[index][2];
                rh = DrawUtil.menuItemRects[index][3];
                // In gameState 17 with fewer than seven items, each box is moved 44 pixels below
                // its item's rectangle.
                if (DrawUtil.gameState == 17 && DrawUtil.menuItemCount < 7) {
                    ry += 44;
                }
                createHitBox(rx, ry, rw, rh, 0x35);
            }
        }
    }

    /**
     * Builds one box per menu item with no filter, and leaves the soft-key flags unchanged.
     */
    private void buildListMenu() {
        resetHitBoxes();
        int index;
        int rx, ry, rw, rh;
        for (index = 0; index < DrawUtil.menuItemCount; index++) {
            "".concat(" i= ").concat(String.valueOf(index)).concat(" x= ").concat(String.valueOf(DrawUtil.menuItemRects[index][0])).concat(" y= ").concat(String.valueOf(DrawUtil.menuItemRects[index][1])).concat(" w= ").concat(String.valueOf(DrawUtil.menuItemRects[index][2])).concat(" h= ").concat(String.valueOf(DrawUtil.menuItemRects[index][3]));
            rx = DrawUtil.menuItemRects[index][0];
            ry = DrawUtil.menuItemRects[index][1];
            rw = DrawUtil.menuItemRects[index][2];
            rh = DrawUtil.menuItemRects[index][3];
            createHitBox(rx, ry, rw, rh, 0x35);
        }
    }

    /**
     * Each box sits 36 pixels below its item's rectangle. Releases are deferred through
     * hitBoxReleaseOverride, which is set only after resetHitBoxes has zeroed it.
     */
    private void buildHelpMenu() {
        resetHitBoxes();
        int index;
        int rx, ry, rw, rh;
        setSoftKeys(false, true);
        for (index = 0; index < DrawUtil.menuItemCount; index++) {
            "".concat(" i= ").concat(String.valueOf(index)).concat(" x= ").concat(String.valueOf(DrawUtil.menuItemRects[index][0])).concat(" y= ").concat(String.valueOf(DrawUtil.menuItemRects[index][1])).concat(" w= ").concat(String.valueOf(DrawUtil.menuItemRects[index][2])).concat(" h= ").concat(String.valueOf(DrawUtil.menuItemRects[index][3]));
            rx = DrawUtil.menuItemRects[index][0];
            ry = DrawUtil.menuItemRects[index][1];
            rw = DrawUtil.menuItemRects[index][2];
            rh = DrawUtil.menuItemRects[index][3];
            createHitBox(rx, ry + 36, rw, rh, 0x35);
        }
        hitBoxReleaseOverride = 1;
    }

    // Builds the tutorial menu (mode 15) with 5 touch items
    private void buildTutorialMenu() {
        // Unlike the other builders, this one does not reset the hit boxes. It sets the right
        // soft-key flag only when the screen was entered from gameState 13.
        if (DrawUtil.previousGameState == 13) {
            setSoftKeys(false, true);
        }
        if (!DrawUtil.confirmMode) {
            // Builds five 140 by 100 tap rows, 0 to 4, spread evenly. The width left after both
            // margins and 700 pixels of rows is split into four gaps. With a width of 800 and a
            // margin of 10 from alignX, the step is (800 - 720) / 4 + 140 = 160, which places the
            // rows at x 10, 170, 330, 490 and 650.
            for (int i = 0; i < 5; i++) {
                int left = DrawUtil.alignX(8, 10);
                createItem(i, ((DrawUtil.getScreenWidth() - ((DrawUtil.alignX(8, 10) << 1) + 700)) / 4 + 140) * i + left,
                        DrawUtil.adjustY(115), 140, 100);
            }
        }
    }

    /**
     * Confirm mode sets both soft-key flags. Otherwise one box is built per menu item, without a
     * filter.
     */
    private void buildConfirmMenu() {
        resetHitBoxes();
        int index;
        int rx, ry, rw, rh;
        if (DrawUtil.confirmMode) {
            setSoftKeys(true, true);
        } else {
            for (index = 0; index < DrawUtil.menuItemCount; index++) {
                rx = DrawUtil.menuItemRects[index][0];
                ry = DrawUtil.menuItemRects[index][1];
                rw = DrawUtil.menuItemRects[index][2];
                rh = DrawUtil.menuItemRects[index][3];
                createHitBox(rx, ry, rw, rh, 0x35);
            }
        }
    }

    /**
     * Builds one box per menu item and sets the right soft-key flag.
     */
    private void buildResultMenu() {
        resetHitBoxes();
        int index;
        int rx, ry, rw, rh;
        for (index = 0; index < DrawUtil.menuItemCount; index++) {
            "".concat(" i= ").concat(String.valueOf(index)).concat(" x= ").concat(String.valueOf(DrawUtil.menuItemRects[index][0])).concat(" y= ").concat(String.valueOf(DrawUtil.menuItemRects[index][1])).concat(" w= ").concat(String.valueOf(DrawUtil.menuItemRects[index][2])).concat(" h= ").concat(String.valueOf(DrawUtil.menuItemRects[index][3]));
            rx = DrawUtil.menuItemRects[index][0];
            ry = DrawUtil.menuItemRects[index][1];
            rw = DrawUtil.menuItemRects[index][2];
            rh = DrawUtil.menuItemRects[index][3];
            createHitBox(rx, ry, rw, rh, 0x35);
        }
        setSoftKeys(false, true);
    }

    /**
     * In confirm mode, a confirmType of 0 makes the whole screen one box that fires -6; any other
     * type sets both soft-key flags. Outside confirm mode, flagged items are skipped and releases
     * are deferred through hitBoxReleaseOverride.
     */
    private void buildScoreMenu() {
        resetHitBoxes();
        int index;
        int rx, ry, rw, rh;
        if (DrawUtil.confirmMode) {
            if (DrawUtil.confirmType != 0) {
                setSoftKeys(true, true);
            } else {
                createHitBox(0, 0, GameConfig.screenWidth, GameConfig.screenHeight, -6);
            }
        } else {
            for (index = 0; index < DrawUtil.menuItemCount; index++) {
                "".concat(" i= ").concat(String.valueOf(index)).concat(" x= ").concat(String.valueOf(DrawUtil.menuItemRects[index][0])).concat(" y= ").concat(String.valueOf(DrawUtil.menuItemRects[index][1])).concat(" w= ").concat(String.valueOf(DrawUtil.menuItemRects[index][2])).concat(" h= ").concat(String.valueOf(DrawUtil.menuItemRects[index][3]));
                rx = DrawUtil.menuItemRects[index][0];
                ry = DrawUtil.menuItemRects[index][1];
                rw = DrawUtil.menuItemRects[index][2];
                rh = DrawUtil.menuItemRects[index][3];
                createHitBox(rx, ry, rw, rh, 0x35);
            }
            hitBoxReleaseOverride = 1;
            setSoftKeys(false, true);
        }
    }

    /**
     * Starts from the first item of the current page. The flag is read at the absolute index
     * menuPage * 4 + index, while the rectangle comes from menuItemRects[index], the position on
     * the page. On page 2, absolute item 9 uses rectangle row 1.
     */
    private void buildShopMenu() {
        resetHitBoxes();
        int index, rx, ry, rw, rh;
        if (DrawUtil.confirmMode) {
            setSoftKeys(true, true);
        } else {
            setSoftKeys(false, true);
            for (index = 0; (DrawUtil.menuPage << 2) + index < DrawUtil.menuItemCount; index++) {
                if ((DrawUtil.menuItemFlags[(DrawUtil.menuPage << 2) + index] & 0x80000000) != Integer.MIN_VALUE) {
                    rx = DrawUtil.menuItemRects[index][0];
                    ry = DrawUtil.menuItemRects[index][1];
                    rw = DrawUtil.menuItemRects[index][2];
                    rh = DrawUtil.menuItemRects[index][3];
                    createHitBox(rx, ry, rw, rh, 0x35);
                }
            }
            // Two 80-pixel tap rows, 4 and 6, centered on the shop's left and right button points.
            createItem(4, UiLayout.shopLeftButtonX - 40, UiLayout.shopLeftButtonY - 40, 80, 80);
            createItem(6, UiLayout.shopRightButtonX - 40, UiLayout.shopRightButtonY - 40, 80, 80);
        }
    }

    /**
     * Uses the same filter as the pause menu but has no confirm-mode branch, and it sets the right
     * soft-key flag.
     */
    private void buildStatsMenu() {
        resetHitBoxes();
        int index;
        int rx, ry, rw, rh;
        for (index = 0; index < DrawUtil.menuItemCount; index++) {
            "".concat(" i= ").concat(String.valueOf(index)).concat(" x= ").concat(String.valueOf(DrawUtil.menuItemRects[index][0])).concat(" y= ").concat(String.valueOf(DrawUtil.menuItemRects[index][1])).concat(" w= ").concat(String.valueOf(DrawUtil.menuItemRects[index][2])).concat(" h= ").concat(String.valueOf(DrawUtil.menuItemRects[index][3]));
            if ((DrawUtil.menuItemFlags[index] & 0x80000000) != Integer.MIN_VALUE) {
                rx = DrawUtil.menuItemRects[index][0];
                ry = DrawUtil.menuItemRects[index][1];
                rw = DrawUtil.menuItemRects[index][2];
                rh = DrawUtil.menuItemRects[index][3];
                createHitBox(rx, ry, rw, rh, 0x35);
            }
        }
        setSoftKeys(false, true);
    }

    /**
     * Hides both soft keys and builds one box per menu item.
     */
    private void buildLoadingMenu() {
        setSoftKeys(false, false);
        resetHitBoxes();
        int index;
        int rx, ry, rw, rh;
        for (index = 0; index < DrawUtil.menuItemCount; index++) {
            "".concat(" i= ").concat(String.valueOf(index)).concat(" x= ").concat(String.valueOf(DrawUtil.menuItemRects[index][0])).concat(" y= ").concat(String.valueOf(DrawUtil.menuItemRects[index][1])).concat(" w= ").concat(String.valueOf(DrawUtil.menuItemRects[index][2])).concat(" h= ").concat(String.valueOf(DrawUtil.menuItemRects[index][3]));
            rx = DrawUtil.menuItemRects[index][0];
            ry = DrawUtil.menuItemRects[index][1];
            rw = DrawUtil.menuItemRects[index][2];
            rh = DrawUtil.menuItemRects[index][3];
            createHitBox(rx, ry, rw, rh, 0x35);
        }
    }

    /**
     * In gameState 20 with joystickMode set, the joystick sample replaces the touch sample.
     * hitTestCurrent makes the same choice.
     */
    private void handleCurrentTouch() {
        if (joystickMode != 0 && DrawUtil.gameState == 20) {
            handleTouch(joystickX, joystickY, joystickTouchState);
        } else {
            handleTouch(lastX, lastY, itemTouchState);
        }
    }

    // Dispatches hit test using touch or joystick coordinates
    private int hitTestCurrent() {
        if (joystickMode != 0 && DrawUtil.gameState == 20) {
            return hitTest(joystickX, joystickY, joystickTouchState);
        } else {
            return hitTest(lastX, lastY, itemTouchState);
        }
    }

    // Binary search for the stick entry (id 10000); true if it is currently touched
    private boolean isDragTargetHit() {
        // The search relies on dragEntries being sorted by id, which gameplay setup does after
        // placing the stick. With no entries it returns false at once.
        boolean found = false;
        int hi = entryCount;
        int lo = 0;
        while (true) {
            int mid;
            if (hi > lo) {
                mid = ((hi - lo) >> 1) + lo;
                int val = dragEntries[mid * 6];
                if (ITEM_ID_BASE > val) {
                    lo = mid;
                    continue;
                }
                if (ITEM_ID_BASE < val) {
                    hi = mid;
                    continue;
                }
            } else {
                mid = -1;
            }
            return mid >= 0 && (dragEntries[mid * 6 + 5] & 0x4) != 0 ? true : found;
        }
    }

    private void drawOverlay() {
        if (!hasJoystickOverlay) return;
    }

    // Handles soft key visibility and position based on current layout mode
    private void updateSoftKeys() {
        // Builds the soft-key rows from hasSoftKeys and hasButtons, which each screen sets first.
        // Sprite frame rectangles are read into metrics, and after the subtractions, entries 2 and
        // 3 are used as the width and height that size the rows.
        int[] metrics = new int[4];
        if (hasSoftKeys) {
            if (!DrawUtil.confirmMode) {
                if (DrawUtil.gameState == 20 || DrawUtil.gameState == 31) {
                    // In gameplay, the left row is the sprite frame padded by 60 in each dimension
                    // and centered on (52, 35). A 40 by 30 frame gives a 100 by 90 row at (2,
                    // -10).
                    DrawUtil.hudSprites[89].getFrameRect(metrics, 16, 0, 0, 0, 0);
                    metrics[3] -= metrics[1];
                    metrics[2] -= metrics[0];
                    int hitW = metrics[2] + 60;
                    int hitH = metrics[3] + 60;
                    createItem(12, 52 - hitW / 2, 35 - hitH / 2, hitW, hitH);
                } else {
                    DrawUtil.interfaceSprites[1].getFrameRect(metrics, 19, 0, 0, 0, 0);
                    metrics[3] -= metrics[1];
                    metrics[2] -= metrics[0];
                    // On other screens, row 12 keeps the frame's size and is placed so its right
                    // edge is at x 136 and its bottom at leftSoftKeyY.
                    createItem(12, 136 - metrics[2], UiLayout.leftSoftKeyY - metrics[3], metrics[2], metrics[3]);
                }
            } else if (DrawUtil.compactSoftKeys) {
                // Compact confirm dialogs use row 5 as a wide bar, with a delay of 1 set through
                // setItemFlag.
                createItem(5, DrawUtil.alignX(8, UiLayout.softKeyBarX), DrawUtil.adjustY(UiLayout.softKeyBarY + 180), 353, 66);
                setItemFlag(5, 1);
            } else {
                // Row 10 appears only while hashKeyShown is set, and it gets a delay of 1.
                if (DrawUtil.hashKeyShown) {
                    createItem(10, DrawUtil.alignX(8, UiLayout.hashButtonX), DrawUtil.adjustY(UiLayout.hashButtonY), 110, 80);
                    setItemFlag(10, 1);
                }
                boolean showCommonDpad = DrawUtil.dpadShown;
                createItem(12, DrawUtil.alignX(8, UiLayout.softKeyBarX), DrawUtil.adjustY(UiLayout.softKeyBarY), 353, 66);
                setItemFlag(13, 1);
            }
        } else {
            // Without left soft keys, row 12 is made inactive so its old rectangle stops reacting.
            clearItemState(12);
        }

        if (hasButtons) {
            if (DrawUtil.confirmMode) {
                if (DrawUtil.compactSoftKeys) {
                    createItem(5, DrawUtil.alignX(8, UiLayout.softKeyBarX), DrawUtil.adjustY(UiLayout.softKeyBarY + 180), 353, 66);
                    setItemFlag(5, 1);
                } else {
                    // Dialog text 311 gets no row 8. Row 13's delay is set further down in every
                    // hasButtons case.
                    if (DrawUtil.dialogTextId != 311) {
                        boolean showCommonDpad = DrawUtil.dpadShown;
                        createItem(8, UiLayout.confirmButtonX, UiLayout.confirmButtonY, 353, 66);
                        setItemFlag(5, 1);
                    }
                    boolean showCommonDpad = DrawUtil.dpadShown;
                }
            } else {
                DrawUtil.interfaceSprites[1].getFrameRect(metrics, 92, 0, 0, 0, 0);
                metrics[3] -= metrics[1];
                metrics[2] -= metrics[0];
                // Row 13 ends at the right soft-key point and extends 5 pixels left and 15 pixels
                // up beyond the sprite. A 60 by 40 frame at the point (800, 480) gives a 65 by 55
                // row at (735, 425).
                createItem(13, DrawUtil.alignX(8, UiLayout.rightSoftKeyX) - metrics[2] - 5,
                        DrawUtil.adjustY(UiLayout.rightSoftKeyY) - metrics[3] - 15, metrics[2] + 5, metrics[3] + 15);
            }
            setItemFlag(13, 1);
        } else {
            // Row 13 goes inactive when hasButtons is clear.
            clearItemState(13);
        }
    }

    // Fires the stick direction key when the stick entry is released
    private void deactivateLinked() {
        // Runs when the finger leaves a drag entry or is lifted from one. If the stick is set up
        // and stickMode is nonzero, it reads the direction at the last drag position and taps that
        // key, marking it so update releases it next time; inside the dead zone nothing is
        // pressed. While buttonActive is set, linkedItem is cleared in every case.
        if (buttonActive) {
            if (buttonActive && stickMode != 0 && (linkedItem = findNearestItem()) >= 0) {
                pressKey(linkedItem);
                markItemPressed(linkedItem);
            }
            linkedItem = -1;
        }
    }

    // Maps the drag position relative to the stick center to a direction key, -9999 inside the dead zone
    private int findNearestItem() {
        // Offsets are measured from (105, stickCenterY), the center of the stick entry built in
        // gameplay setup.
        int offY = putY - stickCenterY;
        int offX = putX - 105;
        int ax, ay, quadrant;

        // Each quadrant is turned so that ax and ay are both non-negative, which lets one ratio
        // test serve all four quadrants.
        if (offX < 0 && offY < 0) {
            ax = -offX;
            ay = -offY;
            quadrant = JOY_OCTANT_CENTER;
        } else if (offX < 0) {
            ax = offY;
            ay = -offX;
            quadrant = JOY_OCTANT_EDGE;
        } else if (offY < 0) {
            ax = -offY;
            ay = offX;
            quadrant = 9;
        } else {
            ax = offX;
            ay = offY;
            quadrant = 0;
        }
        int octant;

        // When both offsets are under 20 pixels, the touch is in the dead zone and the method
        // returns -9999. Callers treat that as no key because it is negative.
        if (ax < JOY_AXIS_LIMIT && ay < JOY_AXIS_LIMIT) {
            octant = -9999;
        } else if (ax != 0) {
            // The ratio is ay / ax scaled by 256, and its square is scaled back down by 256.
            // Offsets (100, 30) give ratio 76, magnitude 22, the first slot and key '6'. Offsets
            // (-40, -40) give quadrant 6, ratio 256, magnitude 256, the middle slot and key '1'.
            int ratio = (ay << 8) / ax;
            int magnitude = ratio * ratio >> 8;
            if (magnitude <= JOY_RATIO_DIAG_MIN) {
                octant = joystickOctants[quadrant];
            } else if (magnitude <= JOY_RATIO_DIAG_MAX) {
                octant = joystickOctants[quadrant + 1];
            } else {
                octant = joystickOctants[quadrant + 2];
            }
        } else {
            // An ax of 0 takes the last slot directly, which avoids dividing by zero. The
            // dead-zone test above guarantees that ay is at least 20 here.
            octant = joystickOctants[quadrant + 2];
        }
        return octant;
    }

    // ===== Static utility methods =====

    public static void resetGame() {
        // Forwards to DrawUtil.resetKeys, the same call update makes on a state change.
        DrawUtil.resetKeys();
    }

    public static void onIdle() {
    }

    /**
     * Column 7 is the delay used by type-1 and type-2 rows; a positive value defers their key
     * through actionPending. clearAll resets it to 0 on a state change.
     */
    private void setItemFlag(int index, int value) {
        items[index][7] = value;
    }

    // Allocates a 2-element array
    public static int[] makePair(int a, int b) {
        int[] pair = new int[2];
        pair[0] = a;
        pair[1] = b;
        return pair;
    }

    // Returns true if the specified item is currently the active action item
    public final boolean isActionItem(int index) {
        // Stays true from the tap that scheduled this row until update fires it.
        return actionPending && actionType == 1 && pendingAction == index;
    }

    // Returns true if the specified item is in held or just-released state
    public final boolean isItemActive(int index) {
        // A state of 2 means held. The second test covers a tap that has already returned the row
        // to idle but whose highlight timer has not run out yet.
        return (items[index][5] == 2) || (index == pressedItem && items[index][5] == 1 && pressedItemTimer > 0);
    }

    /**
     * Every touch field goes to its no-touch value: -9999 for coordinates and -1 for states. Later
     * code then sees no finger until new input arrives. Setting lastKeyEvent to -1 keeps update's
     * per-screen handling running.
     */
    public final void clearTouch() {
        lastX = -9999;
        lastY = -9999;
        itemTouchState = -1;
        joystickX = -9999;
        joystickY = -9999;
        joystickTouchState = -1;
        lastKeyEvent = -1;
    }

    // Called each frame to update input for the current game mode
    public final void update() {
        // While an action is pending, update only counts that action down. Otherwise it releases
        // the previous frame's taps, rebuilds the regions on a state change, and runs the current
        // screen's handling. It then resolves the touch in two passes and drives the stick.
        int i;

        // The rest of update is skipped while waiting, so screens, touches and the stick are
        // frozen for the length of the delay.
        if (actionPending) {
            // --- Action pending: tick timer, fire action on expiry ---
            actionTimer--;
            // The action fires once actionTimer goes below 0. A delay of 1 is decremented to 0 on
            // the next call and fires on the call after that.
            if (actionTimer < 0) {
                actionPending = false;
                if (actionType == 1) {
                    int idx = pendingAction;
                    pressKey(items[idx][4]);
                    // After the delay, the bits of pendingFlags repeat the steps that the
                    // immediate path in handleTouch would have taken.
                    if ((pendingFlags & 1) != 0) {
                        clearTouch();
                    }
                    if ((pendingFlags & 2) != 0) {
                        items[idx][5] = actionKeyCode;
                    }
                    if ((pendingFlags & 4) != 0) {
                        markItemPressed(items[idx][4]);
                    }
                } else if (actionType == 2) {
                    pressKey(pendingKeyCode);
                    markItemPressed(pendingKeyCode);
                }
            }
        } else {
            // Release held key presses
            if (hasPressed) {
                // Keys marked by markItemPressed on the previous update are released here, so each
                // tap reaches the host as a press followed by a release one frame later.
                hasPressed = false;
                for (i = 0; i < 14; i++) {
                    if (pressedOnce[i]) {
                        releaseKey(items[i][4]);
                        itemTouchState = -1;
                        pressedOnce[i] = false;
                    }
                }
            }

            // Detect mode change
            int mode = DrawUtil.gameState;
            // A change of gameState rebuilds everything, while autoAction only rebuilds the
            // screen's layout.
            if (mode != lastMode || -1 != lastSubMode || -1 != lastOptimMode) {
                lastMode = mode;
                lastOptimMode = -1;
                lastSubMode = -1;
                modeChanged = true;
            } else {
                modeChanged = false;
            }

            if (modeChanged) {
                // --- Mode changed: full reset ---
                clearTouch();
                resetHitBoxes();
                clearAll();
                entryCount = 0;
                DrawUtil.resetKeys();
                setSoftKeys(false, false);
                resetItems();
                buttonActive = false;
            } else if (lastKeyEvent >= 0) {
                lastKeyEvent--;
            }

            // Every case follows one pattern. On a state change or autoAction it builds the
            // screen's regions and then calls updateSoftKeys, which reads the flags just set.
            // Then, while lastKeyEvent is negative, it runs the screen's touch checks and reacts
            // to drag changes. These checks run while hasJoystickOverlay is false, so handleTouch
            // only ticks the highlight timer, and hitTest and handleDrag return at once.
            switch (lastMode) {
                case 3:
                    if (modeChanged || autoAction) {
                        autoAction = false;
                        buildLoadingMenu();
                        updateSoftKeys();
                    }
                    if (lastKeyEvent < 0) {
                        hitTestCurrent();
                        // If the dragged entry has changed since the last update and an entry was
                        // being dragged, deactivateLinked releases the stick direction.
                        if (lastDragIndex != dragIndex) {
                            if (lastDragIndex >= 0) {
                                deactivateLinked();
                            }
                            lastDragIndex = dragIndex;
                        }
                        // A drop recorded by handleDrag is handled once and then cleared.
                        if (pendingDropIndex >= 0) {
                            deactivateLinked();
                            pendingDropIndex = -1;
                        }
                    }
                    break;

                case 4:
                    if (modeChanged || autoAction) {
                        autoAction = false;
                        resetHitBoxes();
                        // The whole screen is one box that fires 0x35, the code of row 5, on
                        // release.
                        createHitBox(0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0x35);
                        updateSoftKeys();
                    }
                    if (lastKeyEvent < 0) {
                        hitTestCurrent();
                        if (lastDragIndex != dragIndex) {
                            if (lastDragIndex >= 0) {
                                deactivateLinked();
                            }
                            lastDragIndex = dragIndex;
                        }
                        if (pendingDropIndex >= 0) {
                            deactivateLinked();
                            pendingDropIndex = -1;
                        }
                    }
                    break;

                case 5:
                    if (modeChanged || autoAction) {
                        autoAction = false;
                        resetHitBoxes();
                        createHitBox(0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0x35);
                        updateSoftKeys();
                    }
                    if (lastKeyEvent < 0) {
                        hitTestCurrent();
                        if (lastDragIndex != dragIndex) {
                            if (lastDragIndex >= 0) {
                                deactivateLinked();
                            }
                            lastDragIndex = dragIndex;
                        }
                        if (pendingDropIndex >= 0) {
                            deactivateLinked();
                            pendingDropIndex = -1;
                        }
                    }
                    break;

                case 6:
                    if (modeChanged || autoAction) {
                        autoAction = false;
                        buildConfirmMenu();
                        updateSoftKeys();
                    }
                    if (lastKeyEvent < 0) {
                        handleCurrentTouch();
                        hitTestCurrent();
                        if (lastDragIndex != dragIndex) {
                            if (lastDragIndex >= 0) {
                                deactivateLinked();
                            }
                            lastDragIndex = dragIndex;
                        }
                        if (pendingDropIndex >= 0) {
                            deactivateLinked();
                            pendingDropIndex = -1;
                        }
                    }
                    break;

                case 7:
                    if (modeChanged || autoAction) {
                        autoAction = false;
                        resetHitBoxes();
                        setSoftKeys(false, true);
                        if (!DrawUtil.confirmMode) {
                            // Two 80-pixel tap rows, 4 and 6, centered on the left and right
                            // button points. They are built only outside confirm mode.
                            createItem(4, DrawUtil.alignX(8, 40) - 40, DrawUtil.adjustY(UiLayout.leftButtonY) - 40, 80, 80);
                            createItem(6, DrawUtil.alignX(8, UiLayout.rightButtonX) - 40, DrawUtil.adjustY(UiLayout.rightButtonY) - 40, 80, 80);
                        }
                        updateSoftKeys();
                    }
                    if (lastKeyEvent < 0) {
                        handleCurrentTouch();
                        hitTestCurrent();
                        if (lastDragIndex != dragIndex) {
                            if (lastDragIndex >= 0) {
                                deactivateLinked();
                            }
                            lastDragIndex = dragIndex;
                        }
                        if (pendingDropIndex >= 0) {
                            deactivateLinked();
                            pendingDropIndex = -1;
                        }
                    }
                    break;

                case 8:
                    if (modeChanged || autoAction) {
                        autoAction = false;
                        resetHitBoxes();
                        setSoftKeys(false, true);
                        // Builds one box per menu item inline, after the right soft-key flag has
                        // been set.
                        for (i = 0; i < DrawUtil.menuItemCount; i++) {
                            "".concat(" i= ").concat(String.valueOf(i)).concat(" x= ").concat(String.valueOf(DrawUtil.menuItemRects[i][0])).concat(" y= ").concat(String.valueOf(DrawUtil.menuItemRects[i][1])).concat(" w= ").concat(String.valueOf(DrawUtil.menuItemRects[i][2])).concat(" h= ").concat(String.valueOf(DrawUtil.menuItemRects[i][3]));
                            int rx = DrawUtil.menuItemRects[i][0];
                            int ry = DrawUtil.menuItemRects[i][1];
                            int rw = DrawUtil.menuItemRects[i][2];
                            int rh = DrawUtil.menuItemRects[i][3];
                            createHitBox(rx, ry, rw, rh, 0x35);
                        }
                        updateSoftKeys();
                    }
                    if (lastKeyEvent < 0) {
                        hitTestCurrent();
                        if (lastDragIndex != dragIndex) {
                            if (lastDragIndex >= 0) {
                                deactivateLinked();
                            }
                            lastDragIndex = dragIndex;
                        }
                        if (pendingDropIndex >= 0) {
                            deactivateLinked();
                            pendingDropIndex = -1;
                        }
                    }
                    break;

                case 9:
                    if (modeChanged || autoAction) {
                        autoAction = false;
                        buildPauseMenu();
                        updateSoftKeys();
                    }
                    if (lastKeyEvent < 0) {
                        hitTestCurrent();
                        if (lastDragIndex != dragIndex) {
                            if (lastDragIndex >= 0) {
                                deactivateLinked();
                            }
                            lastDragIndex = dragIndex;
                        }
                        if (pendingDropIndex >= 0) {
                            deactivateLinked();
                            pendingDropIndex = -1;
                        }
                    }
                    break;

                case 10:
                    if (modeChanged || autoAction) {
                        autoAction = false;
                        buildShopMenu();
                        updateSoftKeys();
                    }
                    if (lastKeyEvent < 0) {
                        handleCurrentTouch();
                        hitTestCurrent();
                        if (lastDragIndex != dragIndex) {
                            if (lastDragIndex >= 0) {
                                deactivateLinked();
                            }
                            lastDragIndex = dragIndex;
                        }
                        if (pendingDropIndex >= 0) {
                            deactivateLinked();
                            pendingDropIndex = -1;
                        }
                    }
                    break;

                case 13:
                    if (modeChanged || autoAction) {
                        autoAction = false;
                        buildScoreMenu();
                        updateSoftKeys();
                    }
                    if (lastKeyEvent < 0) {
                        hitTestCurrent();
                        if (lastDragIndex != dragIndex) {
                            if (lastDragIndex >= 0) {
                                deactivateLinked();
                            }
                            lastDragIndex = dragIndex;
                        }
                        if (pendingDropIndex >= 0) {
                            deactivateLinked();
                            pendingDropIndex = -1;
                        }
                    }
                    break;

                case 14:
                    if (modeChanged || autoAction) {
                        autoAction = false;
                        resetHitBoxes();
                        setSoftKeys(false, true);
                        if (!DrawUtil.confirmMode) {
                            // Same layout as gameState 7.
                            createItem(4, DrawUtil.alignX(8, 40) - 40, DrawUtil.adjustY(UiLayout.leftButtonY) - 40, 80, 80);
                            createItem(6, DrawUtil.alignX(8, UiLayout.rightButtonX) - 40, DrawUtil.adjustY(UiLayout.rightButtonY) - 40, 80, 80);
                        }
                        updateSoftKeys();
                    }
                    if (lastKeyEvent < 0) {
                        handleCurrentTouch();
                        hitTestCurrent();
                        if (lastDragIndex != dragIndex) {
                            if (lastDragIndex >= 0) {
                                deactivateLinked();
                            }
                            lastDragIndex = dragIndex;
                        }
                        if (pendingDropIndex >= 0) {
                            deactivateLinked();
                            pendingDropIndex = -1;
                        }
                    }
                    break;

                case 15:
                    if (modeChanged || autoAction) {
                        autoAction = false;
                        buildTutorialMenu();
                        updateSoftKeys();
                    }
                    if (lastKeyEvent < 0) {
                        handleCurrentTouch();
                        hitTestCurrent();
                        if (lastDragIndex != dragIndex) {
                            if (lastDragIndex >= 0) {
                                deactivateLinked();
                            }
                            lastDragIndex = dragIndex;
                        }
                        if (pendingDropIndex >= 0) {
                            deactivateLinked();
                            pendingDropIndex = -1;
                        }
                    }
                    break;

                case 16:
                    if (modeChanged || autoAction) {
                        autoAction = false;
                        buildResultMenu();
                        updateSoftKeys();
                    }
                    if (lastKeyEvent < 0) {
                        hitTestCurrent();
                        if (lastDragIndex != dragIndex) {
                            if (lastDragIndex >= 0) {
                                deactivateLinked();
                            }
                            lastDragIndex = dragIndex;
                        }
                        if (pendingDropIndex >= 0) {
                            deactivateLinked();
                            pendingDropIndex = -1;
                        }
                    }
                    break;

                case 17:
                    if (modeChanged || autoAction) {
                        autoAction = false;
                        buildOptionsMenu();
                        updateSoftKeys();
                    }
                    if (lastKeyEvent < 0) {
                        handleCurrentTouch();
                        hitTestCurrent();
                        if (lastDragIndex != dragIndex) {
                            if (lastDragIndex >= 0) {
                                deactivateLinked();
                            }
                            lastDragIndex = dragIndex;
                        }
                        if (pendingDropIndex >= 0) {
                            deactivateLinked();
                            pendingDropIndex = -1;
                        }
                    }
                    break;

                case 18:
                    if (modeChanged || autoAction) {
                        autoAction = false;
                        buildHelpMenu();
                        updateSoftKeys();
                    }
                    if (lastKeyEvent < 0) {
                        hitTestCurrent();
                        if (lastDragIndex != dragIndex) {
                            if (lastDragIndex >= 0) {
                                deactivateLinked();
                            }
                            lastDragIndex = dragIndex;
                        }
                        if (pendingDropIndex >= 0) {
                            deactivateLinked();
                            pendingDropIndex = -1;
                        }
                    }
                    break;

                case 19:
                    if (modeChanged || autoAction) {
                        autoAction = false;
                        buildListMenu();
                        updateSoftKeys();
                    }
                    if (lastKeyEvent < 0) {
                        hitTestCurrent();
                        if (lastDragIndex != dragIndex) {
                            if (lastDragIndex >= 0) {
                                deactivateLinked();
                            }
                            lastDragIndex = dragIndex;
                        }
                        if (pendingDropIndex >= 0) {
                            deactivateLinked();
                            pendingDropIndex = -1;
                        }
                    }
                    break;

                case 20:
                    if (modeChanged || autoAction) {
                        autoAction = false;
                        // Each soft-key flag follows whether DrawUtil has a key assigned on that
                        // side.
                        setSoftKeys(DrawUtil.leftSoftKey != -1, DrawUtil.rightSoftKey != -1);
                        // The stick and the off-screen rows are built unless the player has flag
                        // 65536 while controls are locked. The stick itself also needs either flag
                        // 65536 clear with no selected target, or entry from gameState 17.
                        if (!DrawUtil.player.hasFlag(65536) || !DrawUtil.controlsLocked) {
                            if (!DrawUtil.player.hasFlag(65536) && Gameplay.selectedTarget == -1 || DrawUtil.previousGameState == 17) {
                                // --- Joystick overlay: registered as drag entry with id 10000 ---
                                buttonActive = false;
                                linkedItem = -1;
                                lastStickKey = -1;
                                stickMode = 0;
                                // stickTop is stickBase - 128, so the 370-pixel entry at x -80 has
                                // its center at (105, stickBase + 57), the point findNearestItem
                                // measures from. With stickBase at 315 the entry spans y 187 to
                                // 557.
                                int stickTop = stickBase - 165 - 20 + 57;

                                // Look for an existing stick entry
                                int hitIdx = 0;
                                int ptr = 0;
                                while (true) {
                                    if (hitIdx >= entryCount) {
                                        hitIdx = -1;
                                        break;
                                    }
                                    if (dragEntries[ptr] == ITEM_ID_BASE) {
                                        break;
                                    }
                                    ptr += 6;
                                    hitIdx++;
                                }

                                // Otherwise reuse the first unused entry
                                if (hitIdx == -1) {
                                    // A slot counts as unused when its bit 0x1 is clear.
                                    ptr = 0;
                                    for (int k = 0; k < entryCount; k++) {
                                        if ((dragEntries[ptr + 5] & 0x1) == 0) {
                                            hitIdx = k;
                                            break;
                                        }
                                        ptr += 6;
                                    }
                                }

                                // A new slot is appended only while fewer than 20 are in use.
                                if (hitIdx == -1 && entryCount < 20) {
                                    hitIdx = entryCount;
                                    entryCount++;
                                }

                                if (hitIdx >= 0) {
                                    int base = hitIdx * 6;
                                    dragEntries[base] = ITEM_ID_BASE;
                                    dragEntries[base + 1] = -80;
                                    dragEntries[base + 2] = stickTop;
                                    dragEntries[base + 3] = DRAG_OFFSET_VALUE;
                                    dragEntries[base + 4] = DRAG_OFFSET_VALUE;
                                    // Flags 3 set both bits that handleDrag needs, with the
                                    // touched bit clear.
                                    dragEntries[base + 5] = 3;
                                }

                                // Sort entries by id
                                int[] swapTmp = new int[6];
                                // Sorts all entries by id in ascending order using pairwise swaps,
                                // which the binary search in isDragTargetHit requires.
                                int off = 0;
                                for (int sortI = 0; sortI < entryCount - 1; sortI++) {
                                    int off2 = off + 6;
                                    for (int sortJ = sortI + 1; sortJ < entryCount; sortJ++) {
                                        if (dragEntries[off] > dragEntries[off2]) {
                                            System.arraycopy(dragEntries, off, swapTmp, 0, 6);
                                            System.arraycopy(dragEntries, off2, dragEntries, off, 6);
                                            System.arraycopy(swapTmp, 0, dragEntries, off2, 6);
                                        }
                                        off2 += 6;
                                    }
                                    off += 6;
                                }
                                buttonActive = true;

                                int pad;
                                // On large screens, row 5 grows by 40 pixels in each dimension
                                // while keeping its center.
                                if (DrawUtil.isLargeScreen()) {
                                    pad = 40;
                                } else {
                                    pad = 0;
                                }

                                // Row 5 becomes a type-0 held button around the stick point, so
                                // isItemActive(5) stays true while it is pressed.
                                setItem(5,
                                        DrawUtil.alignX(8, UiLayout.stickX) - pad / 2 - DrawUtil.alignX(8, 110) / 2,
                                        DrawUtil.adjustY(UiLayout.stickY) - pad / 2 - 55,
                                        pad + 110, pad + 110,
                                        0);

                                if (!DrawUtil.isLargeScreen()) {
                                    // Row 14, with code 9999, is a held button only on small
                                    // screens. Here pressKey turns its code into 51 or 49.
                                    setItem(14, DrawUtil.alignX(8, UiLayout.actionButtonX), DrawUtil.adjustY(UiLayout.actionButtonY), 75, 60, 0);
                                }

                                // Row 16, with code 9997, is parked at -500 as a tap row, so it is
                                // active but out of reach of any on-screen touch.
                                createItem(16, -500, -500, 100, 100);
                            }

                            // Rows 15 and 11 are parked off screen in the same way, as held
                            // buttons.
                            setItem(15, -500, -500, 110, 110, 0);
                            setItem(11, -500, -500, 130, 78, 0);
                        }

                        // Row 0 is a 110-pixel tap button at the fire button point. Row 10 is an
                        // 80-pixel tap row at the top edge, centered horizontally on one third of
                        // the width.
                        createItem(0, DrawUtil.alignX(8, UiLayout.fireButtonX), DrawUtil.adjustY(UiLayout.fireButtonY), 110, 110);
                        createItem(10, DrawUtil.getScreenWidth() / 3 - 40, 0, 80, 80);

                        updateSoftKeys();
                    }

                    if (lastKeyEvent < 0) {
                        handleCurrentTouch();
                        // Gameplay also feeds the drag entries, picking the joystick sample by the
                        // same rule as handleCurrentTouch.
                        if (joystickMode != 0 && DrawUtil.gameState == 20) {
                            handleDrag(joystickX, joystickY, joystickTouchState);
                        } else {
                            handleDrag(lastX, lastY, itemTouchState);
                        }
                        if (lastDragIndex != dragIndex) {
                            if (lastDragIndex >= 0) {
                                deactivateLinked();
                            }
                            lastDragIndex = dragIndex;
                        }
                        if (pendingDropIndex >= 0) {
                            deactivateLinked();
                            pendingDropIndex = -1;
                        }
                    }
                    break;

                case 21:
                    if (modeChanged || autoAction) {
                        autoAction = false;
                        resetHitBoxes();
                        int[] metrics = new int[4];
                        DrawUtil.interfaceSprites[1].getFrameRect(metrics, 92, 0, 0, 0, 0);
                        metrics[2] -= metrics[0];
                        metrics[3] -= metrics[1];
                        // The right soft-key row built here is row 7 rather than row 13. Row 9 is
                        // a held button at the hero button point.
                        createItem(7, DrawUtil.alignX(8, UiLayout.rightSoftKeyX) - metrics[2] - 5,
                                DrawUtil.adjustY(UiLayout.rightSoftKeyY) - metrics[3] - 15, metrics[2] + 5, metrics[3] + 15);
                        setItem(9, DrawUtil.alignX(8, UiLayout.heroButtonX), DrawUtil.adjustY(UiLayout.heroButtonY), 110, 110, 0);
                        updateSoftKeys();
                    }
                    if (lastKeyEvent < 0) {
                        handleCurrentTouch();
                        hitTestCurrent();
                        if (lastDragIndex != dragIndex) {
                            if (lastDragIndex >= 0) {
                                deactivateLinked();
                            }
                            lastDragIndex = dragIndex;
                        }
                        if (pendingDropIndex >= 0) {
                            deactivateLinked();
                            pendingDropIndex = -1;
                        }
                    }
                    break;

                case 26:
                    if (modeChanged || autoAction) {
                        autoAction = false;
                        resetHitBoxes();
                        // During phase 2 with nothing remaining, the whole screen becomes one box.
                        // Otherwise both soft-key flags are set and updateSoftKeys builds the
                        // rows.
                        if (Gameplay.phase == 2 && DrawUtil.remainingCount <= 0) {
                            createHitBox(0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0x35);
                        } else {
                            setSoftKeys(true, true);
                        }
                        updateSoftKeys();
                    }
                    if (lastKeyEvent < 0) {
                        handleCurrentTouch();
                        hitTestCurrent();
                        if (lastDragIndex != dragIndex) {
                            if (lastDragIndex >= 0) {
                                deactivateLinked();
                            }
                            lastDragIndex = dragIndex;
                        }
                        if (pendingDropIndex >= 0) {
                            deactivateLinked();
                            pendingDropIndex = -1;
                        }
                    }
                    break;

                case 31:
                    if (modeChanged || autoAction) {
                        autoAction = false;
                        resetHitBoxes();
                        setSoftKeys(DrawUtil.leftSoftKey != -1, DrawUtil.rightSoftKey != -1);
                        // Row 5 covers the whole panel from the aligned origin, as a tap row.
                        createItem(5, DrawUtil.alignX(8, 0), DrawUtil.adjustY(0), UiLayout.panelWidth, UiLayout.panelHeight);
                        updateSoftKeys();
                    }
                    if (lastKeyEvent < 0) {
                        handleCurrentTouch();
                        if (lastDragIndex != dragIndex) {
                            if (lastDragIndex >= 0) {
                                deactivateLinked();
                            }
                            lastDragIndex = dragIndex;
                        }
                        if (pendingDropIndex >= 0) {
                            deactivateLinked();
                            pendingDropIndex = -1;
                        }
                    }
                    break;

                case 32:
                    if (modeChanged || autoAction) {
                        autoAction = false;
                        // Without the overlay, the whole screen is one box. With it, row 7 is
                        // built at the right soft-key point and the hit boxes are left as they
                        // were.
                        if (!DrawUtil.overlayShown) {
                            resetHitBoxes();
                            createHitBox(0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0x35);
                        } else {
                            int[] metrics = new int[4];
                            DrawUtil.interfaceSprites[1].getFrameRect(metrics, 92, 0, 0, 0, 0);
                            metrics[2] -= metrics[0];
                            metrics[3] -= metrics[1];
                            createItem(7, DrawUtil.alignX(8, UiLayout.rightSoftKeyX) - metrics[2] - 5,
                                    DrawUtil.adjustY(UiLayout.rightSoftKeyY) - metrics[3] - 15, metrics[2] + 5, metrics[3] + 15);
                        }
                        updateSoftKeys();
                    }
                    if (lastKeyEvent < 0) {
                        handleCurrentTouch();
                        hitTestCurrent();
                        if (lastDragIndex != dragIndex) {
                            if (lastDragIndex >= 0) {
                                deactivateLinked();
                            }
                            lastDragIndex = dragIndex;
                        }
                        if (pendingDropIndex >= 0) {
                            deactivateLinked();
                            pendingDropIndex = -1;
                        }
                    }
                    break;

                case 33:
                    if (modeChanged || autoAction) {
                        autoAction = false;
                        buildStatsMenu();
                        updateSoftKeys();
                    }
                    if (lastKeyEvent < 0) {
                        hitTestCurrent();
                        if (lastDragIndex != dragIndex) {
                            if (lastDragIndex >= 0) {
                                deactivateLinked();
                            }
                            lastDragIndex = dragIndex;
                        }
                        if (pendingDropIndex >= 0) {
                            deactivateLinked();
                            pendingDropIndex = -1;
                        }
                    }
                    break;

                case 36:
                    if (modeChanged || autoAction) {
                        autoAction = false;
                        setSoftKeys(false, true);
                        if (!DrawUtil.confirmMode) {
                            // Three 357 by 104 tap rows with a delay of 2, given before alignment:
                            // rows 1 and 2 at y 188 with x 33 and 413, and row 3 at x 33, y 68.
                            createItem(1, DrawUtil.alignX(8, 33), DrawUtil.adjustY(188), 357, 104);
                            setItemFlag(1, 2);
                            createItem(2, DrawUtil.alignX(8, 413), DrawUtil.adjustY(188), 357, 104);
                            setItemFlag(2, 2);
                            createItem(3, DrawUtil.alignX(8, 33), DrawUtil.adjustY(68), 357, 104);
                            setItemFlag(3, 2);
                        }
                        updateSoftKeys();
                    }
                    if (lastKeyEvent < 0) {
                        hitTestCurrent();
                        if (lastDragIndex != dragIndex) {
                            if (lastDragIndex >= 0) {
                                deactivateLinked();
                            }
                            lastDragIndex = dragIndex;
                        }
                        if (pendingDropIndex >= 0) {
                            deactivateLinked();
                            pendingDropIndex = -1;
                        }
                    }
                    break;

                default:
                    break;
            }

            // --- Resolve touch ---
            int tx = lastX;
            int ty = lastY;
            int ts = itemTouchState;

            // The flag opens handleTouch, hitTest and handleDrag for this pass only and is closed
            // again right after it.
            hasJoystickOverlay = true;

            // Button rows and hit boxes see the sample only while a finger is down. handleDrag
            // also runs on -1 so it can clear its touched bits.
            if (ts != -1) {
                handleTouch(tx, ty, ts);
                hitTest(tx, ty, ts);
            }

            if (entryCount > 0) {
                handleDrag(tx, ty, ts);
            }

            drawOverlay();

            hasJoystickOverlay = false;

            // True when rows 5, 3, 11, 0 or 10 are held or were just tapped after the first pass.
            boolean isUiActive = ((isItemActive(5)) || isItemActive(3)
                    || isItemActive(11) || isItemActive(0)
                    || isItemActive(10));

            // For the second pass, gameplay switches to the joystick sample when joystickMode is
            // set.
            if ((joystickMode != 0) && DrawUtil.gameState == 20) {
                tx = joystickX;
                ty = joystickY;
                ts = joystickTouchState;
            }

            hasJoystickOverlay = true;

            // While one of those rows is busy, press and drag samples are not fed to the rows a
            // second time. A release still is, so a held row can let go.
            if ((ts != -1 && (!isUiActive || ts == 1))) {
                handleTouch(tx, ty, ts);
            }
            // hitTest runs here even with no touch, which clears a stale menu selection.
            hitTest(tx, ty, ts);

            // Entries are skipped while the stick entry is touched, so the stick state from the
            // first pass stays in place for the direction logic below.
            if (entryCount > 0 && !isDragTargetHit()) {
                handleDrag(tx, ty, ts);
            }
            drawOverlay();

            hasJoystickOverlay = false;

            // Press or release the stick direction key while the stick is dragged
            if (buttonActive && stickMode == 0) {
                // While the stick entry is touched, the direction from the last drag position is
                // pressed and held. A change of direction releases the old key before pressing the
                // new one. Entering the dead zone releases the held key without pressing another.
                if (isDragTargetHit()) {
                    linkedItem = findNearestItem();
                    if (lastStickKey != linkedItem) {
                        if (lastStickKey >= 0) {
                            releaseKey(lastStickKey);
                        }
                        if (linkedItem >= 0) {
                            lastStickKey = linkedItem;
                            pressKey(linkedItem);
                        }
                    }
                } else {
                    // Once the stick is no longer touched, both the chosen and the held direction
                    // keys are released and forgotten.
                    if (linkedItem >= 0) {
                        releaseKey(linkedItem);
                    }
                    if (lastStickKey >= 0) {
                        releaseKey(lastStickKey);
                    }
                    linkedItem = -1;
                    lastStickKey = -1;
                }
            }
        }
    }

    // Marks every item inactive
    public final void resetItems() {
        // Only the state column changes; rectangles, types and delays stay for the next build.
        for (int i = 0; i < items.length; i++) {
            clearItemState(i);
        }
    }

    // Clears all item fields except the key code
    public final void clearAll() {
        // Key codes in column 4 are kept because rows are looked up by them, for example in
        // markItemPressed.
        for (int i = 0; i < items.length; i++) {
            for (int j = 0; j < items[i].length; j++) {
                if (j != 4) {
                    items[i][j] = 0;
                }
            }
        }
        // Setting the timer to 0 ends any highlight left over from the previous screen.
        pressedItemTimer = 0;
    }

    /**
     * Only the count is reset, so later builds overwrite the old records. The selection and the
     * release override are cleared along with it.
     */
    public final void resetHitBoxes() {
        hitBoxIndex = 0;
        selectedIndex = -1;
        hitBoxReleaseOverride = 0;
    }
}
