package com.prisario.music.view.viewpager;

public class LoopViewPager extends androidx.viewpager.widget.ViewPager {
}
