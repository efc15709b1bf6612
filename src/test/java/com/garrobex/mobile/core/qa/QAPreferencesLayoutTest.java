/*
 * Checks that the QA preferences layout keeps one boolean in the default SharedPreferences and
 * tells its listener of every change, whether the checkbox or the row around it is clicked.
 */
package com.garrobex.mobile.core.qa;

import static org.junit.Assert.*;

import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.garrobex.mobile.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QAPreferencesLayoutTest {

    @Test
    public void checkboxAndRowStoreThePreferenceAndTellTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        QAPreferencesLayout layout = new QAPreferencesLayout(app);
        List<Boolean> told = new ArrayList<>();
        // Every call must carry the ad-manifest key; told records each value in order.
        layout.setOnPrefChangedListener((key, value) -> {
            assertEquals(QAPreferencesConstants.QA_PREFERENCES_USE_QAADMANIFEST, key);
            told.add(value);
        });
        CheckBox box = (CheckBox) layout.findViewById(R.id.adManifestcheckBox);

        box.performClick();
        // The default given to getBoolean is the opposite of the expected value, so the check
        // fails unless the value was really written.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("qapreferences_use_qaadmanifest", false));
        // A new layout reads the stored value when it is built.
        assertTrue(new QAPreferencesLayout(app).<CheckBox>findViewById(R.id.adManifestcheckBox).isChecked());

        // Clicking the row toggles the same checkbox, here back to false.
        layout.findViewById(R.id.qaPrefsContainer).performClick();
        assertFalse(box.isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("qapreferences_use_qaadmanifest", true));
        assertEquals(java.util.Arrays.asList(true, false), told);
    }
}
