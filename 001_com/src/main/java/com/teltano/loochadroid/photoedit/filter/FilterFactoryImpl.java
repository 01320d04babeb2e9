package com.teltano.loochadroid.photoedit.filter;

/**
 * Stands in for the factory of the photofilter.jar plug-in that the photo editor loads (the plug-in
 * is not in the first commit). The editor asks for eight filters by index: 0 keeps the picture as
 * it is; what 1-7 did is not known, so they are plain colour matrices (grey, sepia, warm, cool,
 * bright, high contrast, faded). Other indices throw, which ends the editor's list.
 */
public class FilterFactoryImpl implements IFilterFactory {

    @Override
    public IImageFilter getImageFilterImpl(int index) {
        switch (index) {
            case 0:
                return new ColorMatrixFilter(scale(1f, 1f, 1f, 0f));
            case 1:
                return new ColorMatrixFilter(new float[]{
                        0.299f, 0.587f, 0.114f, 0, 0,
                        0.299f, 0.587f, 0.114f, 0, 0,
                        0.299f, 0.587f, 0.114f, 0, 0,
                        0, 0, 0, 1, 0});
            case 2:
                return new ColorMatrixFilter(new float[]{
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0});
            case 3:
                return new ColorMatrixFilter(scale(1.1f, 1f, 0.85f, 0f));
            case 4:
                return new ColorMatrixFilter(scale(0.85f, 1f, 1.1f, 0f));
            case 5:
                return new ColorMatrixFilter(scale(1f, 1f, 1f, 40f));
            case 6:
                return new ColorMatrixFilter(scale(1.4f, 1.4f, 1.4f, -51f));
            case 7:
                return new ColorMatrixFilter(scale(0.7f, 0.7f, 0.7f, 50f));
            default:
                throw new IllegalArgumentException("no filter " + index);
        }
    }

    /** Scales R, G and B and adds the same offset to each; alpha stays. */
    private static float[] scale(float r, float g, float b, float offset) {
        return new float[]{
                r, 0, 0, 0, offset,
                0, g, 0, 0, offset,
                0, 0, b, 0, offset,
                0, 0, 0, 1, 0};
    }
}
