package com.solsatra.android.GAND.GloftN3PR;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solsatra.android.wrapper.AndroidWrapper;

import java.util.ArrayList;
import java.util.HashMap;

public final class SmsModel
{
  private static String cachedSmsText = null;
  public static String countryCode;
  static ArrayList operatorList;
  private static ArrayList carrierNameList = null;
  static ArrayList carrierList;
  public static HashMap simProfilesMap;
  static boolean adsEnabled = false;

  public static boolean isPromoActive = false;
  static int lastResult = -1;

  public static int pageIndex = 0;

  public static String enteredCode = "";
  public static String ageText = "";

  public static String listGameShareAge = null;

  private static boolean firstRun = false;
  public static String currentProfileLabel = null;
  public static boolean checkInboxOnUnlock;
  public static boolean useWrongCodeLayout;
  public static boolean autoStartGame;
  public static boolean cheatMode;
  public static boolean ageCheckEnabled = false;
  public static boolean ageRetryAllowed;
  public static int ageAttempts = 0;
  public static int genderSelection;
  static boolean ageInvalid = false;
  static boolean genderSelected = false;

  public static String appPackageName;
  public static int currentSimSlot;

  public static SimDeviceInfo getSimInfoForSlot(int slotId)
  {
    SimDeviceInfo simDeviceInfo = null;
    AppUtils.log("getSimDeviceInfoFormSlot slotIndex =  " + slotId);

    if ((simProfilesMap == null) || (simProfilesMap.size() == 0))
    {
      AppUtils.log("getSimDeviceInfoFormSlot --- mapSimProfilesMap is null ");
      return simDeviceInfo;
    }

    if (slotId > simProfilesMap.size())
    {
      AppUtils.log("getSimDeviceInfoFormSlot -- Get slot index is greater than mapSimProfilesMap size");
      return simDeviceInfo;
    }

    simDeviceInfo =   ((android.support.v4.app.cw) simProfilesMap.get(slotId + "")).bX();
    return simDeviceInfo;
  }

  public static ProfileManager getProfileManagerForSlot(int slotId)
  {
    ProfileManager profileListInfo = null;
    AppUtils.log("getSMSProfileManagerFormSlot slotIndex =  " + slotId);

    if ((simProfilesMap == null) || (simProfilesMap.size() == 0))
    {
      AppUtils.log("getProfileListInfoFormSlot --- mapSimProfilesMap is null ");
      return profileListInfo;
    }

    if (slotId > simProfilesMap.size())
    {
      AppUtils.log("getProfileListInfoFormSlot -- Get slot index is greater than mapSimProfilesMap size");
      return profileListInfo;
    }

    profileListInfo =   ((android.support.v4.app.cw) simProfilesMap.get(slotId + "")).bW();
    return profileListInfo;
  }

  public static String getUnlockClassName()
  {
    if (cachedSmsText == null)
    {
      cachedSmsText =   AppUtils.getContext().getResources().getString(R.string.config_main_class);
    }

    return "com.solsatra." + cachedSmsText + "." + "Android_Unlock2D";
  }

  // Each entry lists codes as "<mnc|mnc>" or, with the MCC prefixed, "[mccmnc|mccmnc]"
  public static boolean checkMccMnc(String regEx, String mccInPhone, String mncInPhone)
  {
    AppUtils.log(" checkMCCMNC mcc= " + mccInPhone + " mnc " + mncInPhone);
    if ((regEx == null) || (regEx.length() <= 0) || (mncInPhone == null) || (mncInPhone.length() <= 0))
    {
      return false;
    }

    if (regEx.charAt(0) == '*')
    {
      regEx = regEx.substring(1, regEx.length());
    }

    String[] possibleValues = splitTildeList(regEx);

    for (int i = 0; i < possibleValues.length; i++)
    {
      String mccMncFromXML = possibleValues[i];
      if (mccMncFromXML == null)
        continue;
      int start = mccMncFromXML.indexOf(60);
      int end = 62;
      String securedCode = null;
      int i_start = mccMncFromXML.indexOf('[');
      if (i_start != -1)
      {
        start = i_start;
        end = 93;

        if (mncInPhone != null)
        {
          securedCode = mccInPhone + mncInPhone;
        }
      }
      else
      {
        securedCode = mncInPhone;
      }

      if (start == -1)
      {
        return false;
      }

      if ((start == -1) || (mncInPhone == null))
        continue;
      while (true)
      {
        int begin = start + 1;
        int off = mccMncFromXML.indexOf('|', begin);
        if (off == -1)
        {
          off = mccMncFromXML.indexOf(end, begin);
        }

        if (off == -1)
        {
          break;
        }

        String temp = mccMncFromXML.substring(begin, off);
        if (securedCode.equals(temp))
        {
          AppUtils.log(" check MCCMNC = true");
          return true;
        }

        start = off;
      }
    }

    return false;
  }

