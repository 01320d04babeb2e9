/*
 * Declares student and user operations: recommending users at a place, reading credit, level,
 * avatar and realtime info, searching and filtering students, and following or blocking. Every
 * method except updateStudentInfo and formatStudentName declares ConnectException, HttpException
 * and HttpRequestStatusException. Implementations must also meet the CacheElementProcessor and
 * DataProcessor<Student> contracts.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.ChestCredit;
import com.teltano.loochadroid.model.server.PointDouble;
import com.teltano.loochadroid.model.server.RecommendUser;
import com.teltano.loochadroid.model.server.RecommendUsers;
import com.teltano.loochadroid.model.server.UserCreditCount;
import com.teltano.loochadroid.model.server.UserLevelInfo;
import com.teltano.loochadroid.model.server.campus.ComplainType;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.loochadroid.model.server.campus.Student;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;
import com.teltano.loochadroid.model.server.campus.UserCreditAvatar;
import com.teltano.loochadroid.provider.processor.CacheElementProcessor;
import com.teltano.loochadroid.provider.processor.DataProcessor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息服务
 */
public interface StudentService extends CacheElementProcessor, DataProcessor<Student> {

	/**
	 * Takes eleven Strings followed by latitude then longitude; getRecommendUsers takes longitude
	 * before latitude, so the two coordinates are in opposite order between these methods.
	 */
	RecommendUser recommendUser(String entId, String entName, String consumerId, String name, String phone,
                                String address, String txtDate, String starLevel, String licenseNum, String boothCompany, String content,
                                double latitude, double longitude) throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * The users recommended near a place (logged in or as a visitor), at most limit of them; type
	 * picks a kind of recommendation, null for all.
	 */
	RecommendUsers getRecommendUsers(boolean loggedIn, String type, double longitude, double latitude, int limit)
			throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * 得到用户头像信息
	 * @param userId 用户ID
	 */
	UserCreditAvatar getUserCreditAvatar(String userId) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * Returns a String, not a list of students; keySymbols and keyParameters are Lists the caller
     * passes in, the second typed as Object.
     */
    String buildStudentQuery(String keyword, List<String> keySymbols, List<Object> keyParameters, int limit) throws HttpRequestStatusException, HttpException, ConnectException;
    
    /**
     * Takes a concrete ArrayList, so a plain List does not compile here; fifteen further arguments
     * follow, including two space id Strings, spaceId and spaceId2, with action and duration as
     * the only ints.
     */
    String submitRecommendStudents(ArrayList<RecommendStudent> students,
                                   String spaceId, int action, String tags, String content, String title, String time,
                                   String date, String type, String spaceId2, String photo, String text, String url,
                                   String fileExt, String extra, int duration) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * status is an int and the title a String.
     */
    List<RecommendStudent> getRecommendStudents(int status, String title) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * The keyword comes before the space id, and the result is a List of RecommendStudent, as in
     * getStudentsByFilter.
     */
    List<RecommendStudent> searchStudents(String keyword, String spaceId) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * Takes three Strings and declares no checked exception, so it needs no try block.
     */
    void updateStudentInfo(String id, String fieldKey, String fieldValue);

    /**
     * Takes no arguments and returns nothing.
     */
    void refreshStudent() throws HttpRequestStatusException, HttpException, ConnectException;

    UserLevelInfo getUserLevelInfo() throws HttpRequestStatusException, HttpException, ConnectException;

    List<ComplainType> getComplainTypes() throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * The filter comes before the campus id.
     */
    List<RecommendStudent> getStudentsByFilter(String filter, String campusId) throws HttpRequestStatusException, HttpException, ConnectException;

    void blockStudent(String spaceId) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * Takes only a student id, while getUserCredit in SpaceInfoService also takes a campus id.
     */
    UserCreditCount getUserCreditCount(String studentId) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * A String-to-String method that declares no checked exception.
     */
    String formatStudentName(String name);

    /**
     * Takes a space id, while getChestCredit takes a user id.
     */
    PointDouble getPointDouble(String spaceId) throws ConnectException, HttpException, HttpRequestStatusException;

    ChestCredit getChestCredit(String userId) throws ConnectException, HttpException, HttpRequestStatusException;

    void followStudent(String accountId) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * Takes the user id as a String and returns a StudentRealtimeInfo.
     */
    StudentRealtimeInfo getStudentRealtimeInfo(String userId) throws ConnectException, HttpException, HttpRequestStatusException;
}
