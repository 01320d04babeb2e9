/*
 * UserEmotion data processor. It deletes one emotion, posts one into a pack, pages through a
 * pack's list for a user, deletes many or updates their status through an IdList, and saves a list
 * into a caller-supplied database. All methods except saveEmotions declare request-status, HTTP
 * and connection exceptions; saveEmotions may throw any Exception.
 */
package com.teltano.loochadroid.provider.processor;

import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.UserEmotion;
import com.teltano.loochadroid.model.server.UserEmotionList;

import java.net.ConnectException;
import java.util.List;

public interface UserEmotionProcessor extends DataProcessor<UserEmotion> {

    public void deleteEmotion(String emotionId) throws ConnectException, HttpException, HttpRequestStatusException;

    public ServerResponse postEmotion(String emotionPackId, String emotionId) throws ConnectException, HttpException, HttpRequestStatusException;

    public UserEmotionList getEmotionList(String emotionPackId, String userId, int page) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * Writes through the SQLiteDatabase passed in, so the caller chooses the database and any
     * transaction around the write.
     */
    public void saveEmotions(List<UserEmotion> entities, SQLiteDatabase db) throws Exception;

    public void deleteEmotions(IdList idList) throws ConnectException, HttpException, HttpRequestStatusException;

    public void updateEmotions(IdList idList, boolean status) throws ConnectException, HttpException, HttpRequestStatusException;
}
