/*
 * Holds JSON details of an app entry that can rebuild itself from a JSON string through the
 * BaseContent parse hook.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseContent;
import com.teltano.loochadroid.utils.JsonUtil;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PMAppInfo extends BaseContent implements Serializable{

	private static final long serialVersionUID = -1879353412993737529L;
	public String id;
	public String name;
	public String link;
	public String package_name;
	public String open_id;
	public String ios_package_name;
	public String icon;
	public String open_class_name;

	@Override
	public BaseContent parseObjectData(String json) {
		PMAppInfo info = null;
		try {
			info = JsonUtil.getObject(json, PMAppInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

}
