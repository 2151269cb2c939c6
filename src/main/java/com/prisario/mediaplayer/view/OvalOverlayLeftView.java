package com.prisario.mediaplayer.view;

public class OvalOverlayLeftView extends android.view.View {
}
