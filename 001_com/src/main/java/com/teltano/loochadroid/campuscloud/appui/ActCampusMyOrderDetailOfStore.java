/*
 * Shows the detail page for one store purchase order. onCreate sets up the red header, inflates
 * the body layout, attaches the presenter and then binds every view, so the ids looked up in
 * initViews must exist in that body layout. The presenter pushes an Order into showOrder, which
 * fills the page and stores values in view tags: the accumulated copy text, the service contact,
 * the hotline, the product link and the order itself. Every click is handed back to the presenter
 * together with the clicked view, so those tags are what a click carries. After a refund request,
 * refreshOrder changes the page locally to the refund-in-progress state.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.OrderDetailOfStorePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.OrderDetailPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.OrderView;
import com.teltano.loochadroid.model.server.campus.Order;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.DateUtil;

/**
 * 门店购买订单详情界面
 *
 * @category 门店购买的订单详情界面
 */
@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusMyOrderDetailOfStore extends ActSlidingBase<OrderDetailOfStorePresenter<OrderView>> implements View.OnClickListener, OrderView {

    /**
     * 商品标题
     */
    private TextView title;
    /**
     * 订单状态
     */
    private TextView status;
    /**
     * 商品图片
     */
    private LoadableImageView image;
    /**
     * 商品描述
     */
    private TextView description;
    /**
     * 商品价格
     */
    private TextView moneyPayFor;
    /**
     * 商品数量
     */
    private TextView number;
    /**
     * 爱心
     */
    private TextView inLove;
    /**
     * 订单时间（付款时间，没有则为下单时间）
     */
    private TextView time;
    /**
     * 联系服务商
     */
    private TextView contactServiceMan;
    /**
     * 退款按钮
     */
    private TextView refundGoods;
    /**
     * 联系服务商
     */
    private View contactServiceMan2;
    /**
     * 拨打服务热线
     */
    private View dialPhone;
    /**
     * 收件人名字
     */
    private TextView rev;
    /**
     * 收件人电话
     */
    private TextView mobileInfo;
    /**
     * 收件人地址
     */
    private TextView addressItem;
    /**
     * 订单号
     */
    private TextView orderId;
    /**
     * 复制订单信息按钮
     */
    private TextView copyTransactionInfo;
    /**
     * 交易流水
     */
    private TextView transactionId;
    /**
     * 创建时间
     */
    private TextView createTime;
    /**
     * 付款时间
     */
    private TextView payTime;
    /**
     * 完成时间
     */
    private TextView finishTime;
    /**
     * 收货地址区域
     */
    private View address;
    /**
     * 商品信息区域
     */
    private View messageContent;
    /**
     * Separator above the address area; showOrder always shows or hides it together with the
     * address area.
     */
    private View divider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.str_order_detail);
        setHeadBackgroundColor(getResources().getColor(R.color.red));
        setNavigationButtonResource(R.drawable.ic_page_home_back_white);
        setTitleMenuTextColor(Color.WHITE);
        setBodyLayout(R.layout.layout_campus_myorder_detail_of_store);
        // The presenter is set before initViews, so the click listeners registered there find it
        // whenever a click arrives.
        setPresenter(new OrderDetailPresenter());
        initViews();
    }

    private void initViews() {
        title = (TextView) findViewById(R.id.id_title);
        status = (TextView) findViewById(R.id.id_status);
        image = (LoadableImageView) findViewById(R.id.id_image_1);
        description = (TextView) findViewById(R.id.id_description);
        moneyPayFor = (TextView) findViewById(R.id.id_money_pay_for);
        number = (TextView) findViewById(R.id.id_number);
        inLove = (TextView) findViewById(R.id.id_in_love);
        time = (TextView) findViewById(R.id.id_time);
        contactServiceMan = (TextView) findViewById(R.id.id_contact_service_man);
        refundGoods = (TextView) findViewById(R.id.id_refund_goods);
        contactServiceMan2 = findViewById(R.id.id_contact_service_man2);
        dialPhone = findViewById(R.id.id_dial_phone);
        rev = (TextView) findViewById(R.id.id_rev);
        mobileInfo = (TextView) findViewById(R.id.id_mobile_info);
        copyTransactionInfo = (TextView) findViewById(R.id.id_copy_transaction_info);
        addressItem = (TextView) findViewById(R.id.id_address_item);
        orderId = (TextView) findViewById(R.id.id_order_id);
        transactionId = (TextView) findViewById(R.id.id_transaction_id);
        createTime = (TextView) findViewById(R.id.id_create_time);
        payTime = (TextView) findViewById(R.id.id_pay_time);
        finishTime = (TextView) findViewById(R.id.id_finish_time);
        address = findViewById(R.id.id_address);
        messageContent = findViewById(R.id.id_message_content);
        divider = findViewById(R.id.id_divider_1);

        contactServiceMan.setOnClickListener(this);
        refundGoods.setOnClickListener(this);
        contactServiceMan2.setOnClickListener(this);
        dialPhone.setOnClickListener(this);
        copyTransactionInfo.setOnClickListener(this);
        messageContent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One handler covers all six clickable views; the presenter tells them apart by the view
        // passed in, and the data it needs is in the tags set at the end of showOrder.
        getPresenter().onViewClick(v);
    }

    @Override
    public void showOrder(Order order) {
        // Collects the text for the copy button, one labelled line per field that is present. For
        // example, an order with an id and a create time but no payment gives "<order
        // line>\n<create line>\n", and any finish-time line is appended last without a newline.
        String newCopyText = "";
        // Product fields are only written when present, so a missing name, icon or price leaves
        // whatever the layout already shows.
        if (order.product != null) {
            if (!TextUtils.isEmpty(order.product.name)) {
                title.setText(order.product.name);
            }
            if (!TextUtils.isEmpty(order.product.icon)) {
                this.image.load(order.product.icon);
            }
            if (order.product.price != null) {
                // The price is narrowed with intValue() and widened to long before formatCurrency
                // formats it into the price string.
                this.moneyPayFor.setText(getString(R.string.str_order_goods_price, CommonTextUtils.formatCurrency((long) order.product.price.intValue())));
            }
            if (!TextUtils.isEmpty(order.product.message)) {
                this.description.setText(order.product.message);
            }
            if (order.product.like != null) {
                this.inLove.setText(this.getString(R.string.str_store_love, order.product.like));
            }
            // The product link rides on the content area's tag and may be null if the product has
            // none.
            this.messageContent.setTag(order.product.link);
        }
        //是否显示收货地址
        if (order.type == 4 || (order.product != null && order.product.type == 0)) {
            // The address area is hidden for order type 4, or for a product of type 0. For
            // example, type 4 hides it whatever the product is, and type 1 with product type 1
            // shows it.
            address.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            address.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
        //商品数量
        if (order.count != null) {
            this.number.setText(this.getString(R.string.str_order_goods_num, order.count));
        }
        //收件人名字
        if (!TextUtils.isEmpty(order.receipt.name)) {
            this.rev.setText(this.getString(R.string.str_order_rev, order.receipt.name));
        }
        //收件人电话
        if (!TextUtils.isEmpty(order.receipt.mobile)) {
            this.mobileInfo.setText(order.receipt.mobile);
        }
        //收件人地址
        if (!TextUtils.isEmpty(order.receipt.address)) {
            this.addressItem.setText(this.getString(R.string.str_order_detail_address_of_store, order.receipt.address));
        }
        //付款时间，没有则为下单时间
        if (order.payTime != null && order.payTime != 0) {
            // The header time prefers the payment time and falls back to the order time. A value
            // of 0 counts as absent, and the view is hidden when neither time is usable.
            this.time.setText(DateUtil.formatDateTime(order.payTime));
            this.time.setVisibility(View.VISIBLE);
        } else if (order.time != null && order.time != 0) {
            this.time.setText(DateUtil.formatDateTime(order.time));
            this.time.setVisibility(View.VISIBLE);
        } else {
            this.time.setVisibility(View.GONE);
        }
        //订单号
        if (!TextUtils.isEmpty(order.orderId)) {
            String order_str = getString(R.string.str_order_num_of_store, order.orderId);
            this.orderId.setText(order_str);
            newCopyText = newCopyText + order_str + "\n";
            this.orderId.setVisibility(View.VISIBLE);
        } else {
            this.orderId.setVisibility(View.GONE);
        }
        //交易流水号
        if (!TextUtils.isEmpty(order.payOrderId)) {
            String transaction = getString(R.string.str_order_transaction_num_of_store, order.payOrderId);
            this.transactionId.setText(transaction);
            this.transactionId.setVisibility(View.VISIBLE);
            newCopyText = newCopyText + transaction + "\n";
        } else {
            this.transactionId.setVisibility(View.GONE);
        }
        //创建时间
        if (order.time != null) {
            // Unlike the header time, the creation line only checks for null, so a time of 0 is
            // still formatted and shown.
            String create_str = getString(R.string.str_order_create_time_of_store, DateUtil.formatDateTime(order.time));
            this.createTime.setText(create_str);
            this.createTime.setVisibility(View.VISIBLE);
            newCopyText = newCopyText + create_str + "\n";
        } else {
            this.createTime.setVisibility(View.GONE);
        }
        //付款时间
        if (order.payTime != null && order.payTime != 0) {
            // This check matches the header rule, so the pay-time line appears exactly when the
            // header shows the payment time.
            String pay_str = getString(R.string.str_order_pay_time_of_store, DateUtil.formatDateTime(order.payTime));
            this.payTime.setText(pay_str);
            this.payTime.setVisibility(View.VISIBLE);
            newCopyText = newCopyText + pay_str + "\n";
        } else {
            this.payTime.setVisibility(View.GONE);
        }
        //是否显示退款按钮
        if (order.payState == 3 && (order.state < 6 || order.state >= 9) && !(order.type == 2 && order.state == 9) && !(order.type == 4 && order.state == 1)) {
            // Refund is offered only when payState is 3 and state is below 6 or at least 9, except
            // for type 2 in state 9 and type 4 in state 1. For example, state 5 with type 1 shows
            // it, and state 6 hides it. INVISIBLE keeps the button's space in the layout.
            refundGoods.setVisibility(View.VISIBLE);
        } else {
            refundGoods.setVisibility(View.INVISIBLE);
        }
        //订单状态
        if (order.state == 9 || order.state == 1 || order.state == 2 || order.state == 3 || order.state == 4 || order.state == 5 || order.state == 8) {
            // States 1 to 5, 8 and 9 get a fixed status text and no finish time. States 6 and 7
            // may show a finish time, and any other state leaves the status text unchanged.
            if (order.state == 1) {
                this.status.setText(getString(R.string.str_pay_success));
                if (order.type == 4) {
                    this.status.setText(getString(R.string.str_send_gift_wait));
                }
            } else if (order.state == 2) {
                this.status.setText(getString(R.string.str_store_wait_pay));
            } else if (order.state == 9) {
                this.status.setText(getString(R.string.str_goods_invalid));
            } else if (order.state == 3 || order.state == 4) {
                this.status.setText(getString(R.string.str_store_wait_deliver_goods));
            } else if (order.state == 5) {
                this.status.setText(getString(R.string.str_store_deliver_goods));
                // A shipped order whose product type is 0 shows the transaction-success text
                // instead of the shipped text.
                if (order.product != null && order.product.type == 0)
                    this.status.setText(getString(R.string.str_transaction_success_2));
            } else if (order.state == 8) {
                this.status.setText(R.string.str_store_refund_success);
            }
            finishTime.setVisibility(View.GONE);
        } else if (order.state == 6) {
            // The finish line and its copy text appear only when sucTime is non-null and non-zero;
            // otherwise finishTime keeps its layout visibility.
            if (order.sucTime != null && order.sucTime != 0) {
                String finishTime_str = getString(R.string.str_order_finish_time_of_store, DateUtil.formatDateTime(order.sucTime));
                this.finishTime.setText(finishTime_str);
                newCopyText = newCopyText + finishTime_str;
                this.finishTime.setVisibility(View.VISIBLE);
            }
            this.status.setText(getString(R.string.str_transaction_success));
        } else if (order.state == 7) {
            if (order.sucTime != null && order.sucTime != 0) {
                String finishTime_str = getString(R.string.str_order_finish_time_of_store, DateUtil.formatDateTime(order.sucTime));
                this.finishTime.setText(finishTime_str);
                this.finishTime.setVisibility(View.VISIBLE);
                newCopyText = newCopyText + finishTime_str;
            }
            this.status.setText(getString(R.string.str_refund_ongoing));
        }

        if (!TextUtils.isEmpty(order.stateDesc)) {
            // A non-empty server description replaces whatever status text the state branches
            // picked.
            this.status.setText(order.stateDesc);
        }

        // The copy button carries the collected lines, the two contact views carry the service
        // value, the dial view carries the hotline, and the refund button carries the whole order
        // for the presenter's click handling.
        copyTransactionInfo.setTag(newCopyText);
        contactServiceMan.setTag(order.service);
        contactServiceMan2.setTag(order.service);
        dialPhone.setTag(order.hotLine);
        refundGoods.setTag(order);
    }

    @Override
    public void refreshOrder() {
        // Updates the page locally with the same text showOrder uses for state 7 and hides the
        // refund button, without reloading the order.
        this.status.setText(getString(R.string.str_refund_ongoing));
        refundGoods.setVisibility(View.INVISIBLE);
    }

}
