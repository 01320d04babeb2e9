/*
 * Shows a store-side pay-for-another order and lets the store accept or refuse it. The presenter
 * is attached after the views are bound and delivers the order through showPreOrder. That method
 * fills in the amount, product and buyer fields and chooses the prompt text and whether the accept
 * and refuse buttons appear. Clicks on the buyer bar and on both buttons are handed to the
 * presenter unchanged, so action handling lives there. showPayResult later closes the buttons.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.PreOrderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ViewPresenter3;
import com.teltano.loochadroid.campuscloud.mvp.view.PreOrderView;
import com.teltano.loochadroid.model.server.campus.PreOrderInfo;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.DateUtil;

/**
 * @ClassName: ActPayForAnotherDetailOfStore
 * @Description: 帮他支付详情页（商家）
 */
@ActivityConfig(needLogin = true, needIdentification = true)
public class ActPayForAnotherDetailOfStore extends ActSlidingBase<ViewPresenter3<PreOrderView>> implements View.OnClickListener,PreOrderView {

    private TextView createTimeText;//交易创建时间
    private TextView orderDetailText;//交易详情
    private TextView refuseOrderText;//拒绝交易
    private TextView acceptOrderText;//确认交易
    private TextView moneyText;//金额
    private LoadableImageView userImage;//用户头像
    private TextView userName;//用户姓名
    private TextView schoolText;//所属学校
    private TextView productNameText;//商品名称
    private View personInfoView;//用户信息栏
    private TextView applyText;//交给谁支付
    private ViewGroup buttonGroup;//按钮

    private TextView tipText;//提示信息
    private TextView promptText;//提示信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.str_pay_for_another_detail);
        setBodyLayout(R.layout.layout_campus_store_pay_for_another);
        setHeadBackgroundColor(getResources().getColor(R.color.red));
        setNavigationButtonResource(R.drawable.ic_page_home_back_white);
        setTitleMenuTextColor(Color.WHITE);
        // Fields are bound before the presenter is attached, so a callback made as soon as it is
        // attached finds every view set.
        initViews();
        setPresenter(new PreOrderPresenter());

    }

    private void initViews(){
        moneyText = (TextView)findViewById(R.id.id_money_pay_for);
        personInfoView = findViewById(R.id.id_man_head_person_info);
        applyText = (TextView)findViewById(R.id.id_apply);
        userName = (TextView)findViewById(R.id.id_name);
        schoolText = (TextView)findViewById(R.id.id_school);
        productNameText = (TextView) findViewById(R.id.id_prompt_2);
        orderDetailText = (TextView) findViewById(R.id.id_order_detail);
        createTimeText = (TextView) findViewById(R.id.id_create_time);
        refuseOrderText = (TextView) findViewById(R.id.id_refuse_order);
        acceptOrderText = (TextView) findViewById(R.id.id_accept_order);
        userImage = (LoadableImageView)findViewById(R.id.id_image_1);
        promptText = (TextView) findViewById(R.id.id_prompt_1);
        buttonGroup = (ViewGroup)findViewById(R.id.id_button_group);
        tipText = (TextView)findViewById(R.id.id_tip);

        personInfoView.setOnClickListener(this);
        refuseOrderText.setOnClickListener(this);
        acceptOrderText.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Every registered click, whether the buyer bar or the accept or refuse button, goes to
        // the presenter as the view itself; the presenter has to tell them apart.
        getPresenter().bindView(v);
    }


    @Override
    public void showPreOrder(PreOrderInfo info) {
        moneyText.setText(CommonTextUtils.formatCurrency(info.total));
        if (info.product != null) {
            productNameText.setText(info.product.name);
            orderDetailText.setText(info.product.message);
            createTimeText.setText(DateUtil.formatDateTime(info.time));
        }
        // A validTime of zero or less is treated like state 9: the order can no longer be acted
        // on.
        long validTime = info.validTime;
        if (info.user != null) {
            // The buyer is stored as a CacheUser in the bar's tag, so the view handed to the
            // presenter on click carries who was tapped.
            personInfoView.setTag(new CacheUser(String.valueOf(info.user.id), info.user.name, info.user.avatar));
            userImage.load(info.user.avatar);
            userName.setText(info.user.name);
            // Gender "1" adds the boy icon and "2" the girl icon; any other value leaves the
            // drawables as they were.
            if (TextUtils.equals(info.user.gender, String.valueOf(1))) {
                userName.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_boy_blue), null);
            } else if (TextUtils.equals(info.user.gender, String.valueOf(2))) {
                userName.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_girl_red), null);
            }
            schoolText.setText(info.user.school);
            applyText.setText(info.user.name);
            // When the order's user is the logged-in user, the buttons are always hidden and the
            // own-order strings are used. For example, state 9 or validTime 0 gives status_5,
            // state 3 or more gives status_6, and anything else gives status_4. The return skips
            // the tip shown on the other path.
            if(LoochaCookie.getLoochaUserId().equals(String.valueOf(info.user.id))){//本人
                buttonGroup.setVisibility(View.GONE);
                if(info.state == 9 || validTime <= 0){
                    promptText.setText(R.string.str_store_order_status_5);
                }else{
                    if(info.state >= 3){
                        promptText.setText(R.string.str_store_order_status_6);
                    }else {
                        promptText.setText(R.string.str_store_order_status_4);
                    }
                }
                return;
            }
        }
        // Reached when there is no user or the user is someone else. For example, state 2 with
        // validTime 30 shows the buttons and leaves the prompt unchanged.
        if(info.state == 9 || validTime <= 0){
            promptText.setText(R.string.str_store_order_status_5_1);
            buttonGroup.setVisibility(View.GONE);
        }else{
            if(info.state >= 3){
                promptText.setText(R.string.str_store_order_status_6_1);
                buttonGroup.setVisibility(View.GONE);
            }else{
                buttonGroup.setVisibility(View.VISIBLE);
            }
        }
        // The tip is shown only on this path, never for the user's own order.
        tipText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPayResult() {
        // Uses the same prompt as an expired or closed order seen by someone else, and removes the
        // buttons so the order cannot be acted on twice.
        promptText.setText(R.string.str_store_order_status_5_1);
        buttonGroup.setVisibility(View.GONE);
    }
}
