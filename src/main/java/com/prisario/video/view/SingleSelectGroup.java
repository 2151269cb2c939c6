package com.prisario.video.view;

public class SingleSelectGroup extends android.widget.LinearLayout {
}
