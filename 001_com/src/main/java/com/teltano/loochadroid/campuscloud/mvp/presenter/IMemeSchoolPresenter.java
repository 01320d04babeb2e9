package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;
import android.view.View;
import java.util.ArrayList;

public interface IMemeSchoolPresenter<V extends IView> extends BasePresenter<V> {
    void onButtonClick(int buttonId);
    void onItemClick(View v);
    void openPhotoGallery(View view, ArrayList<String> imageUrls);
}
