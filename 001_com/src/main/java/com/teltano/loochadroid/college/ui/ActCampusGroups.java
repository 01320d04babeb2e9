/*
 * Hosts the groups screen: the activity loads the session, asks for a group sync and shows
 * GroupsFragment. The fragment's head has three tabs. Clicks go through onClick, which sends the
 * "me" tab to login when the user is logged out. Otherwise it highlights the tab and calls
 * onTabSelected, which swaps the body between a search control and a "my groups" control, each
 * built on first use. The hint label opens a dialog to create either a group, which opens the
 * create screen at once, or a league, which first asks the server through LeagueCheckTask while a
 * loading dialog shows.
 */
package com.teltano.loochadroid.college.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.fragment.BaseFragment;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.CampusServerResponse;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.provider.processor.MessageSyncProcessor;
import com.teltano.loochadroid.ui.dialog.ConfirmDialog;
import com.teltano.loochadroid.ui.dialog.LoadingDialog;
import com.teltano.loochadroid.ui.controls.GroupsControls;
import com.teltano.loochadroid.ui.controls.GroupsSearchNewControl;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.SessionManager;
import com.teltano.loochadroid.utils.TaskUtils;

public class ActCampusGroups extends BaseActivity{
    @Override
    protected Fragment createFragment() {
        return new GroupsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base setup on every creation of the activity, including recreation.
        SessionManager.getInstance().loadSession();
        GroupProcessor.getInstance().syncGroups();
    }

    public static class GroupsFragment extends BaseFragment implements GroupsControls.OnSearchGroupListener{

        private View headView;
        private ImageView homeIcon;
        private TextView searchView;
        private TextView meView;
        private TextView hintView;
        private TextView searchHeadView;
        private GroupsControls groupsControl;
        private GroupsSearchNewControl searchControl;
        private ConfirmDialog createDialog;
        /**
         * Latest league check; it is cancelled when a new check starts and when the fragment is
         * destroyed.
         */
        private LeagueCheckTask leagueTask;
        /**
         * Built lazily by getProgressDialog and closed by dismissProgress, which tolerates it
         * never having been built.
         */
        private LoadingDialog progressDialog;

