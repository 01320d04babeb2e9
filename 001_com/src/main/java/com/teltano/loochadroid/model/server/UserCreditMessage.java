/*
 * Extends UserCredit with space messages and news and exposes the messages as a QueryCollection.
 * Its paging state is fixed: before and after read null, their setters discard input, getAll gives
 * "true".
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.News;

import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserCreditMessage extends UserCredit implements QueryCollection<SpaceMessage> {

    public List<SpaceMessage> messages = new Vector<SpaceMessage>();
    public List<News> news;

    @Override
    public String getBefore() {
        return null;
    }

    @Override
    public void setBefore(String before) {

    }

    @Override
    public String getAfter() {
        return null;
    }

    @Override
    public void setAfter(String after) {

    }

    @Override
    public String getAll() {
        // String.valueOf(true) yields the text "true", so the collection always reads as complete.
        return String.valueOf(true);
    }

    @Override
    public void setAll(String all) {

    }

    @Override
    public List<SpaceMessage> getList() {
        return messages;
    }

}
