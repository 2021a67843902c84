/*
 * Registers as a preference change listener only between onResume and onPause, so titles are
 * refreshed while the screen is in the foreground; onCreate sets the initial titles from the
 * stored values.
 */
package com.midania.crosti;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Shows the current choice of each list preference in its title, and the max size in its own.
 * Only maxColors, colorPalette and maxSize are handled.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * getEntry gives the visible label for the stored value; any other list key keeps its title
     * unchanged.
     */
    private void updateListPreferenceTitle(ListPreference preference) {
        if (preference.getKey().equals("maxColors")) {
            preference.setTitle(getString(R.string.maxColors) + ": " + preference.getEntry());
        } else if (preference.getKey().equals("colorPalette")) {
            preference.setTitle(getString(R.string.colorPalette) + ": " + preference.getEntry());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        ListPreference preference = (ListPreference) getPreferenceScreen().findPreference("maxColors");
        updateListPreferenceTitle(preference);

        preference = (ListPreference) getPreferenceScreen().findPreference("colorPalette");
        updateListPreferenceTitle(preference);

        // The maxSize title defaults to "100"; onSharedPreferenceChanged refreshes it as well.
        Preference preferenceEdit = getPreferenceScreen().findPreference("maxSize");
        // The size is stored as a string; with none stored the title shows 100x100.
        String currentSize = preferenceEdit.getSharedPreferences().getString("maxSize", "100");
        preferenceEdit.setTitle(getString(R.string.maxSize) + ": " + currentSize + "x" + currentSize);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the preferences hold no listener for a
        // paused screen.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference gives null for a key not on this screen; instanceof is false for null,
        // and only the maxSize key reaches setTitle below.
        Preference preference = findPreference(key);

        if (preference instanceof ListPreference) {
            updateListPreferenceTitle((ListPreference) preference);
        } else if ("maxSize".equals(key)) {
            String size = sharedPreferences.getString("maxSize", "100");
            // The stored string is shown as a square, so a value of 50 gives a title ending in
            // 50x50.
            preference.setTitle(getString(R.string.maxSize) + ": " + size + "x" + size);
        }
    }
}
