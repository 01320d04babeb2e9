package com.teltano.microvideo;

/**
 * A request to only download a small video into the cache; downloadComplete gets the local path.
 */
public interface VideoDownload extends VideoCachable {
}
