/*
 * Holds one group location record read from server JSON, with every value kept as text.
 * parseObjectData turns a JSON string into a new instance. The entity methods report no id and a
 * fixed not-disabled flag.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class GroupLoc extends BaseContent implements ServerEntity<String>,Serializable{
    public static final long serialVersionUID = -4570751861090817607L;

    public String x;
    public String y;
    public String distance;
    public String loc_tag;
    public String week_count;

    /**
     * Always null, so callers cannot use an id to tell these records apart.
     */
    @Override
    public String getId() {
    	return null;
    }

    @Override
    public String getDisabled() {
    	return "false";
    }

    @Override
    public BaseContent parseObjectData(String jsonString) {
    	GroupLoc groupLoc = null;
        try {
        	groupLoc = JsonUtil.getObject(jsonString, GroupLoc.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return groupLoc;
    }

    public static final int RECOMMEND_GROUP_NEARBY_DISTANCE = 0;
    public static final int RECOMMEND_GROUP_NEARBY_HOT = 1;

}
