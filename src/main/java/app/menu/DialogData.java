/*
 * Carries the targets of a confirm dialog through a Parcel. Builders chain the setters, and the
 * Parcel constructor reads back exactly what writeToParcel wrote.
 */
package app.menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

/**
 * What a confirm dialog acts on: one song, several songs and/or the set they come from. It goes
 * into the dialog's arguments, so it outlives a recreated dialog.
 */
public class DialogData implements Parcelable {

    /**
     * Any of the three may be null; each option class checks for the ones it needs.
     */
    private Music music;
    private ArrayList<Music> musics;
    private MusicSet musicSet;

    public DialogData() {
    }

    public DialogData setMusic(Music music) {
        this.music = music;
        return this;
    }

    public DialogData setMusics(List<Music> musics) {
        // The list is copied, so later changes to the caller's list don't reach the dialog.
        this.musics = musics == null ? null : new ArrayList<>(musics);
        return this;
    }

    public DialogData setMusicSet(MusicSet musicSet) {
        this.musicSet = musicSet;
        return this;
    }

    public Music getMusic() {
        return music;
    }

    public ArrayList<Music> getMusics() {
        return musics;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    /**
     * Fields are read in the order writeToParcel writes them (music, list, set), so changing one
     * side alone breaks unparcelling. A list written as null comes back as null.
     */
    protected DialogData(Parcel in) {
        music = in.readParcelable(Music.class.getClassLoader());
        musics = in.createTypedArrayList(Music.CREATOR);
        musicSet = in.readParcelable(MusicSet.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(music, flags);
        dest.writeTypedList(musics);
        dest.writeParcelable(musicSet, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DialogData> CREATOR = new Creator<DialogData>() {
        @Override
        public DialogData createFromParcel(Parcel in) {
            return new DialogData(in);
        }

        @Override
        public DialogData[] newArray(int size) {
            return new DialogData[size];
        }
    };
}
