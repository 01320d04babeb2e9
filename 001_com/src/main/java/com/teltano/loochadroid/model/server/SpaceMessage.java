/*
 * Models one campus-circle post read from JSON, adding comments, hot comments, reward, group and
 * competition data to the base message. It feeds the upload cache through the UploadMessage
 * methods. The upload type is the class simple name, the message id is the base id, and the
 * receiver is owner.
 */
package com.teltano.loochadroid.model.server;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.service.MessageUploadCacheManager;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 校园圈频道消息。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpaceMessage extends SpaceMessageBase<Comment> implements MessageUploadCacheManager.UploadMessage{

	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_ORIGINAL = 1;//原帖
	public static int FLAG_RETREAT = 2;//撤回
	public Integer sysflag;
	public String clickCount;
	public RewardCount reward;
	public Group group;
	public String original;
	public String floor;
	private List<Comment> comments;//当前帖子的所有评论
	public List<Comment> hotComments;
    @Deprecated
    @JsonIgnore
	public boolean isHideToast = false;
	
    /**
     * 版本号
     */
	@Deprecated
	@JsonIgnore
	public String version;
	
	/*空间的归属用户ID*/
	@Deprecated
	@JsonIgnore
	public String spaceOwner;
	
	/**
	 * 消息未读数
	 */
	@Deprecated
	@JsonIgnore
	public int unread;
	
	/*帖子所属的区*/
	@Deprecated
	@JsonIgnore
	public int area;

	/**
	 * Creates an empty list on first access, so callers can add comments without a null check.
	 * After setComments(null), the next call creates a fresh list again.
	 */
	@Override
	public List<Comment> getComments() {
        if(comments==null){
            comments = new ArrayList<>();
        }
        return comments;
	}

    @Override
    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    /**
     * True only when the post has content whose publisher equals the logged-in user id from
     * LoochaCookie. Missing content or a missing publisher gives false.
     */
    @Override
    public boolean isSendMsg() {
        return content!=null && content.publisher!=null && content.publisher.equals(LoochaCookie.getLoochaUserId());
    }

    @Override
    public String getUploadType() {
        return SpaceMessage.class.getSimpleName();
    }

    @Override
    public String getMessageId() {
        return getId();
    }

    @Override
    public String getReceiveId() {
        return owner;
    }

    @Override
    public List<MContent> getMsgContents() {
        return content!=null ? content.content : null;
    }

    /**
     * A post counts as withdrawn when delete is the string "true" and its content flag equals
     * FLAG_RETREAT (2). TextUtils.equals accepts a null delete and returns false.
     */
    public boolean isCallBack(){
        return TextUtils.equals(delete, "true") && content.flag == FLAG_RETREAT;
    }

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	/** The competition a contestant's post belongs to. */
	public String competeId;
	public String remark;

	public void setCompeteId(String competeId) {
		this.competeId = competeId;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
