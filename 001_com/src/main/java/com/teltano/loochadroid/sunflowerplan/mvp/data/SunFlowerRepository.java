/*
 * Declares the sunflower plan's data calls: loading, initialising and watering the flower,
 * fetching levels, descriptions, the detail record, share data and paged privilege history, and
 * starting or finishing a task. Every method returns one model object and declares the same three
 * checked exceptions, so callers handle network and status failures in one place. The document's
 * implementation returns null whenever the cloud call gives back no response.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.data;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.SFDetail;
import com.teltano.loochadroid.model.server.SFLevel;
import com.teltano.loochadroid.model.server.SFShare;
import com.teltano.loochadroid.model.server.SFTaskResult;
import com.teltano.loochadroid.model.server.SFTelecomUserPrivileges;
import com.teltano.loochadroid.model.server.SFWatering;
import com.teltano.loochadroid.model.server.SunFlower;
import com.teltano.loochadroid.provider.processor.BaseProcessor;

import java.net.ConnectException;

public interface SunFlowerRepository extends BaseProcessor {

    /**
     * Returns the current flower; initSunFlower is the initialising call on the same path in the
     * document's implementation.
     */
    public SunFlower fetchSunFlower()throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * Takes no level argument, unlike fetchLevel, so only the user id is sent.
     */
    public SFLevel fetchCurrentLevel()throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * The type string is forwarded unchanged as a query parameter named type.
     */
    public String fetchDescription(String type)throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * 获取晒向日葵等级
     */
    SFLevel fetchLevel(String level)throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * 初始化晒向日葵
     */
    SunFlower initSunFlower()throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * 获取向日葵记录信息
     */
    SFDetail fetchDetail()throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * The document's implementation sends this argument as the taskId post parameter.
     */
    SFTaskResult startTask(String actionId)throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * 完成任务
     */
    SFTaskResult finishTask(String actionId)throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * 浇水
     */
    SFWatering waterFlower()throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * 获取历史送礼记录
     */
    SFTelecomUserPrivileges fetchPrivilegeHistory(String index)throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * 获取分享信息
     */
    SFShare fetchShareInfo()throws HttpRequestStatusException, HttpException, ConnectException;
}
