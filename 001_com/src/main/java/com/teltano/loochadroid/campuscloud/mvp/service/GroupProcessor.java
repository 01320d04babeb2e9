package com.teltano.loochadroid.campuscloud.mvp.service;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.GroupLoc;
import com.teltano.loochadroid.model.server.Groups;
import com.teltano.loochadroid.model.server.campus.GroupOwnTags;
import com.teltano.loochadroid.provider.processor.DataProcessor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * The interface Group processor.
 * 
 * @param <E>
 *            the type parameter
 */
public interface GroupProcessor<E extends Group> extends DataProcessor<E>{

	/**
	 * Update group loc int.
	 * 
	 * @param groupId
	 *            the group id
	 * @param location
	 *            the location
	 * @return the int
	 * @throws ConnectException
	 *             the connect exception
	 * @throws HttpException
	 *             the http exception
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 */
	int updateGroupLoc(String groupId, GroupLoc location) throws ConnectException, HttpException, HttpRequestStatusException;

	/**
	 * Add group members int.
	 * 
	 * @param userIds
	 *            the user ids
	 * @param groupId
	 *            the group id
	 * @param type
	 *            the type
	 * @param message
	 *            the message
	 * @return the int
	 * @throws ConnectException
	 *             the connect exception
	 * @throws HttpException
	 *             the http exception
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 */
	int addGroupMembers(ArrayList<String> userIds, String groupId, String type, String message) throws ConnectException, HttpException,
			HttpRequestStatusException;

	/**
	 * 根据名字查询群组
	 * @param from 	from   type
	 * @return cache group cursor
	 */
	Cursor queryGroupCursor(String groupName,String userId,String from);

	/**
	 * Gets cache group.
	 * 
	 * @param id
	 *            the id
	 * @return the cache group
	 * @throws ConnectException
	 *             the connect exception
	 * @throws HttpException
	 *             the http exception
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 */
	CacheGroup getCachedGroup(String id) throws ConnectException, HttpException, HttpRequestStatusException;
	
	/**
	 * Looks up a cached group from both a group id and a user id, unlike getCachedGroup, which
	 * takes the id alone. It returns the CacheGroup cache form, not the server Group model. Like
	 * the other remote calls in this interface it declares ConnectException, HttpException and
	 * HttpRequestStatusException, so callers must handle all three.
	 */
	CacheGroup getCachedGroupByOwner(String id, String userId) throws ConnectException, HttpException, HttpRequestStatusException;

	/**
	 * Search groups groups.
	 * 
	 * @param campusId
	 *            the campus id
	 * @param type
	 *            the type
	 * @param filterType
	 *            the filter type
	 * @param page
	 *            the page
	 * @param count
	 *            the count
	 * @return the groups
	 * @throws ConnectException
	 *             the connect exception
	 * @throws HttpException
	 *             the http exception
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 */
	Groups searchGroups(String campusId, String type, String filterType, String page, String count) throws ConnectException, HttpException,
			HttpRequestStatusException;

	/**
	 * Gets group own tags.
	 * 
	 * @param groupId
	 *            the group id
	 * @param tag
	 *            the tag
	 * @return the group own tags
	 * @throws ConnectException
	 *             the connect exception
	 * @throws HttpException
	 *             the http exception
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 */
	GroupOwnTags getGroupOwnTags(String groupId, int tag) throws ConnectException, HttpException, HttpRequestStatusException;

	/**
	 * Save group.
	 * 
	 * @param cachGroup
	 *            the cach group
	 * @return the result
	 * @throws ConnectException
	 *             the connect exception
	 * @throws HttpException
	 *             the http exception
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 */
	Object saveGroup(CacheGroup cachGroup) throws ConnectException, HttpException, HttpRequestStatusException;
	
