/*
 * Fetches nearby users from the campus server and sends accost messages. Both findNearbyUsers
 * variants build a parameter list, call NewBaseProcessor.queryFromCloud with the current user id
 * as a header, and walk the returned users. For each user they compute the distance from the
 * location saved in prefs, write the user through UserEntityProcessor, and finally sort the list
 * in place by ascending distance. A null response or missing usersNearBy yields null. A null or
 * empty user list is returned as is without touching the database. sendMessage posts a MessageSent
 * with the current time in milliseconds as its sequence id.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CampusMapPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.NearbyUserService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.CampusServerResponse;
import com.teltano.loochadroid.model.server.MessageSent;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.UserEntityProcessor;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StringPairCache;
import com.teltano.loochadroid.utils.ads.LocationInfo;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Desc: 获取附近的人
 */
public class NearbyUserFetcher implements NearbyUserService{
    protected StringPairCache helper = new StringPairCache();

    @Override
    public List<UserNearBy> findNearbyUsers(int sex, double longitude, double latitude) throws HttpRequestStatusException, HttpException, ConnectException {
        // Passing 0, 0 and null means no restriction, v or update parameter is sent.
        return fetchNearbyFiltered(sex, longitude, latitude, 0, 0, null);
    }

    /**
     * sex, lng and lat are always sent; restriction, v and update are added only when positive or
     * non-empty.
     */
    public List<UserNearBy> fetchNearbyFiltered(int sex, double longitude, double latitude, int restriction, int version, String time) throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> headMap = new HashMap<>();
        headMap.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> data = new ArrayList<ParamEntity>();
        ParamSendEntity _paramSendEntity = new ParamSendEntity();
        _paramSendEntity.setParaName("sex");
        _paramSendEntity.setContenBody(String.valueOf(sex));
        data.add(_paramSendEntity);
        _paramSendEntity = new ParamSendEntity();
        _paramSendEntity.setParaName("lng");
        _paramSendEntity.setContenBody(String.valueOf(longitude));
        data.add(_paramSendEntity);
        _paramSendEntity = new ParamSendEntity();
        _paramSendEntity.setParaName("lat");
        _paramSendEntity.setContenBody(String.valueOf(latitude));
        data.add(_paramSendEntity);

        // For example, restriction 0 and version 3 send v=3 but no restriction parameter.
        if (restriction > 0) {
            _paramSendEntity = new ParamSendEntity();
            _paramSendEntity.setParaName("restriction");
            _paramSendEntity.setContenBody(String.valueOf(restriction));
            data.add(_paramSendEntity);
        }
        if (version > 0) {
            _paramSendEntity = new ParamSendEntity();
            _paramSendEntity.setParaName("v");
            _paramSendEntity.setContenBody(String.valueOf(version));
            data.add(_paramSendEntity);
        }
        if (!TextUtils.isEmpty(time)) {
            _paramSendEntity = new ParamSendEntity();
            _paramSendEntity.setParaName("update");
            _paramSendEntity.setContenBody(time);
            data.add(_paramSendEntity);
        }


        CampusServerResponse response = NewBaseProcessor.queryFromCloud(headMap, UrlConstant.searchNearFriends, data, CampusServerResponse.class);

