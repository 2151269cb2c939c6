/*
 * Shows the playback queue as numbered rows, each with a title, an artist, a favorite mark and a
 * remove button. The highlighted track starts as AudioController's current track and changes
 * through setCurrentMusic. That call pushes an "updateState" payload, so rows refresh only their
 * highlight and favorite marks. Clicks on a row, its remove button or its favorite button all go
 * to one ItemClickListener, which receives the clicked view to tell them apart.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;
import app.playback.MusicUtils;

import com.prisario.music.entity.Music;

import app.theme.ThemeManager;

import app.listener.ItemClickListener;

import app.ui.util.ColorUtils;
import util.DensityUtil;
import util.ListUtils;
import util.ReceiverUtils;
import util.ScreenUtils;

import java.util.List;

public class LockScreenQueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Music> items;
    private final LayoutInflater inflater;
    private final Context context;
    private ItemClickListener<Music> listener;
    /**
     * The track highlighted in the list, compared with each row's track through
     * MusicUtils.isSameMusic.
     */
    private Music currentMusic;

    public LockScreenQueueAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
        this.currentMusic = AudioController.getInstance().getCurrentMusic();

    }

    public void setCurrentMusic(Music music) {
        this.currentMusic = music;
        // This partial update leaves numbers and texts as they were and re-evaluates only the
        // highlight and favorite state.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setItems(List<Music> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener<Music> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Music music = items.get(position);
        ((LockScreenQueueHolder) holder).bind(music);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Any payload list that contains the marker takes the partial path, and everything else
        // gets a full bind.
        if (payloads.contains("updateState")) {
            ((LockScreenQueueHolder) holder).updateState();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LockScreenQueueHolder(inflater.inflate(R.layout.dialog_lock_screen_queue_item, parent, false));
    }

    private class LockScreenQueueHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Music music;
        private final ImageView favoriteView;
        private final ImageView removeView;
        private final TextView titleView;
        private final TextView artistView;

        public LockScreenQueueHolder(View itemView) {
            super(itemView);
            this.favoriteView = itemView.findViewById(R.id.music_item_favorite);
            this.removeView = itemView.findViewById(R.id.music_item_remove);
            this.titleView = itemView.findViewById(R.id.music_item_title);
            this.artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            removeView.setOnClickListener(this);
            favoriteView.setOnClickListener(this);
            // Caps the title at two thirds of the width left after 128dp. On a 1080px screen at
            // density 3, that is (1080 - 384) * 0.66, about 459px.
            titleView.setMaxWidth((int) ((ScreenUtils.getScreenWidth(itemView.getContext()) - DensityUtil.dpToPx(itemView.getContext(), 128)) * 0.66f));
            int themeColor = ThemeManager.getInstance().getTheme().getThemeColor();
            // Text colors are blended with the theme color once per holder, at creation.
            titleView.setTextColor(ColorUtils.blend(0xFFFFFFFF, themeColor));
            artistView.setTextColor(ColorUtils.blend(0xB3FFFFFF, themeColor));
        }

        @SuppressLint("SetTextI18n")
        void bind(Music music) {
            this.music = music;
            // In right-to-left layouts the number and separator move to the end of the texts,
            // giving "Song. 3" and "Artist - " instead of "3. Song" and " - Artist".
            if (ReceiverUtils.isRtl(context)) {
                // Numbering uses the holder's current adapter position plus one, so the first row
                // shows 1.
                titleView.setText(music.getTitle() + ". " + (getAdapterPosition() + 1));
                artistView.setText(music.getArtist() + " - ");
            } else {
                titleView.setText((getAdapterPosition() + 1) + ". " + music.getTitle());
                artistView.setText(" - " + music.getArtist());
            }


            updateState();
        }

        void updateState() {
            boolean selected = MusicUtils.isSameMusic(currentMusic, music);
            titleView.setSelected(selected);
            artistView.setSelected(selected);
            // The favorite mark is read from the track on each refresh, so a payload update also
            // picks up favorite changes.
            favoriteView.setSelected(music.isFavorite());
        }

        @Override
        public void onClick(View v) {
            // The remove and favorite buttons share this handler with the row, and the listener
            // tells them apart by v.
            if (listener != null) listener.onItemClick(music, v, getAdapterPosition());
        }
    }
}
