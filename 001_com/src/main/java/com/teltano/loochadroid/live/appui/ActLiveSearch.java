/*
 * Runs a live-room search screen: a header that slides and fades in, a list of earlier keywords,
 * and a pull-to-refresh grid of matching rooms. Typing and clicks go to a LiveSearchPresenter,
 * which answers through showNames for history, showItemsWithTitle for results, and clearInput,
 * resetKeyword or hideSearchBar for the header. createPullRefreshView looks up every view, builds
 * both adapters, sets the presenter and starts the entry animation, so these fields stay null
 * until it runs. The confirm button's label switches between a confirm text and a clear text, and
 * the TextWatcher puts it back to confirm on every edit.
 */
package com.teltano.loochadroid.live.appui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshListView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.loochadroid.live.mvp.presenter.LiveSharePresenter;
import com.teltano.loochadroid.live.mvp.presenter.impl.LiveSearchPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveChatView;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class ActLiveSearch extends ActSlidingPullToRefreshListView<LiveSharePresenter<LiveChatView>, GridView> implements View.OnClickListener, LiveChatView {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadingStateChanged(true, true);
        showHead();
    }

    RelativeLayout headLayout;

    /**
     * Runs the entry animation in two 300 ms steps: the header slides in from one header width to
     * the right while fading in, then the search bar fades in, the body stub appears and the soft
     * keyboard opens on the keyword field.
     */
    private void startSearchAnimation() {
        // Does nothing if initHeader found no header view.
        if (headLayout != null) {
            TranslateAnimation translateAnim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF,
                    0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0);
            final AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
            // true makes both animations share one interpolator, and the setDuration call on the
            // set gives each child the same 300 ms.
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(alphaAnimation);
            set.addAnimation(translateAnim);
            set.setDuration(300);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The search bar stays hidden during the first step so that only the header
                    // moves.
                    searchBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    navButton.setVisibility(View.VISIBLE);
                    AlphaAnimation alphaAnimTwo = new AlphaAnimation(0, 1f);
                    alphaAnimTwo.setDuration(300);
                    alphaAnimTwo
                            .setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(
                                        Animation arg0) {
                                    searchBar.setVisibility(View.VISIBLE);
                                    bodyStub.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(
                                        Animation arg0) {

                                }

                                @Override
                                public void onAnimationEnd(
                                        Animation arg0) {
                                    // The keyboard opens only once the search bar has fully faded
                                    // in.
                                    showSoftKeyboard(keyword);
                                }
                            });
                    searchBar.startAnimation(alphaAnimTwo);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            headLayout.startAnimation(set);
        }
    }
    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    View statusBarPlaceholder;
    View bodyStub;

    /**
     * Sizes the placeholder at the top of the header to the status bar height, so header content
     * starts below the status bar; on platform levels before KITKAT, or when the DeviceUtils check
     * fails, the placeholder collapses to zero height.
     */
    private void initHeader() {
        statusBarPlaceholder = findViewById(R.id.id_temp);
        bodyStub = findViewById(com.teltano.loochadroid.vr.R.id.id_body_stub);
        // The body stays hidden until the second animation step makes it visible.
        bodyStub.setVisibility(View.INVISIBLE);
        headLayout = (RelativeLayout) findViewById(R.id.id_head_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusBarPlaceholder.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DeviceUtils.isNotSamsungA5009()) {
            layoutParams.height = Integer.valueOf(ApplicationUtil.getStatusBarHeight(this));
        } else {
            layoutParams.height = 0;
        }
        statusBarPlaceholder.setLayoutParams(layoutParams);
    }

    ImageView navButton;

    @Override
    protected PullToRefreshBase<GridView> createPullRefreshView() {
        // initHeader must run first so headLayout and bodyStub exist before startSearchAnimation
        // at the end of this method.
        initHeader();
        navButton = (ImageView) findViewById(R.id.id_navigation_button);
        navButton.setOnClickListener(this);
        keyword = (EditText) findViewById(R.id.id_key);
        keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    getPresenter().share();
                    searchBar.setVisibility(View.VISIBLE);
                }
                confirmButton.setText(com.teltano.loochadroid.vr.R.string.confirm);
            }
        });
        confirmButton = (TextView) findViewById(R.id.id_confirm_apply);
        confirmButton.setOnClickListener(this);
        searchBar = (RelativeLayout) findViewById(R.id.id_search_bar);
        historyList = (ListView) findViewById(com.teltano.loochadroid.vr.R.id.id_list);
        searchBar.setVisibility(View.VISIBLE);
        deleteButton = (TextView) findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);
        historyAdapter = new SearchHistoryAdapter(this);
        historyList.setAdapter(historyAdapter);
        // Touching the history list closes the keyboard; returning false leaves the touch to the
        // list, so scrolling and row clicks still work.
        historyList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        searchBar.setOnClickListener(this);
        gridView = (PullToRefreshGridView) findViewById(R.id.id_pull_refresh_gridview);
        emptyGroup = (RelativeLayout) findViewById(R.id.id_empty_group);
        resultAdapter = new SearchResultAdapter(this);
        gridView.setAdapter(resultAdapter);
        // The presenter is set only after both adapters exist, because showNames and
        // showItemsWithTitle write into them.
        setPresenter(new LiveSearchPresenter());
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pause image loading while flinging, resume otherwise
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    Glide.with(ActLiveSearch.this).pauseRequests();
                } else {
                    Glide.with(ActLiveSearch.this).resumeRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Started last, once headLayout, searchBar, navButton, bodyStub and keyword are all
        // assigned, because the animation listeners use them.
        startSearchAnimation();
        return gridView;
    }

    @Override
    protected int[] getMargins() {
        return new int[]{0, 0};
    }

    @Override
    protected int[] getPadding() {
        return new int[]{0, 0};
    }

    TextView confirmButton;
    RelativeLayout searchBar;

    @Override
    public int getThemeResId() {
        return android.R.style.Theme_Translucent_NoTitleBar;
    }

    public boolean isSearchable() {
        return true;
    }

    PullToRefreshGridView gridView;

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_live_search_gridview;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_confirm_apply
                || v.getId() == R.id.id_search_bar) {
            hideKeyboard();
        }
        getPresenter().onShareClick(v);
    }

    EditText keyword;

    @Override
    public String getInputText() {
        return keyword.getText().toString();
    }

    SearchResultAdapter resultAdapter;
    RelativeLayout emptyGroup;

    SearchHistoryAdapter historyAdapter;
    TextView deleteButton;
    ListView historyList;

    @Override
    public void showItemsWithTitle(List<VideoRoomElement> results, boolean append, String title) {
        resultAdapter.appendResults(results, append, title);
        if (resultAdapter.getCount() > 0) {
            emptyGroup.setVisibility(View.INVISIBLE);
        } else {
            emptyGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showNames(List<String> keys, boolean isContinue) {
        // A null list changes nothing; otherwise the delete button follows the size of this batch
        // alone, so an empty appended batch hides it even while earlier keywords stay listed.
        if (keys != null) {
            historyAdapter.addKeywords(keys, isContinue);
            if (keys.size() > 0) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void clearInput() {
        confirmButton.setText(R.string.clear_up);
    }

    @Override
    public void resetKeyword() {
        // setText("") fires the TextWatcher, which calls presenter.share() and shows the search
        // bar for the empty text before this method sets the label.
        keyword.setText("");
        confirmButton.setText(com.teltano.loochadroid.vr.R.string.confirm);
    }

    @Override
    public void hideSearchBar() {
        searchBar.setVisibility(View.INVISIBLE);
    }

    class SearchHistoryAdapter extends BaseAdapter implements View.OnClickListener {
        List<String> keywords = new ArrayList<>();
        Context context;

        public SearchHistoryAdapter(Context context) {
            this.context = context;
        }

        /**
         * isContinue false replaces the list and true appends to it; duplicate keywords are kept.
         */
        public void addKeywords(List<String> keys, boolean isContinue) {
            if (!isContinue) {
                keywords.clear();
            }
            keywords.addAll(keys);
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return keywords.size();
        }

        @Override
        public Object getItem(int position) {
            return keywords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class HistoryViewHolder {
            TextView keywordText;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HistoryViewHolder historyViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_search_text, null);
                historyViewHolder = new HistoryViewHolder();
                historyViewHolder.keywordText = (TextView) convertView.findViewById(R.id.id_bind_text);
                convertView.setTag(historyViewHolder);
            } else {
                historyViewHolder = (HistoryViewHolder) convertView.getTag();
            }
            String word = keywords.get(position);
            historyViewHolder.keywordText.setText(word);
            // The word tag and the listener are set on every bind, so a recycled row always
            // reports the word it currently shows.
            convertView.setTag(R.id.cache_element, word);
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            hideKeyboard();
            String key = (String) v.getTag(R.id.cache_element);
            if (!TextUtils.isEmpty(key)) {
                getPresenter().onShareResult(key);
                keyword.setText(key);
                keyword.setSelection(key.length());
                clearInput();
            }
        }
    }

    /**
     * Grid adapter for search results; its String field keyword hides the activity's EditText of
     * the same name, so inside this class keyword is the highlight text.
     */
    private class SearchResultAdapter extends BaseAdapter implements View.OnClickListener {
        Context context;

        public SearchResultAdapter(Context context) {
            this.context = context;
            results = new ArrayList<>();
        }

        @Override
        public void onClick(View v) {
            hideKeyboard();
            getPresenter().onShareClick(v);
        }

        List<VideoRoomElement> results;

        /**
         * key is stored before the list changes so the following redraw highlights it; isContinue
         * false clears first, and a null value only clears (when not continuing) and redraws.
         */
        public void appendResults(List<VideoRoomElement> value, boolean isContinue, String key) {
            keyword = key;
            if (!isContinue) {
                results.clear();
            }
            if (value != null) {
                for (VideoRoomElement element : value) {
                    // Elements already present by equals are skipped, so overlapping pages add
                    // only new items; each check scans the whole list.
                    if (!results.contains(element)) {
                        results.add(element);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        String keyword = "";

        /**
         * Colors only the first place key occurs in content and returns whether it was found,
         * hiding the view when content is null or empty; for example, content "Campus Live" with
         * key "Live" gives start 7 and colors characters 7 through 10.
         */
        public boolean highlightKeyword(TextView view, String content, String key) {
            boolean result = false;
            if (TextUtils.isEmpty(content)) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            // Null content gives -1, so the else branch sets null text on the already hidden view.
            int start = content == null ? -1 : content.indexOf(key);
            if (start != -1) {
                SpannableStringBuilder build = new SpannableStringBuilder(content);
                build.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.live_search_highlight)), start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                view.setText(build);
                result = true;
            } else {
                view.setText(content);
            }
            return result;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResultViewHolder viewHolder;

            // Cells are inflated once and recycled through the holder; the click listener is
            // attached only at inflation, because the element is read from the view's tag at click
            // time.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_live_search_item, null);
                viewHolder = new ResultViewHolder();
                viewHolder.avatar = (SimpleLoadableImageView) convertView.findViewById(com.teltano.loochadroid.vr.R.id.id_avatar);
                viewHolder.state = (TextView) convertView.findViewById(R.id.id_state);
                viewHolder.name = (TextView) convertView.findViewById(com.teltano.loochadroid.vr.R.id.id_name);
                viewHolder.city = (TextView) convertView.findViewById(R.id.id_city);
                viewHolder.school = (TextView) convertView.findViewById(R.id.id_school);
                convertView.setOnClickListener(this);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ResultViewHolder) convertView.getTag();
            }
            VideoRoomElement element = (VideoRoomElement) getItem(position);
            // Name, city and school each highlight the keyword stored by the last appendResults
            // call.
            highlightKeyword(viewHolder.name, element.userName, keyword);
            if (!TextUtils.isEmpty(element.getSyncFileUri())) {
                viewHolder.avatar.load(element.getSyncFileUri());
            }
            // States 1, 2, and 4 or 8 each set their own icon, label and text color; state 1 takes
            // its color from a literal, while the others take theirs from color resources.
            switch (element.state) {
                case 1:
                    viewHolder.state.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_live_new_liveon, 0, 0, 0);
                    viewHolder.state.setTextColor(Color.parseColor("#02b8cd"));
                    viewHolder.state.setText(R.string.str_live_playOn);
                    break;
                case 2:
                    viewHolder.state.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_live_new_pre, 0, 0, 0);
                    viewHolder.state.setText(R.string.str_live_pre);
                    viewHolder.state.setTextColor(getResources().getColor(R.color.color_live_state_pre));
                    break;
                case 4:
                case 8:
                    viewHolder.state.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_live_new_replay, 0, 0, 0);
                    viewHolder.state.setText(R.string.str_live_replay);
                    viewHolder.state.setTextColor(getResources().getColor(R.color.color_live_state_replay));
                    break;
            }

            // The city icon shows whether the keyword was found in the city name.
            if (highlightKeyword(viewHolder.city, element.cityName, keyword)) {
                viewHolder.city.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_live_search_have, 0, 0, 0);
            } else {
                viewHolder.city.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_live_search_none, 0, 0, 0);
            }
            highlightKeyword(viewHolder.school, element.schoolName, keyword);
            // Tags the cell with its element so the click handler path can find what was clicked.
            convertView.setTag(R.id.cache_element, element);
            return convertView;
        }

        class ResultViewHolder {
            SimpleLoadableImageView avatar;
            TextView state;
            TextView name;
            TextView city;
            TextView school;
        }
    }
}
