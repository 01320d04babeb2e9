/*
 * Shows the home page of a top-ten campus activity: a pull-to-refresh list under a header with a
 * logo and action buttons, plus a zone picker that takes the list's place when opened. Loads run
 * through the base class's async update on ProviderUris.TOP_TEN_HOME. resetSelectionArgs builds
 * the query from refreshFlag, activityId and the last result, and onUpdateResult merges each
 * TelecomUsers page into currentUsers. The header buttons read currentUsers or the id fields to
 * build the intents they launch. Picking a zone stores its id, drops currentUsers and starts a
 * fresh "0" load. The context must be an ActCampusTopTenHome, because toggleZoneList casts to it
 * without a check.
 */
package com.teltano.loochadroid.college.ui.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusActivityLink;
import com.teltano.loochadroid.campuscloud.appui.ActCampusClassGroupSpace;
import com.teltano.loochadroid.college.ui.ActCampusTopTenHome;
import com.teltano.loochadroid.college.ui.ActCampusTopTenParticipant;
import com.teltano.loochadroid.college.ui.ActCampusTopTenSignUp;
import com.teltano.loochadroid.college.ui.ActCampusTopTenVote;
import com.teltano.loochadroid.campuscloud.ui.adapter.AdapterTemplate;
import com.teltano.loochadroid.model.server.campus.ActivityInfo;
import com.teltano.loochadroid.model.server.campus.TelecomUsers;
import com.teltano.loochadroid.provider.ProviderUris;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.ui.controls.AbstractControlPullToRefresh;
import com.teltano.loochadroid.ui.controls.download.BigLoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ReturnBarHelper;
import com.teltano.loochadroid.utils.IdParser;

public class CampusTopTenControl extends AbstractControlPullToRefresh  implements AdapterView.OnItemClickListener{
	private AdapterTemplate adapter;
	private String activityId;
	/**
	 * Holds the merged result of every page loaded so far; it is null before the first result,
	 * after a zone pick, and when a merge yields nothing.
	 */
	private TelecomUsers currentUsers;
	private TextView zoneSwitch;
	private TextView zoneName;
	private ImageView zoneSwitchIcon;
	private CampusTopTenZones zoneList;
	/**
	 * Set to true while the zone picker is shown in place of the list.
	 */
	private boolean expanded = false;
	private BigLoadableImageView logoImage;
	private View headView;
	private String activityGroupId;
	private ReturnBarHelper returnBar;

	public CampusTopTenControl(Context context) {
		super(context);
	}

	public CampusTopTenControl(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
	}

