/*
 * Wraps a Smack push connection. initPushConfiguration registers packet parsers and builds the
 * configuration; startPushConnect then connects, logs in, installs a filter and handler, and
 * announces presence. Incoming packets pass PacketFilter into PacketHandler, which sorts them into
 * presence, chat and pubsub item events and sends each kind to its own observer group. Each group
 * is an AlwaysChangedObservable, so every notify reaches all of its observers. Disconnects are
 * reported through the shared ConnectionMonitor, and packet counts through the stats listener
 * handed to each new connection.
 */
package com.teltano.loochadroid.net.impl;

import android.util.Log;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PushXMPPConnection;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.PrivacyProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.GroupChatInvitation;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider;
import org.jivesoftware.smackx.packet.AttentionExtension;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.packet.Header;
import org.jivesoftware.smackx.packet.HeadersExtension;
import org.jivesoftware.smackx.packet.LastActivity;
import org.jivesoftware.smackx.packet.Nick;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.packet.SharedGroupsInfo;
import org.jivesoftware.smackx.provider.AdHocCommandDataProvider;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.HeaderProvider;
import org.jivesoftware.smackx.provider.HeadersProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.provider.MessageEventProvider;
import org.jivesoftware.smackx.provider.MultipleAddressesProvider;
import org.jivesoftware.smackx.provider.RosterExchangeProvider;
import org.jivesoftware.smackx.provider.StreamInitiationProvider;
import org.jivesoftware.smackx.provider.VCardProvider;
import org.jivesoftware.smackx.provider.XHTMLExtensionProvider;
import org.jivesoftware.smackx.pubsub.EventElement;
import org.jivesoftware.smackx.pubsub.Item;
import org.jivesoftware.smackx.pubsub.ItemPublishEvent;
import org.jivesoftware.smackx.pubsub.ItemsExtension;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.packet.PubSubNamespace;
import org.jivesoftware.smackx.pubsub.provider.AffiliationProvider;
import org.jivesoftware.smackx.pubsub.provider.AffiliationsProvider;
import org.jivesoftware.smackx.pubsub.provider.ConfigEventProvider;
import org.jivesoftware.smackx.pubsub.provider.EventProvider;
import org.jivesoftware.smackx.pubsub.provider.FormNodeProvider;
import org.jivesoftware.smackx.pubsub.provider.ItemProvider;
import org.jivesoftware.smackx.pubsub.provider.ItemsProvider;
import org.jivesoftware.smackx.pubsub.provider.PubSubProvider;
import org.jivesoftware.smackx.pubsub.provider.RetractEventProvider;
import org.jivesoftware.smackx.pubsub.provider.SimpleNodeProvider;
import org.jivesoftware.smackx.pubsub.provider.SubscriptionProvider;
import org.jivesoftware.smackx.pubsub.provider.SubscriptionsProvider;
import org.jivesoftware.smackx.search.UserSearch;
import org.jivesoftware.smackx.workgroup.packet.AgentStatus;
import org.jivesoftware.smackx.workgroup.packet.MetaDataProvider;
import org.jivesoftware.smackx.workgroup.packet.QueueDetails;
import org.jivesoftware.smackx.workgroup.packet.QueueOverview;
import org.jivesoftware.smackx.workgroup.packet.QueueUpdate;
import org.jivesoftware.smackx.workgroup.packet.RoomInvitation;
import org.jivesoftware.smackx.workgroup.packet.RoomTransfer;
import org.jivesoftware.smackx.workgroup.packet.SessionID;
import org.jivesoftware.smackx.workgroup.packet.UserID;
import org.jivesoftware.smackx.workgroup.packet.WorkgroupInformation;

