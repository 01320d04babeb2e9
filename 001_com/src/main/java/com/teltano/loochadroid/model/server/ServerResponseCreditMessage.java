package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The credit answers: what an action earned (userCredit, creditCount in the base), the level and
 * its conditions, the chest and the credits by message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseCreditMessage extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public UserCredit userCredit;
	public UserCreditMessage creditMessage;
	public UserLevelInfo levelInfo;
	public CreditManage creditManage;
	public ChestCredit chestCredit;
	public MessageCredits messageCredits;
}
