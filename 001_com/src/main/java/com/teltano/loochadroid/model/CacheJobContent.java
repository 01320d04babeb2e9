package com.teltano.loochadroid.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The body of a job posting as the server sends it: when it was posted (fbsj) and its text, one
 * paragraph a line.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CacheJobContent implements Serializable {
    private static final long serialVersionUID = 1L;

    public String fbsj;
    public String text;

    public String getFbsj() {
        return fbsj;
    }

    public String getText() {
        return text;
    }
}
