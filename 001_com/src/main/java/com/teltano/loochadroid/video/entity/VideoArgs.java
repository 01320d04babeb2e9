/*
 * Arguments for a VideoCmd: VideoParser fills url and types, StreamParser fills stream and
 * extractor.
 */
package com.teltano.loochadroid.video.entity;

import com.teltano.loochadroid.model.server.campus.VideoStream;

import java.io.Serializable;
import java.util.List;

public class VideoArgs implements Serializable {

    public List<String> types;

    public String url;
    public VideoStream stream;
    public String extractor;
}
