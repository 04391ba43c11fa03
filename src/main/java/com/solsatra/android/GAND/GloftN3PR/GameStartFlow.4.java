package com.solsatra.android.GAND.GloftN3PR;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.microedition.midlet.MIDlet;

/**
 * Static state shared by the demo launch and SIM slot selection. Each entry point reads and writes
 * these fields directly.
 */
public final class GameStartFlow
{
    public static boolean           s_demoActive,
                                    s_gameRunning,
                                    isUse_Game_UI_TnB,
                                    s_demoLaunched,
                                    s_demoAvailable,
                                    s_isRetryAllowed;
    private static boolean          s_isTrialOver;
    public static int               s_currentSimSlot;

    public static SmsLocaleManager configHelper = null;

    /**
     * The raw duration. It always goes through AppUtil.scaleDuration before it is posted or stored
     * in demo_timeout_time.
     */
    public static long              s_demoDurationMs;

    // Demo start elapsed real time
    private static long demo_start_elapsed = 0L;
    
    // scaled demo duration used for the timeout
    public static long demo_timeout_time;
    
    // number of demo attempts
    public static int s_iDemoAttempts;
    
    /**
     * Keys are slot indexes as decimal strings ("0", "1", ...). Once this map is non-null,
     * initSimCardValues returns at once, so it is built a single time per process.
     */
    public static HashMap    simProfilesMap;
    
    public static String appPackageName, appActivityName;

    public static Handler demoHandler;

    public static DemoTimer demoTimer;

    private static Bundle s_extras;

    public static String s_Iso;

    /**
     * Indexed by slot. An entry longer than three characters replaces that slot's mcc and mnc: its
     * first three characters become the mcc and the rest the mnc.
     */
    public static String[] countryCodeList;

    /**
     * Indexed by slot. An entry longer than one character replaces that slot's sim country ISO.
     */
    public static String[] countryIdList;

    private ArrayList buttonList;
    
