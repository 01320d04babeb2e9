package com.teltano.loochadroid.campuscloud.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.NewUsers;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.cachebean.CacheChatRoomMessage;
import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.cachebean.CacheEmojisDetail;
import com.teltano.loochadroid.cachebean.CachePersonalMessage;
import com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.campuscloud.appui.ActAcquireRedPacket;
import com.teltano.loochadroid.campuscloud.appui.ActCampusEmojiStore;
import com.teltano.loochadroid.campuscloud.appui.ActCampusMyOrderOfStore;
import com.teltano.loochadroid.campuscloud.appui.ActCampusMyOrderDetailOfStore;
import com.teltano.loochadroid.campuscloud.appui.ActFillAddressStore;
import com.teltano.loochadroid.campuscloud.appui.ActStoreOrderComplete;
import com.teltano.loochadroid.campuscloud.appui.ActRefundStore;
import com.teltano.loochadroid.campuscloud.appui.ActStoreConfirmGift;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.campuscloud.appui.ActMyWallet;
import com.teltano.loochadroid.campuscloud.appui.ActPay;
import com.teltano.loochadroid.campuscloud.appui.ActPayPassword;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalChat;
import com.teltano.loochadroid.campuscloud.appui.ActRedPackageForGroupDetail;
import com.teltano.loochadroid.campuscloud.appui.ActRedPackageSend;
import com.teltano.loochadroid.campuscloud.appui.ActRedPackageRecord;
import com.teltano.loochadroid.campuscloud.appui.ActSelectRechargeType;
import com.teltano.loochadroid.campuscloud.appui.ActStoreGiftList;
import com.teltano.loochadroid.campuscloud.appui.ActStoreMyList;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.CommodityProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.GiftService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageBaseProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.WalletService2;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCommdityGift;
import com.teltano.loochadroid.campuscloud.ui.ActCampusLoginChest;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.Order;
import com.teltano.loochadroid.model.server.campus.PayRedPackageInfo;
import com.teltano.loochadroid.model.server.campus.PreOrderInfo;
import com.teltano.loochadroid.model.server.campus.Receipt;
import com.teltano.loochadroid.model.server.campus.ShareInfo;
import com.teltano.loochadroid.model.server.campus.WalletBuyInfo;
import com.teltano.loochadroid.model.server.campus.WalletPayInfo;
import com.teltano.loochadroid.model.server.pay.Bonus;
import com.teltano.loochadroid.model.server.pay.WalletHistory;
import com.teltano.loochadroid.model.server.pay.BuyInfo;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.CacheEmojiProcessor;
import com.teltano.loochadroid.provider.processor.EmojiSyncProcessor;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.dialog.ShareDialogNew;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.crypto.HashUtil;

