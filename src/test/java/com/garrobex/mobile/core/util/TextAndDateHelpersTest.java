/*
 * Pins down the edge cases of StringUtil's parsing, comparison, formatting and HTML-stripping
 * helpers, and of DateUtil's XML and short-date formats. The last test runs format-then-parse from
 * four threads at once. It shows that the date helpers return exact round trips when called
 * concurrently.
 */
package com.garrobex.mobile.core.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class TextAndDateHelpersTest {

    @Test
    public void stringHelpers() {
        // split keeps empty fields, including a trailing one. It returns a single empty field for
        // "" and null for null.
        assertArrayEquals(new String[] {"a", "", "b"}, StringUtil.split("a,,b", ','));
        assertNull(StringUtil.split(null, ','));
        assertArrayEquals(new String[] {"a", ""}, StringUtil.split("a,", ','));
        assertArrayEquals(new String[] {""}, StringUtil.split("", ','));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", StringUtil.oldStringToMD5("a"));
        // The literal text "null" is treated like a null string.
        assertEquals("", StringUtil.nonNullString("null"));
        // Two nulls do not count as equal here, unlike Objects.equals.
        assertFalse(StringUtil.equals(null, null));
        assertTrue(StringUtil.equalsIgnoreCase("Mini", "mINI"));
        // optInt falls back to the default on unparsable text; optIntNonZero also falls back when
        // the text parses to 0.
        assertEquals(7, StringUtil.optInt("x", 7));
        assertEquals(7, StringUtil.optIntNonZero("0", 7));
        // " 5" gives 0, so a leading space makes the parse fail rather than being trimmed.
        assertEquals(0, StringUtil.stringToInt(" 5"));
        assertEquals(1234567890123L, StringUtil.stringToLong("1234567890123"));
        assertEquals("<a href=\"http://u\">text</a>", StringUtil.makeLink("text", "http://u"));
        // A null URL returns the bare text, while empty text returns null.
        assertEquals("text", StringUtil.makeLink("text", null));
        assertNull(StringUtil.makeLink("", "http://u"));
        assertTrue(StringUtil.isValidEmailAddress("first.last@mail.example.com"));
        assertFalse(StringUtil.isValidEmailAddress("no-at-sign.com"));
        // The last URL in the text wins, and a URL embedded after another URL's path is found as a
        // separate one.
        assertEquals("http://b.example/x", StringUtil.extractLastURL("see http://a.example and http://b.example/x"));
        assertEquals("https://b.example/x", StringUtil.extractLastURL("http://a.example/resize/https://b.example/x"));
        // Consecutive spaces produce no extra initial, and the initials are upper-cased.
        assertEquals("AL", StringUtil.getInitials("ada  lovelace"));
        // extractTags removes the listed tags together with their content.
        // extractTagsUnlessContain keeps a tag whose content includes the given text.
        assertEquals("ab", StringUtil.extractTags("a<div>x</div>b", "div|iframe"));
        assertEquals("a<div>IqApps</div>b", StringUtil.extractTagsUnlessContain("a<div>IqApps</div><iframe>y</iframe>b", "div|iframe", "IqApps"));
        assertEquals("expired", StringUtil.formatTimeRemaining(new Date(System.currentTimeMillis() - 1000)));
        // 30 hours ahead gives "1 days", so days are whole days rounded down. 90 minutes ahead
        // gives "1 hours"; the extra 5 s keeps the gap above 90 minutes while the call runs.
        assertEquals("1 days left", StringUtil.formatTimeRemaining(new Date(System.currentTimeMillis() + 30 * 3600 * 1000L)));
        assertEquals("1 hours left", StringUtil.formatTimeRemaining(new Date(System.currentTimeMillis() + 90 * 60 * 1000L + 5000)));
    }

    @Test
    public void dateHelpers() {
        Date d = DateUtil.parseXmlDateTime("2014-03-05T10:00:00Z");
        // The exact epoch value holds whatever the default time zone, so the trailing Z is read as
        // UTC and formatting writes UTC back.
        assertEquals(1394013600000L, d.getTime());
        assertEquals("2014-03-05T10:00:00Z", DateUtil.formatXmlDateTime(d));
        // Unparseable input gives null rather than an exception.
        assertNull(DateUtil.parseXmlDateTime("yesterday"));
        assertEquals("2014-03-05", DateUtil.formatShortDate(DateUtil.parseShortDate("2014-03-05")));
        assertEquals("", DateUtil.formatShortDate(null));
        // formatStringToDate rewrites the short form as a full month name with a zero-padded day,
        // and returns unparseable input unchanged.
        assertEquals("March 05, 2014", DateUtil.formatStringToDate("2014-03-05"));
        assertEquals("soon", DateUtil.formatStringToDate("soon"));
        Date later = new Date(d.getTime() + 1);
        // max returns one of its own arguments, not a new Date, and skips a null.
        assertSame(later, DateUtil.max(d, later));
        assertSame(d, DateUtil.max(d, null));
        // compare ranks null before any date.
        assertEquals(-1, DateUtil.compare(null, later));
        assertEquals(1, DateUtil.compare(later, d));
    }

    @Test
    public void datesOnSeveralThreadsAtOnce() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> runs = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            // The threads start 400 days apart and each steps by 61 s, so each thread's 2000 dates
            // span about 34 hours (2000 × 61 s ≈ 122000 s).
            final long base = 1394013600000L + t * 400 * 86400000L;
            runs.add(pool.submit(() -> {
                for (int i = 0; i < 2000; i++) {
                    Date d = new Date(base + i * 61000L);
                    // Every instant is a whole second, so an exact round trip is expected. Any
                    // mismatch ends that thread's run with false.
                    if (!d.equals(DateUtil.parseXmlDateTime(DateUtil.formatXmlDateTime(d)))) return false;
                }
                return true;
            }));
        }
        // get waits for each worker and rethrows any exception it hit, so a crash fails the run as
        // well as a false result.
        for (Future<Boolean> run : runs) assertTrue(run.get());
        pool.shutdown();
    }
}
