/*
 * Picks one recommendation type at random for a discovery card, loads one candidate for it and
 * sends the result to the view. pickRecommendType builds the list of allowed type codes and picks
 * one. After a delay on the main-thread handler, it either shows the anonymous entry or calls
 * dispatchQuery. dispatchQuery starts one of the HTTPDataLoader subclasses through restartLoader.
 * Each loader's onLoadFinished calls a matching handle*Result method, which destroys the loader,
 * fills currentRecommend from the first item and calls setDatas or onRecommendFailed with the type
 * code. openRecommend later routes on currentRecommend.index, while location, the cached lovers
 * list and loverIndex persist across picks.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.UserProfileLauncher;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActAnonymousMain;
import com.teltano.loochadroid.campuscloud.appui.ActFallInLove;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.mvp.service.NearbyUserService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IMemeRecommendPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.MemeRecommendView;
import com.teltano.loochadroid.campuscloud.ui.adapter.SearchFriendCommonAdapter;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.FirstSightLover;
import com.teltano.loochadroid.model.server.FirstSightLovers;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.model.server.campus.GroupRecommend;
import com.teltano.loochadroid.model.server.campus.GroupRecommends;
import com.teltano.loochadroid.model.server.campus.MemeRecommend;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.loochadroid.provider.processor.FirstSightLoverProcessor;
import com.teltano.loochadroid.provider.processor.MessageSyncProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.adapter.GroupOpener;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.LogUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.loochadroid.utils.ads.LocationHelper;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The class is a LocationHelper listener: requestLocation registers it, and onLocationError and
 * onDestroy unregister it.
 */
public class MemeRecommendPresenter<V extends MemeRecommendView> extends BasePresenter2<MemeRecommendView> implements IMemeRecommendPresenter<MemeRecommendView>, LocationHelper.LocationCallback {
    /*发现页推荐数据结构*/
    private MemeRecommend currentRecommend;
    /*猜一猜请求到的数据*/
    private FirstSightLovers lovers = null;
    /**
     * Written only by setSecondListener. It is read by hasLocation, startNearbyQuery and, from the
     * loader's background work, FirstSightLoverLoader.
     */
    private LocationInfo location = null;
    /**
     * Overwritten by every getGenderCode call. startNearbyQuery uses a local of the same name, not
     * this field.
     */
    private int genderCode = 0;
    /*大于6小时*/
    private boolean needsRefresh = false;
    /**
     * Starts at 0, so the first onResume always counts as more than six hours since the last
     * refresh.
     */
    private long lastRefreshTime = 0;
    /*取值范围 -2,-1,0..*/
    private int loverIndex = -1;
    /**
     * Set by loadFellowVillagerRecommend. It is true when the profile's birth city id is not
     * positive, in which case no fellow-villager request is started.
     */
    boolean birthCityMissing = false;
    /**
     * Candidate type codes, rebuilt from scratch on every pickRecommendType call.
     */
    List<Integer> queryTypes = new ArrayList<Integer>();
    Random random = new Random();

    /**
     * Location callback from LocationHelper. A fix is stored only while no location exists yet or
     * a six-hour refresh is pending, and a null fix is ignored. Storing a fix does not start a
     * nearby query; it only lets the next hasLocation check pass.
     */
    @Override
    public void setSecondListener(LocationInfo currentLocation) {
        if (location == null || needsRefresh) {
            if (currentLocation != null) {
                // needsRefresh is cleared only when a real fix arrives. After a refresh the first
                // fix replaces the old location, and later fixes are ignored until the next
                // six-hour window.
                if (needsRefresh)
                    needsRefresh = false;
                location = currentLocation;
            }
        }
    }

    /**
     * The stored location is left as it was. If it was null, hasLocation stays false and the next
     * pickRecommendType asks for a location again.
     */
    @Override
    public void onLocationError(int error) {
        LocationHelper.getInstance().stop();
        LocationHelper.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        long currentTime = System.currentTimeMillis();
        // 1000*60*60*6 = 21,600,000 ms (six hours), which fits in an int. For example, a resume 7
        // hours after the last refresh marks a refresh and requests a new fix.
        if (currentTime - lastRefreshTime > 1000 * 60 * 60 * 6) {
            lastRefreshTime = currentTime;
            needsRefresh = true;
            requestLocation();
        }
    }

