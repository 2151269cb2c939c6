package com.prisario.mediaplayer.view;

public class ColorSelectView extends android.view.View {
}
