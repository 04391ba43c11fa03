/*
 * Thread that reapplies the SMS model's current layout through setLayout; the receiver argument is
 * ignored.
 */
package com.solsatra.android.GAND.GloftN3PR;

final class DemoUnlockThread extends Thread
{

    DemoUnlockThread(DemoUnlockReceiver demounlockreceiver)
    {

    }

    @Override
    public final void run()
    {
        Start.smsModel.setLayout(Start.smsModel.currentLayout);
    }
}
