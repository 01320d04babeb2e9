package com.teltano.loochadroid.college.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.teltano.loochadroid.campuscloud.appui.view.WaterFallView;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTitledHead;
import com.teltano.loochadroid.utils.ConvertUtil;

/**
 * The page of an info area (a message type of the type select page, the code being the
 * waterfall's page type: pictures, music, voice, video, the info kinds ...): its title over the
 * campus waterfall of that type.
 */
public class CampusInfoFragment extends BaseFragment {

    private String infoCode;
    private String title;
    private CampusTitledHead head;
    private WaterFallView waterFallView;

    public void setInfoCode(String infoCode) {
        this.infoCode = infoCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfoCode() {
        return infoCode;
    }

    @Override
    protected View createHeadView() {
        if (head == null) {
            head = new CampusTitledHead(getActivity());
            head.initView();
            head.setTitle(title == null ? "" : title);
            bindBackView(head.getHeadHomeView());
        }
        return head;
    }

    @Override
    protected void initContent() {
        if (waterFallView == null) {
            // the waterfall reads its page type and origin from the screen's intent
            Intent intent = getActivity().getIntent();
            if (!intent.hasExtra("type")) {
                intent.putExtra("type", ConvertUtil.stringToInt(infoCode, 0));
            }
            if (!intent.hasExtra("home")) {
                intent.putExtra("home", false);
            }
            waterFallView = new WaterFallView(getActivity());
            waterFallView.setWaterFallClickType(1);
            setBodyView(waterFallView);
            waterFallView.getPresenter().initUIData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (waterFallView != null) {
            waterFallView.getPresenter().onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (waterFallView != null) {
            waterFallView.getPresenter().onPause();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (waterFallView != null) {
            waterFallView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        if (waterFallView != null) {
            waterFallView.getPresenter().onDestroy();
        }
        super.onDestroy();
    }
}
