/*
 * A search bar built from an inflated layout. Typing in the edit field reports the whole text to
 * the listener on each change. The search button reports it again and hides the soft keyboard, and
 * the clear button empties the field. The clear button is shown only while the text is not blank,
 * and with no listener set, searches are dropped.
 */
package com.teltano.loochadroid.ui.controls.panel;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.utils.CommonTextUtils;

/**
 * 带自动搜索功能的搜索面板
 */
public class AutoSearchPanel extends LinearLayout {

	protected EditText searchEdit;
	View clearButton;
	private View searchButton;
	private TextWatcher textWatcher;
	private SearchPanelListener searchListener;
    private InputMethodManager inputMethodManager;

	public AutoSearchPanel(Context context) {

		super(context);
		init();
	}

	public AutoSearchPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Both constructors call this, so getLayout runs in a subclass before that subclass's own
	 * fields are initialised. The inflated layout must contain iv_clear, iv_search and et_search,
	 * because each is used without a null check.
	 */
	protected void init() {
		LayoutInflater.from(getContext()).inflate(getLayout(), this, true);

		clearButton = this.findViewById(R.id.iv_clear);
		clearButton.setVisibility(View.INVISIBLE);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text runs the watcher, so the listener also receives an empty
				// search and the clear button is hidden.
				searchEdit.setText("");
                hideKeyboard();
			}
		});
		searchButton = this.findViewById(R.id.iv_search);
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyString = searchEdit.getText().toString();
                hideKeyboard();
				if (searchListener != null) {
					searchListener.onSearch(keyString);
				}
			}
		});

		// The watcher reads searchEdit only when it fires, so creating it before searchEdit is
		// looked up works.
		textWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if (!CommonTextUtils.isBlank(s.toString())) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}
				searchEdit.requestFocus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String keyString = searchEdit.getText().toString();
				if (searchListener != null) {
					searchListener.onSearch(keyString);
				}
			}
		};
		searchEdit = (EditText) this.findViewById(R.id.et_search);
		searchEdit.addTextChangedListener(textWatcher);
	}

	protected int getLayout() {
		return R.layout.layout_loocha_auto_search;
	}

    private void hideKeyboard(){
        // The manager is fetched on the first hide and reused after that.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

	/**
	 * The argument is a string resource id, as taken by EditText.setHint(int).
	 */
	public void setSearchHint(int hint) {
		if (searchEdit != null) {
			searchEdit.setHint(hint);
		}
	}

	public void setSearchPanelListener(SearchPanelListener listener) {
		searchListener = listener;
	}
}
