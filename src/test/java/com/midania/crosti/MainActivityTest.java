/*
 * Robolectric tests of MainActivity: start, missing storage, opening pictures, grid sizes,
 * recreation and the menu. It also holds the static helpers the other test classes import: picture
 * writes a striped PNG, open delivers it as a picker result, idle drains the main looper, and
 * sizeLine reads the grid size text. Before each test, external storage is mounted and AsyncTasks
 * are set to run inline.
 */
package com.midania.crosti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // A PNG of w x h pixels in vertical stripes of the given colours
    static File picture(String name, int w, int h, int... colors) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Stripe index x × n / w splits the width evenly. Example: w 25 and two colours
                // give colour 0 for x 0 to 12 and colour 1 for x 13 to 24.
                bitmap.setPixel(x, y, colors[x * colors.length / w]);
            }
        }
        // The file goes in the app's own cache directory, which gives it a file URI the app can
        // read.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the exact colours, so the colour assertions hold after decoding.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void idle() {
        // Runs everything posted to the main looper so far, such as fragment transactions and
        // dialog work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Picks the file in the picker that the Open button starts
    static void open(MainActivity activity, File file) {
        activity.findViewById(R.id.buttonOpen).performClick();
        // Taking the picker intent from the queue keeps the next getNextStartedActivity call for
        // later intents.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // Delivers RESULT_OK with the file URI as the picked data, as if the user had chosen it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    static String sizeLine(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textViewSize)).getText().toString();
    }

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void startShowsMainScreenWithPaletteIconsAndFolder() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        assertEquals("Stitch Scheme Maker - Open a picture", activity.getTitle().toString());
        assertEquals("Black", activity.colorNames.get(Color.BLACK));
        assertEquals("White", activity.colorNames.get(Color.WHITE));
        // The default Basic palette has 16 colours.
        assertEquals(16, activity.colorNames.size());
        // The folder is created at start.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Stitch Scheme Maker").isDirectory());
        // The banner has been found and stored by AdLoadTask.
        assertEquals("Ad", activity.adView.getText().toString());
    }

    @Test
    public void storageNotMountedShowsErrorWhoseOkClosesTheApp() {
        // Set before the build, so onCreate already sees storage as missing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        AlertDialog error = null;
        // More than one dialog can be shown at start, so the error dialog is found by its title.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if ("External storage is not available".equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
                error = (AlertDialog) dialog;
            }
        }
        assertNotNull(error);
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openedPictureSetsTitleSizeAndSurvivesRecreation() throws IOException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        activity.findViewById(R.id.buttonOpen).performClick();
        // peek leaves the intent in the queue, so it can be checked twice.
        Intent picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        assertEquals(1, shadowOf(activity).peekNextStartedActivityForResult().requestCode);

        open(activity, picture("wide.png", 400, 300, Color.RED, Color.BLUE));
        assertEquals("Stitch Scheme Maker - wide.png", activity.getTitle().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.imageView)).getDrawable());
        // 400x300 at maxSize 100: the long side gets 100 / 4 = 25 and the short side 300 × 25 /
        // 400 = 18.75, rounded down to 18.
        assertEquals("Grid size (25x18)", sizeLine(activity));
        activity.findViewById(R.id.radioSize2).performClick();
        // Half of maxSize: 50 and 37.5, rounded down to 37; the next size is all of it, 100 and
        // 75.
        assertEquals("Grid size (50x37)", sizeLine(activity));
        activity.findViewById(R.id.radioSize3).performClick();
        assertEquals("Grid size (100x75)", sizeLine(activity));

        File text = new File(activity.getCacheDir(), "notes.txt");
        // An empty file does not decode: the app toasts and keeps the picture it had.
        new FileOutputStream(text).close();
        open(activity, text);
        assertEquals("This file is not a picture", ShadowToast.getTextOfLatestToast());
        assertEquals("Stitch Scheme Maker - wide.png", activity.getTitle().toString());

        open(activity, picture("tall.png", 300, 400, Color.RED, Color.BLUE));
        // The long side is now the height, so the sides swap.
        assertEquals("Grid size (18x25)", sizeLine(activity));

        // Set by hand; the recreated activity must keep it together with the title.
        activity.schemePath = "scheme.png";
        activity = controller.recreate().get();
        assertEquals("Stitch Scheme Maker - tall.png", activity.getTitle().toString());
        assertEquals("scheme.png", activity.schemePath);
    }

    @Test
    public void pictureSentByAnotherAppIsLoadedAtStart() throws IOException {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(picture("sent.png", 40, 40, Color.RED, Color.BLUE)), "image/png");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, view).setup().get();

        assertEquals("Stitch Scheme Maker - sent.png", activity.getTitle().toString());
        // A 40x40 picture is scaled up to 25x25, a quarter of maxSize on each side.
        assertEquals("Grid size (25x25)", sizeLine(activity));

        // A VIEW intent with no type starts the app without a picture
        view = new Intent(Intent.ACTION_VIEW).setData(Uri.fromFile(picture("untyped.png", 40, 40, Color.RED)));
        activity = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        assertEquals("Stitch Scheme Maker - Open a picture", activity.getTitle().toString());
    }

    @Test
    public void menuItemsOpenTheirScreensAndStorePages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Each click queues one intent, which the next assertion takes from the queue.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_help);
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals("market://details?id=com.example.crosti", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_getpro);
        assertEquals("market://details?id=com.example.crostipro", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_geteditorpro);
        assertEquals("market://details?id=com.example.crossstitcheditorpro", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
