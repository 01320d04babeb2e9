/*
 * Process-wide singleton that attaches itself to each Smack connection as that connection is
 * created, and tells registered observers only when a connection closes on error. The creation
 * hook is registered by init or by the first getInstance call, so that call must come before a
 * connection is made for the connection to be watched.
 */
package com.teltano.loochadroid.net.impl;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.ConnectionListener;

import java.util.Observable;
import java.util.Observer;

public class ConnectionMonitor implements ConnectionCreationListener, ConnectionListener {

	private static ConnectionMonitor instance = null;

	private Observable listeners = new AlwaysChangedObservable();

	/**
	 * Registers itself for every new connection on construction, so this runs once per singleton.
	 */
	private ConnectionMonitor() {
		Connection.addConnectionCreationListener(this);
	}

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
	public void connectionClosedOnError(Exception e) {
		// Observers get a null argument, and the exception is not passed on. Normal closes and
		// reconnection events notify no one.
		listeners.notifyObservers();
	}

	@Override
	public void connectionClosed() {
	}

	@Override
	public void connectionCreated(Connection connection) {
		connection.addConnectionListener(this);
	}

	@Override
	public void reconnectionSuccessful() {
	}

	@Override
	public void reconnectingIn(int seconds) {
	}

	@Override
	public void reconnectionFailed(Exception e) {
	}

}
