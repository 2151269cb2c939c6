package com.prisario.music.view.square;

public class CornerFrameLayout extends android.widget.FrameLayout {
}
