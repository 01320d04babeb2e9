/*
 * Course timetable entry received from the server, holding each column as a string and adapting
 * those strings to the CourseInfo contract. getStart, getClasses, getPosition and getSubject_name
 * produce the values CourseInfo needs. They parse the class range and weekday through IdParser and
 * use the inherited getPositionByDay for the weekday. A copy constructor duplicates all fifteen
 * string fields.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.college.model.CourseInfo;
import com.teltano.loochadroid.utils.IdParser;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * <p>
 * 文件名 ：UserCourseInfo.java
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserCourseInfo extends CourseInfo implements ServerEntity<String>, Serializable {
	private String id;
	private String user_id;
	private String term_id;
	private String course_name;
	private String teacher;
	private String addr;
	private String weekday;
	private String start_classes;
	private String end_classes;
	private String start_time;
	private String continue_time;
	private String week_count;
	private String disabled;
	private String time;
	private String update_time;

	private static final long serialVersionUID = 5908355845246210238L;

	public UserCourseInfo() {

	}

	/**
	 * Copies each of the fifteen fields declared here by reference, which suffices because strings
	 * are immutable; any state that CourseInfo itself declares is not assigned here.
	 */
	public UserCourseInfo(UserCourseInfo item) {
		id = item.id;
		user_id = item.user_id;
		term_id = item.term_id;
		course_name = item.course_name;
		teacher = item.teacher;
		addr = item.addr;
		weekday = item.weekday;
		start_classes = item.start_classes;
		end_classes = item.end_classes;
		start_time = item.start_time;
		continue_time = item.continue_time;
		week_count = item.week_count;
		disabled = item.disabled;
		time = item.time;
		update_time = item.update_time;
	}

	/**
	 * Satisfies ServerEntity<String> by returning the server id string as is.
	 */
	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getTerm_id() {
		return term_id;
	}

	public void setTerm_id(String term_id) {
		this.term_id = term_id;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getWeekday() {
		return weekday;
	}

	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}

	public String getStart_classes() {
		return start_classes;
	}

	public void setStart_classes(String start_classes) {
		this.start_classes = start_classes;
	}

	public String getEnd_classes() {
		return end_classes;
	}

	public void setEnd_classes(String end_classes) {
		this.end_classes = end_classes;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getContinue_time() {
		return continue_time;
	}

	public void setContinue_time(String continue_time) {
		this.continue_time = continue_time;
	}

	public String getWeek_count() {
		return week_count;
	}

	public void setWeek_count(String week_count) {
		this.week_count = week_count;
	}

	@Override
	public String getDisabled() {
		return disabled;
	}

	public void setDisabled(String disabled) {
		this.disabled = disabled;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	/**
	 * Lists only the five scheduling fields for logging; the ids, teacher, address and timestamps
	 * are left out.
	 */
	@Override
	public String toString() {
		String content = "name:" + course_name + ", weekDay:" + weekday + ", startClass:" + start_classes + ", endClass:" + end_classes + ", weekCount:"
				+ week_count;
		return content;
	}

	/**
	 * The first class period comes from parsing start_classes; what a null or non-numeric value
	 * yields depends on IdParser.parse.
	 */
	@Override
	public int getStart() {
		return IdParser.parse(getStart_classes());
	}

	/**
	 * Counts periods inclusively: if start_classes and end_classes parse to 3 and 4, the result is
	 * 4 - 3 + 1 = 2.
	 */
	@Override
	public int getClasses() {
		return IdParser.parse(getEnd_classes()) - IdParser.parse(getStart_classes()) + 1;
	}

	@Override
	public String getSubject_name() {
		return getCourse_name();
	}

	/**
	 * Parses weekday and passes the number to the inherited getPositionByDay, whose result is
	 * returned as the position.
	 */
	@Override
	public int getPosition() {
		return getPositionByDay(IdParser.parse(getWeekday()));
	}

}
