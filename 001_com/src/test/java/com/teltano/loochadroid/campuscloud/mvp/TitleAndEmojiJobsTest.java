package com.teltano.loochadroid.campuscloud.mvp;

import static com.teltano.loochadroid.TestSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.NewUsers;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheEmojisDetail;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusEmojiBuyHistory;
import com.teltano.loochadroid.campuscloud.appui.ActCampusEmojiDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCampusEmojiStore;
import com.teltano.loochadroid.campuscloud.appui.ActCustomEmoji;
import com.teltano.loochadroid.campuscloud.mvp.service.CommodityProcessor;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCommdityHonoraryTitle;
import com.teltano.loochadroid.college.appui.ActCampusMyEmoji;
import com.teltano.loochadroid.campuscloud.ui.ActCampusHonoraryTitle;
import com.teltano.loochadroid.campuscloud.mvp.service.GoodsItemProcessor;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.CacheEmojiProcessor;
import com.teltano.loochadroid.provider.processor.EmojiPanelService;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.TextImageView;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.ServerAddressPool;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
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
 * Emoji packs and honorary titles against the server started in the test: a pack's row of the
 * emoji store opens the pack's page (a long-pressed emoji shows large), a downloaded pack is installed into the chat's emoji panel,
 * and a title bought is listed among my titles (the title store's menu opens them) and put on as the
 * profile's title.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleAndEmojiJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    @Before
    public void signUp() throws Exception {
        NewUsers.start();
        TestSteps.signUp(server, "13800000361", "Eli");
        // the packs' pictures are on the file server: the app's setting pointed at the server
        ReflectionHelpers.setField(ServerAddressPool.getInstance(), "fileServerAddresses", Arrays.asList(server.url()));
    }

    @After
    public void fileServerBack() {
        ReflectionHelpers.setField(ServerAddressPool.getInstance(), "fileServerAddresses", null);
    }

    @Test
    public void anEmojiStoreRowOpensItsPack() throws Exception {
        ActCampusEmojiStore store = Robolectric.buildActivity(ActCampusEmojiStore.class).setup().get();
        ListView list = store.findViewById(R.id.id_china_telecom_passwd_list).findViewById(android.R.id.list);
        await("the packs", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!ActCampusEmojiDetail.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue(opened.getSerializableExtra("cache_element") instanceof CacheEmojisDetail);
        // the pack's page shows its emoji in the grid below its download button
        GridView grid = Robolectric.buildActivity(ActCampusEmojiDetail.class, opened).setup().visible().get().findViewById(R.id.id_grid);
        await("the pack's emoji", () -> grid.getHeight() > 0 && grid.getChildCount() == 2);
        // each cell's picture is at the address the app makes of it on the server
        for (int i = 0; i < 2; i++) {
            String picture = ((LoadableImageView) grid.getChildAt(i).findViewById(R.id.id_load_image)).getUrl();
            try (InputStream in = new URL(FileUtils.getDownloadUrl(picture)).openStream()) {
                assertEquals("a PNG", 0x89, in.read());
            }
        }
        // a long press on an emoji shows it large
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void aDownloadedPackIsInTheEmojiPanel() throws Exception {
        ActCampusEmojiStore store = Robolectric.buildActivity(ActCampusEmojiStore.class).setup().get();
        ListView list = store.findViewById(R.id.id_china_telecom_passwd_list).findViewById(android.R.id.list);
        await("the packs", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        // what the pack's page does with the downloaded file
        String zip = ProcessorFactory.getProcessor(CacheEmojiProcessor.class).getEmojiDetail("2").zipFileSrc;
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pack.zip");
        try (InputStream in = new URL(zip).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ProcessorFactory.getProcessor(EmojiPanelService.class).saveDownloadedEmoji(zip, file.getAbsolutePath());
        // the pack's tab icon in the panel (EmotionViewPagerPanel's tags)
        String miniIcon = ProcessorFactory.getProcessor(CacheEmojiProcessor.class).getEmojiDetail("2").miniIcon;
        await("the pack's tab icon", () -> new File(LoochaCookie.getEmojiDir() + miniIcon).isFile());
        // the emoji panel's query (EmotionPresenter)
        await("the pack in the panel", () -> {
            try (Cursor panel = RuntimeEnvironment.getApplication().getContentResolver()
                    .query(ProviderUris.URI_EMOJIS_IN_PANEL, null, null, null, "_order")) {
                while (panel != null && panel.moveToNext()) {
                    CacheEmojisDetail detail = new CacheEmojisDetail();
                    detail.fromCursor(panel);
                    if ("Exam week".equals(detail.name)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void myEmojiListsTheDownloadedPacks() throws Exception {
        ActCampusEmojiStore store = Robolectric.buildActivity(ActCampusEmojiStore.class).setup().get();
        ListView packs = store.findViewById(R.id.id_china_telecom_passwd_list).findViewById(android.R.id.list);
        await("the packs", () -> packs.getAdapter().getCount() - packs.getHeaderViewsCount() - packs.getFooterViewsCount() == 2);
        for (String id : new String[] {"1", "2"}) {
            String zip = ProcessorFactory.getProcessor(CacheEmojiProcessor.class).getEmojiDetail(id).zipFileSrc;
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pack" + id + ".zip");
            try (InputStream in = new URL(zip).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            ProcessorFactory.getProcessor(EmojiPanelService.class).saveDownloadedEmoji(zip, file.getAbsolutePath());
        }
        ActCampusMyEmoji mine = Robolectric.buildActivity(ActCampusMyEmoji.class).setup().visible().get();
        ListView list = mine.findViewById(R.id.id_list);
        await("my packs", () -> Screens.textsShown(mine).containsAll(Arrays.asList("Happy campus", "Exam week")));
        // the footer's link opens the purchases
        TextView history = mine.findViewById(R.id.id_history);
        assertTrue(history.getText().length() > 0 && history.getWidth() > 0);
        history.performClick();
        Screens.openStarted(ActCampusEmojiBuyHistory.class);
    }

    @Test
    public void aPictureAddedToMyOwnEmojiIsListedThere() throws Exception {
        ActCustomEmoji mine = Robolectric.buildActivity(ActCustomEmoji.class).setup().get();
        GridView grid = mine.findViewById(R.id.id_emojis);
        TestSteps.settle();
        // the picture as the add item's picker (MediaPicker, request 32) hands it back
        CacheFile picked = CacheFile.createLocalCacheFile(TestSteps.picture("mine.png", 64, 48).getPath(), 3, null);
        ReflectionHelpers.callInstanceMethod(Activity.class, mine, "onActivityResult", ReflectionHelpers.ClassParameter.from(int.class, 32),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK), ReflectionHelpers.ClassParameter.from(Intent.class,
                        new Intent().putExtra("_result_file_list", new ArrayList<>(Arrays.asList(picked)))));
        await("the emoji stored", () -> server.server().store.list("emotion").size() == 1);
        // the emoji and the add item
        await("the emoji listed", () -> grid.getAdapter().getCount() == 2);
    }

    @Test
    public void aBoughtTitleIsListedAndPutOn() throws Exception {
        // the title store's cell opens its buy dialog, whose words stand on a panel of their own
        ActCampusCommdityHonoraryTitle shop = Robolectric.buildActivity(ActCampusCommdityHonoraryTitle.class).setup().get();
        GridView cells = shop.findViewById(R.id.id_grid).findViewById(android.R.id.list);
        await("the titles", () -> cells.getAdapter().getCount() > 0);
        cells.getAdapter().getView(0, null, cells).performClick();
        assertEquals(Color.WHITE, ((ColorDrawable) ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_custom_body).getBackground()).getColor());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(ProcessorFactory.getProcessor(CommodityProcessor.class).saveCommodity("201", "0"));
        // the title store's menu item "My" opens my titles, whose normal tab (type 1) lists it
        ActCampusCommdityHonoraryTitle store = Robolectric.buildActivity(ActCampusCommdityHonoraryTitle.class).setup().get();
        Screens.findChild(store.findViewById(R.id.popup_menu), TextImageView.class).performClick();
        ActCampusHonoraryTitle mine = Screens.openStarted(ActCampusHonoraryTitle.class);
        List<View> tabs = new ArrayList<View>();
        tappable(mine.findViewById(R.id.id_tab_area), tabs);
        tabs.get(1).performClick();
        List<String> shown = Screens.textsOnceShown(mine, "Early bird");
        assertTrue(shown.toString(), shown.contains("Early bird"));
        // my titles (HonoraryPresenter3) of the title's type, then putting it on
        GoodsItemProcessor titles = ProcessorFactory.getProcessor(GoodsItemProcessor.class);
        assertEquals(1, titles.countGoodsByCategory("0", "1"));
        assertTrue(titles.removeGoods("201"));
        assertEquals("Early bird", CampusSettings.getSelfProfile().honorary_title);
        assertEquals("201", server.server().store.first("student", "user_id", server.server().store.first("user", "mobile", "13800000361").get("id").asText()).get("honorary_id").asText());
    }

    private static void tappable(View view, List<View> found) {
        if (view.hasOnClickListeners()) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tappable(((ViewGroup) view).getChildAt(i), found);
        }
    }
}
