/*
 * Captures the carrier and SIM details of one device slot, and holds static helpers for Wi-Fi,
 * mobile data, build info and the emulator id. Both constructors end in initDeviceValues, which
 * fills from TelephonyManager only the fields still null, so values passed to the second
 * constructor take priority over the system ones. initDeviceValues also caches a
 * ConnectivityManager, posts DeviceInitRunnable to write the static emulatorError, and replaces
 * the static AppState. As a result, the newest instance decides what getAppState returns.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.solsatra.android.wrapper.AndroidWrapper;

import java.io.File;
import java.util.Locale;

public final class SimDeviceInfo
{
	String deviceId = null;
    public String operator = null;
    String operatorName = null;
    public String operatorCode = null;
    public String simOperatorName = null;
    String mcc = null;
    String mnc = null;
    String networkCountryIso = null;
    String simCountryIso = null;
    Boolean roaming;
    private static AppState appState;
    private static WifiManager wifiManager;
    /**
     * Maps three-letter ISO 639-2 codes to the short labels used here. "esl" and "spa" both give
     * "es". "por" appears twice, and the first match wins, so it always yields "br" and never
     * "pt".
     */
    private static String languageMap[][] = {
	    {
		"eng", "en"
	    }, {
		"fra", "fr"
	    }, {
		"deu", "de"
	    }, {
		"esl", "es"
	    }, {
		"spa", "es"
	    }, {
		"ita", "it"
	    }, {
		"jpn", "jp"
	    }, {
		"por", "br"
	    }, {
		"por", "pt"
	    }
    };
    
    /**
     * Fetched again on every initDeviceValues call.
     */
    TelephonyManager telephonyManager;
    /** A profile whose formatted price stands for this SIM (SmsFlowController); nothing sets it. */
    public SmsProfile operatorInfo;

    /** The current profile of the slot holding this SIM, null when none is set. */
    public SmsProfile getCarrierInfo()
    {
        if (SmsModel.simProfilesMap != null) {
            for (Object slot : SmsModel.simProfilesMap.values()) {
                SimSlot holder = (SimSlot) slot;
                // Matching is by identity (==), so another instance with equal fields does not
                // match. The first slot holding this instance and a profile manager supplies the
                // result.
                if (holder.getSimInfo() == this && holder.getProfileManager() != null)
                    return holder.getProfileManager().getCurrentProfile();
            }
        }
        return null;
    }

    private static String toLanguageCode(String s)
    {
        // A case-insensitive linear search where the first hit wins; for example "ESL" gives "es"
        // and "kor" falls back to "en". The bound 9 is the row count of languageMap, so a new row
        // is searched only if the bound grows with it.
        for(int i = 0; i < 9; i++)
            if(s.compareToIgnoreCase(languageMap[i][0]) == 0)
                return languageMap[i][1];

        return "en";
    }

    /**
     * Stays null until DeviceInitRunnable has run, and is not set at all if Start.currentActivity
     * was null when posting.
     */
    static String emulatorError = null;
    private static ConnectivityManager connectivityManager = null;
    public SimDeviceInfo()
	{
		initDeviceValues();
	}
    
    public SimDeviceInfo(int mcc, int mnc, String operator, String operatorName,String number, String networkCountryIso, String simCountryIso, boolean isRoaming)
    {
    	// Set carrier information from constructor
		this.operator = operator;
    	this.operatorName = operatorName;
    	this.mcc = mcc + "";

    	// One-digit mnc values 1 to 9 get a leading zero, so 5 becomes "05". A value of 0 becomes
    	// "0" here and is padded to "00" further down.
    	if (mnc > 0 && mnc < 10) {
    		this.mnc = "0" + (mnc);
    	}
    	else {
    		this.mnc = mnc + "";
    	}

        Resources resources = AppUtils.getContext().getResources();
        // Looks up the framework's own "emergency_calls_only" string, so the check below matches
        // that text in the device language.
        int stringId = Resources.getSystem().getIdentifier("emergency_calls_only", "string", "android");
        String message = AppUtils.getContext().getString(stringId);

        // operator must not be null here. It counts as no service when it contains "No service"
        // with airplane mode off, contains the emergency-calls text or "SIM_ERROR_UNKNOWN", or is
        // blank. In that case mcc and mnc become "000" and "00", which gives operatorCode "00000".
        if((this.operator.contains("No service")&& !SmsModel.isAirplaneModeOn(AppUtils.getContext().getApplicationContext()) || 
                this.operator.contains(message) || 
                this.operator.contains("SIM_ERROR_UNKNOWN") || 
                this.operator.trim().equalsIgnoreCase(""))) {
            AppUtils.log("SMSDevice: Not a valid. Sim is No Service ");
            this.mcc = "000";
            this.mnc = "00";
        }

    	if(this.mnc.length() == 1) {
    		this.mnc = "0" + this.mnc;
    	}

    	// For example, mcc 310 with mnc 5 gives "31005". Because operatorCode is already set,
    	// initDeviceValues will not read it from the SIM.
    	this.operatorCode = this.mcc + this.mnc;

		this.simOperatorName = operatorName;	
		this.networkCountryIso = networkCountryIso;
		this.simCountryIso = simCountryIso;	
		this.roaming = isRoaming;
		AppUtils.log("init device mcc: "+this.mcc + " mnc: "+this.mnc+" s_operator:  "+this.operator + " s_operatorName: "+this.operatorName + " s_number: "+number+
				" s_networkCountryIso: "+this.networkCountryIso + " s_simCountryIso: "+ this.simCountryIso +" s_isRoaming: "+this.roaming);
		initDeviceValues();
	}
    /**
     * Replaces only operatorCode; mcc and mnc keep their earlier values.
     */
    public final void setOperatorCode(String operatorCode)
    {
        AppUtils.log((new StringBuilder()).append("111111111 setOperator = ").append(operatorCode).toString());
        this.operatorCode = operatorCode;
    }
    /**
     * Fills each field that is still null from TelephonyManager. Blank results are replaced with a
     * label for the SIM state (a blank operator code with "00000"), so these fields are never left
     * empty. roaming too is read only when the constructor did not supply it.
     */
    private void initDeviceValues()
    {
    	AppUtils.log(" InitDeviceValues ");
        // The ConnectivityManager is cached statically once, while the TelephonyManager is fetched
        // for each instance.
        if(connectivityManager == null)
            connectivityManager = (ConnectivityManager)AppUtils.getContext().getSystemService("connectivity");
        telephonyManager = (TelephonyManager)AppUtils.getContext().getSystemService("phone");
        String tempString;
        // tempString labels the SIM state and is the fallback text for blank operator fields.
        // SIM_STATE_READY and all unlisted states fall to "SIM_ERROR_UNKNOWN".
        switch(telephonyManager.getSimState())
        {
          case TelephonyManager.SIM_STATE_ABSENT:
            tempString = "SIM_ABSENT";
            break;
          case TelephonyManager.SIM_STATE_PIN_REQUIRED:
            tempString = "SIM_PIN_REQUIRED";
            break;
          case TelephonyManager.SIM_STATE_PUK_REQUIRED:
            tempString = "SIM_PUK_REQUIRED";
            break;
          default :
            tempString = "SIM_ERROR_UNKNOWN";
        }
        // The device id is read once per instance. This happens only when hdidfvUpdate is not 2
        // and hasRequestedPermission reports true for READ_PHONE_STATE.
        if(SmsModel.hdidfvUpdate != 2 && SmsFlowController.hasRequestedPermission("android.permission.READ_PHONE_STATE") && deviceId == null)
            deviceId = getDeviceId();
        if(operator == null)
            operator = telephonyManager.getNetworkOperator();

        if(operator.trim().length() == 0)
            operator = tempString;
        if(operatorName == null)
            operatorName = telephonyManager.getNetworkOperatorName();
        if(operatorName.trim().length() == 0)
            operatorName = tempString; 
        if(operatorCode == null)
        {
            operatorCode = telephonyManager.getSimOperator();
            if(operatorCode != null && operatorCode.trim().length() != 0)
            {
                // The SIM operator string is MCC (the first three digits) followed by MNC (the
                // rest). For example, "310260" gives mcc "310" and mnc "260".
                mcc = operatorCode.substring(0, 3);
                mnc = operatorCode.substring(3, operatorCode.length());
            }
        }
        // A blank SIM operator gives the no-service code "00000", which the profile code rejects.
        if(operatorCode.trim().length() == 0)
            operatorCode = "00000";
        if(simOperatorName == null)
            simOperatorName = telephonyManager.getSimOperatorName();
        if(simOperatorName.trim().length() == 0)
            simOperatorName = tempString;
        // When the SIM name is unknown but the network name is known, the network name is used
        // instead.
        if(simOperatorName.equals("SIM_ERROR_UNKNOWN") && !operatorName.equals("SIM_ERROR_UNKNOWN"))
            simOperatorName = operatorName;        
        
        // Fills mcc and mnc when they are still null, for example after a blank SIM operator was
        // replaced by "00000", which gives "000" and "00".
        if(operatorCode != null)
        {
            if(mcc == null)
                mcc = operatorCode.substring(0, 3);
            if(mnc == null)
                mnc = operatorCode.substring(3, operatorCode.length());
        }
        if(networkCountryIso == null)
            networkCountryIso = telephonyManager.getNetworkCountryIso();
        if(simCountryIso == null)
            simCountryIso = telephonyManager.getSimCountryIso();
        if(roaming == null)
            roaming = telephonyManager.isNetworkRoaming();
        Locale locale = Locale.getDefault();
        
        try {
	        toLanguageCode(locale.getISO3Language());
        } catch(Exception e) {}
		
		// Creates the external-storage folder when that storage is present.
		getStorageDirectory();

		// DeviceInitRunnable is posted, not run, so emulatorError may still be null when the
		// constructor returns. Without an activity, nothing is posted.
		try {
			if (Start.currentActivity != null)
				Start.currentActivity.runOnUiThread(new DeviceInitRunnable(this));
		} catch (Exception exception) {
			emulatorError = "GL_EMU_001";
			AppUtils.log(exception);
		}
		
        appState = new AppState();
    }

    /**
     * Returns null whenever hdidfvUpdate is 2, which is the same guard initDeviceValues applies.
     */
    static String getDeviceId()
    {
        if (SmsModel.hdidfvUpdate == 2)
        	return null;
        return AndroidWrapper.getDeviceId(AppUtils.getContext());
    }


    /**
     * Also caches the WifiManager that disableWifi, enableWifi, isWifiDisabled and isWifiEnabling
     * depend on.
     */
    public static boolean isWifiEnabled()
    {
    	wifiManager = (WifiManager)AppUtils.getContext().getSystemService("wifi");
        int wifiStatus = wifiManager.getWifiState();
        return wifiStatus == WifiManager.WIFI_STATE_ENABLED;
    }

    /**
     * Uses the WifiManager cached by isWifiEnabled, so that method must have run first or this
     * throws NullPointerException; the same holds for the three checks below.
     */
    public static void disableWifi()
    {
        wifiManager.setWifiEnabled(false);
    }

    public static void enableWifi()
    {
        wifiManager.setWifiEnabled(true);
    }

    public static boolean isWifiDisabled()
    {
        return wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED;
    }

    public static boolean isWifiEnabling()
    {
        return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING;
    }    
    
    /**
     * Uses the ConnectivityManager cached by initDeviceValues, so at least one SimDeviceInfo must
     * exist first. Network type 0 is ConnectivityManager.TYPE_MOBILE. Only a CONNECTED mobile
     * network returns true, and Wi-Fi is not consulted.
     */
    public static boolean isDataConnected() {
        // Mobile network info may be missing on devices without telephony
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(0);
        boolean hasValidDataConnection = false;

        if(mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
            AppUtils.log("Phone Data Connection READY!!!");
            hasValidDataConnection = true;
        }
        else {
            AppUtils.log("Phone Data Connection HANDSHAKING!!!");
        }

        return hasValidDataConnection;
    }

    /**
     * Uses the app's internal files directory when external storage is removed, unmounted or badly
     * removed. Otherwise it creates and returns a ".solsatra" folder on external storage.
     */
    private static String getStorageDirectory() 
    {
        String s =null;
        String s1 = Environment.getExternalStorageState();
        if("removed".equals(s1) || "unmounted".equals(s1) || "bad_removal".equals(s1))
        {
        	s = AppUtils.getContext().getFilesDir().getAbsolutePath();
        }
        else
        {
            File file = Environment.getExternalStorageDirectory();
            File file1 = new File(file, ".solsatra");
            // The result of mkdirs is not checked, so the path is returned even if the folder
            // could not be created.
            file1.mkdirs();
            s = file1.getAbsolutePath();
        }
        return s;
    }
    
    public static String getEmulatorError() {
    	return emulatorError;
    }
    
	public static String getDeviceModel() {
		return Build.MODEL;
	}
	
	public static String getDeviceName() {
		return Build.DEVICE;
	}
    /**
     * Null until the first SimDeviceInfo has been built.
     */
    public static AppState getAppState()
    {
        return appState;
    }
}
