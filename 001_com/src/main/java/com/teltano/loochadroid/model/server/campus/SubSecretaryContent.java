/*
 * Content of one message item, with a title, an image and separate link URLs; parseObjectData
 * decodes a JSON string into a fresh instance.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseContent;
import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubSecretaryContent extends BaseContent {
    public static final int TYPE_IMAGE_SMALL = 1;
    public static final int TYPE_IMAGE_LARGE = 0;
    public String title;
    public String appleLinkUrl;
    public String imgUrl;
    /**
     * 消息类型
     * 0 获大图
     *  1 单图文
     */
    public int type;
    public String androidLinkUrl;

    @Override
    public BaseContent parseObjectData(String json) {
        // Returns a new object rather than filling this one; if JsonUtil.getObject throws, the
        // trace is printed and null is returned, so callers must handle null.
        SubSecretaryContent content = null;
        try {
            content = JsonUtil.getObject(json, SubSecretaryContent.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }
}
