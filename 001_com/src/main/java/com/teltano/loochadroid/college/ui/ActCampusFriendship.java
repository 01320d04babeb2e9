/*
 * Shows recommended students in a fragment whose own head carries a search button. The activity
 * gives the base class no header and supplies RecommendFragment. That fragment builds a
 * FriendsRecommendNewControl as its body and starts a LoadRecommendTask once the activity exists.
 * The task loads recommendations off the UI thread, then fills the control with a non-empty
 * student list, shows a returned string as empty text, or toasts a hint. Destroying the fragment
 * cancels any pending task.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.control.CampusTitledIcondHead;
import com.teltano.loochadroid.college.ui.fragment.BaseFragment;
import com.teltano.loochadroid.model.server.campus.RecommendStudents;
import com.teltano.loochadroid.provider.processor.RecommendProcessor;
import com.teltano.loochadroid.ui.controls.FriendsRecommendNewControl;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.TaskUtils;

public class ActCampusFriendship extends BaseActivity {

    @Override
    protected boolean showHeader() {
        return false;
    }

    @Override
    protected Fragment createFragment() {
        return new RecommendFragment();
    }

    public static class RecommendFragment extends BaseFragment implements View.OnClickListener {
        private CampusTitledIcondHead headView;
        private FriendsRecommendNewControl recommendControl;
        /**
         * Holds the current load; cancelLoading clears it so a new load does not overlap an old
         * one.
         */
        private LoadRecommendTask loadTask;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Loading starts here rather than in onResume, so returning to the page does not
            // reload the list.
            loadRecommendations();
        }

        @Override
        protected void initBodyView() {
            // The control is created and added once; later calls only make it visible again.
            if (recommendControl == null) {
                recommendControl = new FriendsRecommendNewControl(getActivity());
                recommendControl.init(getActivity());
                addBodyView(recommendControl);
            }
            recommendControl.setVisibility(View.VISIBLE);
        }

        @Override
        protected View createHeadView() {
            if (headView == null) {
                headView = new CampusTitledIcondHead(getActivity());
                headView.initView();
                headView.setTitle(R.string.campus_search);
                headView.getRightHeadIcon().setVisibility(View.GONE);
                headView.getRightHeadIconText().setVisibility(View.VISIBLE);
                // The right side shows a text button with a search icon in place of the icon-only
                // button, placed with fixed margins at the right edge.
                headView.getRightHeadIconText().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_campus_find_friend_search_head), null, null, null);
                headView.getRightHeadIconText().setText(R.string.campus_search_for);
                headView.getRightHeadIconText().setBackgroundResource(R.drawable.bg_page_head_icon);
                headView.getRightHeadIconText().setPadding(5, 5, 5, 5);
                headView.getRightHeadIconText().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                // WRAP_CONTENT is taken from LinearLayout.LayoutParams but is the same ViewGroup
                // constant, so it works with RelativeLayout params.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.rightMargin = 10;
                params.topMargin = 10;
                headView.getRightHeadIconText().setLayoutParams(params);
                headView.getRightHeadIconText().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the same page code 7 as the search entry on the add-friends page.
                        LoochaNavigation.openCampusPage(getActivity(), 7, "");
                    }
                });
                Intent intent = getActivity().getIntent();
                // With no back extra the default is true, so only an explicit false turns the icon
                // into a home button.
                if (intent.getBooleanExtra("back", true)) {
                    headView.getHeadHomeView().setImageResource(R.drawable.ic_page_head_icon_back);
                    setBackButton(headView.getHeadHomeView());
                } else {
                    headView.getHeadHomeView().setImageResource(R.drawable.ic_page_head_icon_home);
                    setHomeButton(headView.getHeadHomeView());
                }
            }
            return headView;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Stops any load still running and forgets it before the control is dropped.
            cancelLoading();
            if (recommendControl != null) {
                // init() without a context takes the adapter off the list and drops it.
                recommendControl.init();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        private void loadRecommendations() {
            // Any earlier task is cancelled first, so at most one load is in flight.
            cancelLoading();
            loadTask = new LoadRecommendTask();
            loadTask.execute(2, new Void[0]);
        }

        private void cancelLoading() {
            // cancel(true) may interrupt the worker thread; loadTask is cleared in every case.
            if (loadTask != null && !loadTask.isCancelled()) {
                loadTask.cancel(true);
            }
            loadTask = null;
        }

        private class LoadRecommendTask extends TaskUtils.AsyncTaskBase<Void, Void, Object> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Void... params) {
                return RecommendProcessor.getInstance().loadRecommendStudents();
            }

            @Override
            protected void onPostExecute(Object data) {
                super.onPostExecute(data);
                // Example: a RecommendStudents holding three students fills the list. One with an
                // empty or null list falls past both checks and ends at the toast, as do null and
                // any other type.
                if (data != null && recommendControl != null) {
                    if (data instanceof RecommendStudents
                            && ((RecommendStudents) data).getStudents() != null && !((RecommendStudents) data).getStudents().isEmpty()) {
                        recommendControl.setList(((RecommendStudents) data).getStudents());
                        return;
                    }
                    // A String result becomes the control's empty-state text.
                    if (data instanceof String) {
                        recommendControl.setEmptyText(data.toString(), null);
                        return;
                    }
                }
                // Every case not handled above ends here with the same short hint toast.
                Toast.makeText(AppContext.getContext(), AppContext.getContext().getResources().getText(R.string.str_campus_perfect_info), Toast.LENGTH_SHORT).show();
            }

        }

    }
}
