package com.teltano.mvp.presenter.content;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.teltano.loochadroid.cachebean.CacheCustomEmoji;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.model.server.Emoji;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.mvp.presenter.EditorPresenter;
import com.teltano.mvp.view.SendEditorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The send editor of a chat: the text, emojis and attachments the user gave go to sendContent as
 * one list, and the hosting screen (setListener) hears when a message went out.
 */
public abstract class SendBasePresenter<C extends Context, V extends SendEditorView> extends AttachmentSendPresenter<C, V> implements EditorPresenter<C, V>, com.teltano.mvp.presenter.BasePresenter2.FileChooseListener {

    /**
     * Hears that a message went out.
     */
    public interface SendListener {
        void onSent();
    }

    /**
     * The hosting screen.
     */
    protected PresenterListener editPanel;

    /**
     * A message went out: the hosting screen forgets the mentioned user and the editor is emptied.
     */
    protected final SendListener sendListener = new SendListener() {
        @Override
        public void onSent() {
            if (editPanel != null) {
                editPanel.clearInput();
                editPanel.resetAtUser();
            }
            finishSending();
        }
    };

    @Override
    public void setListener(PresenterListener listener) {
        this.editPanel = listener;
    }

    @Override
    protected void onInitAttachments() {
        initView();
        setSender(this);
    }

    /**
     * Sets up the panel buttons once the view is bound.
     */
    protected void initView() {
    }

    @Override
    public void doSend(String content, Set<GoodsItem> emojis) {
        List<Object> sendItems = buildSendItems(null, content);
        sendItems.addAll(emojis);
        // A typed message keeps the keyboard up for the next one.
        sendContent(sendItems, true);
        clearPendingAndResetView();
    }

    /**
     * A voice note that the record button made goes out at once, as a message of its own; what is
     * typed stays in the editor.
     */
    @Override
    public void deliverFile(CacheFile file, int timeLength) {
        super.deliverFile(file, timeLength);
        pendingFile2 = null;
        sendRecording(file);
    }

    /**
     * A video picked on the panel (handed on here once a mobile network's traffic notice is
     * confirmed) and a song picked go out at once, as messages of their own, as a voice note does.
     */
    @Override
    public void onFileChosen(CacheFile file) {
        sendRecording(file);
    }

    @Override
    public void handleFileSelected(CacheFile file) {
        super.handleFileSelected(file);
        pendingVoice = null;
    }

    @Override
    public void notifyPicked(CacheFile file) {
        super.notifyPicked(file);
        pendingVideo = null;
        sendRecording(file);
    }

    /**
     * Pictures picked on the panel's image item go out at once too, each as a message of its own,
     * instead of waiting among the attachments for a text.
     */
    @Override
    public void notifySinglePicked(CacheFile file, boolean hasExtra) {
        sendRecording(file);
    }

    @Override
    public void notifyMultiPicked(List<CacheFile> files, boolean hasExtra) {
        for (CacheFile file : files) {
            sendRecording(file);
        }
    }

    protected void sendRecording(CacheFile file) {
        List<Object> sendItems = new ArrayList<Object>();
        sendItems.add(file);
        sendContent(sendItems, false);
    }

    /**
     * An emoji tapped on the panel's pack page (type 45) or among the user's own (type 76) goes out
     * at once as a message of its own.
     */
    @Override
    public void addEmoji(Emoji emoji) {
        sendEmoji(45, emoji);
    }

    @Override
    public void addCustomEmoji(CacheCustomEmoji customEmoji) {
        sendEmoji(76, customEmoji.getEmoji());
    }

    private void sendEmoji(int type, Emoji emoji) {
        MContent mContent = new MContent();
        mContent.setType(String.valueOf(type));
        mContent.setItem(emoji.id);
        mContent.setObject_data(emoji);
        List<Object> sendItems = new ArrayList<Object>();
        sendItems.add(mContent);
        sendContent(sendItems, false);
    }

    /**
     * Sends the items (text, contents and files) as one message.
     */
    public abstract void sendContent(List list, boolean needKeyboard);

    /**
     * Empties the editor after a message went out.
     */
    protected void finishSending() {
        if (getView() != null) {
            getView().resetEditor();
        }
    }

    protected void showKeyboard() {
        if (getContext() instanceof Activity) {
            View focus = ((Activity) getContext()).getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (focus != null && imm != null) {
                imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
