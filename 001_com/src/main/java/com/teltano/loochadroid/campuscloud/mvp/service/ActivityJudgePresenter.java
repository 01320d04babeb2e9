/*
 * Declares the judge calls that a processor built on BaseProcessor must provide, returning server
 * model types or nothing. Each of its ten methods declares ConnectException, HttpException and
 * HttpRequestStatusException, so each caller must catch or rethrow all three. Eight of the methods
 * take a groupId string, while deleteJudge and cancelJudge take a single id.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeComments;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeState;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfos;
import com.teltano.loochadroid.model.server.campus.TelecomZones;
import com.teltano.loochadroid.provider.processor.BaseProcessor;

import java.net.ConnectException;
import java.util.List;

public interface ActivityJudgePresenter extends BaseProcessor {
	/**
	 * The size arrives as a String rather than a number, so the caller formats the count before
	 * the call.
	 */
	ActivityJudgeComments fetchJudgeComments(String id,String groupId,String size)throws ConnectException, HttpException, HttpRequestStatusException;
	ActivityJudgeInfo fetchJudgeInfo(String id,String groupId)throws ConnectException, HttpException, HttpRequestStatusException;
	List<ActivityJudgeInfo> fetchJudgeInfoList(String groupId)throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * The judge id is passed apart from the ActivityJudgeInfo being submitted. Unlike
	 * postJudgeComment, this returns nothing, so the caller gets no BaseServerResponse to inspect.
	 */
	void submitJudgeInfo(String judgeId,ActivityJudgeInfo judgeInfo,String groupId)throws ConnectException, HttpException, HttpRequestStatusException;
	BaseServerResponse postJudgeComment(String groupId,String judgeId,String text)throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * Takes a seatCode beside the groupId. It is the one method here that returns TelecomZones.
	 */
	TelecomZones fetchTelecomZones(String groupId,String seatCode)throws ConnectException, HttpException, HttpRequestStatusException;
	void deleteJudge(String mid)throws ConnectException, HttpException, HttpRequestStatusException;
	ActivityReviewInfos fetchReviewInfos(String groupId, String mid) throws ConnectException, HttpException, HttpRequestStatusException;
	void cancelJudge(String judgeId) throws ConnectException, HttpException, HttpRequestStatusException;
	ActivityJudgeState fetchJudgeState(String groupId) throws ConnectException, HttpException, HttpRequestStatusException;
}
