package com.prisario.music.view;

public class ExtraAdapter {
}
