/*
 * Collects what the user means to send from a comment panel and turns it into one ordered send
 * list. That draft holds picked photos in a list capped by maxAttachments, plus one pending file,
 * one voice clip and one video. Each pick callback from MediaPresenter first runs the superclass
 * handling and then records the result here. trySend checks the network and that there is
 * something to send, sets the sending flag and hands off to the subclass's doSend. The flag stays
 * set until onResult or clearPending resets it. initUIData must run before picking, since
 * pickImages, getPickCount and the pick callbacks read the attachments list it creates.
 */
package com.teltano.mvp.presenter.content;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheCustomEmoji;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.model.server.Emoji;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.mvp.presenter.EmojiPresenter;
import com.teltano.mvp.view.CommentPanelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 具有附件编辑功能presenter
 */
public abstract class AttachmentSendPresenter<C extends Context, V extends CommentPanelView> extends MediaPresenter<C, V> implements UploadListener, EmojiPresenter<C, V> {
    /**
     * 待发送的附件
     */
    ArrayList<CacheFile> attachments;
    /**
     * Single file set by deliverFile and cleared by clearPendingFile or clearPending; it counts as
     * content on its own and goes after the photos in buildSendItems.
     */
    CacheFile pendingFile2;
    /**
     * 语音及视频方式产生的待发送语音/视频
     */
    CacheFile pendingVoice;
    /**
     * Set by notifyPicked, while pendingVoice is set by handleFileSelected; each holds only the
     * latest file, so a second pick replaces the first.
     */
    CacheFile pendingVideo;
    /**
     * 允许最大选择的照片个数
     */
    private int maxAttachments = 10;

    /**
     * Set in trySend before doSend and cleared by onResult or clearPending. While it is set, further
     * send requests are ignored.
     */
    protected boolean sending = false;

    @Override
    public void initUIData() {
        // A new list is made on every call, dropping earlier picks; onInitAttachments runs after
        // it so subclasses can set up the view with the list ready.
        super.initUIData();
        attachments = new ArrayList<>();
        onInitAttachments();
    }

    protected void onInitAttachments() {
    }

    public void setAttachmentTypes(CommentPanelView.PanelButton... types) {
        ((CommentPanelView) getView()).showEmotionPanel();
        ((CommentPanelView) getView()).showButtons(types);
        ((CommentPanelView) getView()).showFunctionPanel();
    }

    @Override
    public List<CacheFile> getCachedFiles() {
        return attachments;
    }

    public CacheFile getPendingFile() {
        return pendingFile2;
    }

    @Override
    public void pickImages() {
        // Checked before the picker opens: with the default cap of 10 and 10 photos already
        // picked, only the photo-count toast is shown.
        if (maxAttachments <= attachments.size()) {
            ApplicationUtil.showToast(getContext().getString(R.string.photo_count_is_max), Toast.LENGTH_SHORT, 1);
        } else {
            super.pickImages();
        }
    }

    @Override
    public void clearPendingFile() {
        pendingFile2 = null;
    }

    @Override
    public void showPickerIfRoom() {
        if (maxAttachments <= attachments.size()) {
            ApplicationUtil.showToast(getContext().getString(R.string.photo_count_is_max), Toast.LENGTH_SHORT, 1);
        } else {
            showPicker();
        }
    }

    @Override
    public int getMaxAttachments() {
        return maxAttachments;
    }

    /**
     * 设置允许输出的最大图片个数
     *
     * @param count
     */
    public void setMaxAttachments(int count) {
        this.maxAttachments = count;
    }

    @Override
    public void notifySinglePicked(CacheFile file, boolean hasExtra) {
        super.notifySinglePicked(file, hasExtra);
        // No cap check happens here; getPickCount reports the remaining room to the picker.
        attachments.add(file);
    }

    @Override
    public void notifyMultiPicked(List<CacheFile> files, boolean hasExtra) {
        super.notifyMultiPicked(files, hasExtra);
        attachments.addAll(files);
    }

    @Override
    public int getPickCount() {
        // Remaining room: with a cap of 10 and 3 photos picked this returns 7, and it goes below
        // zero if setMaxAttachments lowers the cap under the current count.
        return maxAttachments - attachments.size();
    }

