/*
 * Holds order parameters read from JSON, which getHashTableData turns into a Hashtable keyed by
 * fixed upper-case names. Each public string field maps to one key. Fields left null are skipped,
 * so the table holds only what was set, and an object with every field null gives an empty table.
 */
package com.teltano.loochadroid.model.server.campus;

import java.util.Hashtable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderInfoParse {
	public String service;
	public String merchanId;
	public String merchanPwd;
	public String submerchantId;
	public String backMerchantUrl;
	public String signType;
	public String mac;
	public String orderSqe;
	public String orderReqtranSeq;
	public String orderTime;
	public String orderValidityTime;
	public String orderAmount;
	public String curType;
	public String productId;
	public String productDesc;
	public String productAmount;
	public String attachAmount;
	public String attach;
	public String divDetails;
	public String accountId;
	public String customerId;
	public String userIp;
	public String busiType;
	/**
	 * Builds a fresh table on each call. The null checks matter because Hashtable throws
	 * NullPointerException on a null value, so one missing field would otherwise fail the whole
	 * call. Empty strings are not null and are copied. Example: with only service and orderAmount
	 * set, the result has two entries, SERVICE and ORDERAMOUNT.
	 */
	public Hashtable<String,String> getHashTableData(){
		Hashtable<String,String> hashTable = new Hashtable<String,String>();
		if(this.service!=null)hashTable.put("SERVICE",this.service);
		// Key spellings are fixed apart from field names: merchanId goes under MERCHANTID, and
		// further down orderSqe goes under ORDERSEQ.
		if(this.merchanId!=null)hashTable.put("MERCHANTID",this.merchanId);
		if(this.merchanPwd!=null)hashTable.put("MERCHANTPWD",this.merchanPwd);
		if(this.submerchantId!=null)hashTable.put("SUBMERCHANTID",this.submerchantId);
		if(this.backMerchantUrl!=null)hashTable.put("BACKMERCHANTURL",this.backMerchantUrl);
		if(this.signType!=null)hashTable.put("SIGNTYPE",this.signType);
		if(this.mac!=null)hashTable.put("MAC",this.mac);
		if(this.orderSqe!=null)hashTable.put("ORDERSEQ",this.orderSqe);
		if(this.orderReqtranSeq!=null)hashTable.put("ORDERREQTRANSEQ",this.orderReqtranSeq);
		if(this.orderTime!=null)hashTable.put("ORDERTIME",this.orderTime);
		if(this.orderValidityTime!=null)hashTable.put("ORDERVALIDITYTIME",this.orderValidityTime);
		if(this.orderAmount!=null)hashTable.put("ORDERAMOUNT",this.orderAmount);
		if(this.curType!=null)hashTable.put("CURTYPE",this.curType);
		if(this.productId!=null)hashTable.put("PRODUCTID",this.productId);
		if(this.productDesc!=null)hashTable.put("PRODUCTDESC",this.productDesc);
		if(this.productAmount!=null)hashTable.put("PRODUCTAMOUNT",this.productAmount);
		if(this.attachAmount!=null)hashTable.put("ATTACHAMOUNT",this.attachAmount);
		if(this.attach!=null)hashTable.put("ATTACH",this.attach);
		if(this.divDetails!=null)hashTable.put("DIVDETAILS",this.divDetails);
		if(this.accountId!=null)hashTable.put("ACCOUNTID",this.accountId);
		if(this.customerId!=null)hashTable.put("CUSTOMERID",this.customerId);
		if(this.userIp!=null)hashTable.put("USERIP",this.userIp);
		if(this.busiType!=null)hashTable.put("BUSITYPE",this.busiType);
		return hashTable;
	}
}
