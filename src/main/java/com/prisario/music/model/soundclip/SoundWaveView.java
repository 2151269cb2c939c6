package com.prisario.music.model.soundclip;

public class SoundWaveView extends android.view.View {
}