import campusserver.WalletHandler;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The stores against the server started in the test: the emoji store screen lists the seed's packs and a
 * pack that a new user downloads is the user's; the gift store lists its tabs and gifts, a free
 * gift goes to a friend and one the user's credit cannot pay gets credit_not_enough, the credit of a
 * login day (the login toast) pays a priced one, a free title
 * bought leaves the title store; a red packet
 * goes to a friend only (not_friend), one paid through Alipay's stand-in stays unpaid until the
 * payment's notice, then comes to the friend as a message of the conversation and the friend takes
 * it into the wallet; a wallet payment with a wrong pay password gets its own answer; a withdrawal
 * above the balance gets str_money_less's status, one within it leaves the wallet. A red packet to a
 * chat room goes to a room of the giver's only (not_member), comes as a message of the room, and a
 * member takes a share; so does one to a group. A mall order
 * listed on the orders page is filled in and paid through Alipay's stand-in: it waits for payment
 * until the payment's notice, and paying it again gets str_query_pre_order_fail; one paid from the
 * wallet is paid at once. A wrong login password in the pay password's steps is only that password's
 * answer (the session stays), and a pay password set is known after a new login from the wallet's info.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private String friend;
    private String me;

    @Before
    public void signUp() throws Exception {
        NewUsers.start();
        friend = TestSteps.signUp(server, "13800000052", "Fay");
        me = TestSteps.signUp(server, "13800000051", "Eli");
    }

    private static String status(Call call) throws Exception {
        try {
            call.run();
            return "0";
        } catch (HttpRequestStatusException e) {
            return e.getStatusCode();
        }
    }

    interface Call {
        void run() throws Exception;
    }

    @Test
    public void aDownloadedEmojiPackIsTheUsersAndComesAsAZip() throws Exception {
        // the store screen lists the packs it loads
        ListView list = Robolectric.buildActivity(ActCampusEmojiStore.class).setup().get()
                .findViewById(R.id.id_china_telecom_passwd_list).findViewById(android.R.id.list);
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() < 2; ) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        CacheEmojiProcessor store = ProcessorFactory.getProcessor(CacheEmojiProcessor.class);
        CacheEmojisDetail pack = store.getEmojiDetail("2");
        assertEquals("Exam week", pack.name);
        assertFalse(pack.getResDownloaded());
        int files = 0;
        try (InputStream in = new URL(pack.zipFileSrc).openStream(); ZipInputStream zip = new ZipInputStream(in)) {
            while (zip.getNextEntry() != null) {
                files++;
            }
        }
        // its two pictures, its tab icon and its detail, which the app puts in the emoji panel
        assertEquals(4, files);
        // what the detail page does when the download is done
        EmojiSyncProcessor mine = ProcessorFactory.getProcessor(EmojiSyncProcessor.class);
        assertEquals(0, mine.countEmojiUsers("0"));
        mine.deleteEmoji("2");
        assertEquals(1, mine.countEmojiUsers("0"));
    }

    @Test
    public void aFreeGiftGoesToAFriendAndADearOneWantsCredit() throws Exception {
        // the gift store screen: the seed's tabs and the first tab's gifts
        List<String> shown = Screens.textsOnceShown(Robolectric.buildActivity(ActCampusCommdityGift.class).setup().get(), "Sweets");
        assertTrue(shown.toString(), shown.contains("Flowers") && shown.contains("Sweets"));
        CommodityProcessor gifts = ProcessorFactory.getProcessor(CommodityProcessor.class);
        assertTrue(gifts.publishCommodity("101", friend, "Happy birthday", "0", null, null));
        assertEquals(friend, server.server().store.first("gift", "title_id", "101").get("friend_id").asText());
        // GiftSendView shows credit_not_enough for 96
        assertEquals("96", status(() -> gifts.publishCommodity("102", friend, "Flowers", "50", null, null)));
        // the honorary title store: a free title bought is no longer offered
        assertEquals(2, gifts.getCachedCommodities().size());
        assertTrue(gifts.saveCommodity("201", "0"));
        assertEquals("Campus star", ((CacheCommodity) gifts.getCachedCommodities().get(0)).name);
    }

    @Test
    public void theLoginDaysCreditAndChestPayForAPricedGift() throws Exception {
        // the login form: the day's first login since the profile was made
        Activity page = Robolectric.buildActivity(ActCampusRegisterAndLogin.class).setup().get();
        ((EditText) page.findViewById(R.id.id_login_accout)).setText("13800000051");
        ((EditText) page.findViewById(R.id.id_login_pwd)).setText("secret1");
        page.findViewById(R.id.id_login_submit).performClick();
        // CampusCloudDelegate's chest page, from the credit rules' sync: the day's credit and the first day's chest
        Intent[] offered = new Intent[1];
        TestSteps.await("the login chest", () -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && ActCampusLoginChest.class.getName().equals(next.getComponent().getClassName())) {
                    offered[0] = next;
                }
            }
            return offered[0] != null;
        });
        ActCampusLoginChest chest = Robolectric.buildActivity(ActCampusLoginChest.class, offered[0]).setup().get();
        assertEquals("20", ((TextView) chest.findViewById(R.id.id_campus_credit_area)).getText().toString());
        TextView open = chest.findViewById(R.id.id_campus_chest_open);
        assertEquals(chest.getString(R.string.open_chest, chest.getString(R.string.copper)), open.getText().toString());
        open.performClick();
        TestSteps.await("the chest opened", () -> open.getText().toString().startsWith("You got "));
        int found = Integer.parseInt(open.getText().toString().replaceAll("\\D", ""));
        assertTrue(found >= 5 && found <= 10);
        assertEquals(String.valueOf(20 + found), server.server().store.first("student", "user_id", me).get("credit_sum").asText());
        // a chest opens once
        assertEquals("254", status(() -> ProcessorFactory.getProcessor(StudentService.class).getChestCredit("1")));
        assertTrue(ProcessorFactory.getProcessor(CommodityProcessor.class).publishCommodity("103", friend, "Sweet", "20", null, null));
    }

    @Test
    public void aRedPacketPaidAfterItsNoticeIsTakenByTheFriend() throws Exception {
        // the wallet page: its balance and the operator's services
        List<String> page = Screens.textsOnceShown(Robolectric.buildActivity(ActMyWallet.class).setup().get(), "Recharge");
        assertTrue(page.toString(), page.contains("Recharge"));
        WalletService2 wallet = ProcessorFactory.getProcessor(WalletService2.class);
        assertEquals(0, wallet.getWalletInfo().money);
        // WalletPayPresenterImpl shows not_friend for 4003: a red packet goes to a friend
        assertEquals("4003", status(() -> wallet.payRedPackageWithDetails(500, 1, "For lunch", 1, 0, friend, "")));
        // the two became friends
        ObjectNode friends = campusserver.Store.record();
        friends.put("user", me);
        friends.put("friend", friend);
        friends.put("ustate", "2");
        friends.put("fstate", "2");
        server.server().store.insert("friend", friends);
        // the pay screen's pre-order (PayPresenterImpl), then the packet paid through Alipay
        wallet.createPreOrder(500);
        PayRedPackageInfo order = wallet.payRedPackageWithDetails(500, 1, "For lunch", 1, 0, friend, "");
        assertEquals(1, order.payType);
        // Alipay's stand-in answers unpaid, and the presenter reports the failure (state 1)
        Activity screen = Robolectric.buildActivity(Activity.class).get();
        assertEquals("6001", new PayTask(screen).payV2(order.alipayReturnStr, true).get("resultStatus"));
        wallet.updateBonusStatus(order.orderId, 1);
        // so does a recharge through Alipay (PayPresenter): the balance stays
        PayRedPackageInfo recharge = wallet.payRedPackageForUser(1000, "Recharge", 1, 4);
        assertEquals("6001", new PayTask(screen).payV2(recharge.alipayReturnStr, true).get("resultStatus"));
        wallet.markBonusRead(recharge.orderId, 1);
        assertEquals(0, wallet.getWalletInfo().money);
        TestSteps.logIn("13800000052");
        assertEquals("4", status(() -> wallet.getBonus("1")));

        // the payment's notice: the packet comes to the friend as a message of the conversation,
        // drawn as a red packet (PersonalMessageAdapter2)
        assertTrue(WalletHandler.pay(server.server(), order.orderId));
        ProcessorFactory.getProcessor(PersonalMessageProcessor.class).loadFriendMessages("0", me, null, "0");
        CachePersonalMessage message = new CachePersonalMessage();
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && message.messageId == null; ) {
            Thread.sleep(100);
            try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(ProviderUris.PERSONAL_MESSAGES, null,
                    "_other_id=? AND _conversation_type=20", new String[]{me}, null)) {
                if (rows.moveToFirst()) {
                    message.fromCursor(rows);
                }
            }
        }
        String bonusId = message.message_content.getMContentByType(63).getItem();
        // the conversation draws it as a red packet with its words
        Activity chat = Robolectric.buildActivity(ActPersonalChat.class,
                new Intent().putExtra("userId", me).putExtra("name", "Me")).setup().get();
        List<String> shown = Screens.textsOnceShown(chat, "For lunch");
        assertTrue(shown.toString(), shown.contains("For lunch") && !shown.contains(chat.getString(R.string.chat_msg_update)));
        // in a bubble of a few lines, which a tap opens (ChatMessageHolder)
        View bubble = chat.findViewById(R.id.id_bonus_group);
        assertTrue(bubble.getHeight() + "px", bubble.getHeight() > 0 && bubble.getHeight() < 120 * chat.getResources().getDisplayMetrics().density);
        bubble.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActAcquireRedPacket.class.getName(), opened.getComponent().getClassName());
        assertEquals(bonusId, opened.getStringExtra("bonus_id"));
        // a one-to-one packet (type 0) is taken as its screen asks for it (RedPacketPresenter)
        Bonus taken = wallet.getBonus(bonusId);
        assertEquals("For lunch", taken.desc);
        assertEquals(500, taken.openItem.money);
        assertEquals("90001", status(() -> wallet.getBonus(bonusId)));
        assertEquals(500, wallet.getWalletInfo().money);
        assertEquals(1, wallet.getWalletHistory("0").getList().size());
        assertEquals("1", wallet.getBonusHistoryList("0").recieveCount);
        // the red packet record screen counts it too
        List<String> record = Screens.textsOnceShown(Robolectric.buildActivity(ActRedPackageRecord.class).setup().get(), "5.00");
        assertTrue(record.toString(), record.contains("5.00"));

        // the friend pays one back from the wallet: the pay password signs it
        ObjectNode account = server.server().store.first("wallet", "user_id", friend);
        account.put("payKey", HashUtil.hash("123456"));
        server.server().store.update(account);
        WalletPayInfo pay = new WalletPayInfo(Long.parseLong(friend), 0, 0, 0, Long.parseLong(me), 200, 1, "Thanks", null);
        pay.sign = HashUtil.digest("userId=" + friend + "&sendType=0&count=1&total=200&otherId=" + me + "&key=" + HashUtil.hash("654321"));
        // WalletPayPresenterImpl shows the server's text in the pay dialog for 84008
        assertEquals("84008", status(() -> wallet.uploadWalletPayment(pay, null, null)));
        pay.sign = HashUtil.digest("userId=" + friend + "&sendType=0&count=1&total=200&otherId=" + me + "&key=" + HashUtil.hash("123456"));
        pay.preOrderId = wallet.createPreOrder(200).orderId;
        wallet.uploadWalletPayment(pay, null, null);
        assertEquals(300, wallet.getWalletInfo().money);
        // each payment closed its pre-order
        assertTrue(server.server().store.list("pre_order").isEmpty());

        // withdrawing (WalletPresenter): more than the balance is str_money_less's 90007; the rest
        // leaves the wallet and its bill waits for the payout
        assertEquals("90007", status(() -> wallet.getBonusHistory("Fay", "fay@example.com", 400, 3)));
        assertEquals("100", wallet.getBonusHistory("Fay", "fay@example.com", 200, 3).money);
        assertEquals(0, wallet.getWalletHistory("0").getList().get(0).state);

        // the recharge through Alipay, once its notice comes, is a row of Alipay's recharge (ActConsumRecord's title)
        assertTrue(WalletHandler.pay(server.server(), recharge.orderId));
        TestSteps.logIn("13800000051");
        assertEquals(WalletHistory.TYPE_CHARGE_ALIPAY, wallet.getWalletHistory("0").getList().get(0).type);
    }


    @Test
    public void aRedPacketThatAsksForAShareIsSharedFromItsDetailPage() throws Exception {
        // an operator's packet that asks its takers to share it, taken by the user
        ObjectNode bonus = campusserver.Store.record();
        bonus.put("user_id", friend);
        bonus.put("paid", true);
        bonus.put("type", 1);
        bonus.put("count", 1);
        bonus.put("total", 100);
        bonus.put("desc", "The campus fair");
        bonus.put("needShare", 1);
        ObjectNode item = bonus.putArray("items").addObject();
        item.put("id", 1);
        item.put("money", 100);
        item.put("user", me);
        String bonusId = server.server().store.insert("bonus", bonus).get("id").asText();
        WalletService2 wallet = ProcessorFactory.getProcessor(WalletService2.class);
        Bonus taken = wallet.getBonusRecord(bonusId);
        assertEquals(1, taken.needShare);
        // its detail page's share button asks for what the share shows, and opens the share dialog (ShareMessagePresenter)
        Activity detail = Robolectric.buildActivity(ActRedPackageForGroupDetail.class, new Intent().putExtra("bonus", taken)).setup().get();
        detail.findViewById(R.id.id_red_package_share).performClick();
        TestSteps.await("the share dialog", () -> ShadowDialog.getLatestDialog() instanceof ShareDialogNew);
        ShareInfo info = wallet.getShareInfo("2", bonusId);
        assertEquals("The campus fair", info.desc);
        // the share done, its key goes back (ShareMessageSendLoader): counted, and the packet asks no more
        wallet.bindWalletAccount(bonusId, "6", info.key);
        assertEquals("1", wallet.getShareInfo("2", bonusId).count);
        assertEquals(0, wallet.getBonusRecord(bonusId).needShare);
    }

    @Test
    public void aRedPacketInAChatRoomIsSharedByItsMembers() throws Exception {
        WalletService2 wallet = ProcessorFactory.getProcessor(WalletService2.class);
        // WalletPayPresenterImpl shows not_member for 3000: a room of others
        assertEquals("3000", status(() -> wallet.payRedPackageWithDetails(300, 2, "Share it", 1, 3, "99", "")));
        String room = ProcessorFactory.getProcessor(ChatRoomPresenter.class).fetchChatRoomGroup(Arrays.asList(friend), "Lunch").id;
        PayRedPackageInfo order = wallet.payRedPackageWithDetails(300, 2, "Share it", 1, 3, room, "");
        assertTrue(WalletHandler.pay(server.server(), order.orderId));
        wallet.updateBonusStatus(order.orderId, 0);
        // the room's message of it, as the giver's conversation keeps it; a member takes a share
        CacheChatRoomMessage message = new CacheChatRoomMessage();
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && message.id == null; ) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            try (Cursor rows = ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class).queryMessages(room, "Share it")) {
                if (rows.moveToFirst()) {
                    message.fromCursor(rows);
                }
            }
        }
        String bonusId = message.message_content.getMContentByType(63).getItem();
        // so does one to a group of the giver's (GroupSendPresenter), as a message of the group
        ObjectNode club = campusserver.Store.record();
        club.put("owner_id", me);
        club.put("name", "Chess club");
        String group = server.server().store.insert("group", club).get("id").asText();
        for (String member : new String[]{me, friend}) {
            ObjectNode joined = campusserver.Store.record();
            joined.put("group_id", group);
            joined.put("user_id", member);
            server.server().store.insert("group_member", joined);
        }
        PayRedPackageInfo toGroup = wallet.payRedPackageWithDetails(100, 1, "For the club", 1, 2, group, "");
        assertTrue(WalletHandler.pay(server.server(), toGroup.orderId));
        wallet.updateBonusStatus(toGroup.orderId, 0);

        TestSteps.logIn("13800000052");
        assertEquals(150, wallet.getBonusSummary(bonusId).openItem.money);
        assertEquals(1, ProcessorFactory.getProcessor(SpaceMessageBaseProcessor.class).countReplies("0", group));
        String groupBonus = server.server().store.get("pay_order", toGroup.orderId).get("bonus_id").asText();
        assertEquals(100, wallet.getBonusSummary(groupBonus).openItem.money);
    }
    @Test
    public void aGroupRedPacketSentFromItsScreensComesToTheGroupWhenPaid() throws Exception {
        ObjectNode club = campusserver.Store.record();
        club.put("owner_id", me);
        club.put("name", "Chess club");
        String group = server.server().store.insert("group", club).get("id").asText();
        for (String member : new String[]{me, friend}) {
            ObjectNode joined = campusserver.Store.record();
            joined.put("group_id", group);
            joined.put("user_id", member);
            server.server().store.insert("group_member", joined);
        }
        // the group chat's red packet (GroupSendPresenter): two shares of 1.00, then its payment
        Intent send = new Intent(RuntimeEnvironment.getApplication(), ActRedPackageSend.class)
                .putExtra("other_user", group).putExtra("name", "Chess club").putExtra("type", 2);
        Activity packet = Robolectric.buildActivity(ActRedPackageSend.class, send).setup().get();
        ((EditText) packet.findViewById(R.id.id_red_package_count)).setText("1.00");
        ((EditText) packet.findViewById(R.id.id_red_package_people_count)).setText("2");
        packet.findViewById(R.id.id_send).performClick();
        TestSteps.await("the pay screen", () -> shadowOf(packet).peekNextStartedActivity() != null);
        Robolectric.buildActivity(ActPay.class, shadowOf(packet).getNextStartedActivity()).setup();
        // Alipay in the pay dialog: its stand-in answers unpaid, and the packet waits for the notice
        ShadowDialog.getLatestDialog().findViewById(com.teltano.loochadroid.college.R.id.id_select_pay_alipay_group).performClick();
        TestSteps.await("the packet's order", () -> !server.server().store.find("pay_order", "kind", "bonus").isEmpty());
        assertTrue(WalletHandler.pay(server.server(), server.server().store.find("pay_order", "kind", "bonus").get(0).get("id").asText()));
        // left on "Random amounts", its shares differ and add up to the packet
        JsonNode shares = server.server().store.list("bonus").get(0).get("items");
        assertEquals(100, shares.get(0).get("money").asLong() + shares.get(1).get("money").asLong());
        assertTrue(shares.toString(), shares.get(0).get("money").asLong() != shares.get(1).get("money").asLong());
        // the giver's record lists it as sent
        List<String> record = Screens.textsOnceShown(Robolectric.buildActivity(ActRedPackageRecord.class).setup().get(), "1.00");
        assertTrue(record.toString(), record.contains("-1.00"));
        TestSteps.logIn("13800000052");
        assertEquals(1, ProcessorFactory.getProcessor(SpaceMessageBaseProcessor.class).countReplies("0", group));
    }

    @Test
    public void aMallOrderPaidThroughAlipayWaitsForItsNotice() throws Exception {
        // the order that the shop's web page made (its request is the page's own)
        ObjectNode made = campusserver.Store.record();
        made.put("user_id", me);
        made.put("product_id", "1");
        made.put("count", 1);
        made.put("total", 8900);
        made.put("type", 1);
        made.put("state", 2);
        made.put("time", System.currentTimeMillis());
        String orderId = server.server().store.insert("mall_order", made).get("id").asText();
        // the orders page lists it
        List<String> shown = Screens.textsOnceShown(Robolectric.buildActivity(ActCampusMyOrderOfStore.class).setup().get(), "Campus hoodie");
        assertTrue(shown.toString(), shown.contains("Campus hoodie"));
        // the address page fills it in (StoreOrderPayPresenter.shareFile)
        GiftService mall = ProcessorFactory.getProcessor(GiftService.class);
        PreOrderInfo filled = new PreOrderInfo();
        filled.id = mall.createGiftPreOrder(orderId, 1).id;
        filled.type = 1;
        filled.receipt = new Receipt();
        filled.receipt.name = "Eli";
        filled.receipt.address = "Dorm 3, North Campus";
        mall.submitPreOrder(filled);

        // ActPay's OrderPayPresenter: the pre-order, its payment through Alipay, whose stand-in
        // answers unpaid, and the app's report: the order still waits for payment
        WalletService2 wallet = ProcessorFactory.getProcessor(WalletService2.class);
        PreOrderInfo pre = mall.getPreOrder(orderId);
        BuyInfo buy = new BuyInfo(Long.parseLong(pre.productId), pre.type, 1, pre.total, pre.count, pre.otherId);
        buy.payPreOrderId = wallet.getPreOrder(orderId).orderId;
        PayRedPackageInfo pay = wallet.purchaseRedPackage(buy);
        Activity screen = Robolectric.buildActivity(Activity.class).get();
        assertEquals("6001", new PayTask(screen).payV2(pay.alipayReturnStr, true).get("resultStatus"));
        wallet.reportBonusResult(pay.orderId, 1);
        Order listed = mall.getOrders("0").orders.get(0);
        assertEquals(2, listed.state);
        assertEquals("Dorm 3, North Campus", listed.receipt.address);

        // the payment's notice: it waits for delivery, and paying it again gets
        // str_query_pre_order_fail
        assertTrue(WalletHandler.pay(server.server(), pay.orderId));
        assertEquals(3, mall.getOrders("0").orders.get(0).state);
        assertEquals("6", status(() -> wallet.getPreOrder(orderId)));

        // a second order paid from a recharged wallet, signed with the pay password
        // (OrderPayPresenter.signWalletOrder)
        ObjectNode second = campusserver.Store.copy(made);
        second.remove("id");
        second.put("state", 2);
        String secondId = server.server().store.insert("mall_order", second).get("id").asText();
        assertTrue(WalletHandler.pay(server.server(), wallet.payRedPackageForUser(10000, "Recharge", 1, 4).orderId));
        ObjectNode account = server.server().store.first("wallet", "user_id", me);
        account.put("payKey", HashUtil.hash("123456"));
        server.server().store.update(account);
        WalletBuyInfo fromWallet = new WalletBuyInfo(1, Long.parseLong(me), 1, 8900, 1, 0);
        fromWallet.payPreOrderId = wallet.getPreOrder(secondId).orderId;
        fromWallet.sign = HashUtil.hash("userId=" + me + "&sendType=1&count=1&total=8900&otherId=0&orderId="
                + fromWallet.payPreOrderId + "&key=" + HashUtil.hash("123456"));
        wallet.submitWalletBuy(fromWallet);
        assertEquals(3, mall.getOrders("0").orders.get(0).state);
        assertEquals(1100, wallet.getWalletInfo().money);
    }

    /** An order of the shop's web page, waiting for payment. */
    private String mallOrder(String product, String other) {
        ObjectNode made = campusserver.Store.record();
        made.put("user_id", me);
        made.put("product_id", product);
        made.put("count", 1);
        made.put("total", 1000);
        made.put("type", 1);
        made.put("state", 2);
        made.put("other_id", other);
        made.put("time", System.currentTimeMillis());
        return server.server().store.insert("mall_order", made).get("id").asText();
    }

    private static void confirmDialog() {
        ((CustomDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.id_dialog_custom_positive_btn).performClick();
    }

    /** A gift of the goods for the friend, paid: its order's id. */
    private String paidGift(String product) throws Exception {
        String orderId = mallOrder(product, friend);
        WalletService2 wallet = ProcessorFactory.getProcessor(WalletService2.class);
        BuyInfo buy = new BuyInfo(Integer.parseInt(product), 1, 1, 1000, 1, Long.parseLong(friend));
        buy.payPreOrderId = wallet.getPreOrder(orderId).orderId;
        assertTrue(WalletHandler.pay(server.server(), wallet.purchaseRedPackage(buy).orderId));
        return orderId;
    }

    /** The gift's page as its order message in the chat with the other user opens it (the nth order message). */
    private Activity giftPage(String other, String name, int nth) throws Exception {
        ProcessorFactory.getProcessor(PersonalMessageProcessor.class).loadFriendMessages("0", other, null, "0");
        Activity chat = Robolectric.buildActivity(ActPersonalChat.class,
                new Intent().putExtra("userId", other).putExtra("name", name)).setup().get();
        Screens.textsOnceShown(chat, "Phone top-up");
        TestSteps.await("both gifts", () -> ordersIn(chat.getWindow().getDecorView()).size() == 2);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ordersIn(chat.getWindow().getDecorView()).get(nth).performClick();
        return Robolectric.buildActivity(ActStoreConfirmGift.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    private static List<View> ordersIn(View view) {
        List<View> found = new java.util.ArrayList<View>();
        if (view.getId() == R.id.id_order_group && view.isShown()) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                found.addAll(ordersIn(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    @Test
    public void aFriendTakesOneGiftAndRefusesAnotherFromTheirPagesAndTheGiverSeesEachAnswer() throws Exception {
        String taken = paidGift("3");
        String refused = paidGift("3");
        // the friend's chat shows the giver's two order messages; each opens the gift's page, waiting with its time limit
        TestSteps.logIn("13800000052");
        Activity page = giftPage(me, "Eli", 0);
        TestSteps.await("the accept button", () -> page.findViewById(R.id.id_accept_order).isShown());
        page.findViewById(R.id.id_accept_order).performClick();
        confirmDialog();
        TestSteps.await("the gift taken", () -> server.server().store.get("mall_order", taken).path("state").asInt() == 6);
        Activity other = giftPage(me, "Eli", 1);
        TestSteps.await("the refuse button", () -> other.findViewById(R.id.id_refuse_order).isShown());
        other.findViewById(R.id.id_refuse_order).performClick();
        confirmDialog();
        TestSteps.await("the gift refused", () -> server.server().store.get("mall_order", refused).path("gift_state").asInt() == 2);
        // the giver's pages of the two read each answer, with no buttons
        TestSteps.logIn("13800000051");
        String accepted = RuntimeEnvironment.getApplication().getString(R.string.str_store_order_status_3);
        assertTrue(Screens.textsOnceShown(giftPage(friend, "Fay", 0), accepted).contains(accepted));
        String refusal = RuntimeEnvironment.getApplication().getString(R.string.str_store_order_status_2);
        Activity second = giftPage(friend, "Fay", 1);
        assertTrue(Screens.textsOnceShown(second, refusal).contains(refusal));
        assertFalse(second.findViewById(R.id.id_refuse_order).isShown());
        // the giver's order taken: goods with no address open as done
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), ActCampusMyOrderDetailOfStore.class).putExtra("order_id", taken);
        List<String> shown = Screens.textsOnceShown(Robolectric.buildActivity(ActCampusMyOrderDetailOfStore.class, detail).setup().get(), "Phone top-up");
        assertTrue(shown.toString(), shown.contains(RuntimeEnvironment.getApplication().getString(R.string.str_transaction_success)));
    }

    @Test
    public void aFriendTakesAGiftOfGoodsWithHerAddressAndTheGiverReadsItAccepted() throws Exception {
        String goods = paidGift("1");
        paidGift("3");
        TestSteps.logIn("13800000052");
        Activity page = giftPage(me, "Eli", 0);
        TestSteps.await("the accept button", () -> page.findViewById(R.id.id_accept_order).isShown());
        page.findViewById(R.id.id_accept_order).performClick();
        confirmDialog();
        // goods need her address: the address page takes it and closes
        ActFillAddressStore form = Screens.openStarted(ActFillAddressStore.class);
        Screens.textsOnceShown(form, "Campus hoodie");
        ((EditText) form.findViewById(R.id.id_receiver_name)).setText("Fay");
        ((EditText) form.findViewById(R.id.id_receiver_phone)).setText("13800000052");
        ((EditText) form.findViewById(R.id.id_receiver_address)).setText("Dorm 5, North Campus");
        form.findViewById(R.id.id_send).performClick();
        TestSteps.await("the address page closed", form::isFinishing);
        assertEquals("Dorm 5, North Campus", server.server().store.get("mall_order", goods).path("receipt").path("address").asText());
        String onItsWay = form.getString(R.string.str_gift_send_to_tip, "Fay");
        assertTrue(Screens.textsOnceShown(Screens.openStarted(ActStoreOrderComplete.class), onItsWay).contains(onItsWay));
        // the giver's page of it reads it accepted
        TestSteps.logIn("13800000051");
        String accepted = RuntimeEnvironment.getApplication().getString(R.string.str_store_order_status_3);
        assertTrue(Screens.textsOnceShown(giftPage(friend, "Fay", 0), accepted).contains(accepted));
    }

    @Test
    public void aPaidOrdersRefundIsAskedFromItsPageAndADeliveredOneIsConfirmedAndTracked() throws Exception {
        String orderId = mallOrder("1", "0");
        WalletService2 wallet = ProcessorFactory.getProcessor(WalletService2.class);
        BuyInfo buy = new BuyInfo(1, 1, 1, 1000, 1, 0);
        buy.payPreOrderId = wallet.getPreOrder(orderId).orderId;
        assertTrue(WalletHandler.pay(server.server(), wallet.purchaseRedPackage(buy).orderId));
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), ActCampusMyOrderDetailOfStore.class).putExtra("order_id", orderId);
        Activity page = Robolectric.buildActivity(ActCampusMyOrderDetailOfStore.class, detail).setup().get();
        Screens.textsOnceShown(page, "Campus hoodie");
        View refund = page.findViewById(R.id.id_refund_goods);
        assertEquals(View.VISIBLE, refund.getVisibility());
        refund.performClick();
        Intent asked = shadowOf(page).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(ActRefundStore.class, asked).setup().get();
        ((EditText) form.findViewById(R.id.id_reason)).setText(form.getResources().getStringArray(R.array.array_store_refund_reasons)[1]);
        ((EditText) form.findViewById(R.id.id_declare)).setText("It never came");
        form.findViewById(R.id.id_send).performClick();
        TestSteps.await("the refund asked", () -> form.isFinishing());
        assertEquals(7, server.server().store.get("mall_order", orderId).path("state").asInt());
        assertEquals("Not received", server.server().store.first("mall_refund", "order_id", orderId).path("reason").asText());

        // another order the operator shipped, with its tracking page: it is tracked, then confirmed
        String shipped = mallOrder("1", "0");
        ObjectNode order = server.server().store.get("mall_order", shipped);
        order.put("state", 5);
        order.put("flow", "https://parcels.example/track/" + shipped);
        server.server().store.update(order);
        GiftService mall = ProcessorFactory.getProcessor(GiftService.class);
        assertEquals("https://parcels.example/track/" + shipped, mall.getGiftCode(shipped));
        mall.deleteOrder(shipped);
        assertEquals(6, mall.getOrder(shipped).state);
        assertEquals("91024", status(() -> mall.deleteOrder(orderId)));
    }

    @Test
    public void aShippedOrderOfGoodsTheShopNoLongerSellsIsListed() throws Exception {
        ObjectNode order = server.server().store.get("mall_order", mallOrder("999", "0"));
        order.put("state", 5);
        server.server().store.update(order);
        String done = RuntimeEnvironment.getApplication().getString(R.string.str_transaction_success_2);
        List<String> shown = Screens.textsOnceShown(Robolectric.buildActivity(ActCampusMyOrderOfStore.class).setup().get(), done);
        assertTrue(shown.toString(), shown.contains(done));
    }

    @Test
    public void aMallGiftForAFriendIsListedAsSentAndReceived() throws Exception {
        // an order of goods made on the shop's web page, filled in for a friend on the address page
        ObjectNode made = campusserver.Store.record();
        made.put("user_id", me);
        made.put("product_id", "1");
        made.put("count", 1);
        made.put("total", 8900);
        made.put("type", 1);
        made.put("state", 2);
        made.put("time", System.currentTimeMillis());
        PreOrderInfo filled = new PreOrderInfo();
        filled.id = server.server().store.insert("mall_order", made).get("id").asText();
        filled.otherId = Long.parseLong(friend);
        ProcessorFactory.getProcessor(GiftService.class).submitPreOrder(filled);
        // my gifts' tabs open the list with its type (StoreMyGiftPresenter): 2 the sent ones
        Intent sent = new Intent(RuntimeEnvironment.getApplication(), ActStoreGiftList.class).putExtra("type", 2);
        ActStoreGiftList sentList = Robolectric.buildActivity(ActStoreGiftList.class, sent).setup().get();
        List<String> shown = Screens.textsOnceShown(sentList, "Fay");
        // the row names the goods and shows their picture, to whom it went, under the list's own title
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Gifts", "Campus hoodie", "Sent to", "Fay")));
        assertEquals("/files/mall-hoodie.png", ((LoadableImageView) sentList.findViewById(R.id.id_order_logo)).getUrl());
        assertTrue(sentList.findViewById(R.id.id_order_from).getLeft() > sentList.findViewById(R.id.id_order_from_hint).getRight());
        // 1 the received ones, the friend's
        TestSteps.logIn("13800000052");
        Intent received = new Intent(RuntimeEnvironment.getApplication(), ActStoreGiftList.class).putExtra("type", 1);
        shown = Screens.textsOnceShown(Robolectric.buildActivity(ActStoreGiftList.class, received).setup().get(), "Eli");
        assertTrue(shown.toString(), shown.contains("Eli"));
    }

    @Test
    public void aWrongLoginPasswordInThePayPasswordStepsIsOnlyThatPasswordsAnswer() throws Exception {
        // the wallet's "set pay password" (WalletPresenter): its first step checks the login password
        Intent set = new Intent(RuntimeEnvironment.getApplication(), ActPayPassword.class).putExtra("title", "Set").putExtra("type", 6);
        ActPayPassword steps = Robolectric.buildActivity(ActPayPassword.class, set).setup().get();
        TextView next = steps.findViewById(R.id.id_login_next);
        EditText password = ((View) next.getParent()).findViewById(R.id.id_input_password_area);
        password.setText("wrong1");
        next.performClick();
        TestSteps.await("the wrong password counted", () -> ApplicationUtil.getLoochaInt(RuntimeEnvironment.getApplication(), "last_input_err_login_pwd_count") == 1);
        assertTrue(LoochaCookie.isLoggedIn());
        // the right one leads on to the code's step, whose button says what it does
        password.setText("secret1");
        next.performClick();
        TestSteps.await("the code's step", () -> steps.findViewById(R.id.id_next) != null && steps.findViewById(R.id.id_next).isShown());
        assertEquals("Next", ((TextView) steps.findViewById(R.id.id_next)).getText().toString());
    }

    @Test
    public void theWalletsRechargeAndRedPacketRowsOpenTheirPages() throws Exception {
        ActMyWallet page = Robolectric.buildActivity(ActMyWallet.class).setup().get();
        Screens.textsOnceShown(page, "Red packets");
        // the operator's first two services, as the seed orders them
        GridView rows = page.findViewById(R.id.id_my_wallet_gridview);
        rows.getChildAt(0).performClick();
        Screens.openStarted(ActSelectRechargeType.class);
        rows.getChildAt(1).performClick();
        Screens.openStarted(ActRedPackageRecord.class);
    }

    @Test
    public void aPayPasswordSetIsKnownAfterANewLogin() throws Exception {
        ProcessorFactory.getProcessor(WalletService2.class).getWalletInfo();
        assertFalse(CampusSettings.isWalletPasswordSet());
        // the pay password set on another device
        ObjectNode account = server.server().store.first("wallet", "user_id", me);
        account.put("payKey", HashUtil.hash("123456"));
        server.server().store.update(account);
        // the wallet page's info tells it (CommonPwdView then asks for the password, not to set one)
        TestSteps.logIn("13800000051");
        ActMyWallet page = Robolectric.buildActivity(ActMyWallet.class).setup().get();
        TestSteps.await("the pay password known", CampusSettings::isWalletPasswordSet);
        // and its title's menu offers the pay password's settings, not to set one
        TestSteps.await("the pay manager's item", () -> {
            List<View> items = ReflectionHelpers.getField(page.findViewById(R.id.popup_menu), "items");
            return items.size() == 2 && items.get(1).getId() == R.id.id_pay_manager;
        });
    }

    @Test
    public void aLikedMallGiftIsAmongTheLikes() throws Exception {
        // the shop's web page likes the goods through the store's like
        ProcessorFactory.getProcessor(GiftService.class).setOrderStatus("2", 0);
        List<String> shown = Screens.textsOnceShown(Robolectric.buildActivity(ActStoreMyList.class).setup().get(), "Library mug");
        assertTrue(shown.toString(), shown.contains("Library mug"));
    }
}
