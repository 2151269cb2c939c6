// Stand-in for the BASS audio library (com.un4seen.bass.BASS, un4seen's native engine, which no
// registry serves). It makes no sound: it keeps each channel's state, length, position, attributes,
// effects and syncs, takes a file's length from its header or from Android's media classes, moves
// the position with the clock while playing and fires the end sync when the position reaches the
// length. Only the constants and functions that the app calls are here.
package com.un4seen.bass;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BASS {

	public static final int BASS_OK = 0;
	public static final int BASS_ERROR_FILEOPEN = 2;
	public static final int BASS_ERROR_HANDLE = 5;
	public static final int BASS_ERROR_FORMAT = 6;
	public static final int BASS_ERROR_POSITION = 7;
	public static final int BASS_ERROR_INIT = 8;
	public static final int BASS_ERROR_ALREADY = 14;
	public static final int BASS_ERROR_ILLTYPE = 19;
	public static final int BASS_ERROR_ILLPARAM = 20;
	public static final int BASS_ERROR_NOPLAY = 24;
	public static final int BASS_ERROR_FREQ = 25;
	public static final int BASS_ERROR_DECODE = 38;
	public static final int BASS_ERROR_FILEFORM = 41;
	public static final int BASS_ERROR_CODEC = 44;

	public static final int BASS_SAMPLE_FLOAT = 256;
	public static final int BASS_STREAM_DECODE = 0x200000;
	public static final int BASS_POS_BYTE = 0;
	public static final int BASS_ACTIVE_STOPPED = 0;
	public static final int BASS_ACTIVE_PLAYING = 1;
	public static final int BASS_ACTIVE_PAUSED = 3;
	public static final int BASS_SYNC_END = 2;
	public static final int BASS_SYNC_SETPOS = 11;
	public static final int BASS_SYNC_ONETIME = 0x80000000;
	public static final int BASS_ATTRIB_FREQ = 1;
	public static final int BASS_ATTRIB_VOL = 2;
	public static final int BASS_ATTRIB_PAN = 3;
	public static final int BASS_FX_DX8_CHORUS = 0;
	public static final int BASS_FX_DX8_FLANGER = 4;

	public static class FloatValue {
		public float value;
	}

	public interface SYNCPROC {
		void SYNCPROC(int handle, int channel, int data, Object user);
	}

	public static class BASS_DX8_CHORUS {
		public float fWetDryMix;
		public float fDepth;
		public float fFeedback;
		public float fFrequency;
		public int lWaveform;
		public float fDelay;
		public int lPhase;
	}

	public static class BASS_DX8_FLANGER {
		public float fWetDryMix;
		public float fDepth;
		public float fFeedback;
		public float fFrequency;
		public int lWaveform;
		public float fDelay;
		public int lPhase;
	}

	private static final Object lock = new Object();
	private static final ThreadLocal<Integer> error = new ThreadLocal<>();
	private static final Map<Integer, Channel> channels = new HashMap<>();
	private static final Map<Integer, Fx> effects = new HashMap<>();
	private static int nextHandle = 0x10000;
	private static boolean initialized;
	private static Handler handler;

	static final class Channel {
		final int handle;
		int freq = 44100;
		int chans = 2;
		int flags;
		long length;
		long pos;
		long startedAt;
		int state = BASS_ACTIVE_STOPPED;
		int source;
		final Map<Integer, Float> attribs = new HashMap<>();
		final List<Sync> syncs = new ArrayList<>();
		Runnable endTask;

		Channel(int handle) {
			this.handle = handle;
		}

		int bytesPerSecond() {
			return freq * chans * ((flags & BASS_SAMPLE_FLOAT) != 0 ? 4 : 2);
		}

		// Tempo (percent) and the tempo channel's sample rate change how fast the position moves.
		double speed() {
			float tempo = attribs.containsKey(BASS_FX.BASS_ATTRIB_TEMPO) ? attribs.get(BASS_FX.BASS_ATTRIB_TEMPO) : 0f;
			float rate = attribs.containsKey(BASS_FX.BASS_ATTRIB_TEMPO_FREQ) ? attribs.get(BASS_FX.BASS_ATTRIB_TEMPO_FREQ) : freq;
			return Math.max(0.0, (1 + tempo / 100.0) * rate / freq);
		}

		long position() {
			if (state != BASS_ACTIVE_PLAYING)
				return pos;
			long played = (long) ((SystemClock.uptimeMillis() - startedAt) * speed() * bytesPerSecond() / 1000.0);
			return Math.min(length, pos + played);
		}

		void rebase() {
			pos = position();
			startedAt = SystemClock.uptimeMillis();
		}
	}

	static final class Sync {
		final int handle;
		final int type;
		final SYNCPROC proc;
		final Object user;

		Sync(int handle, int type, SYNCPROC proc, Object user) {
			this.handle = handle;
			this.type = type;
			this.proc = proc;
			this.user = user;
		}
	}

	static final class Fx {
		final int channel;
		final int type;
		Object params;

		Fx(int channel, int type) {
			this.channel = channel;
			this.type = type;
		}
	}

	private static boolean fail(int code) {
		error.set(code);
		return false;
	}

	private static int fail(int code, int result) {
		error.set(code);
		return result;
	}

	private static void ok() {
		error.set(BASS_OK);
	}

	private static Channel channel(int handle) {
		Channel c = channels.get(handle);
		if (c == null)
			fail(BASS_ERROR_HANDLE);
		return c;
	}

	public static int BASS_ErrorGetCode() {
		Integer code = error.get();
		return code == null ? BASS_OK : code;
	}

	/**
	 * The device, freq and flags arguments are never read in this stub, and no output is opened;
	 * the real BASS_Init opens the given output device with that sample rate and those flags.
	 */
	public static boolean BASS_Init(int device, int freq, int flags) {
		synchronized (lock) {
			if (initialized)
				return fail(BASS_ERROR_ALREADY);
			initialized = true;
			handler = new Handler(Looper.getMainLooper());
			ok();
			return true;
		}
	}

	/**
	 * The length argument is never read here, so a stream always runs from offset to the end of
	 * the file; the real library uses a non-zero length to limit how much of the file the stream
	 * covers.
	 */
	public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
		return open(file, offset, length, flags, null);
	}

	public static int BASS_StreamCreateFile(ParcelFileDescriptor fd, long offset, long length, int flags) {
		return open(fd.getFileDescriptor(), offset, length, flags, null);
	}

	/**
	 * Opens a stream over a path or a FileDescriptor. magic, when given, is the header that the
	 * format's plugin needs; another file is refused with BASS_ERROR_FILEFORM, so that the next
	 * decoder can try it.
	 */
	static int open(Object file, long offset, long length, int flags, String magic) {
		synchronized (lock) {
			if (!initialized)
				return fail(BASS_ERROR_INIT, 0);
			if (file instanceof String && !new File((String) file).canRead())
				return fail(BASS_ERROR_FILEOPEN, 0);
		}
		byte[] head = readHead(file, offset);
		if (head == null)
			return fail(BASS_ERROR_FILEOPEN, 0);
		if (magic != null && !new String(head, 0, Math.min(head.length, 64), java.nio.charset.StandardCharsets.ISO_8859_1).contains(magic))
			return fail(BASS_ERROR_FILEFORM, 0);
		// {duration in ms, sample rate, channel count}
		long[] info = headerInfo(head);
		if (info == null)
			info = mediaInfo(file);
		if (info == null || info[0] <= 0)
			return fail(BASS_ERROR_FILEFORM, 0);
		synchronized (lock) {
			Channel c = new Channel(nextHandle++);
			c.flags = flags;
			if (info[1] > 0)
				c.freq = (int) info[1];
			if (info[2] > 0)
				c.chans = (int) info[2];
			c.length = frames(c, info[0] / 1000.0);
			c.attribs.put(BASS_ATTRIB_FREQ, (float) c.freq);
			c.attribs.put(BASS_ATTRIB_VOL, 1f);
			c.attribs.put(BASS_ATTRIB_PAN, 0f);
			channels.put(c.handle, c);
			ok();
			return c.handle;
		}
	}

	private static byte[] readHead(Object file, long offset) {
		// A descriptor stays open: it belongs to the caller.
		InputStream in = null;
		try {
			in = file instanceof String ? new FileInputStream((String) file) : new FileInputStream((FileDescriptor) file);
			in.skip(offset);
			byte[] head = new byte[4096];
			int n = 0, r;
			while (n < head.length && (r = in.read(head, n, head.length - n)) > 0)
				n += r;
			return java.util.Arrays.copyOf(head, n);
		} catch (Exception e) {
			return null;
		} finally {
			if (file instanceof String && in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	private static int readLittleEndian(byte[] bytes, int offset, int size) {
		int value = 0;
		for (int k = size - 1; k >= 0; k--)
			value = (value << 8) | (bytes[offset + k] & 0xff);
		return value;
	}

	private static boolean hasTag(byte[] bytes, int offset, String tag) {
		return bytes.length >= offset + tag.length() && new String(bytes, offset, tag.length(), java.nio.charset.StandardCharsets.ISO_8859_1).equals(tag);
	}

	/**
	 * Reads the length from a WAV or FLAC header, or returns null for other files.
	 */
	static long[] headerInfo(byte[] b) {
		if (hasTag(b, 0, "RIFF") && hasTag(b, 8, "WAVE")) {
			int rate = 0, chans = 0, align = 0;
			for (int i = 12; i + 8 <= b.length; ) {
				int size = readLittleEndian(b, i + 4, 4);
				if (hasTag(b, i, "fmt ") && i + 24 <= b.length) {
					chans = readLittleEndian(b, i + 10, 2);
					rate = readLittleEndian(b, i + 12, 4);
					align = readLittleEndian(b, i + 20, 2);
				} else if (hasTag(b, i, "data") && rate > 0 && align > 0) {
					return new long[]{(size & 0xffffffffL) / align * 1000L / rate, rate, chans};
				}
				i += 8 + size + (size & 1);
			}
		} else if (hasTag(b, 0, "fLaC") && b.length >= 26) {
			int rate = ((b[18] & 0xff) << 12) | ((b[19] & 0xff) << 4) | ((b[20] & 0xff) >> 4);
			int chans = ((b[20] >> 1) & 7) + 1;
			long samples = ((long) (b[21] & 0x0f) << 32) | (((long) readLittleEndian(new byte[]{b[25], b[24], b[23], b[22]}, 0, 4)) & 0xffffffffL);
			if (rate > 0)
				return new long[]{samples * 1000L / rate, rate, chans};
		}
		return null;
	}

	/**
	 * Asks Android's MediaExtractor, then MediaMetadataRetriever, for the length of an audio file.
	 */
	private static long[] mediaInfo(Object file) {
		MediaExtractor extractor = new MediaExtractor();
		try {
			if (file instanceof String)
				extractor.setDataSource((String) file);
			else
				extractor.setDataSource((FileDescriptor) file);
			for (int i = 0; i < extractor.getTrackCount(); i++) {
				MediaFormat format = extractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
				if (mime != null && mime.startsWith("audio/") && format.containsKey(MediaFormat.KEY_DURATION)) {
					return new long[]{format.getLong(MediaFormat.KEY_DURATION) / 1000L,
							format.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 0,
							format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 0};
				}
			}
		} catch (Exception e) {
			// Falls through to the retriever.
		} finally {
			extractor.release();
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (file instanceof String)
				retriever.setDataSource((String) file);
			else
				retriever.setDataSource((FileDescriptor) file);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return duration == null ? null : new long[]{Long.parseLong(duration), 0, 0};
		} catch (Exception e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception ignored) {
			}
		}
	}

	private static long frames(Channel c, double seconds) {
		int frame = c.bytesPerSecond() / c.freq;
		return (long) (seconds * c.freq) * frame;
	}

	public static boolean BASS_StreamFree(int handle) {
		synchronized (lock) {
			Channel c = channel(handle);
			if (c == null)
				return false;
			channels.remove(handle);
			cancelEnd(c);
			effects.values().removeIf(fx -> fx.channel == handle);
			if (c.source != 0 && (c.flags & BASS_FX.BASS_FX_FREESOURCE) != 0)
				channels.remove(c.source);
			ok();
			return true;
		}
	}

	/**
	 * Wraps a decoding channel in a playable tempo channel of the same length.
	 */
	static int createTempo(int source, int flags) {
		synchronized (lock) {
			Channel src = channel(source);
			if (src == null)
				return 0;
			if ((src.flags & BASS_STREAM_DECODE) == 0)
				return fail(BASS_ERROR_DECODE, 0);
			Channel c = new Channel(nextHandle++);
			c.freq = src.freq;
			c.chans = src.chans;
			c.flags = flags | (src.flags & BASS_SAMPLE_FLOAT);
			c.length = src.length;
			c.source = source;
			c.attribs.putAll(src.attribs);
			c.attribs.put(BASS_FX.BASS_ATTRIB_TEMPO, 0f);
			c.attribs.put(BASS_FX.BASS_ATTRIB_TEMPO_PITCH, 0f);
			c.attribs.put(BASS_FX.BASS_ATTRIB_TEMPO_FREQ, (float) c.freq);
			channels.put(c.handle, c);
			ok();
			return c.handle;
		}
	}

	public static int BASS_ChannelFlags(int handle, int flags, int mask) {
		synchronized (lock) {
			Channel c = channel(handle);
			if (c == null)
				return -1;
			c.flags = (c.flags & ~mask) | (flags & mask);
			ok();
			return c.flags;
		}
	}

	public static long BASS_ChannelGetLength(int handle, int mode) {
		synchronized (lock) {
			Channel c = channel(handle);
			if (c == null)
				return -1;
			if (mode != BASS_POS_BYTE)
				return fail(BASS_ERROR_ILLTYPE, -1);
			ok();
			return c.length;
		}
	}

	public static long BASS_ChannelGetPosition(int handle, int mode) {
		synchronized (lock) {
			Channel c = channel(handle);
			if (c == null)
				return -1;
			if (mode != BASS_POS_BYTE)
				return fail(BASS_ERROR_ILLTYPE, -1);
			ok();
			return c.position();
		}
	}

	public static double BASS_ChannelBytes2Seconds(int handle, long pos) {
		synchronized (lock) {
			Channel c = channel(handle);
			if (c == null || pos < 0)
				return fail(c == null ? BASS_ERROR_HANDLE : BASS_ERROR_ILLPARAM, -1);
			ok();
			return (double) pos / c.bytesPerSecond();
		}
	}

	public static long BASS_ChannelSeconds2Bytes(int handle, double pos) {
		synchronized (lock) {
			Channel c = channel(handle);
			if (c == null)
				return -1;
			ok();
			return frames(c, pos);
		}
	}

	public static boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
		List<Sync> fire;
		synchronized (lock) {
			Channel c = channel(handle);
			if (c == null)
				return false;
			if (mode != BASS_POS_BYTE || pos < 0 || pos >= c.length)
				return fail(BASS_ERROR_POSITION);
			c.pos = pos;
			c.startedAt = SystemClock.uptimeMillis();
			scheduleEnd(c);
			fire = syncs(c, BASS_SYNC_SETPOS);
			ok();
		}
		fireSyncs(handle, fire);
		return true;
	}

	public static boolean BASS_ChannelPlay(int handle, boolean restart) {
		synchronized (lock) {
			Channel c = channel(handle);
			if (c == null)
				return false;
			if ((c.flags & BASS_STREAM_DECODE) != 0)
				return fail(BASS_ERROR_DECODE);
			if (restart || c.pos >= c.length)
				c.pos = 0;
			if (c.state != BASS_ACTIVE_PLAYING) {
				c.state = BASS_ACTIVE_PLAYING;
				c.startedAt = SystemClock.uptimeMillis();
			}
			scheduleEnd(c);
			ok();
			return true;
		}
	}

	public static boolean BASS_ChannelPause(int handle) {
		synchronized (lock) {
			Channel c = channel(handle);
			if (c == null)
				return false;
			if (c.state != BASS_ACTIVE_PLAYING)
				return fail(BASS_ERROR_NOPLAY);
			c.rebase();
			c.state = BASS_ACTIVE_PAUSED;
			cancelEnd(c);
			ok();
			return true;
		}
	}

	public static int BASS_ChannelIsActive(int handle) {
		synchronized (lock) {
			Channel c = channel(handle);
			if (c == null)
				return BASS_ACTIVE_STOPPED;
			ok();
			return c.state == BASS_ACTIVE_PLAYING && c.position() >= c.length ? BASS_ACTIVE_STOPPED : c.state;
		}
	}

	/**
	 * Fills the buffer with silence: the stand-in decodes nothing.
	 */
	public static int BASS_ChannelGetData(int handle, ByteBuffer buffer, int length) {
		synchronized (lock) {
			if (channel(handle) == null)
				return -1;
			int count = Math.min(length & 0x0fffffff, buffer.capacity() - buffer.position());
			for (int i = 0; i < count; i++)
				buffer.put(buffer.position() + i, (byte) 0);
			ok();
			return count;
		}
	}

	/**
	 * The param argument is ignored, and of all sync types only BASS_SYNC_END and BASS_SYNC_SETPOS
	 * ever fire in this stub; the real library also fires types such as BASS_SYNC_POS at the
	 * position given in param. Here the end sync runs on the main looper and the set-position sync
	 * on the caller's thread, while the real library calls syncs from a thread of its own.
	 */
	public static int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
		synchronized (lock) {
			Channel c = channel(handle);
			if (c == null)
				return 0;
			Sync sync = new Sync(nextHandle++, type, proc, user);
			c.syncs.add(sync);
			ok();
			return sync.handle;
		}
	}

	private static List<Sync> syncs(Channel c, int type) {
		List<Sync> list = new ArrayList<>();
		for (Sync s : new ArrayList<>(c.syncs)) {
			if ((s.type & 0xffffff) == type) {
				list.add(s);
				if ((s.type & BASS_SYNC_ONETIME) != 0)
					c.syncs.remove(s);
			}
		}
		return list;
	}

	private static void fireSyncs(int handle, List<Sync> list) {
		for (Sync s : list)
			s.proc.SYNCPROC(s.handle, handle, 0, s.user);
	}

	private static void cancelEnd(Channel c) {
		if (c.endTask != null)
			handler.removeCallbacks(c.endTask);
		c.endTask = null;
	}

	/**
	 * Posts the end of a playing channel for the time when its position reaches its length.
	 */
	private static void scheduleEnd(final Channel c) {
		cancelEnd(c);
		if (c.state != BASS_ACTIVE_PLAYING)
			return;
		double speed = c.speed();
		if (speed <= 0)
			return;
		long left = (long) Math.ceil((c.length - c.position()) * 1000.0 / c.bytesPerSecond() / speed);
		c.endTask = new Runnable() {
			@Override
			public void run() {
				List<Sync> fire;
				synchronized (lock) {
					if (c.endTask != this || channels.get(c.handle) != c)
						return;
					if (c.position() < c.length) {
						scheduleEnd(c);
						return;
					}
					c.endTask = null;
					c.pos = c.length;
					c.state = BASS_ACTIVE_STOPPED;
					fire = syncs(c, BASS_SYNC_END);
				}
				fireSyncs(c.handle, fire);
			}
		};
		handler.postDelayed(c.endTask, Math.max(0, left));
	}

	private static boolean attribAllowed(Channel c, int attrib) {
		return c.attribs.containsKey(attrib) || fail(BASS_ERROR_ILLTYPE);
	}

	/**
	 * Setting BASS_ATTRIB_FREQ only stores the value here: speed() reads the freq field and
	 * BASS_ATTRIB_TEMPO_FREQ, so on a plain stream the position keeps moving at the rate it was
	 * opened with. In the real library that attribute changes the playback rate and so how fast
	 * the position moves.
	 */
	public static boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
		synchronized (lock) {
			Channel c = channel(handle);
			if (c == null || !attribAllowed(c, attrib))
				return false;
			c.rebase();
			c.attribs.put(attrib, value);
			scheduleEnd(c);
			ok();
			return true;
		}
	}

	public static boolean BASS_ChannelGetAttribute(int handle, int attrib, FloatValue value) {
		synchronized (lock) {
			Channel c = channel(handle);
			if (c == null || !attribAllowed(c, attrib))
				return false;
			value.value = c.attribs.get(attrib);
			ok();
			return true;
		}
	}

	/**
	 * The priority argument is ignored here; the real library uses it to order the effects that
	 * are set on one channel.
	 */
	public static int BASS_ChannelSetFX(int handle, int type, int priority) {
		synchronized (lock) {
			if (channel(handle) == null)
				return 0;
			if (!(type >= 0 && type <= 8) && !(type >= 0x10000 && type <= 0x10016))
				return fail(BASS_ERROR_ILLTYPE, 0);
			int fx = nextHandle++;
			effects.put(fx, new Fx(handle, type));
			ok();
			return fx;
		}
	}

	public static boolean BASS_ChannelRemoveFX(int handle, int fx) {
		synchronized (lock) {
			Fx effect = effects.get(fx);
			if (channel(handle) == null || effect == null || effect.channel != handle)
				return fail(BASS_ERROR_HANDLE);
			effects.remove(fx);
			ok();
			return true;
		}
	}

	/**
	 * Keeps a copy of the parameters, so that later changes to the caller's object don't reach the
	 * effect until they are set again.
	 */
	public static boolean BASS_FXSetParameters(int handle, Object params) {
		synchronized (lock) {
			Fx effect = effects.get(handle);
			if (effect == null)
				return fail(BASS_ERROR_HANDLE);
			if (params == null)
				return fail(BASS_ERROR_ILLPARAM);
			try {
				Object copy = params.getClass().newInstance();
				copyFields(params, copy);
				effect.params = copy;
			} catch (Exception e) {
				return fail(BASS_ERROR_ILLPARAM);
			}
			ok();
			return true;
		}
	}

	/**
	 * Fills params with the values last set on the effect; an effect that was never set leaves them
	 * as they are.
	 */
	public static boolean BASS_FXGetParameters(int handle, Object params) {
		// Before any set, the real library returns the effect's default parameters; this stub
		// returns the caller's object unchanged.
		synchronized (lock) {
			Fx effect = effects.get(handle);
			if (effect == null)
				return fail(BASS_ERROR_HANDLE);
			if (params == null || (effect.params != null && effect.params.getClass() != params.getClass()))
				return fail(BASS_ERROR_ILLPARAM);
			if (effect.params != null)
				copyFields(effect.params, params);
			ok();
			return true;
		}
	}

	private static void copyFields(Object from, Object to) {
		try {
			for (Field f : from.getClass().getFields())
				f.set(to, f.get(from));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
