/*
 * Shows the playback queue as a panel beside a tappable outside area, listing queued items with
 * cover, title and duration, and marking the row at the controller's current index. The list is
 * filled from the audio controller when a matching list-change event arrives. It can be reordered
 * by dragging, and each swap is also applied to the controller's queue. Tapping a row hands its
 * position to the controller and closes the panel; tapping outside or on the close icon only
 * closes it; the style row cycles the play source. The panel is laid out again on attach and on
 * every configuration change.
 */
package app.video.overlay;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.video.activity.VideoPlayActivity;

import app.event.RepeatState;
import app.event.SelectedItem;
import app.hide.VideoThemeIcons;
import app.player.AudioController;
import bus.EventBus;
import bus.Subscribe;
import drag.DragSortHelper;
import drag.ItemMoveListener;
import image.ImageLoader;
import image.ImageRequest;
import media.FormatUtil;
import media.MediaDbUtils;
import source.MediaSetRegistry;
import theme.Theme;
import app.theme.ThemeManager;
import app.ui.util.ColorUtils;
import util.ListUtils;
import util.ScreenUtils;
import util.ToastUtils;

import java.util.Collections;
import java.util.List;

/**
 * 视频播放队列弹窗
 */
public class QueueOverlay extends BaseOverlay implements View.OnClickListener {

    private View outsideView;
    private TextView nameText;
    private TextView sizeText;
    private TextView styleText;
    private ImageView styleImage;
    private RecyclerView recyclerView;
    private QueueAdapter adapter;
    /**
     * Theme color read once in createView, then used by every view holder for the selected text
     * state.
     */
    private int themeColor;
    private LinearLayout rootLayout;
    private LinearLayout listContainer;
    private LinearLayoutManager layoutManager;

