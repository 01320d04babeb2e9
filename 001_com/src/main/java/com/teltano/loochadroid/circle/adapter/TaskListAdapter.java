/*
 * Binds a list of CircleTask records to list rows and turns taps on those rows into callbacks on a
 * TaskActionListener. Callers supply data through updateItems. getView builds a row or reuses one,
 * keeps its child views in a ViewHolder and tags every clickable view with that row's task. The
 * mode set at construction picks the row layout. Together with the task's state, its personalState
 * and whether the signed-in user owns the task, it also decides which action views are visible.
 * onClick and onLongClick read the task back from the tapped view's tag, log a statistics event
 * for most actions, and then either call the listener or open a screen directly.
 */
package com.teltano.loochadroid.circle.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.cache.CircleTask;
import com.teltano.loochadroid.circle.common.UserProfileNavigator;
import com.teltano.loochadroid.circle.view.imp.TaskThumbView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.StringUtil;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 任务列表适配器
 */
public class TaskListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

    Context context;
    /**
     * Created in the constructor and never reassigned, so it is never null; only updateItems
     * changes its contents.
     */
    List<CircleTask> items;
    /**
     * Receives the button actions and must be set through setListener before any row can be
     * tapped, because the calls on it are not null-checked.
     */
    TaskActionListener listener;
    /**
     * Fixed for the adapter's lifetime. 0 selects the task-list row layout and any other value
     * selects the my-task layout. applyStateVisibility treats 1 as the owner view, 2 as the
     * participant view, and 0 as either one depending on who owns the task.
     */
    private int mode;

    public TaskListAdapter(Context context, int mode) {
        this.context = context;
        items = new ArrayList<>();
        this.mode = mode;
    }

    public void setListener(TaskActionListener listener) {
        this.listener = listener;
    }

    /**
     * With appendToList false the current rows are dropped first, and an empty or null list still
     * triggers a refresh so the list shows as empty. Example: from 5 rows, updateItems(null,
     * false) leaves 0 rows and notifies once; updateItems(three tasks, false) leaves 3 rows and
     * notifies once; updateItems(null, true) changes nothing and does not notify.
     */
    public void updateItems(List<CircleTask> list, boolean appendToList) {
        if (!appendToList) {
            items.clear();
            if (list == null || list.isEmpty()) {
                notifyDataSetChanged();
            }
        }
        // Appended entries go after any existing ones; the caller's list object itself is not
        // kept, only its elements are copied in.
        if (list != null && list.size() > 0) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot rather than a task and changes
        // whenever updateItems replaces or shifts rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the shared item shell, then fills its ViewStub with one of two
        // content layouts. The stub is inflated only here, so a recycled row keeps the layout it
        // was built with.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_mission_list_item, null);
            ViewStub stub = (ViewStub) convertView.findViewById(R.id.id_chat_stub_task);
            if (mode == 0) {
                stub.setLayoutResource(R.layout.layout_content_for_task_list);
            } else {
                stub.setLayoutResource(R.layout.layout_content_for_my_task_list);
            }
            View contentView = stub.inflate();

            // Avatar and name are in the outer shell, so they are looked up on convertView; every
            // other view comes from the inflated stub content.
            holder.avatar = (LoadableImageView) convertView.findViewById(R.id.id_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.id_name);
            holder.titleView = (TextView) contentView.findViewById(R.id.id_content_title);
            holder.timeView = (TextView) contentView.findViewById(R.id.id_content_time);
            holder.taskNumView = (TextView) contentView.findViewById(R.id.id_content_task_num);
            holder.payView = (TextView) contentView.findViewById(R.id.id_content_task_pay);
            holder.acceptButton = (TextView) contentView.findViewById(R.id.id_content_accept);
            holder.chatButton = (TextView) contentView.findViewById(R.id.id_content_chat);
            holder.repostButton = (TextView) contentView.findViewById(R.id.id_content_repost);
            holder.selectButton = (TextView) contentView.findViewById(R.id.id_content_select);
            holder.abandonButton = (TextView) contentView.findViewById(R.id.id_content_abandon);
            holder.payButton = (TextView) contentView.findViewById(R.id.id_content_pay);
            holder.applyerCountView = (TextView) contentView.findViewById(R.id.id_applyer_count);
            holder.applyerView1 = (LoadableImageView) contentView.findViewById(R.id.id_applyer_1);
            holder.applyerView2 = (LoadableImageView) contentView.findViewById(R.id.id_applyer_2);
            holder.applyerView3 = (LoadableImageView) contentView.findViewById(R.id.id_applyer_3);

            holder.contentView = (TextView) contentView.findViewById(R.id.id_content_text);
            holder.thumbView = (TaskThumbView) contentView.findViewById(R.id.id_content_thumb);
            holder.applyLayout = (ViewGroup) contentView.findViewById(R.id.id_task_apply_l);
            holder.stateIcon = (ImageView) contentView.findViewById(R.id.id_task_state);
            holder.doneButton = (TextView) contentView.findViewById(R.id.id_content_done);
            holder.waitView = (TextView) contentView.findViewById(R.id.id_content_wait);
            holder.divider = contentView.findViewById(R.id.id_divider);
            holder.itemGroup = contentView.findViewById(R.id.id_item_group);

            // The same 4 dp corner radius, converted to pixels for the screen density, is applied
            // to the owner avatar and the three applicant thumbnails.
            holder.avatar.setCornerRadius(ConvertUtil.convertDpToPixel(4.0F));
            holder.applyerView1.setCornerRadius(ConvertUtil.convertDpToPixel(4.0F));
            holder.applyerView2.setCornerRadius(ConvertUtil.convertDpToPixel(4.0F));
            holder.applyerView3.setCornerRadius(ConvertUtil.convertDpToPixel(4.0F));

            // These views form the set that showOnly switches as a group; a view left out of this
            // list is never touched by showOnly.
            holder.buttons = new ArrayList<>();
            holder.buttons.add(holder.abandonButton);
            holder.buttons.add(holder.repostButton);
            holder.buttons.add(holder.selectButton);
            holder.buttons.add(holder.applyLayout);
            holder.buttons.add(holder.payButton);
            holder.buttons.add(holder.doneButton);
            holder.buttons.add(holder.waitView);
            holder.buttons.add(holder.acceptButton);
            holder.buttons.add(holder.chatButton);
            holder.buttons.add(holder.stateIcon);

            // Listeners are attached once per new row and all point at this adapter. onClick tells
            // the views apart by id and finds the task through the tag set on each bind.
            holder.avatar.setOnClickListener(this);
            holder.abandonButton.setOnClickListener(this);
            holder.repostButton.setOnClickListener(this);
            holder.chatButton.setOnClickListener(this);
            holder.acceptButton.setOnClickListener(this);
            holder.payButton.setOnClickListener(this);
            holder.selectButton.setOnClickListener(this);
            holder.doneButton.setOnClickListener(this);
            holder.repostButton.setOnClickListener(this);
            holder.itemGroup.setOnLongClickListener(this);
            holder.itemGroup.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Everything from here on overwrites what the previous task left in a recycled row.
        CircleTask item = (CircleTask) getItem(position);
        if (item != null) {
            holder.avatar.load(item.avatar);
            holder.nameView.setText(item.name);
            holder.timeView.setText(DateUtil.formatDateSmart(item.time));
            holder.taskNumView.setText(String.valueOf(item.count));
            // everyPrice is narrowed to int and widened back to long before formatting; for
            // example 1500 becomes formatPrice(1500L), which is then inserted into the
            // str_pay_price template.
            holder.payView.setText(context.getResources().getString(R.string.str_pay_price, StringUtil.formatPrice((long) item.everyPrice.intValue())));

            // Text and thumbnails are reset first so a recycled row shows nothing from its last
            // task when this task has no attachments.
            holder.contentView.setText(null);
            hideViews(holder.thumbView);
            if (item.attaches != null) {
                // The first attachment supplies the text, and up to three attachment sources feed
                // the thumbnails, with null for slots past the list size; two attachments give
                // loadThumbs(src0, src1, null).
                int size = item.attaches.attachList.size();
                if (size > 0) {
                    holder.contentView.setText(item.attaches.attachList.get(0).m);
                    if (size >= 3) {
                        holder.thumbView.loadThumbs(item.attaches.attachList.get(0).src, item.attaches.attachList.get(1).src, item.attaches.attachList.get(2).src);
                    } else if (size >= 2) {
                        holder.thumbView.loadThumbs(item.attaches.attachList.get(0).src, item.attaches.attachList.get(1).src, null);
                    } else {
                        holder.thumbView.loadThumbs(item.attaches.attachList.get(0).src, null, null);
                    }
                    // The thumbnail strip is shown only when the first attachment has a source,
                    // whatever the later ones hold.
                    if (item.attaches.attachList.get(0).src != null) {
                        showViews(holder.thumbView);
                    } else {
                        hideViews(holder.thumbView);
                    }

                }
            }

            // This must run before the applicant code below because applyLayout is in the buttons
            // set; the lines that follow then override whatever visibility applyStateVisibility
            // gave it.
            applyStateVisibility(item.state, item.personalState, holder, item.userId);

            // With state -1 and a non-zero applyNum, the applicant area and divider appear along
            // with the count; a null or zero applyNum hides both.
            if (item.state == -1 && item.applyNum != null && item.applyNum != 0) {
                showViews(holder.applyLayout, holder.divider);
                holder.applyerCountView.setText(context.getString(R.string.str_task_apply_count, item.applyNum));
            } else {
                hideViews(holder.divider, holder.applyLayout);
            }
            // Outside mode 0, a task in state -1 with an applicant array shows the applicant area
            // even when the count branch hid it. It then fills up to three avatar slots: two users
            // show slots 1 and 2 and leave slot 3 hidden.
            if (item.applyUsers != null && item.state == -1 && mode != 0) {
                showViews(holder.applyLayout);
                hideViews(holder.applyerView1, holder.applyerView2, holder.applyerView3);
                if (item.applyUsers.length > 0) {
                    showViews(holder.applyerView1);
                    holder.applyerView1.load(item.applyUsers[0]);
                }
                if (item.applyUsers.length > 1) {
                    showViews(holder.applyerView2);
                    holder.applyerView2.load(item.applyUsers[1]);
                }
                if (item.applyUsers.length > 2) {
                    showViews(holder.applyerView3);
                    holder.applyerView3.load(item.applyUsers[2]);
                }
            }

            // Tags carry the task to onClick and onLongClick. They are rewritten on each bind so a
            // recycled row reports its current task.
            holder.avatar.setTag(item);
            holder.abandonButton.setTag(item);
            holder.chatButton.setTag(item);
            holder.acceptButton.setTag(item);
            holder.payButton.setTag(item);
            holder.selectButton.setTag(item);
            holder.doneButton.setTag(item);
            holder.repostButton.setTag(item);
            holder.itemGroup.setTag(item);

        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Every view wired to this method gets a task tag in getView, so the cast recovers the
        // row's task without a position lookup.
        CircleTask task = (CircleTask) v.getTag();
        int id = v.getId();
        // Abandon sends status 1 to onChangeState when personalState is 4, and status 3 to
        // onGiveUp otherwise.
        if (id == R.id.id_content_abandon) {// 放弃任务
            StatisticsAgentUtil.onEvent(context, "E_35_5_5");
            if (task.personalState == 4) {
                listener.onChangeState(task, 1);
            } else {
                listener.onGiveUp(task, 3);
            }
        } else if (id == R.id.id_content_chat) { //私聊
            StatisticsAgentUtil.onEvent(context, "E_35_5_2");
            // Chat builds a CacheUser from the task owner's id, name and avatar.
            listener.onChatUser(new CacheUser(task.userId, task.name, task.avatar));
        } else if (id == R.id.id_content_accept) {//接受任务
            StatisticsAgentUtil.onEvent(context, "E_35_5_1");
            listener.onAccept(task);
        } else if (id == R.id.id_content_pay) {//支付
            StatisticsAgentUtil.onEvent(context, "E_35_5_8");
            listener.onChangeState(task, 0);
        } else if (id == R.id.id_content_select) {//选择
            StatisticsAgentUtil.onEvent(context, "E_35_5_7");
            // Select bypasses the listener and starts the activity class supplied by AppDelegate,
            // passing the community id as enterprise_id and the task id as task_id.
            Intent intent = new Intent(context, AppDelegate.getInstance().getAboutActivity());
            intent.putExtra("enterprise_id", task.communityId);
            intent.putExtra("task_id", task.taskId);
            context.startActivity(intent);
        } else if (id == R.id.id_content_done) {//完成任务
            StatisticsAgentUtil.onEvent(context, "E_35_5_6");
            listener.onDone(task);
        } else if (id == R.id.id_content_repost) { //转发
            // Repost is the only action here that logs no statistics event.
            listener.onRepost(task);
        } else if (id == R.id.id_item_group) { //item点击
            StatisticsAgentUtil.onEvent(context, "E_35_5_4");
            listener.onItemClick2(task);
        } else if (id == R.id.id_avatar) { //点击用户头像
            StatisticsAgentUtil.onEvent(context, "E_35_5_3");
            CacheUser user = new CacheUser(task.userId, task.name, task.avatar);
            // Avatar taps also bypass the listener and open the task owner's profile.
            UserProfileNavigator.openProfile(context, user);
        }
    }

    /**
     * Item长按事件
     */
    @Override
    public boolean onLongClick(View v) {
        CircleTask task = (CircleTask) v.getTag();
        int id = v.getId();
        // Only the item group registers this long-click listener; any other id does nothing.
        if (id == R.id.id_item_group) {
            listener.onItemLongClick(task);
        }
        // Returning true consumes the long press, so the item's click handler does not run when
        // the finger lifts.
        return true;
    }

    /**
     * 设置各个按钮的可见状态
     *
     * @param state         任务状态
     * @param personalState 个人与任务的关系
     * @param holder        Holder对象
     * @param taskUser      任务的所有者 UID
     */
    private void applyStateVisibility(int state, int personalState, ViewHolder holder, String taskUser) {
        // States 0 and 1 end here for every mode, with only the state icon showing, completed or
        // given up.
        if (state == 0) {
            showOnly(holder.buttons, holder.stateIcon);
            holder.stateIcon.setImageResource(R.drawable.ic_task_complete);
            return;
        }
        if (state == 1) {
            showOnly(holder.buttons, holder.stateIcon);
            holder.stateIcon.setImageResource(R.drawable.ic_task_giveup);
            return;
        }
        // The first branch covers viewers other than the owner: mode 2, or mode 0 when the
        // signed-in user id differs from taskUser; it picks actions from personalState. Modes
        // outside 0, 1 and 2 also enter it but change nothing. The else branch covers mode 1, and
        // mode 0 when the signed-in user owns the task.
        if (mode != 1 && (mode != 0 || !LoochaCookie.getLoochaUserId().equals(taskUser))) {
            if (mode == 0 || mode == 2) {
                // Example: personalState 1 on a state 2 task shows only the accepted icon; on any
                // other state it shows the wait text, chat and abandon.
                switch (personalState) {
                    case 3:
                        showOnly(holder.buttons, holder.acceptButton, holder.chatButton);
                        break;
                    case 1:
                        if (state == 2) {
                            hideViews(holder.divider);
                            showOnly(holder.buttons, holder.stateIcon);
                            holder.stateIcon.setImageResource(R.drawable.ic_task_accept);
                        } else {
                            // The wait text is not set on this path, so it keeps the layout's
                            // text, or str_wait_for_pay if a recycled row last went through case
                            // 0.
                            showOnly(holder.buttons, holder.waitView, holder.chatButton, holder.abandonButton);
                        }
                        break;
                    case 2:
                        showOnly(holder.buttons, holder.doneButton);
                        break;
                    case 0:
                        if (state == 0) {
                            showOnly(holder.buttons, holder.stateIcon);
                            holder.stateIcon.setImageResource(R.drawable.ic_task_complete);
                        } else {
                            showOnly(holder.buttons, holder.waitView, holder.chatButton);
                            holder.waitView.setText(R.string.str_wait_for_pay);
                        }
                        break;
                    // Unlisted personalState values first show accept and chat; the nested switch
                    // then replaces that with the accepted icon for state 2, or only hides the
                    // icon for other states.
                    default:
                        showOnly(holder.buttons, holder.acceptButton, holder.chatButton);
                        switch (state) {
                            case 0:
                                showOnly(holder.buttons, holder.stateIcon);
                                holder.stateIcon.setImageResource(R.drawable.ic_task_complete);
                                break;
                            case 1:
                                showOnly(holder.buttons, holder.stateIcon);
                                holder.stateIcon.setImageResource(R.drawable.ic_task_giveup);
                                break;
                            case 2:
                                showOnly(holder.buttons, holder.stateIcon);
                                holder.stateIcon.setImageResource(R.drawable.ic_task_accept);
                                break;
                            default:
                                hideViews(holder.stateIcon);
                                break;
                        }
                        break;
                }
            }
        } else {//根据任务状态显示
            // The owner view hides the wait text first. State -1 offers abandon and repost, and
            // state 2 offers pay. Any other state leaves the rest of the set as the row's previous
            // bind left it.
            hideViews(holder.waitView);
            switch (state) {
                case -1:
                    showOnly(holder.buttons, holder.abandonButton, holder.repostButton);
                    break;
                case 0:
                    showOnly(holder.buttons, holder.stateIcon);
                    holder.stateIcon.setImageResource(R.drawable.ic_task_complete);
                    break;
                case 1:
                    showOnly(holder.buttons, holder.stateIcon);
                    holder.stateIcon.setImageResource(R.drawable.ic_task_giveup);
                    break;
                case 2:
                    showOnly(holder.buttons, holder.payButton);
                    break;
            }
        }
    }

    /* 显示参数里的View */
    private void showViews(View... views) {
        // Null entries are skipped, so callers can pass any mix of holder fields.
        for (View v : views) {
            if (v != null)
                v.setVisibility(View.VISIBLE);
        }
    }

    /* 隐藏参数里的View */
    private void hideViews(View... views) {
        // GONE rather than INVISIBLE, so hidden views take no space in the row.
        for (View v : views) {
            if (v != null)
                v.setVisibility(View.GONE);
        }
    }

    /* 只显示按钮中的showView 其余的隐藏*/
    private void showOnly(List<View> buttons, View... showViews) {
        // Each view in buttons becomes VISIBLE if it is one of showViews and GONE otherwise. Views
        // passed in showViews but absent from buttons are ignored. List.contains relies on
        // View.equals, which is object identity.
        List<View> list = Arrays.asList(showViews);
        for (View view : buttons) {
            if (list.contains(view)) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches one row's child views so a recycled row skips repeated findViewById lookups; it is
     * stored as the row view's tag.
     */
    private class ViewHolder {
        LoadableImageView avatar;
        TextView nameView;
        TextView titleView;
        TextView timeView;
        TextView taskNumView;
        TextView payView;
        TextView contentView;

        TextView acceptButton;
        TextView chatButton;
        TextView repostButton;
        TextView selectButton;
        TextView abandonButton;
        TextView payButton;
        TextView doneButton;
        TextView waitView;

        TaskThumbView thumbView;

        TextView applyerCountView;
        LoadableImageView applyerView1;
        LoadableImageView applyerView2;
        LoadableImageView applyerView3;
        ImageView stateIcon;
        ViewGroup applyLayout;

        View divider;
        View itemGroup;

        /**
         * Holds the action views, the applicant area and the state icon that showOnly switches as
         * one set; built once per row in getView.
         */
        List<View> buttons;
    }

    /**
     * Callbacks fired from onClick and onLongClick with the task taken from the tapped view.
     */
    public interface TaskActionListener {
        void onChatUser(CacheUser user);

        /**
         * Receives status 0 from the pay button, and status 1 from abandon when personalState is
         * 4.
         */
        void onChangeState(CircleTask task, int status);

        /**
         * Receives status 3 from abandon when personalState is anything other than 4.
         */
        void onGiveUp(CircleTask task, int status);

        void onAccept(CircleTask task);

        void onDone(CircleTask task);

        void onRepost(CircleTask task);

        void onItemLongClick(CircleTask task);

        /**
         * Fired by a plain tap anywhere on a row's item group.
         */
        void onItemClick2(CircleTask task);
    }
}
