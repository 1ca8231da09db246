/*
 * Opens a socket for a ServerLink on a background thread and, once it opens, hands the data
 * streams to the link and starts the threads that keep it running. Before opening, it starts a
 * TimeoutWatchdog and sets the link's closed and connected flags. TimeoutWatchdog checks closed on
 * ServerLink.instance after its wait and tears that link down if the flag is still set. After the
 * streams exist, a sender thread and a ReaderTask are started and a packet of type -27 is sent.
 * ReaderTask treats incoming frames of that same type as the key handshake. Any exception while
 * connecting disconnects the link and tells its listener.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.SocketConnection;

import javax.microedition.io.Connector;

final class ConnectTask implements Runnable {
	private static String stateLogPrefix;

    private static String errorLogPrefix;

    private final String address;

    private static String openedLog;

    private ServerLink serverLink;

    private static String stateLogMiddle;

    private static String connectLogPrefix;

    static {
        initStrings();
    }
    
    ConnectTask(ServerLink link, String address) {
		this.serverLink = link;
		this.address = address;
	}

    private static void initStrings() {
        connectLogPrefix = decodeString(new byte[0]);
        openedLog = decodeString(new byte[0]);
        stateLogPrefix = decodeString(new byte[0]);
        stateLogMiddle = decodeString(new byte[0]);
        errorLogPrefix = decodeString(new byte[0]);
    }

	@Override
	public final void run() {
		StateManager.write(connectLogPrefix + this.address);

		// Started before Connector.open, so an open that blocks for a long time is still covered
		// by the watchdog's wait.
		this.serverLink.readThread = new Thread(new TimeoutWatchdog());
		this.serverLink.readThread.start();
		// closed stays true until ReaderTask's handshake clears it, and TimeoutWatchdog acts only
		// while it is still true.
		this.serverLink.closed = true;
		this.serverLink.connected = true;

		try {
			String address = this.address;
			this.serverLink.socket = (SocketConnection) Connector.open(address);
			StateManager.write(openedLog);
			ServerLink link = this.serverLink;
			DataOutputStream output = this.serverLink.socket.openDataOutputStream();
			ServerLink.setOutStream(link, output);
			link = this.serverLink;
			DataInputStream input = this.serverLink.socket.openDataInputStream();
			link.input = input;
			this.serverLink.keepAliveThread = new Thread(ServerLink.getSender(this.serverLink));
			this.serverLink.keepAliveThread.start();
			// ReaderTask is started after input is assigned, because it captures session.input on
			// entry and stops once that field changes.
			this.serverLink.writeThread = new Thread(new ReaderTask(this.serverLink));
			this.serverLink.writeThread.start();
			// Setting lastActivityTime before the first send gives ReaderTask a start point for
			// its 500 ms loss check.
			this.serverLink.lastActivityTime = System.currentTimeMillis();
			link = this.serverLink;
			PacketStream packet = new PacketStream((byte) -27);
			ServerLink.sendPacket(link, packet);
			StateManager.write(stateLogPrefix + this.serverLink.connected + stateLogMiddle + this.serverLink.closed);
		} catch (Exception exception) {
			StateManager.write(errorLogPrefix + exception);

			// The half-second pause delays disconnect and the failure report; an interrupt only
			// cuts the pause short.
			try {
				Thread.sleep(500L);
			} catch (InterruptedException ignored) {
			}

			this.serverLink.disconnect();

			if (this.serverLink.listener != null) {
				this.serverLink.listener.onConnectionFailed();
			}
		}

	}

    // Decodes an embedded string; returns "" when the trailing checksum does not match
    private static String decodeString(byte[] data) {
        // Input needs at least two bytes, because the last two hold a big-endian 16-bit checksum
        // of the decoded bytes.
        int len = data.length - 2;
        byte[] key = new byte[0];
        if (data.length < 2 || key.length == 0) return "";
        byte[] result = new byte[len];

        for(int i = 0; i < len; ++i) {
            result[i] = (byte) ((data[i] & 255 ^ (i * 13 & 255) ^ key[(i * 7 + 3) & 15] & 255) - (key[i & 15] & 255) & 255);
        }

        int checksum = 0;
        for(int i = 0; i < len; ++i) {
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
}