    public QueueOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    /**
     * Splits the screen between the list panel and the outside area. In portrait they are stacked:
     * on a 1080x2000 screen the panel is 1080x800 (40%) and the outside area is 1200 high. In
     * landscape they sit side by side: the panel takes half the width at full height, and the
     * outside weight is set to half the screen height. Returns early until createView has run.
     */
    private void updateLayout(Configuration newConfig) {
        if (recyclerView == null) {
            return;
        }
        int panelWidth = ScreenUtils.getScreenWidth(activity);
        int panelHeight = ScreenUtils.getScreenHeight(activity);
        int outsideWeight = ScreenUtils.getScreenWidth(activity);
        int outsideHeight = ScreenUtils.getScreenHeight(activity);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            double screenHeight = panelHeight;
            panelHeight = (int) (screenHeight * 0.4);
            outsideHeight = (int) (0.6 * screenHeight);
        } else {
            rootLayout.setOrientation(LinearLayout.HORIZONTAL);
            outsideWeight = (int) (panelHeight * 0.5);
            panelWidth = (int) (panelWidth * 0.5f);
        }
        LinearLayout.LayoutParams panelParams = (LinearLayout.LayoutParams) listContainer.getLayoutParams();
        LinearLayout.LayoutParams outsideParams = (LinearLayout.LayoutParams) outsideView.getLayoutParams();
        panelParams.width = panelWidth;
        panelParams.height = panelHeight;
        outsideParams.weight = outsideWeight;
        outsideParams.height = outsideHeight;
        listContainer.setLayoutParams(panelParams);
        outsideView.setLayoutParams(outsideParams);
    }

    @Override
    public boolean applyTheme(Theme theme, Object item, View view) {
        return false;
    }

    @Override
    protected void attachView() {
        super.attachView();
        // Scrolls to the current item on each attach, but only once the adapter holds items.
        if (layoutManager != null && adapter.getItemCount() > 0) {
            layoutManager.scrollToPosition(AudioController.getInstance().getCurrentIndex());
        }
        // Refreshed on every attach because createView sets these labels only once.
        if (styleText != null && styleImage != null) {
            styleText.setText(MediaSetRegistry.getName(AudioController.getInstance().getPlaySource()));
            styleImage.setImageResource(MediaSetRegistry.getIcon(AudioController.getInstance().getPlaySource()));
        }
        // Reads the current configuration, so a rotation that happened while the panel was hidden
        // is still applied.
        updateLayout(activity.getResources().getConfiguration());
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected View createView() {
        themeColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.video_overlay_queue, null);
        outsideView = view.findViewById(R.id.queue_overlay_outside);
        outsideView.setOnClickListener(this);
        view.findViewById(R.id.image_close_queue).setOnClickListener(this);
        view.findViewById(R.id.layout_queue_style).setOnClickListener(this);
        styleText = view.findViewById(R.id.tv_queue_style);
        nameText = view.findViewById(R.id.tv_queue_name);
        nameText.setText(AudioController.getInstance().getTag());
        sizeText = view.findViewById(R.id.tv_list_size);
        sizeText.setText(AudioController.getInstance().getQueueCount() + "");
        styleImage = view.findViewById(R.id.image_queue_style);
        styleText.setText(MediaSetRegistry.getName(AudioController.getInstance().getPlaySource()));
        styleImage.setImageResource(MediaSetRegistry.getIcon(AudioController.getInstance().getPlaySource()));
        rootLayout = view.findViewById(R.id.root_view);
        listContainer = view.findViewById(R.id.layout_player_queue_parent);
        recyclerView =  view.findViewById(R.id.queue_overlay_recycler);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new QueueAdapter(inflater);
        recyclerView.setAdapter(adapter);
        // canDrag returns true for every position, so any row can be dragged.
        new ItemTouchHelper(new DragSortHelper(new DragSortHelper.DragCallback() {
            @Override
            public boolean canDrag(int position) {
                return true;
            }
        })).attachToRecyclerView(recyclerView);
        // Runs the first fill through the same filter as a real list-change event, passing
        // RepeatState.of(1, -1).
        onMusicListChanged(RepeatState.of(1, -1));
        return view;
    }

    @Override
    protected boolean consumesTouch() {
        return true;
    }

    @Override
    public void register() {
        EventBus.getInstance().register(this);
    }

    @Override
    public void unregister() {
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateLayout(newConfig);
    }

    //============================================OnClick========================================================================

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the close icon and the area outside the panel only hide the overlay.
        if (id == R.id.image_close_queue || id == R.id.queue_overlay_outside) {
            hide();
        } else if (id == R.id.layout_queue_style) {
            // Moves to the next source from MediaSetRegistry, then reads the controller's source
            // back for the toast and the labels.
            AudioController.getInstance().changeSource(MediaSetRegistry.getNext());
            ToastUtils.showToast(activity, MediaSetRegistry.getName(AudioController.getInstance().getPlaySource()));
            styleText.setText(MediaSetRegistry.getName(AudioController.getInstance().getPlaySource()));
            styleImage.setImageResource(MediaSetRegistry.getIcon(AudioController.getInstance().getPlaySource()));
        }
    }

    //================================================事件=======================================================================

    @Subscribe
    public void onMusicChanged(SelectedItem event) {
        if (adapter != null) {
            // Rebinds every row with a payload, so the three-argument onBindViewHolder only
            // refreshes the selected state and does not reload covers.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "updateSelect");
        }
    }

    @Subscribe
    public void onMusicListChanged(RepeatState event) {
        // Only events that pass both isActive and matches(-9) reload the list; any other event
        // leaves the shown items as they are.
        if (adapter != null && event.isActive() && event.matches(-9)) {
            adapter.setItems(AudioController.getInstance().getQueueItems(false));
        }
    }

    private class QueueAdapter extends RecyclerView.Adapter<QueueViewHolder> implements ItemMoveListener {

        private LayoutInflater inflater;
        /**
         * Null until the first setItems call; row count comes from ListUtils.size.
         */
        private List<MediaItem> items;

        public QueueAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onItemMove(int start, int end) {
            // Ignores a move where either index falls outside 0 to count-1. A valid move swaps the
            // two positions in this list and asks the controller to reorder its queue the same
            // way, keeping the rows and the queue in the same order.
            if (start > -1 && start < getItemCount() && end > -1 && end < getItemCount()) {
                Collections.swap(items, start, end);
                AudioController.getInstance().reorderQueue(start, end);
            }
        }

        @Override
        public void onBindViewHolder(QueueViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public void onBindViewHolder(QueueViewHolder holder, int position, List<Object> payloads) {
            // Any payload, such as "updateSelect", refreshes only the selection; an empty list
            // falls back to the full bind path.
            if (ListUtils.size(payloads) > 0) {
                holder.updateSelection();
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QueueViewHolder(inflater.inflate(R.layout.video_overlay_queue_item, parent, false));
        }

        public void setItems(List<MediaItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(items);
        }
    }

    private class QueueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView coverImage;
        private TextView titleText;
        private TextView durationText;

        public QueueViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.item_queue_image);
            titleText =  itemView.findViewById(R.id.item_queue_title);
            durationText =  itemView.findViewById(R.id.item_queue_duration);
            itemView.setOnClickListener(this);
            // Selector colors: white normally, themeColor when the view is selected, which
            // updateSelection sets.
            titleText.setTextColor(ColorUtils.createSelectorColors(Color.WHITE, themeColor));
            durationText.setTextColor(ColorUtils.createSelectorColors(Color.WHITE, themeColor));
        }

        public void bind(MediaItem item) {
            // The placeholder shows until ImageLoader fills in the item's cover.
            ImageLoader.load(coverImage, new ImageRequest(item).setPlaceholder(VideoThemeIcons.getDefaultFrameIcon(false, false)));
            titleText.setText(MediaDbUtils.getTitle(item));
            durationText.setText(FormatUtil.formatTime(item.getDuration()));
            updateSelection();
        }

        public void updateSelection() {
            // Selected when the controller's current index equals this row's adapter position.
            boolean selected = AudioController.getInstance().getCurrentIndex() == getAdapterPosition();
            titleText.setSelected(selected);
            durationText.setSelected(selected);
        }

        @Override
        public void onClick(View v) {
            // Passes null and the tapped adapter position to setQueue, then closes the panel.
            AudioController.getInstance().setQueue(null, getAdapterPosition());
            hide();
        }
    }
}
