/*
 * Checks the rate-app dialog fragment. Its message names the app, the rate button starts the store
 * and dismisses, cancel only dismisses, and the title and message survive the activity being
 * recreated.
 */
package com.garrobex.mobile.core.ratethisapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.garrobex.mobile.uicore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RateAppDialogTest {

    private Dialog show(FragmentActivity activity) {
        RateAppDialog dialog = new RateAppDialog(activity, "Rate Mini", "Mini");
        dialog.show(activity.getSupportFragmentManager(), "rate");
        // show only queues the fragment transaction; running it now makes getDialog return the
        // created dialog.
        activity.getSupportFragmentManager().executePendingTransactions();
        return dialog.getDialog();
    }

    @Test
    public void rateOpensTheMarketAndCancelDismisses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the app's own start (MiniApplication asking for its sync account) is not this test's
        shadowOf(activity).clearNextStartedActivities();

        Dialog dialog = show(activity);
        assertEquals(activity.getString(R.string.rateapp_dialog_message, "Mini"),
                ((TextView) dialog.findViewById(R.id.rate_label)).getText().toString());
        dialog.findViewById(R.id.rateapp_button).performClick();
        // Rate starts an activity whose data is the store page for the app's own package, then
        // closes the dialog.
        assertEquals("market://details?id=com.garrobex.mini.lib", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        dialog = show(activity);
        dialog.findViewById(R.id.rateapp_cancel_button).performClick();
        assertFalse(dialog.isShowing());
        // Cancel starts nothing, so no started activity is left to read.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // turned while shown, it comes back with its title and message
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        show(controller.get());
        // A fragment restored after recreate is built without the constructor's arguments, so the
        // title and message have to be kept across it; the fragment is found again by its tag.
        controller.recreate();
        dialog = ((RateAppDialog) controller.get().getSupportFragmentManager().findFragmentByTag("rate")).getDialog();
        assertEquals("Rate Mini", shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.rateapp_dialog_message, "Mini"),
                ((TextView) dialog.findViewById(R.id.rate_label)).getText().toString());
    }
}
