/*
 * Wraps a server response with service entries in list, advert entries in advertList, and a time
 * value; both lists start empty.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServicesItems implements Serializable{

	public List<ServicesItem> list = new Vector<ServicesItem>();
	public List<ServicesItem> advertList = new Vector<ServicesItem>();
	public Long time;

}
