// Stand-in for the APE plugin of the BASS audio library (com.un4seen.bass.BASS_APE, native, not served by
// any registry): it opens only APE files (by their "MAC " header) as BASS streams that make no sound.
package com.un4seen.bass;

public class BASS_APE {

	public static int BASS_APE_StreamCreateFile(String file, long offset, long length, int flags) {
		return BASS.open(file, offset, length, flags, "MAC ");
	}
}