        // A response with usersNearBy returns its list even when that list is null or empty.
        if ((response != null) && (response.usersNearBy != null)) {
            List<UserNearBy> userNearBies = response.usersNearBy.getList();
            if ((userNearBies != null) && (!userNearBies.isEmpty())) {//若没查到人，返回的list是null，这里要判空一下，防止NPE
                //更新到数据库
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                for (UserNearBy userNearBy : userNearBies) { //入库

                    // Y is read as latitude and X as longitude. Users with invalid coordinates
                    // keep whatever distance the server sent.
                    if (CampusMapPresenter.isValidLatLng(ConvertUtil.stringToDouble(userNearBy.getY()), ConvertUtil.stringToDouble(userNearBy.getX()))) {
                        double result = DistanceUtil.getDistance(LocationInfo.loadFromPrefs().toLatLng(), new LatLng(ConvertUtil.stringToDouble(userNearBy.getY()), ConvertUtil.stringToDouble(userNearBy.getX())));
                        // Negative distances are ignored. NaN passes this test, because NaN < 0.0
                        // is false.
                        if (!(result < 0.0)) {
                            userNearBy.distance = result + "";
                        }
                    }
                    // In this variant an exception from writing one user aborts the whole method.
                    ProcessorFactory.getProcessor(UserEntityProcessor.class).writeEntity(userNearBy, db);
                }
                // Users are written in server order, and only the returned list is then sorted.
                Collections.sort(userNearBies, new DistanceComparator());
            }
            return userNearBies;
        } else {
            return null;
        }
    }


    /**
     * A raw Comparator that casts both arguments to UserNearBy.
     */
    private static class DistanceComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByDistance((UserNearBy) o1, (UserNearBy) o2);
        }

        public int compareByDistance(UserNearBy a, UserNearBy b) {
            // Distances are scaled by 100 and truncated, so values within the same hundredth
            // compare equal, e.g. 12.341 and 12.349 both give 1234. Integer.MAX_VALUE is passed as
            // the conversion's fallback; multiplied by 100 and cast to int, it clamps to
            // Integer.MAX_VALUE, so such users sort after all real distances.
            int va = (int) (ConvertUtil.stringToDouble(a.distance, Integer.MAX_VALUE) * 100);
            int vb = (int) (ConvertUtil.stringToDouble(b.distance, Integer.MAX_VALUE) * 100);
            // Ascending order: a smaller distance comes first.
            return va==vb?0:va>vb?1:-1;
        }
    }

    @Override
    public List<UserNearBy> findNearbyUsers(int range, int order) throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> headMap = new HashMap<String, String>();
        headMap.put("user_id", LoochaCookie.getLoochaUserId());
        UrlConstant urlConstant = UrlConstant.personAccost;
        List<ParamEntity> data = new ArrayList<ParamEntity>();
        ParamSendEntity _paramSendEntity = new ParamSendEntity();
        _paramSendEntity.setParaName("type");
        _paramSendEntity.setContenBody(String.valueOf(range));
        data.add(_paramSendEntity);
        _paramSendEntity = new ParamSendEntity();
        _paramSendEntity.setParaName("sex");
        _paramSendEntity.setContenBody(String.valueOf(order));
        data.add(_paramSendEntity);

        CampusServerResponse response = NewBaseProcessor.queryFromCloud(headMap, urlConstant,data, CampusServerResponse.class);
        if ((response != null) && (response.usersNearBy != null)) {
            List<UserNearBy> userNearBies = response.usersNearBy.getList();
            if ((userNearBies != null) && (!userNearBies.isEmpty())) {//若没查到人，返回的list是null，这里要判空一下，防止NPE
                //更新到数据库
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                for (UserNearBy userNearBy : userNearBies) { //入库
                    // Each user is handled in its own try, so one failed distance calculation or
                    // write skips only that user.
                    try {
                        // Every user from this endpoint is stored with from set to 10.
                        userNearBy.from = 10;
                        if (CampusMapPresenter.isValidLatLng(ConvertUtil.stringToDouble(userNearBy.getY()), ConvertUtil.stringToDouble(userNearBy.getX()))) {
                            double result = DistanceUtil.getDistance(LocationInfo.loadFromPrefs().toLatLng(), new LatLng(ConvertUtil.stringToDouble(userNearBy.getY()), ConvertUtil.stringToDouble(userNearBy.getX())));
                            if (!(result < 0.0)) {
                                userNearBy.distance = result + "";
                            }
                        }
                        ProcessorFactory.getProcessor(UserEntityProcessor.class).writeEntity(userNearBy, db);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Collections.sort(userNearBies, new DistanceComparator());
            }
            return userNearBies;
        } else {
            return null;
        }
    }

    @Override
    public void sendMessage(MessageSent message) throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> headMap = new HashMap<String, String>();
        headMap.put("user_id", LoochaCookie.getLoochaUserId());
        // The message type travels in the header, and the MessageSent itself is posted as the
        // body.
        headMap.put("message_type", String.valueOf(message.type));
        UrlConstant urlConstant = UrlConstant.chatAccost;

        List<ParamEntity> data = new ArrayList<ParamEntity>();
        ParamSendEntity _paramSendEntity = new ParamSendEntity();
        _paramSendEntity.setParaName("sqid");

        // The sequence id is the current time in milliseconds, so two sends within the same
        // millisecond share it.
        _paramSendEntity.setContenBody(String.valueOf(System.currentTimeMillis()));
        data.add(_paramSendEntity);

        // The server response is not read, so nothing from it is returned to the caller.
        ServerResponse response = NewBaseProcessor.postToCloud(headMap, urlConstant, message,data, ServerResponse.class);
    }
}
