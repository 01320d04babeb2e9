/*
 * JSON-bound progress record for a task with two counted tracks, u and r, each with a current
 * count, a pending increment and a system target. The increment getters clamp so that count plus
 * increment never exceeds the target. isComplete checks both tracks against their targets through
 * those clamped getters and marks the task finished when both match.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskProgressInfo implements Serializable {
	private static final long serialVersionUID = 635775067588997890L;

	private int u_count;
	private int u_count_add;
	private int r_count;
	private int r_count_add;
	private int u_count_sys;
	private int r_count_sys;
	private long remain_time;
	private long server_time;
	private int complete;
	private Map<Integer, String> messages;

	/**
	 * Values for the complete field. An int field starts at 0, so a new instance reads as
	 * COMPLETE_NO_RESPONSE until a setter or isComplete changes it.
	 */
	public static final int COMPLETE_NO_RESPONSE = 0;
	public static final int COMPLETE_TASK_START = 1;
	public static final int COMPLETE_TASK_END = 2;

	public int getU_count() {
		return u_count;
	}

	public void setU_count(int u_count) {
		this.u_count = u_count;
	}

	public int getR_count() {
		return r_count;
	}

	public void setR_count(int r_count) {
		this.r_count = r_count;
	}

	public int getU_count_sys() {
		return u_count_sys;
	}

	public void setU_count_sys(int u_count_sys) {
		this.u_count_sys = u_count_sys;
	}

	public int getR_count_sys() {
		return r_count_sys;
	}

	public void setR_count_sys(int r_count_sys) {
		this.r_count_sys = r_count_sys;
	}

	public long getRemain_time() {
		return remain_time;
	}

	public void setRemain_time(long remain_time) {
		this.remain_time = remain_time;
	}

	public long getServer_time() {
		return server_time;
	}

	public void setServer_time(long server_time) {
		this.server_time = server_time;
	}

	public int getComplete() {
		return complete;
	}

	public void setComplete(int complete) {
		this.complete = complete;
	}

	public Map<Integer, String> getMessages() {
		return messages;
	}

	public void setMessages(Map<Integer, String> messages) {
		this.messages = messages;
	}

	/**
	 * Caps the raw increment at the room left: with u_count 8, u_count_sys 10 and u_count_add 5,
	 * this returns min(5, 2) = 2.
	 */
	public int getU_count_add() {
		// 防止数值过大
		return Math.min(u_count_add, u_count_sys - u_count);
	}

	public void setU_count_add(int u_count_add) {
		this.u_count_add = u_count_add;
	}

	public int getR_count_add() {
		// 防止数值过大
		return Math.min(r_count_add, r_count_sys - r_count);
	}

	public void setR_count_add(int r_count_add) {
		this.r_count_add = r_count_add;
	}

	/**
	 * Has a side effect: when both tracks reach their targets, it sets complete to
	 * COMPLETE_TASK_END, while a false result leaves complete unchanged. For example, 8 + 2 == 10
	 * on the u track, with the r track equal too, returns true.
	 */
	public boolean isComplete() {
		// 做了数据过高处理，所以同样要做数据过高处理
		if (getU_count() + getU_count_add() == getU_count_sys() && getR_count() + getR_count_add() == getR_count_sys()) {
			complete = COMPLETE_TASK_END;
			return true;
		} else {
			return false;
		}
	}

}
