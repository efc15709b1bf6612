/*
 * Checks MiniApplication's per-card notification counting with its foreground listener, and that
 * StaticUtils still loads typefaces after its caches are cleaned up.
 */
package com.garrobex.mini.lib;

import static org.junit.Assert.*;

import com.garrobex.mini.lib.model.INotificationListener;
import com.garrobex.mini.lib.utils.StaticUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiniApplicationTest {

    @Test
    public void pushesAreCountedOncePerCardAndShownInTheForeground() {
        MiniApplication app = (MiniApplication) RuntimeEnvironment.getApplication();
        // Starts at -1 so a listener that never ran fails the count check.
        final int[] shown = {-1};
        app.setNotificationListener(new INotificationListener() {
            @Override
            public void showForeGroundNotification(int count) {
                shown[0] = count;
            }
        });

        assertFalse(app.setNotification("News", "First", "card-1"));
        assertFalse(app.setNotification("News", "Second", "card-2"));
        // A card id seen before makes setNotification return true without adding to the count, so
        // three calls over two ids leave it at 2.
        assertTrue(app.setNotification("News", "First again", "card-1"));
        app.sendForegroundNotification();
        assertEquals(2, shown[0]);

        app.clearNotifications();
        assertEquals(0, app.getNotificationsCount());
    }

    @Test
    public void typefacesStillLoadAfterTheCachesAreCleanedUp() {
        assertNotNull(StaticUtils.getTypeface("Roboto-Regular.ttf"));
        StaticUtils.cleanUp();
        // After cleanUp the font must be loaded again rather than taken from a cleared cache.
        assertNotNull(StaticUtils.getTypeface("Roboto-Regular.ttf"));
    }
}
