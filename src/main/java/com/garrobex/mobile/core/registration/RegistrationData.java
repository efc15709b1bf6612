/*
 * Holds the values a user enters during registration, plus the outcome of the last request made
 * with them. It is Parcelable, so the whole object can be handed between Android components: the
 * Parcel constructor and writeToParcel must walk the fields in the same order. The date of birth
 * is kept as three ints with a zero-based month, as Calendar uses. The validation helpers check
 * email format, password length and a minimum age of 13. Failure state is set and cleared only
 * through package-private methods.
 */
package com.garrobex.mobile.core.registration;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistrationData implements Parcelable
{
  private static final int    ACCEPTABLE_AGE = 13;

  /**
   * Parcelable requires this static field, and it rebuilds instances through the private Parcel
   * constructor.
   */
  public static final Parcelable.Creator<RegistrationData> CREATOR       = new Parcelable.Creator<RegistrationData>()
         {
             @Override
             public RegistrationData createFromParcel(Parcel source)
             {
                 return new RegistrationData(source);
             }

             @Override
             public RegistrationData[] newArray(int size)
             {
                 return new RegistrationData[size];
             }
         };

  private String              mFirstName;
  private String              mLastName;
  private String              mMobileNumber;
  private String              mEmail;
  private String              mPassword;
  /**
   * Zero-based like Calendar.MONTH, so January is 0.
   */
  private int                 mDOBMonth;
  private int                 mDOBDay;
  private int                 mDOBYear;
  /**
   * Set together with mFailureMessage by setFailureMessage and cleared by reset.
   */
  private boolean             mIsFailed;
  private String              mFailureMessage;
  private int                 mRegistrationScreenIndex;
  private String              mZipcode;
  private String              mGender;
  private String              mAltEmail;
  private String              mASQId;
  private String              mASQAnswer;
  private boolean             mIsASQAnswerValid;
  private String              mSnsConfirmationUrlParams;

  public RegistrationData()
  {
    Calendar rightNow = Calendar.getInstance();
    // Defaults to the current month and day 14 years ago, so a fresh object already passes
    // isDOBValid.
    mDOBYear = rightNow.get(Calendar.YEAR) - ACCEPTABLE_AGE - 1;
    mDOBMonth = rightNow.get(Calendar.MONTH);
    mDOBDay = rightNow.get(Calendar.DAY_OF_MONTH);
  }

  private RegistrationData(Parcel source)
  {
    // The read order must match writeToParcel field for field. Any insertion or reordering shifts
    // every later value.
    mFirstName = source.readString();
    mLastName = source.readString();
    mMobileNumber = source.readString();
    mEmail = source.readString();
    mPassword = source.readString();
    mDOBMonth = source.readInt();
    mDOBDay = source.readInt();
    mDOBYear = source.readInt();
    // Booleans travel as 1 or 0 ints because they are written that way.
    mIsFailed = (source.readInt() > 0);
    mFailureMessage = source.readString();
    mRegistrationScreenIndex = source.readInt();
    mZipcode = source.readString();
    mGender = source.readString();
    mAltEmail = source.readString();
    mASQId = source.readString();
    mASQAnswer = source.readString();
    mIsASQAnswerValid = (source.readInt() > 0);
    mSnsConfirmationUrlParams = source.readString();
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeString(mFirstName);
    dest.writeString(mLastName);
    dest.writeString(mMobileNumber);
    dest.writeString(mEmail);
    dest.writeString(mPassword);
    dest.writeInt(mDOBMonth);
    dest.writeInt(mDOBDay);
    dest.writeInt(mDOBYear);
    dest.writeInt(mIsFailed ? 1 : 0);
    dest.writeString(mFailureMessage);
    dest.writeInt(mRegistrationScreenIndex);
    dest.writeString(mZipcode);
    dest.writeString(mGender);
    dest.writeString(mAltEmail);
    dest.writeString(mASQId);
    dest.writeString(mASQAnswer);
    dest.writeInt(mIsASQAnswerValid ? 1 : 0);
    dest.writeString(mSnsConfirmationUrlParams);
  }

  /**
   * Clears only the failure state. Every form field is kept, so the same data can be resubmitted.
   */
  void reset()
  {
    mIsFailed = false;
    mFailureMessage = null;
  }

  void setFailureMessage(String msg)
  {
    mIsFailed = true;
    mFailureMessage = msg;
  }

  public boolean succeeded()
  {
    // True before any request has run, and stays true until setFailureMessage is called.
    return !mIsFailed;
  }

  public String getFailureMessage()
  {
    return mFailureMessage;
  }

  public boolean isEmailValid()
  {
    return isValidEmailAddress(mEmail);
  }

  public boolean isPasswordValid()
  {
    return mPassword != null && isPasswordLengthValid();
  }

  public boolean doPasswordsMatch(String retype)
  {
    // Expects a non-null password. A null retype yields false.
    return mPassword.equals(retype);
  }

  public boolean isPasswordLengthValid()
  {
    // The bounds are inclusive: 6 or 16 characters pass, while 5 or 17 fail.
    return mPassword.length() >= 6 && mPassword.length() <= 16;
  }

  public boolean isDOBValid()
  {
    // Both calendars start from the current instant, so only the year, month and day set below
    // differ. A birth date 13 years and one day ago passes, and one day short of 13 years fails.
    Calendar thirteen = Calendar.getInstance();
    thirteen.add(Calendar.YEAR, -ACCEPTABLE_AGE); // set to now minus 13 years
                                                  // exactly.
    Calendar entered = Calendar.getInstance();
    entered.set(Calendar.YEAR, mDOBYear);
    // The zero-based month goes in as is, matching Calendar.MONTH.
    entered.set(Calendar.MONTH, mDOBMonth);
    entered.set(Calendar.DATE, mDOBDay);
    int result = thirteen.compareTo(entered);
    return result >= 0;
  }

  public String getFirstName()
  {
    return mFirstName;
  }

  public void setFirstName(String firstName)
  {
    mFirstName = firstName;
  }

  public String getLastName()
  {
    return mLastName;
  }

  public void setLastName(String lastName)
  {
    mLastName = lastName;
  }

  public String getMobileNumber()
  {
    return mMobileNumber;
  }

  public void setMobileNumber(String mobileNumber)
  {
    mMobileNumber = mobileNumber;
  }

  public String getEmail()
  {
    return mEmail;
  }

  public void setEmail(String email)
  {
    mEmail = email;
  }

  public String getPassword()
  {
    return mPassword;
  }

  public void setPassword(String password)
  {
    mPassword = password;
  }

  public void setDOBYear(int year)
  {
    mDOBYear = year;
  }

  public int getDOBYear()
  {
    return mDOBYear;
  }

  public void setDOBMonth(int month)
  {
    mDOBMonth = month;
  }

  public int getDOBMonth()
  {
    return mDOBMonth;
  }

  public void setDOBDay(int day)
  {
    mDOBDay = day;
  }

  public int getDOBDay()
  {
    return mDOBDay;
  }

  public String getDOBString()
  {
    int year = mDOBYear;
    int month = mDOBMonth;
    int day = mDOBDay;

    // Uses the raw zero-based month. A January 9 birth date gives "0/9/" followed by the year.
    return month + "/" + day + "/" + year;
  }

  public String getDOBStringHumanReadable()
  {
    int year = mDOBYear;
    // Adds one for display, so the same date gives "1/9/" followed by the year.
    int month = mDOBMonth + 1;
    int day = mDOBDay;

    return month + "/" + day + "/" + year;
  }

  public String getFriendlyName()
  {
    // String.format prints a null name as "null", so a missing last name gives "Ann null".
    return String.format("%s %s", mFirstName, mLastName);
  }

  // valid reg ex for email validation.
  private boolean isValidEmailAddress(String emailAddress)
  {
    String expression = "^[\\w\\-](([\\.\\w])*[\\w\\+]+)?@([\\w\\-]+\\.)+[A-Z]{2,}$";
    CharSequence inputStr = emailAddress;
    Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(inputStr);

    return matcher.matches();
  }

  /**
   * Package-private, so only code in the registration package tracks the current screen.
   */
  int getRegstrationScreenIndex()
  {
    return mRegistrationScreenIndex;
  }

  void setRegistrationScreenIndex(int idx)
  {
    mRegistrationScreenIndex = idx;
  }

  public String getZipcode()
  {
    return mZipcode;
  }

  public void setZipcode(String zipcode)
  {
    mZipcode = zipcode;
  }

  public boolean isMale()
  {
    boolean male = false;
    // Only the first character counts: "male" or "M" give true, while "Female", empty or null give
    // false.
    if (mGender != null && mGender.length() > 0)
    {
      char c = mGender.charAt(0);
      if (c == 'm' || c == 'M') male = true;
    }
    return male;
  }

  public String getGender()
  {
    return mGender;
  }

  public void setGender(String gender)
  {
    mGender = gender;
  }

  public String getAltEmail()
  {
    return mAltEmail;
  }

  public void setAltEmail(String altEmail)
  {
    mAltEmail = altEmail;
  }

  public String getASQId()
  {
    return mASQId;
  }

  public void setASQId(String id)
  {
    mASQId = id;
  }

  public String getASQAnswer()
  {
    return mASQAnswer;
  }

  public void setASQAnswer(String answer)
  {
    mASQAnswer = answer;
  }

  public boolean isASQAnswerValid()
  {
    // Stored as set by the caller and not computed from mASQAnswer here.
    return mIsASQAnswerValid;
  }

  public void setIsASQAnswerValid(boolean isValid)
  {
    mIsASQAnswerValid = isValid;
  }

  public String getSnsConfirmationUrlParams() {
    return mSnsConfirmationUrlParams;
  }

  public void setSnsConfirmationUrlParams(String snsConfirmationUrlParams) {
    this.mSnsConfirmationUrlParams = snsConfirmationUrlParams;
  }
}
