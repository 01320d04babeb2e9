package com.teltano.mvp.presenter.content;

import android.content.Context;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.mvp.view.SendEditorView;

import java.util.ArrayList;
import java.util.List;

/**
 * The send editor of a chat with friends: the panel's position, card, red-package, gift and photo
 * buttons go to openSelectFriends, sendChat, sendRedPacket, sendGift and pickImage, and what the
 * user wrote goes to send.
 */
public abstract class SendEditorPresenter<C extends Context, V extends SendEditorView> extends SendBasePresenter<C, V> {

    @Override
    protected void initView() {
        initOptions();
    }

    /**
     * Sets up the panel buttons.
     */
    protected void initOptions() {
    }

    @Override
    public void sendContent(List list, boolean needKeyboard) {
        send(list, needKeyboard);
    }

    /**
     * Sends the items as one message; closeAfterSend empties the editor after it.
     */
    public abstract void send(List list, boolean closeAfterSend);

    /**
     * Attaches the files to the next message.
     */
    public void sendFiles(List<CacheFile> files, boolean immediately) {
        attachments.addAll(files);
    }

    /**
     * Sends the file at once as a message of its own, or attaches it to the next message.
     */
    public void sendFileWithFlag(CacheFile file, boolean immediately) {
        if (immediately) {
            List<Object> sendItems = new ArrayList<Object>();
            sendItems.add(file);
            send(sendItems, false);
        } else {
            pendingFile2 = file;
        }
    }

    @Override
    protected void sendRecording(CacheFile file) {
        sendFileWithFlag(file, true);
    }

    @Override
    public void selectPosition() {
        openSelectFriends();
    }

    @Override
    public void selectVcard() {
        sendChat();
    }

    @Override
    public void sendRedPackage() {
        sendRedPacket();
    }

    @Override
    public void sendVirtualGift() {
        sendGift();
    }

    @Override
    public void pickImages() {
        pickImage();
    }

    /**
     * Sends my card.
     */
    public void sendChat() {
    }

    public void sendRedPacket() {
    }

    public void sendGift() {
    }

    public void openSelectFriends() {
    }

    /**
     * Opens the photo picker.
     */
    public void pickImage() {
        super.pickImages();
    }
}
