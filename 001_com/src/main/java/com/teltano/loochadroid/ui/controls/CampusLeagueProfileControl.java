/*
 * Extends the group profile editor for league groups: new groups are preset to the league
 * verification value, and the category name and number report league. A panel of three preset tags
 * opens from the tags row, and picking one replaces the group's tags with that single tag. Only an
 * owner outside view mode can toggle the panel, privacy taps do nothing, and all other clicks fall
 * through to the base control.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.Group;

import java.util.ArrayList;

public class CampusLeagueProfileControl extends CampusGroupProfileControl{

	private View leagueTagGroup;
	private View leagueOrgTag;
	private View studentUnionTag;
	private View leagueStudentTag;
	
	public CampusLeagueProfileControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CampusLeagueProfileControl(Context context) {
		super(context);
	}
	@Override
	public void initViews(Context context) {
		super.initViews(context);
		leagueTagGroup = findViewById(R.id.id_campus_group_edit_league_tag_group);
		
		leagueOrgTag = findViewById(R.id.id_campus_group_edit_tag_league_org);
		leagueOrgTag.setOnClickListener(this);
		
		studentUnionTag = findViewById(R.id.id_campus_group_edit_tag_student_union);
		studentUnionTag.setOnClickListener(this);
		
		leagueStudentTag = findViewById(R.id.id_campus_group_edit_tag_league_student);
		leagueStudentTag.setOnClickListener(this);
	}
	
	/**
	 * Starts from the base control's new group and stores the league verification constant as a
	 * string in its verify field.
	 */
	@Override
	protected Group getInitGroup() {
		Group group =super.getInitGroup();
		group.setVerify(String.valueOf(Group.LEAGUE_VERIFY_LEAGUE));
		return group;
	}
	
	@Override
	protected String getGroupCategoryName() {
		return getContext().getString(R.string.league);
	}
	
	@Override
	protected int getGroupCategory() {
		return Group.LEAGUE_VERIFY_LEAGUE;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_campus_group_edit_tags:
			if (!isViewMode() && owner) {
				if (leagueTagGroup != null) {
					if (leagueTagGroup.getVisibility() == GONE)
						leagueTagGroup.setVisibility(VISIBLE);
					else
						leagueTagGroup.setVisibility(GONE);
				}
			}
			break;
		case R.id.id_campus_group_edit_privacy:
			break;

		case R.id.id_campus_group_edit_tag_league_org:
			showProgress(getResources().getString(R.string.league_organization));
			break;
		case R.id.id_campus_group_edit_tag_student_union:
			showProgress(getResources().getString(R.string.student_union));
			break;
		case R.id.id_campus_group_edit_tag_league_student:
			showProgress(getResources().getString(R.string.league_student));
			break;

		default:
			super.onClick(v);
			break;
		}

	}
	
	/**
	 * Hides the panel and builds a one-item tag list. The label is updated and onGroupChanged is
	 * reported only when that list differs from the group's current tags, so picking the same
	 * preset twice changes nothing.
	 */
	private void showProgress(String tag){
		leagueTagGroup.setVisibility(GONE);
		ArrayList<String> tags=new ArrayList<String>();
		tags.add(tag);
		if (tags != null && !tags.equals(group.getTags())) {
			group.setTags(tags);
			tagsText.setText(getResources().getString(R.string.str_group_edit_tags, group.getTagsStr()));
			onGroupChanged();
		}
	}
	
	/**
	 * Checks the tag by exact string match against the league preset array; any tag not in that
	 * resource is treated as custom.
	 */
	@Override
	protected boolean isPresetTag(String tag) {
		boolean result = false;
		String[] tags=getContext().getResources().getStringArray(R.array.group_new_tags_league);
		for (int i = 0; i < tags.length; i++) {
			if (tag.equals(tags[i])) {
				result = true;
				break;
			}
		}
		return result;
	}

}
