package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheMyClassifyInfo;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.campuscloud.mvp.service.PlainService;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;

public class AdapterMySubscription extends BaseCursorAdapter implements View.OnClickListener {
    int topMarginPx = ConvertUtil.convertDpToPixel(2.0F);
    int imageGapPx = ConvertUtil.convertDpToPixel(5.0F);
    boolean idMode = true;
    @Override
    public CacheElement toElement(Cursor cursor) {
        return parseCursor(cursor);
    }

    public AdapterMySubscription(Context context) {
        super(context, R.layout.layout_schoolmate_subscription_common);
    }

    public void setIdMode(boolean idMode) {
        this.idMode = idMode;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            view.setTag(holder);
            holder.topView = view.findViewById(R.id.id_schoolmate_top);
            holder.avatar = (LoadableImageView) view.findViewById(com.teltano.loochashareutil.R.id.id_avatar);
            holder.name = (TextView) view.findViewById(com.teltano.loochashareutil.R.id.id_name);
            holder.moreButton = view.findViewById(com.teltano.loochashareutil.R.id.id_more);
            holder.group1 = view.findViewById(R.id.id_group);
            holder.image1 = (LoadableImageView) view.findViewById(R.id.id_image1);
            holder.text1 = (TextView) view.findViewById(com.teltano.loochashareutil.R.id.id_text1);
            holder.group2 = view.findViewById(R.id.id_group2);
            holder.image2 = (LoadableImageView) view.findViewById(R.id.id_image2);
            holder.text2 = (TextView) view.findViewById(com.teltano.loochashareutil.R.id.id_text2);
            holder.bottom1 = view.findViewById(R.id.id_schoolmate_bottom1);
            holder.time1 = (TextView) holder.bottom1.findViewById(com.teltano.loochashareutil.R.id.id_time);
            holder.readCount1 = (TextView) holder.bottom1.findViewById(R.id.id_schoolmate_read_count);
            holder.testCount1 = (TextView) holder.bottom1.findViewById(R.id.id_schoolmate_test_count);
            holder.commentCount1 = (TextView) holder.bottom1.findViewById(R.id.id_schoolmate_comment_count);
            holder.loveCount1 = (TextView) holder.bottom1.findViewById(R.id.id_schoolmate_love_count);
            holder.bottom2 = view.findViewById(R.id.id_schoolmate_bottom2);
            holder.time2 = (TextView) holder.bottom2.findViewById(com.teltano.loochashareutil.R.id.id_time);
            holder.readCount2 = (TextView) holder.bottom2.findViewById(R.id.id_schoolmate_read_count);
            holder.testCount2 = (TextView) holder.bottom2.findViewById(R.id.id_schoolmate_test_count);
            holder.commentCount2 = (TextView) holder.bottom2.findViewById(R.id.id_schoolmate_comment_count);
            holder.loveCount2 = (TextView) holder.bottom2.findViewById(R.id.id_schoolmate_love_count);
            holder.description = (TextView) view.findViewById(com.teltano.loochashareutil.R.id.id_description);
            holder.newBadge = view.findViewById(com.teltano.loochadroid.circle.R.id.id_new);
            holder.topView.setOnClickListener(this);
            holder.group1.setOnClickListener(this);
            holder.group2.setOnClickListener(this);
        }
        return view;
    }

    public CacheMyClassifyInfo parseCursor(Cursor cursor) {
        CacheMyClassifyInfo cacheMyClassifyInfo = new CacheMyClassifyInfo();
        cacheMyClassifyInfo.fromCursor(cursor);
        return cacheMyClassifyInfo;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final CacheMyClassifyInfo bean = (CacheMyClassifyInfo) getCacheElement(Integer.valueOf(cursor.getPosition()));
        if (bean == null)
            return;
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null) {
            int type = bean.type;
            {
                holder.avatar.load(bean.icon);
                holder.name.setText(bean.getDisplayName());
                if (bean.hasNew && (idMode || !idMode && ProcessorFactory.getProcessor(PlainService.class).isUnread(bean.classifyId, bean.count))) {
                    holder.newBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.newBadge.setVisibility(View.GONE);
                }

                if (null != bean.description && !TextUtils.isEmpty(bean.description)) {
                    final RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) holder.name.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, com.teltano.loochashareutil.R.id.id_avatar);
                    layoutParams.topMargin = topMarginPx;
                    holder.name.setLayoutParams(layoutParams);

                    holder.description.setText(bean.getDisplayDescription());
                    holder.description.setVisibility(View.VISIBLE);
                } else {
                    final RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) holder.name.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.topMargin = 0;
                    holder.name.setLayoutParams(layoutParams);

                    holder.description.setVisibility(View.GONE);
                }

                CacheSpeakMessage message1 = bean.cacheSpeakMessage1;
                CacheSpeakMessage message2 = bean.cacheSpeakMessage2;
                //图片显示
                if (!TextUtils.isEmpty(message1.mediaContent.photo_1_url)) {
                    holder.image1.setVisibility(View.VISIBLE);
                    holder.image1.load(message1.mediaContent.photo_1_url);
                    RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) holder.bottom1.getLayoutParams();
                    layoutParams.topMargin = 0;
                    holder.bottom1.setLayoutParams(layoutParams);
                } else {
                    holder.image1.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) holder.bottom1.getLayoutParams();
                    layoutParams.topMargin = -imageGapPx;
                    holder.bottom1.setLayoutParams(layoutParams);
                }
                //帖子标题
                String title = message1.getTitle();
                String message = message1.getMessage();
                if ((type == 2 || type == 3) && !TextUtils.isEmpty(title)) {
                    message = title;
                }
                if (!TextUtils.isEmpty(message)) {
                    SpannableString sequence = TextFormatUtil.format(message, mContext, true);
                    holder.text1.setText(sequence);
                } else {
                    holder.text1.setText("");
                }

                //图片显示
                if (!TextUtils.isEmpty(message2.mediaContent.photo_1_url)) {
                    holder.image2.setVisibility(View.VISIBLE);
                    holder.image2.load(message2.mediaContent.photo_1_url);
                    RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) holder.bottom2.getLayoutParams();
                    layoutParams.topMargin = 0;
                    holder.bottom2.setLayoutParams(layoutParams);
                } else {
                    holder.image2.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) holder.bottom2.getLayoutParams();
                    layoutParams.topMargin = -imageGapPx;
                    holder.bottom2.setLayoutParams(layoutParams);
                }
                //帖子标题
                title = message2.getTitle();
                message = message2.getMessage();
                if ((type == 2 || type == 3) && !TextUtils.isEmpty(title)) {
                    message = title;
                }
                if (!TextUtils.isEmpty(message)) {
                    SpannableString sequence = TextFormatUtil.format(message, mContext, true);
                    holder.text2.setText(sequence);
                } else {
                    holder.text2.setText("");
                }
                if (type == 1 || type == 4 || type == 2) {
                    holder.time1.setVisibility(View.VISIBLE);
                    holder.readCount1.setVisibility(View.VISIBLE);
                    holder.testCount1.setVisibility(View.INVISIBLE);
                    holder.loveCount1.setVisibility(View.VISIBLE);
                    holder.time2.setVisibility(View.VISIBLE);
                    holder.readCount2.setVisibility(View.VISIBLE);
                    holder.testCount2.setVisibility(View.INVISIBLE);
                    holder.loveCount2.setVisibility(View.VISIBLE);
                    {
                        holder.time1.setText(message1.getStatus());
                        holder.readCount1.setText(0 == message1.viewCount ? "" : String.valueOf(message1.viewCount));
                        holder.commentCount1.setText(0 == message1.commendCount ? "" : String.valueOf(message1.commendCount));
                        holder.loveCount1.setText(0 == message1.likeCount ? "" : String.valueOf(message1.likeCount));
                    }
                    {
                        holder.time2.setText(message2.getStatus());
                        holder.readCount2.setText(0 == message2.viewCount ? "" : String.valueOf(message2.viewCount));
                        holder.commentCount2.setText(0 == message2.commendCount ? "" : String.valueOf(message2.commendCount));
                        holder.loveCount2.setText(0 == message2.likeCount ? "" : String.valueOf(message2.likeCount));
                    }
                } else if (type == 3) {
                    holder.time1.setVisibility(View.GONE);
                    holder.readCount1.setVisibility(View.INVISIBLE);
                    holder.testCount1.setVisibility(View.VISIBLE);
                    holder.loveCount1.setVisibility(View.GONE);
                    holder.time2.setVisibility(View.GONE);
                    holder.readCount2.setVisibility(View.INVISIBLE);
                    holder.testCount2.setVisibility(View.VISIBLE);
                    holder.loveCount2.setVisibility(View.GONE);

                    holder.testCount1.setText(0 == message1.testCount ? "" : String.valueOf(message1.testCount));
                    holder.commentCount1.setText(0 == message1.commendCount ? "" : String.valueOf(message1.commendCount));
                    holder.testCount2.setText(0 == message2.testCount ? "" : String.valueOf(message2.testCount));
                    holder.commentCount2.setText(0 == message2.commendCount ? "" : String.valueOf(message2.commendCount));
                }
            }
            holder.topView.setTag(R.id.cache_element, bean);
            holder.group1.setTag(R.id.cache_element, bean);
            holder.group2.setTag(R.id.cache_element, bean);
        }
    }

    @Override
    public void onClick(View v) {
        final CacheMyClassifyInfo myClassifyInfo = (CacheMyClassifyInfo) v.getTag(R.id.cache_element);

        if (myClassifyInfo != null) {
            int type = myClassifyInfo.type;
            if (v.getId() == R.id.id_schoolmate_top || v.getId() == R.id.id_group || v.getId() == R.id.id_group2) {
                if (idMode) {
                    ProcessorFactory.getProcessor(PlainService.class).markRead(myClassifyInfo.id);
                } else {
                    ProcessorFactory.getProcessor(PlainService.class).markRead(myClassifyInfo.classifyId, myClassifyInfo.count);
                    notifyDataSetChanged();
                }
                if (v.getId() == R.id.id_schoolmate_top) {
                    StatisticsAgentUtil.onEvent(mContext, "E_36_3_1");
                    CampusActivityManager.openInfoTarget(mContext, type, ConvertUtil.stringToLong(myClassifyInfo.classifyId, -1L), myClassifyInfo.template, idMode);
                } else if (v.getId() == R.id.id_group || v.getId() == R.id.id_group2) {
                    StatisticsAgentUtil.onEvent(mContext, "E_36_3_2");
                    CacheSpeakMessage cacheSpeakMessage;
                    cacheSpeakMessage = myClassifyInfo.cacheSpeakMessage1;
                    if (v.getId() == R.id.id_group2) {
                        cacheSpeakMessage = myClassifyInfo.cacheSpeakMessage2;
                    }
                    if (type == 1 || type == 2 || type == 4) {
                        if (cacheSpeakMessage.getMessageType() == 17 || cacheSpeakMessage.getMessageType() == 18 || cacheSpeakMessage.getMessageType() == 15) {
                            CampusActivityManager.openCommonDetailByType(mContext, cacheSpeakMessage.msgId, TextUtils.equals(myClassifyInfo.classifyId, String.valueOf(1)) || TextUtils.equals(myClassifyInfo.classifyId, String.valueOf(23)), myClassifyInfo.classifyId, null);
                        } else {
                            CampusActivityManager.openMessageDetail(mContext, cacheSpeakMessage.getMessageType(),
                                    cacheSpeakMessage.getSpaceType(), cacheSpeakMessage.msgId, cacheSpeakMessage.getSpaceOwnerId(),
                                    myClassifyInfo.getActivityId(), cacheSpeakMessage.mediaContent.photo_1_url,
                                    ConvertUtil.stringToInt(cacheSpeakMessage.mediaContent.photo_1_w),
                                    ConvertUtil.stringToInt(cacheSpeakMessage.mediaContent.photo_1_h),
                                    cacheSpeakMessage.redirect, -1, cacheSpeakMessage.getSpaceOwnerId(), cacheSpeakMessage.isVideo(), TextUtils.equals(myClassifyInfo.classifyId, String.valueOf(1)) || TextUtils.equals(myClassifyInfo.classifyId, String.valueOf(23)));
                        }
                    } else if (type == 3) {
                        CampusActivityManager.openFunnyTest(mContext, cacheSpeakMessage.msgId, cacheSpeakMessage.getSpaceOwnerId(),
                                cacheSpeakMessage.userId, cacheSpeakMessage.mediaContent.photo_1_url, cacheSpeakMessage.redirect);
                    }
                }
            }
        }
    }

    class ViewHolder {
        View topView;
        LoadableImageView avatar;
        TextView name;
        TextView description;
        View moreButton;
        View group1;
        LoadableImageView image1;
        TextView text1;
        View bottom1;
        TextView time1;
        TextView readCount1;
        TextView testCount1;
        TextView commentCount1;
        TextView loveCount1;
        View group2;
        LoadableImageView image2;
        TextView text2;
        View bottom2;
        TextView time2;
        TextView readCount2;
        TextView testCount2;
        TextView commentCount2;
        TextView loveCount2;
        View newBadge;
    }
}
