/*
 * Holds a JSON list of secretary contents with a separate sum count; getList hands the list to
 * CollectionBase.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListSecretaryContent extends CollectionBase<SecretaryContent>
		implements Serializable {
	public int sum;
	/**
	 * Starts as an empty Vector, so getList returns a list even when the JSON omits this key; sum
	 * is never checked against its size.
	 */
	public List<SecretaryContent> secretaryContent = new Vector<SecretaryContent>();

	@Override
	public List<SecretaryContent> getList() {
		return secretaryContent;
	}
}
