/*
 * Serializable command: a name such as "parse" or "parse_stream" plus its VideoArgs.
 */
package com.teltano.loochadroid.video.entity;

import java.io.Serializable;

public class VideoCmd implements Serializable {

    public String cmd;

    public VideoArgs args;

}
