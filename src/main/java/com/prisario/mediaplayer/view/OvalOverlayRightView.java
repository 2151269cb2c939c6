package com.prisario.mediaplayer.view;

public class OvalOverlayRightView extends android.view.View {
}
