/*
 * Binds cached space messages, read from a cursor, into RecyclerView rows and routes taps, double
 * taps, long presses and the more menu to screens, commands and dialogs. The adapter builds one
 * CacheSpaceMessage per cursor row and picks one of four row types from the message's pk, pair and
 * double flags. It then inflates the matching layout and wraps it in a MessageViewHolder, whose
 * constructor looks up only the views that type uses. onBindDataViewHolder fills the row and tags
 * moreButton, interceptLayout and itemView with the message, so the holder's onClick can read it
 * back. The selfSpace flag, set through setCurrentUserId and copied into each holder when it is
 * created, decides which menu entries are offered. Refresh-to-top runs as a confirm dialog
 * followed by a background RefreshToTopTask, whose result code chooses the toast.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.c.NameCount;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceChallenge;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDouble;
import com.teltano.loochadroid.campuscloud.appui.ActCampusWebSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCommonDetail;
import com.teltano.loochadroid.campuscloud.appui.ActComplain;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.ui.view.MessageContentViewNew;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.live.appui.ActCampusLivePre;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.provider.processor.ActionCreditProcessor;
import com.teltano.loochadroid.ui.actions.CommandManager;
import com.teltano.loochadroid.ui.actions.DeleteSpaceMessageCommand;
import com.teltano.loochadroid.ui.actions.RetryMessageHandler;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.SpiltLoadableImageView;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.InterceptableRelativeLayout;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.mvp.presenter.IPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Supplies the cursor-to-element, view type, holder creation, binding and long-click overrides of
 * BaseCursorRecyclerViewAdapter for space messages.
 */
public class SpaceMessageAdapter3 extends BaseCursorRecyclerViewAdapter {
    /**
     * Created once in the constructor from the adapter's context and reused by inflateItemView for
     * every row type.
     */
    protected LayoutInflater inflater;
    /**
     * Passed to every holder; type 1 holders register their MessageContentViewNew presenter on it,
     * and shouldShowDoubleTap asks it for data when it is a LoaderPresenter.
     */
    protected IPresenter presenter;

