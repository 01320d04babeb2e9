/*
 * Contract for user activity: read the UserActive record, report activity with a last keep-active
 * timestamp and two int mail-push values, update an option, get an active status from an old and a
 * new status, and load guide pages. Every method declares request-status, HTTP and connection
 * exceptions.
 */
package com.teltano.loochadroid.provider.processor;

import android.util.Pair;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.GuidePages;
import com.teltano.loochadroid.model.server.UserActive;

import java.net.ConnectException;

public interface UserActiveProcessor extends BaseProcessor {

    public UserActive getUserActive() throws HttpRequestStatusException, HttpException, ConnectException;

    public void reportActive(long last_keep_active_timestamp, int last_system_mailpush_enable, int last_pm_mailpush_enable) throws HttpRequestStatusException, HttpException, ConnectException;

    public void updateActive(String newOption, String newItem, String oldItem) throws HttpRequestStatusException, ConnectException, HttpException;

    public String getActiveStatus(String oldStatus, String newStatus) throws HttpRequestStatusException, ConnectException, HttpException;

    /**
     * Returns the guide pages paired with a Boolean in an Android Pair.
     */
    public Pair<GuidePages, Boolean> getGuidePages() throws HttpRequestStatusException, HttpException, ConnectException;
}
