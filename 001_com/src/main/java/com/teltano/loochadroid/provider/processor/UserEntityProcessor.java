package com.teltano.loochadroid.provider.processor;

import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.model.server.campus.UserEntity;

import java.util.List;

/**
 * Keeps the ids of the users whose profile is verified (verify state "2") in "_user_verifyed". The
 * save methods write through the db the caller passes.
 */
public interface UserEntityProcessor extends BaseProcessor {
    List<String> getVerifiedUserIds();

    void saveVerifyState(String userId, String verifyState, SQLiteDatabase db);

    void saveVerifiedUser(UserEntity user, SQLiteDatabase db);

    // Callers save users and read the ids under these names too.

    default List<String> getAllIds() {
        return getVerifiedUserIds();
    }

    default void updateVerifyState(String userId, String verifyState, SQLiteDatabase db) {
        saveVerifyState(userId, verifyState, db);
    }

    default void insertEntity(UserEntity user, SQLiteDatabase db) {
        saveVerifiedUser(user, db);
    }

    default void writeEntity(UserEntity user, SQLiteDatabase db) {
        saveVerifiedUser(user, db);
    }

    default void saveEntity(UserEntity user, SQLiteDatabase db) {
        saveVerifiedUser(user, db);
    }

    default void saveRecommendStudent(UserEntity user, SQLiteDatabase db) {
        saveVerifiedUser(user, db);
    }
}
