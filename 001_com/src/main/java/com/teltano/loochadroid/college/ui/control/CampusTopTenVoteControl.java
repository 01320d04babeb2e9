/*
 * Shows the vote list for one top-ten activity, with a header logo and the same action buttons as
 * the home control. setActivityInfo must be called before the adapter is bound and the header
 * inflated: bindAdapter passes the ids and level to TopTenVoteAdapter only when it first builds
 * it, and getHeadView loads adPic only when it first inflates. Pages from
 * ProviderUris.TOP_TEN_VOTE are merged into currentUsers. Vote counts changed by the adapter come
 * back through updateVoteCount, which patches the matching user and redraws.
 */
package com.teltano.loochadroid.college.ui.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusActivityLink;
import com.teltano.loochadroid.campuscloud.appui.ActCampusClassGroupSpace;
import com.teltano.loochadroid.college.ui.ActCampusTopTenParticipant;
import com.teltano.loochadroid.college.ui.ActCampusTopTenSignUp;
import com.teltano.loochadroid.college.ui.ActCampusTopTenVote;
import com.teltano.loochadroid.college.ui.adapter.TopTenVoteAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.teltano.loochadroid.model.server.campus.TelecomUser;
import com.teltano.loochadroid.model.server.campus.TelecomUsers;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.ui.controls.AbstractControlPullToRefresh;
import com.teltano.loochadroid.ui.controls.helper.VoteHelper;
import com.teltano.loochadroid.ui.controls.download.BigLoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ReturnBarHelper;

public class CampusTopTenVoteControl extends AbstractControlPullToRefresh implements VoteHelper.VoteCountListener {
	private TopTenVoteAdapter voteAdapter;
	private String activityId;
	private String activityGroupId;
	private String adPic;
	private TelecomUsers currentUsers;
    private View headView;
    private BigLoadableImageView logoImage;
    private ReturnBarHelper returnBar;
    /**
     * Passed to the vote adapter once, when the adapter is created.
     */
    private int activityLevel;

	public CampusTopTenVoteControl(Context context) {
		super(context);
	}

