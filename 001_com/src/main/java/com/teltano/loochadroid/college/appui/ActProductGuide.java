/*
 * Runs a four-page animated product guide on top of a ScrollLayout. GuidePagerAdapter inflates
 * each page and stores that page's views in pageHolders by position. The scroll callbacks read
 * those holders to fly titles and buttons out of the old page and into the new one.
 * onPageScrolling animates once per transition, guarded by pageChanging, and onPageChanged clears
 * that guard, records currentPage and slides the previous, next and main buttons in or out. On the
 * inner pages, float buttons open feature screens and log a statistic event; the main button
 * leaves the guide for ActNewMain.
 */
package com.teltano.loochadroid.college.appui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.campuscloud.appui.ActAnonymousMain;
import com.teltano.loochadroid.campuscloud.appui.ActFallInLove;
import com.teltano.loochadroid.campuscloud.appui.ActNearbyUser;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.view.FloatButton;
import com.teltano.loochadroid.college.ui.view.FlyView;
import com.teltano.loochadroid.statistic.SimpleStatisticModel;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.ui.view.ScrollAdapter;
import com.teltano.loochadroid.ui.view.ScrollLayout;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.CampusActivityManager;

import java.util.HashMap;

public class ActProductGuide extends ActSlidingBase implements FloatButton
        .OnButtonClickListener , ScrollLayout.OnPageChangedListener{

    /**
     * Views of one guide page, looked up by id; any of them is null when that page's layout lacks
     * the id.
     */
    public class PageHolder{
        public FlyView titleView;
        public ImageView bottomView;
        public FlyView button1View;
        public FlyView button2View;
        public FloatButton floatButton1;
        public FloatButton floatButton2;
    }

    public class GuidePagerAdapter extends ScrollAdapter{

        /**
         * One layout per page. The array length is the page count, so the last page index is 3,
         * and the float-button targets further down cover pages 1 to 3.
         */
        int[] layoutIds = new int[]{
                R.layout.layout_animation_nav_page_1,
                R.layout.layout_animation_nav_page_2,
                R.layout.layout_animation_nav_page_3,
                R.layout.layout_animation_nav_page_4
        };

        /**
         * Makes the entrance animation run only the first time page 0 is built; later rebuilds of
         * page 0 skip it.
         */
        boolean firstPage = true;

        @Override
        public int getCount() {
            return layoutIds.length;
        }

        @Override
        public View instantiateItem(int position) {
            View view = getLayoutInflater().inflate(layoutIds[position] , null);
            final PageHolder holder = new PageHolder();
            holder.titleView = (FlyView) view.findViewById(R.id.id_title);
            holder.bottomView = (ImageView) view.findViewById(R.id.id_bottom_view);
            holder.button1View = (FlyView) view.findViewById(R.id.id_button_1);
            holder.button2View = (FlyView) view.findViewById(R.id.id_button_2);
            holder.floatButton1 = (FloatButton) view.findViewById(R.id.id_float_button_1);
            holder.floatButton2 = (FloatButton) view.findViewById(R.id.id_float_button_2);
            // The per-page float buttons report to the same onButtonClick as the activity's own
            // buttons, and that method tells them apart by id.
            if(holder.floatButton1 != null){
                holder.floatButton1.setButtonClickListener(ActProductGuide.this);
            }
            if(holder.floatButton2 != null){
                holder.floatButton2.setButtonClickListener(ActProductGuide.this);
            }
            // Stored before the animation logic so the scroll and page-change callbacks can find
            // this page's views; rebuilding a page overwrites the earlier holder for that
            // position.
            pageHolders.put(position , holder);
            if(position == 0 && firstPage){
                firstPage = false;
                // fromHomepage is cleared here, so only the first build of page 0 gets the delayed
                // entrance. The title flies in after 600 ms and the bottom image flips in after
                // 900 ms, which is 300 ms behind the title.
                if(fromHomepage){
                    fromHomepage = false;
                    //如果是从主页过来的。则先不动画
                    if(holder.titleView != null){
                        holder.titleView.setVisibility(View.INVISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                holder.titleView.setVisibility(View.VISIBLE);
                                holder.titleView.flyAnimationWithBounce(0, 0, 1, 0, true);
                            }
                        }, 600);
                    }
                    if(holder.bottomView != null ){
                        holder.bottomView.setVisibility(View.INVISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final Animation animation = AnimationUtils.loadAnimation(ActProductGuide.this , R.anim.anim_guid_bottom_flip_in);
                                holder.bottomView.setVisibility(View.VISIBLE);
                                holder.bottomView.startAnimation(animation);
                            }
                        }, 900);

                    }
                }else{
                    // Not from the home page: the title flies in at once and the bottom image is
                    // not animated.
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.flyAnimationWithBounce(0, 0, 1, 0, true);
                }

            }
            return view;
        }
    }

    ScrollLayout scrollLayout;
    GuidePagerAdapter pagerAdapter;
    FloatButton preButton , nextButton , mainButton;
    /**
     * Page holders keyed by page position. instantiateItem fills it and both scroll callbacks read
     * it; they skip any page that has no holder yet.
     */
    HashMap<Integer , PageHolder> pageHolders;
    /**
     * Targets for the left float button on pages 1, 2 and 3, indexed by currentPage - 1.
     * rightGuideTargets uses the same indexing for the right float button.
     */
    Class[] leftGuideTargets = new Class[]{
        ActFallInLove.class,
        ActNearbyUser.class,
        ActSingleFreshes.class
    };
    Class[] rightGuideTargets = new Class[]{
        ActAnonymousMain.class,
        ActAddFriend.class,
        ActSingleThemes.class
    };

    /**
     * True from the first onPageScrolling call of a transition until onPageChanged. It makes the
     * fly animations start only once per transition, and it makes onButtonClick ignore taps in the
     * meantime.
     */
    boolean pageChanging = false;
    /**
     * Last settled page. Only onPageChanged sets it, and onButtonClick uses it to pick
     * float-button targets.
     */
    int currentPage;
    Intent pendingIntent = null;

    private boolean fromHomepage = false;
    /**
     * Set only for moves between pages 0 and 1, where page 0's bottom image flips out or in along
     * with its title; it is cleared once that flip has been started.
     */
    private boolean flipping = false;

    @Override
    protected int[] getEnterAnimations(){
        return new int[]{0, 0};
    }
    @Override
    protected int[] getExitAnimations(){
        return new int[]{0, 0};
    }

    @Override
    public int getThemeId(){
        return 0;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        setBodyLayout(R.layout.layout_animation_nav);
        pageHolders = new HashMap<>();
        Intent intent = getIntent();
        if(intent != null){
            // Read before the adapter is attached, so fromHomepage is already set whenever page 0
            // is first built.
            fromHomepage = intent.getBooleanExtra("from_homepage" , false);
        }
        scrollLayout = (ScrollLayout)findViewById(R.id.id_scroll_view);
        pagerAdapter = new GuidePagerAdapter();
        scrollLayout.setSaAdapter(pagerAdapter);
        scrollLayout.setBackgroundImage(R.drawable.bg_animation_nav);
        scrollLayout.setOnPageChangedListener(this);

        preButton = (FloatButton)findViewById(R.id.id_button_pre);
        preButton.setButtonClickListener(this);
        // The previous button never waves. The next button waves from the start, matching what
        // onPageChanged does for page 0.
        preButton.setNeedShowWave(false);
        nextButton = (FloatButton)findViewById(R.id.id_button_next);
        nextButton.setButtonClickListener(this);
        nextButton.startWave();
        mainButton = (FloatButton)findViewById(R.id.id_button_main);
        mainButton.setButtonClickListener(this);
        attachPresenter(new BasePresenter());
        LoochaNavigation.onAccountReady();
    }

    /**
     * Opens ActNewMain with from_temp_guide set and closes the guide. The window transition is
     * overridden after finish so that it applies to this exit.
     */
    public void goToMain(boolean isManual){
        Intent intent = new Intent(this , ActNewMain.class);
        intent.putExtra("from_temp_guide", true);
        CampusActivityManager.launchIntent(this , intent);
        finish();
        overridePendingTransition(R.anim.anim_window_in, R.anim.anim_window_out);
        LoochaNavigation.onAccountReady();
    }

    @Override
    public void onPageScrolling(int fromPage, int toPage) {
        if(!pageChanging){
            pageChanging = true;
            final PageHolder fromHolder = pageHolders.get(fromPage);
            final PageHolder toHolder = pageHolders.get(toPage);
            // direction is 1 when moving back to a lower page and 0 when moving forward; for
            // example, going from page 2 to page 1 gives 1.
            int direction = fromPage > toPage ? 1 : 0;
            if( (fromPage == 0 && toPage == 1 )
                    || (fromPage == 1 && toPage == 0)){
                flipping = true;
            }else{
                flipping = false;
            }
            if(fromHolder != null){
                if(fromHolder.titleView != null){
                    // Leaving page 0 for page 1: the bottom image flips out first, and the title
                    // flies out only when that flip ends, so the two play in sequence rather than
                    // together.
                    if(flipping && fromPage == 0){
                        //如果是翻转的话
                        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_guid_bottom_flip_out);
                        final int savedDirection = direction;
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                fromHolder.bottomView.setVisibility(View.INVISIBLE);
                                fromHolder.titleView.flyAnimation(0, 1, savedDirection);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        if(fromHolder.bottomView != null){
                            fromHolder.bottomView.setVisibility(View.VISIBLE);
                            fromHolder.bottomView.startAnimation(animation);
                        }
                        flipping = false;
                    }else{
                        fromHolder.titleView.flyAnimation(0, 1, direction);
                    }
                }
                if(fromHolder.button1View != null){
                    fromHolder.button1View.flyAnimation(1, 1, direction);
                }
                if(fromHolder.button2View != null){
                    fromHolder.button2View.flyAnimation(2, 1, direction);
                }
                if(fromHolder.floatButton1 != null){
                    fromHolder.floatButton1.stopWave();
                }
                if(fromHolder.floatButton2 != null){
                    fromHolder.floatButton2.stopWave();
                }
            }
            if(toHolder != null){
                if(toHolder.titleView != null){
                    toHolder.titleView.flyAnimation(0, 0, direction);
                    // Returning from page 1 to page 0: the title flies in at once and the bottom
                    // image flips in 300 ms later.
                    if(flipping && toPage == 0){
                        if(toHolder.bottomView != null){
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    final Animation animation = AnimationUtils.loadAnimation(ActProductGuide.this, R.anim.anim_guid_bottom_flip_in);
                                    toHolder.bottomView.setVisibility(View.VISIBLE);
                                    toHolder.bottomView.startAnimation(animation);
                                }
                            } , 300);

                        }
                        flipping = false;
                    }

                }
                if(toHolder.button1View != null){
                    toHolder.button1View.flyAnimation(1, 0, direction);
                }
                if(toHolder.button2View != null){
                    // The second button enters 168 ms after the first, giving a staggered
                    // entrance.
                    toHolder.button2View.flyAnimationWithDelay(2, 0, direction, 168);
                }
                if(toHolder.floatButton1 != null){
                    toHolder.floatButton1.stopWave();
                }
                if(toHolder.floatButton2 != null){
                    toHolder.floatButton2.stopWave();
                }
            }
        }
    }

    @Override
    public void onPageChanged(int page) {
        pageChanging = false;
        currentPage = page;
            PageHolder holder = pageHolders.get(page);
            if(holder != null){
                if(holder.floatButton1 != null){
                    holder.floatButton1.startWave();
                }
                if(holder.floatButton2 != null){
                    holder.floatButton2.startWave();
                }
            }
        // Page 0 shows only the next button. The last page (getCount() - 1, which is 3) shows the
        // previous button, and then the main button 336 ms later, once the 336 ms slides have
        // finished. Pages in between show previous and next.
        if(page == 0){
            // 8 is the value of View.GONE, so the previous button is hidden unless it is already
            // gone; hidePreButton itself acts only when the button is visible.
            if( 8 != preButton.getVisibility()){
                hidePreButton();
            }
            showNextButton();
            hideMainButton();
        }else if(pagerAdapter.getCount() - 1 == page){
            showPreButton();
            hideNextButton();
            mainButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showMainButton();
                }
            } , 336);
        }else{
            showPreButton();
            showNextButton();
            hideMainButton();
        }
        // At most one of these waves runs. The next button waves on page 0. On the last page the
        // main button waves after 672 ms, which is twice the 336 ms slide, so it starts after the
        // main button has slid in. Middle pages have neither wave.
        if(page == 0){
            nextButton.setNeedShowWave(true);
            nextButton.startWave();
            mainButton.stopWave();
        }else if(pagerAdapter.getCount() - 1 == page){
            nextButton.setNeedShowWave(false);
            nextButton.stopWave();
            mainButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainButton.startWave();
                }
            }, 672);
        }else{
            nextButton.setNeedShowWave(false);
            nextButton.stopWave();
            mainButton.stopWave();
        }
    }

    /**
     * Slides the button in from two of its own widths to the left over 336 ms. The visibility
     * check makes a repeated call do nothing while the button is already shown.
     */
    public void showPreButton(){
        if(preButton.getVisibility() != View.VISIBLE){
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF , -2f , TranslateAnimation.RELATIVE_TO_SELF , 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
            translateAnimation.setDuration(336);
            preButton.setVisibility(View.VISIBLE);
            preButton.startAnimation(translateAnimation);
        }
    }

    /**
     * Mirror of showPreButton: the button is marked invisible at once, and the slide to two widths
     * left plays as it leaves.
     */
    public void hidePreButton(){
        if(preButton.getVisibility() == View.VISIBLE){
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF , 0f , TranslateAnimation.RELATIVE_TO_SELF , -2f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
            translateAnimation.setDuration(336);
            preButton.setVisibility(View.INVISIBLE);
            preButton.startAnimation(translateAnimation);
        }
    }

    /**
     * The next and main buttons enter from two of their own widths to the right, the side opposite
     * the previous button.
     */
    public void showNextButton(){
        if(nextButton.getVisibility() != View.VISIBLE){
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF , 2f , TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
            translateAnimation.setDuration(336);
            nextButton.setVisibility(View.VISIBLE);
            nextButton.startAnimation(translateAnimation);
        }
    }

    public void hideNextButton(){
        if(nextButton.getVisibility() == View.VISIBLE){
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF , 0f , TranslateAnimation.RELATIVE_TO_SELF , 2f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
            translateAnimation.setDuration(336);
            nextButton.setVisibility(View.INVISIBLE);
            nextButton.startAnimation(translateAnimation);
        }
    }

    public void showMainButton(){
        if(mainButton.getVisibility() != View.VISIBLE){
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF , 2f , TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
            translateAnimation.setDuration(336);
            mainButton.setVisibility(View.VISIBLE);
            mainButton.startAnimation(translateAnimation);
        }
    }

    public void hideMainButton(){
        if(mainButton.getVisibility() == View.VISIBLE){
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF , 0f , TranslateAnimation.RELATIVE_TO_SELF , 2f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
            translateAnimation.setDuration(336);
            mainButton.setVisibility(View.INVISIBLE);
            mainButton.startAnimation(translateAnimation);
        }
    }

    /**
     * Every branch is ignored while pageChanging is true, so taps during a transition do nothing.
     * Float buttons map currentPage 1, 2 and 3 to index 0, 1 and 2 of their target arrays. For
     * example, on page 3 the left button opens ActSingleFreshes on tab 1, sub-tab 0, and the right
     * button opens ActSingleThemes on tab 1, sub-tab 1.
     */
    @Override
    public void onButtonClick(FloatButton button) {
        if(R.id.id_button_pre == button.getId() && !pageChanging){
            scrollLayout.scrollToPrevious();
        }else if(R.id.id_button_next == button.getId() && !pageChanging){
            scrollLayout.scrollToNext();
            // After a tap the next button stops waving; onPageChanged turns the wave back on only
            // for page 0.
            nextButton.setNeedShowWave(false);
            nextButton.stopWave();
        }else if(R.id.id_button_main == button.getId() && !pageChanging){
            goToMain(true);
        }else if(R.id.id_float_button_1 == button.getId() && !pageChanging){
            Intent intent = new Intent(this , leftGuideTargets[currentPage - 1]);
            if(1 == currentPage){
                intent.putExtra("_from", 2);
            }
            if(3 == currentPage){
                intent.putExtra("tab_index", 1);
                intent.putExtra("sub_tab_index" , 0);
            }
            // Page 2 opens ActNearbyUser for a result and logs GuideToAccost. Page 3 starts its
            // target normally. Page 1 opens ActFallInLove (with _from set to 2) for a result and
            // logs GuideToSightLover.
            if(2 == currentPage){
                CampusActivityManager.launchIntentForResult(this , intent ,0);
                StatisticManager.getInstance().onBegin(new SimpleStatisticModel("GuideToAccost"));
            }else if (3 == currentPage){
                CampusActivityManager.launchIntent(this , intent );
                StatisticManager.getInstance().onBegin(new SimpleStatisticModel("GuideToFresh"));
            }else {
                CampusActivityManager.launchIntentForResult(this , intent , 0);
                StatisticManager.getInstance().onBegin(new SimpleStatisticModel("GuideToSightLover"));
            }
        }else if(R.id.id_float_button_2 == button.getId() && !pageChanging){
            Intent intent = new Intent(this , rightGuideTargets[currentPage - 1]);
            if(3 == currentPage){
                intent.putExtra("tab_index", 1);
                intent.putExtra("sub_tab_index" , 1);
            }
            // Page 2 opens ActAddFriend for a result and logs GuideToAddFriend. Page 1 starts
            // ActAnonymousMain with from_temp_guide set and logs GuideToAnonymous. Page 3 starts
            // ActSingleThemes and logs GuideToThemes.
            if(2 == currentPage){
                CampusActivityManager.launchIntentForResult(this , intent ,0);
                StatisticManager.getInstance().onBegin(new SimpleStatisticModel("GuideToAddFriend"));
            }else if (1 == currentPage){
                intent.putExtra("from_temp_guide" , true);
                CampusActivityManager.launchIntent(this , intent);
                StatisticManager.getInstance().onBegin(new SimpleStatisticModel("GuideToAnonymous"));
            }else if (3 == currentPage){
                CampusActivityManager.launchIntent(this , intent );
                StatisticManager.getInstance().onBegin(new SimpleStatisticModel("GuideToThemes"));
            }else {
                CampusActivityManager.launchIntentForResult(this , intent , 0);
            }
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
                if(pendingIntent != null){
                    if (AccountManager.isLoggedIn()) {
                        CampusActivityManager.launchIntentForResult(this , pendingIntent, 0);
                        pendingIntent = null;
                    }else{
                        pendingIntent = null;
                    }
                }
				break;
		}
	}

    @Override
    public void onBackPressed() {
        finish();
    }
}
