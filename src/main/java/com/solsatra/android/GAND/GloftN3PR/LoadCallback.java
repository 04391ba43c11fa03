package com.solsatra.android.GAND.GloftN3PR;

/**
 * A listener held by a GameLoader task.
 */
interface LoadCallback
{
}
