package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.cachebean.CacheElement;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Advertise implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The cached entry shown: an activity (CacheActivityNewInfo) or an advert (CacheAdverInfo). */
	public CacheElement<?> data;
	public int type;
	public String logo;
}
