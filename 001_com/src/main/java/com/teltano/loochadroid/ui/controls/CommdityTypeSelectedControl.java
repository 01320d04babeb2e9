package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;

/**
 * Two-tab header: a normal and a special tab with an indicator under the selected one. A tap
 * asks the listener first; the tab is selected when the listener handles it, or when there is
 * no listener.
 */
public class CommdityTypeSelectedControl extends RelativeLayout implements View.OnClickListener {

	public enum SelectedType {
		NORMAL, SPECIAL
	}

	public interface OnSelectedListener {
		/**
		 * Returns true when the selection was taken, so the tab switches.
		 */
		boolean onTypeSelected(SelectedType type);
	}

	protected TextView normalView;
	protected TextView specialView;
	protected View normalIndicator;
	protected View specialIndicator;
	protected View centerDivider;
	private OnSelectedListener listener;
	private SelectedType selectedType = SelectedType.NORMAL;

	public CommdityTypeSelectedControl(Context context) {
		super(context);
		init(context);
	}

	public CommdityTypeSelectedControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommdityTypeSelectedControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(getInflateLayout(), this, true);
		setupViews();
	}

	protected int getInflateLayout() {
		return R.layout.layout_commdity_type_selected;
	}

	/**
	 * Finds the tabs of the layout; a subclass layout that holds more views finds them after
	 * calling this.
	 */
	protected void setupViews() {
		normalView = (TextView) findViewById(R.id.id_commdity_type_normal);
		specialView = (TextView) findViewById(R.id.id_commdity_type_special);
		normalIndicator = findViewById(R.id.id_commdity_type_normal_indicator);
		specialIndicator = findViewById(R.id.id_commdity_type_special_indicator);
		centerDivider = findViewById(R.id.id_commdity_type_center_divider);
		if (normalView != null) {
			normalView.setOnClickListener(this);
		}
		if (specialView != null) {
			specialView.setOnClickListener(this);
		}
		setSelectedType(selectedType);
	}

	@Override
	public void onClick(View v) {
		SelectedType type = v == specialView ? SelectedType.SPECIAL : SelectedType.NORMAL;
		if (listener == null || listener.onTypeSelected(type)) {
			setSelectedType(type);
		}
	}

	public void setOnSelectedListener(OnSelectedListener listener) {
		this.listener = listener;
	}

	public SelectedType getSelectedType() {
		return selectedType;
	}

	/**
	 * Moves the indicator under the tab of this type; the listener is not told.
	 */
	public void setSelectedType(SelectedType type) {
		selectedType = type;
		if (normalIndicator != null) {
			normalIndicator.setVisibility(type == SelectedType.NORMAL ? VISIBLE : INVISIBLE);
		}
		if (specialIndicator != null) {
			specialIndicator.setVisibility(type == SelectedType.SPECIAL ? VISIBLE : INVISIBLE);
		}
		if (normalView != null) {
			normalView.setSelected(type == SelectedType.NORMAL);
		}
		if (specialView != null) {
			specialView.setSelected(type == SelectedType.SPECIAL);
		}
	}

	public void setNormalDesc(int resId) {
		setNormalDesc(getContext().getString(resId));
	}

	public void setNormalDesc(String text) {
		if (normalView != null) {
			normalView.setText(text);
		}
	}

	public void setSpecialDesc(int resId) {
		setSpecialDesc(getContext().getString(resId));
	}

	public void setSpecialDesc(String text) {
		if (specialView != null) {
			specialView.setText(text);
		}
	}

	public void setNormalTextColor(int color) {
		if (normalView != null) {
			normalView.setTextColor(color);
		}
	}

	public void setSpecialTextColor(int color) {
		if (specialView != null) {
			specialView.setTextColor(color);
		}
	}

	/**
	 * The size is in sp.
	 */
	public void setNormalTextSize(float size) {
		if (normalView != null) {
			normalView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}

	public void setSpecialTextSize(float size) {
		if (specialView != null) {
			specialView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}

	public void setIndicatorColor(int color) {
		if (normalIndicator != null) {
			normalIndicator.setBackgroundColor(color);
		}
		if (specialIndicator != null) {
			specialIndicator.setBackgroundColor(color);
		}
	}

	/**
	 * The height is in pixels.
	 */
	public void setIndicatorHeight(int height) {
		setHeight(normalIndicator, height);
		setHeight(specialIndicator, height);
	}

	private static void setHeight(View view, int height) {
		if (view != null) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (params != null) {
				params.height = height;
				view.setLayoutParams(params);
			}
		}
	}

	public void setCenterDivierBackgroundResource(int resId) {
		if (centerDivider != null) {
			centerDivider.setBackgroundResource(resId);
		}
	}
}
