package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Stationery extends BaseContent {
	private static final long serialVersionUID = 1L;

	public String fontSize;
	public String name;
	public String textColor;

	public Stationery() {
	}

	public Stationery(String name) {
		this.name = name;
	}

	@Override
	public Stationery parseObjectData(String jsonString) {
		Stationery result = null;
		try {
			result = JsonUtil.getObject(jsonString, Stationery.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getFontSize() {
		return fontSize;
	}

	public String getName() {
		return name;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public void setName(String name) {
		this.name = name;
	}
}
