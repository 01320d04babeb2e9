package com.teltano.loochadroid.campuscloud.mvp.service;

import android.database.Cursor;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.GMember;
import com.teltano.loochadroid.model.server.GMembers;
import com.teltano.loochadroid.provider.processor.DataProcessor;

import java.net.ConnectException;
import java.util.List;

/**
 * The interface Group member processor.
 * 
 * @param <E>
 *            the type parameter
 */
public interface GroupMemberProcessor<E extends GMember> extends DataProcessor<E>{

	/**
	 * Count members int.
	 * 
	 * @param groupId
	 *            the group id
	 * @param type
	 *            the type
	 * @return the int
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 * @throws HttpException
	 *             the http exception
	 * @throws ConnectException
	 *             the connect exception
	 */
	int countMembers(String groupId, String type) throws HttpRequestStatusException, HttpException, ConnectException;

	/**
	 * Fetch members g members.
	 * 
	 * @param groupId
	 *            the group id
	 * @param type
	 *            the type
	 * @param campusId
	 *            the campus id
	 * @param operation
	 *            the operation
	 * @return the g members
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 * @throws HttpException
	 *             the http exception
	 * @throws ConnectException
	 *             the connect exception
	 */
	GMembers fetchMembers(String groupId, String type, String campusId, int operation) throws HttpRequestStatusException, HttpException, ConnectException;

	/**
	 * Save members integer.
	 * 
	 * @param members
	 *            the members
	 * @return the integer
	 */
	Integer saveMembers(List<GMember> members);

	/**
	 * 查询群成员
	 * @param groupId
	 *            the group id
	 * @param from
	 *            the from
	 * @return the members cursor
	 */
	Cursor queryMembers(String groupId,String from);
		
}
