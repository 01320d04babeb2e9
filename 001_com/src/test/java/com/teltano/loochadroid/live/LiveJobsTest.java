package com.teltano.loochadroid.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.NewUsers;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.StartApp;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.campuscloud.appui.ActLiveComplain;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalChat;
import com.teltano.loochadroid.campuscloud.receiver.DataSyncReceiver;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.service.WalletService2;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.live.appui.ActCampusApplyLive;
import com.teltano.loochadroid.live.appui.ActCampusLiveCoverSelect;
import com.teltano.loochadroid.live.appui.ActCampusLiveLooker;
import com.teltano.loochadroid.live.appui.ActCampusLiveOnOfQiniuSDK;
import com.teltano.loochadroid.live.appui.ActCampusLivePre;
import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.loochadroid.live.model.server.AnchorSalary;
import com.teltano.loochadroid.live.model.server.VideoChat;
import com.teltano.loochadroid.live.model.server.VideoChatFloor;
import com.teltano.loochadroid.live.model.server.VideoRoom;
import com.teltano.loochadroid.live.appui.ActCampusLiveMain;
import com.teltano.loochadroid.live.mvp.api.LiveGiftApi;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.media.ActImageSelect;
import com.teltano.loochadroid.model.server.campus.PayRedPackageInfo;
import com.teltano.loochadroid.model.server.campus.WalletPayInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.dialog.ShareDialogFactory;
import com.teltano.loochadroid.ui.dialog.ShareLiveRoomDialog;
import com.teltano.loochadroid.utils.crypto.HashUtil;

