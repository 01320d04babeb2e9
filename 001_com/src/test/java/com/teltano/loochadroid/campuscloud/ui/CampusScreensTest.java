package com.teltano.loochadroid.campuscloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.college.ui.ActCampusTaskComplete;
import com.teltano.loochadroid.model.CacheNotice;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.ActLoochaAutoDownLoad;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The campus app's notice screens, opened with the extras their callers put in: the game props
 * notice from its notification, the account-limit notice from the server settings, and the
 * new-device question after login, the update offer from the update checker, the completed-task
 * notice, the gift vote from the participants list.
 */
@RunWith(RobolectricTestRunner.class)
public class CampusScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void application() {
        LoochaApplication.instance = app;
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aPropsNoticeFromItsNotificationShowsItsMessageAndClearsTheCount() {
        ApplicationUtil.setLoochaInt(app, "cookie_game_props_notice_count", 3);
        // as the notifier builds it
        Intent intent = new Intent(app, ActCampusGamePropsNotice.class)
                .putExtra("notice_message", "You got a rose").putExtra("is_from_notice", true);
        ActCampusGamePropsNotice screen = Robolectric.buildActivity(ActCampusGamePropsNotice.class, intent).setup().get();
        assertEquals("You got a rose", ((TextView) screen.findViewById(R.id.id_notice_message)).getText().toString());
        assertEquals(0, ApplicationUtil.getLoochaInt(app, "cookie_game_props_notice_count"));
        screen.findViewById(R.id.id_notice_root).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theAccountLimitNoticeListsTheAccountsAndClosesWhenConfirmed() {
        // as the server settings open it when too many accounts signed in on this device
        Intent intent = new Intent(app, ActMaxAccount.class).putExtra("number", 3)
                .putStringArrayListExtra("userMobile", new ArrayList<String>(Arrays.asList("139001", "139002")))
                .putExtra("1", 0L);
        ActMaxAccount screen = Robolectric.buildActivity(ActMaxAccount.class, intent).setup().get();
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.id_dialog_content_text);
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("This phone may sign in at most 3 accounts; 2 have signed in on it (139001,139002). New sign-ins open again in "));
        assertFalse(screen.isFinishing());
        dialog.findButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anUpdateOfferShowsTheNewVersionAndItsNotes() {
        ActLoochaAutoDownLoad.downloadTask = null;
        // as the update checker opens it
        Intent intent = new Intent(app, ActLoochaAutoDownLoad.class)
                .putExtra("versionInfo", new String[]{"campus_2.0.apk", "", "2.0", "", "Faster chat"})
                .putExtra("forceUpdate", false).putExtra("checkTime", false);
        ActLoochaAutoDownLoad screen = Robolectric.buildActivity(ActLoochaAutoDownLoad.class, intent).setup().get();
        assertTrue(screen.dialog.isShowing());
        assertEquals(app.getString(com.teltano.loochadroid.R.string.newVersionInstruction) + " 2.0",
                ((TextView) screen.dialog.findViewById(com.teltano.loochadroid.R.id.id_main_title)).getText().toString());
        assertEquals("Faster chat", ((TextView) screen.dialog.findViewById(com.teltano.loochadroid.R.id.id_message_alert)).getText().toString());
        // nothing downloaded yet: no install button
        assertEquals(View.GONE, screen.dialog.findViewById(com.teltano.loochadroid.R.id.id_dialog_custom_positive_btn).getVisibility());
        assertEquals("campus_2.0.apk", app.getSharedPreferences("loocha_preference.xml", 0).getString("apk_name", null));
        // its Download button reads and takes a tap, which starts the apk's download
        shadowOf(Looper.getMainLooper()).idle();
        TextView download = screen.dialog.findViewById(com.teltano.loochadroid.R.id.id_dialog_custom_negative_btn);
        assertEquals("Download", download.getText().toString());
        assertTrue(download.getWidth() > 0);
        download.performClick();
        assertTrue(ActLoochaAutoDownLoad.downloadTask != null);
    }

