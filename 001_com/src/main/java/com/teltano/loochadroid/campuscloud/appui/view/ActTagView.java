/*
 * Hosts a draggable tag view on its own page. onCreate hides the frame's head, inflates the tag
 * container, wires the back button, attaches the tag view's presenter under a new page presenter,
 * and may show a guide dialog. Pressing back stores the current tag order before the page closes.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.ui.view.CampusDragTagView;
import com.teltano.loochadroid.ui.view.CustomPureDialog;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.mvp.presenter.content.BasePresenter;

public class ActTagView extends ActSlidingBase implements View.OnClickListener{
    CampusDragTagView tagView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareWindow();
        setBodyLayout(R.layout.layout_tag_view_container);
        tagView = (CampusDragTagView) findViewById(R.id.id_tags);
        findViewById(R.id.id_back).setOnClickListener(this);
        // The page presenter is set first so that getPresenter() on the next line returns it when
        // the tag view's presenter is attached as a child.
        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(tagView.getPresenter());
        showTagGuide();
    }

    /** The page brings its own back button, so the frame's head is not shown. */
    private void prepareWindow() {
        hideHead();
    }

    @Override
    public String getPageId() {
        return "P_13_19";
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_back:
                // The order is saved before finish() so the dragged order is written while the tag
                // view is still in place.
                tagView.saveOrder();
                finish();
                break;
        }
    }

    // Shows the guide dialog only the first time the page is opened
    private void showTagGuide(){
        if(!Boolean.valueOf(ApplicationUtil.getLoochaBoolean(this, "show_tag_guide"))) {
            // The flag is written before the dialog is built, so the guide stays a one-time event
            // even if the user leaves without dismissing it.
            ApplicationUtil.setLoochaBoolean(this, "show_tag_guide", true);
            CampusTagGuideView campusTagGuideView = new CampusTagGuideView(this);
            final CustomPureDialog dialog = new CustomPureDialog.Builder(this).addContent(campusTagGuideView).create();
            // The dialog is final so this listener can reach it; a tap anywhere on the guide view
            // closes it.
            campusTagGuideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            if (!dialog.isShowing()) {
                dialog.show();
            }

        }
    }
}
