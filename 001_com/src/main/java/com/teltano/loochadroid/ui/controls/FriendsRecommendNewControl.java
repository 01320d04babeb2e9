/*
 * Shows a list of recommended students, with a header label and a footer of five shortcuts to
 * other friend-finding screens. The host calls init(Context) to inflate the layout and attach the
 * header, footer and adapter, then calls setList to hand rows to RecommendAdapter; init() later
 * detaches and drops the adapter, after which setList does nothing. Tapping a row's arrow opens a
 * shared add-friend dialog for that student, and when the dialog closes, the adapter's onDismiss
 * sends either a friend request or an SMS request. A loading flag set by RecommendRequestTask
 * stops a second request from starting until the first one finishes.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.ActCampusBindAccounts;
import com.teltano.loochadroid.college.ui.ActCampusBindAccountsRelation;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendsRelation;
import com.teltano.loochadroid.college.ui.ActCampusFriendsSchool;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.ui.adapter.holder.AvatarViewHolder;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.ui.controls.a.FriendRequestTask;
import com.teltano.loochadroid.ui.controls.a.SmsFriendRequestTask;
import com.teltano.loochadroid.ui.dialog.ConfirmDialog;
import com.teltano.loochadroid.ui.dialog.LoadingDialog;
import com.teltano.loochadroid.ui.dialog.AddFriendWithVoiceDialog;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ToastUtils;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;

import java.util.ArrayList;
import java.util.List;

public class FriendsRecommendNewControl extends RelativeLayout implements View.OnClickListener {

    public ListView listView;
    public RecommendAdapter adapter;
    public TextView emptyText;
    /**
     * Built on the first tap of the others item when no account is bound, then kept and shown
     * again on later taps.
     */
    private ConfirmDialog bindAccountDialog;

    public FriendsRecommendNewControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FriendsRecommendNewControl(Context context) {
        super(context);
    }

    /**
     * Must run before setList, because until it does, adapter and emptyText are null and setList
     * does nothing. The header and footer are added before setAdapter, which older ListView
     * versions require, and header and footer dividers are then turned off so only rows get the
     * divider drawable.
     */
    public void init(Context context) {

        LayoutInflater.from(context).inflate(R.layout.layout_base_content_control, this, true);

        adapter = new RecommendAdapter(context);
        emptyText = (TextView) findViewById(R.id.id_loocha_list_empty_text);

        listView = (ListView) findViewById(R.id.id_loocha_base_list);
        // A cache color hint of 0 (transparent) stops ListView from drawing a solid fill behind
        // rows while scrolling.
        listView.setCacheColorHint(0);
        listView.setDivider(getResources().getDrawable(R.drawable.sc_space_message_divider));
        listView.setDividerHeight(2);
        listView.setVerticalScrollBarEnabled(false);

        listView.addHeaderView(getHeadView());
        listView.addFooterView(getFootView());
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setAdapter(adapter);
    }

    /**
     * Replaces the text's layout params, so any rules from the XML layout are lost. The text is
     * pinned to the bottom of this RelativeLayout with a 30px bottom margin and centred
     * horizontally, and a null bg keeps the current background.
     */
    public void setEmptyText(String str, Drawable bg) {

        if (emptyText != null) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(str);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.bottomMargin = 30;
            emptyText.setLayoutParams(params);
            emptyText.setGravity(Gravity.CENTER_HORIZONTAL);
            if (bg != null) {
                emptyText.setBackgroundDrawable(bg);
            }
        }
    }

    /**
     * The left padding is twice the dimension: a 10px dimension gives 20px on the left, 10px at
     * top and bottom, and none on the right.
     */
    private View getHeadView() {
        TextView view = new TextView(getContext());
        view.setText(R.string.str_campus_possible_friend);
        view.setTextColor(getContext().getResources().getColor(R.color.text_enable));
        view.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_campus_find_friend_list_head), null,
                null, null);

        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_challenge_middle);
        view.setPadding(padding * 2, padding, 0, padding);
        return view;
    }

    /**
     * All five footer items share this view as their listener, so every tap lands in onClick,
     * which tells them apart by view id.
     */
    private View getFootView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_find_friends_foot, null);
        view.findViewById(R.id.id_loocha_friends_item_school).setOnClickListener(this);
        view.findViewById(R.id.id_loocha_friends_item_contact).setOnClickListener(this);
        view.findViewById(R.id.id_loocha_friends_item_common).setOnClickListener(this);
        view.findViewById(R.id.id_loocha_friends_item_others).setOnClickListener(this);
        view.findViewById(R.id.id_loocha_friends_item_others_invite).setOnClickListener(this);
        return view;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes to it show on the next
     * redraw. A null list hides the empty text but keeps the old rows.
     */
    public void setList(List<RecommendStudent> list) {

        if (emptyText != null) {
            emptyText.setVisibility(GONE);
        }
        if (adapter != null && list != null) {
            adapter.setStudents(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The school, contact and common items fall through to one shared launch at the end with a
     * title and a type string, while the others and invite items launch their own screen and
     * return early. For example, the contact item picks ActCampusFriendsRelation with type "1".
     */
    @Override
    public void onClick(View v) {

        String title = null;
        String type = null;
        Class<?> cls = null;
        if (v.getId() == R.id.id_loocha_friends_item_school) {
            cls = ActCampusFriendsSchool.class;
            title = getResources().getString(R.string.friend_school);
            type = String.valueOf(3);
        } else if (v.getId() == R.id.id_loocha_friends_item_contact) {
            cls = ActCampusFriendsRelation.class;
            title = getResources().getString(R.string.friend_contact);
            type = String.valueOf(1);
        } else if (v.getId() == R.id.id_loocha_friends_item_common) {
            cls = ActCampusFriendsRelation.class;
            title = getResources().getString(R.string.friend_common);
            type = String.valueOf(2);
        } else if (v.getId() == R.id.id_loocha_friends_item_others) {
            // A bind entry that starts with any of the three listed prefixes counts as a bound
            // account. For example, {"02_abc"} opens the relation screen, while a null array or
            // {"04_x"} falls through to the bind prompt.
            String[] array = AccountManager.getBindInfos();
            if (array != null) {
                boolean isBinded = false;
                for (String str : array) {
                    if (str != null && (str.startsWith("01_") || str.startsWith("02_") || str.startsWith("03_"))) {
                        isBinded = true;
                        break;
                    }
                }
                if (isBinded) {
                    Intent intent = new Intent(getContext(), ActCampusBindAccountsRelation.class);
                    CampusActivityManager.launchIntent(getContext(), intent);
                    return;
                }
            }

            // Reached when no entry matched or when getBindInfos returned null.
            getBindAccountDialog().show();
            return;
        } else if (v.getId() == R.id.id_loocha_friends_item_others_invite) {
            Intent intent = new Intent(getContext(), ActCampusBindAccountsRelation.class);
            // Opens the same screen as the bound case, but with type "20" in the extras and no
            // bind check.
            intent.putExtra("type", "20");
            CampusActivityManager.launchIntent(getContext(), intent);
            return;
        }
        // A view id that matched none of the branches leaves title and type null, so nothing is
        // launched.
        if (StringUtils.isEmpty(title) || StringUtils.isEmpty(type)) {
            return;
        }
        Intent intent = new Intent(getContext(), cls);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    /**
     * Confirming opens the bind-accounts screen; the negative button has no listener of its own.
     */
    private ConfirmDialog getBindAccountDialog() {
        if (bindAccountDialog == null) {
            bindAccountDialog = new ConfirmDialog.Builder(getContext()).setTitle(R.string.menu_dialog_default_title).setMessage(R.string.none_bind_account_remind)
                    .setPositiveButton(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getContext(), ActCampusBindAccounts.class);
                            CampusActivityManager.launchIntent(getContext(), intent);
                        }
                    }).setNegativeButton(R.string.string_campus_cancel, null).create();
        }
        return bindAccountDialog;
    }

    /**
     * Detaches the adapter from the list and drops the reference, so setList skips its update
     * until init(Context) builds a new adapter.
     */
    public void init() {
        if (listView != null) {
            listView.setAdapter(null);
            listView.setRecyclerListener(null);
        }
        adapter = null;
    }

    /**
     * Also acts as the dismiss listener of its add-friend dialog, so the last row tapped and the
     * dialog's result meet in onDismiss. selectedUserId and loading are shared between row clicks,
     * onDismiss and RecommendRequestTask.
     */
    private static class RecommendAdapter extends BaseAdapter implements DialogInterface.OnDismissListener {

        private Context context;
        private List<RecommendStudent> students;
        private AddFriendWithVoiceDialog actionDialog;
        private String selectedUserId;
        private LoadingDialog progressDialog;
        /**
         * True from a request's onPreExecute until its showResult; while it is set, onDismiss
         * starts no new request.
         */
        protected boolean loading = false;

        public RecommendAdapter(Context _context) {
            this.context = _context;
        }

        public void setStudents(List<RecommendStudent> students) {
            this.students = students;
        }

        @Override
        public int getCount() {
            // Zero until setStudents supplies a list.
            return students == null ? 0 : students.size();
        }

        @Override
        public Object getItem(int position) {
            return students.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so an id follows the slot, not the student, when the
            // list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;
            // New rows inflate the item layout and cache their child views in a ViewHolder stored
            // as the tag. Recycled rows reuse that holder, so every field below must be set again
            // for the new position.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_loocha_friends_recommend_item, null);
                viewHolder = new ViewHolder();
                viewHolder.avatarView = new AvatarViewHolder(R.id.id_loocha_friends_item_avatar, R.id.id_loocha_friends_item_presence, convertView);
                viewHolder.groupView = convertView.findViewById(R.id.id_loocha_friends_item_group);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.id_loocha_friends_item_name);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.id_loocha_friends_item_title);
                viewHolder.phoneView = (TextView) convertView.findViewById(R.id.id_loocha_friends_item_phone);
                viewHolder.reasonView = (TextView) convertView.findViewById(R.id.id_campus_friend_recommend_item_reason);
                viewHolder.arrowView = convertView.findViewById(R.id.id_loocha_friends_item_arrow);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            RecommendStudent student = students.get(position);
            final String id = student.getId();
            final String name = student.getName();
            final String avatar = student.getAvatar();
            String phone = student.getSchool_name();
            String type = student.getType();
            String count = student.getCount();
            // A fresh listener is made on each bind and captures this row's id, name and avatar.
            // Storing the id in selectedUserId tells onDismiss whom to send the request to, and a
            // row with an empty id does nothing on tap.
            viewHolder.arrowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtils.isEmpty(id)) {
                        RecommendAdapter.this.selectedUserId = id;
                        UserEntity entity = new UserEntity();
                        entity.setId(id);
                        entity.setName(name);
                        entity.setAvatar(avatar);
                        // One dialog instance serves all rows, so it is reset before it is shown
                        // with the new user.
                        getActionDialog().reset();
                        getActionDialog().showWithUser(new CacheUser(entity));
                        ToastUtils.trackEvent("user_page", "button_press", "friend_button", 0L);
                    }
                }
            });

            viewHolder.avatarView.bind(avatar, name, id, true, false);
            viewHolder.nameView.setText(name);
            LoochaNavigation.setVerifyNameText(viewHolder.nameView, id);
            viewHolder.phoneView.setText(phone);
            viewHolder.titleView.setVisibility(View.INVISIBLE);
            // Each branch sets both the text and the background, because a recycled row may still
            // carry the previous student's reason badge. For example, type "2" with count "5"
            // fills the common-friends string with 5, in plain text on no background.
            if (!StringUtils.isAnyEmpty(new String[]{type})) {
                // type is the recommendation reason sent by the server
                switch (Integer.parseInt(type)) {
                    case 1:
                        viewHolder.reasonView.setText(context.getResources().getString(R.string.friend_contact));
                        viewHolder.reasonView.setTextColor(context.getResources().getColor(R.color.plain_text));
                        viewHolder.reasonView.setBackgroundDrawable(null);
                        break;
                    case 2:
                        viewHolder.reasonView.setText(context.getResources().getString(R.string.friend_common_count, count));
                        viewHolder.reasonView.setTextColor(context.getResources().getColor(R.color.plain_text));
                        viewHolder.reasonView.setBackgroundDrawable(null);
                        break;
                    case 3:
                        viewHolder.reasonView.setText(R.string.str_campus_recommend_school);
                        viewHolder.reasonView.setTextColor(context.getResources().getColor(android.R.color.white));
                        viewHolder.reasonView.setBackgroundResource(R.drawable.ic_campus_recommend_reason_bg_townee);
                        break;
                    case 4:
                        viewHolder.reasonView.setText(R.string.str_campus_recommend_college);
                        viewHolder.reasonView.setTextColor(context.getResources().getColor(android.R.color.white));
                        viewHolder.reasonView.setBackgroundResource(R.drawable.ic_campus_recommend_reason_bg_college);
                        break;
                    case 5:
                        viewHolder.reasonView.setText(R.string.str_campus_recommend_city);
                        viewHolder.reasonView.setTextColor(context.getResources().getColor(android.R.color.white));
                        viewHolder.reasonView.setBackgroundResource(R.drawable.ic_campus_recommend_reason_bg_townee);
                        break;
                    // A reason code other than 1 to 5 shows no reason text.
                    default:
                        viewHolder.reasonView.setText("");
                        viewHolder.reasonView.setBackgroundDrawable(null);
                        break;
                }
            } else {
                viewHolder.reasonView.setText("");
                viewHolder.reasonView.setBackgroundDrawable(null);
            }
            // The row's group view carries the student id and the position as tags, for code that
            // reads them back from the view.
            viewHolder.groupView.setTag(R.id.indexPosition, id);
            viewHolder.groupView.setTag(R.id.position, position);
            final ViewHolder finalHolder = viewHolder;
            // Tapping anywhere on the row does the same as tapping the avatar.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    finalHolder.avatarView.onClick(v);
                }
            });
            return convertView;
        }

        /**
         * Created and create()d once, with this adapter as its dismiss listener, then reused for
         * every row.
         */
        private AddFriendWithVoiceDialog getActionDialog() {
            if (actionDialog == null) {
                actionDialog = new AddFriendWithVoiceDialog(context);
                actionDialog.create();
                actionDialog.setOnDismissListener(this);
            }
            return actionDialog;
        }

        /**
         * Runs after the dialog closes. Option 1 sends a friend request for selectedUserId with
         * the dialog's message and voice clip. Option 3 (the anonymous choice) sends it by SMS. Other options do
         * nothing, and nothing runs at all while loading is true.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!loading) {
                switch (getActionDialog().getResultCode()) {
                    case 1:
                        RecommendAdapter.RecommendRequestTask recommendRequestTask = new RecommendRequestTask(selectedUserId, 0, getActionDialog().getMessage(),
                                getActionDialog().getRecordings());
                        recommendRequestTask.start();
                        break;
                    case 3:
                        new SmsFriendRequestTask(getActionDialog().getRecordings()).start(selectedUserId);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * An inner, non-static class, so it can set the adapter's loading flag and share its
         * progress dialog.
         */
        public class RecommendRequestTask extends FriendRequestTask {

            public RecommendRequestTask(String uid, int type, String from, ArrayList<Object> values) {
                super(uid, type, from, values);
            }

            @Override
            protected void onPreExecute() {
                // Set before the progress dialog is shown, so a dialog dismissed during the
                // request sends nothing.
                loading = true;
                getProgressDialog().show();
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                showResult(result);
            }

            /**
             * Runs the base result handling first, then hides the progress dialog and clears
             * loading so the next dialog result can send again.
             */
            protected void showResult(Boolean result) {
                super.onPostExecute(result);
                getProgressDialog().dismiss();
                loading = false;
            }
        }

        /**
         * Created once and reused for every request, with a spinner and the please-wait message.
         */
        protected LoadingDialog getProgressDialog() {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(context.getString(R.string.please_wait));
            }
            return progressDialog;
        }

        /**
         * Holds the views looked up once per inflated row and is stored as that row's tag.
         */
        public static class ViewHolder {
            public View groupView;
            public AvatarViewHolder avatarView;
            public TextView nameView;
            public TextView phoneView;
            public TextView titleView;
            public TextView reasonView;
            public View arrowView;
        }
    }
}
