package com.teltano.loochadroid.campuscloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActStoreOrderComplete;
import com.teltano.loochadroid.campuscloud.appui.ActWebViewComment;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.model.server.campus.PreOrderInfo;
import com.teltano.loochadroid.model.server.campus.StoreProduct;
import com.teltano.loochadroid.ui.view.CommentView;
import com.teltano.mvp.presenter.content.SpaceCommentPresenter;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Screens opened with what their callers put in: each does its job from there, where the screen
 * once failed on its own code.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensFromCallersTest {

    @Before
    public void signedIn() {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        LoochaCookie.setLoochaUserId("7");
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void aGiftWonInAnActivityOpensItsSendDialog() {
        // as the activity's reward dialog sends a won gift on
        Commodity item = new Commodity();
        item.id = "31";
        item.name = "Rose";
        CacheCommodity gift = new CacheCommodity();
        gift.parserElement(item);
        Activity screen = open(ActCampusCommdityGiftReturn.class, new Intent().putExtra("cache_element", gift));

        assertFalse(screen.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
    }

    @Test
    public void theWebPageCommentPanelCountsThePhotosLeft() {
        // as the web page's comment button opens it, with the page's post
        CacheSpaceMessage post = new CacheSpaceMessage();
        post.setMessage_id("12");
        post.setOwner_id("8");
        ActWebViewComment screen = open(ActWebViewComment.class, new Intent().putExtra("cache_element", post));
        CommentView<?> panel = (CommentView<?>) screen.findViewById(R.id.id_comment_view);
        TextView hint = (TextView) panel.findViewById(R.id.comment_view_photos_hint);
        assertEquals(screen.getString(R.string.comment_view_photos_hint, "0", "10"), hint.getText().toString());

        ((SpaceCommentPresenter<?, ?>) panel.getPresenter()).notifyMultiPicked(
                Arrays.asList(new CacheFile("/sdcard/a.jpg", 3), new CacheFile("/sdcard/b.jpg", 3)), false);
        assertEquals(screen.getString(R.string.comment_view_photos_hint, "2", "8"), hint.getText().toString());
    }

    @Test
    public void anOrderCompletionShowsItsProductAndClosesWithoutOne() {
        PreOrderInfo order = new PreOrderInfo();
        order.id = "40";
        order.type = 1;
        order.product = new StoreProduct();
        order.product.name = "Campus mug";
        order.product.type = 1;
        ActStoreOrderComplete shown = open(ActStoreOrderComplete.class, new Intent().putExtra("preOrder", order));
        assertEquals("Campus mug", ((TextView) shown.findViewById(R.id.id_order_gift_name)).getText().toString());

        order.product = null;
        ActStoreOrderComplete closed = open(ActStoreOrderComplete.class, new Intent().putExtra("preOrder", order));
        assertTrue(closed.isFinishing());
    }
}
