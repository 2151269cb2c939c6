/*
 * Wraps one Music entity, set once at construction and held in a final field.
 */
package events;

import com.prisario.music.entity.Music;

public class MusicEvent {

    private final Music music;

    public MusicEvent(Music music) {
        this.music = music;
    }
}
