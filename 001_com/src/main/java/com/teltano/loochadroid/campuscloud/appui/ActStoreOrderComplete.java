/*
 * Shows the result page after a store order is paid: the gift image and name, plus a line saying
 * who or what it was for. PayResultPresenter supplies the data through showOrderInfo. Each tap on
 * the three action texts is passed to the presenter as a view id.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IntActionPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.PayResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.OrderInfoView;
import com.teltano.loochadroid.model.server.campus.PreOrderInfo;
import com.teltano.loochadroid.model.server.campus.StoreProduct;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActStoreOrderComplete extends ActSlidingBase<IntActionPresenter<OrderInfoView>> implements View.OnClickListener, OrderInfoView {

    TextView payCompleteView;
    TextView sendToView;
    SimpleLoadableImageView giftImage;
    TextView giftNameView;
    TextView checkOrderView;
    TextView moreOrderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the translucent style to this screen before the body layout is set.
        setTheme(R.style.translucentStyle);
        setBodyLayout(R.layout.layout_gift_order_complete);
        setTitleResource(R.string.str_gift_order_complete);
        setHeadBackgroundColor(getResources().getColor(R.color.red));
        setNavigationButtonResource(R.drawable.ic_page_home_back_white);
        setTitleMenuTextColor(Color.WHITE);
        setPresenter(new PayResultPresenter());
        payCompleteView = (TextView) findViewById(R.id.id_order_pay_complete);
        sendToView = (TextView) findViewById(R.id.id_order_send_to);
        giftImage = (SimpleLoadableImageView) findViewById(R.id.id_order_gift_src);
        giftNameView = (TextView) findViewById(R.id.id_order_gift_name);
        checkOrderView = (TextView) findViewById(R.id.id_check_order);
        moreOrderView = (TextView) findViewById(R.id.id_more_order);
        checkOrderView.setOnClickListener(this);
        moreOrderView.setOnClickListener(this);
        payCompleteView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The clicked view's id is the only thing sent to the presenter, so the check-order,
        // more-order and pay-complete texts are told apart there.
        getPresenter().setState(view.getId());
    }

    @Override
    public void showOrderInfo(String nickName, PreOrderInfo data) {
        // data and its product must be non-null, since the image and name are read from them
        // directly.
        StoreProduct product = data.product;
        giftImage.load(product.icon);
        giftNameView.setText(product.name);
        // order type 4: the gift was bought for another user
        if (data.type == 4) {
            // The string resource is formatted with the recipient's nickname and parsed as HTML,
            // so markup in it is rendered.
            sendToView.setText(Html.fromHtml(getResources().getString(R.string.str_gift_send_to_tip, nickName)));
        } else {
            // For orders not sent to someone else, product type 1 shows a fixed "offered" message
            // and type 0 shows the product's own success message. Other types leave the text as it
            // was.
            switch (product.type) {
                case 1:
                    sendToView.setText(R.string.str_order_has_offered);
                    break;
                case 0:
                    sendToView.setText(product.sucMessage);
                    break;
            }
            setTitleResource(R.string.str_order_pay);
        }
    }
}
