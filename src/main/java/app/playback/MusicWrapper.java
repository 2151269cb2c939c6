/*
 * Implements the memberless Wrapper interface for Music, adding no members.
 */
package app.playback;

import com.prisario.music.entity.Music;

public class MusicWrapper implements Wrapper<Music> {
}
