/*
 * Declares saving a SmallClassify into an SQLite database the caller supplies, updating a state by
 * id, and a data-changed call.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.SmallClassify;
import com.teltano.loochadroid.provider.processor.BaseProcessor;

import java.net.ConnectException;

public interface SmallClassifyService extends BaseProcessor {

    /**
     * Declares plain Exception, so callers must catch Exception itself; the database handle comes
     * from the caller.
     */
    void saveSmallClassify(SmallClassify smallClassify, SQLiteDatabase queryDB) throws Exception;

    /**
     * id is a boxed Long, so a null can reach the implementation, unlike the int state.
     */
    void updateSmallClassifyState(Long id, int state) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * Declares no checked exception and returns a boolean.
     */
    boolean notifyDataChanged();


}
