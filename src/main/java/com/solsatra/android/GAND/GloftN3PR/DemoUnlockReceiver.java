/*
 * Runs as a broadcast receiver that, while the game stays locked, counts down a stored full-price
 * period and, once it has run out and the local hour is 20, tries to offer a discounted promo
 * price. A boot broadcast only reschedules the demo alarm and records the elapsed-realtime clock;
 * any other broadcast takes the countdown path in onReceive. When the countdown is over, onReceive
 * finds a promo SMS profile for the current MCC and MNC through the slot's ProfileManager or
 * through loadProfileFromCache, which reads a cached XML profile via parseProfileXml or embedded
 * text lists via loadEmbeedProfile. An age and country rule then decides whether
 * sendPromoNotification posts a notification quoting the standard and promo prices and whether the
 * current profile switches to promo. The instance fields standardProfile and promoProfile carry
 * the chosen profiles from the lookup to the notification, while the countdown and flags live in
 * saved preferences and static SmsModel fields.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;

import com.solsatra.android.GAND.GloftN3PR.PushNotification.PushNotification;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds the standard and promo profiles found during one onReceive call; anything that must
 * outlast the call is written to preferences or to static SmsModel fields.
 */
public class DemoUnlockReceiver extends BroadcastReceiver
{

    /**
     * Both profiles start unset; they are filled only by loadProfileFromCache or by copying them
     * from the slot's ProfileManager in onReceive.
     */
    public DemoUnlockReceiver()
    {
        standardProfile = null;
        promoProfile = null;
    }
    
