/*
 * Declares theme operations for types E that extend ThemeTop: a status lookup, a filtered theme
 * list, caching, comments, and changes by campus id. Only getThemeStatus, listThemes and
 * publishTheme declare ConnectException, HttpException and HttpRequestStatusException.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import android.util.Pair;

import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.CampusNewComment;
import com.teltano.loochadroid.model.server.campus.ThemeTop;
import com.teltano.loochadroid.provider.processor.CacheElementProcessor;
import com.teltano.loochadroid.provider.processor.DataProcessor;

import java.net.ConnectException;
import java.util.List;

public interface ThemeService<E extends ThemeTop> extends CacheElementProcessor, DataProcessor<E> {

    /**
     * Returns an android.util.Pair of an Integer and a Boolean; both are boxed, so either may be
     * null.
     */
    Pair<Integer, Boolean> getThemeStatus(String campusId, long id, int smallClassifyId) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * The small-classify filter is a List of Strings and hoursLimit is an int; the result is a
     * List of CacheTheme.
     */
    List<CacheTheme> listThemes(String campusTypeId, List<String> campusSmallClassify, String topicId, int hoursLimit) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * Declares no checked exception.
     */
    void cacheTheme(CacheTheme cacheTheme);

    void addThemeComment(CampusNewComment campusNewComment);

    void deleteTheme(String campusId);

    /**
     * The campus id comes before the name, both Strings.
     */
    void updateTheme(String campusId, String name);

    void hideTheme(String campusId);

    void publishTheme(String status) throws HttpRequestStatusException, HttpException, ConnectException;

    void likeTheme(String campusId);

    void unlikeTheme(String campusId);
}
