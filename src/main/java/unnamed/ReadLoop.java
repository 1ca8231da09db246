/*
 * Reads framed messages from a ServerConnection's input until isRunning turns false or a read
 * fails. Each frame is a type byte, then either a 2-byte length or, after the marker -32, a real
 * type byte and a 4-byte length, then the body; once a key is installed, every byte passes through
 * xorKeyByteOf. Frames of type -27 install that key here, and all others go to the connection's
 * listener. When the loop ends, connected, listener and elapsed time decide whether a loss is
 * reported and the socket closed.
 */
package unnamed;

import java.io.IOException;

final class ReadLoop implements Runnable {
    private static String keyLogPrefix;
    private static String closeLogPrefix;
    private ServerConnection connection;
    private static String notActiveLog;
    private static String closeDurationLog;
    private static String keyAppliedLog;
    private static String timeoutLog;
    private static String retryLog;

    static {
        initStrings();
    }

    ReadLoop(ServerConnection owner) {
        connection = owner;
    }

    @Override
    public final void run() {
        try {
            while (connection.isRunning()) {
                byte messageType = connection.input.readByte();
                if (connection.encrypted) {
                    messageType = ServerConnection.xorKeyByteOf(connection, messageType);
                }

                int rawLength;
                if (messageType == -32) {
                    // extended header: the real type byte follows, then a 4-byte length
                    messageType = connection.input.readByte();
                    if (connection.encrypted) {
                        messageType = ServerConnection.xorKeyByteOf(connection, messageType);
                    }

                    // These four length bytes pass through xorKeyByteOf whether or not encrypted
                    // is set, and are combined big-endian, e.g. 0,1,0,0 gives 65536.
                    int b0 = ServerConnection.xorKeyByteOf(connection, connection.input.readByte()) & 0xFF;
                    int b1 = ServerConnection.xorKeyByteOf(connection, connection.input.readByte()) & 0xFF;
                    int b2 = ServerConnection.xorKeyByteOf(connection, connection.input.readByte()) & 0xFF;
                    int b3 = ServerConnection.xorKeyByteOf(connection, connection.input.readByte()) & 0xFF;
                    rawLength = (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
                } else if (connection.encrypted) {
                    int b0 = connection.input.readByte();
                    int b1 = connection.input.readByte();
                    // Two-byte big-endian length with each byte decrypted first, so it ranges from
                    // 0 to 65535, as in the plain branch.
                    rawLength = ((ServerConnection.xorKeyByteOf(connection, (byte) b0) & 0xFF) << 8) | (ServerConnection.xorKeyByteOf(connection, (byte) b1) & 0xFF);
                } else {
                    rawLength = connection.input.readUnsignedShort();
                }

                // Only the 4-byte form can be negative; the IOException leaves the loop through
                // the outer catch and runs the shutdown path.
                if (rawLength < 0) {
                    throw new IOException();
                }

                // the buffer grows with the data actually received, up to the announced length
                byte[] body = new byte[Math.min(rawLength, 65535)];
                int read = 0;
                int total = 0;
                while (read != -1 && total < rawLength) {
                    if (total == body.length) {
                        // A full buffer doubles while more than its size remains, otherwise it
                        // jumps straight to rawLength; e.g. 200000 bytes grows 65535, 131070,
                        // 200000.
                        int nextSize = (rawLength - body.length > body.length) ? body.length * 2 : rawLength;
                        byte[] larger = new byte[nextSize];
                        System.arraycopy(body, 0, larger, 0, total);
                        body = larger;
                    }
                    // A -1 return ends the loop even when total is short of rawLength; the body
                    // then keeps zero bytes past what arrived.
                    read = connection.input.read(body, total, body.length - total);
                    if (read > 0) {
                        total += read;
                        // After each chunk the counter grows by the running total plus 5, not by
                        // this chunk alone.
                        connection.retryCount += total + 5;
                        int usage = ServerConnection.getInstance().retryCount + ServerConnection.getInstance().bytesSent;
                        // Traffic is shown as kilobytes with one tenths digit: 2600 bytes gives 2
                        // and 552/102 = 5, so 2.5.
                        connection.address = (usage / 1024) + "." + ((usage % 1024) / 102) + "";
                    }
                }

                // Every byte of the body array goes through xorKeyByteOf, including any unfilled
                // tail.
                if (connection.encrypted) {
                    for (int i = 0; i < body.length; i++) {
                        body[i] = ServerConnection.xorKeyByteOf(connection, body[i]);
                    }
                }

                PacketBuffer packet = new PacketBuffer(messageType, body);

                // Handler exceptions are swallowed so that one bad message does not end the loop.
                try {
                    if (packet.messageType == -27) {
                        handleHandshake(packet);
                    } else {
                        connection.listener.onMessage(packet);
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }

        SessionManager.log(closeLogPrefix + connection.connected + closeDurationLog + (System.currentTimeMillis() - connection.startTime) + "");
        // Only an active connection reacts. With a listener, more than 500 ms since startTime logs
        // the session state, otherwise the listener hears the loss; in both cases an open socket
        // is closed.
        if (connection.connected) {
            if (connection.listener != null) {
                if (System.currentTimeMillis() - connection.startTime > 500L) {
                    SessionManager.log(timeoutLog);
                    SessionManager.logSessionState();
                } else {
                    SessionManager.log(retryLog);
                    connection.listener.onConnectionLost();
                }
            }

            if (connection.socket != null) {
                ServerConnection.closeConnection(connection);
            }
        } else {
            SessionManager.log(notActiveLog);
        }
    }

    /**
     * Decodes the log texts once at class load, using the same scheme as ConnectTask.
     */
    private static void initStrings() {
        closeLogPrefix = decodeString(new byte[]{});
        closeDurationLog = decodeString(new byte[]{});
        timeoutLog = decodeString(new byte[]{});
        retryLog = decodeString(new byte[]{});
        notActiveLog = decodeString(new byte[]{16, 78, -85, -77, 97, 67, -97, 12, -102, -44, -91, -19, -24, 21, -35, 66, -30, -71, 70, 14, 113, 125, 60, 0, 46, -110, 117, -77, 61, -92, -82, 27, -93, -79, 18, 49, -94, -42, 0, -109, 30, -51, -71, -64, 84, 67, 126, -3, 113, 103, 34, 102, 119, 51});
        keyLogPrefix = decodeString(new byte[]{16, 78, -85, -77, 97, 67, -97, 12, -102, -44, -91, 125, -55, 100, -104, 69, -37, -72, 67, 66, 59, 48, 39, 0, 45, -100, -34, -1, 57, -37, -82, 20, -74, -79, -20, 55, -22, -42, 3, -113, 19, -91, -62, -39, 1, -110, 117});
        keyAppliedLog = decodeString(new byte[]{});
    }

    /**
     * Same byte transform and 16-bit checksum check as ConnectTask.decodeString; a mismatch yields
     * the empty string.
     */
    private static String decodeString(byte[] raw) {
        int len = raw.length - 2;
        byte[] decoded = new byte[len];
        byte[] key = new byte[]{};

        for (int i = 0; i < len; i++) {
            decoded[i] = (byte) ((raw[i] & 255 ^ (i * 13) & 255 ^ key[(i * 7 + 3) & 15] & 255) - (key[i & 15] & 255) & 255);
        }

        int checksum = 0;
        for (int i = 0; i < len; i++) {
            int b = decoded[i] & 255;
            checksum = (checksum * 31 + b) & 65535;
        }

        int expected = ((raw[len] & 255) << 8) | (raw[len + 1] & 255);
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Reply to the -27 packet: a signed size byte, then that many key bytes.
     */
    private void handleHandshake(PacketBuffer packet) {
        try {
            byte keySize = packet.getInput().readByte();
            SessionManager.log(keyLogPrefix + keySize);
            connection.cipherKey = new byte[keySize];

            for (int i = 0; i < keySize; i++) {
                connection.cipherKey[i] = packet.getInput().readByte();
            }

            // Running XOR in place, so each byte becomes the XOR of itself and all bytes before
            // it, e.g. 1,2,4 becomes 1,3,7.
            for (int i = 0; i < connection.cipherKey.length - 1; i++) {
                connection.cipherKey[i + 1] = (byte) (connection.cipherKey[i + 1] ^ connection.cipherKey[i]);
            }

            // From here on, every byte ReadLoop reads goes through xorKeyByteOf.
            connection.encrypted = true;
            SessionManager.log(keyAppliedLog);
        } catch (IOException ex) {
        }
    }
}
