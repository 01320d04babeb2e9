/*
 * Serializable notice record read from JSON. parseObjectData builds a new MessageNotice from a
 * string, and the constants give numeric notice kinds.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class MessageNotice extends BaseContent implements Serializable{


	/**
	 * Kind codes run from 1 to 9. The fields below hold no int field for them, so code elsewhere
	 * does the matching.
	 */
	public static final int TYPE_MESSAGE = 1;
	public static final int TYPE_FILE = 2;
	public static final int TYPE_FILE_PHOTO = 3;
	public static final int TYPE_FILE_AUDIO = 4;
	public static final int TYPE_FILE_VIDEO = 5;
	public static final int TYPE_FILE_VOICE = 6;
	public static final int TYPE_TITEL = 7;
	public static final int TYPE_USER_CREDIT = 8;//虚拟货币到账消息类型
	public static final int TYPE_UPDATE_APK = 9;

	public String objType;
	public String message;
	public String id;
	public String title;

	/**
	 * A fixed value keeps Java serialization compatible across builds of this class.
	 */
	public static final long serialVersionUID = 7019385121679061667L;

	@Override
	public BaseContent parseObjectData(String data){
		// Null is returned when parsing throws; the stack trace is only printed.
		MessageNotice object = null;
		try {
			object = JsonUtil.getObject(data, MessageNotice.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	public String getMessage() {
		return message;
	}
}
