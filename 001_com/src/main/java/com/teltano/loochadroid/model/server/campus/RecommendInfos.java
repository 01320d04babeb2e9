/*
 * Holds a JSON batch of recommended speak messages with a separate headline and topic, plus max,
 * min and index values and two pull-direction constants.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendInfos extends BaseServerEntity {
	public static final int PULL_UP = 1;
	public static final int PULL_DOWN = 2;
	/**
	 * These are boxed, so they stay null when the JSON omits them, while index falls back to 0.
	 */
	public Long max;
	public Long min;
	public int index;

	public SpeakMessage headline;
	public SpeakMessage topic;

	public List<SpeakMessage> speaks;
}
