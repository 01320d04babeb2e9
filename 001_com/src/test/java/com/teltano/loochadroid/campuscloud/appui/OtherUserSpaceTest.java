package com.teltano.loochadroid.campuscloud.appui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.NewUsers;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;

import java.util.ArrayList;
import java.util.List;

import campusserver.Store;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Another user's profile and space against the server started in the test: the profile, opened
 * from a search row, shows the other's signature and its row opens the other's signatures, and a
 * like from it is counted and names the liker on the other's likers' list; the other's space
 * (opened by user id, as the cover people's head does) shows the other's name and post, and its
 * cover opens the other's photo wall. Two photos added to one's wall are on it once reloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherUserSpaceTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    @Before
    public void start() {
        NewUsers.start();
    }

    /** A post of the user in her own space (message type 1000: a signature); its id. */
    private String post(String user, String messageType, String text) {
        ObjectNode post = Store.record();
        post.put("user_id", user);
        post.put("owner", user);
        post.put("space_type", "0");
        post.put("message_type", messageType);
        post.put("time", System.currentTimeMillis());
        ObjectNode words = post.putArray("content").addObject();
        words.put("type", "0");
        words.put("message", text);
        return server.server().store.insert("post", post).get("id").asText();
    }

    /** Cara, with a signature and a post in her space; then Dan signs up and is the one logged in. */
    private String caraWithAPost() throws Exception {
        String cara = TestSteps.signUp(server, "13800005201", "Cara");
        ObjectNode student = server.server().store.first("student", "user_id", cara);
        student.put("signature", "Reading by the lake");
        server.server().store.update(student);
        post(cara, "0", "Hello from the lake");
        TestSteps.signUp(server, "13800005202", "Dan");
        return cara;
    }

    @Test
    public void theProfileShowsTheSignatureWhoseRowOpensTheSignatures() throws Exception {
        String cara = caraWithAPost();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActSimpleProfile.class);
        intent.putExtra("cache_user", new CacheUser(cara, "Cara", ""));
        ActivityController<ActSimpleProfile> controller = Robolectric.buildActivity(ActSimpleProfile.class, intent).setup();
        ActSimpleProfile profile = controller.get();
        List<String> shown = Screens.textsOnceShown(profile, "Reading by the lake");
        assertTrue(shown.toString(), shown.contains("Reading by the lake"));
        profile.findViewById(R.id.id_sign).performClick();
        Intent signatures = shadowOf(profile).getNextStartedActivity();
        assertEquals(ActCampusSignatureList.class.getName(), signatures.getComponent().getClassName());
        assertEquals(cara, signatures.getStringExtra("userId"));
        controller.pause().stop().destroy();
    }

    @Test
    public void theProfilesButtonsAndWordsReadOnItsLightPage() throws Exception {
        String cara = caraWithAPost();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActSimpleProfile.class);
        intent.putExtra("cache_user", new CacheUser(cara, "Cara", ""));
        ActivityController<ActSimpleProfile> controller = Robolectric.buildActivity(ActSimpleProfile.class, intent).setup();
        // Like, Crush, Send a gift and Vibrate, the name, a label and the bottom bar: dark on the light page
        View page = (View) controller.get().findViewById(R.id.id_region_0).getParent();
        for (int id : new int[]{R.id.id_praise, R.id.id_love, R.id.id_gift, R.id.id_remind, R.id.id_name, R.id.id_faculty_title, R.id.id_send}) {
            TextView text = page.findViewById(id);
            assertTrue(text.getText() + " reads", Color.luminance(text.getCurrentTextColor()) < 0.5f);
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void theOthersSignatureOpensWithItsComment() throws Exception {
        String cara = TestSteps.signUp(server, "13800005203", "Cara");
        String id = post(cara, "1000", "Reading by the lake");
        ObjectNode comment = Store.record();
        comment.put("message_id", id);
        comment.put("user_id", cara);
        ObjectNode reply = comment.putArray("comment").addObject();
        reply.put("type", "0");
        reply.put("message", "Lovely spot");
        comment.put("time", System.currentTimeMillis());
        server.server().store.insert("comment", comment);
        TestSteps.signUp(server, "13800005204", "Dan");
        // the other's signatures (the profile's signature row), whose row opens the signature's detail
        ActivityController<ActCampusSignatureList> list = Robolectric.buildActivity(ActCampusSignatureList.class,
                new Intent().putExtra("userId", cara)).setup();
        Screens.textsOnceShown(list.get(), "Reading by the lake");
        list.get().findViewById(R.id.id_signature_item_group).performClick();
        Intent open = shadowOf(list.get()).getNextStartedActivity();
        ActivityController<ActCampusSignatureDetail> detail = Robolectric.buildActivity(ActCampusSignatureDetail.class, open).setup();
        List<String> shown = Screens.textsOnceShown(detail.get(), "Lovely spot");
        assertTrue(shown.toString(), shown.contains("Lovely spot"));
        detail.pause().stop().destroy();
        list.pause().stop().destroy();
    }

    @Test
    public void aLikeFromTheProfileIsCountedOnTheProfile() throws Exception {
        String cara = caraWithAPost();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActSimpleProfile.class);
        intent.putExtra("cache_user", new CacheUser(cara, "Cara", ""));
        ActivityController<ActSimpleProfile> controller = Robolectric.buildActivity(ActSimpleProfile.class, intent).setup();
        ActSimpleProfile profile = controller.get();
        TextView praise = profile.findViewById(R.id.id_praise);
        // the like is sent once the profile's counts have come (before, the tap does nothing); a tap
        // leaves the button off until an answer puts it back, as a user's finger finds it
        View like = profile.findViewById(R.id.id_praise_area);
        TestSteps.await("the like", () -> {
            ShadowLooper.idleMainLooper();
            if (server.server().store.first("space_praise", "other_user_id", cara) == null) {
                if (like.isClickable()) {
                    like.performClick();
                }
                return false;
            }
            return praise.getText().toString().endsWith("(1)");
        });
        assertEquals(1, server.server().store.find("space_praise", "other_user_id", cara).size());
        controller.pause().stop().destroy();
        // Cara's own likers' list (her space's like count opens it) names Dan
        TestSteps.logIn("13800005201");
        Intent likers = new Intent(RuntimeEnvironment.getApplication(), ActPraiseList.class).putExtra("type", 2).putExtra("space_owner_id", cara);
        List<String> shown = Screens.textsOnceShown(Robolectric.buildActivity(ActPraiseList.class, likers).setup().get(), "Dan");
        assertTrue(shown.toString(), shown.contains("Dan"));
    }

    @Test
    public void theSpaceOfAnotherShowsTheirNameAndPost() throws Exception {
        String cara = caraWithAPost();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActUserSpace.class).putExtra("userId", cara);
        ActivityController<ActUserSpace> controller = Robolectric.buildActivity(ActUserSpace.class, intent).setup();
        List<String> shown = Screens.textsOnceShown(controller.get(), "Hello from the lake");
        assertTrue(shown.toString(), shown.contains("Hello from the lake"));
        assertTrue(shown.toString(), shown.contains("Cara"));
        // the cover of a space with no photos opens the owner's photo wall
        controller.get().findViewById(R.id.id_loocha_space_cover).performClick();
        Intent photos = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ActCampusPhotoWallEdit.class.getName(), photos.getComponent().getClassName());
        assertEquals(cara, photos.getStringExtra("userId"));
        controller.pause().stop().destroy();
    }

    @Test
    public void twoPhotosAddedToTheWallAreOnItOnceReloaded() throws Exception {
        // Cara's id is not her school's group id
        TestSteps.signUp(server, "13800005204", "Dan");
        TestSteps.signUp(server, "13800005203", "Cara");
        for (int i = 0; i < 2; i++) {
            ActivityController<ActCampusPhotoWallEdit> wall = Robolectric.buildActivity(ActCampusPhotoWallEdit.class).setup().visible();
            // the photo that the picker of the wall's add cell (request 6) hands back
            ArrayList<CacheFile> picked = new ArrayList<CacheFile>();
            picked.add(CacheFile.createLocalCacheFile(TestSteps.picture("wall" + i + ".png", 40, 30).getPath(), 3, null));
            ReflectionHelpers.callInstanceMethod(Activity.class, wall.get(), "onActivityResult", ClassParameter.from(int.class, 6),
                    ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent().putExtra("_result_file_list", picked)));
            int sent = i + 1;
            TestSteps.await("the photo's post", () -> server.server().store.list("post").size() == sent);
            wall.pause().stop().destroy();
        }
        // reloaded from the server, the wall holds both photos after its add cell
        TestSteps.onDatabase("_space_photo", null);
        ActCampusPhotoWallEdit wall = Robolectric.buildActivity(ActCampusPhotoWallEdit.class).setup().visible().get();
        GridView grid = ((PullToRefreshGridView) wall.findViewById(R.id.id_grid)).getRefreshableView();
        TestSteps.await("the wall's photos", () -> {
            ShadowLooper.idleMainLooper();
            return grid.getAdapter().getCount() == 3;
        });
    }
}
