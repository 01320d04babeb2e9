/*
 * Space message processor joining the entity and data contracts. It adds a save into a
 * caller-supplied SQLiteDatabase and re-declares deleteByIdAsync.
 */
package com.teltano.loochadroid.provider.processor;

import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.model.server.SpaceMessageBase;

public interface SpaceMessageBaseProcessor<E extends SpaceMessageBase> extends EntityProcessor<E>, DataProcessor<E> {

    public void saveSpaceMessage(E entity, SQLiteDatabase db) throws Exception;

    @Override
    public void deleteByIdAsync(String key);
}
