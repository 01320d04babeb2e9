/*
 * Builds the screen for sending a red package. onCreate chooses the body layout from the intent's
 * "type" extra, then binds the amount, people-count, message and send views from it and attaches
 * the send presenter. Taps on the send view are routed to this activity's onClick.
 */
package com.teltano.loochadroid.college.appui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.view.RedPackageSendView;
import com.teltano.loochadroid.college.mvp.presenter.RedPackageSendPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.RedPackageSendPresenterImpl;

public class ActRedPackageSend extends ActSlidingBase<RedPackageSendPresenter<RedPackageSendView>> implements View.OnClickListener, RedPackageSendView {

    /**
     * Value of the "type" extra; only 1 and 2 pick a layout.
     */
    private int sendType;
    private EditText amountView;
    private EditText countView;
    private EditText messageView;
    private TextView sendView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent!=null){
            // A missing extra yields 0, which matches no case, so no body layout is set here.
            sendType = intent.getIntExtra("type",0);
            // 1: single recipient, 2: group
            switch (sendType){
                case 1:
                    setBodyLayout(R.layout.layout_red_package_send_for_single);
                    break;
                case 2:
                    setBodyLayout(R.layout.layout_red_package_send_for_group);
                    break;
            }
        }
        setTitleResource(R.string.red_package_send);
        // getColor(int) resolves the colour resource to an ARGB int before it is passed on.
        setTitleBarColor(getResources().getColor(R.color.color_red_package_red));
        // These lookups run after setBodyLayout, so both the single and group layouts must define
        // these ids for the views to be found.
        amountView=(EditText)findViewById(R.id.id_red_package_count);
        countView=(EditText)findViewById(R.id.id_red_package_people_count);
        messageView=(EditText)findViewById(R.id.id_red_package_message);
        sendView=(TextView)findViewById(R.id.id_send);
        sendView.setOnClickListener(this);
        attachPresenter(new RedPackageSendPresenterImpl());
    }

    @Override
    public void onClick(View v) {

    }
}
