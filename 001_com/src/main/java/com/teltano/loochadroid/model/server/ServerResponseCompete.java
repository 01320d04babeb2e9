/*
 * Response holder pairing a CompeteInfo with a CompeteArea. Unlike most sibling response classes
 * here, it declares no ignore-unknown annotation of its own.
 */
package com.teltano.loochadroid.model.server;

public class ServerResponseCompete extends BaseServerResponse {

	private static final long serialVersionUID = -5514086082457501650L;
	private CompeteInfo competeInfo;
	private CompeteArea area;

	public CompeteInfo getCompeteInfo() {
		return competeInfo;
	}

	public void setCompeteInfo(CompeteInfo competeInfo) {
		this.competeInfo = competeInfo;
	}

	public CompeteArea getArea() {
		return area;
	}

	public void setArea(CompeteArea area) {
		this.area = area;
	}

}
