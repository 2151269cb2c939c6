/*
 * Lists hidden items in two parts: hidden folders (MusicSet) first, then hidden tracks (Music).
 * Each part gets a header row only when both parts are non-empty. setData works out the row counts
 * and flags, and getItemViewType and onBindViewHolder use those counts to map adapter positions
 * back to list indexes. Each row's menu button unhides its folder or track through MusicDatabase
 * on a background task and then tells AudioController that the queue changed. Subclasses choose
 * how covers load by implementing the two abstract cover methods.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.database.BackgroundTask;
import app.database.MusicDatabase;
import app.playback.AudioController;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.theme.ThemeManager;

import app.common.Pair;

import util.ListUtils;

import java.io.File;
import java.util.List;

/**
 * 隐藏文件夹 适配器
 */
public abstract class HiddenFoldersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final BaseActivity activity;
    protected LayoutInflater inflater;
    /**
     * The first list holds folders and the second holds tracks.
     */
    protected Pair<List<MusicSet>, List<Music>> data;
    /**
     * Number of rows in the folder part, including its header when both parts exist. The first
     * track-part row sits at this position.
     */
    protected int setCount;
    /**
     * Number of rows in the track part, including its header when both parts exist.
     */
    protected int musicCount;
    protected boolean hasSets;
    protected boolean hasMusic;

    public HiddenFoldersAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    /**
     * Called from each bind of a track row to fill its cover.
     */
    protected abstract void bindMusicCover(ImageView cover, Music music);

    protected abstract void bindSetCover(ImageView cover, MusicSet set);

    /**
     * These factory hooks let subclasses supply their own holders for the layouts inflated in
     * onCreateViewHolder.
     */
    protected HiddenFolderMusicHolder createMusicHolder(View view) {
        return new HiddenFolderMusicHolder(view);
    }

    protected HiddenFolderSetHolder createSetHolder(View view) {
        return new HiddenFolderSetHolder(view);
    }

    public void setData(Pair<List<MusicSet>, List<Music>> data) {
        this.data = data;
        // Example: 3 folders and 2 tracks give setCount 4 and musicCount 3, which is seven rows in
        // all.
        setCount = ListUtils.size(data.getFirst());
        hasSets = setCount > 0;
        musicCount = ListUtils.size(data.getSecond());
        hasMusic = musicCount > 0;
        // when both sections are shown, each gets an extra header row
        if (hasSets && hasMusic) {
            setCount++;
        }
        if (hasSets && hasMusic) {
            musicCount++;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return setCount + musicCount;
    }

    @Override
    public int getItemViewType(int position) {
        // View types are 0 for the folder header, 1 for a folder, 2 for the track header and 3 for
        // a track. With setCount 4 and both parts present, position 0 is type 0, positions 1 to 3
        // are type 1, position 4 is type 2, and positions from 5 on are type 3.
        if (position < setCount) {
            if (position == 0 && hasMusic && hasSets) return 0;
            return 1;
        } else if (position == setCount && hasMusic && hasSets) {
            return 2;
        } else {
            return 3;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        // Skips the folder header. Track rows then also subtract setCount, which already counts
        // that header, so position 5 in the example maps to track index 5 - 1 - 4 = 0. Header
        // types 0 and 2 bind nothing.
        position = hasSets && hasMusic ? position - 1 : position;
        if (viewType == 1) {
            ((HiddenFolderSetHolder) holder).bind(data.getFirst().get(position));
        } else if (viewType == 3) {
            ((HiddenFolderMusicHolder) holder).bind(data.getSecond().get(position - setCount));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            holder = new HiddenFolderHeaderHolder(inflater.inflate(R.layout.activity_hidden_folders_set_header, parent, false));
        } else if (viewType == 1) {
            holder = createSetHolder(inflater.inflate(R.layout.activity_hidden_folders_item, parent, false));
        } else if (viewType == 2) {
            holder = new HiddenFolderHeaderHolder(inflater.inflate(R.layout.activity_hidden_folders_music_header, parent, false));
        } else {
            holder = createMusicHolder(inflater.inflate(R.layout.activity_hidden_folders_music_item, parent, false));
        }
        // The theme is applied once when the holder is created, not on each bind.
        ThemeManager.getInstance().applyTheme(holder.itemView, activity);
        return holder;
    }

    public class HiddenFolderMusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView albumView;
        ImageView menuView;
        TextView titleView;
        TextView artistView;
        TextView desView;
        Music music;

        public HiddenFolderMusicHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            desView = itemView.findViewById(R.id.music_item_des);
            menuView.setOnClickListener(this);
        }

        private void unhideMusic() {
            // Runs off the main thread through BackgroundTask. This adapter does not remove the
            // row itself; the list changes only when setData receives new data.
            MusicDatabase.getInstance().setMusicHidden(music, false);
            AudioController.getInstance().notifyQueueChanged();
        }

        public void bind(Music music) {
            this.music = music;
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            bindMusicCover(albumView, music);
        }

        @Override
        public void onClick(View v) {
            // Only the menu button has this listener, and it starts the unhide task.
            if (v == menuView) BackgroundTask.execute(this::unhideMusic);
        }
    }

    public class HiddenFolderSetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView albumView;
        ImageView menuView;
        TextView titleView;
        TextView artistView;
        MusicSet folder;

        public HiddenFolderSetHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            menuView.setOnClickListener(this);
        }

        /**
         * Same as unhideMusic, applied to a whole folder.
         */
        private void unhideFolder() {
            MusicDatabase.getInstance().setFolderHidden(folder, false);
            AudioController.getInstance().notifyQueueChanged();
        }

        public void bind(MusicSet folder) {
            this.folder = folder;
            // The MusicSet name holds a path: the title is its last segment, and the second line
            // shows the full path.
            titleView.setText(new File(this.folder.getName()).getName());
            artistView.setText(this.folder.getName());
            bindSetCover(albumView, folder);
        }

        @Override
        public void onClick(View v) {
            if (v == menuView) BackgroundTask.execute(this::unhideFolder);
        }
    }

    public class HiddenFolderHeaderHolder extends RecyclerView.ViewHolder {

        public HiddenFolderHeaderHolder(View itemView) {
            super(itemView);
        }
    }
}
