package com.teltano.loochadroid.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.circle.presenter.CircleCreateContract;
import com.teltano.loochadroid.circle.presenter2.CircleCreatePresenter;
import com.teltano.loochadroid.circle.view.CircleCreateView;
import com.teltano.loochadroid.model.server.Community;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.MediaPicker;

import java.util.ArrayList;

/**
 * Creates a circle of the school station: a logo picked from the gallery, a name and a
 * description; the presenter checks them and sends the circle.
 */
public class ActCreateCircle extends ActSlidingFrame<CircleCreateContract<CircleCreateView>> implements View.OnClickListener, CircleCreateView {
    LoadableImageView logoView;
    EditText nameEdit;
    EditText descEdit;
    String logoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_create_circle);
        setTitleResource(R.string.str_create_circle);
        logoView = (LoadableImageView) findViewById(R.id.id_logo);
        logoView.setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.id_name_edit);
        descEdit = (EditText) findViewById(R.id.id_desc_edit);
        findViewById(R.id.id_confirm).setOnClickListener(this);
        setPresenter2(new CircleCreatePresenter());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK && requestCode == 5 && intent != null) {
            ArrayList<CacheFile> list = (ArrayList<CacheFile>) intent.getSerializableExtra("_result_file_list");
            if (list != null && !list.isEmpty()) {
                logoPath = list.get(0).localPath;
                logoView.load(logoPath);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_logo) {
            MediaPicker.openImageSelectAspect(this, 1, 1, 1, 5);
        } else if (v.getId() == R.id.id_confirm) {
            Community community = new Community();
            community.logo = logoPath;
            community.name = nameEdit.getText().toString().trim();
            community.description = descEdit.getText().toString().trim();
            getPresenter().createCircle(community);
        }
    }
}
