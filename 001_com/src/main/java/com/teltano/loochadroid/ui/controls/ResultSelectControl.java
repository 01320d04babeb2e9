/*
 * Lets the user pick one participant of an activity, using two tabs (sign-ups and players) that
 * share one list. Call setKeys first, then init. init inflates the layout, registers a content
 * observer, starts a local query and starts LoadCountTask, which fetches players through
 * ActivityResultPlayerProcessor. Every query result goes to onQueried, which splits the rows by
 * type into two ResultAdapters. Each adapter keeps its own single selection. Confirm returns the
 * selected user id to the host activity. The observer reloads the lists on each change until
 * unregisterObserver is called.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.model.ActivityPlayer;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.ActivityResultPlayerProcessor;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.util.WeakTargetTask;
import com.teltano.loochadroid.utils.QueryHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ResultSelectControl extends LinearLayout implements View.OnClickListener, QueryHandler.QueryListener {
    public static final String TAG = ResultSelectControl.class.getSimpleName();
    private TextView signupSelected;
    private TextView playerSelected;
    private LinearLayout signupTab;
    private LinearLayout playerTab;
    private Button confirmButton;
    private ListView resultList;
    private ResultAdapter signupAdapter;
    private ResultAdapter playerAdapter;
    /**
     * 0 shows the sign-up list and 1 shows the player list. updateTabs maps this value to the
     * adapter and to the marker views.
     */
    private int selectedTab = 0;

    /**
     * Set through setKeys. It must be set before init, because both the query and the fetch task
     * read it.
     */
    private String activityId;
    private String secondKey;
    /**
     * Created without a looper argument, so it binds to the thread that builds the view, and
     * observer callbacks run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Each change notified on the result player URI reloads both lists from the provider.
     */
    private ContentObserver observer = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            loadResults();
        }
    };

    public ResultSelectControl(Context context) {
        super(context);
    }

    public ResultSelectControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call this after setKeys, because loadResults and LoadCountTask read activityId and
     * secondKey. The observer registered here stays registered until unregisterObserver is called.
     */
    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_activity_result_select, this, true);
        signupTab = (LinearLayout) findViewById(R.id.id_activities_field_tab_signup);
        playerTab = (LinearLayout) findViewById(R.id.id_activities_field_tab_player);

        signupSelected = (TextView) findViewById(R.id.id_activities_field_sign_up_selected);
        playerSelected = (TextView) findViewById(R.id.id_activities_field_player_selected);

        confirmButton = (Button) findViewById(R.id.id_confirm_button);

        resultList = (ListView) findViewById(R.id.id_result_listview);

        // With notifyForDescendants set to false, only notifications for exactly this URI start a
        // reload.
        getContext().getContentResolver().registerContentObserver(CampusUris.resultPlayerQueryUri, false, observer);

        signupAdapter = new ResultAdapter(this);
        playerAdapter = new ResultAdapter(this);

        signupTab.setOnClickListener(this);
        playerTab.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // updateTabs attaches an adapter to the list, so it must run after both adapters exist.
        updateTabs();
        loadResults();
        // Starts LoadCountTask, which asks the processor for type 1 players and then type 0
        // players for these keys.
        new LoadCountTask(this).execute(2, activityId, secondKey);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_activities_field_tab_signup) {
            selectedTab = 0;
            updateTabs();
        } else if (v.getId() == R.id.id_activities_field_tab_player) {
            selectedTab = 1;
            updateTabs();
        } else if (v.getId() == R.id.id_confirm_button) {

            // Reads whichever adapter is on the list right now. The selection on the visible tab
            // is what gets returned; a selection made on the other tab is ignored.
            ResultAdapter adapter = (ResultAdapter) resultList.getAdapter();
            ActivityPlayer selectedItem = adapter.getSelectedItem();
            // With nothing selected, a warning toast is shown and the screen stays open.
            if (selectedItem == null) {
                ToastHelper.showToast(getContext(), R.string.campus_activities_warning_select, Toast.LENGTH_SHORT);
            } else {
                // The context is cast to Activity. The chosen user id is returned under "user_id"
                // with RESULT_OK.
                Activity editorActivty = (Activity) getContext();
                Intent intent = new Intent();
                intent.putExtra("user_id", selectedItem.getUserId());
                editorActivty.setResult(Activity.RESULT_OK, intent);
                editorActivty.finish();
            }
        }
    }

    private void updateTabs() {
        if (selectedTab == 0) {
            resultList.setAdapter(signupAdapter);

            signupSelected.setVisibility(View.VISIBLE);
            playerSelected.setVisibility(View.INVISIBLE);
        } else {
            resultList.setAdapter(playerAdapter);

            playerSelected.setVisibility(View.VISIBLE);
            signupSelected.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The owner must call this when done. Otherwise the content resolver keeps this observer, and
     * every change calls loadResults again.
     */
    public void unregisterObserver() {
        getContext().getContentResolver().unregisterContentObserver(observer);
    }

    protected void loadResults() {
        // Loads every row for activityId in _time order. onQueried splits them by type.
        QueryHandler.getInstance().startGroupedQuery(this, CampusUris.resultPlayerQueryUri, null, "_activity_id=?", new String[]{
                activityId
        }, null, "_time");
    }

    @Override
    public void onQueried(Cursor cursor) {
        List<ActivityPlayer> signupList = new ArrayList<ActivityPlayer>();
        List<ActivityPlayer> playerList = new ArrayList<ActivityPlayer>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ActivityPlayer item = new ActivityPlayer();
                    item.activityId = cursor.getString(cursor.getColumnIndexOrThrow("_activity_id"));
                    item.userId = cursor.getString(cursor.getColumnIndexOrThrow("_user_id"));
                    item.avatar = cursor.getString(cursor.getColumnIndexOrThrow("_avatar"));
                    item.name = cursor.getString(cursor.getColumnIndexOrThrow("_name"));
                    item.verifyState = cursor.getString(cursor.getColumnIndexOrThrow("_verifyState"));
                    item.type = cursor.getInt(cursor.getColumnIndexOrThrow("_type"));
                    // type 0 goes to the sign-up tab, everything else to the player tab
                    if (item.type == 0) {
                        signupList.add(item);
                    } else {
                        playerList.add(item);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // The adapters are null until init has run, so a result that arrives earlier is dropped.
        if (signupAdapter != null) {
            signupAdapter.setItems(signupList);
            signupAdapter.notifyDataSetChanged();
        }
        if (playerAdapter != null) {
            playerAdapter.setItems(playerList);
            playerAdapter.notifyDataSetChanged();
        }
    }

    public void setKeys(String key, String secondKey) {
        this.activityId = key;
        this.secondKey = secondKey;
    }

    static class LoadCountTask extends WeakTargetTask<String, Void, Integer, ResultSelectControl> {

        public LoadCountTask(ResultSelectControl person) {
            super(person);
        }

        @Override
        protected Integer runInTarget(ResultSelectControl person, String... args) {
            String id = args[0];
            String secondKey = args[1];
            int ret = 0;

            ret += ActivityResultPlayerProcessor.getInstance().fetchAndSavePlayers(id, secondKey, 1);
            ret += ActivityResultPlayerProcessor.getInstance().fetchAndSavePlayers(id, secondKey, 0);

            // An exception from this call is printed and ignored, so the summed value is still
            // returned.
            try {
                ActivityResultPlayerProcessor.getInstance().toContentValues((com.teltano.loochadroid.campuscloud.model.ActivityResultPlayer) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    static class ViewHolder {
        LoadableImageView avatarView;
        CheckBox checkBox;
        VerifyNameTextView nameText;
    }

    /**
     * One instance serves each tab. It holds a single selected position, with -1 meaning none, so
     * its checkboxes act like radio buttons.
     */
    static class ResultAdapter extends BaseAdapter implements OnClickListener {
        private LayoutInflater inflater;
        private int selectedPosition = -1;
        private List<ActivityPlayer> items = new ArrayList<ActivityPlayer>();
        private WeakReference<ResultSelectControl> controlRef;

        public ResultAdapter(ResultSelectControl control) {
            this.controlRef = new WeakReference<ResultSelectControl>(control);
            inflater = LayoutInflater.from(control.getContext());
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public ActivityPlayer getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows are inflated and their child views cached in a ViewHolder. A reused row
            // gets its holder back from the view tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_campus_activity_select_item, null);
                viewHolder = new ViewHolder();
                viewHolder.avatarView = (LoadableImageView) convertView.findViewById(R.id.id_loocha_friends_item_avatar);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.id_loocha_friends_item_check);
                viewHolder.nameText = (VerifyNameTextView) convertView.findViewById(R.id.id_loocha_friends_item_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ActivityPlayer item = items.get(position);
            // A CacheUser is built from the row's id, name and avatar only to get the name to
            // display.
            CacheUser user = new CacheUser(item.getUserId(), item.name, item.avatar);

            viewHolder.nameText.setName(user.getDisplayName());
            LoochaNavigation.setVerifyNameText(viewHolder.nameText, item.getUserId());

            viewHolder.avatarView.load(item.avatar);

            viewHolder.checkBox.setOnClickListener(this);
            viewHolder.checkBox.setOnClickListener(this);
            // The row position is stored as the checkbox tag so onClick can tell which row was
            // tapped. setChecked is always called, because a reused view may still show the check
            // state of an earlier row.
            viewHolder.checkBox.setTag(position);
            viewHolder.checkBox.setChecked(position == selectedPosition);
            return convertView;
        }

        public ActivityPlayer getSelectedItem() {
            if (selectedPosition >= 0) {
                return getItemAt(selectedPosition);
            }
            return null;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.id_loocha_friends_item_check) {
                // Tapping a box selects that row, and notifyDataSetChanged redraws the list so
                // only that box stays checked. For example, with row 1 checked, tapping row 3 sets
                // selectedPosition to 3 and the redraw unchecks row 1.
                selectedPosition = (Integer) ((CheckBox) v).getTag();
                notifyDataSetChanged();
            }
        }

        public void setItems(List<ActivityPlayer> items) {
            // getSelectedItem reads the old list, so it runs before items is replaced. The
            // selection follows the user id: if user "u7" was at index 2 and is at index 4 in the
            // new list, the selection moves to 4. If that user is missing, or the id is null, the
            // selection is cleared.
            ActivityPlayer selected = getSelectedItem();
            selectedPosition = -1;
            if (selected != null && selected.getUserId() != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (selected.getUserId().equals(items.get(i).getUserId())) {
                        selectedPosition = i;
                        break;
                    }
                }
            }
            this.items = items;
        }

    }
}
