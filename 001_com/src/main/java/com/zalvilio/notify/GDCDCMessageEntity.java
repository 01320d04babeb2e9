/*
 * Holds one message of a compact binary protocol and converts it to and from bytes. The wire form
 * is a 4-byte header, then the payload. The header holds a little-endian 16-bit payload length, a
 * crypt-type byte and a command byte. bytes() builds this form, and parse() reads it back into the
 * fields and data that getErrorCode and getTime read.
 */
package com.zalvilio.notify;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GDCDCMessageEntity {
	public short cryptType;
	public short cmdType;
	public int dataLength;
	public ByteBuffer data = null;

	private final int PACKAGE_HEADER = 4;

	void setData(byte[] buf) {
		if (buf != null) {
			data = ByteBuffer.allocate(buf.length);
			data.put(buf);
		}
	}

	public byte[] bytes() {

		// Recomputed from data on every call, so any value set by hand is overwritten.
		dataLength = 0;

		byte[] dataBuf = data.array();
		if (dataBuf != null) {
			dataLength += dataBuf.length;
		}

		ByteBuffer header = ByteBuffer.allocate(PACKAGE_HEADER + dataLength);
		header.order(ByteOrder.LITTLE_ENDIAN);
		// Example: cryptType 1, cmdType 5 and a 3-byte payload give header bytes 03 00 01 05, then
		// the payload.
		header.putShort((short) dataLength);

		// Only the low byte survives: a cryptType of 0x0102 is written as 0x02.
		byte bCryptType = (byte) (cryptType & 0xff);
		header.put(bCryptType);

		byte bCmdType = (byte) (cmdType & 0xff);
		header.put(bCmdType);

		header.order(ByteOrder.BIG_ENDIAN);
		header.put(dataBuf);

		return header.array();
	}

	/**
	 * Returns the bytes consumed (header plus payload). Returns 0 when fewer than 4 bytes are
	 * present, the length is outside 0 to 1024, or the payload is incomplete.
	 */
	public int parse(byte[] buf, int size) {
		ByteBuffer header;

		if (size < PACKAGE_HEADER) {
			return 0;
		}

		header = ByteBuffer.allocate(size);
		header.put(buf);
		header.position(0);
		header.order(ByteOrder.LITTLE_ENDIAN);
		dataLength = header.getShort();
		if (dataLength < 0 || dataLength > 1024) { // 错误包, 清除
			return 0;
		}

		if (PACKAGE_HEADER + dataLength > size) {
			return 0;
		}

		header.order(ByteOrder.BIG_ENDIAN);
		// Read big-endian so the first type byte becomes cryptType and the second cmdType, the
		// order bytes() writes them.
		short type = (short) header.getShort();

		this.cryptType = (short) ((type >>> 8) & 0xff);
		this.cmdType = (short) (type & 0xff);

		buf = new byte[dataLength];
		header.get(buf);

		data = ByteBuffer.allocate(dataLength);
		data.put(buf);

		return PACKAGE_HEADER + dataLength;
	}

	/**
	 * Returns the first two payload bytes as a little-endian short, or 0 when there are fewer;
	 * this moves data's position and leaves its order big-endian.
	 */
	public short getErrorCode() {
		short code = 0;
		if (data != null) {
			byte[] dataBuf = data.array();
			if (dataBuf != null && dataBuf.length >= 2) {
				data.position(0);
				data.order(ByteOrder.LITTLE_ENDIAN);
				code = data.getShort();
				data.order(ByteOrder.BIG_ENDIAN);
			}

		}

		return code;
	}

	/**
	 * Same reading from payload bytes 2 and 3; needs at least four payload bytes.
	 */
	public short getTime() {
		short code = 0;
		if (data != null) {
			byte[] dataBuf = data.array();
			if (dataBuf != null && dataBuf.length >= 4) {
				data.position(2);
				data.order(ByteOrder.LITTLE_ENDIAN);
				code = data.getShort();
				data.order(ByteOrder.BIG_ENDIAN);
			}

		}

		return code;
	}

}
