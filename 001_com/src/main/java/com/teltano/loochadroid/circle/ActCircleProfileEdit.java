package com.teltano.loochadroid.circle;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltano.loochadroid.circle.presenter.CircleProfileContract;
import com.teltano.loochadroid.circle.presenter2.CircleProfilePresenter;
import com.teltano.loochadroid.circle.view.CircleProfileView;
import com.teltano.loochadroid.model.server.Community;
import com.teltano.loochadroid.ui.ActSlidingFrame;

/**
 * The owner edits the description of a circle ("cacheComment" carries the circle).
 */
public class ActCircleProfileEdit extends ActSlidingFrame<CircleProfileContract<CircleProfileView>> implements View.OnClickListener, CircleProfileView {
    EditText descEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_circle_profile_edit);
        setTitleResource(R.string.str_circle_profile_edit);
        descEdit = (EditText) findViewById(R.id.id_desc_edit);
        Community community = (Community) getIntent().getSerializableExtra("cacheComment");
        if (community != null) {
            ((TextView) findViewById(R.id.id_name)).setText(community.name);
            descEdit.setText(community.description);
        }
        findViewById(R.id.id_confirm).setOnClickListener(this);
        setPresenter2(new CircleProfilePresenter());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_confirm) {
            getPresenter().updateDescription(descEdit.getText().toString());
        }
    }
}
