package org.videolan.libvlc;

/** Thrown when the (old) libVLC cannot be set up. */
public class LibVlcException extends Exception {

    public LibVlcException() {
        super();
    }

    public LibVlcException(String message) {
        super(message);
    }
}
