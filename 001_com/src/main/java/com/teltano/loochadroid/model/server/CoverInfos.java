/*
 * Jackson model for a page of CoverInfo entries. Unknown JSON fields are ignored, and the list
 * comes straight from coverInfos.
 */
package com.teltano.loochadroid.model.server;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CoverInfos extends CollectionBase<CoverInfo> {
    public List<CoverInfo> coverInfos;


    @Override
    public List<CoverInfo> getList() {
        return coverInfos;
    }

    /**
     * Both paging cursors return the same inherited index, so paging before or after starts from
     * one position.
     */
    @Override
    public String getBefore() {
        return getIndex();
    }

    @Override
    public String getAfter() {
        return getIndex();
    }
}
