package com.prisario.music.view.square;

public class SquareFactory {
}
