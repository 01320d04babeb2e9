/*
 * Lists the topics of the tag passed in the intent, titled with that tag or with a default title
 * when it is empty. TopicListPresenterImpl supplies pages through setTopics, which replaces or
 * appends the adapter's contents. Each row shows the title, an optional image, a label, the time,
 * and praise and share counts. A tap on a row goes to the presenter. The share area opens a share
 * dialog whose count callbacks return to the adapter, and the praise area starts a
 * FavoriteCountTask whose listener updates that one topic.
 */
package com.teltano.loochadroid.college.appui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.view.TopicListView;
import com.teltano.loochadroid.college.mvp.presenter.TopicListPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.TopicListPresenterImpl;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.ThemeShareHelper;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class ActTagTopicList extends ActSlidingPullToRefreshListView<TopicListPresenter<TopicListView>, ListView> implements TopicListView {

    private ActTagTopicList.TopicAdapter topicAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachPresenter(new TopicListPresenterImpl());
        String tag = getIntent().getStringExtra("tag");
        if (TextUtils.isEmpty(tag)) {
            setTitle(getString(R.string.topic));
        } else {
            setTitle(getIntent().getStringExtra("tag"));
        }
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Pull down refreshes and pull up loads more.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ListView> createRefreshView() {
        PullToRefreshBase<ListView> listView = (PullToRefreshBase<ListView>) findViewById(R.id.id_list);
        ListView lv = listView.getRefreshableView();
        lv.setDividerHeight(0);
        // A blank header ten dp high acts as the top spacing of the list.
        View headerView = new View(this);
        int height = getResources().getDimensionPixelSize(R.dimen.dimens_10_dp);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        headerView.setLayoutParams(params);
        lv.addHeaderView(headerView);
        topicAdapter = new TopicAdapter(this);
        lv.setAdapter(topicAdapter);
        return listView;
    }

    @Override
    protected int getBodyLayout() {
        return R.layout.layout_tag_topic_list;
    }

    @Override
    public void setTopics(List<CacheTheme> topics, boolean append) {
        // With append false the list is rebuilt. With true, the new page is added after the rows
        // already shown.
        topicAdapter.updateTopics(topics, append);
        topicAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter over CacheTheme items. It is also the ThemeCountListener passed to share dialogs,
     * which apply their counts to selectedTopic.
     */
    private class TopicAdapter extends ArrayAdapter<CacheTheme> implements View.OnClickListener, ThemeShareHelper.ThemeCountListener {
        private LayoutInflater inflater;
        private CacheTheme selectedTopic;
        /** The task holds its listener weakly: each praise's listener is kept here until it answers. */
        private final List<ThemeShareHelper.ThemeCountListener> praiseListeners = new ArrayList<ThemeShareHelper.ThemeCountListener>();

        public TopicAdapter(Context context) {
            super(context, R.layout.layout_topices_item, R.id.id_title);
            inflater = LayoutInflater.from(context);
        }

        public void updateTopics(List<CacheTheme> topics, boolean append) {
            // For example, a call with null topics and append false leaves the list empty.
            if (!append) {
                clear();
            }
            if (null != topics) {
                for (CacheTheme topic : topics) {
                    add(topic);
                }
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ActTagTopicList.TopicAdapter.TopicViewHolder holder = new ActTagTopicList.TopicAdapter.TopicViewHolder();
            if (convertView == null) {
                convertView = newHolderView(position, parent, holder);
            } else {
                // Recycled rows reuse the holder stored as their tag in newHolderView.
                holder = (ActTagTopicList.TopicAdapter.TopicViewHolder) convertView.getTag();
            }
            fillHolder(position, convertView, parent, holder);
            return convertView;
        }

        public View newHolderView(int position, ViewGroup parent, ActTagTopicList.TopicAdapter.TopicViewHolder holder) {
            View row = inflater.inflate(R.layout.layout_topices_item, null);
            holder.row = row;
            holder.titleView = (TextView) row.findViewById(R.id.id_title);
            holder.contentView = (TextView) row.findViewById(R.id.id_content);
            holder.photoView = (LoadableImageView) row.findViewById(R.id.id_photo);
            holder.classifyView = (TextView) row.findViewById(R.id.id_classify);
            holder.createTimeView = (TextView) row.findViewById(R.id.id_create_time);
            holder.praiseCountView = (TextView) row.findViewById(R.id.id_praise);
            holder.shareCountView = (TextView) row.findViewById(R.id.id_share);
            holder.praiseIconView = (ImageView) row.findViewById(R.id.id_praise_image);
            holder.praiseArea = row.findViewById(R.id.id_praise_area);
            holder.shareArea= row.findViewById(R.id.id_share_area);
            // One listener serves the whole row. onClick tells the share area, the praise area and
            // the row apart by view id.
            holder.praiseArea.setOnClickListener(this);
            holder.shareArea.setOnClickListener(this);
            holder.row.setOnClickListener(this);
            // The plain tag holds the holder. The keyed tags set in fillHolder sit alongside it
            // without replacing it.
            row.setTag(holder);
            return row;
        }

        public void fillHolder(int position, View convertView, ViewGroup parent, ActTagTopicList.TopicAdapter.TopicViewHolder holder) {
            CacheTheme topic = getItem(position);
            holder.titleView.setText(TextFormatUtil.format(topic.title, getContext(), true));
            if (!TextUtils.isEmpty(topic.image)) {
                holder.photoView.setVisibility(View.VISIBLE);
                holder.photoView.load(topic.image);
            } else {
                holder.photoView.setVisibility(View.GONE);
            }
            holder.contentView.setText(topic.desc);
            long datetime = topic.getTime();
            String time = DateUtil.formatTimeAgoSpaced(getContext(), datetime, false);
            // Top values 1 and 3 get the rank label with the hot icon and colour, and 2 gets the
            // newest label. Any other value hides the label.
            if (topic.getTopValue() == 1 || topic.getTopValue() == 3) {
                holder.classifyView.setVisibility(View.VISIBLE);
                holder.classifyView.setText(R.string.ui_message_rank);
                holder.classifyView.setTextColor(getResources().getColor(R.color.color_topic_hot));
                holder.classifyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_topic_tag_hot, 0, 0, 0);
            } else if (topic.getTopValue() == 2) {
                holder.classifyView.setVisibility(View.VISIBLE);
                holder.classifyView.setText(R.string.newest_spilt);
                holder.classifyView.setTextColor(getResources().getColor(R.color.color_topic_new));
                holder.classifyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_topic_tag_new, 0, 0, 0);
            } else {
                holder.classifyView.setVisibility(View.GONE);
            }
            holder.createTimeView.setText(time);

            // A count of zero or less hides the number instead of showing "0".
            if (topic.getPraise() > 0) {
                holder.praiseCountView.setVisibility(View.VISIBLE);
                holder.praiseCountView.setText(String.valueOf(topic.getPraise()));
            } else {
                holder.praiseCountView.setVisibility(View.GONE);
            }
            if (topic.getShare() > 0) {
                holder.shareCountView.setVisibility(View.VISIBLE);
                holder.shareCountView.setText(String.valueOf(topic.getShare()));
            } else {
                holder.shareCountView.setVisibility(View.GONE);
            }
            if (topic.isPraised()) {
                holder.praiseIconView.setImageResource(R.drawable.ic_topic_love_p);
            } else {
                holder.praiseIconView.setImageResource(R.drawable.ic_topic_love_n);
            }

            // Every clickable view carries its topic and position, so onClick can work without
            // knowing which row it came from.
            holder.row.setTag(R.id.cache_element, topic);
            holder.praiseArea.setTag(R.id.cache_element, topic);
            holder.shareArea.setTag(R.id.cache_element, topic);
            holder.praiseArea.setTag(R.id.position, position);
            holder.shareArea.setTag(R.id.position, position);
            holder.row.setTag(R.id.position, position);

            // The topic is also kept on the row view itself, alongside the holder.
            convertView.setTag(R.id.cache_element, topic);
        }

        @Override
        public void onClick(View v) {
            final CacheTheme topic = (CacheTheme) v.getTag(R.id.cache_element);
            // Share callbacks update whichever topic was clicked last.
            selectedTopic = topic;
            // Views without a topic tag are ignored.
            if (topic != null) {
                switch (v.getId()) {
                    case R.id.id_share_area:
                        ThemeShareHelper.showShareDialog(getContext(), topic, this);
                        break;
                    case R.id.id_praise_area:
                        // Praise is sent only once per topic. Each tap gets its own listener bound
                        // to that topic, so a late reply still updates the right row even after
                        // selectedTopic has changed.
                        if (!topic.isPraised()) {
                            ThemeShareHelper.ThemeCountListener listener = new ThemeShareHelper.ThemeCountListener() {
                                @Override
                                public void setFavoriteCount(int praise) {
                                    // Removing the listener here releases the strong reference
                                    // that kept it alive while the task ran.
                                    praiseListeners.remove(this);
                                    topic.setPraise(praise);
                                    topic.setPraised(true);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void setShareCount(int share) {
                                    topic.setShare(share);
                                    notifyDataSetChanged();
                                }
                            };
                            praiseListeners.add(listener);
                            // The task receives the topic's messageId and its current praise count
                            // as a string; a count of 4, for example, is sent as "4".
                            new ThemeShareHelper.FavoriteCountTask(getContext(), listener).execute(topic.messageId, String.valueOf(topic.getPraise()));
                        }
                        break;
                    default:
                        // Taps anywhere else on the row go to the presenter.
                        getPresenter().onTopicClick(topic);
                        break;
                }
            }
        }

        @Override
        public void setFavoriteCount(int praise) {
            // Applies a favourite count from a share dialog to the most recently clicked topic and
            // marks it as praised.
            selectedTopic.setPraise(praise);
            selectedTopic.setPraised(true);
            notifyDataSetChanged();
        }

        @Override
        public void setShareCount(int share) {
            // Applies a share count from the dialog to the most recently clicked topic.
            selectedTopic.setShare(share);
            notifyDataSetChanged();
        }

        /**
         * The views of one topic row, kept as the row's tag.
         */
        private class TopicViewHolder {
            View row;
            TextView titleView;
            TextView contentView;
            TextView classifyView;
            TextView createTimeView;
            TextView praiseCountView;
            TextView shareCountView;
            LoadableImageView photoView;
            ImageView praiseIconView;
            View praiseArea;
            View shareArea;
        }
    }
}
