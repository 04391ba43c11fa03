/*
 * Manages the SMS billing profiles for the SIM described by its device field. It loads them from
 * an online feed, from a per-operator cache or from embedded data arrays, then picks a current
 * profile and saves its id, currency and price in preferences. Online loads block on a
 * PurchaseRequest until its connection is idle, then fall back to the cache and then to embedded
 * data; the promo, standard, club, wallet and DIGP profiles are kept beside the main id map. A
 * profile map, filled by loadProfilesMap, links MCC and MCC+MNC codes to carrier entries that name
 * standard, promo and club profile ids, and the country and carrier lookups parse those entries.
 * Localized texts come from two further arrays, terms/buy-screen texts and keyed profile texts,
 * and both fall back to a default profile "0". While no SIM is usable, most lookups return null
 * unless SmsModel.gameUiFlow is set.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * No method here is synchronized, so the loaders write the profile fields and maps from whatever
 * thread calls them while the getters read the same fields.
 */
public final class ProfileManager {
  /**
   * Public and mutable; each online request reads it when it is sent, so a change applies from the
   * next load on, and profileUrlPp derives its address from the current value.
   */
  public static String profileUrl = "https://secure.unlock.example/android/unlock/android_2d.php";
  /** The promo profile script, beside profileUrl on the same server. */
  private static String profileUrlPp() {
      // Swaps only the script name, e.g. base + "/android_2d.php" becomes base +
      // "/android_2d_pp.php"; a URL without that segment is returned unchanged.
      return profileUrl.replace("/android_2d.php", "/android_2d_pp.php");
  }
  /**
   * The system property "profile.server" (a base URL, e.g. of a stand-in on this machine) replaces
   * the server of profileUrl, and so of the promo script beside it.
   */
  static {
      // Runs once, when the class is initialised, so the property must be set before the first use
      // of ProfileManager; setting it later has no effect.
      String server = System.getProperty("profile.server");
      if (server != null) {
          profileUrl = server + "/android_2d.php";
      }
  }
  /**
   * Profile id to SmsProfile. Each load replaces the whole map instead of merging: the online and
   * cached paths leave a single entry, and the embedded path adds one entry per accepted record.
   */
  private HashMap profilesById;
  /**
   * Filled by loadProfilesMap; every MCC or MCC+MNC code maps to the whole raw record line that
   * lists it, so several keys share one record.
   */
  private HashMap profileMapEntries;
  /**
   * Keyed by the text before the first ";" of each profileTexts line; stays null until
   * loadProfileTexts runs, and getProfileText reads it.
   */
  private HashMap profileTexts;
  /**
   * Set only through setCurrentProfile, and restored lazily by getCurrentProfile from the saved
   * preference.
   */
  private SmsProfile currentProfile;
  /**
   * Profile id to TncTexts, rebuilt by loadTncTexts; the entry "0" acts as the default for
   * getTncText and getBuyScreenText.
   */
  private HashMap tncs;
  /**
   * The request object used by the last online load; the fallback branches read its
   * deviceInfo.operatorCode as the cache key.
   */
  private PurchaseRequest player;
  public SimDeviceInfo device;
  /**
   * These special profiles sit beside profilesById, and only some load paths set them: the
   * cheatMode paths set standard, promo and club, the DIGP loaders set digp, the wallet parse sets
   * wallet, and the setters below set backup and fallback.
   */
  private SmsProfile standardProfile = null;
  SmsProfile promoProfile = null;
  SmsProfile glclubProfile = null;
  public SmsProfile digpProfile = null;
  SmsProfile walletProfile = null;
  private SmsProfile backupProfile = null;
  private SmsProfile fallbackProfile = null;
  public boolean sessionReady = false;
  /**
   * Set to true only at the end of a successful loadProfilesFromCache; the online path and the
   * start of that method set it back to false.
   */
  public boolean cacheLoaded = false;
  /** Keeps the chosen language after an SMS was sent; nothing sets it. */
  public boolean keepSelectedLanguage = false;

  /**
   * Returns true for null, "", the literal "null" (case-sensitive) and whitespace-only text such
   * as "  "; any other text returns false.
   */
  static boolean isBlankOrNull(final String s){
      if(s == null || s.length() == 0 || s.equals("null") || s.trim().length() == 0)
          return true;
      return false;
  }

  /**
   * Matches by profile id (property 0) ignoring case, so two different objects with the same id
   * count as duplicates. A null profile returns false, and null entries in the list are skipped.
   */
  private static boolean containsProfile(final ArrayList list, final SmsProfile smsProfile) {

      AppUtils.log(" list = null? " + false);
      if(smsProfile != null){
          final Iterator iterator = list.iterator();
          while (iterator.hasNext()) {
              SmsProfile p = (SmsProfile)iterator.next();
              AppUtils.log(" p = null? " + (p == null) );
              if(p!= null){
                  if (p.getProperty(0, 0).equalsIgnoreCase(smsProfile.getProperty(0, 0))) {
                      return true;
                  }
              }
          }
      }else{
          AppUtils.log(" profile = null? " + (smsProfile == null) );
      }
      return false;
  }

  /**
   * Case-insensitive membership test; the list must hold only Strings, otherwise the cast throws.
   */
  private static boolean containsString(final ArrayList list, final String s) {
      final Iterator iterator = list.iterator();
      while (iterator.hasNext()) {
          if (((String)iterator.next()).equalsIgnoreCase(s)) {
              return true;
          }
      }
      return false;
  }

  /**
   * Returns true, meaning nothing was set, when the map is not loaded yet; otherwise it defers to
   * setCurrentProfile, which also returns true for an unknown id because the lookup yields null.
   */
  private boolean setCurrentProfileById(final String s) {
      if (profilesById == null) {
          AppUtils.log("setCurrentProfile(): mapProfiles is null, are you calling ProfilesManager.loadProfiles() first?");
          return true;
      }
      return setCurrentProfile((SmsProfile)profilesById.get(s));
  }

  /**
   * Returns false on success and true when nothing changed, either because the profile is null or
   * because no usable SIM is present. On success it saves the profile id under a key made of the
   * device MCC and MNC, and also saves the currency (property 16) and the price (property 10).
   */
  public final boolean setCurrentProfile(final SmsProfile currentProfile) {
      if (currentProfile == null) {
          AppUtils.log("setCurrentProfile(): Not a valid key or SMSProfile");
          return true;
      }
      AppUtils.log(" m_device.getSIMState() " + device.telephonyManager.getSimState() + " m_device.getSIMState() == TelephonyManager.SIM_STATE_ABSENT " + (device.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT));
      AppUtils.log(" m_device.getSIMState() " + device.telephonyManager.getSimState() + " m_device.getSIMState() == TelephonyManager.SIM_STATE_UNKNOWN " + (device.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN));
      final String operatorCode = device.operatorCode;
      AppUtils.log("1 mccmnc: " + operatorCode + " mccmnc != null: " + (operatorCode != null) + " mccmnc.equalsIgnoreCase() " + operatorCode.equalsIgnoreCase(""));
      // A SIM counts as unusable when its state is ABSENT or UNKNOWN, or when the operator code is
      // "" or "00000". SmsModel.gameUiFlow skips this whole test, so in that flow a profile is set
      // even without a SIM.
      if (!SmsModel.gameUiFlow && (device.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT || device.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN || (operatorCode != null && (operatorCode.equalsIgnoreCase("") || operatorCode.equalsIgnoreCase("00000"))))) {
          AppUtils.log(" setCurrentProfile No sim card insert or Sim card is no service ");
          return true;
      }
      AppUtils.log("setCurrentProfile(): profile id: " + currentProfile.getProperty(0, 0));
      if (!SmsModel.cheatMode) {
          AppUtils.log("getProperty(SMSProfile.PROFILE_LANGUAGES, SMSLanguage.LANGUAGE_CODE) " + currentProfile.getProperty(14, 0));
      }
      this.currentProfile = currentProfile;
      // The key includes MCC and MNC, e.g. "PREFERENCES_SELECTED_PROFILE" + "208" + "01", so each
      // operator keeps its own saved choice; getCurrentProfile reads it back with the same key.
      AppUtils.savePreference("PREFERENCES_SELECTED_PROFILE" + device.mcc + device.mnc, this.currentProfile.getProperty(0, 0));
      AppUtils.savePreference("PREFERENCES_PROFILE_CURRENCY", this.currentProfile.getProperty(16, 0));
      AppUtils.savePreference("PREFERENCES_PROFILE_PRICE", this.currentProfile.getProperty(10, 0));
      // The standard price is saved only when a standard profile is known; otherwise the earlier
      // saved value stays as it was.
      if(standardProfile != null)
        AppUtils.savePreference("PREFERENCES_PROFILE_PRICE_STANDARD", standardProfile.getProperty(10, 0));
      return false;
  }

  /**
   * Both parameters are ignored. The result holds one string per loaded profile, taken from entry
   * 2 of property 2, which the embedded parser fills with the language code, in the key set's
   * iteration order. Returns null when profiles are not loaded or no SIM is usable outside
   * gameUiFlow.
   */
  public final String[] getProfileNames(final int n, final int n2) {
      if (profilesById == null) {
          AppUtils.log("getProfilesList(): mapProfiles is null, are you calling ProfilesManager.loadProfiles() first?");
          return null;
      }
      AppUtils.log(" m_device.getSIMState() " + device.telephonyManager.getSimState() + " m_device.getSIMState() == TelephonyManager.SIM_STATE_ABSENT " + (device.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT));
      AppUtils.log(" m_device.getSIMState() " + device.telephonyManager.getSimState() + " m_device.getSIMState() == TelephonyManager.SIM_STATE_UNKNOWN " + (device.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN));
      final String operatorCode = device.operatorCode;
      AppUtils.log("3 mccmnc: " + operatorCode + " mccmnc != null: " + (operatorCode != null) + " mccmnc.equalsIgnoreCase() " + operatorCode.equalsIgnoreCase(""));
      if (!SmsModel.gameUiFlow && (device.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT || device.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN || (operatorCode != null && (operatorCode.equalsIgnoreCase("") || operatorCode.equalsIgnoreCase("00000"))))) {
          AppUtils.log("1 getProfilesList No sim card insert or Sim card is no service ");
          return null;
      }
      // A HashMap key set has no defined order, so callers must not rely on the order of the
      // names.
      final Iterator iterator = profilesById.keySet().iterator();
      final Vector vector = new Vector();
      while (iterator.hasNext()) {
          vector.add(((SmsProfile)profilesById.get(iterator.next())).getProperty(2, 2));
      }
      final String[] array = new String[vector.size()];
      vector.copyInto(array);
      return array;
  }

