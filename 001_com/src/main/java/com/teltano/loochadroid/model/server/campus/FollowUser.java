/*
 * Wraps a followed user's entity together with a school name, takes its id from the entity, and
 * always reports itself as not disabled.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.utils.HashUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowUser implements ServerEntity<String> {
    public UserEntity entity;
    public String school_name;//所在学校

    @Override
    public String getId() {
        return entity != null ? entity.id : null;
    }

    @Override
    public String getDisabled() {
        return String.valueOf(false);
    }

    @Override
    public int hashCode() {
        int code = 23;
        HashUtil.appendHash(code, entity);
        return code;
    }

    @Override
    public boolean equals(Object o) {
        // Parsed as (o is a FollowUser && entity is non-null) ? entity.equals(other entity) :
        // false, so a FollowUser with a null entity equals nothing.
        return o instanceof FollowUser && entity != null ? entity.equals(((FollowUser) o).entity) : false;
    }
}
