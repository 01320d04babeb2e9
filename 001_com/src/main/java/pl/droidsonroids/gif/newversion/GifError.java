package pl.droidsonroids.gif.newversion;

import java.util.Locale;

/**
 * The result code of a GIF decoding call; any code other than NO_ERROR is a failure.
 */
enum GifError {
    NO_ERROR(0, "No error"),
    UNKNOWN(1000, "Unknown error");

    final String description;
    int errorCode;

    GifError(int code, String description) {
        errorCode = code;
        this.description = description;
    }

    /** An unknown code keeps its own number in UNKNOWN's description. */
    static GifError fromCode(int code) {
        for (GifError error : values()) {
            if (error.errorCode == code) {
                return error;
            }
        }
        GifError unknown = UNKNOWN;
        unknown.errorCode = code;
        return unknown;
    }

    String getFormattedDescription() {
        return String.format(Locale.ENGLISH, "GifError %d: %s", errorCode, description);
    }
}
