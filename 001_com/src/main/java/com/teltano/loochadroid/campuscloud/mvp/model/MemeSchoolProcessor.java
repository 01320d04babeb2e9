package com.teltano.loochadroid.campuscloud.mvp.model;

import android.util.Pair;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.UniverseDataCollection;
import com.teltano.loochadroid.campuscloud.mvp.processor.SpeakMessageProcessor;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.ServerResponseCampusActivity;
import com.teltano.loochadroid.model.server.campus.AdvertInfo;
import com.teltano.loochadroid.model.server.campus.MemeTab;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.UniverseDataProcessor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The meme school's home: the posts of the school's bar (kept with the bar's, which the home
 * lists) with the tab the first page describes, and the school's adverts, kept as universe data
 * of type "meme_ads" + the school's group id.
 */
public class MemeSchoolProcessor {

    /**
     * Syncs a page ("0" the first) of the school's posts; returns the school's group id with the
     * tab of its home.
     */
    public Pair<String, MemeTab> loadMessages(String pageIndex, String schoolGroupId)
            throws ConnectException, HttpException, HttpRequestStatusException {
        SpeakMessageProcessor speaks = ProcessorFactory.getProcessor(SpeakMessageProcessor.class);
        speaks.syncSchoolSpeaks(pageIndex, schoolGroupId);
        return new Pair<String, MemeTab>(schoolGroupId, speaks.getMemeTab(schoolGroupId));
    }

    /**
     * Fetches the school's adverts and keeps them in place of the ones held.
     */
    public void syncAdverts(String schoolGroupId) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        params.add(param("platform", "1"));
        params.add(param("school_group_id", schoolGroupId));
        ServerResponseCampusActivity response = NewBaseProcessor.queryFromCloud(headers, ApiUrlConstants.advert,
                params, ServerResponseCampusActivity.class);
        if (response == null || response.advertInfoes == null) {
            return;
        }
        UniverseDataCollection<AdvertInfo> adverts = new UniverseDataCollection<AdvertInfo>();
        adverts.type = "meme_ads" + schoolGroupId;
        adverts.userId = LoochaCookie.getLoochaUserId();
        adverts.dataList = response.advertInfoes.infos;
        ProcessorFactory.getProcessor(UniverseDataProcessor.class).loadUniverseData(adverts, adverts.type, "0", null,
                "false", 0, null);
    }

    private static ParamEntity param(String name, String value) throws HttpRequestStatusException {
        ParamEntity entity = new ParamSendEntity();
        entity.setParaName(name);
        entity.setContenBody(value);
        return entity;
    }
}
