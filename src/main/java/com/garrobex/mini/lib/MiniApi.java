package com.garrobex.mini.lib;

/**
 * The feed server's API base.
 */
public class MiniApi {
    /** The feed base URL, ending in "/"; MiniApplication sets it from the environment setting. */
    public static String ENV_URL_PREFIX;
}