	public CampusTopTenVoteControl(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
	}

	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		return null;
	}

	@Override
	public void initViews(Context context) {
		super.initViews(context);
	    // Only the top padding is cleared; the other three sides keep their current values.
	    listView.setPadding(listView.getPaddingLeft(), 0,
				listView.getPaddingRight(), listView.getPaddingBottom());
	}

	@Override
	protected void bindAdapter() {
		super.bindAdapter();
		// The vote adapter is set after the base bind, so it is the adapter the list ends up with.
		// Its activity info is set only here, so later setActivityInfo calls do not reach it.
		if (voteAdapter == null) {
			voteAdapter = new TopTenVoteAdapter(getContext());
			voteAdapter.setVoteListener(this);
			voteAdapter.setActivityInfo(this.activityId, this.activityGroupId, activityLevel);
		}
		this.listView.setAdapter(voteAdapter);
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
	protected Mode getMode(){
		return Mode.DISABLED;
	}

	@Override
	protected boolean usesContentResolver() {
		return false;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 1342;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return ProviderUris.TOP_TEN_VOTE;
	}

    @Override
    public View getHeadView() {
        if(headView == null){
            headView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_top_ten_vote_header, null);
            logoImage = (BigLoadableImageView) headView.findViewById(R.id.id_campus_activity_logo);
            logoImage.setOnClickListener(CampusTopTenVoteControl.this);
            // The logo is loaded once, at inflation, from the adPic stored by setActivityInfo.
            logoImage.loadImage(adPic);
        }
        return headView;
    }

	@Override
	public void updateVoteCount(final String activityId,final  String userId,final String voteCount) {
		// Finds the first user whose activity_user_id equals userId and stores the new count. For
		// example, userId "42" with voteCount "10" sets that user's count to "10". The list is
		// redrawn even if no user matches.
		if (currentUsers != null && currentUsers.getList() != null){
			for (TelecomUser user: currentUsers.getList()) {
				if (user.getActivity_user_id().equals(userId)) {
					user.setVote_count(voteCount);
					break;
				}
			}
		}
		if (null != voteAdapter){
			voteAdapter.notifyDataSetChanged();
		}
	}

    @Override
	public void onClick(View v) {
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
		} else if (v.getId() == R.id.id_top_ten_header_btn_result) {
			this.openResult();
		}else if (v.getId() == R.id.id_campus_activity_logo){
			Intent intent = new Intent(getContext(), ActCampusActivityLink.class);
			com.teltano.loochadroid.college.model.ActivityLinkInfo info = new com.teltano.loochadroid.college.model.ActivityLinkInfo();
			info.setActivityId(activityId);
			info.setType("0");
			intent.putExtra("_activities_info", info);
			intent.putExtra("intent_link_type", ActCampusActivityLink.LinkType.VOTEDESC);
			getContext().startActivity(intent);
		}else{
			super.onClick(v);
		}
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
            CampusActivityManager.launchIntent(getContext(),intent);
        }
    }

	private void openComments() {
		if (currentUsers != null) {
			Intent intent = new Intent(getContext(), ActCampusClassGroupSpace.class);
			intent.putExtra("space_title", getResources().getString(R.string.str_young_title));
			intent.putExtra("group_Id", currentUsers.getActivity_group_id());
			intent.putExtra("title", getContext().getString(R.string.str_campus_publish_comment_title));
			intent.putExtra("sub_title", getContext().getString(R.string.campus_young_comment));
            CampusActivityManager.launchIntent(getContext(), intent);
		}
	}

    /**
     * Uses the id fields set by setActivityInfo, so it works before any page has loaded.
     */
    private void openParticipants(){
    	Intent intent = new Intent(this.getContext(),ActCampusTopTenParticipant.class);
    	intent.putExtra("_activities_info",activityId);
    	intent.putExtra("userId", AccountManager.getUserId());
		intent.putExtra("group_Id", activityGroupId);
    	getContext().startActivity(intent);
    }
    
    private void openResult() {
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
	public void resetSelectionArgs() {
		this.selectionArgs.clear();
		// The first page sends [activityId, after, null], using "1" as the cursor when nothing has
		// loaded yet. Any other flag sends [activityId, null, before]; that branch reads
		// currentUsers, so it assumes a page has already been merged.
		selectionArgs.add(this.activityId);
		if("0".equals(refreshFlag)){
			selectionArgs.add(currentUsers == null ? "1" : currentUsers.getAfter());
			selectionArgs.add(null);
		}else{
			selectionArgs.add(null);
			selectionArgs.add(this.currentUsers.getBefore());
		}
	}

	@Override
	protected boolean shouldUseEmptyView(){
		return false;
	}
	
	@Override
	protected boolean isLoadMoreEnabled(){
		return false;
	}
	
	@Override
	protected int getDividerHeight(){
		return 5;
	}

	/**
	 * The first page ("0") starts the merge over. dataLoaded follows whether anything is merged. The
	 * list is filled before the all-loaded check, so the first page shows immediately.
	 */
	@Override
	protected void onUpdateResult(Object result ){
		super.onUpdateResult(result);
		if(result instanceof TelecomUsers) {
			currentUsers = mergeCollections(currentUsers, (TelecomUsers) result, refreshFlag.equals(String.valueOf(0)));
			// dataLoaded is true exactly when the merge produced data.
			this.dataLoaded = currentUsers != null;
			fillAdapter(currentUsers, voteAdapter);
			if (currentUsers != null && refreshFlag.equals(String.valueOf(0))) {
				// When the server reports the whole list on the first page ("true"), the pull mode
				// is updated.
				if (String.valueOf(true).equals(currentUsers.getAll())) {
					this.updatePullMode();
				}
			}
		}
	}
	
	/**
	 * Only stores the values. The adapter and header read them on first creation, so call this
	 * before either is built.
	 */
	public void setActivityInfo(String activityId, String groupId ,int level, String adPic){
		this.activityId = activityId;
		this.activityGroupId = groupId;
		this.activityLevel = level;
		this.adPic = adPic;
	}
	public TelecomUsers getCurrentTelecomUsers(){
		return this.currentUsers;
	}

    public void setReturnBar(View topRightBar) {
        returnBar = new ReturnBarHelper();
        returnBar.attach(listView, topRightBar);
    }
}
