package dialog2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import dialog.VerticalDialog;

/**
 * Base of the sort menus: a vertical menu headed "Sort by", whose rows are the sort orders.
 */
public abstract class SortableDialogBase extends VerticalDialog {

    @Override
    protected void onTitleViewsCreated(View container, ImageView first, TextView title, TextView subTitle, ImageView second) {
        title.setText(R.string.sort_by);
        subTitle.setVisibility(View.GONE);
        first.setVisibility(View.GONE);
        second.setVisibility(View.GONE);
    }
}
