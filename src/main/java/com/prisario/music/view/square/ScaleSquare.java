package com.prisario.music.view.square;

/**
 * A square side of the smaller of the offered width and height, scaled by a factor.
 */
public class ScaleSquare implements SquareFactory.Square {

    private final float factor;

    public ScaleSquare(float factor) {
        this.factor = factor;
    }

    @Override
    public void measure(int width, int height, int[] out) {
        int side = Math.round((height > 0 ? Math.min(width, height) : width) * factor);
        out[0] = side;
        out[1] = side;
    }
}
