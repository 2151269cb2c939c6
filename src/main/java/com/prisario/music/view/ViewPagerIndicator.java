package com.prisario.music.view;

public class ViewPagerIndicator extends android.view.View {
}
