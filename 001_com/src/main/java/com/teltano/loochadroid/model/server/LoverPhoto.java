/*
 * Describes one photo or video item by its position, source, thumbnail and their sizes, held as
 * text; type chooses which image URL to show.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class LoverPhoto implements Serializable {
    public Integer pos;
    public String src;
    public String srcW;
    public String srcH;
    public String thumb;
    public String thumbW;
    public String thumbH;
    public String id;
    public Integer type;

    public static final int TYPE_PHOTO = 0;
    public static final int TYPE_VIDEO = 1;

    public LoverPhoto(){}

    public boolean isVideo(){
        return type != null && type == TYPE_VIDEO;
    }
    /**
     * Videos show their thumb image and photos their src; a null type counts as a photo.
     */
    public String getThumbUrl(){
        return isVideo() ? thumb : src;
    }
}
