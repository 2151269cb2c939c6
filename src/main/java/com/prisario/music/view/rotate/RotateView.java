package com.prisario.music.view.rotate;

public class RotateView extends android.view.View {
}
