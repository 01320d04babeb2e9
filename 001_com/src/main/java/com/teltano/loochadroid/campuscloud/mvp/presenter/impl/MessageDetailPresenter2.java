/*
 * Drives a message detail screen. It takes the message, owner and cached element from the
 * launching intent, loads comments from a content provider and from the network, and routes taps
 * on recommended-message items to other screens. Comment rows are selected by messageId and
 * messageType, so both must be set before the cursor loaders are created. initUIData and onValue
 * fill them, and onValue can switch messageType to 2. Background work runs through loaders with
 * fixed ids, and each finish callback destroys its own loader. EventBus string, comment and pay
 * events trigger reloads while the presenter is registered, from initUIData until onDestroy.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCommentsDetail;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageIdPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ListPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.VoidResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceBaseView2;
import com.teltano.loochadroid.campuscloud.task.MessageCollectLoader;
import com.teltano.loochadroid.campuscloud.task.MessageProcessLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.CodeEvent;
import com.teltano.loochadroid.model.CommentEvent;
import com.teltano.loochadroid.model.MessageEvent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.CommentSyncProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.ThreadPools;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class MessageDetailPresenter2 extends BasePresenter3<SpaceBaseView2> implements
		LoaderPresenter<SpaceBaseView2>, VoidResultPresenter<SpaceBaseView2>,
        ListPresenter2<SpaceBaseView2>,AdapterRecommendInfo.OnMessageActionListener {

	protected CacheSpaceBase cacheSpace;
	protected String messageId;//消息唯一id
	protected String ownerId;
	/**
	 * Holds the _v_f intent extra, which is passed on to CommentSyncProcessor.postComment on both
	 * the page-0 path and the reset path.
	 */
	protected String sourceFlag;
	/**
	 * The second selection argument for comment queries and the type sent with comment sync. It
	 * stays 0 unless onValue sets it to 2, and nothing here sets it back.
	 */
	protected int messageType = 0;
	/**
	 * Comes from the close_page_after_jump extra. When true, jumpToDetail finishes the current
	 * activity before opening the next screen.
	 */
	protected boolean closePageAfterJump = false;
    /**
     * Row count of the last non-null cursor from the local comment query. A null cursor leaves the
     * previous count in place.
     */
    int localCount = 0;
	@Override
	public void initUIData() {
		Intent intent = getContext().getIntent();
		if (intent != null) {
			messageId = intent.getStringExtra("message_id");
			closePageAfterJump = intent.getBooleanExtra(
                    "close_page_after_jump", false);
			ownerId = intent.getStringExtra("owner_id");
			cacheSpace = (CacheSpaceBase) intent
					.getSerializableExtra("cache_element");
			String publisherId = intent
					.getStringExtra("publisher_id");
			sourceFlag=intent.getStringExtra("_v_f");
			// The view receives the intent's element and publisher id before any missing ids are
			// filled from that element.
			showCacheSpace(cacheSpace, publisherId);
			if (cacheSpace != null) {
				// 防止缺失
				if (TextUtils.isEmpty(messageId)) {
					// When messageId is missing, both ids come from cacheSpace, replacing any
					// owner_id extra. When only ownerId is missing, only it is filled.
					messageId = cacheSpace.getMessage_id();
					ownerId = cacheSpace.getOwner_id();
				}
				if (TextUtils.isEmpty(ownerId)) {
					ownerId = cacheSpace.getOwner_id();
				}
			}
		}
		super.initUIData();
        // A failed registration is printed and swallowed, so the two loaders below still start.
        try{
            EventBus.getDefault().register(this);
        }catch(Exception e){
            e.printStackTrace();
        }
        // Both cursor loaders read messageId and messageType when they are created, so they must
        // start after the ids above are settled.
        restartLoader(R.id.id_hot_comment,null,hotCommentCallbacks);
        restartLoader(R.id.id_recommend_tag,null,recommendCallbacks);
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(String event) {
		// After login the data is reloaded and the view is put into its empty state. A
		// comment-refresh action only reloads.
		if (TextUtils.equals(event, BroadcastActions.loginSuccessAction)) {
			refreshData();
			getView().showSpaceEmpty();
		}else if ((TextUtils.equals(event, BroadcastActions.refreshMessageCommentsAction))) {
			refreshData();
		}
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CommentEvent commentEvent) {
		// Events for other messages are ignored. For this message, the event's all value is
		// forwarded to the view.
		if(TextUtils.equals(commentEvent.messageId,messageId)){
            getView().setSpaceRefreshing(commentEvent.all);
		}
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CodeEvent codeEvent) {
        // Reloads only for the pay status action with code 0. Any other code is ignored.
        if(TextUtils.equals(codeEvent.getAction(), BroadcastActions.payStatusAction)&&codeEvent.getCode()==0){
			refreshData();
        }
	}

	@Override
	public void onDestroy() {
		// Pairs with the register call in initUIData. After this, no EventBus event reaches the
		// presenter.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected boolean needLoadNetDataOnStart() {
		return false;
	}

	// 收到消息后更新评论查询条件并刷新
	@Override
	public void onValue(CacheSpaceBase cacheSpaceBase) {
		getView().dismissDataLoadingView();
		getView().showSpaceLoading();
		// Space type 4 with any message type other than 1603 switches comments to type 2 and
		// restarts the cursor loader. This happens before messageId and ownerId take the new
		// element's values.
		if (cacheSpaceBase.getSpace_type() == 4
                && cacheSpaceBase.getMessage_type() != 1603) {
			messageType = 2;
			restartCursorLoaderCallback();
		}
		cacheSpace = cacheSpaceBase;
		messageId = cacheSpaceBase.getMessage_id();
		ownerId = cacheSpaceBase.getOwner_id();
		refreshData();
	}

	public void showCacheSpace(CacheSpaceBase cacheSpace,String userId) {
		getView().showSpaceInfo(cacheSpace,userId);
	}

	@Override
	public Uri getLocalDBQueryUri() {
		return ProviderUris.commentsQueryUri;
	}

	@Override
	public String getLocalDBQuerySelection() {
		return "_replied_msg_id = ? AND _type = ? ";
	}

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
		// For messageId m1 and messageType 2 the arguments are {m1, 2}, filling the selection's
		// two placeholders in order.
		return new String[] { messageId, String.valueOf(messageType) };
	}

	@Override
	public String getLocalDBQuerySortOrder() {
		return "_create_time DESC";
	}

	@Override
	public void onLocalDBQueryFinished(Cursor cursor) {
		getView().showSpaceCursorPaged(cursor, false);
        if(cursor!=null){
            localCount =cursor.getCount();
        }
	}

    @Override
	public Object doNetDataLoadingTask() throws ConnectException,
			HttpException, HttpRequestStatusException {
        // For a logged-in user, a speak-message request for classify 3003 runs first for the same
        // page. Any failure there is printed and does not stop the comment load.
        try{
            if(LoochaCookie.isLoggedIn()){
                ProcessorFactory.getProcessor(SpeakMessageService.class).replySpeakMessage(String.valueOf(3003), getPageIndex(), messageId);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
		Integer result = null;
		// Only page "0" posts a comment sync. For any other page the result stays null.
		if(TextUtils.equals(getPageIndex(),"0"))
			result=ProcessorFactory.getProcessor(CommentSyncProcessor.class).postComment(getPageIndex(),
				messageId, ownerId, messageType, getProcessorClass(),sourceFlag);
		return result;
	}

	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> data) {
		if (data != null) {
			// Status 19 or 2 with a non-null entity removes this message from the space-message
			// cache asynchronously.
			if (data.getEntity() != null
					&& (String.valueOf(19).equals(
							data.getStatusCode()) || String.valueOf(
							2).equals(
							data.getStatusCode()))) {
				ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class)
						.deleteByIdAsync(messageId);
			}
			// The entity must be an Integer for this cast. A value of 0 shows the empty-news
			// state, and on page "1" it also calls showMessage with null.
			if (data.getEntity() != null && (Integer) data.getEntity() == 0) {
				getView().showEmptyNews();
                if(TextUtils.equals("1",getPageIndex())){
                    getView().showMessage(null);
                }
			}
		}
	}

	@Override
	public void reset() {
		// Snapshots page 1, both ids and messageType into the bundle, so the loader uses these
		// values even if the fields change while it runs.
		Bundle bundle = new Bundle();
		bundle.putString("page_index", "1");
		bundle.putString("message_id", messageId);
		bundle.putString("owner_id", ownerId);
		bundle.putInt("type", messageType);
		restartLoader(R.id.load_data,bundle, new CommentPageLoader(getContext(),this));
	}

    /**
     * Loads one comment page in the background from the bundle values. Only the processor class
     * and sourceFlag are read from the presenter at load time.
     */
    static class CommentPageLoader extends HTTPDataLoader<Object,MessageDetailPresenter2>{

        public CommentPageLoader(Context _context, MessageDetailPresenter2 p) {
            super(_context,p);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle=getBundleArgs();
            String pageIndex=bundle.getString("page_index");
            String messageId=bundle.getString("message_id");
            String ownerId=bundle.getString("owner_id");
            int type=bundle.getInt("type");
            return ProcessorFactory.getProcessor(CommentSyncProcessor.class).postComment(pageIndex,messageId,ownerId,type,getPresenter().getProcessorClass(), getPresenter().sourceFlag);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> data) {
            // If the presenter is gone when loading ends, nothing more happens. Otherwise the
            // loader is destroyed before its result is handled with the bundle's page index.
            super.onLoadFinished(loader, data);
            if(getPresenter()!=null){
                getPresenter().destroyLoader(loader.getId());
                getPresenter().handleNetResult(data, getBundleArgs().getString("page_index"));
            }
        }
    }

    /**
     * Unlike onNetDataLoadFinished, data must be non-null here, and status 19 or 2 deletes the
     * cached message even when the entity is null. For example, status 2 with entity 0 on page "1"
     * deletes the cache entry, shows empty news and calls showMessage(null).
     */
    public void handleNetResult(EntityWrapper<Object> data,final String pageIndex){
        if ((String.valueOf(19).equals(
                data.getStatusCode()) || String.valueOf(
                2).equals(
                data.getStatusCode()))) {
            ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class)
                    .deleteByIdAsync(messageId);
        }
        if (data.getEntity() != null && (Integer) data.getEntity() == 0) {
            getView().showEmptyNews();
            if(TextUtils.equals("1",pageIndex)){
                getView().showMessage(null);
            }
        }
    }

	@Override
	public void setLabel(String commentId) {
		// Without a login, the login page opens and no request is made.
		if(!LoochaCookie.isLoggedIn()){
			CampusActivityManager.startLoginPage(getContext());
			return;
		}
		// Both ids are required; if either is empty, the failure toast is shown.
		if (TextUtils.isEmpty(commentId) || TextUtils.isEmpty(messageId)) {
			ToastHelper.show(getContext(),R.string.operation_fail, 0);
			return;
		}
		Bundle loaderArgs = new Bundle();
		loaderArgs.putString("message_id", messageId);
		loaderArgs.putString("comment_id", commentId);
		// The loader reads message_id and comment_id from this bundle, and its finish callback
		// passes comment_id on to onCommentOperationDone.
		restartLoader(R.id.id_praise_image, loaderArgs,new PraiseCommentLoader(getContext(),this));
	}

    static class PraiseCommentLoader extends HTTPDataLoader{

        public PraiseCommentLoader(Context _context, MessageDetailPresenter2 p) {
            super(_context,p);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return praiseComment();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            String commentId=getBundleArgs().getString("comment_id");
            ((MessageDetailPresenter2)getPresenter()).onCommentOperationDone(loader, data, commentId);
        }

        /**
         * In the background this asks CommentSyncProcessor to delete the comment with these ids,
         * then returns null. onCommentOperationDone reads only the status code and the alert flag.
         */
        public Void praiseComment() throws ConnectException, HttpException,
                HttpRequestStatusException {
            String messageId = getBundleArgs().getString("message_id");
            String commentId = getBundleArgs().getString("comment_id");
            ProcessorFactory.getProcessor(CommentSyncProcessor.class).deleteComment(messageId, commentId);
            return null;
        }
    }

	/**
	 * Status 0 calls clearComments for the comment id on a pool thread. Any other status shows the
	 * failure toast unless it is 64 or the wrapper has handleAlert set. A null wrapper does
	 * nothing beyond destroying the loader.
	 */
	private void onCommentOperationDone(Loader<EntityWrapper<Void>> loader,
			EntityWrapper<Void> object, final String commentId) {
		destroyLoader(loader.getId());
		if (object != null) {
			if (TextUtils.equals(object.getStatusCode(), "0")) {
				ThreadPools.ThreadPool.getInstance().execute(new Runnable() {

					@Override
					public void run() {
						ProcessorFactory.getProcessor(CommentSyncProcessor.class).clearComments(commentId);
					}
				});

			} else {
				if (!TextUtils.equals(object.getStatusCode(), String.valueOf(64)) && !object.handleAlert) {
                    ToastHelper.show(getContext(), R.string.operation_fail, 0);
				}
			}
		}
	}

	/**
	 * Supplied by subclasses and passed to postComment on both comment-loading paths.
	 */
	protected abstract Class<EntityProcessor> getProcessorClass();

    @Override
    public void jumpToHead(CacheSpeakMessage mCacheSpecialMessage) {
        // && binds before ||, so the test reads as (classify 3003 and template 0) or an empty tag.
        // For example, classify 1 with an empty tag still posts the tab event for logic id 3004.
        // Any other case opens the space link.
        if(TextUtils.equals(mCacheSpecialMessage.getClassifyId(), "3003")&&TextUtils.equals(String.valueOf(mCacheSpecialMessage.getTemplate()), "0")||TextUtils.isEmpty(mCacheSpecialMessage.getTag())){
            EventBus.getDefault().post(new MessageEvent("event_click_tab_by_logic_id",String.valueOf(3004)));
        }else{
            CampusActivityManager.openSpaceLink(getContext(), mCacheSpecialMessage.getType(), mCacheSpecialMessage.getClassifyId(), mCacheSpecialMessage.getTemplate());
        }
	}

    @Override
    public void jumpToDetail(CacheSpeakMessage cacheSpeakMessage) {
        // When closePageAfterJump is set, the current page finishes before the target screen
        // opens.
        if(closePageAfterJump){
            getContext().finish();
        }
        // Types other than 1, 2 and 4 are checked in order: type 3, then template 4, then the
        // generic detail. Types 1, 2 and 4 use the generic detail unless the message type is 15,
        // 17 or 18, which open the common detail instead.
        int messageExtType = cacheSpeakMessage.getType();
        if(messageExtType != 1 && messageExtType != 2 && messageExtType != 4){
            if (messageExtType == 3) {
				CampusActivityManager.openFunnyTest(getContext(), cacheSpeakMessage.msgId,
						cacheSpeakMessage.getSpaceOwnerId(), cacheSpeakMessage.userId,
						cacheSpeakMessage.mediaContent.photo_1_url, cacheSpeakMessage.redirect);
			} else if (cacheSpeakMessage.getTemplate() == 4) {
				Intent newIntent = new Intent(getContext(), ActWebView.class);
				newIntent.putExtra("intent_url", cacheSpeakMessage.redirect);
				CampusActivityManager.launchIntent(getContext(), newIntent);
			} else {
                // detailFrom names this page's message; for example, messageId m1 gives
                // commonDetail,m1. The boolean after isVideo is true only for classify 1 or 23.
                final String detailFrom = "commonDetail" + "," + messageId;
                CampusActivityManager.openMessageDetailWithFlag(getContext(), cacheSpeakMessage.getMessageType(), cacheSpeakMessage.getSpaceType(),
                        cacheSpeakMessage.msgId,
                        cacheSpeakMessage.getSpaceOwnerId(), cacheSpeakMessage.getMessageId(),
                        cacheSpeakMessage.mediaContent.photo_1_url,
                        ConvertUtil.stringToInt(cacheSpeakMessage.mediaContent.photo_1_w),
                        ConvertUtil.stringToInt(cacheSpeakMessage.mediaContent.photo_1_h), cacheSpeakMessage.redirect,-1,
                        cacheSpeakMessage.getSpaceOwnerId(), cacheSpeakMessage.isVideo(),
                        TextUtils.equals(cacheSpeakMessage.getClassifyId(),String.valueOf(1)) || TextUtils.equals(cacheSpeakMessage.getClassifyId(),String.valueOf(23)), cacheSpeakMessage.getClassifyId(), true, detailFrom);
			}
		}else if (cacheSpeakMessage.getMessageType() != 17 && cacheSpeakMessage.getMessageType() != 18 && cacheSpeakMessage.getMessageType() != 15) {
            final String detailFrom = "commonDetail" + "," + messageId;
            CampusActivityManager.openMessageDetailWithFlag(getContext(), cacheSpeakMessage.getMessageType(), cacheSpeakMessage.getSpaceType(),
                    cacheSpeakMessage.msgId,
                    cacheSpeakMessage.getSpaceOwnerId(), cacheSpeakMessage.getMessageId(),
                    cacheSpeakMessage.mediaContent.photo_1_url,
                    ConvertUtil.stringToInt(cacheSpeakMessage.mediaContent.photo_1_w),
                    ConvertUtil.stringToInt(cacheSpeakMessage.mediaContent.photo_1_h), cacheSpeakMessage.redirect,-1,
                    cacheSpeakMessage.getSpaceOwnerId(), cacheSpeakMessage.isVideo(),
                    TextUtils.equals(cacheSpeakMessage.getClassifyId(),String.valueOf(1)) || TextUtils.equals(cacheSpeakMessage.getClassifyId(),String.valueOf(23)), cacheSpeakMessage.getClassifyId(),true, detailFrom);
        }else {
            final String detailFrom = "commonDetail" + "," + messageId;
            // Classify 23 uses openCommonDetail. Every other classify passes its id to
            // openCommonDetailWithFlag.
            if(TextUtils.equals(cacheSpeakMessage.getClassifyId(), "23")){
                CampusActivityManager.openCommonDetail(getContext(), cacheSpeakMessage.msgId, TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(1))
                        || TextUtils.equals(cacheSpeakMessage.getClassifyId(),String.valueOf(23)), false, TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(1)),true, detailFrom);
            }else{
                CampusActivityManager.openCommonDetailWithFlag(getContext(), cacheSpeakMessage.msgId, TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(1))
                        || TextUtils.equals(cacheSpeakMessage.getClassifyId(),String.valueOf(23)), cacheSpeakMessage.getClassifyId(), true, detailFrom);
            }
		}
	}

    @Override
    public void jumpToUserProfile(CacheSpeakMessage cacheSpeakMessage) {
		// Word messages open the space link. For any other message, the user page opens only when
		// anony is non-zero, so with anony 0 the tap does nothing.
		if (SpaceMessage.IsWordMessage(ConvertUtil.stringToInt(cacheSpeakMessage.getClassifyId()))) {
			CampusActivityManager.openSpaceLink(getContext(), cacheSpeakMessage.getType(), cacheSpeakMessage.getClassifyId(), cacheSpeakMessage.getTemplate());
		} else {
            if (cacheSpeakMessage.anony.intValue() != 0) {
				CacheUser cacheUser = new CacheUser(cacheSpeakMessage.userId, cacheSpeakMessage.getName(), cacheSpeakMessage.getAvatar());
				ApplicationUtil.openUserPage(getContext(), cacheUser);
            }
		}
	}

    @Override
    public boolean showHotArea() {
        return false;
    }
    @Override
    public void setItemChecked(int position, boolean show) {
        // position and show are ignored. The ids are added only when non-empty, and cache_element
        // is always added, even when it is null.
        Intent intent=new Intent(getContext(), ActCommentsDetail.class);
        if(!TextUtils.isEmpty(messageId)){
            intent.putExtra("message_id",messageId);
        }
        if(!TextUtils.isEmpty(ownerId)){
            intent.putExtra("owner_id",ownerId);
        }
        intent.putExtra("cache_element",cacheSpace);
        getContext().startActivity(intent);
    }

    @Override
    public void requestData(String messageId, boolean topicType, Class<? extends EntityProcessor> processorClass) {
        Bundle bundle=new Bundle();
        bundle.putString("message_id",messageId);
        bundle.putBoolean("topic_type",topicType);
        // The processor_class key is left out of the bundle when processorClass is null.
        if(processorClass!=null){
            bundle.putSerializable("processor_class",processorClass);
        }
        restartLoader(R.id.id_praise_message,bundle,new MessageProcessLoader(getContext(),this));
    }

    @Override
    public void onLoadFinished2(Loader loader, EntityWrapper wrapper) {
        destroyLoader(loader.getId());
        if(wrapper!=null && TextUtils.equals(wrapper.getStatusCode(), String.valueOf(64))){
        }
    }
    /**
     * Only a true result is kept. Once isCollected returns true, every later call returns true
     * without asking again, for any id.
     */
    private boolean collected = false;
    @Override
    public boolean isCollected(String _msg_id) {
        if (!collected)
            collected =ProcessorFactory.getProcessor(SpaceMessageIdPresenter.class).isCollected(_msg_id);
        return collected;
    }

    @Override
    public void dismiss() {
        // A message already known to be collected only shows the toast. Otherwise the collect
        // loader starts with the id stored under _msg_id, not the message_id key the other loaders
        // here use.
        if (isCollected(messageId))
           ApplicationUtil.showToast(getContext().getString(R.string.str_collected));
        else {
            Bundle loaderArgs = new Bundle();
            loaderArgs.putString("_msg_id", messageId);
            restartLoader(R.id.id_start_collect,loaderArgs,new MessageCollectLoader(getContext(),this));
        }
    }
    @Override
    public void onVoidResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> object) {
        destroyLoader(loader.getId());
        if (object != null) {
            // Editable becomes true only for status 0 and false for any other status. A null
            // wrapper leaves the view unchanged.
            getView().setSpaceEditable(TextUtils.equals(object.getStatusCode(), "0"));
        }
    }

    protected LoaderManager.LoaderCallbacks<Cursor> hotCommentCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onHotCommentsLoaded(loader,data);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ContentUris2.spaceHotCommentQueryUri);
            // Selects hot comments of this message and type: _ishotcomment equal to 1 and
            // _disabled not 1, most-praised first, then newest. For m1 and type 0 the arguments
            // are {m1, 0, 1, 1}.
            loader.setSelection("_replied_msg_id = ? AND _type = ? AND _ishotcomment = ? AND _disabled !=? ");
            loader.setSelectionArgs(new String[] { messageId, String.valueOf(messageType),String.valueOf(1),String.valueOf(1)});
            loader.setSortOrder("_praisecount DESC,_create_time DESC");
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        public void onHotCommentsLoaded(Loader<Cursor> loader,Cursor data){
            // Shown through the same paged call as the local comment query, with the paging flag
            // false.
            getView().showSpaceCursorPaged(data, false);
        }
    };
    LoaderManager.LoaderCallbacks<Cursor> recommendCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onRecommendLoaded(loader,data);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ContentUris2.speakMessageQueryUri);
            // An empty messageId falls back to -1 for both arguments. Rows must have _flag equal
            // to the id while the row whose _msg_id is that same id is excluded, so m1 gives {m1,
            // m1}.
            String flag = TextUtils.isEmpty(messageId)?"-1":messageId;
            loader.setSelection("_flag=?" + " AND " + "_msg_id !=?");
            loader.setSelectionArgs(new String[] { flag, flag });
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        public void onRecommendLoaded(Loader<Cursor> loader,Cursor data){
            // Uses showSpaceCursor rather than the paged call used for comments.
            getView().showSpaceCursor(data);
        }
    };
}
