/*
 * Jackson-mapped mall order record; parseObjectData turns a JSON string into a new MallOrder
 * through JsonUtil.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class MallOrder extends BaseContent{
	public int type;
	public String icon;
	public String orderId;
	public String desc;

	@Override
	public BaseContent parseObjectData(String data){
        // Stays null when JsonUtil throws, so callers get null rather than an exception on bad
        // input.
        MallOrder object = null;
		try {
			object = JsonUtil.getObject(data, MallOrder.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
}
