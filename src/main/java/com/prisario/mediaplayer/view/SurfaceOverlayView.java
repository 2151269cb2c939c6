package com.prisario.mediaplayer.view;

public class SurfaceOverlayView extends android.view.View {
}
