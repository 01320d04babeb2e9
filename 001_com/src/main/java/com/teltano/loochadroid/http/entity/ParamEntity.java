package com.teltano.loochadroid.http.entity;

import com.teltano.loochadroid.exception.HttpRequestStatusException;

/**
 * One named parameter of a request. Its content is a String, which goes into the query, or a
 * multipart ContentBody, which goes into the body (see HttpMethod).
 */
public interface ParamEntity {

    String getParaName();

    void setParaName(String name);

    Object getContenBody();

    /**
     * @param data the parameter's value; what it means (text, a file path, json) is up to the kind
     */
    void setContenBody(String data) throws HttpRequestStatusException;
}
