/*
 * Describes a frame animation: frame count, per-frame durations, frame source, GIF cover, total
 * duration and whether it plays once.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnimationMetadata implements Serializable {

    public static final long serialVersionUID = -7930405084505403224L;
    public long frameCount;
    public ArrayList<Long> frameDuration;
    public String frameSrc;
    public String gifCover;
    public long aniDuration;
    public boolean oneshot;

    /**
     * This overloads Object.equals rather than overriding it, so callers of equals(Object),
     * including collections, still compare identity. Two instances match only on frameSrc, and a
     * null frameSrc never matches, not even another null.
     */
    public boolean equals(AnimationMetadata metadata) {

        if (frameSrc == null)
            return false;
        return frameSrc.equals(metadata.frameSrc);

    }
}
