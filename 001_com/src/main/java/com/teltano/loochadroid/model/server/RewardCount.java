/*
 * JSON-mapped reward tally: a count plus avatar strings, the list starting empty.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class RewardCount implements Serializable {
    public int count;
    public List<String> avatars = new Vector<String>();
}
