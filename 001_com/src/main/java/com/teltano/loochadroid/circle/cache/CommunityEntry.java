/*
 * Caches a community as one database row and rebuilds the server model from it. parseCommunity
 * first fills the group-level fields through parseGroup and then the community-only ones.
 * toContentValues runs it before writing each field under its column name. fromCursor loads a
 * stored row back, and toCommunity turns the fields into a new Community. Fields whose source
 * value is missing keep what the entry held before, so reusing an instance merges successive
 * inputs.
 */
package com.teltano.loochadroid.circle.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.model.server.Community;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.utils.ConvertUtil;

public class CommunityEntry implements CacheElement{
	public String id;
	public String ownerId;
	public String groupId;
	public String logo;
	public String name;
	public String description;
	public String verifyQuestion;
	public String creatorName;
	public String creatorAvatar;
	public String userId;
	/**
	 * Type, counts and creation time are boxed so an unknown value can stay null and be skipped by
	 * toCommunity; getType and getMemberCount unbox them through ConvertUtil.
	 */
	private Integer type;
	private Integer memberCount;
	private Integer maxMember;
	private Long createTime;
	/**
	 * Neither parse method sets notify; it only gets a value from fromCursor.
	 */
	private Integer notify;
	public String schoolName;
	public String qrcode;
	/**
	 * Filled from the manager's enterprise_id in parseGroup.
	 */
	public String phoneNum;
	public Integer privilege;
	public Integer receiveMsg;
	private Integer  allTask;
	private Integer  finishTask;

	/**
	 * Parses the community into the fields before writing them, so the row combines new server
	 * data with values left from earlier loads. A null values object is replaced with a new one,
	 * which is returned.
	 */
	public ContentValues toContentValues(ContentValues values,Community community) {
		if(values==null){
			values = new ContentValues();
		}
		parseCommunity(community);
		MessageContent.putContentValuesNotNull(values, "_id",this.id);
		MessageContent.putContentValuesNotNull(values, "_group_id",this.groupId);
		MessageContent.putContentValuesNotNull(values, "_logo",this.logo);
		MessageContent.putContentValuesNotNull(values, "_school_name",this.schoolName);
		MessageContent.putContentValuesNotNull(values, "_owner_id",this.ownerId);
		MessageContent.putContentValuesNotNull(values, "_user_id",this.userId);
		MessageContent.putContentValuesNotNull(values, "_creator_name",this.creatorName);
		MessageContent.putContentValuesNotNull(values, "_creator_avatar",this.creatorAvatar);
		MessageContent.putContentValuesNotNull(values, "_name",this.name);
		MessageContent.putContentValuesNotNull(values, "_description",this.description);
		MessageContent.putContentValuesNotNull(values, "_member_count",this.memberCount);
		MessageContent.putContentValuesNotNull(values, "_max_member",this.maxMember);
		MessageContent.putContentValuesNotNull(values, "_create_time",this.createTime);
		MessageContent.putContentValuesNotNull(values, "_type",this.type);
		MessageContent.putContentValuesNotNull(values, "_notify",this.notify);
		MessageContent.putContentValuesNotNull(values, "_verify_question",this.verifyQuestion);
		MessageContent.putContentValuesNotNull(values, "_all_task",allTask);
		MessageContent.putContentValuesNotNull(values, "_finish_task",finishTask);
		MessageContent.putContentValuesNotNull(values, "_qrcode",this.qrcode);
		MessageContent.putContentValuesNotNull(values, "_phone_num",this.phoneNum);
		MessageContent.putContentValuesNotNull(values, "_privilege",this.privilege);
		MessageContent.putContentValuesNotNull(values, "_receive_msg",this.receiveMsg);
		return values;
	}

