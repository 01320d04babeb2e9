/*
 * Caches campus user profiles in the "_student" SQLite table and wraps the server calls that read
 * or change them. Most server methods build a header map with the signed-in user's id, call
 * queryFromCloud or postToCloud, and then write results back: fetched profiles go through
 * putEntity, and changes to the user's own profile go to the CampusSettings self profile and then
 * updateElement, which rewrites the row and notifies the student query URI. Paged searches keep
 * their next index in SyncTimeStore under a key per query, so a non-"0" index means continue from
 * the stored value. Network calls run on the caller's thread; updateElement and the constructor
 * queue their database work.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiUrlPresenter;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.database.NewDatabaseHelper;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.ChestCredit;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.PointDouble;
import com.teltano.loochadroid.model.server.QueryParameterSearchStudent;
import com.teltano.loochadroid.model.server.RecommendUser;
import com.teltano.loochadroid.model.server.RecommendUsers;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.ServerResponseCreditMessage;
import com.teltano.loochadroid.model.server.ServerResponseProps;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.UserCreditCount;
import com.teltano.loochadroid.model.server.UserLevelInfo;
import com.teltano.loochadroid.model.server.campus.AuthUserInfo;
import com.teltano.loochadroid.model.server.campus.ComplainBean;
import com.teltano.loochadroid.model.server.campus.ComplainType;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.loochadroid.model.server.campus.Student;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;
import com.teltano.loochadroid.model.server.campus.UserCreditAvatar;
import com.teltano.loochadroid.model.server.proxy.SerializeQueryParameterSearchStudent;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.provider.processor.UserEntityProcessor;
import com.teltano.loochadroid.sync.CacheFileUploader;
import com.teltano.loochadroid.sync.UploadTask;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DeviceUtils;
import com.teltano.loochadroid.utils.FileUtils;
import android.util.Base64;
import com.teltano.loochadroid.utils.cipher.StringCipher;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户
 */
public class StudentProcessor extends NewBaseProcessor<Student> implements StudentService {

