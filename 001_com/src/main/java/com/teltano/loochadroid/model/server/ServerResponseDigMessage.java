/*
 * Jackson-bound response holder for a single UserCreditMessage section, which stays null if its
 * key is missing; unknown JSON keys are ignored.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseDigMessage extends BaseServerResponse {
	private static final long serialVersionUID = -7404199766687170481L;
	private UserCreditMessage creditMessage;

	public UserCreditMessage getCreditMessage() {
		return creditMessage;
	}

	public void setCreditMessage(UserCreditMessage creditMessage) {
		this.creditMessage = creditMessage;
	}
}
