/*
 * Base class that holds the user's settings as plain fields for subclasses to read. readSettings
 * copies them from the default SharedPreferences, and onCreate and onResume both call it. It also
 * maps the palette name to an XML resource id and flags when that id changes between two reads.
 */
package com.midania.crosti;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Reads the settings that SettingsActivity stores in the default SharedPreferences. They are read
 * on create and again on every resume, so values changed in the settings reach the activity.
 */
@SuppressWarnings("deprecation")
public class BaseActivity extends Activity {

    // Pixel size of a grid cell and of the margins; the icon images have this size
    final int cellSize = 24;
    final int iconSize = 24;

    /**
     * Longest grid side in cells; the stored default is "100".
     */
    int maxSize;
    /**
     * Most colours a scheme may use; the stored default is "16", and SaveImageTask treats 2 as
     * black and white.
     */
    int maxColors;
    boolean showColors;
    boolean showIcons;

    // Resource of the chosen palette (res/xml), set true in paletteChanged when it changes
    int paletteResId = 0;
    boolean paletteChanged = false;

    /**
     * List preferences store strings, so the numbers are parsed; parseInt throws
     * NumberFormatException on a value that is not a whole number.
     */
    private void readSettings() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        maxSize = Integer.parseInt(preferences.getString("maxSize", "100"));
        maxColors = Integer.parseInt(preferences.getString("maxColors", "16"));
        showColors = preferences.getBoolean("showColors", true);
        showIcons = preferences.getBoolean("showIcons", true);

        // The palette's name is the name of its resource in res/xml
        String palette = preferences.getString("colorPalette", "Basic").toLowerCase(Locale.ROOT);
        // getIdentifier gives 0 when res/xml has no resource of that name; Locale.ROOT keeps the
        // lower-casing the same in every device language.
        int resId = getResources().getIdentifier(palette, "xml", getPackageName());
        // On the first read paletteResId is still 0, so the flag stays false. Example: Basic, then
        // Greys on a resume gives true; the next resume, still Greys, gives false again.
        paletteChanged = paletteResId != 0 && resId != paletteResId;
        paletteResId = resId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With readAgain false, the defaults from R.xml.settings are written only on the first
        // run, so stored choices are never overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);
        readSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        readSettings();
    }
}
