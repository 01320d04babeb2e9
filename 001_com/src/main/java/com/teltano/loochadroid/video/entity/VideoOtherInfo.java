/*
 * Extra video data; VideoParser fills all_qualities with the keys of every parsed stream.
 */
package com.teltano.loochadroid.video.entity;

import java.io.Serializable;
import java.util.List;

public class VideoOtherInfo implements Serializable{
    public List<String> all_qualities;
}
