/*
 * A CollectionBase of UserEmotion items filled from JSON; getList returns the live list and
 * getBefore always gives null, so no before cursor is offered.
 */
package com.teltano.loochadroid.model.server;

import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserEmotionList extends CollectionBase<UserEmotion> {

    public List<UserEmotion> list = new Vector<UserEmotion>();

    @Override
    public List<UserEmotion> getList() {
        return list;
    }

    @Override
    public String getBefore() {
        return null;
    }
}
