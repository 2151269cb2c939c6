package com.prisario.music.view.wheelview;

public class WheelView extends android.view.View {
}
