package com.garrobex.gcm;

import android.content.Context;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance of CloudRegistrar is used to perform GCM registration using a
 * native Android HTTP library.
 * 
 */
public final class CloudRegistrar {

    /**
     * Field names of the JSON bodies posted to the registrar.
     */
    static final class JSON {
        /**
         * The key used to store Device ID
         */
        public static final String DEVICE_ID = "uuid";
        /**
         * The key used to store the transport used
         */
        public static final String NETWORK = "net";
        /**
         * The key used to store package name
         */
        public static final String PACKAGE = "appId";
        /**
         * The key used to store the registration ID token
         */
        public static final String REGISTRATION_ID = "token";
        /**
         * The key used to store the tags
         */
        public static final String TAGS = "tags";
    }
    
    /**
     * Restored when setBaseUrl receives ""; sBaseUrl is process-wide and not persisted.
     */
    private static final String DEFAULTBASEURL = "https://push.example"; 
    private static String sBaseUrl = DEFAULTBASEURL;

    private static final String NETWORK = "GCM";
	private static final String TAG = CloudRegistrar.class.getSimpleName();


	/**
	 * Retrieves the base URL used for GCM registration and unregistration
	 * 
	 * @return the base URL
	 */
    public static String getBaseUrl() {
        return sBaseUrl;
    }

    /**
	 * Retrieves URL used for GCM registration
	 * 
	 * @return the registration URL
	 */
    public static String getRegisterUrl() {
        return sBaseUrl + "/registrar/register";
    }

	/**
	 * Retrieves URL used for GCM unregistration
	 * 
	 * @return the unregistration URL
	 */
    public static String getUnregisterUrl() {
        return sBaseUrl + "/registrar/unregister";
    }
    
    private static HttpResponse post(Context context, String urlstring, JSONObject jsonobj) {
    	HttpResponse response = null;
    	
    	// A null body skips the network entirely and returns null.
    	if (jsonobj != null) {
			//Instantiate the HTTP client
			HttpClient httpclient = new DefaultHttpClient();
			// 10000 ms = 10 s to establish the connection; only the connect phase is bounded here.
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),10000);
			
	      try {
	    	  // Setup the entity
	    	  StringEntity entity = new StringEntity(jsonobj.toString(), "UTF-8");
	    	  entity.setContentType(new BasicHeader("Content-Type", "application/json; charset=UTF-8"));
	      
	    	  // Setup the request
	          HttpPost httppost = new HttpPost(urlstring);
	          httppost.setEntity(entity);
	         
	          // Execute the request
	          response = httpclient.execute(httppost);
	      } catch (UnsupportedEncodingException e) {
	    	  Log.e(TAG, e.getMessage());
	      } catch (ClientProtocolException e) {
	          Log.e(TAG, e.getMessage());
	      } catch (IOException e) {
	          Log.e(TAG, e.getMessage());
	      }
        }
        // Null both when nothing was sent and when the request failed, since failures are only
        // logged. Any HTTP status, including errors, comes back as a response.
        return response;
    }

    /**
     * Registers a Registration ID using JSON and a native HTTP Library.
     */
    static HttpResponse register(Context context, String id){
    	CloudManager.trace();
        HttpResponse response = null;

        // A null context or id sends nothing and returns null.
        if (context != null && id != null) {
        	JSONObject jsonobj = new JSONObject();
        	try {
    	  	  jsonobj.put(JSON.REGISTRATION_ID, id);
    	  	  jsonobj.put(JSON.NETWORK, NETWORK);
    	  	  jsonobj.put(JSON.PACKAGE, context.getPackageName());
    	  	  
    	  	  // get user preferences specific to CloudManager (e.g.
    	  	  // tags).
    	  	  // Add the Tags to the registration for locators.
    	  	  String preferenceTags = context.getSharedPreferences(CloudManager.Prefs.FILE, Context.MODE_PRIVATE).getString(CloudManager.Prefs.KEY_TAGS, null);
    	  	  // The raw stored JSON text is parsed here, so an unparsable value throws and aborts
    	  	  // the whole registration.
    	  	  if(preferenceTags != null) {
    	  		  jsonobj.put(JSON.TAGS, new JSONArray(preferenceTags));
    	  	  }
    	  
    	  	  // Sent as "uuid": the hash from CloudManager.getDeviceId, not the GCM token.
    	  	  String deviceId = CloudManager.getDeviceId(context);
    	  	  jsonobj.put(JSON.DEVICE_ID, deviceId);
    
    	  	  response = post(context, getRegisterUrl(), jsonobj);
    	  } catch (JSONException e) {
    	  	// On JSONException nothing is posted and null is returned.
    	  	e.printStackTrace();
    	  }
        }
        return response;
    }
    
    /**
     * Sets the base URL to use for GCM registration and unregistration. By
     * default DEFAULTBASEURL is used.
     * 
     * @param baseUrl
     */
    public static void setBaseUrl(String baseUrl) {
    	CloudManager.trace();
    	// An empty string restores the default; any other value that URLUtil.isValidUrl rejects
    	// leaves the current base unchanged.
    	if("".equals(baseUrl)) {
    		sBaseUrl = DEFAULTBASEURL;
    	} else {
	        if (URLUtil.isValidUrl(baseUrl) == true) {
	        	sBaseUrl = baseUrl;
	        }
    	}
    }

    /**
     * Un-registers a registration ID using JSON and the packaged HTTP library provided by Android.
     */

    static HttpResponse unregister(Context context, String id) {
    	CloudManager.trace();
        HttpResponse response = null;
        
        if (context != null && id != null) {
        	JSONObject jsonobj = new JSONObject();
        	try {
    	  	  // The unregister body carries only token and appId: no network, tags or device ID.
    	  	  jsonobj.put(JSON.REGISTRATION_ID, id);
    	  	  jsonobj.put(JSON.PACKAGE, context.getPackageName());
    	  
    	  	  response = post(context, getUnregisterUrl(), jsonobj);
    		} catch (JSONException e) {
    	  	   e.printStackTrace();
    		}
        }
        
        return response;
    }

    // prevent instantiation of this class
    private CloudRegistrar() {}
}
