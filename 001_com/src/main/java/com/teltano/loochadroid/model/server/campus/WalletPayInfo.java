/*
 * Payment request for a pre-order, naming the user, type, send type, target id, total, count,
 * message, sign, littlePay and a content list.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.MContent;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WalletPayInfo  implements Serializable {
    public long userId;     //  用户ID
    public long preOrderId; //  预订单ID
    public long total;      // 总价
    public int type;        // 类型
    public int sendType;

    public long otherId;    // 其他ID
    public int count;       // 数量
    public String message;  // 自定义信息
    public String sign;
    public int littlePay;

    public List<MContent> content;

    public WalletPayInfo() {

    }
    /**
     * The arguments come in a different order than the fields (otherId before total), and
     * littlePay and content are left at their defaults.
     */
    public WalletPayInfo(long userId, long preOrderId, int type, int sendType, long otherId, long total, int count, String message, String sign) {
        this.userId = userId;
        this.preOrderId = preOrderId;
        this.type = type;
        this.sendType = sendType;
        this.otherId = otherId;
        this.total = total;
        this.count = count;
        this.message = message;
        this.sign = sign;
    }
}
