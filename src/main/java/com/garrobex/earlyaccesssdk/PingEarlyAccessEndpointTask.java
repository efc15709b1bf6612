/*
 * Performs a background HTTP GET of the early-access endpoint. doInBackground reads the whole body
 * and parses it with JsonParser; onPostExecute then runs on the main thread, persists the three
 * fields under EarlyAccess's keys and passes them to EarlyAccess.setupAlarm. Any failure while
 * requesting, reading or parsing yields null, which skips both persisting and the alarm and leaves
 * the previously stored answer in place.
 */
package com.garrobex.earlyaccesssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PingEarlyAccessEndpointTask extends AsyncTask<String, Void, JsonParser.AppInfo> {
    
    private Context mContext;
    private String mUUID;
    private String mVersion;
    
    PingEarlyAccessEndpointTask(Context context, String uuid, String version) {
        mContext = context;
        mUUID = uuid;
        mVersion = version;
    }
    
    @Override
    protected JsonParser.AppInfo doInBackground(String... urls) {
        String response = "";
        JsonParser.AppInfo appInfo = null;
        // Only the first URL is fetched; init passes exactly one.
        String url = urls[0];
        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        
        try{
            HttpResponse execute = client.execute(httpGet);
            InputStream content = execute.getEntity().getContent();

            BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
            String s = "";
            // readLine strips line breaks, so the lines are concatenated without separators before
            // parsing.
            while ((s = buffer.readLine()) != null) {
                response += s;
            }
        
            // Reached only after the whole body was read; an exception thrown inside parsing is
            // caught below as well and leaves appInfo null.
            appInfo = JsonParser.parseJsonStr(response);
        } catch(Exception e) {
          e.printStackTrace();
        }
        
        return appInfo;

    }
    
    @Override
    protected void onPostExecute(JsonParser.AppInfo appInfo) {
        // A non-null result is stored even when the status was not 200, in which case it
        // overwrites the stored values with false and nulls.
        if (appInfo != null) {
            SharedPreferences settings = mContext.getSharedPreferences(EarlyAccess.PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(EarlyAccess.PREF_KEY_PERSISTED_IS_EXPIRED, appInfo.isExpired);
            editor.putString(EarlyAccess.PREF_KEY_PERSISTED_DOWNLOAD_URL, appInfo.downloadUrl);
            editor.putString(EarlyAccess.PREF_KEY_PERSISTED_EXPIRATION_MESSAGE, appInfo.expirationMessage);
            // Committed synchronously so the values are on disk before setupAlarm may kill the
            // process.
            editor.commit();
            
            EarlyAccess.setupAlarm(mContext, appInfo.isExpired, appInfo.downloadUrl, appInfo.expirationMessage);
        }
    }
       
}
