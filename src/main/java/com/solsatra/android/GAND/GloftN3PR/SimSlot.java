/*
 * Holds the data of one SIM slot. setSimInfo must run before getProfileManager is used, since it
 * creates the manager and links it to the SIM. Each init call replaces the previous request with a
 * new one for the current SIM. isReady checks the operator code, and isAvailable also requires
 * that the manager holds profiles. The public thread and loading fields are set and read directly
 * by the loaders.
 */
package com.solsatra.android.GAND.GloftN3PR;

/**
 * One SIM slot of SmsModel.simProfilesMap: the SIM's values, the profile manager for that SIM,
 * the requests and threads that load its TnB and DIGP profiles, and whether its last SMS failed.
 */
public final class SimSlot {
    private SimDeviceInfo simInfo;
    private ProfileManager profileManager;
    private PurchaseRequest tnbFeed;
    private PurchaseRequest digpFeed;
    private boolean sendFailed;
    /** Thread of the slot's TnB profile load, joined before the next one starts. */
    public Thread tnbThread;
    /** Thread of the slot's DIGP profile load. */
    public Thread digpThread;
    /** Set while the DIGP loader runs. */
    public boolean digpLoading;
    /** Set while the TnB profiles load. */
    public boolean tnbLoading;

    /** Takes the SIM of this slot and gives it a profile manager of its own. */
    public final void setSimInfo(SimDeviceInfo simInfo) {
        this.simInfo = simInfo;
        // Every setSimInfo call makes a fresh manager, so profiles loaded for an earlier SIM are
        // dropped.
        this.profileManager = new ProfileManager();
        this.profileManager.device = simInfo;
    }

    /** The SIM's values; null for a slot without a SIM. */
    public final SimDeviceInfo getSimInfo() {
        return simInfo;
    }

    public final ProfileManager getProfileManager() {
        return profileManager;
    }

    /** A new request for the TnB profiles of this SIM. */
    public final void initTnbFeed() {
        // Takes the current simInfo, so call it after setSimInfo; otherwise null is passed.
        tnbFeed = new PurchaseRequest(simInfo);
    }

    public final PurchaseRequest getTnbFeed() {
        return tnbFeed;
    }

    /** A new request for the DIGP profile of this SIM. */
    public final void initDigpFeed() {
        digpFeed = new PurchaseRequest(simInfo);
    }

    public final PurchaseRequest getDigpFeed() {
        return digpFeed;
    }

    /** A SIM sits in the slot and reports an operator (MCC + MNC digits, not "00000"). */
    public final boolean isReady() {
        // "20801" and "310260" pass; "00000", "2080" and "20801a" fail, because matches tests the
        // whole string; a null code fails before matches runs.
        return simInfo != null && simInfo.operatorCode != null && simInfo.operatorCode.matches("[0-9]{5,6}")
                && !simInfo.operatorCode.equals("00000");
    }

    /** The SIM is ready and has profiles to buy with. */
    public final boolean isAvailable() {
        // isReady runs first, so a slot whose setSimInfo never ran stops there and never reaches
        // the profileManager, which is still null.
        return isReady() && profileManager.getProfileList() != null && !profileManager.getProfileList().isEmpty();
    }

    /** The last SMS from this SIM failed (generic failure or no service). */
    public final boolean isSendFailed() {
        return sendFailed;
    }

    public final void setSendFailed(boolean sendFailed) {
        this.sendFailed = sendFailed;
    }
}
