/*
 * Models one wallet history record parsed from server JSON, ignoring unknown fields. Integer codes
 * for record kinds and record states are declared as constants. The record keeps amounts, counts,
 * the related user and display fields, and getId turns the numeric id into the string key that
 * ServerEntity expects.
 */
package com.teltano.loochadroid.model.server.pay;

import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.campus.UserEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 钱包收发历史
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WalletHistory implements ServerEntity<String> {

    private static final long serialVersionUID = 8277892745430430195L;
    /**
     * The TYPE_ codes run consecutively from 0 to 17 with no gaps, so each value is distinct.
     */
    public static final int TYPE_SEND_BONUS = 0;
    public static final int TYPE_RECIEVE_BONUS = 1;
    public static final int TYPE_PICK_WX = 2;
    public static final int TYPE_PICK_ALIPAY = 3;
    public static final int TYPE_PICK_YZF = 4;
    public static final int TYPE_CHARGE = 5;
    public static final int TYPE_REFUND = 6;
    public static final int TYPE_ALIPAY_REJECT = 7;
    public static final int TYPE_CHARGE_WX = 8;
    public static final int TYPE_CHARGE_ALIPAY = 9;
    public static final int TYPE_CHARGE_YZF = 10;
    public static final int TYPE_STORE = 11;
    public static final int TYPE_VIDEO_ROOM_GIFT = 12;
    public static final int TYPE_AWARD = 13;
    public static final int TYPE_JD = 14;
    public static final int TYPE_PICK_CC = 15;
    public static final int TYPE_SIGN_PICK_CC = 16;
    public static final int TYPE_SIGN_WINNING = 17;

    /**
     * STATE_DESC_ERR is 20, outside the consecutive 0 to 2 run of the other STATE_ values, so it
     * cannot collide with them.
     */
    public static final int STATE_DESC_ERR = 20;
    public static final int STATE_VERIFY = 0;
    public static final int STATE_FINISH = 1;
    public static final int STATE_REJECT = 2;
    public int bonusType;
    public long id;
    public int type;
    public long time;
    public long userId;
    public long money;
    public long remain;
    public int state;
    public long bonusUser;
    public UserEntity user;
    public int count;
    public String stateDesc;
    public String icon;
    public String name;
    public String object;
    public int payType;

    /**
     * Always "false", so history records are never reported as disabled.
     */
    @Override
    public String getDisabled() {
        return String.valueOf(false);
    }

    /**
     * Converts the primitive id to its decimal string, e.g. 42 becomes "42"; because id is a long,
     * the result is never null and an unset id gives "0".
     */
    @Override
    public String getId() {
        return String.valueOf(id);
    }

}
