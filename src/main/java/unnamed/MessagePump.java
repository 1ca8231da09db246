/*
 * Runs as a background sender for one ServerConnection. The constructor installs a fresh outgoing
 * queue on the connection, and run drains that queue oldest-first while the connection stays up.
 * Packets go out only once the connection reports encrypted, so anything queued before then waits.
 * Each send is logged with its message type.
 */
package unnamed;

final class MessagePump implements Runnable {
    final ServerConnection owner;
    private static String sendLogPrefix;
    private static String sendLogSuffix;
    private static String startLog;

    static {
        initStrings();
    }

    public MessagePump(ServerConnection conn) {
        this.owner = conn;
        ServerConnection.setOutQueue(this.owner, new SyncVector());
    }

    public final void run() {
        SessionManager.log(startLog);

        // The flag is read again on every pass, so clearing connected ends the thread after the
        // current pass.
        while(this.owner.connected) {
            // Any error in a pass, including one from a send, is swallowed, and the loop
            // continues.
            try {
                PacketBuffer packet;
                if (this.owner.encrypted) {
                    while(ServerConnection.getOutQueue(this.owner).size() > 0) {
                        packet = (PacketBuffer)ServerConnection.getOutQueue(this.owner).elementAt(0);
                        // The head is removed before sending, so a packet whose send throws is not
                        // retried.
                        ServerConnection.getOutQueue(this.owner).removeElementAt(0);
                        SessionManager.log(new StringBuilder(sendLogPrefix).append(packet.messageType).append(sendLogSuffix).toString());
                        ServerConnection.sendPacketOf(this.owner, packet);
                    }
                }

                try {
                    // The 10 ms pause keeps the loop from spinning while the queue is empty or the
                    // link is not yet encrypted.
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                }
            } catch (Exception e) {
            }
        }

    }

    private static void initStrings() {
        startLog = decodeString(new byte[]{});
        sendLogPrefix = decodeString(new byte[]{});
        byte[] encoded = new byte[22];
        encoded[0] = -61;
        encoded[1] = 93;
        encoded[3] = 60;
        encoded[4] = -81;
        encoded[5] = -123;
        encoded[6] = 6;
        encoded[7] = -51;
        encoded[8] = 118;
        encoded[9] = -128;
        encoded[10] = 26;
        encoded[11] = -30;
        encoded[12] = 101;
        encoded[13] = 127;
        encoded[14] = -54;
        encoded[15] = 77;
        encoded[16] = -17;
        encoded[17] = -50;
        encoded[18] = -8;
        encoded[19] = -128;
        encoded[20] = -79;
        encoded[21] = 64;
        sendLogSuffix = decodeString(encoded);
    }

    /**
     * Splits off a two-byte trailer as the expected checksum, unmasks the payload with
     * position-dependent key bytes, and hashes it with h*31 + b kept to 16 bits. A mismatch or
     * decoding error gives the empty string.
     */
    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] decoded = new byte[len];
        byte[] keyBytes = "".getBytes();

        int pos;
        int byteVal;
        int checksum;
        for(pos = 0; pos < len; ++pos) {
            byteVal = data[pos] & 255;
            checksum = keyBytes[pos * 7 + 3 & 15] & 255;
            decoded[pos] = (byte)((byteVal ^ pos * 13 & 255 ^ checksum) - (keyBytes[pos & 15] & 255) & 255);
        }

        checksum = 0;

        for(int k = 0; k < len; ++k) {
            checksum = checksum * 31 + (decoded[k] & 255) & '\uffff';
        }

        byteVal = data[len] & 255;
        int lowByte = data[len + 1] & 255;
        if (checksum != (byteVal << 8 | lowByte)) {
            return "";
        } else {
            try {
                return new String(decoded, 0, len, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }
}
