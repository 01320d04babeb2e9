/*
 * Holds a list of HotAdvert entries plus a time value, with no logic.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import java.util.List;

public class HotAdvertList extends BaseServerEntity{
	public List<HotAdvert> list;
	public long time;

}
