package android.support.v4.app;

import com.solsatra.android.GAND.GloftN3PR.ProfileManager;
import com.solsatra.android.GAND.GloftN3PR.PurchaseRequest;
import com.solsatra.android.GAND.GloftN3PR.SimDeviceInfo;

/**
 * One SIM slot of SmsModel.simProfilesMap: the SIM's values, the profile manager for that SIM,
 * the requests and threads that load its TnB and DIGP profiles, and whether its last SMS failed.
 * Callers use the short and the readable names alike.
 */
public final class cw {
    private SimDeviceInfo simInfo;
    private ProfileManager profileManager;
    private PurchaseRequest tnbFeed;
    private PurchaseRequest digpFeed;
    private boolean sendFailed;
    /** Thread of the slot's TnB profile load, joined before the next one starts. */
    public Thread eS;
    /** Thread of the slot's DIGP profile load. */
    public Thread eT;
    /** Set while the DIGP loader runs. */
    public boolean demoThreadStarted;
    /** Set while the TnB profiles load. */
    public boolean isSmsPermitted;

    /** Takes the SIM of this slot and gives it a profile manager of its own. */
    public final void a(SimDeviceInfo simInfo) {
        this.simInfo = simInfo;
        this.profileManager = new ProfileManager();
        this.profileManager.device = simInfo;
    }

    /** The SIM's values; null for a slot without a SIM. */
    public final SimDeviceInfo bX() {
        return simInfo;
    }

    public final ProfileManager getProfileManager() {
        return profileManager;
    }

    public final ProfileManager bW() {
        return getProfileManager();
    }

    /** A new request for the TnB profiles of this SIM. */
    public final void initXplayer() {
        tnbFeed = new PurchaseRequest(simInfo);
    }

    public final void bS() {
        initXplayer();
    }

    public final PurchaseRequest getTnbFeed() {
        return tnbFeed;
    }

    public final PurchaseRequest bT() {
        return getTnbFeed();
    }

    /** A new request for the DIGP profile of this SIM. */
    public final void initDeviceInstance() {
        digpFeed = new PurchaseRequest(simInfo);
    }

    public final PurchaseRequest getDigpFeed() {
        return digpFeed;
    }

    public final PurchaseRequest bV() {
        return getDigpFeed();
    }

    /** A SIM sits in the slot and reports an operator (MCC + MNC digits, not "00000"). */
    public final boolean isReady() {
        return simInfo != null && simInfo.operatorCode != null && simInfo.operatorCode.matches("[0-9]{5,6}")
                && !simInfo.operatorCode.equals("00000");
    }

    public final boolean bY() {
        return isReady();
    }

    /** The SIM is ready and has profiles to buy with. */
    public final boolean isAvailable() {
        return isReady() && profileManager.getProfileList() != null && !profileManager.getProfileList().isEmpty();
    }

    public final boolean bZ() {
        return isAvailable();
    }

    /** The last SMS from this SIM failed (generic failure or no service). */
    public final boolean isLocked() {
        return sendFailed;
    }

    public final boolean ca() {
        return isLocked();
    }

    public final void setSendFailed(boolean sendFailed) {
        this.sendFailed = sendFailed;
    }
}
