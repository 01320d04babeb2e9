/*
 * Lists the logged-in user's wallet history, loaded by a WalletHistoryPresenter and extended by
 * pulling from the end of the list. The presenter pushes pages through showCursor, which feeds
 * RecordAdapter and then refreshes the empty-state image. setHistoryLoading(true) shows the
 * network-error image, but only while no records are held. A long press on a row offers a delete
 * item whose choice goes to the presenter's showHistory, and showHistoryItem then drops that entry
 * from the adapter. RecordAdapter picks each row's icon, title and state text from the numeric
 * history.type.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.DialogInterface;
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
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.WalletHistoryPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.WalletHistoryView;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.model.server.pay.WalletHistory;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActConsumRecord extends ActSlidingPullToRefreshListView<WalletHistoryPresenter<WalletHistoryView>, ListView> implements WalletHistoryView {
    RecordAdapter adapter;
    ImageView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.WhiteBgTheme);
        setTitleResource(R.string.str_my_consum);
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Only pulling past the bottom is enabled, so the gesture loads more records rather than
        // reloading from the top.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        // Besides returning the pull view, this wires the adapter and empty view and sets the
        // presenter, so adapter, emptyView and getPresenter() are usable only after it has run.
        PullToRefreshListView pull = (PullToRefreshListView) findViewById(R.id.id_list);
        emptyView = (ImageView) findViewById(R.id.id_empty_view);
        adapter = new RecordAdapter(ActConsumRecord.this);
        pull.getRefreshableView().setAdapter(adapter);
        setPresenter(new com.teltano.loochadroid.campuscloud.mvp.presenter.impl.WalletHistoryPresenter());
        return pull;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_consum_record;
    }

    @Override
    public String getPageId() {
        return "P_5_2";
    }

    @Override
    public void showCursor(List<WalletHistory> records, boolean addNewItemIntoTop) {
        // addNewItemIntoTop is passed as the adapter's append flag: true keeps the current records
        // and adds the new ones after them, false replaces the list.
        adapter.addRecords(records, addNewItemIntoTop);
        setHistoryLoading(false);
    }

    @Override
    public void setHistoryLoading(boolean error) {
        // The error flag only matters when the list is empty; with any record present the empty
        // view is hidden regardless.
        if (adapter.records.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            if (error) {
                emptyView.setImageResource(R.drawable.consum_record_net_error);
            } else {
                emptyView.setImageResource(R.drawable.consum_record_empty);
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showHistoryItem(final WalletHistory history) {
        adapter.removeRecord(history);
    }

    static class RecordViewHolder {
        CropLoadableImageView avatar;
        TextView titleText, timeText, moneyText, stateText;
        View divider;
    }

    public class RecordAdapter extends BaseAdapter implements View.OnLongClickListener {
        List<WalletHistory> records = new ArrayList<>();
        Context context;

        public RecordAdapter(Context context) {
            this.context = context;
        }

        /**
         * A null page is ignored entirely, even with append false, so existing records stay on
         * screen.
         */
        public void addRecords(List<WalletHistory> histories, boolean append) {
            if (histories != null) {
                if (!append) {
                    records.clear();
                }
                records.addAll(histories);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift when a record is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecordViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_consum_record_item, null);
                holder = new RecordViewHolder();
                holder.avatar = (CropLoadableImageView) convertView.findViewById(R.id.id_avatar);
                holder.titleText = (TextView) convertView.findViewById(R.id.id_title);
                holder.timeText = (TextView) convertView.findViewById(R.id.id_time);
                holder.moneyText = (TextView) convertView.findViewById(R.id.id_money);
                holder.stateText = (TextView) convertView.findViewById(R.id.id_state);
                holder.divider = convertView.findViewById(R.id.id_divider);
                // The long-click listener is attached once per inflated view; the entry it acts on
                // is read from a tag refreshed on every bind, so recycled rows act on their
                // current record.
                convertView.setOnLongClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (RecordViewHolder) convertView.getTag();
            }
            final WalletHistory history = (WalletHistory) getItem(position);
            UserEntity user = history.user;
            // Without a user, the icon depends on type: for example type 9 shows the Alipay icon
            // and type 11 loads history.icon, and any unlisted type falls back to the logged-in
            // user's avatar.
            if (user == null) {
                // records without a user get an icon chosen by history type
                if (history.type == 3 || history.type == 7 || history.type == 9) {
                    holder.avatar.setImageResource(R.drawable.ic_pay_alipay);
                } else if (history.type == 4 || history.type == 10) {
                    holder.avatar.setImageResource(R.drawable.ic_pay_telecom_bestpay);
                } else if (history.type == 2 || history.type == 8) {
                    holder.avatar.setImageResource(R.drawable.ic_pay_weichat);
                } else if(history.type == 11) {
                    holder.avatar.load(history.icon);
                } else if(history.type == 12){
                    holder.avatar.setImageResource(R.drawable.ic_pay_record_live_room);
                } else if (history.type == 14 || history.type == 15) {
                    holder.avatar.setImageResource(R.drawable.ic_pay_record_wallet);
                } else if (history.type == 16 || history.type == 17) {
                    holder.avatar.setImageResource(R.drawable.ic_pay_sign_fee);
                } else {
                    holder.avatar.load(LoochaCookie.getLoginUser().avatar);
                }
            } else {
                if (LoochaCookie.isAdminCampus(user.id)) {
                    holder.avatar.setImageResource(R.drawable.ic_launcher_admin);
                } else {
                    holder.avatar.load(user.avatar);
                }
            }
            holder.timeText.setText(DateUtil.formatDateAdaptive(history.time));
            // Types not matched below (for example 5) leave the title empty.
            String title = "";
            switch (history.type) {
                case 0:
                case 1:
                    // For types 0 and 1 the name is taken from the campus admin account if the
                    // user is the campus admin, else from the record's user name, else from the
                    // logged-in user.
                    if (user != null && LoochaCookie.isAdminCampus(user.id)) {
                        title = context.getString(R.string.str_history_item_red_packet, LoochaCookie.getCampusAdminUser().name);
                    } else if (user != null && !TextUtils.isEmpty(user.name)) {
                        title = context.getString(R.string.str_history_item_red_packet, user.name);
                    } else {
                        title = context.getString(R.string.str_history_item_red_packet, LoochaCookie.getLoginUser().name);
                    }
                    break;
                case 2:
                    title = context.getString(R.string.str_history_item_weichat);
                    break;
                case 3:
                    title = context.getString(R.string.str_history_item_alipay);
                    break;
                case 4:
                    title = context.getString(R.string.str_history_item_telecom);
                    break;
                case 6:
                    if (user != null && !TextUtils.isEmpty(user.name)) {
                        title = user.name;
                    } else {
                        title = LoochaCookie.getLoginUser().name;
                    }
                    break;
                case 7:
                    title = context.getString(R.string.str_history_item_alipay);
                    break;
                case 8:
                    title = context.getString(R.string.str_history_item_charge_wx);
                    break;
                case 9:
                    title = context.getString(R.string.str_history_item_charge_alipay);
                    break;
                case 10:
                    title = context.getString(R.string.str_history_item_charge_telecom);
                    break;
                case 11:
                    title = history.name;
                    break;
                case 12:
                    title = context.getString(R.string.str_history_item_live_room);
                    break;
                case 13:
                    title = context.getString(R.string.str_history_item_award);
                    break;
                case 14:
                    title = context.getString(R.string.str_buy_jd);
                    break;
                case 15:
                    title = context.getString(R.string.get_money_from_cloudcoin);
                    break;
                case 16:
                    title = context.getString(R.string.str_sign_pick_cc);
                    break;
                // Type 17 has no break and falls into default, which does nothing more.
                case 17:
                    title = context.getString(R.string.str_sign_winning);
                default:
                    break;
            }
            holder.titleText.setText(title);
            // The sign picks between the two templates and the absolute value is formatted, so
            // money -250 uses str_history_item_fu filled with formatCurrency(250).
            String moneyStr = context.getString(history.money >= 0 ? R.string.str_history_item_zhen : R.string.str_history_item_fu, CommonTextUtils.formatCurrency(Math.abs(history.money)));
            holder.moneyText.setText(moneyStr);
            // The colour is reset on every bind because type 11 changes it and views are recycled.
            holder.stateText.setTextColor(context.getResources().getColor(R.color.color_record_normal));
            if (history.type == 6) {
                holder.stateText.setText(R.string.str_history_item_refund);
            } else if ((history.type == 2 || history.type == 3 || history.type == 4) && history.state == 0) {
                holder.stateText.setText(R.string.str_history_item_verify);
            } else if (history.type == 7) {
                holder.stateText.setText(R.string.str_history_item_reject);
            } else if (history.type == 11) {
                // For type 11, states of 20 and above use the cancel colour, and the
                // server-supplied stateDesc is shown as the text.
                if (history.state >= 20) {
                    holder.stateText.setTextColor(context.getResources().getColor(R.color.color_store_cancel));
                } else {
                    holder.stateText.setTextColor(context.getResources().getColor(R.color.color_order_pay_text));
                }
                holder.stateText.setText(history.stateDesc);
            } else {
                holder.stateText.setText("");
            }
            // Every row but the last shows a divider.
            if (position < getCount() - 1) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
            // Stored under a separate key from the holder tag so onLongClick can find the bound
            // record.
            convertView.setTag(R.id.id_cache_data, history);
            return convertView;
        }

        @Override
        public boolean onLongClick(View v) {
            final WalletHistory history = (WalletHistory) v.getTag(R.id.id_cache_data);
            // Returning false leaves the long press unconsumed when the view holds no record.
            if (history == null) {
                return false;
            }
            String items[] = {getString(R.string.menu_delete_history)};
            new CustomDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is not checked because the dialog has only the delete item.
                    getPresenter().showHistory(history);
                }
            }).build().show();
            return true;
        }

        public void removeRecord(WalletHistory history) {
            if (history == null) {
                return;
            }
            // List.remove(Object) removes the first element equal to history, then the list
            // redraws.
            records.remove(history);
            notifyDataSetChanged();
        }
    }
}