	/**
	 * Unlike the notice and member entries, numeric columns are read with getInt/getLong directly.
	 * The boxed fields other than privilege are therefore always set whenever the column exists,
	 * even when the stored value is NULL.
	 */
	@Override
	public void fromCursor(Cursor cursor) {
		if(cursor != null){
			 // Columns are found by name, so reading order does not matter; an index of -1 leaves
			 // that field unchanged.
			 int index = cursor.getColumnIndex("_id");
			 if(index != -1){
				 this.id = cursor.getString(index);
			 }
			 
			 index = cursor.getColumnIndex("_logo");
			 if(index != -1){
				 this.logo = cursor.getString(index);
			 }
			 
			 index = cursor.getColumnIndex("_group_id");
			 if(index != -1){
				 this.groupId= cursor.getString(index);
			 }
			 
			 index = cursor.getColumnIndex("_name");
			 if(index != -1){
				 this.name = cursor.getString(index);
			 }
			 
			 index = cursor.getColumnIndex("_description");
			 if(index != -1){
				 this.description = cursor.getString(index);
			 }
			 
			 index = cursor.getColumnIndex("_type");
			 if(index != -1){
				 this.type = cursor.getInt(index);
			 }
			 
			 index = cursor.getColumnIndex("_member_count");
			 if(index != -1){
				 this.memberCount = cursor.getInt(index);
			 }
			 
			 index = cursor.getColumnIndex("_max_member");
			 if(index != -1){
				 this.maxMember = cursor.getInt(index);
			 }
			 
			 index = cursor.getColumnIndex("_owner_id");
			 if(index != -1){
				 this.ownerId = cursor.getString(index);
			 }
			 
			 index = cursor.getColumnIndex("_user_id");
			 if(index != -1){
				 this.userId = cursor.getString(index);
			 }
			 
			 index = cursor.getColumnIndex("_phone_num");
			 if(index != -1){
				 this.phoneNum = cursor.getString(index);
			 }
			 
			 index = cursor.getColumnIndex("_creator_avatar");
			 if(index != -1){
				 this.creatorAvatar = cursor.getString(index);
			 }
			 
			 index = cursor.getColumnIndex("_creator_name");
			 if(index != -1){
				 this.creatorName = cursor.getString(index);
			 }
			 
			 index = cursor.getColumnIndex("_create_time");
			 if(index != -1){
				 this.createTime = cursor.getLong(index);
			 }
			 
			 index = cursor.getColumnIndex("_notify");
			 if(index != -1){
				 this.notify = cursor.getInt(index);
			 }

			index = cursor.getColumnIndex("_verify_question");
			if(index != -1){
				this.verifyQuestion = cursor.getString(index);
			}
			
			index = cursor.getColumnIndex("_all_task");
			if(index != -1){
				this.allTask = cursor.getInt(index);
			}
			
			index = cursor.getColumnIndex("_finish_task");
			if(index != -1){
				this.finishTask = cursor.getInt(index);
			}
	
			 index = cursor.getColumnIndex("_school_name");
			 if(index != -1){
				 this.schoolName = cursor.getString(index);
			 }
			 
			 index = cursor.getColumnIndex("_qrcode");
			 if(index != -1){
				 this.qrcode = cursor.getString(index);
			 }
			 
			 // privilege alone is checked with isNull, so a NULL cell keeps it null and
			 // getPrivilege then answers -1 instead of 0.
			 index = cursor.getColumnIndex("_privilege");
				 if(index != -1 && !cursor.isNull(index)){
					 this.privilege = cursor.getInt(index);
				 }
				 
			 index = cursor.getColumnIndex("_receive_msg");
				 if(index != -1){
					 this.receiveMsg = cursor.getInt(index);
				 }
				 
		}
	}	
	
	/**
	 * parseGroup does the null check, so when it returns false the community-only fields are
	 * skipped, none of them is dereferenced, and the result stays false.
	 */
	public boolean parseCommunity(Community community){
		boolean result = false;
		if(this.parseGroup(community)){
			if(community.verifyQuestion != null){
				verifyQuestion = community.verifyQuestion;
			}
			
			if(community.allTask!= null){
				allTask = ConvertUtil.stringToInt(community.allTask);
			}
			
			if(community.finishTask!= null){
				finishTask = ConvertUtil.stringToInt(community.finishTask);
			}
			
			// A non-null school_group_id replaces any groupId held before, including one loaded
			// from the cursor.
			if(community.school_group_id != null){
				groupId = community.school_group_id;
			}
			
			if(community.qrcode != null){
				qrcode = community.qrcode;
			}	
			
			// privilege arrives as text and is kept as Integer; receiveMsg is copied as it is.
			if(community.privilege != null){
				privilege = community.getPrivilege();
			}	
			
			if(community.receiveMsg != null){
				receiveMsg = community.receiveMsg;
			}	
			
			result = true;
		}
		
		return result;
	 }
	