  public static String replaceTokenDefault(String s, String a, String b)
  {
    return replaceToken(s, a, b, false);
  }

  private static String formatLegalText(String s, boolean forEdit)
  {
    StringBuffer sb = new StringBuffer(s);

    replaceAll2(sb, "#C_GREEN_BEGIN#", "<font color='green'>");
    replaceAll2(sb, "#C_GREEN_END#", "</font>");
    replaceAll2(sb, "#C_BLUE_BEGIN#", "<font color='#00BFFF'>");
    replaceAll2(sb, "#C_BLUE_END#", "</font>");

    if (Start.usePortrait == true)
    {
      replaceAll2(sb, "#GAME_NAME#", "<br><big>" + Start.currentActivity.getString(R.string.MIDlet_Name) + "</big>");
    }

    else
    {
      replaceAll2(sb, "#GAME_NAME#", "<big>" + Start.currentActivity.getString(R.string.MIDlet_Name) + "</big>");
    }

    return sb.toString();
  }

  public static boolean isFirstRun()
  {
    return firstRun;
  }

  private static SmsProfile findProfileForCarrier(String profileFollowCarrierName, boolean isFollowCarrier)
  {
    if ((Start.smsModel == null) || (Start.smsModel.getSmsProfileManagerForCurrentSlot() == null))
    {
      return null;
    }

    SmsProfile theProfile = Start.smsModel.getSmsProfileManagerForCurrentSlot().getContactProfile2();
    if (theProfile == null)
    {
      theProfile = Start.smsModel.getSmsProfileManagerForCurrentSlot().findEmbeddedProfileForCarrier();
      if (theProfile == null)
      {
        return null;
      }
    }

    String profileFollowCarrierName2 = profileFollowCarrierName;
    AppUtils.log("ProfileFollowCarrierName = " + profileFollowCarrierName2);
    String allCarriersName = theProfile.getProperty(3, 0);
    if (allCarriersName == null)
    {
      return null;
    }

    int index = allCarriersName.indexOf(profileFollowCarrierName2);
    if (index == -1)
    {
      return null;
    }

    if (allCarriersName.charAt(0) == '*')
    {
      allCarriersName = allCarriersName.substring(1, allCarriersName.length());
    }

    String allCarriersNameArray[] = splitTildeList(allCarriersName);

    for (int j = 0; j < allCarriersNameArray.length; j++)
    {
      AppUtils.log("allCarriersNameArray = " + allCarriersNameArray[j]);

      if ((allCarriersNameArray[j].indexOf(profileFollowCarrierName2) == -1) || (!isCarrierMatch(allCarriersNameArray[j])))
        continue;
      return theProfile;
    }

    return null;
  }

  static void checkUnlockCode(SmsModel model)
  {
    String code = ((EditText) Start.currentActivity.findViewById(R.id.editText_input_code)).getText().toString();
    enteredCode = code;
    if (code.length() != 0)
    {
      code.length();
    }

    if (AppUtils.computeUnlockCode(AppUtils.getStringPref("PREFERENCES_UNIQUE_CODE")).equals(enteredCode))
    {
      enteredCode = "";
      AppUtils.setBooleanPref("PREFERENCES_GAME_UNLOCKED", Boolean.TRUE);
      model.showLayout(R.layout.layout_unlocked);
      try
      {
        if ((checkInboxOnUnlock) && (AppFlags.inboxCheckEnabled) && (AppUtils.getBooleanPref("PREFERENCES_SMS_WAS_SENT", false)))
        {
          AppUtils.log("********* Read SMS from inbox 3 *********");
          Uri uri = Uri.parse("content://sms/inbox");
          Cursor cursor = Start.currentActivity.getContentResolver().query(uri, null, null, null, null);
          String body;
          do
          {
            if (!cursor.moveToNext())
            {
              break;
            }
            body = cursor.getString(cursor.getColumnIndex("body"));
          } while (!AppUtils.isUnlockSms(body));
        }
      }
      catch (Exception e)
      {
        AppUtils.log("********* Read SMS from inbox : Exception: 3 " + e);
      }
      AnalyticsEvents.trackUnlock();
    }
    else if (useWrongCodeLayout)
    {
      model.showLayout(R.layout.layout_input_wrong_code);
    }
    else
    {
      TextView view = (TextView) Start.currentActivity.findViewById(R.id.textView_wrong_code);
      view.setText(R.string.MAINTEXT_UNLOCK_FAILED);
      view.setVisibility(View.VISIBLE);
      ((Button) Start.currentActivity.findViewById(R.id.button_confirm_code)).setText(R.string.MENUITEM_UNLOCK_TRY_AGAIN);
    }
  }

