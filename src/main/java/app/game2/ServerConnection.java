/*
 * Manages a single socket session to a game server through the shared static instance. connect
 * starts a ConnectTask thread when the connection is neither up nor closing. Outgoing
 * PacketStreams are added to a SyncVector queue, and sendPacket writes them as frames, XOR-ing
 * bytes with a rolling key while encryption is on. Incoming bytes are decoded through
 * encryptByteOf, which keeps its own key position. disconnect and reset clear the key state and
 * flags, close the streams and interrupt the worker threads.
 */
package app.game2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

public final class ServerConnection 
{

    public static boolean encryptionEnabled;

    private static String disconnectEnd;

    public boolean connected;

    public boolean closing;

    public String host = "";

    private static String connectedLabel;

    private static String connectBusy;

    private static String disconnectStart;

    private static String connectPrefix;

    private static String connectStarted;

    private static String closingLabel;

    private static String errorPrefix;

    private static String packetLogPrefix;



    private SyncVector queue;
    
    

    private DataOutputStream output;
    public DataInputStream input;
    public SocketConnection socket;
    boolean encrypting;

    public byte[] key = null;

    private boolean pending = false;

    public ImageDecoder handler;



    public Thread connectThread;

    private final OutgoingPump dispatcher = new OutgoingPump(this);

    public Thread readerThread;
    public Thread writerThread;
    public Thread timerThread;

protected static ServerConnection instance;

public static ServerConnection getInstance()
{
return instance;
}

    /**
     * Separate send and receive positions in the key let the two directions advance on their own;
     * reset sets both back to 0.
     */
    private byte sendKeyIndex;
    private byte recvKeyIndex;



    public int sentCount;
    public int bytesWritten;
    long lastActivity;
    static
    {
        // initStrings runs first so the log labels are ready before any instance method runs.
        initStrings();
        instance = new ServerConnection();
    }

  /**
   * The queue must already be set through setQueue, because the line that empties it sits outside
   * the try block that guards the rest.
   */
  private void reset()
{
  // reset all vars to default
 key = null;
 recvKeyIndex = 0;
 sendKeyIndex = 0;
encrypting = false;
connected = false;
closing = false;
 queue.removeAllElements();

  try
  {
  // close all streams
if (socket != null){
// Any exception while closing skips the remaining closes and thread interrupts, because the whole
// block shares one catch.
socket.close();
socket = null;
}
if(output != null)  {
output.close();
output = null;
}
if(input != null)  {
input.close();
input = null;
}

// stop worker threads
  if  (readerThread != null) {

  if (readerThread.isAlive()) {

readerThread.interrupt();
 }

  readerThread = null;
  }

  if  (timerThread != null) {

  if (timerThread.isAlive()) {

 timerThread.interrupt();
  }

  timerThread = null;
  }
if (connectThread != null){
if (connectThread.isAlive()) {

connectThread.interrupt();
}

connectThread = null;
}
if (writerThread != null) {

if(writerThread.isAlive()) {

writerThread.interrupt();
}

writerThread = null;
}
System.gc();
}catch (Exception ex) {
}

    }
    public ServerConnection()
    {

    }
    // XORs one outgoing byte with the rolling session key
    private byte encryptByte(byte src)
    {
        // Each call uses the next key byte and then wraps the index; with a 4-byte key, indexes
        // run 0, 1, 2, 3, 0, and so on.
        byte dst = (byte)(src & 0xff ^ key[sendKeyIndex++] & 0xff);
        if (sendKeyIndex >= key.length) sendKeyIndex %= key.length;
        return dst;
    }
    
    /**
     * Synchronized, so frames from different threads never interleave and the send key index
     * advances in the same order the bytes are written.
     */
    private synchronized void sendPacket(PacketStream p)
    {
        byte[] data = p.getBytes();  
        try
        {

            // Each frame is one type byte, a two-byte big-endian length, then the payload.
            if (encrypting) output.writeByte(encryptByte(p.type)); else output.writeByte(p.type);

            new StringBuffer(packetLogPrefix).append(p.type);
            if (data == null)
            {
                output.writeShort(0);
                // The counter adds 5 per frame plus the payload length; a 10-byte payload adds 15.
                bytesWritten += (2 + 1 + 2);
            }
            else
            {
                int size = data.length;
                // the length of packet 0xE1 is always sent in clear
                if ((p.type == (byte) 0xE1) || (!encrypting)) {
                    output.writeShort(size);
                }  else {
                    // The high byte goes first, matching writeShort, so the receiver can decrypt
                    // the length in stream order.
                    output.writeByte(encryptByte((byte)(size >> 8)));
                    output.writeByte(encryptByte((byte)size));
                }
              
                
                if (encrypting)
                {
                    for (int i = 0; i < (data.length); i++)                     
                    {
                        // The elements of data are overwritten with their encrypted values before
                        // the write.
                        data[i] = encryptByte(data[i]);
                    }
                }
                
                output.write(data);
                bytesWritten += (2 + 1 + 2 + data.length);
            }

        
            output.flush();
        }       
        catch (IOException e)
        {
            // Write failures are only printed; the caller gets no signal and connected stays
            // unchanged.
            e.printStackTrace();
        }
    }
 static void dispatchSend(ServerConnection conn, PacketStream p)
 {
conn.sendPacket(p);
 }

