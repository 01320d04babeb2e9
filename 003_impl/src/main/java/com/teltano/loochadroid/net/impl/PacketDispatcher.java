/*
 * Static registry that calls each PacketListener stored under an event's class, in list order. It
 * holds the map's lock for the whole loop.
 */
package com.teltano.loochadroid.net.impl;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class PacketDispatcher {
	
	private static final ConcurrentHashMap<Class, Vector<PacketListener> > listenersByType = new ConcurrentHashMap<Class, Vector<PacketListener> >();
	private static Set<Class<?>> registeredTypes = new HashSet<Class<?>>();
	
	public static void dispatch(Object event) {
		// Listeners are looked up by the event's exact class
		synchronized (listenersByType) {
			Vector<PacketListener> list = listenersByType.get(event.getClass());
			// Classes with no entry are ignored.
			if (list != null) {
				for (PacketListener listen : list) {
					listen.handle(event);
				}
			}
		}
	}
}
