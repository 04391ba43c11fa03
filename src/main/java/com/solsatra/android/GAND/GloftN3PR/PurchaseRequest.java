/*
 * Builds purchase and unlock requests, posts them as form data over one HttpRequest and interprets
 * the pipe-separated replies. sendPurchaseRequest and sendUnlockRequest cancel the connection, set
 * the static purchaseStatus to -100 and post. Callers then poll handleResponse, which sets
 * purchaseStatus from the reply once the connection is no longer busy. purchaseStatus,
 * requestStartTime and profileId are static and therefore shared by all instances. cancelProgress
 * closes the connection directly and dismisses the progress UI.
 */
package com.solsatra.android.GAND.GloftN3PR;

import com.solsatra.android.wrapper.ProgressUtils;

import java.net.URLEncoder;
import java.util.Locale;

public final class PurchaseRequest
{
    /**
     * Set when an unlock request is posted and reset to 0 by cancelProgress.
     */
    public static long requestStartTime;
    private HttpRequest connection;
    /**
     * -100 while a request is pending, 0 after SUCCESS, the server's code or 40 after a failure
     * reply, and -2 after resetPurchaseStatus.
     */
    private static int purchaseStatus;
    SimDeviceInfo deviceInfo;
    private String profileName;
    public static String profileId = null;

    public PurchaseRequest(SimDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        // Each new instance resets the static profileId to "", dropping any earlier value.
        profileId = null;
        if (this.profileName != null) {
            if (this.profileName.length() != 0) {
                this.profileName = this.profileName.trim();
            }
        }
        this.connection = new HttpRequest(false);
        if (profileId == null) {
            profileId = "";
        } else {
            profileId = profileId.trim();
        }
    }

    /**
     * On any exception, including a null argument, the input comes back unchanged, so a null field
     * appears as "null" in the body.
     */
    private static String urlEncode(String str)
    {
        try {
            return URLEncoder.encode(str, "UTF-8");
        }
        catch (Exception e) {
        }
        return str;
    }

    // Returns the field at fieldIndex of a '|'-separated string, or null if there is none.
    private static String getPipeField(String str, int fieldIndex, char delimiter)
    {
        String buffer = null;
        int currentOffset = 0;

        // Worked example for "SUCCESS|12|abc" with fieldIndex 2: the offsets go 0, then 7, then
        // 10, the next '|' is not found so the end becomes 14, and the field starts at 11, giving
        // "abc". The search starts at index 1, so a '|' at index 0 is not a delimiter.
        int nextDelimiterPos = str.indexOf('|', currentOffset + 1);

        // If the string runs out of delimiters, currentOffset becomes -1 and the method returns
        // null; for example "A|B" with fieldIndex 3 returns null.
        for (int i = fieldIndex; i > 0; i--) {
            if (currentOffset == -1) {
                break;
            }
            currentOffset = nextDelimiterPos;
            nextDelimiterPos = str.indexOf('|', nextDelimiterPos + 1);
        }

        if (currentOffset != -1)
        {
            if (nextDelimiterPos == -1) {
                nextDelimiterPos = str.length();
            }

            int fieldStartPos = currentOffset;

            // Fields after the first begin one past their '|', while field 0 begins at index 0.
            if (fieldIndex > 0) {
                fieldStartPos++;
            }

            // Two adjacent delimiters give an empty field, not null.
            if (fieldStartPos == nextDelimiterPos) {
                return "";
            }

            if (fieldStartPos <= nextDelimiterPos)
            {
                try {
                    char[] cBuff = new char[nextDelimiterPos - fieldStartPos];
                    str.getChars(fieldStartPos, nextDelimiterPos, cBuff, 0);
                    buffer = new String(cBuff);
                } catch (IndexOutOfBoundsException e) {
                }
            }
        }
        return buffer;
    }

    public static void resetPurchaseStatus(int status)
    {
        purchaseStatus = -2;
    }

    public static int getPurchaseStatus() {
        return purchaseStatus;
    }

    /**
     * With gameCode "G", playerId "P", itemId "I", countStr "1" and offlineProfile "0", the body
     * is "b=unlockpurchase|G|P|I|1&offline_profile=0"; "&d=" is added only for a non-empty
     * profileId. The profileId parameter hides the static field of the same name.
     */
    public final void sendPurchaseRequest(String url, String gameCode, String playerId, String itemId, String countStr, String offlineProfile, String profileId)
    {
        AppUtils.log("sendHTTPPurchaseRequest");

        this.connection.cancel();

        String body = "b=unlockpurchase|" + gameCode + "|";
        body = body + playerId + "|";
        body = body + itemId + "|";
        body = body + countStr;

        body = body + "&offline_profile=" + offlineProfile;
        if ((profileId != null) && (!profileId.equals(""))) {
            body = body + "&d=" + profileId;
        }
        AppUtils.log("HTTP: url = " + url + " query= " + body);

        // Marks the request as pending until handleResponse replaces the value.
        purchaseStatus = -100;

        this.connection.post(url, body);
    }

    public final void requestUnlock(String url)
    {
        sendUnlockRequest(url, false);
    }

