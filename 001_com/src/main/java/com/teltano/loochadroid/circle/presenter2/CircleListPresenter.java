/*
 * Builds the circle home screen for one school, identified by school_server_id from the launching
 * intent. initUIData starts five loads. A CursorLoader on schoolCommunityUri feeds
 * showSelfCircles, UnreadCountLoader calls fetchCommunityPage, and CircleListLoader fetches page
 * "0" of circles together with the admin user. RecommendSchoolLoader fetches recommended schools,
 * and NoticeCountLoader counts unread notices in the local database. Content observers on
 * noticeUri and noticeReplyUri re-run the notice count or the two community fetches. These
 * observers stay registered until onDestroy. adminUser, set from the circle list response, decides
 * what the connect-manager button opens. onActivityResult resumes the create and apply flows after
 * the gift activity returns.
 */
package com.teltano.loochadroid.circle.presenter2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.circle.ActApplyMaster;
import com.teltano.loochadroid.circle.ActCircleChat;
import com.teltano.loochadroid.circle.ActCircleDetailPre;
import com.teltano.loochadroid.circle.ActCircleMain;
import com.teltano.loochadroid.circle.ActCircleNotices;
import com.teltano.loochadroid.circle.ActCreateCircle;
import com.teltano.loochadroid.circle.ActMyTask;
import com.teltano.loochadroid.circle.ActSchoolManage;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.cache.CircleCommunity;
import com.teltano.loochadroid.circle.presenter.CircleListContract;
import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.api.CommunityMemberApi;
import com.teltano.loochadroid.circle.common.CommunityUris;
import com.teltano.loochadroid.circle.view.CircleListView;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.RecommendSchool;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * Load self circle list: CircleListLoader
 * Load recommend school: RecommendSchoolLoader
 * Get manager information: onCircleListLoaded, in CircleListLoader response
 */
public class CircleListPresenter extends ListDataPresenter<CircleListView> implements CircleListContract<CircleListView> {

    /**
     * Read once from the intent and passed in every loader bundle and every launched activity.
     */
    String schoolServerId;
    /**
     * Holds the second half of the last successful circle list response and may be null. onClick
     * uses it to pick between the manage screen and the admin's profile.
     */
    UserEntity adminUser;

    String pageName;


