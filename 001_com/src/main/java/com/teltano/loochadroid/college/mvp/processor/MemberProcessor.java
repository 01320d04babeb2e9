package com.teltano.loochadroid.college.mvp.processor;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.Logger;

/**
 * The membership state of the signed-in student, as the server gives it when the student is
 * checked: 0 for a full member, else the status code of the refusal (4: profile to complete).
 */
public class MemberProcessor {
    private static final String TAG = MemberProcessor.class.getSimpleName();

    /**
     * Asks the server for the user's status and keeps it (LoochaCookie.needsProfileCompletion reads it).
     */
    public void updateMemberStatus(String userId) {
        try {
            ProcessorFactory.getProcessor(StudentService.class).blockStudent(userId);
            LoochaCookie.setQueryProfileStatus(0);
        } catch (HttpRequestStatusException e) {
            LoochaCookie.setQueryProfileStatus(ConvertUtil.stringToInt(e.getStatusCode(), -1));
        } catch (Exception e) {
            Logger.error(TAG, "member status not updated: ", e.getMessage());
        }
    }
}
