/*
 * Runs a two-page full-screen guide with a looping video behind each page; a skip link on the
 * second page opens the main screen. One MediaPlayer field is shared. Each page selection releases
 * the old player, creates one for the new page's clip, and starts it at once if that page's
 * TextureView already has a surface texture. Otherwise the first page's surface listener starts it
 * when the texture arrives, guarded by waitingSurface. Pages keep their SurfaceTexture in the view
 * tag, and the adapter reads it back by position. The player is paused on pause and released on
 * stop; onResume either restarts it or rebuilds it through onPageSelected.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.view.PagerIndexView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.mvp.presenter.content.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class ActGuide extends ActSlidingBase implements ViewPager.OnPageChangeListener {
    ViewPager viewPager;
    PagerIndexView pagerIndex;
    GuidePagerAdapter pagerAdapter;
    MediaPlayer player;
    /**
     * Selected icons handed to the index view; the page count it receives comes from the adapter.
     */
    int[] pageImages = new int[]{R.drawable.ic_guide_selected_0, R.drawable.ic_guide_selected_0, R.drawable.ic_guide_selected_0, R.drawable.ic_guide_selected_0};
    /**
     * Index of the last selected page. onResume uses it to rebuild the player after onStop
     * released it.
     */
    private int currentPage = 0;

    /**
     * Set once a player has a surface and has started. onResume uses it to decide between
     * restarting the player and rebuilding it.
     */
    boolean videoStarted = false;
    /**
     * Starts true and is cleared on the first start, so the surface listener can start playback
     * only once.
     */
    boolean waitingSurface = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        setBodyLayout(R.layout.layout_guide);
        viewPager = (ViewPager) findViewById(R.id.id_guide_vp);
        viewPager.setOnPageChangeListener(this);
        pagerAdapter = new GuidePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        pagerIndex = (PagerIndexView) findViewById(R.id.id_guide_pn);
        pagerIndex.setIcons(R.drawable.ic_guide_unselect, pageImages);
        pagerIndex.setPageCount(pagerAdapter.getCount());
        setPresenter(new BasePresenter());
        // Selecting page 0 by hand creates the first player. If its surface is not ready yet,
        // playback begins in onSurfaceTextureAvailable.
        onPageSelected(0);
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    protected int[] getEnterAnimations() {
        return new int[]{0, 0};
    }

    @Override
    protected int[] getExitAnimations() {
        return new int[]{0, 0};
    }

    @Override
    public void onBackPressed() {
        // Back finishes the guide without opening the main screen.
        finish();
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int position) {
        this.currentPage = position;
        pagerIndex.setCurrentPager(position);
        // Prepares the page's video on the UI thread, where the player is also used elsewhere
        playVideo(position);
    }

    void playVideo(int position) {
        // The previous player is reset and released before a new one is made, so the field never
        // holds more than one live player.
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        // Even positions get the bed clip and odd positions the shopping clip: page 0 the first,
        // page 1 the second. MediaPlayer.create returns null on failure, hence the null checks
        // below.
        if (position % 2 == 0) {
            player = MediaPlayer.create(this, R.raw.guide_bed_video);
        } else if (position % 2 == 1) {
            player = MediaPlayer.create(this, R.raw.guide_mate_shopping);
        }

        if (player != null) {
            player.setLooping(true);
            player.setScreenOnWhilePlaying(true);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        // Read from the page view's tag. Null means the texture is not available yet or has been
        // destroyed.
        SurfaceTexture surface = pagerAdapter.getSurfaceTexture(position);
        // Playback starts only when both exist. Otherwise the player waits idle until the surface
        // listener or onResume starts it.
        if (surface != null && player != null) {
            waitingSurface = false;
            this.videoStarted = true;
            player.setSurface(new Surface(surface));
            player.start();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Launches ActNewMain flagged as coming from the guide and finishes the guide. The window
     * animation is set after finish, and login state is synced last.
     */
    private void openMainScreen() {
        Intent intent = new Intent(this, ActNewMain.class);
        intent.putExtra("from_temp_guide", true);
        CampusActivityManager.launchIntent(this, intent);
        finish();
        overridePendingTransition(R.anim.anim_window_in, R.anim.anim_window_out);
        LoochaNavigation.syncLoginState();
    }

    class GuidePagerAdapter extends PagerAdapter {
        /**
         * One drawable per page. Each is the still background under that page's video, and this
         * length fixes how many pages are built.
         */
        private int[] pageImages = new int[]{R.drawable.guide_bed_video, R.drawable.guide_mate_shopping};
        private List<View> pageViews = new ArrayList<View>();

        public GuidePagerAdapter(Context context) {
            for (int i = 0; i < pageImages.length; i++) {
                // Inflated with no parent because ViewPager attaches the view later, in
                // instantiateItem.
                View pageView = LayoutInflater.from(context).inflate(R.layout.layout_guide_video, null);
                ImageView background = (ImageView) pageView.findViewById(R.id.id_background);
                TextView skipText = (TextView) pageView.findViewById(R.id.id_skip_nav);
                // Only the second page shows and wires the skip link.
                if (i == 1) {
                    skipText.setVisibility(View.VISIBLE);
                    skipText.setOnClickListener(v -> onSkipClicked(v));
                }
                background.setBackgroundResource(pageImages[i]);
                attachSurface(pageView, i);
                pageViews.add(pageView);
            }
        }

        void onSkipClicked(View view) {
            openMainScreen();
        }

        private void attachSurface(final View view, final int position) {
            TextureView videoView = (TextureView) view.findViewById(R.id.id_surface);
            // Not opaque: the page's picture beneath shows until the clip draws its frames.
            videoView.setOpaque(false);
            videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
                    // Storing the texture on the page view is how getSurfaceTexture, and so
                    // playVideo, finds it later.
                    view.setTag(surfaceTexture);
                    // Only page 0 starts playback here, and only while waitingSurface is still
                    // true; other pages start from playVideo.
                    if (player != null && position == 0 && waitingSurface) {
                        videoStarted = true;
                        waitingSurface = false;
                        player.setSurface(new Surface(surfaceTexture));
                        player.start();
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning true lets the TextureView release the texture itself, and the tag
                    // is cleared so the released texture is not reused.
                    view.setTag(null);
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });
        }

        public SurfaceTexture getSurfaceTexture(int position) {
            View view = pageViews.get(position);
            return (SurfaceTexture) view.getTag();
        }

        @Override
        public int getCount() {
            // Equals the number of pages built in the constructor: two.
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its own view, the same object instantiateItem returns.
            return view == o;
        }

        public View getPage(int i) {
            return pageViews.get(i);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Page views are built once and reused. destroyItem detaches a view but keeps it in
            // pageViews, so the same view is added back later.
            container.addView(getPage(position), 0);
            return getPage(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(getPage(position));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause the existing player simply restarts. If onStop released it, or it never
        // started, onPageSelected rebuilds it for currentPage.
        if (player != null && videoStarted) {
            player.start();
        } else {
            onPageSelected(currentPage);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            // Releasing here and clearing the field makes the null check in onDestroy skip a
            // second release.
            player.release();
            player = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
