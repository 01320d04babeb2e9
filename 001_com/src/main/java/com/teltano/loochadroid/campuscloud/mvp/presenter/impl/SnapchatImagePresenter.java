/*
 * Shows a chat image that can be viewed only once. initUIData reads the thumbnail's screen
 * geometry and the message ids from the launching intent, starts the view's expand animation, then
 * starts SnapchatImageLoader, which asks the GpChatPresenter service for the image URL.
 * onImageLoaded stores the URL and tells the view to load the image, or closes the screen.
 * onDestroy marks the message as read locally and reports it to the server on a ThreadPool thread,
 * but only if the URL was obtained or the server said the image was already viewed. getTitle gives
 * the view the URL.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TitledValuePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.GpChatPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.OncePhotoView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.GpChatProcessor;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class SnapchatImagePresenter extends BasePresenter2<OncePhotoView> implements TitledValuePresenter<OncePhotoView> {

    /**
     * Screen rectangle of the tapped thumbnail; each value is 0 when the extra is missing.
     */
    private int originX = 0;
    private int originY = 0;
    private int originWidth = 0;
    private int originHeight = 0;
    private int statusHeight;
    private String messageId;
    private String myUserId;
    private String imageUrl;
    /**
     * Overwritten from the "type" extra, which getBoolean reads as false when it is missing.
     */
    private boolean anonymousChat = true;
    /**
     * Set when the server answers 7018; this, or a non-empty imageUrl, makes onDestroy mark the
     * message.
     */
    private boolean alreadyViewed = false;
    private String otherUser;

    @Override
    public void initUIData() {
        super.initUIData();
        Bundle extras = getContext().getIntent().getExtras();
        originX = extras.getInt("originViewX", 0);
        originY = extras.getInt("originViewY", 0);
        originWidth = extras.getInt("originViewWidth", 0);
        originHeight = extras.getInt("originViewHeight", 0);
        statusHeight = extras.getInt("statusHeight", 0);
        messageId = extras.getString("message_id");
        myUserId = extras.getString("my_user_id");
        anonymousChat = extras.getBoolean("type");
        otherUser = extras.getString("other_user");
        int viewWidth, viewHeight;
        // A missing message id or user id finishes the activity before any animation starts or
        // loader runs.
        if (TextUtils.isEmpty(messageId) || TextUtils.isEmpty(myUserId)) {
            getContext().finish();
            return;
        } else {
            viewWidth = extras.getInt("width");
            viewHeight = extras.getInt("height");
            String thumbImageUrl = extras.getString("thumb");
            // Example: if the "width" extra is 0 or missing, both sizes fall back to the
            // thumbnail's, so a 120x90 thumbnail gives a 120x90 target.
            if (0 == viewWidth || 0 == viewHeight) {
                viewWidth = originWidth;
                viewHeight = originHeight;
            }
            // The second rectangle is fixed at 0,0 with the thumbnail's size; thumbImageUrl is
            // shown while the full image is fetched.
            getView().startExpand(originX, originY, originWidth, originHeight,
                                      0, 0, originWidth, originHeight,
                                      viewWidth, viewHeight, thumbImageUrl, statusHeight);
        }

        // The loader gets its own copy of the ids as arguments, and queryImageUrl reads them back
        // by the same keys.
        Bundle param = new Bundle();
        param.putString("message_id", messageId);
        param.putString("my_user_id", myUserId);
        param.putBoolean("is_anonymous_chat", anonymousChat);
        param.putString("other_user",otherUser);
        initLoader(R.id.query, param, new SnapchatImageLoader(getContext(), this));
    }

    void onImageLoaded(Loader<EntityWrapper<String>> loader, EntityWrapper<String> entityWrapper) {
        destroyLoader(loader.getId());
        // An HTTP code of -1 closes the screen with no toast. Because neither imageUrl nor
        // alreadyViewed is set, onDestroy then leaves the message unmarked.
        if (entityWrapper.getHttpCode() == -1) {
            getContext().finish();
            return;
        }
        if (TextUtils.equals("0", entityWrapper.getStatusCode())) {
            String url = entityWrapper.getEntity();
            // The URL is stored before loadImage, so getTitle already returns it when the view
            // loads.
            imageUrl = url;
            getView().loadImage();
        } else if (TextUtils.equals("7018", entityWrapper.getStatusCode())) {
            ApplicationUtil.showToast(getContext().getString(R.string.already_view_snapchat_img), Toast.LENGTH_SHORT, 1);
            alreadyViewed = true;
            getContext().finish();
        } else {
            ApplicationUtil.showToast(getContext().getString(R.string.get_original_img_failed), Toast.LENGTH_SHORT, 1);
            getContext().finish();
        }
    }

    @Override
    public void setTitleRes(int resId) {
        switch (resId) {
            case R.id.id_once_back:
                getContext().finish();
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The local updates run on the calling thread. updateGpChat can throw network exceptions,
        // so it runs on ThreadPool, and its failures are only printed.
        if (alreadyViewed || !TextUtils.isEmpty(imageUrl)) {
            if (!TextUtils.isEmpty(messageId) && !TextUtils.isEmpty(myUserId)) {
                ProcessorFactory.getProcessor(GpChatProcessor.class).updateChatState(messageId, myUserId);
                ProcessorFactory.getProcessor(PersonalMessageProcessor.class).markMessageRead(messageId, myUserId);

                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // isGrp is true only when myUserId is the visitor anonymous id, the same
                        // test that queryImageUrl uses.
                        boolean isGrp = TextUtils.equals(myUserId, LoochaCookie.getVisitorAnonymousId());
                        try {
                            ProcessorFactory.getProcessor(GpChatPresenter.class).updateGpChat(isGrp, messageId, otherUser,anonymousChat);
                        } catch (HttpRequestStatusException e) {
                            e.printStackTrace();
                        } catch (ConnectException e) {
                            e.printStackTrace();
                        } catch (HttpException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }


    }

    @Override
    public String getTitle() {
        return imageUrl;
    }

    static class SnapchatImageLoader extends HTTPDataLoader {

        public SnapchatImageLoader(Context context, SnapchatImagePresenter presenter) {
            super(context, presenter);
        }

        /**
         * Passes the result to onImageLoaded only while the loader still has a presenter.
         */
        @Override
        public void processFinishedResult(Loader loader, EntityWrapper data) {
            if (getPresenter() != null) {
                ((SnapchatImagePresenter) getPresenter()).onImageLoaded(loader, data);
            }
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return queryImageUrl();
        }

        /**
         * Builds the request from the arguments that initUIData set and returns the image URL from
         * sendGpMessage.
         */
        public String queryImageUrl() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle param = getBundleArgs();
            String myUserId = param.getString("my_user_id");
            String messageId = param.getString("message_id");
            boolean anonymousChat = param.getBoolean("is_anonymous_chat");
            String otherUser = param.getString("other_user");
            boolean isGrp = false;
            if (TextUtils.equals(myUserId, LoochaCookie.getVisitorAnonymousId())) {
                isGrp = true;
            }
            return ProcessorFactory.getProcessor(GpChatPresenter.class).sendGpMessage(isGrp, messageId, anonymousChat,otherUser);
        }
    }
}
