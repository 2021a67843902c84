/*
 * Colour helpers on packed ARGB ints. nearestPaletteColor finds the closest palette entry, and
 * contrastColor picks black or white by weighted brightness; alpha is ignored by both.
 */
package com.midania.crosti;

import android.graphics.Color;

import java.util.List;

/**
 * Maps picture colours onto the colours a scheme may use.
 */
class ColorQuantizer {

    // Palette colour with the smallest squared RGB distance to the given colour
    static int nearestPaletteColor(int color, List<Integer> palette) {
        // The palette must not be empty, since get(0) throws on an empty list. On a tie the
        // earlier candidate stays, because only a strictly smaller distance replaces it.
        int nearest = palette.get(0);
        int nearestDistance = Integer.MAX_VALUE;

        for (int candidate : palette) {
            int r = Color.red(color) - Color.red(candidate);
            int g = Color.green(color) - Color.green(candidate);
            int b = Color.blue(color) - Color.blue(candidate);
            // Squared distance needs no square root and is at most 3 × 255² = 195075, which fits
            // an int. Example: red is 65025 from black and 130050 from white, so black is chosen.
            int distance = r * r + g * g + b * b;
            if (distance < nearestDistance) {
                nearest = candidate;
                nearestDistance = distance;
            }
        }

        return nearest;
    }

    // Black for a colour whose brightness (0 to 1) is under the threshold, white otherwise
    static int contrastColor(int color, float threshold) {
        // The weights add up to 1, so the result lies between 0 and 1. Pure red gives 0.299 and is
        // black under a threshold of 0.5.
        float brightness = (0.299F * Color.red(color) + 0.587F * Color.green(color) + 0.114F * Color.blue(color)) / 255;
        return brightness < threshold ? Color.BLACK : Color.WHITE;
    }
}
