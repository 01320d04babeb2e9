/*
 * Builds a grid of toggleable filter chips from a comma-separated template, filling the "{user}"
 * and "{classify}" placeholders with names passed to bindData. bindData stores the ids, with "0"
 * for empty ones, and drops the first entry when the user cannot be filled in. It then runs
 * parseItems and addItemViews to lay the chips out in two columns inside the inflated content
 * layout. Once chips are toggled, getSelectItem joins the checked labels and sets the match flags
 * that isClassifyMatched and isUserMatched later read, so it must run before those checks.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 过滤view
 */
public class CampusHomeFilterView extends RelativeLayout {
    public CampusHomeFilterView(Context context) {
        super(context);
        initView(context);
    }

    public CampusHomeFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    /**
     * The defStyle argument is ignored; construction goes through the two-argument path.
     */
    public CampusHomeFilterView(Context context, AttributeSet attrs,
                                int defStyle) {
        this(context, attrs);

    }

    void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_home_filter_view, this);
        nameCheckBox = (CheckBox) findViewById(com.teltano.loochadroid.vr.R.id.id_name);
        completeText = (TextView) findViewById(R.id.id_complete);
        contentLayout = (RelativeLayout) findViewById(com.teltano.loochadroid.vr.R.id.id_content);

    }

    /**
     * Null until addItemViews runs, so getSelectItem needs bindData to have been called first.
     */
    CheckBox[] itemBoxes;
    RelativeLayout contentLayout;
    TextView completeText;
    CheckBox nameCheckBox;
    String messageId, classifyId, userId, userName, classifyName;
    /**
     * These flags are only ever set to true, by getSelectItem, and never reset.
     */
    boolean userMatched = false;
    boolean classifyMatched = false;
    boolean showFromTag = true;

    public void setShowFromTag(boolean isShowTag){
        this.showFromTag = isShowTag;
    }

    public void bindData(String data, String userName, String fromClassifyName, String user_id, String classify_id, String messageId) {

        // Empty ids become "0", which the match checks treat as "no id" through stringToLong(...)
        // != 0.
        this.messageId = TextUtils.isEmpty(messageId) ? "0" : messageId;
        this.userName = TextUtils.isEmpty(userName) ? "" : userName;
        this.classifyName = TextUtils.isEmpty(fromClassifyName) ? "" : fromClassifyName;
        this.userId = TextUtils.isEmpty(user_id) ? "0" : user_id;
        this.classifyId = TextUtils.isEmpty(classify_id) ? "0" : classify_id;

        // data must be non-null, since contains is called on it directly.
        boolean needFillUser = data.contains("{user}");
        data = data.replace("{user}", this.userName);
        // Visible only when the template has {user}, a user id is known and it is not the
        // logged-in user; the GONE call below overrides this.
        nameCheckBox.setVisibility(needFillUser && !TextUtils.equals(this.userId, "0") && !TextUtils.equals(user_id, LoochaCookie.getLoochaUserId()) ? VISIBLE : GONE);
        nameCheckBox.setChecked(true);
        nameCheckBox.setClickable(false);
        nameCheckBox.setText(needFillUser ? getResources().getString(R.string.str_fill_user, this.userName) : "");

        // 用户名选项始终隐藏
        nameCheckBox.setVisibility(GONE);

        // && binds tighter than ||, so this is true when {user} is present and the user is unknown
        // or is the current user. The first comma-separated entry is then dropped: "a{user},B,C"
        // becomes "B,C". With no comma, indexOf gives -1, startindex is 0, and data is kept whole.
        if (needFillUser && TextUtils.equals(this.userId, "0") || needFillUser && TextUtils.equals(user_id, LoochaCookie.getLoochaUserId())) {
            int startindex = data.indexOf(",") + 1;
            data = data.substring(startindex);
        }

        // split drops trailing empty strings, and parseItems skips empty ones in between, so
        // "A,,B," yields [A, B].
        List<String> items = parseItems(data.split(","));
        addItemViews(items);
    }

    private List<String> parseItems(String[] array) {
        List<String> datas = new ArrayList<String>();
        for (int i = 0; i < array.length; i++) {
            if (array[i].contains("{classify}")) {
                // Entries with {classify} are kept only when showFromTag is set, so setShowFromTag
                // must be called before bindData.
                if (showFromTag){
                    datas.add(array[i].replace("{classify}", this.classifyName));
                }
            } else if (!TextUtils.isEmpty(array[i])) {
                datas.add(array[i]);
            }
        }
        return datas;
    }

    /**
     * New chips are added on each call; chips already in contentLayout are not removed.
     */
    public void addItemViews(List<String> datas) {
        itemBoxes = new CheckBox[datas.size()];
        for (int i = 0; i < itemBoxes.length; i++) {
            itemBoxes[i] = new CheckBox(getContext());
            // Ids run 1..n so the BELOW rule can point at the chip two positions earlier in the
            // same column. For example, i=3 gets id 4 and sits below id 2, which is i=1.
            itemBoxes[i].setId(i + 1);
            itemBoxes[i].setText(datas.get(i));
            itemBoxes[i].setClickable(true);
            itemBoxes[i].setButtonDrawable(com.teltano.loochadroid.vr.R.drawable.transparent);
            itemBoxes[i].setBackgroundResource(R.drawable.bg_home_filter_view);
            itemBoxes[i].setTextColor(getResources().getColorStateList(R.color.bg_filter_text));
            itemBoxes[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            itemBoxes[i].setSingleLine();
            itemBoxes[i].setEllipsize(TextUtils.TruncateAt.END);
            itemBoxes[i].setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ConvertUtil.convertDpToPixel(100), ConvertUtil.convertDpToPixel(30));
            params.setMargins(0, 0, 0, ConvertUtil.convertDpToPixel(15));
            // Even indexes go to the left column and odd ones to the right.
            if (i % 2 == 0) { // 奇偶数对齐
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            if (i - 2 >= 0) {
                params.addRule(RelativeLayout.BELOW, i + 1 - 2);
            }
            contentLayout.addView(itemBoxes[i], params);
        }

    }


    /**
     * Returns each checked label followed by a comma, e.g. "A,B,", or "" when nothing is checked.
     * As a side effect it sets the classify and user match flags when a checked label contains the
     * respective name.
     */
    public String getSelectItem() {
        String select = "";
        for (int i = 0; i < itemBoxes.length; i++) {

            if (itemBoxes[i].isChecked()) {
                select += itemBoxes[i].getText() + ",";
                if (!TextUtils.isEmpty(classifyName) && (itemBoxes[i].getText().toString().trim().contains(classifyName))) {
                    this.classifyMatched = true;
                }
                if (!TextUtils.isEmpty(userName) && (itemBoxes[i].getText().toString().trim().contains(userName))) {
                    this.userMatched = true;
                }
            }
        }
        return select;
    }

    // 来源消息ID
    public String getMessageId() {
        return messageId;
    }

    // 来源分类ID
    public String getClassifyId() {

        return classifyId;
    }

    public String getUser_Id() {
        return userId;
    }

    public boolean isClassifyMatched() {
        // Also needs a non-zero classify id, so a missing or "0" id never counts as a match.
        return classifyMatched && ConvertUtil.stringToLong(classifyId) != 0L;
    }

    public boolean isUserMatched() {
        return userMatched && ConvertUtil.stringToLong(userId) != 0L;
    }
}
