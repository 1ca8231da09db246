/*
 * Runs one connection attempt for a ServerConnection on its own thread. It starts a
 * ConnectWatchdog, opens the socket, attaches both data streams, starts the dispatcher and
 * ReadLoop threads, and sends the opening packet of type -27, whose reply ReadLoop uses to install
 * the cipher key. Failure at any step is logged and ends in disconnect plus a connection-lost
 * callback. Its log texts are decoded once, in the static initializer, before any instance runs.
 */
package unnamed;

import javax.microedition.io.SocketConnection;

import javax.microedition.io.Connector;

final class ConnectTask implements Runnable {
    private static String stateLogPrefix;
    private static String failureLogPrefix;
    /**
     * Passed unchanged to Connector.open, so it must be a connection string the platform accepts.
     */
    private final String address;
    private static String socketOpenedLog;
    private ServerConnection owner;
    private static String stateLogMiddle;
    private static String connectLogPrefix;

    static {
        initStrings();
    }

    ConnectTask(ServerConnection connection, String host) {
        owner = connection;
        address = host;
    }

    private static void initStrings() {
        connectLogPrefix = decodeString(new byte[]{});
        socketOpenedLog = decodeString(new byte[]{});
        stateLogPrefix = decodeString(new byte[]{});
        stateLogMiddle = decodeString(new byte[]{});
        failureLogPrefix = decodeString(new byte[]{});
    }

    @Override
    public final void run() {
        SessionManager.log(connectLogPrefix + address);
        // The watchdog sleeps 20 seconds before checking, so starting it before connecting is
        // raised still lets it see a pending attempt.
        owner.receiveThread = new Thread(new ConnectWatchdog());
        owner.receiveThread.start();
        owner.connecting = true;
        owner.connected = true;

        try {
            String host = address;
            owner.socket = (SocketConnection) Connector.open(host);
            SessionManager.log(socketOpenedLog);
            // Output is attached before the opening packet below is written through it.
            ServerConnection.setOutput(owner, owner.socket.openDataOutputStream());
            owner.input = owner.socket.openDataInputStream();
            owner.pingThread = new Thread(ServerConnection.getDispatcher(owner));
            owner.pingThread.start();
            owner.sendThread = new Thread(new ReadLoop(owner));
            owner.sendThread.start();
            // ReadLoop compares against this start time with its 500 ms threshold when the stream
            // ends.
            owner.startTime = System.currentTimeMillis();
            // Type -27 is the message type ReadLoop treats as the key-exchange reply, so this is
            // sent before any key is installed.
            ServerConnection.sendPacketOf(owner, new PacketBuffer((byte) -27));
            // Clearing connecting here keeps the watchdog from closing the socket when it wakes.
            owner.connecting = false;
            SessionManager.log(stateLogPrefix + owner.connected + stateLogMiddle + owner.connecting);
        } catch (Exception ex) {
            SessionManager.log(failureLogPrefix + String.valueOf(ex));

            try {
                // Short pause before teardown; the listener is then told of the loss only if one
                // is registered.
                Thread.sleep(500L);
            } catch (InterruptedException ignored) {
            }

            owner.disconnect();
            if (owner.listener != null) {
                owner.listener.onConnectionLost();
            }
        }
    }

    /**
     * Recovers a log text: each byte is XORed with 13 times its index and one key byte, then
     * another key byte is subtracted, all mod 256. The last two input bytes hold a big-endian
     * 16-bit checksum, hash*31 + byte mod 65536 over the decoded bytes (bytes 1 and 2 give 1, then
     * 33); a mismatch or a UTF-8 failure yields the empty string.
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
}
