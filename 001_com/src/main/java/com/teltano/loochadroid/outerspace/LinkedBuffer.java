package com.teltano.loochadroid.outerspace;

/**
 * A scratch buffer that an encoder writes into; clear makes it empty for the next use.
 */
public class LinkedBuffer {

	public final byte[] buffer;
	public int offset;

	private LinkedBuffer(int size) {
		buffer = new byte[size];
	}

	public static LinkedBuffer allocate(int size) {
		return new LinkedBuffer(size);
	}

	public LinkedBuffer clear() {
		offset = 0;
		return this;
	}
}
