package com.teltano.loochadroid.model;

import java.io.Serializable;

/**
 * A serializable pair of values.
 */
public class SerializePair<F, S> implements Serializable {

	private static final long serialVersionUID = 1L;

	public F first;
	public S second;

	public SerializePair() {
	}

	public SerializePair(F first, S second) {
		this.first = first;
		this.second = second;
	}
}
