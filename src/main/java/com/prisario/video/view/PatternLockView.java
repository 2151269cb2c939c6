package com.prisario.video.view;

public class PatternLockView extends android.view.View {
}
