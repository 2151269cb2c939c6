/*
 * Carries a single MusicSet, fixed at construction and returned unchanged by getMusicSet.
 */
package events;

import com.prisario.music.entity.MusicSet;

public class MusicSetEvent {

    private final MusicSet musicSet;

    public MusicSetEvent(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    public MusicSet getMusicSet() {
        return this.musicSet;
    }

}
