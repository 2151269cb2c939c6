/*
 * Blurs a bitmap's RGB channels with the stack blur approximation of a Gaussian and keeps each
 * pixel's alpha. All pixels are read into one int array. A weighted sliding window then runs along
 * each row into three per-channel arrays, and the same window runs down each column over those
 * arrays. The result is written into the pixel array and set back on the bitmap.
 */
package app.image;

import android.graphics.Bitmap;

import java.lang.reflect.Array;

public class StackBlur {
    // Stack blur in two passes: rows are blurred into per-channel arrays, then columns are blurred back into the pixels.
    public static Bitmap stackBlur(Bitmap original, int radius, boolean applyToOriginal, Bitmap.Config config) {
        // With applyToOriginal false, the work happens on a mutable copy in the given config and
        // the original is left untouched. With true, the original must be mutable, because
        // setPixels at the end throws on an immutable bitmap.
        Bitmap result = applyToOriginal ? original : original.copy(config, true);
        // A radius below 1 returns null, after the copy above has already been made.
        if (radius < 1) {
            return null;
        }

        int width = result.getWidth();
        int height = result.getHeight();
        int size = width * height;
        int[] pixels = new int[size];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        int maxX = width - 1;
        int maxY = height - 1;
        int kernelSize = radius + radius + 1;

        int[] redSum = new int[size];
        int[] greenSum = new int[size];
        int[] blueSum = new int[size];
        int maxDimension = Math.max(width, height);
        int[] indexCache = new int[maxDimension];
        // divisor is radius + 1, and denominator, (radius + 1) squared, equals the sum of the
        // triangular weights. For radius 2 the weights over the five stack slots are 1, 2, 3, 2,
        // 1, which add up to 9.
        int divisor = (kernelSize + 1) >> 1;
        int denominator = divisor * divisor;
        // Each weighted channel sum is at most 255 times denominator, so a table of denominator *
        // 256 entries turns every sum into its average by lookup instead of by division.
        int[] divideLookup = new int[denominator * 256];

        for (int i = 0; i < divideLookup.length; i++) {
            divideLookup[i] = i / denominator;
        }

        int[][] stack = (int[][]) Array.newInstance(int.class, kernelSize, 3);
        int radiusPlusOne = radius + 1;
        int pixelOffset = 0;
        int rowOffset = 0;
        for (int y = 0; y < height; y++) {
            int routSum = 0;
            int goutSum = 0;
            int boutSum = 0;
            int rinSum = 0;
            int ginSum = 0;
            int binSum = 0;
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            // Primes the window for the row's first pixel. Offsets left of the row start are
            // clamped to pixel 0, which repeats the edge pixel, and each entry is weighted radius
            // + 1 minus its distance. Entries at or left of the centre go into the out-sums and
            // entries to the right go into the in-sums.
            for (int i = -radius; i <= radius; i++) {
                int index = pixels[pixelOffset + Math.min(maxX, Math.max(i, 0))];
                int[] stackEntry = stack[i + radius];
                stackEntry[0] = (index & 0xff0000) >> 16;
                stackEntry[1] = (index & 0xff00) >> 8;
                stackEntry[2] = index & 0xff;
                int rbs = radiusPlusOne - Math.abs(i);
                int r = stackEntry[0];
                rsum += r * rbs;
                int g = stackEntry[1];
                gsum += g * rbs;
                int b = stackEntry[2];
                bsum += b * rbs;
                if (i > 0) {
                    rinSum += r;
                    ginSum += g;
                    binSum += b;
                } else {
                    routSum += r;
                    goutSum += g;
                    boutSum += b;
                }
            }
            int pos = radius;
            for (int x = 0; x < width; x++) {
                redSum[pixelOffset] = divideLookup[rsum];
                greenSum[pixelOffset] = divideLookup[gsum];
                blueSum[pixelOffset] = divideLookup[bsum];
                // Moving one pixel right lowers every entry at or left of the centre by one weight
                // step, so the whole out-sum is subtracted and the leftmost entry leaves the ring
                // buffer.
                rsum -= routSum;
                gsum -= goutSum;
                bsum -= boutSum;
                int[] stackEntry = stack[(pos - radius + kernelSize) % kernelSize];
                routSum -= stackEntry[0];
                goutSum -= stackEntry[1];
                boutSum -= stackEntry[2];
                if (y == 0) {
                    // The incoming column index depends only on x, so it is computed on the first
                    // row and reused. At the right edge it clamps to maxX, which repeats the last
                    // pixel.
                    indexCache[x] = Math.min(x + radius + 1, maxX);
                }
                int index = pixels[rowOffset + indexCache[x]];
                stackEntry[0] = (index & 0xff0000) >> 16;
                stackEntry[1] = (index & 0xff00) >> 8;
                stackEntry[2] = index & 0xff;
                int r = stackEntry[0];
                rinSum += r;
                int g = stackEntry[1];
                ginSum += g;
                int b = stackEntry[2];
                binSum += b;
                // The new entry joins the in-sum, and adding the in-sum raises every right-hand
                // entry by one weight step.
                rsum += rinSum;
                gsum += ginSum;
                bsum += binSum;
                pos++;
                pos %= kernelSize;
                stackEntry = stack[pos % kernelSize];
                // The entry now at the centre moves from the in-sum to the out-sum, ready for the
                // next step.
                r = stackEntry[0];
                routSum += r;
                g = stackEntry[1];
                goutSum += g;
                b = stackEntry[2];
                boutSum += b;
                rinSum -= r;
                ginSum -= g;
                binSum -= b;
                pixelOffset++;
            }
            rowOffset += width;
        }
        for (int x = 0; x < width; x++) {
            int rinSum = 0;
            int ginSum = 0;
            int binSum = 0;
            int routSum = 0;
            int goutSum = 0;
            int boutSum = 0;
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            // The column pass repeats the row pass over the horizontally blurred arrays, stepping
            // by width. yp starts radius rows above the top, and max(0, yp) repeats row 0.
            int yp = -radius * width;
            int yi = x;
            int pos = radius;
            for (int i = -radius; i <= radius; i++) {
                int m = Math.max(0, yp) + x;
                int[] stackEntry = stack[i + radius];
                stackEntry[0] = redSum[m];
                stackEntry[1] = greenSum[m];
                stackEntry[2] = blueSum[m];
                int rbs = radiusPlusOne - Math.abs(i);
                rsum += redSum[m] * rbs;
                gsum += greenSum[m] * rbs;
                bsum += blueSum[m] * rbs;
                if (i > 0) {
                    rinSum += stackEntry[0];
                    ginSum += stackEntry[1];
                    binSum += stackEntry[2];
                } else {
                    routSum += stackEntry[0];
                    goutSum += stackEntry[1];
                    boutSum += stackEntry[2];
                }
                // yp stops advancing once i reaches maxY, so for images shorter than the window
                // the last row is repeated. With height 2 and radius 3, every offset from 1 up
                // reads row 1.
                if (i < maxY) {
                    yp += width;
                }
            }
            int ip = yi;
            for (int y = 0; y < height; y++) {
                // Alpha is kept from the original pixel, and only the three colour channels are
                // replaced.
                pixels[ip] = (pixels[ip] & 0xff000000) | (divideLookup[rsum] << 16) | (divideLookup[gsum] << 8) | divideLookup[bsum];
                rsum -= routSum;
                gsum -= goutSum;
                bsum -= boutSum;
                int[] stackEntry = stack[((pos - radius + kernelSize) % kernelSize)];
                routSum -= stackEntry[0];
                goutSum -= stackEntry[1];
                boutSum -= stackEntry[2];
                if (x == 0) {
                    // Caches the start index of the incoming row, clamped to the last row, so
                    // later columns only add x.
                    indexCache[y] = Math.min(y + radiusPlusOne, maxY) * width;
                }
                int index = x + indexCache[y];
                stackEntry[0] = redSum[index];
                stackEntry[1] = greenSum[index];
                stackEntry[2] = blueSum[index];
                int r = stackEntry[0];
                rinSum += r;
                int g = stackEntry[1];
                ginSum += g;
                int b = stackEntry[2];
                binSum += b;
                rsum += rinSum;
                gsum += ginSum;
                bsum += binSum;
                pos++;
                pos %= kernelSize;
                stackEntry = stack[pos];
                r = stackEntry[0];
                routSum += r;
                g = stackEntry[1];
                goutSum += g;
                b = stackEntry[2];
                boutSum += b;
                rinSum -= r;
                ginSum -= g;
                binSum -= b;
                ip += width;
            }
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