    //加载附近人
    void handleNearbyResult(Loader<EntityWrapper<List<UserNearBy>>> loader, EntityWrapper<List<UserNearBy>> data) {
        // The loader is destroyed first so the same id can be restarted by the next pick. Only the
        // first nearby user is shown.
        destroyLoader(loader.getId());
        if (data.getEntity() != null && !data.getEntity().isEmpty()) {
            UserNearBy userNearBy = data.getEntity().get(0);
            currentRecommend = new MemeRecommend();
            currentRecommend.id = userNearBy.getId();
            currentRecommend.name = userNearBy.name;
            currentRecommend.avatar = userNearBy.avatar;
            if (TextUtils.isEmpty(userNearBy.school_name)) {
                currentRecommend.school = getContext().getString(R.string.str_unwrite_school);
            } else {
                currentRecommend.school = userNearBy.school_name;
            }
            currentRecommend.tag = getContext().getString(R.string.nearby_person);
            // The distance arrives as a string; it is converted to a double and then formatted by
            // the adapter's distance formatter.
            currentRecommend.des = SearchFriendCommonAdapter.formatDistance(ConvertUtil.stringToDouble(userNearBy.distance));
            // Index 2 makes openRecommend open the user profile with mode 0.
            currentRecommend.index = 2;
            getView().setDatas(currentRecommend);
        } else {
            // The type code 2 tells the view which recommendation failed.
            getView().onRecommendFailed(2, null);
        }
    }

    /**
     * 加载附近人
     */
    public void loadNearby() {
        // Without a valid location, only a location request is made, and no nearby query follows
        // from this call. setSecondListener stores the fix, and a later pick can then use it.
        if (hasLocation()) {
            startNearbyQuery(location);
        } else {
            requestLocation();
        }
    }

    private void startNearbyQuery(LocationInfo location) {
        Bundle args = new Bundle();
        // Sends the code of the opposite gender to the user's own gender (see getGenderCode).
        int genderCode = getGenderCode();
        args.putInt("key_sex", genderCode);
        args.putDouble("key_lat", location.latitude);
        args.putDouble("key_lon", location.longitude);
        // These bundle keys must match the ones read in NearbyUserLoader.queryNearbyUsers.
        restartLoader(R.id.id_nearby, args, new NearbyUserLoader(getContext(), this));
    }

    public boolean hasLocation() {
        // A location counts only if it is non-null and CampusMapPresenter accepts its latitude and
        // longitude.
        return location != null && CampusMapPresenter.isValidLatLng(location.latitude, location.longitude);
    }

    private void requestLocation() {
        LocationHelper.getInstance().addListener(this);
        LocationHelper.getInstance().locateSaving();
    }

    /**
     * Maps the user's own gender to the code to search for: 2 gives 1, 1 gives 2, and anything
     * else or a missing profile gives 0. For example, a profile with gender 1 queries code 2.
     */
    private int getGenderCode() {
        CacheStudent cacheStudent = CampusSettings.getSelfProfile();
        if (cacheStudent == null) {
            genderCode = 0;
        } else {
            switch (cacheStudent.gender) {
                case 2:
                    genderCode = 1;
                    break;
                case 1:
                    genderCode = 2;
                    break;
                default:
                    genderCode = 0;
                    break;
            }
        }
        return genderCode;
    }

    /**
     * Static, so it holds no implicit reference to the presenter; it reaches the presenter only
     * through the base class's getPresenter.
     */
    static class NearbyUserLoader extends HTTPDataLoader<List<UserNearBy>, IPresenter> {
        public NearbyUserLoader(Context context, MemeRecommendPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public List<UserNearBy> doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return queryNearbyUsers();
        }

        public List<UserNearBy> queryNearbyUsers() throws ConnectException, HttpException, HttpRequestStatusException {
            int sx = getBundleArgs().getInt("key_sex");
            double lat = getBundleArgs().getDouble("key_lat");
            double lon = getBundleArgs().getDouble("key_lon");
            // The service takes longitude before latitude, the reverse of the order stored in the
            // bundle.
            return ProcessorFactory.getProcessor(NearbyUserService.class).findNearbyUsers(sx, lon, lat);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<List<UserNearBy>>> loader, EntityWrapper<List<UserNearBy>> data) {
            super.onLoadFinished(loader, data);
            // The presenter is checked for null before the result is handed back.
            if (getPresenter() != null) {
                ((MemeRecommendPresenter) getPresenter()).handleNearbyResult(loader, data);
            }
        }
    }


