/*
 * Builds its own horizontal RecyclerView and fills it with album tiles for a list of music sets;
 * callers place getView() in their layout and feed it through setData. Each tile is a third of the
 * screen wide, binds the set's name, artist and cover, and opens ActivityAlbumMusic for its set
 * when tapped. The adapter and its view are created together, so each adapter drives exactly one
 * strip.
 */
package com.prisario.music.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.image.CoverLoader;
import audio.mediaplayer.ipod.musicplayer.R;

/**
 * The artist page's header: a horizontal strip of the artist's albums; a tap opens the album.
 */
public class ExtraAdapter extends RecyclerView.Adapter<ExtraAdapter.AlbumHolder> {

    private final BaseActivity activity;
    private final RecyclerView view;
    private final List<MusicSet> sets = new ArrayList<>();

    public ExtraAdapter(BaseActivity activity) {
        this.activity = activity;
        // Full width and WRAP_CONTENT height, so the strip takes the height of its tiles.
        view = new RecyclerView(activity);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        view.setAdapter(this);
    }

    public View getView() {
        return view;
    }

    public void setData(List<MusicSet> data) {
        // The sets are copied into the adapter's own list, so later changes to the caller's list
        // don't reach it unnotified; null or empty input clears the strip.
        sets.clear();
        if (data != null) {
            sets.addAll(data);
        }
        // An empty strip is GONE so it takes no room in the page.
        view.setVisibility(sets.isEmpty() ? View.GONE : View.VISIBLE);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return sets.size();
    }

    @NonNull
    @Override
    public AlbumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(activity).inflate(R.layout.fragment_album_grid_item, parent, false);
        // About three tiles fit across: a screen 1080 px wide gives tiles 360 px wide.
        item.getLayoutParams().width = activity.getResources().getDisplayMetrics().widthPixels / 3;
        return new AlbumHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumHolder holder, int position) {
        MusicSet set = sets.get(position);
        // The holder keeps the set it was last bound to, so a click after recycling opens the
        // row's current set.
        holder.set = set;
        holder.title.setText(set.getName());
        holder.artist.setText(set.getArtist());
        CoverLoader.loadCover(holder.image, set, R.drawable.default_cover);
    }

    class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final TextView title;
        final TextView artist;
        MusicSet set;

        AlbumHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.music_item_image);
            title = itemView.findViewById(R.id.music_item_title);
            artist = itemView.findViewById(R.id.music_item_artist);
            // The shared grid layout's menu button is hidden here; a layout without one is also
            // accepted.
            View menu = itemView.findViewById(R.id.music_item_menu);
            if (menu != null) {
                menu.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (set != null) {
                ActivityAlbumMusic.launch(activity, set, false);
            }
        }
    }
}
