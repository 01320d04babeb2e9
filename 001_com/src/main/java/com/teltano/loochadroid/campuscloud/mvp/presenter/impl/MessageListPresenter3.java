/*
 * Shows space messages passed in the launching intent as media pager items, and forwards a message
 * when it is removed under operation type 1. initData reads the list and falls back to the
 * superclass when the list is absent or empty. showMessages rebuilds every item from messages each
 * time. removeMessage takes one message out, forwards it, then rebuilds the items with the swiped
 * position so the view drops that item.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;

import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.c.CacheSpaceList;
import com.teltano.loochadroid.c.NameAliasPair;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.mvp.presenter.content.MediaPagerPresenter;
import com.teltano.mvp.view.MediaPagerView;

import java.util.ArrayList;
import java.util.List;

public class MessageListPresenter3 extends MediaPagerPresenter {

    /**
     * Stays null when the intent carries no list. removeMessage changes it in place, so
     * getMessages reflects removals.
     */
    List<CacheSpaceBase> messages;

    @Override
    public void initData() {
        Intent intent = getContext().getIntent();
        // Without an intent there is nothing to show, so the screen closes.
        if (intent == null) {
            getContext().finish();
        } else {
            CacheSpaceList cacheSpaceList = (CacheSpaceList) intent.getSerializableExtra("cache_space_message");
            if (cacheSpaceList != null) {
                messages = cacheSpaceList.getItems();
            }
            if (messages == null || messages.isEmpty()) {
                super.initData();
            } else {
                showMessages(false, 0);
            }
        }
    }

    public List<CacheSpaceBase> getMessages() {
        return messages;
    }

    protected void showMessages(boolean isSwipe, int visiblePosition) {
        List<NameAliasPair> items = new ArrayList<NameAliasPair>();
        // A message whose content holds a type-7 MContent with a SyncFile becomes an item built
        // from sub_uri and uri, with the flag set when the file type is "5". Any other message
        // uses its text for both fields with the flag false.
        for (CacheSpaceBase message : messages) {
            MessageContent messageContent = message.getMessage_content();
            if (messageContent != null) {
                MContent mContent = messageContent.getMContentByType(7);
                if (mContent != null) {
                    SyncFile file = (SyncFile) mContent.getBase();
                    if (file != null) {
                        items.add(createItem(file.sub_uri, file.uri, message.getMessage_id(), String.valueOf(5).equals(file.type)));
                        continue;
                    }
                }
            }
            items.add(createItem(message.message, message.message, message.getMessage_id(), false));
        }
        // Closes the screen when no items remain, for example after the last message is removed.
        if (items.isEmpty()) {
            getContext().finish();
        } else {
            getView().setItems(items, false);
            if (isSwipe) {
                // The index is capped at items.size(). Example: with three items left after
                // removing position 3, removeItem gets 3.
                getView().removeItem(visiblePosition >= items.size() ? items.size() : visiblePosition);
            }
        }
    }

    @Override
    public void removeMessage(int position) {
        // Only operation type 1 removes and forwards; other types ignore the call.
        if (operationType == 1) {
            // Positions at or beyond the list size are ignored.
            if (messages != null && position < messages.size()) {
                forwardMessage(messages.remove(position));
                showMessages(true, position);
            }
        }
    }

    private void forwardMessage(CacheSpaceBase message) {
        // sendContents takes a list, so the single message is wrapped in one.
        List list = new ArrayList<>();
        list.add(message);
        UploadManager.getInstance().sendContents(list);
    }


}
