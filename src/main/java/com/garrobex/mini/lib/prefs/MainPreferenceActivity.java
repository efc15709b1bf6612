/*
 * Builds the settings screen from two preference XML files and trims it according to boolean
 * resource flags. It then attaches listeners that keep summaries current, link the notification
 * and sound checkboxes, open the legal pages in CardReaderActivity and start the feedback flow.
 * Feedback goes through the CustomIntentChooser singleton: a tap sets isDialogOpen and shows the
 * chooser, and the chosen email app arrives in resultCall, which builds the message. isDialogOpen
 * is saved across recreation so the chooser is shown again, and onDestroy closes it. Changing the
 * server environment needs a confirmation dialog, after which the activity returns result 100 and
 * finishes.
 */
package com.garrobex.mini.lib.prefs;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;

import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.metrics.MetricHelper;
import com.garrobex.mini.lib.metrics.MetricsCloudApplication;
import com.garrobex.mini.lib.ui.CardReaderActivity;
import com.garrobex.mini.lib.utils.Connectivity;
import com.garrobex.mini.lib.utils.StorageUtils;
import com.garrobex.mini.lib.utils.UtilityMethods;
import com.garrobex.mini.lib.widget.CustomIntentChooser;

public class MainPreferenceActivity extends PreferenceActivity implements CustomIntentChooser.IChooser {

    /**
     * Counts taps on the version entry; nothing in this class resets it, so once it reaches 2
     * every later tap shows the dialog again.
     */
    int clickCount = 0;
    /**
     * True from a feedback tap until resultCall runs; it is saved in onSaveInstanceState so that a
     * recreated activity reopens the chooser.
     */
    private boolean isDialogOpen = false;

    @TargetApi(14)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; tablets leave the orientation to the system.
        if (!UtilityMethods.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        MetricHelper.trackPageView("Settings");
        // Both files feed one preference screen, and every findPreference call below relies on
        // keys defined in them; a key missing from them makes that lookup return null, and the
        // call that follows throws.
        addPreferencesFromResource(R.xml.preferences_general);
        addPreferencesFromResource(R.xml.preferences_other);

        // The action bar getters exist only from API 14, which matches the @TargetApi annotation
        // on this method.
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            getActionBar().setLogo(R.drawable.ic_launcher);
            getActionBar().setDisplayShowTitleEnabled(true);
        }

        //if BB10 don't show more apps
        boolean isBB10 = getResources().getBoolean(R.bool.bool_bb10_settings);
        // The more-apps entry is found by using its title string resource as the key, and it is
        // removed from category_pref1 when the flag is set.
        if (isBB10) {
            MoreAppsPreference morePref = (MoreAppsPreference) findPreference(getResources().getString(R.string.prefMoreAppsTitle));
            PreferenceCategory catPref = (PreferenceCategory) findPreference("category_pref1");
            catPref.removePreference(morePref);
        }

        //remove the notification category if configured
        boolean removePN = getResources().getBoolean(R.bool.bool_remove_notification);
        // The listener is wired only when the category stays, because
        // setNotificationsClickListener looks its checkboxes up again, and they are gone once the
        // category is removed.
        if (removePN) {
            PreferenceScreen pScreen = (PreferenceScreen) findPreference("pref_screen");
            PreferenceCategory catPN = (PreferenceCategory) findPreference("category_pref0");
            pScreen.removePreference(catPN);
        } else {
            setNotificationsClickListener(R.string.prefPushNotificationKey);
        }

        //remove the rate me preference if configured
        boolean removeRM = getResources().getBoolean(R.bool.bool_remove_rateme);
        if (removeRM) {
            Preference morePref = findPreference(getResources().getString(R.string.prefRateAppTitle));
            PreferenceCategory catPref = (PreferenceCategory) findPreference("category_pref");
            catPref.removePreference(morePref);
        }


        setFeedbackClickListener(R.string.prefFeedbackKey);
        setListPreferenceSummaryListener(R.string.videoKey);
        // The environment list receives the QA flag and removes itself from category_pref when the
        // flag is false.
        setListPreferenceSummaryListener(R.string.envConfigKey, getResources().getBoolean(R.bool.bool_qa_settings));
        setEULAClickListener(R.string.prefEULATitle);
        setPrivacyPolicyClickListener((R.string.prefPolicyTitle));
        setVersion(R.string.prefVersionTitle);

        Connectivity.isPhoneOnlineToast(MainPreferenceActivity.this);


