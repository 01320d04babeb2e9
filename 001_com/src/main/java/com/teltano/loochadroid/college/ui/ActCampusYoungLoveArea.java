/*
 * Fills a four-slot action panel with rules, jump, say and rank entries, and sends taps on them to
 * other activities. setupItems builds itemLabelIds, and onItemClick then indexes that list by the
 * tapped position, so both depend on the same order. The panel views, classGroup and shareText
 * come from the ActCampusYoung base class.
 */
package com.teltano.loochadroid.college.ui;

import com.teltano.loochadroid.campuscloud.appui.ActCampusClassGroupSpace;
import android.content.Intent;
import android.view.View;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.util.CampusActivityManager;

import java.util.ArrayList;

public class ActCampusYoungLoveArea extends ActCampusYoung {

	@Override
	protected void bindShareText() {
		super.bindShareText();
		// Runs after the base binding, so this resource string replaces whatever text super left
		// in shareText.
		shareText.setText(getShareTextResId());
	}
	
	@Override
	protected int getShareTextResId() {
		return R.string.young_love_area_share;
	}
	
	@Override
	protected void setupItems() {
		itemLabelIds = new ArrayList<Integer>();
		itemLabelIds.add(R.string.str_campus_young_love_area_rules);
		itemLabelIds.add(R.string.str_campus_young_love_area_jump);
		itemLabelIds.add(R.string.str_campus_young_love_area_say);
		itemLabelIds.add(R.string.str_campus_young_love_area_rank);
		// Hides every slot first, so slots beyond the label list stay hidden. Only the first
		// min(itemLabelIds.size(), itemIcons.length) slots are shown again; for example, four
		// labels with three icon views show three.
		for(int i = 0;i<itemIcons.length;i++){
			itemLabels[i].setVisibility(View.GONE);
			itemIcons[i].setVisibility(View.GONE);
		}
		for(int i = 0; i<itemLabelIds.size() && i< itemIcons.length;i++){
			int labelId = itemLabelIds.get(i);
			int iconId = 0;
			// Picks the icon by label id rather than by index, so reordering the adds above moves
			// each icon together with its label.
			switch (labelId) {
			case R.string.str_campus_young_love_area_rules:
				iconId = R.drawable.ic_campus_young_operate_detail;
				break;
			case R.string.str_campus_young_love_area_jump:
				iconId = R.drawable.ic_campus_young_operate_support;
				break;
			case R.string.str_campus_young_love_area_say:
				iconId = R.drawable.ic_campus_young_operate_comment;
				break;
			case R.string.str_campus_young_love_area_rank:
				iconId = R.drawable.ic_campus_young_operate_reward;
				break;
			}
			itemIcons[i].setImageResource(iconId);
			itemLabels[i].setText(labelId);
			itemIcons[i].setVisibility(View.VISIBLE);
			itemLabels[i].setVisibility(View.VISIBLE);
		}
		divider.setVisibility(View.GONE);
	}
	
	@Override
	protected void onItemClick(int position) {
		// position indexes itemLabelIds, so it must be below the list's size; the label id, not
		// the slot, decides the target.
		int labelId = itemLabelIds.get(position);
		switch (labelId) {
		case R.string.str_campus_young_love_area_rules:
			Intent intent = new Intent(this, ActCampusPkRuleLink.class);
			intent.putExtra("title", getString(R.string.str_campus_young_love_area_rules));
			intent.putExtra("back", true);
			intent.putExtra("intent_url", "rules/11.html");
			startActivity(intent);
			break;
		case R.string.str_campus_young_love_area_jump:
			intent = new Intent(this,ActCampusLoveArea.class);
			intent.putExtra("back", true);
			CampusActivityManager.launchIntent(this, intent);
			break;
		case R.string.str_campus_young_love_area_say:
			// Without a loaded classGroup the tap does nothing, because its id and name fill the
			// extras.
			if(classGroup != null){
				intent = new Intent(this,ActCampusClassGroupSpace.class);
				intent.putExtra("space_title", getResources().getString(R.string.str_campus_young_love_area_say));
				intent.putExtra("group_Id", classGroup.getId());
				intent.putExtra("title", classGroup.getName());
				intent.putExtra("sub_title", getString(R.string.campus_young_comment));
				startActivity(intent);
			}
			break;
		case R.string.str_campus_young_love_area_rank:
			intent = new Intent(this,ActCampusDoubleRank.class);
			intent.putExtra("back", true);
			CampusActivityManager.launchIntent(this, intent);
			break;
		}
	}
}