  static void handleSmsNotSent(SmsModel model)
  {
    if ((((TelephonyManager) AppUtils.getAppContext().getSystemService("phone")).getSimCountryIso().equals("")) && (!AppFlags.ignoreMissingSim))
    {
      model.showLayout(R.layout.layout_sms_sent_failed);
    }
    else
    {
      Start.smsSendSkipped = true;
      Start.currentActivity.continueAfterSms();
    }
  }

  static void submitAgeGate(SmsModel model)
  {
    EditText ageInput = (EditText) Start.currentActivity.findViewById(R.id.editText_Age);
    int checkedRadioButtonId = ((RadioGroup) Start.currentActivity.findViewById(R.id.radiogroup_gender)).getCheckedRadioButtonId();
    if (checkedRadioButtonId == R.id.radio_male)
    {
      genderSelection = 1;
    }
    else if (checkedRadioButtonId == R.id.radio_female)
    {
      genderSelection = 2;
    }
    else
    {
      genderSelection = 0;
    }

    if ((!TextUtils.isEmpty(ageInput.getText())) && (!ageInput.getText().toString().equalsIgnoreCase("0")) &&
      (!ageInput.getText().toString().equalsIgnoreCase("00")))
    {
      ageInvalid = false;
    }
    else
    {
      ageInvalid = true;
    }
    genderSelected = true;

    if ((!ageInvalid) && (genderSelected))
    {
      int age = Integer.parseInt(ageInput.getText().toString());
      if (AppUtils.isUnderAge(age))
      {
        Start.currentActivity.showDialog(8);
      }
      else
      {
        ageText = "";
        AppUtils.setBooleanPref("PREFERENCES_USER_SENT_EVENT_AGE", Boolean.TRUE);
        if ((listGameShareAge != null) && (!listGameShareAge.equalsIgnoreCase("")))
        {
          AndroidWrapper.setUserAge(age);
        }
        else
        {
          SmsFlowController.setShareAge(age);
        }
        AndroidWrapper.setUserGender(genderSelection);
        AnalyticsEvents.trackEvent(age, genderSelection);
        if (adsEnabled)
        {
          SmsFlowController.setShareGender(genderSelection);
        }
        boolean ageShared = SmsFlowController.ageShared;
        boolean genderShared = SmsFlowController.genderShared;
        if ((!autoStartGame) && (!AppUtils.hasPref("PREFERENCES_GAME_UNLOCKED")))
        {
          model.showLayout(R.layout.layout_main_menu);
        }
        else
        {
          AppUtils.log(" startFullGame 2 ");
          startFullGame();
        }
      }
    }
    else
    {
      model.showLayout(R.layout.layout_wrong_age);
    }
  }

  public static void endDemo()
  {
    RuntimeFlags.isActive();
    AnalyticsEvents.sdkVersionId = 159741;
    SmsFlowController.stopDemoTimer();

    Start.isFirstDemoLaunch = false;

    ComponentName componentName = new ComponentName(appPackageName, AppUtils.getAppContext().getString(R.string.config_wrapper_activity));

    Intent intent = new Intent();
    intent.setComponent(componentName);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    AppUtils.getActivity().startActivity(intent);

    AppUtils.log(" DEMO_ENDED_ID setDemoEnded ");
    if (Start.currentActivity != null)
    {
      Start.currentActivity.setResult(274);
    }
  }

