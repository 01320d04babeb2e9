/*
 * Holds one third-party ad entry parsed from JSON: image, click URL, display text and lists of
 * tracking URLs, with unknown JSON fields ignored.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AdinallItem {

    public String imgurl;
    public boolean hasRecord = false;
    public String cadid;
    public String clickurl;
    public String displaytitle;
    public String displaytext;
    public String adm;

    public ArrayList<String> imgtracking;
    public ArrayList<String> thclkurl;
}
