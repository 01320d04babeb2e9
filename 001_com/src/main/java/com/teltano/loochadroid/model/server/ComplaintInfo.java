/*
 * Complaint record for a community task, parsed from JSON with the users involved, its state and
 * attached content parts. getBrowseContents picks out the attached files of the listed types.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 申诉信息
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ComplaintInfo extends BaseServerEntity{

	public String taskId;
	public String communityId;
	public String time;
	public Integer disabled;
	public List<UserEntity> idList;
	public Integer state;
	public List<MContent> content;
	public UserEntity user;
	public UserEntity otherUser;
	public String desc;
	public String userId;
	public String updateTime;

	/**
	 * 获取申述附加信息
	 */
	public List<Object> getBrowseContents() {
        List<Object> browseContent = new ArrayList<Object>();
        // Null or empty content gives a new empty list, never null.
        if(content == null || content.isEmpty()){
        	return browseContent;
        }
        // file types that are shown
        int[] types = { 3, 4, 5, 6 };
        List<SyncFile> files = new ArrayList<SyncFile>();
        for (MContent item : content) {
            // Only parts whose type converts to 7 count as files, and such parts must carry a
            // SyncFile as their base because it is cast directly.
            int type = ConvertUtil.stringToInt(item.getType());
            if (type == 7) {
            	SyncFile syncFile = (SyncFile)item.getBase();
                int fileType = ConvertUtil.stringToInt(syncFile.type);
                for (int t : types) {
                    if (t == fileType) {
                        files.add(syncFile);
                        break;
                    }
                }
            }
        }
        // Files keep the order in which they appear in content.
        for (int i = 0; i < files.size(); i++) {
            browseContent.add(files.get(i));
        }
        return browseContent;
    }

}
