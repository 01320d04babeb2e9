/*
 * Represents a user with id, name, avatar, verify state and enterprise id, and can be read from a
 * JSON string through parseObjectData. Equality uses id together with enterprise_id, and the
 * entity never reports itself as disabled.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseContent;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.utils.HashUtil;
import com.teltano.loochadroid.utils.JsonUtil;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserEntity extends BaseContent implements ServerEntity<String>,
		Serializable {
	public String verifyState;
	public String id;
	public String name;
	public String avatar;
	public String enterprise_id;

	public UserEntity() {

	}

	public UserEntity(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public UserEntity(String id, String name, String avatar) {
		this.id = id;
		this.name = name;
		this.avatar = avatar;
	}

	@Override
	public String getDisabled() {
		return "false";
	}

	@Override
	public String getId() {
		return this.id;
	}

	/**
	 * Ignores the receiver and parses content into a new UserEntity. Any parse error is printed
	 * and null is returned, so callers must check for null.
	 */
	@Override
	public BaseContent parseObjectData(String content) {
		UserEntity object = null;
		try {
			object = JsonUtil.getObject(content, UserEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public int hashCode() {
		int result = 23;
		HashUtil.appendHash(result, id);
		HashUtil.appendHash(result, enterprise_id);
		return result;
	}

	/**
	 * A null id matches any other user with a null id, whatever the enterprise. Otherwise the ids
	 * must match and enterprise_id must match too, with null equal only to null. For example, ids
	 * "7" and "7" with enterprises "a" and null are unequal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof UserEntity) {
			UserEntity u = (UserEntity) o;
			if(id==null){
				return u.id==null;
			}else if (enterprise_id==null) {
				return id.equals(u.id) && u.enterprise_id == null;
			}
			return id.equals(u.id)  && enterprise_id.equals(u.enterprise_id);
		} else {
			return false;
		}
	}

	public String getAvatar() {
		return avatar;
	}

	public String getName() {
		return name;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}


	public void setVerifyState(String verifyState) {
		this.verifyState = verifyState;
	}

	public String getVerifyState() {
		return verifyState;
	}
}
