/*
 * Wraps the wallet, red-packet ("bonus"), mall-payment and service-center endpoints as blocking
 * calls. Each method builds a header map holding the current user id and a list of named form
 * parameters, calls NewBaseProcessor.postToCloud or queryFromCloud, and returns one field of the
 * ServerResponsePay reply, or null when the reply object is null. The three paged lists (bonus
 * history, wallet billing, award history) share the StringPairCache field. Each list stores its
 * next cursor and an end flag under its own key, so a call with a non-zero cursor depends on an
 * earlier call for the same list. Several methods also copy money, limit and pay-token values into
 * the self profile and persist them, and two methods route a returned message to the personal,
 * chat-room or space message handlers. The declared checked exceptions from the network calls
 * propagate to the caller unchanged.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.cachebean.UniverseDataCollection;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageBaseProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.WalletService2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponsePay;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.PayRedPackageInfo;
import com.teltano.loochadroid.model.server.campus.ServicesItem;
import com.teltano.loochadroid.model.server.campus.ServicesItems;
import com.teltano.loochadroid.model.server.campus.ShareInfo;
import com.teltano.loochadroid.model.server.campus.WalletBuyInfo;
import com.teltano.loochadroid.model.server.campus.WalletInfo;
import com.teltano.loochadroid.model.server.campus.WalletPayInfo;
import com.teltano.loochadroid.model.server.campus.WalletPreOrder;
import com.teltano.loochadroid.model.server.pay.AwardHistorys;
import com.teltano.loochadroid.model.server.pay.Bonus;
import com.teltano.loochadroid.model.server.pay.BonusHistorys;
import com.teltano.loochadroid.model.server.pay.BuyInfo;
import com.teltano.loochadroid.model.server.pay.WalletHistorys;
import com.teltano.loochadroid.provider.processor.CacheStore;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.provider.processor.UniverseDataProcessor;
import com.teltano.loochadroid.sync.UploadTask;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StringPairCache;
import com.teltano.loochadroid.utils.UploadFilesUtil;
import com.teltano.utils.WechatShare;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps two pieces of per-instance state: the paging cache and lastProvinceCode. A new instance
 * therefore restarts paging, and on its first refreshWallet it sends a sync time of 0.
 */
public class WalletServiceImpl implements WalletService2 {
    /**
     * Holds one pair per paged list, under the keys "_bonus_history", "_bonus_billing" and
     * "_award_history". The first value is the cursor to send next. The second is a flag parsed
     * with stringToBoolean, defaulting to true; a true flag stops further page requests for that
     * list.
     */
    private StringPairCache cache = new StringPairCache();

    /**
     * Posts a red-packet send request to bonusSend. The request carries the recipients, the total,
     * the count, the message, the pay and send types and the description, plus the fixed fields
     * v=1 and aliv=1. Returns the reply's payObj.
     */
    @Override
    public PayRedPackageInfo payRedPackageWithDetails(long total, int number, String message, int payType, int sendType, String toUids, String description) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> header = new HashMap<>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamEntity paramEntityTypeR = new ParamSendEntity();
        paramEntityTypeR.setParaName("type");
        // The raw sendType is collapsed into a two-valued "type" field, while send_type below
        // still carries the raw value. For example, sendType 1 gives type "0" and send_type "1",
        // and sendType 2 gives type "1" and send_type "2".
        if (sendType == 0 || sendType == 1) {
            paramEntityTypeR.setContenBody("0");
        } else {
            paramEntityTypeR.setContenBody("1");
        }
        paramEntities.add(paramEntityTypeR);

        // toUids goes out as one string under "other_user", exactly as the caller formatted it;
        // this method does no splitting or validation.
        ParamEntity paramEntityToUserR = new ParamSendEntity();
        paramEntityToUserR.setParaName("other_user");
        paramEntityToUserR.setContenBody(toUids);
        paramEntities.add(paramEntityToUserR);

        ParamEntity paramEntityTotalR = new ParamSendEntity();
        paramEntityTotalR.setParaName("total");
        // The amount travels as the decimal text of the long. For example, total 500 is sent as
        // "500"; no unit conversion happens here.
        paramEntityTotalR.setContenBody(String.valueOf(total));
        paramEntities.add(paramEntityTotalR);

        ParamEntity paramEntityCountR = new ParamSendEntity();
        paramEntityCountR.setParaName("count");
        paramEntityCountR.setContenBody(String.valueOf(number));
        paramEntities.add(paramEntityCountR);

        ParamEntity paramEntityMessageR = new ParamSendEntity();
        paramEntityMessageR.setParaName("message");
        paramEntityMessageR.setContenBody(message);
        paramEntities.add(paramEntityMessageR);

        ParamEntity paramEntityPayTypeR = new ParamSendEntity();
        paramEntityPayTypeR.setParaName("pay_type");
        paramEntityPayTypeR.setContenBody(String.valueOf(payType));
        paramEntities.add(paramEntityPayTypeR);

        ParamEntity paramEntitySendTypeR = new ParamSendEntity();
        paramEntitySendTypeR.setParaName("send_type");
        paramEntitySendTypeR.setContenBody(String.valueOf(sendType));
        paramEntities.add(paramEntitySendTypeR);

        ParamEntity paramEntityDescriptionR = new ParamSendEntity();
        // The description parameter is sent under the field name "division", not "description".
        paramEntityDescriptionR.setParaName("division");
        paramEntityDescriptionR.setContenBody(description);
        paramEntities.add(paramEntityDescriptionR);