        @Override
        protected View createHeadView() {
            if(headView==null){
                headView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_campus_groups_head_control,null);
                homeIcon = (ImageView)headView.findViewById(R.id.id_campus_friends_head_home);
                meView=(TextView)headView.findViewById(R.id.id_campus_groups_head_me);
                searchView=(TextView)headView.findViewById(R.id.id_campus_groups_head_search);
                hintView=(TextView)headView.findViewById(R.id.id_campus_groups_head_hint);
                searchHeadView=(TextView)headView.findViewById(R.id.id_campus_head_search);
                // A true "back" extra swaps the home icon and its binding for back navigation; a
                // missing or false extra keeps home.
                if(getActivity().getIntent()!=null&&getActivity().getIntent().getBooleanExtra("back", false)){
                    homeIcon.setImageResource(R.drawable.ic_page_head_icon_back);
                    bindBackView(homeIcon);
                }else{
                    homeIcon.setImageResource(R.drawable.ic_page_head_icon_home);
                    bindHomeView(homeIcon);
                }
                // Tapping the hint goes through onHintClicked, which checks login before offering
                // creation.
                hintView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onHintClicked();
                    }
                });
                // The head search label is registered as a tab too, so it shares the highlight and
                // switching logic in onClick.
                setHeadTabs(new View[]{searchView,meView,searchHeadView});
            }
            return headView;
        }

        @Override
        protected boolean onTabSelected(int id, Object tag) {
            // Both body controls are hidden first, so only the one chosen below ends up visible.
            if(groupsControl!=null){
                groupsControl.setVisibility(View.GONE);
            }
            if(searchControl!=null){
                searchControl.setVisibility(View.GONE);
            }
            switch (id){
                case R.id.id_campus_head_search:
                case R.id.id_campus_groups_head_search:
                    // On first creation neither showTabs nor showSearch is called, so the control
                    // starts in whatever mode init leaves it in. Later selections switch it to
                    // tabs for the groups search label and to the search box for the head search
                    // label.
                    if(searchControl==null){
                        searchControl=new GroupsSearchNewControl(getActivity());
                        searchControl.init(getActivity());
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.page_vertival_margin);
                        addBodyView(searchControl, params);
                    }else{
                        if(id==R.id.id_campus_groups_head_search){
                            searchControl.showTabs();
                        }else{
                            searchControl.showSearch();
                        }
                    }
                    searchControl.setVisibility(View.VISIBLE);
                    break;
                case R.id.id_campus_groups_head_me:
                    if(groupsControl ==null){
                        groupsControl =new GroupsControls(getActivity());
                        groupsControl.init(getActivity());
                        groupsControl.setOnSearchGroupListener(this);
                        // onResume is called here because the fragment's onResume only forwards to
                        // a control that already exists.
                        groupsControl.onResume();
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.page_vertival_margin);
                        addBodyView(groupsControl, params);
                    }
                    groupsControl.setVisibility(View.VISIBLE);
                    break;
            }
            // Reports the selection as handled whatever id arrives.
            return true;
        }

        @Override
        public void onClick(View view) {
            int id=view.getId();
            Object tag = view.getTag();
            // A logged-out tap on "me" opens login and returns before any highlight change, so the
            // previous tab stays highlighted and shown.
            if(view.getId()==R.id.id_campus_groups_head_me&&!AccountManager.isLoggedIn()){
               CampusActivityManager.startLoginPage(getActivity());
            }else{
                // Every head tab loses its highlight before the clicked one gets it, so only one
                // tab looks selected at a time.
                if(headTabs!=null){
                    for(int j=0;j<headTabs.length;j++){
                        headTabs[j].setBackgroundResource(R.drawable.transparent_background);
                    }
                }
                view.setBackgroundResource(R.drawable.ic_page_head_icon_selected);
                // Padding is applied after the background so the highlighted label keeps its
                // horizontal padding.
                view.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_head_label), 0, getResources().getDimensionPixelSize(R.dimen.padding_head_label), 0);
                onTabSelected(id,tag);
            }
        }

        private void showCreateDialog(){
            // The dialog is built once and reused on later taps.
            if(createDialog==null){
                createDialog=new ConfirmDialog.Builder(getActivity()).setTitle(R.string.group_create).setItems(new String[]{getString(R.string.group_create)+getString(R.string.group),getString(R.string.group_create)+getString(R.string.league)},new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        // which follows the item order above: 0 is the group entry and 1 is the
                        // league entry.
                        switch (which) {
                            case 0:
                                Intent intent = new Intent(getActivity(), ActCampusGroupCreate.class);
                                // A plain group skips the server check and opens the create screen
                                // with the group verify code.
                                intent.putExtra("league_verify_code", Group.LEAGUE_VERIFY_GROUP);
                                CampusActivityManager.launchIntent(getActivity(), intent);
                                break;
                            case 1:
                                startLeagueCheck();
                                break;
                        }
                    }
                }).create();
            }
            createDialog.show();
        }

        @Override
        public void onDestroy() {
            // The groups control is torn down, any pending league check is cancelled and the
            // loading dialog is closed before the base teardown.
            if(groupsControl!=null){
                groupsControl.onDestroy();
            }
            if(leagueTask!=null){
                leagueTask.cancel(true);
            }
            dismissProgress();
            super.onDestroy();
        }

        @Override
        public void onResume() {
            super.onResume();
            // On return, the groups control is resumed and the search results are refreshed.
            if(groupsControl!=null){
                groupsControl.onResume();
            }
            if(searchControl!=null){
                searchControl.refresh();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if(groupsControl!=null){
                groupsControl.onPause();
            }
        }

        public void onHintClicked(){
            // Logged-out users go to login instead of seeing the creation dialog.
            if(!AccountManager.isLoggedIn()){
                CampusActivityManager.startLoginPage(getActivity());
            }else{
               showCreateDialog();
            }
        }

        /**
         * The result has three states: true when the server status is "0", false for any other
         * status, and null when no response was obtained.
         */
        private class LeagueCheckTask extends TaskUtils.AsyncTaskBase<Void, Void, Boolean> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown before the background work starts and closed in onPostExecute for every
                // outcome.
                getProgressDialog().show();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                CampusServerResponse response=null;
                Boolean ret=null;
                try {
                    response = ((MessageSyncProcessor)MessageSyncProcessor.getInstance()).checkGroupCreate(String.valueOf(3));
                } catch (HttpRequestStatusException e) {
                    if (e.getResponse() instanceof CampusServerResponse) {
                        response = (CampusServerResponse) e.getResponse();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if(response!=null){
                    // The status string is compared with "0"; a null status counts as refusal, not
                    // as a network error.
                    if(String.valueOf(0).equals(response.getStatus())){
                        ret=true;
                    }else{
                        ret=false;
                    }
                }
                return ret;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                dismissProgress();
                if (aBoolean == null) {
                    // A null result covers both a thrown call without a usable response and an
                    // empty reply.
                    Toast.makeText(AppContext.getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT).show();
                } else {
                    if (aBoolean) {
                        // The application context is used, so FLAG_ACTIVITY_NEW_TASK is needed to
                        // start an activity from outside an activity context.
                        Intent intent = new Intent(AppContext.getContext(), ActCampusGroupCreate.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("league_verify_code", Group.LEAGUE_VERIFY_LEAGUE);
                        CampusActivityManager.launchIntent(AppContext.getContext(), intent);
                    } else {
                        // A refusal formats the league label into the limit message.
                        Toast.makeText(AppContext.getContext(), AppContext.getContext().getString(R.string.group_create_fail_league_count, AppContext.getContext().getString(R.string.league)), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        private void startLeagueCheck(){
            // Any earlier check is cancelled first, so only the newest check drives the dialog and
            // the result.
            if (leagueTask != null) {
                leagueTask.cancel(true);
            }
            leagueTask=new LeagueCheckTask();
            leagueTask.execute(2, new Void[0]);
        }

        private void dismissProgress(){
            if(progressDialog!=null&&progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }

        private LoadingDialog getProgressDialog(){
            if(progressDialog==null){
                progressDialog=new LoadingDialog(getActivity());
                // The settings are applied once at creation; later calls return the same dialog.
                progressDialog.setProgressStyle(0);
                progressDialog.setMessageRes(R.string.pull_to_refresh_more_label);
            }
            return progressDialog;
        }

    }
}
