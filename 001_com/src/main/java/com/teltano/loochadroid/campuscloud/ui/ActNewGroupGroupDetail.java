/*
 * Shows the details of a group through a NewGroupGroupDetailControl. It reads optional extras: a
 * cached group, a group id, a notice, an owner-invite flag and an add-position flag. These are
 * handed to the control before its views are built, and the control can open a location picker
 * straight away. The result differs by exit route. A plain finish returns the cached group when
 * there is one. The control's finish callback instead returns "need_close" set to "1".
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.ui.controls.NewGroupGroupDetailControl;
import com.teltano.mvp.presenter.content.BasePresenter;

@ActivityConfig(needLogin = true)
public class ActNewGroupGroupDetail extends ActSlidingBase implements NewGroupGroupDetailControl.OnFinishListener {
    protected NewGroupGroupDetailControl detailControl;
    private Notice notice;
    private CacheGroup cacheGroup;
    private String groupId;
    private boolean isOwnerInvite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.new_group_detail);
        Intent intent = getIntent();
        // Each extra is read only when present; absent ones leave the field null or false.
        if (intent.hasExtra("cache_group"))
            cacheGroup = (CacheGroup) intent.getSerializableExtra("cache_group");
        if (intent.hasExtra("group_Id"))
            groupId = intent.getStringExtra("group_Id");
		if (intent.hasExtra("notice"))
			notice = (Notice) intent.getSerializableExtra("notice");
		if (intent.hasExtra("is_owner_invate"))
			isOwnerInvite = intent.getBooleanExtra("is_owner_invate", false);

        // Reads "add_position" with a default of false, so no presence check is needed.
        boolean showPosition = getIntent().getBooleanExtra("add_position", false);
        detailControl = new NewGroupGroupDetailControl(this);
        // Every setter runs before initViews, so the values are in place when the control builds
        // its views.
        detailControl.setCacheGroup(cacheGroup);
        detailControl.setGroupId(groupId);
		detailControl.setNotice(notice);
		detailControl.setIsOwnerInvite(isOwnerInvite);
        detailControl.setOnActivityFinishListener(this);
        detailControl.initViews(this);
        setBody(detailControl);
        // The picker opens only after the control is set as the body.
        if (showPosition) {
            detailControl.openLocationPicker();
        }
        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(detailControl.getPresenter());
    }

    @Override
    public String getPageId() {
        return "P_15_11";
    }

    @Override
    public void finish() {
        // Without a cached group, no result is set and the caller gets whatever result was set
        // before.
        if (this.cacheGroup != null) {
            Intent intent = new Intent();
            intent.putExtra("cache_group", this.cacheGroup);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * Calls super.finish() directly, skipping the override above, so the "need_close" result is
     * not replaced by the cached-group result.
     */
    @Override
    public void onFinish(boolean isSuccess) {
        Intent intent = new Intent();
        intent.putExtra("need_close", "1");
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
