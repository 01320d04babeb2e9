package com.teltano.loochadroid.net.impl;

import b.b.a.e_2;
import b.b.a.g_2;
import b.b.a.h;

import java.util.Observable;
import java.util.Observer;

public class ConnectionMonitor implements g_2, h {

	private static ConnectionMonitor instance = null;

	private Observable listeners = new AlwaysChangedObservable();

	/**
	 * Passes itself to e_2.a on construction, so this runs once per singleton.
	 */
	private ConnectionMonitor() {
		e_2.a((g_2) this);
	}

	/**
	 * Creates the singleton lazily on the first call.
	 */
	static ConnectionMonitor getInstance() {
		if (instance == null) {
			instance = new ConnectionMonitor();
		}
		return instance;
	}


	public static void init() {
		getInstance();
	}


	public void addListener(Observer observer) {
		listeners.addObserver(observer);
	}

	public void removeListener(Observer observer) {
		listeners.deleteObserver(observer);
	}

	@Override
	public void a(Exception e) {
		listeners.notifyObservers();
	}

	@Override
	public void c() {
	}

	@Override
	public void a(e_2 connection) {
		connection.a((h) this);
	}

	@Override
	public void d() {
	}

}
