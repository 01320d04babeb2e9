/*
 * Adds an id to the message content and maps it onto RecycleLinearView.RecycleItem: imgUrl as the
 * URL, title as the text and type as the item type.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseContent;
import com.teltano.loochadroid.ui.view.RecycleLinearView;
import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubSecretaryContentData extends SubSecretaryContent implements RecycleLinearView.RecycleItem {
    public int id;
    @Override
    public String getUrl() {
        return imgUrl;
    }

    @Override
    public String getText() {
        return title;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public BaseContent parseObjectData(String json) {
        SubSecretaryContentData content = null;
        try {
            content = JsonUtil.getObject(json, SubSecretaryContentData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }
}
