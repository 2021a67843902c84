/*
 * Robolectric tests that stored settings show in the settings screen's titles and reach
 * MainActivity. BaseActivity rereads the preferences on resume, so a pause and a resume pick up
 * values committed in the meantime. A following convert then checks the effects of maxColors,
 * maxSize and showIcons.
 */
package com.midania.crosti;

import static com.midania.crosti.MainActivityTest.idle;
import static com.midania.crosti.MainActivityTest.open;
import static com.midania.crosti.MainActivityTest.picture;
import static com.midania.crosti.MainActivityTest.sizeLine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void titlesShowTheStoredChoices() {
        // Stored as strings, the way the list preferences keep them.
        preferences.edit().putString("maxColors", "8").putString("colorPalette", "Greys").putString("maxSize", "60").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        assertEquals("Max colours: 8", settings.findPreference("maxColors").getTitle().toString());
        assertEquals("Palette: Greys", settings.findPreference("colorPalette").getTitle().toString());
        assertEquals("Max size: 60x60", settings.findPreference("maxSize").getTitle().toString());
    }

    @Test
    public void changedSettingsReachTheMainScreenAndTheNextConvert() throws IOException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        // Six grey stripes over 40 columns, about 6 to 7 columns each.
        open(activity, picture("greys.png", 40, 30, Color.BLACK, 0xFF202020, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE));

        // Back from the settings
        preferences.edit().putString("colorPalette", "Greys").putString("maxSize", "40").putString("maxColors", "4").putBoolean("showIcons", false).commit();
        controller.pause().resume();
        // Greys has replaced Basic: its Slate entry is present and Basic's red is gone.
        assertEquals("Slate", activity.colorNames.get(0xFF606060));
        assertNull(activity.colorNames.get(0xFFE01A1A));

        activity.findViewById(R.id.radioSize3).performClick();
        // With maxSize 40, the largest size gives the long side all 40 cells and the short side 40
        // × 30 / 40 = 30.
        assertEquals("Grid size (40x30)", sizeLine(activity));

        activity.findViewById(R.id.buttonConvert).performClick();
        idle();
        // Six grey shades appear in the picture, but only 4 colours are kept.
        assertEquals(4, activity.colorCounts.size());
        // Icons are off, so no legend is saved and palettePath stays null.
        assertNull(activity.palettePath);
        // No icon over the first cell's colour
        Bitmap scheme = BitmapFactory.decodeFile(activity.schemePath);
        // The centre equals a point near the corner, so no icon was drawn over the cell.
        assertEquals(scheme.getPixel(24 + 4, 24 + 4), scheme.getPixel(24 + 12, 24 + 12));
        assertTrue(activity.colorCounts.containsKey(scheme.getPixel(24 + 12, 24 + 12)));
    }
}
