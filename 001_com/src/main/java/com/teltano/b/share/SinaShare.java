package com.teltano.b.share;

import android.content.Context;

import com.teltano.login.LoginCallback;
import com.teltano.loochashareutil.R;
import com.teltano.share.content.SinaContent;
import com.teltano.share.content.ShareContent2;

/**
 * Sharing to Sina Weibo. The service has closed its open API, so the platform is never available: it
 * cannot be authorized and every share to it fails.
 */
public class SinaShare extends ShareBase<SinaContent> {

    @Override
    public String getCallback() {
        return "Sina";
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void authorize(Context context, LoginCallback callback) {
        callback.onError(context.getString(R.string.share_platform_unavailable));
    }

    public void login(Context context, LoginCallback callback) {
        authorize(context, callback);
    }

    @Override
    protected Object share(ShareContent2 content) {
        onShareFailed(getContext().getString(R.string.share_platform_unavailable), content.getShareCallback());
        return null;
    }

    @Override
    public int getMaxLength() {
        return 140;
    }

    @Override
    public boolean isBackground() {
        return true;
    }

    @Override
    protected String getShareTitle() {
        return null;
    }
}
