/*
 * Offers a menu of message types and opens the page that serves the chosen one. The static
 * typeActivityMap ties each numeric type to an activity class. The fragment walks that map, asks
 * for a title for each type, and adds a tappable row to one of two tables chosen by the target
 * class. A tap starts the mapped activity with the type and title as extras. The activity hides
 * its title bar and reuses one fragment instance; the layout's own back view finishes it.
 */
package com.teltano.loochadroid.college.ui;

import com.teltano.loochadroid.college.appui.ActCampusHomePKAreaInfo;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPush;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.TableLayout;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;

/**
 * 信息页面类型选择
 */
public class ActCampusMessageTypeSelect extends BaseActivity {
    /**
     * Keys are type codes and values are the activity started for that type. Types that get no
     * title from getTypeTitle stay in the map but get no row on this page. The map is public and
     * static, so other classes can read the same mapping.
     */
    public static final SparseArray<Class<?>> typeActivityMap = new SparseArray<Class<?>>();
    private MessageTypeSelectFragment fragment;

    static {
        typeActivityMap.put(11, ActCampusInfoArea.class);
        typeActivityMap.put(12, ActCampusInfoArea.class);
        typeActivityMap.put(13, ActCampusInfoArea.class);
        typeActivityMap.put(14, ActCampusInfoArea.class);
        typeActivityMap.put(15, ActCampusInfoArea.class);
        typeActivityMap.put(16, ActCampusInfoArea.class);
        typeActivityMap.put(17, ActCampusInfoArea.class);
        typeActivityMap.put(18, ActCampusInfoArea.class);
        typeActivityMap.put(19, ActCampusInfoArea.class);
        typeActivityMap.put(56, ActCampusInfoArea.class);
        typeActivityMap.put(57, ActCampusInfoArea.class);
        typeActivityMap.put(58, ActCampusInfoArea.class);
        typeActivityMap.put(59, ActCampusInfoArea.class);
        //推送
        typeActivityMap.put(33, ActCampusPush.class);
        typeActivityMap.put(34, ActCampusPush.class);
        typeActivityMap.put(31, ActCampusPush.class);
        typeActivityMap.put(30, ActCampusPush.class);
        typeActivityMap.put(32, ActCampusPush.class);
        typeActivityMap.put(36, ActCampusPush.class);
        typeActivityMap.put(60, ActCampusJobs.class);
        typeActivityMap.put(5, ActCampusHomeAreaInfo.class);
        typeActivityMap.put(3, ActCampusHomeAreaInfo.class);
        typeActivityMap.put(6, ActCampusHomeAreaInfo.class);
        typeActivityMap.put(4, ActCampusHomeAreaInfo.class);
        typeActivityMap.put(7, ActCampusHomePKAreaInfo.class);
        typeActivityMap.put(28, ActCampusHomeAreaInfo.class);
        typeActivityMap.put(20, ActCampusInfoArea.class);
        typeActivityMap.put(21, ActCampusInfoArea.class);
        typeActivityMap.put(22, ActCampusInfoArea.class);
        typeActivityMap.put(23, ActCampusInfoArea.class);
        typeActivityMap.put(24, ActCampusInfoArea.class);
    }

    /**
     * The fragment is kept in a field, so repeated calls return the same instance instead of a new
     * one.
     */
    @Override
    protected Fragment createFragment() {
        if (fragment == null) {
            fragment = new MessageTypeSelectFragment();
        }
        return fragment;
    }

    @Override
    protected boolean isTitleShown() {
        return false;
    }

    @Override
    protected int getPageType() {
        return 38;
    }

    public static class MessageTypeSelectFragment extends Fragment implements View.OnClickListener {
        private TableLayout lifeTable;
        private TableLayout mediaTable;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.layout_campus_message_type_select, null);
            mediaTable = (TableLayout) view.findViewById(R.id.id_select_type_media_table);
            lifeTable = (TableLayout) view.findViewById(R.id.id_select_type_life_table);
            view.findViewById(R.id.id_message_type_select_back).setOnClickListener(this);
            // a cell for each titled type of typeActivityMap: the home areas and pushes are media,
            // the info areas and jobs life
            for (int i = 0; i < typeActivityMap.size(); i++) {
                int type = typeActivityMap.keyAt(i);
                String title = getTypeTitle(type);
                if (title != null) {
                    Class<?> page = typeActivityMap.valueAt(i);
                    boolean life = page == ActCampusInfoArea.class || page == ActCampusJobs.class;
                    addCell(life ? lifeTable : mediaTable, type, title);
                }
            }
            return view;
        }

        private String getTypeTitle(int type) {
            // Indexed by type - 3, so the order must match types 3 to 7: type 3 gets the first
            // title and type 7 the fifth.
            int[] mediaTitles = {R.string.select_type_picture, R.string.select_type_music, R.string.select_type_video,
                    R.string.select_type_voice, R.string.select_type_pk};
            // Types 3 to 7 use these local strings, e.g. type 5 gives mediaTitles[2],
            // select_type_video. Every other type asks LoochaNavigation, and a null answer means
            // no row is added.
            return type >= 3 && type <= 7 ? getString(mediaTitles[type - 3]) : LoochaNavigation.getTypeTitle(type);
        }

        private void addCell(TableLayout table, final int type, final String title) {
            TextView cell = new TextView(getActivity());
            cell.setText(title);
            cell.setGravity(android.view.Gravity.CENTER_VERTICAL);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The class is looked up again at tap time; type always comes from a key of
                    // the map, so the lookup finds an entry.
                    Intent intent = new Intent(getActivity(), typeActivityMap.get(type));
                    // The type is sent twice, as a String under "code" and as an int under "type",
                    // so a receiver can read either form.
                    intent.putExtra("code", String.valueOf(type));
                    intent.putExtra("type", type);
                    intent.putExtra("title", title);
                    CampusActivityManager.launchIntent(getActivity(), intent);
                }
            });
            // Forces a vertical list each time a row is added, whatever orientation the layout
            // declared.
            table.setOrientation(LinearLayout.VERTICAL);
            // Each row is 48 dp tall, converted to pixels by screen density; at density 2.0 that
            // gives 96 px.
            table.addView(cell, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (48 * getResources().getDisplayMetrics().density)));
            // The row count is set from the child count after every add, so it keeps up with each
            // new row.
            table.setRowNumber(table.getChildCount());
        }

        @Override
        public void onClick(View v) {
            // Only the layout's back view is wired to this listener; the type rows use their own
            // anonymous listeners.
            if (v.getId() == R.id.id_message_type_select_back) {
                getActivity().finish();
            }
        }

        @Override
        public void onDestroy() {
            // Both tables are released after super.onDestroy(). The null checks cover the case where
            // onCreateView never ran.
            super.onDestroy();
            if (mediaTable != null) {
                mediaTable.releaseDrawables();
            }
            if (lifeTable != null) {
                lifeTable.releaseDrawables();
            }
        }
    }
}