    /**
     * Launches the demo once, or again when game-UI TnB or retry is allowed. It consumes one
     * stored attempt, schedules the timeout, counts the launch and starts or resumes the game.
     */
    public static void startDemo2()
    {
        AppUtil.v("SMSModel: ***** startDemo() ***** ");
        AppUtil.v("SMSModel.isUse_Game_UI_TnB " + isUse_Game_UI_TnB);
        AppUtil.v("SMSModel.use_samsung_tnb_custom_flow " + s_isRetryAllowed);
        AppUtil.v("SMSUtils.getPreferenceBoolean(SMSUtils.PREFERENCES_DEMO_STARTED, false) " + AppUtil.getPreferenceBoolean("PREFERENCES_DEMO_STARTED", false));
        // Without either flag this blocks every launch after the first. PREFERENCES_DEMO_STARTED
        // is set further down, before the game starts, so a second call returns without touching
        // attempts, the timer or the launch counter.
        if ((!isUse_Game_UI_TnB && !s_isRetryAllowed) && (AppUtil.getPreferenceBoolean("PREFERENCES_DEMO_STARTED", false)))
        {
            return;
        }
        s_demoActive = true;
        s_gameRunning = true;
        MIDlet.aIr = true;
        AppUtil.v("is_Game_Call_Start_Demo " + false); 
        AppUtil.v("SMSModel: TnB+Ads is avalable =  " + false);
        AppUtil.v("SMSWrapperConfig.fixRestartBugWhenExitGameInSomeCase " + false);
        if (configHelper == null)
            configHelper = SmsLocaleManager.getInstance(Start.currentActivity);
        SmsLocaleManager.restoreOriginalLocale();

        // When no attempt count is stored, s_iDemoAttempts is the default. It then goes through
        // decodeValue just like a stored value.
        AppUtil.v("1 SMSModel: ***** s_iDemoAttempts: " + s_iDemoAttempts);
        // we will get value of demo attempt from preference 
        int attemptRemaning = AppUtil.getPreferenceInt("PREFERENCES_DEMO_ATTEMPTS", s_iDemoAttempts);
        
        AppUtil.v("1 SMSModel: ***** attemptRemaning: " + attemptRemaning);
    
        // decode the stored value
        attemptRemaning = AppUtil.decodeValue(attemptRemaning);
        AppUtil.v("2 SMSModel: ***** attemptRemaning: " + attemptRemaning);
        
        // decrease by one and rewrite the new value
        if (attemptRemaning > 0)
        {
            // The count stops at zero and is never written below it. A count of zero does not stop
            // the demo here; the launch goes on regardless.
            AppUtil.setPreference("PREFERENCES_DEMO_ATTEMPTS", AppUtil.encodeValue(attemptRemaning-1));
        }
        
        // schedule the demo timeout task
        demoTimer.screen = Start.smsModel;
        // The timer must be reset and any earlier pending run removed before posting. Otherwise a
        // repeated start would leave two timeouts queued and the first would end the new demo
        // early.
        demoTimer.isDemoEnded = false;
        demoHandler.removeCallbacks(demoTimer);

        demoHandler.postDelayed(demoTimer, AppUtil.scaleDuration(s_demoDurationMs));
        // The start time is taken after posting. demo_timeout_time holds the same scaled delay
        // that was posted, so remaining time can be derived from the two.
        demo_start_elapsed = SystemClock.elapsedRealtime();
        demo_timeout_time = AppUtil.scaleDuration(s_demoDurationMs);

        // save demo used, we add demo used in preferences
        int nDemoUsed = AppUtil.getPreferenceInt("PREFERENCES_TRIAL_USED", 0) + 1;
        
        // Unlike the attempt count, this counter grows on every launch that passes the guard
        // above.
        EventSender.trackScreenId(nDemoUsed);
        AppUtil.setPreference("PREFERENCES_TRIAL_USED", nDemoUsed);

        // start Demo

        ComponentName componentName = new ComponentName(appPackageName, appActivityName);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.putExtra("IS_DEMO", "demo");
        // Extras exist only if loadLaunchExtras ran first. Push fields are forwarded only when a
        // pn_data_bundle is present.
        if (s_extras != null)
        {
            // forward push notification data to the game
            Bundle bundle1 = s_extras.getBundle("pn_data_bundle");
            if(bundle1 != null) {
                AppUtil.v(" infopush: "+bundle1.getString("infopush") );
                intent.putExtra("pn_data_bundle", bundle1);
                intent.putExtra("START_FROM_PUSH", true);                
                // The title is copied only when present. pn_online is copied even when null, and
                // discount_price becomes false when absent, per Bundle.getBoolean.
                if (s_extras.getString("pn_title") != null) {
                    intent.putExtra("pn_title", s_extras.getString("pn_title"));
                }
                intent.putExtra("pn_online", s_extras.getString("pn_online"));
                intent.putExtra("discount_price", s_extras.getBoolean("discount_price"));
            }
        }
        

        if (SmsConfig.use_fixForMissingDemoOption)
        {
            if (AppUtil.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE") != "")
            {
                intent.putExtra("LANGUAGE", AppUtil.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE"));
            }
        }

        // Set before the game is started, so a re-entry during launch is already caught by the
        // guard at the top.
        AppUtil.setPreference("PREFERENCES_DEMO_STARTED", Boolean.TRUE);

        // When a game is already running it is resumed instead, and the intent built above is not
        // sent.
        if (AppUtil.getRunningGame() != null)
        {
           GameStartFlow.comeBackFullGame2();
        }
        else
        {
            // The current activity finishes right after handing over, so it does not stay in the
            // back stack under the game.
            Start.currentActivity.startActivity(intent);
            Start.currentActivity.finish();
        }
        
        // Set on both the resume and the new-launch path.
        s_demoLaunched = true;
    }
    
    // Decides whether the double confirmation is skipped for the current sim
    private static void checkRemoveDoubleConfirm()
    {
        // Each level returns silently when null, leaving s_demoAvailable unchanged.
        if(Start.smsModel != null)
        {
            if(Start.smsModel.getSmsProfileManagerForCurrentSlot() != null)   
            {
                AppUtil.v(" checkingRemoveDoubleConfirm ");
                if (Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile() != null)
                {
                    // check RemoveDoubleConfirm for the current sim
                    if ((s_isTrialOver))
                    {
                        // The resource holds two lines of the form "label:value,value". The first
                        // lists operators that enable the demo; the second lists countries that
                        // disable it. Only the text after the first ':' is split, so "ops:A,B"
                        // gives ["A", "B"]. A line with no ':' is split whole.
                        s_demoAvailable = false;
                        String[] DoubleConfirmCountryAndOperator = AppUtil.readTextLines("smsInfoRemoveDoubleConfirm",
                                "UTF-8", "\n");
                        // strip line breaks
                        DoubleConfirmCountryAndOperator[0] = DoubleConfirmCountryAndOperator[0].replace("\n", "").replace("\r", "");
                        DoubleConfirmCountryAndOperator[1] = DoubleConfirmCountryAndOperator[1].replace("\n", "").replace("\r", "");
                        String[] opCode_list = DoubleConfirmCountryAndOperator[0].substring(
                                DoubleConfirmCountryAndOperator[0].indexOf(":") + 1,
                                DoubleConfirmCountryAndOperator[0].length()).split(",");
                        
                        String[] iso_list = DoubleConfirmCountryAndOperator[1].substring(
                                DoubleConfirmCountryAndOperator[1].indexOf(":") + 1,
                                DoubleConfirmCountryAndOperator[1].length()).split(",");
                        //check operator
                        for (int i = 0; i < opCode_list.length; i++)
                        {
                        
                            // This compares the same profile field that isSouthAsiaCountry
                            // compares with country names. The comparison ignores case, and the
                            // first match ends the loop.
                            if (getProfileInfo(2).equalsIgnoreCase(opCode_list[i]))
                            {
                                s_demoAvailable = true;
                                break;
                            }
                        }
                        //check country
                        for (int j = 0; j < iso_list.length; j++)
                        {
                            
                            // This runs after the operator check, so a country match turns the
                            // demo off even when the operator turned it on.
                            if (s_Iso.equalsIgnoreCase(iso_list[j]))
                            {
                                s_demoAvailable = false;
                                break;
                            }
                        }
                    }
                    // This runs whether or not the trial is over. A blocked country here forces
                    // the demo on, overriding both lists above.
                    String profile_flow_type_current_slot = getProfileInfo(15);
                    AppUtil.v(" profile_flow_type= "+profile_flow_type_current_slot);
                    
                    if (profile_flow_type_current_slot != null && isBlockedCountry(profile_flow_type_current_slot))
                    {
                        s_demoAvailable = true;
                        
                    }
                }
                
            }
            
        }
        
    }

    /**
     * Returns true only when a profile for the named operator is found and made current for this
     * slot. Otherwise the current profile is left as it was.
     */
    private static boolean checkIndiaAirtelFlow()
    {
        if (Start.smsModel != null
            && Start.smsModel.getSmsProfileManagerForCurrentSlot() != null){

            SmsProfile targetProfile = findProfileByOperator("Bharti Airtel", true);

            if (targetProfile != null)
            {
                AppUtil.v("Set current profile in checkMCCMNCforIndiaAirtelflow methode ");
                Start.smsModel.getSmsProfileManagerForCurrentSlot().setCurrentProfile2(targetProfile);
                return true;
            }
            else return false;
            
        }
        else return false;

    }
    
    /**
     * Case is ignored. The profile field is read again for each comparison.
     */
    private static boolean isSouthAsiaCountry()
    {
        return (getProfileInfo(2).equalsIgnoreCase("India") ||
                getProfileInfo(2).equalsIgnoreCase("Pakistan") ||
                getProfileInfo(2).equalsIgnoreCase("Bangladesh") ||
                getProfileInfo(2).equalsIgnoreCase("Sri Lanka"));
    }

    // keeps the extras of the launching intent
    static void loadLaunchExtras()
    {
        // Must run before startDemo2 so that push data reaches the game. Bundle extras are null
        // when the launching intent carried none.
        s_extras = AppUtil.getActivity().getIntent().getExtras();
    }
    
    /**
     * Builds one entry per slot in simProfilesMap and picks s_currentSimSlot. The full
     * per-subscription path needs API 22+, the phone-state permission and more than one available
     * SIM. Every other case falls back to entries built only from countryCodeList and
     * countryIdList.
     */
    public static void initSimCardValues()
    {
        if (simProfilesMap != null)
            return;

        AppUtil.v(" Start initSimCardValues 1 ");
        AppUtil.v(" Start initSimCardValues 2 ");
        
        AppUtil.v(" use_ask_sms_permission_at_launch: " + false);
        AppUtil.v(" DemoUnlock.hasPermissionReadPhoneState(): " + SmsFlowController.hasReadPhoneStatePermission());
        AppUtil.v(" SimUtil.totalSimAvailable(): " + SimUtils.getAvailableSimCount());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && SmsFlowController.hasReadPhoneStatePermission()
                && SimUtils.getAvailableSimCount() > 1)
        {
            if (simProfilesMap == null)
            {
                List<SubscriptionInfo> mSelectableSubInfos;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                    mSelectableSubInfos = SubscriptionManager.from(AppUtil.getContext())
                            .getActiveSubscriptionInfoList();
                else
                    mSelectableSubInfos = null;

                if ((mSelectableSubInfos != null)
                        && (mSelectableSubInfos == null || mSelectableSubInfos.size() != 0))
                {

                    SubscriptionInfo sub = null;
                    SubscriptionManager mSubscriptionManager = SubscriptionManager.from(AppUtil
                            .getContext());

                    if (simProfilesMap == null)
                        simProfilesMap = new HashMap();

                    for (int i = 0; i < SimUtils.getSimCount(); i++)
                    {
                        String networkOperator = "";
                        String simOperator = "";
                        String networkCountryIso = "";
                        String simCountryIso = "";
                        boolean roaming = false;
                        int mcc = 0;
                        int mnc = 0;
                        sub = null;
                        android.support.v4.app.cw cinfo = new android.support.v4.app.cw();
                        int simState = SimUtils.getSimState(i);
                        AppUtil.v("Check sim in slot: " + i + " state: " + simState);
                        // Absent or not-ready slots still get an empty entry, so the map keys
                        // cover every slot index from 0 to getSimCount() - 1.
                        if (simState == TelephonyManager.SIM_STATE_ABSENT
                                || simState == TelephonyManager.SIM_STATE_NOT_READY)
                        {
                            simProfilesMap.put("" + i, cinfo);
                            continue;
                        }

                        AppUtil.v(" getSimOperatorFromSlotIndex "
                                + SimUtils.getSimOperatorFromSlot(i));
                        
                        // This picks the subscription whose slot index matches the current slot.
                        for (int j = 0; j < mSelectableSubInfos.size(); j++)
                        {
                            sub = mSelectableSubInfos.get(j);
                            if (sub.getSimSlotIndex() == i)
                                break;
                        }
                        
                        networkOperator = sub.getCarrierName().toString();
                        AppUtil.v("initSimCardValues networkOperator " + networkOperator);
                        
                        String simOperatorNameFromSlot = sub.getDisplayName().toString();
                        sub.getDisplayName().toString();
                        networkCountryIso = sub.getCountryIso().toString();
                        // Both ISO values start from the subscription's country ISO. Each falls
                        // back to its own slot-based lookup only when empty.
                        if (TextUtils.isEmpty(networkCountryIso))
                        {
                            networkCountryIso = SimUtils
                                    .getNetworkCountryIso(i);
                            AppUtil.v("initSimCardValues getNetworkCountryIsoFromSlotIndex "
                                    + networkCountryIso);
                        }
                        AppUtil.v("initSimCardValues networkCountryIso " + networkCountryIso);
                        simCountryIso = sub.getCountryIso().toString();
                        if (TextUtils.isEmpty(simCountryIso))
                        {
                            simCountryIso = SimUtils.getSimCountryIso(i);
                            AppUtil.v("initSimCardValues getSimCountryIsoFromSlotIndex "
                                    + simCountryIso);
                        }
                        AppUtil.v("1 initSimCardValues simCountryIso " + simCountryIso);
                        roaming = mSubscriptionManager.isNetworkRoaming(sub.getSubscriptionId());
                        
                        simOperator = SimUtils.getSimOperatorFromSlot(i);

                        // The operator string is split after three digits: "310260" gives mcc 310
                        // and mnc 260. The mnc is parsed as an int, so "23405" gives mnc 5, losing
                        // the leading zero.
                        if (simOperator != null && simOperator.trim().length() != 0)
                        {
                            mcc = Integer.parseInt(simOperator.substring(0, 3));
                            mnc = Integer.parseInt(simOperator.substring(3));
                        }
                        else
                        {
                            mcc = sub.getMcc();
                            mnc = sub.getMnc();
                        }

                        if(countryCodeList != null)
                        {
                            AppUtil.v("initSimCardValues countryCodeList.length: "
                                    + countryCodeList.length);
                        }
                        // An override from countryCodeList replaces whatever mcc and mnc were read
                        // from the device for this slot.
                        if (countryCodeList != null && countryCodeList.length >= i + 1)
                        {

                            if (countryCodeList[i].length() > 3)
                            {
                                mcc = Integer
                                        .parseInt(countryCodeList[i].substring(0, 3));
                                mnc = Integer.parseInt(countryCodeList[i]
                                        .substring(3, countryCodeList[i].length()));
                            }

                        }

                        if (countryIdList != null && countryIdList.length >= i + 1)
                        {
                            if (countryIdList[i].length() > 1)
                            {
                                simCountryIso = countryIdList[i];
                            }
                        }
                        
                        AppUtil.v("initSimCardValues mcc: " + mcc + " mnc: " + mnc);
                        
                        AppUtil.v("2 initSimCardValues simCountryIso: " + simCountryIso);
                        
                        cinfo.a(new SimDeviceInfo(mcc, mnc, networkOperator,
                                simOperatorNameFromSlot, "0",
                                networkCountryIso, simCountryIso, roaming));
                        
                        AppUtil.v("initSimCardValues sub.getSimSlotIndex() " + sub.getSimSlotIndex());
                        simProfilesMap.put("" + i, cinfo);

                    }
                    
                    // The map is empty only when getSimCount() is 0. In that case a default entry
                    // is placed at key "0" so slot 0 can always be looked up.
                    if (simProfilesMap.size() == 0)
                    {
                        android.support.v4.app.cw cinfo = new android.support.v4.app.cw();
                        SimDeviceInfo simDeviceInfo = new SimDeviceInfo();
                        cinfo.a(simDeviceInfo);
                        simProfilesMap.put("" + 0, cinfo);

                    }
                    else
                    {
                        // The slot of the default SMS subscription is preferred. It is replaced by
                        // the first available slot when that slot has no entry or its operator
                        // code is "00000".
                        SubscriptionInfo _sub = SimUtils.getSubscriptionInfo(SmsManager
                                .getDefaultSmsSubscriptionId());
                        if (_sub != null)
                        {
                            AppUtil.v("initSimCardValues: Can get default sim slot =  "
                                    + _sub.getSimSlotIndex());
                            s_currentSimSlot = _sub.getSimSlotIndex();

                            if (((android.support.v4.app.cw) simProfilesMap.get("" + s_currentSimSlot) == null )
                                    || (getProfileForSlot(s_currentSimSlot).bX().operatorCode.equalsIgnoreCase("00000")))
                            {                 
                                AppUtil.v("Can't get profile from default slot =  "
                                        + s_currentSimSlot);
                                s_currentSimSlot = getFirstAvailableSlot();
                                AppUtil.v("use s_currentSimSlot = " + s_currentSimSlot);
                            }
                        }
                        else
                        {
                            AppUtil.v("Can't get default sim card info of dual sim slot. So we use other slot for default sim info.");
                            s_currentSimSlot = getFirstAvailableSlot();
                            AppUtil.v("use s_currentSimSlot = " + s_currentSimSlot);
                        }

                        // The chosen slot is persisted. This is the only part of the multi-SIM
                        // path that writes the preference.
                        AppUtil.setPreference("PREFERENCES_CURRENT_SIM_SLOT", s_currentSimSlot);
                        getSimInfoForSlot(s_currentSimSlot);
                    }
                }
                else
                {
                    // Entries here carry only the override values. Slots without overrides keep
                    // the SimDeviceInfo defaults.
                    AppUtil.v(" List of Sim SubscriptionInfo is null try to load default value ");
                    if (simProfilesMap == null)
                    {
                        simProfilesMap = new HashMap();
                        for (int i = 0; i < SimUtils.getSimCount(); i++)
                        {
                            android.support.v4.app.cw cinfo = new android.support.v4.app.cw();
                            SimDeviceInfo simDeviceInfo = new SimDeviceInfo();

                            if (countryCodeList != null && countryCodeList.length >= i + 1)
                            {
                                if (countryCodeList[i].length() > 3)
                                {
                                    String mcc = countryCodeList[i].substring(0, 3);
                                    String mnc = countryCodeList[i].substring(3,
                                            countryCodeList[i].length());
                                    simDeviceInfo.mcc = mcc;
                                    simDeviceInfo.mnc = mnc;

                                    simDeviceInfo.setOperatorCode(mcc + mnc);
                                }
                            }

                            if (countryIdList != null && countryIdList.length >= i + 1)
                            {
                                if (countryIdList[i].length() > 1)
                                {
                                    simDeviceInfo.simCountryIso = countryIdList[i];
                                }
                            }

                            cinfo.a(simDeviceInfo);

                            simProfilesMap.put("" + i, cinfo);
                        }
                    }
                }
            }
        }
        else
        {
            if (simProfilesMap == null)
            {
                simProfilesMap = new HashMap();
                for (int i = 0; i < SimUtils.getSimCount(); i++)
                {
                    android.support.v4.app.cw cinfo = new android.support.v4.app.cw();
                    SimDeviceInfo simDeviceInfo = new SimDeviceInfo();

                    if (countryCodeList != null && countryCodeList.length >= i + 1)
                    {
                        if (countryCodeList[i].length() > 3)
                        {
                            String mcc = countryCodeList[i].substring(0, 3);
                            String mnc = countryCodeList[i].substring(3,
                                    countryCodeList[i].length());
                            simDeviceInfo.mcc = mcc;
                            simDeviceInfo.mnc = mnc;
                            simDeviceInfo.setOperatorCode(mcc + mnc);
                        }

                    }

                    if (countryIdList != null && countryIdList.length >= i + 1)
                    {
                        if (countryIdList[i].length() > 1)
                        {
                            simDeviceInfo.simCountryIso = countryIdList[i];
                        }

                    }
                    cinfo.a(simDeviceInfo);
                    simProfilesMap.put("" + i, cinfo);
                }

                // With a single SIM the slot is always 0. Otherwise the first inserted SIM is
                // chosen.
                if (SimUtils.getSimCount() > 1)
                    s_currentSimSlot = SimUtils.getFirstInsertSimSlot();
                else
                    s_currentSimSlot = 0;
                AppUtil.setPreference("PREFERENCES_CURRENT_SIM_SLOT", s_currentSimSlot);
            }
        }

    }
    
    public static SimDeviceInfo getCurrentSimProfile()
    {
        return getSimInfoForSlot(s_currentSimSlot);
    }
    
    public static ProfileManager getSmsProfileManagerForCurrentSlot()
    {
        AppUtil.v("getSMSProfileManagerFormCurrentSlot s_currentSimSlot =  " + s_currentSimSlot);
        return getProfileManagerForSlot(s_currentSimSlot);
    }

    public static android.support.v4.app.cw getCurrentSimSlotProfile()
    {

        return getProfileForSlot(s_currentSimSlot);

    }
    
    /**
     * Needs the wrapper's multi-SIM switch on, more than one available SIM and at least one usable
     * SIM. All three must hold.
     */
    public static boolean canUseMultiSimSelection()
    {
        AppUtil.v("Have SMSModel.use_ask_sms_permission_at_launch: " + false);
        AppUtil.v("Have SimUtil.totalSimAvailable(): " + SimUtils.getAvailableSimCount());
        AppUtil.v("Have SimUtil.GetPurchasableSims(): " + SimUtils.getUsableSimCount());
        return com.solsatra.android.wrapper.WrapperSettings.multiSimEnabled
                                            && (SimUtils.getAvailableSimCount() > 1)
                                            && (SimUtils.getUsableSimCount() > 0);
    }

    /**
     * Fills the change-SIM radio group with one button per listed slot. The button id is the slot
     * index, so the checked id maps straight back to a slot.
     */
    private void fixLayoutChangeSim()
    {
        RadioGroup group = (RadioGroup) Start.currentActivity.findViewById(R.id.group_radio);
        HashMap map = simProfilesMap;
        if (map != null && map.size() != 0)
        {
            Iterator<String> iterator = map.keySet().iterator();

            // current slot cannot be used: move to another slot
            if (!getProfileForSlot(s_currentSimSlot).bZ())
            {
                // Runs only when the current slot fails the check above, so that a different slot
                // becomes current before the buttons are built.
                int slotid = s_currentSimSlot;
                int i;
                if (map != null && map.size() != 0)
                {
                    Iterator<String> iterator2 = map.keySet().iterator();

                    i = Integer.parseInt(iterator2.next());

                    boolean isFound = false;
                    AppUtil.v("getOtherAvailableSlotIndex(): index: "+i+" available: "+getProfileForSlot(i).bY());
                    while (i == slotid)
                    {
                        AppUtil.v("getOtherAvailableSlotIndex(): index: "+i+" currentSlot "+slotid);
                        i = Integer.parseInt(iterator2.next());
                        if (i != slotid)
                        {
                            isFound = true;
                        }
                    }
                    AppUtil.v("getOtherAvailableSlotIndex(): is found: "+ isFound);
                    if (isFound == false)
                    {
                        i = 0;
                    }
                }
                else
                {
                    AppUtil.v("getOtherAvailableSlotIndex(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
                    i = -1;
                }
                s_currentSimSlot = i;
            }
            // HashMap key order is not numeric, so buttons may be added in any slot order.
            while (iterator.hasNext())
            {
                int slotID = Integer.parseInt(iterator.next());
                AppUtil.v("fixLayoutChangeSim slotID= "+slotID);
                RadioButton radioButton_SimX = new RadioButton(Start.currentActivity);
                radioButton_SimX.setId(slotID);
                // A slot is listed only when both profile checks pass and its mcc is not "000". An
                // mcc of "000" is what the default SimDeviceInfo entries can carry.
                if ((getProfileForSlot(slotID).bY()) && (!getSimInfoForSlot(slotID).mcc.equalsIgnoreCase("000")))
                {
                    AppUtil.v("fixLayoutChangeSim slotID= " + slotID+" isAvailable ");
                    boolean simSelectionFlag = SMS.simSelectionFlag;
                    
                    if ((getProfileForSlot(slotID).bZ()) && (!getProfileForSlot(slotID).ca()))
                    {
                        SimDeviceInfo simdelvier= getSimInfoForSlot(slotID);
                        // Slot indexes start at 0 but labels start at 1: slot 0 shows as "Sim 1".
                        radioButton_SimX.setText("Sim "
                                + (slotID + 1)
                                + " ("
                                + ((simdelvier != null) ? getSimInfoForSlot(slotID).operatorName : "Sim is not available!")
                                + ")");
                        LinearLayout.LayoutParams radio_params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1);

                        radio_params.setMargins(15, 15, 15, 15);
                        radioButton_SimX.setLayoutParams(radio_params);
                        // The current slot is checked. Failing that, the last slot is checked if
                        // nothing in the group is checked yet.
                        if ((slotID == s_currentSimSlot))
                        {
                            s_currentSimSlot = getFirstAvailableSlot();
                            radioButton_SimX.setChecked(true);
                        }
                        else if ((slotID == SimUtils.getSimCount() - 1)
                                && (group.getCheckedRadioButtonId() == -1))
                        {
                            radioButton_SimX.setChecked(true);
                        }

                        group.addView(radioButton_SimX);

                    }
                    else
                    {
                        AppUtil.v("fixLayoutChangeSim slotID= " + slotID+" not enough balane");
                    }
                }
                else {
                    AppUtil.v("fixLayoutChangeSim slotID= " + slotID+"(not available)");      
                }
            }

            // wallet option available in India
            if (requireWalletOptionInIndiaFlow())
            {
                boolean simSelectionFlag = SMS.simSelectionFlag;
                LinearLayout.LayoutParams radio_params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                RadioButton radioButton_wallet_paytm = new RadioButton(Start.currentActivity);
                // The wallet ids 654321 and 123456 lie far above any slot index, so they cannot
                // clash with the SIM button ids.
                radioButton_wallet_paytm.setId(654321);
                radioButton_wallet_paytm.setText("PayTM");
                radioButton_wallet_paytm.setLayoutParams(radio_params);
                // The wallet option is preselected only when no SIM button was added.
                if (group.getChildCount() <= 0)
                    radioButton_wallet_paytm.setChecked(true);
                RadioButton radioButton_wallet_freecharge = new RadioButton(Start.currentActivity);
                radioButton_wallet_freecharge.setId(123456);
                radioButton_wallet_freecharge.setText("Freecharge");
                radio_params.setMargins(15, 15, 15, 15);
                radioButton_wallet_freecharge.setLayoutParams(radio_params);
                group.addView(radioButton_wallet_paytm);
            }

            buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_ok_change_sim));
            
        }
        else
        {
            AppUtil.v("loadDIGPProfileInPromoBuild(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
           
        }
    }

