/*
 * Shows the user's store orders in a pull-to-refresh list that can be pulled from either end. The
 * presenter drives the list through the OrdersView callbacks: it replaces or appends pages,
 * removes a deleted order, changes one order to finished (state 6) or refunding (state 7) in
 * place, and toggles the empty-list image. The inner adapter draws each row with a status text and
 * up to two action buttons chosen from the order state, order type and product type, and puts the
 * Order in the tag of every clickable view. Taps go to presenter actions. A long press on an
 * eligible order opens a delete menu, and the chosen item comes back through onItemSelected with
 * the order id.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MyOrderOfStorePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.OrderListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.OrdersView;
import com.teltano.loochadroid.model.server.campus.Order;
import com.teltano.loochadroid.model.server.campus.Orders;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;

/**
 * 门店购买订单列表界面
 *
 * @category 门店购买的订单列表界面
 */
@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusMyOrderOfStore extends ActSlidingPullToRefreshListView<MyOrderOfStorePresenter<OrdersView>, ListView> implements OrdersView {

    /**
     * Set in createPullRefreshView, not in onCreate.
     */
    public PullToRefreshListView listView;
    /**
     * Null until createPullRefreshView runs, which is why each view callback checks it before use.
     */
    public OrderAdapter adapter;
    ImageView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadBackgroundColor(getResources().getColor(R.color.red));
        setNavigationButtonResource(R.drawable.ic_page_home_back_white);
        setTitleMenuTextColor(Color.WHITE);
        setPresenter(new OrderListPresenter());
        setTitleResource(R.string.str_my_order_of_store);
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // BOTH allows a refresh from either end of the list, pulling down from the top or up from
        // the bottom.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        // The base class calls this; the list, empty image and adapter are all created here and
        // the adapter is attached to the inner ListView.
        listView = (PullToRefreshListView) findViewById(R.id.id_list);
        emptyView = (ImageView) findViewById(R.id.id_empty_view);

        adapter = new OrderAdapter();
        listView.getRefreshableView().setAdapter(adapter);
        return listView;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_my_order_of_store;
    }

    @Override
    public void setOrderStatus(int visible) {
        // The argument is used directly as a View visibility constant such as View.VISIBLE or
        // View.GONE.
        this.emptyView.setVisibility(visible);
    }

    @Override
    public void onItemSelected(int action, Object actionTag) {
        // Delete is the only menu action handled; its tag is the order id string added in
        // onLongClick.
        if (action == R.id.id_delete) {
            getPresenter().deleteOrder((String) actionTag);
        }
    }

    @Override
    public void showOrders(Orders orders, boolean append) {
        // With append false the page replaces the list, and with append true it is added after the
        // current rows.
        if (adapter != null)
            adapter.addOrders(orders.orders, append);
    }

    @Override
    public void showOrderMessage(String id) {
        if (adapter != null) {
            adapter.removeOrder(id);
        }
    }

    @Override
    public void showOrderId(String tag) {
        if (adapter != null)
            adapter.markOrderFinished(tag);
    }

    @Override
    public void showPayUrl(String tag) {
        if (adapter != null)
            adapter.markOrderRefunding(tag);
    }

    class OrderAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Backing list in display order; rows are read by position, and the item id is just the
         * position.
         */
        ArrayList<Order> orders = null;

        public OrderAdapter() {
            orders = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void addOrders(ArrayList<Order> arrayList, boolean append) {
            if (arrayList != null) {
                // A null page leaves the list untouched and triggers no redraw; a non-null page
                // clears the list first unless it is being appended.
                if (!append)
                    orders.clear();

                orders.addAll(arrayList);
                notifyDataSetChanged();
            }
        }

        public void removeOrder(String messageId) {
            // Removes only the first order with a matching id; TextUtils.equals also matches two
            // null ids. The list is redrawn even when nothing matched.
            for (int i = 0; i < orders.size(); i++) {
                if (TextUtils.equals(orders.get(i).orderId, messageId)) {
                    orders.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        public void markOrderFinished(String tag) {
            for (int i = 0; i < orders.size(); i++) {
                Order order = orders.get(i);
                if (TextUtils.equals(order.orderId, tag)) {
                    // Marks the order finished locally and clears stateDesc, so getView shows the
                    // state-based text instead of a stale server description.
                    order.state = 6;
                    order.stateDesc = null;
                    break;
                }
            }
            notifyDataSetChanged();
        }

        public void markOrderRefunding(String tag) {
            for (int i = 0; i < orders.size(); i++) {
                Order order = orders.get(i);
                if (TextUtils.equals(order.orderId, tag)) {
                    // Same as markOrderFinished but for refunding, so the row shows the
                    // refund-in-progress text.
                    order.state = 7;
                    order.stateDesc = null;
                    break;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled through a ViewHolder stored as the row's tag, so most fields are
            // written on both branches to avoid showing the previous order's values.
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ActCampusMyOrderOfStore.this).inflate(R.layout.layout_my_order_item, null);
                viewHolder.time = (TextView) convertView.findViewById(R.id.id_time);
                viewHolder.title = (TextView) convertView.findViewById(R.id.id_title);
                viewHolder.status = (TextView) convertView.findViewById(R.id.id_status);
                viewHolder.image = (LoadableImageView) convertView.findViewById(R.id.id_image_1);
                viewHolder.description = (TextView) convertView.findViewById(R.id.id_description);
                viewHolder.moneyPayFor = (TextView) convertView.findViewById(R.id.id_money_pay_for);
                viewHolder.number = (TextView) convertView.findViewById(R.id.id_number);
                viewHolder.inLove = (TextView) convertView.findViewById(R.id.id_in_love);
                // The two action buttons are looked up with ids from the college R class, and
                // onClick compares against the same ids.
                viewHolder.button1 = (TextView) convertView.findViewById(com.teltano.loochadroid.college.R.id.id_btn_1);
                viewHolder.button2 = (TextView) convertView.findViewById(com.teltano.loochadroid.college.R.id.id_btn_2);
                viewHolder.messageContent = convertView.findViewById(R.id.id_message_content);
                viewHolder.userImage = (LoadableImageView) convertView.findViewById(R.id.id_image1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Order order = orders.get(position);

            if (order.product != null) {
                if (!TextUtils.isEmpty(order.product.name)) {
                    viewHolder.title.setText(order.product.name);
                } else {
                    viewHolder.title.setText("");
                }
                if (!TextUtils.isEmpty(order.product.icon)) {
                    viewHolder.image.load(order.product.icon);
                } else {
                    viewHolder.image.load(null);
                }
                if (!TextUtils.isEmpty(order.product.message)) {
                    viewHolder.description.setText(order.product.message);
                } else {
                    viewHolder.description.setText("");
                }
                if (order.product.price != null) {
                    viewHolder.moneyPayFor.setText(ActCampusMyOrderOfStore.this.getString(R.string.str_order_goods_price, CommonTextUtils.formatCurrency((long) order.product.price.intValue())));
                } else {
                    viewHolder.moneyPayFor.setText("");
                }
                if (order.product.like != null) {
                    viewHolder.inLove.setText(ActCampusMyOrderOfStore.this.getString(R.string.str_store_love, order.product.like));
                } else {
                    viewHolder.inLove.setText("");
                }
            } else {
                viewHolder.title.setText("");
                viewHolder.image.load(null);
                viewHolder.description.setText("");
                viewHolder.moneyPayFor.setText("");
                viewHolder.inLove.setText("");
            }
            if (order.count != null) {
                viewHolder.number.setText(ActCampusMyOrderOfStore.this.getString(R.string.str_order_goods_num, order.count));
            } else {
                viewHolder.number.setText("");
            }
            if (order.time != null && order.time != 0) {
                viewHolder.time.setText(DateUtil.formatDateTime(order.time));
            } else {
                viewHolder.time.setText("");
            }
            // The buyer's avatar appears only when the user has a non-empty id, name and avatar;
            // otherwise it is removed from the layout.
            if (order.user != null && !TextUtils.isEmpty(order.user.id) && !TextUtils.isEmpty(order.user.name) && !TextUtils.isEmpty(order.user.avatar)) {
                viewHolder.userImage.load(order.user.avatar);
                viewHolder.userImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.userImage.setVisibility(View.GONE);
            }
            //商品失效
            if (order.state == 9) {
                // For state 9, the second button only shows for type 2 orders. Other types hide it
                // and change the status to order-invalid, and the first button is always hidden.
                viewHolder.status.setText(ActCampusMyOrderOfStore.this.getString(R.string.str_goods_invalid));
                viewHolder.button2.setText(ActCampusMyOrderOfStore.this.getString(R.string.str_store_friend_pay));
                viewHolder.button2.setTextColor(Color.parseColor("#cb0111"));
                viewHolder.button2.setBackgroundResource(R.drawable.bg_show_order_detail_logistics);
                //只有类型2的订单才显示朋友代付按钮
                if (order.type == 2) {
                    viewHolder.button2.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.button2.setVisibility(View.GONE);
                    viewHolder.status.setText(ActCampusMyOrderOfStore.this.getString(R.string.str_order_invalid));
                }
                viewHolder.button1.setVisibility(View.GONE);
            } else if (order.state == 1 || order.state == 2 || order.state == 3 || order.state == 4 || order.state == 8) {
                //这些状态没有按钮
                if (order.state == 1) {
                    // States 1 to 4 and 8 show only a status text; both buttons are hidden.
                    viewHolder.status.setText(ActCampusMyOrderOfStore.this.getString(R.string.str_pay_success));
                    if (order.type == 4) {
                        viewHolder.status.setText(ActCampusMyOrderOfStore.this.getString(R.string.str_send_gift_wait));
                    }
                } else if (order.state == 2) {
                    viewHolder.status.setText(ActCampusMyOrderOfStore.this.getString(R.string.str_store_wait_pay));
                } else if (order.state == 3 || order.state == 4) {
                    viewHolder.status.setText(ActCampusMyOrderOfStore.this.getString(R.string.str_store_wait_deliver_goods));
                } else if (order.state == 8) {
                    viewHolder.status.setText(R.string.str_store_refund_success);
                }
                viewHolder.button2.setVisibility(View.GONE);
                viewHolder.button1.setVisibility(View.GONE);
            } else if (order.state == 5) {
                //已发货
                viewHolder.status.setText(ActCampusMyOrderOfStore.this.getString(R.string.str_store_deliver_goods));
                // In state 5 the second button confirms receipt and the first shows logistics.
                // Product type 1 shows both buttons. Product type 0 or a missing type hides both
                // and shows the transaction-success text. Order type 4 also hides logistics, so
                // state 5 with product type 1 and order type 4 shows only the confirm button.
                viewHolder.button2.setBackgroundResource(R.drawable.bg_show_order_detail_logistics);
                viewHolder.button1.setBackgroundResource(R.drawable.bg_show_logistics);
                //确认收货和查看物流按钮
                viewHolder.button2.setText(ActCampusMyOrderOfStore.this.getString(R.string.str_store_confirm_take_goods));
                viewHolder.button2.setTextColor(Color.parseColor("#cb0111"));
                viewHolder.button1.setText(ActCampusMyOrderOfStore.this.getString(R.string.str_store_show_logistics));
                viewHolder.button1.setTextColor(Color.parseColor("#4e4e4e"));
                if (order.product != null && order.product.type != null && order.product.type == 0) {
                    viewHolder.button1.setVisibility(View.GONE);
                } else if (order.product != null && order.product.type != null && order.product.type == 1) {
                    viewHolder.button1.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.button1.setVisibility(View.GONE);
                }

                if (order.product != null && order.product.type != null && order.product.type == 1) {
                    viewHolder.button2.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.button2.setVisibility(View.GONE);
                    viewHolder.status.setText(ActCampusMyOrderOfStore.this.getString(R.string.str_transaction_success_2));
                }
                if (order.type == 4) {
                    viewHolder.button1.setVisibility(View.GONE);
                }
            } else if (order.state == 6 || order.state == 7) {
                // In states 6 and 7 the second button becomes the logistics button and the first
                // is hidden. It is shown only for product type 1 in state 6 and never for order
                // type 4, so a refunding order (state 7) never shows it.
                if (order.state == 6) {
                    viewHolder.status.setText(ActCampusMyOrderOfStore.this.getString(R.string.str_transaction_success));
                } else if (order.state == 7) {
                    viewHolder.status.setText(ActCampusMyOrderOfStore.this.getString(R.string.str_refund_ongoing));
                }
                //只有查看物流按钮
                viewHolder.button2.setBackgroundResource(R.drawable.bg_show_logistics);
                viewHolder.button2.setText(ActCampusMyOrderOfStore.this.getString(R.string.str_store_show_logistics));
                viewHolder.button2.setTextColor(Color.parseColor("#4e4e4e"));
                viewHolder.button1.setVisibility(View.GONE);
                if (order.product != null && order.product.type != null && order.product.type == 0) {
                    viewHolder.button2.setVisibility(View.GONE);
                } else if (order.product != null && order.product.type != null && order.product.type == 1 && order.state == 6) {
                    viewHolder.button2.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.button2.setVisibility(View.GONE);
                }
                if (order.type == 4) {
                    viewHolder.button2.setVisibility(View.GONE);
                }
            }

            // As on the detail page, a non-empty server description overrides the computed status.
            if (!TextUtils.isEmpty(order.stateDesc)) {
                viewHolder.status.setText(order.stateDesc);
            }
            // Each clickable view holds the row's Order, which onClick and onLongClick read back;
            // the adapter itself is the listener for all of them.
            viewHolder.messageContent.setTag(order);
            viewHolder.button1.setTag(order);
            viewHolder.button2.setTag(order);
            viewHolder.userImage.setTag(order);

            viewHolder.messageContent.setOnClickListener(this);
            viewHolder.messageContent.setOnLongClickListener(this);
            viewHolder.button1.setOnClickListener(this);
            viewHolder.button2.setOnClickListener(this);
            viewHolder.userImage.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Every view this adapter listens to has an Order tag, set during getView.
            final Order order = (Order) v.getTag();
            if (v.getId() == R.id.id_message_content) {
                //订单详情
                getPresenter().showOrderDetail(order.orderId);
            } else if (v.getId() == com.teltano.loochadroid.college.R.id.id_btn_1) {//查看物流按钮
                // The first button is only labelled logistics in state 5, so other states do
                // nothing here.
                if (order.state == 5) {
                    getPresenter().showLogistics(order.orderId);
                }
            } else if (v.getId() == com.teltano.loochadroid.college.R.id.id_btn_2) {
                // The second button's action follows the label getView gave it: state 9 opens the
                // pay page, state 5 asks before confirming receipt, and states 6 or 7 show
                // logistics.
                if (order.state == 9) {
                    //重新支付
                    if (order.product != null) {
                        getPresenter().startPayPage(order.product.type, order.type, order.orderId);
                    }
                } else if (order.state == 5) {
                    //确认收货
                    final String oid = order.orderId;
                    // confirmReceipt runs only from the positive button; the order id is copied
                    // into the final local so the anonymous listener can capture it.
                    new CustomDialog.Builder(ActCampusMyOrderOfStore.this).setTextContentRes(R.string.str_is_confirm_product)
                            .setPositiveButtonRes(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    getPresenter().confirmReceipt(oid);
                                }
                            }).setNegativeButtonRes(R.string.string_campus_cancel, null).build().show();

                } else if (order.state == 6 || order.state == 7) {
                    //显示物流
                    getPresenter().showLogistics(order.orderId);
                }

            } else if (v.getId() == R.id.id_image1) {//用户资料
                // The tap is ignored when the order has no user.
                if (order.user != null)
                    getPresenter().openUserProfile(new CacheUser(order.user.id, order.user.name, order.user.avatar));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The long press is consumed (true) only when the delete menu opens; otherwise it
            // returns false and leaves the event unhandled.
            final Order order = (Order) v.getTag();
            // 完成或退款成功超过7天，或失效的代付/赠送订单，可以删除
            if (((order.state == 6 || order.state == 8) && order.sucTime + (7 * 24 * 60 * 60 * 1000) < System.currentTimeMillis()) ||
                    ((order.type == 2 || order.type == 4) && order.state == 9)) {
                // The window is 7*24*60*60*1000 = 604,800,000 ms, which fits in an int. For
                // example, a finished order whose sucTime is 8 days old is past the window and can
                // be deleted, and one finished 3 days ago cannot.
                resetMenu();
                setMenuTitleRes(R.string.menu_dialog_default_title);
                // The order id travels as the item's tag and comes back in onItemSelected().
                addMenuItem(R.id.id_delete, getResources().getString(R.string.friend_delete), order.orderId);
                showMenu();
                return true;
            }
            return false;
        }

        /**
         * Caches the row's view lookups so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView time;
            TextView title;
            TextView status;
            LoadableImageView image;
            TextView description;
            TextView moneyPayFor;
            TextView number;
            TextView inLove;
            TextView button1;
            TextView button2;
            View messageContent;
            LoadableImageView userImage;
        }
    }
}
