/*
 * Builds a group-browsing header and the results below it. The header has two tabs (leagues and
 * ordinary groups), rows of tag buttons, an expandable grid of extra tags and a keyword search
 * box, and all of them drive a GroupSearchGridControl. Every tag click, tab switch or search goes
 * through loadTag, which sets the grid control's search parameters, starts a refresh or query,
 * clears stale content and recolours the tag views. currentTag, tagSelectedMap and leagueSelected
 * are the shared state. The first stops a repeated tag from reloading, the second records which
 * tags have not been loaded since init, and the third decides which tag row is shown. init must be
 * called after construction; it inflates the layout, wires the listeners and posts the first
 * league load.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ExpandAnimation;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.HashMap;

public class GroupsSearchNewControl extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener, CommdityTypeSelectedControl.OnSelectedListener {

	private TextView tagMore;

	/**
	 * Maps tag keys to the TextView that shows each one. It is rebuilt on every loadTag so that it
	 * includes whatever grid cells exist at that moment.
	 */
	private HashMap<String, TextView> tagViewMap;
	private View tagSearchGroup;
	private View groupHeaderDivider;
	private View keywordSearchGroup;
	private View searchIcon;
	private View leagueTagSearch;
	private TextView tagLeagueAll;
	private TextView tagLeagueOrg;
	private TextView tagLeagueStudentUnion;
	private TextView tagLeagueStudent;

	private TextView tagAll;
	private TextView tagLocalSchool;
	private TextView tagMusic;
	private TextView tagGame;
	private EditText searchEditText;
	private View searchButton;
	private View searchCancelButton;
	private RelativeLayout expandContainer;

	private GridView expandGrid;

	private boolean expanded;
	private CommdityTypeSelectedControl tabControl;
	private GroupSearchGridControl groupGridControl;

	/**
	 * Every tag key that buildTagSelectionMap marks as not yet loaded.
	 */
	private static final String[] ALL_TAGS = { "tag_all", "tag_job", "tag_community", "tag_food", "tag_game", "tag_humor", "tag_local_school",
			"tag_music", "tag_photography", "tag_sports", "tag_travel", "tag_pet", "tag_aborable", "tag_movies", "tag_leisure", "tag_league_all",
			"tag_league_org", "tag_league_student_union", "tag_league_student", "tag_league_faculty" };

	/**
	 * Tag keys for the expandable grid. onItemClick looks them up by grid position and
	 * buildTagViewMap by child index.
	 */
	private static final String[] GRID_TAGS = { "tag_humor", "tag_job", "tag_photography", "tag_travel", "tag_food", "tag_pet", "tag_aborable",
			"tag_movies", "tag_leisure", "tag_sports" };

	/**
	 * The last tag loaded; loadTag skips a non-empty tag equal to it. It is null until the first
	 * load.
	 */
	private String currentTag;

	/**
	 * true means the tag has not been loaded yet, so its first load must clear the grid; loadTag
	 * then sets it to false.
	 */
	private HashMap<String, Boolean> tagSelectedMap;

	/**
	 * Bound to the thread that constructs the view, and runs the delayed initial load there.
	 */
	private Handler handler = new Handler();

	/**
	 * Set when a grid cell is clicked, and reset when the grid is opened.
	 */
	private boolean tagChosenFromGrid = false;

	/**
	 * true while the league tab is active. setLeagueMode keeps this flag and the visible tag row
	 * in step.
	 */
	private boolean leagueSelected = false;

	/**
	 * The constructors only set vertical orientation; nothing is inflated until init runs.
	 */
	public GroupsSearchNewControl(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public GroupsSearchNewControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_campus_groups_search_control, this, true);
		tagSearchGroup = findViewById(R.id.id_tag_search_group);
		groupHeaderDivider = findViewById(R.id.id_group_header_divider);
		keywordSearchGroup = findViewById(R.id.id_keyword_search_group);
		searchIcon = findViewById(R.id.id_icon_search);
		leagueTagSearch = findViewById(R.id.id_tag_search_league);
		tagLeagueAll = (TextView) findViewById(R.id.id_tag_league_all);
		tagLeagueOrg = (TextView) findViewById(R.id.id_tag_league_org);
		tagLeagueStudentUnion = (TextView) findViewById(R.id.id_tag_league_student_union);
		tagLeagueStudent = (TextView) findViewById(R.id.id_tag_league_league_student);
		tagAll = (TextView) findViewById(R.id.id_tag_all);
		tagLocalSchool = (TextView) findViewById(R.id.id_tag_local_school);
		tagMusic = (TextView) findViewById(R.id.id_tag_music);
		tagGame = (TextView) findViewById(R.id.id_tag_game);

		// Needs leagueTagSearch and tagSearchGroup, which are found above. It starts in league
		// mode to match the initial load of tag_league_all.
		setLeagueMode(true);

		tagMore = (TextView) findViewById(R.id.id_tag_more);
		searchEditText = (EditText) findViewById(R.id.tag_search);
		searchButton = findViewById(R.id.id_button_group_search);
		searchCancelButton = findViewById(R.id.id_button_group_search_cancel);

		expandContainer = (RelativeLayout) findViewById(R.id.id_tag_search_group_expand);
		expandGrid = (GridView) findViewById(R.id.id_tag_grid_expand);

		// The grid's item ids are string resource ids, which onItemClick turns into search text.
		TagGridAdapter adapter = new TagGridAdapter(getContext());
		expandGrid.setAdapter(adapter);
		expandGrid.setOnItemClickListener(this);

		searchIcon.setOnClickListener(this);
		tagLeagueOrg.setOnClickListener(this);
		tagLeagueStudentUnion.setOnClickListener(this);
		tagLeagueStudent.setOnClickListener(this);
		tagLeagueAll.setOnClickListener(this);
		tagLocalSchool.setOnClickListener(this);
		tagMusic.setOnClickListener(this);
		tagGame.setOnClickListener(this);
		tagAll.setOnClickListener(this);
		tagMore.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchCancelButton.setOnClickListener(this);

		tabControl = (CommdityTypeSelectedControl) findViewById(R.id.id_campus_tab_item);
		configureTabs();

		groupGridControl = (GroupSearchGridControl) findViewById(R.id.id_search_content);
		groupGridControl.init(getContext());
		// loadTag sets this back to true when it loads a tag.
		groupGridControl.setmFirstRequest(false);

		buildTagSelectionMap();
		scheduleInitialLoad();
	}

	/**
	 * The normal side of the tab control is the league tab and the special side is the group tab,
	 * and onTypeSelected relies on that mapping. Everything is skipped when the layout has no tab
	 * control.
	 */
	private void configureTabs() {
		if (tabControl != null) {
			tabControl.setOnSelectedListener(this);
			tabControl.setNormalDesc(R.string.league_full);
			tabControl.setSpecialDesc(R.string.group_full);
			tabControl.setNormalTextColor(Color.BLACK);
			tabControl.setNormalTextSize(17);
			tabControl.setSpecialTextColor(Color.parseColor("#878787"));
			tabControl.setSpecialTextSize(17);
			tabControl.setIndicatorHeight(4);
			tabControl.setBackgroundResource(R.drawable.bg_group_tab_header);
			tabControl.setIndicatorColor(Color.parseColor("#eec485"));
			tabControl.setCenterDivierBackgroundResource(R.drawable.ic_group_tab_center_div);
		}
	}

	private void scheduleInitialLoad() {
		// The selection map is built in init before this task is posted because loadTag reads it,
		// so it must be filled before the first loadTag call.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A forced league load with isTag true, matching the league mode that init starts
				// in.
				loadTag("tag_league_all", "", true, true);
			}
		}, 300);
	}

	/**
	 * Rebuilt on each call because grid cells exist only as children once the GridView has laid
	 * them out. The i-th child is paired with GRID_TAGS[i], so with no children only the eight
	 * fixed tags are mapped.
	 */
	private void buildTagViewMap() {
		if (tagViewMap == null) {
			tagViewMap = new HashMap<String, TextView>();
		}
		tagViewMap.clear();
		tagViewMap.put("tag_all", tagAll);
		tagViewMap.put("tag_local_school", tagLocalSchool);
		tagViewMap.put("tag_music", tagMusic);
		tagViewMap.put("tag_game", tagGame);
		tagViewMap.put("tag_league_all", tagLeagueAll);
		tagViewMap.put("tag_league_org", tagLeagueOrg);
		tagViewMap.put("tag_league_student_union", tagLeagueStudentUnion);
		tagViewMap.put("tag_league_student", tagLeagueStudent);

		int tagCnt = expandGrid.getChildCount();
		for (int i = 0; i < tagCnt; i++) {
			tagViewMap.put(GRID_TAGS[i], (TextView) expandGrid.getChildAt(i));
		}

	}

	/**
	 * Marks every tag as never loaded. put overwrites, so calling this again resets every flag to
	 * true.
	 */
	private void buildTagSelectionMap() {
		if (tagSelectedMap == null) {
			tagSelectedMap = new HashMap<String, Boolean>();
		}
		for (int i = 0; i < ALL_TAGS.length; i++) {
			tagSelectedMap.put(ALL_TAGS[i], true);
		}
	}

	public void refresh() {
		groupGridControl.requestRefresh();
	}

	public void loadMore() {
		groupGridControl.startUpdate("1");
	}

	/**
	 * Only empties the grid. currentTag is kept, so clicking the same tag afterwards does not
	 * reload.
	 */
	public void clearSearch() {
		groupGridControl.clearContent();
	}

	/**
	 * 加载标签
	 * 
	 * @param tag
	 *            tag字符串
	 * @param searchText
	 *            搜索keyword
	 * @param force
	 *            是否强制加载
	 */
	private void loadTag(String tag, String searchText, boolean force, boolean isTag) {
		// An empty tag (the keyword search) always passes this check, and a repeated tag never
		// does. For example, clicking tag_music twice loads it once.
		if (StringUtils.isEmpty(tag) || !tag.equals(currentTag)) {
			groupGridControl.setIsTag(isTag);
			groupGridControl.setSearchByGroup("tag_local_school".equals(tag));
			groupGridControl.setSearchTag(searchText);
			groupGridControl.setFirstLoadTag(true);
			groupGridControl.setmFirstRequest(true);
			// Only the four-argument calls from the initial load, showTabs and onTypeSelected pass
			// force as true. The three-argument overload always passes false.
			if (force) {
				groupGridControl.requestRefresh();
			} else {
				groupGridControl.setDataLoaded(false);
				groupGridControl.startQuery();
			}
			// Content is cleared for keyword searches, for the first load of each tag since init,
			// and for forced loads. A later non-forced return to a tag keeps what the grid holds.
			if (StringUtils.isEmpty(tag)) {
				groupGridControl.clearContent();
			} else {
				if (tagSelectedMap.get(tag) || force) {
					groupGridControl.clearContent();
					tagSelectedMap.put(tag, false);
				}
			}
			groupGridControl.getLoadContentAdapter().notifyDataSetChanged();

			// Recorded here so the same tag is ignored the next time.
			currentTag = tag;

			buildTagViewMap();

			// change color
			for (TextView view : tagViewMap.values()) {
				if (tagViewMap.containsKey(tag) && view == tagViewMap.get(tag)) {
					view.setTextColor(Color.parseColor("#49cdc2"));
					view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				} else {
					view.setTextColor(Color.parseColor("#878787"));
					view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				}
			}
		}
	}

	/**
	 * Passes its third argument on as isTag and always passes force as false. So
	 * loadTag("tag_music", s, true) loads without forcing a refresh.
	 */
	private void loadTag(String tag, String searchText, boolean force) {
		loadTag(tag, searchText, false, force);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_icon_search:
			showSearch();
			break;
		case R.id.id_tag_all:
			loadTag("tag_all", "", false);
			break;
		case R.id.id_tag_local_school:
			// tag_local_school loads only when requireLogin returns true.
			if (CampusActivityManager.requireLogin(getContext())) {
				loadTag("tag_local_school", "", true);
			}
			break;
		case R.id.id_tag_music:
			// These tags send a localized string resource as search text, while tag_all and
			// tag_league_all send empty text.
			String s = v.getContext().getResources().getString(R.string.file_music);
			loadTag("tag_music", s, true);
			break;
		case R.id.id_tag_game:
			s = v.getContext().getResources().getString(R.string.str_campus_waterfall_item_game_label);
			loadTag("tag_game", s, true);
			break;
		case R.id.id_tag_more:
			// The same ExpandAnimation toggles the container both ways; expanded tracks its state
			// and which arrow icon is shown.
			if (expanded) {
				ExpandAnimation expAni = new ExpandAnimation(expandContainer, 150);
				expandContainer.clearAnimation();
				expandContainer.startAnimation(expAni);
				tagMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_more_tag_default, 0);
				expanded = false;
			} else {
				tagChosenFromGrid = false;
				ExpandAnimation expAni = new ExpandAnimation(expandContainer, 150);
				expandContainer.clearAnimation();
				expandContainer.startAnimation(expAni);
				tagMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_more_tag_expand, 0);
				expanded = true;
			}
			break;
		case R.id.id_button_group_search:
			// The empty tag makes loadTag run even when the previous load was also a keyword
			// search.
			loadTag("", searchEditText.getText().toString(), false, false);
			break;
		case R.id.id_button_group_search_cancel:
			// showTabs picks the tag row from the grid's verify value, then setLeagueMode
			// reapplies it from leagueSelected. The container visibility restored from expanded
			// below overrides the GONE that showTabs set.
			showTabs();
			setLeagueMode(leagueSelected);
			keywordSearchGroup.setVisibility(View.GONE);
			groupHeaderDivider.setVisibility(View.VISIBLE);
			if (expanded) {
				expandContainer.setVisibility(View.VISIBLE);
			} else {
				expandContainer.setVisibility(View.GONE);
			}
			break;
		case R.id.id_tag_league_all:
			loadTag("tag_league_all", "", false);
			break;
		case R.id.id_tag_league_org:
			s = v.getContext().getResources().getString(R.string.league_organization);
			loadTag("tag_league_org", s, true);
			break;
		case R.id.id_tag_league_student_union:
			s = v.getContext().getResources().getString(R.string.student_union);
			loadTag("tag_league_student_union", s, true);
			break;
		case R.id.id_tag_league_league_student:
			s = v.getContext().getResources().getString(R.string.league_student);
			loadTag("tag_league_student", s, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides every tag row and the grid. It then widens the filter to all groups and runs an empty
	 * keyword search, which clears the results.
	 */
	public void showSearch() {
		tabControl.setVisibility(View.GONE);
		leagueTagSearch.setVisibility(View.GONE);
		tagSearchGroup.setVisibility(View.GONE);
		expandContainer.setVisibility(View.GONE);
		keywordSearchGroup.setVisibility(View.VISIBLE);
		groupGridControl.setVerify(Group.LEAGUE_VERIFY_ALL);
		searchEditText.setText("");
		loadTag("", "", false, false);
	}

	/**
	 * Reloads the default tag of the active tab with a forced refresh. leagueSelected, not the
	 * verify value checked first, chooses the filter and the tag.
	 */
	public void showTabs() {
		tabControl.setVisibility(View.VISIBLE);
		if (groupGridControl != null && Group.LEAGUE_VERIFY_GROUP == groupGridControl.getVerify()) {
			leagueTagSearch.setVisibility(View.GONE);
			tagSearchGroup.setVisibility(View.VISIBLE);
		} else {
			leagueTagSearch.setVisibility(View.VISIBLE);
			tagSearchGroup.setVisibility(View.GONE);
		}
		expandContainer.setVisibility(View.GONE);
		keywordSearchGroup.setVisibility(View.GONE);
		searchEditText.setText("");
		if (leagueSelected) {
			groupGridControl.setVerify(Group.LEAGUE_VERIFY_LEAGUE);
			loadTag("tag_league_all", "", true, true);
		} else {
			groupGridControl.setVerify(Group.LEAGUE_VERIFY_GROUP);
			loadTag("tag_all", "", true, true);
		}
	}

	/**
	 * Does nothing before init has found the grid control.
	 */
	public void reloadContent() {
		if (groupGridControl != null)
			groupGridControl.startQuery();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
		tagChosenFromGrid = true;

		// The adapter's item id is the label's string resource id. The clicked label's text
		// becomes the search text, and GRID_TAGS supplies the key at the same position.
		loadTag(GRID_TAGS[position], getResources().getString((int) id), true);
	}

	@Override
	public boolean onTypeSelected(CommdityTypeSelectedControl.SelectedType selectedType) {
		// Returns false when init has not set up the grid control. NORMAL is the league tab, which
		// picks LEAGUE_VERIFY_LEAGUE and tag_league_all; otherwise LEAGUE_VERIFY_GROUP and tag_all
		// are used.
		boolean handled = true;
		if (groupGridControl != null) {
			if (selectedType == CommdityTypeSelectedControl.SelectedType.NORMAL) {
				tabControl.setNormalTextColor(Color.BLACK);
				tabControl.setSpecialTextColor(Color.parseColor("#878787"));
				// Collapses the grid only when switching to the league tab; expanded is left
				// unchanged.
				expandContainer.setVisibility(View.GONE);
			} else {
				tabControl.setNormalTextColor(Color.parseColor("#878787"));
				tabControl.setSpecialTextColor(Color.BLACK);
			}

			setLeagueMode(selectedType == CommdityTypeSelectedControl.SelectedType.NORMAL);
			groupGridControl.setVerify(selectedType == CommdityTypeSelectedControl.SelectedType.NORMAL ? Group.LEAGUE_VERIFY_LEAGUE : Group.LEAGUE_VERIFY_GROUP);

			// setLeagueMode must run before this load, because the tag chosen below reads
			// leagueSelected.
			this.clearSearch();
			loadTag(leagueSelected ? "tag_league_all" : "tag_all", "", true, true);
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Shows exactly one of the two tag rows.
	 */
	private void setLeagueMode(boolean league) {
		leagueSelected = league;
		if (leagueSelected) {
			leagueTagSearch.setVisibility(View.VISIBLE);
			tagSearchGroup.setVisibility(View.GONE);
		} else {
			leagueTagSearch.setVisibility(View.GONE);
			tagSearchGroup.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Supplies the expandable grid with one label per string resource. getItem and getItemId both
	 * return that resource id.
	 */
	private class TagGridAdapter extends BaseAdapter {
		private final int labelIds[] = new int[] { R.string.humor, R.string.job, R.string.photography, R.string.travel, R.string.food, R.string.pet,
				R.string.adorable, R.string.movies, R.string.sport, R.string.leisure };

		private Context context;

		public TagGridAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return labelIds.length;
		}

		@Override
		public Object getItem(int position) {
			return labelIds[position];
		}

		@Override
		public long getItemId(int position) {
			return labelIds[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each new cell is a centred white 16sp label whose drawable padding reuses the group
			// divider height.
			TextView textView = null;
			if (convertView == null) {
				textView = new TextView(context);
				textView.setText(labelIds[position]);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				textView.setTextColor(getResources().getColor(R.color.guide_control_white));
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, android.R.color.transparent);
				textView.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(R.dimen.group_divider_height));
				convertView = textView;
			}
			return convertView;
		}
	}
}
