package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.lang.ref.SoftReference;
import java.util.List;

public class SearchEditText extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    EditText searchInput;
    private TextView fakeSearchBox;
    private ImageView clearButton;
    TextView searchButton;
    /**
     * Listeners are only softly reachable from here, so a listener kept nowhere else can be
     * cleared by the collector, and its callbacks then stop without error.
     */
    SoftReference<SearchListener> searchListenerRef;
    SoftReference<TagSearchListener> tagSearchListenerRef;
    SoftReference<TextChangeListener> textChangeListenerRef;
    /**
     * When true, every text change calls onSearch and the button always reads as cancel; when
     * false, searching waits for the button.
     */
    boolean autoSearch;
    private InputMethodManager inputMethodManager;
    Handler handler;
    Context context;
    private int inputBackground;
    private int leftDrawable = R.drawable.ic_search_pane_icon;
    public GridView tagGrid;
    private TagAdapter tagAdapter;

    /**
     * Only the XML constructor exists, so this view is meant to be inflated from a layout that
     * carries the searchView attributes.
     */
    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        // All child lookups and listener wiring sit inside the non-null branch below, so every
        // view field is set only when this call returns a TypedArray.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.searchView);
        if (a != null) {
            String hint = a.getString(R.styleable.searchView_hint);
            autoSearch = a.getBoolean(R.styleable.searchView_autoSearch, false);
            inputBackground = a.getResourceId(R.styleable.searchView_inputBackground, 0);
            leftDrawable = a.getResourceId(R.styleable.searchView_drawableLeft, R.drawable.ic_search_pane_icon);
            boolean showButton = a.getBoolean(R.styleable.searchView_showButton, true);
            int marginMarginTop = a.getDimensionPixelOffset(R.styleable.searchView_innerMarginTop, 0);
            int marginMarginBottom = a.getDimensionPixelOffset(R.styleable.searchView_innerMarginBottom, 0);
            int innerHegiht = a.getDimensionPixelOffset(R.styleable.searchView_innerHeight, 0);

            // The fallback 14 is a bare number, not a pixel size; the text-size branch below
            // treats exactly 14 as dp.
            float inputTextSize = a.getDimension(R.styleable.searchView_inputTextSize, 14);

            String size = a.getString(R.styleable.searchView_body);
            int buttonTextColor = a.getColor(R.styleable.searchView_buttonTextColor, Color.WHITE);
            int inputTextColor = a.getColor(R.styleable.searchView_inputTextColor, Color.parseColor("#aeaeae"));
            a.recycle();
            // A body attribute of exactly "small" selects the compact layout; any other value, or
            // none, gets the regular one.
            if (TextUtils.equals(size, "small")) {
                LayoutInflater.from(context).inflate(R.layout.layout_search_label_small, this);
            } else {
                LayoutInflater.from(context).inflate(R.layout.layout_search_label, this);
            }
            LinearLayout line1 = (LinearLayout) findViewById(R.id.line1);
            if (inputBackground != 0) {
                line1.setBackgroundResource(inputBackground);
            }
            // A height of 0, the default, keeps whatever height the inflated layout gives line1.
            if (innerHegiht != 0) {
                line1.getLayoutParams().height = innerHegiht;
            }
            // The unqualified LayoutParams here is RelativeLayout.LayoutParams, so the cast needs
            // line1's parent to be a RelativeLayout.
            LayoutParams line1Param = (LayoutParams) line1.getLayoutParams();
            line1Param.topMargin = marginMarginTop;
            line1Param.bottomMargin = marginMarginBottom;

            searchInput = (EditText) findViewById(R.id.search_box_name);
            fakeSearchBox = (TextView) findViewById(R.id.search_box_name_fake);
            clearButton = (ImageView) findViewById(R.id.search_box_clear);
            searchButton = (TextView) findViewById(R.id.search_box_button);
            searchButton.setTextColor(buttonTextColor);
            clearButton.setOnClickListener(this);
            searchButton.setOnClickListener(this);
            tagGrid = (GridView) findViewById(R.id.id_search_text_grid);
            tagAdapter = new TagAdapter(getContext());
            tagGrid.setAdapter(tagAdapter);
            tagGrid.setOnItemClickListener(this);
            tagGrid.setSelector(R.drawable.transparent);
            // Field initializers run right after super(), before initView, so textWatcher is
            // already built when it is attached here.
            searchInput.addTextChangedListener(textWatcher);
            // the default size is given in dp, a styled size is already in pixels
            if (inputTextSize == 14) {
                searchInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, inputTextSize);
            } else {
                searchInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);
            }

            if (!TextUtils.isEmpty(hint)) {
                searchInput.setHint(hint);
            }
            searchInput.setTextColor(inputTextColor);
            searchInput.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, 0, 0, 0);
            inputMethodManager = (InputMethodManager) (context.getSystemService(Context.INPUT_METHOD_SERVICE));
            handler = new Handler();
            // Hiding the button does not remove its click listener; it only takes it off screen
            // and out of the layout.
            if (!showButton) {
                searchButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Only later edits see the new value; the button label stays as it is until the next text
     * change.
     */
    public void setAutoSearch(boolean searchEnable) {
        autoSearch = searchEnable;
    }

    /**
     * Each call replaces the earlier listener rather than adding to it.
     */
    public void setOnSearchListener(SearchListener searchListener) {
        searchListenerRef = new SoftReference<SearchListener>(searchListener);
    }

    public void setOnTagSearchListener(TagSearchListener searchListener) {
        tagSearchListenerRef = new SoftReference<TagSearchListener>(searchListener);
    }

    public void setOnTextChangeListenerRef(TextChangeListener listener) {
        textChangeListenerRef = new SoftReference<TextChangeListener>(listener);
    }

    /**
     * Null becomes an empty string and the cursor goes to the end. Because setText runs the
     * textWatcher, auto mode reports this text as a search too.
     */
    public void setSearchText(String text) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        searchInput.setText(text);
        searchInput.setSelection(text.length());
    }

    public void setTags(List<String> tags) {
        // clear() runs first, so a null list empties the grid without hiding it.
        tagAdapter.clear();
        if (tags != null) {
            // Notification is paused while adding, so n tags cause one refresh instead of n;
            // notifyDataSetChanged turns notification back on.
            tagAdapter.setNotifyOnChange(false);
            for (String s : tags) {
                tagAdapter.add(s);
            }
            tagAdapter.notifyDataSetChanged();
            // For an empty list this has no effect, because setTagsVisibility refuses to show a
            // grid with zero items.
            setTagsVisibility(VISIBLE);
        }
    }

    /**
     * VISIBLE is applied only when the adapter has at least one item, while GONE or INVISIBLE is
     * always applied.
     */
    public void setTagsVisibility(int visible) {
        if (visible == View.VISIBLE) {
            if (tagGrid.getAdapter().getCount() > 0) {
                tagGrid.setVisibility(visible);
            }
        } else {
            tagGrid.setVisibility(visible);
        }
    }

    /**
     * A negative length does nothing. Each call adds one more watcher, so calling it twice stacks
     * two limits.
     */
    public void setMaxInputLength(final int maxLength) {
        if (maxLength > -1) {
            final EditText input = searchInput;
            input.addTextChangedListener(new TextWatcher() {
                // Holds the sequence passed to onTextChanged, which afterTextChanged uses to
                // measure the current length.
                private CharSequence lastText;

                @Override
                public void onTextChanged(CharSequence s, int startIndex,
                                          int before, int count) {
                    lastText = s;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int startIndex,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Example: with maxLength 10 and a paste that makes 13 characters, characters
                    // 10 to 12 are deleted, the text is set back and the cursor is placed at 10.
                    if (lastText.length() > maxLength) {
                        editable.delete(maxLength, lastText.length());
                        input.setText(editable);
                        input.setSelection(maxLength);
                    } else if (lastText.length() == maxLength) {
                        // Text that reaches the limit exactly only posts a toast through the
                        // handler, so it is shown after the watcher callbacks return.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                ApplicationUtil.showToast(context.getString(R.string.word_no_more), 0, 1);
                            }
                        });
                    }
                }
            });
        }
    }

    public void setInputType(int type) {
        searchInput.setInputType(type);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Blankness is judged on trimmed text, so input made only of spaces keeps the clear
            // icon hidden.
            if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                setDeleteIconVisibility(View.GONE);
            } else {
                setDeleteIconVisibility(View.VISIBLE);
            }
            // In auto mode this fires on every change with the trimmed text, including an empty
            // string after a deletion.
            if (autoSearch && searchListenerRef != null && searchListenerRef.get() != null) {
                searchListenerRef.get().onSearch(searchInput.getText().toString().trim());
            }
            // The button reads "search" only in manual mode with non-blank text; otherwise it
            // reads "cancel", which matches what onClick does with it.
            if (!autoSearch && !TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                searchButton.setText(R.string.str_search);
            } else {
                searchButton.setText(R.string.cancel);
            }

            if (textChangeListenerRef != null && textChangeListenerRef.get() != null) {
                textChangeListenerRef.get().onTextChange(SearchEditText.this);
                // This check uses the untrimmed text, so input of only spaces gets onTextChange
                // but not onTextEmpty.
                if (TextUtils.isEmpty(searchInput.getText())) {
                    textChangeListenerRef.get().onTextEmpty(SearchEditText.this);
                }
            }
        }
    };

    public void setDeleteIconVisibility(int visibility) {
        clearButton.setVisibility(visibility);
    }

    /**
     * Returns the raw text without trimming, unlike the values the watcher passes to onSearch.
     */
    public String getText() {
        return searchInput.getText().toString();
    }

    /**
     * Swaps the real input for the static label. When not clickable, the clear and search buttons
     * lose their click listeners, so onClick no longer runs for them.
     */
    public void setInnerViewClickable(boolean clickable) {
        if (clickable) {
            searchInput.setVisibility(View.VISIBLE);
            fakeSearchBox.setVisibility(View.GONE);
        } else {
            searchInput.setVisibility(View.GONE);
            fakeSearchBox.setVisibility(View.VISIBLE);
        }
        clearButton.setOnClickListener(clickable ? this : null);
        searchButton.setOnClickListener(clickable ? this : null);
        searchButton.setClickable(clickable);
    }

    @Override
    public void onClick(View v) {
        // Each case is matched by view id, so only the clear icon and the search button are
        // handled.
        switch (v.getId()) {
            case R.id.search_box_clear:
                // Setting the text already runs the watcher. In auto mode the listener has
                // therefore already seen the empty text before the call below sends it again.
                searchInput.setText("");
                if (searchListenerRef != null && searchListenerRef.get() != null && autoSearch) {
                    searchListenerRef.get().onSearch(getText());
                }
                break;
            case R.id.search_box_button:
                // A lost connection only shows a toast; the keyboard is still hidden and the
                // listener is still called.
                if (!NetworkUtils.isNetworkConnected(getContext())) {
                    ApplicationUtil.showToast(getContext().getString(R.string.network_error_try_later));
                }
                inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
                if (searchListenerRef != null && searchListenerRef.get() != null) {
                    // Example: in manual mode, "  " triggers onEmptySearch and "cat" triggers
                    // onSearch("cat"); in auto mode every press triggers onEmptySearch.
                    if (autoSearch || TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                        searchListenerRef.get().onEmptySearch();
                    } else {
                        searchListenerRef.get().onSearch(getText());
                    }
                }
                break;
        }
    }

    /**
     * Shows the keyboard at once through the manager from initView, unlike focusAndShowKeyboard,
     * which waits before asking.
     */
    public void getFocus() {
        // stay focus in searchView
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        inputMethodManager.showSoftInput(searchInput, 0x00002);
    }

    /**
     * onSearch receives the entered text; onEmptySearch is called for button presses in auto mode
     * or with blank input.
     */
    public interface SearchListener {
        public void onSearch(String text);

        public void onEmptySearch();
    }

    public interface TagSearchListener {
        public void onTagSelected(String text);
    }

    /**
     * onTextChange runs after each edit; onTextEmpty follows it only when the untrimmed text is
     * empty.
     */
    public interface TextChangeListener {
        public void onTextChange(View view);

        public void onTextEmpty(View view);
    }


    /**
     * Tapping a tag only reports its string; the input's text is not changed here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String text = (String) parent.getAdapter().getItem(position);
        if (tagSearchListenerRef != null && tagSearchListenerRef.get() != null) {
            tagSearchListenerRef.get().onTagSelected(text);
        }
    }

    /**
     * Keeps the tag strings and renders each one into the grid-item layout, reusing recycled rows
     * through a ViewHolder kept in the view's tag.
     */
    class TagAdapter extends ArrayAdapter<String> {
        LayoutInflater inflater;

        public TagAdapter(Context context) {
            super(context, R.layout.layout_search_edit_grid_item);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when there is no recycled view to reuse; a reused row
            // already carries its holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_search_edit_grid_item, null);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.id_search_text_grid_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.label.setText(getItem(position));
            return convertView;
        }

        class ViewHolder {
            TextView label;
        }
    }

    /**
     * Focus is taken at once, but the keyboard request is posted to run 998 ms later on the input
     * view.
     */
    public void focusAndShowKeyboard() {
        if ((searchInput != null)) {
            searchInput.setFocusable(true);
            searchInput.setFocusableInTouchMode(true);
            searchInput.requestFocus();
            searchInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) searchInput.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(searchInput, 0);
                }
            }, 998);
        }
    }

    /**
     * Edits made through the returned EditText still pass through the watchers attached here.
     */
    public EditText getInputView() {
        return searchInput;
    }
}
