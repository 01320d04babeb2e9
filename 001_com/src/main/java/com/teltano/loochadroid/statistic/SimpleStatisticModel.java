package com.teltano.loochadroid.statistic;

/**
 * A fixed model name, for counting a click or an event that has no view of its own.
 */
public class SimpleStatisticModel implements ModelProvider {

	private final String model;

	public SimpleStatisticModel(String model) {
		this.model = model;
	}

	@Override
	public String getModel() {
		return model;
	}
}