        ParamEntity paramEntityVerR = new ParamSendEntity();
        paramEntityVerR.setParaName("v");
        paramEntityVerR.setContenBody(String.valueOf(1));
        paramEntities.add(paramEntityVerR);

        ParamEntity paramEntityAlivR = new ParamSendEntity();
        paramEntityAlivR.setParaName("aliv");
        paramEntityAlivR.setContenBody(String.valueOf(1));
        paramEntities.add(paramEntityAlivR);

        // app_id from WechatShare is attached only when payType is 0. Other pay types send the
        // request without it.
        if (0 == payType) {
            ParamEntity paramEntityAppIdR = new ParamSendEntity();
            paramEntityAppIdR.setParaName("app_id");
            paramEntityAppIdR.setContenBody(WechatShare.appId);
            paramEntities.add(paramEntityAppIdR);
        }

        // Returns null when postToCloud yields no response object. The caller must treat null as a
        // failed send, not as an empty result.
        ServerResponsePay serverResponsePay = NewBaseProcessor.postToCloud(header, ApiUrlConstants.bonusSend, paramEntities, ServerResponsePay.class);
        return null != serverResponsePay ? serverResponsePay.payObj : null;
    }

    /**
     * Posts bonus_id to the bonusGrab endpoint and returns the bonus object from the reply. The
     * request has the same shape as getBonusSummary; only the endpoint differs.
     */
    @Override
    public Bonus getBonus(String bonusID) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> header = new HashMap<>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamEntity paramEntityR = new ParamSendEntity();
        paramEntityR.setParaName("bonus_id");
        paramEntityR.setContenBody(bonusID);
        paramEntities.add(paramEntityR);
        ServerResponsePay serverResponsePay = NewBaseProcessor.postToCloud(header, ApiUrlConstants.bonusGrab, paramEntities, ServerResponsePay.class);
        return null != serverResponsePay ? serverResponsePay.bonus : null;
    }

    /**
     * Posts the same single bonus_id field as getBonus, but to bonusOpen, and likewise returns the
     * reply's bonus.
     */
    @Override
    public Bonus getBonusSummary(String bonusId) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> header = new HashMap<>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamEntity paramEntityR = new ParamSendEntity();
        paramEntityR.setParaName("bonus_id");
        paramEntityR.setContenBody(bonusId);
        paramEntities.add(paramEntityR);
        ServerResponsePay serverResponsePay = NewBaseProcessor.postToCloud(header, ApiUrlConstants.bonusOpen, paramEntities, ServerResponsePay.class);
        return null != serverResponsePay ? serverResponsePay.bonus : null;
    }

    /**
     * Unlike getBonus and getBonusSummary, this method puts bonus_id into the header map and sends
     * no form parameters. It uses queryFromCloud against bonusInfo instead of posting.
     */
    @Override
    public Bonus getBonusRecord(String bonusId) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> header = new HashMap<>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        header.put("bonus_id", bonusId);
        ServerResponsePay serverResponsePay = NewBaseProcessor.queryFromCloud(header, ApiUrlConstants.bonusInfo, null, ServerResponsePay.class);
        return null != serverResponsePay ? serverResponsePay.bonus : null;
    }

    /**
     * Sends bonus_item_id in the header and only the message text as a form field, posting to
     * bonusItemMessage. Returns the reply's bonus.
     */
    @Override
    public Bonus getBonusDetail(String bonusItemId, String message) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> header = new HashMap<>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        header.put("bonus_item_id", bonusItemId);
        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamEntity paramEntityR = new ParamSendEntity();
        paramEntityR.setParaName("message");
        paramEntityR.setContenBody(message);
        paramEntities.add(paramEntityR);
        ServerResponsePay serverResponsePay = NewBaseProcessor.postToCloud(header, ApiUrlConstants.bonusItemMessage, paramEntities, ServerResponsePay.class);
        return null != serverResponsePay ? serverResponsePay.bonus : null;
    }

    @Override
    public BonusHistorys getBonusHistoryList(String cursor) throws ConnectException, HttpException, HttpRequestStatusException {
        // A cursor of 0 starts over; otherwise continue from the cached index unless everything is loaded
        String index;
        // Any cursor that parses to 0 restarts from index "0". Every other cursor value is ignored
        // apart from being non-zero, because the real position comes from the cache.
        if (ConvertUtil.stringToInt(cursor) == 0) {
            index = "0";
        } else {
            // Reads the position saved by the previous successful page of this list. Worked
            // example: the first call sends index "0", the reply has index "20" and all "false",
            // and the cache stores ("20","false"). The next non-zero call then sends index "20".
            Pair<String, String> cachePair = cache.get("_bonus_history");
            index = cachePair.first;
            // Returns null without any request when no cursor is stored or the end flag is true.
            // Because stringToBoolean defaults to true here, an unparsable flag also ends paging.
            if (TextUtils.isEmpty(index) || ConvertUtil.stringToBoolean(cachePair.second, true)) {
                return null;
            }
        }
        HashMap<String, String> header = new HashMap<>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamEntity paramEntityR = new ParamSendEntity();
        paramEntityR.setParaName("limit");
        // Page size is the shared NewBaseProcessor.defaultLimit, so all paged calls in this class
        // request the same count.
        paramEntityR.setContenBody(String.valueOf(NewBaseProcessor.defaultLimit));
        paramEntities.add(paramEntityR);
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("index");
        paramEntity.setContenBody(index);
        paramEntities.add(paramEntity);
        ServerResponsePay serverResponsePay = NewBaseProcessor.queryFromCloud(header, ApiUrlConstants.bonusHistory, paramEntities, ServerResponsePay.class);
        if (null != serverResponsePay) {
            // Overwrites the saved pair after each successful page, so each non-zero call moves
            // forward by exactly one page. A null reply leaves the previous pair in place.
            cache.putPair("_bonus_history", serverResponsePay.historys.getIndex(), serverResponsePay.historys.getAll());
            return serverResponsePay.historys;
        }
        return null;
    }

    /**
     * Queries walletInfo and, when the reply carries wallet info, syncs the local self profile
     * with it before returning it.
     */
    @Override
    public WalletInfo getWalletInfo() throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> header = new HashMap<>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        ServerResponsePay serverResponsePay = NewBaseProcessor.queryFromCloud(header, ApiUrlConstants.walletInfo, null, ServerResponsePay.class);
        if (null != serverResponsePay) {
            if (null != serverResponsePay.walletInfo) {
                CacheStudent selfProfile = CampusSettings.getSelfProfile();
                // Copies the server balance into the cached profile, so screens that read
                // realtimeInfo.money see the refreshed value after this call.
                selfProfile.realtimeInfo.money = serverResponsePay.walletInfo.money;
                String payToken = serverResponsePay.walletInfo.littlePayPwd;
                // An empty littlePayPwd is stored as "-", so after this call payToken is never
                // empty. For example, a null token becomes "-", and "abc" stays "abc".
                selfProfile.realtimeInfo.payToken = TextUtils.isEmpty(payToken) ? "-" : payToken;
                // Persists the profile change; without this step the new balance and token would
                // live only in the in-memory object.
                CacheStudent.updatePreferences(selfProfile);
                // the wallet's pay password is set when its info gives one (CommonPwdView, ActMyWallet)
                CampusSettings.setWalletPasswordSet(!TextUtils.isEmpty(serverResponsePay.walletInfo.payPwd));
            }
            // Returns walletInfo even when it is null inside a non-null reply; in that case the
            // profile is left untouched.
            return serverResponsePay.walletInfo;
        }
        return null;
    }

    @Override
    public WalletHistorys getWalletHistory(String index) throws ConnectException, HttpException, HttpRequestStatusException {
        String cursor;
        // Uses the same restart-or-continue scheme as getBonusHistoryList, but under the separate
        // key "_bonus_billing", so the two lists page independently.
        if (ConvertUtil.stringToInt(index) == 0) {
            cursor = "0";
        } else {
            Pair<String, String> cachePair = cache.get("_bonus_billing");
            cursor = cachePair.first;
            // Stops with null when no cursor is saved or the saved flag reads true, with the same
            // true default for unparsable text.
            if (TextUtils.isEmpty(cursor) || ConvertUtil.stringToBoolean(cachePair.second, true)) {
                return null;
            }
        }
        HashMap<String, String> header = new HashMap<>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamEntity paramEntityR = new ParamSendEntity();
        paramEntityR.setParaName("limit");
        paramEntityR.setContenBody(String.valueOf(NewBaseProcessor.defaultLimit));
        paramEntities.add(paramEntityR);
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("index");
        paramEntity.setContenBody(cursor);
        paramEntities.add(paramEntity);
        ServerResponsePay serverResponsePay = NewBaseProcessor.queryFromCloud(header, ApiUrlConstants.walletBilling, paramEntities, ServerResponsePay.class);
        if (null != serverResponsePay) {
            // The billing cursor is taken from getAfter() and the end flag from getBefore(). Note
            // the field pairing differs from the history lists, which use getIndex() and getAll().
            cache.putPair("_bonus_billing", serverResponsePay.billing.getAfter(), serverResponsePay.billing.getBefore());
            return serverResponsePay.billing;
        }
        return null;
    }

    /**
     * Posts the id to walletBillingDelete and discards the BaseServerResponse. Completion is
     * signalled only by the call returning without an exception.
     */
    @Override
    public void cancelWalletOrder(String id) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> header = new HashMap<>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("id");
        paramEntity.setContenBody(id);
        paramEntities.add(paramEntity);
        NewBaseProcessor.postToCloud(header, ApiUrlConstants.walletBillingDelete, paramEntities, BaseServerResponse.class);
    }

    /**
     * Posts name, account, money and type to bonusWithdraw and returns the historys object from
     * the reply. Nothing is written to the paging cache.
     */
    @Override
    public BonusHistorys getBonusHistory(String name, String account, long money, int type) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> header = new HashMap<>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamEntity paramEntityNameR = new ParamSendEntity();
        paramEntityNameR.setParaName("name");
        paramEntityNameR.setContenBody(name);
        paramEntities.add(paramEntityNameR);
        ParamEntity paramEntityAccountR = new ParamSendEntity();
        paramEntityAccountR.setParaName("account");
        paramEntityAccountR.setContenBody(account);
        paramEntities.add(paramEntityAccountR);
        ParamEntity paramEntityMoneyR = new ParamSendEntity();
        paramEntityMoneyR.setParaName("money");
        paramEntityMoneyR.setContenBody(String.valueOf(money));
        paramEntities.add(paramEntityMoneyR);
        ParamEntity paramEntityTypeR = new ParamSendEntity();
        paramEntityTypeR.setParaName("type");
        paramEntityTypeR.setContenBody(String.valueOf(type));
        paramEntities.add(paramEntityTypeR);
        ServerResponsePay serverResponsePay = NewBaseProcessor.postToCloud(header, ApiUrlConstants.bonusWithdraw, paramEntities, ServerResponsePay.class);
        return null != serverResponsePay ? serverResponsePay.historys : null;
    }

    /**
     * Posts orderId and state to bonusNotify. If the reply carries a message, the message is
     * stored or broadcast through the same routing used by uploadWalletPayment.
     */
    @Override
    public void updateBonusStatus(String orderId, int state) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> header = new HashMap<>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamEntity paramEntityOnR = new ParamSendEntity();
        paramEntityOnR.setParaName("orderId");
        paramEntityOnR.setContenBody(orderId);
        paramEntities.add(paramEntityOnR);
        ParamEntity paramEntityStateR = new ParamSendEntity();
        paramEntityStateR.setParaName("state");
        paramEntityStateR.setContenBody(String.valueOf(state));
        paramEntities.add(paramEntityStateR);
        ServerResponsePay response = NewBaseProcessor.postToCloud(header, ApiUrlConstants.bonusNotify, paramEntities, ServerResponsePay.class);
        // The else-if chain handles at most one message kind, checked in the order personal, chat
        // room, space. For example, a reply with both personalMessage and spacemessage set only
        // stores the personal one.
        if (null != response) {
            if (null != response.personalMessage) {
                PersonalMessageProcessor messageProcessor = ProcessorFactory.getProcessor(PersonalMessageProcessor.class);
                messageProcessor.putEntity(response.personalMessage);
            } else if (null != response.chatRoomMessage) {
                ChatRoomMessagePresenter chatRoomMessageS = ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class);
                chatRoomMessageS.cacheChatRoomMessage(response.chatRoomMessage);
            } else if (null != response.spacemessage) {
                // Space messages that isGroupMessage accepts for their space_type and message_type
                // go to SpaceMessageBaseProcessor. All other space messages are wrapped and
                // broadcast instead of stored.
                if (SpaceMessage.isGroupMessage(response.spacemessage.space_type, response.spacemessage.message_type)) {
                    SpaceMessageBaseProcessor messageProcessor = ProcessorFactory.getProcessor(SpaceMessageBaseProcessor.class);
                    messageProcessor.putEntity(response.spacemessage);
                } else {
                    // The raw SpaceMessage is parsed into a CacheSpaceMessage, because that
                    // wrapper is what travels as the broadcast extra "cache_element".
                    CacheSpaceMessage cachedElement = new CacheSpaceMessage(true);
                    cachedElement.parserElement(response.spacemessage);
                    Intent notificationNews = new Intent();
                    notificationNews.setAction(BroadcastActions.spaceMessageUploadResultAction);
                    notificationNews.putExtra("cache_element", cachedElement);
                    // Broadcasts spaceMessageUploadResultAction through the application instance,
                    // so any receiver registered for that action gets the parsed message.
                    LoochaApplication.getInstance().sendBroadcast(notificationNews);
                }
            }
        }
    }

    /**
     * Posts a smaller payment request to walletPay: total, message, pay_type, send_type and
     * aliv=1. It has no type, count, other_user, v or division fields. Returns payObj.
     */
    @Override
    public PayRedPackageInfo payRedPackageForUser(long total, String to_user, int payType, int sendType) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> header = new HashMap<>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<>();

        ParamEntity paramEntityTotalR = new ParamSendEntity();
        paramEntityTotalR.setParaName("total");
        paramEntityTotalR.setContenBody(String.valueOf(total));
        paramEntities.add(paramEntityTotalR);

        ParamEntity paramEntityMessageR = new ParamSendEntity();
        paramEntityMessageR.setParaName("message");
        // The to_user argument is what fills the "message" field in this request.
        paramEntityMessageR.setContenBody(to_user);
        paramEntities.add(paramEntityMessageR);

        ParamEntity paramEntityPayTypeR = new ParamSendEntity();
        paramEntityPayTypeR.setParaName("pay_type");
        paramEntityPayTypeR.setContenBody(String.valueOf(payType));
        paramEntities.add(paramEntityPayTypeR);

        ParamEntity paramEntitySendTypeR = new ParamSendEntity();
        paramEntitySendTypeR.setParaName("send_type");
        paramEntitySendTypeR.setContenBody(String.valueOf(sendType));
        paramEntities.add(paramEntitySendTypeR);

        ParamEntity paramEntityAlivR = new ParamSendEntity();
        paramEntityAlivR.setParaName("aliv");
        paramEntityAlivR.setContenBody(String.valueOf(1));
        paramEntities.add(paramEntityAlivR);

        // Uses the same payType-0 app_id rule as payRedPackageWithDetails, so both payment paths
        // send identical app_id handling.
        if (0 == payType) {
            ParamEntity paramEntityAppIdR = new ParamSendEntity();
            paramEntityAppIdR.setParaName("app_id");
            paramEntityAppIdR.setContenBody(WechatShare.appId);
            paramEntities.add(paramEntityAppIdR);
        }
        ServerResponsePay serverResponsePay = NewBaseProcessor.postToCloud(header, ApiUrlConstants.walletPay, paramEntities, ServerResponsePay.class);
        return null != serverResponsePay ? serverResponsePay.payObj : null;
    }

    /**
     * Posts orderId and state to walletClientNotify. The reply is assigned but never read, so only
     * exceptions tell the caller anything.
     */
    @Override
    public void markBonusRead(String orderId, int state) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> header = new HashMap<>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamEntity paramEntityOnR = new ParamSendEntity();
        paramEntityOnR.setParaName("orderId");
        paramEntityOnR.setContenBody(orderId);
        paramEntities.add(paramEntityOnR);
        ParamEntity paramEntityStateR = new ParamSendEntity();
        paramEntityStateR.setParaName("state");
        paramEntityStateR.setContenBody(String.valueOf(state));
        paramEntities.add(paramEntityStateR);
        ServerResponsePay response = NewBaseProcessor.postToCloud(header, ApiUrlConstants.walletClientNotify, paramEntities, ServerResponsePay.class);
    }

    /**
     * Requests a wallet pre-order for the given amount and refreshes the cached balance, limit and
     * pay token from the reply.
     */
    @Override
    public WalletPreOrder createPreOrder(long total) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> header = new HashMap<>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamEntity paramEntityTotalR = new ParamSendEntity();
        // The total argument is sent under the field name "money".
        paramEntityTotalR.setParaName("money");
        paramEntityTotalR.setContenBody(String.valueOf(total));
        paramEntities.add(paramEntityTotalR);
        ServerResponsePay serverResponsePay = NewBaseProcessor.postToCloud(header, ApiUrlConstants.walletOrder, paramEntities, ServerResponsePay.class);
        if (null != serverResponsePay) {
            if (null != serverResponsePay.preorder) {
                CacheStudent selfProfile = CampusSettings.getSelfProfile();
                selfProfile.realtimeInfo.money = serverResponsePay.preorder.money;
                // Unlike getWalletInfo, this also copies limitMoney, so a pre-order reply updates
                // the profile's spending limit as well.
                selfProfile.realtimeInfo.limitMoney = serverResponsePay.preorder.limitMoney;
                String payToken = serverResponsePay.preorder.littlePayPwd;
                // Applies the same "-" placeholder for an empty littlePayPwd as getWalletInfo, so
                // payToken stays non-empty after this call.
                selfProfile.realtimeInfo.payToken = TextUtils.isEmpty(payToken) ? "-" : payToken;
                CacheStudent.updatePreferences(selfProfile);
            }
            return serverResponsePay.preorder;
        }
        return null;
    }


    /**
     * Sends a wallet payment whose body is payInfo. When files are given, their upload is started
     * first and payInfo.content is rebuilt from them. After the post, any returned message is
     * dispatched the same way as in updateBonusStatus.
     */
    @Override
    public void uploadWalletPayment(WalletPayInfo payInfo, List<CacheFile> cacheFiles, String description) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> header = new HashMap<>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        // A null or empty file list skips all upload work and leaves payInfo.content as the caller
        // set it.
        if (null != cacheFiles && !cacheFiles.isEmpty()) {
            List<String> localPaths = new ArrayList<>();
            List<Object> noSha1CacheEntities = new ArrayList<>();
            // Each file contributes its localPath to the upload list and the object itself to the
            // conversion list, keeping both lists in the same order.
            for (CacheFile cacheFile : cacheFiles) {
                noSha1CacheEntities.add(cacheFile);
                localPaths.add(cacheFile.localPath);
            }
            // The upload is started for all local paths before their entries are converted into
            // content objects.
            UploadFilesUtil.getInstance().startUpload(localPaths);
            try {
                // The converted list gets one extra MContent appended after the files, holding
                // payInfo.message with type "0". For example, two attached files yield three
                // content entries: the two files first, then the text.
                List physicalEntities = UploadTask.convertContents(noSha1CacheEntities, false);
                MContent content = new MContent();
                content.setMessage(payInfo.message);
                content.setType(String.valueOf(0));
                physicalEntities.add(content);
                payInfo.content = physicalEntities;
            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            } finally {
                // Runs on both success and failure, so the upload event (0, 100, 0) is posted even
                // when conversion threw.
                UploadFilesUtil.getInstance().postUploadEvent(0, 100, 0);
            }
        }
        // The description goes out under "division", the same field name payRedPackageWithDetails
        // uses.
        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamEntity paramEntityDescR = new ParamSendEntity();
        paramEntityDescR.setParaName("division");
        paramEntityDescR.setContenBody(description);
        paramEntities.add(paramEntityDescR);
        // This overload sends payInfo as the request object alongside the form parameters.
        ServerResponsePay response = NewBaseProcessor.postToCloud(header, ApiUrlConstants.walletBonus, payInfo, paramEntities, ServerResponsePay.class);
        // Only the first non-null message kind in the reply is handled, as in updateBonusStatus.
        if (null != response) {
            if (null != response.personalMessage) {
                PersonalMessageProcessor messageProcessor = ProcessorFactory.getProcessor(PersonalMessageProcessor.class);
                messageProcessor.putEntity(response.personalMessage);
            } else if (null != response.chatRoomMessage) {
                ChatRoomMessagePresenter chatRoomMessageS = ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class);
                chatRoomMessageS.cacheChatRoomMessage(response.chatRoomMessage);
            } else if (null != response.spacemessage) {
                if (SpaceMessage.isGroupMessage(response.spacemessage.space_type, response.spacemessage.message_type)) {
                    SpaceMessageBaseProcessor messageProcessor = ProcessorFactory.getProcessor(SpaceMessageBaseProcessor.class);
                    messageProcessor.putEntity(response.spacemessage);
                } else {
                    CacheSpaceMessage cachedElement = new CacheSpaceMessage(true);
                    cachedElement.parserElement(response.spacemessage);
                    Intent notificationNews = new Intent();
                    notificationNews.setAction(BroadcastActions.spaceMessageUploadResultAction);
                    notificationNews.putExtra("cache_element", cachedElement);
                    LoochaApplication.getInstance().sendBroadcast(notificationNews);
                }
            }
        }
    }

    /**
     * Queries sharecountInfo with type and obj_id and returns the reply's shareInfo.
     */
    @Override
    public ShareInfo getShareInfo(String shareType, String objId) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> header = new HashMap<>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamEntity paramEntityTypeR = new ParamSendEntity();
        paramEntityTypeR.setParaName("type");
        paramEntityTypeR.setContenBody(shareType);
        paramEntities.add(paramEntityTypeR);
        ParamEntity paramEntityObjAccoutR = new ParamSendEntity();
        paramEntityObjAccoutR.setParaName("obj_id");
        paramEntityObjAccoutR.setContenBody(objId);
        paramEntities.add(paramEntityObjAccoutR);
        ServerResponsePay serverResponsePay = NewBaseProcessor.queryFromCloud(header, ApiUrlConstants.sharecountInfo, paramEntities, ServerResponsePay.class);
        return null != serverResponsePay ? serverResponsePay.shareInfo : null;
    }

    /**
     * The argument order differs from the field order: accountType is sent as share_type,
     * objAccount as obj_id and thirdKey as key. The reply is discarded.
     */
    @Override
    public void bindWalletAccount(String objAccount, String accountType, String thirdKey) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> header = new HashMap<>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamEntity paramEntityAccoutR = new ParamSendEntity();
        paramEntityAccoutR.setParaName("share_type");
        paramEntityAccoutR.setContenBody(accountType);
        paramEntities.add(paramEntityAccoutR);
        ParamEntity paramEntityObjAccoutR = new ParamSendEntity();
        paramEntityObjAccoutR.setParaName("obj_id");
        paramEntityObjAccoutR.setContenBody(objAccount);
        paramEntities.add(paramEntityObjAccoutR);
        ParamEntity paramEntityThirdAccountR = new ParamSendEntity();
        paramEntityThirdAccountR.setParaName("key");
        paramEntityThirdAccountR.setContenBody(thirdKey);
        paramEntities.add(paramEntityThirdAccountR);
        NewBaseProcessor.postToCloud(header, ApiUrlConstants.sharecountShare, paramEntities, ServerResponsePay.class);
    }

    /**
     * Posts bonus_id to bonusGiveUp and ignores the reply; only exceptions report failure.
     */
    @Override
    public void deleteBonus(String bonusId) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> header = new HashMap<>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamEntity paramEntityMobileR = new ParamSendEntity();
        paramEntityMobileR.setParaName("bonus_id");
        paramEntityMobileR.setContenBody(bonusId);
        paramEntities.add(paramEntityMobileR);
        NewBaseProcessor.postToCloud(header, ApiUrlConstants.bonusGiveUp, paramEntities, ServerResponsePay.class);
    }

    /**
     * Mall calls from here through getPreOrder put the user id under the header key "userId". The
     * other methods use "user_id", so the two spellings must not be unified without checking the
     * endpoints.
     */
    @Override
    public PayRedPackageInfo purchaseRedPackage(BuyInfo buyInfo) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> header = new HashMap<>();
        header.put("userId", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamEntity paramEntityAlivR = new ParamSendEntity();
        paramEntityAlivR.setParaName("aliv");
        paramEntityAlivR.setContenBody(String.valueOf(1));
        paramEntities.add(paramEntityAlivR);
        // buyInfo travels as the request object, with aliv=1 as the only form field. Returns
        // payObj.
        ServerResponsePay serverResponsePay = NewBaseProcessor.postToCloud(header, ApiUrlConstants.mallPay, buyInfo, paramEntities, ServerResponsePay.class);
        return null != serverResponsePay ? serverResponsePay.payObj : null;
    }

    @Override
    public void submitWalletBuy(WalletBuyInfo walletBuyInfo) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> header = new HashMap<>();
        header.put("userId", LoochaCookie.getLoochaUserId());
        // Sends walletBuyInfo as the request object with a null parameter list to mallPayWallet.
        // The reply is assigned but unused.
        ServerResponsePay serverResponsePay = NewBaseProcessor.postToCloud(header, ApiUrlConstants.mallPayWallet, walletBuyInfo, null, ServerResponsePay.class);
    }

    /**
     * Posts orderId and state to mallClientNotify. It has the same fields as markBonusRead but a
     * different endpoint and header key.
     */
    @Override
    public void reportBonusResult(String orderId, int state) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> header = new HashMap<>();
        header.put("userId", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamEntity paramEntityOrderR = new ParamSendEntity();
        paramEntityOrderR.setParaName("orderId");
        paramEntityOrderR.setContenBody(orderId);
        paramEntities.add(paramEntityOrderR);
        ParamEntity paramEntityStatusR = new ParamSendEntity();
        paramEntityStatusR.setParaName("state");
        paramEntityStatusR.setContenBody(String.valueOf(state));
        paramEntities.add(paramEntityStatusR);
        ServerResponsePay serverResponsePay = NewBaseProcessor.postToCloud(header, ApiUrlConstants.mallClientNotify, paramEntities, ServerResponsePay.class);
    }

    /**
     * Sends preOrderId in the header and posts with no form fields to mallPrepay. It then updates
     * the profile exactly as createPreOrder does.
     */
    @Override
    public WalletPreOrder getPreOrder(String preOrderId) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> header = new HashMap<>();
        header.put("userId", LoochaCookie.getLoochaUserId());
        header.put("preOrderId", preOrderId);
        ServerResponsePay serverResponsePay = NewBaseProcessor.postToCloud(header, ApiUrlConstants.mallPrepay, null, ServerResponsePay.class);
        if (null != serverResponsePay) {
            if (null != serverResponsePay.preorder) {
                CacheStudent selfProfile = CampusSettings.getSelfProfile();
                selfProfile.realtimeInfo.money = serverResponsePay.preorder.money;
                selfProfile.realtimeInfo.limitMoney = serverResponsePay.preorder.limitMoney;
                String payToken = serverResponsePay.preorder.littlePayPwd;
                // Uses the same "-" placeholder rule, so an empty token from the mall reply still
                // leaves payToken non-empty.
                selfProfile.realtimeInfo.payToken = TextUtils.isEmpty(payToken) ? "-" : payToken;
                CacheStudent.updatePreferences(selfProfile);
            }
            return serverResponsePay.preorder;
        }
        return null;
    }

    @Override
    public void refreshWallet() throws ConnectException, HttpException, HttpRequestStatusException {
        // The sync-time key includes the user id, so each signed-in user keeps a separate
        // last-update time.
        String key = "queryServiceCenter_" + LoochaCookie.getLoochaUserId();
        CacheStore syncTime = SyncTimeStore.getInstance();
        Pair<String, String> sync = syncTime.getPair(key);
        // Uses the first value of the stored pair as the last update time. A missing pair or an
        // empty value falls back to "0" just below.
        String updateTime = null != sync ? sync.first : null;
        if (TextUtils.isEmpty(updateTime)) {
            updateTime = String.valueOf(0);
        }
        HashMap<String, String> header = new HashMap<>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        // The province code is recomputed on every call and compared with the value remembered
        // from the previous call on this instance.
        int provinceCode = ConvertUtil.getProvinceCode(null);
        // A changed province invalidates the last sync time
        if (lastProvinceCode != provinceCode) {
            updateTime = String.valueOf(0);
            lastProvinceCode = provinceCode;
        }
        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamEntity paramEntityTimeR = new ParamSendEntity();
        paramEntityTimeR.setParaName("time");
        paramEntityTimeR.setContenBody(updateTime);
        paramEntities.add(paramEntityTimeR);
        ParamEntity paramEntityPlatR = new ParamSendEntity();
        paramEntityPlatR.setParaName("platform");
        // Fixed values: platform is always "1" and v is always "1". The province code is sent
        // under "pr".
        paramEntityPlatR.setContenBody(String.valueOf(1));
        paramEntities.add(paramEntityPlatR);
        ParamEntity paramEntityDeviceListR = new ParamSendEntity();
        paramEntityDeviceListR.setParaName("pr");
        paramEntityDeviceListR.setContenBody(String.valueOf(provinceCode));
        paramEntities.add(paramEntityDeviceListR);
        ParamEntity paramEntityVer = new ParamSendEntity();
        paramEntityVer.setParaName("v");
        paramEntityVer.setContenBody(String.valueOf(1));
        paramEntities.add(paramEntityVer);
        ServerResponsePay response = NewBaseProcessor.postToCloud(header, ApiUrlConstants.serverCenter, paramEntities, ServerResponsePay.class);
        // Nothing is cached when the reply or its serverInfoObj is null, and the stored sync time
        // stays as it was.
        if (null != response && response.serverInfoObj != null) {
            ServicesItems servicesItems = response.serverInfoObj;
            // If both the service list and the advert list are empty, nothing is written to
            // UniverseDataProcessor.
            if (!servicesItems.list.isEmpty() || !servicesItems.advertList.isEmpty()) {
                UniverseDataCollection<ServicesItem> universeData = new UniverseDataCollection<ServicesItem>();
                universeData.userId = LoochaCookie.getLoochaUserId();
                universeData.type = ServicesItems.class.getName();
                List<ServicesItem> result = new ArrayList<>();
                List<ServicesItem> servicesList = servicesItems.list;
                // Only entries whose disabled value converts to 0 are kept. Services are tagged
                // type 0 and added first; adverts are tagged type 1 and added after them. For
                // example, 3 services with 1 disabled plus 1 advert give a list of 3.
                for (ServicesItem servicesItem : servicesList) {
                    if (ConvertUtil.returnInt(servicesItem.disabled) == 0) {
                        servicesItem.type = 0;
                        result.add(servicesItem);
                    }
                }
                List<ServicesItem> advertList = servicesItems.advertList;
                for (ServicesItem advert : advertList) {
                    if (ConvertUtil.returnInt(advert.disabled) == 0) {
                        advert.type = 1;
                        result.add(advert);
                    }
                }
                universeData.dataList = result;
                UniverseDataProcessor universeDataProcessor = ProcessorFactory.getProcessor(UniverseDataProcessor.class);
                // Hands the merged list to UniverseDataProcessor with the same key and
                // SyncTimeStore used at the top of this method. The server's time value is passed
                // twice as text.
                universeDataProcessor.loadUniverseData(universeData, key, String.valueOf(servicesItems.time), String.valueOf(servicesItems.time), String.valueOf(false), 0, syncTime);
            }
        }
    }

    /**
     * Province code seen by the previous refreshWallet on this instance; -1 means no call has run
     * yet.
     */
    private int lastProvinceCode = -1;

    /**
     * Pages reward entries for one message, with message_id carried in the header. It follows the
     * same cursor scheme as the other lists, under the key "_award_history".
     */
    @Override
    public AwardHistorys getAwardHistory(String index, String messageId) throws ConnectException, HttpException, HttpRequestStatusException {
        String cursordIndex;
        if (ConvertUtil.stringToInt(index) == 0) {
            cursordIndex = "0";
        } else {
            Pair<String, String> cachePair = cache.get("_award_history");
            cursordIndex = cachePair.first;
            // Returns null without a request once the saved cursor is empty or the saved end flag
            // is true.
            if (TextUtils.isEmpty(cursordIndex) || ConvertUtil.stringToBoolean(cachePair.second, true)) {
                return null;
            }
        }
        HashMap<String, String> header = new HashMap<>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        header.put("message_id", messageId);
        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamEntity paramEntityR = new ParamSendEntity();
        paramEntityR.setParaName("limit");
        paramEntityR.setContenBody(String.valueOf(NewBaseProcessor.defaultLimit));
        paramEntities.add(paramEntityR);
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("index");
        paramEntity.setContenBody(cursordIndex);
        paramEntities.add(paramEntity);

        ServerResponsePay serverResponsePay = NewBaseProcessor.queryFromCloud(header, ApiUrlConstants.myspaceReward, paramEntities, ServerResponsePay.class);
        if (null != serverResponsePay) {
            // The cursor comes from rewardlist.getIndex() and the end flag from getAll(). Both are
            // overwritten on every successful page.
            cache.putPair("_award_history", serverResponsePay.rewardlist.getIndex(), serverResponsePay.rewardlist.getAll());
            return serverResponsePay.rewardlist;
        }
        return null;
    }

    /**
     * Posts to walletLitPay. When payOrCreate is true it sends the sign with type "3"; when false
     * it sends no sign and type "4". The profile's pay token is updated from the reply.
     */
    @Override
    public String fetchPaySign(String sign, boolean payOrCreate) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> header = new HashMap<>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<>();
        if (payOrCreate) {
            ParamEntity paramEntityR = new ParamSendEntity();
            paramEntityR.setParaName("sign");
            paramEntityR.setContenBody(sign);
            paramEntities.add(paramEntityR);
        }
        ParamEntity paramEntityTypeR = new ParamSendEntity();
        paramEntityTypeR.setParaName("type");
        paramEntityTypeR.setContenBody(String.valueOf(payOrCreate ? 3 : 4));
        paramEntities.add(paramEntityTypeR);
        ServerResponsePay serverResponsePay = NewBaseProcessor.postToCloud(header, ApiUrlConstants.walletLitPay, paramEntities, ServerResponsePay.class);
        if (null != serverResponsePay) {
            CacheStudent selfProfile = CampusSettings.getSelfProfile();
            // The token is kept only when payOrCreate is true and the reply string is non-empty;
            // every other case stores "-". So a call with false always resets the cached token to
            // "-".
            if (payOrCreate && !TextUtils.isEmpty(serverResponsePay.response)) {
                selfProfile.realtimeInfo.payToken = serverResponsePay.response;
            } else {
                selfProfile.realtimeInfo.payToken = "-";
            }
            CacheStudent.updatePreferences(selfProfile);
            // Returns the raw response string, which can be empty even when the cached token was
            // set to "-".
            return serverResponsePay.response;
        }
        return null;
    }

    /**
     * Sends the chatRoomId argument under "product_id" and payInfo as the request object to
     * liveUserGold, discarding the reply.
     */
    @Override
    public void confirmWalletPay(String chatRoomId, WalletPayInfo payInfo) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> header = new HashMap<>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamEntity paramEntityMobileR = new ParamSendEntity();
        paramEntityMobileR.setParaName("product_id");
        paramEntityMobileR.setContenBody(chatRoomId);
        paramEntities.add(paramEntityMobileR);
        NewBaseProcessor.postToCloud(header, ApiUrlConstants.liveUserGold, payInfo, paramEntities, ServerResponsePay.class);
    }

    /**
     * Posts total, pay_type, product_id and aliv=1 to liveUserPayGold, with app_id added when
     * payType is 0. Returns payObj.
     */
    @Override
    public PayRedPackageInfo payRedPackage(long total, int payType, String chatRoomId) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> header = new HashMap<>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<>();

        ParamEntity paramEntityTotalR = new ParamSendEntity();
        paramEntityTotalR.setParaName("total");
        paramEntityTotalR.setContenBody(String.valueOf(total));
        paramEntities.add(paramEntityTotalR);

        ParamEntity paramEntityPayTypeR = new ParamSendEntity();
        paramEntityPayTypeR.setParaName("pay_type");
        paramEntityPayTypeR.setContenBody(String.valueOf(payType));
        paramEntities.add(paramEntityPayTypeR);

        ParamEntity paramEntityProductIdR = new ParamSendEntity();
        paramEntityProductIdR.setParaName("product_id");
        // String.valueOf on a String returns it unchanged, except that a null chatRoomId becomes
        // the literal text "null".
        paramEntityProductIdR.setContenBody(String.valueOf(chatRoomId));
        paramEntities.add(paramEntityProductIdR);

        ParamEntity paramEntityAlivR = new ParamSendEntity();
        paramEntityAlivR.setParaName("aliv");
        paramEntityAlivR.setContenBody(String.valueOf(1));
        paramEntities.add(paramEntityAlivR);

        if (0 == payType) {
            ParamEntity paramEntityAppIdR = new ParamSendEntity();
            paramEntityAppIdR.setParaName("app_id");
            paramEntityAppIdR.setContenBody(WechatShare.appId);
            paramEntities.add(paramEntityAppIdR);
        }
        ServerResponsePay serverResponsePay = NewBaseProcessor.postToCloud(header, ApiUrlConstants.liveUserPayGold, paramEntities, ServerResponsePay.class);
        return null != serverResponsePay ? serverResponsePay.payObj : null;
    }

}