    /**
     * Reads the embedded profilesPromo text resource, one profile per line with ';'-terminated
     * fields, and builds an SmsProfile from the first line whose first field equals s ignoring
     * case. Returns null when the resource can't be read or no line matches. Every line scanned
     * needs at least one ';', and the matching line needs a ';' after each of the
     * SmsProfile.propertyCount fields, because a missing separator makes indexOf return -1 and
     * substring throw.
     */
    private static SmsProfile loadEmbeedProfile(String s)
    {
        AppUtils.log("********* SMSProfileManager: load profile follow MCC & MNC from Embeed List *********");
        String settingsProfileInfo[] = AppUtils.readStringArray("profilesPromo", "UTF-8", "\n");
        if(settingsProfileInfo != null)
        {
            for(int i = 0; i < settingsProfileInfo.length; i++)
            {
                SmsProfile smsprofile = null;
                // j is the start of the current field; it moves past each ';' so the fields are
                // read left to right.
                int j = 0;
                // k marks the end of the first field, the profile id that is compared with s.
                int k = settingsProfileInfo[i].indexOf(";", 0);
                if(settingsProfileInfo[i].substring(0, k).equalsIgnoreCase(s))
                {
                    // Field index l is used directly as the property index, except that fields 0,
                    // 2, 6 and 14 are handled specially below.
                    for(int l = 0; l < SmsProfile.propertyCount; l++)
                    {
                        int i1 = settingsProfileInfo[i].indexOf(";", j);
                        String s1 = settingsProfileInfo[i].substring(j, i1);
                        // Field 0 is the profile id and creates the profile, so it must come
                        // first; every later setProperty call relies on smsprofile being set here.
                        if(l == 0)
                            smsprofile = new SmsProfile(s1);
                        else
                        if(l == 2)
                        {
                            // Format: name(code:CC[:extra:value])
                            String s2 = null;
                            String s3 = null;
                            String s4 = null;
                            String s5 = null;
                            String s6;
                            // Example: "name(44:GB:x:y)" gives s6 "name", s2 "44", s3 "GB" (always
                            // exactly the two characters after the first ':'), s4 "x" and s5 "y";
                            // a field without '(' keeps the whole text as s6 and leaves the other
                            // four null.
                            int k1 = s1.indexOf('(');
                            if(k1 != -1)
                            {
                                int l1 = s1.indexOf(':', k1);
                                s6 = s1.substring(0, k1);
                                s2 = s1.substring(k1 + 1, l1);
                                int j1 = l1 + 1;
                                s3 = s1.substring(j1, j1 + 2);
                                int i2 = s1.indexOf(':', j1) + 1;
                                int j2 = s1.indexOf(':', i2);
                                if(j2 != -1)
                                {
                                    s4 = s1.substring(i2, j2);
                                    int k2 = j2 + 1;
                                    s5 = s1.substring(k2, s1.indexOf(')', k2));
                                }
                            } else
                            {
                                s6 = s1;
                            }
                            // The five parts are stored together under property 2 in the order
                            // name, code, two-letter part, extra key, extra value.
                            smsprofile.setProperties(2, new String[] {
                                s6, s2, s3, s4, s5
                            });
                            // Only an exact, case-sensitive match of the whole field bumps these
                            // static counters, and each load of such a profile adds one more.
                            if(s1.equals("s_isTurkey(90:TR)"))
                                SmsModel.displayMode++;
                            if(s1.equals("s_isSFR(33:FR)"))
                                com.solsatra.android.GAND.GloftN3PR.SMS.sfrCount++;
                        } else
                        if(l == 6)
                        {
                            // A case-sensitive "WAP" value increments SmsModel.pageIndex on each
                            // load of such a profile, and the value is stored as property 6 in
                            // every case.
                            if(s1.equals("WAP"))
                                SmsModel.pageIndex++;
                            smsprofile.setProperty(6, s1);
                        } else
                        if(l == 14)
                        {
                            // Languages: [code]legal||buy||club buy||club legal||club more legal||extra
                            String s3 = settingsProfileInfo[i].substring(j, i1);
                            AppUtils.log((new StringBuilder()).append("*** unparsedLanguages:").append(s3).toString());
                            // Seven slots: the language code, the legal text and up to five
                            // further '||'-separated texts; slots with no matching piece stay
                            // empty strings rather than null.
                            String as4[] = {
                                "", "", "", "", "", "", ""
                            };
                            int i3 = 0;
                            do
                            {
                                // s3 was cut between two ';', so j3 is -1 here and the loop stops
                                // only once i3 reaches the end of the text or at one of the breaks
                                // below.
                                int j3 = s3.indexOf(";", i3);
                                if(j3 == -1 && i3 >= s3.length())
                                    break;
                                String s4;
                                int k3;
                                int l5;
                                // Example: "[en]Legal||Buy||CBuy" gives as4[0] "en", as4[1]
                                // "Legal", as4[2] "Buy" and as4[3] "CBuy", ending at the first
                                // missing "||"; slots 4 to 6 stay empty.
                                if((k3 = s3.indexOf("||", i3)) >= 0)
                                    s4 = s3.substring(i3, k3);
                                else
                                    s4 = s3.substring(i3);
                                // Only a first piece containing '[' fills the code and legal
                                // slots; text before '[' is dropped, and a '[' without a later ']'
                                // makes substring throw.
                                if((l5 = s4.indexOf('[')) != -1)
                                {
                                    int i6 = s4.indexOf(']', l5);
                                    as4[0] = s4.substring(l5 + 1, i6);
                                    as4[1] = s4.substring(i6 + 1, s4.length());
                                }
                                // Without any "||" only the code and legal text are set.
                                if(k3 == -1)
                                    break;
                                int k4 = s3.indexOf("||", k3 + 2);
                                if(k4 < 0)
                                {
                                    as4[2] = s3.substring(k3 + 2);
                                    break;
                                }
                                as4[2] = s3.substring(k3 + 2, k4);
                                int l4 = s3.indexOf("||", k4 + 2);
                                if(l4 < 0)
                                {
                                    as4[3] = s3.substring(k4 + 2);
                                    break;
                                }
                                as4[3] = s3.substring(k4 + 2, l4);
                                int j4 = s3.indexOf("||", l4 + 2);
                                if(j4 < 0)
                                {
                                    as4[4] = s3.substring(l4 + 2);
                                    break;
                                }
                                as4[4] = s3.substring(l4 + 2, j4);
                                int i4 = s3.indexOf("||", j4 + 2);
                                if(i4 < 0)
                                {
                                    as4[5] = s3.substring(j4 + 2);
                                    break;
                                }
                                as4[5] = s3.substring(j4 + 2, i4);
                                i3 = i4 + 2;
                                int j5 = s3.indexOf("||", i3);
                                if(j5 < 0)
                                {
                                    as4[6] = s3.substring(i3);
                                    break;
                                }
                                as4[6] = s3.substring(i3, j5);
                            } while(true);
                            AppUtils.log((new StringBuilder()).append("*** SMSProfile.PROFILE_LANGUAGES Lang Code:").append(as4[0]).toString());
                            AppUtils.log((new StringBuilder()).append("*** SMSProfile.PROFILE_LANGUAGES Legal Text:").append(as4[1]).toString());
                            AppUtils.log((new StringBuilder()).append("*** SMSProfile.PROFILE_LANGUAGES Buy Screen Text:").append(as4[2]).toString());
                            AppUtils.log((new StringBuilder()).append("*** SMSProfile.PROFILE_LANGUAGES GLCLub Buy Screen Text:").append(as4[3]).toString());
                            AppUtils.log((new StringBuilder()).append("*** SMSProfile.PROFILE_LANGUAGES GLCLub Legal Text:").append(as4[4]).toString());
                            AppUtils.log((new StringBuilder()).append("*** SMSProfile.PROFILE_LANGUAGES GLCLub More Legal Text:").append(as4[5]).toString());
                            // The whole seven-slot array, including the last slot that is not
                            // logged above, is stored under property 14.
                            smsprofile.setProperties(14, as4);
                        } else
                        {
                            smsprofile.setProperty(l, s1);
                        }
                        // Step past this field's ';' so the next iteration starts on the next
                        // field.
                        j = i1 + 1;
                    }

                    // Only the first matching line counts; later lines with the same id are never
                    // read.
                    return smsprofile;
                }
            }

            return null;
        }
        AppUtils.log("profilesPromois null");
        return null;
    }
    
