package com.teltano.loochadroid;

import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sync.StudentUploader;
import com.teltano.loochadroid.utils.ServerSettingManager;

import java.util.List;

import org.codehaus.jackson.node.ObjectNode;

/**
 * New users for the job tests, made as the app makes them against the server of the test: the
 * code that the server's log shows, register, log in, the profile with the school.
 */
public final class TestUsers {

    /** The school (its group id, seed.json) of the users. */
    public static final String SCHOOL = "1";

    private TestUsers() {
    }

    /** Registers a user with the mobile and name and logs in as it; returns its id. */
    public static String signUp(CampusServerRule server, String mobile, String name) throws Exception {
        AccountProcessor account = AccountProcessor.getInstance();
        // the device id that the start's settings fetch leaves; GET requests wait for it
        ServerSettingManager.getInstance().getSetting().deviceId = "d1";
        account.getVerifyCode(0, mobile);
        List<ObjectNode> codes = server.server().store.find("sms_code", "mobile", mobile);
        User user = new User();
        user.name = name;
        user.mobile = mobile;
        user.password = "secret1";
        user.code = codes.get(codes.size() - 1).get("code").asText();
        account.register(user, "");
        String id = logIn(mobile);
        // a new user completes the profile (the school) before the campus pages open
        CacheStudent profile = new CacheStudent();
        profile.user_id = id;
        profile.name = name;
        profile.school_group_id = SCHOOL;
        profile.school_server_id = SCHOOL;
        profile.school = "North Lake University";
        // the school shown to friends: each privacy level's data then holds a school list, which
        // reading the profile back needs
        profile.schoolPr = CacheStudent.PRIVACY_FRIEND;
        new StudentUploader().upload(profile, null, null);
        ProcessorFactory.getProcessor(StudentService.class).blockStudent(id);
        // the profile is kept on the database thread
        for (int i = 0; i < 500 && !SCHOOL.equals(CampusSettings.getSchoolGroupId()); i++) {
            Thread.sleep(10);
        }
        return id;
    }

    /** Logs in as a user that signUp made, with its profile. */
    public static String logIn(String mobile) throws Exception {
        String id = AccountProcessor.getInstance().login(mobile, "secret1", null, "1").getId();
        try {
            ProcessorFactory.getProcessor(StudentService.class).blockStudent(id);
        } catch (HttpRequestStatusException e) {
            // signUp makes the profile next
        }
        return id;
    }
}
