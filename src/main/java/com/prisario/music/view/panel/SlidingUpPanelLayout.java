package com.prisario.music.view.panel;

public class SlidingUpPanelLayout extends android.view.ViewGroup {
}