  public static int getStartLayout()
  {
    int retLayout = R.layout.layout_main_menu;

    if (!isPromoActive)
    {
      if (!AppUtils.getBooleanPref("PREFERENCES_DEMO_APPLICATION_END", false))
      {
        retLayout = R.layout.layout_demo_ended;
      }
      else if (ageCheckEnabled)
      {
        int ageFromPrefs = SmsFlowController.getShareAge();
        if (ageFromPrefs < 0)
        {
          if ((!ageRetryAllowed) || (ageAttempts > 2))
          {
            retLayout = R.layout.layout_age_gate;
          }
        }
        else if (ageFromPrefs == 0)
        {
          retLayout = R.layout.layout_confirm_resetage;
        }
        else if (!AppUtils.hasPref("PREFERENCES_USER_SENT_EVENT_AGE"))
        {
          AppUtils.setBooleanPref("PREFERENCES_USER_SENT_EVENT_AGE", Boolean.valueOf(true));
          AnalyticsEvents.trackEvent(ageFromPrefs, AndroidWrapper.getUserGender());
        }
      }
    }

    return retLayout;
  }

  // Returns the cached action for the slot, or detects it from the SIM's country and carrier profiles
  private static int resolveAction(int slotID)
  {
    AppUtils.log("getAction s_iActionSelected " + lastResult);
    int retValue = 0;
    if ((lastResult == -1) || (slotID != currentSimSlot))
    {
      if ((Start.smsModel == null) || (Start.smsModel.getSmsProfileManagerForCurrentSlot() == null))
      {
        lastResult = retValue;
        return retValue;
      }

      carrierNameList = buildCountryList();
      if (carrierNameList != null)
      {
        AppUtils.log(" countriesAvailables " + carrierNameList.size());
      }

      if ((getSimInfoForSlot(slotID).mcc + getSimInfoForSlot(slotID).mnc).equals("000000"))
      {
        retValue = 1;
        lastResult = retValue;
        return retValue;
      }
      AppUtils.log(" getAction slot= " + slotID + " mcc= " + getSimInfoForSlot(slotID).mcc + " mnc= " + getSimInfoForSlot(slotID).mnc);

      AppUtils.log("SMS.DIGP= " + SMS.digpFlag);

      boolean digpPromoForSlot = SMS.digpFlag;

      Country countryDetected = null;
      boolean countryFound = false;
      if (countryCode.equals(""))
      {
        AppUtils.log(" CountryISO is null ");
        retValue = 0;
        lastResult = retValue;
        return retValue;
      }

      boolean is_use_MCC_MNC_detection =   AppUtils.getAppContext().getResources().getInteger(R.integer.is_use_MCC_MNC_detection) == 1;

      if (is_use_MCC_MNC_detection)
      {
        for (Country country : (ArrayList<Country>) carrierNameList)
        {
          AppUtils.log(" country.getCountryCodeMCC() " + country.mccCodes);
          String mcc = country.mccCodes;
          if (mcc != null)
          {
            String[] mccArray = mcc.split("\\|");
            for (int l = 0; l < mccArray.length; l++) {
              AppUtils.log(" MCCcodes = " + mccArray[l] + 
                " getSimDeviceInfoFormSlot(" + l + ").getMCC()= " + 
                getSimInfoForSlot(slotID).mcc);
              if (mccArray[l].equalsIgnoreCase(getSimInfoForSlot(slotID).mcc))
              {
                AppUtils.log(" country.getCountryName() " + country.countryName);
                countryDetected = country;
                countryFound = true;
                break;
              }
            }

            if (countryFound)
              break;
          }
        }
      }
      if (!countryFound)
      {
        for (Country country : (ArrayList<Country>) carrierNameList)
        {
          AppUtils.log(" country.getCountryCodeISO2() " + country.iso2Code);
          if ((country.iso2Code != null) && (country.iso2Code.equalsIgnoreCase(getSimInfoForSlot(slotID).simCountryIso)))
          {
            countryDetected = country;
            countryFound = true;
            break;
          }
        }
      }

      if (cheatMode)
      {
        boolean toto = SMS.digpFlag;
      }
      if (!countryFound)
      {
        if ((!Start.smsModel.getSmsProfileManagerForCurrentSlot().sessionReady) && 
          (!isProfileCached(getSimInfoForSlot(slotID).operatorCode)))
        {
          AppUtils.log(" false == simCountryIsInProfiles ");
          retValue = 0;
          lastResult = retValue;
          return retValue;
        }
      }

      if ((getProfileManagerForSlot(slotID).getProfileList() != null) && 
        (getProfileManagerForSlot(slotID).getProfileList().size() == 1))
      {
        SmsProfile theOne = (SmsProfile) getProfileManagerForSlot(slotID).getProfileList().get(0);
        if (isWapProfile(theOne))
        {
          AppUtils.log(" checkWapProfile(theOne) ");
          retValue = 0;
          lastResult = retValue;
          return retValue;
        }

        AppUtils.log(" setCurrentProfile getAction() 1 ");

        getProfileManagerForSlot(slotID).setCurrentProfile2(theOne);

        currentProfileLabel = AppUtils.getStringPref("PREFERENCES_SELECTED_LANGUAGE");

        String operatorName = getProfileInfo(3).substring(0, 3);
        if ((operatorName != null) && 
          (operatorName.equalsIgnoreCase("SFR")))
        {
          SMS.sfrDetected = true;
          boolean toto = SMS.digpFlag;
        }
        lastResult = 4;
        SmsLocaleManager.clearLocale();

        return lastResult;
      }

      ArrayList prolist = Start.smsModel.getSmsProfileManagerForCurrentSlot().getProfileList();
      carrierList = new ArrayList();

      if (!cheatMode)
      {
        if (prolist != null)
        {
          for (SmsProfile p : (ArrayList<SmsProfile>) prolist)
          {
            if (!p.getContactProfile().equals(countryDetected))
              continue;
            carrierList.add(p);
          }
        }
      }
      else {
        carrierList = Start.smsModel.getSmsProfileManagerForCurrentSlot().getPromoProfilesInCountry(Start.smsModel.getSimInfoForSlot(Start.smsModel.currentSimSlot).mcc, Start.smsModel.getSmsProfileManagerForCurrentSlot().getPromoMode());
        AppUtils.log("Get Action CurrentProfile In List");
        for (SmsProfile profile : (ArrayList<SmsProfile>) carrierList) {
          AppUtils.log("p ID =" + profile.getProperty(0, 0));
        }
      }
      if (AppUtils.getAppContext().getResources().getBoolean(R.integer.showMoreCountriesWhenAutoDetected))
      {
        int l1 = SMS.pageCount;
        if ((carrierNameList != null) && (carrierNameList.size() > 1) && (carrierList != null) && (carrierList.size() > 0))
        {
          lastResult = 2;

          AppUtils.log(" setCurrentProfile getAction() 2 ");

          Start.smsModel.getProfileManagerForSlot(slotID).setCurrentProfile2((SmsProfile) carrierList.get(0));

          currentProfileLabel = getServerText(14, 0);

          if (AppFlags.disabledFlagC)
          {
            SmsLocaleManager.clearLocale();
          }
          return lastResult;
        }
      }

      if (!cheatMode)
      {
        for (SmsProfile prof : (ArrayList<SmsProfile>) carrierList)
        {
          if (!checkMccMnc(prof.getProperty(3, 0), getSimInfoForSlot(slotID).mcc, getSimInfoForSlot(slotID).mnc))
            continue;
          AppUtils.log("getAction setCurrentProfile getAction() 3 ");
          getProfileManagerForSlot(slotID).setCurrentProfile2(prof);
          currentProfileLabel = getServerText(14, 0);

          if (AppFlags.disabledFlagC)
          {
            SmsLocaleManager.clearLocale();
          }

          String operatorName = getProfileInfo(3).substring(0, 3);
          if ((operatorName != null) && 
            (operatorName.equalsIgnoreCase("SFR")))
          {
            SMS.sfrDetected = true;
            boolean toto = SMS.digpFlag;
          }
          lastResult = 4;
          return lastResult;
        }

      }
      else
      {
        String promoName = Start.smsModel.getProfileManagerForSlot(slotID).getProfileEntryPart(Start.smsModel.getSimInfoForSlot(slotID).mcc, Start.smsModel.getSimInfoForSlot(slotID).mnc, Start.smsModel.getProfileManagerForSlot(slotID).getPromoMode());
        if (promoName != null)
        {
          SmsProfile tempProfile = Start.smsModel.getProfileManagerForSlot(slotID).getProfileById(Start.smsModel.getProfileManagerForSlot(slotID).getProfileEntryPart(Start.smsModel.getSimInfoForSlot(Start.smsModel.currentSimSlot).mcc, Start.smsModel.getSimInfoForSlot(slotID).mnc, Start.smsModel.getProfileManagerForSlot(slotID).getPromoMode()));

          AppUtils.log(" setCurrentProfile getAction() 4 ");

          if (isWapProfile(tempProfile))
          {
            boolean toto = SMS.digpFlag;
            AppUtils.log(" checkWapProfile(tempProfile) ");
            retValue = 0;
            lastResult = retValue;
            return retValue;
          }

          Start.smsModel.getProfileManagerForSlot(slotID).setCurrentProfile2(tempProfile);
          currentProfileLabel = getServerText(14, 0);

          if (AppFlags.disabledFlagC)
          {
            SmsLocaleManager.clearLocale();
          }

          String operatorName = getProfileInfo(3);
          if ((operatorName != null) && (!operatorName.equalsIgnoreCase("")))
          {
            operatorName = operatorName.substring(0, 3);
          }

          if ((operatorName != null) && 
            (operatorName.equalsIgnoreCase("SFR")))
          {
            SMS.sfrDetected = true;
            boolean toto = SMS.digpFlag;
          }
          lastResult = 4;
          return lastResult;
        }

      }

      Start.smsModel.getSmsProfileManagerForCurrentSlot();

      if (carrierList != null)
      {
        AppUtils.log(" getAction profilesOfTheCountry.size " + carrierList.size());
        if (carrierList.size() > 1)
        {
          if (cheatMode)
          {
            operatorList = Start.smsModel.getProfileManagerForSlot(slotID).getPromoProfilesInCountry(countryDetected.mccCodes, 0);
          }

          lastResult = 3;
          return lastResult;
        }

        if (carrierList.size() == 1)
        {
          SmsProfile tempProfile = (SmsProfile) carrierList.get(0);

          String profileCarrier = tempProfile.getProperty(3, 0);
          AppUtils.log(" getAction profileCarrier " + profileCarrier);

          if ((pageIndex > 0) && (profileCarrier != null) && 
            (!profileCarrier.startsWith("*")))
          {
            lastResult = 3;
            return lastResult;
          }

        }
        else if (carrierList.size() == 0)
        {
          retValue = 0;
          lastResult = retValue;
          return retValue;
        }

        AppUtils.log(" setCurrentProfile getAction() 5 ");

        Start.smsModel.getProfileManagerForSlot(slotID).setCurrentProfile2((SmsProfile) carrierList.get(0));
      }
      currentProfileLabel = getServerText(14, 0);

      if (AppFlags.disabledFlagC)
      {
        SmsLocaleManager.clearLocale();
      }
      lastResult = 4;
    }
    return lastResult;
  }

