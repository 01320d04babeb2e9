package com.teltano.loochadroid.college.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.college.mvp.view.TuCaoView;
import com.teltano.mvp.presenter.IPresenter;

import java.util.List;

/**
 * Posts a tucao: a topic sent anonymously or under the user's name, with its text and pictures.
 */
public interface TuCaoPresenter<V extends TuCaoView> extends IPresenter<android.app.Activity, V> {

    /** The picker of the pictures follows this presenter. */
    void setGalleryPresenter(IPresenter presenter);

    /** The emoji panel follows this presenter. */
    void setEmotionPresenter(IPresenter presenter);

    /** A picture to send besides the picked ones. */
    void setImagePath(String path);

    void send(boolean anonymous, String title, String text, List<CacheFile> files);
}