    /**
     * Parses an XML profile document and returns an SmsProfile for the profile elements whose type
     * attribute fits i; when several fit, each replaces the previous one, so the last in document
     * order wins. Returns null when none fit or the XML can't be parsed, in which case the
     * exception is printed rather than thrown. The string is turned into bytes with the platform
     * default charset before parsing.
     */
    static SmsProfile parseProfileXml(String s, int i)
    {
        SmsProfile smsprofile1 = null;
        Object obj = new ByteArrayInputStream(s.getBytes());
        AppUtils.log((new StringBuilder()).append("Utils.parseXmlProfile typeProfile: ").append(i).append(" input: ").append(s).toString());
        if(s != null)
        {
            try
            {
                DocumentBuilderFactory documentbuilderfactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentbuilder = documentbuilderfactory.newDocumentBuilder();
                Document document = documentbuilder.parse(((java.io.InputStream) (obj)));
                // normalize merges adjacent text nodes, so a child's first text node holds its
                // whole text value.
                document.getDocumentElement().normalize();
                document.getElementsByTagName(AppUtils.XML_ROOT_TAG);
                NodeList nodelist = document.getElementsByTagName(AppUtils.XML_PROFILE_TAG);
                NodeList nodelist1 = document.getElementsByTagName(AppUtils.XML_VERSION_TAG);
                int j1;
                if(nodelist1.item(0) != null)
                {
                    Node node1 = nodelist1.item(0);
                    String s2 = node1.getFirstChild().getNodeValue();
                    Integer.parseInt(s2);
                }
                for(j1 = 0; j1 < nodelist.getLength(); j1++)
                {
                    Node node = nodelist.item(j1);
                    Element element1 = (Element)nodelist.item(j1);
                    // id becomes the profile name; the type attribute decides below whether this
                    // element is kept.
                    String s1 = element1.getAttribute("id");
                    AppUtils.log((new StringBuilder()).append(" Parse profile id = ").append(s1).append(" profile type = ").append(element1.getAttribute("type")).toString());
                    // 1 keeps promo profiles, 0 standard ones, 2 sub ones
                    if(i != 1 || !element1.getAttribute("type").equalsIgnoreCase("standard") && !element1.getAttribute("type").equalsIgnoreCase("sub"))
                        if(i != 0 || !element1.getAttribute("type").equalsIgnoreCase("promo") && !element1.getAttribute("type").equalsIgnoreCase("sub"))
                            if(i != 2 || !element1.getAttribute("type").equalsIgnoreCase("promo") && !element1.getAttribute("type").equalsIgnoreCase("standard"))
                            {
                                // A type other than promo, standard or sub passes all three
                                // filters, so such a profile is built for every i, and any profile
                                // is built when i is not 0, 1 or 2.
                                smsprofile1 = new SmsProfile(s1);
                                // 1 is Node.ELEMENT_NODE; the node goes to
                                // AppUtils.fillProfileFromNode with flag true only for the types
                                // promo, standard and sub.
                                if(node.getNodeType() == 1)
                                {
                                    boolean flag;
                                    if(element1.getAttribute("type").equalsIgnoreCase("promo") || element1.getAttribute("type").equalsIgnoreCase("standard") || element1.getAttribute("type").equalsIgnoreCase("sub"))
                                        flag = true;
                                    else
                                        flag = false;
                                    AppUtils.fillProfileFromNode(smsprofile1, node, flag);
                                }
                            }
                }

            }
            catch(ParserConfigurationException parserconfigurationexception)
            {
                // Each caught exception can only come from newDocumentBuilder or parse, before any
                // profile is built, so the method then returns null.
                parserconfigurationexception.printStackTrace();
            }
            catch(SAXException saxexception)
            {
                saxexception.printStackTrace();
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
        }
        return smsprofile1;
    }

    /**
     * Fills standardProfile and promoProfile for the carrier key formed by joining MCC s and MNC
     * s1, and returns true once a promo source is found. It first tries a cached XML profile,
     * reading the promo and standard entries from the same document; if that yields no promo
     * profile it scans the embedded profilesMap list. The result is false when neither source
     * matches, though the cache step may already have set the fields by then.
     */
    private boolean loadProfileFromCache(String s, String s1)
    {
        boolean flag = false;
        AppUtils.log((new StringBuilder()).append("********* DemoUnlockReceiver: load profile from cache ********* MCC= ").append(s).append(" MNC= ").append(s1).toString());
        new ProfileManager();
        if(SmsModel.isProfileCached((new StringBuilder()).append(s).append(s1).toString()))
        {
            promoProfile = parseProfileXml(SmsModel.getCachedProfile((new StringBuilder()).append(s).append(s1).toString()), 1);
            standardProfile = parseProfileXml(SmsModel.getCachedProfile((new StringBuilder()).append(s).append(s1).toString()), 0);
            // A cached document without a promo entry falls through to the embedded map even when
            // it held a standard entry.
            if(promoProfile != null)
                return true;
        }
        AppUtils.log((new StringBuilder()).append("********* DemoUnlockReceiver: isInPromoProfilesMapList map from data ********* MCC= ").append(s).append(" MNC= ").append(s1).toString());
        // Fallback when the cache gives no promo: the embedded map links carrier codes to the
        // names of a standard and a promo profile in profilesPromo.
        String as[] = AppUtils.readStringArray("profilesMap", "UTF-8", "\n");
        if(as == null)
        {
            AppUtils.log("profilesMapis null");
        } else
        {
            int i = 0;
            do
            {
                if(i >= as.length)
                    break;
                AppUtils.log((new StringBuilder()).append("profilesMap: ").append(as[i]).toString());
                // contains only pre-filters the line; the exact match is made against each listed
                // code below, so a key that is just a substring of another code doesn't match
                // there.
                if(as[i].contains((new StringBuilder()).append(s).append(s1).toString()))
                {
                    // Entries look like <mccmnc|mccmnc>standard|promo, separated by '~'
                    String as1[] = as[i].split(";");
                    // The third ';' field holds the '~'-separated carrier list; a matching line
                    // with fewer than three fields throws ArrayIndexOutOfBoundsException.
                    String s2 = as1[2];
                    String as2[] = s2.split("~");
                    for(int j = 0; j < as2.length; j++)
                    {
                        // Example: "<11122|33344>stdA|promoA" with key "33344" gives the codes
                        // "11122" and "33344"; the second matches, so stdA names the standard
                        // profile and promoA the promo profile.
                        String s5 = as2[j].substring(1 + as2[j].indexOf("<"), as2[j].indexOf(">"));
                        String as3[] = s5.split("\\|");
                        for(int k = 0; k < as3.length; k++)
                        {
                            if(!as3[k].equals((new StringBuilder()).append(s).append(s1).toString()))
                                continue;
                            AppUtils.log((new StringBuilder()).append(" carriers[k] = ").append(as2[j]).toString());
                            String s6 = as2[j].substring(1 + as2[j].indexOf(">"));
                            String as4[] = s6.split("\\|");
                            String s7 = as4[1];
                            // A promo name of "null" in any case means this carrier has no promo,
                            // so the search goes on with the next code and entry.
                            if(s7 == null || s7.equalsIgnoreCase("null"))
                                continue;
                            // true is returned as soon as the names are found, even if
                            // loadEmbeedProfile finds no matching line and leaves a field null.
                            standardProfile = loadEmbeedProfile(as4[0]);
                            promoProfile = loadEmbeedProfile(s7);
                            return true;
                        }

                    }

                }
                i++;
            } while(true);
        }
        // Reaching here means no source produced a promo match, and the result is false.
        return flag;
    }

    /**
     * Marks the promo notification as sent before checking eligibility, so onReceive's handlePromo
     * block is skipped on later broadcasts even when nothing is posted here. When eligible, it
     * fills a string map with the saved game name as subject, a launch type and a body built from
     * the localized PROMO_TEXT, copies the map into a Bundle and hands it to
     * PushNotification.handleIncomingBundle.
     */
    private void sendPromoNotification(Context context)
    {
        AppUtils.savePreference("PREFERENCES_WAS_SEND_PROMO_NOTIFICATION", Boolean.valueOf(true));
        if(isEligibleForPromo(context))
        {
            String s = AppUtils.getPreferenceString("PREFERENCES_MIDLET_NAME");
            Hashtable hashtable = new Hashtable();
            hashtable.put("subject", s);
            hashtable.put("type", "launch");
            String s1 = AppUtils.getPreferenceString("PREFERENCES_GAME_LANGUAGE");
            // The text comes from the resources that SmsModel returns for the saved game language.
            String s2 = SmsModel.getLocalizedResources(s1).getString(R.string.PROMO_TEXT);
            // Value 0 of property 4 supplies each price; both profiles must be non-null here or
            // this throws NullPointerException.
            String s3 = standardProfile.getProperty(4, 0);
            String s4 = promoProfile.getProperty(4, 0);
            AppUtils.log((new StringBuilder()).append(" ***************** game_language ").append(s1).toString());
            AppUtils.log((new StringBuilder()).append(" ***************** standard ").append(s3).append(" promo ").append(s4).toString());
            // A PROMO_TEXT containing "<Promo price>" and "<Standard price>" gets s4 and s3 in
            // their places; the promo token is replaced first.
            hashtable.put("body", SmsModel.replaceTokenDefault(SmsModel.replaceTokenDefault(s2, "<Promo price>", s4), "<Standard price>", s3));
            hashtable.put("limit_time", "0");
            hashtable.put("infosmsdemo", "discount_price");
            Bundle bundle = new Bundle();
            // Hashtable keys come back in no fixed order, which doesn't matter because each value
            // goes under its own Bundle key.
            Enumeration enumeration = hashtable.keys();
            while(enumeration.hasMoreElements()) 
            {
                String s5 = (String)enumeration.nextElement();
                bundle.putString(s5, (String)hashtable.get(s5));
            }
            PushNotification.handleIncomingBundle(context, bundle, "5", "0", true, 0);
        }
    }

    /**
     * Applies the age and country rule: adult games always qualify. Otherwise, in AU and NZ kids
     * games and games with getMixtPlusLevel() of 1 need an age of at least 13, in countries
     * accepted by isEuCountry they need at least 16, and in IT kids games never qualify while
     * level-1 games need 16. Every other case qualifies, and any negative age passes the age
     * tests.
     */
    private static boolean isEligibleForPromo(Context context)
    {
        boolean flag = false;
        int i = SmsFlowController.getShareAge();
        AppUtils.log((new StringBuilder()).append(" User age =").append(i).toString());
        if(AppUtils.isAdultGame())
        {
            AppUtils.log(" Adult game ");
            flag = true;
        } else
        {
            // When no country is stored yet, it is taken from getCountryCode, uppercased and
            // passed to storeCountry before the checks below.
            String s = com.solsatra.android.wrapper.AndroidWrapper.getStoredCountry(context, false);
            if(TextUtils.isEmpty(s))
            {
                s = getCountryCode(context).toUpperCase();
                com.solsatra.android.wrapper.AndroidWrapper.storeCountry(context, s, true);
            }
            AppUtils.log((new StringBuilder()).append(" country = ").append(s).toString());
            if(s.equalsIgnoreCase("AU") || s.equalsIgnoreCase("NZ"))
            {
                if(AppUtils.isKidsGame())
                {
                    if(i < 0 || i >= 13)
                    {
                        AppUtils.log((new StringBuilder()).append(s).append(" - KIDS game - 13+").toString());
                        flag = true;
                    } else
                    {
                        AppUtils.log((new StringBuilder()).append(s).append(" - KIDS game - under 13").toString());
                    }
                } else
                if(AppUtils.getMixtPlusLevel() == 1)
                {
                    if(i < 0 || i >= 13)
                    {
                        AppUtils.log((new StringBuilder()).append(s).append(" - MIXT_PLUS game - 13+").toString());
                        flag = true;
                    } else
                    {
                        AppUtils.log((new StringBuilder()).append(s).append(" - MIXT_PLUS game - under 13").toString());
                    }
                } else
                {
                    AppUtils.log((new StringBuilder()).append(s).append(" - Adult game").toString());
                    flag = true;
                }
            } else
            if(AppUtils.isEuCountry(s))
            {
                if(AppUtils.isKidsGame())
                {
                    AppUtils.log("OFT - KIDS game");
                    if(i < 0 || i >= 16)
                    {
                        AppUtils.log((new StringBuilder()).append(s).append(" EU region - KIDS game - 16+").toString());
                        flag = true;
                    } else
                    {
                        AppUtils.log((new StringBuilder()).append(s).append(" EU region - KIDS game - under 16").toString());
                    }
                } else
                if(AppUtils.getMixtPlusLevel() == 1)
                {
                    if(i < 0 || i >= 16)
                    {
                        AppUtils.log((new StringBuilder()).append(s).append(" EU region - MIXT_PLUS game - 16+").toString());
                        flag = true;
                    } else
                    {
                        AppUtils.log((new StringBuilder()).append(s).append(" EU region - MIXT_PLUS game - under 16").toString());
                    }
                } else
                {
                    AppUtils.log("ROW");
                    flag = true;
                }
            } else
            if(s.equalsIgnoreCase("IT"))
            {
                if(AppUtils.isKidsGame())
                {
                    AppUtils.log("Italy - KIDS game");
                    flag = false;
                } else
                if(AppUtils.getMixtPlusLevel() == 1)
                {
                    if(i < 0 || i >= 16)
                    {
                        AppUtils.log("Italy - MIXT_PLUS game - 16+");
                        flag = true;
                    } else
                    {
                        AppUtils.log("Italy - MIXT_PLUS game - under 16");
                    }
                } else
                {
                    AppUtils.log("Italy - Other case");
                    flag = true;
                }
            } else
            {
                AppUtils.log("ROW");
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Returns the first non-empty country code from the SIM's ISO country, then the network's ISO
     * country (skipped when getPhoneType is 2, PHONE_TYPE_CDMA), then the app's resource
     * configuration locale, then the default Locale. An exception from any source is ignored and
     * the next source tried; when all are empty the result is the empty string. The telephony
     * sources give lowercase ISO codes and the locale sources uppercase ones, and both callers
     * uppercase the result.
     */
    static String getCountryCode(Context context)
    {
        String s = "";
        TelephonyManager telephonymanager = (TelephonyManager)context.getSystemService("phone");
        if(telephonymanager.getPhoneType() != 2)
        {
            AppUtils.log("From network GSM");
            try
            {
                AppUtils.log("First, get from sim");
                String s1 = telephonymanager.getSimCountryIso();
                if(s1 != null && s1.length() > 0)
                    return s1;
            }
            catch(Exception exception1) { }
            try
            {
                AppUtils.log("Second, get from network operator");
                String s1 = telephonymanager.getNetworkCountryIso();
                if(s1 != null && s1.length() > 0)
                    return s1;
            }
            catch(Exception exception2) { }
            if(context != null)
            {
                try
                {
                    AppUtils.log("Three, get from configuration of phone");
                    String s2 = context.getResources().getConfiguration().locale.getCountry();
                    if(s2 != null && s2.length() > 0)
                        return s2;
                }
                catch(Exception exception3) { }
            }
            try
            {
                AppUtils.log("Four, get from locale of phone");
                String s2 = Locale.getDefault().getCountry();
                if(s2 != null && s2.length() > 0)
                    return s2;
            }
            catch(Exception exception7) { }
        } else
        {
            AppUtils.log("From network CDMA");
            try
            {
                AppUtils.log("First, get from sim");
                String s3 = telephonymanager.getSimCountryIso();
                if(s3 != null && s3.length() > 0)
                    return s3;
            }
            catch(Exception exception4) { }
            if(context != null)
            {
                try
                {
                    AppUtils.log("Three, get from configuration of phone");
                    String s4 = context.getResources().getConfiguration().locale.getCountry();
                    if(s4 != null && s4.length() > 0)
                        return s4;
                }
                catch(Exception exception5) { }
            }
            try
            {
                AppUtils.log("Four, get from locale of phone");
                String s5 = Locale.getDefault().getCountry();
                if(s5 != null && s5.length() > 0)
                    return s5;
            }
            catch(Exception exception6) { }
        }
        return s;
    }

    /**
     * Public entry to the same age and country rule, with no profile lookup and no side effect
     * beyond storing a newly resolved country.
     */
    public static boolean canShowPromo(Context context)
    {
        return isEligibleForPromo(context);
    }

    /**
     * Does nothing once the game is unlocked. A boot broadcast restarts the demo alarm and records
     * SystemClock.elapsedRealtime as the last saved clock. Any other broadcast runs the
     * handlePromo block when no promo notification has been sent and both Start.smsModel and the
     * current slot's ProfileManager exist; that block either saves an advanced or reset countdown
     * and reschedules the alarm, or, during the local hour 20 with a promo profile found, runs the
     * promo offer.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Debug mode is only switched on here, never off.
        if(context.getResources().getBoolean(R.integer.is_debug_mode))
            AppUtils.debugMode = true;
        boolean flag;
        // flag records whether this call installed its own context into AndroidWrapper, so it can
        // clear it again at the end and leave a context that was already set in place.
        if(com.solsatra.android.wrapper.AndroidWrapper.getContext() == null)
        {
            flag = true;
            com.solsatra.android.wrapper.AndroidWrapper.setContext(context);
        } else
        {
            flag = false;
        }
        if(AppUtils.getContext() == null)
            AppUtils.setContext(context);
        if(!AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"))
        {
            if(intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
            {
                AppUtils.log("***************** handlePromoStatus  Intent.ACTION_BOOT_COMPLETED ");
                SmsFlowController.scheduleDemoAlarm();
                // elapsedRealtime restarts from zero at boot, so the saved reference point is
                // reset along with the alarm.
                AppUtils.savePreference("PREFERENCES_LAST_SAVE_CLOCK_TIME", SystemClock.elapsedRealtime());
            } else
            {
                AppUtils.log("***************** handlePromoStatus **************");
                handlePromo:
                if(!AppUtils.getPreferenceBoolean("PREFERENCES_WAS_SEND_PROMO_NOTIFICATION", false) && Start.smsModel != null && SmsModel.getSmsProfileManagerForCurrentSlot() != null)
                {
                    SmsModel.hdidfvUpdate = context.getResources().getInteger(R.integer.hdidfv_update);
                    // The period preference is in seconds and becomes milliseconds here; the
                    // default 2592000 s gives 2,592,000,000 ms, that is 30 days.
                    long l = 1000L * AppUtils.getLongPreference("PREFERENCES_FULL_PRICE_PERIOD_IN_DAY", 2592000L);
                    // The remaining time defaults to the whole period, so the first countdown
                    // starts from it.
                    long l1 = AppUtils.getLongPreference("PREFERENCES_CURRENT_CLOCK_TIME", l);
                    SmsModel.currentSimSlot = AppUtils.getPreferenceInt("PREFERENCES_CURRENT_SIM_SLOT", 0);
                    AppUtils.log((new StringBuilder()).append(" ***************** handlePromoStatus Promo full_price_period_in_millisecond: ").append(l).toString());
                    AppUtils.log((new StringBuilder()).append(" ***************** handlePromoStatus Promo remainTime: ").append(l1).toString());
                    // A remaining time above the period is cut down to it, e.g. 40 days left
                    // against a 30-day period becomes 30 days.
                    if(l1 > l)
                        l1 = l;
                    // The step per alarm is demoIntervalSeconds by default, promoIntervalSeconds
                    // when PREFERENCES_CHEAT_PROMO_TIME is set, and 1800 s (30 minutes) once
                    // PREFERENCES_CHECKING_SPECIFIC_TIME is on.
                    int i = SmsFlowController.demoIntervalSeconds;
                    if(AppUtils.getPreferenceBoolean("PREFERENCES_CHEAT_PROMO_TIME", false))
                        i = SmsFlowController.promoIntervalSeconds;
                    else
                    if(AppUtils.getPreferenceBoolean("PREFERENCES_CHECKING_SPECIFIC_TIME", false))
                        i = 1800;
                    // Example: 1,000,000 ms remaining with an 1800 s step gives l2 = 1,000,000 -
                    // 1,800,000 = -800,000, which enters the branches below; a positive l2 is
                    // simply saved as the new remaining time.
                    long l2 = l1 - (long)(1000 * i);
                    // The first negative result switches on the 30-minute checks and still saves
                    // the negative time and reschedules; later results stay negative, so every
                    // following alarm lands in the next branch.
                    if(l2 < 0L && !AppUtils.getPreferenceBoolean("PREFERENCES_CHECKING_SPECIFIC_TIME"))
                    {
                        AppUtils.savePreference("PREFERENCES_CHECKING_SPECIFIC_TIME", Boolean.valueOf(true));
                        l = l2;
                    } else
                    if(l2 < 0L && AppUtils.getPreferenceBoolean("PREFERENCES_CHECKING_SPECIFIC_TIME"))
                    {
                        Time time = new Time(Time.getCurrentTimezone());
                        time.setToNow();
                        int j = time.hour;
                        int k = time.minute;
                        // The promo is only offered at 20h; otherwise the remaining time is kept
                        if(j == 20)
                        {
                            if(Start.smsModel == null)
                            {
                                SmsModel.isStartedFromMenu = false;
                                SmsModel.simProfilesMap = null;
                                SmsModel.initSimCardValues();
                            }
                            // The operator code is split into three MCC digits and the rest as
                            // MNC; a code shorter than five characters leaves both null.
                            String s7 = SmsModel.getSimInfo().operatorCode;
                            String s8 = null;
                            String s9 = null;
                            if(s7 != null && s7.length() >= 5)
                            {
                                s8 = s7.substring(0, 3);
                                s9 = s7.substring(3, s7.length());
                            }
                            // A non-empty PREFERENCES_USE_CHEAT_COUNTRYCODE replaces the SIM
                            // values and is split the same way.
                            String s10 = AppUtils.getPreferenceString("PREFERENCES_USE_CHEAT_COUNTRYCODE");
                            AppUtils.log((new StringBuilder()).append("CheatMCCMNCCode= ").append(s10).toString());
                            if(s10 != null && !s10.equalsIgnoreCase(""))
                            {
                                s8 = s10.substring(0, 3);
                                s9 = s10.substring(3, s10.length());
                            }
                            boolean flag1 = false;
                            // SIM state 1 is TelephonyManager.SIM_STATE_ABSENT, so without a SIM
                            // no profile is looked up and flag1 stays false; the unlock preference
                            // is also checked again here.
                            if((new SimDeviceInfo()).telephonyManager.getSimState() != 1 && !AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"))
                            {
                                boolean flag2;
                                if(Start.smsModel != null && SmsModel.getSmsProfileManagerForCurrentSlot() != null && SmsModel.getSmsProfileManagerForCurrentSlot().hasAvailablePromoProfile(s8, s9))
                                    flag2 = true;
                                else
                                    flag2 = false;
                                // loadProfileFromCache runs only when the ProfileManager reports
                                // no promo profile for this MCC and MNC, because || stops at the
                                // first true operand.
                                flag1 = flag2 || loadProfileFromCache(s8, s9);
                                // When the ProfileManager holds a promo profile, its promo and
                                // standard profiles replace any loaded from the cache or embedded
                                // lists, and flag1 then depends only on whether that promo profile
                                // is non-null.
                                if(flag1 && SmsModel.getSmsProfileManagerForCurrentSlot() != null && SmsModel.getSmsProfileManagerForCurrentSlot().getPromoProfile() != null)
                                {
                                    promoProfile = SmsModel.getSmsProfileManagerForCurrentSlot().getPromoProfile();
                                    standardProfile = SmsModel.getSmsProfileManagerForCurrentSlot().getStandardProfile();
                                    if(promoProfile != null)
                                        flag1 = true;
                                    else
                                        flag1 = false;
                                }
                            }
                            // When flag1 is false, control leaves this block with l still holding
                            // the full period, so the countdown saved below restarts from the
                            // whole period.
                            if(flag1)
                            {
                                // flag3 applies the same age and country rule as
                                // isEligibleForPromo, branch for branch, and sendPromoNotification
                                // checks that method again, so a change to one rule must be
                                // matched in the other.
                                AppUtils.log(" Check TnB Promo available follow Legal Rule ");
                                int i1 = SmsFlowController.getShareAge();
                                AppUtils.log((new StringBuilder()).append(" User age =").append(i1).toString());
                                boolean flag3;
                                if(AppUtils.isAdultGame())
                                {
                                    AppUtils.log(" Adult game ");
                                    flag3 = true;
                                } else
                                {
                                    String s12 = com.solsatra.android.wrapper.AndroidWrapper.getStoredCountry(context, false);
                                    if(TextUtils.isEmpty(s12))
                                    {
                                        s12 = getCountryCode(context).toUpperCase();
                                        com.solsatra.android.wrapper.AndroidWrapper.storeCountry(context, s12, true);
                                    }
                                    AppUtils.log((new StringBuilder()).append(" country = ").append(s12).toString());
                                    if(s12.equalsIgnoreCase("AU") || s12.equalsIgnoreCase("NZ"))
                                    {
                                        if(AppUtils.isKidsGame())
                                        {
                                            if(i1 < 0 || i1 >= 13)
                                            {
                                                AppUtils.log((new StringBuilder()).append(s12).append(" - KIDS game - 13+").toString());
                                                flag3 = true;
                                            } else
                                            {
                                                AppUtils.log((new StringBuilder()).append(s12).append(" - KIDS game - under 13").toString());
                                                flag3 = false;
                                            }
                                        } else
                                        if(AppUtils.getMixtPlusLevel() == 1)
                                        {
                                            if(i1 < 0 || i1 >= 13)
                                            {
                                                AppUtils.log((new StringBuilder()).append(s12).append(" - MIXT_PLUS game - 13+").toString());
                                                flag3 = true;
                                            } else
                                            {
                                                AppUtils.log((new StringBuilder()).append(s12).append(" - MIXT_PLUS game - under 13").toString());
                                                flag3 = false;
                                            }
                                        } else
                                        {
                                            AppUtils.log((new StringBuilder()).append(s12).append(" - Adult game").toString());
                                            flag3 = true;
                                        }
                                    } else
                                    if(AppUtils.isEuCountry(s12))
                                    {
                                        if(AppUtils.isKidsGame())
                                        {
                                            AppUtils.log("OFT - KIDS game");
                                            if(i1 < 0 || i1 >= 16)
                                            {
                                                AppUtils.log((new StringBuilder()).append(s12).append(" EU region - KIDS game - 16+").toString());
                                                flag3 = true;
                                            } else
                                            {
                                                AppUtils.log((new StringBuilder()).append(s12).append(" EU region - KIDS game - under 16").toString());
                                                flag3 = false;
                                            }
                                        } else
                                        if(AppUtils.getMixtPlusLevel() == 1)
                                        {
                                            if(i1 < 0 || i1 >= 16)
                                            {
                                                AppUtils.log((new StringBuilder()).append(s12).append(" EU region - MIXT_PLUS game - 16+").toString());
                                                flag3 = true;
                                            } else
                                            {
                                                AppUtils.log((new StringBuilder()).append(s12).append(" EU region - MIXT_PLUS game - under 16").toString());
                                                flag3 = false;
                                            }
                                        } else
                                        {
                                            AppUtils.log("ROW");
                                            flag3 = true;
                                        }
                                    } else
                                    if(s12.equalsIgnoreCase("IT"))
                                    {
                                        if(AppUtils.isKidsGame())
                                        {
                                            AppUtils.log("Italy - KIDS game");
                                            flag3 = false;
                                        } else
                                        if(AppUtils.getMixtPlusLevel() == 1)
                                        {
                                            if(i1 < 0 || i1 >= 16)
                                            {
                                                AppUtils.log("Italy - MIXT_PLUS game - 16+");
                                                flag3 = true;
                                            } else
                                            {
                                                AppUtils.log("Italy - MIXT_PLUS game - under 16");
                                                flag3 = false;
                                            }
                                        } else
                                        {
                                            AppUtils.log("Italy - Other case");
                                            flag3 = true;
                                        }
                                    } else
                                    {
                                        AppUtils.log("ROW");
                                        flag3 = true;
                                    }
                                }
                                if(flag3)
                                {
                                    // The saved promo state and the static SmsModel.promoState are
                                    // set whether or not the profile switch below can run.
                                    AppUtils.savePreference("PREFERENCES_PROMO_STATE", Boolean.valueOf(true));
                                    sendPromoNotification(context);
                                    SmsModel.promoState = true;
                                    if(Start.smsModel != null && SmsModel.getSmsProfileManagerForCurrentSlot() != null)
                                    {
                                        // A supported carrier gets a dynamic profile built from
                                        // its name; otherwise the ProfileManager's own
                                        // promoProfile becomes the current profile.
                                        if(SmsModel.isCurrentCarrierSupported())
                                        {
                                            ProfileManager profilemanager = SmsModel.getSmsProfileManagerForCurrentSlot();
                                            String s11 = SmsModel.getCurrentCarrierName();
                                            profilemanager.initDynamicProfile(s11);
                                        } else
                                        {
                                            ProfileManager profilemanager1 = SmsModel.getSmsProfileManagerForCurrentSlot();
                                            profilemanager1.setCurrentProfile(profilemanager1.promoProfile);
                                        }
                                        // DemoUnlockThread runs on the UI thread of the current
                                        // activity; with no current activity it is not run at all.
                                        if(Start.currentActivity != null)
                                            Start.currentActivity.runOnUiThread(new DemoUnlockThread(this));
                                    }
                                }
                                // The remaining time is not saved once the promo check ran
                                break handlePromo;
                            }
                        } else
                        {
                            // Outside the hour 20, l takes the new, more negative remaining time,
                            // so the 30-minute checks go on.
                            l = l2;
                        }
                    } else
                    {
                        // A still-positive remaining time is saved as the new countdown value.
                        l = l2;
                    }
                    // Every path through handlePromo except the promo break ends here: the
                    // remaining time and the current elapsedRealtime are saved and the demo alarm
                    // is rescheduled.
                    AppUtils.log((new StringBuilder()).append(" ****** handlePromoStatus Promo full_price_period remainTime: ").append(l).toString());
                    AppUtils.savePreference("PREFERENCES_CURRENT_CLOCK_TIME", l);
                    AppUtils.savePreference("PREFERENCES_LAST_SAVE_CLOCK_TIME", SystemClock.elapsedRealtime());
                    SmsFlowController.scheduleDemoAlarm();
                }
                // Clears the AndroidWrapper context only when this call set it; the boot path and
                // an unlocked game never reach this and leave it set.
                if(flag)
                    com.solsatra.android.wrapper.AndroidWrapper.setContext(null);
            }
        }
    }

    /**
     * Set by loadProfileFromCache or copied from the ProfileManager in onReceive;
     * sendPromoNotification reads property 4 of both.
     */
    private SmsProfile standardProfile;
    private SmsProfile promoProfile;
}
