package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Stationery implements Serializable {
	private static final long serialVersionUID = 1L;

	public String fontSize;
	public String name;
	public String textColor;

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
