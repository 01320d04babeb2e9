/*
 * A selector for week numbers 1 to 25 shown in a grid, with three buttons that select the odd
 * weeks, the even weeks or all weeks. The selection is a set of week numbers held in WeekAdapter.
 * A button press or a cell tap changes that set, and the button highlight is then set to match it.
 * Neither constructor inflates anything, so init must be called before any other method.
 * setForSingleMode hides the button row and limits taps to one selected week at a time.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.widget.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WeekPickControl extends LinearLayout implements View.OnClickListener{
	private Button singleButton;
	private Button doubleButton;
	private Button allButton;
	private ExpandableHeightGridView gridView;
	private WeekAdapter adapter;
	private ColorStateList textColors;

	public WeekPickControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Inflates the layout, wires the buttons and grid, and starts with every week selected.
	 */
	public void init(Context context){
		LayoutInflater.from(context).inflate(getInflateLayout(), this, true);
		// Pressed or focused text is white, and other states use text_enable; the buttons and
		// unselected cells use these colors.
		textColors = new ColorStateList(new int[][] { {android.R.attr.state_pressed},
		                {android.R.attr.state_focused},
		                {-android.R.attr.state_pressed, -android.R.attr.state_focused}
		        },
		        new int[] {getContext().getResources().getColor(R.color.white),
		                    getContext().getResources().getColor(R.color.white),
		                    getContext().getResources().getColor(R.color.text_enable)
		        });
		singleButton = (Button) findViewById(R.id.id_select_single_week);
		singleButton.setOnClickListener(this);
		doubleButton = (Button) findViewById(R.id.id_select_double_week);
		doubleButton.setOnClickListener(this);
		allButton = (Button) findViewById(R.id.id_select_all_week);
		allButton.setOnClickListener(this);
		gridView = (ExpandableHeightGridView) findViewById(R.id.id_grid);
		adapter = new WeekAdapter(getContext());
		gridView.setAdapter(adapter);
		resetToAll();
	}

	public WeekPickControl(Context context) {
		super(context);
	}

	public int getInflateLayout() {
		return R.layout.layout_campus_week_pick;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.id_select_single_week){
			adapter.selectOddWeeks();
			highlightSingle();
		}else if(v.getId() == R.id.id_select_double_week){
			adapter.selectEvenWeeks();
			highlightDouble();
		}else if(v.getId() == R.id.id_select_all_week){
			adapter.selectAllWeeks();
			highlightAll();
		}
	}

	public void resetToAll(){
		adapter.selectAllWeeks();
		highlightAll();
	}

	/**
	 * Selects the given week before single mode is on, so a week outside 1 to 25 leaves nothing
	 * selected. Hiding the button row makes the highlight methods have no visible effect.
	 */
	public void setForSingleMode(int week){
		findViewById(R.id.id_select_week).setVisibility(View.GONE);
		adapter.selectSingleWeek(week);
		adapter.setSingleMode(true);
	}

	public List<Integer> getSelectdWeek(){
		return adapter.getSelectedWeeks();
	}

	private void highlightSingle(){
		singleButton.setBackgroundColor(getContext().getResources().getColor(R.color.color_week_selected));
		doubleButton.setBackgroundColor(Color.TRANSPARENT);
		allButton.setBackgroundColor(Color.TRANSPARENT);
		singleButton.setTextColor(getContext().getResources().getColor(R.color.white));
		doubleButton.setTextColor(textColors);
		allButton.setTextColor(textColors);
	}

	private void highlightDouble(){
		singleButton.setBackgroundColor(Color.TRANSPARENT);
		doubleButton.setBackgroundColor(getContext().getResources().getColor(R.color.color_week_selected));
		allButton.setBackgroundColor(Color.TRANSPARENT);
		singleButton.setTextColor(textColors);
		doubleButton.setTextColor(getContext().getResources().getColor(R.color.white));
		allButton.setTextColor(textColors);
	}

	private void highlightAll(){
		singleButton.setBackgroundColor(Color.TRANSPARENT);
		doubleButton.setBackgroundColor(Color.TRANSPARENT);
		allButton.setBackgroundColor(getContext().getResources().getColor(R.color.color_week_selected));
		singleButton.setTextColor(textColors);
		doubleButton.setTextColor(textColors);
		allButton.setTextColor(getContext().getResources().getColor(R.color.white));
	}
	/**
	 * Used when the selection matches none of the three patterns, including when it is empty.
	 */
	private void resetHighlight(){
		singleButton.setBackgroundColor(Color.TRANSPARENT);
		doubleButton.setBackgroundColor(Color.TRANSPARENT);
		allButton.setBackgroundColor(Color.TRANSPARENT);
		singleButton.setTextColor(textColors);
		doubleButton.setTextColor(textColors);
		allButton.setTextColor(textColors);
	}

	/**
	 * Grid position p (0 to 24) shows week p + 1, and selectedDays stores week numbers, not
	 * positions.
	 */
	private class WeekAdapter extends BaseAdapter {
		private boolean singleMode = false;
		private Set<Integer> selectedDays = new HashSet<Integer>();
		public WeekAdapter(Context context) {
		}

		/**
		 * Fixed number of weeks, and every loop and range check below depends on it.
		 */
		public int getCount() {
			return 25;
		}

		public Object getItem(int position) {
			return position + 1;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = createItemView();
				// The listener is attached only when a cell is created. It reads the position from
				// the tag at click time, so a recycled cell still toggles the week it currently
				// shows.
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag holds the 0-based position. For example, tapping the third cell
						// gives 2, and toggleDay(2) toggles week 3.
						int day = (Integer) v.getTag(R.id.position);
						toggleDay(day);
						if(isAllSelected()){
							highlightAll();
						}else if(isOddSelected()){
							highlightSingle();
						}else if(isEvenSelected()){
							highlightDouble();
						}else{
							resetHighlight();
						}
					}
				});

			} else {
				view = convertView;
			}

			((TextView) view).setText(String.valueOf(getItem(position)));
			if(selectedDays.contains(position + 1)){
				((TextView) view).setTextColor(getContext().getResources().getColor(R.color.white));
				((TextView) view).setBackgroundColor(getContext().getResources().getColor(R.color.color_week_selected));
			}else{
				((TextView) view).setTextColor(textColors);
				((TextView) view).setBackgroundResource(R.drawable.bg_week_count_item);
			}
			// The tag is reset on every bind so a recycled cell carries its current position.
			view.setTag(R.id.position, position);
			return view;
		}

		private TextView createItemView() {
			TextView view = new TextView(getContext());
			view.setTextColor(getContext().getResources().getColor(R.color.text_enable));
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			int padding = getContext().getResources().getDimensionPixelSize(R.dimen.honorary_title_divider_heigh);
			view.setPadding(0, padding, 0, padding);
			view.setGravity(Gravity.CENTER);
			return view;
		}

		private boolean isSingleMode() {
			return singleMode;
		}

		private void setSingleMode(boolean singleMode) {
			this.singleMode = singleMode;
		}

		/**
		 * In single mode, tapping an unselected week replaces the whole selection with it, and
		 * tapping the selected week leaves nothing selected. Otherwise the tap only adds or
		 * removes that week.
		 */
		private void toggleDay(int day) {
			if(isSingleMode()){
				if(!selectedDays.contains(day + 1)){
					selectedDays.clear();
					selectedDays.add(day+1);
				}else{
					selectedDays.remove(day + 1);
				}
			}else{
				if(!selectedDays.contains(day + 1)){
					selectedDays.add(day+1);
				}else{
					selectedDays.remove(day + 1);
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Selects weeks 1, 3 … 25, which is 13 weeks.
		 */
		public void selectOddWeeks(){
			selectedDays.clear();
			for(int i=1;i<=this.getCount();i++){
				if(i%2 == 1){
					selectedDays.add(i);
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Selects weeks 2, 4 … 24, which is 12 weeks.
		 */
		public void selectEvenWeeks(){
			selectedDays.clear();
			for(int i=1;i<=this.getCount();i++){
				if(i%2 ==0){
					selectedDays.add(i);
				}
			}
			notifyDataSetChanged();
		}

		public void selectAllWeeks(){
			selectedDays.clear();
			for(int i=1;i<=this.getCount();i++){
				selectedDays.add(i);
			}
			notifyDataSetChanged();
		}

		/**
		 * Requires an exact match, with every odd week selected and no even week. A superset such
		 * as all weeks returns false.
		 */
		public boolean isOddSelected(){
			for(int i=1;i<=this.getCount();i++){
				if(i%2 == 1){
					if(!selectedDays.contains(i))
						return false;
				}else{
					if(selectedDays.contains(i))
						return false;
				}
			}
			return true;
		}

		public boolean isEvenSelected(){
			for(int i=1;i<=this.getCount();i++){
				if(i%2 == 0){
					if(!selectedDays.contains(i))
						return false;
				}else{
					if(selectedDays.contains(i))
						return false;
				}
			}
			return true;
		}

		/**
		 * Comparing only the size is enough because only weeks 1 to 25 are ever added: toggleDay
		 * gets grid positions 0 to 24, and selectSingleWeek checks its range.
		 */
		public boolean isAllSelected(){
			return selectedDays.size() == getCount();
		}

		public void selectSingleWeek(int week){
			this.selectedDays.clear();
			if(week >=1 && week <=this.getCount())
				this.selectedDays.add(week);
			notifyDataSetChanged();
		}

		/**
		 * Returns a new list sorted in ascending order, so changing it does not change the
		 * selection.
		 */
		public List<Integer> getSelectedWeeks() {
			ArrayList result = new ArrayList<Integer>(selectedDays);
			Collections.sort(result);
			return result;
		}
	}
}
