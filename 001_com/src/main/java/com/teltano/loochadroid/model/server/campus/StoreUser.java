package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreUser implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public String name;
	public String avatar;
	/**
	 * "1" male, "2" female.
	 */
	public String gender;
	public String school;
}
