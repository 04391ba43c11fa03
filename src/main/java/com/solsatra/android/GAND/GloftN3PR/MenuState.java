/*
 * Holds the SMS flow's current menu in one static int shared across the process.
 */
package com.solsatra.android.GAND.GloftN3PR;

/**
 * The SMS flow's menu; -1 is none, which comeBackFullGame sets when play returns to the game.
 */
final class MenuState
{
    static int currentMenu = -1;
}
