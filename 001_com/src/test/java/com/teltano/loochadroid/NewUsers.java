package com.teltano.loochadroid;

import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.framework.SyleNixDelegate;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.sync.StudentUploader;
import com.teltano.loochadroid.utils.ServerSettingManager;

import java.util.List;

import org.codehaus.jackson.node.ObjectNode;
import org.robolectric.RuntimeEnvironment;

/**
 * New users of the job tests, made as a new user makes one: the code that the server's log shows,
 * register, login, a profile at the seed's first school; login again switches the app to another.
 */
public final class NewUsers {

    private NewUsers() {
    }

    /** The app as its start leaves it: the framework installed and the device id that login waits for. */
    public static void start() {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        AppFramework.install(new SyleNixDelegate(RuntimeEnvironment.getApplication()));
        ServerSettingManager.getInstance().getSetting().deviceId = "d1";
    }

    /** Registers and logs in the user of the mobile (named name); the answer is its user id. */
    public static String signUp(CampusServerRule server, String mobile, String name) throws Exception {
        AccountProcessor account = AccountProcessor.getInstance();
        account.getVerifyCode(0, mobile);
        List<ObjectNode> codes = server.server().store.find("sms_code", "mobile", mobile);
        User user = new User();
        user.name = name;
        user.mobile = mobile;
        user.password = "secret1";
        user.code = codes.get(codes.size() - 1).get("code").asText();
        account.register(user, "");
        String id = logIn(mobile);
        CacheStudent profile = new CacheStudent();
        profile.user_id = id;
        profile.name = name;
        profile.school_group_id = "1";
        new StudentUploader().upload(profile, null, null);
        return id;
    }

    /** Logs the registered user in (the app's session is then this user's); the answer is its id. */
    public static String logIn(String mobile) throws Exception {
        return AccountProcessor.getInstance().login(mobile, "secret1", null, "1").getId();
    }
}
