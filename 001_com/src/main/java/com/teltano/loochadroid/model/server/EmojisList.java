/*
 * Jackson model of a page of emoji groups, with details exposed as the list.
 */
package com.teltano.loochadroid.model.server;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EmojisList extends CollectionBase<EmojisDetail> {

    public List<EmojisDetail> details;
    public String sum;

    @Override
    public List<EmojisDetail> getList() {
        return details;
    }

    @Override
    public String getAfter() {
        return super.getIndex();
    }

    /**
     * The before cursor is the server's sum field, while getAfter uses the inherited index, so the
     * two directions differ.
     */
    @Override
    public String getBefore() {
        return sum;
    }
}
