package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.ActivityVoteFuncs;
import com.teltano.loochadroid.model.server.campus.UserCreditAvatar;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The props store's answers: commodities, goods, their types, and the credit left after a buy.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseProps extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public Commoditys commoditys;
	public GoodsList goodsList;
	public GTypes gtypes;
	public UserCreditMessage creditMessage;
	public UserCreditAvatar userCreditAvatar;
	public ActivityVoteFuncs voteFunctions;
	public CompeteInfo competeInfo;
}
