/*
 * Keeps one socket connection to a server and writes framed packets on it. Callers queue packets
 * with enqueue, and sendPacket writes each one as a type byte, a 16-bit length and the payload,
 * XORed with cipherKey once encrypted is set. The connected and connecting flags guard connect,
 * and resetState clears them along with the cipher counters, the streams, the socket and the four
 * worker threads. The static helpers taking a ServerConnection let other classes in the package
 * set the output stream and queue, send packets, use the second cipher counter and close the link.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

public final class ServerConnection
{
  private boolean paused = false;

  private static String connectStatePrefix = "";
  private static String connectStateMiddle = "";
  private static String stateSeparator = "";
  private static String connectStartedMessage = "";
  private static String connectBusyMessage = "";
  private static String writeLogPrefix = "";
  private static String closeLogPrefix = "";
  private static String closeErrorPrefix = "";
  private static String closeDoneMessage = "";
  private final MessagePump dispatcher = new MessagePump(this);

  protected static ServerConnection instance;

  /**
   * When true, sendPacket XORs the type byte, the payload and, for most types, the length bytes.
   */
  boolean encrypted = false;
  /**
   * Position in cipherKey for xorKeyByte, kept within the key length.
   */
  private byte readCipherIndex = 0;
  /**
   * Separate position used by xorKeyByteOf, so its stream advances apart from readCipherIndex.
   */
  private byte writeCipherIndex;
  public byte[] cipherKey = null;
  public boolean connected;
  private DataOutputStream output;
  public DataInputStream input;
  private SyncVector outQueue;
  public SocketConnection socket;
  public Thread sendThread;
  public Thread receiveThread;
  public Thread pingThread;
  public Thread connectThread;
  public String address = "";
  public boolean connecting;
  public static boolean debugEnabled = false;

  public int bytesSent = 0;
  public int retryCount;
  long startTime;
  public ImageCodec listener;

  // Decodes an obfuscated string; returns "" when the trailing 16-bit checksum does not match
  private static String decodeString(byte[] data)
  {
    int rawLen = data.length - 2;
    byte[] buf = new byte[rawLen];
    byte[] keyBytes = {};
    for (int i = 0; i < rawLen; i++) {
      int t = (data[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (keyBytes[(i * 7 + 3 & 0xF)] & 0xFF);
      t = (t - (keyBytes[(i & 0xF)] & 0xFF) & 0xFF);
      buf[i] = (byte)t;
    }

    // Rolling checksum: sum times 31 plus each byte, kept to 16 bits by the 0xFFFF mask.
    int sum = 0;
    for (int i = 0; i < rawLen; i++) {
      sum = (sum * 31 + (buf[i] & 0xFF) & 0xFFFF);
    }

    // The last two input bytes hold the expected checksum, high byte first.
    int stored = (data[rawLen] & 0xFF) << 8 | data[(rawLen + 1)] & 0xFF;
    if (sum != stored) {
      return "";
    }
    try
    {
      return new String(buf, 0, rawLen, "UTF-8"); } catch (Exception e) {
    }
    return "";
  }

  public final void setListener(ImageCodec listener)
  {
    this.listener = listener;
  }

  public static ServerConnection getInstance()
  {
    return instance;
  }

  // XORs one byte with the rolling cipher key
  private byte xorKeyByte(byte b) {
    // Uses the key byte at the current index, then moves the index on by one.
    b = (byte)(this.cipherKey[(this.readCipherIndex++)] & 0xFF ^ b & 0xFF);
    // Wraps the index back to the start; with a 4-byte key, index 3 is used and then becomes 4,
    // which wraps to 0.
    if (this.readCipherIndex >= this.cipherKey.length) {
      this.readCipherIndex = (byte)(this.readCipherIndex % this.cipherKey.length);
    }
    return b;
  }

  public final void enqueue(PacketBuffer packet)
  {
    // Reaches the send queue through the dispatcher's owner field instead of using outQueue
    // directly.
    dispatcher.owner.outQueue.addElement(packet);
  }

  /**
   * Synchronized so that the bytes of one packet and the key positions they use are not mixed with
   * another caller's packet.
   */
  private synchronized void sendPacket(PacketBuffer packet) {
    byte[] data = packet.toByteArray();
    try {
      if (this.encrypted) {
        byte enc = xorKeyByte(packet.messageType);
        this.output.writeByte(enc);
      } else {
        this.output.writeByte(packet.messageType);
      }
      new StringBuffer(writeLogPrefix).append(packet.messageType);

      // A packet with no body is sent as its type and a zero length.
      if (data == null)
      {
        this.output.writeShort(0);
        this.bytesSent += 5;
      } else {
        int length = data.length;

        // Type -31 always sends its length in clear, even when the type byte and payload are
        // XORed.
        if ((packet.messageType != -31) && (this.encrypted)) {
          // The length is split high byte first; for 300 that gives 1 and then 44, each XORed in
          // turn.
          byte hb = xorKeyByte((byte)(length >> 8));
          this.output.writeByte(hb);
          byte lb = xorKeyByte((byte)length);
          this.output.writeByte(lb);
        } else {
          this.output.writeShort(length);
        }

        if (this.encrypted) {
          // XORs the payload array in place before it is written.
          for (int i = 0; i < data.length; i++) {
            data[i] = xorKeyByte(data[i]);
          }
        }
        this.output.write(data);
        // bytesSent grows by 5 plus the payload length for each packet.
        this.bytesSent += 5 + data.length;
      }
      this.output.flush();
      return;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return;
  }

  static void setOutput(ServerConnection c, DataOutputStream out)
  {
    c.output = out;
  }

  static void setOutQueue(ServerConnection c, SyncVector v) {
    c.outQueue = v;
  }

  public final void connect(String serverAddress) {
    SessionManager.log(new StringBuilder(connectStatePrefix).append(serverAddress).append(connectStateMiddle).append(this.connected).append(stateSeparator).append(this.connecting).toString());

    // Does nothing while a connection is open or still being set up.
    if ((this.connected) || (this.connecting)) {
      SessionManager.log(connectBusyMessage);
      return;
    }
    this.encrypted = false;
    this.socket = null;
    // The connect thread is created here, but start is not called on it in this method.
    this.connectThread = new Thread(new ConnectTask(this, serverAddress));
    TaskLauncher.startServices();
    SessionManager.log(connectStartedMessage);
  }

  public final void disconnect() {
    SessionManager.log(new StringBuilder(closeLogPrefix).append(this.connected).append(stateSeparator).append(this.connecting).toString());
    // Catches Throwable so that a failure while stopping AutoPlayer still lets resetState run.
    try {
      AutoPlayer.instance.stopThread();
    } catch (Throwable e) {
      SessionManager.log(closeErrorPrefix.concat(String.valueOf(e)));
    }
    resetState();
    SessionManager.log(new StringBuilder(closeDoneMessage).append(this.connected).append(stateSeparator).append(this.connecting).toString());
  }

  private void resetState() {
    // Clearing the key and both counters means a new session starts unencrypted at key position
    // zero.
    this.cipherKey = null;
    this.writeCipherIndex = 0;
    this.readCipherIndex = 0;
    this.encrypted = false;
    this.connected = false;
    this.connecting = false;
    // Packets still waiting in the queue are dropped instead of being sent.
    this.outQueue.removeAllElements();
    try {
      if (this.socket != null) {
        this.socket.close();
        this.socket = null;
      }
      if (this.output != null) {
        this.output.close();
        this.output = null;
      }
      if (this.input != null) {
        this.input.close();
        this.input = null;
      }
      // Live threads are interrupted, and each reference is cleared either way.
      if (this.receiveThread != null) {
        if (this.receiveThread.isAlive()) this.receiveThread.interrupt();
        this.receiveThread = null;
      }
      if (this.pingThread != null) {
        if (this.pingThread.isAlive()) this.pingThread.interrupt();
        this.pingThread = null;
      }
      if (this.connectThread != null) {
        if (this.connectThread.isAlive()) this.connectThread.interrupt();
        this.connectThread = null;
      }
      if (this.sendThread != null) {
        if (this.sendThread.isAlive()) this.sendThread.interrupt();
        this.sendThread = null;
      }
      System.gc();
    } catch (Exception e) {
    }
  }

  public final boolean isConnected() {
    return this.connected;
  }

  static void sendPacketOf(ServerConnection c, PacketBuffer packet) {
    c.sendPacket(packet);
  }

  // XORs one byte with the rolling cipher key, using the second key position
  static byte xorKeyByteOf(ServerConnection c, byte b) {
    // The same rolling XOR as xorKeyByte, but it advances writeCipherIndex; resetState sets both
    // counters back to zero.
    b = (byte)(c.cipherKey[(c.writeCipherIndex++)] & 0xFF ^ b & 0xFF);
    if (c.writeCipherIndex >= c.cipherKey.length) {
      c.writeCipherIndex = (byte)(c.writeCipherIndex % c.cipherKey.length);
    }
    return b;
  }

  static SyncVector getOutQueue(ServerConnection c) {
    return c.outQueue;
  }

  static void closeConnection(ServerConnection c) {
    c.resetState();
  }

  static MessagePump getDispatcher(ServerConnection c) {
    return c.dispatcher;
  }

  static {
    connectStatePrefix = decodeString(new byte[]{});

    connectStateMiddle = decodeString(new byte[]{});

    stateSeparator = decodeString(new byte[]{});

    connectStartedMessage = decodeString(new byte[]{});

    connectBusyMessage = decodeString(new byte[]{});

    writeLogPrefix = decodeString(new byte[]{});

    closeLogPrefix = decodeString(new byte[]{});

    closeErrorPrefix = decodeString(new byte[]{});

    closeDoneMessage = decodeString(new byte[]{});

    instance = new ServerConnection();
  }
}
