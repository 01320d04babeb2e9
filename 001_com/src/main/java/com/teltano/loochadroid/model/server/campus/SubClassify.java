/*
 * Describes a second-level menu entry, the element type of HomeMenu.subList.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

public class SubClassify extends BaseServerEntity {
    public String name;
    public String icon;
    public String desc;
    public String url; //暂无用，最少淘汇页面跳转
    public Long classifyId;
}
