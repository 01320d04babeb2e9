/*
 * Uploads a locally cached student profile to the server and stores the server's answer locally.
 * upload takes one of four branches, checked in order: create when the cache has no id, an
 * avatar-only change when savatar names an existing local file, an audio change when audio_url
 * names an existing local file, and otherwise a full profile update. toStudent flattens the cache
 * into a Student and serialises three CUData views, which buildCUData builds for privilege levels
 * 2, 1 and 0. upload returns 0 on success and -1 when no user id is set or the server returns no
 * student.
 */
package com.teltano.loochadroid.sync;

import android.text.TextUtils;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.campus.CUData;
import com.teltano.loochadroid.model.server.campus.SchoolData;
import com.teltano.loochadroid.model.server.campus.Student;
import com.teltano.loochadroid.model.server.campus.UserCreditAvatar;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StudentUploader extends CacheProcessor<CacheStudent> {
    @Override
    public Class getEntityClass() {
        return CacheStudent.class;
    }

    @Override
    public int upload(CacheStudent cache, List<MContent> mContents, Object param) throws Exception {
        // Starts at -1 so that any branch that never reaches putEntity reports failure; only the
        // avatar branch returns 0 on its own.
        int ret = -1;
        String user_id = LoochaCookie.getLoochaUserId();
        // Without a logged-in user id no request is sent at all.
        if (TextUtils.isEmpty(user_id)) {
            ret = -1;
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", user_id);
            ServerResponseCampusUser student = null;
            // Used both for updateElement in the avatar branch and for storing the server's
            // student at the end.
            StudentService studentService = ProcessorFactory.getProcessor(StudentService.class);
            // The branches are tried in order, so a profile with no id always takes the create
            // branch, even if it also has a local avatar or audio file.
            if (TextUtils.isEmpty(cache.id)) {  // 未创建老生
                Student element = toStudent(cache);
                // The avatar is uploaded before the create post so that the returned file id
                // travels inside the new profile.
                element.fileId = CacheFileUploader.uploadAndGetId(
                        false, cache.savatar, Integer.valueOf(1), UrlConstant.uploadAvatar);
                student = NewBaseProcessor.postToCloud(params, UrlConstant.newStudent, element, ServerResponseCampusUser.class);
            } else if (!TextUtils.isEmpty(cache.savatar) && new File(cache.savatar).exists()) {   // 修改头像
                // The avatar change goes through getUserCreditAvatar rather than a profile post;
                // this branch writes only to the local cache and returns 0 directly, skipping the
                // shared student handling below.
                UserCreditAvatar avatar = ProcessorFactory.getProcessor(StudentService.class).getUserCreditAvatar(cache.savatar);
                if (!TextUtils.isEmpty(avatar.now_credit)) {
                    AppDelegate.dispatchEvent(avatar.now_credit, null);
                    // Any credit earned is added to the cached total, e.g. credit_sum 10 and
                    // now_credit "5" give 15.
                    cache.setCredit_sum(cache.getCredit_sum() + ConvertUtil.stringToLong(avatar.now_credit));
                }
                // Both avatar fields are replaced with the server's values before the cached row
                // is updated under cache.id.
                cache.avatar = avatar.avatar;
                cache.savatar = avatar.savatar;
                studentService.updateElement(cache, cache.id);
                return 0;
            } else if (!TextUtils.isEmpty(cache.audio_url) && new File(cache.audio_url).exists()) {
                //修改audio信息
                long audio_id = CacheFileUploader.uploadAndGetId(false,
                        cache.audio_url, null, UrlConstant.uploadAudio);
                // Only the audio id is sent here, as a request parameter, not the full profile.
                params.put("audio_id", String.valueOf(audio_id));
                student = NewBaseProcessor.postToCloud(params, UrlConstant.updateAudio, ServerResponseCampusUser.class);
            } else {
                // Fallback branch: the whole profile is rebuilt and posted as an update.
                Student element = toStudent(cache);
                student = NewBaseProcessor.postToCloud(params, UrlConstant.updateStudent, element, ServerResponseCampusUser.class);
            }
            // A null response or one with no student leaves ret at -1 and stores nothing.
            if (student != null && student.student != null) {
                // Positive add_credit is folded into credit_sum before storing, e.g. add_credit
                // "3" and credit_sum "20" give "23"; zero or negative values leave credit_sum as
                // the server sent it.
                long addCredit = ConvertUtil.stringToLong(student.student.add_credit);
                if (addCredit > 0) {
                    AppDelegate.dispatchEvent(student.student.add_credit, null);
                    student.student.credit_sum = String.valueOf(addCredit
                            + ConvertUtil.stringToLong(student.student.credit_sum));
                }
                studentService.putEntity(student.student);
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Copies the plain fields across, fixes data_type to "2", and copies the signature only when
     * it is non-empty. Each of the three JSON fields is serialised in its own try block, so one
     * failed serialisation only leaves that field unset and the Student is still returned.
     */
    public static Student toStudent(CacheStudent cache) {
        Student student = new Student();
        student.setId(cache.id);
        student.user_id = cache.user_id;
        student.name = cache.name;
        student.avatar = cache.avatar;
        student.savatar = cache.savatar;
        student.data_type = String.valueOf(2);

        student.privilege = cache.getStringPrivilege();
        student.school_group_id = cache.school_group_id;
        student.audio_url = cache.audio_url;
        student.visible = String.valueOf(cache.visible);

        if (!TextUtils.isEmpty(cache.signature)) {
            student.signature = cache.signature;
        }

        // Level 2 is the full view with every field; gender is put into pdata and data but not
        // into fdata.
        CUData pdata = buildCUData(cache, 2);
        try {
            pdata.gender = cache.gender;
            student.pdata = JsonUtil.getJsonString(pdata);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Level 1 carries only the field groups whose per-field privilege is 1.
        CUData fdata = buildCUData(cache, 1);
        try {
            student.fdata = JsonUtil.getJsonString(fdata);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Level 0 carries the matching field groups plus school address and hometown.
        CUData data = buildCUData(cache, 0);
        try {
            data.gender = cache.gender;
            student.data = JsonUtil.getJsonString(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return student;
    }

    /**
     * Level 2 (isOwn) includes every field group. Any other level includes a group only when its
     * privilege field in the cache (birthdayPr, realNamePr, schoolPr, mobilePr) equals that level.
     * For example, birthdayPr 1 and mobilePr 0 put the birthday in fdata and the mobile in data,
     * while pdata gets both.
     */
    private static CUData buildCUData(CacheStudent cache, int privilege) {
        boolean isOwn = 2 == privilege;

        CUData cuData = new CUData();
        if (isOwn || cache.birthdayPr == privilege) {
            cuData.birthday = String.valueOf(cache.getBirthday());
            // The constellation index is sent only when a constellation is set.
            if (cache.constellation != null) {
                cuData.constellation = String.valueOf(cache.constellation.getIndex());
            }
        }

        if (isOwn || cache.realNamePr == privilege) {
            cuData.realName = cache.real_name;
        }

        List<SchoolData> sdatas = new ArrayList<SchoolData>();
        SchoolData school = new SchoolData();

        // Level 0 always gets an sdatas list with one entry and the hometown fields, whatever
        // schoolPr is, even when the school name is empty.
        if (privilege == 0) {
            //教育信息
            school.school_address_province_id = cache.school_address_province_id;
            school.school_address = cache.school_address;
            if (!TextUtils.isEmpty(cache.school)) {
                school.school_name = cache.school;
                school.school_serverId = cache.school_server_id;
                if (-1 != cache.topEduType) {
                    // topEduType -1 leaves type unset, 0 is sent as "5", and any other value is
                    // sent as-is, e.g. 3 becomes "3".
                    school.type = (0 != cache.topEduType) ? String.valueOf(cache.topEduType) : String.valueOf(5);
                }
            }
            sdatas.add(school);
            cuData.sdatas = sdatas;

            //家乡
            if (!TextUtils.isEmpty(cache.birth_province)) {
                cuData.birth_province = cache.birth_province;
                cuData.birth_province_id = cache.getBirth_province_id();
            } else {
                // An empty hometown province is sent as id -1 with an empty name rather than left
                // unset; the city follows the same rule.
                cuData.birth_province_id = -1;
                cuData.birth_province = "";
            }
            if (!TextUtils.isEmpty(cache.birth_city)) {
                cuData.birth_city = cache.birth_city;
                cuData.birth_city_id = cache.getBirth_city_id();
            } else {
                cuData.birth_city_id = -1;
                cuData.birth_city = "";
            }
        }
        // Level 2 never enters the level-0 block, so the same hometown rule is repeated here.
        if (isOwn) {
            if (!TextUtils.isEmpty(cache.birth_province)) {
                cuData.birth_province = cache.birth_province;
                cuData.birth_province_id = cache.getBirth_province_id();
            } else {
                cuData.birth_province_id = -1;
                cuData.birth_province = "";
            }
            if (!TextUtils.isEmpty(cache.birth_city)) {
                cuData.birth_city = cache.birth_city;
                cuData.birth_city_id = cache.getBirth_city_id();
            } else {
                cuData.birth_city_id = -1;
                cuData.birth_city = "";
            }
        }


        // Department, class and year are added to the same SchoolData object. At level 0 that
        // object is already in sdatas, so the additions land in the existing entry.
        if (isOwn || cache.schoolPr == privilege) {
            if (!TextUtils.isEmpty(cache.school)) {
                school.school_name = cache.school;
                school.school_serverId = cache.school_server_id;

                school.depart_server_id = cache.faculty_server_id;
                school.depart_name = cache.faculty;

                school.depart_class_name = cache.school_class;

                school.year = cache.school_year;

                if (-1 != cache.topEduType) {
                    school.type = (0 != cache.topEduType) ? String.valueOf(cache.topEduType) : String.valueOf(5);
                }
            }
            // At level 0 the school was already added above; adding it again would put a duplicate
            // entry in sdatas.
            if (privilege != 0) {
                sdatas.add(school);
                cuData.sdatas = sdatas;
            }
        }
        // The mobile number follows the same per-field privilege rule as the other groups.
        if (isOwn || cache.mobilePr == privilege) {
            cuData.mobile = cache.mobile;
        }
        return cuData;
    }
}