    static void setQueue(ServerConnection conn, SyncVector q)
    {
        conn.queue = q;
    }

    public final void setHandler(ImageDecoder img)
    {
        this.handler = img;
    }

    public final void connect(String ip)
    {



        GameManager.log(new StringBuilder(connectPrefix).append(ip).append(connectedLabel).append(connected).append(closingLabel).append(closing).toString());
        // A new attempt starts only when neither connected nor closing is set; otherwise it is
        // only logged.
        if (!this.connected && !this.closing)
        {
            this.encrypting = false;
            this.socket = null;            
            this.connectThread = new Thread(new ConnectTask(this, ip));
            TaskLauncher.startWorker();
            GameManager.log(connectStarted);
        }
        else
        {
            GameManager.log(connectBusy);
        }
    }

public final boolean isConnected() {
    return this.connected;
}
    static void resetState(ServerConnection conn)
    {
        conn.reset();
    }
    public final void enqueue(PacketStream p)
    {
        // The packet is not sent here; it waits in the queue until something calls dispatchSend.
        dispatcher.owner.queue.addElement(p);
    }
    
    static SyncVector getQueue(ServerConnection conn)
    {
        return conn.queue;
    }
    static OutgoingPump getDispatcher(ServerConnection conn)
    {
        return conn.dispatcher;
    }
    // XORs one incoming byte with the rolling session key
    static byte encryptByteOf(ServerConnection conn, byte value) 
    {
       // This mirrors encryptByte but uses recvKeyIndex, so reading never disturbs the send
       // position.
       byte dst = (byte)(conn.key[conn.recvKeyIndex++] & 0xff ^ value & 0xff);
       if (conn.recvKeyIndex >= conn.key.length) conn.recvKeyIndex %= conn.key.length;
       return dst;
    }
    static void setOutput(ServerConnection conn, DataOutputStream output)
    {
        conn.output = output;
    }
    
    public final void disconnect()
    {
        GameManager.log(new StringBuilder(disconnectStart).append(connected).append(closingLabel).append(closing).toString());
        try
        {
            // Any Throwable from stopping the auto player is logged, so reset still runs.
            AutoPlayer.instance.stop2();

        }catch (Throwable ex)
        {
            GameManager.log(new StringBuilder(errorPrefix).append(ex).toString());
        }
        this.reset();
        GameManager.log(new StringBuilder(disconnectEnd).append(connected).append(closingLabel).append(closing).toString());
    }
    private static void initStrings()
    {
        connectPrefix = decodeString(new byte[]
        {
        });

        connectedLabel = decodeString(new byte[]
        {
        });

        closingLabel = decodeString(new byte[]
        {
        });

        connectStarted = decodeString(new byte[]
        {
        });

        connectBusy = decodeString(new byte[]
        {
        });

        packetLogPrefix = decodeString(new byte[]
        {
        });

        disconnectStart = decodeString(new byte[]
        {
        });

        errorPrefix = decodeString(new byte[]
        {
        });

        disconnectEnd = decodeString(new byte[]
        {
        });


    }
    // Decodes an obfuscated string; the last two bytes hold a checksum of the result
    private static String decodeString(byte[] input)
    {
        byte[] key = {};
        int length = input.length - 2;
        byte[] decoded = new byte[length];

        for (int i = 0; i < length; i++) {
            decoded[i] = (byte) ((((input[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF)) & 0xFF);
        }

        int p = 0;
        for (int i = 0; i < length; i++) {
            p = ((p * 31) + (decoded[i] & 0xFF)) & 0xFFFF;
        }

        // The last two input bytes hold the expected checksum, high byte first.
        int expected = ((input[length] & 0xFF) << 8) | (input[length + 1] & 0xFF);

        // The checksum is a 31-multiplier hash kept to 16 bits; for the bytes 65 and 66 it is
        // 65*31+66 = 2081, so the stored bytes would be 8 and 33, and any mismatch yields an empty
        // string.
        if (p != expected) {
            return "";
        }

        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }


   
}
