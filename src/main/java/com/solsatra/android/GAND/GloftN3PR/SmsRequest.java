package com.solsatra.android.GAND.GloftN3PR;

/**
 * The type of SmsModel.smsRequest, which nothing sets or reads.
 */
final class SmsRequest
{
}