    /**
     * Takes no bundle arguments; the query is fixed.
     */
    static class GroupRecommendLoader extends HTTPDataLoader<GroupRecommends, IPresenter> {
        public GroupRecommendLoader(Context context, MemeRecommendPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public GroupRecommends doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return queryGroups();
        }

        public GroupRecommends queryGroups() throws ConnectException, HttpException, HttpRequestStatusException {
            return ProcessorFactory.getProcessor(MessageSyncProcessor.class).getGroupRecommends(1);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<GroupRecommends>> loader, EntityWrapper<GroupRecommends> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                ((MemeRecommendPresenter) getPresenter()).handleGroupResult(loader, data);
            }
        }
    }

    /**
     * 热门群组
     */
    private void handleGroupResult(Loader<EntityWrapper<GroupRecommends>> loader, EntityWrapper<GroupRecommends> data) {
        // Shows a group only when the status code is "0" and the groups list is non-empty;
        // otherwise it reports failure code 3.
        destroyLoader(loader.getId());
        GroupRecommends entity = data.getEntity();
        if (TextUtils.equals(data.getStatusCode(), "0") && entity != null && entity.groups != null && !entity.groups.isEmpty()) {
            GroupRecommend groupRecommend = entity.groups.get(0);
            currentRecommend = new MemeRecommend();
            currentRecommend.id = groupRecommend.getId();
            currentRecommend.name = groupRecommend.name;
            currentRecommend.avatar = groupRecommend.logo;
            if (TextUtils.isEmpty(groupRecommend.desc)) {
                // The card's school slot holds the group description here, with a hint string when
                // the description is empty. The member count goes into des.
                currentRecommend.school = getContext().getString(R.string.group_group_description_hint);
            } else {
                currentRecommend.school = groupRecommend.desc;
            }
            currentRecommend.des = groupRecommend.mCount;
            currentRecommend.tag = getContext().getString(R.string.new_group_hot);
            // Index 3 makes openRecommend open the group through openSearchResult.
            currentRecommend.index = 3;
            getView().setDatas(currentRecommend);
        } else {
            getView().onRecommendFailed(3, null);
        }
    }

    public void loadHotGroups() {
        restartLoader(R.id.id_hot, null, new GroupRecommendLoader(getContext(), this));
    }

    /**
     * Logs a statistics event, then opens the group with the given id.
     */
    public void openSearchResult(String recommendId) {
        StatisticsAgentUtil.onEvent(getContext(), "E_15_8_2");
        GroupOpener.openGroupById(getContext(), recommendId);

    }

    /*同校推荐*/
    private void loadCoeducationalRecommend() {
        // Uses the same opposite-gender mapping as getGenderCode, but sends it as a string and
        // reads the profile without a null check.
        Bundle args = new Bundle();
        int gender = CampusSettings.getSelfProfile().gender;
        String schoolId = CampusSettings.getSelfProfile().school_group_id;
        switch (gender) {
            default:
                gender = 0;
                break;
            case 1:
                gender = 2;
                break;
            case 2:
                gender = 1;
                break;
        }
        args.putString("gender", String.valueOf(gender));
        args.putString("school", schoolId);
        // Type 4 tells RecommendStudentLoader to run the same-school query.
        restartLoader(R.id.id_get_coeducational, args, new RecommendStudentLoader(getContext(), this, 4));
    }

    /*同乡推荐*/
    private void loadFellowVillagerRecommend() {
        Bundle args = new Bundle();
        int gender = CampusSettings.getSelfProfile().gender;
        // Building the id with String.valueOf never yields an empty string, so in practice the `<=
        // 0` test below decides the branch.
        String ceityId = String.valueOf(CampusSettings.getSelfProfile().getBirth_city_id());
        switch (gender) {
            default:
                gender = 0;
                break;
            case 1:
                gender = 2;
                break;
            case 2:
                gender = 1;
                break;
        }
        args.putString("gender", String.valueOf(gender));
        // For example, a birth city id of 0 sets birthCityMissing and starts no loader, so neither
        // setDatas nor onRecommendFailed follows for this pick.
        if (TextUtils.isEmpty(ceityId) || ConvertUtil.stringToInt(ceityId) <= 0) {
            birthCityMissing = true;
        } else {
            birthCityMissing = false;
            args.putString("birth", ceityId);
            restartLoader(R.id.id_get_fellow_villager, args, new RecommendStudentLoader(getContext(), this, 5));
        }
    }

    /**
     * Results are collected into the students list, not returned, because the loaded type is Void.
     * onLoadFinished passes the list to the presenter. Both methods are synchronized on the
     * loader, so the callback does not read the list while a query is filling it.
     */
    static class RecommendStudentLoader extends HTTPDataLoader<Void, IPresenter> {
        private ArrayList<RecommendStudent> students = new ArrayList<>();
        int recommendType;

        public RecommendStudentLoader(Context context, MemeRecommendPresenter presenter, int type) {
            super(context, presenter);
            this.recommendType = type;
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return queryStudents();
        }

        public synchronized Void queryStudents() throws ConnectException, HttpException, HttpRequestStatusException {
            String gender = getBundleArgs().getString("gender");
            // Cleared before each query so that only this run's students are handed to the
            // presenter.
            students.clear();
            // Type 4 passes the school id and type 5 passes the birth city id, each with its own
            // numeric mode argument. Any other type leaves the list empty.
            if (recommendType == 4) {
                String school = getBundleArgs().getString("school");
                ProcessorFactory.getProcessor(StudentService.class).submitRecommendStudents(students, "0", 2, gender, school, null, null, null, null, null, getContext().getString(R.string.cs_search), null, null, null, null, 1);
            } else if (recommendType == 5) {
                String birth = getBundleArgs().getString("birth");
                ProcessorFactory.getProcessor(StudentService.class).submitRecommendStudents(students, "0", 3, gender, null, null, null, null, null, null, getContext().getString(R.string.cs_search), null, null, birth, null, 1);
            }
            return null;
        }

        @Override
        public synchronized void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
            super.onLoadFinished(loader, data);
            ((MemeRecommendPresenter) getPresenter()).handleStudentResult(loader, data, students, recommendType);
        }
    }

    /**
     * When data is null, nothing is reported to the view. Otherwise it shows the first student
     * when the status code is "0", and reports recommendType as failed in every other case.
     */
    private void handleStudentResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data, ArrayList<RecommendStudent> students, int recommendType) {
        destroyLoader(loader.getId());
        if (data != null) {
            if (TextUtils.equals(data.getStatusCode(), "0") && !students.isEmpty()) {
                RecommendStudent recommendStudent = students.get(0);
                currentRecommend = new MemeRecommend();
                currentRecommend.id = recommendStudent.getId();
                currentRecommend.name = recommendStudent.name;
                currentRecommend.avatar = recommendStudent.avatar;
                if (TextUtils.isEmpty(recommendStudent.school_name)) {
                    currentRecommend.school = getContext().getString(R.string.str_unwrite_school);
                } else {
                    currentRecommend.school = recommendStudent.school_name;
                }
                if (recommendType == 5) {
                    currentRecommend.tag = getContext().getString(R.string.str_meme_recommend_same_home);
                    CacheStudent cacheStudent = CampusSettings.getSelfProfile();
                    // For same-hometown cards, des shows the user's own birth province and city,
                    // not the recommended student's.
                    currentRecommend.des = cacheStudent.birth_province + cacheStudent.birth_city;
                } else {
                    currentRecommend.tag = getContext().getString(R.string.str_meme_recommend_same_classmate);
                }
                // The type becomes the index, so openRecommend opens the profile with mode 1 for 4
                // and mode 2 for 5.
                currentRecommend.index = recommendType;
                getView().setDatas(currentRecommend);
            } else {
                getView().onRecommendFailed(recommendType, null);
            }
        }

    }

    static class FirstSightLoverLoader extends HTTPDataLoader<FirstSightLovers, IPresenter> {
        public FirstSightLoverLoader(Context context, MemeRecommendPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public FirstSightLovers doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadLovers();
        }

        public FirstSightLovers loadLovers() throws ConnectException, HttpException, HttpRequestStatusException {
            // With no location, "0" is sent for both coordinates.
            String lon = "0", lat = "0";
            if (((MemeRecommendPresenter) getPresenter()).location != null) {
                lon = String.valueOf(((MemeRecommendPresenter) getPresenter()).location.longitude);
                lat = String.valueOf(((MemeRecommendPresenter) getPresenter()).location.latitude);
            }
            // The presenter's loverIndex is passed as the paging position for the next page.
            int lastIndex = ((MemeRecommendPresenter) getPresenter()).loverIndex;
            return ProcessorFactory.getProcessor(FirstSightLoverProcessor.class).queryFirstSightLovers(lon, lat, lastIndex, 30);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<FirstSightLovers>> loader, EntityWrapper<FirstSightLovers> data) {
            super.onLoadFinished(loader, data);
            ((MemeRecommendPresenter) getPresenter()).handleLoverResult(loader, data);
        }
    }


    /**
     * loverIndex starts at -1 and rises by one after each successful page. For example, the first
     * page makes it 0 and the second 1. When the server's all field is "true" it becomes -2, and
     * showNextBeautyLover stops fetching.
     */
    private void handleLoverResult(Loader<EntityWrapper<FirstSightLovers>> loader, EntityWrapper<FirstSightLovers> data) {
        destroyLoader(loader.getId());
        if (data != null) {
            if (TextUtils.equals(data.getStatusCode(), "0")) {
                lovers = data.getEntity();
                if (lovers != null && TextUtils.equals(lovers.all, "true")) {
                    loverIndex = -2;
                } else {
                    loverIndex++;
                }
                // A successful but empty page still advances loverIndex and reports failure code
                // 0.
                if (lovers == null || lovers.users == null || lovers.users.isEmpty()) {
                    getView().onRecommendFailed(0, null);
                } else {
                    FirstSightLover firstSightLover = lovers.users.get(0);
                    currentRecommend = new MemeRecommend();
                    currentRecommend.id = firstSightLover.userId;
                    currentRecommend.name = firstSightLover.name;
                    currentRecommend.avatar = firstSightLover.avatar;
                    if (TextUtils.isEmpty(firstSightLover.schoolName)) {
                        currentRecommend.school = getContext().getString(R.string.str_unwrite_school);
                    } else {
                        currentRecommend.school = firstSightLover.schoolName;
                    }
                    if (TextUtils.equals(String.valueOf(1), firstSightLover.gender)) {
                        currentRecommend.tag = getContext().getString(R.string.str_meme_recommend_beauty_man);
                    } else {
                        currentRecommend.tag = getContext().getString(R.string.str_meme_recommend_beauty_woman);
                    }
                    currentRecommend.des = String.valueOf(firstSightLover.state);
                    currentRecommend.index = 0;
                    getView().setDatas(currentRecommend);
                    // The user just shown is removed so showNextBeautyLover does not offer them
                    // again.
                    lovers.users.remove(0);
                }
            } else {
                getView().onRecommendFailed(0, null);
            }
        }
    }

    /**
     * Serves from the cached lovers list while it has entries. When the list is empty, it fetches
     * a new page, unless loverIndex is -2, in which case it reports failure.
     */
    private void showNextBeautyLover() {
        if (lovers == null || lovers.users == null || lovers.users.isEmpty()) {
            if (loverIndex == -2) {
                getView().onRecommendFailed(0, null);
            } else {
                restartLoader(R.id.id_beauty_lovers, null, new FirstSightLoverLoader(getContext(), this));
            }
        } else {
            int nextIndex = 0;
            // With more than three cached users a random one is chosen. For example, size 10 gives
            // an index from 0 to 9, while size 3 always gives index 0.
            if (lovers.users.size() > 3) {
                nextIndex = new Random().nextInt(lovers.users.size());
            }
            FirstSightLover firstSightLover = lovers.users.get(nextIndex);
            currentRecommend = new MemeRecommend();
            currentRecommend.id = firstSightLover.userId;
            currentRecommend.name = firstSightLover.name;
            currentRecommend.avatar = firstSightLover.avatar;
            if (TextUtils.isEmpty(firstSightLover.schoolName)) {
                currentRecommend.school = getContext().getString(R.string.str_unwrite_school);
            } else {
                currentRecommend.school = firstSightLover.schoolName;
            }
            if (TextUtils.equals(String.valueOf(1), firstSightLover.gender)) {
                currentRecommend.tag = getContext().getString(R.string.str_meme_recommend_beauty_man);
            } else {
                currentRecommend.tag = getContext().getString(R.string.str_meme_recommend_beauty_woman);
            }
            currentRecommend.des = String.valueOf(firstSightLover.state);
            currentRecommend.index = 0;
            // The runnable reads currentRecommend when it runs, one second later. If another
            // result replaces currentRecommend in that time, the newer one is shown.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getView().setDatas(currentRecommend);
                }
            }, 1000);
            // Removed right away, before the delayed display, so a quick second call cannot pick
            // the same user.
            lovers.users.remove(nextIndex);

        }
    }

    /**
     * 随机选择一种推荐类型并延迟加载
     * 0:一见钟情 1:匿名 2:附近的人 3:热门群组 4:同校 5:同乡
     */
    @Override
    public int pickRecommendType() {
        /*防止曾经查询状态残留*/
        queryTypes.clear();
        //美女查询是默认不变的
        queryTypes.add(0);
        // Types 0 and 1 are always candidates; the others depend on settings, profile and
        // location.
        queryTypes.add(1);

        // Same-hometown (5) and same-school (4) are offered only when student recommendations are
        // enabled and the profile has a positive birth city id or a non-empty school group id.
        if (LoochaCookie.isStudentRecommendEnabled()) {
            if (CampusSettings.getSelfProfile().getBirth_city_id() > 0) {
                queryTypes.add(5);
            }
            if (!TextUtils.isEmpty(CampusSettings.getSelfProfile().school_group_id)) {
                queryTypes.add(4);
            }
        }
        queryTypes.add(3);
        // Without a valid location, nearby (2) is left out and a fix is requested, so a later pick
        // can include it.
        if (hasLocation()) {
            queryTypes.add(2);
        } else {
            requestLocation();
        }
        // Each code in the list is equally likely. For example, with [0, 1, 3] each has a one in
        // three chance.
        final int picked = queryTypes.get(random.nextInt(queryTypes.size()));
        // Type 1 has no loader: after 2 s the view shows the anonymous entry. Every other type
        // goes through dispatchQuery after 1 s.
        if (picked == 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getView().showAnonymous();
                }
            }, 2000);

        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dispatchQuery(picked);
                }
            }, 1000);
        }
        // Returns the chosen code immediately, before any data has loaded.
        return picked;
    }

    @Override
    public void openRecommend() {
        StatisticsAgentUtil.onEvent(getContext(), "E_38_2_3");
        // With no current recommendation, only the statistics event is logged.
        if (currentRecommend != null) {
            // Index 0 opens ActFallInLove and index 3 opens the group. All other indexes open a
            // user profile with a mode: 2 gives 0, 4 gives 1, 5 gives 2, 6 keeps 3, and anything
            // else gives -1.
            switch (currentRecommend.index) {
                case 0:
                    Intent intent = new Intent(getContext(), ActFallInLove.class);
                    intent.putExtra("friendUserId", currentRecommend.id);
                    intent.putExtra("from_notice", true);
                    intent.putExtra("_from", 4);
                    CampusActivityManager.launchIntent(getContext(), intent);
                    break;
                case 3:
                    openSearchResult(currentRecommend.id);
                    break;
                default: {
                    int mode = 3;
                    switch (currentRecommend.index) {
                        case 2:
                            mode = 0;
                            break;
                        case 4:
                            mode = 1;
                            break;
                        case 5:
                            mode = 2;
                            break;
                        case 6:
                            break;
                        default:
                            mode = -1;
                            break;
                    }
                    UserProfileLauncher.getInstance().openUserProfile(getContext(), currentRecommend.id, mode);
                    break;
                }
            }
        }
    }

    @Override
    public void openAnonymousMain() {
        // The from_homepage extra is set before launching the anonymous main screen.
        Intent i = new Intent(getContext(), ActAnonymousMain.class);
        i.putExtra("from_homepage", true);
        CampusActivityManager.launchIntent(getContext(), i);
    }

    @Override
    public void clearLovers() {
        lovers = null;
    }

    @Override
    public void onDestroy() {
        // Removes pending delayed runnables so none of them calls the view after destroy; the
        // location listener is also released.
        handler.removeCallbacksAndMessages(null);
        LocationHelper.getInstance().stop();
        LocationHelper.getInstance().removeListener(this);
        super.onDestroy();
    }


    /**
     * Bound to the main looper, so every posted runnable touches the view on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /*分配任务*/
    private void dispatchQuery(int query_index) {
        LogUtil.debug("zd", new Object[]{"query_index:" + query_index});
        // Code 1 falls through to the default branch, which does nothing; pickRecommendType
        // already handles it without calling dispatchQuery.
        switch (query_index) {
            case 0:
                showNextBeautyLover();
                break;
            case 2:
                loadNearby();
                break;
            case 3:
                loadHotGroups();
                break;
            case 4:
                loadCoeducationalRecommend();
                break;
            case 5:
                loadFellowVillagerRecommend();
                break;
            default:
                break;
        }
    }
}
