package com.prisario.music.model.lock;

public class DragDismissLayout extends android.widget.FrameLayout {
}
