/*
 * A pull-to-refresh list control for a contest participant, with four tabs: music, comment, gift
 * and fans. The head view holds the tab radio group; choosing a tab shows that tab's cached
 * adapter and loads it when it is empty or marked stale. Content observers and head callbacks go
 * through refreshTab, which reloads the visible tab at once or records other tabs in the
 * pendingTabs bitmask. Each request's selection args come from the paging markers of that tab's
 * cached QueryCollection, and each result is merged back into that cache and its adapter. Music
 * service state changes go to the adapters and to an optional, weakly held view holder.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.ProviderUris;

import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterTemplateComment;
import com.teltano.loochadroid.ui.adapter.AdapterTemplateFans;
import com.teltano.loochadroid.ui.adapter.AdapterTemplateGift;
import com.teltano.loochadroid.ui.adapter.AdapterTemplateUpload;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TopTenParticipantControl extends AbstractControlPullToRefresh implements MusicService.MusicStateChangeListener {
	/**
	 * The current tab as a single bit (1 music, 2 comment, 4 gift, 8 fans), so several tabs can be
	 * OR-ed into pendingTabs and tested with a mask.
	 */
	private int tabType = 1;
	private int pendingTabs = 0;//待刷新标签的位掩码
	private String contestId,ownerId,selectedId,selectedExtra;
	private TopTenContestantControl headControl;
	private Map<Integer,QueryCollection> collectionCache;//各标签的缓存内容,内容包括音乐,评论,礼物,粉丝列表
	private Map<Integer,ArrayAdapter> adapterCache;//各标签的适配器,包括音乐,评论,礼物,粉丝列表
	private WeakReference<MessageItemHolder> musicViewHolderRef; //用于显示音乐状态
	/**
	 * Registered in initView on the participant URI with descendants included, so any change below
	 * it reloads the music tab or marks it pending.
	 */
	private ContentObserver musicObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			refreshTab(1);
		}
	};
	/**
	 * Reloads the comment tab, or marks it pending, when data under the comment URI changes.
	 */
	private ContentObserver commentObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			refreshTab(2);
		}
	};
	private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(checkedId == R.id.id_top_ten_tab_list_music){
				tabType = 1;
			}else if(checkedId == R.id.id_top_ten_tab_List_comment){
				tabType = 2;
			}else if(checkedId == R.id.id_top_ten_tab_list_gift){
				tabType = 4;
			}else if(checkedId == R.id.id_top_ten_tab_list_fans){
				tabType = 8;
			}
			// bindAdapter runs first so the adapter read on the next line exists for the new tab.
			bindAdapter();
			ArrayAdapter adapter = adapterCache.get(tabType);
			resetTokens();
			// Example: with pendingTabs 6 (comment and gift stale), choosing gift gives 4 & 6 = 4,
			// so it reloads from "0" and pendingTabs becomes 2. Tokens are reset even when no
			// reload starts.
			if(adapter.getCount() == 0 || (tabType & pendingTabs) == tabType){
				startUpdate("0");
				pendingTabs &= ~tabType;
			}
		}
	};

	public TopTenParticipantControl(Context context) {
		super(context);
	}

	public TopTenParticipantControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canUseCache(){
		return false;
	}

	public void setSpaceIds(String contest,String owner){
		this.contestId = contest;
		this.ownerId =owner;
	}

	public void setSelectedContestant(String userId,String voteId){
		this.selectedId = userId;
		this.selectedExtra = voteId;
		if(headControl != null){
			headControl.setUserAndVote(selectedId,selectedExtra);
		}
	}


	/**
	 * Held weakly so this control does not keep the holder alive; onStateChanged does nothing to
	 * the holder once it has been cleared.
	 */
	public void setMusicViewHolder(MessageItemHolder viewHolder){
		this.musicViewHolderRef = new WeakReference<MessageItemHolder>(viewHolder);
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_space_comment_control_pull_to_refresh;
	}

	@Override
	public void initView(Context context) {
		// resetSelectionArgs and onUpdateResult read this map without a null check, so it must
		// exist before any update runs.
		collectionCache = new HashMap<Integer, QueryCollection>();
		super.initView(context);
		listView.setHeaderDividersEnabled(false);
		getContext().getContentResolver().registerContentObserver(ProviderUris.COMMENT_URI, true, commentObserver);
		// Both observers stay registered until onDestroy unregisters them.
		getContext().getContentResolver().registerContentObserver(ProviderUris.TOP_TEN_PARTICIPANT_URI,true, musicObserver);
		if(MusicService.getInstance() != null){
			MusicService.getInstance().addStateListener(this);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(headControl != null)headControl.handleResult(requestCode,resultCode,data);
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
		return  null;
	}

	protected void onReset() {
	}

	@Override
	protected boolean isPullModeEnabled() {
		return false;
	}



	@Override
	public View getHeadView(){
		if(headControl == null){
			// ownerId must be set through setSpaceIds before this is called, or this line throws.
			// The owner viewing their own contest gets the editor head; anyone else gets the
			// contestant head.
			if(ownerId.equals(AccountManager.getUserId())){
				headControl = new TopTenEditorControl(getContext());
			}else{
				headControl = new TopTenContestantControl(getContext());
			}
			// A main-music message marks that id in the music adapter; a music update reloads the
			// fans tab, or marks it pending.
			headControl.setOnMainMusicListener(new TopTenContestantControl.MusicListener() {
				@Override
				public void onMusicMessage(String musicId) {
					setMainMusicId(musicId);
				}
				@Override
				public void onMusicUpdate() {
					refreshTab(8);
				}
			});
			// The head's radio group drives tab switching through tabCheckListener.
			headControl.setOnCheckedChangeListener(tabCheckListener);
			headControl.setIds(contestId,ownerId);
			headControl.init(getContext());
		}
		return headControl;
	}


	@Override
	public void onResume(){
		if(headControl != null){
			headControl.onResume();
		}
		super.onResume();
	}

	@Override
	public void onPause(){
		if(headControl != null){
			headControl.onPause();
		}
		super.onPause();
	}

	/**
	 * Undoes everything initView and getHeadView attached, and destroys the head before the parent
	 * tears down.
	 */
	@Override
	public void onDestroy(){
		if(MusicService.getInstance() != null){
			MusicService.getInstance().removeStateListener(this);
		}
		if(commentObserver != null){
			getContext().getContentResolver().unregisterContentObserver(commentObserver);
		}
		if(musicObserver != null){
			getContext().getContentResolver().unregisterContentObserver(musicObserver);
		}
		if(headControl != null){
			headControl.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected Drawable getDividerDrawable() {
		return getContext().getResources().getDrawable(R.drawable.ic_space_comment_list_divider_line);
	}

	@Override
	protected int getDividerHeight() {
		return 1;
	}

	@Override
	protected void bindAdapter() {
		if(adapterCache == null){
			adapterCache = new HashMap<Integer, ArrayAdapter>();
		}
		ArrayAdapter adapter = adapterCache.get(tabType);
		if(adapter == null){
			switch (tabType){
				case 1:
					AdapterTemplateUpload musicAdapter = new AdapterTemplateUpload(getContext());
					adapter = musicAdapter;
					musicAdapter.setSpaceUserId(ownerId);
					break;
				case 2:
					AdapterTemplateComment commentAdapter = new AdapterTemplateComment(getContext());
					adapter = commentAdapter;
					commentAdapter.setUserId(ownerId);
					break;
				case 4:
					adapter = new AdapterTemplateGift(getContext());
					break;
				case 8:
					adapter = new AdapterTemplateFans(getContext());
					break;
			}
			adapterCache.put(tabType,adapter);
		}
		listView.setAdapter(adapter);
		if(headControl != null){
			// The head's empty view follows the row count of the adapter just bound.
			headControl.setEmptyVisible(adapter.getCount() == 0);
		}
	}

	/**
	 * Example: with no cache, or an empty before marker, the args start with null, "1". With
	 * before "b" and after "a", flag "0" sends null, "a" (or "1" if after is empty); any other
	 * flag sends "b", null.
	 */
	@Override
	public void resetSelectionArgs() {
		selectionArgs.clear();
		String before = null,after = null;
		QueryCollection collection = collectionCache.get(tabType);
		if(collection == null || StringUtils.isEmpty(collection.getBefore())){
			after= "1";
		}else{
			if ("0".equals(refreshFlag)) {
				after= StringUtils.isEmpty(collection.getAfter()) ? "1": collection.getAfter();
			} else before = collection.getBefore();
		}
		// Parameter order is before, after, owner, then a value for the tab. The gift and fans tabs
		// add the contest and the refresh flag, the router's last two.
		selectionArgs.add(before);
		selectionArgs.add(after);
		selectionArgs.add(ownerId);
		switch (tabType){
			case 1:
				selectionArgs.add(String.valueOf(201));
				break;
			case 2:
				selectionArgs.add(String.valueOf(202));
				break;
			case 4:
			case 8:
				selectionArgs.add(contestId);
				selectionArgs.add(refreshFlag);
				break;
		}
	}

	@Override
	protected int getAsyncUpdateToken() {
		// Music and comment share one token; gift and fans each have their own.
		int token = 1362;
		switch (tabType){
			case 4:
				token = 1363;
				break;
			case 8:
				token = 1364;
				break;
		}
		return token;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		// Music and comment use the same URI and differ only in the fourth selection arg added in
		// resetSelectionArgs.
		Uri uri = ProviderUris.TOP_TEN_PARTICIPANT_URI;
		switch (tabType){
			case 1:
			case 2:
				uri = ProviderUris.TOP_TEN_PARTICIPANT_URI;
				break;
			case 4:
				uri = ProviderUris.TOP_TEN_GIFT_URI;
				break;
			case 8:
				uri = ProviderUris.TOP_TEN_FANS_URI;
				break;
		}
		return uri;
	}

	@Override
	protected void onUpdateResult(Object data) {
		super.onUpdateResult(data);
		if(data instanceof QueryCollection){
			QueryCollection collection = null;
			QueryCollection cache = collectionCache.get(tabType);
			// The first result for a tab becomes its cache. Later results are merged by paging,
			// and in mode "0" a request from the start clears the old list first so the result
			// replaces it.
			if(cache == null){
				collection = (QueryCollection)data;
				collectionCache.put(tabType,collection);
			}else{
				// The old rows are cleared only for a "0" refresh when one of the stored markers
				// is empty.
				if ("0".equals(refreshFlag) && (StringUtils.isEmpty(cache.getBefore()) || StringUtils.isEmpty(cache.getAfter()))) (cache).getList().clear();
				// The merge is told whether this was a "0" request, the same flag
				// resetSelectionArgs used to pick a marker.
				collection = mergeCollections(cache,(QueryCollection)data, "0".equals(refreshFlag));
			}
			fillAdapter(collection,adapterCache.get(tabType));
		}
		// Runs even when the data is not a QueryCollection, so the empty view still follows the
		// current adapter.
		if(headControl != null){
			headControl.setEmptyVisible(adapterCache.get(tabType).getCount() == 0);
		}
	}

	@Override
	public void resetTokens() {
		// The flag is cleared before delegating, so the next update takes the tab's token and URI
		// instead of being skipped as running.
		updating = false;
		super.resetTokens();
	}

	/**
	 * Example: on the music tab, a comment change calls refreshTab(2); 2 is OR-ed into
	 * pendingTabs, and the comment tab reloads when it is next chosen.
	 */
	public void refreshTab(int type){
		if(tabType == type){
			resetTokens();
			startUpdate("0");
		}else{
			pendingTabs |= type;
		}
	}

	public void setMainMusicId(String id){
		// If the music adapter has not been created yet, the id is not kept anywhere.
		ArrayAdapter adapter = adapterCache.get(1);
		if(adapter != null && adapter instanceof AdapterTemplateUpload){
			((AdapterTemplateUpload)adapter).setFavoriteMessageId(id);
		}
	}

	@Override
	public void onStateChanged(MusicService.State state, MusicService.Locale locale, CacheFile file){
		// Only the visible tab's adapter gets the state, and only if it implements the music
		// listener.
		ArrayAdapter adapter = adapterCache.get(tabType);
		if(adapter instanceof MusicService.MusicStateChangeListener){
			((MusicService.MusicStateChangeListener)adapter).onStateChanged(state,locale,file);
		}
		if(musicViewHolderRef == null || musicViewHolderRef.get() == null)return;
		// Only a playing file with sync data is shown in the holder; every other state hides its
		// music area.
		if(file != null && file.syncFile != null && state == MusicService.State.PLAY){
			try{
				SyncFile syncFile = file.syncFile;
				// The metadata JSON supplies the file size; if reading it or binding throws, the
				// music area is hidden instead.
				FileMetaData metadata = JsonUtil.getObject(syncFile.getMeta_data(), FileMetaData.class);
				musicViewHolderRef.get().bindMusic(1,FileUtils.getMusicNameNoEx(syncFile.getName()),metadata.getFileSize(),state,locale,file,syncFile,syncFile.getMessageId(),null);
			}catch (Exception e){
				e.printStackTrace();
				musicViewHolderRef.get().setMusicVisible(false);
			}
		}else{
			musicViewHolderRef.get().setMusicVisible(false);
		}
	}
}
