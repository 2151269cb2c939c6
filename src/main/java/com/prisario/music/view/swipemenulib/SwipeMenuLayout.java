package com.prisario.music.view.swipemenulib;

public class SwipeMenuLayout extends android.view.ViewGroup {
}
