package com.teltano.loochadroid.model.server.campus;

import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The answer to a pay request: the order and, by payType, what the chosen payment app needs
 * (an Alipay order string, a WeChat pay request or the Bestpay parameters).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayRedPackageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String orderId;
	public int payType;
	public String alipayReturnStr;
	public WxPayReturn wxPayReturnObj;
	public BestpayReturn bestpayReturnObj;

	/**
	 * The fields of a WeChat pay request, under the names the server gives them.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class WxPayReturn implements Serializable {
		private static final long serialVersionUID = 1L;

		public String appid;
		public String partnerid;
		public String prepayid;
		public String noncestr;
		public String timestamp;
		public String packageValue;
		public String sign;

		public PayReq getPayReq() {
			PayReq req = new PayReq();
			req.appId = appid;
			req.partnerId = partnerid;
			req.prepayId = prepayid;
			req.nonceStr = noncestr;
			req.timeStamp = timestamp;
			req.packageValue = packageValue;
			req.sign = sign;
			return req;
		}
	}

	/**
	 * The Bestpay order parameters, passed on as they come.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class BestpayReturn implements Serializable {
		private static final long serialVersionUID = 1L;

		public Map<String, String> params;

		public Hashtable<String, String> getHashTableData() {
			Hashtable<String, String> table = new Hashtable<String, String>();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (entry.getKey() != null && entry.getValue() != null) {
						table.put(entry.getKey(), entry.getValue());
					}
				}
			}
			return table;
		}
	}
}
