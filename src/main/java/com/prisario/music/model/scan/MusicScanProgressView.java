package com.prisario.music.model.scan;

public class MusicScanProgressView extends android.view.View {
}
