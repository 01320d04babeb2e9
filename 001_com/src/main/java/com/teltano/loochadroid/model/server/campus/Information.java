package com.teltano.loochadroid.model.server.campus;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * One row of a campus information category: its place in the category (sequence), the way the
 * list shows it (flag: 0 a text, 1 a big picture, 2 two texts, 3 two pictures, 4 a headed picture)
 * and its one or two news items.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Information implements Serializable {
    private static final long serialVersionUID = 1L;

    public String sequence;
    public String flag;
    public List<News> news;
}