	/**
	 * Takes a group id, an isEdit switch and an index string. As with saveGroup, the return type
	 * is a bare Object, so a caller has to know what the implementation returns before casting it.
	 * It declares the same three network exceptions as the other remote calls here.
	 */
	Object updateGroupFlag(String groupId, boolean isEdit, String index) throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * List groups list.
	 * 
	 * @param loginUserId
	 *            the login user id
	 * @param campusId
	 *            the campus id
	 * @param userId
	 *            the user id
	 * @param taskId
	 *            the task id
	 * @param time
	 *            the time
	 * @param type
	 *            the type
	 * @return the list
	 * @throws ConnectException
	 *             the connect exception
	 * @throws HttpException
	 *             the http exception
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 */
	List<CacheGroup> listGroups(String loginUserId, String type, String campusId, String userId, String taskId, String time) throws ConnectException, HttpException,
			HttpRequestStatusException;

	/**
	 * Clear groups.
	 */
	void clearGroups();

	/**
	 * Notify group change.
	 */
	void notifyGroupChange(boolean includeGroupList, int reason);

	/**
	 * Save group member boolean.
	 * 
	 * @param group
	 *            the group
	 * @param groupId
	 *            the group id
	 * @param isOperaitonStatus
	 *            the is operaiton status
	 * @return the boolean
	 * @throws ConnectException
	 *             the connect exception
	 * @throws HttpException
	 *             the http exception
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 */
	boolean saveGroupMember(CacheGroup group, String groupId, boolean isOperaitonStatus) throws ConnectException, HttpException, HttpRequestStatusException;

	/**
	 * Check group access boolean.
	 * 
	 * @param userId
	 *            the user id
	 * @param accessRight
	 *            the access right
	 * @param groupId
	 *            the group id
	 * @param isUnique
	 *            the is unique
	 * @return the boolean
	 * @throws ConnectException
	 *             the connect exception
	 * @throws HttpException
	 *             the http exception
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 */
	boolean checkGroupAccess(String userId, String accessRight, String groupId, boolean isUnique) throws ConnectException, HttpException, HttpRequestStatusException;

	/**
	 * Find group by id cache group.
	 * 
	 * @param group_id
	 *            the group id
	 * @return the cache group
	 */
	CacheGroup findGroupById(String group_id);

	/**
	 * Fetch groups groups.
	 * 
	 * @param userId
	 *            the user id
	 * @param accessRight
	 *            the access right
	 * @param loginUserId
	 *            the login user id
	 * @param isAdmin
	 *            the is admin
	 * @param page
	 *            the page
	 * @param limit
	 *            the limit
	 * @return the groups
	 * @throws ConnectException
	 *             the connect exception
	 * @throws HttpException
	 *             the http exception
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 */
	Groups fetchGroups(String userId, String accessRight, String loginUserId, String isAdmin, String page, String limit) throws ConnectException, HttpException,
			HttpRequestStatusException;

	/**
	 * Gets groups by ids.
	 * 
	 * @param ids
	 *            the ids
	 * @param loginUserId
	 *            the login user id
	 * @return the groups by ids
	 * @throws ConnectException
	 *             the connect exception
	 * @throws HttpException
	 *             the http exception
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 */
    List<CacheGroup> getGroupsByIds(String ids, String loginUserId) throws ConnectException, HttpException, HttpRequestStatusException;

	/**
	 * 查看分类的活动
	 * @param type 活动分类
	 * @param campusId	本校或全
	 * @param page		page
	 * @param count		count
	 */
	List<CacheGroup> getGroupsByCategory(String type,String campusId, String page, String count, String loginCampusId) throws ConnectException, HttpException, HttpRequestStatusException;

	/**
	 * 查询导航显示群组列表
	 * @param pgro type
	 */
	Cursor queryGroupsByName(String pgro);
    /**
     * 删除活动
     */
    void deleteGroup(String newId) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * Drops the per-user sync state on logout (the app delegate resets its processors).
     */
    default void reset() {
        onRefresh();
    }
}
