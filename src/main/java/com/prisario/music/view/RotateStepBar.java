package com.prisario.music.view;

public class RotateStepBar extends android.view.View {
}
