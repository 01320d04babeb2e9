/*
 * Pre-order data with an order id, money, a money limit and littlePayPwd, read from JSON with
 * unknown keys ignored.
 */
package com.teltano.loochadroid.model.server.campus;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WalletPreOrder {
    public long orderId;
    public long money;
    public long limitMoney;
    public String littlePayPwd;

}
