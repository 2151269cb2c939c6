/*
 * Turns BASS error codes into log text. logLastError reads the code of the latest BASS call and,
 * when debug logging is on and the code is nonzero, logs it with the readable description from
 * describeError.
 */
package app.player2;

import android.util.Log;

import com.un4seen.bass.BASS;

import util.Logger;

public class BassErrors {

    /**
     * Returns the code whether or not it was logged, so callers can branch on it; with debug off
     * this is only a read of BASS_ErrorGetCode. Example: logLastError("play") with code 5 logs
     * "play error : 5 -> Invalid Handle" and returns 5.
     */
    public static int logLastError(String context) {
        int code = BASS.BASS_ErrorGetCode();
        if (Logger.debug && code != 0) {
            Log.e("BassError", context + " error : " + code + " -> " + describeError(code));
        }
        return code;
    }

    /**
     * Fixed lookup by exact code, where only the listed values get their own text. Any other code,
     * such as 11 or 2001, falls through to the same "Unknown Error" text that -1 returns. Code 0
     * maps to "OK", which logLastError never logs because it skips code 0.
     */
    public static String describeError(int code) {
        if (code == 0) {
            return "OK";
        } else if (code == -1) {
            return "Unknown Error";
        } else if (code == 1) {
            return "Memory Error";
        } else if (code == 2) {
            return "Can't open the file";
        } else if (code == 3) {
            return "Can't find a free/vaild driver";
        } else if (code == 4) {
            return "Sample Buffer was lost";
        } else if (code == 5) {
            return "Invalid Handle";
        } else if (code == 6) {
            return "Unsupported Sample Format";
        } else if (code == 7) {
            return "Invalid Position";
        } else if (code == 8) {
            return "AudioLibrary Init Failure";
        } else if (code == 9) {
            return "AudioLibrary Start Failure";
        } else if (code == 10) {
            return "SSL/HTTPS support isn't available";
        } else if (code == 14) {
            return "already initialized/paused/whatever";
        } else if (code == 17) {
            return "file does not contain audio";
        } else if (code == 18) {
            return "Sample can't get a free Channel";
        } else if (code == 19) {
            return "Illegal type was specified";
        } else if (code == 20) {
            return "Illegal parameter was specified";
        } else if (code == 21) {
            return "Unsupport 3D";
        } else if (code == 22) {
            return "Unsupport EAX";
        } else if (code == 23) {
            return "Invalid Device";
        } else if (code == 24) {
            return "No Playing";
        } else if (code == 25) {
            return "Illegal Sample Rate";
        } else if (code == 27) {
            return "The Stream is Not a File Stream";
        } else if (code == 29) {
            return "No Hardware Voices Available";
        } else if (code == 31) {
            return "The MOD music has no sequence data";
        } else if (code == 32) {
            return "no internet connection could be opened";
        } else if (code == 33) {
            return "Couldn't create the file";
        } else if (code == 34) {
            return "Effects are not available";
        } else if (code == 37) {
            return "Requested data is not available";
        } else if (code == 38) {
            return "The channel is a Decoding Channel";
        } else if (code == 39) {
            return "Unsupport OpenSLES";
        } else if (code == 40) {
            return "Connection TimeOut";
        } else if (code == 41) {
            return "Unsupported File Format";
        } else if (code == 42) {
            return "Unavailable Speaker";
        } else if (code == 43) {
            return "Invalid Version";
        } else if (code == 44) {
            return "Codec is not available/supported";
        } else if (code == 45) {
            return "The channel/file has ended";
        } else if (code == 46) {
            return "Device Busy";
        } else if (code == 47) {
            return "unstreamable file";
        } else if (code == 2000) {
            return "Object Class Problem";
        }
        // Reached for every code not matched above, so this text alone does not tell an unlisted
        // code apart from -1.
        return "Unknown Error";
    }
}
