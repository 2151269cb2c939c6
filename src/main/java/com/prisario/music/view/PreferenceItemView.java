package com.prisario.music.view;

public class PreferenceItemView extends android.widget.LinearLayout {
}
