/*
 * A page of groups from the server that exposes its list to CollectionBase and maps the generic
 * paging index onto the inherited after cursor.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Groups extends CollectionBase<Group>{
    public List<Group> groups = new ArrayList<Group>();
    
    
    @Override
    public List<Group> getList() {
        return groups;
    }

    /**
     * Index and after are one stored value, so setIndex("x") makes both getIndex and getAfter
     * return "x".
     */
    @Override
    public void setIndex(String index) {
        setAfter(index);
    }

    @Override
    public String getIndex() {
        return getAfter();
    }
}
