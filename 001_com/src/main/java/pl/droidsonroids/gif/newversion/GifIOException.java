/*
 * Wraps a GifError as an IOException whose message is the error's formatted description.
 */
package pl.droidsonroids.gif.newversion;

import java.io.IOException;

public class GifIOException extends IOException {
    private static final long serialVersionUID = 13038402904505L;
    public final GifError reason;

    private GifIOException(GifError reason) {
        super(reason.getFormattedDescription());
        this.reason = reason;
    }

    GifIOException(int reasonCode) {
        this(GifError.fromCode(reasonCode));
    }

    static GifIOException fromCode(int reasonCode) {
        // The no-error code yields null instead of an exception, so callers test for null before
        // throwing.
        if (reasonCode == GifError.NO_ERROR.errorCode) {
            return null;
        }
        return new GifIOException(reasonCode);
    }
}