    @Test
    public void anUpdateOfferIsNotRepeatedWithinSixHours() {
        ActLoochaAutoDownLoad.downloadTask = null;
        app.getSharedPreferences("loocha_preference.xml", 0).edit().putLong("update_flag", System.currentTimeMillis() - 60000).commit();
        Intent intent = new Intent(app, ActLoochaAutoDownLoad.class)
                .putExtra("versionInfo", new String[]{"campus_2.0.apk", "", "2.0", "", ""});
        ActLoochaAutoDownLoad screen = Robolectric.buildActivity(ActLoochaAutoDownLoad.class, intent).create().get();
        assertTrue(screen.isFinishing());
        assertEquals(null, screen.dialog);
    }

    @Test
    public void aCompletedTaskNoticeShowsWhoAndHowManyAndClosesWithItsButton() {
        CacheNotice notice = new CacheNotice();
        notice.setUser_name("Lin");
        notice.setTotalTaskCount("3");
        notice.setMessage("+20");
        ActCampusTaskComplete screen = Robolectric.buildActivity(ActCampusTaskComplete.class,
                new Intent(app, ActCampusTaskComplete.class).putExtra("notice", notice)).setup().get();
        assertEquals("Lin", ((TextView) screen.findViewById(com.teltano.loochadroid.college.R.id.id_task_complete_head_text)).getText().toString());
        assertEquals(app.getString(com.teltano.loochadroid.college.R.string.task_complete_count, "3"),
                ((TextView) screen.findViewById(com.teltano.loochadroid.college.R.id.id_task_complete_count)).getText().toString());
        assertEquals("+20", ((TextView) screen.findViewById(com.teltano.loochadroid.college.R.id.id_task_complete_credit_text)).getText().toString());
        screen.findViewById(com.teltano.loochadroid.college.R.id.id_task_complete_btn).performClick();
        assertTrue(screen.isFinishing());

        ActCampusTaskComplete empty = Robolectric.buildActivity(ActCampusTaskComplete.class,
                new Intent(app, ActCampusTaskComplete.class)).create().get();
        assertTrue(empty.isFinishing());
    }

    private static CacheCommodity gift(String id, String credit) {
        CacheCommodity gift = new CacheCommodity();
        gift.id = id;
        gift.name = "gift" + id;
        gift.condition.need_credit = credit;
        return gift;
    }

    private String pickedGiftCredit(boolean smallest) {
        // the processor registry that the start installs
        ProcessorFactory.setInstance(new MvpMappingRegistry());
        // the gifts of activity a1, as a former load of the list left them
        ActCampusGiftVote.lastActivityId = "a1";
        ActCampusGiftVote.commodities = new ArrayList<CacheCommodity>(Arrays.asList(gift("7", "70"), gift("3", "30"), gift("5", "50")));
        // as the participants list opens it
        Intent intent = new Intent(app, ActCampusGiftVote.class).putExtra("_activities_info", "a1")
                .putExtra("cache_user", new CacheUser("42", null, null)).putExtra("PRE_SMALL", smallest);
        ActCampusGiftVote vote = Robolectric.buildActivity(ActCampusGiftVote.class, intent).setup().get();
        // the screen's own dialog (a dialog of an earlier class's screen may still open after it)
        CustomDialog dialog = ReflectionHelpers.getField(vote, "giftDialog");
        assertTrue(dialog.isShowing());
        return dialog.getDescriptionView().getText().toString();
    }

    @Test
    public void aGiftVotePicksTheSmallestOrLargestGiftAsAsked() {
        assertEquals("-30", pickedGiftCredit(true));
        assertEquals("-70", pickedGiftCredit(false));
        ActCampusGiftVote.resetCache();
    }

    @Test
    public void declaringANewDeviceKeepsTheContactsUnsent() {
        LoochaCookie.setPostContacts(true);
        ActCampusNewDevice screen = Robolectric.buildActivity(ActCampusNewDevice.class, new Intent(app, ActCampusNewDevice.class)).setup().get();
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(LoochaCookie.postContacts);
        assertFalse(ApplicationUtil.getLoochaBoolean(app, "key_post_contacts", true));
        assertTrue(screen.isFinishing());
    }
}
