package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeMenu extends BaseServerEntity {
    public static final int TYPE_CAMPUSNET = 1;
    public static final int TYPE_NORMAL = 0;
    public String name; //功能栏名称
    public String icon;
    public String schoolId;
    public Long id;
    /**
     * Compare with TYPE_NORMAL and TYPE_CAMPUSNET.
     */
    public int type;//0 为普通类型，1为校园网类型
    public int order;//此功能栏的排列序号
    public List<SubClassify> subList;//二级子栏目，如果不存在则没有下一级栏目
    public static int HOME_TAG_SCHOOL_ID=-100;//首页特殊id

    public String ios;  //iOS相关协议信息
    public String android; //安卓相关协议信息
    public String festival_icon; // festival icon, shown instead of icon when set

    /**
     * String.valueOf on a null Long gives the text "null", not a null reference.
     */
    @Override
    public String getId() {
        return String.valueOf(id);
    }

    /** The menu's "id" comes through this setter, so it is kept in the id getId reads. */
    @Override
    public void setId(String id) {
        this.id = id == null ? null : Long.valueOf(id);
    }
}
