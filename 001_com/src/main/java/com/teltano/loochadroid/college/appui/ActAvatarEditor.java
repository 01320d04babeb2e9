/*
 * Photo gallery specialised for avatars: it installs an AvatarPickPresenter and offers an edit
 * popup item only when page index 2 is shown. Selecting that item asks the presenter to edit the
 * photo at the pager's current position.
 */
package com.teltano.loochadroid.college.appui;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.AvatarPickPresenter;
import com.teltano.loochadroid.ui.ActPhotoGallery;

public class ActAvatarEditor extends ActPhotoGallery{

    @Override
    public void attachPresenter() {
        setPresenter2(new AvatarPickPresenter());
    }

    @Override
    public void showPage(int index) {
        if(index == 2){
            addPopupTextItem(R.id.id_edit,getString(R.string.edit));
        }
    }

    @Override
    public void onItemSelected(int id) {
        if(id == R.id.id_edit)
            getPresenter().editPhoto(viewPager.getCurrentItem());
    }
}
