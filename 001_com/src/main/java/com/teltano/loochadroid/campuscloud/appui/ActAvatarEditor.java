/*
 * Photo gallery variant used to pick an avatar: it hides the header's right area, installs an
 * AvatarPickPresenter and adds an edit item to the popup when showPage receives position 2.
 * Choosing that item hands the pager's current index to the presenter's editPhoto.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.AvatarPickPresenter;
import com.teltano.loochadroid.ui.ActPhotoGallery;

public class ActAvatarEditor extends ActPhotoGallery{
    /**
     * Set on the first edit tap and cleared in onResume, so repeated taps before the activity
     * resumes start editPhoto only once.
     */
    private boolean mAvatarEditorOccupied ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headRightArea.setVisibility(View.INVISIBLE);
    }

    @Override
    public void attachPresenter() {
        setPresenter2(new AvatarPickPresenter());
    }

    @Override
    public void showPage(int position) {
        if(position == 2)
            addPopupTextItem(R.id.id_edit,getString(R.string.edit));
    }

    @Override
    public void onItemSelected(int id) {
        if(id == R.id.id_edit) {
            if(!mAvatarEditorOccupied) {
                mAvatarEditorOccupied = true;
                int nCurrentItem = viewPager.getCurrentItem();
                getPresenter().editPhoto(nCurrentItem);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAvatarEditorOccupied = false;
    }
}
