/*
 * Shows the user's own groups, with a two-tab selector on top that switches between leagues and
 * groups. The chosen tab sets verify, which is sent as a query argument and picks the empty-list
 * text, and each tab change runs the query again. The first styling marks the normal tab as
 * active, using the same colours onTypeSelected sets for it.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.ui.adapter.GroupSearchAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.provider.ProviderUris;

public class GroupsControls extends AbstractControl implements CommdityTypeSelectedControl.OnSelectedListener {

    private LoadContentAdapter loadAdapter;
    private CommdityTypeSelectedControl typeSelector;
    private OnSearchGroupListener searchListener;
    private int verify = Group.LEAGUE_VERIFY_LEAGUE;

    public GroupsControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupsControls(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        // findViewById returns null if the layout has no such view; applyTabStyle then does
        // nothing and no tab events arrive.
        typeSelector = (CommdityTypeSelectedControl) findViewById(R.id.id_campus_tab_item);
        applyTabStyle();
    }

    private void applyTabStyle() {
        if (typeSelector != null) {
            typeSelector.setOnSelectedListener(this);
            typeSelector.setNormalDesc(R.string.league_full);
            typeSelector.setSpecialDesc(R.string.group_full);
            typeSelector.setNormalTextColor(Color.BLACK);
            typeSelector.setNormalTextSize(17);
            typeSelector.setSpecialTextColor(Color.parseColor("#878787"));
            typeSelector.setSpecialTextSize(17);
            typeSelector.setIndicatorHeight(4);
            typeSelector.setBackgroundResource(R.drawable.bg_group_tab_header);
            typeSelector.setIndicatorColor(Color.parseColor("#eec485"));
            typeSelector.setCenterDivierBackgroundResource(R.drawable.ic_group_tab_center_div);
        }
    }

    @Override
    public LoadContentAdapter getLoadContentAdapter() {
        if (loadAdapter == null) {
            loadAdapter = new GroupSearchAdapter(getContext());
        }
        return loadAdapter;
    }

    @Override
    public int getAsyncQueryToken() {
        return 2301;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ProviderUris.URI_MY_GROUPS;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_my_group_content_control;
    }

    /**
     * Clears the list itself instead of calling the base reset, so only these two arguments are
     * sent: "true" and the verify level, which is the league level by default.
     */
    @Override
    public void resetSelectionArgs() {
        selectionArgs.clear();
        selectionArgs.add("true");
        selectionArgs.add(String.valueOf(verify));
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        super.onCursorLoaded(cursor);
    }

    /**
     * Only the group level shows the no-groups text; any other level, including the default, shows
     * the no-leagues text.
     */
    @Override
    protected int getEmptyString() {
        return verify == Group.LEAGUE_VERIFY_GROUP ? R.string.str_no_data_group : R.string.str_no_data_league;
    }

    public void setVerify(int verify) {
        this.verify = verify;
    }

    /**
     * NORMAL is the league tab: it turns black, the other tab turns grey, and verify becomes
     * LEAGUE_VERIFY_LEAGUE, while the special tab sets LEAGUE_VERIFY_GROUP. Verify must be set
     * before startQuery so the new arguments use it.
     */
    @Override
    public boolean onTypeSelected(CommdityTypeSelectedControl.SelectedType selectedType) {
        boolean isEdit = selectedType == CommdityTypeSelectedControl.SelectedType.NORMAL;
        if(isEdit) {
            typeSelector.setNormalTextColor(Color.BLACK);
            typeSelector.setSpecialTextColor(Color.parseColor("#878787"));
        } else {
            typeSelector.setNormalTextColor(Color.parseColor("#878787"));
            typeSelector.setSpecialTextColor(Color.BLACK);
        }
        setVerify(isEdit ? Group.LEAGUE_VERIFY_LEAGUE : Group.LEAGUE_VERIFY_GROUP);
        startQuery();
        return true;
    }

    public void setOnSearchGroupListener(OnSearchGroupListener listener) {
        this.searchListener = listener;
    }

    public static interface OnSearchGroupListener {
    }
}
