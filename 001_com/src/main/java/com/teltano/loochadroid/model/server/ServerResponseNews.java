package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.Information;
import com.teltano.loochadroid.model.server.campus.ListSecretaryContent;
import com.teltano.loochadroid.model.server.campus.NewsContents;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseNews extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public NewsContents newsContent;
	public ListSecretaryContent listSecretaryContent;
	public UserCreditMessage creditMessage;
	public List<Information> informations;
}