  /**
   * Fetches the online profiles and only caches the response.
   */
  public final boolean loadDynamicProfilesSilently(final PurchaseRequest purchaseRequest) {
      // Turns the terms screen off first; in this silent path nothing sets it back, unlike
      // loadProfilesFromServer whose fallback branches re-enable it.
      if(SmsModel.useLocalizedTnc)
          SmsModel.isTosRequired = false;
      boolean initEmbeded = false;
      try {
          AppUtils.log("********* loadDynamicProfilesInSilentMode: loadProfiles from server *********");
          player = purchaseRequest;

          AppUtils.log("********* loadDynamicProfilesInSilentMode: loadProfiles: send profile request");
          // In cheatMode the promo script beside profileUrl is queried instead of the standard
          // one.
          if (SmsModel.cheatMode) {
              purchaseRequest.requestUnlock(ProfileManager.profileUrlPp());
          }else{
              purchaseRequest.requestUnlock(ProfileManager.profileUrl);
          }
          AppUtils.log("********* loadDynamicProfilesInSilentMode: loadProfiles: Profile request sent");
          // Busy-waits in 10 ms steps with no timeout of its own, so the calling thread is blocked
          // until the request object reports it is no longer busy.
          while (purchaseRequest.isConnectionBusy()) {
              Thread.sleep(10L);
          }
          final String rawResponse = purchaseRequest.getRawResponse();
          // Returns true only when a non-empty response was cached; the response is not parsed
          // here, so profilesById and the current profile stay as they were until a later cache
          // load reads it.
          if (rawResponse == null || (rawResponse != null && rawResponse.length() <= 0)) {
              AppUtils.log(" ********* loadDynamicProfilesInSilentMode: response is null or error");
              initEmbeded = false;
          }else{
              AppUtils.log("1 ********* loadDynamicProfilesInSilentMode: save reponse");
              // Cached under the device's operator code, the same key that isProfileCached and
              // getCachedProfile use in the loaders below.
              SmsModel.cacheProfile(rawResponse, device.operatorCode);
              initEmbeded = true;
          }
      } catch (Exception e) {
          e.printStackTrace();
          AppUtils.log("2 ********* loadDynamicProfilesInSilentMode: parse response");
          initEmbeded = false;
      }
      return initEmbeded;
  }

