/*
 * Keeps the app's language choice in static state and pushes it into the resources configuration.
 * getInstance records the activity whose resources are used and, on its first call, remembers the
 * device default as originalLocale. createLanguageButtons builds one button per language label
 * found in the current slot's SMS profiles. selectLanguageById turns a clicked button into
 * selectedLocale and saves it as a preference, and restoreWrapperLocalization later rebuilds
 * selectedLocale from that preference or from the device locale. Every path applies a locale
 * through setLocaleToSystem.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class SmsLocaleManager {
    /**
     * The device default at first use; restoreWrapperLocalization can reset it.
     */
    private static Locale originalLocale;
    /**
     * The language chosen by the user or derived from the device, SIM or preference.
     */
    private static Locale selectedLocale;
    /**
     * The last locale handed to updateConfiguration. It is recorded before the update, even if
     * that update then fails.
     */
    private static Locale appliedLocale;
    /**
     * Replaced on every getInstance call. It must be set before any button list is built or any
     * locale is applied, because both use its resources.
     */
    private static Start activity;
    /**
     * Buttons from the latest createLanguageButtons call; selectLanguageById searches this list.
     */
    private static ArrayList languageButtons;
    private static SmsLocaleManager instance = null;

    private SmsLocaleManager() {
        AppUtils.log("****************** SMSLocaleManager() ******************");

        originalLocale = Locale.getDefault();
        AppUtils.log("****************** mOriginalLocale.getLanguage() : " + originalLocale.getLanguage());
        AppUtils.log("****************** mOriginalLocale.getCountry() : " + originalLocale.getCountry());
    }

    /**
     * Replaces the stored activity even when the instance already exists, but originalLocale is
     * captured only by the first call.
     */
    public static SmsLocaleManager getInstance(Start activity) {
        SmsLocaleManager.activity = activity;
        
        if(instance == null) {
            instance = new SmsLocaleManager();
        }

        return instance;
    }

    /**
     * Returns null when there is no model or no profile manager for the current slot; otherwise it
     * returns a list that may be empty.
     */
    public static ArrayList createLanguageButtons(ViewGroup parent) {
        if(Start.smsModel != null && SmsModel.getSmsProfileManagerForCurrentSlot() != null) {      
            ArrayList languages = SmsModel.getSmsProfileManagerForCurrentSlot().getProfileList();
            String languageCodesString = "";
            ArrayList languageCodes = new ArrayList();

            Iterator profileIterator = languages.iterator();

            while(profileIterator.hasNext()) {
                SmsProfile currentProfile = (SmsProfile)profileIterator.next();
                // The language labels of each profile. Some leading labels are widened below to a
                // fixed set, so paired codes always appear together.
                String profileNames[] = currentProfile.getProfileNames(14);

                // A profile whose property (0, 0) is "12" offers EN, ZH and ZT in place of its own
                // names. Its first label is then EN, so none of the widenings below apply to it.
                if(currentProfile.getProperty(0, 0).equalsIgnoreCase("12")) {
                    profileNames = new String[] {"EN", "ZH", "ZT"};
                }    

                // Only the first label is checked. A profile starting with VS or VI offers both VI
                // and VS, and likewise ID/IN and BR/BP. That profile's other labels are dropped.
                if(profileNames[0].equalsIgnoreCase("VS") || profileNames[0].equalsIgnoreCase("VI")) {
                    profileNames = new String[] {"VI", "VS"};
                }
                if(profileNames[0].equalsIgnoreCase("ID") || profileNames[0].equalsIgnoreCase("IN")) {
                    profileNames = new String[] {"ID", "IN"};
                }
                if(profileNames[0].equalsIgnoreCase("BR") || profileNames[0].equalsIgnoreCase("BP")) {
                    profileNames = new String[] {"BR", "BP"};
                }

                // Each code is kept once, compared in lower case, in first-seen order. For
                // example, profiles [EN, FR] and [fr, DE] give en, fr, de.
                for(int i = 0; i < profileNames.length; i++) {
                    if(!languageCodes.contains(profileNames[i].toLowerCase())) {
                        languageCodesString += " " + profileNames[i];
                        languageCodes.add(profileNames[i].toLowerCase());
                    }
                }
            }

            AppUtils.log("SMSLanguage list " + languageCodesString);
            languageButtons = new ArrayList();

            // count advances only for buttons that are added, so ids run from 912873 without gaps.
            int count = 0;

            for(Iterator codeIterator = languageCodes.iterator(); codeIterator.hasNext();) {
                String languageCode = (String) codeIterator.next();
                if(languageCode != null) {
                    // parent only supplies layout parameters; the button is not attached to it.
                    Button button = (Button) Start.currentActivity.getLayoutInflater().inflate(R.layout.button_styled, parent, false);
                    button.setId(912873 + count);
                    // The code itself names a string resource holding the language's display name,
                    // so "en" looks up R.string.en. A code with no such resource gets no button.
                    int stringId = activity.getResources().getIdentifier(languageCode, "string", activity.getPackageName());
                    if (stringId == 0) {
                        AppUtils.log("Start: Language name not found: " + languageCode);
                    } else {
                        button.setText(activity.getString(stringId));
                        button.setTag(languageCode);
                        languageButtons.add(button);
                        count++;
                    }
                }
            }

            // Sort the buttons alphabetically by their label
            int numButtons = languageButtons.size();
            // Swap-based O(n²) sort on the labels, ignoring case. Ids were assigned before
            // sorting, so afterwards they no longer follow list order.
            for(int i = 0; i < numButtons - 1; i++) {
                for(int j = i + 1; j < numButtons; j++) {
                    Button button1 = (Button)languageButtons.get(i);
                    Button button2 = (Button)languageButtons.get(j);
                    String firstText = (String)button1.getText();
                    String secondText = (String)button2.getText();

                    if (firstText.compareToIgnoreCase(secondText) > 0) {
                        Button swapped = (Button)languageButtons.get(i);
                        languageButtons.set(i, languageButtons.get(j));
                        languageButtons.set(j, swapped);
                    }
                }
            }
            return languageButtons;
        }
        return null;
    }

    private static void setLocaleToSystem(Locale locale) {
        AppUtils.log("SMSLocaleManager.setLocaleToSystem(" + locale.getLanguage() + ")");
        // The locale passes when nothing has been applied yet, when there is no activity, when the
        // resource language differs, or when it is "zh". For example, resources in "en" skip a new
        // "en" locale but apply "fr".
        if(appliedLocale == null || 
                Start.currentActivity == null || 
                !AppUtils.getContext().getResources().getConfiguration().locale.getLanguage().equals(locale.getLanguage()) || 
                locale.getLanguage().equalsIgnoreCase("zh")) {
            
            // The locale is pushed only if it is non-null, has a non-empty language, and an
            // activity exists.
            if(locale != null && (locale == null || !locale.getLanguage().equalsIgnoreCase("")) && Start.currentActivity != null) {
                try {
                    appliedLocale = locale;
                    // The fresh Configuration carries only the locale. It is applied to the
                    // resources of the recorded activity's base context.
                    Configuration configuration = new Configuration();
                    configuration.locale = locale;
                    AppUtils.log("SMSLocaleManager.setLocaleToSystem Update Config");
                    if (activity.getBaseContext() != null) {
                    	activity.getBaseContext().getResources().updateConfiguration(configuration, activity.getBaseContext().getResources().getDisplayMetrics());
                    }
                } catch (Exception exception) {
                    AppUtils.log(exception);
                }
            }

        }
    }


    /**
     * Keeps the device country and swaps only the language; for example, "FR" on an en_US device
     * gives fr_US. This choice is not saved as a preference.
     */
    public static void setLanguage(String language) {
        if(originalLocale == null) {
            originalLocale = Locale.getDefault();
        }

        selectedLocale = new Locale(language.toLowerCase(), originalLocale.getCountry());
        setLocaleToSystem(selectedLocale);
    }

    /**
     * Returns true only for the id of a button from the last createLanguageButtons call. The range
     * check also admits one past the last id, which then matches no button.
     */
    public static boolean selectLanguageById(int id) {
        boolean validId = false;
        if (languageButtons != null) {
            if(id >= 912873 && id <= 912873 + languageButtons.size()) {
                Iterator buttonIterator = languageButtons.iterator();

                while(buttonIterator.hasNext()) {
                    Button button = (Button)buttonIterator.next();

                    if(button.getId() == id) {
                        // The tag's language becomes selectedLocale with no country. It is then
                        // applied and saved, lower-cased, under PREFERENCES_SELECTED_LANGUAGE.
                        selectedLocale = new Locale(button.getTag().toString());
                        Locale emergencyLocale = new Locale(button.getTag().toString()); 
                        setLocaleToSystem(selectedLocale);
                        AppUtils.log("Save wrapper language in setLocal: " + selectedLocale.getLanguage().toLowerCase());
                        AppUtils.savePreference("PREFERENCES_SELECTED_LANGUAGE", selectedLocale.getLanguage().toLowerCase());      
                        validId = true;
                        break;
                    }
                }
            }
        }

        return validId;
    }

    /**
     * Null until getInstance, setLanguage or restoreWrapperLocalization sets it.
     */
    public static Locale getOriginalLocale() {
        return originalLocale;
    }

    /**
     * Does nothing until a locale has been selected; otherwise it pushes the locale again, subject
     * to the skip rules in setLocaleToSystem.
     */
    public static void reapplySelectedLocale() {
        if(selectedLocale != null) {
            AppUtils.log("mSelectedLocale.getLanguage().toLowerCase() = " + selectedLocale.getLanguage().toLowerCase());
        }

        if(selectedLocale != null) {
            setLocaleToSystem(selectedLocale);
        }
    }

    public static void clearLocale() {}

    /**
     * Leaves selectedLocale untouched, so reapplySelectedLocale or restoreWrapperLocalization
     * switches back to the chosen language.
     */
    public static void restoreOriginalLocale() {
        AppUtils.log(" restoreLocalizationDefault ");
        if(originalLocale != null) {
            setLocaleToSystem(originalLocale);
        }
    }

    /**
     * Skipped entirely when autoStartGame is set. An existing selectedLocale wins. Otherwise the
     * saved preference is used only if the profile manager keeps the selected language and an SMS
     * was sent; in every other case the locale is derived from the device and saved.
     */
    public static void restoreWrapperLocalization() {
        if(SmsModel.autoStartGame) {
            return;
        }
        if(selectedLocale != null) {
            setLocaleToSystem(selectedLocale);
        }
        else if(Start.smsModel != null && SmsModel.getSmsProfileManagerForCurrentSlot() != null) {
            if(SmsModel.getSmsProfileManagerForCurrentSlot().keepSelectedLanguage && AppUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false)) {
                // The saved code is upper-cased, but Locale lower-cases the language, so a saved
                // "fr" still gives language "fr".
                selectedLocale = new Locale(AppUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE").toUpperCase());
                Locale s = new Locale(selectedLocale.getLanguage().toUpperCase());
                setLocaleToSystem(selectedLocale);
            }
            else {
                // Both fields are reset to the current device default, replacing the value
                // captured at first use.
                selectedLocale = originalLocale = Locale.getDefault();
                AppUtils.log(" mSelectedLocale " + selectedLocale.getLanguage() );		
                AppUtils.log(" SMSWrapperConfig.detectLanguageBySim " + SmsFlags.detectLanguageBySim);		

                // Portuguese in Brazil becomes "br" and Chinese in Taiwan becomes "zt", since
                // Locale lower-cases "ZT" to the app's own label. Chinese in Hong Kong stays "zh",
                // and both replacements drop the country.
                if(selectedLocale.getLanguage().equalsIgnoreCase("PT") && 
                        selectedLocale.getCountry().equalsIgnoreCase("BR")) {
                    selectedLocale = new Locale("br");
                }
                if(selectedLocale.getLanguage().equalsIgnoreCase("ZH") && 
                        selectedLocale.getCountry().equalsIgnoreCase("TW")) {
                    selectedLocale = new Locale("ZT");
                }
                AppUtils.log("SMSModel.getCurrentLanguage() " + SmsModel.getCurrentLabel());
                // When detectLanguageBySim is set, the model's current label overrides the language
                // taken from the device locale.
                if(SmsFlags.detectLanguageBySim) {
                    selectedLocale = new Locale(SmsModel.getCurrentLabel());
                }                
                Locale s = new Locale(selectedLocale.getLanguage().toUpperCase());
                setLocaleToSystem(selectedLocale);
                AppUtils.log("Save wrapper language in restoreWrapperLocalization: " + selectedLocale.getLanguage().toLowerCase());
                // Unlike the preference branch, this one always saves its result, so the next read
                // of the preference gets the same code.
                AppUtils.savePreference("PREFERENCES_SELECTED_LANGUAGE", selectedLocale.getLanguage().toLowerCase());   
            }
        }
    }
}
