/*
 * Holder for MAC address SHA-1 and MD5 hex strings, both empty by default.
 */
package com.garrobex.mobile.core.util;

public class DeviceIdsInfo {
	String mMacSha1 = "";
	String mMacMD5 = "";
	
	public String getMacSha1() {
		return mMacSha1;
	}
	
	public String getMacMd5() {
		return mMacMD5;
	}
}
