package com.prisario.music.view.square;

public class SquareFrameLayout extends android.widget.FrameLayout {
}
