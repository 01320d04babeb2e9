/*
 * A user's saved emotion image as the server sends it: boxed fields that Jackson may leave null,
 * read through getters that pass each field through ConvertUtil.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.ConvertUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 用户收藏的表情
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserEmotion extends BaseServerEntity{

    /**
     * 表情id(file_id 文件id)
     */
    public Long fileId;
    /**
     * 上传时间
     */
    public Long time;
    /**
     * 标志,0:正常表情, 1:删除,主页没有展示
     */
    public Integer flag;
    /**
     * 图片宽
     */
    public Integer width;
    /**
     * 图片高
     */
    public Integer height;
    /**
     * 图片地址(目前已经是相对路径)
     */
    public String img;

    public long getFileId() {
        return ConvertUtil.returnLong(fileId);
    }

    public long getTime() {
        return ConvertUtil.returnLong(time);
    }

    public int getFlag() {
        return ConvertUtil.returnInt(flag);
    }

    /**
     * Unlike the other getters this returns Integer, so the int from ConvertUtil is boxed again.
     */
    public Integer getWidth() {
        return ConvertUtil.returnInt(width);
    }

    public Integer getHeight() {
        return ConvertUtil.returnInt(height);
    }
}
