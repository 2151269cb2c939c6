package com.prisario.video.view.index;

public class VideoRecyclerIndexBar extends android.view.View {
}
