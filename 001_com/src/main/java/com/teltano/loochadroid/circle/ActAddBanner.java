/*
 * Lets the user pick one image and submit it as a banner. Tapping the add image opens the media
 * picker, and the picker's result arrives in onActivityResult. That method keeps the first
 * returned file in selectedFile and previews it in the logo view. Tapping confirm hands
 * selectedFile to the presenter's submitCacheFile, or shows a toast if nothing has been picked
 * yet.
 */
package com.teltano.loochadroid.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.circle.presenter.BannerAddPresenter;
import com.teltano.loochadroid.circle.presenter2.AddBannerPresenterImpl;
import com.teltano.loochadroid.circle.view.BannerAddView;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.loochadroid.utils.SystemUtil;

import java.util.ArrayList;

public class ActAddBanner extends ActSlidingFrame<BannerAddPresenter<BannerAddView>> implements View.OnClickListener, BannerAddView {
    TextView confirmButton;
    LoadableImageView bannerLogo;
    /**
     * The file that confirm submits; it stays null until a successful pick returns at least one
     * file.
     */
    CacheFile selectedFile;
    ImageView addImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_add_banner);
        setTitleResource(R.string.str_banner_add);
        confirmButton = (TextView) findViewById(R.id.id_confirm);
        confirmButton.setOnClickListener(this);
        bannerLogo = (LoadableImageView) findViewById(R.id.id_banner_logo);
        addImageView = (ImageView) findViewById(R.id.id_add_img);
        addImageView.setOnClickListener(this);
        setPresenter2(new AddBannerPresenterImpl());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            // request codes of the image picker
            if (requestCode == 5 || requestCode == 1) {
                // Only the first file of the returned list is used, both as the preview path and
                // as the file to submit.
                ArrayList<CacheFile> list = (ArrayList<CacheFile>) intent.getSerializableExtra("_result_file_list");
                if (list != null && !list.isEmpty()) {
                    // Setting the add icon to a transparent drawable lets the loaded banner image
                    // show in its place.
                    addImageView.setImageResource(R.drawable.transparent);
                    String path = list.get(0).localPath;
                    selectedFile =  list.get(0);
                    bannerLogo.load(path);
                } else {
                    // An empty or missing list only restores the default icon. selectedFile keeps
                    // any earlier pick, so confirm would still submit that file.
                    addImageView.setImageResource(R.drawable.ic_add_banner_default);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_confirm) {
            if (selectedFile != null) {
                getPresenter().submitCacheFile(selectedFile);
            } else {
                SystemUtil.scheduleToast(getString(R.string.str_add_banner_image), 0, 1);
            }
        } else if (v.getId() == R.id.id_add_img) {
            MediaPicker.openImageSelectAspect(this, 1, 0, 0, 5);
        }
    }
}
