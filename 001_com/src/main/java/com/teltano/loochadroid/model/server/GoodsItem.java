/*
 * Serializable Jackson model of an item with type, count, use time and animation data, which can
 * also be parsed from JSON as content. equals and hashCode both depend only on id, so items from
 * separate responses match whenever their ids match.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.AnimationMetadata;
import com.teltano.loochadroid.utils.HashUtil;
import com.teltano.loochadroid.utils.JsonUtil;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/** * @ClassName: GoodsItem */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GoodsItem extends BaseContent implements
		 ServerEntity<String>, Serializable {

	public static final long serialVersionUID = -6674017179624656922L;
	
	public String id;
	
	public String disabled;

	public String time;

	public String use_time;

	public String name;

	public String attribute;

	public String type;

	public int count;

	public String src;

    public AnimationMetadata animation_data;


	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getDisabled() {
		return disabled;
	}

    @Override
    public BaseContent parseObjectData(String jsonString) {
        GoodsItem result = null;
        try{
            result = JsonUtil.getObject(jsonString, GoodsItem.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof GoodsItem){
            // Two items with null ids are never equal, not even an item compared with itself,
            // because the null check comes first.
            if(id != null && id.equals(((GoodsItem)o).id)){
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {

        // Hashes only id, which keeps it consistent with equals: equal items share an id and so
        // share a hash.
        return HashUtil.appendHash(23,id);
    }
}
