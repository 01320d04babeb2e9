/*
 * Wraps a list of numeric ids for JSON exchange, either parsed from the server through
 * parseObjectData or built locally from Long or text ids.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class IdList extends BaseContent{
    public List<Long> ids;

    /**
     * Starts as an empty Vector, so a fresh IdList holds an empty ids list rather than null.
     */
    public IdList(){
        ids = new Vector<Long>();
    }

    @Override
    public BaseContent parseObjectData(String jsonString) {
        IdList result=null;
        try{
            result =JsonUtil.getObject(jsonString,IdList.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    /** Ids given as text, as a friend pick returns them; null leaves the list empty. */
    public void setIds(ArrayList<String> textIds) {
        ids = new Vector<Long>();
        if (textIds != null) {
            for (String id : textIds) {
                // Long.valueOf throws NumberFormatException on text such as "12a"; the exception
                // leaves the call, and ids keeps only the values added before it.
                ids.add(Long.valueOf(id));
            }
        }
    }

}
