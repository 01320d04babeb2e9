package com.teltano.loochadroid.net.impl;

import android.util.Log;

import b.b.a.c.f;
import b.b.a.c.g;
import b.b.a.c.i;
import b.b.a.f_2;
import b.b.a.k;
import b.b.a.s;
import b.b.a.t;
import b.b.a.u;
import b.b.b.b.w;
import b.b.b.c.e;
import b.b.b.c.l;
import b.b.b.c.m;
import b.b.b.c.n;
import b.b.b.c.p;
import b.b.b.c.q;
import b.b.b.c.r;
import b.b.b.d.j;
import b.b.b.d.o;
import b.b.b.d_2;
import b.b.b.f.b.h;

import com.teltano.loochadroid.net.PushConnectionIf;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PushConnection implements PushConnectionIf {

	private f_2 config;
	private t connection;

	/**
	 * Each channel is an AlwaysChangedObservable, so every notifyObservers call here reaches the
	 * registered observers without a setChanged call.
	 */
	private Observable pubObservers = new AlwaysChangedObservable();
	private Observable presenceObservers = new AlwaysChangedObservable();
	private Observable chatObservers = new AlwaysChangedObservable();
	private Observable statsObservers = new AlwaysChangedObservable();
	private PacketHandler packetHandler = new PacketHandler(this);

	/**
	 * Stats observers receive Object[]{Boolean, Integer}: true with the count from a(int), false
	 * with the count from b(int).
	 */
	private k statsListener = new k() {

		@Override
		public void a(int handledCount) {
			statsObservers.notifyObservers(new Object[]{true, handledCount});
		}

		@Override
		public void b(int unhandledCount) {
			statsObservers.notifyObservers(new Object[]{false, unhandledCount});
		}
	};

	public void addPubObserver(Observer observer) {
		pubObservers.addObserver(observer);
	}

	public void deletePubObserver(Observer observer) {
		pubObservers.deleteObserver(observer);
	}

	public void addPresenceObserver(Observer observer) {
		presenceObservers.addObserver(observer);
	}

	public void deletePresenceObserver(Observer observer) {
		presenceObservers.deleteObserver(observer);
	}

	public void addChatObserver(Observer observer) {
		chatObservers.addObserver(observer);
	}

	public void deleteChatObserver(Observer observer) {
		chatObservers.deleteObserver(observer);
	}

	public void addStatsObserver(Observer observer) {
		statsObservers.addObserver(observer);
	}

	public void deleteStatsObserver(Observer observer) {
		statsObservers.deleteObserver(observer);
	}

	/**
	 * Disconnect observers live on the ConnectionMonitor singleton, so they are shared by every
	 * PushConnection and are notified with a null argument.
	 */
	public void addDisconnectObserver(Observer observer) {
		ConnectionMonitor.getInstance().addListener(observer);
	}

	public void deleteDisconnectObserver(Observer observer) {
		ConnectionMonitor.getInstance().removeListener(observer);
	}

	/**
	 * Must run before startPushConnect, which builds the connection from config; calling it again
	 * replaces config and registers the providers again.
	 */
	public void initPushConfiguration(String host, int port, String serviceName, int connTimeoutMs) {

		registerProviders(b.b.a.d.d.a());

		config = new f_2(host, port, serviceName);
		config.a(f_2.a_2.enabled);

		Log.i("PushConnection", "Default keystore" + KeyStore.getDefaultType());
		config.c("");
		config.b("");

		config.d(false);

		config.a(true);
		config.b(false);
		config.c(false);

		// These are static calls on s and do not go through config.
		s.c(20000);
		s.a(15000);

		s.d(10);
		s.e(10);

		// Listen for all connection level events
		ConnectionMonitor.init();

		s.b(connTimeoutMs);
	}

	private t getConnection() {
		return connection;
	}

	/**
	 * Any exception, including an IllegalArgumentException when mode is not a constant name of
	 * i.a_2, returns false. connection still holds the new object in that case.
	 */
	public boolean startPushConnect(String username, String password, String deviceId, String mode) {
		try {

			Log.d("PushConnection", "startPushConnect");

			connection = new t(config, statsListener);
			connection.x();
			connection.a(username, password, deviceId);

			i presence = new i(i.b_2.available);
			presence.a(i.a_2.valueOf(mode));
			// The handler is added before the initial presence goes out, so packets arriving after
			// it pass through the filter and handler.
			connection.a(packetHandler, new PacketFilter());

			Log.d("PushConnection", "startPushConnect complete " + connection);

			getConnection().a((f) presence);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Wakes one thread waiting on this object's monitor; nothing in this class waits on it.
	 */
	public void tryConnect(){
		synchronized (this) {
			notify();
		}
	}

	/**
	 * Requires a prior startPushConnect; connection is used without a null check.
	 */
	public void stopPushConnect() {

		Log.d("PushConnection", "stopPushConnect");

		connection.a(packetHandler);
		connection.k();
	}

	/**
	 * Only the first item is read. Its get(0) is outside the try, so an empty list throws to the
	 * caller.
	 */
	public void handlePublishedItems(b.b.b.d.k<j> items) {

		g item = ((o) items.a().get(0)).e();

		try {
			String name = item.a();
			String value = item.c();
			// Drops the first literal "null" and then the last four characters, e.g. "null
			// abc1234" becomes "abc1234", then "abc". A value shorter than four characters throws,
			// which the catch below logs.
			value = value.replaceFirst("null", "").trim();
			value = value.substring(0, value.length() - 4);

			// A blank name is dropped without notifying, even though value was already computed.
			if (name == null || "".equals(name.trim())) {
				return;
			}

			Log.i("PushConnection", "name:" + name + ";value:" + value);

			// Pub observers receive String[]{name, value}.
			pubObservers.notifyObservers(new String[]{name, value});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * flags is ignored; routing depends only on the packet's runtime class.
	 */
	public void firePushPacketArrival(int flags, Object pushPacket) {
		PacketDispatcher.dispatch(pushPacket);
	}

	private class PacketHandler implements b.b.a.n {

		private PushConnection connection;

		public PacketHandler(PushConnection connection) {
			this.connection = connection;
		}

		@Override
		public void a(f packet) {

			// Runs for every packet that passed the filter, before any type check.
			connection.getConnection().y();

			if (packet instanceof i) {
				i presence = (i) packet;
				i.a_2 mode = presence.c();
				boolean available = presence.a();
				String user = presence.k();

				// Presence observers receive Object[]{user, Boolean available, mode name or null}.
				presenceObservers.notifyObservers(new Object[]{
						user,
						available,
						mode != null ? mode.toString() : null
				});
				Log.i("Presence", "Get Presence.....");
			} else {
				if (packet instanceof b.b.a.c.e) {
					b.b.a.c.e message = (b.b.a.c.e) packet;
					if (message.a() == b.b.a.c.e.c.chat) {
						// Chat observers receive String[]{k(), c()} of the message.
						chatObservers.notifyObservers(new String[]{message.k(), message.c()});
					} else {
						// A non-chat message only passes PacketFilter if it carries this event
						// extension, so extension is non-null here.
						b.b.b.d.f extension = (b.b.b.d.f) packet.c("event", b.b.b.d.a.b_2.EVENT.a());

						b.b.b.d.l event = (b.b.b.d.l) extension.d();

						// Prefer the urn:xmpp:delay extension, fall back to the legacy jabber:x:delay one
						b.b.b.b.g delay = (b.b.b.b.g) packet.c("delay", "urn:xmpp:delay");
						if (delay == null) {
							delay = (b.b.b.b.g) packet.c("x", "jabber:x:delay");
						}
						// Stays null when the packet has neither delay extension.
						Date timestamp = delay != null ? delay.d() : null;
						b.b.b.d.k itemsBundle = new b.b.b.d.k<>(
								event.e(),
								event.d(),
								extractHeaders(packet),
								timestamp);

						connection.handlePublishedItems(itemsBundle);

					}
				}
			}

		}

		/**
		 * Returns null rather than an empty list when there is no shim headers extension.
		 */
		private List<String> extractHeaders(f packet) {
			b.b.b.b.k headerExtension = (b.b.b.b.k) packet.c("headers", "http://jabber.org/protocol/shim");
			List<String> headers = null;
			if (headerExtension != null) {
				headers = new ArrayList<String>(headerExtension.d().size());
				for (b.b.b.b.j header : headerExtension.d()) {
					headers.add(header.d());
				}
			}
			return headers;
		}
	}

	private class PacketFilter implements b.b.a.b.a_2 {

		/**
		 * && binds tighter than ||, so the message-type check applies only to the last operand.
		 */
		@Override
		public boolean a(f packet) {

			// Accept pubsub events, presences and chat messages
			return packet.c("event", b.b.b.d.a.b_2.EVENT.a()) != null ||
					packet instanceof i ||
					packet instanceof b.b.a.c.e && ((b.b.a.c.e) packet).a() == b.b.a.c.e.c.chat;
		}

	}

	/*
	* Register the extension providers used to parse incoming packets.
	*/
	private void registerProviders(b.b.a.d.d pm) {

		pm.a("query", "jabber:iq:private", new b.b.b.e_2.a_2());
		// Time
		try {
			// Loaded by name, so a missing class only logs a warning and registration continues.
			pm.a("query", "jabber:iq:time", Class.forName("b.b.b.b.y"));
		} catch (ClassNotFoundException e) {
			Log.w("TestClient", "Can't load class for org.jivesoftware.smackx.packet.Time");
		}
		// Roster Exchange
		pm.b("x", "jabber:x:roster", new p());
		// Message Events
		pm.b("x", "jabber:x:event", new m());
		// Chat State
		pm.b("active", "http://jabber.org/protocol/chatstates", new b.b.b.b.d.a_2());
		pm.b("composing", "http://jabber.org/protocol/chatstates", new b.b.b.b.d.a_2());
		pm.b("paused", "http://jabber.org/protocol/chatstates", new b.b.b.b.d.a_2());
		pm.b("inactive", "http://jabber.org/protocol/chatstates", new b.b.b.b.d.a_2());
		pm.b("gone", "http://jabber.org/protocol/chatstates", new b.b.b.b.d.a_2());
		// XHTML
		pm.b("html", "http://jabber.org/protocol/xhtml-im", new b.b.b.c.s());
		// Group Chat Invitations
		pm.b("x", "jabber:x:conference", new d_2.a_2());
		// Service Discovery # Items
		pm.a("query", "http://jabber.org/protocol/disco#items", new b.b.b.c.f());
		// Service Discovery # Info
		pm.a("query", "http://jabber.org/protocol/disco#info", new e());
		// Data Forms
		pm.b("x", "jabber:x:data", new b.b.b.c.c());
		// MUC User
		pm.b("x", "http://jabber.org/protocol/muc#user", new l());
		// MUC Admin
		pm.a("query", "http://jabber.org/protocol/muc#admin", new b.b.b.c.j());
		// MUC Owner
		pm.a("query", "http://jabber.org/protocol/muc#owner", new b.b.b.c.k());
		// Delayed Delivery
		pm.b("x", "jabber:x:delay", new b.b.b.c.d());
		// Version
		try {
			// A missing class here is ignored without logging.
			pm.a("query", "jabber:iq:version", Class.forName("b.b.b.b.aa"));
		} catch (ClassNotFoundException e) {
		}
		// VCard
		pm.a("vCard", "vcard-temp", new r());
		// Offline Message Requests
		pm.a("offline", "http://jabber.org/protocol/offline", new b.b.b.b.t.b_2());
		// Offline Message Indicator
		pm.b("offline", "http://jabber.org/protocol/offline", new b.b.b.b.s.a_2());
		// Last Activity
		pm.a("query", "jabber:iq:last", new b.b.b.b.l.a_2());
		// User Search
		pm.a("query", "jabber:iq:search", new b.b.b.e.b_2.a_2());
		// SharedGroupsInfo
		pm.a("sharedgroup", "http://www.jivesoftware.org/protocol/sharedgroup", new w.a_2());

		// JEP-33: Extended Stanza Addressing
		pm.b("addresses", "http://jabber.org/protocol/address", new n());

		// FileTransfer
		pm.a("si", "http://jabber.org/protocol/si", new q());
		pm.a("query", "http://jabber.org/protocol/bytestreams", new b.b.b.c.b_2());

		// Privacy
		pm.a("query", "jabber:iq:privacy", new b.b.a.d.c());

		// Ad-Hoc Command
		pm.a("command", "http://jabber.org/protocol/commands",
				new b.b.b.c.a_2());
		pm.b("malformed-action", "http://jabber.org/protocol/commands",
				new b.b.b.c.a_2.d());
		pm.b("bad-locale", "http://jabber.org/protocol/commands",
				new b.b.b.c.a_2.a_3());
		pm.b("bad-payload", "http://jabber.org/protocol/commands",
				new b.b.b.c.a_2.b_2());
		pm.b("bad-sessionid", "http://jabber.org/protocol/commands",
				new b.b.b.c.a_2.c());
		pm.b("session-expired", "http://jabber.org/protocol/commands",
				new b.b.b.c.a_2.e());

		// Workgroups
		pm.b("queue-status", "http://jabber.org/protocol/workgroup", new b.b.b.f.b.e.a_2());
		pm.b("workgroup", "http://jabber.org/protocol/workgroup", new b.b.b.f.b.j.a_2());
		pm.b("metadata", "http://jabber.org/protocol/workgroup", new b.b.b.f.b.b_2());
		pm.b("session", "http://jabber.org/protocol/workgroup", new h.a_2());
		pm.b("user", "http://jabber.org/protocol/workgroup", new b.b.b.f.b.i.a_2());
		pm.b("agent-status", "http://jabber.org/protocol/workgroup", new b.b.b.f.b.a_2.b_2());

		pm.b("notify-queue-details", "http://jabber.org/protocol/workgroup", new b.b.b.f.b.c.a_2());
		pm.b("notify-queue", "http://jabber.org/protocol/workgroup", new b.b.b.f.b.d.a_2());
		pm.b("invite", "http://jabber.org/protocol/workgroup", new b.b.b.f.b.f.a_2());
		pm.b("transfer", "http://jabber.org/protocol/workgroup", new b.b.b.f.b.g.a_2());

		// Shim
		pm.b("headers", "http://jabber.org/protocol/shim", new b.b.b.c.i());
		pm.b("header", "http://jabber.org/protocol/shim", new b.b.b.c.h());

		// PubSub extensions
		pm.a("pubsub", "http://jabber.org/protocol/pubsub", new b.b.b.d.b.h());
		pm.b("create", "http://jabber.org/protocol/pubsub", new b.b.b.d.b.j());
		pm.b("items", "http://jabber.org/protocol/pubsub", new b.b.b.d.b.g());
		pm.b("item", "http://jabber.org/protocol/pubsub", new b.b.b.d.b.f());
		pm.b("subscriptions", "http://jabber.org/protocol/pubsub", new b.b.b.d.b.l());
		pm.b("subscription", "http://jabber.org/protocol/pubsub", new b.b.b.d.b.k());
		pm.b("affiliations", "http://jabber.org/protocol/pubsub", new b.b.b.d.b.b_2());
		pm.b("affiliation", "http://jabber.org/protocol/pubsub", new b.b.b.d.b.a_2());
		pm.b("options", "http://jabber.org/protocol/pubsub", new b.b.b.d.b.e());

		// Owner
		pm.a("pubsub", "http://jabber.org/protocol/pubsub#owner", new b.b.b.d.b.h());
		pm.b("configure", "http://jabber.org/protocol/pubsub#owner", new b.b.b.d.b.e());
		pm.b("default", "http://jabber.org/protocol/pubsub#owner", new b.b.b.d.b.e());
		pm.b("event", "http://jabber.org/protocol/pubsub#event", new b.b.b.d.b.d());
		pm.b("configuration", "http://jabber.org/protocol/pubsub#event", new b.b.b.d.b.c());
		pm.b("delete", "http://jabber.org/protocol/pubsub#event", new b.b.b.d.b.j());
		pm.b("options", "http://jabber.org/protocol/pubsub#event", new b.b.b.d.b.e());
		pm.b("items", "http://jabber.org/protocol/pubsub#event", new b.b.b.d.b.g());
		pm.b("item", "http://jabber.org/protocol/pubsub#event", new b.b.b.d.b.f());
		pm.b("retract", "http://jabber.org/protocol/pubsub#event", new b.b.b.d.b.i());
		pm.b("purge", "http://jabber.org/protocol/pubsub#event", new b.b.b.d.b.j());

		// Pubsub nick support
		pm.b("nick", "http://jabber.org/protocol/nick", new b.b.b.b.r.a_2());

		// Attention
		pm.b("attention", "urn:xmpp:attention:0", new b.b.b.b.b_2.a_2());

	}

	/**
	 * Returns false when there is no connection; otherwise returns whatever a(immediate, timeout)
	 * reports.
	 */
	public boolean doKeepAlive(boolean immediate, long timeout) {
		boolean online = true;
		// Send ping
		if (getConnection() != null) {
			online = getConnection().a(immediate, timeout);
		} else {
			Log.d("PushConnection", "Keep alive no connection");
			online = false;
		}
		return online;
	}

	public static boolean waitForKeepAliveResponse() {
		return true;
	}

	/**
	 * Does nothing without a connection; exceptions are logged, not rethrown.
	 */
	public void send(f p) {
		try {
			t c = getConnection();
			if (c != null) {
				c.a(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only u is caught; without a connection this throws NullPointerException.
	 */
	public void sendChat(String jid, String msg) {
		try {
			getConnection().i()
					.a(jid, null).a(msg);
		} catch (u e) {
			e.printStackTrace();
		}
	}

	public void sendPresence(String user, String domain, String mode) {
		i presence = new i(i.b_2.available);
		presence.a(i.a_2.valueOf(mode));
		// Builds the address from both parts, e.g. user "u1" and domain "host" give "u1@host".
		user += "@" + domain;
		presence.h(user);
		getConnection().a((f) presence);
	}

	public void sendPresence(String mode) {
		i presence = new i(i.b_2.available);
		presence.a(i.a_2.valueOf(mode));
		getConnection().a((f) presence);
	}

	/**
	 * Sends a subscribe-type presence with no recipient set.
	 */
	public void sendPresenceOnMessage() {
		i presence = new i(i.b_2.subscribe);
		getConnection().a((f) presence);
		Log.i("PushConnection", "Enable presence");
	}

	public void sendPresenceOffMsg() {
		i presence = new i(i.b_2.unsubscribe);
		getConnection().a((f) presence);
		Log.i("PushConnection", "Disable presence");
	}
}
