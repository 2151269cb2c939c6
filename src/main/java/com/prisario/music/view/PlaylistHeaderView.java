package com.prisario.music.view;

public class PlaylistHeaderView extends android.widget.LinearLayout {
}
