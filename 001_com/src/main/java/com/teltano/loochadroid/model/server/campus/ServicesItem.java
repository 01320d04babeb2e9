/*
 * Describes one service or advert entry from the server and exposes it through the IAdData
 * interface, converting between its numeric fields and the string forms that interface uses.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.cachebean.IAdData;
import com.teltano.loochadroid.model.server.BaseServerEntity;
import com.teltano.loochadroid.utils.ConvertUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServicesItem extends BaseServerEntity implements IAdData{

	public Long id;
	public String logo;
	public String title;
	public String link;
	public Integer type;
	public Integer disabled;

	@Override
	public String getDisabled() {
		// String.valueOf on an Integer gives the text "null" when disabled was not set, rather
		// than throwing.
		return String.valueOf(disabled);
	}

	public void setDisabled(Integer disabled) {
		this.disabled = disabled;
	}

	public static final int TYPE_SERVICE_ITEM = 0;
	public static final int TYPE_ADVERT_ITEM = 1;

	@Override
	public String getId() {
		return String.valueOf(id);
	}

	@Override
	public void setId(String id) {
		// Pairs with getId: the string "42" is stored as 42L and read back as "42".
		this.id = ConvertUtil.stringToLong(id);
	}

	public boolean isServiceItem(){
		// Compares against TYPE_SERVICE_ITEM (0) after ConvertUtil.returnInt turns the boxed type
		// into an int.
		return ConvertUtil.returnInt(type) == TYPE_SERVICE_ITEM;
	}

	@Override
	public int getType() {
		// Reports 0 whatever the type field holds; isServiceItem is what reads the type field.
		return 0;
	}

	@Override
	public String getIcon() {
		return null;
	}

	@Override
	public String getBackground() {
		// The logo field is what the IAdData interface receives as the background.
		return logo;
	}

	@Override
	public long getRemainTime() {
		return 0;
	}

	@Override
	public String getRefId() {
		return null;
	}
}
