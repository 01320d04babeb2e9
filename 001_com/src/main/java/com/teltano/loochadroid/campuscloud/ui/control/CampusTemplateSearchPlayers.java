/*
 * Lets the user search players of one type by typed text and lists the matching TelecomUsers
 * through AdapterTemplatePlayers. The search button checks the trimmed text and calls
 * requestRefresh, and resetSelectionArgs then reads the same trimmed text again to build the
 * request. A reply with an empty list also raises a toast. The soft keyboard is requested as soon
 * as the views are set up.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.adapter.AdapterTemplatePlayers;
import com.teltano.loochadroid.model.server.campus.TelecomUsers;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.controls.AbstractControl;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

/**
 * 搜索选手
 */
public class CampusTemplateSearchPlayers extends AbstractControl{
    /**
     * Read twice: once by the click handler to validate, and again in resetSelectionArgs to build
     * the request.
     */
    EditText searchEdit;
    private View actionButton;
    private AdapterTemplatePlayers adapter;
    private String type;

    public CampusTemplateSearchPlayers(Context context) {
        super(context);
    }

    public CampusTemplateSearchPlayers(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void initViews(Context context) {
        super.initViews(context);
        searchEdit = (EditText) findViewById(R.id.id_top_ten_zone_search);
        actionButton = findViewById(R.id.id_top_ten_zone_action);
        // Blank or whitespace-only text only shows a toast, with no event logged and no request.
        // Otherwise the event is logged and a refresh is requested.
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String condition = searchEdit.getEditableText().toString().trim();
                if(CommonTextUtils.isBlank(condition)){
                    ToastHelper.showToastWithDuration(getContext(),R.string.top_user_search_toast, Toast.LENGTH_SHORT, 1);
                }else{
                    StatisticsAgentUtil.onEvent(getContext(), "E_22_2_1");
                    requestRefresh();
                }
            }
        });
        // Must come after searchEdit is found above, since showKeyboard uses it.
        showKeyboard();
    }

    /**
     * Makes the field focusable in touch mode and focuses it at once, then asks the input method
     * to show the keyboard 998 ms later from the field's message queue.
     */
    public void showKeyboard(){
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        searchEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) searchEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchEdit, 0);
            }
        }, 998);
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_top_ten_players_search;
    }

    @Override
    protected void bindAdapter() {
        if (adapter == null) {
            adapter = new AdapterTemplatePlayers(getContext());
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 1343;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.toptenSearchUpdateUri;
    }

    @Override
    protected boolean usesContentResolver() {
        return false;
    }

    @Override
    protected int getDividerHeight() {
        // Divider height between result rows.
        return 5;
    }

    @Override
    public void resetSelectionArgs() {
        // The condition is trimmed the same way the click handler checks it, and goes first,
        // followed by type.
        selectionArgs.clear();
        String condition = searchEdit.getEditableText().toString().trim();
        selectionArgs.add(condition);
        selectionArgs.add(type);
    }

    @Override
    protected void onUpdateResult(Object result) {
        super.onUpdateResult(result);
        if (result instanceof TelecomUsers) {
            TelecomUsers users = (TelecomUsers) result;
            // The adapter is filled even when the list is empty; the toast then tells the user
            // nothing matched.
            fillAdapter(users, adapter);
            if(users != null && users.getList().isEmpty()){
                ToastHelper.showToastWithDuration(getContext(), R.string.top_ten_search_player_empty,
                        Toast.LENGTH_SHORT, 1);
            }
        }
    }
}
