package com.teltano.loochadroid.campuscloud.mvp;

import static com.teltano.loochadroid.TestSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceBrowseDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCollegeProfile;
import com.teltano.loochadroid.campuscloud.appui.ActHomeGroupMessageDetail;
import com.teltano.loochadroid.campuscloud.appui.ActMemeTa;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.MemeSchoolPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCache;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessagePresenter;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPushCollegeNews;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupTag;
import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.cache.CommunityEntry;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.Link;
import com.teltano.loochadroid.provider.processor.CampusInformationProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.RankDataProcessor;
import com.teltano.loochadroid.provider.processor.SchoolProcessor;
import com.teltano.loochadroid.provider.processor.notice.TelecomProcessor;
import com.teltano.loochadroid.sync.LinkProcessor;
import com.teltano.loochadroid.ui.view.BrowseView;

import campusserver.Store;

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
import org.robolectric.annotation.GraphicsMode;

/**
 * The school's lists and a user's circles and groups against the server started in the test, as
 * the app's processors ask for them: the weekly rank, the school news, the Wi-Fi pages' feed, the
 * activity template's home, the circles as groups, a circle's join question, the college group's
 * messages, the group tag picker, a shared link and the guide's livers followed.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolAnswersJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private String bob;
    private String me;

    @Before
    public void signUp() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        bob = TestSteps.signUp(server, "13800003301", "Bob");
        me = TestSteps.signUp(server, "13800003302", "Ann");
    }

    private ObjectNode insert(String kind, String... fields) {
        ObjectNode record = Store.record();
        for (int i = 0; i < fields.length; i += 2) {
            record.put(fields[i], fields[i + 1]);
        }
        return server.server().store.insert(kind, record);
    }

    @Test
    public void findTaListsTheUsersSchoolmates() throws Exception {
        // the school page's Find Ta item (MemeSchoolPresenter.onItemClick) opens it: Bob, of Ann's school
        ActMemeTa ta = Robolectric.buildActivity(ActMemeTa.class).setup().get();
        assertTrue(Screens.textsOnceShown(ta, "Bob").containsAll(Arrays.asList("Bob", ta.getString(R.string.str_same_school))));
    }

    @Test
    public void aGroupSpacePostOpensInItsDetail() throws Exception {
        String group = insert("group", "owner_id", me, "name", "Class 3").get("id").asText();
        insert("group_member", "group_id", group, "user_id", me);
        ObjectNode message = insert("group_message", "group_id", group, "publisher", me, "message_type", "2004", "space_type", "5");
        message.put("time", System.currentTimeMillis());
        ObjectNode text = message.putArray("content").addObject();
        text.put("type", "0");
        text.put("message", "Bring your books");
        // a post of the group's space (type 5, 2004) opens as CampusActivityManager opens it
        CacheSpaceMessage post = new CacheSpaceMessage();
        post.setMessage_id(message.get("id").asText());
        post.setOwner_id(group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActHomeGroupMessageDetail.class).putExtra("cache_element", post);
        ActHomeGroupMessageDetail detail = Robolectric.buildActivity(ActHomeGroupMessageDetail.class, intent).setup().get();
        com.teltano.loochadroid.college.ui.view.HomeGroupMessageDetailHeadView head = Screens.findChild(detail.getWindow().getDecorView(),
                com.teltano.loochadroid.college.ui.view.HomeGroupMessageDetailHeadView.class);
        // the page's head holds the post that the server answered
        await("the post", () -> "Bring your books".equals(head.getPresenter().getPublisher().getMessage_content().text_message));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGroupSpacePostsVoiceNoteWithoutItsLengthIsDrawnInItsDetail() throws Exception {
        String group = insert("group", "owner_id", me, "name", "Class 3").get("id").asText();
        insert("group_member", "group_id", group, "user_id", me);
        ObjectNode message = insert("group_message", "group_id", group, "publisher", me, "message_type", "2004", "space_type", "5");
        message.put("time", System.currentTimeMillis());
        // a voice note (file type 4) whose file carries no length
        ObjectNode voice = message.putArray("content").addObject();
        voice.put("type", "7");
        voice.put("object_data", "{\"type\":\"4\",\"file_id\":\"v1\",\"name\":\"Roll call\"}");
        CacheSpaceMessage post = new CacheSpaceMessage();
        post.setMessage_id(message.get("id").asText());
        post.setOwner_id(group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActHomeGroupMessageDetail.class).putExtra("cache_element", post);
        ActHomeGroupMessageDetail detail = Robolectric.buildActivity(ActHomeGroupMessageDetail.class, intent).setup().get();
        BrowseView browse = (BrowseView) detail.findViewById(R.id.id_head_image);
        await("the voice note", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return browse.getHeight() > 0;
        });
        // the page draws it with its play bar
        browse.updateVisibleItems();
        browse.draw(new Canvas(Bitmap.createBitmap(browse.getWidth(), browse.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theSchoolSearchGetsEachSchoolOfTheProvinceUnderItsOwnType() throws Exception {
        // ActCampusSchoolSearch's loader (SchoolFilterPresenterImpl) asks for the province's schools of types 5, 4 and 3
        SchoolProcessor schools = SchoolProcessor.getInstance();
        assertEquals(Arrays.asList(1, 0, 0), Arrays.asList(schools.fetchSchools(RuntimeEnvironment.getApplication(), "5", "1", null),
                schools.fetchSchools(RuntimeEnvironment.getApplication(), "4", "1", null), schools.fetchSchools(RuntimeEnvironment.getApplication(), "3", "1", null)));
    }

    @Test
    public void aCitysSchoolsStayWhenAnotherCityOfTheProvinceIsFetched() throws Exception {
        insert("school", "schoolName", "East College", "province_id", "9", "city_id", "91", "type", "4");
        insert("school", "schoolName", "West College", "province_id", "9", "city_id", "92", "type", "4");
        // SchoolFilterPresenterImpl asks with the province and the city picked
        SchoolProcessor schools = SchoolProcessor.getInstance();
        assertEquals(1, schools.fetchSchools(RuntimeEnvironment.getApplication(), "4", "9", "91"));
        assertEquals(1, schools.fetchSchools(RuntimeEnvironment.getApplication(), "4", "9", "92"));
        await("the second city's schools", () -> count(schools.querySchools(RuntimeEnvironment.getApplication(), "4", "9", "92", null)) == 1);
        assertEquals(1, count(schools.querySchools(RuntimeEnvironment.getApplication(), "4", "9", "91", null)));
    }

    private static int count(android.database.Cursor cursor) {
        try (android.database.Cursor c = cursor) {
            return c.getCount();
        }
    }

    @Test
    public void theSchoolsListsComeFromWhatWasPosted() throws Exception {
        // the Wi-Fi pages' feed with nothing posted yet: an empty batch
        assertEquals(0, (int) ProcessorFactory.getProcessor(SpeakMessagePresenter.class).sendSpeakMessage("0", 0L, 0L, null, null, 0L));
        // Bob's post on the home page, liked by Ann this week
        ObjectNode post = insert("post", "user_id", bob, "owner", bob, "space_type", "0", "message_type", "0");
        post.put("home", true);
        post.put("tag", 0);
        post.putArray("content");
        post.put("time", System.currentTimeMillis());
        ObjectNode like = insert("praise", "message_id", post.get("id").asText(), "user_id", me);
        like.put("time", System.currentTimeMillis());
        // the weekly rank of likes (RankTabPresenter's tab 0): both users, Bob first
        assertEquals(2, (int) RankDataProcessor.getInstance().loadRank(RuntimeEnvironment.getApplication(), null, 0));
        assertEquals(bob, TestSteps.onDatabase(null, "SELECT _user_id FROM _user_rank WHERE _rank_type=0 ORDER BY _order LIMIT 1"));
        // the Wi-Fi pages' schoolmate feed (ShWifiBasePresenter) holds the post
        assertEquals(1, (int) ProcessorFactory.getProcessor(SpeakMessagePresenter.class).sendSpeakMessage("0", 0L, 0L, null, null, 0L));
        // the school news of a category, as the operator entered it
        ObjectNode news = insert("information", "category_id", "5", "sequence", "1", "flag", "0");
        ObjectNode item = news.putArray("news").addObject();
        item.put("id", "9");
        item.put("title", "Library opens late");
        assertEquals(1, CampusInformationProcessor.getInstance().updateInformation(RuntimeEnvironment.getApplication(), "5", "1", null, true));
        // the activity template's home: the seed's first activity and its member with the votes
        insert("activity_member", "activity_id", "1", "user_id", bob);
        assertEquals(bob, TelecomProcessor.getInstance().fetchActivityUsers("0", "1", null).list.get(0).entity.id);
    }

    @Test
    public void theSchoolNewsScreenShowsTheNewsOfItsSchool() throws Exception {
        ObjectNode news = insert("information", "category_id", "36", "sequence", "1", "flag", "0");
        ObjectNode item = news.putArray("news").addObject();
        item.put("id", "9");
        item.put("title", "Library opens late");
        item.put("time", "1700000000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActCampusPushCollegeNews.class)
                .putExtra("type", 36).putExtra("group_Id", "1").putExtra("group_name", "North");
        ActCampusPushCollegeNews screen = Robolectric.buildActivity(ActCampusPushCollegeNews.class, intent).setup().get();
        assertTrue(Screens.textsOnceShown(screen, "Library").contains("Library opens late"));
    }

    @Test
    public void aSchoolStrategyOpensInTheBrowseDetail() throws Exception {
        // a post of the school's space that the operator marks as a strategy (template 7)
        ObjectNode post = insert("post", "user_id", bob, "owner", "1", "space_type", "4", "message_type", "0", "template", "7");
        post.putArray("content");
        post.put("time", System.currentTimeMillis());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class,
                new Intent().putExtra("school_group_id", "1").putExtra("school", "North")).setup().get();
        SchoolAndRecommendJobsTest.SchoolPage page = new SchoolAndRecommendJobsTest.SchoolPage();
        MemeSchoolPresenter presenter = new MemeSchoolPresenter();
        presenter.setContext(host);
        presenter.setView(page);
        presenter.initUIData();
        await("the school's posts", () -> page.rows == 1);
        // its row, tapped: the row's view carries the row's message
        CacheSpeakMessage message = new CacheSpeakMessage();
        page.cursor.moveToFirst();
        message.fromCursor(page.cursor);
        View row = new View(host);
        row.setId(R.id.id_layout_content);
        row.setTag(R.id.cache_element, message);
        presenter.onItemClick(row);
        assertEquals(ActCampusSpaceBrowseDetail.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSchoolBarsProfileButtonOpensTheSchoolsProfile() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class,
                new Intent().putExtra("school_group_id", "1").putExtra("school", "North")).setup().get();
        SchoolAndRecommendJobsTest.SchoolPage page = new SchoolAndRecommendJobsTest.SchoolPage();
        MemeSchoolPresenter presenter = new MemeSchoolPresenter();
        presenter.setContext(host);
        presenter.setView(page);
        presenter.initUIData();
        await("the school's tab", () -> page.tab != null && page.rows >= 0);
        // the profile is no post of the bar's list
        assertEquals(0, page.rows);
        presenter.onButtonClick(R.id.id_school_profile);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ActCollegeProfile.class.getName(), started.getComponent().getClassName());
        List<String> shown = Screens.textsOnceShown(Robolectric.buildActivity(ActCollegeProfile.class, started).setup().get(), "North Lake University");
        assertTrue(shown.toString(), shown.toString().contains("north shore of the lake"));
    }

    @Test
    public void circlesAndGroupsAnswerTheirMembers() throws Exception {
        // Ann's circle asks a question; she clears it (the circle's edit page)
        ObjectNode circle = insert("community", "name", "Hikers", "user_id", me, "owner_id", me, "school_group_id", "1",
                "verify", "1", "verifyQuestion", "Why?");
        String circleId = circle.get("id").asText();
        ObjectNode owner = insert("member", "community_id", circleId, "user_id", me);
        owner.put("privilege", Integer.MAX_VALUE);
        owner.put("verified", true);
        CommunityEntry entry = new CommunityEntry();
        entry.id = circleId;
        entry.name = "Hikers";
        entry.verifyQuestion = "";
        ProcessorFactory.getProcessor(CircleServerApi.class).saveCircleDetail(entry);
        assertEquals("0", server.server().store.get("community", circleId).get("verify").asText());
        // the group sync keeps the user's circles among the groups
        ProcessorFactory.getProcessor(GroupProcessor.class).clearGroups();
        await("the circle as a group", () -> ProcessorFactory.getProcessor(GroupProcessor.class).findGroupById(circleId) != null);
        // the college group's messages (type 2004) of a group of Ann's
        String group = insert("group", "owner_id", me, "name", "Class 3").get("id").asText();
        insert("group_member", "group_id", group, "user_id", me);
        ObjectNode message = insert("group_message", "group_id", group, "publisher", me, "message_type", "2004", "space_type", "1");
        message.put("time", System.currentTimeMillis());
        // a message of the group's chat is no post of its space
        insert("group_message", "group_id", group, "publisher", me, "message_type", "2005", "space_type", "1").put("time", System.currentTimeMillis());
        assertEquals(1, ProcessorFactory.getProcessor(SpaceMessageCache.class).fetchGroupMessageArea("0", group));
        // a first group's create page picks its tag from the operator's tags
        List<String> tags = Screens.textsOnceShown(Robolectric.buildActivity(ActNewGroupTag.class).setup().get(), "Study");
        assertTrue(tags.toString(), tags.contains("Study"));
    }

    @Test
    public void aLinkAndTheLiversAreKept() throws Exception {
        // a shared link becomes the post's link content (type 7), a file of the user
        Link link = new Link();
        link.link = "https://example.org/news";
        String file = new LinkProcessor().toContent(link, true).getItem();
        assertEquals("https://example.org/news", server.server().store.get("file", file).get("url").asText());
        // the guide's livers (GuidePresenter): Ann follows the host Bob
        ObjectNode host = insert("anchor", "user_id", bob);
        host.put("verified", true);
        IdList ids = new IdList();
        ids.setIds(new ArrayList<String>(Arrays.asList(bob)));
        ProcessorFactory.getProcessor(LiveRoomApi.class).deleteRooms(ids);
        assertEquals(bob, server.server().store.first("live_follow", "user_id", me).get("anchor_id").asText());
    }
}
