/*
 * Formats a byte count with the largest 1024-based unit it reaches, using two decimals for KB and
 * above. For example, 1,572,864 gives "1.50MB" and 512 gives "512B".
 */
package app.hide;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FileSizeFormatter {

    public static String formatSize(long size) {
        NumberFormat nf = new DecimalFormat("0.00");
        String result;

        if ((size / (1024L * 1024L * 1024L)) >= 1L) {
            result = nf.format((float) size / (float) (1024L * 1024L * 1024L)) + "GB";
        } else if ((size / (1024L * 1024L)) >= 1L) {
            result = nf.format((float) size / (float) (1024L * 1024L)) + "MB";
        } else if ((size / 1024L) >= 1L) {
            result = nf.format((float) size / 1024f) + "KB";
        } else {
            // Values below 1024, including negative ones, take this plain byte branch.
            result = size + "B";
        }
        return result;
    }
}
