package com.prisario.video.view;

public class NumberLockView extends android.view.View {
}
