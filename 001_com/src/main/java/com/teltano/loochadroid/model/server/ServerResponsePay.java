/*
 * Server response for wallet and payment calls that adds wallet, pre-order, red packet, billing,
 * bonus, share and reward sections to BaseServerResponse.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.ChatRoomMessage;
import com.teltano.loochadroid.model.server.campus.PayRedPackageInfo;
import com.teltano.loochadroid.model.server.campus.ServicesItems;
import com.teltano.loochadroid.model.server.campus.ShareInfo;
import com.teltano.loochadroid.model.server.campus.WalletInfo;
import com.teltano.loochadroid.model.server.campus.WalletPreOrder;
import com.teltano.loochadroid.model.server.pay.AwardHistorys;
import com.teltano.loochadroid.model.server.pay.Bonus;
import com.teltano.loochadroid.model.server.pay.BonusHistorys;
import com.teltano.loochadroid.model.server.pay.WalletHistorys;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponsePay extends BaseServerResponse {
	    private static final long serialVersionUID = 3762025573281772236L;
	    /**
	     * Fields map to JSON keys by their exact names, so the keys read are spelled as here, such
	     * as preorder, spacemessage, billing, historys, payObj, serverInfoObj and rewardlist. Any
	     * key absent from a reply leaves its field null.
	     */
	    public WalletInfo walletInfo;//获取钱包的信息
		public WalletPreOrder preorder;//预下单返回的信息
		public PersonalMessage personalMessage; //个人我的红包钱包接口
		public SpaceMessage spacemessage; //空间我的红包钱包接口
		public WalletHistorys billing; //交易记录
        public BonusHistorys historys;
		public ChatRoomMessage chatRoomMessage;
		public PayRedPackageInfo payObj;
		public ServicesItems serverInfoObj;
		public Bonus bonus;// 钱包中金额、额度等信息
		public ShareInfo shareInfo; // 分享信息
		public AwardHistorys rewardlist; // 悬赏列表
}
