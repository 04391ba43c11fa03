/*
 * Fetches a data center's URL set from a configuration service through a WebRequest that the
 * caller polls. fetchEtsUrl either returns the cached "etsv2" URL or sets state to 1 and starts a
 * request, returning "0" in the meantime. processResponse must then be polled; once the request
 * finishes it parses the JSON reply into etsUrl and gdid, or, on a 302, stores the response as a
 * redirect target for the next fetchEtsUrl. The redirect and service-availability flags are
 * static, so every instance shares them.
 */
package com.solsatra.android.GAND.GloftN3PR;

import org.json.JSONException;
import org.json.JSONObject;

public final class DataCenterConfig
{
    /**
     * Static, so all instances see it; processResponse sets it to false after a finished request
     * with code 403 and to true after any other code.
     */
    private static boolean serviceAvailable = true;
    private WebRequest request = null;
    /**
     * 0 means idle and 1 means waiting on the request that fetchEtsUrl started; processResponse
     * does nothing in state 0.
     */
    private int state = 0;
    private String gameId;
    private static boolean redirected = false;
    private static String redirectUrl;
    String gdid;
    private String etsUrl;
    String dataCenter;

    public DataCenterConfig(String gameId, String dataCenter)
    {
        this.gameId = gameId;
        this.dataCenter = dataCenter;
    }

    /**
     * One WebRequest is created on first use and reused for later requests by this instance.
     */
    private void startRequest(String str1, String str2) {
        if (this.request == null) {
            this.request = new WebRequest();
        }
        this.request.send(str1, str2);
    }

    public static boolean isServiceAvailable() {
        return serviceAvailable;
    }

    /**
     * Returns whether an ets URL is known. On a 302, state goes back to 0, so the next fetchEtsUrl
     * starts a new request at redirectUrl and not at the configured service.
     */
    public final boolean processResponse() {
        switch (this.state) {
            case 1:
                if (!this.request.inProgress)
                {
                    if (this.request.response != null) {
                        if (this.request.responseCode == 302) {
                            redirectUrl = this.request.response;
                            redirected = true;
                            GlotUtils.logInfo("REDIRECT TO URL: " + redirectUrl);
                            this.state = 0;
                        }
                        else
                        {
                            try {
                                String str = this.request.response;
                                JSONObject json = new JSONObject(str);
                                // getString throws JSONException when a key is missing, so state
                                // stays 1 and the next poll parses the same finished response
                                // again.
                                this.etsUrl = json.getString("etsv2");
                                this.gdid = json.getString("gdid");
                                if ((this.etsUrl != null) || (this.gdid != null)) {
                                    this.state = 0;
                                }
                            } catch (JSONException e) {
                                GlotUtils.logDebug(e.toString());
                            }
                        }
                    }
                    else if (this.request.response == null) {
                        GlotUtils.logDebug("RESPONSE NULL (https://config-service.example/config/" + this.gameId + ") - " + this.request.responseCode);
                    }

                    // Runs for every finished request, including null responses and redirects.
                    serviceAvailable = this.request.responseCode != 403;
                }
            default:
                break;
        }
        return this.etsUrl != null;
    }

    /**
     * Returns "0" until a URL is known, and a null or empty dataCenter returns "0" without a
     * request. Each call made while etsUrl is null starts a new request, so callers should poll
     * processResponse between calls.
     */
    public final String fetchEtsUrl() {
        String str = "0";
        if ((this.dataCenter == null) || (this.dataCenter.isEmpty())) {
            GlotUtils.logDebug("Invalid dataCenter.");
            return str;
        }
        if (this.etsUrl != null) {
            str = this.etsUrl;
        } else {
            this.state = 1;
            if ((redirected) && (redirectUrl != null) && (!redirectUrl.isEmpty())) {
                startRequest(redirectUrl, "");
            }
            else {
                startRequest(NetConfig.configServiceUrl, this.gameId + "/datacenters/" + this.dataCenter + "/urls");
            }
        }

        return str;
    }
}
