/*
 * Robolectric tests of the About dialog on the help screen, and of the advertising dialog: whether
 * MainActivity shows it at start, how its checkbox writes showAdvertising, and where its OK button
 * leads. The preferences object is the default file the app itself reads.
 */
package com.midania.crosti;

import static com.midania.crosti.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Builds and starts MainActivity and drains the looper, because a fragment transaction is
     * committed on a later pass. The dialog counts as shown when a fragment with its tag exists.
     */
    boolean advertisingShownAtStart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity.getFragmentManager().findFragmentByTag("advertising_dialog") != null;
    }

    @Test
    public void helpOpensAboutWithTheVersion() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.buttonAbout).performClick();

        AboutDialog about = (AboutDialog) ShadowDialog.getLatestDialog();
        String info = ((TextView) about.findViewById(R.id.info_text)).getText().toString();
        // The info text is passed as the message, so a failure prints what the dialog did show.
        assertTrue(info, info.contains("Version 1.1"));
        assertFalse(((TextView) about.findViewById(R.id.legal_text)).getText().toString().isEmpty());
    }

    @Test
    public void advertisingStopsAfterItsStopDate() {
        // Today is after 28 October 2015, so the dialog shows on no day of any month
        assertFalse(advertisingShownAtStart());
        // Even with false stored before the start, the dialog stays hidden.
        preferences.edit().putBoolean("showAdvertising", false).commit();
        assertFalse(advertisingShownAtStart());
        // The test expects the start to have stored true again.
        assertTrue(preferences.getBoolean("showAdvertising", false));
    }

    @Test
    public void advertisingBoxStoresTheChoiceAndOkOpensTheStore() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Shown directly under another tag, apart from the start rule, so its buttons can be
        // tested.
        new AdvertisingDialog().show(activity.getFragmentManager(), "test");
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Edit your schemes stitch by stitch in the editor pro. Open its store page?", shadowOf(dialog).getMessage().toString());

        ((CheckBox) shadowOf(dialog).getView()).performClick();
        assertFalse(preferences.getBoolean("showAdvertising", true));
        // The positive button runs AdvertisingOkListener; idle lets the click's work finish before
        // the started intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.example.crossstitcheditorpro", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
