/*
 * Null-tolerant helpers for reading and writing org.json values. Readers return a default when the
 * object is null. The primitive readers fall back to the opt methods' results, while the boxed
 * Value readers first check has(), so a missing key gives null or the caller's default. Writers
 * return whether the put succeeded; they refuse a null object, key or reference value and swallow
 * exceptions. Timestamps go either as Unix seconds or as milliseconds, and string collections and
 * maps convert to and from JSON arrays and objects.
 */
package com.garrobex.mobile.core.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {

    /**
     * Scale between Unix seconds and Date milliseconds.
     */
    private static final int THOUSAND_MILLISECONDS = 1000;

    /**
     * Missing keys, and values that are neither booleans nor the text true or false, read as
     * false.
     */
    public static boolean readBoolean(final JSONObject json, final String key) {
        boolean res = false;

        if (json != null) {
            res = json.optBoolean(key);
        }
        return res;
    }

    public static Boolean readBooleanValue(final JSONObject json, final String key) {
        Boolean res = null;

        // has() is also true for an explicit JSON null, which then yields false rather than null.
        if ((json != null) && (json.has(key))) {
            res = json.optBoolean(key);
        }
        return res;
    }

    /**
     * optInt truncates doubles and parses numeric strings; anything else, or a missing key, gives
     * 0.
     */
    public static int readInteger(final JSONObject json, final String key) {
        int res = 0;

        if (json != null) {
            res = json.optInt(key);
        }
        return res;
    }

    public static Integer readIntegerValue(final JSONObject json, final String key,
            final Integer defaultValue) {
        // defaultValue applies only when json is null or lacks the key; a present but non-numeric
        // value gives 0.
        Integer res = defaultValue;

        if ((json != null) && (json.has(key))) {
            res = json.optInt(key);
        }
        return res;
    }

    public static Integer readIntegerValue(final JSONObject json, final String key) {
        return readIntegerValue(json, key, null);
    }

    public static long readLong(final JSONObject json, final String key) {
        long res = 0;

        if (json != null) {
            res = json.optLong(key);
        }
        return res;
    }

    public static Long readLongValue(final JSONObject json, final String key) {
        Long res = null;

        if ((json != null) && (json.has(key))) {
            res = json.optLong(key);
        }
        return res;
    }

    /**
     * optDouble returns NaN for a missing or non-numeric key, so 0.0 comes back only when json
     * itself is null.
     */
    public static double readDouble(final JSONObject json, final String key) {
        double res = 0.0;

        if (json != null) {
            res = json.optDouble(key);
        }
        return res;
    }

    public static Double readDoubleValue(final JSONObject json, final String key) {
        Double res = null;

        if ((json != null) && json.has(key)) {
            // A present non-numeric value yields NaN here rather than null.
            res = json.optDouble(key);
        }
        return res;
    }

    public static String readStringValue(final JSONObject json, final String key) {
        return readStringValue(json, key, null);
    }

    public static String readStringValue(final JSONObject json, final String key,
            final String defaultValue) {
        // defaultValue is returned only when json is null. For an existing object, a missing key
        // gives null, since optString is handed null as its fallback.
        String res = defaultValue;

        if (json != null) {
            res = json.optString(key, null);

            // optString renders JSON null as the text null, so this step turns it, and a literal
            // string "null", back into a Java null.
            if ((res != null) && (res.equals("null"))) {
                res = null;
            }
        }
        return res;
    }

    public static JSONArray readJSONArray(final JSONObject json, final String key) {
        JSONArray res = null;

        if (json != null) {
            res = json.optJSONArray(key);
        }
        return res;
    }

    public static JSONObject readJSONObject(final JSONObject json, final String key) {
        JSONObject res = null;

        if (json != null) {
            res = json.optJSONObject(key);
        }
        return res;
    }

    public static Date readShortDateValue(final JSONObject json, final String key) {
        // Expects yyyy-MM-dd, parsed in the Zulu zone; DateUtil returns null for a missing, empty
        // or unparseable value.
        return DateUtil.parseShortDate(readStringValue(json, key));
    }

    /**
     * Read a Unix timestamp expressed in seconds
     */
    public static Date readUnixTimestampValue(final JSONObject json, final String key) {
        Date res = null;

        if ((json != null) && (json.has(key))) {
            long timestamp = json.optLong(key);
            // Zero or negative seconds give null. For example, 1500 becomes a Date 1,500,000 ms
            // after the epoch; the int constant times the long is long multiplication, so large
            // values do not wrap at int range.
            if (timestamp > 0) {
                res = new Date(THOUSAND_MILLISECONDS * timestamp);
            }
        }
        return res;
    }

    public static BigDecimal readBigDecimalValue(final JSONObject json, final String key) {
        BigDecimal res = null;

        if ((json != null) && (json.has(key))) {
            // The double constructor keeps the exact binary expansion, so 0.1 becomes
            // 0.1000000000000000055511151231257827021181583404541015625. A present non-numeric
            // value gives NaN, which BigDecimal rejects with NumberFormatException.
            res = new BigDecimal(json.optDouble(key));
        }
        return res;
    }

    public static boolean writeValue(final JSONObject json, final String key, final Object val) {
        boolean res = false;

        if ((json != null) && (key != null) && (val != null)) {
            try {
                // A JSONException, for example from a NaN or infinite Double, is caught and
                // reported as false.
                json.put(key, val);
                res = true;
            } catch (Exception e) {
                // TODO: Log error
            }
        }
        return res;
    }

    public static boolean writeValue(final JSONObject json, final String key, final long val) {
        boolean res = false;

        // The primitive overloads only require json and key, since the value cannot be null.
        if ((json != null) && (key != null)) {
            try {
                json.put(key, val);
                res = true;
            } catch (Exception e) {
                // TODO: Log error
            }
        }
        return res;
    }

    public static boolean writeValue(final JSONObject json, final String key, final int val) {
        boolean res = false;

        if ((json != null) && (key != null)) {
            try {
                json.put(key, val);
                res = true;
            } catch (Exception e) {
                // TODO: Log error
            }
        }
        return res;
    }

    public static boolean writeValue(final JSONObject json, final String key, final boolean val) {
        boolean res = false;

        if ((json != null) && (key != null)) {
            try {
                json.put(key, val);
                res = true;
            } catch (Exception e) {
                // TODO: Log error
            }
        }
        return res;
    }

    /**
     * Write a Unix timestamp expressed in seconds
     */
    public static boolean writeUnixTimestampValue(final JSONObject json, final String key,
            final Date date) {
        boolean res = false;

        if ((json != null) && (key != null) && (date != null)) {
            try {
                // Integer division truncates toward zero, so 1,999 ms stores 1 and -1,999 ms
                // stores -1.
                json.put(key, date.getTime() / THOUSAND_MILLISECONDS);
                res = true;
            } catch (Exception e) {
                // TODO: Log error
            }
        }
        return res;
    }

    /**
     * Write a timestamp in milliseconds
     */
    public static boolean writeDate(final JSONObject json, final String key, final Date date) {
        boolean res = false;

        if ((json != null) && (key != null) && (date != null)) {
            try {
                json.put(key, date.getTime());
                res = true;
            } catch (Exception e) {
                // TODO: Log error
            }
        }
        return res;
    }

    /**
     * Read a timestamp in milliseconds
     */
    public static Date readDate(final JSONObject json, final String key) {
        Date res = null;

        if ((json != null) && (key != null)) {
            try {
                // optLong gives 0 for a missing or non-numeric key. The positive check turns that
                // into null, as it does any date at or before the epoch.
                long timestamp = json.optLong(key);

                if (timestamp > 0) {
                    res = new Date(timestamp);
                }

            } catch (Exception e) {
                // TODO: Log error
            }
        }
        return res;
    }

    public static String collectionToJSONString(final Collection<String> collection) {
        // A null collection gives null, and an empty one gives the text [].
        String res = null;
        JSONArray jsonArray = collectionToJSONArray(collection);

        if (jsonArray != null) {
            res = jsonArray.toString();
        }
        return res;
    }

    public static JSONArray collectionToJSONArray(final Collection<String> collection) {
        JSONArray jsonArray = null;

        if (collection != null) {
            jsonArray = new JSONArray();

            Iterator<String> itr = collection.iterator();
            while (itr.hasNext()) {
                String str = itr.next();
                jsonArray.put(str);
            }
        }

        return jsonArray;
    }

    public static ArrayList<String> jsonArrayToStringsArray(final JSONArray jsonArray) {
        ArrayList<String> array = null;

        if (jsonArray != null) {
            array = new ArrayList<String>();

            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                // optString gives text for each slot, so nested arrays or objects arrive as their
                // JSON text and JSON null arrives as the word null.
                String str = jsonArray.optString(i);
                if (str != null) {
                    array.add(str);
                }
            }
        }

        return array;
    }

    public static HashMap<String, String> jsonObjectToStringsHashMap(final JSONObject jsonMeta) {
        HashMap<String, String> res = null;

        if (jsonMeta != null) {
            res = new HashMap<String, String>();

            Iterator<?> itr = jsonMeta.keys();
            while (itr.hasNext()) {
                String key = itr.next().toString();
                // Values are stored as text, with nested objects serialised. Entries whose key is
                // empty are skipped.
                String value = jsonMeta.optString(key);
                if (!StringUtil.isNullOrEmpty(key)) {
                    res.put(key, value);
                }
            }
        }
        return res;
    }

    public static String mapToJSONString(final HashMap<String, String> map) {
        String res = null;
        JSONObject jsonObject = mapToJSONObject(map);

        if (jsonObject != null) {
            res = jsonObject.toString();
        }
        return res;
    }

    public static JSONObject mapToJSONObject(final HashMap<String, String> map) {
        // A null map gives null, and an empty map gives an empty object.
        JSONObject res = null;

        if (map != null) {
            res = new JSONObject();

            Set<String> keySet = map.keySet();
            if (keySet != null) {
                Iterator<String> itr = keySet.iterator();
                if (itr != null) {
                    while (itr.hasNext()) {
                        String key = itr.next();
                        String value = map.get(key);

                        try {
                            // JSONObject.put removes the key when the value is null, so null map
                            // values produce no entry. A null key throws, and that entry is
                            // skipped.
                            res.put(key, value);
                        } catch (Exception e) {
                            // TODO: log errors
                        }
                    }
                }
            }
        }
        return res;
    }

}
