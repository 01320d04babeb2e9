package com.teltano.mvp.view;

import com.teltano.loochadroid.cachebean.CacheCustomEmoji;
import com.teltano.loochadroid.cachebean.CacheEmojisDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji panel: the app's emojis, the user's own and the downloaded packs.
 */
public interface EmotionView extends IView {

    void showLocalEmojis();

    void setCustomEmojis(List<CacheCustomEmoji> customEmojis);

    void setEmotionDetails(ArrayList<CacheEmojisDetail> emotions);
}
