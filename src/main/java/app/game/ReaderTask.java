/*
 * Reads framed messages from a ServerLink's input on its own thread until the link drops or the
 * link's input is replaced. Each frame is a type byte, a length (two bytes, or four after a -32
 * marker) and a body. Once encryption is on, every byte passes through the link's cipher. Frames
 * of type -27 carry the cipher key and switch the link to encrypted mode, and all other frames go
 * to the listener. When the loop ends, the time since lastActivityTime decides whether the loss is
 * reported as a reconnect or as a failure, and then the link is reset.
 */
package app.game;

import java.io.EOFException;
import java.io.IOException;

final class ReaderTask implements Runnable {
    private ServerLink session;

    private static String handshakeLogPrefix;

    private static String readEndLogPrefix;

    private static String disconnectLog;

    private static String readEndLogMiddle;

    private static String handshakeDoneLog;

    private static String reconnectLog;

    private static String closeLog;

    static {
        initStrings();
    }

    ReaderTask(ServerLink session) {
        this.session = session;
    }

    @Override
    public final void run() {
        // The link this reader was started for: a reconnect gives the session a new input, which the
        // next reader takes, and this one ends without touching the new link.
        java.io.DataInputStream link = this.session.input;
        try {
            // Both checks run once per frame, so a disconnect or a new input takes effect only
            // after the current frame has been read.
            while (this.session.isConnected() && this.session.input == link) {
                byte msgHeader = this.session.input.readByte();
                if (this.session.encrypted) {
                    msgHeader = ServerLink.nextCipherByteOf(this.session, msgHeader);
                }
                int msgLength;
                if (msgHeader == -32) {
                    // Extended header: real type follows, then a 4-byte length that always passes the cipher
                    msgHeader = this.session.input.readByte();
                    if (this.session.encrypted) {
                        msgHeader = ServerLink.nextCipherByteOf(this.session, msgHeader);
                    }
                    // Big-endian 32-bit length: bytes 00 00 01 2C give 300. A value with the top
                    // bit set comes out negative and is rejected below.
                    msgLength = (ServerLink.nextCipherByteOf(this.session, this.session.input.readByte()) & 255) << 24
                            | (ServerLink.nextCipherByteOf(this.session, this.session.input.readByte()) & 255) << 16
                            | (ServerLink.nextCipherByteOf(this.session, this.session.input.readByte()) & 255) << 8
                            | ServerLink.nextCipherByteOf(this.session, this.session.input.readByte()) & 255;
                } else if (this.session.encrypted) {
                    byte high = this.session.input.readByte();
                    byte low = this.session.input.readByte();
                    msgLength = (ServerLink.nextCipherByteOf(this.session, high) & 255) << 8
                            | ServerLink.nextCipherByteOf(this.session, low) & 255;
                } else {
                    // In plain mode the two length bytes are read as an unsigned big-endian short,
                    // so lengths range from 0 to 65535.
                    msgLength = this.session.input.readUnsignedShort();
                }

                if (msgLength < 0) {
                    throw new IOException("Invalid message length: " + msgLength);
                }

                // The buffer grows with the data actually received instead of trusting the announced length up front
                byte[] rawData = new byte[Math.min(msgLength, 4096)];

                int n = 0;
                int offset = 0;
                // A read returning -1 ends the loop early, while a read of 0 just retries.
                while (n != -1 && offset < msgLength) {
                    if (offset == rawData.length) {
                        // Doubles the buffer but never past msgLength: for 10000 the sizes go
                        // 4096, 8192, then 10000.
                        byte[] grown = new byte[(int) Math.min((long) msgLength, rawData.length * 2L)];
                        System.arraycopy(rawData, 0, grown, 0, offset);
                        rawData = grown;
                    }
                    if ((n = this.session.input.read(rawData, offset, rawData.length - offset)) > 0) {
                        offset += n;
                        // Adds the running offset plus 5 after each chunk, so a body received as
                        // chunks of 100 and 200 adds 105 and then 305.
                        this.session.sequence += offset + 5;
                        int totalSeq = ServerLink.getInstance().sequence + ServerLink.getInstance().bytesWritten;
                        // host shows the combined byte count as whole units of 1024 plus a tenths
                        // digit: totalSeq 2560 gives 2 and 512/102 = 5, so "2.5".
                        this.session.host = totalSeq / 1024 + "." + (totalSeq % 1024 / 102) + "";
                    }
                }

                // offset falls short only when read returned -1 mid-body; the frame is dropped and
                // the thrown exception ends the loop via the outer catch.
                if (offset < msgLength) {
                    throw new EOFException();
                }

                // The body is deciphered only once it is complete, so its bytes consume the cipher
                // stream after the header and length bytes.
                if (this.session.encrypted) {
                    for (int i = 0; i < rawData.length; ++i) {
                        rawData[i] = ServerLink.nextCipherByteOf(this.session, rawData[i]);
                    }
                }

                PacketStream packet = new PacketStream(msgHeader, rawData);

                // Handler exceptions are swallowed, so one bad message does not stop the reader.
                try {
                    if (packet.type == -27) {
                        handleHandshake(packet);
                    } else {
                        this.session.listener.onMessage(packet);
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }

        StateManager.write(readEndLogPrefix + this.session.connected + readEndLogMiddle
                + (System.currentTimeMillis() - this.session.lastActivityTime) + "");
        // Only the reader that still owns the current input reports the loss; a reader whose input
        // was replaced just logs.
        if (this.session.connected && this.session.input == link) {
            if (this.session.listener != null) {
                // More than 500 ms since lastActivityTime is handled as a lost connection to
                // re-establish; within 500 ms it is a connect failure reported to the listener.
                if (System.currentTimeMillis() - this.session.lastActivityTime > 500L) {
                    StateManager.write(reconnectLog);
                    StateManager.onConnectionLost();
                } else {
                    StateManager.write(closeLog);
                    this.session.listener.onConnectionFailed();

                }
            }

            if (this.session.socket != null) {
                ServerLink.resetStateOf(this.session);
            }
        } else {
            StateManager.write(disconnectLog);
        }
    }

    private static void initStrings() {
        readEndLogPrefix = decodeString(new byte[0]);
        readEndLogMiddle = decodeString(new byte[0]);
        reconnectLog = decodeString(new byte[0]);
        closeLog = decodeString(new byte[0]);
        disconnectLog = decodeString(new byte[] { 16, 78, -85, -77, 97, 67, -97, 12, -102, -44, -91, -19, -24, 21,
                -35, 66, -30, -71, 70, 14, 113, 125, 60, 0, 46, -110, 117, -77, 61, -92, -82, 27, -93, -79, 18, 49, -94, -42,
                0, -109, 30, -51, -71, -64, 84, 67, 126, -3, 113, 103, 34, 102, 119, 51 });
        handshakeLogPrefix = decodeString(new byte[] { 16, 78, -85, -77, 97, 67, -97, 12, -102, -44, -91, 125, -55, 100,
                -104, 69, -37, -72, 67, 66, 59, 48, 39, 0, 45, -100, -34, -1, 57, -37, -82, 20, -74, -79, -20, 55, -22,
                -42, 3, -113, 19, -91, -62, -39, 1, -110, 117 });
        handshakeDoneLog = decodeString(new byte[0]);
    }

    // Decodes an embedded string; returns "" when the trailing checksum does not match
    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] key = new byte[0];
        if (data.length < 2 || key.length == 0) return "";
        byte[] result = new byte[len];

        for (int i = 0; i < len; ++i) {
            result[i] = (byte) ((data[i] & 255 ^ (i * 13 & 255) ^ key[(i * 7 + 3) & 15] & 255)
                    - (key[i & 15] & 255) & 255);
        }

        int checksum = 0;
        for (int i = 0; i < len; ++i) {
            checksum = ((checksum * 31) + (result[i] & 255)) & 0xFFFF;
        }

        if (checksum != ((data[len] & 255) << 8 | (data[len + 1] & 255))) {
            return "";
        }

        try {
            return new String(result, 0, len, "UTF-8");
        } catch (Exception ignored) {
            return "";
        }
    }

    // Reads the session key sent by the server and switches the stream to encrypted mode
    private void handleHandshake(PacketStream packet) {
        try {
            byte keyLength = packet.getReader().readByte();
            StateManager.write(handshakeLogPrefix + keyLength);
            // keyLength is a signed byte, so a value above 127 is negative and allocation throws;
            // that exception escapes this method and is swallowed by run's catch around it.
            this.session.cipherKey = new byte[keyLength];
            // Both cipher positions restart at zero, so reading and writing begin at the key's
            // first byte.
            this.session.readCipherPos = this.session.writeCipherPos = 0;

            int i;
            for (i = 0; i < keyLength; ++i) {
                this.session.cipherKey[i] = packet.getReader().readByte();
            }

            // Running XOR, where each byte is combined with the already-updated previous one:
            // received 5, 3, 6 become 5, 6, 0.
            for (i = 0; i < this.session.cipherKey.length - 1; ++i) {
                this.session.cipherKey[i + 1] = (byte) (this.session.cipherKey[i + 1]
                        ^ this.session.cipherKey[i]);
            }

            this.session.encrypted = true;
            // Clearing closed tells TimeoutWatchdog that the handshake finished, so its later
            // check does nothing.
            this.session.closed = false;
            StateManager.write(handshakeDoneLog);
        } catch (IOException ignored) {
        }
    }
}
