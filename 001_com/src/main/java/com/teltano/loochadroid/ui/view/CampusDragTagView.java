/*
 * Lets the user arrange home menu entries as tags in a selected list and a candidate list, and
 * saves the result on leaving. Menus arrive through setData from HomeMenuPresenter4 and are split
 * by flag. Tapping a candidate moves it to the end of the selected list, the move callback of a
 * selected tag sends it back, and completeButton toggles whether selected tags show their cross.
 * Any move sets the selected layout's moved flag; onBackPressed then calls saveOrder, which hands
 * the new order to the presenter.
 */
package com.teltano.loochadroid.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheHomeMenu;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MenuListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.HomeMenuPresenter4;
import com.teltano.loochadroid.campuscloud.mvp.view.HomeMenuView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.MessageEvent;
import com.teltano.loochadroid.ui.controls.download.TagContainerLayout;
import com.teltano.loochadroid.ui.controls.download.TagView;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.ArrayList;
import java.util.List;

public class CampusDragTagView extends BaseLayout<MenuListPresenter<HomeMenuView>> implements View.OnClickListener, HomeMenuView {

    TagContainerLayout selectedLayout, candidateLayout;
    TextView completeButton;
    List<TagContainerLayout.TagItem> selectedTags, candidateTags;
    RelativeLayout coverLayout;

    public CampusDragTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CampusDragTagView(Context context) {
        super(context);
        init(context);
    }

    /**
     * defStyle is ignored; this delegates to the two-argument constructor.
     */
    public CampusDragTagView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    void init(Context context) {
        selectedTags = new ArrayList<>();
        candidateTags = new ArrayList<>();
        LayoutInflater.from(context).inflate(R.layout.layout_drag_tag_view, this);
        selectedLayout = (TagContainerLayout) findViewById(R.id.id_drag_tag_list_1);
        candidateLayout = (TagContainerLayout) findViewById(R.id.id_drag_tag_list_2);
        completeButton = (TextView) findViewById(R.id.id_add_complete);
        completeButton.setOnClickListener(this);
        coverLayout = (RelativeLayout) findViewById(R.id.id_cover);
        selectedLayout.setCover(coverLayout);
        // In the selected list, a click opens that tab and leaves, the cross callback switches to
        // the complete state, and the move callback sends the tag to the candidate list.
        selectedLayout.setOnTagClickListener(new TagView.TagClickListener() {
            @Override
            public void onItemClick(int position, TagContainerLayout.TagItem item) {
                openTabAndExit(position, item);
            }

            @Override
            public void onItemCross(int position, TagContainerLayout.TagItem item) {
                showCompleteState();
            }

            @Override
            public void onItemMove(int position) {
                StatisticsAgentUtil.onEvent(getContext(), "E_13_2");
                moveToCandidate(position);
            }
        });
        // In the candidate list only clicks do anything: they move the tag into the selected list.
        candidateLayout.setOnTagClickListener(new TagView.TagClickListener() {
            @Override
            public void onItemClick(int position, TagContainerLayout.TagItem item) {
                moveToSelected(position, item);
            }

            @Override
            public void onItemCross(int position, TagContainerLayout.TagItem item) {

            }

            @Override
            public void onItemMove(int position) {

            }
        });
        setPresenter(new HomeMenuPresenter4());
    }

    /**
     * Flag 0 marks a selected menu and any other flag a candidate; each list keeps the input
     * order. datas must not be null.
     */
    public void setTags(List<CacheHomeMenu> datas) {
        selectedTags.clear();
        candidateTags.clear();
        for (CacheHomeMenu menu : datas) {
            if (menu.flag == 0) {
                selectedTags.add(menu);
            } else {
                candidateTags.add(menu);
            }
        }
        selectedLayout.setTags(selectedTags);
        candidateLayout.setTags(candidateTags);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_add_complete:
                // The button's tag holds the label of the state it shows. While it holds the
                // manage label a click switches to complete; otherwise, including before any tag
                // is set, it switches to manage.
                if (TextUtils.equals((String) v.getTag(), getResources().getString(R.string.str_manage))) {
                    showCompleteState();
                } else {
                    showManageState();
                }
                break;
        }
    }

    /**
     * Hides the crosses on selected tags. The tags are read, removed and set again so each one is
     * rebuilt with the new cross setting.
     */
    private void showManageState() {
        completeButton.setText(getResources().getText(R.string.str_manage));
        completeButton.setTag(getResources().getText(R.string.str_manage));
        selectedLayout.setEnableCross(false);
        List<TagContainerLayout.TagItem> selectedList = selectedLayout.getTags();
        selectedLayout.removeAllTags();
        selectedLayout.setTags(selectedList);
    }

    private void showCompleteState() {
        completeButton.setText(getResources().getText(R.string.complete));
        completeButton.setTag(getResources().getText(R.string.complete));
        selectedLayout.setEnableCross(true);
        List<TagContainerLayout.TagItem> selectedList = selectedLayout.getTags();
        selectedLayout.removeAllTags();
        selectedLayout.setTags(selectedList);
    }

    private void moveToCandidate(int position) {
        // The item is read before removeTag because position indexes the selected list; setMoved
        // makes saveOrder store the change.
        TagContainerLayout.TagItem item = selectedLayout.getTags().get(position);
        selectedLayout.setMoved(true);
        selectedLayout.removeTag(position);
        candidateLayout.addTag(item);
    }

    private void moveToSelected(int position, TagContainerLayout.TagItem item) {
        StatisticsAgentUtil.onEvent(getContext(), "E_13_3");
        // Adds the tag to the end of the selected list and marks the order as changed for
        // saveOrder.
        selectedLayout.addTag(item);
        selectedLayout.setMoved(true);
        candidateLayout.removeTag(position);
    }

    private void openTabAndExit(int position, TagContainerLayout.TagItem item) {
        // Posts the tag's position in the selected list under "event_click_tab"; the context must
        // be an Activity for the back press that follows.
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent("event_click_tab", position));
        ((Activity) getContext()).onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // Saves before the base class handles back, so a changed order is stored on leaving.
        saveOrder();
        return super.onBackPressed();
    }

    public void saveOrder() {
        // Does nothing unless a tag was moved. Selected tags get flag 0 and user_order counting
        // from 1 in display order; candidates get flag -1 and user_order 0. Selected [A, B] with
        // candidate [C] gives A=1, B=2, C=0. Only id, flag and user_order are set on each new
        // CacheHomeMenu.
        if (selectedLayout.getMoved()) {
            StatisticsAgentUtil.onEvent(getContext(), "E_13_1");
            List<TagContainerLayout.TagItem> selectedList = selectedLayout.getTags();
            List<TagContainerLayout.TagItem> candidateList = candidateLayout.getTags();
            List<CacheHomeMenu> menus = new ArrayList<>();
            CacheHomeMenu menu;
            int turn = 1;
            for (TagContainerLayout.TagItem item : selectedList) {
                menu = new CacheHomeMenu();
                menu.flag = 0;
                menu.id = ConvertUtil.stringToLong(item.getId());
                menu.user_order = turn++;
                menus.add(menu);
            }
            for (TagContainerLayout.TagItem item : candidateList) {
                menu = new CacheHomeMenu();
                menu.flag = -1;
                menu.id = ConvertUtil.stringToLong(item.getId());
                menu.user_order = 0;
                menus.add(menu);
            }
            getPresenter().showMenus(menus);
        }
    }

    @Override
    public void setData(List<CacheHomeMenu> datas) {
        setTags(datas);
    }

}
