package com.teltano.mvp.presenter.content;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.teltano.loochadroid.cachebean.CacheCustomEmoji;
import com.teltano.loochadroid.cachebean.CacheEmojisDetail;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.mvp.presenter.Presenter;
import com.teltano.mvp.view.EmotionView;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji panel's presenter: the app's own emojis, the packs put in the panel (in their order)
 * and, while animation emojis are wanted, the user's custom emojis. Both lists are read again when
 * their tables change.
 */
public class EmotionPresenter extends BasePresenter<FragmentActivity, EmotionView> implements Presenter<EmotionView> {
    /** The screen that adds emojis (the emoji store). */
    static final String EMOJI_STORE_CLASS = "com.teltano.loochadroid.campuscloud.appui.ActCampusEmojiStore";

    private boolean needAnimationEmoji = true;

    @Override
    public void initUIData() {
        super.initUIData();
        getView().showLocalEmojis();
        registerContentObserver(ProviderUris.URI_EMOJIS_IN_PANEL);
        registerContentObserver(ProviderUris.URI_CUSTOM_EMOJIS);
        loadEmojis();
    }

    @Override
    protected void onContentChange(Uri uri) {
        loadEmojis();
    }

    public void setNeedAnimationEmoji(boolean needAnimationEmoji) {
        this.needAnimationEmoji = needAnimationEmoji;
    }

    public void onAddEmojiClick() {
        Intent intent = new Intent();
        intent.setClassName(getContext(), EMOJI_STORE_CLASS);
        getContext().startActivity(intent);
    }

    private void loadEmojis() {
        final ContentResolver resolver = getContext().getContentResolver();
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... params) {
                ArrayList<CacheEmojisDetail> details = new ArrayList<CacheEmojisDetail>();
                Cursor cursor = resolver.query(ProviderUris.URI_EMOJIS_IN_PANEL, null, null, null, "_order");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        CacheEmojisDetail detail = new CacheEmojisDetail();
                        detail.fromCursor(cursor);
                        details.add(detail);
                    }
                    cursor.close();
                }
                List<CacheCustomEmoji> customEmojis = new ArrayList<CacheCustomEmoji>();
                cursor = resolver.query(ProviderUris.URI_CUSTOM_EMOJIS, null, null, null, "_time DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        CacheCustomEmoji emoji = new CacheCustomEmoji();
                        emoji.fromCursor(cursor);
                        customEmojis.add(emoji);
                    }
                    cursor.close();
                }
                return new Object[]{details, customEmojis};
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object[] result) {
                EmotionView view = getView();
                if (view != null) {
                    view.setEmotionDetails((ArrayList<CacheEmojisDetail>) result[0]);
                    if (needAnimationEmoji) {
                        view.setCustomEmojis((List<CacheCustomEmoji>) result[1]);
                    }
                }
            }
        }.execute();
    }
}
