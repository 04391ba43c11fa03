package com.solsatra.android.GAND.GloftN3PR;

/**
 * The outcome GameLoader.notifyResult hands on.
 */
final class LoadResult
{
}
