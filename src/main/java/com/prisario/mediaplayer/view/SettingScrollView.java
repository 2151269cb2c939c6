package com.prisario.mediaplayer.view;

public class SettingScrollView extends android.widget.ScrollView {
}
