/*
 * Fixed folder paths under a MusicPlayer directory on primary external storage, computed once when
 * the class loads. Each ends in a slash so a file name can be appended directly.
 */
package app.ui.util;

import android.os.Environment;

/**
 * 存储路径管理
 */
public class StoragePaths {

    public static final String externalPath = Environment.getExternalStorageDirectory().getPath();

    public static final String lyricsPath = externalPath + "/MusicPlayer/lyrics/";
    public static final String musicsPath = externalPath + "/MusicPlayer/musics/";
    public static final String imagesPath = externalPath + "/MusicPlayer/images/";
    public static final String backupsPath = externalPath + "/MusicPlayer/backups/";
    public static final String skinPath = externalPath + "/MusicPlayer/skin/";

}
