/*
 * onPreExecute shows an indeterminate progress dialog on the main thread. doInBackground then
 * decodes owner.imageUri, scales it so each pixel is one grid cell, picks the colours, and draws
 * and saves the scheme and, when icons are shown, the legend. onPostExecute dismisses the dialog
 * and toasts the outcome. The task reads and writes MainActivity fields directly (colorCounts,
 * schemePath, palettePath), so they hold this convert's values only once it ends. A false return
 * from any failed load or save gives the failure toast.
 */
package com.midania.crosti;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Converts the loaded picture into the scheme PNG and the palette legend PNG, showing a progress
 * dialog while it works.
 */
@SuppressWarnings("deprecation")
class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
    final MainActivity owner;
    /**
     * Null until onPreExecute runs.
     */
    private ProgressDialog progress = null;

    SaveImageTask(MainActivity owner) {
        this.owner = owner;
    }

    void dismissProgress() {
        // Checking both null and isShowing makes this a no-op before onPreExecute and after the
        // dialog is gone.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        // The last argument true makes the dialog indeterminate: it shows activity, not a
        // percentage.
        progress = ProgressDialog.show(owner, owner.getString(R.string.app_name), owner.getString(R.string.progress_message), true);
    }

    // Sets the keys of colorCounts: black and white for two colours, else the maxColors palette
    // colours that are nearest to the most pixels
    private void chooseColors(Bitmap photo) {
        // Cleared first, so colours from an earlier convert do not carry over.
        owner.colorCounts.clear();
        // No pixels are counted in this case; both counts start at 0.
        if (owner.maxColors == 2) {
            owner.colorCounts.put(Color.BLACK, 0);
            owner.colorCounts.put(Color.WHITE, 0);
            return;
        }

        // The candidates are the keys of colorNames, that is, the palette chosen in the settings.
        List<Integer> palette = new ArrayList<Integer>(owner.colorNames.keySet());
        HashMap<Integer, Integer> hits = new HashMap<Integer, Integer>();
        for (int i = 0; i < photo.getWidth(); i++) {
            for (int j = 0; j < photo.getHeight(); j++) {
                // Each pixel counts one hit for its nearest palette colour, so the pass costs
                // width × height × palette size distance checks.
                hits.merge(ColorQuantizer.nearestPaletteColor(photo.getPixel(i, j), palette), 1, Integer::sum);
            }
        }

        List<Integer> colors = new ArrayList<Integer>(hits.keySet());
        // Sorts in descending order of hits; the subtraction cannot overflow, because hits are at
        // most the pixel count. Colours with equal hits keep the HashMap's order.
        colors.sort((a, b) -> hits.get(b) - hits.get(a));
        // min covers pictures that hit fewer colours than maxColors. Example: red and blue stripes
        // with maxColors 16 keep 2 colours.
        for (int color : colors.subList(0, Math.min(owner.maxColors, colors.size()))) {
            owner.colorCounts.put(color, 0);
        }
    }

    // Compresses the bitmap to PNG and saves it; returns the path, or null when saving failed
    private String save(Bitmap bitmap, String path) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored and the colours are kept exactly.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        // A null from saveToFile means failure; otherwise the given path is returned.
        return owner.saveToFile(path, os) == null ? null : path;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Bitmap photo = owner.loadBitmap(owner.imageUri);
        // A picture that cannot be decoded gives the failure toast.
        if (photo == null) {
            return false;
        }
        // Scaling to the grid size makes each pixel one cell; true asks for filtering while
        // scaling.
        photo = Bitmap.createScaledBitmap(photo, owner.gridWidth, owner.gridHeight, true);
        chooseColors(photo);

        // The grid and its numbered lines take a margin of iconSize on each side
        Bitmap scheme = Bitmap.createBitmap(owner.gridWidth * owner.cellSize + 2 * owner.iconSize, owner.gridHeight * owner.cellSize + 2 * owner.iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scheme);
        // The white fill is what remains in the margins.
        canvas.drawColor(Color.WHITE);
        owner.drawPixelColors(canvas, photo);
        // Order matters: later drawing covers earlier, so the lines and borders lie over the cell
        // colours.
        owner.drawGridLines(canvas);
        owner.drawCellBorders(canvas, photo);
        owner.schemePath = save(scheme, owner.getOutputPath());
        if (owner.schemePath == null) {
            return false;
        }

        // The legend shows each colour's icon, which drawPixelColors indexes only when it draws icons
        owner.palettePath = null;
        if (!owner.showIcons) {
            return true;
        }
        // Half the colour count, rounded up. Example: 5 colours give 3 rows, a legend 24 + 3 × 48
        // = 168 pixels high.
        int rows = (owner.colorCounts.size() + 1) / 2;
        Bitmap legend = Bitmap.createBitmap(600, owner.iconSize + rows * 2 * owner.cellSize, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(legend);
        canvas.drawColor(Color.WHITE);
        owner.drawPaletteLegend(canvas);
        owner.palettePath = save(legend, owner.getPaletteOutputPath());
        // True only when both the scheme and the legend were saved.
        return owner.palettePath != null;
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        // Dismissed first, so the dialog does not cover the toast.
        dismissProgress();
        // Only the scheme's path is shown, even when a legend was saved as well.
        owner.showToast(Gravity.CENTER, saved ? owner.getString(R.string.toast_saved) + " " + owner.schemePath : owner.getString(R.string.toast_save_failed));
    }
}
