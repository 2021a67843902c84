/*
 * Robolectric tests of converting from end to end. A generated stripes picture is opened through
 * the picker, the convert button runs SaveImageTask, and the tests read back the PNGs written to
 * the Pictures folder. AsyncTasks run inline and idle() drains the main looper, so all results are
 * in place when convert returns. The tests also check the toast, the colour counts, the media scan
 * and the view menu items before and after a convert.
 */
package com.midania.crosti;

import static com.midania.crosti.MainActivityTest.idle;
import static com.midania.crosti.MainActivityTest.open;
import static com.midania.crosti.MainActivityTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
    /**
     * The folder under the public Pictures directory, named after the app, where the tests find
     * the saved PNGs.
     */
    final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Stitch Scheme Maker");

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Runnable::run makes every AsyncTask run on the calling thread, so a click returns only
        // after the task has finished.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // Opens a 25x12 picture in stripes of the given colours and converts it at a quarter of
    // maxSize 100, one pixel a cell
    static MainActivity convert(int... colors) throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted during setup finish before the picture is opened.
        idle();
        open(activity, picture("stripes.png", 25, 12, colors));
        activity.findViewById(R.id.buttonConvert).performClick();
        idle();
        return activity;
    }

    // Colour of a cell of the scheme, away from its lines and icon
    static int cell(Bitmap scheme, int i, int j) {
        // The margin and each cell are 24 pixels, and the 4-pixel offset stays clear of the lines
        // and icon. Example: cell (0,0) is read at (28,28) and cell (24,11) at (604,292).
        return scheme.getPixel(24 + 24 * i + 4, 24 + 24 * j + 4);
    }

    @Test
    public void convertWritesSchemeAndLegendInNearestPaletteColours() throws IOException {
        MainActivity activity = convert(Color.RED, Color.BLUE);

        // The name holds the picture's name, the grid size, the colour count and the palette.
        File scheme = new File(folder, "stripes-25x12x2 (Basic) .png");
        assertEquals(scheme.getPath(), activity.schemePath);
        assertEquals(new File(folder, "stripes-25x12x2 (Basic)  Palette.png").getPath(), activity.palettePath);
        // The toast is toast_saved, a space, then schemePath.
        assertEquals("Scheme saved to " + scheme.getPath(), ShadowToast.getTextOfLatestToast());

        Bitmap bitmap = BitmapFactory.decodeFile(activity.schemePath);
        assertEquals(25 * 24 + 48, bitmap.getWidth());
        // Stripe index x × 2 / 25 puts columns 0 to 12 in red and 13 to 24 in blue, so cell 0 and
        // cell 24 give one colour each.
        assertEquals(0xFFE01A1A, cell(bitmap, 0, 0));
        assertEquals(0xFF1F4FBF, cell(bitmap, 24, 11));
        // The icon at the cell's centre
        assertEquals(Color.BLACK, bitmap.getPixel(24 + 12, 24 + 12));
        assertEquals(600, BitmapFactory.decodeFile(activity.palettePath).getWidth());
        // 13 red columns × 12 rows = 156 and 12 blue columns × 12 rows = 144, which add up to the
        // 300 cells.
        assertEquals(156, (int) activity.colorCounts.get(0xFFE01A1A));
        assertEquals(144, (int) activity.colorCounts.get(0xFF1F4FBF));
        // The legend is passed to the media scanner too.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(activity.palettePath));
        // The progress dialog was dismissed before the toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void twoColoursGiveBlackAndWhite() throws IOException {
        // Committed before the activity is built, so its onCreate reads 2.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("maxColors", "2").commit();
        MainActivity activity = convert(Color.RED, Color.YELLOW);

        Bitmap scheme = BitmapFactory.decodeFile(activity.schemePath);
        assertEquals(Set.of(Color.BLACK, Color.WHITE), activity.colorCounts.keySet());
        // Red fills the left column and yellow the right; with squared distance, red is nearer
        // black and yellow is nearer white.
        assertEquals(Color.BLACK, cell(scheme, 0, 0));
        assertEquals(Color.WHITE, cell(scheme, 24, 0));
    }

    @Test
    public void convertWithoutPictureWritesNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no picture open, the click only shows the hint toast.
        activity.findViewById(R.id.buttonConvert).performClick();
        idle();

        assertEquals("Open a picture", ShadowToast.getTextOfLatestToast());
        // No task ran, so the folder holds no file.
        assertEquals(0, folder.list().length);
    }

    @Test
    public void viewItemsOpenTheSavedFilesAndToastBefore() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before any convert, the scheme item only toasts and the palette item starts nothing.
        shadowOf(activity).clickMenuItem(R.id.action_scheme);
        assertEquals("Convert a picture first", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.action_palette);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = convert(Color.RED, Color.BLUE);
        shadowOf(activity).clickMenuItem(R.id.action_scheme);
        // After a convert, each item starts a VIEW intent for the file URI of its saved PNG.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals(Uri.fromFile(new File(activity.schemePath)), view.getData());
        shadowOf(activity).clickMenuItem(R.id.action_palette);
        assertEquals(Uri.fromFile(new File(activity.palettePath)), shadowOf(activity).getNextStartedActivity().getData());
    }
}
