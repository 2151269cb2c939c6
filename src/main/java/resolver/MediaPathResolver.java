package resolver;

import android.os.Environment;

import com.lb.library.AESUtil;

import java.io.File;

/**
 * Where a hidden file goes and where it comes back to. A hidden file lies in the hidden folder
 * under its original path, encrypted into one file name.
 */
public class MediaPathResolver {
    private static final String HIDE_FOLDER_PATH = Environment.getExternalStorageDirectory() + "/VideoPlayer/Hide_File/";

    public static String resolveHidePath(String path) {
        return HIDE_FOLDER_PATH + AESUtil.encrypt(path);
    }

    public static String resolveRestorePath(String hiddenPath) {
        return AESUtil.decrypt(new File(hiddenPath).getName());
    }
}
