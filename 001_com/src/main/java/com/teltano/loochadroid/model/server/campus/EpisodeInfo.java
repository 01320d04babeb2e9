/*
 * Holds one episode entry whose equality and hashing depend only on index together with
 * origin_url; id, value, status and the selection flags play no part.
 */
package com.teltano.loochadroid.model.server.campus;

import android.text.TextUtils;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EpisodeInfo implements Serializable {
    public String id;
    public String value;
    public String index;
    public String origin_url;
    public int status;
    public boolean isLast = false;
    public Boolean selected;

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof EpisodeInfo))
            return false;
        // If either side has an empty or null index or origin_url, the result is false, so such an
        // episode equals no other episode.
        if (TextUtils.isEmpty(index) || TextUtils.isEmpty(origin_url))
            return false;
        if (TextUtils.isEmpty(((EpisodeInfo) o).index)
                || TextUtils.isEmpty(((EpisodeInfo) o).origin_url))
            return false;
        return TextUtils.equals(index, ((EpisodeInfo) o).index) && TextUtils.equals(origin_url, ((EpisodeInfo) o).origin_url);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, with null counting as 0; for example, index and
        // origin_url both null give 0.
        int result = index != null ? index.hashCode() : 0;
        result = 31 * result + (origin_url != null ? origin_url.hashCode() : 0);
        return result;
    }
}
