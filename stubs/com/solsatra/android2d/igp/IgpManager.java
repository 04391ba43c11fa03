// Stand-in for the outside in-game-promotion library's IgpManager; no promotion ever runs.
package com.solsatra.android2d.igp;

public class IgpManager {
    /** True while a promotion runs. */
    public static boolean active;
}