    @Override
    public void initUIData() {
        super.initUIData();
        Intent data = getContext().getIntent();
        if (data != null) {
            schoolServerId = data.getStringExtra("school_server_id");
            pageName = data.getStringExtra("page_name");
        }
        // Without a school id the activity is asked to finish. With one, a non-empty page_name
        // replaces the title.
        if(TextUtils.isEmpty(schoolServerId)){
            getContext().finish();
        } else if (!TextUtils.isEmpty(pageName))
            getView().showTitle(pageName);

        getView().dismissDataLoadingView();
        // One bundle is shared by all four loaders. page_index is added only after the first two
        // have been started, and only CircleListLoader reads it.
        Bundle bundle = new Bundle();
        bundle.putString("school_server_id", schoolServerId);
        restartLoader(R.id.id_circle_list_self_cursor, bundle, loaderCallbacks);
        restartLoader(R.id.id_circle_list_self, bundle, new UnreadCountLoader(getContext(), this));
        bundle.putString("page_index", "0");
        // Page "0" is the first page. onCircleListLoaded passes false as the second argument of
        // showCircles only for it.
        restartLoader(R.id.id_circle_list_school, bundle, new CircleListLoader(getContext(), this));
        restartLoader(R.id.id_station_list, bundle, new RecommendSchoolLoader(getContext(), this));
        // Observers are registered after the loaders start, and onContentChange handles each of
        // them.
        registerContentObserver(CommunityUris.noticeUri);
        registerContentObserver(CommunityUris.noticeReplyUri);
        loadNoticeCount();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_connect_mgr) {
            // While adminUser is null, for example before the circle list arrives, the button does
            // nothing.
            if (adminUser != null) {
                if (TextUtils.equals(adminUser.id, LoochaCookie.getLoochaUserId())) {
                    StatisticsAgentUtil.onEvent(getContext(),"E_35_1_5");
                    Intent intent = new Intent(getContext(), ActSchoolManage.class);
                    intent.putExtra("school_server_id", schoolServerId);
                    getContext().startActivity(intent);
                } else {
                    StatisticsAgentUtil.onEvent(getContext(),"E_35_1_6");
                    Intent intent = new Intent();
                    intent.setClass(getContext(),AppDelegate.getInstance().getWebActivity());
                    intent.putExtra("cache_user",
                            new CacheUser(adminUser.id, adminUser.name, adminUser.avatar));
                    getContext().startActivity(intent);
                }
            }
        } else if (view.getId() == R.id.id_circle_create) {
            // Verify states 1 and 2 go straight to creating a circle. Any other state opens the
            // gift activity with request code 87, and onActivityResult continues to
            // ActCreateCircle when it returns RESULT_OK.
            int iAuthentication = LoochaCookie.getVerifyState();
            if (iAuthentication == 2
                    || iAuthentication == 1) {
                StatisticsAgentUtil.onEvent(getContext(),"E_35_1_8");
                Intent intent = new Intent(getContext(), ActCreateCircle.class);
                intent.putExtra("school_server_id", schoolServerId);
                getContext().startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), AppDelegate.getInstance().getGiftActivity());
                ((Activity) getContext()).startActivityForResult(intent, 87);
            }
        } else if (view.getId() == R.id.id_my_task || view.getId() == R.id.id_my_task_2) {
            StatisticsAgentUtil.onEvent(getContext(),"E_35_1_9");
            Intent intent = new Intent(getContext(), ActMyTask.class);
            intent.putExtra("school_server_id", schoolServerId);
            getContext().startActivity(intent);
        } else if (view.getId() == R.id.id_apply_manager) {
            // Same gate as circle creation, but with request code 86, which onActivityResult turns
            // into ActApplyMaster.
            int iAuthentication = LoochaCookie.getVerifyState();
            if (iAuthentication == 2
                    || iAuthentication == 1) {
                StatisticsAgentUtil.onEvent(getContext(),"E_35_1_7");
                Intent intent = new Intent(getContext(), ActApplyMaster.class);
                intent.putExtra("school_server_id", schoolServerId);
                getContext().startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), AppDelegate.getInstance().getGiftActivity());
                ((Activity) getContext()).startActivityForResult(intent, 86);
            }
        } else if (view.getId() == R.id.id_self_area) {
            StatisticsAgentUtil.onEvent(getContext(),"E_35_1_2");
            // The row view carries its community id, name and cached CircleCommunity as tags, set
            // elsewhere under these keys.
            String community_id = (String) view.getTag(R.id.id_key);
            String community_name = (String) view.getTag(R.id.id_name);
            CircleCommunity community = (CircleCommunity) view.getTag(R.id.cache_element);
            Intent intent = new Intent(getContext(), ActCircleChat.class);
            intent.putExtra("community_id", community_id);
            intent.putExtra("community_name", community_name);
            final int lastFloor = ConvertUtil.stringToInt(community.lastFloor);
            int readFloor = ConvertUtil.stringToInt(community.readFloor);
            // Floors are compared as integers. For example, lastFloor "12" and readFloor "9" add
            // unread_count 3, mark the row read in the view, and send setReadFloor with "12". When
            // nothing is unread, no count is sent and the server is not called.
            if (lastFloor > readFloor) {
                intent.putExtra("unread_count", lastFloor - readFloor);
                getView().markAsRead(community);
                ProcessorFactory.getProcessor(CommunityMemberApi.class).setReadFloor(community.communityId, community.lastFloor);
            }
            getContext().startActivity(intent);
        } else if (view.getId() == R.id.id_school_area) {
            StatisticsAgentUtil.onEvent(getContext(),"E_35_1_3");
            String community_id = (String) view.getTag(R.id.id_school_job);
            Intent intent = new Intent(getContext(), ActCircleDetailPre.class);
            intent.putExtra("community_id", community_id);
            getContext().startActivity(intent);
        } else if (view.getId() == R.id.id_recommend_area) {
            StatisticsAgentUtil.onEvent(getContext(),"E_35_1_4");
            String schoolId = (String) view.getTag(R.id.id_content);
            String title = (String) view.getTag(R.id.id_content_title);
            Intent intent = new Intent(getContext(), ActCircleMain.class);
            intent.putExtra("school_server_id", schoolId);
            intent.putExtra("page_name", title);
            getContext().startActivity(intent);
        }
    }

    @Override
    protected void onContentChange(Uri uri) {
        super.onContentChange(uri);
        // Uris are compared by reference, so a branch matches only when the Uri passed back is the
        // same object registered in initUIData.
        if (uri == CommunityUris.noticeUri) {
            loadNoticeCount();
        } else if (uri == CommunityUris.noticeReplyUri) {
            Bundle bundle = new Bundle();
            bundle.putString("school_server_id", schoolServerId);
            restartLoader(R.id.id_circle_list_self, bundle, new UnreadCountLoader(getContext(), this));
            bundle.putString("page_index", "0");
            restartLoader(R.id.id_circle_list_school, bundle, new CircleListLoader(getContext(), this));
        }
    }

    private void loadNoticeCount() {
        // Uses a null bundle because the query takes no arguments.
        restartLoader(R.id.id_query_notice_count, null, new NoticeCountLoader(getContext(), CircleListPresenter.this));
    }


    static class NoticeCountLoader extends PresenterDataLoader {

        public NoticeCountLoader(Context context, CircleListPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Cursor loadInBackground() {
            return queryNoticeCount();
        }

        // Queries the circle notices that have not been read yet
        public Cursor queryNoticeCount() {
            SQLiteDatabase db = DatabaseHelper2.getInstance()
                    .getReadableDatabase();
            // Returns an open cursor. updateNoticeCount is its only consumer and closes it.
            return db.rawQuery("SELECT * FROM _circle_notice where _read <> 'true'", null);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverNoticeCount((Loader<Cursor>)loader,(Cursor)data);
        }

        public void deliverNoticeCount(Loader<Cursor> loader, Cursor data) {
            if (getPresenter() != null) {
                ((CircleListPresenter) getPresenter()).updateNoticeCount(loader, data);
            }
        }
    }

    /**
     * The count goes to the badge text: 5 shows "5", 150 shows str_notice_count, and 0 shows an
     * empty string, which clears it. A null cursor leaves the badge as it is.
     */
    private void updateNoticeCount(Loader<Cursor> loader, Cursor data) {
        destroyLoader(loader.getId());
        if (data != null) {
            int count = data.getCount();
            if (count > 0) {
                if (count < 100) {
                    getView().showNoticeCount(String.valueOf(count));
                } else {
                    getView().showNoticeCount(getContext().getString(R.string.str_notice_count));
                }
            } else {
                getView().showNoticeCount("");
            }
            // Closed here because the loader is already destroyed and nothing else releases this
            // cursor.
            data.close();
        }
    }

    static class CircleListLoader extends HTTPDataLoader {

        /**
         * Stored during the background load so that onLoadFinished can tell the presenter which
         * page the result belongs to.
         */
        String pageIndex;

        public CircleListLoader(Context context, CircleListPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchCircleList();
        }

        public Pair<List<CircleCommunity>, UserEntity> fetchCircleList() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundleArgs = getBundleArgs();
            String schoolServerId = bundleArgs.getString("school_server_id");
            pageIndex = bundleArgs.getString("page_index");
            return ProcessorFactory.getProcessor(CommunityMemberApi.class)
                    .getUserPage(pageIndex, schoolServerId, 2);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper result) {
            super.onLoadFinished(loader, result);
            ((CircleListPresenter) getPresenter()).onCircleListLoaded((Loader<EntityWrapper<Pair<List<CircleCommunity>, UserEntity>>>) loader,
                    (EntityWrapper<Pair<List<CircleCommunity>, UserEntity>>) result,
                    pageIndex);
        }
    }

    private void onCircleListLoaded(Loader<EntityWrapper<Pair<List<CircleCommunity>, UserEntity>>> loader,
                                    EntityWrapper<Pair<List<CircleCommunity>, UserEntity>> result,
                                    String pageIndex) {
        // Only status "0" with an entity updates the list and the admin user. 84208 sets the admin
        // state to false, and any other code changes nothing.
        destroyLoader(loader.getId());
        if (result != null) {
            if (TextUtils.equals(result.getStatusCode(), String.valueOf(0))) {
                Pair<List<CircleCommunity>, UserEntity> info = result.getEntity();
                if (info != null) {
                    List<CircleCommunity> infoList = result.getEntity().first;
                    if (infoList != null) {
                        getView().showCircles(infoList, !TextUtils.equals(pageIndex, "0"));
                    }
                    // Stored even when null; showAdminState(true, …) receives whatever arrived.
                    adminUser = result.getEntity().second;
                    getView().showAdminState(true, adminUser);
                }
            } else  if (TextUtils.equals(result.getStatusCode(), String.valueOf(84208))) {
                getView().showAdminState(false, null);
            }
        }
    }

    static class RecommendSchoolLoader extends HTTPDataLoader {

        public RecommendSchoolLoader(Context context, CircleListPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchRecommendSchools();
        }

        /**
         * Always requests page "0" of recommendations for this school.
         */
        public List<RecommendSchool> fetchRecommendSchools() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String serverId = bundle.getString("school_server_id");
            return ProcessorFactory.getProcessor(CircleServerApi.class)
                    .getRecommendSchools("0", serverId);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper result) {
            super.onLoadFinished(loader, result);
            ((CircleListPresenter) getPresenter()).onRecommendLoaded((Loader<EntityWrapper<List<RecommendSchool>>>) loader,
                    (EntityWrapper<List<RecommendSchool>>) result);
        }
    }

    private void onRecommendLoaded(Loader<EntityWrapper<List<RecommendSchool>>> loader, EntityWrapper<List<RecommendSchool>> result) {
        destroyLoader(loader.getId());
        // A failed status, a null list or an empty list leaves the recommendation section
        // untouched. The false flag is always passed.
        if (result != null && TextUtils.equals(result.getStatusCode(), String.valueOf(0))) {
            List<RecommendSchool> infoList = result.getEntity();
            if (infoList != null && !infoList.isEmpty()) {
                getView().showRecommendSchools(infoList, false);
            }
        }
    }

    static class UnreadCountLoader extends HTTPDataLoader {

        public UnreadCountLoader(Context context, CircleListPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchUnreadCount();
        }

        /**
         * Runs at startup and again on each noticeReplyUri change.
         */
        public Integer fetchUnreadCount() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundleArgs = getBundleArgs();
            String schoolServerId = bundleArgs.getString("school_server_id");
            return ProcessorFactory.getProcessor(CommunityMemberApi.class).fetchCommunityPage(schoolServerId);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper result) {
            // The count itself is not used here; the loader only triggers fetchCommunityPage and is then
            // discarded.
            super.onLoadFinished(loader, result);
            ((CircleListPresenter) getPresenter()).destroyLoader(loader.getId());
        }
    }

    @Override
    public void onDestroy() {
        // Observers are removed before the base teardown so that later content changes no longer
        // reach this presenter.
        unregisterAllContentObservers();
        super.onDestroy();
    }

    @Override
    public void openNotices() {
        StatisticsAgentUtil.onEvent(getContext(),"E_35_1_1");
        Intent i = new Intent(getContext(), ActCircleNotices.class);
        getContext().startActivity(i);
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return null;
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> ret) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return continues. Request codes 86 and 87 match the gift activity
        // launches in onClick.
        if(resultCode==Activity.RESULT_OK) {
            if(requestCode == 86) {
                Intent intent = new Intent(getContext(), ActApplyMaster.class);
                intent.putExtra("school_server_id", schoolServerId);
                getContext().startActivity(intent);
            }
            else if (requestCode == 87) {
                Intent intent = new Intent(getContext(), ActCreateCircle.class);
                intent.putExtra("school_server_id", schoolServerId);
                getContext().startActivity(intent);
            }
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        // The bundle args are ignored, and the selection matches every row of schoolCommunityUri.
        // Like the ApplyPresenter cursor load, this loader is not destroyed in its callback.
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(CommunityUris.schoolCommunityUri);
            loader.setSelection(" 1=1 ");
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onCommunityCursorLoaded(loader,data);
        }
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    private void onCommunityCursorLoaded( Loader<Cursor> loader, Cursor data) {
        // A null or empty cursor still yields an empty list, passed to showSelfCircles: the circles
        // the user is in (/self, which fetchCommunityPage stores) are "my circles", and none empties them.
        List<CircleCommunity> infoList = new ArrayList<>();
        if (data != null && data.moveToFirst()) {
            do {
                CircleCommunity communityInfo = new CircleCommunity();
                communityInfo.fromCursor(data);
                infoList.add(communityInfo);
            } while (data.moveToNext());
        }
        // Rows are converted in cursor order, one CircleCommunity per row, and the list is always
        // shown with false.
        getView().showSelfCircles(infoList, false);
    }
}
