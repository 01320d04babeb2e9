package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String package_name;
	public String link;
	public String app_flag;
	public String version;
	public String desc;
	public String icon;
	public String name;
	public String open_class_name;
	public String open_id;
	public String force;
}
