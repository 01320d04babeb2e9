package com.teltano.loochadroid.model.server.pay;

import com.teltano.loochadroid.model.server.BaseServerEntity;
import com.teltano.loochadroid.model.server.campus.UserEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A red packet (type 0) or a coupon: what was put in, who sent it and the shares opened so far.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Bonus extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * How a wallet payment is authorised: with the pay password, with the saved pay token, or
	 * with the password while saving a token for password-free payments.
	 */
	public static final String USE_PWD_PAY = "0";
	public static final String USE_PAY_TOKEN = "1";
	public static final String SET_NO_PWD_PAY = "2";

	public int type;
	public UserEntity user;
	public long otherUser;
	/**
	 * Number of shares and the whole amount (in cents).
	 */
	public int count;
	public long total;
	public String desc;
	/**
	 * 1 when the receiver must share before opening.
	 */
	public int needShare;
	/**
	 * The current user's own share, when opened.
	 */
	public BonusItem openItem;
	public List<BonusItem> list;
}
