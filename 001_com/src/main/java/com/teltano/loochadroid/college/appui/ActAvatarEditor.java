package com.teltano.loochadroid.college.appui;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.impl.AvatarEditorPresenterImpl;
import com.teltano.loochadroid.ui.ActPhotoGallery;

public class ActAvatarEditor extends ActPhotoGallery{

    @Override
    public void initPresenter() {
        attachPresenter(new AvatarEditorPresenterImpl());
    }

    @Override
    public void showEditHint(int index) {
        // Only index 2 sets the edit label. Other indices leave it as it is.
        if(index == 2){
            setItemText(R.id.id_edit,getString(R.string.edit));
        }
    }

    @Override
    public void onTabSelected(int id) {
        // Only the edit tab acts, and it passes the page currently shown in the pager.
        if(id == R.id.id_edit)
            getPresenter().onPageSelected(pager.getCurrentItem());
    }
}
