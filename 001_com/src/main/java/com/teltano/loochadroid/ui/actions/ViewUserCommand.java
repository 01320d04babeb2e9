package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.campus.Student;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Admin view of a user's account: asks the server for the student record and shows its name, id,
 * login mobile, school and level in a dialog. The user is found as in DeleteUserAction.
 */
public class ViewUserCommand extends ReasonDialogBase {

    private CacheUser user;

    @Override
    public void handle(Intent intent, final Context context, Object data) {
        if (intent.hasExtra("cache_user")) {
            user = (CacheUser) intent.getSerializableExtra("cache_user");
        } else if (intent.hasExtra("cache_element")) {
            Serializable serializable = intent.getSerializableExtra("cache_element");
            if (serializable instanceof CacheSpaceBase) {
                user = ((CacheSpaceBase) serializable).getPublisher().getCacheUser();
            } else if (serializable instanceof CacheComment) {
                user = ((CacheComment) serializable).publisher.getCacheUser();
            }
        }
        if (user == null || TextUtils.isEmpty(user.userId)) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("student_id", user.userId);
        ServerRequest.postAsync(ApiUrlConstants.adminViewUserInfo(), params, null, ServerResponseCampusUser.class,
                new ServerRequest.Callback<ServerResponseCampusUser>() {
                    @Override
                    public void onResult(EntityWrapper<ServerResponseCampusUser> result) {
                        ServerResponseCampusUser response = result.getEntity();
                        if (response == null || response.student == null) {
                            ToastHelper.showToast(context, R.string.user_not_exist_or_deleted, Toast.LENGTH_SHORT);
                            return;
                        }
                        new CustomDialog.Builder(context)
                                .setTextContent(describe(response.student))
                                .setPositiveButtonRes(com.teltano.loochadroid.vr.R.string.string_campus_confirm, null)
                                .build().show();
                    }
                });
    }

    /**
     * One line each for name and id, login mobile, school and level; empty fields are left out.
     */
    static String describe(Student student) {
        StringBuilder text = new StringBuilder();
        appendLine(text, student.name + " (" + student.user_id + ")");
        appendLine(text, student.login_mobile);
        appendLine(text, student.school_short_name);
        if (!TextUtils.isEmpty(student.level)) {
            appendLine(text, "Lv." + student.level);
        }
        return text.toString();
    }

    private static void appendLine(StringBuilder text, String line) {
        if (!TextUtils.isEmpty(line)) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(line);
        }
    }
}
