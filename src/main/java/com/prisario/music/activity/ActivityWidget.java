/*
 * Lists the widgets from MainUiHelper.createWidgetList in a RecyclerView, one row per WidgetInfo,
 * showing its preview image and title. A tap on a row goes to addWidget. On Android 8.0 and later,
 * addWidget asks the system to pin that widget's provider. If pinning is not possible there, or on
 * older versions, it shows WidgetTipsDialog instead. The adapter's list is the only state, and the
 * rows read it directly by position.
 */
package com.prisario.music.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.dialog.MainUiHelper;
import com.prisario.music.activity.base.BaseActivity;
import dialog2.WidgetTipsDialog;
import lyrics.WidgetInfo;
import util.StatusBarUtil;

import java.util.List;

/**
 * The home-screen widgets: each with its preview. A tap asks the launcher to pin it where the
 * launcher can, else shows how to add it by hand.
 */
public class ActivityWidget extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarPadding(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.home_screen);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new WidgetAdapter(MainUiHelper.createWidgetList()));
    }

    private void addWidget(WidgetInfo info) {
        // requestPinAppWidget exists only from API 26 (O), so older devices go straight to the
        // tips dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppWidgetManager manager = getSystemService(AppWidgetManager.class);
            // The method returns early only when the manager exists, the launcher supports pinning
            // and the request returns true. A missing manager, no support, or a false result all
            // fall through to the dialog. No success callback is passed, so nothing here learns
            // whether the user actually placed the widget.
            if (manager != null && manager.isRequestPinAppWidgetSupported()
                    && manager.requestPinAppWidget(new ComponentName(this, info.providerClass), null, null)) {
                return;
            }
        }
        new WidgetTipsDialog().show(getSupportFragmentManager(), null);
    }

    private class WidgetAdapter extends RecyclerView.Adapter<WidgetHolder> {
        private final List<WidgetInfo> widgets;

        WidgetAdapter(List<WidgetInfo> widgets) {
            this.widgets = widgets;
        }

        @Override
        public WidgetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself. The parent
            // is still passed so the row's layout params are resolved against it.
            return new WidgetHolder(getLayoutInflater().inflate(R.layout.activity_widget_item, parent, false));
        }

        @Override
        public void onBindViewHolder(WidgetHolder holder, int position) {
            WidgetInfo info = widgets.get(position);
            holder.image.setImageResource(info.previewRes);
            holder.title.setText(info.titleRes);
            // The listener is set again on every bind because holders are recycled. The lambda
            // captures this position's WidgetInfo, so a reused row never pins the widget of an
            // earlier row.
            holder.itemView.setOnClickListener(v -> addWidget(info));
        }

        @Override
        public int getItemCount() {
            return widgets.size();
        }
    }

    /**
     * Static holder that looks up the image and title views once per row view, not once per bind.
     */
    private static class WidgetHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        WidgetHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.widget_item_image);
            title = itemView.findViewById(R.id.widget_item_title);
        }
    }
}
