/*
 * Checks how DeviceIDUtil derives and caches a device id, first from the Android ID, then from the
 * Wi-Fi MAC address, then from build fields. It also exercises the JSONUtil read and write
 * helpers, including their defaults for missing keys. Settings and Wi-Fi state come from
 * Robolectric shadows. The cached static fields are cleared through reflection before each
 * derivation so that a fresh value is computed each time.
 */
package com.garrobex.mobile.core.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdsAndJsonTest {

    /**
     * The Robolectric application supplies the content resolver and the Wi-Fi system service.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Produces lowercase hex of the digest of the UTF-8 bytes, zero-padded to twice the digest
     * length so leading zero bytes are kept. SHA-1 gives 40 characters and MD5 gives 32.
     */
    private static String hex(String algorithm, String text) throws Exception {
        byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
        return String.format("%0" + digest.length * 2 + "x", new BigInteger(1, digest));
    }

    private String deviceIdFor(String androidId) {
        // Clears the cached id. Without this, getDeviceId keeps returning the first value it
        // computed, as the step with "other" below shows.
        ReflectionHelpers.setStaticField(DeviceIDUtil.class, "mIdentifier", null);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        return DeviceIDUtil.getDeviceId(context);
    }

    @Test
    public void deviceIdsHashTheAndroidIdOrTheFallbacks() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(wifi);

        // The id is the SHA-1 of a fixed prefix, a slash and the Android ID.
        assertEquals(hex("SHA-1", "mobile.garrobex.com/3f2a9c"), deviceIdFor("3f2a9c"));
        // the cached id stays
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        assertEquals(hex("SHA-1", "mobile.garrobex.com/3f2a9c"), DeviceIDUtil.getDeviceId(context));

        shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
        // When the Android ID equals KNOWN_DUPLICATE_ID, the MAC address is hashed in its place.
        assertEquals(hex("SHA-1", "mobile.garrobex.com/0a:1b:2c:3d:4e:5f"), deviceIdFor(DeviceIDUtil.KNOWN_DUPLICATE_ID));
        shadowOf(wifi).setMacAddress(null);
        // With an empty Android ID and no MAC address, the id falls back to brand, manufacturer
        // and model, joined with no separator.
        assertEquals(hex("SHA-1", "mobile.garrobex.com/" + Build.BRAND + Build.MANUFACTURER + Build.MODEL), deviceIdFor(""));

        shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
        // mDeviceIdInfo is cached in the same way, so it is cleared before the MAC hashes are
        // read.
        ReflectionHelpers.setStaticField(DeviceIDUtil.class, "mDeviceIdInfo", null);
        DeviceIdsInfo info = DeviceIDUtil.getDeviceIdsInfo(context);
        // These hashes cover the bare MAC address, without the prefix used for the device id.
        assertEquals(hex("SHA-1", "0a:1b:2c:3d:4e:5f"), info.getMacSha1());
        assertEquals(hex("MD5", "0a:1b:2c:3d:4e:5f"), info.getMacMd5());
    }

    @Test
    public void jsonHelpers() throws Exception {
        // "b" holds the string "true" and "nul" holds JSON null. They show that the readers
        // convert strings to booleans and treat JSON null like a missing key.
        JSONObject json = new JSONObject("{\"n\":5,\"s\":\"text\",\"nul\":null,\"b\":\"true\",\"t\":1400000000}");
        assertEquals(5, JSONUtil.readInteger(json, "n"));
        // When a key is absent, the value readers return the supplied default, or null if no
        // default is given; readDouble returns NaN instead.
        assertEquals(Integer.valueOf(9), JSONUtil.readIntegerValue(json, "missing", 9));
        assertNull(JSONUtil.readLongValue(json, "missing"));
        assertTrue(JSONUtil.readBoolean(json, "b"));
        assertNull(JSONUtil.readBooleanValue(json, "missing"));
        assertEquals("text", JSONUtil.readStringValue(json, "s"));
        assertNull(JSONUtil.readStringValue(json, "nul"));
        // A null object also yields the default.
        assertEquals("dflt", JSONUtil.readStringValue(null, "s", "dflt"));
        assertTrue(Double.isNaN(JSONUtil.readDouble(json, "missing")));
        // The stored value is in seconds and is multiplied to milliseconds when read.
        assertEquals(new Date(1400000000000L), JSONUtil.readUnixTimestampValue(json, "t"));

        JSONObject out = new JSONObject();
        // Writing truncates to whole seconds: 1400000000999 ms is stored as 1400000000 and read
        // back as 1400000000000 ms.
        assertTrue(JSONUtil.writeUnixTimestampValue(out, "t", new Date(1400000000999L)));
        assertEquals(new Date(1400000000000L), JSONUtil.readUnixTimestampValue(out, "t"));
        // writeDate keeps full milliseconds, unlike the Unix-timestamp form.
        assertTrue(JSONUtil.writeDate(out, "d", new Date(5L)));
        assertEquals(new Date(5L), JSONUtil.readDate(out, "d"));
        // A null value is not written at all, and the call returns false.
        assertFalse(JSONUtil.writeValue(out, "x", (Object) null));
        assertFalse(out.has("x"));

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("a", "1");
        map.put("b", "two");
        // Both the map and the list survive a round trip through JSON text. An empty collection
        // gives "[]" and a null collection gives null.
        assertEquals(map, JSONUtil.jsonObjectToStringsHashMap(new JSONObject(JSONUtil.mapToJSONString(map))));
        assertEquals(Arrays.asList("x", "y"), JSONUtil.jsonArrayToStringsArray(JSONUtil.collectionToJSONArray(Arrays.asList("x", "y"))));
        assertEquals("[]", JSONUtil.collectionToJSONString(Arrays.<String>asList()));
        assertNull(JSONUtil.collectionToJSONString(null));
    }
}
