package com.prisario.music.view.square;

/**
 * Shapes for the square layouts: a Square turns the space a parent offers into the size of the
 * layout.
 */
public class SquareFactory {

    public interface Square {
        /**
         * Writes the width and height to take, within the given width and height, into out.
         */
        void measure(int width, int height, int[] out);
    }

    /**
     * The largest box of the given ratio that fits the space: for mode 0 the ratio is width over
     * height, for any other mode height over width.
     */
    public static Square create(final int mode, final float ratio) {
        final float widthOverHeight = mode == 0 ? ratio : 1f / ratio;
        return new Square() {
            @Override
            public void measure(int width, int height, int[] out) {
                if (height <= 0 || width <= height * widthOverHeight) {
                    out[0] = width;
                    out[1] = Math.round(width / widthOverHeight);
                } else {
                    out[0] = Math.round(height * widthOverHeight);
                    out[1] = height;
                }
            }
        };
    }
}