    /**
     * Each new instance queues a cleanup on the database thread, so the row deletion happens after
     * the constructor returns. Rows are compared by _fetch_time against now minus 604800000 ms (7
     * × 24 × 3600 × 1000); with now at 1,000,000,000,000 the cutoff is 999,395,200,000, and older
     * rows go unless their _user_id is the signed-in user's.
     */
    public StudentProcessor() {
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                // 清除7天未更新的用户缓存（自己除外）
                SQLiteDatabase sqLiteDatabase = NewDatabaseHelper.getInstance().getWritableDatabase();
                sqLiteDatabase.delete(getTableName(), "_fetch_time<? AND _user_id<>?"
                        , new String[]{String.valueOf(System.currentTimeMillis() - 604800000), LoochaCookie.getLoochaUserId()});
            }
        });
    }

    /**
     * Turns a server Student into ContentValues through a fresh CacheStudent, mirrors it into
     * preferences, and upserts it on the caller's database, so the caller owns any surrounding
     * transaction. For any user other than the signed-in one, the friend list entry also gets the
     * new name and avatar.
     */
    @Override
    public void insertOrUpdate(Student student,SQLiteDatabase sqLiteDatabase) throws Exception {
        ContentValues contentValues;
        CacheStudent cacheStudent = new CacheStudent();
        contentValues = cacheStudent.fillContentValues(null, student);
        CacheStudent.updatePreferences(cacheStudent);
        // The upsert is keyed on _user_id, so a second Student with the same id replaces the
        // earlier row instead of adding one.
        DatabaseHelper2.upsert(sqLiteDatabase, getTableName(), contentValues, "_user_id = ? ", new String[]{student.user_id});
        if (!LoochaCookie.getLoochaUserId().equals(student.user_id)) {
            ProcessorFactory.getProcessor(FriendProcessor.class).updateFriendNameAndAvatar(student.user_id, student.name, student.avatar);
        }
    }

    /**
     * Acts only on a CacheStudent with a non-empty id; any other element, or an empty id, is
     * ignored without error. The write is queued through executeDatabaseTask, so the row and the
     * change notification land after this method returns.
     */
    @Override
    public void updateElement(final CacheElement cacheElement, final String id) {
        if (cacheElement instanceof CacheStudent && !TextUtils.isEmpty(id)) {
            final CacheStudent student = (CacheStudent) cacheElement;
            executeDatabaseTask(new DatabaseTasks.DatabaseTask() {
                @Override
                public boolean execute() throws Exception {
                    SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
                    // While signed in, the wifi and exp privilege values are taken from the self
                    // profile and set on the element before it is saved; when signed out the
                    // element keeps its own values.
                    if (LoochaCookie.isLoggedIn()) {
                        student.setWifiApiPrivilege(ConvertUtil.stringToInt(CampusSettings.getSelfProfile().getWifiApiPrivilege()));
                        student.setExpApiPrivilege(ConvertUtil.stringToInt(CampusSettings.getSelfProfile().getExpApiPrivilege()));
                    }
                    // With both arguments null the values come from the element's own fields.
                    ContentValues contentValues = student.fillContentValues(null, null);
                    CacheStudent.updatePreferences(student);
                    // The update matches the local "_id" column, not "_user_id"; if no row has
                    // that id nothing is inserted and observers are not notified.
                    int count = sqLiteDatabase.update(getTableName(), contentValues, "_id=?", new String[]{id});
                    if (count > 0) {
                        notifyDataChanged();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Tells content observers of the student query URI to reload; it always returns false.
     */
    @Override
    public boolean notifyDataChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.studentQueryUri, null);
        return false;
    }

    /**
     * Table shared by the constructor cleanup, the upserts, the id-keyed updates and the
     * realtime-info lookup.
     */
    @Override
    public String getTableName() {
        return "_student";
    }

    /**
     * 上传头像
     */
    @Override
    public UserCreditAvatar getUserCreditAvatar(String url) throws HttpRequestStatusException, HttpException,
            ConnectException {
        // Returns null without any network call when the path is empty or no file exists there.
        // Otherwise the file is uploaded first to obtain an avatar id, and only then is that id
        // posted with the user id to the avatar endpoint; the result is the userCreditAvatar from
        // that second response.
        UserCreditAvatar userCreditAvatar = null;
        if (!TextUtils.isEmpty(url)) {
            File file = new File(url);
            if (file.exists()) {
                long avatarId = CacheFileUploader.uploadAndGetId(false, url, 1, UrlConstant.uploadAvatar);
                Map<String, String> headerMap = new HashMap<String, String>();
                headerMap.put("user_id", LoochaCookie.getLoochaUserId());
                headerMap.put("avatar_id", String.valueOf(avatarId));
                ServerResponseProps serverResponseProps = postToCloud(headerMap, UrlConstant.studentAvatar, null, ServerResponseProps.class);
                userCreditAvatar = serverResponseProps.userCreditAvatar;
            }
        }
        return userCreditAvatar;
    }

    /**
     * 从服务器获取用户资料并缓存
     */
    @Override
    public void blockStudent(String id) throws HttpRequestStatusException, HttpException, ConnectException {
        // An empty id does nothing. The endpoint depends on the target: the user's own id uses the
        // students endpoint, the ad version uses the admin view endpoint, and everyone else uses
        // the student endpoint.
        if (!TextUtils.isEmpty(id)) {
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("user_id", LoochaCookie.getLoochaUserId());
            headerMap.put("student_id", id);
            ServerResponseCampusUser serverResponseCampusUser;
            if (id.equals(LoochaCookie.getLoochaUserId())) {
                // Only the self fetch is wrapped, because its failure may need a local profile
                // written before the error is passed on.
                try {
                    serverResponseCampusUser = queryFromCloud(headerMap, UrlConstant.students, null, ServerResponseCampusUser.class);
                } catch (HttpRequestStatusException e) {
                    // The status code is parsed with a default of -1, so a missing or non-numeric
                    // code never matches 4.
                    if (ConvertUtil.stringToInt(e.getStatusCode(), -1) == 4) {
                        if (LoochaCookie.isCampusAdmin()) {
                            // For a campus admin whose self fetch fails with code 4, the verify
                            // state for the id is set to "0" and a minimal Student built from the
                            // logged-in user's name, avatars and mobile is cached.
                            SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
                            UserEntityProcessor userEntityProcessor = ProcessorFactory.getProcessor(UserEntityProcessor.class);
                            userEntityProcessor.updateVerifyState(id, "0", sqLiteDatabase);
                            Student student = new Student();
                            User loginUser = LoochaCookie.getLoginUser();
                            loginUser.setId(String.valueOf(-1));
                            student.user_id = id;
                            student.name = loginUser.name;
                            student.avatar = loginUser.avatar;
                            student.savatar = loginUser.savatar;
                            student.login_mobile = loginUser.mobile;
                            // Credit sum and level start at "0" and the privilege is fixed at 23
                            // for this locally built profile.
                            student.credit_sum = "0";
                            student.level = "0";
                            student.privilege = String.valueOf(23);
                            putEntity(student);
                        }
                    }
                    // Rethrown in every case, including after the local profile is written, so
                    // callers still see the failure.
                    throw e;
                }

            } else if (LoochaNavigation.isAdVersion()) {
                serverResponseCampusUser = queryFromCloud(headerMap, ApiUrlConstants.adminViewUserInfo(), null, ServerResponseCampusUser.class);
            } else {
                serverResponseCampusUser = queryFromCloud(headerMap, UrlConstant.student, null, ServerResponseCampusUser.class);
            }

            // Caching happens only when the response carries a student with a user_id; otherwise
            // the method returns without touching the database.
            if (serverResponseCampusUser != null && serverResponseCampusUser.student != null && serverResponseCampusUser.student.user_id != null) {
                SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
                UserEntityProcessor userEntityProcessor = ProcessorFactory.getProcessor(UserEntityProcessor.class);
                // The verify state is written through UserEntityProcessor before the student row
                // itself is cached.
                userEntityProcessor.updateVerifyState(serverResponseCampusUser.student.user_id, String.valueOf(serverResponseCampusUser.student.verifyState), sqLiteDatabase);
                putEntity(serverResponseCampusUser.student);
                // Only for the user's own profile with a non-empty wifiUrl: the processed URL is
                // stored under slot -2 and handed to the wifi presenter to enable.
                if (id.equals(LoochaCookie.getLoochaUserId()) && !TextUtils.isEmpty(serverResponseCampusUser.student.wifiUrl)) {
                    final String passportAccountUrl = ConvertUtil.processServerResponseUrl(serverResponseCampusUser.student.wifiUrl);
                    CampusSettings.putWifiUrl(-2, passportAccountUrl);
                    TelecomWifiUrlPresenter wifiUrlPresenter = ProcessorFactory.getProcessor(TelecomWifiUrlPresenter.class);
                    wifiUrlPresenter.enableWifi(passportAccountUrl);
                }
            }
        }
    }

    @Override
    public void refreshStudent() throws HttpRequestStatusException, HttpException, ConnectException {
        // Fetches the user's credit data and, when creditManage is present, merges it into the
        // self profile and saves it through updateElement; a null response or missing creditManage
        // leaves the cache unchanged.
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("user_id", LoochaCookie.getLoochaUserId());
        ServerResponseCreditMessage serverResponseCreditMessage = queryFromCloud(headerMap, UrlConstant.creditEnter, null, ServerResponseCreditMessage.class);
        if (serverResponseCreditMessage != null && serverResponseCreditMessage.creditManage != null) {
            CacheStudent cacheStudent = CampusSettings.getSelfProfile();
            cacheStudent.parserCreditManage(serverResponseCreditMessage.creditManage);
            updateElement(cacheStudent, cacheStudent.id);
        }
    }

    @Override
    public UserLevelInfo getUserLevelInfo() throws HttpRequestStatusException, HttpException, ConnectException {
        // On success the level info is merged into the self profile, saved and returned; a null
        // response or missing levelInfo returns null with no cache change.
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("user_id", LoochaCookie.getLoochaUserId());
        CacheStudent cacheStudent = CampusSettings.getSelfProfile();
        try {
            ServerResponseCreditMessage serverResponseCreditMessage = queryFromCloud(headerMap, UrlConstant.creditLevel, null, ServerResponseCreditMessage.class);
            if (serverResponseCreditMessage != null && serverResponseCreditMessage.levelInfo != null) {
                cacheStudent.parserUserLevelInfo(serverResponseCreditMessage.levelInfo);
                updateElement(cacheStudent, cacheStudent.id);
                return serverResponseCreditMessage.levelInfo;
            } else {
                return null;
            }
        } catch (HttpRequestStatusException e) {
            // Status 251 shows a toast and sets next_level_credit to "-1"; status 253 sets
            // isHightestLevel and shows a toast; both save the profile. Any other status only
            // passes through.
            int httpStatusCode = ConvertUtil.stringToInt(e.getStatusCode());
            if (251 == httpStatusCode) {
                ApplicationUtil.showToast(LoochaApplication.getInstance().getString(R.string.can_not_levelup), Toast.LENGTH_SHORT, 1);
                cacheStudent.realtimeInfo.next_level_credit = "-1";
                updateElement(cacheStudent, cacheStudent.id);
            } else if (253 == httpStatusCode) {
                cacheStudent.realtimeInfo.isHightestLevel = true;
                ApplicationUtil.showToast(LoochaApplication.getInstance().getString(R.string.highest_levelup), Toast.LENGTH_SHORT, 1);
                updateElement(cacheStudent, cacheStudent.id);
            }
            // Every status error is rethrown after any local update, so callers still see the
            // request as failed.
            throw e;
        }
    }


    @Override
    public String buildStudentQuery(String user_id, List<String> id_list, List<Object> contents, int pagetype) throws HttpRequestStatusException, HttpException, ConnectException {
        // Posts a complaint about another user: contents are converted to MContent, and type ids
        // are joined with commas, so ["3", "7"] becomes "3,7". A pagetype of 1 selects the
        // complain endpoint and any other value the chat complaint endpoint.
        String response = null;
        try {
            ArrayList<MContent> mContents = UploadTask.convertContents(contents, false);
            ComplainBean complainBean = new ComplainBean();
            complainBean.contents = mContents;
            complainBean.type_id = TextUtils.join(",", id_list.toArray());
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("user_id", LoochaCookie.getLoochaUserId());
            headerMap.put("other_user_id", user_id);
            ServerResponse serverResponse = postToCloud(headerMap, pagetype == 1 ? UrlConstant.complain : UrlConstant.complainChat, complainBean);
            if (serverResponse != null) {
                response = serverResponse.response;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return response;
    }

    @Override
    public PointDouble getPointDouble(String otherId) throws ConnectException, HttpException, HttpRequestStatusException {
        // Returns the pointDouble for the other user, or null when the response is null.
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("user_id", LoochaCookie.getLoochaUserId());
        headerMap.put("other_user_id", otherId);
        ServerResponseCampusUser serverResponseCampusUser = queryFromCloud(headerMap, ApiUrlConstants.tracLocation, null, ServerResponseCampusUser.class);
        return serverResponseCampusUser != null ? serverResponseCampusUser.pointDouble : null;
    }

    @Override
    public List<ComplainType> getComplainTypes() throws HttpRequestStatusException, HttpException, ConnectException {
        // Returns the list of complaint types, or null when the response or its complainTypes is
        // null.
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("user_id", LoochaCookie.getLoochaUserId());
        ServerResponseCampusUser serverResponseCampusUser = queryFromCloud(headerMap, UrlConstant.complainType, "1", null, 50, ServerResponseCampusUser.class);
        return serverResponseCampusUser != null && serverResponseCampusUser.complainTypes != null ? serverResponseCampusUser.complainTypes.getList() : null;
    }

    @Override
    public UserCreditCount getUserCreditCount(String otherId) throws HttpRequestStatusException, HttpException, ConnectException {
        // Posts to the praise endpoint with a version parameter of "1" and returns the creditCount
        // from the response, or null when the response is null.
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("user_id", LoochaCookie.getLoochaUserId());
        headerMap.put("other_user_id", otherId);
        List<ParamEntity> paramEntityList = new ArrayList<ParamEntity>();
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("version");
        paramEntity.setContenBody(String.valueOf("1"));
        paramEntityList.add(paramEntity);
        ServerResponseCreditMessage serverResponseCreditMessage = postToCloud(headerMap, UrlConstant.praiseSpace, null, paramEntityList, ServerResponseCreditMessage.class);
        UserCreditCount userCreditCount = null;
        if (serverResponseCreditMessage != null) {
            // When the target is the signed-in user, the self profile also gets the returned
            // credit total and praise count; the honorary title is passed as null so it stays as
            // is.
            if (TextUtils.equals(otherId, LoochaCookie.getLoochaUserId())) {
                updateStudentInfo(serverResponseCreditMessage.creditCount.all_credit, null, serverResponseCreditMessage.creditCount.count);
            }
            userCreditCount = serverResponseCreditMessage.creditCount;
        }
        return userCreditCount;
    }


    /**
     * 将用户id生成二维码
     */
    @Override
    public synchronized String formatStudentName(String id) {
        // Calls are synchronized on this instance, so two calls can't write the same file at once.
        // Returns the image path, or null for an empty id or any failure.
        String filePath = null;
        if (!TextUtils.isEmpty(id)) {
            String dir = null;
            // Writable external storage uses the shared temp dir; otherwise a private "profile"
            // app directory is created on demand.
            if (FileUtils.hasStorage(true)) {
                dir = LoochaCookie.tmpDir;
            } else {
                dir = LoochaApplication.getInstance().getDir("profile", Context.MODE_PRIVATE).getAbsolutePath() + "/";
                File dirFile = new File(dir);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
            }
            String fileprefix = "qrcode_";
            // The file name is "qrcode_" plus the id, so id 123 gives ".../qrcode_123". An
            // existing file is returned as is, so changing the URL prefix or cipher later won't
            // refresh images already on disk.
            File file = new File(dir + fileprefix + id);
            if (file.exists()) {
                return file.getAbsolutePath();
            }
            String serverUrl;
            // The URL prefix comes from the server setting when present, else from the string
            // resource.
            if (!TextUtils.isEmpty(ServerSetting.getServerSetting().qrcodeScanerUserPre)) {
                serverUrl = ServerSetting.getServerSetting().qrcodeScanerUserPre;
            } else {
                serverUrl = LoochaApplication.getInstance().getString(R.string.qr_code_prefix);
            }
            String params = "userId=" + id;
            StringCipher paramSigner = new StringCipher();
            String url = null;
            try {
                paramSigner.setKey("QR_CODE_KEY_PLACEHOLDER");
                // The text "userId=" plus the id is encrypted with StringCipher and appended to
                // the prefix to form the encoded URL.
                url = serverUrl + paramSigner.encrypt(params);
                if (!TextUtils.isEmpty(url)) {
                    // The generated bitmap is saved as a JPEG at quality 100, and the returned
                    // path becomes the result.
                    filePath = BitmapUtils.saveBitmapToFile(file, com.zxing.c.a_2.a(url, 500), 100, Bitmap.CompressFormat.JPEG, true);
                }
            } catch (Exception e) {
                // Any error in encryption or saving is printed and the method returns null.
                e.printStackTrace();
            }
        }
        return filePath;
    }

    @Override
    public List<RecommendStudent> getStudentsByFilter(String index, String flag) throws HttpRequestStatusException, HttpException, ConnectException {
        // Pages through bound-account friends using a next index kept under
        // "invite_bind_account_friends_" plus the flag, so each flag pages on its own.
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("user_id", LoochaCookie.getLoochaUserId());
        String keyIndex = "invite_bind_account_friends_" + flag;
        String currIndex = SyncTimeStore.getInstance().getAfter(keyIndex);
        // A blank or "0" index restarts at 0; any other value is replaced by the stored index,
        // falling back to 0 when the stored value is blank or the text "null". The caller's value
        // itself is never sent.
        if (CommonTextUtils.isBlank(index)
                || "0".equals(index)) {
            index = "0";
        } else {
            if (CommonTextUtils.isBlank(currIndex) || "null".equals(currIndex)) {
                index = "0";
            } else {
                index = currIndex;
            }
        }

        List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();
        ParamEntity limit = new ParamSendEntity();
        limit.setParaName("limit");
        // Each page asks for 20 entries.
        limit.setContenBody(String.valueOf(20));
        paramEntities.add(limit);

        ParamEntity indexParam = new ParamSendEntity();
        indexParam.setParaName("index");
        indexParam.setContenBody(index);
        paramEntities.add(indexParam);

        ParamEntity from = new ParamSendEntity();
        from.setParaName("flag");
        from.setContenBody(flag);
        paramEntities.add(from);

        List<RecommendStudent> students = null;
        ServerResponseCampusUser serverResponseCampusUser = queryFromCloud(headerMap, ApiUrlConstants.authFriends,
                paramEntities, ServerResponseCampusUser.class);
        // The next index is stored only when the response has infos; otherwise null is returned,
        // not an empty list, and the stored index is unchanged.
        if (serverResponseCampusUser != null && serverResponseCampusUser.authUserInfos != null && serverResponseCampusUser.authUserInfos.infos != null) {
            SyncTimeStore.getInstance().updateAfter(OldDatabaseHelper.getInstance().getWritableDatabase(),
                    keyIndex, String.valueOf(serverResponseCampusUser.authUserInfos.index));
            List<AuthUserInfo> authUserInfos = serverResponseCampusUser.authUserInfos.infos;
            students = new ArrayList<>();
            for (AuthUserInfo authUserInfo : authUserInfos) {
                RecommendStudent student = new RecommendStudent();
                // The openid becomes the RecommendStudent id.
                student.id = authUserInfo.openid;
                // The display name prefers nick unless blank, while school_name takes name unless
                // null; with nick "" and name "A" both fields become "A".
                student.name = CommonTextUtils.isBlank(authUserInfo.nick) ? authUserInfo.name : authUserInfo.nick;
                student.school_name = authUserInfo.name == null ? authUserInfo.nick : authUserInfo.name;
                student.avatar = authUserInfo.url;
                students.add(student);
            }
        }
        return students;
    }

    @Override
    public List<RecommendStudent> searchStudents(String index, String type) throws HttpRequestStatusException,
            HttpException, ConnectException {
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("user_id", LoochaCookie.getLoochaUserId());
        headerMap.put("type", type);
        // The paging key is "_friend_recommend_" plus the type. Any index other than "0" is
        // swapped for the stored value when one exists; without one, the caller's index is sent
        // unchanged.
        String key = "_friend_recommend_" + type;
        if(!"0".equals(index)) {
            String currIndex = SyncTimeStore.getInstance().getAfter(key);
            if(!CommonTextUtils.isBlank(currIndex)){
                index = currIndex ;
            }
        }
        List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();
        ParamEntity limit = new ParamSendEntity();
        limit.setParaName("limit");
        // Each page asks for 20 entries, and the device id goes in the "key" parameter.
        limit.setContenBody(String.valueOf(20));
        paramEntities.add(limit);

        ParamEntity indexParam = new ParamSendEntity();
        indexParam.setParaName("index");
        indexParam.setContenBody(index);
        paramEntities.add(indexParam);

        ParamEntity from = new ParamSendEntity();
        from.setParaName("key");
        from.setContenBody(DeviceUtils.getDeviceId(LoochaApplication.getInstance()));
        paramEntities.add(from);

        List<RecommendStudent> students = null;
        ServerResponseCampusUser serverResponseCampusUser = queryFromCloud(headerMap, UrlConstant.searchSameFriends, paramEntities, ServerResponseCampusUser.class);
        // The stored index advances only when the page has students; an empty page returns null
        // and leaves the index where it was.
        if (serverResponseCampusUser != null && serverResponseCampusUser.recommends != null && !serverResponseCampusUser.recommends.students.isEmpty()) {
            SyncTimeStore.getInstance().updateAfter(OldDatabaseHelper.getInstance().getWritableDatabase(),
                    key, String.valueOf(serverResponseCampusUser.recommends.index));
            students = serverResponseCampusUser.recommends.students;
        }
        return students;
    }




    @Override
    public void followStudent(String name) throws HttpRequestStatusException, HttpException, ConnectException {
        // Posts the new name, and only when the post returns a non-null response does it set the
        // self profile's name and save it. A null response leaves the cache untouched.
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> entities = new ArrayList<ParamEntity>(1);
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setContenBody(name);
        paramEntity.setParaName("name");
        entities.add(paramEntity);
        if (postToCloud(headerMap, ApiUrlConstants.studentName, entities) != null) {
            CacheStudent cacheStudent = CampusSettings.getSelfProfile();
            cacheStudent.name = name;
            updateElement(cacheStudent, cacheStudent.id);
        }
    }

    @Override
    public String submitRecommendStudents(ArrayList<RecommendStudent> all, String index, int from,
                                          String gender, String group_id, String school_id, String depart_id, String year,
                                          String name, String province_id, String hometown, String city_id,
                                          String birth_province_id, String birth_city_id, String type,
                                          int limit) throws ConnectException, HttpException,
            HttpRequestStatusException {
        // A non-"0" index is replaced by the stored search page, or "0" when none is stored.
        // Unlike the other searches, the stored value is a page number that this method increments
        // itself.
        String totalCount = null;
        String currIndex = null;
        if(!"0".equals(index)) {
            currIndex = SyncTimeStore.getInstance()
                    .getEntry("_profile_studentprocessor_search").second;
            if (TextUtils.isEmpty(currIndex)) {
                currIndex = "0";
            }
            index = currIndex;
        }
        // When every filter in this check is empty, no request is made and null is returned;
        // school_id and hometown are not part of the check.
        if (!CommonTextUtils.areAllEmpty(name, province_id, city_id, group_id, depart_id,
                year, gender, birth_province_id, birth_city_id, type)) {
            QueryParameterSearchStudent queryParameter = new QueryParameterSearchStudent();
            queryParameter.birth_city_id = ConvertUtil.stringToLong(birth_city_id);
            queryParameter.birth_province_id = ConvertUtil.stringToLong(birth_province_id);
            queryParameter.city_id = ConvertUtil.stringToLong(city_id);
            queryParameter.depart_id = ConvertUtil.stringToLong(depart_id);
            queryParameter.gender = ConvertUtil.stringToInt(gender);
            queryParameter.group_id = ConvertUtil.stringToLong(group_id);
            queryParameter.name = TextUtils.isEmpty(name) ? "" : name;
            queryParameter.province_id = ConvertUtil.stringToLong(province_id);
            queryParameter.type = ConvertUtil.stringToInt(type);
            queryParameter.year = ConvertUtil.stringToInt(year);
            queryParameter.schoolId = ConvertUtil.stringToLong(school_id);
            // The filter object is serialized and sent as Base64 with flag 2 (NO_WRAP), so the
            // value has no line breaks.
            byte[] responseStream = SerializeQueryParameterSearchStudent.initializeProxy(queryParameter);
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("user_id", LoochaCookie.getLoochaUserId());
            List<ParamEntity> entities = new ArrayList<ParamEntity>();
            ParamEntity paramEntity = new ParamSendEntity();
            paramEntity.setParaName("parameter");
            paramEntity.setContenBody(Base64.encodeToString(responseStream, 2));
            entities.add(paramEntity);
            if (!TextUtils.isEmpty(hometown)) {
                paramEntity = new ParamSendEntity();
                paramEntity.setParaName("");
                paramEntity.setContenBody(hometown);
                entities.add(paramEntity);
            }
            paramEntity = new ParamSendEntity();
            paramEntity.setParaName("index");
            paramEntity.setContenBody(index);
            entities.add(paramEntity);

            paramEntity = new ParamSendEntity();
            paramEntity.setParaName("limit");
            // A limit of 0 falls back to getQueryLimitCount(); any other value is sent as given.
            if (limit == 0) {
                paramEntity.setContenBody(String.valueOf(getQueryLimitCount()));
            } else {
                paramEntity.setContenBody(String.valueOf(limit));
            }
            entities.add(paramEntity);

            paramEntity = new ParamSendEntity();
            paramEntity.setParaName("from");
            paramEntity.setContenBody(String.valueOf(from));
            entities.add(paramEntity);
            // 将搜索到的联系人保存到数据库
            ServerResponseCampusUser serverResponseCampusUser = queryFromCloud(headerMap, UrlConstant.searchFriends, entities, ServerResponseCampusUser.class);
            if (serverResponseCampusUser != null && serverResponseCampusUser.recommends != null) {
                SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
                // The stored page becomes the sent index plus one, so index "0" stores "1" and
                // index "2" stores "3"; this happens even when the page has no students.
                int currentIndex = ConvertUtil.stringToInt(index);
                SyncTimeStore.getInstance().updateEntry(sqLiteDatabase, "_profile_studentprocessor_search",
                        null, String.valueOf(currentIndex + 1));
                List<RecommendStudent> students = serverResponseCampusUser.recommends.students;
                if (students != null && !students.isEmpty()) {
                    // Each student is tagged with the from value, saved through
                    // UserEntityProcessor, and appended to the caller's list, which collects
                    // results across pages.
                    for (RecommendStudent recommend : students) {
                        recommend.from = from;
                        ProcessorFactory.getProcessor(UserEntityProcessor.class).saveRecommendStudent(recommend, sqLiteDatabase);
                    }
                    all.addAll(students);
                }
                // Returns the server's sum, or null when the response or its recommends is null.
                totalCount = serverResponseCampusUser.recommends.sum;
            }
        }
        return totalCount;
    }

    @Override
    public StudentRealtimeInfo getStudentRealtimeInfo(String id) throws ConnectException, HttpException, HttpRequestStatusException {
        // Fetches realtime info and returns it whether or not the user is cached locally.
        StudentRealtimeInfo realtimeInfo = null;
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("user_id", LoochaCookie.getLoochaUserId());
        headerMap.put("student_id", id);
        ServerResponseCampusUser serverResponseCampusUser = queryFromCloud(headerMap, UrlConstant.studentRealtime, null, ServerResponseCampusUser.class);
        if (serverResponseCampusUser != null && serverResponseCampusUser.studentRealtimeInfo != null) {
            SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getReadableDatabase();
            // Only an existing cached row for this user id is updated; no row is created when none
            // exists.
            Cursor cursor = sqLiteDatabase.query(getTableName(), null, "_user_id=?", new String[]{id}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    CacheStudent cacheStudent = new CacheStudent();
                    cacheStudent.fromCursor(cursor);
                    cacheStudent.parserRealtimeInfo(serverResponseCampusUser.studentRealtimeInfo);
                    // The merged row is saved through updateElement with the id loaded from the
                    // cursor, which matches the local "_id" column.
                    updateElement(cacheStudent, cacheStudent.id);
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
            realtimeInfo = serverResponseCampusUser.studentRealtimeInfo;
        }
        return realtimeInfo;
    }

    @Override
    public void updateStudentInfo(String credit_sum, String honorary_title, String praise_count) {
        // All three empty means no write at all. Otherwise only non-empty values are applied, so
        // ("120", null, "5") sets the credit sum to 120 and the praise count to "5" and keeps the
        // title.
        if (!CommonTextUtils.areAllEmpty(new String[]{credit_sum, honorary_title, praise_count})) {
            CacheStudent cacheStudent = CampusSettings.getSelfProfile();
            if (!TextUtils.isEmpty(credit_sum)) {
                cacheStudent.setCredit_sum(ConvertUtil.stringToLong(credit_sum));
            }
            if (!TextUtils.isEmpty(honorary_title)) {
                cacheStudent.honorary_title = honorary_title;
            }
            if (!TextUtils.isEmpty(praise_count)) {
                cacheStudent.realtimeInfo.praise_count = praise_count;
            }
            updateElement(cacheStudent, cacheStudent.id);
        }
    }

    @Override
    public ChestCredit getChestCredit(String chest_id) throws ConnectException, HttpException, HttpRequestStatusException {
        // Returns the chestCredit from the post, or null when it is absent.
        ChestCredit chestCredit = null;
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("user_id", LoochaCookie.getLoochaUserId());
        headerMap.put("chest_id", chest_id);
        ServerResponseCreditMessage serverResponseCreditMessage = postToCloud(headerMap, UrlConstant.chest, ServerResponseCreditMessage.class);
        if (serverResponseCreditMessage != null && serverResponseCreditMessage.chestCredit != null) {
            // A chest credit type of "0" also dispatches app event 1 with no arguments.
            if (String.valueOf(0).equals(serverResponseCreditMessage.chestCredit.type)) {
                AppFramework.dispatchEvent(1, new Object[]{});
            }
            chestCredit = serverResponseCreditMessage.chestCredit;
        }
        return chestCredit;
    }

    /**
     * Static, so it is shared by every instance; recommendUser sends it as "type" only when it
     * parses to 0 or more, so the default "-1" or any non-numeric value leaves it out.
     */
    public static String recommendType = "-1";

    @Override
    public RecommendUsers getRecommendUsers(boolean loggedIn, String type, double longitude, double latitude, int limit)
            throws ConnectException, HttpException, HttpRequestStatusException {
        // Visitors get an extra header flag; longitude, latitude and limit are always sent, and
        // type only when non-null. A null response returns null.
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("user_id", LoochaCookie.getLoochaUserId());
        if (!loggedIn) {
            headerMap.put("is_visitor_anony_user", String.valueOf(true));
        }
        List<ParamEntity> entities = new ArrayList<ParamEntity>();
        entities.add(param("lng", String.valueOf(longitude)));
        entities.add(param("lat", String.valueOf(latitude)));
        entities.add(param("limit", String.valueOf(limit)));
        if (type != null) {
            entities.add(param("type", type));
        }
        ServerResponseCampusUser response = queryFromCloud(headerMap, UrlConstant.recommend, entities, ServerResponseCampusUser.class);
        return response == null ? null : response.recommendUsers;
    }

    /**
     * Builds one named send parameter; shared by getRecommendUsers to shorten its parameter list.
     */
    private static ParamEntity param(String name, String value) throws HttpRequestStatusException {
        ParamEntity entity = new ParamSendEntity();
        entity.setParaName(name);
        entity.setContenBody(value);
        return entity;
    }

    @Override
    public RecommendUser recommendUser(final String sex, final String group_id, final String hometown, final String department_id,
                                       final String year, final String name, String province_id, String city_id,
                                       String birth_province_id, String birth_city_id, String type, double longitude, double latitude)
            throws ConnectException, HttpException, HttpRequestStatusException {
        RecommendUser recommend = null;
        // Signed-out callers get null and no request is made. The filter object is built the same
        // way as in the search method, but with school id fixed at 0.
        if (LoochaCookie.isLoggedIn()) {
            QueryParameterSearchStudent queryParameter = new QueryParameterSearchStudent();
            queryParameter.birth_city_id = ConvertUtil.stringToLong(birth_city_id);
            queryParameter.birth_province_id = ConvertUtil.stringToLong(birth_province_id);
            queryParameter.city_id = ConvertUtil.stringToLong(city_id);
            queryParameter.depart_id = ConvertUtil.stringToLong(department_id);
            queryParameter.gender = ConvertUtil.stringToInt(sex);
            queryParameter.group_id = ConvertUtil.stringToLong(group_id);
            queryParameter.name = TextUtils.isEmpty(name) ? "" : name;
            queryParameter.province_id = ConvertUtil.stringToLong(province_id);
            queryParameter.type = ConvertUtil.stringToInt(type);
            queryParameter.year = ConvertUtil.stringToInt(year);
            queryParameter.schoolId = 0;
            byte[] responseStream = SerializeQueryParameterSearchStudent.initializeProxy(queryParameter);
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("user_id", LoochaCookie.getLoochaUserId());
            if (!LoochaCookie.isLoggedIn()) {
                headerMap.put("is_visitor_anony_user", String.valueOf(true));
            }
            List<ParamEntity> entities = new ArrayList<ParamEntity>();
            ParamEntity paramEntity = new ParamSendEntity();
            paramEntity.setParaName("parameter");
            paramEntity.setContenBody(Base64.encodeToString(responseStream, 2));
            entities.add(paramEntity);

            paramEntity = new ParamSendEntity();
            paramEntity.setParaName("lng");
            paramEntity.setContenBody(String.valueOf(longitude));
            entities.add(paramEntity);
            paramEntity = new ParamSendEntity();
            paramEntity.setParaName("lat");
            paramEntity.setContenBody(String.valueOf(latitude));
            entities.add(paramEntity);
            paramEntity = new ParamSendEntity();
            paramEntity.setParaName("");
            paramEntity.setContenBody(String.valueOf(1));
            entities.add(paramEntity);
            if (ConvertUtil.stringToInt(recommendType, -1) > -1) {
                ParamEntity somerecommendType = new ParamSendEntity();
                somerecommendType.setParaName("type");
                somerecommendType.setContenBody(recommendType);
                entities.add(somerecommendType);
            }
            ServerResponseCampusUser serverResponseCampusUser = queryFromCloud(headerMap, UrlConstant.recommend, entities, ServerResponseCampusUser.class);
            if (serverResponseCampusUser != null && serverResponseCampusUser.recommendUsers != null) {
                // An empty recommendation list returns null. Only the first recommendation is
                // used.
                if (serverResponseCampusUser.recommendUsers.recommends.size() > 0) {
                    recommend = serverResponseCampusUser.recommendUsers.recommends.get(0);
                    // A user already in _recommend_user returns null, so each user is offered at
                    // most once per local table.
                    if (hasRecommendUser(recommend.user.getId())) {
                        return null;
                    }
                    final RecommendUser finalRecommend = recommend;
                    // The id is recorded on a queued task, so the row may not exist yet when this
                    // method returns; replace keeps a single row for each id.
                    DatabaseTasks.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            SQLiteDatabase sqLiteDatabase = NewDatabaseHelper.getInstance().getWritableDatabase();
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("_user_id", finalRecommend.user.getId());
                            sqLiteDatabase.replace("_recommend_user", null, contentValues);
                        }
                    });
                    // The recommendation's hometown is overwritten with the self profile's birth
                    // city when a self profile exists.
                    if (CampusSettings.getSelfProfile() != null) {
                        recommend.hometown = CampusSettings.getSelfProfile().birth_city;
                    }
                }
            }
        }
        return recommend;
    }

    /**
     * True when any row in _recommend_user has this user id. The cursor is closed in finally, so
     * it is released on the early return or on an exception.
     */
    private boolean hasRecommendUser(String id) {
        Cursor cursor = null;

        try {
            SQLiteDatabase sqLiteDatabase = NewDatabaseHelper.getInstance().getReadableDatabase();
            cursor = sqLiteDatabase.query("_recommend_user", null, "_user_id =?", new String[]{id}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    @Override
    public List<RecommendStudent> getRecommendStudents(int from, String name) throws ConnectException, HttpException, HttpRequestStatusException {
        // Sends the from value and returns the online friends list from the response, or null when
        // the response or its recommends is null.
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> entities = new ArrayList<ParamEntity>();
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("");
        paramEntity.setContenBody(String.valueOf(from));
        entities.add(paramEntity);
        List<RecommendStudent> recommendStudentList = null;
        ServerResponseCampusUser serverResponseCampusUser = queryFromCloud(headerMap, UrlConstant.onlineFriends, entities, ServerResponseCampusUser.class);
        if (serverResponseCampusUser != null && serverResponseCampusUser.recommends != null) {
            recommendStudentList = serverResponseCampusUser.recommends.students;
        }
        return recommendStudentList;
    }
}