import campusserver.WalletHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The live videos against the server started in the test: the live tab keeps the operator's adverts; a new user applies to be a host (the start
 * of a live sends the user to the apply page before, and says "verifying" while the operator has
 * not verified), opens a live room with its cover, a viewer finds it in the list, chats in it (a
 * gift without gold gets the app's str_err_gift_money; with gold bought through Alipay, once its
 * payment's notice came, or from a recharged wallet it goes), follows the host, and the host ends the live with its takings;
 * a viewer shares the room into a chat, whose card opens the room.
 * The application, a room and a viewer's chat also run from their screens; the cover screen offers the host's reviewed covers and sends one picked there to the host's covers.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private LiveRoomApi live;

    @Before
    public void start() {
        NewUsers.start();
        // as in a newly started app, a room asks before playing over mobile data (the first OK
        // turns the reminder off for the app's life, and an earlier test's viewer gave it)
        CampusSettings.trafficRemindEnabled = true;
        live = ProcessorFactory.getProcessor(LiveRoomApi.class);
    }

    private static CacheFile picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return new CacheFile(file.getAbsolutePath(), 1);
    }

    private String anchorStatus() throws Exception {
        try {
            live.getCurrentAnchor();
            return "0";
        } catch (HttpRequestStatusException e) {
            return e.getStatusCode();
        }
    }

    /**
     * The apply page as a new user fills it: the two photo pickers get their pictures back from
     * the photo editor, the video is picked in the gallery from the device's media store, and the
     * application goes to the server, which keeps it for the operator.
     */
    @Test
    public void aNewUserAppliesOnTheApplyPageWithAVideoPickedInTheGallery() throws Exception {
        String host = TestSteps.signUp(server, "13800000033", "Ivy");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/me.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Robolectric.buildContentProvider(StartApp.MediaStoreHost.class).create("media").get().scan(video);
        ActCampusApplyLive page = Robolectric.buildActivity(ActCampusApplyLive.class).setup().get();
        // the pickers' grids lay out their add cells
        shadowOf(Looper.getMainLooper()).idle();
        for (int picker : new int[]{R.id.id_photo_identify_upload, R.id.id_photo_personal_upload}) {
            // the add cell opens the album, whose picked picture the photo editor hands back (request 32)
            page.findViewById(picker).findViewById(R.id.id_add_image).performClick();
            Intent pictures = new Intent().putExtra("_result_file_list", new ArrayList<>(Arrays.asList(picture(picker + ".jpg"))));
            shadowOf(page).callOnActivityResult(32, Activity.RESULT_OK, pictures);
        }
        page.findViewById(R.id.id_video_apply).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        ActImageSelect gallery = Robolectric.buildActivity(ActImageSelect.class, pick.intent).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.id_grid_view);
        TestSteps.await("the gallery's video", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.id_img).performClick();
        assertTrue(gallery.isFinishing());
        shadowOf(page).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // the pickers send their pictures up as they show them
        TestSteps.await("the pictures' uploads", () -> server.server().store.find("file", "user_id", host).size() >= 2);
        page.findViewById(R.id.id_confirm_apply).performClick();
        TestSteps.await("the application", () -> server.server().store.first("anchor", "user_id", host) != null);
        ObjectNode application = (ObjectNode) server.server().store.first("anchor", "user_id", host).get("application");
        for (String photos : new String[]{"passportContent", "beautyContent"}) {
            // the one picture, named by its file on the server
            assertEquals(1, application.path(photos).size());
            org.codehaus.jackson.JsonNode photo = application.path(photos).get(0);
            assertEquals(photo.path("item").asText(), new org.codehaus.jackson.map.ObjectMapper().readTree(photo.path("object_data").asText()).path("file_id").asText());
        }
        assertEquals(1, application.path("videoContent").size());
        // str_real_name_varifying until the operator verifies the application
        assertEquals("93005", anchorStatus());
    }

    /**
     * A verified host with no room opens the streaming page (as HomePresenter2 does for state 0)
     * and opens a room from its start panel: a title, the cover picked in the cover screen (one the
     * host uploaded), then confirm; the server keeps the room with its cover, live now. A viewer
     * with gold sends a gift from the room's gift panel, and the host's end cover shows it as takings.
     */
    @Test
    public void aVerifiedHostGoesLiveFromTheStartPanelAndEndsWithItsTakings() throws Exception {
        String host = TestSteps.signUp(server, "13800000034", "Kai");
        live.uploadImages(new ArrayList<>(Arrays.asList(picture("passport.jpg"))), new ArrayList<CacheFile>(), picture("me.mp4"));
        ObjectNode anchor = server.server().store.first("anchor", "user_id", host);
        anchor.put("verified", true);
        server.server().store.update(anchor);
        CacheFile cover = picture("cover.jpg");
        String coverId = com.teltano.loochadroid.sync.CacheFileUploader.uploadSyncFile(cover, false).file_id;
        ActCampusLiveOnOfQiniuSDK page = Robolectric.buildActivity(ActCampusLiveOnOfQiniuSDK.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View panel = page.findViewById(R.id.id_live_start_view);
        ((android.widget.TextView) panel.findViewById(R.id.id_title)).setText("Morning run");
        // the cover screen's answer (request 2): the picked cover's file and id
        shadowOf(page).callOnActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("_result_file_list", cover.localPath).putExtra("id", coverId));
        // the share that the panel picks by default (WeChat moments) unpicked
        panel.findViewById(R.id.id_ss_weichat_circle).performClick();
        panel.findViewById(R.id.id_confirm).performClick();
        TestSteps.await("the room", () -> !server.server().store.find("live_room", "user_id", host).isEmpty());
        assertEquals(1, (int) live.getCurrentAnchor().state);
        ObjectNode room = server.server().store.first("live_room", "user_id", host);
        assertEquals("Morning run", room.path("content").get(0).path("message").asText());
        assertEquals(coverId, room.path("content").get(1).path("item").asText());
        // with no share the page goes live for the room at once
        TestSteps.await("the live page", () -> panel.getVisibility() == android.view.View.GONE);

        // a viewer with 10 gold bought through Alipay sends the Bouquet (10 gold) from the room's gift panel
        String viewer = TestSteps.signUp(server, "13800000038", "Ola");
        assertTrue(WalletHandler.pay(server.server(), ProcessorFactory.getProcessor(WalletService2.class).payRedPackage(10, 1, "1").orderId));
        // the wallet page's sync (videoanchor/desc) keeps the gold in the cached profile the gift panel reads
        live.getMyAnchorInfo();
        String roomId = room.get("id").asText();
        VideoRoom shown = live.getVideoRoom(roomId);
        Intent enter = new Intent(RuntimeEnvironment.getApplication(), ActCampusLiveLooker.class)
                .putExtra("room_id", roomId).putExtra("cover_path", shown.getCoverPath()).putExtra("cacheContent", shown);
        org.robolectric.android.controller.ActivityController<ActCampusLiveLooker> watching = Robolectric.buildActivity(ActCampusLiveLooker.class, enter).setup();
        ActCampusLiveLooker looker = watching.get();
        // the mobile data reminder's OK plays the room
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_custom_positive_btn).performClick();
        android.support.v4.view.ViewPager gifts = (android.support.v4.view.ViewPager) looker.findViewById(R.id.id_gifts_pager);
        TestSteps.await("the gift panel's gifts", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return gifts.getAdapter().getCount() > 0;
        });
        looker.findViewById(R.id.id_gift).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(looker.getString(R.string.str_jd_balance, "10"), ((android.widget.TextView) looker.findViewById(R.id.id_gifts_jd_balance)).getText().toString());
        TestSteps.await("the Bouquet", () -> withText(gifts, "Bouquet") != null);
        android.view.ViewGroup bouquet = (android.view.ViewGroup) withText(gifts, "Bouquet").getParent();
        // its cell shows the gift's picture (the server's), one that can still be drawn
        assertFalse(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) bouquet.getChildAt(0)).getDrawable()).getBitmap().isRecycled());
        bouquet.performClick();
        TestSteps.await("the gift", () -> server.server().store.find("live_chat", "room_id", roomId).stream()
                .anyMatch(line -> viewer.equals(line.path("user_id").asText()) && "2".equals(line.path("giftId").asText())));
        // the viewer leaves the room
        watching.pause().stop().destroy();
        TestSteps.logIn("13800000034");

        // back closes the comment panel first, then asks whether to leave; leaving ends the live
        android.app.Dialog earlier = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        page.onBackPressed();
        if (org.robolectric.shadows.ShadowDialog.getLatestDialog() == earlier) {
            page.onBackPressed();
        }
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_custom_positive_btn).performClick();
        String takings = page.getString(R.string.str_num_cloudcoin, "10");
        TestSteps.await("the end cover's takings", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return shows(page.getWindow().getDecorView(), takings);
        });
        assertEquals(0, (int) live.getCurrentAnchor().state);
    }

    /** A host whose room could not be made, the network gone, is offered the start panel's confirm again. */
    @Test
    public void aHostWhoseRoomFailedForTheNetworkConfirmsAgain() throws Exception {
        String host = TestSteps.signUp(server, "13800000045", "Uma");
        live.uploadImages(new ArrayList<>(Arrays.asList(picture("passport.jpg"))), new ArrayList<CacheFile>(), picture("me.mp4"));
        ObjectNode anchor = server.server().store.first("anchor", "user_id", host);
        anchor.put("verified", true);
        server.server().store.update(anchor);
        CacheFile cover = picture("cover.jpg");
        String coverId = com.teltano.loochadroid.sync.CacheFileUploader.uploadSyncFile(cover, false).file_id;
        ActCampusLiveOnOfQiniuSDK page = Robolectric.buildActivity(ActCampusLiveOnOfQiniuSDK.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View panel = page.findViewById(R.id.id_live_start_view);
        ((android.widget.TextView) panel.findViewById(R.id.id_title)).setText("Noon run");
        shadowOf(page).callOnActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("_result_file_list", cover.localPath).putExtra("id", coverId));
        panel.findViewById(R.id.id_ss_weichat_circle).performClick();
        // the live server out of reach
        com.teltano.loochadroid.http.UrlConstant.ServerType.LiveServer.setCookie("http://127.0.0.1:1");
        android.view.View confirm = panel.findViewById(R.id.id_confirm);
        confirm.performClick();
        assertFalse(confirm.isClickable());
        TestSteps.await("the confirm offered again", confirm::isClickable);
        // back in reach, the host's second confirm makes the room
        com.teltano.loochadroid.http.UrlConstant.ServerType.LiveServer.setCookie(server.url());
        confirm.performClick();
        TestSteps.await("the room", () -> !server.server().store.find("live_room", "user_id", host).isEmpty());
    }

    /** The text view in the view that shows the words, or null. */
    private static android.view.View withText(android.view.View view, String words) {
        if (view instanceof android.widget.TextView && words.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = withText(((android.view.ViewGroup) view).getChildAt(i), words);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether a shown text view in the view shows the words. */
    private static boolean shows(android.view.View view, String words) {
        if (view instanceof android.widget.TextView && view.isShown() && words.equals(((android.widget.TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) view).getChildAt(i), words)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A viewer opens a live room as LiveRoomEnterPresenter does (the looker, with the room), reads
     * the operator's notice and chats from its comment bar; the server keeps the line in the room's chat.
     * A screen opened over the room and closed uncovers it again, its player as it was; the host's card shows the host's counts.
     * The room's gift list keeps a gift's animation already unpacked on the phone and removes one no gift names.
     */
    @Test
    public void aViewerChatsFromTheRoomsCommentBar() throws Exception {
        String host = TestSteps.signUp(server, "13800000035", "Lea");
        live.uploadImages(new ArrayList<>(Arrays.asList(picture("passport.jpg"))), new ArrayList<CacheFile>(), picture("me.mp4"));
        ObjectNode anchor = server.server().store.first("anchor", "user_id", host);
        anchor.put("verified", true);
        server.server().store.update(anchor);
        String roomId = String.valueOf(live.createVideoRoom("Night jazz", System.currentTimeMillis(), picture("cover.jpg"), null, 1, false).id);
        String viewer = TestSteps.signUp(server, "13800000036", "Max");
        VideoRoom room = live.getVideoRoom(roomId);
        // a gift's animation already unpacked whole on the phone is kept, one no gift names goes
        ObjectNode kiss = server.server().store.get("live_gift", "1");
        kiss.put("fileUrl", "/anims/kiss.zip");
        server.server().store.update(kiss);
        File kept = new File(com.teltano.loochadroid.LoochaCookie.animDir, ".kiss");
        File unused = new File(com.teltano.loochadroid.LoochaCookie.animDir, ".old");
        kept.mkdirs();
        unused.mkdirs();
        assertTrue(new File(kept, "1.png").createNewFile() && unused.isDirectory());
        RuntimeEnvironment.getApplication().getSharedPreferences("live_anim", 0).edit().putInt("kiss", 1).commit();
        Intent enter = new Intent(RuntimeEnvironment.getApplication(), ActCampusLiveLooker.class)
                .putExtra("room_id", roomId).putExtra("cover_path", room.getCoverPath()).putExtra("cacheContent", room);
        org.robolectric.android.controller.ActivityController<ActCampusLiveLooker> watching = Robolectric.buildActivity(ActCampusLiveLooker.class, enter).setup();
        ActCampusLiveLooker looker = watching.get();
        shadowOf(Looper.getMainLooper()).idle();
        // the mobile data reminder's OK plays the room (its player, with no surface here, gets no stream)
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_custom_positive_btn).performClick();
        TestSteps.await("the room's player", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return org.robolectric.util.ReflectionHelpers.getField(looker, "player") != null;
        });
        TestSteps.await("the unused animation removed", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return !unused.exists();
        });
        assertTrue(new File(kept, "1.png").exists());
        // the contribution list over the room, then back
        watching.pause().stop().restart().resume();
        // the host's card (the host's avatar) shows the host's counts
        looker.findViewById(R.id.id_avatar).performClick();
        TestSteps.await("the host's card", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            android.widget.TextView sent = (android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.id_send_num);
            return sent != null && sent.getText().length() > 0;
        });
        // the operator's notice to viewers (the seed's live_notice) is among the chat's lines
        android.widget.ListView chat = (android.widget.ListView) looker.findViewById(R.id.id_list_view);
        TestSteps.await("the notice", () -> java.util.stream.IntStream.range(0, chat.getAdapter().getCount()).anyMatch(i ->
                "Welcome: be kind in the chat, gifts are not refunded".equals(((VideoChat) chat.getAdapter().getItem(i)).message)));
        ((android.widget.EditText) looker.findViewById(R.id.id_live_input_text)).setText("Lovely tune");
        looker.findViewById(R.id.id_live_input_button).performClick();
        TestSteps.await("the chat line", () -> server.server().store.find("live_chat", "room_id", roomId).stream()
                .anyMatch(line -> viewer.equals(line.path("user_id").asText()) && "Lovely tune".equals(line.path("message").asText())));
    }

    /**
     * The Me tab's camera (HomePresenter2.startLive, on a phone with an H.264 encoder) opens the apply page
     * while the user has not applied (93008), and the streaming page once the operator verified the application.
     */
    @Test
    public void theMeTabsCameraOpensTheApplyPageThenTheStreamingPage() throws Exception {
        String host = TestSteps.signUp(server, "13800000041", "Uma");
        android.media.MediaFormat avc = android.media.MediaFormat.createVideoFormat(android.media.MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
        org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder().setName("avc.encoder")
                .setIsEncoder(true).setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(avc).setIsEncoder(true).setColorFormats(new int[] {
                                android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        com.teltano.loochadroid.campuscloud.appui.ActNewMain main = Robolectric.buildActivity(
                com.teltano.loochadroid.campuscloud.appui.ActNewMain.class, new Intent().putExtra("tab_index", 3)).setup().get();
        android.view.View camera = main.findViewById(R.id.id_camera);
        assertTrue(camera.isShown() && camera.isEnabled());
        camera.performClick();
        awaitStarted(ActCampusApplyLive.class);
        live.uploadImages(new ArrayList<>(Arrays.asList(picture("passport.jpg"))), new ArrayList<CacheFile>(), picture("me.mp4"));
        ObjectNode anchor = server.server().store.first("anchor", "user_id", host);
        anchor.put("verified", true);
        server.server().store.update(anchor);
        camera.performClick();
        awaitStarted(ActCampusLiveOnOfQiniuSDK.class);
    }

    /** Waits until the app started that screen. */
    private static void awaitStarted(Class<? extends Activity> screen) throws InterruptedException {
        boolean[] seen = {false};
        TestSteps.await(screen.getSimpleName(), () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return seen[0] |= next != null && screen.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void aHostAppliesGoesLiveChatsWithAViewerAndEnds() throws Exception {
        String host = TestSteps.signUp(server, "13800000031", "Hana");
        // HomePresenter2.onAnchorInfoLoaded opens ActCampusApplyLive for 93008
        assertEquals("93008", anchorStatus());
        live.uploadImages(new ArrayList<>(Arrays.asList(picture("passport.jpg"))), new ArrayList<CacheFile>(), picture("me.mp4"));
        // str_real_name_varifying until the operator verifies the application
        assertEquals("93005", anchorStatus());
        ObjectNode anchor = server.server().store.first("anchor", "user_id", host);
        anchor.put("verified", true);
        server.server().store.update(anchor);
        assertEquals(0, (int) live.getCurrentAnchor().state);

        VideoRoom room = live.createVideoRoom("Evening songs", System.currentTimeMillis(), picture("cover.jpg"), null, 1, false);
        assertEquals("Evening songs", room.getTitleMessage());
        assertEquals(1, (int) live.getCurrentAnchor().state);

        String viewer = TestSteps.signUp(server, "13800000032", "Vic");
        // the live tab's adverts (LiveAdsPresenter): the operator's, kept for the user
        live.refreshAnchor();
        int kept = 0;
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && kept < 2; ) {
            Thread.sleep(100);
            try (Cursor ads = RuntimeEnvironment.getApplication().getContentResolver().query(ContentUris2.URI_UNIVERSE_DATA, null,
                    "_type=? AND _user_id = ? ", new String[]{"live_ads", viewer}, null)) {
                kept = ads.getCount();
            }
        }
        assertEquals(2, kept);
        assertEquals("Bouquet", ProcessorFactory.getProcessor(LiveGiftApi.class).getGiftList().list.get(1).name);
        List<VideoRoomElement> rooms = live.getRoomList("0", 0);
        assertEquals(1, rooms.size());
        String roomId = String.valueOf(room.id);
        VideoChat hello = new VideoChat();
        hello.message = "Hello from the front row";
        hello.type = "0";
        assertEquals("1", live.sendChat(roomId, hello).floor);
        VideoChat gift = new VideoChat();
        gift.giftId = "2";
        gift.num = "1";
        try {
            live.sendChat(roomId, gift);
            fail("a gift needs gold");
        } catch (HttpRequestStatusException e) {
            assertEquals("93017", e.getStatusCode());
        }
        // gold bought through Alipay (JdPayPresenter) comes with the payment's notice only; so does a
        // recharge, then gold bought from the wallet
        WalletService2 wallet = ProcessorFactory.getProcessor(WalletService2.class);
        PayRedPackageInfo viaAlipay = wallet.payRedPackage(10, 1, "1");
        assertEquals("6001", new PayTask(Robolectric.buildActivity(Activity.class).get()).payV2(viaAlipay.alipayReturnStr, true).get("resultStatus"));
        wallet.markBonusRead(viaAlipay.orderId, 1);
        assertEquals(0, server.server().store.first("wallet", "user_id", viewer).path("gold").asInt());
        assertTrue(WalletHandler.pay(server.server(), viaAlipay.orderId));
        assertEquals("10", live.sendChat(roomId, gift).total);
        assertTrue(WalletHandler.pay(server.server(), wallet.payRedPackageForUser(100, "Recharge", 1, 4).orderId));
        ObjectNode account = server.server().store.first("wallet", "user_id", viewer);
        account.put("payKey", HashUtil.hash("123456"));
        server.server().store.update(account);
        WalletPayInfo gold = new WalletPayInfo();
        gold.total = 10;
        gold.count = 1;
        gold.sign = HashUtil.hash("userId=" + viewer + "&count=1&total=10&key=" + HashUtil.hash("123456"));
        wallet.confirmWalletPay("1", gold);
        assertEquals("10", live.sendChat(roomId, gift).total);
        live.followRoom(host, "1");
        assertEquals("Hana", live.getFavorList("0").get(0).otherUser.name);
        VideoChatFloor floor = live.getChatFloor(roomId, "0", host, "0");
        assertEquals("Hello from the front row", floor.list.get(0).message);
        assertEquals("Vic", floor.list.get(0).user.name);
        assertEquals(1, (int) floor.pNum);

        TestSteps.logIn("13800000031");
        AnchorSalary salary = live.getAnchorSalary(roomId);
        assertEquals("1", salary.count);
        assertEquals("20", salary.money);
        assertEquals(0, (int) live.getCurrentAnchor().state);
        assertTrue(live.getRoomList("0", 0).isEmpty());
        // the host's past lives
        assertEquals("Evening songs", live.getVideoRoomObj(host, "0").list.get(0).getTitleMessage());
    }

    @Test
    public void aHostsReviewedCoverIsOfferedOnTheCoverScreen() throws Exception {
        String host = TestSteps.signUp(server, "13800000037", "Kim");
        // a picture of the host's that the operator passed
        ObjectNode cover = campusserver.Store.record();
        cover.put("userId", host);
        cover.put("fileId", 5L);
        cover.put("imgUrl", server.url() + "/files/5");
        cover.put("state", 0);
        server.server().store.insert("anchor_cover", cover);
        // as the start panel opens it
        ActCampusLiveCoverSelect screen = Robolectric.buildActivity(ActCampusLiveCoverSelect.class).setup().get();
        GridView grid = ((PullToRefreshGridView) screen.findViewById(R.id.id_pull_refresh_gridview)).getRefreshableView();
        // the cover and the add cell; the cover's cell shows it, as wide as its column
        TestSteps.await("the cover", () -> grid.getAdapter().getCount() == 2);
        TestSteps.settle();
        assertEquals(grid.getColumnWidth(), grid.getChildAt(0).findViewById(R.id.id_avatar).getWidth());
    }

    @Test
    public void aCoverUploadedFromItsScreenIsListed() throws Exception {
        String host = TestSteps.signUp(server, "13800000039", "Lee");
        ObjectNode reviewed = campusserver.Store.record();
        reviewed.put("userId", host);
        reviewed.put("fileId", 5L);
        reviewed.put("imgUrl", server.url() + "/files/5");
        reviewed.put("state", 0);
        server.server().store.insert("anchor_cover", reviewed);
        org.robolectric.android.controller.ActivityController<ActCampusLiveCoverSelect> shown = Robolectric.buildActivity(ActCampusLiveCoverSelect.class).setup();
        ActCampusLiveCoverSelect screen = shown.get();
        GridView grid = ((PullToRefreshGridView) screen.findViewById(R.id.id_pull_refresh_gridview)).getRefreshableView();
        TestSteps.await("the covers", () -> grid.getAdapter().getCount() == 2);
        // the add button opens the album, whose picked picture the photo editor hands back (request 1) as the screen comes back
        screen.findViewById(R.id.id_add_photo).performClick();
        shown.pause().stop();
        shadowOf(screen).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("_result_file_list", new ArrayList<>(Arrays.asList(picture("new_cover.jpg")))));
        shown.restart().resume();
        TestSteps.await("the cover's upload", () -> server.server().store.find("anchor_cover", "userId", host).size() == 2);
        // listed after the reviewed one, under its id on the server
        TestSteps.await("the cover listed", () -> grid.getAdapter().getCount() == 3
                && !((com.teltano.loochadroid.live.model.server.AnchorCover) grid.getAdapter().getItem(1)).getId().startsWith("-"));
    }

    @Test
    public void removingTheSavedCoverKeepsAnotherReviewedCoverSaved() throws Exception {
        String host = TestSteps.signUp(server, "13800000045", "Max");
        // three of the host's pictures that the operator passed, the first saved as the live's cover
        for (long fileId = 5; fileId <= 7; fileId++) {
            ObjectNode cover = campusserver.Store.record();
            cover.put("userId", host);
            cover.put("fileId", fileId);
            cover.put("imgUrl", server.url() + "/files/" + fileId);
            cover.put("state", 0);
            server.server().store.insert("anchor_cover", cover);
        }
        CampusSettings.saveLiveCover(server.url() + "/files/5", "5");
        ActCampusLiveCoverSelect screen = Robolectric.buildActivity(ActCampusLiveCoverSelect.class).setup().get();
        GridView grid = ((PullToRefreshGridView) screen.findViewById(R.id.id_pull_refresh_gridview)).getRefreshableView();
        TestSteps.await("the covers", () -> grid.getAdapter().getCount() == 4);
        TestSteps.settle();
        // the saved cover held down, and its menu's delete
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object shown = grid.getChildAt(i).getTag(R.id.cache_element);
            if (shown != null && ((com.teltano.loochadroid.live.model.server.AnchorCover) shown).fileId == 5) {
                grid.getChildAt(i).performLongClick();
            }
        }
        android.widget.ListView menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_content_list);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        TestSteps.await("the cover removed", () -> grid.getAdapter().getCount() == 3);
        // one of the two reviewed covers left takes its place
        assertTrue(CampusSettings.getLiveCoverFileId(), Arrays.asList("6", "7").contains(CampusSettings.getLiveCoverFileId()));
    }

    @Test
    public void aViewerComplainsOfARoomWithAReasonPicked() throws Exception {
        String host = TestSteps.signUp(server, "13800000043", "Ria");
        live.uploadImages(new ArrayList<>(Arrays.asList(picture("passport.jpg"))), new ArrayList<CacheFile>(), picture("me.mp4"));
        ObjectNode anchor = server.server().store.first("anchor", "user_id", host);
        anchor.put("verified", true);
        server.server().store.update(anchor);
        String roomId = String.valueOf(live.createVideoRoom("Late talk", System.currentTimeMillis(), picture("cover.jpg"), null, 1, false).id);
        TestSteps.signUp(server, "13800000044", "Sol");
        // the room's complaint page (LiveChatPresenterImpl.loadList) lists the operator's reasons
        ActLiveComplain page = Robolectric.buildActivity(ActLiveComplain.class,
                new Intent().putExtra("room_id", roomId)).setup().get();
        android.widget.LinearLayout reasons = (android.widget.LinearLayout) page.findViewById(R.id.id_reason_list);
        TestSteps.await("the reasons", () -> reasons.getChildCount() > 0);
        android.widget.CheckBox reason = (android.widget.CheckBox) reasons.getChildAt(0).getTag();
        reason.setChecked(true);
        page.onItemSelected(R.id.id_campus_send);
        TestSteps.await("the complaint", () -> server.server().store.first("video_complaint", "room_id", roomId) != null);
        assertEquals(reason.getText().toString(), server.server().store.first("video_complaint", "room_id", roomId).path("type_id").asText());
    }

    @Test
    public void aRoomSharedIntoAChatOpensTheRoom() throws Exception {
        String host = TestSteps.signUp(server, "13800000041", "Pia");
        live.uploadImages(new ArrayList<>(Arrays.asList(picture("passport.jpg"))), new ArrayList<CacheFile>(), picture("me.mp4"));
        ObjectNode anchor = server.server().store.first("anchor", "user_id", host);
        anchor.put("verified", true);
        server.server().store.update(anchor);
        live.createVideoRoom("Evening songs", System.currentTimeMillis(), picture("cover.jpg"), null, 1, false);
        String roomId = server.server().store.first("live_room", "user_id", host).get("id").asText();
        String quin = TestSteps.signUp(server, "13800000042", "Quin");
        // the room's share button (LiveRoomPresenter) opens the dialog on the room's key, its qrcode, once the room names its message
        VideoRoom room = live.getVideoRoom(roomId);
        assertTrue(room.messageId > 0);
        ShareLiveRoomDialog dialog = ShareDialogFactory.createShareLiveRoomDialog(Robolectric.buildActivity(Activity.class).setup().get(), roomId, room.qrcode, 4095, null);
        dialog.show();
        TestSteps.await("the room's share", dialog::isUrlReady);
        assertEquals("Evening songs", live.getShareInfo(room.qrcode).title);
        // Pia picked in the dialog's friend picker
        CacheFriend pia = new CacheFriend();
        pia.setFriend_id(Integer.parseInt(host));
        dialog.onFriendsSelected(Arrays.asList(pia));
        TestSteps.await("the room's card", () -> !server.server().store.list("pm").isEmpty());

        TestSteps.logIn("13800000041");
        new DataSyncReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(BroadcastActions.dataSyncRepeatAction));
        ActPersonalChat chat = Robolectric.buildActivity(ActPersonalChat.class, new Intent().putExtra("userId", quin).putExtra("name", "Quin")).setup().get();
        assertTrue(Screens.textsOnceShown(chat, "Evening songs").contains("Evening songs"));
        chat.findViewById(R.id.id_share_group).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActCampusLivePre.class.getName(), opened.getComponent().getClassName());
        assertEquals(roomId, opened.getStringExtra("room_id"));
    }

    /** The live home's Mine tab: a viewer's followed host is a row, and a host sees its contributors' avatars. */
    @Test
    public void theMineTabListsTheFollowedHostAndTheHostsContributors() throws Exception {
        String host = TestSteps.signUp(server, "13800000040", "Nia");
        live.uploadImages(new ArrayList<>(Arrays.asList(picture("passport.jpg"))), new ArrayList<CacheFile>(), picture("me.mp4"));
        ObjectNode anchor = server.server().store.first("anchor", "user_id", host);
        anchor.put("verified", true);
        server.server().store.update(anchor);
        VideoRoom room = live.createVideoRoom("Morning songs", System.currentTimeMillis(), picture("cover.jpg"), null, 1, false);
        String viewer = TestSteps.signUp(server, "13800000030", "Oto");
        live.followRoom(host, "1");
        // a gift the viewer gave in the room (its gold paid)
        ObjectNode gift = campusserver.Store.record();
        gift.put("room_id", String.valueOf(room.id));
        gift.put("user_id", viewer);
        gift.put("total", 10);
        server.server().store.insert("live_chat", gift);

        ActCampusLiveMain home = Robolectric.buildActivity(ActCampusLiveMain.class).setup().get();
        // picked as a tap picks it: RadioGroup.check() hands the tab to the listener twice, and the
        // second showing restarts the contributors' load while the first is in flight (its request
        // then refused as a repeat, the first's answer dropped with its cancelled load)
        home.findViewById(R.id.id_live_main_tab_4).performClick();
        TestSteps.await("the followed host's row", () -> Screens.textsShown(home).contains("Nia"));

        TestSteps.logIn("13800000040");
        ActCampusLiveMain own = Robolectric.buildActivity(ActCampusLiveMain.class).setup().get();
        own.findViewById(R.id.id_live_main_tab_4).performClick();
        // the head is the list's header: found once the list has laid it out
        TestSteps.await("the contributors' avatars", () -> own.findViewById(R.id.id_live_my_avatar) != null
                && own.findViewById(R.id.id_live_my_avatar).getLayoutParams().width != android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
