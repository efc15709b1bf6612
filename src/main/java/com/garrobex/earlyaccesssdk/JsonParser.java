/*
 * Turns the endpoint's JSON body into an AppInfo. The three fields are read from response.data
 * only when response.statusCode is 200; otherwise the AppInfo keeps its defaults of false and
 * null.
 */
package com.garrobex.earlyaccesssdk;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    
    private static final int STATUS_OK = 200;
    
    private static final String RESPONSE = "response";
    private static final String STATUS_CODE = "statusCode";
    private static final String DATA = "data";
    private static final String IS_EXPIRED = "isExpired";
    private static final String DOWNLOAD_URL = "downloadUrl";
    private static final String EXPIRATION_MESSAGE = "expirationMessage";
    
    /**
     * Returns an AppInfo even for malformed input, and the task persists whatever comes back.
     * optString gives an empty string rather than null for a key that is absent from data.
     */
    public static AppInfo parseJsonStr(String jsonStr) {
        AppInfo appInfo = new AppInfo();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONObject responseObj = jsonObj != null ? jsonObj.optJSONObject(RESPONSE) : null;
            // optInt yields 0 for a missing or non-numeric statusCode, and 0 fails the 200 check.
            Integer statusCode = responseObj != null ? responseObj.optInt(STATUS_CODE) : null;
            // a missing response object fails the unboxing below and is left to the caller
            if (statusCode == STATUS_OK) {
                JSONObject dataObj = responseObj.optJSONObject(DATA);
                if (dataObj != null) {
                    appInfo.isExpired = dataObj.optBoolean(IS_EXPIRED);
                    appInfo.downloadUrl = dataObj.optString(DOWNLOAD_URL);
                    appInfo.expirationMessage = dataObj.optString(EXPIRATION_MESSAGE);
                }
            }
        } catch (JSONException ex) {
            // malformed JSON yields an empty AppInfo
        }
        return appInfo;
    }
    
    /**
     * Plain holder handed from the task to persistence and to EarlyAccess.setupAlarm.
     */
    public static class AppInfo {
        public boolean isExpired;
        public String downloadUrl;
        public String expirationMessage;
    }
}
