/*
 * Shows a paged list of messages in one space, chosen by an owner id from the launching intent,
 * and lets the user publish a new text message there. Page loads go through ListDataPresenter:
 * doNetDataLoadingTask fetches the page for the current index and onNetDataLoadFinished hands it
 * to the view. Publishing opens ActTextSend for a result. The returned text is sent by
 * SendMessageLoader in the background, and onSendFinished passes the merged message to the view.
 * spaceOwnerId and inputLimit are shared by all of these steps.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActTextSend;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SpaceMessageContract;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceMessageListView3;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.ui.adapter.GroupOpener;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class SpaceMessagePresenter extends ListDataPresenter<SpaceMessageListView3> implements SpaceMessageContract<SpaceMessageListView3> {
    /**
     * Set only from the intent in initUIData. If the extra is absent it stays null and is passed
     * as is to the list query, the publish intent and the cached message.
     */
    private String spaceOwnerId;
    /**
     * -1 when the intent gives no limit; it is forwarded unchanged to the text editor.
     */
    private int inputLimit = -1;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        boolean isFromNotice = false;
        String msgId = "";
        if (intent != null) {
            if (intent.hasExtra("space_owner_id")) {
                spaceOwnerId = intent.getStringExtra("space_owner_id");
            }
            if (intent.hasExtra("input_limit")) {
                inputLimit = intent.getIntExtra("input_limit", -1);
            }
            if (intent.hasExtra("userId")) {
                // The userId extra is used as the message id here.
                msgId = intent.getStringExtra("userId");
            }
            if (intent.hasExtra("from_notice")) {
                isFromNotice = intent.getBooleanExtra("from_notice", false);
            }
        }
        // Runs even when the intent is null, so the view always gets a message id, possibly empty,
        // and a notice flag that defaults to false.
        getView().setMessageRead(msgId, isFromNotice);
    }

    @Override
    public Object doNetDataLoadingTask()
        throws ConnectException, HttpException, HttpRequestStatusException {
        // getPageIndex is a string, and onNetDataLoadFinished treats "0" as the first page.
        return ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class).listSpaceMessages(getPageIndex(), spaceOwnerId);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {
        // Unchecked cast: the entity is taken to be the List that listSpaceMessages returned.
        List groupMessages = (List) wrapper.getEntity();
        if (groupMessages != null) {
            // A first page replaces the view's content (append flag false), and an empty first
            // page also shows the no-data state. Later pages are appended; for example, page "2"
            // with three items calls showCursor(items, true).
            if ("0".equals(getPageIndex())) {
                if (groupMessages.isEmpty()) {
                    getView().showNoData("");
                }
                getView().showCursor(groupMessages, false);
            } else {
                getView().showCursor(groupMessages, true);
            }
        } else {
            // A null entity on a later page is ignored, which leaves the pages already shown in
            // place.
            if ("0".equals(getPageIndex())) {
                getView().showNoData("");
            }
        }
    }

    @Override
    public void onActionClick(int resId) {
        if (resId == R.id.id_publish) {
            // Logs the publish event before the editor opens.
            StatisticsAgentUtil.onEvent(getContext(), "E_15_15_1");
            Intent intent = new Intent(getContext(), ActTextSend.class);
            intent.putExtra("for_other", true);
            intent.putExtra("page_name", "P_15_19");
            intent.putExtra("space_owner_id", spaceOwnerId);
            // These space and message types match the ones createCacheMessage sets on the message
            // that is later sent.
            intent.putExtra("space_type", String.valueOf(5));
            intent.putExtra("message_type", String.valueOf(2002));
            intent.putExtra("enterprise_id", "1");
            intent.putExtra("space_title", getContext().getResources().getString(R.string.group_announcement, getContext().getString(R.string.publish)));
            intent.putExtra("input_limit", inputLimit);
            // Request code 7 must match the check in onActivityResult, or the entered text is
            // never sent.
            CampusActivityManager.launchIntentForResult(getContext(), intent, 7);
        } else if (resId == R.id.id_group) {
            GroupOpener.openGroupById(getContext(), spaceOwnerId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7) {
            // A cancelled edit, a missing result intent or empty text sends nothing.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String content = data.getStringExtra("input_text");
                if (!TextUtils.isEmpty(content)) {
                    Bundle args = new Bundle();
                    args.putString("input_text", content);
                    // SendMessageLoader reads the text and the template message back from this
                    // Bundle under the same keys.
                    args.putSerializable("cacheContent", createCacheMessage());
                    // Starts the send loader under R.id.id_send; onSendFinished destroys it again
                    // by that id.
                    restartLoader(R.id.id_send, args, new SendMessageLoader(getContext(), this));
                }
            }
        }
    }

    /**
     * Builds a template message for this space (constructed with false); mergeSpaceMessage later
     * combines it with the text content.
     */
    public CacheSpaceMessage createCacheMessage() {
        CacheSpaceMessage spaceMessage = new CacheSpaceMessage(false);
        spaceMessage.setSpace_type(5);
        spaceMessage.setMessage_type(2002);
        spaceMessage.setOwner_id(spaceOwnerId);
        return spaceMessage;
    }

    /**
     * Destroys the finished send loader by its id. A null entity leaves the view unchanged,
     * including any loading view it shows.
     */
    void onSendFinished(Loader<EntityWrapper<CacheSpaceMessage>> loader, EntityWrapper<CacheSpaceMessage> wrapper) {
        destroyLoader(loader.getId());
        if (wrapper.getEntity() != null) {
            getView().dismissDataLoadingView();
            getView().setMessage(wrapper.getEntity());
        }
    }

    /**
     * Because the class is static, it holds no implicit presenter reference and reaches the
     * presenter only through getPresenter.
     */
    static class SendMessageLoader extends HTTPDataLoader {
        public SendMessageLoader(Context context, SpaceMessagePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask()
            throws ConnectException, HttpException, HttpRequestStatusException {
            return sendMessage();
        }

        public CacheSpaceMessage sendMessage()
            throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle args = getBundleArgs();
            String text = args.getString("input_text");
            CacheSpaceMessage cacheContent = (CacheSpaceMessage)args.getSerializable("cacheContent");
            // The entered text is wrapped as a single MContent of type "0".
            MContent content = new MContent();
            content.setMessage(text);
            content.setType(String.valueOf(0));
            List<MContent> mContents = new ArrayList<MContent>();
            mContents.add(content);
            return ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class).mergeSpaceMessage(cacheContent, mContents);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            // The presenter may already be gone when the load finishes, so it is checked before
            // the callback.
            if (getPresenter() != null) {
                ((SpaceMessagePresenter) getPresenter()).onSendFinished(loader, wrapper);
            }
        }
    }
}