    public final void sendUnlockRequest(String url, boolean isAutoRedirect)
    {
        this.connection.cancel();
        Locale loc = Locale.getDefault();

        String body = "game=" + SmsModel.getIgpCode();
        // operatorCode goes into sim_operator, while network_operator takes the operator field.
        String networkOperator = this.deviceInfo.operatorCode;
        body = body + "&network_country_ISO=" + urlEncode(this.deviceInfo.networkCountryIso) + "&network_operator=" + urlEncode(this.deviceInfo.operator) + "&network_operator_name=" + urlEncode(this.deviceInfo.operatorName) + "&sim_country_iso=" + urlEncode(this.deviceInfo.simCountryIso) + "&sim_operator=" + urlEncode(networkOperator) + "&sim_operator_name=" + urlEncode(this.deviceInfo.simOperatorName) + "&is_network_roaming=" + this.deviceInfo.roaming + "&android_build_device=" + urlEncode(SimDeviceInfo.getDeviceName()) + "&android_build_model=" + urlEncode(SimDeviceInfo.getDeviceModel());

        // "&version=1.1" is sent only when club and cheat modes are on and the URL contains
        // "android_2d_pp"; otherwise country "TR" gets "&v=1.7" and every other case "&v=1.4".
        if ((SmsModel.clubEnabled) && (SmsModel.cheatMode) && (url.contains("android_2d_pp"))) {
            body = body + "&version=1.1";
        }
        else if (SmsModel.countryCode.equalsIgnoreCase("TR")) {
            body = body + "&v=1.7";
        }
        else {
            body = body + "&v=1.4";
        }

        if (SmsModel.customLayoutEnabled) {
            body = body + "&supports_wallet=1";
            body = body + "&supports_paytm=1";
        }

        networkOperator.substring(0, 3);
        String language = SmsModel.languageCode;
        // The device locale's language is used when languageCode is null or empty.
        if ((SmsModel.languageCode == null) || ((SmsModel.languageCode != null) && (SmsModel.languageCode.equalsIgnoreCase("")))) {
            language = loc.getLanguage().toLowerCase();
        }

        language = language.toLowerCase();

        if (language.equalsIgnoreCase("ec")) {
            language = "le";
        }
        // Java's Locale reports Indonesian with the legacy code "in", so it is mapped to "id".
        if (language.equalsIgnoreCase("in")) {
            language = "id";
        }
        body = body + "&lang=" + urlEncode(language);

        // "digp" marks an automatic redirect and "unlock" a direct request from requestUnlock.
        if (isAutoRedirect)
            body = body + "&ptype=digp";
        else {
            body = body + "&ptype=unlock";
        }
        purchaseStatus = -100;

        requestStartTime = System.currentTimeMillis();

        AppUtils.log(body);

        this.connection.post(url, body);
    }

    /**
     * Closes the stream and disconnects, each under the connection's lock and in its own try, so a
     * failing close still lets the disconnect run. It then clears the fields and sets busy to
     * false, so isConnectionBusy and isRequestRunning report idle at once.
     */
    public final void cancelProgress() {
        requestStartTime = 0L;
        HttpRequest localRequest = this.connection;

        AppUtils.log(" Cancel Progress ");
        if (localRequest.connection != null) {
            try {
                synchronized (localRequest.connection) {
                    localRequest.inputStream.close();
                }
            }
            catch (Exception localException) {
            }
            try {
                synchronized (localRequest.connection) {
                    localRequest.connection.disconnect();
                }
            }
            catch (Exception localException1) {
            }
        }
        localRequest.inputStream = null;
        localRequest.connection = null;
        localRequest.query = null;
        ProgressUtils.dismiss();
        localRequest.busy = false;
        AppUtils.log(" Progress canceled");
    }

    /**
     * Returns field 2 of the reply: "SUCCESS|0|TOKEN" gives "TOKEN". With no reply the result is
     * "0", and a reply with fewer than three fields gives null.
     */
    public final String getResponseToken() {
        String str = "0";
        if ((this.connection.response != null) && (this.connection.response != "")) {
            str = getPipeField(this.connection.response, 2, '|');
        }
        return str;
    }

    public final boolean isConnectionBusy() {
        return this.connection.busy;
    }

    public final String getRawResponse() {
        return this.connection.response;
    }

    /**
     * Returns false only while the connection is busy. Once idle it returns true: a failed
     * connection leaves purchaseStatus as it is, "SUCCESS" sets 0, "FAILURE|7" sets 7,
     * "FAILURE|PB12" sets 12 through the catch, and "FAILURE|X", a bare "FAILURE", an empty reply
     * or any other reply sets 40.
     */
    public final boolean handleResponse()
    {
        boolean bool = false;
        AppUtils.log("handleHTTPPurchaseRequest");
        if (!this.connection.busy)
        {
            if (this.connection.failed) {
                bool = true;
            } else {
                if ((this.connection.response != null) && (this.connection.response != ""))
                {
                    String str1 = getPipeField(this.connection.response, 0, '|');
                    try {
                        if (str1.equals("FAILURE")) {
                            purchaseStatus = Integer.parseInt(getPipeField(this.connection.response, 1, '|'));
                            return true;
                        }
                    } catch (NumberFormatException localNumberFormatException) {
                        purchaseStatus = 40;
                        String str2 = getPipeField(this.connection.response, 1, '|');
                        // "PB" may appear anywhere, but the digits are read from index 2 on; if
                        // they don't parse, the status stays 40.
                        if (str2 != null && str2.indexOf("PB") != -1) {
                            try {
                                purchaseStatus = Integer.parseInt(str2.substring(2, str2.length()));
                            }
                            catch (NumberFormatException localNumberFormatException1) {
                            }
                        }
                        return true;
                    }
                    if (str1.equals("SUCCESS")) {
                        purchaseStatus = 0;
                        return true;
                    }
                }

                purchaseStatus = 40;
                bool = true;
            }
        }

        return bool;
    }

    public final HttpRequest getConnection() {
        return this.connection;
    }

    public final boolean isRequestRunning() {
        return this.connection.busy;
    }
}
