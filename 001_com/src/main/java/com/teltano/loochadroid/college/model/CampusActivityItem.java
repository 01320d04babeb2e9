package com.teltano.loochadroid.college.model;

import java.io.Serializable;

/**
 * A campus activity as the home page's poster pager shows it.
 */
public class CampusActivityItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String posterUrl;
    public String linkUrl;
    /** "1" opens the activity screen, "2" the top-ten screen. */
    public String template;
    /** Bit flags; 0x200 adds the photo wall button to the poster. */
    public int attributes;
    public boolean loveArea;
    /** The activity's group, which its area page reads from the server. */
    public String groupId;

    public String getTitle() {
        return title;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getTemplate() {
        return template;
    }

    public int getAttributes() {
        return attributes;
    }

    public boolean isLoveArea() {
        return loveArea;
    }
}