    /**
     * Same listing as fixLayoutChangeSim but with tighter vertical margins and an exit button. It
     * does not change the current slot first.
     */
    private void fixLayoutSentFailIndia()
    {
        RadioGroup group = (RadioGroup) Start.currentActivity.findViewById(R.id.group_radio);
        HashMap map = simProfilesMap;
        if (map != null && map.size() != 0)
        {
           for (String s : (Set<String>) map.keySet()) {
             int slotID=     Integer.parseInt(s);
            AppUtil.v("fixLayoutChangeSim slotID= "+slotID);
            RadioButton radioButton_SimX = new RadioButton(Start.currentActivity);
            radioButton_SimX.setId(slotID);
            if ((getProfileForSlot(slotID).bY()) && (!getSimInfoForSlot(slotID).mcc.equalsIgnoreCase("000")))
            {
                AppUtil.v("fixlayoutSentfailIndia slotID= " + slotID+" isAvailable ");
                boolean simSelectionFlag = SMS.simSelectionFlag;
                
                if ((getProfileForSlot(slotID).bZ()) && (!getProfileForSlot(slotID).ca()))
                {
                    SimDeviceInfo simdelvier= getSimInfoForSlot(slotID);
                    radioButton_SimX.setText("Sim "
                            + (slotID + 1)
                            + " ("
                            + ((simdelvier != null) ? getSimInfoForSlot(slotID).operatorName : "Sim is not available!")
                            + ")");
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1);

                    params1.setMargins(15, 5, 15, 5);
                    radioButton_SimX.setLayoutParams(params1);
                    // Every listed slot is marked checked. RadioGroup keeps only one checked
                    // child, so the last slot added ends up selected.
                    radioButton_SimX.setChecked(true);
                    group.addView(radioButton_SimX);

                }
                else
                {
                    AppUtil.v("fixlayoutSentfailIndia slotID= " + slotID+" not enough balane");
                }
            }
            else {
                AppUtil.v("fixlayoutSentfailIndia slotID= " + slotID+"(not available)");      
            }
         }

            // wallet option available in India
            if (requireWalletOptionInIndiaFlow())
            {
                LinearLayout.LayoutParams radio_params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                RadioButton radioButton_wallet_paytm = new RadioButton(Start.currentActivity);
                radioButton_wallet_paytm.setId(654321);
                radioButton_wallet_paytm.setText("PayTM");
                radioButton_wallet_paytm.setLayoutParams(radio_params);
                if (group.getChildCount() <= 0)
                    radioButton_wallet_paytm.setChecked(true);
                RadioButton radioButton_wallet_freecharge = new RadioButton(Start.currentActivity);
                radioButton_wallet_freecharge.setId(123456);
                radioButton_wallet_freecharge.setText("Freecharge");
                radio_params.setMargins(15, 5, 15, 5);
                radioButton_wallet_freecharge.setLayoutParams(radio_params);
                group.addView(radioButton_wallet_paytm);
            }

            buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_ok_change_sim));
            buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_exit));
        }
        else
        {
            AppUtil.v("loadDIGPProfileInPromoBuild(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
           
        }
    }
}
