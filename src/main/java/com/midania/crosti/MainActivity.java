/*
 * Turns a chosen picture into a grid pattern: it loads the image, sizes a grid from the image's
 * aspect ratio and the selected size option, and offers drawing steps that map each grid pixel to
 * a palette colour, draw colour blocks or icons, grid lines, borders between colour regions and a
 * colour legend, and write PNG data to the public pictures folder. Palette names come from an XML
 * resource and icons from a typed array, while colorCounts holds the palette keys. Most drawing
 * methods are package-visible and take a Canvas, leaving the order of calls to their callers, but
 * drawPixelColors must run before drawPaletteLegend and before an output name is built, since it
 * fills colorIconIndex and prunes colorCounts.
 */
package com.midania.crosti;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends BaseActivity {

    /**
     * Current picture; set by loadImage only after a successful decode and kept across recreation
     * through onSaveInstanceState.
     */
    Uri imageUri = null;

    /**
     * Pixel size of the loaded bitmap; updateGridSize divides by its dimensions, so loadImage must
     * have set it first.
     */
    private Rect imageBounds = null;

    /**
     * Display name of the picture, used in the window title and as the stem of output file names.
     */
    private String imageName = null;

    /**
     * Paths of the last saved scheme and palette files; while null, the matching menu item shows a
     * toast instead of opening a viewer.
     */
    String schemePath = null;
    String palettePath = null;

    // Icon list
    private List<Bitmap> icons = new ArrayList<Bitmap>();

    // Map for color statistics
    HashMap<Integer, Integer> colorCounts = new HashMap<Integer, Integer>();

    // Map for matching colour key to needed icon
    private HashMap<Integer, Integer> colorIconIndex = new HashMap<Integer, Integer>();

    // Map for finding out palette colour name by its key
    HashMap<Integer, String> colorNames = new HashMap<Integer, String>();

    // Grid size
    int gridWidth = 0;
    /**
     * The drawing loops read pixels 0..gridWidth-1 by 0..gridHeight-1 of the bitmap passed to
     * them, so that bitmap must be at least this large.
     */
    int gridHeight = 0;

    // Google advertising
    AdView adView = null;

    private AdLoadTask adLoadTask = null;

    // Background tasks
    SaveImageTask backgroundTask = null;

    // Return max size of text - depending on length of string
    private final int fitTextSize(String str, float maxWidth) {
        // Raises the size one step at a time from 1 and returns the first size at which the text
        // measures at least maxWidth; if width grew 5 px per step, maxWidth 42 would return 9,
        // since 8 gives 40 and 9 gives 45.
        Paint p = new Paint();
        int i = 0;

        do {
            p.setTextSize(++i);
        } while (p.measureText(str) < maxWidth);

        return i;
    }

    // Stores image data to file
    final Uri saveToFile(String path, ByteArrayOutputStream os) {
        File file = new File(path);

        // Write file (or create error message)
        try {
            // The result of createNewFile is ignored; if the file already exists, FileOutputStream
            // overwrites it. Any IOException returns null before the notifier runs, so callers get
            // a Uri only for a written file.
            file.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(os.toByteArray());
            }
        } catch (IOException e) {
            return null;
        }

        // Notify about the saved file
        new ScanNotifier(this, getApplicationContext(), file);

        return Uri.fromFile(file);
    }

    // Returns output path for scheme
    final String getOutputPath() {
        return buildOutputPath(false);
    }

    // Reads text of a raw resource, lines joined without separators
    public static String readRawResource(Context context, int id) {
        InputStream inputStream = context.getResources().openRawResource(id);

        InputStreamReader in = new InputStreamReader(inputStream);

        String line;
        StringBuilder text = new StringBuilder();
        // try-with-resources closes the reader and with it the resource stream; a read error
        // returns null rather than a partial text.
        try (BufferedReader buf = new BufferedReader(in)) {
            while ((line = buf.readLine()) != null) {
                text.append(line);
            }
        } catch (IOException e) {
            return null;
        }

        return text.toString();
    }

    // Builds output path for scheme or palette
    private final String buildOutputPath(boolean forPalette) {
        String state = Environment.getExternalStorageState();
        File outputDirectory = null;

        // Writing needs mounted, writable external storage; otherwise an error dialog is shown and
        // outputDirectory stays null.
        if (Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            outputDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        } else {
            showErrorDialog(getString(R.string.error_message1), android.R.drawable.stat_notify_sdcard_usb);
        }

        // Drops only the last extension: photo.v2.jpg gives photo.v2, and a name without a dot is
        // used whole.
        String output = imageName.lastIndexOf(".") == -1 ? imageName : imageName.substring(0, imageName.lastIndexOf("."));

        output += "-" + String.valueOf(gridWidth) + "x" + String.valueOf(gridHeight);
        // The colour count is the number of keys left in colorCounts after drawPixelColors removed
        // unused ones; photo.jpg with a 25x18 grid and 6 used colours starts photo-25x18x6,
        // followed by the colorPalette preference in parentheses.
        output += "x" + String.valueOf(colorCounts.size()) + " (" + PreferenceManager.getDefaultSharedPreferences(this).getString("colorPalette", getString(R.string.unknown)) + ")";
        output += " " + (forPalette ? " Palette" : "") + ".png";

        return outputDirectory + File.separator + output;
    }

    // Shows/updates grid size
    final void updateGridSize(int checkedId) {
        // radioSize1 takes a quarter of maxSize, radioSize2 half, and any other id the full value.
        int localMax = maxSize;

        switch (checkedId) {
            case R.id.radioSize1:
                localMax /= 4;
                break;
            case R.id.radioSize2:
                localMax /= 2;
                break;
        }

        // The longer side gets localMax and the other is scaled by the aspect ratio, multiplying
        // before the integer division: maxSize 100 with radioSize1 gives 25, and a 400x300 image
        // then gives 25x18 (25*300/400 = 18.75, truncated). A square image takes the else branch
        // and gets equal sides.
        if (imageBounds.height() > imageBounds.width()) {
            gridHeight = localMax;
            gridWidth = localMax * imageBounds.width() / imageBounds.height();
        } else {
            gridWidth = localMax;
            gridHeight = localMax * imageBounds.height() / imageBounds.width();
        }

        TextView tv = (TextView) findViewById(R.id.textViewSize);
        tv.setText(getString(R.string.textview_size) + " (" + String.valueOf(gridWidth) + "x" + String.valueOf(gridHeight) + ")");
    }

    // Short toast message
    final void showToast(int gravity, String text) {
        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    // Draws text legend (palette)
    final void drawPaletteLegend(Canvas canvas) {
        // Each entry is two cells wide before its label, icon in the first cell and colour swatch
        // in the second, so w is the label's offset.
        int w = 2 * cellSize;
        Paint sqLegend = new Paint();
        Paint pic = new Paint();

        Paint p = new Paint();
        p.setColor(Color.BLACK);

        List<Integer> colors = new ArrayList<Integer>(colorCounts.keySet());

        // Caption
        String caption = getString(R.string.paletteTitle) + ": " + schemePath;
        // The legend is laid out for a 600-pixel width: the caption is fitted to 600 minus the
        // margin, and entries go into two 300-wide columns.
        p.setTextSize(fitTextSize(caption, 600 - iconSize));
        canvas.drawText(caption, iconSize / 2, iconSize / 2, p);

        // Colors
        int textSize = 300;
        // First pass finds the smallest fitting size over all labels, starting from a cap of 300,
        // so every label shares one font size.
        for (int i = 0; i < colors.size(); i++) {
            int key = colors.get(i);
            int tempSize = fitTextSize(colorNames.get(key) + " (" + colorCounts.get(key) + ")", 300 - w - 5 - iconSize);
            textSize = tempSize < textSize ? tempSize : textSize;
        }

        p.setTextSize(textSize);
        for (int i = 0; i < colors.size(); i++) {
            int key = colors.get(i);

            // Even entries go in the left column and odd ones in the right, each pair sharing a
            // row two cells high; with iconSize 20 and cellSize 10, entry 3 sits at x 320, y 40.
            int x = i % 2 == 0 ? iconSize : 300 + iconSize;
            int y = iconSize + i / 2 * 2 * cellSize;

            sqLegend.setColor(key);
            canvas.drawRect(x + cellSize, y, x + w, y + cellSize, sqLegend);

            // Positions in this list shift once unused keys have been removed, so the icon index
            // comes from colorIconIndex; drawPixelColors must have run with showIcons on so every
            // key has an entry.
            int index = colorIconIndex.get(key);
            canvas.drawBitmap(icons.get(index), x, y, pic);

            canvas.drawText(colorNames.get(key) + " (" + colorCounts.get(key) + ")", x + w + 5, y + cellSize, p);
        }
    }

    // Border between cell blocks
    final void drawCellBorders(Canvas canvas, Bitmap photo) {
        // Candidate colours are the keys currently in colorCounts.
        ArrayList<Integer> pal = new ArrayList<Integer>(colorCounts.keySet());

        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStrokeWidth(4);

        // Border between cell blocks
        for (int i = 0; i < gridWidth; i++) {
            for (int j = 0; j < gridHeight; j++) {

                int keycolor, keyunder, keyRight;

                // With two colours each pixel goes through contrastColor with threshold 0.35
                // instead of the palette search, the same choice drawPixelColors makes, and the
                // neighbours below and to the right are keyed the same way so the keys compare.
                if (maxColors == 2) {
                    keycolor = ColorQuantizer.contrastColor(photo.getPixel(i, j), 0.35F);
                } else {
                    keycolor = ColorQuantizer.nearestPaletteColor(photo.getPixel(i, j), pal);
                }

                // Gets color of the cells below and to the right
                if (j < gridHeight - 1) {
                    if (maxColors == 2) {
                        keyunder = ColorQuantizer.contrastColor(photo.getPixel(i, j + 1), 0.35F);
                    } else {
                        keyunder = ColorQuantizer.nearestPaletteColor(photo.getPixel(i, j + 1), pal);
                    }

                    if (keyunder != keycolor) {
                        // Line along the bottom edge of cell (i, j): with iconSize 20 and cellSize
                        // 10, cell (2, 3) gives a line at y 60 from x 40 to 50.
                        canvas.drawLine(iconSize + cellSize * i, iconSize + cellSize * (j + 1), iconSize + cellSize * (i + 1), iconSize + cellSize * (j + 1), p);
                    }
                }

                if (i < gridWidth - 1) {
                    if (maxColors == 2) {
                        keyRight = ColorQuantizer.contrastColor(photo.getPixel(i + 1, j), 0.35F);
                    } else {
                        keyRight = ColorQuantizer.nearestPaletteColor(photo.getPixel(i + 1, j), pal);
                    }

                    if (keyRight != keycolor) {
                        // Line along the right edge of the cell, at x = iconSize + cellSize * (i +
                        // 1), spanning the cell's height.
                        canvas.drawLine(iconSize + cellSize * (i + 1), iconSize + cellSize * j, iconSize + cellSize * (i + 1), iconSize + cellSize * (j + 1), p);
                    }
                }

            }
        }
    }

    // Intent dialog for viewing image
    private final void viewImage(Uri scheme) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(scheme, "image/*");
        startActivity(intent);
    }

    // Shows dialog for error message
    private final void showErrorDialog(String message, int resIcon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The passed message becomes the title and the dialog_message string the body; the dialog
        // can't be cancelled, so it closes only through OK and its ExitClickListener.
        final AlertDialog alert = builder.setMessage(getString(R.string.dialog_message))
                .setCancelable(false)
                .setPositiveButton("OK", new ExitClickListener(this))
                .setTitle(message)
                .setIcon(resIcon)
                .create();

        alert.show();
    }

    // Returns Bitmap object from Uri
    final Bitmap loadBitmap(Uri uri) {
        Bitmap result = null;
        try {
            // Any exception, such as an unreadable Uri, leaves result null, and loadImage treats
            // null as a wrong picture and shows a toast.
            ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            result = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
        } catch (Exception e) {
            // ignored error
        }
        return result;
    }

    // Returns output path for palette
    final String getPaletteOutputPath() {
        return buildOutputPath(true);
    }

    // Draws grid lines with numbering of every tenth line
    final void drawGridLines(Canvas canvas) {
        Paint p0 = new Paint();
        p0.setColor(Color.BLACK);
        Paint textPaint = new Paint();
        // Half the margin is both the number text size and the point where each line starts, so
        // lines reach into the margin where the numbers sit.
        float halfIconSize = (float) (0.5 * iconSize);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(halfIconSize);


        for (int i = 0; i < gridWidth + 1; i++) {
            if (i % 10 == 0) {
                p0.setStrokeWidth(3);
                // Column number sits just right of its line and 3 px above the grid's top edge,
                // inside the margin.
                canvas.drawText(Integer.toString(i), iconSize + i * cellSize + 3, iconSize - 3, textPaint);
            } else {
                p0.setStrokeWidth(1);
            }
            canvas.drawLine(iconSize + i * cellSize, halfIconSize, iconSize + i * cellSize, halfIconSize + (gridHeight + 1) * cellSize, p0);
        }
        for (int i = 0; i < gridHeight + 1; i++) {
            if (i % 10 == 0) {
                p0.setStrokeWidth(3);
                // Row number sits at x 3 in the left margin, just above its line.
                canvas.drawText(Integer.toString(i), 3, iconSize + i * cellSize - 3, textPaint);
            } else {
                p0.setStrokeWidth(1);
            }
            canvas.drawLine(halfIconSize, iconSize + i * cellSize, halfIconSize + (gridWidth + 1) * cellSize, iconSize + i * cellSize, p0);
        }
    }

    // Draws colours of pixels (icons or blocks)
    final void drawPixelColors(Canvas canvas, Bitmap photo) {
        int keycolor;

        // Icon indices are cleared and each existing count zeroed; no keys are added here, so
        // every key the quantizer returns must already be in colorCounts.
        colorIconIndex.clear();
        // Reset colour counters
        for (Integer key : colorCounts.keySet()) {
            colorCounts.put(key, 0);
        }

        Paint p0 = new Paint();
        Paint pic = new Paint();

        // Snapshot of the keys taken before counting: it fixes each colour's icon as its position
        // here, and lets the loop at the end remove map entries without iterating over the map
        // itself.
        List<Integer> colors = new ArrayList<Integer>(colorCounts.keySet());

        for (int i = 0; i < gridWidth; i++) {
            for (int j = 0; j < gridHeight; j++) {
                int color = photo.getPixel(i, j);

                // Palette key
                if (maxColors == 2) {
                    keycolor = ColorQuantizer.contrastColor(color, 0.35F);
                } else {
                    keycolor = ColorQuantizer.nearestPaletteColor(color, colors);
                }

                // Optionally draw pixel colour
                if (showColors) {
                    p0.setColor(keycolor);
                    canvas.drawRect(iconSize + i * cellSize, iconSize + j * cellSize, iconSize + (i + 1) * cellSize, iconSize + (j + 1) * cellSize, p0);
                }

                // Palette counter info
                colorCounts.put(keycolor, colorCounts.get(keycolor) + 1);

                // Optionally draw pixel icon
                if (showIcons) {
                    // Icon k belongs to the k-th key of the snapshot; the index is recorded so
                    // drawPaletteLegend can show the same icon.
                    int index = colors.indexOf(keycolor);
                    colorIconIndex.put(keycolor, index);
                    canvas.drawBitmap(icons.get(index), iconSize + i * cellSize, iconSize + j * cellSize, pic);
                }

            }
        }

        //removing non existing colours from palette
        for (Integer entry : colors) {
            Integer counter = colorCounts.get(entry);
            if (counter == 0) {
                colorCounts.remove(entry);
            }
        }
    }

    // Load colour palette (XML)
    private final void loadColorPalette() {
        // Cleared first so a palette switch leaves no names from the previous palette.
        colorNames.clear();

        XmlResourceParser xpp = getResources().getXml(paletteResId);
        Log.v("onCreate", "colorPalette:"+ paletteResId);
        if (xpp == null)
            showErrorDialog(getString(R.string.error_message2), android.R.drawable.stat_sys_warning);

        // -1 matches no event type, so the first pass only advances to the first event.
        int event = -1;
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                if (xpp.getName().equals("color")) {
                    String name = xpp.getAttributeValue(null, "name");
                    int colorNumb = Color.parseColor(xpp.getAttributeValue(null, "value"));
                    // Keyed by the parsed ARGB value; two entries with the same value keep the
                    // later name.
                    colorNames.put(colorNumb, name);
                }
            }

            // Stop parsing if the next event can't be read
            event = XmlPullParser.END_DOCUMENT;
            try {
                event = xpp.next();
            } catch (XmlPullParserException e) {
            } catch (IOException e) {
            }
        }
    }

    // Loads and draws image to screen (ImageView)
    private final void loadImage(Uri uri) {
        // Free memory
        System.gc();

        // Load bitmap
        Bitmap bmp = loadBitmap(uri);
        // A failed decode returns here and leaves the previous image, Uri and grid untouched.
        if (bmp == null) {
            showToast(Gravity.CENTER, getString(R.string.toast_wrong_picture));
            return;
        }

        // Update Uri
        imageUri = uri;
        // Set before updateGridSize below, which divides by these dimensions.
        imageBounds = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

        // Update image preview
        ImageView iv = (ImageView) findViewById(R.id.imageView);
        iv.setImageBitmap(bmp);

        // Retrieve name: with ContentProvider or from path
        Cursor cursor = getContentResolver().query(imageUri, null, null, null, null);
        try {
            // A content Uri with a row from the provider gives its DISPLAY_NAME; otherwise the
            // last path segment is used, as for a file Uri.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                imageName = cursor.getString(index);
            } else {
                imageName = new File(imageUri.getPath()).getName();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Update title
        this.setTitle(String.format("%s - %s", getString(R.string.app_name), imageName));

        // Update grid size
        updateGridSize(R.id.radioSize1);
        // Each new image starts at the smallest size option, with the size text and the radio
        // button set to match.
        RadioButton sizeButton = (RadioButton) findViewById(R.id.radioSize1);
        sizeButton.setChecked(true);
    }

    // System callbacks

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only a successful result with request code 1 and data loads a picture, through
            // loadImage.
            if (requestCode == 1 && data != null) {
                loadImage(data.getData());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Super call
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setTitle(String.format("%s - %s", getString(R.string.app_name), getString(R.string.textview_imageinfo)));

        // Loads advertising as background task
        adLoadTask = new AdLoadTask(this);
        adLoadTask.execute();

        // Reload state
        if (savedInstanceState != null) {
            // Keys match those written in onSaveInstanceState; a restored Uri is decoded again by
            // loadImage below.
            imageUri = savedInstanceState.getParcelable("currentImageUri");
            schemePath = savedInstanceState.getString("currentSchemePath");
            palettePath = savedInstanceState.getString("currentPalettePath");
        }
        if (imageUri != null) {
            loadImage(imageUri);
        }

        // Was image opened with application?
        Intent intent = getIntent();
        if (intent == null) {
            showErrorDialog(getString(R.string.error_message2), android.R.drawable.stat_sys_warning);
        }
        String action = intent.getAction();
        String type = intent.getType();

        // Handled after the restored state, so an image opened from another app replaces a
        // restored one.
        if (Intent.ACTION_VIEW.equals(action) && type != null && type.startsWith("image/")) {
            loadImage(intent.getData());
        }

        // Create output directory
        String state = Environment.getExternalStorageState();
        // Creates the folder that buildOutputPath writes into; mkdirs does nothing if it already
        // exists.
        if (Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
            file.mkdirs();
        } else {
            showErrorDialog(getString(R.string.error_message1), android.R.drawable.stat_notify_sdcard_usb);
        }

        // Load colour palette
        loadColorPalette();

        // Load icons
        Resources r = getResources();
        if (r == null)
            showErrorDialog(getString(R.string.error_message2), android.R.drawable.stat_sys_warning);
        // Icons are read in array order, so icon k pairs with the k-th palette key in
        // drawPixelColors; each entry must be a BitmapDrawable for the cast, and recycle releases
        // the array once all bitmaps are taken.
        TypedArray iconArray = r.obtainTypedArray(R.array.icons);
        for (int i = 0; i < iconArray.length(); i++) {
            Bitmap bitmap = ((BitmapDrawable) iconArray.getDrawable(i)).getBitmap();
            icons.add(bitmap);
        }
        iconArray.recycle();

        RadioGroup group = (RadioGroup) findViewById(R.id.radioGroupSize);
        if (group == null)
            showErrorDialog(getString(R.string.error_message2), android.R.drawable.stat_sys_warning);
        group.setOnCheckedChangeListener(new CheckedChangeListener(this));

        Button openButton = (Button) findViewById(R.id.buttonOpen);
        if (openButton == null)
            showErrorDialog(getString(R.string.error_message2), android.R.drawable.stat_sys_warning);
        openButton.setOnClickListener(new OpenButtonListener(this));

        Button convertButton = (Button) findViewById(R.id.buttonConvert);
        if (convertButton == null)
            showErrorDialog(getString(R.string.error_message2), android.R.drawable.stat_sys_warning);
        convertButton.setOnClickListener(new ButtonClickListener(this));

        // Check advertising dialog
        AdvertisingDialog.showIfNeeded(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_scheme:
                // Both the scheme and palette items show the same toast until a file path has been
                // set.
                if (schemePath != null) {
                    Uri uri = Uri.fromFile(new File(schemePath));
                    viewImage(uri);
                } else {
                    showToast(Gravity.CENTER, getString(R.string.toast_scheme));
                }
                break;
            case R.id.action_palette:
                if (palettePath != null) {
                    Uri uri = Uri.fromFile(new File(palettePath));
                    viewImage(uri);
                } else {
                    showToast(Gravity.CENTER, getString(R.string.toast_scheme));
                }
                break;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.action_rate:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.example.crosti"));
                startActivity(intent);
                break;
            case R.id.action_getpro:
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setData(Uri.parse("market://details?id=com.example.crostipro"));
                startActivity(intent2);
                break;
            case R.id.action_geteditorpro:
                Intent intent3 = new Intent(Intent.ACTION_VIEW);
                intent3.setData(Uri.parse("market://details?id=com.example.crossstitcheditorpro"));
                startActivity(intent3);
                break;
            case R.id.action_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
        }

        // Returns true for every item, including ids not listed above.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (adView != null) {
            adView.pause();
        }

        // Closes the task's progress display, then cancels the task, allowing a running task to be
        // interrupted.
        if (backgroundTask != null) {
            backgroundTask.dismissProgress();
            backgroundTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a palette change the names are reloaded and colorCounts emptied, so no keys of the
        // old palette remain for the next drawing pass.
        if (paletteChanged) {
            loadColorPalette();
            colorCounts.clear();
            paletteChanged = false;
        }
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the Uri and output paths are kept; grid size and image name are rebuilt when
        // onCreate loads the image again.
        outState.putParcelable("currentImageUri", imageUri);
        outState.putString("currentSchemePath", schemePath);
        outState.putString("currentPalettePath", palettePath);
    }
}
