/*
 * Holds constant tables only: one flat int array that is read two values at a time, and three
 * string tables left null.
 */
package com.solsatra.android.GAND.GloftN3PR;

/**
 * Read as pairs, the array holds 46 values, or 23 pairs. Second values repeat: 209745 and 241225
 * each occur three times, and 205777 and 200027 twice each. A lookup from a second value back to a
 * layout is therefore not unique.
 */
public final class LayoutIds
{
    // Pairs of layout id and the id bound to it
    public static final int layoutIds[] = { 
        R.layout.layout_sms_buy_menu, 205774,
        R.layout.layout_carrier_selection, 205777,
        R.layout.layout_country_selection, 205776,
        R.layout.layout_note_recovery, 207846,
        R.layout.layout_main_menu, 207845,
        444444, 216526,
        666666, 216525,
        555555, 216528,
        R.layout.layout_sms_sent_sucess_igp, 209745,
        777777, 279081,
        999999, 339378,
        R.layout.layout_purchase_fail_wallet, 241225,
        R.layout.layout_demo_ended, 200027,
        888888, 200027,
        R.layout.layout_legal, 209276,
        R.layout.layout_unlocked_silent, 209745,
        R.layout.layout_unlocked, 209745,
        R.layout.layout_sms_sending, 205775,
        R.layout.layout_sms_sent_failed, 241225,
        R.layout.layout_sms_sent_failed_india, 241225,
        121212, 354382,
        131313, 362543,
        R.layout.layout_country_carrier_selection, 205777
    };

    /**
     * All three tables are null, so indexing any of them throws NullPointerException.
     */
    public static final String stringsA[] = null;
    public static final String stringsB[] = null;
    public static final String stringsC[] = null;

}
