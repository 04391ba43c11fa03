/*
 * Declares an empty public class with no fields or methods.
 */
package com.solsatra.android.GAND.GloftN3PR;

public class PlaceholderClass
{
}