    @Override
    public void removeAttachment(int index) {
        // index must be in 0..size-1, or remove(int) throws
        // IndexOutOfBoundsException.
        attachments.remove(index);
    }

    @Override
    public void deliverFile(CacheFile file, int type) {
        super.deliverFile(file, type);
        pendingFile2 = file;
    }

    @Override
    public void handleFileSelected(CacheFile file) {
        super.handleFileSelected(file);
        pendingVoice = file;

    }

    @Override
    public void notifyPicked(CacheFile file) {
        super.notifyPicked(file);
        pendingVideo = file;
    }

    @Override
    public void refreshEmojis() {
    }

    @Override
    public void hidePanel() {
    }

    @Override
    public void showPanel() {
    }

    @Override
    public void clearSelection() {
    }

    public abstract void doSend(String content, Set<GoodsItem> emojis);

    @Override
    public void trySend(String content, Set<GoodsItem> emojis) {
        // The network check comes first, so offline the toast shows even while a send is running;
        // online, a call while sending is true is dropped silently, and an empty draft gets the
        // toast from hasContentToSend.
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            ApplicationUtil.showToast(getContext().getString(R.string.network_unavailable_cannot_write));
        } else if (!sending && hasContentToSend(content)) {
            sending = true;
            doSend(content, emojis);
        }
    }

    @Override
    public void addEmoji(Emoji emoji) {

    }

    @Override
    public void addCustomEmoji(CacheCustomEmoji emoji) {
    }

    protected boolean hasContentToSend(String content2) {
        boolean hasContent = false;
        // Text counts only if characters remain after trim and stripWhitespace, so a draft of only
        // spaces with nothing attached gives the no-content toast; any one photo, pending file,
        // voice or video is enough alone.
        if (((!TextUtils.isEmpty(content2) && !"".equals(CommonTextUtils.stripWhitespace(content2.trim())))) || (pendingFile2 != null) || (attachments != null && attachments.size() != 0) || (pendingVoice != null) || (pendingVideo != null)) {
            hasContent = true;
        } else {
            ApplicationUtil.showToast(getContext().getString(R.string.no_content_to_send), Toast.LENGTH_SHORT, 1);
        }
        return hasContent;
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onResult(final int result) {
        // sending is cleared at once so a new send may start, while the toast and panel change
        // wait 800 ms on the handler; a nonzero result hides the panel and shows no toast.
        sending = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (result == 0)
                    ApplicationUtil.showToast(getContext().getString(R.string.send_success), Toast.LENGTH_SHORT, 1);
                ((CommentPanelView) getView()).setPanelVisible(result == 0);
            }
        }, 800);
    }

    /**
     * Builds the ordered payload: trimmed text, then an MContent title holding imageDigest, then
     * photos in pick order, then the pending file, voice and video. Empty text or digest is left
     * out, and the CacheFile objects themselves are added.
     */
    protected List<Object> buildSendItems(String imageDigest, String content) {
        List<Object> sendItems = new ArrayList<Object>();
        if (!TextUtils.isEmpty(content)) {
            sendItems.add(content.trim());
        }
        if (!TextUtils.isEmpty(imageDigest)) {
            MContent mContent = new MContent();
            mContent.setType(String.valueOf(MContent.TYPE_MESSAGE_TITLE));
            mContent.setMessage(imageDigest);
            sendItems.add(mContent);
        }
        sendItems.addAll(attachments);
        if (pendingFile2 != null) {
            sendItems.add(pendingFile2);
        }
        if (pendingVoice != null) {
            sendItems.add(pendingVoice);
        }
        if (pendingVideo != null) {
            sendItems.add(pendingVideo);
        }
        return sendItems;
    }

    @Override
    public void clearPending() {
        // A fresh list replaces the old one instead of clearing it, so a list already returned by
        // getCachedFiles keeps its items.
        attachments = new ArrayList<CacheFile>();
        pendingFile2 = null;
        pendingVoice = null;
        pendingVideo = null;
        sending = false;
    }

    @Override
    public void clearPendingAndResetView() {
        clearPending();
        // With no view attached only the draft data is cleared.
        if (getView() != null) {
            getView().resetState();
        }
    }

    /**
     * Built during field initialisation, so it posts to the looper of the thread that constructs
     * the presenter.
     */
    protected Handler handler = new Handler();

    @Override
    public void hidePanel2() {
    }
}
