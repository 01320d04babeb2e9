/*
 * Holds a deserialized server reply as a flat set of optional public sections, one per kind of
 * payload, so one response type can carry users, settings, friends, covers, sync files and other
 * records. A caller reads whichever field the request filled and treats the rest as null.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.Students;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.model.server.campus.UserVerify;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON keys are skipped by Jackson instead of failing the parse, so replies carrying
 * sections with no matching field still load.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponse extends BaseServerResponse implements Serializable {
    public static final long serialVersionUID = -7193510560339958305L;
    public UserEmotionList userEmotionList;
    public UserEntity userEntity;
    public UserVerify userVerify;
    public Students students;
    public UpdateSettingInfo updateSettingInfo;
    public SysSettingInfo sysSettingInfo;
    public VerifyCode verifyCode;
    public UserEmotion userEmotion;
    public PersonalMessage personalMessage;
    public GuidePages pages;
    public InviteRecords inviteRecords;
    public Friend friend = null;
    public PMessages pmessages = null;
    public Friends friends = null;
    public CoverInfo cover;
    public CoverInfos covers = null;
    public FriendStatus friendStatus;
    public SyncFile syncfile = null;
    public SyncFiles syncfiles = null;
    public UserActive userActive;
    public RecordIDList recordidlist = null;
}
