/*
 * Base JsonProcessor whose onLoaded does nothing and whose fromJson parses with JsonUtil into
 * getEntityClass's type. When parsing throws, fromJson prints the stack trace and returns null.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.utils.JsonUtil;

public abstract class BaseJsonProcessor<E> implements JsonProcessor<E> {

    @Override
    public void onLoaded(E response) {

    }

    protected Class<E> getEntityClass() {
        return null;
    }

    public E fromJson(String json) {
        Object result = null;
        try {
            result = JsonUtil.getObject(json, getEntityClass());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (E) result;
    }
}
