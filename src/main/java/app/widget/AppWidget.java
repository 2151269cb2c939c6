/*
 * Contract for a home-screen player widget: attach supplies the Context, then update redraws the
 * widget for a track and its album art.
 */
package app.widget;

import android.content.Context;

import artwork.AlbumArt;

import com.prisario.music.entity.Music;

public interface AppWidget {
    int getSize();
    int getCurrentSize();

    void attach(Context context);
    void update(Music music, AlbumArt albumArt);
}
