/*
 * A title bar with two radio tabs, inflated from a layout, that reports tab changes to a listener
 * as index 0 (left) or 1 (right). setTabText and selectTab address the tabs by the same indexes.
 */
package com.teltano.loochadroid.college.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.college.R;

public class TitleRadioBar extends RelativeLayout implements RadioGroup.OnCheckedChangeListener {

	public RadioButton leftButton;
    public RadioButton rightButton;
	private RadioGroup radioGroup;
	private OnTitleRadioBarClickListener listener;

    public TitleRadioBar(Context context) {
        super(context);
		init(context, null);
    }

    public TitleRadioBar(Context context, AttributeSet attrs) {
        super(context, attrs);
		init(context, attrs);
    }

    public TitleRadioBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		init(context, attrs);
    }
	private void init(Context context , AttributeSet attrs){
		// Inflates with this view as root, so the lookups below find the new children.
		LayoutInflater.from(context).inflate(R.layout.layout_title_tab_bar,this);
		radioGroup = (RadioGroup)findViewById(R.id.id_check);
		leftButton = (RadioButton)findViewById(R.id.id_left);
		rightButton = (RadioButton)findViewById(R.id.id_right);
		radioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * Indexes other than 0 and 1 are ignored.
	 */
	public void setTabText(int index, CharSequence text){
        switch(index){
            case 0:
                leftButton.setText(text);
                break;
            case 1:
                rightButton.setText(text);
                break;
            default:
                return;

        }
    }

    /**
     * RadioGroup.check fires onCheckedChanged when the checked button changes, so selecting a tab
     * in code also notifies the listener.
     */
    public void selectTab(int index){
        switch (index){
            case 0:
                radioGroup.check(R.id.id_left);
                break;
            case 1:
                radioGroup.check(R.id.id_right);
                break;
            default:
                return;
        }
    }
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(listener != null){
            // Any id other than the left button reports 1. That includes -1, which RadioGroup
            // passes when the check is cleared.
            int index = checkedId == R.id.id_left ? 0 : 1;
            listener.onTabSelected(index);
		}
	}

	public OnTitleRadioBarClickListener getOnTitleRadioBarClickLister() {
		return listener;
	}
	public void setOnTitleRadioBarClickLister(OnTitleRadioBarClickListener listener) {
		this.listener = listener;
	}


	public static interface OnTitleRadioBarClickListener{
		void onTabSelected(int index);
	}
}
