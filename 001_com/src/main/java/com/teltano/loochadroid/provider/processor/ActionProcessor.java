package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;

import java.net.ConnectException;

/**
 * Keeps the user's settings in step with the server: syncUserSettings fetches them,
 * submitFeedback sends one setting (type and value), updateGroupType sets a group's notice type.
 * Each call can throw connection, HTTP and status errors.
 */
public interface ActionProcessor extends BaseProcessor {
    void syncUserSettings() throws HttpRequestStatusException, HttpException, ConnectException;

    void submitFeedback(int type, String value) throws HttpRequestStatusException, HttpException, ConnectException;

    void updateGroupType(String groupId, int type) throws HttpRequestStatusException, HttpException, ConnectException;

    void fetchProductVersion() throws ConnectException, HttpException, HttpRequestStatusException;

    // Callers sync and send the settings under these names too.

    default void sync() throws HttpRequestStatusException, HttpException, ConnectException {
        syncUserSettings();
    }

    default void syncActions() throws HttpRequestStatusException, HttpException, ConnectException {
        syncUserSettings();
    }

    default void updateSetting(int type, String value) throws HttpRequestStatusException, HttpException, ConnectException {
        submitFeedback(type, value);
    }

    default void uploadSetting(int type, String value) throws HttpRequestStatusException, HttpException, ConnectException {
        submitFeedback(type, value);
    }

    default void setSwitchStatus(int type, String value) throws HttpRequestStatusException, HttpException, ConnectException {
        submitFeedback(type, value);
    }

    default void postAction(int type, String value) throws HttpRequestStatusException, HttpException, ConnectException {
        submitFeedback(type, value);
    }

    default void setDisturb(String groupId, int type) throws HttpRequestStatusException, HttpException, ConnectException {
        updateGroupType(groupId, type);
    }
}
