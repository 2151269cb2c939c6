/*
 * Shows the background play queue as a dialog holding a plain RecyclerView, with no extra state
 * kept by the fragment. The queue list is fetched from AudioController when the dialog is built,
 * and an anonymous adapter reads counts and rows from it. Each bound row asks the controller for
 * the current index, and a tap sends the row's position back to the controller's playAt before the
 * dialog closes.
 */
package app.video.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

import app.player.AudioController;
import media.FormatUtil;
import media.MediaDbUtils;

/**
 * The play queue of background video playback: each item with its title and length, the playing
 * one marked. A tap plays that item and closes the list.
 */
public class FeedbackDialog extends DialogFragment {

    public static FeedbackDialog newInstance() {
        return new FeedbackDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The adapter keeps this one reference, so its positions line up with the controller's
        // queue only as it stood at creation.
        final List<MediaItem> items = AudioController.getInstance().getQueueItems(false);
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_overlay_queue_item, parent, false);
                // The shared queue row layout has an image slot, which this list hides so only
                // title and length show.
                view.findViewById(R.id.item_queue_image).setVisibility(View.GONE);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
                MediaItem item = items.get(position);
                TextView title = holder.itemView.findViewById(R.id.item_queue_title);
                TextView duration = holder.itemView.findViewById(R.id.item_queue_duration);
                title.setText(MediaDbUtils.getTitle(item));
                duration.setText(FormatUtil.formatTime(item.getDuration()));
                // The current index is read at bind time, so a row that is rebound after the
                // playing item changes picks up the new mark through the selected state.
                boolean current = position == AudioController.getInstance().getCurrentIndex();
                title.setSelected(current);
                duration.setSelected(current);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The holder's adapter position is read at click time, not the captured
                        // position, because a holder is reused for other rows.
                        AudioController.getInstance().playAt(holder.getAdapterPosition());
                        // Closing is allowed after the host has saved its state, so a tap never
                        // throws there.
                        dismissAllowingStateLoss();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        // Math.max turns a negative index, e.g. -1, into 0, so the list opens at its top.
        recyclerView.scrollToPosition(Math.max(0, AudioController.getInstance().getCurrentIndex()));
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.playing_queue)
                .setView(recyclerView)
                .create();
    }
}
