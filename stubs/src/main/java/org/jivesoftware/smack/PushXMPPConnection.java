// Stand-in for the push server's own fork of Smack 3's XMPPConnection (not published): it connects
// within a time limit, counts the packets the application handles against all that arrive, and
// checks the link with an XMPP ping (XEP-0199).
package org.jivesoftware.smack;

import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.SocketFactory;

public class PushXMPPConnection extends XMPPConnection {

    /** Told the running count of handled packets and of the packets that arrived unhandled. */
    public interface PacketStatsListener {
        void onHandled(int handledCount);

        void onUnhandled(int unhandledCount);
    }

    private static int connectTimeout;

    private final PacketStatsListener statsListener;
    private final AtomicInteger received = new AtomicInteger();
    private final AtomicInteger handled = new AtomicInteger();
    private volatile long lastPacketTime;

    public PushXMPPConnection(ConnectionConfiguration config, PacketStatsListener statsListener) {
        super(withConnectTimeout(config));
        this.statsListener = statsListener;
        addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {
                received.incrementAndGet();
                lastPacketTime = System.currentTimeMillis();
            }
        }, null);
    }

    /** The time limit in milliseconds for opening the socket; 0 waits as long as the system does. */
    public static void setConnectTimeout(int timeoutMs) {
        connectTimeout = timeoutMs;
    }

    /**
     * Smack 3's writer can miss its shutdown wake-up, so its closing tag never goes out, and closing
     * the reader then waits on the reading thread's read forever: the socket is closed a second later.
     */
    @Override
    public synchronized void disconnect(Presence unavailablePresence) {
        final Socket open = socket;
        Thread closer = new Thread("push-disconnect") {
            public void run() {
                try {
                    Thread.sleep(1000);
                    if (open != null) {
                        open.close();
                    }
                } catch (Exception e) {
                    // closed already
                }
            }
        };
        closer.setDaemon(true);
        closer.start();
        super.disconnect(unavailablePresence);
    }

    /** Called by the application for each packet it handles. */
    public void packetHandled() {
        int count = handled.incrementAndGet();
        if (statsListener != null) {
            statsListener.onHandled(count);
            statsListener.onUnhandled(Math.max(0, received.get() - count));
        }
    }

    /**
     * Pings the server and waits up to timeout ms for its answer. Unless immediate, a packet received
     * within the last timeout ms already proves the link and no ping is sent.
     */
    public boolean keepAlive(boolean immediate, long timeout) {
        if (!isConnected()) {
            return false;
        }
        if (!immediate && System.currentTimeMillis() - lastPacketTime < timeout) {
            return true;
        }
        IQ ping = new IQ() {
            public String getChildElementXML() {
                return "<ping xmlns=\"urn:xmpp:ping\"/>";
            }
        };
        ping.setTo(getServiceName());
        PacketCollector collector = createPacketCollector(new PacketIDFilter(ping.getPacketID()));
        sendPacket(ping);
        Packet answer = collector.nextResult(timeout);
        collector.cancel();
        return answer != null;
    }

    private static ConnectionConfiguration withConnectTimeout(ConnectionConfiguration config) {
        if (connectTimeout > 0) {
            final int timeout = connectTimeout;
            config.setSocketFactory(new SocketFactory() {
                public Socket createSocket() {
                    return new Socket();
                }

                public Socket createSocket(String host, int port) throws IOException {
                    Socket socket = new Socket();
                    socket.connect(new InetSocketAddress(host, port), timeout);
                    return socket;
                }

                public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
                    return createSocket(host, port);
                }

                public Socket createSocket(InetAddress host, int port) throws IOException {
                    return createSocket(host.getHostAddress(), port);
                }

                public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
                    return createSocket(host.getHostAddress(), port);
                }
            });
        }
        return config;
    }
}
