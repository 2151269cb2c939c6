/*
 * Switches a list screen between its RecyclerView and an empty-state layout. show() sets up the
 * button, the secondary text and the message only on its first call, then hides the list. Later
 * calls only toggle visibility, so values changed afterwards never reach the views. hide() does
 * nothing until show() has run once.
 */
package ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

public class EmptyViewHelper {
    private View emptyView;
    private String emptyText;
    private String subtext;
    private RecyclerView recyclerView;
    private boolean showButton;
    private boolean showSecondaryText;
    private LinearLayout containerLayout;
    private View.OnClickListener buttonListener;

    public EmptyViewHelper(RecyclerView recyclerView, LinearLayout container) {
        this.recyclerView = recyclerView;
        this.containerLayout = container;
    }

    public void hide() {
        View emptyView = this.emptyView;
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void setSubtext(String text) {
        this.subtext = text;
    }

    public void show() {
        // emptyView stays null until the first show(), so it also serves as the already-set-up
        // flag.
        if (emptyView == null) {
            emptyView = containerLayout;
            TextView button = emptyView.findViewById(R.id.empty_button);
            if (showButton) {
                if (emptyText != null) {
                    button.setText(emptyText);
                }
                button.setVisibility(View.VISIBLE);
                if (buttonListener != null) {
                    button.setOnClickListener(buttonListener);
                }
            } else {
                button.setVisibility(View.GONE);
            }
            emptyView.findViewById(R.id.empty_text_2).setVisibility(showSecondaryText ? View.VISIBLE : View.GONE);
            // The subtext replaces the layout's empty_text only when one is set; otherwise the
            // layout's own text stays.
            if (subtext != null) {
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText(subtext);
            }
        }
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }
}
