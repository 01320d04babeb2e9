/*
 * Local search screen with three stacked result views: combined, users and groups, of which
 * navigate makes one visible at a time. navigate also records the chosen scope in searchType, and
 * onSearch sends each non-empty keyword to the view for that scope. The combined view can move to
 * another scope through the Navigator callback it is given. An empty search steps back from a
 * sub-scope to the combined one, or finishes when already there.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.SearchGroupView;
import com.teltano.loochadroid.campuscloud.appui.view.SearchMultiView;
import com.teltano.loochadroid.campuscloud.appui.view.SearchUserView;
import com.teltano.loochadroid.campuscloud.appui.view.callback.Navigator;
import com.teltano.loochadroid.ui.view.SearchEditText;
import com.teltano.mvp.presenter.content.BasePresenter;

public class ActSearchLocal extends ActSlidingBase implements Navigator, SearchEditText.SearchListener {


    //当前搜索内容的从属
    Scope searchType = Scope.FIRST;
    SearchMultiView multiView;
    SearchUserView userView;
    SearchGroupView groupView;
    SearchEditText searchEdit;
    String keyWord;

    @Override
    public void navigate(Scope scope, String param) {
        if (scope == Scope.FIRST) {
            multiView.setVisibility(View.VISIBLE);
            // Only the combined scope writes the parameter into the search box.
            searchEdit.setSearchText(param);
            multiView.setKeyWord(param);
            userView.setVisibility(View.INVISIBLE);
            groupView.setVisibility(View.INVISIBLE);
        } else if (scope == Scope.USER) {
            multiView.setVisibility(View.INVISIBLE);
            userView.setVisibility(View.VISIBLE);
            userView.setKeyWord(param);
            groupView.setVisibility(View.INVISIBLE);
        } else if (scope == Scope.GROUP) {
            multiView.setVisibility(View.INVISIBLE);
            userView.setVisibility(View.INVISIBLE);
            groupView.setVisibility(View.VISIBLE);
            groupView.setKeyWord(param);
        }
        // Stored even for a scope none of the branches matches, which leaves the visible view
        // unchanged.
        searchType = scope;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_search_multi);
        hideHead();
        initViews();

        setPresenter(new BasePresenter());
        // Each result view's presenter becomes a sub-presenter of the screen's presenter.
        getPresenter().addSubPresenter(multiView.getPresenter());
        getPresenter().addSubPresenter(userView.getPresenter());
        getPresenter().addSubPresenter(groupView.getPresenter());
    }

    private void initViews() {
        searchEdit = (SearchEditText) findViewById(R.id.id_search_group);
        searchEdit.setOnSearchListener(this);
        multiView = (SearchMultiView) findViewById(R.id.id_func_group1);
        userView = (SearchUserView) findViewById(R.id.id_func_group2);
        groupView = (SearchGroupView) findViewById(R.id.id_func_group3);
        multiView.setListener(this);
        // Starts in the combined scope with an empty keyword.
        navigate(Scope.FIRST, "");
    }

    @Override
    public void onSearch(String text) {
        // Empty text is ignored; only a combined-scope search is kept in keyWord. Searching "ann"
        // there, moving to users and searching "bob", then sending an empty search returns to the
        // combined view with "ann" in the box.
        if (!TextUtils.isEmpty(text)) {
            if (searchType == Scope.FIRST) {
                multiView.setKeyWord(text);
                keyWord = text;
            } else if (searchType == Scope.USER) {
                userView.setKeyWord(text);
            } else {
                groupView.setKeyWord(text);
            }
        }
    }

    @Override
    public void onEmptySearch() {
        if (searchType != Scope.FIRST) {
            navigate(Scope.FIRST, keyWord);
        } else {
            finish();
        }
    }
}
