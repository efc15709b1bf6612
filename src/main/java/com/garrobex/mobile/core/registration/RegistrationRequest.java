/*
 * Submits a RegistrationData as a createIdentity call to the registration service. execute clears
 * old results, then an AsyncTask builds a URL-encoded form body on a background thread and posts
 * it. The XML reply's status fields are parsed into this object. Failures are written both here
 * and into the RegistrationData, and the Listener hears of completion on the main thread.
 * setRegistrationData must be called before execute, and results are only complete once
 * onCompleted fires.
 */
package com.garrobex.mobile.core.registration;

import android.os.AsyncTask;
import android.util.Log;

import com.garrobex.mobile.core.http.HttpRequest;
import com.garrobex.mobile.core.http.HttpResponse;
import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.core.util.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RegistrationRequest
{
  /**
   * Element names whose text processXmlResponse copies into the status fields.
   */
  protected static final String REQUEST_ID = "requestId";
  protected static final String STATUS_CODE = "statusCode";
  protected static final String STATUS_TEXT = "statusText";
  protected static final String STATUS_DETAIL_CODE = "statusDetailCode";
  
  private static final String LOG_TAG = RegistrationRequest.class.getSimpleName();
  private static final String CREATE_IDENTITY_METHOD =  "createIdentity";
  /**
   * Built once when the class loads, so later changes to the configured registration URL do not
   * reach it.
   */
  private static final String CREATE_IDENTITY_URL = RegistrationConfiguration.getRegUrl() + CREATE_IDENTITY_METHOD;
  
  private RegistrationData mRegistrationData;
  /**
   * Holds either the XML statusCode or, for a non-200 reply, the HTTP status. It is zero after a
   * parse error.
   */
  private int mStatusCode;
  private String mStatusText;
  private int mStatusDetailCode;
  private boolean mIsCancelled;
  private Listener mListener;
  private AsyncTask<Void, Void, Void> mTask;
  private String mRequestingAppPackageName;
  
  public interface Listener
  {
    void onCompleted(RegistrationRequest request);
  }

  public void setRegistrationData(RegistrationData registrationData)
  {
    mRegistrationData = registrationData;
  }
  
  public void setRequestingAppPackageName(String requestingAppPackageName)
  {
    mRequestingAppPackageName = requestingAppPackageName;
  }
  
  public RegistrationData getRegistrationData()
  {
    return mRegistrationData;
  }

  public int getStatusCode()
  {
    return mStatusCode;
  }

  public String getStatusText()
  {
    return mStatusText;
  }

  public int getStatusDetailCode()
  {
    return mStatusDetailCode;
  }

  public boolean isCancelled()
  {
    return mIsCancelled;
  }
  
  public void setListener(Listener listener)
  {
    mListener = listener;
  }

  public void removeListener()
  {
    mListener = null;
  }

  public void execute()
  {
    // The background task captures this final copy, so calling setRegistrationData during a run
    // does not change what gets sent.
    final RegistrationData registrationData = mRegistrationData;
    
    // Failure and status state are cleared before each run so a retry starts clean.
    registrationData.reset();
    mIsCancelled = false;
    mStatusCode = 0;
    mStatusText = null;
    mStatusDetailCode = 0;

    mTask = new AsyncTask<Void, Void, Void>()
    {
      @Override
      protected Void doInBackground(Void... params)
      {
        StringBuilder requestURLParams = new StringBuilder();
        
        requestURLParams.append("attrData=usertosversion|1.5&devId=" + RegistrationConfiguration.getDevId());
        
        // The month gets one added and nothing is zero-padded: stored month 2 with day 5 ends the
        // value in "-3-5".
        requestURLParams.append("&dob=" + String.format("%d-%d-%d", registrationData.getDOBYear(), registrationData.getDOBMonth() + 1, registrationData.getDOBDay()));
        
        requestURLParams.append("&f=xml");
        requestURLParams.append("&lang=EN");
        requestURLParams.append("&locale=US");

        //nameData
        requestURLParams.append("&nameData=" + URLEncoder.encode(String.format("HOME|%s|%s||", ((StringUtil.isNullOrEmpty(registrationData.getFirstName())) ? "" : registrationData.getFirstName()), 
                                                                                              ((StringUtil.isNullOrEmpty(registrationData.getLastName())) ? "" : registrationData.getLastName()))));
        
        //phoneData
        if (!StringUtil.isNullOrEmpty (registrationData.getMobileNumber()) )
        {
          // The "CELL|" prefix is sent literally, and only the number itself is encoded.
          requestURLParams.append("&phoneData=CELL|");
          requestURLParams.append(URLEncoder.encode(registrationData.getMobileNumber()));
        }
        
        //zipcode
        if (!StringUtil.isNullOrEmpty (registrationData.getZipcode()) )
        {
          // attrData repeats as a key, once for the terms version and once for each optional
          // attribute.
          requestURLParams.append("&attrData=userzipcode|");
          requestURLParams.append(URLEncoder.encode(registrationData.getZipcode()));
        }
        
        //gender
        if (!StringUtil.isNullOrEmpty (registrationData.getGender()) )
        {
          requestURLParams.append("&attrData=usergender|");
          // Any non-empty gender that isMale does not accept is sent as "F".
          requestURLParams.append( ((registrationData.isMale() == true) ? "M" : "F") );
        }
        
        if (!StringUtil.isNullOrEmpty (registrationData.getAltEmail()) )
          requestURLParams.append("&altEmail="+ URLEncoder.encode(registrationData.getAltEmail()));
        
        requestURLParams.append("&prod=" + RegistrationConfiguration.getRegistrationType(registrationData.getEmail()));

        // One requesting package gets its own promo code. Every other caller gets a code derived
        // from the email.
        if (!StringUtil.isNullOrEmpty (mRequestingAppPackageName) && mRequestingAppPackageName.equals("com.garrobex.mobile.aim"))
        {
          requestURLParams.append("&promoCode=" + RegistrationConfiguration.getAIMPromoCode());
        }
        else
        {
          requestURLParams.append("&promoCode=" + RegistrationConfiguration.getPromoCode(registrationData.getEmail()));
        }
        // URLEncoder.encode rejects null, so the password and email must be set before execute.
        requestURLParams.append("&pwd=" + URLEncoder.encode(registrationData.getPassword()));
        requestURLParams.append("&r=0");
        requestURLParams.append("&s="+ URLEncoder.encode(registrationData.getEmail()));
        requestURLParams.append("&createMailboxFlag=true");
        requestURLParams.append("&sendConfirmationEmailFlag=true");

        if (!StringUtil.isNullOrEmpty(registrationData.getSnsConfirmationUrlParams())) {
          requestURLParams.append("&snsConfirmationUrlParams=" + URLEncoder.encode(registrationData.getSnsConfirmationUrlParams()));
        }

        if(Logger.D)
        {
          // the password is masked so it never reaches the log
          Logger.d(LOG_TAG, "Registration Request:" + requestURLParams.toString().replace("&pwd=" + URLEncoder.encode(registrationData.getPassword()), "&pwd=****"));
        }

        HttpResponse response = HttpRequest.post(CREATE_IDENTITY_URL, requestURLParams.toString().getBytes());
        // Only a 200 reply is parsed. An error reported inside the XML leaves the RegistrationData
        // successful, so callers must read getStatusCode.
        if (response.status == 200)
        {
          try
          {
            processXmlResponse(response.getResponseText());
          }
          catch (Exception ex)
          {
            // Any parse failure lands here, including a non-numeric status that makes
            // Integer.parseInt throw.
            mStatusCode = 0;
            mStatusText = ex.getMessage();          
            registrationData.setFailureMessage(mStatusText);
          }
        }
        else
        {
          mStatusCode = response.status;
          mStatusText = response.statusText;          
          registrationData.setFailureMessage(mStatusText);
        }

        return null;
      }

      @Override
      protected void onPostExecute(Void result)
      {
        // Runs on the main thread. After removeListener the result is still stored but nobody is
        // told.
        if (mListener != null)
        {
          mListener.onCompleted(RegistrationRequest.this);
        }
      }
    };

    mTask.execute();
  }

  public void cancel()
  {
    // cancel(false) lets the HTTP call finish, but AsyncTask then skips onPostExecute, so the
    // listener is never notified. The cancelled flag is only set when a task exists.
    if (mTask != null)
    {
      mTask.cancel(false);
      mTask = null;
      
      mIsCancelled = true;
    }
  }
  
  /**
   * Walks the XML as a flat stream and remembers the latest start tag's local name. When text
   * arrives under statusCode, statusText or statusDetailCode, the value is stored. For example,
   * <statusCode>0</statusCode> sets mStatusCode to 0.
   */
  private void processXmlResponse(String response) throws IOException
  {
    try
    {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware(true);
      XmlPullParser xpp = factory.newPullParser();
      xpp.setInput(new StringReader(response));

      int eventType = xpp.getEventType();
      String tag = null;
      while (eventType != XmlPullParser.END_DOCUMENT)
      {
        if (eventType == XmlPullParser.START_TAG)
        {
          tag = xpp.getName();
        }
        else if (eventType == XmlPullParser.END_TAG)
        {
          // Clearing on end tags keeps whitespace between elements from being read as a status
          // value.
          tag = null;
        }
        else if (eventType == XmlPullParser.TEXT)
        {
          if(tag != null)
          {
            //tag == statusCode
            if(tag.equals(STATUS_CODE))
            {
              String statusCode = xpp.getText();
              mStatusCode = Integer.parseInt(statusCode);
            }
            //tag == statusText
            else if(tag.equals(STATUS_TEXT))
            {
              mStatusText = xpp.getText();
            }
            //tag == statusDetailCode
            else if(tag.equals(STATUS_DETAIL_CODE))
            {
              String statusDetailCode = xpp.getText();
              mStatusDetailCode = Integer.parseInt(statusDetailCode);
            }
          }
        }

        eventType = xpp.next();
      }

    }
    catch (XmlPullParserException e)
    {
      Log.e(LOG_TAG, "XmlPullParserException in processXmlResponse, string=" +  response);
      // Rethrown as IOException, so the caller's single catch records the message as the failure
      // text.
      throw new IOException(e.getMessage());
    }

  }
}
