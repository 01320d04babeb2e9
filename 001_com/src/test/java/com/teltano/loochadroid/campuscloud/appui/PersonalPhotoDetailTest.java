package com.teltano.loochadroid.campuscloud.appui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import campusserver.Store;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.NewUsers;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CachePersonalPhoto;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.view.TagList;
import com.teltano.loochadroid.util.CampusActivityManager;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A personal photo opened by a page link, against the server started in the test: its counts and
 * tags, the owner's other photos, and putting a tag on it and taking it off.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalPhotoDetailTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    /** A picture the user uploads with a post, as the app sends it. */
    private static CacheFile picture(String name) throws Exception {
        return CacheFile.createLocalCacheFile(TestSteps.picture(name, 40, 30).getPath(), 3, null);
    }

    private ObjectNode record(String... namesAndTexts) {
        ObjectNode record = Store.record();
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            record.put(namesAndTexts[i], namesAndTexts[i + 1]);
        }
        return record;
    }

    @Test
    public void thePhotoShowsItsCountsAndTagsAndTakesAnotherTag() throws Exception {
        NewUsers.start();
        String lin = TestSteps.signUp(server, "13800000031", "Lin");
        CacheSpaceMessage post = new CacheSpaceMessage(true);
        post.setOwner_id(lin);
        assertEquals(0, TestSteps.send(post, picture("a.png"), picture("b.png"), "Two"));
        String photoId = server.server().store.find("file", "user_id", lin).get(0).get("id").asText();
        // another viewer saw it and put the tag Sunny on it
        Store store = server.server().store;
        store.insert("photo_view", record("photo_id", photoId, "user_id", lin));
        store.insert("photo_tag_put", record("photo_id", photoId, "tag_id", "1", "user_id", lin));
        final String amy = TestSteps.signUp(server, "13800000032", "Amy");

        CachePersonalPhoto photo = new CachePersonalPhoto();
        photo.id = Long.parseLong(photoId);
        photo.uId = lin;
        photo.uName = "Lin";
        photo.thumb = "http://127.0.0.1:1/photo.png";
        Bundle extras = new Bundle();
        extras.putParcelable("cache_element", photo);
        extras.putBoolean("do_animation", false);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CampusActivityManager.openPage(from, ActPersonalPhotoDetail.class.getName(), extras, false);
        final ActPersonalPhotoDetail screen = Robolectric.buildActivity(ActPersonalPhotoDetail.class, shadowOf(from).getNextStartedActivity()).setup().get();

        assertEquals("Lin", ((TextView) screen.findViewById(R.id.id_name)).getText().toString());
        final TextView likes = screen.findViewById(R.id.id_favour_count);
        TestSteps.await("the like count", () -> "1".equals(likes.getText().toString()));
        // Amy's view is counted with the other one
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_photos_count, "2"),
                ((TextView) screen.findViewById(R.id.id_photoNowNum)).getText().toString());
        final ViewPager pager = screen.findViewById(R.id.id_view_pager);
        TestSteps.await("the owner's other photo", () -> pager.getAdapter().getCount() == 2);

        TagList tags = screen.tagList;
        final TagList.TagListAdapter adapter = (TagList.TagListAdapter) tags.getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals(1, adapter.getTags().get(0).count);
        assertFalse(adapter.getTags().get(0).selection);
        View calm = adapter.getView(1, null, tags);
        calm.performClick();
        TestSteps.await("the tag selected", () -> adapter.getTags().get(1).selection);
        assertEquals(1, store.list("photo_tag_put", p -> amy.equals(p.path("user_id").asText())
                && "2".equals(p.path("tag_id").asText())).size());

        adapter.getView(1, null, tags).performClick();
        TestSteps.await("the tag taken off", () -> !adapter.getTags().get(1).selection);
        assertTrue(store.list("photo_tag_put", p -> amy.equals(p.path("user_id").asText())).isEmpty());
    }
}
