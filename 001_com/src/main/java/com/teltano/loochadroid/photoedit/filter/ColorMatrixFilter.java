package com.teltano.loochadroid.photoedit.filter;

/**
 * A filter that maps each pixel's colour through a 4x5 matrix, as android.graphics.ColorMatrix
 * does: each row gives an output channel (R, G, B, A) from the input R, G, B, A and an offset.
 */
public class ColorMatrixFilter implements IImageFilter {
    private final float[] m;

    public ColorMatrixFilter(float[] matrix) {
        this.m = matrix;
    }

    @Override
    public Image process(Image image) {
        int[] pixels = image.colorArray;
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            int nr = channel(0, r, g, b, a), ng = channel(5, r, g, b, a), nb = channel(10, r, g, b, a);
            int na = channel(15, r, g, b, a);
            pixels[i] = (na << 24) | (nr << 16) | (ng << 8) | nb;
        }
        return image;
    }

    private int channel(int row, int r, int g, int b, int a) {
        float v = m[row] * r + m[row + 1] * g + m[row + 2] * b + m[row + 3] * a + m[row + 4];
        return v < 0 ? 0 : v > 255 ? 255 : Math.round(v);
    }
}