	@Override
	public void initViews(Context context) {
		super.initViews(context);
		zoneSwitch = (TextView) findViewById(R.id.id_top_ten_zone_switch);
		zoneName = (TextView)findViewById(R.id.id_top_ten_zone_name);
		zoneSwitchIcon = (ImageView)findViewById(R.id.id_top_ten_zone_switch_icon);
		zoneList = (CampusTopTenZones) findViewById(R.id.id_top_ten_zone_control);
		// The zone control is set up with this control's context, and its picks come back to
		// onItemClick.
		zoneList.initViews(getContext());
		zoneList.setItemClickListener(this);
		zoneSwitch.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				toggleZoneList(false);
			}
		});
	}
	
	/**
	 * With force false this flips between list and picker; with force true it always opens the
	 * picker, even if it is already open. The bottom bar is made INVISIBLE rather than GONE, so it
	 * keeps its layout space.
	 */
	private void toggleZoneList(boolean force){
		if(expanded && !force){
			expanded = false;
            ((ActCampusTopTenHome)getContext()).setBottomBarVisibility(View.VISIBLE);
			this.pullToRefreshList.setVisibility(View.VISIBLE);
			this.zoneSwitchIcon.setImageResource(R.drawable.ic_top_ten_expand);
			this.zoneList.setVisibility(View.GONE);
			this.zoneList.hideZones();
		}else{
			expanded = true;
            ((ActCampusTopTenHome)getContext()).setBottomBarVisibility(View.INVISIBLE);
			this.zoneSwitchIcon.setImageResource(R.drawable.ic_top_ten_close);
			this.pullToRefreshList.setVisibility(View.GONE);
			this.zoneList.setVisibility(View.VISIBLE);
			this.zoneList.showZones();
		}
	}

	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		return null;
	}
	
	
	
	@Override
	protected void bindAdapter() {
		// The adapter is built once and reused on later binds, so template info set on a first
		// page stays in place.
		if(adapter == null){
			adapter = new AdapterTemplate(getContext());
		}
		this.listView.setAdapter(adapter);
	}
	
	@Override
	public int getInflateLayout() {
		return R.layout.layout_top_ten_home_view;
	}

	@Override
	protected Mode getMode() {
		// Pull gestures are off; reloads come from zone picks and startUpdate calls.
		return Mode.DISABLED;
	}

	@Override
	protected boolean usesContentResolver() {
		return false;
	}

	@Override
	public int getAsyncQueryToken() {
		return 0;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return null;
	}

	@Override
	protected int getAsyncUpdateToken() {
		// This token differs from the 1342 and 1343 used by the vote and search controls in this
		// package.
		return 1341;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return ProviderUris.TOP_TEN_HOME;
	}

	@Override
	public void resetSelectionArgs() {
		this.selectionArgs.clear();
		// The arguments are always three, in order: cursor, activity id, null. For example, flag
		// "0" gives ["0", activityId, null], while a later load after data has arrived gives
		// [currentUsers.getBefore(), activityId, null].
		if("0".equals(refreshFlag) || currentUsers == null){
			this.selectionArgs.add(refreshFlag);
			this.selectionArgs.add(activityId);
		}else{
			this.selectionArgs.add(currentUsers.getBefore());
			this.selectionArgs.add(activityId);
		}
		// the processor's type: empty, its default
		this.selectionArgs.add(null);
	}

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
	public View getHeadView(){
		// The header is inflated once. onUpdateResult loads the logo into logoImage on the first
		// page, so this must run before that result arrives.
		if(headView == null){
			headView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_top_ten_header, null);
			logoImage = (BigLoadableImageView) headView.findViewById(R.id.id_campus_activity_logo);
			logoImage.setOnClickListener(CampusTopTenControl.this);
		}
		return headView;
	}

	@Override
	public void onClick(View v) {
		// Both the logo and the detail button open the detail page; any other id goes to the base
		// class.
		if(v.getId() == R.id.id_campus_activity_logo){
			this.openDetail();
		}else if(v.getId() == R.id.id_top_ten_header_btn_apply){
			this.openSignUp();
		}else if(v.getId() == R.id.id_top_ten_header_btn_comment){
			this.openComments();
		}else if(v.getId() == R.id.id_top_ten_header_btn_detail){
			this.openDetail();
		}else if(v.getId() == R.id.id_top_ten_header_btn_vote){
			this.openVote();
		}else if(v.getId() == R.id.id_top_ten_header_btn_player){
			this.openParticipants();
		}else if(v.getId() == R.id.id_top_ten_header_btn_result){
			this.openResult();
		}else{
			super.onClick(v);
		}
	}

	/**
	 * Merges the new page into currentUsers, and the first page ("0") starts the list over.
	 * The adapter is notified for every result, including ones that are not TelecomUsers.
	 */
	@Override
	protected void onUpdateResult(Object result ){
		super.onUpdateResult(result);
		if(result instanceof TelecomUsers){
			currentUsers = mergeCollections(currentUsers, (TelecomUsers)result,refreshFlag.equals(String.valueOf(0)));
            // When the newest page carries a non-empty comment count or state, it overwrites the
            // merged value, so the latest server figures win.
            if (result != null && !TextUtils.isEmpty(((TelecomUsers) result).getComment_count())) {
                String commentCount = ((TelecomUsers) result).getComment_count();
                currentUsers.setComment_count(commentCount);
            }
            if (result != null && !TextUtils.isEmpty(((TelecomUsers) result).getState())) {
                String state = ((TelecomUsers) result).getState();
                currentUsers.setState(state);
            }

            // When the merge yields nothing, the picker is forced open so the user can choose
            // another zone.
            if(currentUsers == null){
				dataLoaded = false;
				this.toggleZoneList(true);
			}else{
				dataLoaded = true;
				// The ids come from the response, so later requests and intents use the ids the
				// server reported.
				this.activityId = currentUsers.getActivity_id();
				this.activityGroupId = currentUsers.getActivity_group_id();
				fillAdapter(currentUsers, adapter);
                if(currentUsers != null && "0".equals(refreshFlag)){
                    adapter.setTemplateInfo(currentUsers.getActivity_id(), currentUsers.getActivity_group_id(), IdParser.toInt(currentUsers.getLevel()), ActivityInfo.TEMPLATE_TOP_TEN);
                }

				// Header logo, zone name, button flags and the all-loaded check run only for the
				// first page.
				if(currentUsers != null && refreshFlag.equals(String.valueOf(0))){
					// The state is parsed once and drives which header buttons ActCampusTopTenHome
					// enables.
					int state = IdParser.toInt(currentUsers.getState());
					logoImage.loadImage(currentUsers.getAd_pic());
					this.setTopTenZone(currentUsers.getArea_name());
					// When the server marks the list as complete ("true"), the pull mode is
					// updated.
					if(String.valueOf(true).equals(currentUsers.getAll())){
						this.updatePullMode();
					}
					if(getContext() instanceof ActCampusTopTenHome){
						((ActCampusTopTenHome)getContext()).setButtonFlags(state);
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void setTopTenZone(String areaName) {
		// A null or empty name blanks the label, so the previous zone's name does not remain.
		if(!TextUtils.isEmpty(areaName)){
			this.zoneName.setText(areaName);
		}else{
			this.zoneName.setText("");
		}
	}

    @Override
    protected int getDividerHeight() {
        return 5;
    }

    /**
     * Runs only after data has loaded, and it is started for a result with request code 2000.
     */
    private void openSignUp(){
		if(currentUsers != null){
			Intent intent = new Intent(this.getContext(),ActCampusTopTenSignUp.class);
			intent.putExtra("_activities_info",currentUsers.getActivity_id());
			CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 2000);
		}
	}
	
	private void openVote(){
		if(currentUsers != null){
			Intent intent = new Intent(this.getContext(),ActCampusTopTenVote.class);
            intent.putExtra("lottery_pic", currentUsers.getLottery_pic());
            intent.putExtra("_activities_info",currentUsers.getActivity_id());
			intent.putExtra("level",currentUsers.getLevel());
			intent.putExtra("group_Id", currentUsers.getActivity_group_id());
            intent.putExtra("comment_count", currentUsers.getComment_count());
            // The state is passed as an int parsed from the server's string.
            intent.putExtra("state", IdParser.toInt(currentUsers.getState()));
			CampusActivityManager.launchIntent(getContext(), intent);
		}
	}

	private void openComments() {
		if (currentUsers != null) {
			Intent intent = new Intent(getContext(), ActCampusClassGroupSpace.class);
			intent.putExtra("space_title",getResources().getString(R.string.str_young_title));
			intent.putExtra("group_Id", currentUsers.getActivity_group_id());
            intent.putExtra("title",getContext().getString(R.string.str_campus_publish_comment_title));
            intent.putExtra("sub_title",getContext().getString(R.string.campus_young_comment));
			CampusActivityManager.launchIntent(getContext(),intent);
		}
	}
	
	/**
	 * Reads the id fields rather than currentUsers, so it does not wait for a load; it sends
	 * whatever ids are set at that moment.
	 */
	private void openParticipants(){
		Intent intent = new Intent(this.getContext(),ActCampusTopTenParticipant.class);
		intent.putExtra("_activities_info",activityId);
		intent.putExtra("userId", AccountManager.getUserId());
		intent.putExtra("group_Id",activityGroupId);
		getContext().startActivity(intent);
	}
	
	/**
	 * This and openDetail build the same link info, type "0", and differ only in link type and in
	 * the detail title.
	 */
	private void openResult(){
		Intent intent = new Intent(getContext(), ActCampusActivityLink.class);
		com.teltano.loochadroid.college.model.ActivityLinkInfo info = new com.teltano.loochadroid.college.model.ActivityLinkInfo();
		info.setActivityId(activityId);
		info.setType("0");
		intent.putExtra("_activities_info", info);
		intent.putExtra("intent_link_type", ActCampusActivityLink.LinkType.RESULT);
		getContext().startActivity(intent);
	}

    private void openDetail() {
        Intent intent = new Intent(getContext(), ActCampusActivityLink.class);
        com.teltano.loochadroid.college.model.ActivityLinkInfo info = new com.teltano.loochadroid.college.model.ActivityLinkInfo();
        info.setActivityId(activityId);
        info.setType("0");
        intent.putExtra("_activities_info", info);
        intent.putExtra("title", this.getContext().getString(R.string.top_ten_desc));
        intent.putExtra("intent_link_type", ActCampusActivityLink.LinkType.DETAIL);
        getContext().startActivity(intent);
    }

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i,
			long id) {
		// The item id is taken as the zone's activity id. If id 17 is picked while activityId is
		// "17", the data is not reloaded and only the picker closes. A new id clears currentUsers
		// so the next merge starts empty.
		if(activityId == null || !activityId.equals(String.valueOf(id))){
			activityId = String.valueOf(id); 
			currentUsers = null;
			startUpdate("0");
		}
		this.toggleZoneList(false);
	}
	
	public TelecomUsers getCurrentTelecomUsers(){
		return this.currentUsers;
	}
	
	/**
	 * Replaces the base that the next page is merged into.
	 */
	public void setCurrentTelecomUsers(TelecomUsers users){
		this.currentUsers = users;
	}

    /**
     * The bar shows while the list is scrolled away from its top.
     */
    public void setReturnBar(View topRightBar) {
        returnBar = new ReturnBarHelper();
        returnBar.attach(listView, topRightBar);
    }
}
