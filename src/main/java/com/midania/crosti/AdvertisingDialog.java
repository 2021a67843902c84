/*
 * Decides on each showIfNeeded call whether to show an advertising dialog, comparing today's date
 * with a fixed stop date and reading the showAdvertising preference. The dialog it builds carries
 * a checkbox that starts from the stored flag and writes changes back through
 * AdvertisingCheckListener, while the OK button goes to AdvertisingOkListener.
 */
package com.midania.crosti;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AdvertisingDialog extends DialogFragment {
    /**
     * The day on which advertising stops; the comparisons below take the whole date.
     */
    @SuppressWarnings("deprecation")
    private static final Calendar stopDate = new GregorianCalendar(2015, 9, 28);
    /**
     * Only the day of the month is kept; showIfNeeded stores it under dateStopAdvertising on every
     * call.
     */
    private static final int stopDay = stopDate.get(Calendar.DAY_OF_MONTH);

    public static void showIfNeeded(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        preferences.edit().putInt("dateStopAdvertising", stopDay).commit();

        // After stopDate the opt-out is reset.
        Calendar now = GregorianCalendar.getInstance();
        // Rebuilt from year, month and day only, so its time fields are zero like those of
        // stopDate and compareTo yields 0 for the whole of the stop day.
        Calendar today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        if (today.compareTo(stopDate) > 0) {
            preferences.edit().putBoolean("showAdvertising", true).commit();
        }

        boolean showAdvertise = false;
        // On stopDate the dialog is always shown, whatever the stored choice. Before stopDate it
        // depends on the stored flag, and after stopDate it is never shown.
        if (today.compareTo(stopDate) == 0) {
            showAdvertise = true;
        } else if (today.compareTo(stopDate) < 0) {
            showAdvertise = preferences.getBoolean("showAdvertising", true);
        }

        if (showAdvertise) {
            AdvertisingDialog dialogFragment = new AdvertisingDialog();
            dialogFragment.show(activity.getFragmentManager(), "advertising_dialog");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences preferences;

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean showAd = preferences.getBoolean("showAdvertising", true);

        CheckBox checkBox = new CheckBox(getActivity());
        // Checked means do not show, the inverse of the stored flag, matching what
        // AdvertisingCheckListener writes.
        checkBox.setChecked(!showAd);
        checkBox.setText(getString(R.string.advertise_not_show));
        checkBox.setOnCheckedChangeListener(new AdvertisingCheckListener(this, preferences));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(checkBox)
                .setTitle(getString(R.string.advertise_title))
                .setMessage(getString(R.string.advertise_text))
                .setPositiveButton(android.R.string.ok, new AdvertisingOkListener(this))
                .setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }
}
