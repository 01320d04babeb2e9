/*
 * Wraps the feed's messages list so CollectionBase can read it through getList.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewHomePages extends CollectionBase<NewHomePage> {

    public List<NewHomePage> messages;

    public void setList(List<NewHomePage> list) {
        // A null argument is ignored, so messages keeps its earlier value instead of being
        // cleared.
        if (list != null) {
            this.messages = list;
        }
    }

    @Override
    public List<NewHomePage> getList() {
        return messages;
    }
}
