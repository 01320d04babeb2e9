/*
 * Shows an online-time text pushed by the presenter, with a smaller font on request. The only
 * click it acts on is disconnect, which it passes to the presenter.
 */
package com.teltano.loochadroid.college.appui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.OnlineTimePresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.OnlineTimePresenterImpl;
import com.teltano.loochadroid.campuscloud.mvp.view.OnlineTimeView;

public class ActOnlineTime extends ActSlidingBase<OnlineTimePresenter<OnlineTimeView>> implements View.OnClickListener,OnlineTimeView{

    private TextView timeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        attachPresenter(new OnlineTimePresenterImpl());
        initViews();
    }

    private void initViews(){
        setTitleResource(R.string.str_get_china_telecom_password_title);
        setBodyLayout(R.layout.layout_qrcode_online_time);
        timeText = (TextView)findViewById(R.id.id_show_online_time);
    }

    @Override
    public void setOnlineTime(String onlineTime,boolean adjustTextSize) {
        timeText.setText(onlineTime);
        if(!adjustTextSize){
            // getDimension already returns pixels, hence COMPLEX_UNIT_PX. With adjustTextSize the
            // size is 60 percent, e.g. 78 px becomes 46.8 px.
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dimen_26_dp));
        }else{
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.dimen_26_dp)*0.6f);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.id_disconnect){
            getPresenter().disconnect();
        }
    }
}
