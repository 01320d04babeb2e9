/*
 * Groups a student record, a realtime info block and a space info block in one Jackson-bound
 * response. Each comes from its own key: student, studentRealtimeInfo or spaceInfo. Unknown keys
 * are skipped, and any block missing from the reply stays null, so callers have to check all three
 * getters independently.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.SpaceInfo;
import com.teltano.loochadroid.model.server.campus.Student;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * <p>
 * 文件名 ：ServerResponseStudent.java
 * 描述：
 * 存放服务端数据（学生）返回封装
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseStudent extends BaseServerResponse {

	private static final long serialVersionUID = -7972859617931987658L;
	private Student student;
	private StudentRealtimeInfo studentRealtimeInfo;
	private SpaceInfo spaceInfo;

	public Student getStudent() {
		return student;
	}

	public void setStudent(Student student) {
		this.student = student;
	}

	public StudentRealtimeInfo getStudentRealtimeInfo() {
		return studentRealtimeInfo;
	}

	public void setStudentRealtimeInfo(StudentRealtimeInfo studentRealtimeInfo) {
		this.studentRealtimeInfo = studentRealtimeInfo;
	}

	public SpaceInfo getSpaceInfo() {
		return spaceInfo;
	}

	public void setSpaceInfo(SpaceInfo spaceInfo) {
		this.spaceInfo = spaceInfo;
	}

}
