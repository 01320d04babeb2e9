package com.teltano.loochadroid.photoedit.filter;

/**
 * One effect of the photo editor's filter list.
 */
public interface IImageFilter {

    /**
     * Works on the image's pixel buffer and returns the image whose buffer holds the result; the
     * caller writes it out with copyPixelsFromBuffer.
     */
    Image process(Image image);
}
