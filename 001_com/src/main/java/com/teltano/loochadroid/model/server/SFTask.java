/*
 * Task entry bound from JSON with its id, display texts, images, link and finished flag; unknown
 * JSON keys are skipped.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SFTask extends BaseServerEntity {
	
	public long taskId;
	public String icon;
	public String button;
	public boolean finished;
	public String name;
	public String desc;
	public String img;
	public String link;
	/**
	 * Stays false when the JSON has no fromActivity key.
	 */
	public boolean fromActivity=false;

}
