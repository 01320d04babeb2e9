/*
 * Carries the speaks list for CollectionBase and supplies its paging cursors.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendMsgs extends CollectionBase<SpeakMessage> {

    public List<SpeakMessage> speaks;

    @Override
    public List<SpeakMessage> getList() {
        return speaks;
    }

    @Override
    public String getBefore() {
        // Returns the all field directly, while getAfter goes through getIndex().
        return all;
    }

    @Override
    public String getAfter() {
        return getIndex();
    }
}
