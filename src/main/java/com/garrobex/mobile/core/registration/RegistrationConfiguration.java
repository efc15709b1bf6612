/*
 * Supplies the registration service's base URL and the fixed codes sent with a registration. The
 * email arguments are accepted but never read.
 */
package com.garrobex.mobile.core.registration;

/**
 * The registration service's address and the fixed values RegistrationRequest sends. The address
 * comes from the system property "registration.url" when it is set.
 */
public class RegistrationConfiguration
{
  private static final String REG_URL = "https://api.screenname.garrobex.com/auth/";
  private static final String DEV_ID = "mobilecore";
  private static final String REGISTRATION_TYPE = "mobile";
  private static final String AIM_PROMO_CODE = "aimmobile";
  private static final String PROMO_CODE = "coremobile";

  /**
   * Ends in "/": the method name is appended to it.
   */
  public static String getRegUrl()
  {
    // Read at every call, so setting the property later takes effect at the next call; when the
    // property is unset, the built-in URL is used.
    return System.getProperty("registration.url", REG_URL);
  }

  public static String getDevId()
  {
    // The same developer id on every call.
    return DEV_ID;
  }

  /**
   * The same product for every email.
   */
  public static String getRegistrationType(String email)
  {
    return REGISTRATION_TYPE;
  }

  public static String getAIMPromoCode()
  {
    // Unlike getPromoCode, this one takes no email and always returns the same code.
    return AIM_PROMO_CODE;
  }

  /**
   * The same promo code for every email.
   */
  public static String getPromoCode(String email)
  {
    return PROMO_CODE;
  }
}