    /**
     * One holder class serves every row type, so fields that a type's constructor branch never
     * looks up stay null; a bind method may only touch the views its own type set up, for example
     * messageContent exists only for type 1.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,InterceptableRelativeLayout.InterceptListener {
        public CropLoadableImageView avatarImage;
        public VerifyNameTextView nameText;
        public InterceptableRelativeLayout interceptLayout;
        public TextView tagText;
        public ImageView moreButton;
        public TextView messageText;
        public SimpleLoadableImageView pictureImage;
        public MessageContentViewNew messageContent;
        public TextView loveCountText;
        public TextView commentCountText;
        public TextView readCountText;
        public TextView timeText;
        public SpiltLoadableImageView splitImage;
        public SimpleLoadableImageView challengeImage;
        public SimpleLoadableImageView opponentImage;
        public CropLoadableImageView challengeAvatar;
        public TextView challengeNameText;
        public TextView totalScoreText;
        public View finishButton;
        public TextView challengeLabel;
        public ImageView pkIcon;
        /**
         * A copy of the adapter's selfSpace taken at construction; changing the adapter field
         * later does not update holders that already exist.
         */
        private boolean selfSpace;
        protected IPresenter presenter;
        private Context context;
        /**
         * bindViews must run before the switch, because the pk and split branches hide
         * loveCountText, commentCountText and readCountText, which are only assigned in bindViews.
         */
        public MessageViewHolder(Context context, View itemView, int type, IPresenter presenter, boolean selfSpace) {
            super(itemView);
            this.context = context;
            this.presenter = presenter;
            this.selfSpace = selfSpace;
            bindViews(itemView);
            // Types 1 to 4 match getDefaultViewType and inflateItemView (normal, pk, pair,
            // double); 5 and 6 share one split-image setup.
            switch (type) {
                case 1:
                    messageText = (TextView) itemView.findViewById(com.teltano.loochadroid.vr.R.id.id_description);
                    messageContent = (MessageContentViewNew) itemView.findViewById(R.id.id_message_content);
                    messageContent.setUseInRecycleView(true);
                    // Chains the content view's own presenter under the adapter's presenter, so
                    // the content view's presenter is registered on the adapter's presenter for
                    // each normal-row holder.
                    presenter.addSubPresenter(messageContent.getPresenter());
                    messageText.setVisibility(View.GONE);
                    break;
                case 2:
                    challengeAvatar = (CropLoadableImageView) itemView.findViewById(R.id.id_apply_avatar);
                    challengeAvatar.setUseInRecycleView(true);
                    challengeNameText = (TextView) itemView.findViewById(R.id.id_name_0);
                    challengeImage = (SimpleLoadableImageView) itemView.findViewById(R.id.id_avatar_1);
                    challengeImage.setUseInRecycleView(true);
                    opponentImage = (SimpleLoadableImageView) itemView.findViewById(R.id.id_avatar_2);
                    opponentImage.setUseInRecycleView(true);
                    challengeLabel = (TextView) itemView.findViewById(R.id.id_challenge);
                    pkIcon = (ImageView) itemView.findViewById(R.id.id_pk);
                    finishButton = itemView.findViewById(R.id.id_button_finish);
                    totalScoreText = (TextView) itemView.findViewById(R.id.id_total_scores);
                    // Pk rows hide the love and read counts; bindPkItem fills only the comment
                    // count, the total score and the time.
                    loveCountText.setVisibility(View.GONE);
                    readCountText.setVisibility(View.GONE);
                    // The challenger avatar shares onClick with the main avatar; onClick matches
                    // id_apply_avatar and opens the user tagged on it.
                    challengeAvatar.setOnClickListener(this);
                    break;
                case 3:
                    tagText = (TextView) itemView.findViewById(R.id.id_tag);
                    pictureImage = (SimpleLoadableImageView) itemView.findViewById(R.id.id_picture);
                    pictureImage.setUseInRecycleView(true);
                    messageText = (TextView) itemView.findViewById(R.id.id_schoolmate_msg);
                    break;
                case 4:
                    challengeAvatar = (CropLoadableImageView) itemView.findViewById(R.id.id_apply_avatar);
                    challengeAvatar.setUseInRecycleView(true);
                    challengeNameText = (TextView) itemView.findViewById(R.id.id_name_0);
                    challengeImage = (SimpleLoadableImageView) itemView.findViewById(R.id.id_avatar_1);
                    challengeImage.setUseInRecycleView(true);
                    opponentImage = (SimpleLoadableImageView) itemView.findViewById(R.id.id_avatar_2);
                    opponentImage.setUseInRecycleView(true);
                    messageText = (TextView) itemView.findViewById(R.id.id_schoolmate_msg);
                    challengeAvatar.setOnClickListener(this);
                    break;
                case 5:
                case 6:
                    messageText = (TextView) itemView.findViewById(com.teltano.loochadroid.vr.R.id.id_description);
                    splitImage = (SpiltLoadableImageView) itemView.findViewById(R.id.id_avatar_1);
                    splitImage.setUseInRecycleView(true);
                    loveCountText.setVisibility(View.INVISIBLE);
                    commentCountText.setVisibility(View.INVISIBLE);
                    readCountText.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
            // The intercept layout reports single taps, double taps and long presses through the
            // InterceptListener methods below, and plain clicks through onClick as well.
            interceptLayout.setInterceptListener(this);
            interceptLayout.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            // All four click sources go to the same onClick, which tells them apart by view id and
            // by the tags set during binding.
            itemView.setOnClickListener(this);
        }

        /**
         * Looks up the views every layout shares; each inflated layout must contain these ids,
         * because the constructor and the bind methods call them without null checks.
         */
        private void bindViews(View convertView) {
            interceptLayout = (InterceptableRelativeLayout) convertView.findViewById(R.id.id_intercept_layout);
            avatarImage = (CropLoadableImageView) convertView.findViewById(com.teltano.loochadroid.vr.R.id.id_avatar);
            avatarImage.setUseInRecycleView(true);
            // Set here rather than per type, so every row type opens the publisher's profile from
            // the id_user_info tag.
            avatarImage.setOnClickListener(this);
            nameText = (VerifyNameTextView) convertView.findViewById(com.teltano.loochadroid.vr.R.id.id_name);
            moreButton = (ImageView) convertView.findViewById(com.teltano.loochadroid.vr.R.id.id_more);
            loveCountText = (TextView) convertView.findViewById(R.id.id_schoolmate_love_count);
            commentCountText = (TextView) convertView.findViewById(R.id.id_schoolmate_comment_count);
            readCountText = (TextView) convertView.findViewById(R.id.id_schoolmate_read_count);
            timeText = (TextView) convertView.findViewById(com.teltano.loochashareutil.R.id.id_time);
        }

        @Override
        public void onClick(View view) {
            // Only moreButton, interceptLayout and itemView carry the cache_element tag; avatar
            // taps find null here and rely on the id_user_info tag instead.
            final CacheSpaceMessage message = (CacheSpaceMessage) view.getTag(R.id.cache_element);
            // A view tagged with type 6 is handled as a group entry first; it must also carry a
            // CacheGroup under the object tag, otherwise the tap does nothing.
            if (ConvertUtil.returnInt((Integer) view.getTag(com.teltano.loochadroid.R.id.id_type)) == 6) {
                CacheGroup group = (CacheGroup) view.getTag(R.id.object);
                if (group != null) {
                    Intent intent = new Intent();
                    // Groups whose verify value is not the league verify code are launched with
                    // the group as an extra; league groups go through GroupOpener.
                    if (!TextUtils.equals(group.getVerify(), String.valueOf(Group.LEAGUE_VERIFY_GROUP))) {
                        intent.putExtra("cache_group", group);
                        CampusActivityManager.launchIntent(context, intent);
                    } else {
                        GroupOpener.openGroup(context, group);
                    }
                }
            } else if (view.getId() == com.teltano.loochadroid.vr.R.id.id_avatar||view.getId()==R.id.id_apply_avatar) {//point user profile
                CacheUser cacheUser = (CacheUser) view.getTag(R.id.id_user_info);
                if (cacheUser != null) {
                    // In the user's own space, tapping their own avatar does nothing; any other
                    // user's avatar opens that user's page.
                    if(!(selfSpace && TextUtils.equals(LoochaCookie.getLoochaUserId(),cacheUser.getUserId())))
                        ApplicationUtil.openUserPage(context, cacheUser);
                }
            } else if (message != null) {
                // Status -1 is a message still being sent, 1 a failed send and 0 a sent one,
                // matching the time labels used when binding. While a message is sending, every
                // tap other than an avatar only shows a toast, except a tap on the more button once
                // the message has been sending for over 30 minutes.
                if (message.getStatus() == -1 && !(view.getId() == com.teltano.loochadroid.vr.R.id.id_more
                        && System.currentTimeMillis() - message.getCreate_time() > 30 * 60 * 1000)) {
                    ToastHelper.showToast(context, R.string.pm_sending, 0);
                } else if (view.getId() == com.teltano.loochadroid.vr.R.id.id_more) {
                    // Builds the more menu as label/icon pairs; the refresh entry needs extraInfo,
                    // the user's own space and a home-flagged message, and message type 14 gets
                    // the prefecture wording.
                    CacheSpaceMessage.ExtraInfo extraInfo = message.extraInfo;
                    List<NameCount> list = new ArrayList<>();
                    if (extraInfo != null) {
                        boolean isFromHome = extraInfo.isHome();
                        if (selfSpace && isFromHome) {
                            if (14 == message.getMessage_type()) {
                                // refresh to top
                                list.add(new NameCount(context.getResources().getString(R.string.refresh_to_prefecture_top),com.teltano.loochadroid.R.drawable.icon_space_home));
                            } else {
                                // refresh to top
                                list.add(new NameCount(context.getResources().getString(R.string.refresh_to_top),com.teltano.loochadroid.R.drawable.icon_space_home));
                            }
                        }
                    }
                    // Delete is offered for a sent plain message in the user's own space, for any
                    // failed message, or for a message stuck sending: with status -1 and a create
                    // time 31 minutes back, the elapsed 1,860,000 ms exceeds 1,800,000, so delete
                    // appears.
                    if ((selfSpace && message.getStatus() == 0 && !message.isPkMessage()&&!message.isPairMessage()&&!message.isDoubleMessage())
                            || message.getStatus() == 1
                            || (message.getStatus() == -1 && System.currentTimeMillis() - message.getCreate_time() > 30 * 60 * 1000)) {
                        list.add(new NameCount(context.getResources().getString(R.string.delete),com.teltano.loochadroid.R.drawable.icon_space_delete));
                    }
                    // Report is offered only when viewing someone else's space, so the user never
                    // reports their own messages.
                    if (!selfSpace) {
                        list.add(new NameCount(context.getResources().getString(R.string.group_chat_report),com.teltano.loochadroid.R.drawable.icon_space_report));
                    }
                    // The listener passed here matches a chosen entry by the text stored in its
                    // id_text_tab_item tag, so each label string must stay distinct from the
                    // others.
                    eu.masconsult.blurview.library.a_2.a(context, view, list, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            String content = (String) view.getTag(com.teltano.loochadroid.vr.R.id.id_text_tab_item);
                            // Both refresh labels lead to the same handler; the extra selfSpace
                            // check keeps refresh limited to the user's own space.
                            if (TextUtils.equals(content, context.getResources().getString(R.string.refresh_to_top))||TextUtils.equals(content, context.getResources().getString(R.string.refresh_to_prefecture_top))) {
                                if (selfSpace) {
                                    handleRefreshToTop(message);
                                }
                            }else if (TextUtils.equals(content, context.getResources().getString(R.string.delete))) {
                                //delete
                                Intent intent = new Intent();
                                intent.putExtra("cache_element", message);
                                // The delete command receives the message both as the intent's
                                // cache_element extra and as its third argument.
                                new DeleteSpaceMessageCommand().execute(intent, context, message);
                            } else if (TextUtils.equals(content, context.getResources().getString(R.string.group_chat_report))) {
                                String publisher_id = message.getOwner_id();
                                Intent intent = new Intent(context, ActComplain.class);
                                intent.putExtra("userId", publisher_id);
                                // The complaint screen is given the publisher's id and a symbol
                                // value of 1.
                                intent.putExtra("symbol", 1);
                                CampusActivityManager.launchIntent(context, intent);
                            }
                        }
                    });
                } else if (message.getStatus() == 1) {
                    new CustomDialog.Builder(context).setMessage(
                            R.string.space_message_upload_fail_resend).setPositiveButton(
                            com.teltano.loochadroid.vr.R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.putExtra("cache_element", message);
                                    new RetryMessageHandler().execute(intent, context, null);
                                }
                            }).setNegativeButton(com.teltano.loochashareutil.R.string.cancel, null).create().show();
                } else if (message.getStatus() == 0) {
                    if (message.isPkMessage()) {
                        Intent intent = new Intent(context, ActCampusSpaceChallenge.class);
                        intent.putExtra("cache_element", message);
                        CampusActivityManager.launchIntent(context, intent);
                    } else if (message.isDoubleMessage()) {
                        Intent intent = new Intent(context, ActCampusSpaceDouble.class);
                        intent.putExtra("cache_element", message);
                        CampusActivityManager.launchIntent(context, intent);
                    } else if (message.isWebMessage()) {
                        Intent intent = new Intent(context, ActCampusWebSpaceDetail.class);
                        intent.putExtra("cache_element", message);
                        CampusActivityManager.launchIntent(context, intent);
                    } else if (message.isTucaoMessage()) {
                        // The tucao and topic branches differ only in type_detail, 3 versus 1;
                        // both pass message_id with _from set to 9.
                        Intent intent = new Intent(context, ActCommonDetail.class);
                        intent.putExtra("_v_f", "userSpace");
                        intent.putExtra("message_id", message.getMessage_id());
                        intent.putExtra("_from", 9);
                        intent.putExtra("type_detail", 3);
                        CampusActivityManager.launchIntent(context, intent);
                    } else if (message.isTopicMessage()) {
                        Intent intent = new Intent(context, ActCommonDetail.class);
                        intent.putExtra("_v_f", "userSpace");
                        intent.putExtra("message_id", message.getMessage_id());
                        intent.putExtra("_from", 9);
                        intent.putExtra("type_detail", 1);
                        CampusActivityManager.launchIntent(context, intent);
                    } else if (message.isLiveMessage()) {
                        Intent intent = new Intent(context, ActCampusLivePre.class);
                        // A shared live message opens its stored room id, while the publisher's
                        // own live message uses the owner id as the room id.
                        if(message.isLiveShare())
                            intent.putExtra("room_id",message.getLiveRoomId());
                        else
                            intent.putExtra("room_id",message.getOwner_id());

                        CampusActivityManager.launchIntent(context,intent);
                    } else {
                        // Remaining messages go to ActCampusSpaceDetail when paired and to
                        // ActCommonDetail otherwise; both receive owner and message ids, with
                        // space and message types sent as strings.
                        Intent intent = new Intent();
                        if (message.isPairMessage())
                            intent = new Intent(context, ActCampusSpaceDetail.class);
                        else
                            intent = new Intent(context, ActCommonDetail.class);
                        intent.putExtra("_v_f", "userSpace");
                        intent.putExtra("owner_id", message.getOwner_id());
                        intent.putExtra("message_id", message.getMessage_id());
                        intent.putExtra("space_type", String.valueOf(message.getSpace_type()));
                        intent.putExtra("message_type", String.valueOf(message.getMessage_type()));
                        if (!message.isPairMessage())
                            intent.putExtra("type_detail",0);//manually set type detail to normal value.
                        CampusActivityManager.launchIntent(context, intent);
                    }
                }
            }
        }

        /**
         * A sent message goes to the credit confirm; a failed one is resent through
         * CommandManager, keyed by the resend menu string id; any other status is ignored, and the
         * result is always true.
         */
        private boolean handleRefreshToTop(CacheSpaceMessage message) {
            if (message != null) {
                if (message.getStatus() == 0) {
                    // Reads the maximum credit a refresh may cost under the key "1000"; -1 means
                    // the credit data is not yet available, so a toast and refresh are triggered
                    // and the user must tap again. For r = 5 the dialog text is formatted with 5
                    // and shows "-5".
                    long r = ActionCreditProcessor.getInstance().getDecreaseCreditMax(String.valueOf(1000));
                    if (r != -1)
                        showRefreshConfirm(context.getString(R.string.refresh_to_top_decrease_confirm, r), message.getMessage_id(), r);
                    else {
                        ToastHelper.showTextToastWithDuration(context, context.getString(R.string.wait_sync_credit), 0, 1);
                        ActionCreditProcessor.getInstance().refresh();
                    }
                } else if (message.getStatus() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("cache_element", message);
                    CommandManager.getInstance(context).execute(R.string.menu_space_message_resend, intent, context, null);
                }
            }
            return true;
        }

        /**
         * Cached per holder: built on the first refresh request, then reused with updated text for
         * later ones on the same holder.
         */
        private CustomDialog dialog;

        private void showRefreshConfirm(String description, final String messageId, final long score) {
            // An empty message id shows no dialog at all.
            if (!TextUtils.isEmpty(messageId)) {
                if (dialog == null) {
                    // Built with a null positive listener; the real listener is attached below on
                    // every call.
                    dialog = new CustomDialog.Builder(context).setTextContent(description).setDescription("-" + score).setDescriptionIcon(R.drawable.ic_sliding_pane_score).setDescriptionColor(context.getResources().getColor(com.teltano.loochadroid.R.color.dialog_money_color))
                            .setPositiveButton(com.teltano.loochadroid.vr.R.string.confirm, null).setNegativeButton(com.teltano.loochashareutil.R.string.cancel, null).create();
                } else {
                    dialog.setMessage(description);
                    dialog.setDescription("-" + score);
                    dialog.getDescriptionView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sliding_pane_score, 0, 0, 0);
                }
                // Replaced on every call so the reused dialog refreshes the message just chosen,
                // not the one captured when the dialog was first built.
                dialog.setPositiveButton(context.getString(com.teltano.loochadroid.vr.R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Parameter 0 is the message id and parameter 1 the score as a string,
                        // matching the sendCredit arguments in refreshToTop.
                        new RefreshToTopTask().execute(messageId, String.valueOf(score));
                    }
                });
                dialog.show();
            }
        }

        /**
         * Reads the message from the tapped view's tag, so the view must have been bound; a
         * LoaderPresenter is asked to load data for that message id, and only then is true
         * returned.
         */
        @Override
        public boolean shouldShowDoubleTap(View v) {
            CacheSpaceMessage message = (CacheSpaceMessage) v.getTag(R.id.cache_element);
            if (presenter instanceof LoaderPresenter) {
                ((LoaderPresenter) presenter).requestData(message.getMessage_id(), false, null);
                return true;
            }
            return false;
        }

        @Override
        public void onSingleTap(View v) {
            // Intercepted single taps reuse onClick, so a tap on the intercept layout behaves like
            // a tap on the row.
            onClick(v);
        }

        @Override
        public void onLongPressView(View v) {
            // Goes to the adapter's onLongClick, the same listener that onCreateDataViewHolder
            // installs on each item view.
            SpaceMessageAdapter3.this.onLongClick(v);
        }
    }

    @Override
    public boolean onItemLongClick(CacheElement emlement, Integer index) {
        return showMessageMenu((CacheSpaceMessage) emlement, index);
    }

    @Override
    public CacheElement createElement(Cursor cursor) {
        return buildMessage(cursor);
    }

    /**
     * selfSpace starts false, so menus and clicks treat every space as someone else's until
     * setCurrentUserId is called.
     */
    public SpaceMessageAdapter3(Context context, IPresenter presenter) {
        super(context);
        this.presenter = presenter;
        inflater = LayoutInflater.from(context);
    }

    public CacheSpaceMessage buildMessage(Cursor cursor) {
        CacheSpaceMessage message = new CacheSpaceMessage();
        message.fromCursor(cursor);
        return message;
    }

    @Override
    public int getDefaultViewType(int index) {
        CacheSpaceMessage message = (CacheSpaceMessage) getItem(index);
        if(message.isPkMessage()){
            return 2;
        }else if(message.isPairMessage()){
            return 3;
        }else if(message.isDoubleMessage())
            return 4;
        return 1;
    }

    public void onItemClicked(View v) {
        onSingleTap(v);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup viewGroup, int viewType) {
        View convertView = inflateItemView(viewType,viewGroup);
        convertView.setOnLongClickListener(this);
        return new MessageViewHolder(context,convertView,viewType,presenter, selfSpace);
    }

    /**
     * Any type other than 2, 3 or 4, type 1 included, uses the normal layout.
     */
    public View inflateItemView(int viewType,ViewGroup viewGroup){
        View convertView;
        switch (viewType) {
            case 2:
                convertView = inflater.inflate(R.layout.layout_recycler_space_pk_item, viewGroup,false);
                break;
            case 3:
                convertView = inflater.inflate(R.layout.layout_recycler_space_pair_item, viewGroup,false);
                break;
            case 4:
                convertView = inflater.inflate(R.layout.layout_recycler_space_double_item, viewGroup,false);
                break;
            default:
                convertView = inflater.inflate(R.layout.layout_recycler_space_normal_item, viewGroup,false);
                break;
        }
        return convertView;
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The data index comes from the holder through getDataPosition, and both the view type and
        // the item are read at that same index.
        int pos =getDataPosition(holder);
        int viewType = getDefaultViewType(pos);
        CacheSpaceMessage message = (CacheSpaceMessage) getItem(pos);
        if (message != null) {
            MessageViewHolder viewHolder = (MessageViewHolder) holder;
            bindByType(viewType, viewHolder, message);
            // Tags are written after binding so that onClick and shouldShowDoubleTap read this
            // row's message and not the previous occupant's.
            viewHolder.moreButton.setTag(R.id.cache_element, message);
            viewHolder.interceptLayout.setTag(R.id.cache_element, message);
            viewHolder.itemView.setTag(R.id.cache_element, message);
        }
    }

    /**
     * Types outside 1 to 4 bind nothing.
     */
    public void bindByType(int viewType,MessageViewHolder viewHolder, CacheSpaceMessage message){
        switch (viewType) {
            case 1:
                bindNormalItem(viewHolder, message);
                break;
            case 2:
                bindPkItem(viewHolder, message);
                break;
            case 3:
                bindPictureItem(viewHolder, message);
                break;
            case 4:
                bindDoubleItem(viewHolder, message);
                break;
        }
    }

    /**
     * Prefers each side's image thumbnail, falls back to the video thumbnail, and shows the
     * transparent drawable when both are empty; pkInfo must be non-null, because it is read below
     * without a check.
     */
    private void bindDoubleItem(MessageViewHolder viewHolder, CacheSpaceMessage message) {
        if (viewHolder != null) {
            CacheSpaceMessage.PkInfo pkInfo = message.pkInfo;
            String challengeAvatarUrl = null;
            String pkAvatarUrl = null;
            SpaceContent content = message.getMessage_content();
            if (content != null) {
                if (!TextUtils.isEmpty(content.thumb_1_url)) {
                    challengeAvatarUrl = content.thumb_1_url;
                } else {
                    challengeAvatarUrl = content.video_thumb_1_url;
                }
                SpaceContent.PkContent pkContent = content.pkContent;
                if (pkContent != null) {
                    if (!TextUtils.isEmpty(pkContent.thumb_1_url)) {
                        pkAvatarUrl = pkContent.thumb_1_url;
                    } else {
                        pkAvatarUrl = pkContent.video_thumb_1_url;
                    }
                }
            }
            if (!TextUtils.isEmpty(challengeAvatarUrl)) {
                viewHolder.challengeImage.load(challengeAvatarUrl);
            } else {
                viewHolder.challengeImage.setImageResource(com.teltano.loochadroid.vr.R.drawable.transparent);
            }
            if (!TextUtils.isEmpty(pkAvatarUrl)) {
                viewHolder.opponentImage.load(pkAvatarUrl);
            } else {
                viewHolder.opponentImage.setImageResource(com.teltano.loochadroid.vr.R.drawable.transparent);
            }
            CacheUser user = message.getPublisher().getCacheUser();
            // The admin campus account always shows the admin icon, whatever avatar it has.
            if (LoochaCookie.isAdminCampus(user.userId)) {
                viewHolder.avatarImage.setImageResource(com.teltano.loochadroid.R.drawable.ic_launcher_admin);
            } else if (!TextUtils.isEmpty(user.avatar)) {
                viewHolder.avatarImage.load(user.avatar);
            } else {
                viewHolder.avatarImage.setImageResource(com.teltano.loochadroid.vr.R.drawable.ic_face_avatar);
            }
            viewHolder.avatarImage.setTag(R.id.id_user_info,user);
            if (!TextUtils.isEmpty(user.getDisplayName())) {
                viewHolder.nameText.setText(user.getDisplayName());
            } else {
                viewHolder.nameText.setText("");
            }
            // The challenger is rebuilt as a CacheUser from pkInfo so that onClick can open their
            // profile from the id_user_info tag.
            CacheUser challengeUser = new CacheUser(pkInfo.challengeId, pkInfo.challengeName, pkInfo.challengeAvatar);
            if (!TextUtils.isEmpty(challengeUser.avatar)) {
                viewHolder.challengeAvatar.load(challengeUser.avatar);
            } else {
                viewHolder.challengeAvatar.setImageResource(com.teltano.loochadroid.vr.R.drawable.ic_face_avatar);
            }
            viewHolder.challengeAvatar.setTag(R.id.id_user_info,challengeUser);
            if (!TextUtils.isEmpty(challengeUser.getDisplayName())) {
                viewHolder.challengeNameText.setText(challengeUser.getDisplayName());
            } else {
                viewHolder.challengeNameText.setText("");
            }

            CacheRealtimeInfo cacheRealtimeInfo = message.getRealtime_info();
            // Counts of zero or less show as an empty string, so 3 displays "3" and 0 displays
            // nothing.
            viewHolder.loveCountText.setText(String.valueOf(cacheRealtimeInfo.getCommended_count() > 0 ? cacheRealtimeInfo.getCommended_count() : ""));
            viewHolder.commentCountText.setText(String.valueOf(cacheRealtimeInfo.getComment_count() > 0 ? cacheRealtimeInfo.getComment_count() : ""));
            viewHolder.readCountText.setText(String.valueOf(message.getClick_count() > 0 ? message.getClick_count() : ""));
            int msgStatus = message.getStatus();
            if (msgStatus == -1) {
                viewHolder.timeText.setText(context.getResources().getString(R.string.pm_sending));
            } else if (msgStatus == 1) {
                viewHolder.timeText.setText(context.getResources().getString(R.string.pm_send_fail));
            } else if(!TextUtils.isEmpty(pkInfo.create)){
                viewHolder.timeText.setText(DateUtil.formatWithPattern(Long.parseLong(pkInfo.create), context.getString(com.teltano.loochadroid.R.string.show_image_date_formate)));
            }else{
                viewHolder.timeText.setText("");
            }
            // Uses the original text, otherwise the pk content text; any exception in this chain,
            // such as a missing pkContent, hides the text view.
            try {
                String text = "";
                String original_text = message.getCache_content().message_content.original_text;
                if (!TextUtils.isEmpty(original_text)) {
                    text = original_text;
                } else {
                    original_text = message.getCache_content().message_content.pkContent.text_message;
                    if (!TextUtils.isEmpty(original_text)) {
                        text = original_text;
                    }
                }
                if (!TextUtils.isEmpty(text)) {
                    viewHolder.messageText.setText(text);
                    viewHolder.messageText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.messageText.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                viewHolder.messageText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Normal rows bind the publisher, an optional signature-change label, the content view, a
     * status or relative time and raw counts.
     */
    private void bindNormalItem(MessageViewHolder viewHolder, CacheSpaceMessage message) {
        CacheUser user= message.getPublisher().getCacheUser();
        if (LoochaCookie.isAdminCampus(user.userId)) {
            viewHolder.avatarImage.setImageResource(com.teltano.loochadroid.R.drawable.ic_launcher_admin);
        } else if (!TextUtils.isEmpty(user.avatar)) {
            viewHolder.avatarImage.load(user.avatar);
        } else {
            viewHolder.avatarImage.setImageResource(com.teltano.loochadroid.vr.R.drawable.ic_face_avatar);
        }
        viewHolder.nameText.setText(user.getDisplayName());
        LoochaNavigation.setVerifyNameText(viewHolder.nameText, message.getPublisher().publisher_id);
        viewHolder.avatarImage.setTag(R.id.id_user_info, message.getPublisher().getCacheUser());
        SpaceContent content = message.getMessage_content();
        if (content != null)
            content.text_message = CommonTextUtils.stripWhitespace(content.text_message);
        viewHolder.messageText.setVisibility(View.GONE);
        // Space type 0 with message type 1000 shows the signature-change label; every other row
        // hides the text view, since the content view shows the body.
        if (message.getSpace_type() == 0
                && 1000 == message.getMessage_type()) {
            viewHolder.messageText.setVisibility(View.VISIBLE);
            viewHolder.messageText.setText(R.string.news_change_signature);
        }
        viewHolder.messageContent.bindMessage(message);
        int msgStatus = message.getStatus();
        if (message.getStatus() == -1) {
            viewHolder.timeText.setText(context.getResources().getString(R.string.pm_sending));
        } else if (msgStatus == 1) {
            viewHolder.timeText.setText(context.getResources().getString(R.string.pm_send_fail));
        } else {
            String display = "";
            // A failure while formatting the time is printed and leaves the time label empty.
            try {
                display = DateUtil.formatTimeAgo(context, message.getCreate_time());
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewHolder.timeText.setText(display);
        }
        CacheRealtimeInfo cacheRealtimeInfo = message.getRealtime_info();
        // Unlike double rows, counts here are shown as-is, zero included.
        if (cacheRealtimeInfo != null) {
            if (viewHolder.commentCountText != null)
                viewHolder.commentCountText.setText(String.valueOf(cacheRealtimeInfo.getComment_count()));
            if (viewHolder.loveCountText != null)
                viewHolder.loveCountText.setText(String.valueOf(cacheRealtimeInfo.getCommended_count()));
            if (viewHolder.readCountText != null)
                viewHolder.readCountText.setText(String.valueOf(message.getClick_count()));
        }
    }

    /**
     * Pair rows show the tag only when viewing another user's space; INVISIBLE keeps its space in
     * the layout.
     */
    private void bindPictureItem(MessageViewHolder viewHolder, CacheSpaceMessage message) {
        if (this.selfSpace)
            viewHolder.tagText.setVisibility(View.INVISIBLE);
        else
            viewHolder.tagText.setVisibility(View.VISIBLE);
        CacheUser user = message.getPublisher().getCacheUser();
        if (TextUtils.isEmpty(user.getDisplayName()))
            viewHolder.nameText.setText("");
        else
            viewHolder.nameText.setText(user.getDisplayName());
        if (TextUtils.isEmpty(user.avatar))
            viewHolder.avatarImage.setImageResource(com.teltano.loochadroid.vr.R.drawable.ic_face_avatar);
        else
            viewHolder.avatarImage.load(user.avatar);
        viewHolder.avatarImage.setTag(R.id.id_user_info,user);
        // getMessage_content must be non-null for pair rows, because large_image is read without a
        // check.
        String pictureUrl = message.getMessage_content().large_image;
        // Hidden first and shown only when a URL exists, so a recycled row never keeps an earlier
        // picture.
        viewHolder.pictureImage.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(pictureUrl)) {
            viewHolder.pictureImage.load(pictureUrl);
            viewHolder.pictureImage.setVisibility(View.VISIBLE);
        }
        viewHolder.messageText.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(message.getTitle())) {
            viewHolder.messageText.setText(message.getTitle());
            viewHolder.messageText.setVisibility(View.VISIBLE);
        }

        CacheRealtimeInfo cacheRealtimeInfo = message.getRealtime_info();
        if (cacheRealtimeInfo != null) {
            if (viewHolder.commentCountText != null)
                viewHolder.commentCountText.setText(String.valueOf(cacheRealtimeInfo.getComment_count()));
            if (viewHolder.loveCountText != null)
                viewHolder.loveCountText.setText(String.valueOf(cacheRealtimeInfo.getCommended_count()));
            if (viewHolder.readCountText != null)
                viewHolder.readCountText.setText(String.valueOf(message.getClick_count()));
        }

        int msgStatus = message.getStatus();
        if (message.getStatus() == -1) {
            viewHolder.timeText.setText(context.getResources().getString(R.string.pm_sending));
        } else if (msgStatus == 1) {
            viewHolder.timeText.setText(context.getResources().getString(R.string.pm_send_fail));
        } else {
            String display = "";
            try {
                display = DateUtil.formatTimeAgo(context, message.getCreate_time());
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewHolder.timeText.setText(display);
        }
    }

    private void bindPkItem(MessageViewHolder viewHolder, CacheSpaceMessage message) {
        // Clearing both user tags first means a tap on a recycled row cannot open the previous
        // row's user when this row has no publisher or no challenger.
        viewHolder.avatarImage.setTag(R.id.id_user_info,null);
        viewHolder.challengeAvatar.setTag(R.id.id_user_info,null);
        CacheSpaceMessage.PkInfo pkInfo = message.pkInfo;
        SpaceContent content = message.getMessage_content();
        CacheUser cacheUser = message.getPublisher().getCacheUser();
        viewHolder.challengeImage.setImageResource(com.teltano.loochadroid.vr.R.drawable.transparent);
        if (cacheUser != null) {
            if (LoochaCookie.isAdminCampus(cacheUser.userId)) {
                viewHolder.avatarImage.setImageResource(com.teltano.loochadroid.R.drawable.ic_launcher_admin);
            } else if (!TextUtils.isEmpty(cacheUser.avatar)) {
                viewHolder.avatarImage.load(cacheUser.avatar);
            } else {
                viewHolder.avatarImage.setImageResource(R.drawable.ic_pk_null_avatar);
            }
            viewHolder.avatarImage.setTag(R.id.id_user_info,cacheUser);
            if (!TextUtils.isEmpty(cacheUser.getDisplayName())) {
                viewHolder.nameText.setText(cacheUser.getDisplayName());
            } else {
                viewHolder.nameText.setText("");
            }
            if (content != null) {
                String challengeUrl = null;
                if (!TextUtils.isEmpty(content.thumb_1_url)) {
                    challengeUrl = content.thumb_1_url;
                } else {
                    challengeUrl = content.video_thumb_1_url;
                }
                if (!TextUtils.isEmpty(challengeUrl)) {
                    viewHolder.challengeImage.load(challengeUrl);
                }
            }
        }
        // pkStatus drives both the waiting-state decorations and the time text; values other than
        // 1, 2 and 3 get no special case.
        int pkStatus = ConvertUtil.stringToInt(pkInfo.pkStatus);
        // Reset before the branches below, because only some of them set these views again.
        viewHolder.opponentImage.setImageResource(com.teltano.loochadroid.vr.R.drawable.transparent);
        viewHolder.challengeLabel.setVisibility(View.INVISIBLE);
        viewHolder.pkIcon.setVisibility(View.INVISIBLE);
        viewHolder.finishButton.setVisibility(View.INVISIBLE);
        // With a challenger, their avatar, name and the opponent's thumbnail are shown; with none,
        // the row shows the waiting text and, for status 1 or 3, the challenge label and pk icon
        // or the finish button.
        if (!TextUtils.isEmpty(pkInfo.challengeId)) {
            CacheUser challengeUser = new CacheUser(pkInfo.challengeId, pkInfo.challengeName, pkInfo.challengeAvatar);
            if (!TextUtils.isEmpty(challengeUser.avatar)) {
                viewHolder.challengeAvatar.load(challengeUser.avatar);
            } else {
                viewHolder.challengeAvatar.setImageResource(R.drawable.ic_pk_null_avatar);
            }
            viewHolder.challengeAvatar.setTag(R.id.id_user_info,challengeUser);
            if (!TextUtils.isEmpty(challengeUser.getDisplayName())) {
                viewHolder.challengeNameText.setText(challengeUser.getDisplayName());
            } else {
                viewHolder.challengeNameText.setText("");
            }
            if (content != null) {
                SpaceContent.PkContent pkContent = content.pkContent;
                if (pkContent != null) {
                    String opponentUrl = null;
                    if (!TextUtils.isEmpty(pkContent.thumb_1_url)) {
                        opponentUrl =  pkContent.thumb_1_url;
                    } else {
                        opponentUrl =  pkContent.video_thumb_1_url;
                    }
                    if (!TextUtils.isEmpty(opponentUrl)) {
                        viewHolder.opponentImage.load(opponentUrl);
                    }
                }
            }
        } else {
            viewHolder.challengeNameText.setText(R.string.wait_challenger_state);
            viewHolder.challengeAvatar.setImageResource(R.drawable.ic_pk_null_avatar);
            switch (pkStatus) {
                case 1:
                    viewHolder.challengeLabel.setVisibility(View.VISIBLE);
                    viewHolder.pkIcon.setVisibility(View.VISIBLE);
                    viewHolder.finishButton.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    viewHolder.finishButton.setVisibility(View.VISIBLE);
                    viewHolder.challengeLabel.setVisibility(View.INVISIBLE);
                    viewHolder.pkIcon.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
        // The total score string is shown as given, and the comment count hides zero as in double
        // rows.
        viewHolder.totalScoreText.setText(pkInfo.totalScore);
        viewHolder.commentCountText.setText(String.valueOf(message.getRealtime_info().getComment_count() > 0 ? message.getRealtime_info().getComment_count() : ""));
        // remain stays -1 without an end time; otherwise it is the end time minus now, and once
        // that is negative the server's remain value is used, or -1 when it cannot be parsed.
        // Example: an end time 90,000 ms ahead gives remain = 90,000.
        long remain = -1;
        if (!TextUtils.isEmpty(pkInfo.endTime)) {
            long endTimeLong = ConvertUtil.stringToLong(pkInfo.endTime, 0L);
            long currentTime = System.currentTimeMillis();
            remain = endTimeLong - currentTime;
            if (remain < 0) {
                remain = ConvertUtil.stringToLong(pkInfo.remain, -1L);
            }
        }
        int msgStatus = message.getStatus();
        if (msgStatus == -1) {
            viewHolder.timeText.setText(context.getResources().getString(R.string.pm_sending));
        } else if (msgStatus == 1) {
            viewHolder.timeText.setText(context.getResources().getString(R.string.pm_send_fail));
        } else {
            // A positive remain shows the time left, unless status is 3, which shows over; remain
            // -1 with status 1 shows waiting, with status 2 shows in progress, and every other
            // case shows over.
            if (remain > 0) {
                if (pkStatus == 3)
                    viewHolder.timeText.setText(context.getString(R.string.pk_over));
                else
                    viewHolder.timeText.setText(context.getString(R.string.str_pk_time_remain, DateUtil.formatDuration(context, remain)));
            } else if (remain == -1 && pkStatus == 1) {
                viewHolder.timeText.setText(context.getString(R.string.wait_pk));
            } else if (remain == -1 && pkStatus == 2) {
                viewHolder.timeText.setText(context.getString(R.string.pk_now));
            } else {
                viewHolder.timeText.setText(context.getString(R.string.pk_over));
            }
        }
    }

    /**
     * Collects string resource ids for copy, delete and resend, adds admin actions, and shows the
     * menu; false means nothing was shown.
     */
    public boolean showMessageMenu(CacheSpaceMessage message,Integer index) {
        boolean result = true;
        if (message != null && message.getMessage_content() != null) {
            SpaceContent content = message.getMessage_content();
            ArrayList<Integer> list = new ArrayList<>();
            if (!TextUtils.isEmpty(content.text_message))
                list.add(com.teltano.loochadroid.R.string.menu_message_copy);
            if (selfSpace){
                // Mirrors the more-menu delete rules, but only in the user's own space, and adds
                // resend for failed messages.
                if (message.getStatus() == 0 && !message.isPkMessage()&&!message.isPairMessage()&&!message.isDoubleMessage())
                    list.add(R.string.menu_space_message_delete);
                if (message.getStatus() == 1) {
                    list.add(R.string.menu_space_message_resend);
                    list.add(R.string.menu_space_message_delete);
                }
                if (message.getStatus() == -1 && (System.currentTimeMillis() - message.getCreate_time()) > 30 * 60 * 1000)
                    list.add(R.string.menu_space_message_delete);
            }
            EnumSet<AdminAction> actions = AdminActionMenu.fromActions(AdminAction.SPACE_DELETE, AdminAction.USER_FORBID
                    , AdminAction.ACCOUNT_FORBID, AdminAction.FUNCTION_FORBID);
            // The menu is skipped only when the list is empty and no admin action set exists.
            if (list.size() == 0 && (actions == null))
                result = false;
            else {
                Intent intent = new Intent();
                // Tucao messages are converted to a CacheThemeDetail before being put into the
                // intent; others go in as the space message.
                if (message.isTucaoMessage()) {
                    CacheThemeDetail theme = new CacheThemeDetail();
                    theme.fromCacheSpace(message);
                    intent.putExtra("cache_element", theme);
                } else
                    intent.putExtra("cache_element", message);
                // The raw text goes with the intent under message_text, alongside the copy entry.
                intent.putExtra("message_text", content.text_message);
                AdminActionMenu.showMenu(context, list, actions, null, intent);
            }
        } else
            result = false;
        return result;
    }
    /**
     * Read directly by the adapter's own bind and menu code, but copied into each holder when it
     * is created.
     */
    protected boolean selfSpace = false;

    public void setCurrentUserId(String currentUserId) {
        // Compares the given id with the logged-in user's id; a null argument throws
        // NullPointerException from equals.
        this.selfSpace = currentUserId.equals(LoochaCookie.getLoochaUserId());
    }

    /**
     * A static nested class, so it keeps no reference to a holder or activity; its toasts use the
     * application context, and onPostExecute runs on the main thread.
     */
    static class RefreshToTopTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return refreshToTop(params);
        }

        @Override
        protected void onPostExecute(String s) {
            showResultToast(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns "-1" on a connection failure, the server status code on an HTTP status failure,
         * "1" on any other failure, and "0" when sendCredit returns normally.
         */
        protected String refreshToTop(String... params) {
            // Example: a status exception with code "98" first triggers a credit refresh, then
            // returns "98", which shows the wait-for-credit-sync toast.
            try {
                ActionCreditProcessor.getInstance().sendCredit(params[0], params[1]);
            } catch (Exception e) {
                if (e instanceof ConnectException) {
                    return "-1";
                } else if (e instanceof HttpRequestStatusException) {
                    HttpRequestStatusException status = (HttpRequestStatusException) e;
                    if (String.valueOf(98).equals(status.getStatusCode())) {
                        ActionCreditProcessor.getInstance().refresh();
                    }
                    return status.getStatusCode();
                } else {
                    e.printStackTrace();
                    return "1";
                }
            }
            return "0";
        }

        protected void showResultToast(String result) {
            // Maps each result code to a toast; "19" and "97" share the not-on-homepage text, and
            // any code not listed gets the refresh-failed text.
            if ("-1".equals(result)) {
                ToastHelper.showTextToast(LoochaApplication.getInstance(), LoochaApplication.getInstance().getString(com.teltano.loochadroid.vr.R.string.network_error_try_later), 0);
            } else if ("19".equals(result)) {
                ToastHelper.showTextToastWithDuration(LoochaApplication.getInstance(), LoochaApplication.getInstance().getString(R.string.message_not_in_hompage), 0,
                        1);
            } else if (String.valueOf(96).equals(result)) {
                ToastHelper.showTextToastWithDuration(LoochaApplication.getInstance(), LoochaApplication.getInstance().getString(R.string.credit_not_enough), 0,
                        1);
            } else if ("97".equals(result)) {
                ToastHelper.showTextToastWithDuration(LoochaApplication.getInstance(), LoochaApplication.getInstance().getString(R.string.message_not_in_hompage), 0,
                        1);
            } else if (String.valueOf(98).equals(result)) {
                ToastHelper.showTextToastWithDuration(LoochaApplication.getInstance(), LoochaApplication.getInstance().getString(R.string.wait_sync_credit), 0,
                        1);
            } else if ("1".equals(result)) {
                ToastHelper.showTextToastWithDuration(LoochaApplication.getInstance(), LoochaApplication.getInstance().getString(R.string.operation_fail), 0,
                        1);
            } else if ("0".equals(result)) {
                ToastHelper.showTextToastWithDuration(LoochaApplication.getInstance(), LoochaApplication.getInstance().getString(R.string.refresh_to_top_success), 0,
                        1);
            } else {
                ToastHelper.showTextToastWithDuration(LoochaApplication.getInstance(), LoochaApplication.getInstance().getString(R.string.refresh_to_top_fail), 0,
                        1);
            }
        }
    }
}
