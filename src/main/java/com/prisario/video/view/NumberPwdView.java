package com.prisario.video.view;

public class NumberPwdView extends android.view.View {
}
