/*
 * Maintains a socket connection to a game server and frames outgoing packets. connect hands
 * connection start-up to a ConnectTask thread, queuePacket only enqueues packets, and the static
 * helpers let companion classes swap in the queue and output stream and push packets through
 * writePacket. Once cipherKey is set and encrypted is true, outgoing bytes are XORed with a
 * repeating key whose position carries over from packet to packet. resetState, reached through
 * disconnect or resetStateOf, clears the cipher and flags, closes the socket and both streams, and
 * interrupts all four worker threads.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

public final class ServerLink {
    /**
     * Key positions for the two cipher directions: writePacket advances readCipherPos through
     * nextCipherByte, while nextCipherByteOf advances writeCipherPos.
     */
    byte readCipherPos;
    byte writeCipherPos;
    /**
     * When true, writePacket XORs the type, length and payload bytes; connect sets it false for
     * each new attempt.
     */
    boolean encrypted;
    public boolean connected;
    public boolean closed;
    public int sequence;
    public Device listener;
    /**
     * Running total kept by writePacket: 5 per packet plus its payload length.
     */
    public int bytesWritten;
    public SocketConnection socket;
    public DataInputStream input;
    private DataOutputStream out;
    public String host = "";
    public byte[] cipherKey = null;
    /**
     * Not set by the constructor; setOutQueue must install it before resetState runs, because
     * removeAllElements is called outside the try block.
     */
    private SyncVector outQueue;
    private final QueueWorker context = new QueueWorker(this);
    private boolean pendingClose = false;
    long lastActivityTime;
    private static String connectLogStart;
    private static String connectLogMiddle;
    private static String logSeparator;
    private static String disconnectLogStart;
    private static String disconnectErrorPrefix;
    private static String disconnectLogEnd;
    private static String connectLogOk;
    private static String connectLogRefused;
    private static String packetLogPrefix;
    public Thread connectThread;
    public Thread readThread;
    public Thread keepAliveThread;
    public Thread writeThread;
    protected static ServerLink instance;
    public static boolean debugMode;

    private void resetState() {
        this.cipherKey = null;
        this.writeCipherPos = 0;
        this.readCipherPos = 0;
        this.encrypted = false;
        this.connected = false;
        this.closed = false;
        this.outQueue.removeAllElements();
        // One catch wraps every close and interrupt, so a failure in any step skips all the steps
        // after it.
        try {
            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
            }
            if (this.out != null) {
                this.out.close();
                this.out = null;
            }
            if (this.input != null) {
                this.input.close();
                this.input = null;
            }
            if (this.readThread != null) {
                if (this.readThread.isAlive()) {
                    this.readThread.interrupt();
                }
                this.readThread = null;
            }
            if (this.keepAliveThread != null) {
                if (this.keepAliveThread.isAlive()) {
                    this.keepAliveThread.interrupt();
                }
                this.keepAliveThread = null;
            }
            if (this.connectThread != null) {
                if (this.connectThread.isAlive()) {
                    this.connectThread.interrupt();
                }
                this.connectThread = null;
            }
            if (this.writeThread != null) {
                if (this.writeThread.isAlive()) {
                    this.writeThread.interrupt();
                }
                this.writeThread = null;
            }
            System.gc();
        } catch (Exception ignored) {
            // ignore
        }
    }

    // XORs one byte with the rolling cipher key used for outgoing packets.
    private byte nextCipherByte(byte plain) {
        // Example with a 4-byte key at position 3: key[3] is used, the position becomes 4, and 4 %
        // 4 wraps it to 0 for the next byte.
        byte result = (byte) (this.cipherKey[this.readCipherPos++] ^ plain);
        if (this.readCipherPos >= this.cipherKey.length) {
            this.readCipherPos = (byte) (this.readCipherPos % this.cipherKey.length);
        }
        return result;
    }

    /**
     * Frame layout is one type byte, a big-endian two-byte length (0 when toByteArray returns
     * null), then the payload. Synchronized so two callers cannot interleave frames or advance the
     * key position out of order.
     */
    private synchronized void writePacket(PacketStream j) {
        byte[] buf = j.toByteArray();
        try {
            if (this.encrypted) {
                byte eb = nextCipherByte(j.type);
                this.out.writeByte(eb);
            } else {
                this.out.writeByte(j.type);
            }
            new StringBuffer(packetLogPrefix).append(j.type);
            if (buf == null) {
                this.out.writeShort(0);
                this.bytesWritten += 5;
            } else {
                int len = buf.length;
                // Type -31 sends its length in plain form even on an encrypted link; because
                // nextCipherByte is skipped here, those two bytes also leave the key position
                // unchanged.
                if (j.type != -31 && this.encrypted) {
                    byte elb = nextCipherByte((byte) (len >> 8));
                    this.out.writeByte(elb);
                    elb = nextCipherByte((byte) len);
                    this.out.writeByte(elb);
                } else {
                    this.out.writeShort(len);
                }

                if (this.encrypted) {
                    // Overwrites buf in place, so it holds the encrypted bytes when written.
                    for (int i = 0; i < buf.length; ++i) {
                        buf[i] = nextCipherByte(buf[i]);
                    }
                }

                this.out.write(buf);
                this.bytesWritten += 5 + buf.length;
            }

            this.out.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void connect(String host) {
        StateManager.print(new StringBuilder(connectLogStart).append(host).append(connectLogMiddle).append(this.connected).append(logSeparator).append(this.closed).toString());
        // A link that is already connected or still marked closed is refused; resetState clears
        // both flags.
        if (!this.connected && !this.closed) {
            this.encrypted = false;
            this.socket = null;
            this.connectThread = new Thread(new ConnectTask(this, host));
            // The new thread is only stored in connectThread here; starting work is left to
            // WorkerStarter.startThread().
            WorkerStarter.startThread();
            StateManager.print(connectLogOk);
        } else {
            StateManager.print(connectLogRefused);
        }
    }

    public final void queuePacket(PacketStream j) {
        // Only enqueues; nothing is written to the socket by this call.
        this.context.owner.outQueue.addElement(j);
    }

    public final boolean isConnected() {
        return this.connected;
    }

    public final void disconnect() {
        StateManager.print(new StringBuilder(disconnectLogStart).append(this.connected).append(logSeparator).append(this.closed).toString());

        // Throwable is caught so a failure while stopping the auto player cannot prevent
        // resetState from running.
        try {
            AutoPlayer.instance.stop();
        } catch (Throwable e) {
            StateManager.print(disconnectErrorPrefix.concat(String.valueOf(e)));
        }

        this.resetState();
        StateManager.print(new StringBuilder(disconnectLogEnd).append(this.connected).append(logSeparator).append(this.closed).toString());
    }

    public ServerLink() {

    }

    static void resetStateOf(ServerLink l) {
        l.resetState();
    }

    // XORs one byte with the rolling cipher key, using the second key position.
    static byte nextCipherByteOf(ServerLink l, byte b) {
        byte result = (byte) (l.cipherKey[l.writeCipherPos++] ^ b);
        if (l.writeCipherPos >= l.cipherKey.length) {
            l.writeCipherPos = (byte) (l.writeCipherPos % l.cipherKey.length);
        }
        return result;
    }

    static SyncVector getOutQueue(ServerLink l) {
        return l.outQueue;
    }

    static QueueWorker getSender(ServerLink l) {
        return l.context;
    }

    static void setOutQueue(ServerLink l, SyncVector v) {
        l.outQueue = v;
    }

    static void setOutStream(ServerLink l, DataOutputStream s) {
        l.out = s;
    }

    static void sendPacket(ServerLink l, PacketStream j) {
        l.writePacket(j);
    }

    public final void setListener(Device listener) {
        this.listener = listener;
    }

    private static void initStrings() {
        connectLogStart = decodeString(new byte[]{});
        connectLogMiddle = decodeString(new byte[]{});
        logSeparator = decodeString(new byte[]{});
        connectLogOk = decodeString(new byte[]{});
        connectLogRefused = decodeString(new byte[]{});
        packetLogPrefix = decodeString(new byte[]{});
        disconnectLogStart = decodeString(new byte[]{});
        disconnectErrorPrefix = decodeString(new byte[]{});
        disconnectLogEnd = decodeString(new byte[]{});
    }

    // Decodes an encoded string constant; the last two bytes hold a checksum, "" on mismatch.
    private static String decodeString(byte[] data) {
        int n = data.length - 2;
        byte[] key = {};
        if (data.length < 2 || key.length == 0) return "";
        byte[] buf = new byte[n];
        for (int i = 0; i < n; i++) {
            // Each byte is undone in three steps: XOR with i*13, XOR with the key byte at
            // (i*7+3)&15, then subtract the key byte at i&15, keeping the low 8 bits.
            int t = (data[i] & 255) ^ (i * 13 & 255);
            t ^= key[(i * 7 + 3) & 15] & 255;
            t -= key[i & 15] & 255;
            buf[i] = (byte) (t & 255);
        }
        int checksum = 0;
        for (int i = 0; i < n; i++) {
            // Base-31 rolling hash kept to 16 bits, compared with the big-endian value stored in
            // the last two bytes.
            checksum = ((checksum * 31 + (buf[i] & 255)) & 65535);
        }
        int expected = ((data[n] & 255) << 8) | (data[n + 1] & 255);
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(buf, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the instance built in the static initializer; nothing is created lazily here.
     */
    public static ServerLink getInstance() {
        return instance;
    }

    static {
        // Runs before the instance is built, so the log labels are set before any ServerLink
        // method prints them.
        initStrings();
        instance = new ServerLink();
    }
}
