/*
 * Purchase request data: product, user, item type, total, count and an extra id, plus a pre-order
 * id, a sign, fingerId and littlePay.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WalletBuyInfo  implements Serializable {
    public int littlePay;
    public String fingerId;
    public long userId;     // 用户ID
    public int type;        // 购买商品类型
    public long total;
    public long productId;  // 商品ID

    public long otherId;    // 其他ID
    public int count;       // 数量
    public long payPreOrderId;  //预订单ID
    public String sign;

    public WalletBuyInfo() {

    }
    /**
     * Sets the six order values and leaves littlePay, fingerId, payPreOrderId and sign at their
     * defaults.
     */
    public WalletBuyInfo(long productId, long userId, int type, long total, int count, long otherId) {
        this.productId = productId;
        this.userId = userId;
        this.type = type;
        this.total = total;
        this.count = count;
        this.otherId = otherId;
    }
    /**
     * Replaces product, total, count and other id while keeping the user, the type and any payment
     * fields already set.
     */
    public void setParams(long productId, long total, int count, long otherId) {
        this.productId = productId;
        this.total = total;
        this.count = count;
        this.otherId = otherId;
    }
}