  /**
   * Returns true only when an online response was parsed and applied. Every other outcome (failed
   * connection, empty response, any exception) loads the cached profile for the operator if one
   * exists, else the embedded profiles, and returns false.
   */
  public final boolean loadProfilesFromServer(final PurchaseRequest player)   {
      if(SmsModel.useLocalizedTnc)
          SmsModel.isTosRequired = false;
      boolean initEmbeded = false;
      try {
          AppUtils.log("********* SMSProfileManager: loadProfiles from server *********");
          this.player = player;

          AppUtils.log("********* SMSProfileManager: loadProfiles: send profile request");
          if (SmsModel.cheatMode) {
            player.requestUnlock(ProfileManager.profileUrlPp());
          }else{
            player.requestUnlock(ProfileManager.profileUrl);
          }
          AppUtils.log("********* SMSProfileManager: loadProfiles: Profile request sent");
          while (player.isConnectionBusy()) {
              Thread.sleep(10L);
          }

          // A failed connection is checked before the response is read, so a partial body from a
          // failed request is never parsed.
          if (player.getConnection().failed) {
              AppUtils.log(" ********* SMSProfileManager: Error when get online feed xplayer = " + player);
              // The terms texts are loaded before loadProfilesFromCache because that method calls
              // getTncText and getBuyScreenText, which read tncs, when localized terms are
              // required.
              if (SmsModel.isProfileCached(this.player.deviceInfo.operatorCode)) {
                  AppUtils.log(" ********* SMSProfileManager: try to get cache profile");
                  if (SmsModel.useLocalizedTnc) {
                      SmsModel.isTosRequired = true;
                      loadTncTexts();
                  }
                  loadProfilesFromCache();
              }
              else {
                  AppUtils.log(" ********* SMSProfileManager: Use embeed profile");
                  // The embedded path does not read tncs, so here the terms texts can be loaded
                  // after the profiles.
                  loadProfilesFromData();
                  if(SmsModel.useLocalizedTnc){
                      SmsModel.isTosRequired = true;
                      loadTncTexts();
                  }
              }
              initEmbeded = false;
          }else{
              final String rawResponse = player.getRawResponse();
              if (rawResponse == null || (rawResponse != null && rawResponse.length() <= 0)) {
                  AppUtils.log(" ********* SMSProfileManager: response is null or error");
                  if (SmsModel.isProfileCached(this.player.deviceInfo.operatorCode)) {
                      if(SmsModel.useLocalizedTnc){
                          SmsModel.isTosRequired = true;
                          loadTncTexts();
                      }
                      loadProfilesFromCache();
                  }
                  else {
                      loadProfilesFromData();
                      if(SmsModel.useLocalizedTnc){
                          SmsModel.isTosRequired = true;
                          loadTncTexts();
                      }
                  }
                  initEmbeded = false;
              }else{
                  AppUtils.log("1 ********* SMSProfileManager: parse response");
                  SmsProfile allCachedPro = null;
                  // In cheatMode the response is parsed three times by type: 1 for promo, 0 for
                  // standard and 2 for club (only when the club is enabled). The current profile
                  // is promo when promoState is set and a promo profile exists, otherwise
                  // standard.
                  if (SmsModel.cheatMode) {
                      promoProfile = DemoUnlockReceiver.parseProfileXml(rawResponse, 1);
                      if (promoProfile != null) {
                          AppUtils.log("currentProfilePromo: " + promoProfile.getProperty(0,0));
                      }
                      standardProfile = DemoUnlockReceiver.parseProfileXml(rawResponse, 0);
                      if (SmsModel.clubEnabled) {
                          glclubProfile = DemoUnlockReceiver.parseProfileXml(rawResponse, 2);
                      }
                      if (glclubProfile != null) {
                          AppUtils.log("currentProfileGlclub: " + glclubProfile.getProperty(0,0));
                      }
                      AppUtils.log("currentProfileStandard: " + standardProfile.getProperty(0,0));
                      if(SmsModel.promoState && promoProfile != null)
                          allCachedPro = promoProfile;
                      else
                          allCachedPro = standardProfile;
                  } else {
                      // Outside cheatMode a single profile is parsed with type -1. With
                      // customLayoutEnabled a wallet profile (type 3) is parsed as well, and its
                      // fields are copied into the PaytmPayment statics.
                      allCachedPro = DemoUnlockReceiver.parseProfileXml(rawResponse, -1);
                      if(SmsModel.customLayoutEnabled)
                      {
                          walletProfile = DemoUnlockReceiver.parseProfileXml(rawResponse, 3);
                          if(walletProfile != null)
                          {
                              AppUtils.log("PROFILE_WALLET_ID " + walletProfile.getProperty(0,0) );
                              AppUtils.log("PRICE " + walletProfile.getProperty(5,0));
                              AppUtils.log("MERCHANTID " + walletProfile.getProperty(9,0) );
                              AppUtils.log("MERCHANTKEY " + walletProfile.getProperty(10,0));
                              AppUtils.log("FURL " + walletProfile.getProperty(7,0));
                              AppUtils.log("SURL " + walletProfile.getProperty(8,0));

                              // Static fields, so they are shared by every ProfileManager
                              // instance; they are only overwritten when a wallet profile is
                              // parsed, and a later response without one leaves the old values.
                              PaytmPayment.profileId = 	walletProfile.getProperty(0,0);
                              PaytmPayment.priceText = 	walletProfile.getProperty(5,0);
                              PaytmPayment.billingKey = walletProfile.getProperty(9,0);
                              PaytmPayment.billingToken = walletProfile.getProperty(10,0);
                              PaytmPayment.billingSignature = walletProfile.getProperty(7,0);
                              PaytmPayment.billingNonce = walletProfile.getProperty(8,0);
                          }
                          // Runs even when no wallet profile was found in the response.
                          PaytmPayment.parsePaytmProfile(rawResponse);
                      }
                  }
                  // The online path keeps exactly one profile in the map, the one chosen above,
                  // keyed by its id.
                  profilesById = new HashMap();
                  AppUtils.log("Set current online profile id : " + allCachedPro.getProperty(0,0));
                  profilesById.put(allCachedPro.getProperty(0, 0), allCachedPro);
                  // When an SMS was sent but the game is not unlocked yet (and the club buy screen
                  // is not in use), the embedded profiles replace the map just built, while the
                  // online profile still becomes the current one on the next steps.
                  if(AppUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false) && !AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED") && !(SmsModel.clubEnabled && SmsModel.hasBuyScreenText())){
                          SmsModel.isSmsConfirmed = true;
                          loadProfilesFromData();
                          if(SmsModel.useLocalizedTnc){
                              SmsModel.isTosRequired = true;
                              loadTncTexts();
                          }
                  }

                  AppUtils.log("Save wrapper language in loadProfiles(SMSXPlayer player) 1: " + SmsModel.configHelper.getOriginalLocale().getLanguage() );
                  // The selected language is reset to the game's original locale on each
                  // successful online load.
                  AppUtils.savePreference("PREFERENCES_SELECTED_LANGUAGE", SmsModel.configHelper.getOriginalLocale().getLanguage() );


                  AppUtils.log(" setCurrentProfile loadProfiles(SMSXPlayer player) online profile ");
                  // Its return value is ignored: with no usable SIM the current profile stays
                  // unchanged even though the map was replaced.
                  setCurrentProfile(allCachedPro);
                  // The profiles now come from the network, so the cache flag is cleared before
                  // the raw response is stored for later offline use.
                  cacheLoaded = false;
                  SmsModel.cacheProfile(rawResponse, device.operatorCode);
                  initEmbeded = true;
              }
          }
      }catch (Exception e) {
          e.printStackTrace();
          AppUtils.log("2 ********* SMSProfileManager: parse response");
                  // The same cache-then-embedded fallback as the failure branches; an exception
                  // thrown by parsing or by the current-profile step ends up here too.
                  if (SmsModel.isProfileCached(this.player.deviceInfo.operatorCode)) {
                      if(SmsModel.useLocalizedTnc){
                          SmsModel.isTosRequired = true;
                          loadTncTexts();
                      }
                      loadProfilesFromCache();
                  }
                  else {
                      loadProfilesFromData();
                      if(SmsModel.useLocalizedTnc){
                          SmsModel.isTosRequired = true;
                          loadTncTexts();
                      }
                  }
                  initEmbeded = false;
      }
     return initEmbeded;
 }

 /**
  * Plain map lookup: returns null for an unknown id, and profiles must have been loaded first or
  * the map is null.
  */
 public final SmsProfile getProfileById(final String s) {
      return (SmsProfile)profilesById.get(s);
  }

 /**
  * Applies a stored XML response as loadProfilesFromServer does for a fresh one, then stores it
  * again under the device's operator code. The input must parse to a profile, since its id is read
  * to key the map.
  */
 public final void initDynamicProfile(final String xmlStr)
 {
     AppUtils.log("initDynamicProfile()");
     SmsProfile allCachedPro = null;
     if (SmsModel.cheatMode) {
         promoProfile = DemoUnlockReceiver.parseProfileXml(xmlStr, 1);
         standardProfile = DemoUnlockReceiver.parseProfileXml(xmlStr, 0);
         if (SmsModel.clubEnabled) {
             glclubProfile = DemoUnlockReceiver.parseProfileXml(xmlStr, 2);
         }
         AppUtils.log("currentProfileStandard == null? " + String.valueOf(standardProfile == null));
         AppUtils.log("currentProfilePromo == null? " + String.valueOf(promoProfile == null));
         // Unlike the online path, promo is chosen whenever promoState is set, without checking
         // that a promo profile was parsed.
         if(SmsModel.promoState)
             allCachedPro = promoProfile;
         else
             allCachedPro = standardProfile;
     } else {
         allCachedPro = DemoUnlockReceiver.parseProfileXml(xmlStr, -1);
         if(SmsModel.customLayoutEnabled)
         {
             walletProfile= DemoUnlockReceiver.parseProfileXml(xmlStr, 3);
             if(walletProfile != null)
             {
                 AppUtils.log("PROFILE_WALLET_ID " + walletProfile.getProperty(0,0) );
                 AppUtils.log("PRICE " + walletProfile.getProperty(5,0));
                 AppUtils.log("MERCHANTID " + walletProfile.getProperty(9,0) );
                 AppUtils.log("MERCHANTKEY " + walletProfile.getProperty(10,0));
                 AppUtils.log("FURL " + walletProfile.getProperty(7,0));
                 AppUtils.log("SURL " + walletProfile.getProperty(8,0));

                 PaytmPayment.profileId = 	walletProfile.getProperty(0,0);
                 PaytmPayment.priceText = 	walletProfile.getProperty(5,0);
                 PaytmPayment.billingKey = walletProfile.getProperty(9,0);
                 PaytmPayment.billingToken = walletProfile.getProperty(10,0);
                 PaytmPayment.billingSignature = walletProfile.getProperty(7,0);
                 PaytmPayment.billingNonce = walletProfile.getProperty(8,0);
             }
             PaytmPayment.parsePaytmProfile(xmlStr);
         }
     }
     AppUtils.log(" is profile == null? " + String.valueOf(allCachedPro == null));
     // As online, the map ends up holding just the chosen profile unless the embedded reload below
     // replaces it.
     profilesById = new HashMap();
     profilesById.put(allCachedPro.getProperty(0, 0), allCachedPro);
     // This check has no club condition, unlike loadProfilesFromServer and loadDigpFromOnlineFeed.
     if(AppUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false) && !AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")){
             SmsModel.isSmsConfirmed = true;
             loadProfilesFromData();
             if(SmsModel.useLocalizedTnc){
                 SmsModel.isTosRequired = true;
                 loadTncTexts();
             }
     }
     AppUtils.log("Save wrapper language in initDynamicProfile 1: " + SmsModel.configHelper.getOriginalLocale().getLanguage()) ;
     AppUtils.savePreference("PREFERENCES_SELECTED_LANGUAGE", SmsModel.configHelper.getOriginalLocale().getLanguage());

     AppUtils.log(" setCurrentProfile initDynamicProfile");
     // The return value is ignored; the cache write below happens whether or not a profile was
     // set.
     setCurrentProfile(allCachedPro);
     SmsModel.cacheProfile(xmlStr, device.operatorCode);
 }

 /**
  * A null argument is ignored, so these setters can replace a profile but never clear it.
  */
 public final void setStandardProfile(final SmsProfile standardProfile) {
     if(standardProfile != null){
         AppUtils.log(" setStandardProfile " + standardProfile.getProperty(0, 0));
         this.standardProfile = standardProfile;
     }
 }

 public final void setFallbackProfile(final SmsProfile fallbackProfile) {
     if(fallbackProfile != null){
         AppUtils.log(" setBackupProfile " + fallbackProfile.getProperty(0, 0));
         this.fallbackProfile = fallbackProfile;
     }
 }
 public final void setBackupProfile(final SmsProfile backupProfile) {
     if(backupProfile != null){
         AppUtils.log(" setBackupProfile " + backupProfile.getProperty(0, 0));
         this.backupProfile = backupProfile;
     }
 }

 /**
  * Loads the DIGP profile: parses an online response with type 1 and caches it as the operator's
  * DIGP promo profile. On failure, an empty response or an exception it loads the cached DIGP
  * profile, else the embedded one. Returns true only for the online case.
  */
 public final boolean loadDigpFromOnlineFeed(final PurchaseRequest player){
     boolean b = false;
     try {
         AppUtils.log("********* loadDIGPFromOnlineFeed: from server *********");
         this.player = player;
         AppUtils.log("********* loadDIGPFromOnlineFeed: send profile request");
         // Always uses the standard profileUrl, even in cheatMode, and sends with the second flag
         // set to true.
         player.sendUnlockRequest(ProfileManager.profileUrl, true);
         AppUtils.log("********* loadDIGPFromOnlineFeed: Profile request sent");
         while (player.isConnectionBusy()) {

             Thread.sleep(10L);

         }

         if (player.getConnection().failed) {
             AppUtils.log(" ********* loadDIGPFromOnlineFeed: Error when get online feed " + player);
             AppUtils.log(" ********* loadDIGPFromOnlineFeed: Use embeed profile");
             if (SmsModel.isDigpPromoCached(device.operatorCode)) {
                 loadDigpFromCache();
             }
             else {
                 loadDigpFromEmbedded();
             }
         }else{
             final String rawResponse = player.getRawResponse();
             AppUtils.log(" ********* loadDIGPFromOnlineFeed: response = ");
             // Equivalent to a non-null, non-empty response; the inner null test can never be true
             // here.
             if (rawResponse != null && (rawResponse == null || rawResponse.length() > 0)) {
                 AppUtils.log("3 ********* loadDIGPFromOnlineFeed: parse response");
                 final SmsProfile digpProfile = DemoUnlockReceiver.parseProfileXml(rawResponse, 1);
                 // The embedded DIGP profile is loaded first and then replaced by the online one.
                 // Because setDigpProfile ignores null, the embedded profile stays only when the
                 // online parse returned null.
                 if(AppUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false) && !AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED") && !(SmsModel.clubEnabled && SmsModel.hasBuyScreenText())){
                         SmsModel.isSmsConfirmed = true;
                         loadDigpFromEmbedded();
                 }
                 setDigpProfile(digpProfile);
                 // Cached even when parsing gave null, so a later loadDigpFromCache may read a
                 // response without a DIGP profile.
                 SmsModel.cacheDigpProfileForPromo(rawResponse, device.operatorCode);
                 b = true;
             } else if (SmsModel.isDigpPromoCached(device.operatorCode)) {
                 loadDigpFromCache();
             }
             else {
                 loadDigpFromEmbedded();
             }
         }
     }catch(Exception e){
         e.printStackTrace();
         AppUtils.log("4 ********* loadDIGPFromOnlineFeed: parse response");
         // An exception from the request, the wait or the parse falls back the same way as a
         // failed connection.
         if (SmsModel.isDigpPromoCached(device.operatorCode)) {
             loadDigpFromCache();
         }
         else
             loadDigpFromEmbedded();
     }
     return b;
 }

 /**
  * Silent variant: it only fetches and caches the DIGP response and does not parse it or set any
  * profile. Returns true when a non-empty response was cached; a failed connection or an exception
  * returns false.
  */
 public final boolean loadDigpFromOnlineFeedSilently(final PurchaseRequest player){
     boolean b = false;
     try {
         AppUtils.log("********* loadDIGPFromOnlineFeedForSilentMode: from server *********");
         this.player = player;
         AppUtils.log("********* loadDIGPFromOnlineFeedForSilentMode: send profile request");
         player.sendUnlockRequest(ProfileManager.profileUrl, true);
         AppUtils.log("********* loadDIGPFromOnlineFeedForSilentMode: Profile request sent");
         while (player.isConnectionBusy()) {

             Thread.sleep(10L);

         }

         // Nothing is loaded on failure here, despite the log text; the caller gets false and the
         // DIGP profile is unchanged.
         if (player.getConnection().failed) {
             AppUtils.log(" ********* loadDIGPFromOnlineFeedForSilentMode: Error when get online feed " + player);
             AppUtils.log(" ********* loadDIGPFromOnlineFeedForSilentMode: Use embeed profile");
         }else{
             final String rawResponse = player.getRawResponse();
             AppUtils.log(" ********* loadDIGPFromOnlineFeedForSilentMode: response = ");
             if (rawResponse != null && (rawResponse == null || rawResponse.length() > 0)) {
                 AppUtils.log("3 ********* loadDIGPFromOnlineFeedForSilentMode: parse response");
                 SmsModel.cacheDigpProfileForPromo(rawResponse, device.operatorCode);
                 b = true;
             }
         }
     }catch(Exception e){
         e.printStackTrace();
     }
     return b;
 }

 /**
  * Rebuilds the profiles from the cached response of the device's operator, then, outside
  * cheatMode, replaces the language slots of the first listed profile when its language differs
  * from the game locale. cacheLoaded ends true only when the list could be read.
  */
 public final void loadProfilesFromCache() {
     // Cleared first so that an early return (no usable SIM) leaves the flag false.
     cacheLoaded = false;
     AppUtils.log("********* SMSProfileManager: loadProfiles from cached *********");
     // This also saves the response back to the cache, sets the current profile and may reload
     // embedded profiles, exactly as in initDynamicProfile.
     initDynamicProfile(SmsModel.getCachedProfile(device.operatorCode));
     if (getProfileList() != null) {
         AppUtils.log(" cache language  " + ((SmsProfile)getProfileList().get(0)).getProperty(14, 0));
         AppUtils.log(" game language  " + SmsModel.configHelper.getOriginalLocale().getLanguage() );
         // Index 0 is the only entry after a plain cache load; after the embedded reload it is
         // whichever key the HashMap lists last, so the language check then applies to that
         // profile. Slot (14, 0) holds the language code, and the comparison ignores case.
         if (((SmsProfile)getProfileList().get(0)).getProperty(14, 0) != null && !((SmsProfile)getProfileList().get(0)).getProperty(14, 0).equalsIgnoreCase(SmsModel.configHelper.getOriginalLocale().getLanguage()) && !SmsModel.cheatMode) {
             // Finds the embedded record for the device's MCC/MNC; its language texts feed slots 0
             // to 3 below.
             SmsProfile pro = findEmbeddedProfileForCarrier();
             String temp[] = { "", "", "", "", "", "", "", "" };
             // With localized terms, slot 0 becomes the SmsModel language (or the game locale when
             // that is empty) and slots 1 and 2 the terms and buy-screen texts for the profile id,
             // looked up through tncs.
             if(SmsModel.useLocalizedTnc && SmsModel.isTosRequired){
                 String languageCode = SmsModel.languageCode;
                 if(languageCode==null || languageCode.equalsIgnoreCase("") )
                     languageCode = SmsModel.configHelper.getOriginalLocale().getLanguage() ;
                 String pID = ((SmsProfile)getProfileList().get(0)).getProperty(0, 0);
                 String tc = getTncText(pID, languageCode);
                 String bs = getBuyScreenText(pID, languageCode);

                 // Property 4 holds the formatted price; e.g. a terms text "Pay <formatted_price>"
                 // with price "1.99 EUR" becomes "Pay 1.99 EUR". An empty or null price leaves the
                 // placeholder as it is.
                 String price = ((SmsProfile)getProfileList().get(0)).getProperty(4, 0);
                 if(price != null && !price.equalsIgnoreCase("")){
                     tc = tc.replace("<formatted_price>", price);
                     bs = bs.replace("<formatted_price>", price);
                 }
                 temp[0] = languageCode ;
                 temp[1] = tc ;
                 temp[2] = bs ;
             }
             else{
                 temp[0] = pro.getProperty(14, 0);
                 temp[1] = pro.getProperty(14, 1);
                 temp[2] = pro.getProperty(14, 2);
             }
             // Slot 3 always comes from the embedded record, slots 4 to 6 from this manager's
             // current profile, and slot 7 from the current profile of the current SIM slot's
             // manager, which need not be this one.
             temp[3] = pro.getProperty(14, 3);
             temp[4] = getCurrentProfile().getProperty(14, 4);
             temp[5] = getCurrentProfile().getProperty(14, 5);
             temp[6] = getCurrentProfile().getProperty(14, 6);
             temp[7] = SmsModel.getCurrentSimSlotProfile().getProfileManager().getCurrentProfile().getProperty(14, 7);
             int leng = temp.length;
             AppUtils.log("CachedProfileLanguages leng = " + leng);
             for (int j = 0; j < leng; j++) {
                 AppUtils.log("i = " + j + " " + temp[j]);
             }
             ((SmsProfile)getProfileList().get(0)).setProperties(14, temp);
         }
         cacheLoaded = true;
     }
 }

 /**
  * Returns distinct profiles (by id) named by the carrier entries of the country's map record.
  * Mode 0 takes each entry's first (standard) id; mode 1 takes the second (promo) id and falls
  * back to the first when that one is not loaded. Any other mode, or a country with no map record,
  * yields an empty list.
  */
 public final ArrayList getPromoProfilesInCountry(String mcc, int preferedProfileMode) {
     AppUtils.log(" getPromoProfilesListFromCountry mcc = "+ mcc + " type= " + preferedProfileMode);
     ArrayList list = new ArrayList();
     String profileMap = getProfileMapEntry(mcc);
     if (profileMap != null) {
         AppUtils.log(" profileMap mcc = "+ profileMap);
         String[] carrierList = profileMap.split(";");
         // Field 2 of the map record lists carrier entries separated by "~", each of the form
         // name<codes>ids with the ids separated by "|"; e.g. "Op<20801>12|34" gives standard id
         // "12" and promo id "34".
         String[] carrierArray = carrierList[2].split("~");
         for (int r = 0; r < carrierArray.length; r++) {

             SmsProfile pro = null;
             if(preferedProfileMode == 0){
                 pro = (SmsProfile)profilesById.get(carrierArray[r].substring(carrierArray[r].indexOf(">") + 1).split("\\|")[0]);
                 if(!containsProfile(list, pro) && pro != null)
                     list.add(pro);
             }else if(preferedProfileMode == 1){
                 // With no ">" the substring starts at index 0, so the whole entry is split by
                 // "|"; the test only guards the promo lookup.
                 pro = null;
                 if(carrierArray[r].indexOf(">") >= 0)
                     pro = (SmsProfile)profilesById.get(carrierArray[r].substring(carrierArray[r].indexOf(">") + 1).split("\\|")[1]);
                 if(pro == null)
                     pro = (SmsProfile)profilesById.get(carrierArray[r].substring(carrierArray[r].indexOf(">") + 1).split("\\|")[0]);
                 // Ids missing from profilesById are skipped, so the list can be shorter than the
                 // number of carrier entries.
                 if(!containsProfile(list, pro) && pro != null)
                     list.add(pro);
             }
         }
     }
     return list;
 }

 /**
  * Returns true when the embedded profile array is missing and false after loading, and replaces
  * profilesById with one profile per accepted record. Each record is a run of ";"-terminated
  * fields, one per property index up to SmsProfile.propertyCount, and the first field both filters
  * the record and creates the profile.
  */
 public final boolean loadProfilesFromData() {
     AppUtils.log("********* SMSProfileManager: loadProfiles from data *********");
     String[] records;
     // cheatMode reads the promo variant of the embedded profiles.
     if(SmsModel.cheatMode)
         records = AppUtils.readStringArray("profilesPromo", "UTF-8", "\n");
     else
         records = AppUtils.readStringArray("profiles", "UTF-8", "\n");
     if(records == null) {
         if(SmsModel.cheatMode)
             AppUtils.log("profilesPromois null");
         else
             AppUtils.log("profilesis null");
         return true;
     }else{
         int i = 0;
         // This allowed list is the same for every record, so it is read once before the loop.
         final String[] mccAlowedList = AppUtils.readStringArray("DefaultProfiles", "UTF-8", ";");
         // Replaced before any record is parsed, so a record that throws leaves the map partly
         // filled and the exception leaves the method.
         profilesById = new HashMap();

         for (i = 0; i < records.length; i++) {
             int start = 0;
             // The first field is read here for the allowed-list check and again as field 0 by the
             // loop below, since start is still 0.
             int end = records[i].indexOf(";", start);
             String mCC = records[i].substring(start, end);
             boolean accept = false;
             // accept every record if the allowed list holds a single 0 value
             if ( ( mccAlowedList.length == 1 ) && ( mccAlowedList[0].equals("0") ) )
             {
                 accept = true;
             }
             else
             {
                 // is mCC in list ?
                 for ( int k=0; k<mccAlowedList.length; k++ )
                 {
                     if ( mccAlowedList[k].equals( mCC) )
                     {
                         // MCC found in allowed list, use this profile
                         accept=true;
                         break;
                     }
                 }
             }
             if ( accept == false )
             {
                 continue;
             }

             SmsProfile newProfile = null;
             // Every field, including the last, must end with ";": indexOf returns -1 for a
             // missing one and substring then throws, ending the whole load.
             for (int k = 0; k < SmsProfile.propertyCount; k++) {
                 end = records[i].indexOf(";", start);
                 String aux = records[i].substring(start, end);
                 if (k == 0) {
                     newProfile = new SmsProfile(aux);
                 }else if (k == 2){

                     // display name(display code:language code:currency code:currency position)
                     String displayName = null;
                     String displayCode = null;
                     String languageCode = null;
                     String currencyCode = null;
                     String currencyPosition = null;

                     // For a full field such as "France(33:fr:EUR:after)" this yields displayName
                     // "France", displayCode "33", languageCode "fr" (exactly two characters after
                     // the colon), currencyCode "EUR" and currencyPosition "after"; a field
                     // without "(" is kept as the display name alone.
                     int open = aux.indexOf('(');
                     if ( open != -1)
                     {
                         int countryCodeSeparator = aux.indexOf( ':', open );

                         displayName = aux.substring( 0, open );
                         displayCode = aux.substring(  open + 1, countryCodeSeparator );
                         languageCode = aux.substring( countryCodeSeparator+1, countryCodeSeparator + 3 );

                         int delimiter = aux.indexOf(':', countryCodeSeparator + 1)+1;
                         int end1 = aux.indexOf(':', delimiter);
                         if(end1 != -1){
                             currencyCode = aux.substring( delimiter, end1);
                             currencyPosition = aux.substring( end1+1, aux.indexOf(')', end1+1 ) );

                         }
                     }
                     else
                     {
                         displayName = aux;
                     }
                     newProfile.setProperties( 2, new String[] { displayName, displayCode, languageCode, currencyCode, currencyPosition } );
                     // These counters are static, increase once per matching record on every load
                     // and are not reset here, so repeated loads raise them again. This method
                     // matches Turkey by contains, the other parsers by exact equality.
                     if (aux.contains("Turkey(90:TR")) {
                         SmsModel.displayMode++;
                     }
                     if (aux.contains("s_isSFR(33:FR)")) {
                         SMS.sfrCount++;
                     }
                 }else if (k == 6) {
                     // Field 6 is stored as given; the value "WAP" also raises the static page
                     // counter.
                     if (aux.equals("WAP")) {
                         SmsModel.pageIndex++;
                     }
                     newProfile.setProperty(6, aux);
                 }
                 else if (k == 14) {
                     // Field 14 holds up to eight "||"-separated language slots, the first in the
                     // form [code]text. E.g. "[fr]Conditions||Acheter||X" gives slot 0 "fr", slot
                     // 1 "Conditions", slot 2 "Acheter", slot 3 "X", and the rest stay "".
                     String tmpAux = records[i].substring(start, end);
                     int startTmp = 0;

                     String temp[] = { "", "", "", "", "", "", "", "" };
                     // The field never contains ";" because it was cut at one, so the loop runs
                     // while startTmp is inside the text; an empty field skips the loop and keeps
                     // all slots "".
                     while(tmpAux.indexOf(";", startTmp) != -1 || startTmp < tmpAux.length() ){
                         int iiFlag = tmpAux.indexOf("||", startTmp);
                         String lanTmp;
                         if(iiFlag >=0)
                             lanTmp= tmpAux.substring(startTmp, iiFlag);
                         else
                             lanTmp = tmpAux.substring(startTmp);
                         int startPAF = lanTmp.indexOf('[');
                         if ( startPAF != -1) {
                             int endPAF = lanTmp.indexOf(']', startPAF);
                             temp[0] = lanTmp.substring(startPAF+1, endPAF);
                             temp[1] = lanTmp.substring(endPAF+1, lanTmp.length());
                         }
                         // A field with no "||" ends after slots 0 and 1, and a first segment
                         // without "[" leaves them "".
                         if(iiFlag == -1)
                             break;
                         int from = iiFlag + 2;
                         iiFlag = tmpAux.indexOf("||", from);
                         if(iiFlag < 0){
                             temp[2] = tmpAux.substring(from);
                             break;
                         }
                         temp[2] = tmpAux.substring(from, iiFlag);

                         from = iiFlag + 2;
                         iiFlag = tmpAux.indexOf("||", from);
                         if(iiFlag < 0){
                             temp[3] = tmpAux.substring(from);
                             break;
                         }
                         temp[3] = tmpAux.substring(from, iiFlag);

                         from = iiFlag + 2;
                         iiFlag = tmpAux.indexOf("||", from);
                         if(iiFlag < 0){
                             temp[4] = tmpAux.substring(from);
                             break;
                         }
                         temp[4] = tmpAux.substring(from, iiFlag);

                         from = iiFlag + 2;
                         iiFlag = tmpAux.indexOf("||", from);
                         if(iiFlag < 0){
                             temp[5] = tmpAux.substring(from);
                             break;
                         }
                         temp[5] = tmpAux.substring(from, iiFlag);

                         from = iiFlag + 2;
                         iiFlag = tmpAux.indexOf("||", from);
                         if(iiFlag < 0){
                             temp[6] = tmpAux.substring(from);
                             break;
                         }
                         temp[6] = tmpAux.substring(from, iiFlag);

                         // With more than eight segments the loop runs again from the ninth and
                         // overwrites the slots from the start.
                         startTmp = iiFlag+2;
                         iiFlag = tmpAux.indexOf("||", startTmp);
                         if(iiFlag < 0){
                             temp[7] = tmpAux.substring(startTmp);
                             break;
                         }else{
                             temp[7] = tmpAux.substring(startTmp, iiFlag);
                         }
                     }
                     newProfile.setProperties(14, temp);
                 }
                 else if (k == 17) {
                     // field 17 only fills property 15 while it is still unset
                     String existing = newProfile.getProperty(15, 0);
                     if (existing == null || existing != null && existing.equalsIgnoreCase("null")) {
                         newProfile.setProperty(15, aux);
                     }
                 }
                 else if (k == 15) {
                     newProfile.setProperty(15, aux);
                 }
                 else {
                      newProfile.setProperty(k, aux);
                 }
                 start = end + 1;
             }
             try {
                 AppUtils.log(" ADD profile " + newProfile.getProperty(0, 0));
                 // A later record with the same profile id replaces an earlier one.
                 profilesById.put(newProfile.getProperty(0, 0), newProfile);
             }catch(Exception e){
                 AppUtils.log(e);
             }

         }
         // In cheatMode the standard, promo and club profiles are chosen from the map entry for
         // the device's MCC and MNC. This needs loadProfilesMap to have run; without it the
         // lookups return null and these fields keep their old values.
         if(SmsModel.cheatMode){
             String c_mcc = device.mcc;
             String c_mnc = device.mnc;
             AppUtils.log("initTempProfiles - MCC: " + c_mcc + " MNC: " + c_mnc);
             if(this.getProfileEntryPart(c_mcc, c_mnc, 0) != null)
                 standardProfile = (SmsProfile)profilesById.get(this.getProfileEntryPart(c_mcc, c_mnc, 0));

             if(this.getProfileEntryPart(c_mcc, c_mnc, 1) != null)
                 promoProfile = (SmsProfile)profilesById.get(this.getProfileEntryPart(c_mcc, c_mnc, 1));

             if(this.getProfileEntryPart(c_mcc, c_mnc, 2) != null)
                 glclubProfile = (SmsProfile)profilesById.get(this.getProfileEntryPart(c_mcc, c_mnc, 2));

             AppUtils.log("currentProfileStandard == null? " + String.valueOf(standardProfile == null));
             AppUtils.log("currentProfilePromo == null? " + String.valueOf(promoProfile == null));
         }
         return false;
     }
}

