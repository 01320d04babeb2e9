/*
 * Declares wallet and red-package calls: paying and buying red packages, pre-orders, bonus lookups
 * and history, payment uploads, account binding and order cancelling. Every method declares
 * ConnectException, HttpException and HttpRequestStatusException. The value and money arguments
 * are longs, except the int money in payRedPackageWithDetails. Implementations must also meet the
 * ExtraProcessor contract.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.PayRedPackageInfo;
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
import com.teltano.loochadroid.provider.processor.ExtraProcessor;

import java.net.ConnectException;
import java.util.List;

/**
 * 钱包服务接口
 */
public interface WalletService2 extends ExtraProcessor {
    /**
     * Each of the three payRedPackage methods starts with a long value; this one adds an int type
     * and a wish String.
     */
    PayRedPackageInfo payRedPackage(long value, int type, String wish) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * Adds an int money, an int clazz and two Strings after the wish; money here is an int while
     * value stays a long.
     */
    PayRedPackageInfo payRedPackageWithDetails(long value, int type, String wish, int money, int clazz, String name, String totle) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * The account id comes before type and clazz.
     */
    PayRedPackageInfo payRedPackageForUser(long value, String accountid, int type, int clazz) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * Takes one BuyInfo object instead of separate arguments, and returns the same
     * PayRedPackageInfo type.
     */
    PayRedPackageInfo purchaseRedPackage(BuyInfo buyInfo) throws ConnectException, HttpException, HttpRequestStatusException;

    WalletInfo getWalletInfo() throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * The money is a long; the WalletPreOrder result is the same type that getPreOrder returns for
     * an order id.
     */
    WalletPreOrder createPreOrder(long money) throws ConnectException, HttpException, HttpRequestStatusException;

    Bonus getBonus(String bonusId) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * Takes the bonus id of getBonus plus a tag String.
     */
    Bonus getBonusDetail(String bonusId, String tag) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * Returns the same BonusHistorys type as getBonusHistoryList, but from an order id, an auth
     * code, a long value and an int type.
     */
    BonusHistorys getBonusHistory(String orderId, String authCode, long value, int type) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * Takes an order id and a boolean tag and returns a String.
     */
    String fetchPaySign(String orderId, boolean tag) throws ConnectException, HttpException, HttpRequestStatusException;

    void submitWalletBuy(WalletBuyInfo info) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * The photos come as a List of CacheFile, and receivable is a String.
     */
    void uploadWalletPayment(WalletPayInfo info, List<CacheFile> photoData, String receivable) throws ConnectException, HttpException, HttpRequestStatusException;

    void updateBonusStatus(String title, int type) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * The pay key comes before the WalletPayInfo, the type that uploadWalletPayment also takes.
     */
    void confirmWalletPay(String payKey, WalletPayInfo info) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * Takes three Strings, the account id, the nick name and the bank name, so a swap is not
     * caught by the compiler.
     */
    void bindWalletAccount(String accountid, String nickName, String bankName) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * The bonus id comes before the share type.
     */
    ShareInfo getShareInfo(String bonusId, String shareType) throws ConnectException, HttpException, HttpRequestStatusException;

    Bonus getBonusSummary(String orderId) throws ConnectException, HttpException, HttpRequestStatusException;

    void refreshWallet() throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * Takes the bonus id as a String and the type as an int.
     */
    void markBonusRead(String bonusId, int type) throws ConnectException, HttpException, HttpRequestStatusException;

    AwardHistorys getAwardHistory(String name, String userId) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * Looks up a Bonus by a bill number, while getBonus, getBonusDetail and getBonusSummary take a
     * bonus id or an order id.
     */
    Bonus getBonusRecord(String billNo) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * Takes the transfer number as a String and the type as an int.
     */
    void reportBonusResult(String transferNo, int type) throws ConnectException, HttpException, HttpRequestStatusException;

    BonusHistorys getBonusHistoryList(String name) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * Takes one String, like getBonusHistoryList, and returns WalletHistorys.
     */
    WalletHistorys getWalletHistory(String name) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * Takes a title String, while deleteBonus takes an order number.
     */
    void cancelWalletOrder(String title) throws ConnectException, HttpException, HttpRequestStatusException;

    void deleteBonus(String orderNo) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * Shares its name with GiftService.getPreOrder but returns a WalletPreOrder for an order id.
     */
    WalletPreOrder getPreOrder(String orderId) throws ConnectException, HttpException, HttpRequestStatusException;
}
