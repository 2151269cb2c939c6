// Stand-in for the Opus plugin of the BASS audio library (com.un4seen.bass.BASSOPUS, native, not served by
// any registry): it opens only Opus files (by their "OpusHead" header) as BASS streams that make no sound.
package com.un4seen.bass;

public class BASSOPUS {

	public static int BASS_OPUS_StreamCreateFile(String file, long offset, long length, int flags) {
		return BASS.open(file, offset, length, flags, "OpusHead");
	}
}
