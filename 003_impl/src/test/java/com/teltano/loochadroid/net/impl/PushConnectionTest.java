package com.teltano.loochadroid.net.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The push connection against a small XMPP server on 127.0.0.1: login, pubsub pushes, chats, presences, keep-alive. */
@RunWith(RobolectricTestRunner.class)
public class PushConnectionTest {

    private MiniXmppServer server;
    private PushConnection push;
    private final BlockingQueue<Object> received = new ArrayBlockingQueue<Object>(10);

    @Before
    public void setUp() throws Exception {
        server = new MiniXmppServer();
        push = new PushConnection();
        push.initPushConfiguration("127.0.0.1", server.port(), "localhost", 5000);
        push.addPubObserver((o, arg) -> received.add(arg));
        push.addChatObserver((o, arg) -> received.add(arg));
        push.addPresenceObserver((o, arg) -> received.add(arg));
        assertTrue(push.startPushConnect("u1", "secret", "dev1", "available"));
        // the initial presence follows the packet handler, so the test pushes after it
        assertTrue(server.presence.poll(5, TimeUnit.SECONDS).contains("<presence"));
    }

    @After
    public void tearDown() throws Exception {
        push.stopPushConnect();
        server.close();
    }

    @Test
    public void publishedItemReachesPubObserversAsItsNameAndText() throws Exception {
        assertEquals("u1 secret", server.login.poll(5, TimeUnit.SECONDS));
        server.send("<message from='pubsub.localhost' to='u1@localhost/dev1'>"
                + "<event xmlns='http://jabber.org/protocol/pubsub#event'><items node='n1'><item id='i1'>"
                + "<nt>{\"id\":\"42\",\"text\":\"a &lt; b\"}</nt></item></items></event></message>");
        String[] pushed = (String[]) received.poll(5, TimeUnit.SECONDS);
        assertEquals("nt", pushed[0]);
        assertEquals("{\"id\":\"42\",\"text\":\"a < b\"}", pushed[1]);
    }

    @Test
    public void chatsAndPresencesReachTheirObserversAndOtherMessagesAreFiltered() throws Exception {
        server.send("<message from='a@localhost' type='normal'><body>dropped</body></message>");
        server.send("<message from='b@localhost/x' type='chat'><body>hi</body></message>");
        assertArrayEquals(new String[]{"b@localhost/x", "hi"}, (String[]) received.poll(5, TimeUnit.SECONDS));
        server.send("<presence from='c@localhost/y'><show>away</show></presence>");
        assertArrayEquals(new Object[]{"c@localhost/y", true, "away"}, (Object[]) received.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void keepAlivePingsTheServerAndFailsWhenItIsGone() throws Exception {
        assertTrue(push.doKeepAlive(true, 3000));
        server.close();
        Thread.sleep(300);
        assertFalse(push.doKeepAlive(true, 1000));
    }

    /** Plain XMPP over one socket: SASL PLAIN, bind, session, answers pings, pushes what the test sends. */
    static class MiniXmppServer {
        private final ServerSocket serverSocket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        private volatile Socket socket;
        final BlockingQueue<String> login = new ArrayBlockingQueue<String>(1);
        final BlockingQueue<String> presence = new ArrayBlockingQueue<String>(5);

        MiniXmppServer() throws Exception {
            Thread thread = new Thread(this::serve);
            thread.setDaemon(true);
            thread.start();
        }

        int port() {
            return serverSocket.getLocalPort();
        }

        void send(String xml) throws Exception {
            OutputStream out = socket.getOutputStream();
            out.write(xml.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        void close() throws Exception {
            serverSocket.close();
            if (socket != null) {
                socket.close();
            }
        }

        private void serve() {
            try {
                socket = serverSocket.accept();
                Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
                StringBuilder buf = new StringBuilder();
                char[] chunk = new char[4096];
                boolean authed = false;
                int n;
                while ((n = in.read(chunk)) > 0) {
                    buf.append(chunk, 0, n);
                    String s;
                    while ((s = nextElement(buf)) != null) {
                        if (s.startsWith("<stream:stream")) {
                            send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                                    + " id='s1' from='localhost' version='1.0'><stream:features>" + (authed
                                    ? "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>"
                                    : "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>")
                                    + "</stream:features>");
                        } else if (s.startsWith("<auth")) {
                            String[] parts = new String(java.util.Base64.getDecoder().decode(text(s)), StandardCharsets.UTF_8).split("\u0000");
                            login.offer(parts[1] + " " + parts[2]);
                            authed = true;
                            send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
                        } else if (s.startsWith("<presence")) {
                            presence.offer(s);
                        } else if (s.startsWith("<iq")) {
                            String id = attr(s, "id");
                            String child = s.contains("xmpp-bind") ? "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>u1@localhost/dev1</jid></bind>" : "";
                            send("<iq type='result' id='" + id + "' from='localhost'>" + child + "</iq>");
                        }
                    }
                }
            } catch (Exception e) {
                // the socket was closed
            }
        }

        /** Takes the next stream header or complete top-level element off the buffer. */
        private static String nextElement(StringBuilder buf) {
            int start = buf.indexOf("<");
            if (start < 0) {
                return null;
            }
            if (buf.indexOf("<?xml", start) == start) {
                int end = buf.indexOf("?>", start);
                if (end < 0) {
                    return null;
                }
                buf.delete(0, end + 2);
                return nextElement(buf);
            }
            int tagEnd = buf.indexOf(">", start);
            if (tagEnd < 0) {
                return null;
            }
            String open = buf.substring(start, tagEnd + 1);
            String name = open.substring(1).split("[\\s/>]")[0];
            int end;
            if (name.equals("stream:stream") || open.endsWith("/>")) {
                end = tagEnd + 1;
            } else {
                int close = buf.indexOf("</" + name + ">", tagEnd);
                if (close < 0) {
                    return null;
                }
                end = close + name.length() + 3;
            }
            String element = buf.substring(start, end);
            buf.delete(0, end);
            return element;
        }

        private static String attr(String xml, String name) {
            Matcher m = Pattern.compile(name + "=[\"']([^\"']*)[\"']").matcher(xml);
            return m.find() ? m.group(1) : "";
        }

        private static String text(String xml) {
            return xml.substring(xml.indexOf('>') + 1, xml.lastIndexOf('<'));
        }
    }
}
