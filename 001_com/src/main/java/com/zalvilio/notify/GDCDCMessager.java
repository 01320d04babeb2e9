/*
 * Exchanges protocol messages with one host over UDP through a single socket opened in the
 * constructor. send packs a GDCDCMessageEntity and sends it as one datagram. receive blocks in a
 * loop and passes each datagram to process, which splits the accumulated bytes into entities for
 * the recipient. close stops that loop and closes the socket.
 */
package com.zalvilio.notify;

import com.zalvilio.util.GDLogger;
import com.zalvilio.utils.GDMyTools;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class GDCDCMessager {

	private String mHost;
	private int mPort;
	private DatagramSocket mSocket;

	private GDIMessageRecipient mRecipient;

	/**
	 * Received bytes not yet parsed; mLength tracks how many remain.
	 */
	ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

	private boolean mReceiveStatus = true;
	private int mLength = 0;

	public GDCDCMessager(String host, int port) {
		mHost = host;
		mPort = port;

		try {
			mSocket = new DatagramSocket();
		} catch (Exception e) {
			GDLogger.write("GDSDKCDCLogs", e, "GDCDCMessager Exception");
		}
	}

	/**
	 * The host name is resolved on every send. Resolve and send failures are only logged, so the
	 * caller sees no error.
	 */
	public void send(short encryptType, short cmd, String data) {
		GDCDCMessageEntity entity = new GDCDCMessageEntity();
		entity.cryptType = encryptType;
		entity.cmdType = cmd;
		byte[] buf = GDMyTools.handleHexStringToByteArray(data);
		entity.setData(buf);

		byte[] msg = entity.bytes();

		GDLogger.write("GDSDKCDCLogs", "GDCDCMessager sendMessage encrypt : "
				+ encryptType + " cmd : " + cmd);

		try {
			InetAddress ip = InetAddress.getByName(mHost);

			InetSocketAddress remote = new InetSocketAddress(ip, mPort);

			DatagramPacket packet = new DatagramPacket(msg, msg.length, remote);

			mSocket.send(packet);

		} catch (Exception e) {
			GDLogger.write("GDSDKCDCLogs", e, "GDCDCMessager sendMessage Exception");
		}

	}

	public void receive(GDIMessageRecipient recipient) {
		mRecipient = recipient;

		// One 1024-byte buffer and packet are reused for every datagram, so process must consume
		// the data before the next receive.
		byte[] recvBuf = new byte[1024];
		DatagramPacket recvPacket = new DatagramPacket(recvBuf,
				recvBuf.length);

		while (mReceiveStatus) {
			try {
				GDLogger.d("ReverseNotify", "GDCDCMessager receive start");
				GDLogger.write("GDSDKCDCLogs", "GDCDCMessager receive start");

				mSocket.receive(recvPacket);
				// An empty datagram ends the loop. Exceptions are logged, and the loop keeps
				// waiting while mReceiveStatus is true.
				if (recvPacket.getLength() != 0) {
					process(recvPacket.getData(), recvPacket.getLength());

					GDLogger.d("ReverseNotify", "GDCDCMessager receive continue");
					GDLogger.write("GDSDKCDCLogs", "GDCDCMessager receive continue");

				} else {
					break;
				}
			} catch (Exception e) {
				GDLogger.write("GDSDKCDCLogs", e, "GDCDCMessager sendMessage Exception");
			}
		}
	}

	/**
	 * Parses as many whole entities as the buffer holds and hands each to mRecipient, which
	 * receive sets. Example: 10 bytes holding a 6-byte message give parseLen 6 and mLength 4, and
	 * those 4 bytes move to the front to be parsed next.
	 */
	private void process(byte[] buffer, int length) {
		mBuffer.write(buffer, mLength, length);

		mLength += length;

		do {
			GDCDCMessageEntity entity = new GDCDCMessageEntity();
			int parseLen = entity.parse(mBuffer.toByteArray(), mLength);
			if (parseLen > 0) {
				mRecipient.onRecv(entity);
			} else {
				// 无法解析的数据, 清除
				mLength = 0;
				break;
			}

			mLength -= parseLen;

			if (mLength == 0) {
				break;
			}

			// The copy is taken before reset, which discards the stream's contents; the leftover
			// bytes are rewritten starting from offset parseLen.
			byte[] buf = mBuffer.toByteArray().clone();
			mBuffer.reset();
			mBuffer.write(buf, parseLen, mLength);

		} while (mLength > 0);

		if (mLength == 0) {
			mBuffer.reset();
		}
	}

	public void close() {
		// Clearing the flag and closing the socket makes a blocked receive throw; the loop then
		// sees the flag and returns.
		mReceiveStatus = false;

		if (mSocket != null) {
			mSocket.close();
			mSocket = null;
		}
	}

}
