package com.teltano.share.content;

import com.teltano.loochadroid.model.server.MContent;
import com.teltano.share.ShareCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * What to share and to whom to report it. A platform's content copies the shared fields and names
 * its platform; image urls are downloaded into local paths first for platforms that take images.
 */
public class ShareContent2 {

    /** The credit weight each platform's share is worth; platforms not listed give nothing. */
    public static class KeyWeights {
        public static int getWeight(String key) {
            if ("Sina".equals(key) || "Tecent".equals(key) || "Renren".equals(key)
                    || "WeiChat".equals(key) || "WeiChatSession".equals(key)) {
                return 1;
            }
            return 0;
        }
    }

    private ShareCallback callback;
    private String title;
    private String text;
    private String url;
    private List<String> imageUrls;
    private List<String> imagePaths;
    private List<String> localPaths = new ArrayList<String>();
    private MContent attachment;
    private boolean anonymous;
    private String extraText;
    private String description;
    private String summary;
    private String content;
    private String messageId;
    private int shareType;
    private int type;
    private boolean downloaded;
    private boolean forward;
    private boolean space;
    private boolean appendShareTitle;
    private Object resultData;

    public ShareContent2(ShareCallback callback) {
        this.callback = callback;
    }

    /** Copies what was set on the shared data, for one platform. */
    protected ShareContent2(ShareContent2 source) {
        this(source.callback);
        title = source.title;
        text = source.text;
        url = source.url;
        imageUrls = source.imageUrls;
        imagePaths = source.imagePaths;
        attachment = source.attachment;
        anonymous = source.anonymous;
        extraText = source.extraText;
        description = source.description;
        summary = source.summary;
        content = source.content;
        messageId = source.messageId;
        shareType = source.shareType;
        type = source.type;
        forward = source.forward;
        space = source.space;
        appendShareTitle = source.appendShareTitle;
    }

    /** The key of the platform this content goes to; the plain shared data goes nowhere. */
    public String getPlatformName() {
        return null;
    }

    public String getKey() {
        return getPlatformName();
    }

    public ShareCallback getShareCallback() {
        return callback;
    }

    public ShareCallback getShareListener() {
        return callback;
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The image urls to download. */
    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    /** Images already on the device: the given paths, else the downloaded ones. */
    public List<String> getImagePaths() {
        return imagePaths != null && !imagePaths.isEmpty() ? imagePaths : localPaths;
    }

    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public List<String> getLocalPaths() {
        return localPaths;
    }

    public void setLocalPaths(List<String> localPaths) {
        this.localPaths = localPaths;
    }

    public synchronized void addLocalPath(String path) {
        localPaths.add(path);
    }

    /** True once the images have been downloaded; the share manager downloads them while it is false. */
    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public MContent getAttachment() {
        return attachment;
    }

    public void setAttachment(MContent attachment) {
        this.attachment = attachment;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public String getExtraText() {
        return extraText;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    /** Flags of what is shared: 2 picture, 4 audio, 8 video, 0x10 web page. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** ShareManager2 hands on the id of the message being shared under this name (its callers' source id). */
    public void setPlatformTag(String messageId) {
        this.messageId = messageId;
    }

    public boolean isForward() {
        return forward;
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }

    public boolean isSpace() {
        return space;
    }

    public void setSpace(boolean space) {
        this.space = space;
    }

    public boolean isAppendShareTitle() {
        return appendShareTitle;
    }

    public void setAppendShareTitle(boolean appendShareTitle) {
        this.appendShareTitle = appendShareTitle;
    }

    public Object getResultData() {
        return resultData;
    }

    public void setResultData(Object resultData) {
        this.resultData = resultData;
    }

    public boolean isEmpty() {
        return (text == null || text.length() == 0) && (url == null || url.length() == 0)
                && (getImageUrls() == null || getImageUrls().isEmpty())
                && (getImagePaths() == null || getImagePaths().isEmpty()) && attachment == null;
    }
}
