/*
 * Carries two MusicSet values in a fixed order; getFirstSet and getSecondSet return them exactly
 * as they were passed to the constructor, with no check that they differ.
 */
package events;

import com.prisario.music.entity.MusicSet;

public class MusicSetPairEvent {

    private MusicSet firstSet;
    private MusicSet secondSet;

    public MusicSetPairEvent(MusicSet firstSet, MusicSet secondSet) {
        this.firstSet = firstSet;
        this.secondSet = secondSet;
    }

    public MusicSet getSecondSet() {
        return this.secondSet;
    }

    public MusicSet getFirstSet() {
        return this.firstSet;
    }

}
