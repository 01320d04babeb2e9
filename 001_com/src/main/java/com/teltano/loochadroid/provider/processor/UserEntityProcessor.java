package com.teltano.loochadroid.provider.processor;

import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.model.server.campus.UserEntity;

import java.util.List;

/**
 * Bound to VerifiedUserProcessor in ProcessorFactory. Methods take the caller's database so their
 * writes join the caller's transaction.
 */
public interface UserEntityProcessor extends BaseProcessor {

    void saveUserEntity(UserEntity user, SQLiteDatabase readableDatabase);

    void updateUserField(String user_id, String field, SQLiteDatabase readableDatabase);

    List<String> getCachedUserIds();

}
