/*
 * Runs a four-tab live screen. Checking a radio button fetches or builds that tab's page, swaps it
 * into the body container and sets the screen title from the page. Pages are built on first
 * selection and cached by the tab's view id, so each cached page gets onStart once and onResume on
 * every selection. The activity passes its own resume and pause to the visible page only, while
 * stop and destroy reach every cached page. The camera button opens a recommend dialog.
 */
package com.teltano.loochadroid.live.mvp.view.impl;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.mvp.presenter.CampusLiveMainPresenter;
import com.teltano.loochadroid.live.mvp.view.CampusLiveMainView;
import com.teltano.loochadroid.ui.view.BaseLayout;

import java.util.HashMap;

public class ActCampusLiveMain extends ActSlidingBase<CampusLiveMainPresenter<CampusLiveMainView>> implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,CampusLiveMainView{

    // Supplies the title resource shown for a tab's page.
    public interface PageTitled{
        int getPageTitle();
    }

    RelativeLayout contentContainer;

    RadioGroup tabGroup;
    RadioButton tab1;
	RadioButton tab2;
	RadioButton tab3;
	RadioButton tab4;
	ImageView cameraButton;


    /**
     * Keyed by the checked radio button's view id. Entries are never removed, so a page object is
     * reused each time its tab is selected again.
     */
    HashMap<Integer,BaseLayout> layoutCache;
    BaseLayout currentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_campus_live_main);
        initViews();

        setPresenter(new com.teltano.loochadroid.live.mvp.presenter.impl.CampusLiveMainPresenterImpl());
        // Runs after initViews has registered the listener, so this check fires onCheckedChanged
        // and shows the first tab's page at startup.
        tabGroup.check(R.id.id_live_main_tab_1);
    }

    public void initViews() {
        contentContainer = (RelativeLayout) findViewById(R.id.id_live_main_body);
        tabGroup = (RadioGroup)findViewById(R.id.id_live_main_tab_group);
        tab1 = (RadioButton) findViewById(R.id.id_live_main_tab_1);
        tab2 = (RadioButton) findViewById(R.id.id_live_main_tab_2);
        tab3 = (RadioButton) findViewById(R.id.id_live_main_tab_3);
        tab4 = (RadioButton) findViewById(R.id.id_live_main_tab_4);
        cameraButton = (ImageView) findViewById(R.id.id_live_main_camera_btn);
        layoutCache = new HashMap<>();

        tabGroup.setOnCheckedChangeListener(this);
        cameraButton.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        BaseLayout layout = getOrCreateLayout(checkedId);
        switchLayout(layout);
        // Must follow getOrCreateLayout, because updateTitle reads the page back from layoutCache.
        // Each page reached here is cast to PageTitled, so it must implement that interface.
        updateTitle(checkedId);
    }

    public void switchLayout(BaseLayout layout){
        removeAllLayouts();
        // A reused page keeps the parameters it was given when first added, so full-size
        // parameters are created only on its first display.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        if (layoutParams == null){
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(layoutParams);
        }
        currentLayout = layout;
        contentContainer.addView(currentLayout);
    }

    public void removeAllLayouts(){
        // Each detached child gets onPause, so the outgoing page is paused before the new page is
        // added and resumed.
        for(int i = 0;i < contentContainer.getChildCount();i++){
            BaseLayout child = (BaseLayout) contentContainer.getChildAt(i);
            contentContainer.removeView(child);
            child.onPause();
        }
    }

    public BaseLayout getOrCreateLayout(int layoutId){
        BaseLayout layout = layoutCache.get(layoutId);
        if(null == layout ){
            switch (layoutId){
                case R.id.id_live_main_tab_1:
                    layout = new CampusLiveRecommendView(this);
                    break;
                case R.id.id_live_main_tab_2:
                    layout = new LiveNewView(this);
                    break;
                case R.id.id_live_main_tab_3:
                    layout = new CampusLiveAttentionView(this);
                    break;
                case R.id.id_live_main_tab_4:
                    layout = new LiveMineView(this);
                    break;
            }
            // A new page gets onStart once, here. The onResume below runs on every selection,
            // whether the page was just built or came from the cache.
            layoutCache.put(layoutId,layout);
            layout.onStart();
        }
        layout.onResume();
        return layout;
    }

    public void updateTitle(int layoutId){
        PageTitled pageTitled = (PageTitled) layoutCache.get(layoutId);
        setTitleResource(pageTitled.getPageTitle());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_live_main_camera_btn:
                RecommendLiveDialog recommendLiveDialog = new RecommendLiveDialog(this);
                recommendLiveDialog.show();
                break;
        }
    }

    @Override
    protected void onResume() {
        // Only the visible page is resumed. Hidden cached pages were paused when they were swapped
        // out and stay paused.
        if(currentLayout != null){
            currentLayout.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if(currentLayout != null){
            currentLayout.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        for(BaseLayout layout : layoutCache.values()){
            // The visible page is paused before being stopped, so every page reaches onStop from a
            // paused state. Hidden pages were already paused when their tab was left.
            if(layout == currentLayout){
                layout.onPause();
            }
            layout.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Same pause-then-stop order as onStop, followed by onDestroy for each cached page before
        // the activity itself is destroyed.
        for(BaseLayout layout : layoutCache.values()){
            if(layout == currentLayout){
                layout.onPause();
            }
            layout.onStop();
            layout.onDestroy();
        }
        super.onDestroy();
    }
}
