// Stand-in for the FLAC plugin of the BASS audio library (com.un4seen.bass.BASSFLAC, native, not served by
// any registry): it opens only FLAC files (by their "fLaC" header) as BASS streams that make no sound.
package com.un4seen.bass;

public class BASSFLAC {

	public static int BASS_FLAC_StreamCreateFile(String file, long offset, long length, int flags) {
		return BASS.open(file, offset, length, flags, "fLaC");
	}
}
