package com.prisario.video.view;

public class CustomInterfaceSpinner extends android.view.View {
}
