/*
 * Holds shared request codes, intent extra keys, a flag and two directory paths. Every field
 * except the two paths is public, static and not final, so any code can change them.
 */
package app.hide;

import android.os.Environment;

public class HideVideoConstants {

    public static int requestCodeOne = 10003;

    public static int requestCodeTwo = 10006;

    public static int requestCodeThree = 10008;

    public static int requestCodeFour = 10010;

    public static int requestCodeFive = 10009;


    public static String EXTRA_HIDE_MEDIA = "intent_key_hide_media";

    public static String EXTRA_HIDE_MEDIAS = "intent_key_hide_medias";

    public static boolean flagEnabled = false;

    /**
     * Both paths are built once, when the class loads, from the external storage root.
     */
    public static final String VIDEO_CACHE_DIR = Environment.getExternalStorageDirectory() + "/VideoPlayerCache";

    public static final String VIDEO_CUT_DIR = Environment.getExternalStorageDirectory()+ "/DCIM/VideoPlayerCut";


}
