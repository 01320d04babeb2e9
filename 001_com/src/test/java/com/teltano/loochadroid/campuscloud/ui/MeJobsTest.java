package com.teltano.loochadroid.campuscloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.NewUsers;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActMyQrCode;
import com.teltano.loochadroid.campuscloud.appui.ActPayPassword;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.view.SlidingBackgroundContentView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.PayPasswordPresenter;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMyProfile;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.provider.processor.BlockListProcessor;
import com.teltano.loochadroid.provider.processor.InviteProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.crypto.HashUtil;

import java.util.List;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The signed-in user's own jobs against the server started in the test: blocking a user from the
 * profile's menu and letting him back; setting the wallet's pay password with a mobile login, and
 * changing it with the old one; the side menu's own profile and QR code, and its level up once the
 * credit reaches the next level; the school function opening the user's school; the Grand world's
 * head showing the news of its categories; the invite reward page counting the numbers invited.
 */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    @Before
    public void start() {
        NewUsers.start();
    }

    private boolean blocks(String user, String other) {
        return !server.server().store.list("block", b -> user.equals(b.path("user_id").asText())
                && other.equals(b.path("other_user_id").asText()) && "0".equals(b.path("disabled").asText())).isEmpty();
    }

    /** The profile of the user, opened from a list (with its CacheUser), and its menu's block item. */
    private void blockItemOnProfileOf(String id, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActSimpleProfile.class);
        intent.putExtra("cache_user", new CacheUser(id, name, ""));
        ActSimpleProfile profile = Robolectric.buildActivity(ActSimpleProfile.class, intent).setup().get();
        profile.onItemSelected(R.id.id_block);
    }

    @Test
    public void aUserBlockedFromTheProfileIsLetBackFromItNextTime() throws Exception {
        String ben = TestSteps.signUp(server, "13800000072", "Ben");
        String amy = TestSteps.signUp(server, "13800000071", "Amy");
        blockItemOnProfileOf(ben, "Ben");
        // the server's answer kept in the app's block list
        TestSteps.await("the block", () -> blocks(amy, ben) && ProcessorFactory.getProcessor(BlockListProcessor.class).isBlocked(ben));
        blockItemOnProfileOf(ben, "Ben");
        TestSteps.await("the unblock", () -> !blocks(amy, ben));
    }

    @Test
    public void aMobileUserSetsThePayPassword() throws Exception {
        String amy = TestSteps.signUp(server, "13800000073", "Amy");
        // the wallet's set-password item (WalletPresenter)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActPayPassword.class);
        intent.putExtra("title", "Set pay password");
        intent.putExtra("type", 6);
        ActPayPassword screen = Robolectric.buildActivity(ActPayPassword.class, intent).setup().get();
        // the item's title heads the screen
        assertTrue(Screens.textsShown(screen).contains("Set pay password"));
        PayPasswordPresenter steps = (PayPasswordPresenter) screen.getPresenter();
        // the login password asks the server for a code to the mobile, then the code is checked
        steps.sendText("secret1");
        TestSteps.await("the code", () -> !server.server().store.find("sms_code", "type", "wallet").isEmpty());
        List<ObjectNode> codes = server.server().store.find("sms_code", "type", "wallet");
        steps.sendTextTo("secret1", codes.get(0).get("code").asText());
        TestSteps.await("the code checked", () -> ReflectionHelpers.getField(steps, "verifyCode") != null);
        steps.sendTextWithExtra("secret1", "ID1", "123456");
        TestSteps.await("the pay password", () -> server.server().store.first("wallet", "user_id", amy) != null
                && server.server().store.first("wallet", "user_id", amy).has("payKey"));
    }

    @Test
    public void aRightLoginPasswordClearsTheEarlierSlips() throws Exception {
        TestSteps.signUp(server, "13800000076", "Amy");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActPayPassword.class).putExtra("type", 6);
        ActPayPassword screen = Robolectric.buildActivity(ActPayPassword.class, intent).setup().get();
        PayPasswordPresenter steps = (PayPasswordPresenter) screen.getPresenter();
        // three slips of the login password, then the right one, one slip more and the right one again:
        // each answer is handled before the next try, and the right one sends a code each time
        for (String password : new String[] {"secret2", "secret2", "secret2", "secret1", "secret2", "secret1"}) {
            steps.sendText(password);
            TestSteps.settle();
            TestSteps.await("the answer", () -> !screen.getSupportLoaderManager().hasRunningLoaders());
        }
        assertEquals(2, server.server().store.find("sms_code", "type", "wallet").size());
    }

    @Test
    public void aPayPasswordIsChangedWithTheOldOne() throws Exception {
        String amy = TestSteps.signUp(server, "13800000074", "Amy");
        // her pay password, set before
        ObjectNode wallet = campusserver.Store.record();
        wallet.put("user_id", amy);
        wallet.put("payKey", HashUtil.hash("123456"));
        server.server().store.insert("wallet", wallet);
        // the pay manager's modify item (ActPayManager): the old password, then the new one twice
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActPayPassword.class).putExtra("title", "Modify").putExtra("type", 8);
        ActPayPassword screen = Robolectric.buildActivity(ActPayPassword.class, intent).setup().get();
        PayPasswordPresenter steps = (PayPasswordPresenter) screen.getPresenter();
        steps.deleteText("123456");
        TestSteps.await("the old password checked", () -> ReflectionHelpers.getField(steps, "oldPasswordCode") != null);
        steps.deleteTextFrom("123456", "654321");
        TestSteps.await("the new pay password", () -> HashUtil.hash("654321").equals(wallet.path("payKey").asText()) && screen.isFinishing());
    }

    @Test
    public void theSideMenuOpensMyProfileAndMyQrCode() throws Exception {
        TestSteps.signUp(server, "13800000074", "Amy");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SlidingBackgroundContentView menu = new SlidingBackgroundContentView(host);
        host.setContentView(menu);
        menu.findViewById(R.id.id_user_info).performClick();
        Intent profileIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(ActCampusMyProfile.class.getName(), profileIntent.getComponent().getClassName());
        menu.findViewById(R.id.id_qrcode).performClick();
        Intent qrCodeIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(ActMyQrCode.class.getName(), qrCodeIntent.getComponent().getClassName());
        // the profile's rows show the user's own; the QR code page's setTitle shows in its head
        ActivityController<ActCampusMyProfile> profile = Robolectric.buildActivity(ActCampusMyProfile.class, profileIntent).setup();
        TextView nickname = (TextView) profile.get().findViewById(R.id.id_campus_nickname);
        TestSteps.await("the nickname", () -> "Amy".contentEquals(nickname.getText()));
        // the privacy rows in words: the real name is private until the user opens it
        assertEquals("Private", ((TextView) profile.get().findViewById(R.id.id_campus_name_privacy)).getText().toString());
        ActivityController<ActMyQrCode> qrCode = Robolectric.buildActivity(ActMyQrCode.class, qrCodeIntent).setup();
        assertEquals(host.getString(R.string.my_qr_code), String.valueOf(qrCode.get().getTitleMenu().getTitleText()));
        profile.pause().stop().destroy();
        qrCode.pause().stop().destroy();
    }

    @Test
    public void myProfilesBusinessCardLoadsTheStudent() throws Exception {
        TestSteps.signUp(server, "13800000147", "Amy");
        ActCampusMyProfile profile = Robolectric.buildActivity(ActCampusMyProfile.class).setup().get();
        TestSteps.await("the nickname", () -> "Amy".contentEquals(((TextView) profile.findViewById(R.id.id_campus_nickname)).getText()));
        profile.findViewById(R.id.id_campus_business_card).performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        assertEquals(ActCampusProfile.class.getName(), open.getComponent().getClassName());
        ActCampusProfile card = Robolectric.buildActivity(ActCampusProfile.class, open).setup().get();
        // the card shows the student once loaded, its loading area gone, and no friend-request buttons
        TestSteps.await("the card", () -> card.findViewById(R.id.id_campus_loading_area).getVisibility() == View.GONE
                && "Amy".contentEquals(((TextView) card.findViewById(R.id.id_loocha_item_name)).getText()));
        assertEquals(View.GONE, card.findViewById(R.id.id_campus_send_btn).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.id_campus_cancel_btn).getVisibility());
    }

    @Test
    public void theSideMenuOffersTheLevelUpOnceTheCreditReachesTheNextLevel() throws Exception {
        String amy = TestSteps.signUp(server, "13800000075", "Amy");
        // the credit earned, past the seed's level 2 (100)
        ObjectNode profile = server.server().store.first("student", "user_id", amy);
        profile.put("credit_sum", "150");
        server.server().store.update(profile);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SlidingBackgroundContentView menu = new SlidingBackgroundContentView(host);
        host.setContentView(menu);
        // the screen's presenter hands its start and resume on to the side menu's
        menu.getPresenter().initUIData();
        menu.getPresenter().onResume();
        View levelUp = menu.findViewById(R.id.id_level_up);
        TestSteps.await("the level up offered", levelUp::isShown);
        levelUp.performClick();
        TestSteps.await("the level up shown", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("lv  2", ((TextView) shown.findViewById(R.id.id_dialog_level_up_level)).getText().toString());
        assertEquals("2", profile.get("level").asText());
        // the seed's two goods side by side, each at least as wide as its picture (48dp)
        LinearLayout goods = (LinearLayout) shown.findViewById(R.id.id_group2);
        TestSteps.await("the goods", () -> goods.getChildCount() == 3 && goods.getChildAt(0).getHeight() > 0);
        for (int i = 0; i < 2; i++) {
            assertTrue(goods.getChildAt(i).getWidth() >= 48 * host.getResources().getDisplayMetrics().density);
        }
    }

    @Test
    public void theSchoolFunctionFindsMySchoolAndOpensItsPage() throws Exception {
        TestSteps.signUp(server, "13800000076", "Amy");
        SchoolInfoLauncher.schoolExistenceCache.clear();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(LoochaNavigation.openFunctionPage(host, 16));
        TestSteps.await("the school's page", () -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(ActCampusSchoolInfo.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // the server knows the school
        assertEquals(Boolean.TRUE, SchoolInfoLauncher.schoolExistenceCache.get(TestSteps.SCHOOL));
    }

    @Test
    public void theGrandWorldShowsTheNewestNewsOfItsCategories() throws Exception {
        TestSteps.signUp(server, "13800000077", "Amy");
        ActCampusPushClassify world = Robolectric.buildActivity(ActCampusPushClassify.class).setup().get();
        TextView title = world.findViewById(R.id.id_campus_push_title_head);
        TestSteps.await("the head's news", () -> title.getText().length() > 0);
        // one of the categories' news that the server keeps, under its category's name
        List<String> titles = new java.util.ArrayList<String>();
        for (ObjectNode information : server.server().store.list("information")) {
            titles.add(information.path("news").path(0).path("title").asText());
        }
        assertTrue(title.getText().toString(), titles.contains(title.getText().toString()));
        assertTrue(((TextView) world.findViewById(R.id.id_push_classify_title)).getText().length() > 0);
    }

    @Test
    public void theInviteRewardPageCountsTheNumbersInvited() throws Exception {
        TestSteps.signUp(server, "13800000078", "Amy");
        TestSteps.signUp(server, "13800000079", "Ben");
        TestSteps.logIn("13800000078");
        // Amy invited two numbers (the invite page's upload); one of them is Ben's
        assertTrue(InviteProcessor.getInstance().uploadMobiles(java.util.Arrays.asList("13800000079", "13800000080")));
        ActCampusInviteReward page = Robolectric.buildActivity(ActCampusInviteReward.class).setup().get();
        TextView invited = page.findViewById(R.id.id_campus_has_already_invite_count);
        String two = page.getString(R.string.str_students_counts, "2");
        TestSteps.await("the invited count", () -> two.equals(invited.getText().toString()));
        // the successful count comes from a query of its own
        TextView successful = page.findViewById(R.id.id_campus_invite_successful_count);
        String one = page.getString(R.string.str_students_counts, "1");
        TestSteps.await("the successful count", () -> one.equals(successful.getText().toString()));
    }

    @Test
    public void twoNumbersInvitedFromTheInvitePageAreCountedThereOnceEach() throws Exception {
        String amy = TestSteps.signUp(server, "13800000078", "Amy");
        ActCampusInviteReward page = Robolectric.buildActivity(ActCampusInviteReward.class).setup().get();
        TextView invited = page.findViewById(R.id.id_campus_has_already_invite_count);
        String[] numbers = {"13800000081", "13800000082"};
        // the device on line, as its push connection tells (the push jar is not on this class path)
        ReflectionHelpers.setField(ConnectionService.getInstance(), "connectionState", true);
        try {
            for (int i = 0; i < numbers.length; i++) {
                page.findViewById(R.id.id_start_invite_phone_number).performClick();
                Dialog dialog = ShadowDialog.getLatestDialog();
                ((EditText) dialog.findViewById(R.id.id_dialog_content_input)).setText(numbers[i]);
                dialog.findViewById(R.id.id_dialog_custom_positive_btn).performClick();
                String count = page.getString(R.string.str_students_counts, String.valueOf(i + 1));
                TestSteps.await("the invited count", () -> count.equals(invited.getText().toString()));
            }
        } finally {
            ReflectionHelpers.setField(ConnectionService.getInstance(), "connectionState", false);
        }
        assertEquals(2, server.server().store.count("invite", "user_id", amy));
    }
}
