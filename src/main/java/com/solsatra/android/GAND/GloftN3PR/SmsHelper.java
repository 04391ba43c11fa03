package com.solsatra.android.GAND.GloftN3PR;

/**
 * Held by SmsModel.smsHelper; nothing calls a member of it.
 */
final class SmsHelper
{
}
