package com.prisario.music.view.square;

public class SquareCornerFrameLayout extends android.widget.FrameLayout {
}
