/*
 * Jackson-bound response holder with two independent nested sections, commoditys and goodsList.
 * Unknown keys are skipped, and either section stays null when the reply omits it.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)

public class ServerResponseCommodityDeal extends BaseServerResponse {
	private static final long serialVersionUID = 7599793406498090762L;
	private Commoditys commoditys;
	private GoodsList goodsList;

	public Commoditys getCommoditys() {
		return commoditys;
	}

	public GoodsList getGoodsList() {
		return goodsList;
	}

	public void setCommoditys(Commoditys commoditys) {
		this.commoditys = commoditys;
	}

	public void setGoodsList(GoodsList goodsList) {
		this.goodsList = goodsList;
	}

}
