/*
 * Shows a list of folder and track nodes in a RecyclerView, using view type 0 for folders and 1
 * for tracks. Folder rows show the name, a description once the folder has loaded, and its icon or
 * a default artwork. Track rows show the name, the formatted file size, a cover and a play-state
 * marker. The play-state marker is visible only for the track matching playingMusic. Both row
 * kinds pass the node and the clicked view to the NodeClickListener. The payloads "updateDes" and
 * "updateState" let callers refresh only the folder descriptions or only the play markers, without
 * a full rebind.
 */
package adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.image.ArtworkDefaults;
import app.image.CoverLoader;
import app.playback.AudioController;
import app.ui.util.MusicSetUtil;

import com.prisario.music.entity.Music;
import com.prisario.music.view.PlayStateView;

import playlist.FileNode;
import playlist.FolderNode;
import playlist.NodeClickListener;
import playlist.TrackNode;

import app.theme.ThemeManager;

import util.ListUtils;
import util.StringUtils;
import util.ViewUtils;

import java.util.List;

public class DirectoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private List<FileNode> items;
    private NodeClickListener listener;
    private final LayoutInflater inflater;
    /**
     * Seeded from AudioController in the constructor and replaced by setPlayingMusic; each track
     * row compares its own music against it.
     */
    private Music playingMusic;

    public DirectoryAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
        this.playingMusic = AudioController.getInstance().getCurrentMusic();
    }

    public void refreshDescriptions() {
        // The "updateDes" payload reaches the payload overload, which refreshes only folder rows
        // and leaves track rows untouched.
        notifyItemRangeChanged(0, getItemCount(), "updateDes");
    }

    public void setPlayingMusic(Music music) {
        this.playingMusic = music;
        // The field is assigned before notifying, so each rebound track row compares against the
        // new track.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setItems(List<FileNode> items) {
        this.items = items;
        // The list is kept by reference, so later changes to it by the caller show up at the next
        // bind.
        notifyDataSetChanged();
    }

    public void setListener(NodeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with onCreateViewHolder and the payload checks: 0 creates a FolderHolder and
        // 1 creates a MusicHolder, so the casts in binding hold.
        return !items.get(position).isFolder() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FileNode node = items.get(position);
        if (node.isFolder()) {
            ((FolderHolder) holder).bind((FolderNode) node);
        } else {
            ((MusicHolder) holder).bind((TrackNode) node);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // RecyclerView may merge payloads, and this branch returns first, so a merged
        // "updateState" plus "updateDes" refreshes only the play markers.
        if (payloads.contains("updateState")) {
            if (holder.getItemViewType() == 1)
                ((MusicHolder) holder).updatePlayState();
            return;
        }
        if (payloads.contains("updateDes")) {
            if (holder.getItemViewType() == 0)
                ((FolderHolder) holder).updateArtist();
            return;
        }
        // With no recognised payload the base class falls back to the full two-argument bind.
        super.onBindViewHolder(holder, position, payloads);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than 0 gets the track layout.
        if (viewType == 0)
            return new FolderHolder(inflater.inflate(R.layout.activity_directory_set_item, parent, false));
        return new MusicHolder(inflater.inflate(R.layout.activity_directory_music_item, parent, false));
    }

    private class FolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FolderNode folder;
        private ImageView albumImage;
        private TextView titleText;
        private TextView artistText;

        public FolderHolder(View itemView) {
            super(itemView);
            albumImage = itemView.findViewById(R.id.music_item_album);
            titleText = itemView.findViewById(R.id.music_item_title);
            artistText = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        void bind(FolderNode folder) {
            this.folder = folder;
            titleText.setText(folder.getName());
            updateArtist();
            int iconRes = folder.getIcon();
            // An icon id of 0 means the folder has no icon resource, so the default artwork is
            // used instead.
            if (iconRes == 0) iconRes = ArtworkDefaults.getDefaultArtwork();
            CoverLoader.loadCover(albumImage, iconRes);
        }

        public void updateArtist() {
            // An unloaded folder gets an empty string rather than keeping the text a recycled row
            // showed for another folder.
            artistText.setText(folder.isLoaded() ? MusicSetUtil.describeFolder(folder) : "");
        }

        @Override
        public void onClick(View v) {
            // With no listener set, clicks are dropped.
            if (listener != null)
                listener.onNodeClick(folder, v);
        }
    }

    private class MusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TrackNode file;
        private ImageView albumImage;
        private TextView titleText;
        private TextView sizeText;
        private PlayStateView playState;
        private ImageView menuButton;

        public MusicHolder(View itemView) {
            super(itemView);
            albumImage = itemView.findViewById(R.id.music_item_album);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleText = itemView.findViewById(R.id.music_item_title);
            // The track layout's artist text view is reused to show the file size.
            sizeText = itemView.findViewById(R.id.music_item_artist);
            playState = itemView.findViewById(R.id.music_item_state);
            itemView.setOnClickListener(this);
            // The menu button shares this handler, so the listener tells a row tap from a menu tap
            // by the view it receives.
            menuButton.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        void bind(TrackNode file) {
            this.file = file;
            titleText.setText(file.getName());
            // Converts the byte count into a short string with a size unit, such as KB or MB, for
            // the row's context.
            sizeText.setText(Formatter.formatFileSize(sizeText.getContext(), file.getMusic().getSize()));
            updatePlayState();
            CoverLoader.loadMusicCover(albumImage, file.getMusic(), 3);
        }

        void updatePlayState() {
            // The marker's visibility is recomputed on every bind and every "updateState" payload,
            // so a recycled row never keeps a stale marker.
            ViewUtils.setVisible(playState, StringUtils.isSameMusic(playingMusic, file.getMusic()));
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onNodeClick(file, v);
        }
    }
}