import com.teltano.loochadroid.net.PushConnectionIf;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PushConnection implements PushConnectionIf {

	/**
	 * Built by initPushConfiguration and read by startPushConnect, so configuration must happen
	 * before the first connect.
	 */
	private ConnectionConfiguration config;
	/**
	 * Null until the first startPushConnect, then replaced on every call. Every send and
	 * keep-alive goes through this field, and stopPushConnect does not clear it.
	 */
	private PushXMPPConnection connection;

	/**
	 * One observer group per event kind. Notifying needs no setChanged call, because the subclass
	 * forces the changed flag on every notify.
	 */
	private Observable pubObservers = new AlwaysChangedObservable();
	private Observable presenceObservers = new AlwaysChangedObservable();
	private Observable chatObservers = new AlwaysChangedObservable();
	private Observable statsObservers = new AlwaysChangedObservable();
	/**
	 * A single handler is reused across connections, so stopPushConnect removes the same instance
	 * that startPushConnect added.
	 */
	private PacketHandler packetHandler = new PacketHandler(this);

	/**
	 * Stats observers receive Object[]{Boolean, Integer}: true with the handled count, false
	 * with the unhandled count.
	 */
	private PushXMPPConnection.PacketStatsListener statsListener = new PushXMPPConnection.PacketStatsListener() {

		@Override
		public void onHandled(int handledCount) {
			statsObservers.notifyObservers(new Object[]{true, handledCount});
		}

		@Override
		public void onUnhandled(int unhandledCount) {
			statsObservers.notifyObservers(new Object[]{false, unhandledCount});
		}
	};

	/**
	 * Pub observers receive String[]{element name, payload text}, built by handlePublishedItems.
	 */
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
	 * Disconnect observers are held by the process-wide ConnectionMonitor. They therefore hear
	 * error closures from every connection the monitor has attached to, not only this object's
	 * connection.
	 */
	public void addDisconnectObserver(Observer observer) {
		ConnectionMonitor.getInstance().addListener(observer);
	}

	public void deleteDisconnectObserver(Observer observer) {
		ConnectionMonitor.getInstance().removeListener(observer);
	}

	public void initPushConfiguration(String host, int port, String serviceName, int connTimeoutMs) {

		// Parsers go into the shared ProviderManager before any connection exists, so incoming
		// packets already parse into typed extensions such as EventElement and HeadersExtension.
		registerProviders(ProviderManager.getInstance());

		config = new ConnectionConfiguration(host, port, serviceName);
		// With the enabled mode, TLS is used when the server offers it.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);

		Log.i("PushConnection", "Default keystore" + KeyStore.getDefaultType());
		config.setTruststorePath("");
		config.setTruststorePassword("");

		config.setCompressionEnabled(false);

		// Presence is not sent at login and the roster is not fetched; startPushConnect sends its
		// own presence, with the requested mode, after installing the handler.
		config.setReconnectionAllowed(true);
		config.setSendPresence(false);
		config.setRosterLoadedAtLogin(false);

		// These are static settings and do not go through config.
		SmackConfiguration.setPacketReplyTimeout(20000);
		SmackConfiguration.setKeepAliveInterval(15000);

		// Listen for all connection level events
		ConnectionMonitor.init();

		// This is static too, so the timeout given here applies to every later PushXMPPConnection
		// connect, not only to this configuration.
		PushXMPPConnection.setConnectTimeout(connTimeoutMs);
	}

	private PushXMPPConnection getConnection() {
		return connection;
	}

	/**
	 * Any exception, including an IllegalArgumentException when mode is not a constant name of
	 * Presence.Mode, returns false. connection still holds the new object in that case.
	 */
	public boolean startPushConnect(String username, String password, String deviceId, String mode) {
		try {

			Log.d("PushConnection", "startPushConnect");

			// Stopping the earlier connection first removes its handler and closes its socket
			// before the field is overwritten.
			if (connection != null) {
				stopPushConnect();
			}
			// The same stats listener goes to each new connection, so counts keep reaching
			// statsObservers across reconnects.
			connection = new PushXMPPConnection(config, statsListener);
			connection.connect();
			connection.login(username, password, deviceId);

			Presence presence = new Presence(Presence.Type.available);
			// Mode parsing runs after login, so a bad mode name still leaves a logged-in
			// connection, which the catch disconnects.
			presence.setMode(Presence.Mode.valueOf(mode));
			// The handler is installed before the presence goes out, so packets the server sends
			// in response to it reach the observers.
			connection.addPacketListener(packetHandler, new PacketFilter());

			Log.d("PushConnection", "startPushConnect complete " + connection);

			getConnection().sendPacket(presence);

		} catch (Exception e) {
			e.printStackTrace();
			// Failures in connect, login, mode parsing, listener setup or sending all end here,
			// with the connection disconnected and false returned.
			if (connection != null) {
				connection.disconnect();
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Wakes one thread blocked in wait() on this instance, if there is one; with no waiter the
	 * call has no effect.
	 */
	public void tryConnect(){
		synchronized (this) {
			notify();
		}
	}

	/**
	 * The handler is removed before disconnecting, so packets arriving during shutdown are not
	 * passed to observers. A connection must exist; startPushConnect only calls this when the
	 * field is non-null.
	 */
	public void stopPushConnect() {

		Log.d("PushConnection", "stopPushConnect");

		connection.removePacketListener(packetHandler);
		connection.disconnect();
	}

	/**
	 * Only the first item is read. An empty list or a non-payload item is caught and logged
	 * below.
	 */
	public void handlePublishedItems(ItemPublishEvent<Item> items) {

		try {
			PacketExtension item = ((PayloadItem) items.getItems().get(0)).getPayload();
			String name = item.getElementName();
			String value = item.toXML();
			// The payload's text comes between "null" and "null", which the fork's parser gave for
			// its start and end tags; the served Smack's parser gives the tags themselves.
			value = value.replaceFirst("^<[^>]*>", "null").replaceFirst("</[^>]*>$", "null");
			// Worked example: the payload <n xmlns='x'>abc</n> first becomes nullabcnull. Dropping
			// the first null and trimming gives abcnull, and the next line cuts the last four
			// characters to leave abc.
			value = value.replaceFirst("null", "").trim();
			// A payload with no end tag, such as a self-closing element, is an empty string at
			// this point. substring(0, -4) then throws, and the catch logs it.
			value = value.substring(0, value.length() - 4);

			// The name check comes after parsing, so an item with a blank element name is still
			// parsed but never reaches pubObservers.
			if (name == null || "".equals(name.trim())) {
				return;
			}

			Log.i("PushConnection", "name:" + name + ";value:" + value);

			pubObservers.notifyObservers(new String[]{name, value});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes the object through PacketDispatcher by its exact class, on the caller's thread.
	 */
	public void firePushPacketArrival(int flags, Object pushPacket) {
		PacketDispatcher.dispatch(pushPacket);
	}

	/**
	 * Receives every packet PacketFilter accepts. Its own PushConnection field names the same
	 * instance as the enclosing object, because packetHandler is built with this.
	 */
	private class PacketHandler implements org.jivesoftware.smack.PacketListener {

		private PushConnection connection;

		public PacketHandler(PushConnection connection) {
			this.connection = connection;
		}

		@Override
		public void processPacket(Packet packet) {

			// Every accepted packet is counted before it is sorted, including pubsub messages that
			// later return early.
			connection.getConnection().packetHandled();

			if (packet instanceof Presence) {
				Presence presence = (Presence) packet;
				Presence.Mode mode = presence.getMode();
				boolean available = presence.isAvailable();
				String user = presence.getFrom();

				// Presence observers receive Object[]{sender, availability as Boolean, mode name
				// or null when the presence carries no mode}.
				presenceObservers.notifyObservers(new Object[]{
						user,
						available,
						mode != null ? mode.toString() : null
				});
				Log.i("Presence", "Get Presence.....");
			} else {
				if (packet instanceof Message) {
					Message message = (Message) packet;
					if (message.getType() == Message.Type.chat) {
						// Chat observers receive String[]{from, body} of the message.
						chatObservers.notifyObservers(new String[]{message.getFrom(), message.getBody()});
					} else {
						// A non-chat Message can only have passed PacketFilter through its pubsub
						// event extension, so this lookup is non-null. The EventProvider
						// registered for that element yields the EventElement cast here.
						EventElement extension = (EventElement) packet.getExtension("event", PubSubNamespace.EVENT.getXmlns());

						// Events parsed by other providers, such as configuration, delete or
						// purge, carry no items and are dropped without notifying anyone.
						if (!(extension.getEvent() instanceof ItemsExtension)) {
							return;
						}
						ItemsExtension event = (ItemsExtension) extension.getEvent();

						// Prefer the urn:xmpp:delay extension, fall back to the legacy jabber:x:delay one
						PacketExtension delayExt = packet.getExtension("delay", "urn:xmpp:delay");
						// The instanceof test keeps any other extension object stored under that
						// element from reaching the cast. The fallback element has
						// DelayInformationProvider registered below.
						DelayInformation delay = delayExt instanceof DelayInformation ? (DelayInformation) delayExt : null;
						if (delay == null) {
							delay = (DelayInformation) packet.getExtension("x", "jabber:x:delay");
						}
						// The timestamp stays null when neither delay element is present.
						Date timestamp = delay != null ? delay.getStamp() : null;
						// The node, items, header values and timestamp are bundled so
						// handlePublishedItems can read the first payload.
						ItemPublishEvent itemsBundle = new ItemPublishEvent<>(
								event.getNode(),
								(List<Item>) event.getItems(),
								extractHeaders(packet),
								timestamp);

						connection.handlePublishedItems(itemsBundle);

					}
				}
			}

		}

		/**
		 * Returns null rather than an empty list when the packet has no shim headers element.
		 * Otherwise it returns each header's value, in the order getHeaders gives them.
		 */
		private List<String> extractHeaders(Packet packet) {
			HeadersExtension headerExtension = (HeadersExtension) packet.getExtension("headers", "http://jabber.org/protocol/shim");
			List<String> headers = null;
			if (headerExtension != null) {
				headers = new ArrayList<String>(headerExtension.getHeaders().size());
				for (Header header : headerExtension.getHeaders()) {
					headers.add(header.getValue());
				}
			}
			return headers;
		}
	}

	/**
	 * Decides which packets reach PacketHandler. && binds tighter than ||, so the chat-type test
	 * applies only to Message packets; a Message of any type still passes if it carries the pubsub
	 * event extension.
	 */
	private class PacketFilter implements org.jivesoftware.smack.filter.PacketFilter {

		@Override
		public boolean accept(Packet packet) {

			// Accept pubsub events, presences and chat messages
			return packet.getExtension("event", PubSubNamespace.EVENT.getXmlns()) != null ||
					packet instanceof Presence ||
					packet instanceof Message && ((Message) packet).getType() == Message.Type.chat;
		}

	}

	/*
	* Register the extension providers used to parse incoming packets.
	*/
	private void registerProviders(ProviderManager pm) {

		// Each call maps an element name plus namespace to the parser Smack uses for an IQ child,
		// or for a packet extension, with that pair.
		pm.addIQProvider("query", "jabber:iq:private", new PrivateDataManager.PrivateDataIQProvider());
		// Time
		try {
			// Registered by class name, so a missing class only logs a warning; the Version
			// registration below ignores the same failure silently.
			pm.addIQProvider("query", "jabber:iq:time", Class.forName("org.jivesoftware.smackx.packet.Time"));
		} catch (ClassNotFoundException e) {
			Log.w("TestClient", "Can't load class for org.jivesoftware.smackx.packet.Time");
		}
		// Roster Exchange
		pm.addExtensionProvider("x", "jabber:x:roster", new RosterExchangeProvider());
		// Message Events
		pm.addExtensionProvider("x", "jabber:x:event", new MessageEventProvider());
		// Chat State
		pm.addExtensionProvider("active", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
		// The chat-state elements share one namespace and differ by element name, so each one
		// needs its own entry.
		pm.addExtensionProvider("composing", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
		pm.addExtensionProvider("paused", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
		pm.addExtensionProvider("inactive", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
		pm.addExtensionProvider("gone", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
		// XHTML
		pm.addExtensionProvider("html", "http://jabber.org/protocol/xhtml-im", new XHTMLExtensionProvider());
		// Group Chat Invitations
		pm.addExtensionProvider("x", "jabber:x:conference", new GroupChatInvitation.Provider());
		// Service Discovery # Items
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#items", new DiscoverItemsProvider());
		// Service Discovery # Info
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());
		// Data Forms
		pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());
		// MUC User
		pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());
		// MUC Admin
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin", new MUCAdminProvider());
		// MUC Owner
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner", new MUCOwnerProvider());
		// Delayed Delivery
		pm.addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());
		// Version
		try {
			pm.addIQProvider("query", "jabber:iq:version", Class.forName("org.jivesoftware.smackx.packet.Version"));
		} catch (ClassNotFoundException e) {
		}
		// VCard
		pm.addIQProvider("vCard", "vcard-temp", new VCardProvider());
		// Offline Message Requests
		pm.addIQProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageRequest.Provider());
		// Offline Message Indicator
		pm.addExtensionProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageInfo.Provider());
		// Last Activity
		pm.addIQProvider("query", "jabber:iq:last", new LastActivity.Provider());
		// User Search
		pm.addIQProvider("query", "jabber:iq:search", new UserSearch.Provider());
		// SharedGroupsInfo
		pm.addIQProvider("sharedgroup", "http://www.jivesoftware.org/protocol/sharedgroup", new SharedGroupsInfo.Provider());

		// JEP-33: Extended Stanza Addressing
		pm.addExtensionProvider("addresses", "http://jabber.org/protocol/address", new MultipleAddressesProvider());

		// FileTransfer
		pm.addIQProvider("si", "http://jabber.org/protocol/si", new StreamInitiationProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/bytestreams", new BytestreamsProvider());

		// Privacy
		pm.addIQProvider("query", "jabber:iq:privacy", new PrivacyProvider());

		// Ad-Hoc Command
		pm.addIQProvider("command", "http://jabber.org/protocol/commands",
				new AdHocCommandDataProvider());
		// Each ad-hoc command error element gets its own parser class.
		pm.addExtensionProvider("malformed-action", "http://jabber.org/protocol/commands",
				new AdHocCommandDataProvider.MalformedActionError());
		pm.addExtensionProvider("bad-locale", "http://jabber.org/protocol/commands",
				new AdHocCommandDataProvider.BadLocaleError());
		pm.addExtensionProvider("bad-payload", "http://jabber.org/protocol/commands",
				new AdHocCommandDataProvider.BadPayloadError());
		pm.addExtensionProvider("bad-sessionid", "http://jabber.org/protocol/commands",
				new AdHocCommandDataProvider.BadSessionIDError());
		pm.addExtensionProvider("session-expired", "http://jabber.org/protocol/commands",
				new AdHocCommandDataProvider.SessionExpiredError());

		// Workgroups
		pm.addExtensionProvider("queue-status", "http://jabber.org/protocol/workgroup", new QueueUpdate.Provider());
		pm.addExtensionProvider("workgroup", "http://jabber.org/protocol/workgroup", new WorkgroupInformation.Provider());
		pm.addExtensionProvider("metadata", "http://jabber.org/protocol/workgroup", new MetaDataProvider());
		pm.addExtensionProvider("session", "http://jabber.org/protocol/workgroup", new SessionID.Provider());
		pm.addExtensionProvider("user", "http://jabber.org/protocol/workgroup", new UserID.Provider());
		pm.addExtensionProvider("agent-status", "http://jabber.org/protocol/workgroup", new AgentStatus.Provider());

		pm.addExtensionProvider("notify-queue-details", "http://jabber.org/protocol/workgroup", new QueueDetails.Provider());
		pm.addExtensionProvider("notify-queue", "http://jabber.org/protocol/workgroup", new QueueOverview.Provider());
		pm.addExtensionProvider("invite", "http://jabber.org/protocol/workgroup", new RoomInvitation.Provider());
		pm.addExtensionProvider("transfer", "http://jabber.org/protocol/workgroup", new RoomTransfer.Provider());

		// Shim
		pm.addExtensionProvider("headers", "http://jabber.org/protocol/shim", new HeadersProvider());
		// Both the container and the single header are registered; extractHeaders reads values
		// from the parsed container.
		pm.addExtensionProvider("header", "http://jabber.org/protocol/shim", new HeaderProvider());

		// PubSub extensions
		pm.addIQProvider("pubsub", "http://jabber.org/protocol/pubsub", new PubSubProvider());
		pm.addExtensionProvider("create", "http://jabber.org/protocol/pubsub", new SimpleNodeProvider());
		pm.addExtensionProvider("items", "http://jabber.org/protocol/pubsub", new ItemsProvider());
		pm.addExtensionProvider("item", "http://jabber.org/protocol/pubsub", new ItemProvider());
		pm.addExtensionProvider("subscriptions", "http://jabber.org/protocol/pubsub", new SubscriptionsProvider());
		pm.addExtensionProvider("subscription", "http://jabber.org/protocol/pubsub", new SubscriptionProvider());
		pm.addExtensionProvider("affiliations", "http://jabber.org/protocol/pubsub", new AffiliationsProvider());
		pm.addExtensionProvider("affiliation", "http://jabber.org/protocol/pubsub", new AffiliationProvider());
		pm.addExtensionProvider("options", "http://jabber.org/protocol/pubsub", new FormNodeProvider());

		// Owner
		pm.addIQProvider("pubsub", "http://jabber.org/protocol/pubsub#owner", new PubSubProvider());
		pm.addExtensionProvider("configure", "http://jabber.org/protocol/pubsub#owner", new FormNodeProvider());
		pm.addExtensionProvider("default", "http://jabber.org/protocol/pubsub#owner", new FormNodeProvider());
		// The pubsub#event entries parse incoming notifications. event yields the EventElement
		// that PacketHandler casts, and items and item build the ItemsExtension whose list
		// handlePublishedItems reads.
		pm.addExtensionProvider("event", "http://jabber.org/protocol/pubsub#event", new EventProvider());
		pm.addExtensionProvider("configuration", "http://jabber.org/protocol/pubsub#event", new ConfigEventProvider());
		pm.addExtensionProvider("delete", "http://jabber.org/protocol/pubsub#event", new SimpleNodeProvider());
		pm.addExtensionProvider("options", "http://jabber.org/protocol/pubsub#event", new FormNodeProvider());
		pm.addExtensionProvider("items", "http://jabber.org/protocol/pubsub#event", new ItemsProvider());
		pm.addExtensionProvider("item", "http://jabber.org/protocol/pubsub#event", new ItemProvider());
		pm.addExtensionProvider("retract", "http://jabber.org/protocol/pubsub#event", new RetractEventProvider());
		pm.addExtensionProvider("purge", "http://jabber.org/protocol/pubsub#event", new SimpleNodeProvider());

		// Pubsub nick support
		pm.addExtensionProvider("nick", "http://jabber.org/protocol/nick", new Nick.Provider());

		// Attention
		pm.addExtensionProvider("attention", "urn:xmpp:attention:0", new AttentionExtension.Provider());

	}

	/**
	 * Returns false when no connection exists. Otherwise it returns whatever the connection's
	 * keepAlive reports for the given immediacy and timeout.
	 */
	public boolean doKeepAlive(boolean immediate, long timeout) {
		boolean online = true;
		// Send ping
		if (getConnection() != null) {
			online = getConnection().keepAlive(immediate, timeout);
		} else {
			Log.d("PushConnection", "Keep alive no connection");
			online = false;
		}
		return online;
	}

	/**
	 * Returns true unconditionally.
	 */
	public static boolean waitForKeepAliveResponse() {
		return true;
	}

	/**
	 * A missing connection makes this a silent no-op, and any send failure is only logged, so
	 * callers get no signal that a packet was lost.
	 */
	public void send(Packet p) {
		try {
			PushXMPPConnection c = getConnection();
			if (c != null) {
				c.sendPacket(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only XMPPException is caught; without a connection this throws NullPointerException.
	 */
	public void sendChat(String jid, String msg) {
		try {
			getConnection().getChatManager()
					.createChat(jid, null).sendMessage(msg);
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mode must be an exact Presence.Mode constant name, or valueOf throws. The target is
	 * user@domain; for example, user "u" and domain "d" give "u@d". Unlike send, a missing
	 * connection throws NullPointerException here.
	 */
	public void sendPresence(String user, String domain, String mode) {
		Presence presence = new Presence(Presence.Type.available);
		presence.setMode(Presence.Mode.valueOf(mode));
		user += "@" + domain;
		presence.setTo(user);
		getConnection().sendPacket(presence);
	}

	/**
	 * The same presence with no target set, which XMPP servers broadcast to the user's
	 * subscribers.
	 */
	public void sendPresence(String mode) {
		Presence presence = new Presence(Presence.Type.available);
		presence.setMode(Presence.Mode.valueOf(mode));
		getConnection().sendPacket(presence);
	}

	/**
	 * Sends a subscribe presence without setting a target, and does not wait for a reply.
	 */
	public void sendPresenceOnMessage() {
		Presence presence = new Presence(Presence.Type.subscribe);
		getConnection().sendPacket(presence);
		Log.i("PushConnection", "Enable presence");
	}

	/**
	 * The unsubscribe counterpart: also sent without a target, and not awaited.
	 */
	public void sendPresenceOffMsg() {
		Presence presence = new Presence(Presence.Type.unsubscribe);
		getConnection().sendPacket(presence);
		Log.i("PushConnection", "Disable presence");
	}
}
