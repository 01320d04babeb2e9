/*
 * Search box that reports each non-empty text change to an OnAutoSearchListener as the user types.
 * It inflates its own layout holding an input field and a clear icon. The watcher hides the icon
 * while the text is empty. Tapping the icon empties the field, which runs the watcher and hides
 * the icon again. The listener may be set at any time and is skipped while it is null.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.panel.OnAutoSearchListener;

public class AutoSearchText extends RelativeLayout implements View.OnClickListener{
    EditText searchInput;
    ImageView clearButton;
    InputMethodManager inputMethodManager;

    public AutoSearchText(Context context) {
        super(context);
        initViews(context);
    }

    public AutoSearchText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AutoSearchText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context){
        LayoutInflater.from(context).inflate(getLayoutResource(),this);
        searchInput = (EditText)findViewById(R.id.id_auto_key);
        clearButton = (ImageView)findViewById(R.id.id_clear_key);
        clearButton.setOnClickListener(this);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the full field text; an empty field, such as right after clearing, sends
                // no callback, so the listener never receives an empty key.
                String key = searchInput.getText().toString();
                if(!TextUtils.isEmpty(key)&&listener!=null){
                    listener.onSearchKey(key);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(s.toString())){
                    clearButton.setVisibility(View.INVISIBLE);
                }else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                // Focus is requested after every edit, including the clear started by the icon, so
                // the input keeps focus.
                searchInput.requestFocus();
            }
        };
        searchInput.addTextChangedListener(textWatcher);
    }

    private int getLayoutResource(){
        return R.layout.layout_auto_search;
    }

    OnAutoSearchListener listener;
    public void setAutoSearchListener(OnAutoSearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Setting empty text runs the watcher, which hides this button.
        searchInput.setText("");
    }

    /**
     * Fetches the input method service once and caches it, then hides the soft keyboard for this
     * view's window.
     */
    private void hideKeyboard(){
        if(inputMethodManager==null){
            inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(),0);
    }
}