  private static void hideView(int viewID)
  {
    if (viewID < 0)
    {
      return;
    }
    View v = Start.currentActivity.findViewById(viewID);
    if (v != null)
    {
      v.setVisibility(View.GONE);
    }
  }

  public static boolean isDigpPromoForSlot(int slotId)
  {
    return isDigpPromoCached(getSimInfoForSlot(slotId).operatorCode);
  }

  private static void loadTnbProfile(int slotID)
  {
    if ((Start.smsModel.getProfileForSlot(slotID).bT() != null) && 
      (Start.smsModel.getProfileForSlot(slotID).bT().iY()))
    {
      Start.smsModel.getProfileForSlot(slotID).bT().iR();
    }

    if ((Start.smsModel.getProfileForSlot(slotID).eS != null) && 
      (Start.smsModel.getProfileForSlot(slotID).eS != null))
    {
      try
      {
        Start.smsModel.getProfileForSlot(slotID).eS.join();
      }
      catch (Exception e)
      {
      }
    }
    try
    {
      Start.smsModel.getProfileForSlot(slotID).eS = new Thread(new TnbProfileFallbackLoader(slotID));
      Start.smsModel.getProfileForSlot(slotID).eS.start();
    }
    catch (Exception e)
    {
      AppUtils.log("5 *********** loadTnBProfile() Exception: " + e);
    }
  }
}
