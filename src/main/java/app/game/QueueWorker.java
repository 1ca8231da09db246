/*
 * Runs a background loop that drains a ServerLink's outgoing packet queue. The constructor gives
 * the link a new SyncVector as its queue. run keeps going while the link is connected. On each
 * pass, once the link is marked encrypted, it sends queued PacketStream objects in arrival order
 * through ServerLink.sendPacket and logs each packet's type, then it sleeps 10 ms. Packets queued
 * before encryption is set stay in the queue until then.
 */
package app.game;

final class QueueWorker implements Runnable
{
  private static String startMessage;
  private static String logPrefix;
  private static String logSuffix;
  final ServerLink owner;
  static
  {
    initStrings();
  }

  public QueueWorker(ServerLink owner)
  {
    this.owner = owner;
    ServerLink.setOutQueue(owner, new SyncVector());
  }

  @Override
  public final void run()
  {
    StateManager.log(startMessage);
    // connected is checked once per pass, so the loop ends only after the current pass finishes.
    while (owner.connected)
    {
      try
      {
        if (owner.encrypted)
        {
          // The head is read and then removed one packet at a time, so packets added during the
          // pass are sent in the same pass.
          while (ServerLink.getOutQueue(owner).size() > 0)
          {
            PacketStream packet = (PacketStream) ServerLink.getOutQueue(owner).elementAt(0);
            ServerLink.getOutQueue(owner).removeElementAt(0);
            StateManager.log(logPrefix + packet.type + logSuffix);
            ServerLink.sendPacket(owner, packet);
          }
        }
        try
        {
          // The 10 ms pause keeps the loop from spinning while the queue is empty or the link is
          // not yet encrypted.
          Thread.sleep(10L);
        }
        catch (InterruptedException e)
        {
        }
      }
      catch (Exception e2)
      {
      }
    }
  }

  private static void initStrings()
  {
    startMessage = decodeString(new byte[] {});
    logPrefix = decodeString(new byte[] {});
    logSuffix = decodeString(new byte[]
            {
              (byte) 195, 93, 0, 60, (byte) 175, (byte) 133, 6, (byte) 205, 118, (byte) 128,
              26, (byte) 226, 101, 127, (byte) 202, 77, (byte) 239, (byte) 206, (byte) 248, (byte) 128, (byte) 177,
              64
            });
  }

  // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
  private static String decodeString(byte[] data)
  {
    int len = data.length - 2;
    byte[] key = {};
    if (data.length < 2 || key.length == 0) return "";
    byte[] out = new byte[len];
    for (int i = 0; i < len; i++)
    {
      int value = data[i] & 0xFF;
      int mask = (13 * i) & 0xFF;
      int keyByte = key[(i * 7 + 3) & 15] & 0xFF;
      out[i] = (byte) ((value ^ mask ^ keyByte) - (key[i & 15] & 0xFF));
    }
    int sum = 0;
    for (int i = 0; i < len; i++)
    {
      sum = (sum * 31 + (out[i] & 0xFF)) & 0xFFFF;
    }
    int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
    if (sum != expected)
    {
      return "";
    }
    try
    {
      return new String(out, 0, len, "UTF-8");
    }
    catch (Exception e)
    {
      return "";
    }
  }
}
