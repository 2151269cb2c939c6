package util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Closing, reading, writing and copying of streams and files.
 */
public class IoUtils {

    private IoUtils() {
    }

    /** Closes the resource, if any, and swallows what closing throws. */
    public static void close(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** The whole file as UTF-8 text, or null when it can't be read. */
    public static String read(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out, null, null);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Writes text as UTF-8 to file, appending or replacing, and makes its folder first. Returns
     * false when writing fails.
     */
    public static boolean write(String text, File file, boolean append) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Copies in to out through buffer (a new one when null) until the end of in, or until token
     * is cancelled. Returns the count of bytes copied. Neither stream is closed.
     */
    public static long copy(InputStream in, OutputStream out, byte[] buffer, CancelToken token) throws IOException {
        byte[] buf = buffer != null ? buffer : new byte[8192];
        long total = 0;
        int read;
        while ((token == null || !token.isCancelled()) && (read = in.read(buf)) != -1) {
            out.write(buf, 0, read);
            total += read;
        }
        out.flush();
        return total;
    }

    /** Copies source over target; false when the copy fails. */
    public static boolean copyFile(File source, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            copy(in, out, null, null);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
            close(out);
        }
    }
}
