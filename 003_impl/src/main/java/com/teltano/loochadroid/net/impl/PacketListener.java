/*
 * Callback base: PacketDispatcher calls handle with each object routed to it.
 */
package com.teltano.loochadroid.net.impl;

public abstract class PacketListener {
	
	public abstract void handle(Object pushPacket);
}
