/*
 * A school picker screen that switches between three panels (unknown location, search title,
 * search results) and fills two pull-to-refresh lists with pulling turned off, each backed by its
 * own SchoolSearchAdapter. Every edit of the search box sends the whole current text to the
 * presenter. Clicks on back, settings and the search-another row send their view id, and a tapped
 * row sends its school plus whether it was the last row. The SchoolSelectView methods switch
 * panels and fill the lists, and the result list keeps a blank-named school as its last row, which
 * is drawn as a hint row.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.SchoolSelectView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SchoolSelectPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SchoolSearchPresenter;
import com.teltano.loochadroid.model.server.campus.SchoolNew;
import com.teltano.loochadroid.ui.view.BaseLayout;

import java.util.ArrayList;
import java.util.List;

public class CampusSchoolSelectView extends BaseLayout<SchoolSelectPresenter<SchoolSelectView>> implements View.OnClickListener, SchoolSelectView {


    LinearLayout searchTitleLayout;
    RelativeLayout locationUnknownLayout;
    RelativeLayout searchResultLayout;
    RelativeLayout searchAnotherLayout;
    Button settingButton;
    ImageView backButton;
    /**
     * schoolListView shows searchAdapter's rows and searchListView shows resultAdapter's;
     * appendSchools only touches the latter.
     */
    PullToRefreshListView schoolListView,searchListView;
    EditText searchInput;
    SchoolSearchAdapter searchAdapter,resultAdapter;

    public CampusSchoolSelectView(Context context) {
        super(context);
        initView(context);
    }

    public CampusSchoolSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public CampusSchoolSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is not passed on, so this constructor behaves exactly like the two-argument
        // one.
        this(context,attrs);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_school_select,this);
        // hideLoading3 looks up the inflated children and wires listeners and adapters, so it must
        // run after the inflate above.
        hideLoading3();
        // The presenter is set after the TextWatcher is installed; this works because the watcher
        // only calls getPresenter() on later edits.
        setPresenter(new SchoolSearchPresenter());
    }
    private void hideLoading3(){
        searchInput = (EditText) findViewById(R.id.id_search);
        searchTitleLayout = (LinearLayout) findViewById(R.id.id_search_title);
        searchResultLayout = (RelativeLayout) findViewById(R.id.id_school_search_result);
        locationUnknownLayout = (RelativeLayout) findViewById(R.id.id_location_unknown);
        searchAnotherLayout = (RelativeLayout) findViewById(R.id.id_school_search_another);
        backButton = (ImageView) findViewById(R.id.id_back);
        settingButton = (Button) findViewById(R.id.id_setting);
        backButton.setOnClickListener(this);
        searchAnotherLayout.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        schoolListView = (PullToRefreshListView) findViewById(R.id.id_list);
        // Pulling is disabled, so the pull-to-refresh list acts as a plain list.
        schoolListView.setMode(PullToRefreshBase.Mode.DISABLED);
        searchAdapter = new SchoolSearchAdapter(getContext());
        schoolListView.setAdapter(searchAdapter);
        searchListView = (PullToRefreshListView) findViewById(com.teltano.loochadroid.college.R.id.id_list_view);
        searchListView.setMode(PullToRefreshBase.Mode.DISABLED);
        resultAdapter = new SchoolSearchAdapter(getContext());
        searchListView.setAdapter(resultAdapter);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The full text is read from the field on every change, so clearing the box sends
                // an empty string.
                getPresenter().onSearchTextChanged(CampusSchoolSelectView.this.searchInput.getText().toString());
            }
        });

    }

    @Override
    public void onClick(View v) {
        //设置按钮 返回按钮 搜索另一个学校按钮
        getPresenter().onViewClicked(v.getId());
    }

    @Override
    public void showLocationUnknown() {
        // Each show method leaves exactly one of the three panels visible; searchAnotherLayout is
        // not touched by any of them.
        locationUnknownLayout.setVisibility(VISIBLE);
        searchTitleLayout.setVisibility(GONE);
        searchResultLayout.setVisibility(GONE);
    }

    @Override
    public void showSearchResult() {
        locationUnknownLayout.setVisibility(GONE);
        searchTitleLayout.setVisibility(GONE);
        searchResultLayout.setVisibility(VISIBLE);
    }

    @Override
    public void showSearchTitle() {
        locationUnknownLayout.setVisibility(GONE);
        searchTitleLayout.setVisibility(VISIBLE);
        searchResultLayout.setVisibility(GONE);
    }

    @Override
    public void showSchools(List<SchoolNew> schools, boolean isRefresh) {
        // A null or empty list leaves the rows unchanged (see updateList); with isRefresh false
        // the old rows are replaced, otherwise the new ones are added after them.
        searchAdapter.updateList(schools, isRefresh);
    }

    @Override
    public void appendSchools(List<SchoolNew> schools, boolean isRefresh) {
        SchoolNew schoolNew = new SchoolNew();
        // Adds a blank school to the caller's own list, so the caller's list is changed and the
        // result list always ends in a hint row.
        schools.add(schoolNew);
        List<SchoolNew> shown = resultAdapter.schools;
        // When appending, the previous trailing blank row is dropped so only one hint row remains.
        // Example: shown [A, B, blank] and incoming [C] give incoming [C, blank], shown [A, B],
        // then [A, B, C, blank]; with isRefresh false the shown list is cleared and becomes [C,
        // blank].
        if(isRefresh && !shown.isEmpty() && TextUtils.isEmpty(shown.get(shown.size()-1).schoolName)){
            shown.remove(shown.size()-1);
        }
        resultAdapter.updateList(schools,isRefresh);
    }

    class SchoolSearchAdapter extends BaseAdapter implements View.OnClickListener{

        /**
         * Rows change only through updateList, except that appendSchools removes the trailing
         * blank entry from this list directly.
         */
        List<SchoolNew> schools;
        Context context;
        public SchoolSearchAdapter(Context context){
            this.context = context;
            schools = new ArrayList();
        }
        public void updateList (List<SchoolNew> schools,boolean isRefresh){
            // isRefresh true appends and false replaces; a null or empty input returns without
            // changing rows or notifying the list.
            if(schools != null && !schools.isEmpty()){
                if(!isRefresh)
                    this.schools.clear();
                this.schools.addAll(schools);
                notifyDataSetChanged();
            }

        }
        @Override
        public int getCount() {
            return schools.size();
        }

        @Override
        public Object getItem(int position) {
            return schools.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SchoolItemHolder holder = null;
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_school_item,null);
                holder = new SchoolItemHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.id_item_body);
                holder.exitIcon = (ImageView) convertView.findViewById(R.id.id_goto_exit);
                convertView.setTag(holder);
                // One listener, the adapter itself, serves every row; the row reads its school and
                // position from the tags set at the end of getView.
                convertView.setOnClickListener(this);
            }else{
                holder = (SchoolItemHolder) convertView.getTag();
            }
            SchoolNew schoolNew = (SchoolNew) getItem(position);
            /*最后一项校名为空时显示提示文字*/
            if(position == getCount()-1){
                // The hint row gets the bg_school_listview_item drawable and shows exitIcon; a
                // named last row gets the normal drawable instead.
                if(TextUtils.isEmpty(schoolNew.schoolName)){
                    holder.nameText.setText(buildHintText());
                    convertView.setBackgroundResource(R.drawable.bg_school_listview_item);
                    holder.exitIcon.setVisibility(VISIBLE);
                }else{
                    holder.nameText.setText(highlightName(schoolNew));
                    convertView.setBackgroundResource(R.drawable.bg_school_listview_item_normal);
                    holder.exitIcon.setVisibility(GONE);
                }

            }else{
                holder.nameText.setText(highlightName(schoolNew));
                // Non-last rows set a flat color, which replaces any drawable a recycled last-row
                // view carried; exitIcon is reset on every bind for the same reason.
                convertView.setBackgroundColor(getResources().getColor(R.color.shcool_searched_background_normal));
                holder.exitIcon.setVisibility(GONE);
            }
            // The tags are rewritten on every bind, so a recycled view reports the school and
            // position it currently shows when clicked.
            convertView.setTag(R.id.id_text,schoolNew);
            convertView.setTag(R.id.id_position,position);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            SchoolNew schoolNew = (SchoolNew) v.getTag(R.id.id_text);
            Integer position = (Integer) v.getTag(R.id.id_position);
            // getCount() == position+1 marks a click on the last row. Example: with 4 rows,
            // position 3 passes true.
            getPresenter().onSchoolChosen(getCount() == position+1 , schoolNew);
        }
        class SchoolItemHolder{
            TextView nameText;
            ImageView exitIcon;
        }
        /**
         * Colors the whole name, then recolors single characters whose indices come from locate, a
         * comma-separated list. Example: a 6-character name with locate "0,3" gets the light color
         * on characters 0 and 3. schoolName must be non-null and each locate entry an integer
         * below the name length, or the parse or setSpan throws.
         */
        private SpannableStringBuilder highlightName(SchoolNew schoolNew){
            SpannableStringBuilder builder = new SpannableStringBuilder(schoolNew.schoolName);
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.shcool_searched));
            builder.setSpan(span,0,schoolNew.schoolName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            if(schoolNew.locate != null){
                String [] locates = schoolNew.locate.split(",");
                for(int i = 0;i <locates.length;i++){
                    ForegroundColorSpan pan = new ForegroundColorSpan(getResources().getColor(R.color.shcool_searched_light));
                    builder.setSpan(pan, Integer.parseInt(locates[i]), Integer.parseInt(locates[i])+1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
            return builder;
        }
        private SpannableStringBuilder buildHintText(){
            // The two strings are joined and each part gets its own color. Example: if the first
            // has length 5 and the second 3, the spans cover 0–5 and 5–8.
            String hint = getResources().getString(R.string.school_search_nouse) + getResources().getString(R.string.school_search_nouse2);
            SpannableStringBuilder builder = new SpannableStringBuilder(hint);
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.shcool_searched));
            ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.shcool_searched_red));
            builder.setSpan(span,0,getResources().getString(R.string.school_search_nouse).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(span2, getResources().getString(R.string.school_search_nouse).length(), getResources().getString(R.string.school_search_nouse).length()+getResources().getString(R.string.school_search_nouse2).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            return builder;
        }
    }
}
