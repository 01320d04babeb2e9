package com.teltano.loochadroid.photoedit.filter;

/**
 * Hands out the photo editor's filters by their index in the filter list.
 */
public interface IFilterFactory {

    IImageFilter getImageFilterImpl(int index);
}
