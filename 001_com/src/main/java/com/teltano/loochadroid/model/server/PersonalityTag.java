/*
 * Selectable tag with string id, name and state. The state string is read as selected only when it
 * converts to 1, and the toggle rewrites it as "0" or "1".
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.ITag;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.io.Serializable;

/**
 * 
* 个性标签对象<br>
* 
* 标签的操作：选中/不选中
 */

public class PersonalityTag implements ITag, Serializable {

	public String id;
	
	public String name;

	public String state;

	@Override
	public String getTagId() {
		return id;
	}

	@Override
	public String getTagName() {
		return name;
	}

	@Override
	public boolean isSelected() {
		return ConvertUtil.stringToInt(state) == 1;
	}

	public void setReverseSelecte() {
		// A selected tag becomes "0"; any state that does not convert to 1, including unexpected
		// values, becomes "1".
		state = String.valueOf(isSelected() ? 0 : 1);
	}

}
