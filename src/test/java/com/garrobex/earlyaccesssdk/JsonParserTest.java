/*
 * Checks that JsonParser.parseJsonStr reads the expiry fields only from a statusCode 200 answer,
 * and that any other status or unparsable text gives an empty AppInfo instead of an exception.
 */
package com.garrobex.earlyaccesssdk;

import static org.junit.Assert.*;

import org.junit.Test;

public class JsonParserTest {

    @Test
    public void readsTheExpiryAnswer() {
        JsonParser.AppInfo expired = JsonParser.parseJsonStr("{\"response\":{\"statusCode\":200,\"data\":"
                + "{\"isExpired\":true,\"downloadUrl\":\"http://dl/app\",\"expirationMessage\":\"Update now\"}}}");
        assertTrue(expired.isExpired);
        assertEquals("http://dl/app", expired.downloadUrl);
        assertEquals("Update now", expired.expirationMessage);

        // downloadUrl and expirationMessage are missing from this answer, and only isExpired is
        // checked.
        JsonParser.AppInfo current = JsonParser.parseJsonStr("{\"response\":{\"statusCode\":200,\"data\":{\"isExpired\":false}}}");
        assertFalse(current.isExpired);
    }

    @Test
    public void otherStatusOrMalformedGivesAnEmptyAnswer() {
        // Status 500 carries isExpired true, yet the result is false with a null URL, so the data
        // block is read only with status 200.
        JsonParser.AppInfo refused = JsonParser.parseJsonStr("{\"response\":{\"statusCode\":500,\"data\":{\"isExpired\":true}}}");
        assertFalse(refused.isExpired);
        assertNull(refused.downloadUrl);

        // The input is not JSON, yet the call returns an AppInfo with default fields, so the parse
        // failure is absorbed inside parseJsonStr.
        JsonParser.AppInfo malformed = JsonParser.parseJsonStr("not json");
        assertFalse(malformed.isExpired);
        assertNull(malformed.expirationMessage);
    }
}
