/*
 * Extracts ReplayGain track and album gains from an audio file's metadata with jaudiotagger and
 * returns them as a ReplayGain. readReplayGain chooses a reader by tag type, and each reader
 * writes into one shared map keyed by REPLAYGAIN_TRACK_GAIN and REPLAYGAIN_ALBUM_GAIN. When no ID3
 * gain frame exists, the ID3 reader parses the Xing or Info frame header straight from the file.
 * Text values go through parseGain, and only those two keys reach the result.
 */
package app.replaygain;

import util.IoUtils;
import util.Logger;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagField;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.mp4.Mp4Tag;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentTag;

public class ReplayGainParser {
    private static final String TAG = "ReplayGainParser";

    /**
     * Reads a gain from the frame header only when "Info" or "Xing" sits at byte 36 after any
     * leading ID3v2 tag. Any error is
     * logged and leaves the map unchanged; the file is closed either way.
     */
    private static void readXingGain(File file, Map<String, Float> gain) {
        RandomAccessFile raf = null;
        String marker = null;
        try {
            byte[] bytes;
            raf = new RandomAccessFile(file, "r");
            bytes = new byte[12];
            // The first 10 bytes are the ID3v2 header if one is present; the 12-byte buffer is
            // reused for the later reads.
            raf.read(bytes, 0, 10);
            long start = 0;
            if (bytes[0] == 'I' && bytes[1] == 'D' && bytes[2] == '3') {
                // The tag size is syncsafe, 7 bits per byte: bytes 6 to 9 of 0,0,2,1 give (2<<7)|1
                // = 257, so the audio starts at 267.
                start = 10 + (((bytes[6] & 0x7f) << 21) | ((bytes[7] & 0x7f) << 14)
                        | ((bytes[8] & 0x7f) << 7) | (bytes[9] & 0x7f));
                // Flag bit 0x10 marks a 10-byte footer, which also sits before the audio.
                if ((bytes[5] & 0x10) != 0)
                    start += 10;
            }
            raf.seek(start + 36);
            raf.read(bytes);
            marker = new String(bytes, 0, 4, StandardCharsets.ISO_8859_1);
            if (marker.equals("Info") || marker.equals("Xing")) {
                raf.seek(start + 171);
                raf.read(bytes);
                // The helper puts bytes[0] in the top byte, so the 16-bit name code ends up in the
                // upper half.
                int replaygain = bytesToIntLittleEndian(bytes);
                int nameCode = replaygain >> 16;
                // The top three bits of the code select the gain type; any other value leaves the
                // map unchanged.
                switch (nameCode & 0xe000) {
                    case 0x2000:
                        // The low 9 bits are tenths of a dB and bit 0x200 is the sign: code 0x2232
                        // gives 50/10 = 5.0, negated to -5.0.
                        float trackGain = (float) (nameCode & 0x1ff) / 10.0f;
                        if ((nameCode & 0x200) != 0)
                            trackGain = trackGain * -1.0f;
                        gain.put("REPLAYGAIN_TRACK_GAIN", trackGain);
                        break;
                    case 0x4000:
                        // Album gain is decoded from the lower 16 bits instead, with the same
                        // tenths and sign layout.
                        nameCode = replaygain & 0xffff;
                        float albumGain = (float) (nameCode & 0x1ff) / 10.0f;
                        if ((nameCode & 0x200) != 0)
                            albumGain *= -1.0f;
                        gain.put("REPLAYGAIN_ALBUM_GAIN", albumGain);
                        break;
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        } finally {
            IoUtils.close(raf);
        }
    }

    /**
     * Each gain is looked up on its own, preferring the plain field name and falling back to the
     * iTunes freeform key.
     */
    private static void readTagGain(Tag tag, Map<String, Float> gain) {
        if (tag.hasField("REPLAYGAIN_TRACK_GAIN")) {
            String value = tag.getFirst("REPLAYGAIN_TRACK_GAIN");
            gain.put("REPLAYGAIN_TRACK_GAIN", parseGain(value));
        } else if (tag.hasField("----:com.apple.iTunes:REPLAYGAIN_TRACK_GAIN")) {
            String value = tag.getFirst("----:com.apple.iTunes:REPLAYGAIN_TRACK_GAIN");
            gain.put("REPLAYGAIN_TRACK_GAIN", parseGain(value));
        }
        if (tag.hasField("REPLAYGAIN_ALBUM_GAIN")) {
            String value = tag.getFirst("REPLAYGAIN_ALBUM_GAIN");
            gain.put("REPLAYGAIN_ALBUM_GAIN", parseGain(value));
        } else if (tag.hasField("----:com.apple.iTunes:REPLAYGAIN_ALBUM_GAIN")) {
            String value = tag.getFirst("----:com.apple.iTunes:REPLAYGAIN_ALBUM_GAIN");
            gain.put("REPLAYGAIN_ALBUM_GAIN", parseGain(value));
        }
    }

    /**
     * Picks one frame type in the order TXXX, RGAD, RVA2 and reads only that type; when none
     * exists, the Xing header is tried instead.
     */
    private static void readId3Gain(AudioFile audioFile, Tag tag, Map<String, Float> gain) {
        String txxx = "RVA2";
        try {
            if (tag.hasField("TXXX")) {
                txxx = "TXXX";
            } else if (tag.hasField("RGAD")) {
                txxx = "RGAD";
            } else if (!tag.hasField("RVA2")) {
                readXingGain(audioFile.getFile(), gain);
                return;
            }

            List<TagField> list = tag.getFields(txxx);
            for (TagField tagField : list) {
                // Each field's text is split on ';', so pairs[1] must hold the gain; a name other
                // than TRACK or ALBUM is stored as is and later ignored by readReplayGain.
                String[] pairs = tagField.toString().split(";");
                String key = pairs[0];
                // cut the fixed 13-character prefix and the last character around the gain name
                pairs[0] = key.substring(13, key.length() - 1).toUpperCase();
                if (pairs[0].equals("TRACK")) {
                    pairs[0] = "REPLAYGAIN_TRACK_GAIN";
                } else if (pairs[0].equals("ALBUM")) {
                    pairs[0] = "REPLAYGAIN_ALBUM_GAIN";
                }
                gain.put(pairs[0], parseGain(pairs[1]));
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    private static void readVorbisGain(Tag tag, Map<String, Float> gain) {
        if (tag.hasField("REPLAYGAIN_TRACK_GAIN")) {
            gain.put("REPLAYGAIN_TRACK_GAIN", parseGain(tag.getFirst("REPLAYGAIN_TRACK_GAIN")));
        }
        if (tag.hasField("REPLAYGAIN_ALBUM_GAIN")) {
            gain.put("REPLAYGAIN_ALBUM_GAIN", parseGain(tag.getFirst("REPLAYGAIN_ALBUM_GAIN")));
        }
    }

    /**
     * The two steps combine into a big-endian read: {0x22,0x1E,0,0} first packs to 0x00001E22,
     * then the byte swap returns 0x221E0000.
     */
    private static int bytesToIntLittleEndian(byte[] src) {
        int result = 0;
        for (int i = 0; i < 4; i++) {
            result |= ((src[i] & 0xff) << (i * 8));
        }
        int r = (result & 0xff) << 24;
        int r1 = (result & 0xff00) << 8;
        int r2 = (result & 0xff0000) >> 8;
        int r3 = (result >> 24) & 0xff;
        return r + r1 + r2 + r3;
    }

    /**
     * Strips every character except digits, '.' and '-', so "-6.48 dB" parses to -6.48 and "+3.2
     * dB" to 3.2; a null or unparsable string is logged and yields 0.
     */
    private static float parseGain(String gainString) {
        float gain = 0;
        try {
            gainString = gainString.replaceAll("[^0-9.-]", "");
            gain = Float.parseFloat(gainString);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return gain;
    }

    /**
     * If the file cannot be read or has no tag, the returned ReplayGain keeps both flags false.
     */
    public static ReplayGain readReplayGain(String filePath) {
        final String trackGain = "REPLAYGAIN_TRACK_GAIN";
        final String albumGain = "REPLAYGAIN_ALBUM_GAIN";

        ReplayGain replayGain = new ReplayGain();
        AudioFile audioFile = null;
        try {
            audioFile = AudioFileIO.read(new File(filePath));
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        if (audioFile != null && audioFile.getTag() != null) {
            Map<String, Float> metaGains = new HashMap<>();
            Tag tag = audioFile.getTag();
            // Vorbis tags use the plain field names only, FLAC and MP4 tags add the iTunes
            // fallback, and every other tag type takes the ID3 path.
            if (tag instanceof VorbisCommentTag) {
                readVorbisGain(tag, metaGains);
            } else if (tag instanceof FlacTag || tag instanceof Mp4Tag) {
                readTagGain(tag, metaGains);
            } else {
                readId3Gain(audioFile, tag, metaGains);
            }

            // A flag is set only for a key the reader actually stored, so a missing gain stays at
            // 0 with its flag false.
            if (metaGains.containsKey(trackGain)) {
                replayGain.setHasTrackGain(true);
                replayGain.setTrackGain(metaGains.get(trackGain));
            }
            if (metaGains.containsKey(albumGain)) {
                replayGain.setHasAlbumGain(true);
                replayGain.setAlbumGain(metaGains.get(albumGain));
            }
        }
        return replayGain;
    }
}