	/**
	 * Accepts a plain Group or a Community and copies each non-null field; numeric text goes
	 * through ConvertUtil, so a member_count of "25" becomes 25. The manager's name, avatar and
	 * enterprise_id fill creatorName, creatorAvatar and phoneNum, and a missing manager leaves all
	 * three as they were. Returns false only for a null group.
	 */
	public boolean parseGroup(Group group){
		boolean result = false;
		if(group != null){
		    if(group.getId() != null){
		    	id = group.getId();
		    }
		    
		    if(group.owner_id != null){
		    	ownerId = group.owner_id;
		    }
		    
		    if(group.manager != null){
		    	if(group.manager.name != null){
		    		creatorName = group.manager.name;
		    	}
		    	
		    	if(group.manager.avatar != null){
		    		creatorAvatar = group.manager.avatar;
		    	}
                if(group.manager.enterprise_id!=null){
                    String enterpriseId = group.manager.enterprise_id;
                    phoneNum=enterpriseId;
                }
		    }
		    
		    if(group.name != null){
		    	name = group.name;
		    }
		    
		    if(group.description != null){
		    	description = group.description;
		    }
		    
		    if(group.type != null){
		    	type = ConvertUtil.stringToInt(group.type);
		    }
		    
		    if(group.member_count != null){
		    	memberCount = ConvertUtil.stringToInt(group.member_count);
		    }
		    
		    if(group.max_member != null){
		    	maxMember = ConvertUtil.stringToInt(group.max_member);
		    }
		    
		    if(group.time != null){
		    	createTime = ConvertUtil.stringToLong(group.time);
		    }
		    
		    if(group.school_name != null){
		    	this.schoolName = group.school_name;
		    }
		    
		    if(group.logo != null){
		    	logo = group.logo;
		    }
		    
		    if(group.user_id!= null){
		    	userId = group.user_id;
		    }
			
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Creates a new Community on each call. The manager is always a new UserEntity holding the
	 * creator name and avatar, even when both are null. Boxed numbers are turned into text only
	 * when set, so a null memberCount leaves member_count untouched on the new model, while a
	 * privilege of 3 becomes "3".
	 */
	public Community toCommunity(){
		Community community = new Community();
		community.id = id ;
		community.owner_id = ownerId;
		community.user_id = userId;
		community.school_group_id = groupId;
		community.privilege = privilege == null ? null : privilege.toString();	
		community.receiveMsg = receiveMsg;	
		community.manager = new UserEntity();
		community.manager.name = creatorName;
		community.manager.avatar = creatorAvatar;
		community.name = name;
		community.description = description;
		community.verifyQuestion = verifyQuestion;
		if(allTask != null){
			community.allTask = String.valueOf(allTask);
		}		
		
		if(finishTask != null){
			community.finishTask = String.valueOf(finishTask);
		}		

		if(type != null){
			community.type = String.valueOf(type);
		}
		
		if(memberCount != null){
			community.member_count = String.valueOf(memberCount);
		}
		
		if(maxMember != null){
			community.max_member = String.valueOf(maxMember);
		}
		
		if(createTime != null){
			community.time = String.valueOf(createTime);
		}
		
		if(schoolName != null){
			community.school_name = String.valueOf(schoolName);
		}
		
		return community;
	}
	
	/**
	 * Unboxes through ConvertUtil, whose handling of null decides what an unknown count returns.
	 */
	public int getMemberCount(){
		return ConvertUtil.returnInt(memberCount);
	}
	
	public int getType(){
		return ConvertUtil.returnInt(type);
	}
	
	public void setType(int value){
		type = value;
	}	
	
	/**
	 * Unlike the other getters, which unbox through ConvertUtil, this one returns -1 for an
	 * unknown privilege.
	 */
	public int getPrivilege(){
		return privilege == null ? -1 : privilege.intValue();
	}

	@Override
	public ContentValues fillContentValues(ContentValues contentValues,Object object) {
		return toContentValues(contentValues, (Community)object);
	}

	@Override
	public boolean parserElement(Object object) {
		return parseCommunity((Community) object);
	}		

}