        // After recreation, the saved flag reopens the email chooser, with this activity as both
        // the host and the IChooser that receives resultCall.
        if (savedInstanceState != null) {
            isDialogOpen = savedInstanceState.getBoolean("isDialogOpen");
            if (isDialogOpen)
                CustomIntentChooser.getInstance().showDialog(this, this, CustomIntentChooser.INTENT_EMAIL);
        }


    }

    // Easter egg: tapping the version entry shows a dialog
    private void setVersion(int resKey) {
        Preference pref = findPreference(getResources().getString(R.string.prefVersionKey));
        // The entry's summary shows the app version.
        pref.setSummary(UtilityMethods.getAppVersion(this));
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                clickCount++;
                // The first tap raises clickCount to 1 and shows nothing; the second makes it 2
                // and inflates dialog_fun into a cancelable dialog whose OK button only dismisses
                // it.
                if (clickCount >= 2) {
                    LayoutInflater inflater = MainPreferenceActivity.this.getLayoutInflater();
                    View v = inflater.inflate(R.layout.dialog_fun, null);
                    new AlertDialog.Builder(MainPreferenceActivity.this).setTitle("Mastermind").setView(v)
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).show();
                }

                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    private void setFeedbackClickListener(int resKey) {
        Preference pref = findPreference(getResources().getString(resKey));
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Set before the chooser is shown, so that a configuration change while it is up
                // restores it from onCreate.
                isDialogOpen = true;
                CustomIntentChooser.getInstance().showDialog(MainPreferenceActivity.this, MainPreferenceActivity.this, CustomIntentChooser.INTENT_EMAIL);

                return true;
            }
        });
    }

    private void setEULAClickListener(int resKey) {
        Preference pref = findPreference(getResources().getString(resKey));
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                MetricHelper.trackEvent("clicks license agreement");
                Intent intent = new Intent(MainPreferenceActivity.this, CardReaderActivity.class);
                // The page address is carried as the intent's action rather than its data; the
                // privacy policy entry below follows the same pattern.
                intent.setAction("http://legal.example/mobileEULA");
                startActivity(intent);
                // Called right after startActivity so the new screen slides in from the left while
                // this one stays under it with the hold animation.
                overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
                return true;
            }
        });
    }

    private void setPrivacyPolicyClickListener(int resKey) {
        Preference pref = findPreference(getResources().getString(resKey));
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(MainPreferenceActivity.this, CardReaderActivity.class);
                intent.setAction("http://privacy.example");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
                return true;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Metrics sessions follow visibility, with each start here matched by the stop in onStop.
        MetricsCloudApplication.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MetricsCloudApplication.stop(this);
    }


    /**
     * Shows the current entry of the list preference as its summary and
     * updates it whenever the preference changes.
     *
     * @param listPreference the listPreferenceKey
     */
    private void setListPreferenceSummaryListener(int listPreference) {
        ListPreference lPref = (ListPreference) findPreference(getResources().getString(listPreference));
        // getEntry returns null when the stored value matches no entry; "".equals(null) is false,
        // so setSummary then receives null.
        CharSequence v = lPref.getEntry();
        if (!"".equals(v)) {
            lPref.setSummary(v);
        }
        lPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            // Sets the value first so that getEntry returns the new label for the summary;
            // returning true also lets the framework store it. Every list using this overload logs
            // the video event, and here only videoKey uses it.
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                String v = (String) newValue;
                if (v != null) {
                    ((ListPreference) preference).setValue(newValue.toString());
                    CharSequence video = ((ListPreference) preference).getEntry();
                    MetricHelper.trackEvent("clicks video display", video.toString());
                    preference.setSummary(video);

                }
                return true;
            }
        });

    }


    private void setListPreferenceSummaryListener(int listPreference, boolean fromBuild) {
        final ListPreference lPref = (ListPreference) findPreference(getResources().getString(listPreference));
        // When the build flag is false, the list is removed from category_pref and no listener is
        // attached.
        if (!fromBuild) {
            PreferenceCategory catPref = (PreferenceCategory) findPreference("category_pref");
            catPref.removePreference(lPref);
        } else {
            CharSequence v = lPref.getEntry();
            if (!"".equals(v)) {
                lPref.setSummary(v);
            }
            lPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {

                    // The change is held back behind a non-cancelable Yes/No dialog; the listener
                    // returns false, so the stored value stays the same unless Yes is tapped.
                    AlertDialog alertBox = new AlertDialog.Builder(MainPreferenceActivity.this).create();
                    alertBox.setTitle(getResources().getString(R.string.server_env_settings_title));
                    alertBox.setMessage(getResources().getString(R.string.server_env_settings_msg));
                    alertBox.setCancelable(false);
                    alertBox.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Yes clears the stored firstTime flag, saves the new
                                    // environment, updates the summary, then sets result code 100
                                    // and finishes; this is the only place in the class that sets
                                    // a result.
                                    StorageUtils.setPreference(
                                            "firstTime", false,
                                            StorageUtils.PREF_TYPE_BOOL);
                                    ((ListPreference) preference).setValue(newValue
                                            .toString());
                                    preference.setSummary(((ListPreference) preference)
                                            .getEntry());
                                    setResult(100);
                                    finish();

                                }
                            });
                    alertBox.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // No only dismisses the dialog, leaving the old environment
                                    // selected.
                                    dialog.dismiss();

                                }
                            });
                    alertBox.setIcon(android.R.drawable.ic_dialog_alert);
                    alertBox.show();
                    // "Yes" stores the value itself; until then the old environment stays
                    return false;
                }
            });
        }
    }


    public void setNotificationsClickListener(int pushNotificationKey) {
        CheckBoxPreference nPref = (CheckBoxPreference) findPreference(getResources().getString(pushNotificationKey));
        // The sound checkbox starts disabled when notifications are off, so the two match on first
        // display.
        if (!nPref.isChecked()) {
            CheckBoxPreference sPref = (CheckBoxPreference) findPreference(getResources().getString(R.string.prefNotificationSoundKey));
            sPref.setEnabled(false);
        }

        nPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                // Turning notifications on enables and checks the sound checkbox; turning them off
                // unchecks it before disabling it, leaving sound unchecked and disabled.
                if (newValue instanceof Boolean) {
                    boolean checked = ((Boolean) newValue).booleanValue();
                    CheckBoxPreference sPref = (CheckBoxPreference) findPreference(getResources().getString(R.string.prefNotificationSoundKey));
                    if (checked) {
                        sPref.setEnabled(true);
                        sPref.setChecked(true);

                    } else {
                        sPref.setChecked(false);
                        sPref.setEnabled(false);
                    }

                }
                // Returning true lets the notification checkbox store its new value.
                return true;
            }
        });
    }


    @Override
    public void finish() {
        super.finish();
        // Applied on every finish, including after the environment confirmation, so leaving this
        // screen always slides it out to the right.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    @Override
    public void resultCall(Intent _Intent) {
        // Cleared first, so a later recreation does not reopen the chooser, whether or not an app
        // was chosen.
        isDialogOpen = false;
        if (_Intent != null) {
            // The intent's extras must carry appName, pkgName and targetName, which name the
            // chosen app and its activity.
            String appname = _Intent.getExtras().getString("appName");
            String packageN = _Intent.getExtras().getString("pkgName");
            String activityN = _Intent.getExtras().getString("targetName");
            MetricHelper.trackEvent("send feedback selected", appname);
            String[] addressL = {getResources().getString(R.string.feedback_email_id)};
            String subject = getResources().getString(R.string.feedback_subject);
            String appVersionCode = "";

            try {
                // The version name falls back to an empty string, so the first body line can read
                // just the app name followed by " v".
                appVersionCode = getPackageManager().getPackageInfo(getPackageName(),
                        0).versionName;

            } catch (PackageManager.NameNotFoundException e) {
                appVersionCode = "";
            }
            String appVersion = getResources().getString(R.string.app_name) + " v" + appVersionCode;
            String PhoneModel = Build.MANUFACTURER.toUpperCase() + " - " + Build.MODEL;
            String AndroidVersion = "Android OS v" + Build.VERSION.RELEASE;
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            // setClassName targets the exact activity picked in the chooser, so no system chooser
            // appears; the recipients come from feedback_email_id.
            sendIntent.setClassName(packageN, activityN);

            sendIntent.putExtra(Intent.EXTRA_EMAIL, addressL);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

            StringBuffer buff = new StringBuffer();
            buff.append(appVersion + "\n");
            buff.append(PhoneModel + "\n");
            buff.append(AndroidVersion + "\n\n");


            // The body has three lines, for example the app name plus " v2.1", then the
            // upper-cased manufacturer, " - " and the model, then "Android OS v" with the release,
            // and ends in a blank line for the user's text.
            sendIntent.putExtra(Intent.EXTRA_TEXT, buff.toString());
            startActivity(sendIntent);

        }

    }

    @Override
    protected void onDestroy() {
        // Closes the chooser before the window goes away; isDialogOpen survives separately through
        // the saved state.
        CustomIntentChooser.getInstance().closeDialog();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Store values between instances here
        outState.putBoolean("isDialogOpen", isDialogOpen);
        super.onSaveInstanceState(outState);
    }
}
