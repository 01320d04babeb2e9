/*
 * Callback that reports the album the user picked, as an AlbumInfo.
 */
package com.teltano.loochadroid.media;

public interface AlbumSelectListener {
    public void onAlbumSelected(AlbumInfo info);
}
