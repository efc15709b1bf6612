/*
 * Checks the lines MetricHelper writes to the log under its tag, read back through Robolectric's
 * ShadowLog.
 */
package com.garrobex.mini.lib.metrics;

import static org.junit.Assert.*;

import com.garrobex.mini.lib.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MetricHelperTest {

    /**
     * Only messages logged under MetricHelper.TAG, in the order they were logged.
     */
    private static List<String> records() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MetricHelper.TAG)) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void anEventIsRecordedWithTheDeviceData() {
        MetricHelper.trackEvent("card type", "video");

        String line = records().get(0);
        assertTrue(line, line.startsWith("event [card type=video] device="));
        // The device field must be 40 lowercase hex digits, and the line must end with app=1.0.
        assertTrue(line, line.matches(".* device=[0-9a-f]{40} os=\\S+ model=\\S+ screen=\\d+x\\d+ lang=\\S+ app=1.0"));
    }

    @Test
    public void aVisibleActivityOpensAndClosesASession() {
        // setup runs the activity through resume and stop then hides it, so exactly one session
        // start and one end are expected, in that order.
        Robolectric.buildActivity(BaseActivity.class).setup().stop();

        List<String> lines = records();
        assertTrue(lines.get(0), lines.get(0).startsWith("session start [BaseActivity]"));
        assertTrue(lines.get(1), lines.get(1).startsWith("session end [BaseActivity after "));
    }
}
