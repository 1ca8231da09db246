/*
 * Wraps one packet type with either a buffer to write into or a data stream to read from,
 * depending on the constructor. The one-argument form collects bytes for getBytes. The
 * two-argument form reads from the given data and also passes the type and data to
 * AutoPlayer.sendPacket as it is built.
 */
package app.game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PacketStream {
	// 数据包流
	/** 数据包类型 */
	public byte type;
	/** 字节数组输出流 */
	private ByteArrayOutputStream buffer = null;
	/** 数据输出流 */
	private DataOutputStream output = null;
	private DataInputStream dataIn = null;
	private ByteArrayInputStream input = null;

	public PacketStream() {
	}

	public PacketStream(byte type) {
		this.type = type;
		this.buffer = new ByteArrayOutputStream();
		this.output = new DataOutputStream(this.buffer);
	}

	public PacketStream(byte type, byte[] data) {
		this.type = type;
		this.input = new ByteArrayInputStream(data);
		this.dataIn = new DataInputStream(this.input);
		AutoPlayer.sendPacket(type, data);
	}

	/**
	 * Only the single-argument constructor creates buffer, so on other instances this throws
	 * NullPointerException.
	 */
	public final byte[] getBytes() {
		return this.buffer.toByteArray();
	}

	/**
	 * Closes whichever stream this instance has and ignores IOException.
	 */
	public final void closeStreams() {
		try {
			if (this.dataIn != null) {
				this.dataIn.close();
			}
			if (this.output != null) {
				this.output.close();
			}
		} catch (IOException ex) {
		}
	}

	public final DataInputStream getInputStream() {
		return this.dataIn;
	}

	public final DataOutputStream getOutputStream() {
		return this.output;
	}
}