/**
 * Looks up the profile map entry of the MCC and returns, for the carrier whose
 * key equals MCC + MNC, the profile id at the given position
 * (0: standard, 1: promo, 2: glclub).
 * Returns null if no matching key is found.
 */
public final String getProfileEntryPart(String mcc, String mnc, int type) {
    String tmpS = null;
    try
    {
        // Any exception, including an unloaded map, a malformed entry or a missing id position, is
        // swallowed, and the method then returns null.
        String profileMap = getProfileMapEntry(mcc);
        String entry = null;
        String temp = null;
        if (profileMap != null) {
            String[] entryList = profileMap.split(";");
            String[] entryParts = entryList[2].split("~");
            for (int i = 0; i < entryParts.length; i++)
            {
                entry =  entryParts[i];
                int startSPSKey = entry.indexOf("<");
                int endSPSKey = entry.indexOf(">");
                // The codes between "<" and ">" are "|"-separated full MCC+MNC values, e.g.
                // "<20801|20810>", and each is compared with mcc + mnc exactly.
                String karr[] =  entry.substring(startSPSKey+1, endSPSKey).split("\\|");
                int leng = karr.length;

                for(int j = 0; j < leng; j++){
                    if(karr[j].equals(mcc + mnc)){
                        // The first carrier entry holding a matching code decides; e.g.
                        // "Op<20801>12|34|56" with mcc "208", mnc "01" and type 1 returns "34". A
                        // type other than 0, 1 or 2 keeps searching and ends with null.
                        if(type == 0){
                            temp = entry.substring(endSPSKey + 1).split("\\|")[0];
                            return temp;
                        }else if(type == 1){
                            temp = entry.substring(endSPSKey + 1).split("\\|")[1];
                            return temp;
                        }else if(type == 2){
                            temp = entry.substring(endSPSKey + 1).split("\\|")[2];
                            return temp;
                        }
                    }

                }
            }
        }
    }catch(Exception e){
    }

    return tmpS ;
}

 /**
  * Parses the embedded (non-promo) profiles like loadProfilesFromData, without building a map, and
  * sets as DIGP the first accepted record whose country lists the MCC and whose carrier codes
  * (property 3) match MCC and MNC. Returns true on that match and also when the array is missing;
  * false when no record matches.
  */
 private boolean loadDigpFromOfflineFeed(final String mcc, final String mnc) {
     AppUtils.log("********* SMSProfileManager: loadDIGPFromOfflineFeed from data *********");
     final String[] records = AppUtils.readStringArray("profiles", "UTF-8", "\n");
     if (records == null) {
         AppUtils.log("profilesis null");
         return true;
     }
     final String[] mccAlowedList = AppUtils.readStringArray("DefaultProfiles", "UTF-8", ";");
     for (int i = 0; i < records.length; i++) {
         int start = 0;
         int end = records[i].indexOf(";", start);
         String mCC = records[i].substring(start, end);
         boolean accept = false;
         // Same allowed-MCC rule as loadProfilesFromData: a single "0" accepts every record.
         if ( ( mccAlowedList.length == 1 ) && ( mccAlowedList[0].equals("0") ) )
         {
             accept = true;
         }
         else
         {
             for ( int k=0; k<mccAlowedList.length; k++ )
             {
                 if ( mccAlowedList[k].equals( mCC) )
                 {
                     accept=true;
                     break;
                 }
             }
         }
         if ( accept == false )
         {
             continue;
         }

         SmsProfile smsProfile = null;
         // Reads SmsProfile.PROPERTY_MAX fields per record, and fields 15 and 17 are stored like
         // any other field here.
         for (int k = 0; k < SmsProfile.PROPERTY_MAX; ++k) {
             end = records[i].indexOf(";", start);
             final String aux = records[i].substring(start, end);
             if (k == 0) {
                 smsProfile = new SmsProfile(aux);
             }
             else if (k == 2) {
                 String displayName = null;
                 String displayCode = null;
                 String languageCode = null;
                 String currencyCode = null;
                 String currencyPosition = null;

                 int open = aux.indexOf('(');
                 if ( open != -1)
                 {
                     int countryCodeSeparator = aux.indexOf( ':', open );

                     displayName = aux.substring( 0, open );
                     displayCode = aux.substring(  open + 1, countryCodeSeparator );
                     languageCode = aux.substring( countryCodeSeparator+1, countryCodeSeparator + 3 );

                     int delimiter = aux.indexOf(':', countryCodeSeparator + 1)+1;
                     int end1 = aux.indexOf(':', delimiter);
                     if(end1 != -1){
                         currencyCode = aux.substring( delimiter, end1);
                         currencyPosition = aux.substring( end1+1, aux.indexOf(')', end1+1 ) );
                     }
                 }
                 else
                 {
                     displayName = aux;
                 }
                 smsProfile.setProperties(2, new String[] { displayName, displayCode, languageCode, currencyCode, currencyPosition });
                 if (aux.equals("s_isTurkey(90:TR)")) {
                     ++SmsModel.displayMode;
                 }
                 if (aux.equals("s_isSFR(33:FR)")) {
                     ++SMS.sfrCount;
                 }
             }
             else if (k == 6) {
                 if (aux.equals("WAP")) {
                     ++SmsModel.pageIndex;
                 }
                 smsProfile.setProperty(6, aux);
             }
             else if (k == 14) {
                 String tmpAux = records[i].substring(start, end);
                 int startTmp = 0;

                 // Only seven language slots here, one fewer than in the other parsers; a record
                 // with more segments loops again and overwrites them.
                 String temp[] = { "", "", "", "", "", "", "" };
                 while(tmpAux.indexOf(";", startTmp) != -1 || startTmp < tmpAux.length() ){
                     int iiFlag = tmpAux.indexOf("||", startTmp);
                     String lanTmp;
                     if(iiFlag >=0)
                         lanTmp= tmpAux.substring(startTmp, iiFlag);
                     else
                         lanTmp = tmpAux.substring(startTmp);
                     int startPAF = lanTmp.indexOf('[');
                     if ( startPAF != -1) {
                         int endPAF = lanTmp.indexOf(']', startPAF);
                         temp[0] = lanTmp.substring(startPAF+1, endPAF);
                         temp[1] = lanTmp.substring(endPAF+1, lanTmp.length());
                     }
                     if(iiFlag == -1)
                         break;
                     int from = iiFlag + 2;
                     iiFlag = tmpAux.indexOf("||", from);
                     if(iiFlag < 0){
                         temp[2] = tmpAux.substring(from);
                         break;
                     }
                     temp[2] = tmpAux.substring(from, iiFlag);

                     from = iiFlag + 2;
                     iiFlag = tmpAux.indexOf("||", from);
                     if(iiFlag < 0){
                         temp[3] = tmpAux.substring(from);
                         break;
                     }
                     temp[3] = tmpAux.substring(from, iiFlag);

                     from = iiFlag + 2;
                     iiFlag = tmpAux.indexOf("||", from);
                     if(iiFlag < 0){
                         temp[4] = tmpAux.substring(from);
                         break;
                     }
                     temp[4] = tmpAux.substring(from, iiFlag);

                     from = iiFlag + 2;
                     iiFlag = tmpAux.indexOf("||", from);
                     if(iiFlag < 0){
                         temp[5] = tmpAux.substring(from);
                         break;
                     }
                     temp[5] = tmpAux.substring(from, iiFlag);

                     startTmp = iiFlag + 2;
                     iiFlag = tmpAux.indexOf("||", startTmp);
                     if(iiFlag < 0){
                         temp[6] = tmpAux.substring(startTmp);
                         break;
                     }
                     temp[6] = tmpAux.substring(startTmp, iiFlag);
                 }
                 smsProfile.setProperties(14, temp);
             }
             else {
                 smsProfile.setProperty(k, aux);
             }
             start = end + 1;
         }
         final String carrierCodes = smsProfile.getProperty(3, 0);
         // The country's MCC list is "|"-separated and compared ignoring case;
         // SmsModel.checkMccMnc then decides on the carrier codes.
         if (smsProfile.getCountry().mccCodes != null && containsToken(smsProfile.getCountry().mccCodes, mcc, "\\|") && SmsModel.checkMccMnc(carrierCodes, mcc, mnc)) {
             setDigpProfile(smsProfile);
             return true;
         }
     }
     return false;
 }

 /**
  * Returns the current profile, restoring it on first use from the MCC/MNC-keyed preference. With
  * no usable SIM it returns null; this test ignores gameUiFlow, unlike the other lookups.
  */
 public final SmsProfile getCurrentProfile() {
     AppUtils.log(" getCurrentProfile currentProfile == null? " + (currentProfile == null));
     if(currentProfile == null){
         if (SmsModel.cheatMode) {
             if (!SMS.smsFlag) {}
         }
         AppUtils.log(" m_device.getSIMState() " + device.telephonyManager.getSimState() + " m_device.getSIMState() == TelephonyManager.SIM_STATE_ABSENT " + (device.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT));
         AppUtils.log(" m_device.getSIMState() " + device.telephonyManager.getSimState() + " m_device.getSIMState() == TelephonyManager.SIM_STATE_UNKNOWN " + (device.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN));
         final String operatorCode = device.operatorCode;
         AppUtils.log("2 mccmnc: " + operatorCode + " mccmnc != null: " + (operatorCode != null) + " mccmnc.equalsIgnoreCase() " + operatorCode.equalsIgnoreCase(""));
         if (device.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT || device.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN || (operatorCode != null && (operatorCode.equalsIgnoreCase("") || operatorCode.equalsIgnoreCase("00000"))) ) {
             AppUtils.log(" getCurrentProfile No sim card insert ");
             return null;
         }
         // Its return value is ignored; if the saved id is unknown or profiles are not loaded,
         // currentProfile stays null and null is returned.
         setCurrentProfileById(AppUtils.getPreferenceString("PREFERENCES_SELECTED_PROFILE" + device.mcc + device.mnc));
     }
     return currentProfile;
 }

 /**
  * Returns all loaded profiles, or null when none are loaded or no SIM is usable outside
  * gameUiFlow.
  */
 public final ArrayList getProfileList() {
     if (profilesById == null) {
         AppUtils.log("getProfilesList(): mapProfiles is null, are you calling ProfilesManager.loadProfiles() first?");
         return null;
     }
     AppUtils.log(" m_device.getSIMState() " + device.telephonyManager.getSimState() + " m_device.getSIMState() == TelephonyManager.SIM_STATE_ABSENT " + (device.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT));
     AppUtils.log(" m_device.getSIMState() " + device.telephonyManager.getSimState() + " m_device.getSIMState() == TelephonyManager.SIM_STATE_UNKNOWN " + (device.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN));
     final String operatorCode = device.operatorCode;
     AppUtils.log("5 mccmnc: " + operatorCode + " mccmnc != null: " + (operatorCode != null) + " mccmnc.equalsIgnoreCase() " + operatorCode.equalsIgnoreCase(""));
     if (!SmsModel.gameUiFlow && (device.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT || device.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN || (operatorCode != null && (operatorCode.equalsIgnoreCase("") || operatorCode.equalsIgnoreCase("00000"))))) {
         AppUtils.log("3 getProfilesList No sim card insert or Sim card is no service ");
         return null;
     }
     final ArrayList list = new ArrayList();
     final Set keys = profilesById.keySet();
     int i;
     try{
         // Walks the key array from its end, so the list is the reverse of the HashMap's iteration
         // order, which has no defined meaning; the array is rebuilt on each step, and any
         // exception returns whatever was added so far.
         for (i = keys.size() - 1; i >= 0; --i) {
             list.add(profilesById.get(keys.toArray()[i]));
         }
     }catch (Exception ex) {

     }

     return list;
 }
 /**
  * Returns "name|profileId" strings for the carrier entries of the country's map record, e.g.
  * "Op<20801>12|34" gives "Op|12" in mode 0. Profiles the SmsModel reports as WAP are left out,
  * equal strings are added once (ignoring case), and a country without a map record gives null.
  */
 public final ArrayList getCarrierNamesInCountry(final String s, final int n) {
     AppUtils.log(" getCarriersNameInCountry MCC = " + s + " type= " + n);
     final String profileMapEntry = this.getProfileMapEntry(s);
     if (profileMapEntry != null) {
         final ArrayList<String> list = new ArrayList<String>();
         final String[] split = profileMapEntry.split(";");
         final String[] split2 = split[2].split("~");
         for (int i = 0; i < split2.length; ++i) {
             // Mode 0 uses the standard id; mode 1 prefers the promo id and falls back to the
             // standard one, as in getPromoProfilesInCountry. Any other mode returns an empty
             // list.
             if (n == 0) {
                 final SmsProfile profileById = (SmsProfile)profilesById.get(split2[i].substring(split2[i].indexOf(">") + 1).split("\\|")[0]);
                 if (!SmsModel.isWapProfile(profileById)) {
                     // The name is the text before "<" of the entry, while the id comes from the
                     // loaded profile rather than from the entry.
                     final String string = split2[i].substring(0, split2[i].indexOf("<")) + "|" + profileById.getProperty(0, 0);
                     if (!containsString(list, string)) {
                         list.add(string);
                     }
                 }
             }
             else if (n == 1) {
                 SmsProfile profileById2 = null;
                 if (split2[i].indexOf(">") >= 0) {
                     profileById2 = (SmsProfile)profilesById.get(split2[i].substring(split2[i].indexOf(">") + 1).split("\\|")[1]);
                 }
                 if (profileById2 == null) {
                     profileById2 = (SmsProfile)profilesById.get(split2[i].substring(split2[i].indexOf(">") + 1).split("\\|")[0]);
                 }
                 if (!SmsModel.isWapProfile(profileById2)) {
                     final String string2 = split2[i].substring(0, split2[i].indexOf("<")) + "|" + profileById2.getProperty(0, 0);
                     if (!containsString(list, string2)) {
                         list.add(string2);
                     }
                 }
             }
         }
         return list;
     }
     return null;
 }

 /**
  * Splits s by the regular expression s3 and tests each part against s2 ignoring case; e.g.
  * ("208|209", "209", "\\|") is true. Either argument null gives false.
  */
 private static boolean containsToken(final String s, final String s2, final String s3) {
     if (s != null && s2 != null) {
         final String[] split = s.split(s3);
         // Only a string made of separators alone, such as "|", splits to no parts; then the whole
         // string is compared instead.
         if (split != null && split.length != 0) {
             for (int i = 0; i < split.length; ++i) {
                 if (split[i].equalsIgnoreCase(s2)) {
                     return true;
                 }
             }
         }
         else if (s.equalsIgnoreCase(s2)) {
             return true;
         }
     }
     return false;
 }

 /**
  * A null profile is logged and ignored, so a failed parse keeps the previous DIGP profile.
  */
 private void setDigpProfile(final SmsProfile digpProfile) {
     if (digpProfile == null) {
         AppUtils.log("DIGP profile is null");
     }
     else {
         AppUtils.log("set DIGP profile id = " + digpProfile.getProperty(0, 0));
         this.digpProfile = digpProfile;
     }
 }

 /**
  * Normalises the language first: shorter than two characters becomes "en", longer is cut to two,
  * the result is lower-cased, "in" becomes "id" and "ec" becomes "le"; e.g. "in_ID" gives "id". It
  * then tries the profile's terms for that code, "es" for "le", and "en", before the default
  * profile "0".
  */
 public final String getTncText(final String s, String replace) {
     if (replace.length() < 2) {
         replace = "en";
     }
     if (replace.length() > 2) {
         replace = replace.substring(0, 2);
     }
     replace = replace.toLowerCase();
     if(replace.equalsIgnoreCase("in"))
         replace = "id";
     if(replace.equalsIgnoreCase("ec"))
         replace = "le";
     // tncs must have been filled by loadTncTexts, and the argument must be non-null or length()
     // throws.
     final TncTexts p2 = (TncTexts)tncs.get(s);
     if (p2 != null) {
         HashMap hashMap = p2.getTncTexts();
         if (hashMap != null) {
             String s2;
             if ((s2 = (String)hashMap.get(replace)) != null) {
                 return s2;
             }
             if (replace.equalsIgnoreCase("le") && (s2 = (String)hashMap.get("es")) != null) {
                 return s2;
             }
             if ((s2 = (String)hashMap.get("en")) != null) {
                 return s2;
             }
         }
     }
     // The default profile "0" must exist in tncs, or this lookup throws; it gets the normalised
     // code, then "en", without the "es" step, and may return null.
     String str = (String)((TncTexts)tncs.get("0")).getTncTexts().get(replace);
     if (str == null) {
         str = (String)((TncTexts)tncs.get("0")).getTncTexts().get("en");
     }
     return str;
 }

 /**
  * Same normalisation and fallback order as getTncText, going through getBuyScreenTexts() instead of getTncTexts().
  */
 public final String getBuyScreenText(final String s, String replace) {
     if (replace.length() < 2) {
         replace = "en";
     }
     if (replace.length() > 2) {
         replace = replace.substring(0, 2);
     }
     replace = replace.toLowerCase();
     if(replace.equalsIgnoreCase("in"))
         replace = "id";
     if(replace.equalsIgnoreCase("ec"))
         replace = "le";
     final TncTexts p2 = (TncTexts)tncs.get(s);
     if (p2 != null) {
         HashMap hashMap = p2.getBuyScreenTexts();
         if (hashMap != null) {
             String s2;
             if ((s2 = (String)hashMap.get(replace)) != null) {
                 return s2;
             }
             if (replace.equalsIgnoreCase("le") && (s2 = (String)hashMap.get("es")) != null) {
                 return s2;
             }
             if ((s2 = (String)hashMap.get("en")) != null) {
                 return s2;
             }
         }
     }
     // As in getTncText, this needs a "0" entry in tncs and may return null when neither the code
     // nor "en" is present.
     String s3 = (String)((TncTexts)tncs.get("0")).getBuyScreenTexts().get(replace);
     if (s3 == null) {
         s3 = (String)((TncTexts)tncs.get("0")).getBuyScreenTexts().get("en");
     }
     return s3;
 }

 /**
  * Returns 1 only when both cheatMode and promoState are set; any other state gives 0.
  */
 public static int getPromoMode() {
     if (SmsModel.cheatMode) {
         if (SmsModel.promoState) {
             return 1;
         }
     }
     return 0;
 }

 /**
  * Loads the profile map from data, keyed by every code listed in the second field of a record.
  * Returns true if the data is missing.
  */
 public final boolean loadProfilesMap() {
     AppUtils.log("********* SMSProfileManager: loadProfiles map from data *********");
     profileMapEntries = new HashMap();
     String records[] = AppUtils.readStringArray("profilesMap", "UTF-8", "\n");
     if(records == null) {
         AppUtils.log("profilesMapis null");
         return true;
     }
     else {
         for (int i = 0; i < records.length; i++) {
             int j;
             // Field 1 of a record is a "|"-separated code list; e.g. "x;208|20801;..." stores the
             // whole record under "208" and under "20801". A record with fewer than two fields
             // makes the index throw and ends the load.
             String mccmnc = records[i].split(";")[1];
             // Each pass stores the code before the next "|" and drops it; the last code, with no
             // "|" left, is stored and ends the loop. A code listed by several records maps to the
             // last of them.
             do {
                 j = mccmnc.indexOf("|");
                 if (j != -1) {
                     String machkey=null;
                     machkey = mccmnc.substring(0, j);
                     mccmnc = mccmnc.substring(j + 1, mccmnc.length());
                     profileMapEntries.put(machkey, records[i]);
                 }else{
                     profileMapEntries.put(mccmnc, records[i]);
                 }
             }
             while (j != -1);
         }

         return false;
     }
 }

 /**
  * Uses only the text before the first "|", e.g. "208|01" looks up "208"; loadProfilesMap must
  * have run or the map is null.
  */
 private String getProfileMapEntry(String mccmnc) {
     int i=-1;
     i = mccmnc.indexOf("|");
     if (i == -1)
         return (String)profileMapEntries.get(mccmnc);
     else
         return (String)profileMapEntries.get(mccmnc.substring(0, i));
 }

 public final SmsProfile getPromoProfile() {
     if(promoProfile == null)
         return null;

     AppUtils.log(" getPromoProfile " + promoProfile.getProperty(0, 0));
     return promoProfile;
 }

 public final SmsProfile getStandardProfile() {
     if(standardProfile == null)
         return null;

     AppUtils.log(" getStandardProfile "+ standardProfile.getProperty(0, 0));
     return standardProfile;
 }

 public final SmsProfile getFallbackProfile() {
     if(fallbackProfile == null)
         return null;

     AppUtils.log(" getBackupProfile "+ fallbackProfile.getProperty(0, 0));
     return fallbackProfile;
 }

 public final SmsProfile getBackupProfile() {
     if(backupProfile == null)
         return null;

     AppUtils.log(" getBackupProfile "+ backupProfile.getProperty(0, 0));
     return backupProfile;
 }

 /**
  * Rebuilds tncs from the terms array. Returns false when the array is missing (tncs is then
  * empty) and true otherwise, the opposite convention of the other loaders. Lines are
  * "profile_id:<id>", "tnc:<lang>`<text>", "buyscreen:<lang>`<text>", or continuation lines that
  * extend the current text.
  */
 public final boolean loadTncTexts() {
     tncs = new HashMap();
     String tocTexts[] = AppUtils.readStringArray("profilesTnC", "UTF-8", "\n");
     if(tocTexts == null) {
         AppUtils.log("profilesTnCis null");
         return false;
     }
     // A pending key/value pair is stored only when the next header or the end of the array is
     // reached, and only if both are non-empty; type tells which map it belongs to (1 terms, 2 buy
     // screen, 0 none yet).
     String profileId="";
     HashMap _tnc = new HashMap();
     HashMap _boy = new HashMap();
     int type = -1;
     String key="";
     String value="";
     for (int i = 0; i < tocTexts.length; i++) {
         if(tocTexts[i].equalsIgnoreCase(""))
             continue;
         // Before starting a new profile, the previous one is stored; e.g. "profile_id:12" then
         // "tnc:en`Hello|" and "world" yield tncs "12" with terms "en" = "Hello<br/>world".
         if( tocTexts[i].startsWith("profile_id:")){
             if(type == 1){
                 if(!key.equalsIgnoreCase("") && !value.equalsIgnoreCase("")){
                     _tnc.put(key, value);
                     key="";
                     value="";
                 }
             }else if(type == 2){
                 if(!key.equalsIgnoreCase("") && !value.equalsIgnoreCase("")){
                     _boy.put(key, value);
                     key="";
                     value="";
                 }
             }
             if( !profileId.equalsIgnoreCase("") ){
                 TncTexts p = new TncTexts(_tnc, _boy);
                 tncs.put(profileId, p);
             }
             // Everything after the 11-character prefix "profile_id:" is the id; a repeated id
             // replaces the earlier entry.
             profileId = tocTexts[i].substring(11);
             _tnc = new HashMap();
             _boy = new HashMap();
             type = 0;
         }else if(tocTexts[i].startsWith("tnc:")){
             if(type == 1){
                 if(!key.equalsIgnoreCase("") && !value.equalsIgnoreCase("")){
                     _tnc.put(key, value);
                 }
             }else if(type == 2){
                 if(!key.equalsIgnoreCase("") && !value.equalsIgnoreCase("")){
                     _boy.put(key, value);
                 }
             }
             // The text after the prefix must contain a backtick, otherwise kv[1] throws; terms
             // texts also lose every "|".
             String kv[] = tocTexts[i].substring(4).split("`");
             key = kv[0];
             value = kv[1].replace("|", "");
             type = 1;
         }else if(tocTexts[i].startsWith("buyscreen:")){
             if(type == 1){
                 if(!key.equalsIgnoreCase("") && !value.equalsIgnoreCase("")){
                     _tnc.put(key, value);
                 }
             }else if(type == 2){
                 if(!key.equalsIgnoreCase("") && !value.equalsIgnoreCase("")){
                     _boy.put(key, value);
                 }
             }
             String kv[] = tocTexts[i].substring(10).split("`");
             key = kv[0];
             // Buy-screen texts keep their "|" characters, unlike terms texts.
             value = kv[1];
             type = 2;
         }else{
             // A continuation line is joined with an HTML line break; before any tnc: or
             // buyscreen: line (type 0) it only extends a value that is never stored.
             value += "<br/>" + tocTexts[i];
         }
     }
     if(type == 1){
         if(!key.equalsIgnoreCase("") && !value.equalsIgnoreCase("")){
             _tnc.put(key, value);
         }
     }else if(type == 2){
         if(!key.equalsIgnoreCase("") && !value.equalsIgnoreCase("")){
             _boy.put(key, value);
         }
     }
     // Texts that appear before the first "profile_id:" line are dropped, since no id exists to
     // store them under.
     if(!profileId.equalsIgnoreCase("") ){
         TncTexts p = new TncTexts(_tnc, _boy);
         tncs.put(profileId, p);
     }
     return true;
 }

 /**
  * True when the carrier entry whose codes include mcc + nwcode has a promo (second) id that is
  * not the text "null". An entry with only one id makes the index throw, and the catch then
  * returns false for the whole call.
  */
 public final boolean hasAvailablePromoProfile(String mcc, String nwcode) {
     AppUtils.log("********* SMSProfileManager: getAvailablePromoProfile ********* MCC= " + mcc + " MNC= " + nwcode );
     try{
         final String profileMap = getProfileMapEntry(mcc);
         if( profileMap != null ) {
             final String arr[] = profileMap.split(";");
             final String carriers[] = arr[2].split("~");
             int leng = carriers.length;
             for(int i = 0; i < leng; i++){
                 String allCodes = carriers[i].substring(carriers[i].indexOf("<")+1, carriers[i].indexOf(">"));
                 String codes[] = allCodes.split("\\|");
                 int lengKeys = codes.length;
                 for(int j = 0; j < lengKeys ; j++){
                     if(codes[j].equals(mcc + nwcode)){
                       String pID =   carriers[i].substring(carriers[i].indexOf(">")+1).split("\\|")[1];
                       if(pID != null && !pID.equalsIgnoreCase("null"))
                           return true;
                     }
                 }
             }
         }
     } catch(Exception e){}
     return false;
 }

 /**
  * Parses the embedded profiles (the promo variant in cheatMode) like loadProfilesFromData,
  * without storing them, and returns the first accepted record whose carrier codes match the
  * device's MCC and MNC, or null. Parsing also raises the static counters, as in the other
  * parsers.
  */
 public final SmsProfile findEmbeddedProfileForCarrier(){
     AppUtils.log("********* SMSProfileManager: load profile follow MCC & MNC from Embeed List *********");
     SmsProfile newProfile = null;
     String[] records;
     if(SmsModel.cheatMode)
         records = AppUtils.readStringArray("profilesPromo", "UTF-8", "\n");
     else
         records = AppUtils.readStringArray("profiles", "UTF-8", "\n");
     if(records == null) {
         if(SmsModel.cheatMode)
             AppUtils.log("profilesPromois null");
         else
             AppUtils.log("profilesis null");
         return null;
     }else{
         int i = 0;
         int end = 0, start = 0;
         final String[] mccAlowedList = AppUtils.readStringArray("DefaultProfiles", "UTF-8", ";");

         for (i = 0; i < records.length; i++) {
             boolean accept = false;
             start = 0;
             end = records[i].indexOf(";", start);
             String mCC = records[i].substring(start, end);

             // accept every record if the allowed list holds a single 0 value
             if ( ( mccAlowedList.length == 1 ) && ( mccAlowedList[0].equals("0") ) )
             {
                 accept = true;
             }
             else
             {
                 // is mCC in list ?
                 for ( int k=0; k<mccAlowedList.length; k++ )
                 {
                     if ( mccAlowedList[k].equals( mCC) )
                     {
                         // MCC found in allowed list, use this profile
                         accept=true;
                         break;
                     }
                 }
             }

             if ( accept == false )
             {
                 continue;
             }
             newProfile = null;
             for (int k = 0; k < SmsProfile.propertyCount; k++) {
                 end = records[i].indexOf(";", start);
                 String aux = records[i].substring(start, end);
                 if (k == 0) {
                     newProfile = new SmsProfile(aux);

                 }else if (k == 2){

                     // display name(display code:language code:currency code:currency position)
                     String displayName = null;
                     String displayCode = null;
                     String languageCode = null;
                     String currencyCode = null;
                     String currencyPosition = null;

                     int open = aux.indexOf('(');
                     if ( open != -1)
                     {
                         int countryCodeSeparator = aux.indexOf( ':', open );

                         displayName = aux.substring( 0, open );
                         displayCode = aux.substring(  open + 1, countryCodeSeparator );
                         languageCode = aux.substring( countryCodeSeparator+1, countryCodeSeparator + 3 );

                         int delimiter = aux.indexOf(':', countryCodeSeparator + 1)+1;
                         int end1 = aux.indexOf(':', delimiter);
                         if(end1 != -1){
                             currencyCode = aux.substring( delimiter, end1);
                             currencyPosition = aux.substring( end1+1, aux.indexOf(')', end1+1 ) );

                         }
                     }
                     else
                     {
                         displayName = aux;
                     }
                     newProfile.setProperties( 2, new String[] { displayName, displayCode, languageCode, currencyCode, currencyPosition } );

                     if (aux.equals("s_isTurkey(90:TR)")) {
                         SmsModel.displayMode++;
                     }
                     if (aux.equals("s_isSFR(33:FR)")) {
                         SMS.sfrCount++;
                     }
                 }else if (k == 6) {
                     if (aux.equals("WAP")) {
                         SmsModel.pageIndex++;
                     }
                     newProfile.setProperty(6, aux);
                 }
                 else if (k == 14) {
                     String tmpAux = records[i].substring(start, end);
                     int startTmp = 0;

                     String temp[] = { "", "", "", "", "", "", "", "" };
                     while(tmpAux.indexOf(";", startTmp) != -1 || startTmp < tmpAux.length() ){
                         int iiFlag = tmpAux.indexOf("||", startTmp);
                         String lanTmp;
                         if(iiFlag >=0)
                             lanTmp= tmpAux.substring(startTmp, iiFlag);
                         else
                             lanTmp = tmpAux.substring(startTmp);
                         int startPAF = lanTmp.indexOf('[');
                         if ( startPAF != -1) {
                             int endPAF = lanTmp.indexOf(']', startPAF);
                             temp[0] = lanTmp.substring(startPAF+1, endPAF);
                             temp[1] = lanTmp.substring(endPAF+1, lanTmp.length());
                         }
                         if(iiFlag == -1)
                             break;
                         int from = iiFlag + 2;
                         iiFlag = tmpAux.indexOf("||", from);
                         if(iiFlag < 0){
                             temp[2] = tmpAux.substring(from);
                             break;
                         }
                         temp[2] = tmpAux.substring(from, iiFlag);

                         from = iiFlag + 2;
                         iiFlag = tmpAux.indexOf("||", from);
                         if(iiFlag < 0){
                             temp[3] = tmpAux.substring(from);
                             break;
                         }
                         temp[3] = tmpAux.substring(from, iiFlag);

                         from = iiFlag + 2;
                         iiFlag = tmpAux.indexOf("||", from);
                         if(iiFlag < 0){
                             temp[4] = tmpAux.substring(from);
                             break;
                         }
                         temp[4] = tmpAux.substring(from, iiFlag);

                         from = iiFlag + 2;
                         iiFlag = tmpAux.indexOf("||", from);
                         if(iiFlag < 0){
                             temp[5] = tmpAux.substring(from);
                             break;
                         }
                         temp[5] = tmpAux.substring(from, iiFlag);

                         from = iiFlag + 2;
                         iiFlag = tmpAux.indexOf("||", from);
                         if(iiFlag < 0){
                             temp[6] = tmpAux.substring(from);
                             break;
                         }
                         temp[6] = tmpAux.substring(from, iiFlag);

                         startTmp = iiFlag+2;
                         iiFlag = tmpAux.indexOf("||", startTmp);
                         if(iiFlag < 0){
                             temp[7] = tmpAux.substring(startTmp);
                             break;
                         }else{
                             temp[7] = tmpAux.substring(startTmp, iiFlag);
                         }
                     }
                     newProfile.setProperties(14, temp);
                 }
                 else {
                     newProfile.setProperty(k, aux);
                 }
                 start = end + 1;
             }
             try {
                 // A record whose check throws is logged and skipped, and the search continues
                 // with the next record.
                 if(SmsModel.checkMccMnc(newProfile.getProperty(3, 0), device.mcc, device.mnc)){
                     return newProfile;
                 }
             }catch(Exception e){
                 AppUtils.log(e);
             }
         }
         return null;
     }
}

 public final void loadDigpFromCache() {
     AppUtils.log("********* SMSProfileManager: loadDIGPFromCacheProfile from cached *********");
     // Set before parsing, so auto-submit is on even when the cache holds no DIGP profile.
     SmsModel.isAutoSubmit = true;
     // The cached response is parsed with type 1, the same type used for online DIGP responses.
     SmsProfile digpProfile = DemoUnlockReceiver.parseProfileXml(SmsModel.getCachedDigpPromoProfile(device.operatorCode), 1);
     setDigpProfile(digpProfile);
 }

 /**
  * Its boolean is true both for a match and for a missing data array, so true does not prove a
  * DIGP profile was set.
  */
 public final boolean loadDigpFromEmbedded() {
     return loadDigpFromOfflineFeed(device.mcc, device.mnc);
 }

 /**
  * The terms and buy-screen keys get the channel "psms" when the current slot's current profile
  * has a WAP gateway and "http" otherwise; all other keys use "any".
  */
 private static String getBuyScreenChannel(final String s) {
     String s2 = "any";
     if (s.equalsIgnoreCase("unlock_tnc") || s.equalsIgnoreCase("unlock_buy_screen")) {
         if (!hasWapGateway(SmsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile())) {
             s2 = "http";
         }
         else {
             s2 = "psms";
         }
     }
     return s2;
 }

 /**
  * Looks up a text in profileTexts, whose lines are "id;segment##segment", each segment
  * "key&channel!lang:text*lang:text". E.g. "5;unlock_tnc&psms!fr:Bonjour*en:Hello" gives "Bonjour"
  * for "fr" and "Hello" for "de". Returns the string "null", not a null reference, when nothing is
  * found.
  */
 public final String getProfileText(String profileId, final String key, String language) {
     String value;
     // Runs at most twice: with the given profile id, then with the default id "0" if no text was
     // found.
     while (true) {
         final String buyScreenChannel = getBuyScreenChannel(key);
         if(language.equalsIgnoreCase("ec"))
             language = "le";
         if(language.equalsIgnoreCase("in"))
             language = "id";
         AppUtils.log("getProfileText: " + profileId + " - " + key + " - " + buyScreenChannel + " - " + language);
         value = "null";
         // Only cheatMode loads the texts lazily here; otherwise loadProfileTexts must already
         // have run, or the map is null.
         if (SmsModel.cheatMode && this.profileTexts == null) {
             this.loadProfileTexts();
         }
         final String s2 = (String)this.profileTexts.get(profileId);
         language = language.toLowerCase();
         if (s2 != null && s2.length() > 0) {
             final String[] split = s2.substring(s2.indexOf(";") + 1).split("##");
             for (int i = 0; i < split.length; i++) {
                 // Matching is by prefix, so the first segment that starts with key&channel is
                 // used and the rest are not examined.
                 if (split[i].startsWith(key + "&" + buyScreenChannel)) {
                     final String[] split2 = split[i].substring((key + "&" + buyScreenChannel + "!").length()).split("\\*");
                     String s3 = null;
                     for (int k = 0; k < split2.length; ++k) {
                         // An exact language entry stops the search at once; an "en" entry met
                         // before it is kept only as the fallback.
                         if (split2[k].startsWith(language + ":")) {
                             value = split2[k].substring((language + ":").length());
                             break;
                         }
                         if (split2[k].startsWith("en:")) {
                             s3 = split2[k].substring(3);
                         }
                     }
                     if (value.equals("null") && s3 != null) {
                         value = s3;
                     }
                     break;
                 }
             }
         }
         // retry once with the default profile's texts
         if (!value.equals("null") || profileId.equals("0")) {
             break;
         }
         profileId = "0";
     }
     // When profile "0" has no text either, four keys fall back to Android string resources; any
     // other key returns "null".
     if (value.equals("null") && profileId.equals("0")) {
         if (key.equalsIgnoreCase("unlock_buy_screen")) {
             final String buyText = AppUtils.getContext().getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION);
             if (!SMS.isSmsBlocked()) {
                 // The tax label is appended when property 5 of the current profile is "1", and
                 // the price from property 4 is then formatted into the text. While SMS is blocked
                 // the value stays "null".
                 final String text = this.getCurrentProfile().getProperty(5, 0).equalsIgnoreCase("1") ? buyText + " " + SmsModel.getTaxLabel() : buyText;
                 this.getCurrentProfile().getProperty(10, 0);
                 value = (String) SmsModel.formatPrice(text, this.getCurrentProfile().getProperty(4, 0));
             }
         }
         else if (key.equalsIgnoreCase("later")) {
             value = AppUtils.getContext().getResources().getString(R.string.MAINTEXT_POPUP_CANCEL);
         }
         else if (key.equalsIgnoreCase("ok")) {
             value = AppUtils.getContext().getResources().getString(R.string.COMMAND_OK);
         }
         else if (key.equalsIgnoreCase("tnc_title")) {
             value = AppUtils.getContext().getResources().getString(R.string.MENUITEM_LEGAL);
         }
     }
     return value;
 }

 /**
  * Returns true when the array is missing and false after loading. Each line loses every "|" and
  * is stored whole under its text before the first ";", so a later line with the same id replaces
  * an earlier one.
  */
 public final boolean loadProfileTexts() {
     AppUtils.log("********* loadProfileTexts: load Profile Texts from data *********");
     String[] array = AppUtils.readStringArray("profileTexts", "UTF-8", "\n");
     if(array == null) {
         AppUtils.log("profileTextsis null");
         return true;
     }
     else {
         this.profileTexts = new HashMap();
         for (int i = 0; i < array.length; i++) {
             array[i] = array[i].replace("|", "");
             this.profileTexts.put(array[i].split(";")[0], array[i]);
             try{
                 Thread.sleep(1);
             }catch(Exception e){
                 e.printStackTrace();
             }
         }

         return false;
     }
 }

 /**
  * True when property 6 holds text other than "" or "null" (ignoring case), e.g. "WAP"; a null
  * profile gives false.
  */
 public static boolean hasWapGateway(final SmsProfile smsProfile) {
     return smsProfile != null && smsProfile.getProperty(6, 0) != null && !smsProfile.getProperty(6, 0).equalsIgnoreCase("") && !smsProfile.getProperty(6, 0).equalsIgnoreCase("null");
 }

}
