package com.solsatra.android.GAND.GloftN3PR;

/**
 * The player of the play state (DrawUtil.player) and the play state's shared values that the
 * touch controller reads.
 */
final class Gameplay
{
    /** Set when the special key (9997) is pressed in the play state. */
    static boolean specialKeyPressed;
    /** Index of the selected target, -1 for none. */
    static int selectedTarget = -1;
    static int phase;

    /** Player flag bits (65536: controls taken over). */
    int flags;
    /** Alternate control scheme: the stick touch key sends '3' instead of '1'. */
    boolean altControl;

    boolean isAltControl() {
        return altControl;
    }

    boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }
}
