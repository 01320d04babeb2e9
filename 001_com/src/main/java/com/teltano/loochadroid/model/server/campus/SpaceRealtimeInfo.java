package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The live counters of a message: praises, comments and shares, with the current user's flags.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpaceRealtimeInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String commendation_count;
	public String commendation_flag;
	public String comment_count;
	public String share_count;
	public String share_flag;
}
