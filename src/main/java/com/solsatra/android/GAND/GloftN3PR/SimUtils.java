package com.solsatra.android.GAND.GloftN3PR;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.List;

@Deprecated
public class SimUtils {
    /**
     * Returns the active subscription whose ID matches, or null below API 22, when the active list
     * is null, or when no entry matches.
     */
    public static SubscriptionInfo getSubscriptionInfo(int subscriptionId) {
        if (Build.VERSION.SDK_INT >= 22) {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(AppUtils.getContext());
            List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
            if (subscriptionInfoList == null) {
                return null;
            }
            for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
                if (subscriptionInfo.getSubscriptionId() == subscriptionId) {
                    return subscriptionInfo;
                }
            }
        }
        return null;
    }

    public static int getSimState(int slot) {
        TelephonyManager telephonyManager = (TelephonyManager) AppUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        final int SimState;
        // Per-slot state is read only on API 26 and up with more than one slot; otherwise the
        // device-wide state is returned and slot is ignored, so every slot reports the same value.
        if (Build.VERSION.SDK_INT >= 26 && getSimCount() > 1) {
            SimState = telephonyManager.getSimState(slot);
        } else {
            SimState = telephonyManager.getSimState();
        }
        AppUtils.log("getSimStateFromSlotIndex slot = " + slot + " SimState = " + SimState);
        return SimState;
    }

    /**
     * When the slot has no active subscription the lookup yields null and reading its ID throws;
     * every caller below makes this call inside its try, so that case ends as an empty string.
     */
    private static int getSubscriptionIdFromSlotIndex(int slot) {
        SubscriptionManager subscriptionManager = SubscriptionManager.from(AppUtils.getContext());
        SubscriptionInfo sSubscriptionInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slot);
        final int subID = sSubscriptionInfo.getSubscriptionId();
        AppUtils.log("getSubscriptionIdFromSlotIndex slot = " + slot + " subID = " + subID);
        return subID;
    }

    public static String getSimOperatorFromSlot(int slot) {
        TelephonyManager telephonyManager = (TelephonyManager) AppUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = "";
        try {
            // The per-subscription getter is looked up by reflection
            Class telephonyClass = Class.forName(telephonyManager.getClass().getName());
            Method method = telephonyClass.getMethod("getSimOperator", int.class);
            // The argument is the subscription ID, not the slot index; a null result keeps the
            // empty string.
            final Object result = method.invoke(telephonyManager, getSubscriptionIdFromSlotIndex(slot));
            if (result != null) {
                simOperator = result.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AppUtils.log("getSimOperatorFromSlotIndex slot = " + slot + " SimOperator = " + simOperator);
        return simOperator;
    }

    /**
     * Same reflective path as getSimOperatorFromSlot, calling getNetworkCountryIso with the slot's
     * subscription ID; empty on failure or a null result.
     */
    public static String getNetworkCountryIso(int slot) {
        TelephonyManager telephonyManager = (TelephonyManager) AppUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String code = "";
        try {
            Class telephonyClass = Class.forName(telephonyManager.getClass().getName());
            Method method = telephonyClass.getMethod("getNetworkCountryIso", int.class);
            final Object result = method.invoke(telephonyManager, getSubscriptionIdFromSlotIndex(slot));
            if (result != null) {
                code = result.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AppUtils.log("getSimOperatorFromSlotIndex slot = " + slot + " getNetworkCountryIso = " + code);
        return code;
    }

    /**
     * Same path again for getSimCountryIso, with the same empty-string result on failure.
     */
    public static String getSimCountryIso(int slot) {
        TelephonyManager telephonyManager = (TelephonyManager) AppUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String code = "";
        try {
            Class telephonyClass = Class.forName(telephonyManager.getClass().getName());
            Method method = telephonyClass.getMethod("getSimCountryIso", int.class);
            final Object result = method.invoke(telephonyManager, getSubscriptionIdFromSlotIndex(slot));
            if (result != null) {
                code = result.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AppUtils.log("getSimOperatorFromSlotIndex slot = " + slot + " getSimCountryIso = " + code);
        return code;
    }

    /**
     * Below API 23 always 1; from API 30 (R) the active modem count is used, otherwise the phone
     * count, and a reported 0 is raised to 1 so slot loops run at least once. Example: a dual-SIM
     * phone on API 29 yields 2.
     */
    public static int getSimCount() {
        AppUtils.log(" android.os.Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT);
        int numberOfSims = 1;
        if (Build.VERSION.SDK_INT >= 23) {
            final TelephonyManager tm = (TelephonyManager) AppUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                numberOfSims = tm.getActiveModemCount();
            } else {
                numberOfSims = tm.getPhoneCount();
            }
            AppUtils.log(" getSimCount : " + numberOfSims);
            if (numberOfSims == 0)
                numberOfSims = 1;
        }
        return numberOfSims;
    }

    /** Same as getSimCount. */
    public static int getSlotCount() {
        return getSimCount();
    }

    /** Same as hasAnySim. */
    public static boolean hasReadySim() {
        return hasAnySim();
    }

    /**
     * True once any slot is SIM_STATE_READY and its Start.smsModel profile is ready; the loop
     * stops at the first such slot, and getSimCount is re-read on every pass.
     */
    public static boolean hasAnySim() {
        boolean hasSim = false;
        for (int i = 0; i < getSimCount(); i++) {
            int simState = getSimState(i);
            AppUtils.log("HasAnySim in slot: " + i + " state: " + simState);
            if (simState == TelephonyManager.SIM_STATE_READY && Start.smsModel.getProfileForSlot(i).isReady()) {
                hasSim = true;
                break;
            }
        }
        return hasSim;
    }

    /**
     * Counts slots whose state is neither NOT_READY nor ABSENT, so states such as locked or
     * unknown still count. Example: slot 0 READY and slot 1 ABSENT gives 1.
     */
    public static int getAvailableSimCount() {
        int simAvailable = 0;
        for (int i = 0; i < getSimCount(); i++) {
            int simState = getSimState(i);
            AppUtils.log("totalSimInsert in slot: " + i + " state: " + simState);
            if (simState != TelephonyManager.SIM_STATE_NOT_READY && simState != TelephonyManager.SIM_STATE_ABSENT) {
                simAvailable += 1;
            }
        }
        AppUtils.log("totalSimAvailable: " + simAvailable);
        return simAvailable;
    }

    /**
     * Stricter than getAvailableSimCount: a present slot also needs a non-null profile that is
     * ready, available and not marked as a failed send.
     */
    public static int getUsableSimCount() {
        int simUsable = 0;
        for (int i = 0; i < getSimCount(); i++) {
            int simState = getSimState(i);
            AppUtils.log("totalSimInsert in slot: " + i + " state: " + simState);
            if (simState != TelephonyManager.SIM_STATE_NOT_READY && simState != TelephonyManager.SIM_STATE_ABSENT) {
                if (Start.smsModel.getProfileForSlot(i) != null) {
                    if (Start.smsModel.getProfileForSlot(i).isReady() && Start.smsModel.getProfileForSlot(i).isAvailable() && !Start.smsModel.getProfileForSlot(i).isSendFailed()) {
                        simUsable += 1;
                    }
                }
            }
        }
        AppUtils.log("totalSimAvailable: " + simUsable);
        return simUsable;
    }

    /**
     * Returns the first slot that is neither ABSENT nor NOT_READY, or 0 when none is, so a result
     * of 0 alone does not show that slot 0 holds a SIM.
     */
    public static int getFirstInsertSimSlot() {
        int simSlot = 0;
        for (int i = 0; i < getSimCount(); i++) {
            int simState = getSimState(i);
            AppUtils.log("getFirstInsertSimSlot in slot: " + i + " state: " + simState);
            if (simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_NOT_READY) {
                simSlot = i;
                break;
            }
        }
        AppUtils.log("getFirstInsertSimSlot: " + simSlot);
        return simSlot;
    }

}
