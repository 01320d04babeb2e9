/*
 * Describes a tag with a name and a logo; equality depends only on the id from BaseServerEntity.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;
import com.teltano.loochadroid.utils.HashUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupOwnTag extends BaseServerEntity {
    public static final long serialVersionUID = 1008611898387589250L;
    public String name;
    public String logo;    //图片

    @Override
    public int hashCode() {
        int code = 23;
        HashUtil.appendHash(code, getId());
        return code;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof GroupOwnTag) {
            String id = ((GroupOwnTag) o).getId();
            // A null id on the other tag gives false, and if only this tag's id is null,
            // String.equals also yields false.
            result = id != null && id.equals(getId());
        }
        return result;
    }
}
