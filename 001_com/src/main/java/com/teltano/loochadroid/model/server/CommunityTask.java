package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.UserEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class CommunityTask extends UserEntity{

    public String taskId;// task id
    public String messageId;// message id the task belongs to
    public String communityId;// community id the task belongs to
    public List<MAttach> attaches;// task attaches list
    public Long time;// publish time
    public Integer count;// limit count
    public Integer applyNum;// applied count
    public Integer state;// task state: -1 created; 0 success; 1 give up task;
    // 2 choose applier
    public Integer personalState; // community task state: -1 not apply; 1 have
    // applied; 2 assign to self; 3 cancel apply
    public List<Long> otherUserIds;// other user ids
    private int disabled;
    public List<UserEntity> applyUserIds;// applier user ids
    // list
    public Integer choiceNum;// task released applier count
    public Integer everyPrice;// task money of every one who apply task
    public String schoolName;

    @Deprecated
    public int type;

    /**
     * Returns taskId, not the id field (UserEntity's, which with name is the poster's).
     */
    @Override
    public String getId() {
        return taskId;
    }

    /**
     * Returns "true" only when disabled is exactly 1; any other value gives "false".
     */
    @Override
    public String getDisabled() {
        return String.valueOf(disabled == 1);
    }

    public static final int TYPE_COMMUNITY = 1;
    public static final int TYPE_PUBLISH = 2;
    public static final int TYPE_ACCEPT = 3;

    /**
     * STATE_ and TASK_ constants share the numbers -1 to 2, so one state value matches a name in
     * both sets.
     */
    public static final int STATE_TASK_COMPLETE = 0;
    public static final int STATE_TASK_GIVEUP = 1;
    public static final int STATE_TASK_SELECT_APPLYER = 2;
    public static final int STATE_TASK_CREATE = -1;

    /* 任务状态 */
    public static final int TASK_COMPLETE = 0;
    public static final int TASK_DELETE = 1;
    public static final int TASK_DELIVER = 2;
    public static final int TASK_CREATE = -1;

    /**
     * Personal states span -1 to 4, with 0 for success and 4 for the publisher.
     */
    public static final int PERSONAL_STATE_TASK_SUCCESS = 0;
    public static final int PERSONAL_STATE_TASK_APPLY = 1;
    public static final int PERSONAL_STATE_TASK_ASSIGN = 2;
    public static final int PERSONAL_STATE_TASK_CANCEL_APPLY = 3;
    public static final int PERSONAL_STATE_TASK_PUBLISHER = 4;
    public static final int PERSONAL_STATE_TASK_UNAPPLY = -1;
}
