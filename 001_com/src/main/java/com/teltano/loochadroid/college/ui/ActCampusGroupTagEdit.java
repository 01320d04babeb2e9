/*
 * Lets the user pick tags from a fixed resource list and returns the chosen list to the caller.
 * The incoming "tags" extra seeds selectedTags, and both grids read from it. The upper grid shows
 * every non-empty entry of the group_new_tags array. The lower grid is rebuilt from selectedTags
 * after each change and shows only entries that also appear in that array. Tapping an upper tag
 * toggles it, subject to tagLimit, tapping a lower tag removes it, and the confirm button hands
 * selectedTags back under "data" with RESULT_OK and finishes.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTitledHead;
import com.teltano.loochadroid.ui.adapter.CampusTagBaseAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;

@ActivityConfig(needLogin = true)
public class ActCampusGroupTagEdit extends BaseCampusActivity {

    private CampusTitledHead head;
    private View contentView;
    private GridView systemTagsGrid;
    private GridView mineTagsGrid;
    private LoadContentAdapter systemAdapter;
    private LoadContentAdapter mineAdapter;
    private MatrixCursor systemCursor;
    private MatrixCursor mineCursor;
    private View confirmButton;
    private String mTitle;
    /**
     * Working selection shared by both click handlers and returned on confirm; it can hold tags
     * outside groupTags, which stay in the result but never appear in the lower grid.
     */
    private ArrayList<String> selectedTags;
    /**
     * Filled in createSystemAdapter and read by isGroupTag, so it must be loaded before
     * buildMineCursor runs.
     */
    private String[] groupTags;
    /**
     * -1 means the selection size is uncapped; replaced by the "tagLimit" extra when the intent
     * carries one.
     */
    private int tagLimit=-1;
    private int tagLenLimit=-1;

    protected boolean isFooterVisible() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so the title and selection are already set if the
        // base setup builds the head and body; a missing "tags" extra leaves an empty list.
        Intent intent = getIntent();
        if(intent!=null){
            mTitle = intent.getStringExtra("title");
            selectedTags = (ArrayList<String>) intent.getSerializableExtra("tags");
            tagLimit = intent.getIntExtra("tagLimit",tagLimit);
            tagLenLimit = intent.getIntExtra("tagLenLimit",tagLimit);
        }
        if (selectedTags == null) {
            selectedTags = new ArrayList<String>();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createHeadView() {
        if (head == null) {
            head = new CampusTitledHead(this);
            head.initView();
            // An empty or absent "title" extra falls back to the default title resource.
            if(StringUtils.isEmpty(mTitle)){
                head.setTitle(R.string.new_group_tags);
            }else{
                head.setTitle(mTitle);
            }
            bindHomeView(head.getHeadHomeView());
        }
        return head;
    }

    @Override
    protected void initContentView() {
        if (contentView == null) {
            contentView = getLayoutInflater().inflate(R.layout.layout_campus_group_tag_edit, null);
            systemTagsGrid = (GridView) contentView.findViewById(R.id.id_campus_system_tags);
            systemTagsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                    // moveToPosition returns false for a position the cursor no longer has, so
                    // such a click is ignored.
                    if (systemCursor != null && systemCursor.moveToPosition(index)) {
                        String selectedGroupTag = systemCursor.getString(systemCursor.getColumnIndex("_tag"));
                        // removed ends up true whenever the selection changed, either by removal
                        // or by addTag accepting the tag; a refused add leaves the lower grid
                        // untouched.
                        boolean removed = selectedTags.contains(selectedGroupTag);
                        if (removed) {
                            removed = selectedTags.remove(selectedGroupTag);
                        } else {
                            removed = addTag(selectedGroupTag);
                        }
                        if (removed && mineAdapter != null) {
                            mineAdapter.changeCursor(buildMineCursor());
                        }
                    }
                }
            });
            mineTagsGrid = (GridView) contentView.findViewById(R.id.id_campus_mine_tags);
            mineTagsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                    if (mineCursor != null && mineCursor.moveToPosition(index)) {
                        String selectedGroupTag = mineCursor.getString(mineCursor.getColumnIndex("_tag"));
                        // Removal is by value and drops the first equal entry in selectedTags.
                        selectedTags.remove(selectedGroupTag);
                        if (mineAdapter != null) {
                            mineAdapter.changeCursor(buildMineCursor());
                        }

                    }
                }
            });
            // The system adapter is created first because it loads groupTags, which
            // buildMineCursor needs for filtering when createMineAdapter runs.
            systemAdapter = createSystemAdapter();
            if (systemAdapter != null) {
                systemTagsGrid.setAdapter(systemAdapter);
            }

            mineAdapter = createMineAdapter();
            if (mineAdapter != null) {
                mineTagsGrid.setAdapter(mineAdapter);
            }

            confirmButton = contentView.findViewById(R.id.id_campus_confirm);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent data =new Intent();
                    // The whole selection goes back as a Serializable ArrayList, including tags
                    // that the lower grid filtered out.
                    data.putExtra("data",selectedTags);
                    ActCampusGroupTagEdit.this.setResult(RESULT_OK,data);
                    ActCampusGroupTagEdit.this.finish();
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

            setBodyView(contentView);
        }
    }

    public LoadContentAdapter createSystemAdapter() {
        LoadContentAdapter adapter = new CampusTagBaseAdapter(this);
        groupTags = ActCampusGroupTagEdit.this.getResources().getStringArray(R.array.group_new_tags);
        // "_id" holds the array index as a string, so skipped empty entries leave gaps in the ids;
        // 3 is only the starting row capacity and the cursor grows as rows are added.
        systemCursor = new MatrixCursor(new String[]{"_id", "_tag"},3);
        for (int j = 0; j < groupTags.length; j++) {
            String tag = groupTags[j];
            if (!StringUtils.isEmpty(tag)) {
                systemCursor.addRow(new Object[]{String.valueOf(j), tag});
            }
        }
        adapter.changeCursor(systemCursor);
        return adapter;
    }

    public LoadContentAdapter createMineAdapter() {
        CampusTagBaseAdapter adapter = new CampusTagBaseAdapter(this);
        adapter.changeCursor(buildMineCursor());
        return adapter;
    }

    private MatrixCursor buildMineCursor() {
        // The cursor is rebuilt from scratch and kept in mineCursor, so the lower grid's click
        // handler reads the same rows it displays. "_id" is the position in selectedTags: for a
        // selection of x, an empty string and y, with x and y both in groupTags, the rows are (0,
        // x) and (2, y).
        mineCursor = new MatrixCursor(new String[]{"_id", "_tag"},3);
        if (selectedTags != null) {
            for (int j = 0; j <  selectedTags.size(); j++) {
                if(StringUtils.isEmpty(selectedTags.get(j))){
                    continue;
                }else if(!isGroupTag(selectedTags.get(j))){
                    continue;
                }
                mineCursor.addRow(new Object[]{String.valueOf(j), selectedTags.get(j)});
            }
        }
        return mineCursor;
    }

    /**
     * Linear exact-match scan with equals, so case and surrounding spaces must match.
     */
    private boolean isGroupTag(String tag){
        boolean ret=false;
        for(int i=0;i<groupTags.length;i++){
            if(tag.equals(groupTags[i])){
                ret=true;
                break;
            }
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both cursors are closed only if still open, and the references are cleared after the
        // base teardown.
        if (systemCursor != null) {
            if (!systemCursor.isClosed()) {
                systemCursor.close();
            }
            systemCursor = null;
        }
        if (mineCursor != null) {
            if (!mineCursor.isClosed()) {
                mineCursor.close();
            }
            mineCursor = null;
        }
    }

    /**
     * Returns whether the tag was added. With tagLimit 3, sizes 0 to 2 accept the tag, while size
     * 3 shows the count toast and returns false. With tagLimit 1, a second pick replaces the
     * first. Any limit of 0 or below other than -1 refuses every add.
     */
    private boolean addTag(String tag) {
        boolean ret = true;
        if (tagLimit == -1) {
            selectedTags.add(tag);
        } else if (selectedTags.size() < tagLimit) {
            selectedTags.add(tag);
        } else if (tagLimit == 1) {
            selectedTags.clear();
            selectedTags.add(tag);
        } else {
            ret = false;
            Toast.makeText(this, getString(R.string.tags_count_limit, tagLimit), Toast.LENGTH_SHORT).show();
        }
        return ret;
    }
}
