// Stand-in for the BASS_FX add-on of the BASS audio library (com.un4seen.bass.BASS_FX, native, not
// served by any registry): the tempo channel, the attribute and effect numbers and the effects'
// parameter classes that the app uses. Effects are kept by BASS and make no sound.
package com.un4seen.bass;

public class BASS_FX {

	public static final int BASS_FX_FREESOURCE = 0x10000;
	public static final int BASS_ATTRIB_TEMPO = 0x10000;
	public static final int BASS_ATTRIB_TEMPO_PITCH = 0x10001;
	public static final int BASS_ATTRIB_TEMPO_FREQ = 0x10002;

	public static final int BASS_FX_BFX_ROTATE = 0x10000;
	public static final int BASS_FX_BFX_VOLUME = 0x10003;
	public static final int BASS_FX_BFX_PEAKEQ = 0x10004;
	public static final int BASS_FX_BFX_AUTOWAH = 0x10009;
	public static final int BASS_FX_BFX_DISTORTION = 0x10010;
	public static final int BASS_FX_BFX_COMPRESSOR2 = 0x10011;
	public static final int BASS_FX_BFX_ECHO4 = 0x10014;
	public static final int BASS_FX_BFX_FREEVERB = 0x10016;

	/**
	 * Makes a playable tempo channel from a decoding channel; with BASS_FX_FREESOURCE, freeing it
	 * frees the source too.
	 */
	public static int BASS_FX_TempoCreate(int chan, int flags) {
		return BASS.createTempo(chan, flags);
	}

	public static class BASS_BFX_ROTATE {
		public float fRate;
		public int lChannel;
	}

	public static class BASS_BFX_VOLUME {
		public int lChannel;
		public float fVolume;
	}

	public static class BASS_BFX_PEAKEQ {
		public int lBand;
		public float fBandwidth;
		public float fQ;
		public float fCenter;
		public float fGain;
		public int lChannel;
	}

	public static class BASS_BFX_AUTOWAH {
		public float fDryMix;
		public float fWetMix;
		public float fFeedback;
		public float fRate;
		public float fRange;
		public float fFreq;
		public int lChannel;
	}

	public static class BASS_BFX_DISTORTION {
		public float fDrive;
		public float fDryMix;
		public float fWetMix;
		public float fFeedback;
		public float fVolume;
		public int lChannel;
	}

	public static class BASS_BFX_COMPRESSOR2 {
		public float fGain;
		public float fThreshold;
		public float fRatio;
		public float fAttack;
		public float fRelease;
		public int lChannel;
	}

	public static class BASS_BFX_ECHO4 {
		public float fDryMix;
		public float fWetMix;
		public float fFeedback;
		public float fDelay;
		public boolean bStereo;
		public int lChannel;
	}

	public static class BASS_BFX_FREEVERB {
		public float fDryMix;
		public float fWetMix;
		public float fRoomSize;
		public float fDamp;
		public float fWidth;
		public int lMode;
		public int lChannel;
	}
}
