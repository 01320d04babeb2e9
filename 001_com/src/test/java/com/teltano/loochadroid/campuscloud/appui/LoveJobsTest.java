package com.teltano.loochadroid.campuscloud.appui;

import static com.teltano.loochadroid.TestSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.view.ViewGroup;
import android.widget.ListView;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.SwapFlingView;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSecretCrush;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.RelationService;
import com.teltano.loochadroid.model.server.FirstSightLover;
import com.teltano.loochadroid.provider.processor.ActionCreditProcessor;
import com.teltano.loochadroid.provider.processor.FirstSightLoverProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.FileUtils;

import org.lasque.tusdk.core.TuSdk;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import campusserver.Store;
import org.codehaus.jackson.node.ObjectNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * First-sight love against the server started in the test: a photo picked on the dating profile
 * (ActFallInLovePersonalInfo: a free cell offers a photo or a video) is uploaded and, on leaving, saved as the user's card; with cards,
 * users pass on one another, love one another, and two who love each other are a match, whose screen opens their chat. A secret crush sent
 * from a profile shows on the crush screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoveJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    /** A new user's card, made on the dating profile: a picked photo, then back. */
    private String withCard(String mobile, String name) throws Exception {
        String id = TestSteps.signUp(server, mobile, name);
        ActFallInLovePersonalInfo profile = Robolectric.buildActivity(ActFallInLovePersonalInfo.class).setup().get();
        TestSteps.settle();
        // the first free cell offers a photo or a video, in a list the dialog shows
        ((ViewGroup) profile.findViewById(R.id.id_space_image)).getChildAt(0).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_content_list);
        await("the photo or video choice", () -> choices.getAdapter().getCount() == 2 && choices.getHeight() > 0);
        ShadowDialog.getLatestDialog().dismiss();
        // the photo picker's result for it: the picture that its cut page saved in the photo editor's
        // temporary folder (the device's storage is the one the app read first: each test's Robolectric makes another)
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(FileUtils.SD_CARD_PATH));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the editor as the app's InitService starts it
        TuSdk.init(RuntimeEnvironment.getApplication(), "");
        File picture = new File(TuSdk.getAppTempPath(), name + ".png");
        Files.copy(TestSteps.picture(name + ".png", 60, 60).toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        profile.getPresenter().setPhotoFile(CacheFile.createLocalCacheFile(picture.getPath(), 3, null), -1);
        // the photo is uploaded by the presenter's loader
        TestSteps.settle();
        await("the photo's upload", () -> !profile.getSupportLoaderManager().hasRunningLoaders());
        profile.onBackPressed();
        await(name + "'s card", () -> server.server().store.first("lover", "user_id", id) != null
                && server.server().store.first("lover", "user_id", id).path("photos").size() == 1);
        return id;
    }

    @Test
    public void cardsArePassedLovedAndMatched() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        String gus = withCard("13800000373", "Gus");
        String eli = withCard("13800000371", "Eli");
        String fay = withCard("13800000372", "Fay");
        FirstSightLoverProcessor love = ProcessorFactory.getProcessor(FirstSightLoverProcessor.class);
        assertEquals(FirstSightLover.STATE_HATE, love.createFirstSightLover(FirstSightLover.STATE_HATE, gus, "0", "0").state.intValue());
        // the cards offered next leave out the one passed
        assertEquals(1, love.queryFirstSightLovers("0", "0", 0, 12).users.size());
        assertEquals(eli, love.queryFirstSightLovers("0", "0", 0, 12).users.get(0).userId);
        assertEquals(FirstSightLover.STATE_LOVE, love.createFirstSightLover(FirstSightLover.STATE_LOVE, eli, "0", "0").state.intValue());
        TestSteps.logIn("13800000371");
        assertEquals(FirstSightLover.STATE_BOTH_LOVE, love.createFirstSightLover(FirstSightLover.STATE_LOVE, fay, "0", "0").state.intValue());
    }

    /** On the dating screen, a user's love button (it takes touches) loves the card shown. */
    @Test
    public void theLoveButtonLovesTheCardShown() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        String amy = withCard("13800000376", "Amy");
        String bob = withCard("13800000377", "Bob");
        ActFallInLove screen = Robolectric.buildActivity(ActFallInLove.class).setup().get();
        SwapFlingView cards = screen.findViewById(R.id.id_in_love);
        await("Amy's card", () -> cards.getFirstCardListener() != null);
        View love = screen.findViewById(R.id.id_love);
        long now = SystemClock.uptimeMillis();
        love.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        love.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        await("Bob's love of Amy", () -> server.server().store.first("love", "user_id", bob) != null);
        assertEquals(amy, server.server().store.first("love", "user_id", bob).path("other_id").asText());
    }

    /** The dating screen opened for a user who has no card (as a recommendation's love button opens it) still shows the cards. */
    @Test
    public void theCardsShowWhenTheUserItWasOpenedForHasNoCard() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        withCard("13800000379", "Amy");
        String cy = TestSteps.signUp(server, "13800000380", "Cy");
        TestSteps.signUp(server, "13800000381", "Bob");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActFallInLove.class)
                .putExtra("friendUserId", cy).putExtra("from_notice", true).putExtra("_from", 4);
        ActFallInLove screen = Robolectric.buildActivity(ActFallInLove.class, open).setup().get();
        SwapFlingView cards = screen.findViewById(R.id.id_in_love);
        await("Amy's card", () -> cards.getFirstCardListener() != null);
    }

    /** The match's screen, as a love returned as a match opens it: its start-chat button opens the chat with the match. */
    @Test
    public void aMatchsScreenOpensTheChatWithTheMatch() throws Exception {
        String amy = TestSteps.signUp(server, "13800000378", "Amy");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActDuang.class)
                .putExtra("cache_user", new CacheUser(amy, "Amy", "")).putExtra("cache_element", new CacheUser("2", "Bob", ""));
        ActDuang screen = Robolectric.buildActivity(ActDuang.class, open).setup().get();
        TestSteps.pump(1000);
        View start = screen.findViewById(R.id.id_start_chat);
        assertTrue("the button is on the screen", start.getGlobalVisibleRect(new Rect()));
        start.performClick();
        await("the chat", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActPersonalChat.class.getName(), chat.getComponent().getClassName());
        assertEquals("2", ((ChatFriend) chat.getSerializableExtra("chat_friend")).friendId);
    }

    @Test
    public void aSecretCrushIsListedAmongTheUsersCrushes() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        String bob = TestSteps.signUp(server, "13800000374", "Bob");
        TestSteps.signUp(server, "13800000375", "Ann");
        // the love button of Bob's profile, as its loader sends it
        MvpMappingRegistry.getService(RelationService.class).getRelation(bob, true, "0");
        // the crush screen's first tab (SecretCrushPresenter, mode 0) lists Ann's crushes
        List<com.teltano.loochadroid.model.server.Relation> crushes = MvpMappingRegistry.getService(RelationService.class).listRelations("0");
        assertEquals(1, crushes.size());
        assertEquals("Bob", crushes.get(0).name);
        // Bob's space counts the crush, and his credit unlocks it on the crush screen's locked tab
        TestSteps.logIn("13800000374");
        assertEquals("1", ProcessorFactory.getProcessor(StudentService.class).getStudentRealtimeInfo(bob).relationed_count);
        ObjectNode profile = server.server().store.first("student", "user_id", bob);
        profile.put("credit_sum", "30");
        // the price of an unlock comes with the credit rules' sync (a first tap without it starts one)
        ActionCreditProcessor.getInstance().refresh();
        await("the unlock's price", () -> ActionCreditProcessor.getInstance().getDecreaseCreditMax("1001") == 10);
        ActCampusSecretCrush screen = Robolectric.buildActivity(ActCampusSecretCrush.class).setup().get();
        // the first tab's load ends before the locked tab is picked
        TestSteps.settle();
        screen.findViewById(R.id.id_no_unlock).performClick();
        // the list lays its rows out on the display's next frames, which follow the clock
        await("the locked crush", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return screen.findViewById(R.id.id_unlock) != null && screen.findViewById(R.id.id_unlock).isShown();
        });
        screen.findViewById(R.id.id_unlock).performClick();
        await("the unlock dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_custom_positive_btn).performClick();
        await("the crush unlocked", () -> server.server().store.first("crush", "care_user_id", bob).path("unlocked").asBoolean());
        assertEquals("20", Store.text(profile, "credit_sum", ""));
    }
}
