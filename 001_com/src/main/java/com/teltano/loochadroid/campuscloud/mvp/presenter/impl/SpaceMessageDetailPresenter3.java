/*
 * Drives the detail screen of one space message, which is read from the launching intent into
 * cacheElement. Every comment query, network call and jump below reads its message id from
 * cacheElement, so initUIData must run first. As a LoaderPresenter it supplies the local comment
 * query and the first network page; separate cursor loaders fill hot comments and recommended
 * messages. HTTP loaders delete a comment (PraiseCommentLoader), reload a comment page
 * (CommentPageLoader) or run a message request (MessageProcessLoader), and each result comes back
 * to a presenter method that destroys the loader. The EventBus registration in initUIData is
 * undone in onDestroy, and the jump methods route tapped messages to other screens.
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
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.WebCommentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceMessageView2;
import com.teltano.loochadroid.campuscloud.task.MessageProcessLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.CommentEvent;
import com.teltano.loochadroid.model.MessageEvent;
import com.teltano.loochadroid.model.server.SpaceMessage;

import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.CommentSyncProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.actions.CommentReportAction;
import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 空间消息详情
 */
public class SpaceMessageDetailPresenter3 extends BasePresenter3<SpaceMessageView2> implements
		LoaderPresenter<SpaceMessageView2>,
		WebCommentPresenter<SpaceMessageView2>,AdapterRecommendInfo.OnMessageActionListener{
    /**
     * Read from the "close_page_after_jump" extra; when true, jumpToDetail finishes this screen
     * before opening the next one.
     */
    protected boolean closePageAfterJump = false;
    /**
     * The message shown here, taken from the "cache_element" extra.
     */
    protected CacheSpaceBase cacheElement;
	/**
	 * Read from the "_v_f" extra and passed unchanged to every postComment call.
	 */
	protected String sourceTag;

	@Override
	public void initUIData() {
		Intent intent = getContext().getIntent();
		// When no message is in the intent the activity is finished, but finish() does not return
		// early, so super.initUIData() and the registration below still run.
		if(null != intent){
            closePageAfterJump = intent.getBooleanExtra("close_page_after_jump", false);
			cacheElement = (CacheSpaceBase) intent.getSerializableExtra("cache_element");
			sourceTag = intent.getStringExtra("_v_f");
			if(null!=cacheElement){
				getView().setSpaceBase(cacheElement);
			}else{
				getContext().finish();
			}
		}
		super.initUIData();
        // Any exception from registering, for example when this presenter is already registered,
        // is ignored.
        try {
            EventBus.getDefault().register(this);
        }catch (Exception e){

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CommentEvent event) {
        // Only events for this message change the view, and the event's all flag decides the
        // refresh state.
        if (TextUtils.equals(event.messageId,cacheElement.getMessage_id())){
            getView().setRefreshing(event.all);
        }
    }


	/**
	 * Raw LoaderCallbacks, so onLoadFinished receives an Object that must be cast back to Cursor.
	 */
	protected LoaderManager.LoaderCallbacks<Cursor> hotCommentLoaderCallbacks = new LoaderManager.LoaderCallbacks() {

		@Override
		public void onLoadFinished(Loader loader, Object o) {
			onHotCommentsLoaded(loader, (Cursor) o);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader cursorLoader = new CursorLoader(getContext());
			cursorLoader.setUri(ProviderUris.repliedMsgUri);
			cursorLoader.setSelection("_replied_msg_id = ? AND _type = ? AND _ishotcomment = ?");
			// The three arguments bind the three placeholders: this message id, type 0 and the
			// hot-comment flag 1.
			cursorLoader.setSelectionArgs(new String[]{cacheElement.getMessage_id(),String.valueOf(0),String.valueOf(1)});
			return cursorLoader;
		}

		public void onHotCommentsLoaded(Loader<Cursor> loader, Cursor cursor) {
			// Hot comments are appended with false, the same call the local comment query uses.
			getView().appendCursorData(cursor,false);
		}

		@Override
		public void onLoaderReset(Loader loader) {

		}
	};

	LoaderManager.LoaderCallbacks<Cursor> recommendLoaderCallbacks = new LoaderManager.LoaderCallbacks() {

		@Override
		public void onLoadFinished(Loader loader, Object o) {
			onRecommendLoaded(loader, (Cursor) o);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader cursorLoader = new CursorLoader(getContext());
			cursorLoader.setUri(ProviderUris.recommendMessageUri);
			String messageId;
			// With no message or an empty id, "-1" is bound instead, so the query never receives a
			// null argument.
			if (cacheElement != null && !TextUtils.isEmpty(cacheElement.getMessage_id())) {
				messageId = cacheElement.getMessage_id();
			} else {
				messageId = "-1";
			}
			cursorLoader.setSelection("_flag=? AND _msg_id !=?");
			// The same id binds both placeholders, e.g. id "42" selects rows with _flag '42' but
			// _msg_id not '42', which leaves the current message out of its own recommendations.
			cursorLoader.setSelectionArgs(new String[]{messageId, messageId});
			return cursorLoader;
		}

		public void onRecommendLoaded(Loader<Cursor> loader, Cursor cursor) {
			getView().setCursorData(cursor);
		}

		@Override
		public void onLoaderReset(Loader loader) {

		}
	};

    @Override
    public Uri getLocalDBQueryUri() {
        return ProviderUris.repliedMsgUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        // The two placeholders match the two values from getLocalDBQuerySelectionArgs: message id
        // and type 0.
        return "_replied_msg_id = ? AND _type = ? ";
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        return new String[]{cacheElement.getMessage_id(), String.valueOf(0)};
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        // Newest comments come first.
        return "_create_time DESC";
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
        getView().appendCursorData(cursor,false);
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		// Only page "0" makes a network call here; for any other index the method returns null.
		if(TextUtils.equals(getPageIndex(),"0")){
        // The double cast through raw Class lets SpaceMessageCachePresenter.class pass where a
        // Class<EntityProcessor> is declared, at the cost of an unchecked conversion.
        return ProcessorFactory.getProcessor(CommentSyncProcessor.class).postComment(getPageIndex(), cacheElement.getMessage_id(), cacheElement.getOwner_id(), 0, (Class<EntityProcessor>) (Class) SpaceMessageCachePresenter.class,sourceTag);
		}else{
			return null;
		}
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
        // Status codes "19" and "2", with a non-null entity, show the space_message_deleted toast
        // and close the screen.
        if (entityWrapper != null && entityWrapper.getEntity() != null
                && (String.valueOf(19).equals(entityWrapper.getStatusCode()) || String.valueOf(2).equals(entityWrapper.getStatusCode()))){
            ToastHelper.showToastWithDuration(getContext(),R.string.space_message_deleted,Toast.LENGTH_SHORT,1);
            getContext().finish();
        }
    }

    @Override
	public CacheSpaceBase getSpace() {
		return cacheElement;
	}
	
	@Override
	public void setComment(CacheComment comment) {
		// The comment travels under the same "cache_element" key that this screen's own intent
		// uses, and the action receives a null third argument.
		Intent intent = new Intent();
		intent.putExtra("cache_element", comment);
		CommentReportAction action = new CommentReportAction();
		action.handleIntent(intent, getContext(), null);
	}

	@Override
	public void setContent(final String commentId){
        // Guests are sent to login first, and an empty comment or message id shows operation_fail
        // without a request.
        if(!LoochaCookie.isLoggedIn()){
            CampusActivityManager.startLoginPage(getContext());
        } else if(TextUtils.isEmpty(commentId) || TextUtils.isEmpty(cacheElement.getMessage_id())) {
			ToastHelper.showToast(getContext(), R.string.operation_fail,Toast.LENGTH_SHORT);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("message_id", cacheElement.getMessage_id());
			bundle.putString("comment_id", commentId);
			// Restarting under R.id.id_praise_image replaces any running loader with that id, so a
			// second tap discards the first request.
			restartLoader(R.id.id_praise_image, bundle, new PraiseCommentLoader(getContext(), this));
		}

	}
	/**
	 * 取消赞
	 */
	static class PraiseCommentLoader extends HTTPDataLoader {
		public PraiseCommentLoader(Context context, SpaceMessageDetailPresenter3 presenter) {
			super(context, presenter);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException,
				HttpException, HttpRequestStatusException {
			return doPraise();
		}

		public Void doPraise() throws ConnectException,
				HttpException, HttpRequestStatusException {
			String messageId = getBundleArgs().getString("message_id");
			String commentId = getBundleArgs().getString("comment_id");
			ProcessorFactory.getProcessor(CommentSyncProcessor.class).deleteComment(messageId, commentId);
			return null;
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
			super.onLoadFinished(loader, wrapper);
			String commentId = getBundleArgs().getString("comment_id");
            ((SpaceMessageDetailPresenter3)getPresenter()).onPraiseFinished((Loader<EntityWrapper<Void>>)loader,(EntityWrapper<Void>)wrapper,commentId);
		}
	}
    private void onPraiseFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper, final String commentId){
        // The loader is destroyed first, so a finished result is not delivered again and the next
        // setContent builds a new loader.
        destroyLoader(loader.getId());
        if (TextUtils.equals(wrapper.getStatusCode(), "0")) {
            // Status "0" means success here; the local copy of the comment is then cleared on the
            // thread pool, off the main thread.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ProcessorFactory.getProcessor(CommentSyncProcessor.class).clearComments(commentId);
                }
            });
        } else if(!wrapper.handleAlert){
            ToastHelper.showToast(getContext(), R.string.operation_fail,Toast.LENGTH_SHORT);
        }
    }
	@Override
	public void refresh() {
		Bundle bundle = new Bundle();
		// Refresh requests page "1" through a new CommentPageLoader, unlike doNetDataLoadingTask,
		// which only fetches page "0".
		bundle.putString("page_index", "1");
		restartLoader(R.id.load_data, bundle, new CommentPageLoader(getContext(), this));
	}

	static class CommentPageLoader extends HTTPDataLoader<Object, SpaceMessageDetailPresenter3> {

        public CommentPageLoader(Context context, SpaceMessageDetailPresenter3 presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException,
                HttpException, HttpRequestStatusException {
            String pageIndex = getBundleArgs().getString("page_index");
			// Reads cacheElement and sourceTag from the presenter on the loader thread, so the
			// presenter must still be set when this runs.
			return ProcessorFactory.getProcessor(CommentSyncProcessor.class).postComment(pageIndex, getPresenter().cacheElement.getMessage_id(), getPresenter().cacheElement.getOwner_id(), 0,(Class<EntityProcessor>) (Class) SpaceMessageCachePresenter.class,getPresenter().sourceTag);
        }

		@Override
		public void onLoadFinished(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> wrapper) {
			super.onLoadFinished(loader, wrapper);
            // The presenter is checked before use, because the load may finish after the presenter
            // is gone.
            if(getPresenter() != null){
                getPresenter().destroyLoader(loader.getId());
                getPresenter().handleMessageStatus(wrapper, getBundleArgs().getString("page_index"));
            }
		}
    }

    public void handleMessageStatus(EntityWrapper<Object>  wrapper,String pageIndex){
        // The list is always cleared first; codes "19" and "2" then close the screen with the
        // space_message_deleted toast.
        getView().clearList();
        if (String.valueOf(19).equals(wrapper.getStatusCode())
                || String.valueOf(2).equals(wrapper.getStatusCode())) {
            ToastHelper.showToastWithDuration(getContext(),R.string.space_message_deleted,Toast.LENGTH_SHORT,1);
            getContext().finish();
        }
    }

	@Override
	public void jumpToHead(CacheSpeakMessage spaceMessage)  {
        // Classify "3003" with template 0, or an empty tag, posts a tab-switch event with "3004"
        // instead of opening a link.
        if((TextUtils.equals(spaceMessage.getClassifyId(), "3003") && TextUtils.equals(String.valueOf(spaceMessage.getTemplate()),"0"))|| TextUtils.isEmpty(spaceMessage.getTag())){
            EventBus.getDefault().post(new MessageEvent("event_click_tab_by_logic_id",String.valueOf(3004)));
        }else {
            CampusActivityManager.openSpaceLink(getContext(), spaceMessage.getType(), spaceMessage.getClassifyId(), spaceMessage.getTemplate());
        }
	}

	@Override
	public void jumpToDetail(CacheSpeakMessage spageMessage) {
        // finish() does not return early, so navigation below still runs after the screen is asked
        // to close.
        if (closePageAfterJump){
            getContext().finish();
    }
        int type = spageMessage.getType();
        // Types 1, 2 and 4 are handled in the later branches; the others go to the funny-test page
        // (type 3), to ActWebView with the redirect URL (template 4), or to the generic message
        // detail.
        if (type != 1 && type != 2 && type != 4){
			if (type == 3) {
				CampusActivityManager.openFunnyTest(getContext(),spageMessage.msgId,spageMessage.getSpaceOwnerId(),spageMessage.userId,spageMessage.mediaContent.photo_1_url,spageMessage.redirect);
			} else if (spageMessage.getTemplate() == 4) {
				Intent intent = new Intent(getContext(), ActWebView.class);
				intent.putExtra("intent_url", spageMessage.redirect);
				CampusActivityManager.launchIntent(getContext(), intent);
			} else {
				// Tags the next screen with the current message, e.g. "commonDetail,42" when
				// opened from message 42.
				String from ="commonDetail,"+cacheElement.getMessage_id();
				CampusActivityManager.openMessageDetailWithFlag(getContext(),spageMessage.getMessageType(),spageMessage.getSpaceType(),
						spageMessage.msgId,spageMessage.getSpaceOwnerId(),spageMessage.getMessageId(),spageMessage.mediaContent.photo_1_url,
						ConvertUtil.stringToInt(spageMessage.mediaContent.photo_1_w),ConvertUtil.stringToInt(spageMessage.mediaContent.photo_1_h)
						,spageMessage.redirect,-1,spageMessage.getSpaceOwnerId(),spageMessage.isVideo()
						,TextUtils.equals(spageMessage.getClassifyId(),String.valueOf(1)) || TextUtils.equals(spageMessage.getClassifyId(),String.valueOf(23)),spageMessage.getClassifyId(),true,from);
			}
        }else if(spageMessage.getMessageType() != 17 && spageMessage.getMessageType() != 18 && spageMessage.getMessageType() != 15){
			String from ="commonDetail,"+cacheElement.getMessage_id();
				CampusActivityManager.openMessageDetailWithFlag(getContext(),spageMessage.getMessageType(),spageMessage.getSpaceType(),
						spageMessage.msgId,spageMessage.getSpaceOwnerId(),spageMessage.getMessageId(),spageMessage.mediaContent.photo_1_url,
						ConvertUtil.stringToInt(spageMessage.mediaContent.photo_1_w),ConvertUtil.stringToInt(spageMessage.mediaContent.photo_1_h)
						,spageMessage.redirect,-1,spageMessage.getSpaceOwnerId(),spageMessage.isVideo()
						,TextUtils.equals(spageMessage.getClassifyId(),String.valueOf(1)) || TextUtils.equals(spageMessage.getClassifyId(),String.valueOf(23)),spageMessage.getClassifyId(),true,from);
        }else{
			String from ="commonDetail,"+cacheElement.getMessage_id();
			if(TextUtils.equals(spageMessage.getClassifyId(),"23")){
				CampusActivityManager.openCommonDetail(getContext(), spageMessage.msgId, TextUtils.equals(spageMessage.getClassifyId(),String.valueOf(1)) || TextUtils.equals(spageMessage.getClassifyId(),String.valueOf(23)), false, TextUtils.equals(spageMessage.getClassifyId(),String.valueOf(1)),true,from);
			}else{
				CampusActivityManager.openCommonDetailWithFlag(getContext(), spageMessage.msgId, TextUtils.equals(spageMessage.getClassifyId(),String.valueOf(1)) || TextUtils.equals(spageMessage.getClassifyId(),String.valueOf(23)), spageMessage.getClassifyId(),true,from);
			}
		}
	}

    @Override
    public void jumpToUserProfile(CacheSpeakMessage spageMessage) {
        // Word messages open a space link; other messages open a user page only when anony is
        // nonzero, and do nothing when it is 0.
        if (SpaceMessage.IsWordMessage(ConvertUtil.stringToInt(spageMessage.getClassifyId()))) {
            CampusActivityManager.openSpaceLink(getContext(), spageMessage.getType(), spageMessage.getClassifyId(), spageMessage.getTemplate());
        }else if(spageMessage.anony!=0){
            CacheUser cacheUser = new CacheUser(spageMessage.userId,spageMessage.getName(),spageMessage.getAvatar());
            ApplicationUtil.openUserPage(getContext(),cacheUser);
        }
    }

	@Override
	public boolean showHotArea() {
		return false;
	}

	/*
		点赞或者单纯的web请求信息而没有数据库的数据信息的请求
	 */
	@Override
	public void requestData(String infoId,boolean isPraise,Class<? extends EntityProcessor> processor) {
		Bundle bundle = new Bundle();
		bundle.putString("message_id", infoId);
		// The flag travels under "topic_type", and "processor_class" is left out when no processor
		// is given.
		bundle.putBoolean("topic_type", isPraise);
		if(processor != null) {
			bundle.putSerializable("processor_class", processor);
		}
		// A new request under R.id.id_praise_message replaces any one still running.
		restartLoader(R.id.id_praise_message, bundle, new MessageProcessLoader(getContext(), this));
	}

	@Override
	public void onLoadFinished2(Loader loader, EntityWrapper wrapper) {
		// Each result destroys its loader, so the same id can be restarted cleanly by the next
		// requestData call.
		destroyLoader(loader.getId());
		if (null != wrapper && TextUtils.equals(wrapper.getStatusCode(),String.valueOf(64))) {

		}
	}
}
