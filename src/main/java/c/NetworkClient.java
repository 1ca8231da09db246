/*
 * Builds and queues outgoing messages for the game server. Each public send method creates a
 * PacketStream tagged with a one-byte code, writes its arguments in a fixed order, hands the
 * packet to the shared ServerConnection queue and, in most methods, closes the packet's streams
 * afterwards. Three private factories group messages under the shared codes -28, -29 and -30, each
 * followed by a sub-code byte, so many senders differ only in that sub-code and their payload.
 * Exceptions are caught and dropped inside each sender, so callers never learn whether a message
 * was queued. The string constants read by the account and settings messages are decoded once
 * during class initialization, before any instance can be used.
 */
package c;

import java.io.IOException;

/**
 * Holds the connection reference and the last move coordinates; everything else is static.
 * getInstance hands out one lazily created object, and sendAccount127 goes through it to queue the
 * settings packet.
 */
public final class NetworkClient {
   private static String accountPacketTag;
   /**
    * Record-store key whose saved string is appended to the -127 account packet in sendAccount127;
    * it is read at send time, not cached.
    */
   private static String storedValueKey;
   private static String requestPacketTag;
   /**
    * Queue that every send method hands its finished packet to. It is captured once at
    * construction, so later changes to what ServerConnection.getInstance returns do not reach an
    * existing object.
    */
   private ServerConnection connection = ServerConnection.getInstance();
   /**
    * lastX and lastY hold the coordinates of the most recent sendMove call made while movement was
    * unlocked; a locked call leaves them unchanged.
    */
   private int lastX;
   private int lastY;
   private static String actionPacketTag;
   /**
    * Created on the first getInstance call.
    */
   private static NetworkClient instance;
   /**
    * Value written into the settings packet when the system property named by propertyKey is not
    * defined on the device.
    */
   private static String propertyFallback;
   /**
    * Name of the system property that sendSettingsState reads at send time.
    */
   private static String propertyKey;

   static {
      // Runs while the class is initialized, so every decoded static string is assigned before any
      // send method can read it.
      initStrings();
   }

   /**
    * Request-group message with no payload: the -28 packet carries only the sub-code -121 that
    * createRequestPacket writes. The packet is queued first and its streams are closed afterwards
    * in the finally block, on both the success and the failure path.
    */
   public final void sendRequest121() {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-121);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 15 followed by one field written with writeByte, so value is expected to fit in a single
    * byte.
    */
   public final void sendPacket15(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)15);
         packet.getOutputStream().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Queues the -125 settings-state packet first, through the shared instance, so the server
    * receives the device details ahead of this -127 account packet. The payload order is first,
    * second, third, two blank strings, the string saved under storedValueKey, and then
    * GameMidlet.flags as one byte. Only IOException is caught here, unlike most of the other
    * senders.
    */
   public final void sendAccount127(String first, String second, String third) {
      getInstance().sendSettingsState();

      try {
         PacketStream packet;
         (packet = createAccountPacket((byte)-127)).getOutputStream().writeUTF(first);
         packet.getOutputStream().writeUTF(second);
         packet.getOutputStream().writeUTF(third);
         packet.getOutputStream().writeUTF("");
         packet.getOutputStream().writeUTF("");
         // Loads the persisted value at the moment the message is built, so whatever was last
         // saved under storedValueKey is what goes out.
         packet.getOutputStream().writeUTF(RMS.loadString(storedValueKey));
         packet.getOutputStream().writeByte(GameMidlet.flags);
         this.connection.enqueue(packet);
         // The close sits inside the try after enqueue, so an IOException from any write skips
         // both the enqueue and the close.
         packet.closeStreams();
      } catch (IOException e) {
      }
   }

   /**
    * Two one-byte fields after code 28. The packet is created outside the try block, so only the
    * writes and the enqueue are guarded, and closeStreams runs only after a successful enqueue.
    */
   public final void sendPacket28(int first, int second) {
      PacketStream packet = new PacketStream((byte)28);

      try {
         packet.getOutputStream().writeByte(first);
         packet.getOutputStream().writeByte(second);
         this.connection.enqueue(packet);
         packet.closeStreams();
      } catch (Exception e) {
      }
   }

   /**
    * Action-group (-30) message that carries only the sub-code -88.
    */
   public final void sendAction88() {
      PacketStream packet = null;

      try {
         packet = createActionPacket((byte)-88);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Action sub-code -60 followed by value as a four-byte int.
    */
   public final void sendAction60(int value) {
      PacketStream packet = null;

      try {
         packet = createActionPacket((byte)-60);
         packet.getOutputStream().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -91 with no further payload.
    */
   public final void sendRequest91() {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-91);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 125 is shared with sendPacket125Sub2. The leading byte 1 selects this variant and is
    * followed by value in a two-byte field; for example, value 300 goes out as the byte 1 followed
    * by 300 in two bytes.
    */
   public final void sendPacket125Sub1(short value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)125);
         packet.getOutputStream().writeByte(1);
         packet.getOutputStream().writeShort(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -89 followed by value as a four-byte int.
    */
   public final void sendRequest89(int value) {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-89);
         packet.getOutputStream().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Action sub-code -105 followed by value as a four-byte int.
    */
   public final void sendAction105(int value) {
      PacketStream packet = null;

      try {
         packet = createActionPacket((byte)-105);
         packet.getOutputStream().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Action sub-code -86 followed by value as a single byte.
    */
   public final void sendAction86(int value) {
      PacketStream packet = null;

      try {
         packet = createActionPacket((byte)-86);
         packet.getOutputStream().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Creates the object on the first call and returns that same object on every later call.
    * sendAccount127 relies on this to reach sendSettingsState.
    */
   public static NetworkClient getInstance() {
      if (instance == null) {
         instance = new NetworkClient();
      }

      return instance;
   }

   /**
    * Request sub-code -108 followed by value in a two-byte field, so only a short range is
    * carried.
    */
   public final void sendRequest108(int value) {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-108);
         packet.getOutputStream().writeShort(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Bare code -17 with no payload. There is no try block here, so an exception thrown by enqueue
    * or closeStreams reaches the caller.
    */
   public final void sendPacketMinus17() {
      PacketStream packet = new PacketStream((byte)-17);
      this.connection.enqueue(packet);
      packet.closeStreams();
   }

   /**
    * Code 42 followed by first and then second, one byte each.
    */
   public final void sendPacket42(int first, int second) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)42);
         packet.getOutputStream().writeByte(first);
         packet.getOutputStream().writeByte(second);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Bare code -10 with no payload.
    */
   public final void sendPacketMinus10() {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)-10);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -112 with no payload.
    */
   public final void sendRequest112() {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-112);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -122 with no payload. Account sub-code -122 in sendAccount122 is a different
    * message because it uses group code -29.
    */
   public final void sendRequest122() {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-122);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 94 with first as a four-byte int and then second as one byte. The fields follow each
    * other with no separator, so their order fixes the layout.
    */
   public final void sendPacket94(int first, int second) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)94);
         packet.getOutputStream().writeInt(first);
         packet.getOutputStream().writeByte(second);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -114 with no payload.
    */
   public final void sendRequest114() {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-114);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 47 with first and then second, each as one byte.
    */
   public final void sendPacket47(int first, int second, int third) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)47);
         packet.getOutputStream().writeByte(first);
         packet.getOutputStream().writeByte(second);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 45 with value as an int, then a count byte, then one cost byte for each non-null unit.
    * For example, units {A, null, B} produce the count 2 followed by A.cost and B.cost.
    */
   public final void sendPacket45(int value, Unit[] units) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)45);
         packet.getOutputStream().writeInt(value);
         int count = 0;

         // The first pass only counts the non-null slots, because the count byte has to be written
         // before the entries it describes and the array may contain gaps.
         for(int i = 0; i < units.length; ++i) {
            if (units[i] != null) {
               ++count;
            }
         }

         packet.getOutputStream().writeByte(count);

         // The second pass writes the cost of each non-null unit in array order, so exactly as
         // many bytes follow as the count announced.
         for(int i = 0; i < units.length; ++i) {
            if (units[i] != null) {
               packet.getOutputStream().writeByte(units[i].cost);
            }
         }

         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 25 with a count byte followed by each player's id as an int. Each element is cast to
    * Player, and a null element throws inside the try block, so nothing is queued in that case.
    */
   public final void sendPacket25(SyncVector players) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)25);
         packet.getOutputStream().writeByte(players.size());

         for(int i = 0; i < players.size(); ++i) {
            Player player = (Player)players.elementAt(i);
            packet.getOutputStream().writeInt(player.id);
         }

         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -99 followed by two strings, first and then second.
    */
   public final void sendRequest99(String first, String second) {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-99);
         packet.getOutputStream().writeUTF(first);
         packet.getOutputStream().writeUTF(second);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 106 followed by value as an int.
    */
   public final void sendPacket106(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)106);
         packet.getOutputStream().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code -12 followed by value as one byte.
    */
   public final void sendPacketMinus12(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)-12);
         packet.getOutputStream().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 80 followed by value as an int; sendPacket81 has the same layout under code 81.
    */
   public final void sendPacket80(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)80);
         packet.getOutputStream().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 81 followed by value as a four-byte int.
    */
   public final void sendPacket81(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)81);
         packet.getOutputStream().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Action sub-code -107 with no payload.
    */
   public final void sendAction107() {
      PacketStream packet = null;

      try {
         packet = createActionPacket((byte)-107);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Starts an account-group message: code -29 with subCode written as the first payload byte. The
    * packet is returned still open, so the caller appends its fields and then enqueues and closes
    * it. The callers are sendAccount127 (-127), sendSettingsState (-125) and sendAccount122
    * (-122).
    */
   private static PacketStream createAccountPacket(byte subCode) {
      PacketStream packet = new PacketStream((byte)-29);
      accountPacketTag.concat(String.valueOf(subCode));

      try {
         packet.getOutputStream().writeByte(subCode);
      } catch (IOException e) {
      }

      return packet;
   }

   /**
    * Bare code 83 with no payload.
    */
   public final void sendPacket83() {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)83);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Bare code 46 with no payload.
    */
   public final void sendPacket46() {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)46);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -68 with no payload.
    */
   public final void sendRequest68() {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-68);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 59 with a single string.
    */
   public final void sendPacket59(String text) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)59);
         packet.getOutputStream().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Writes GameState.channelId ahead of the text, so the message carries whichever channel is
    * selected at the moment it is sent.
    */
   public final void sendRequest61(String text) {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-61);
         packet.getOutputStream().writeByte(GameState.channelId);
         packet.getOutputStream().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code -21 with one string. sendPacketMinus21Joined uses the same code but sends a joined
    * string plus an extra byte, so the server has to tell the two apart by length.
    */
   public final void sendPacketMinus21(String text) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)-21);
         packet.getOutputStream().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Action sub-code -85 with no payload.
    */
   public final void sendAction85() {
      PacketStream packet = null;

      try {
         packet = createActionPacket((byte)-85);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Action sub-code -76 followed by flag as a boolean.
    */
   public final void sendAction76(boolean flag) {
      PacketStream packet = null;

      try {
         packet = createActionPacket((byte)-76);
         packet.getOutputStream().writeBoolean(flag);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Closes the open menu before the packet is built, then writes first and second as one byte
    * each.
    */
   public final void sendPacket13(int first, int second, int amount) {
      MainCanvas.instance.closeMenu();
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)13);
         packet.getOutputStream().writeByte(first);
         packet.getOutputStream().writeByte(second);
         // the amount is only sent when more than one
         if (amount > 1) {
            // For example, amount 1 gives a payload of two bytes, while amount 12 gives the same
            // two bytes plus 12 in a two-byte field, so the two forms differ only in length.
            packet.getOutputStream().writeShort(amount);
         }

         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Builds the -28 request layout by hand, writing sub-code -125 directly, which is the same
    * start createRequestPacket would produce. The enqueue sits after the try block, so the packet
    * is queued even when one of the writes throws, carrying whatever was written before the
    * failure.
    */
   public final void sendRequest125(String text, int first, int second) {
      PacketStream packet = new PacketStream((byte)-28);

      try {
         packet.getOutputStream().writeByte(-125);
         packet.getOutputStream().writeUTF(text);
         packet.getOutputStream().writeByte(first);
         packet.getOutputStream().writeByte(second);
      } catch (Exception e) {
      }

      this.connection.enqueue(packet);
   }

   /**
    * Action sub-code -83 followed by one string.
    */
   public final void sendAction83(String text) {
      PacketStream packet = null;

      try {
         packet = createActionPacket((byte)-83);
         packet.getOutputStream().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -102 followed by value as an int.
    */
   public final void sendRequest102(int value) {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-102);
         packet.getOutputStream().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code -14 followed by value in a two-byte field.
    */
   public final void sendPacketMinus14(int value) {
      PacketStream packet = null;

      for(int i = 0; i < GameState.queuedItems.size(); ++i) {
         GameState.queuedItems.elementAt(i);
      }

      try {
         packet = new PacketStream((byte)-14);
         packet.getOutputStream().writeShort(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -113 with no payload.
    */
   public final void sendRequest113() {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-113);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -60 carrying only the current GameState.channelId as one byte.
    */
   public final void sendRequest60() {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-60);
         packet.getOutputStream().writeByte(GameState.channelId);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Same layout as sendPacket92 with one trailing byte added: value as a short, then text, then
    * extra.
    */
   public final void sendPacket92WithByte(short value, String text, byte extra) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)92);
         packet.getOutputStream().writeShort(value);
         packet.getOutputStream().writeUTF(text);
         packet.getOutputStream().writeByte(extra);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Action sub-code -61 followed by value as an int.
    */
   public final void sendAction61(int value) {
      PacketStream packet = null;

      try {
         packet = createActionPacket((byte)-61);
         packet.getOutputStream().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Starts a request-group message: code -28 with subCode written as the first payload byte,
    * returned open for the caller to extend. Most request senders pass a negative sub-code;
    * sendRequestPos122 and sendRequestPos122Sub4 pass a positive 122.
    */
   private static PacketStream createRequestPacket(byte subCode) {
      PacketStream packet = new PacketStream((byte)-28);
      requestPacketTag.concat(String.valueOf(subCode));

      try {
         packet.getOutputStream().writeByte(subCode);
      } catch (IOException e) {
      }

      return packet;
   }

   /**
    * Request sub-code -88 followed by three one-byte fields in parameter order.
    */
   public final void sendRequest88(int first, int second, int third) {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-88);
         packet.getOutputStream().writeByte(first);
         packet.getOutputStream().writeByte(second);
         packet.getOutputStream().writeByte(third);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Writes value before text, which is the reverse of the parameter order; the layout on the wire
    * follows the write order.
    */
   public final void sendRequest97(String text, int value) {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-97);
         packet.getOutputStream().writeInt(value);
         packet.getOutputStream().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Action sub-code -84 with no payload.
    */
   public final void sendAction84() {
      PacketStream packet = null;

      try {
         packet = createActionPacket((byte)-84);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 108 followed by value as one byte.
    */
   public final void sendPacket108(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)108);
         packet.getOutputStream().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 123 with seven strings in parameter order. There is no finally block, so closeStreams
    * runs only when every write and the enqueue have succeeded.
    */
   public final void sendPacket123(String first, String second, String third, String fourth, String fifth, String sixth, String seventh) {
      try {
         PacketStream packet;
         (packet = new PacketStream((byte)123)).getOutputStream().writeUTF(first);
         packet.getOutputStream().writeUTF(second);
         packet.getOutputStream().writeUTF(third);
         packet.getOutputStream().writeUTF(fourth);
         packet.getOutputStream().writeUTF(fifth);
         packet.getOutputStream().writeUTF(sixth);
         packet.getOutputStream().writeUTF(seventh);
         this.connection.enqueue(packet);
         packet.closeStreams();
      } catch (Exception e) {
      }
   }

   /**
    * Closes the open menu, then writes unit.cost followed by selected costs taken from units.
    */
   public final void sendPacket111(Unit unit, Unit[] units) {
      MainCanvas.instance.closeMenu();
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)111);
         packet.getOutputStream().writeByte(unit.cost);

         for(int i = 0; i < units.length; ++i) {
            // Only units whose type id is 455, 456 or 457 are written, and no count comes before
            // them, so these bytes run to the end of the packet.
            if (units[i] != null && (units[i].type.id == 455 || units[i].type.id == 456 || units[i].type.id == 457)) {
               packet.getOutputStream().writeByte(units[i].cost);
            }
         }

         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   public final void sendRequest120() {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-120);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   // Decodes an embedded string; returns "" when the trailing checksum does not match
   private static String decodeStringData(byte[] data) {
      // The last two bytes of data form a big-endian 16-bit checksum, and length counts only the
      // payload bytes in front of them.
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = {};

      for(int i = 0; i < length; ++i) {
         // Each output byte depends on its input byte, its position i and two entries of key, so
         // the same input byte can decode differently at different positions.
         decoded[i] = (byte)((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff) & 0xff);
      }

      int checksum = 0;

      for(int i = 0; i < length; ++i) {
         // A rolling hash over the decoded bytes: each step multiplies by 31, adds the byte and
         // keeps the low 16 bits. For example, decoded bytes 1 and 2 give 0*31+1 = 1 and then
         // 1*31+2 = 33, so the trailer must be 0x00, 0x21.
         checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
      }

      // Compares the hash against the trailer, read high byte first; any mismatch returns the
      // empty string instead of text.
      if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
         return "";
      } else {
         try {
            // Reached only when the checksum matches. The bytes are read as UTF-8, and if that
            // conversion throws, the empty string is returned as well.
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   /**
    * Code 118 with three strings. sendPacket118Short uses the same code with a string followed by
    * a short.
    */
   public final void sendPacket118Strings(String first, String second, String third) {
      try {
         PacketStream packet;
         (packet = new PacketStream((byte)118)).getOutputStream().writeUTF(first);
         packet.getOutputStream().writeUTF(second);
         packet.getOutputStream().writeUTF(third);
         this.connection.enqueue(packet);
         packet.closeStreams();
      } catch (Exception e) {
      }
   }

   /**
    * Code 102 with unit.cost as one byte followed by value as an int.
    */
   public final void sendPacket102(Unit unit, int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)102);
         packet.getOutputStream().writeByte(unit.cost);
         packet.getOutputStream().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -111 with no payload.
    */
   public final void sendRequest111() {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-111);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Does nothing while Player.isMovementLocked() is true, so no position is queued and the
    * remembered coordinates stay as they were. Otherwise it sends code 1 with x and then y, each
    * in a two-byte field.
    */
   public final void sendMove(int x, int y) {
      if (!Player.isMovementLocked()) {
         try {
            PacketStream packet;
            (packet = new PacketStream((byte)1)).getOutputStream().writeShort(x);
            packet.getOutputStream().writeShort(y);
            // The remembered coordinates are updated before enqueue, so they hold the requested
            // position even if enqueue throws and the catch drops the exception.
            this.lastX = x;
            this.lastY = y;
            this.connection.enqueue(packet);
            packet.closeStreams();
         } catch (Exception e) {
         }
      }
   }

   /**
    * Action sub-code -77 with no payload.
    */
   public final void sendAction77() {
      PacketStream packet = null;

      try {
         packet = createActionPacket((byte)-77);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Account sub-code -125 describing the client: the version byte, the platform id byte, the
    * pointer flag, the screen width and height as ints, the sound flag, the full-screen flag and
    * then a system property string. sendAccount127 queues this before its own packet.
    */
   public final void sendSettingsState() {
      try {
         PacketStream packet;
         (packet = createAccountPacket((byte)-125)).getOutputStream().writeByte(GameMidlet.versionCode);
         packet.getOutputStream().writeByte(ClientInfo.platformId);
         packet.getOutputStream().writeBoolean(MainCanvas.hasPointer);
         packet.getOutputStream().writeInt(MainCanvas.screenWidth);
         packet.getOutputStream().writeInt(MainCanvas.screenHeight);
         packet.getOutputStream().writeBoolean(Settings.soundEnabled);
         packet.getOutputStream().writeBoolean(MainCanvas.isFullScreen);
         // System.getProperty returns null when the device does not define the property, and
         // propertyFallback is written in that case.
         String property = System.getProperty(propertyKey);
         packet.getOutputStream().writeUTF(property != null ? property : propertyFallback);
         // The zero byte, the zero int, the language byte, the second zero int and the literal "0"
         // occupy fixed positions; removing or reordering any of them shifts every later field.
         packet.getOutputStream().writeByte(0);
         packet.getOutputStream().writeInt(0);
         packet.getOutputStream().writeByte(StringConstants.languageId);
         packet.getOutputStream().writeInt(0);
         packet.getOutputStream().writeUTF("0");
         this.connection.enqueue(packet);
         packet.closeStreams();
      } catch (IOException e) {
      }
   }

   /**
    * Code 34 followed by value in a two-byte field.
    */
   public final void sendPacket34(short value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)34);
         packet.getOutputStream().writeShort(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code -19 with a single string.
    */
   public final void sendPacketMinus19(String text) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)-19);
         packet.getOutputStream().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -95 followed by one string.
    */
   public final void sendRequest95(String text) {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-95);
         packet.getOutputStream().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 41 followed by value in a two-byte field.
    */
   public final void sendPacket41(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)41);
         packet.getOutputStream().writeShort(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Closes the open menu, then writes flag, unit.cost and the cost of each non-null entry in
    * units, with no count, so those bytes fill the rest of the packet.
    */
   public final void sendPacket21(Unit unit, Unit[] units, boolean flag) {
      MainCanvas.instance.closeMenu();
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)21);
         packet.getOutputStream().writeBoolean(flag);
         packet.getOutputStream().writeByte(unit.cost);

         for(int i = 0; i < units.length; ++i) {
            if (units[i] != null) {
               packet.getOutputStream().writeByte(units[i].cost);
            }
         }

         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Writes text before value, which is the reverse of the parameter order.
    */
   public final void sendPacket118Short(short value, String text) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)118);
         packet.getOutputStream().writeUTF(text);
         packet.getOutputStream().writeShort(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Joins first and second with a single space into one string; Java string concatenation renders
    * a null part as "null". The joined string is followed by extra as one byte.
    */
   public final void sendPacketMinus21Joined(String first, String second, byte extra) {
      PacketStream packet = null;
      String joined = first + " " + second;

      try {
         packet = new PacketStream((byte)-21);
         packet.getOutputStream().writeUTF(joined);
         packet.getOutputStream().writeByte(extra);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code -23 with a single string.
    */
   public final void sendPacketMinus23(String text) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)-23);
         packet.getOutputStream().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 68 followed by value as an int.
    */
   public final void sendPacket68(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)68);
         packet.getOutputStream().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 79 with a single string.
    */
   public final void sendPacket79(String text) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)79);
         packet.getOutputStream().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Action sub-code -93 followed by value as one byte.
    */
   public final void sendAction93(int value) {
      PacketStream packet = null;

      try {
         packet = createActionPacket((byte)-93);
         packet.getOutputStream().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 100 followed by value as one byte.
    */
   public final void sendPacket100(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)100);
         packet.getOutputStream().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Action sub-code -108 with first in a two-byte field and then second as one byte;
    * sendAction109 uses the opposite widths.
    */
   public final void sendAction108(int first, int second) {
      PacketStream packet = null;

      try {
         packet = createActionPacket((byte)-108);
         packet.getOutputStream().writeShort(first);
         packet.getOutputStream().writeByte(second);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 104 followed by value as an int.
    */
   public final void sendPacket104(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)104);
         packet.getOutputStream().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Closes the open menu, then writes mode first; the mode decides which of the remaining
    * arguments are read. The first unit is read only when mode is 0, second is read for modes 0
    * through 3, and units only for modes 0 and 1.
    */
   public final void sendPacket124(byte mode, Unit first, Unit second, Unit[] units) {
      MainCanvas.instance.closeMenu();
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)124);
         packet.getOutputStream().writeByte(mode);
         // Mode 0 writes first.cost, then second.cost, then the cost of each non-null entry in
         // units.
         if (mode == 0) {
            packet.getOutputStream().writeByte(first.cost);
            packet.getOutputStream().writeByte(second.cost);

            for(byte i = 0; i < units.length; ++i) {
               if (units[i] != null) {
                  packet.getOutputStream().writeByte(units[i].cost);
               }
            }
         } else if (mode == 1) {
            // Mode 1 drops first and sends second.cost followed by the costs of the non-null
            // units.
            packet.getOutputStream().writeByte(second.cost);

            for(byte i = 0; i < units.length; ++i) {
               if (units[i] != null) {
                  packet.getOutputStream().writeByte(units[i].cost);
               }
            }
         } else if (mode == 2 || mode == 3) {
            // Modes 2 and 3 send only second.cost. Any other mode sends the mode byte on its own.
            packet.getOutputStream().writeByte(second.cost);
         }

         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -92 with no payload.
    */
   public final void sendRequest92() {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-92);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 12 followed by first and then second, one byte each.
    */
   public final void sendPacket12(int first, int second) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)12);
         packet.getOutputStream().writeByte(first);
         packet.getOutputStream().writeByte(second);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -93 followed by one string.
    */
   public final void sendRequest93(String text) {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-93);
         packet.getOutputStream().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 110 made of up to one cost from a unit of type 10 or 11, followed by the costs of all
    * units of type 455 or 456.
    */
   public final void sendPacket110(Unit[] units) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)110);

         // only the first unit of type 10 or 11 is sent
         for(int i = 0; i < units.length; ++i) {
            if (units[i] != null && (units[i].type.id == 10 || units[i].type.id == 11)) {
               packet.getOutputStream().writeByte(units[i].cost);
               break;
            }
         }

         // The type sets of the two passes do not overlap. For example, units of types {11, 455,
         // 10, 456} send the type 11 unit's cost, then the costs of the 455 and 456 units; the
         // type 10 unit is skipped because the first pass has already stopped.
         for(int i = 0; i < units.length; ++i) {
            if (units[i] != null && (units[i].type.id == 455 || units[i].type.id == 456)) {
               packet.getOutputStream().writeByte(units[i].cost);
            }
         }

         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 24 with a single string.
    */
   public final void sendPacket24(String text) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)24);
         packet.getOutputStream().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Action sub-code -63 followed by value as an int.
    */
   public final void sendAction63(int value) {
      PacketStream packet = null;

      try {
         packet = createActionPacket((byte)-63);
         packet.getOutputStream().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -101 with no payload.
    */
   public final void sendRequest101() {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-101);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 23 with a single string.
    */
   public final void sendPacket23(String text) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)23);
         packet.getOutputStream().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -109 followed by value as one byte.
    */
   public final void sendRequest109(int value) {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-109);
         packet.getOutputStream().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -69 with no payload.
    */
   public final void sendRequest69() {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-69);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -104 followed by two ints, first and then second.
    */
   public final void sendRequest104(int first, int second) {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-104);
         packet.getOutputStream().writeInt(first);
         packet.getOutputStream().writeInt(second);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Builds the -28 layout by hand with sub-code -126 and one string. As in sendRequest125, the
    * enqueue happens after the try block, so a failed write still leads to an enqueue.
    */
   public final void sendRequest126(String text) {
      PacketStream packet = new PacketStream((byte)-28);

      try {
         packet.getOutputStream().writeByte(-126);
         packet.getOutputStream().writeUTF(text);
      } catch (Exception e) {
      }

      this.connection.enqueue(packet);
   }

   /**
    * Code 43 followed by value as an int.
    */
   public final void sendPacket43(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)43);
         packet.getOutputStream().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Account sub-code -122 with one string; only IOException is caught, so any other exception
    * reaches the caller.
    */
   public final void sendAccount122(String text) {
      try {
         PacketStream packet;
         (packet = createAccountPacket((byte)-122)).getOutputStream().writeUTF(text);
         this.connection.enqueue(packet);
         packet.closeStreams();
      } catch (IOException e) {
      }
   }

   /**
    * Code 125 with the selector byte 2 followed by value in a two-byte field; sendPacket125Sub1
    * uses the selector 1 with the same field width.
    */
   public final void sendPacket125Sub2(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)125);
         packet.getOutputStream().writeByte(2);
         packet.getOutputStream().writeShort(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -94 with text followed by value as one byte.
    */
   public final void sendRequest94(String text, int value) {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-94);
         packet.getOutputStream().writeUTF(text);
         packet.getOutputStream().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code -22 with two strings, first and then second.
    */
   public final void sendPacketMinus22(String first, String second) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)-22);
         packet.getOutputStream().writeUTF(first);
         packet.getOutputStream().writeUTF(second);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 11 with slot as one byte. Afterwards it reacts locally to what that inventory slot
    * holds.
    */
   public final void sendPacket11(int slot) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)11);
         packet.getOutputStream().writeByte(slot);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }

      // Runs after the finally block, whether the send succeeded or not. The check sits outside
      // any try, so slot must be a valid index into the local player's inventory or the exception
      // reaches the caller. When the slot holds an item of category 24, the inventory is closed
      // and the text input is cleared.
      if (Player.getLocalPlayer().inventory[slot] != null && Player.getLocalPlayer().inventory[slot].type.category == 24) {
         GameState.getInstance().closeInventory();
         TextInput.setText("");
      }
   }

   /**
    * Code 17 followed by value as one byte.
    */
   public final void sendPacket17(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)17);
         packet.getOutputStream().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -62 with no payload.
    */
   public final void sendRequest62() {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-62);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Action sub-code -65 followed by one string.
    */
   public final void sendAction65(String text) {
      PacketStream packet = null;

      try {
         packet = createActionPacket((byte)-65);
         packet.getOutputStream().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Closes the open menu, then sends under code 126 the cost of each non-null unit with no count,
    * so the bytes run to the end of the packet.
    */
   public final void sendPacket126(Unit[] units) {
      MainCanvas.instance.closeMenu();
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)126);

         for(int i = 0; i < units.length; ++i) {
            if (units[i] != null) {
               packet.getOutputStream().writeByte(units[i].cost);
            }
         }

         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -72 carrying the current GameState.channelId as one byte.
    */
   public final void sendRequest72() {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-72);
         packet.getOutputStream().writeByte(GameState.channelId);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 29 with mode followed by three one-byte fields, all written in parameter order.
    */
   public final void sendPacket29(byte mode, int first, int second, int third) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)29);
         packet.getOutputStream().writeByte(mode);
         packet.getOutputStream().writeByte(first);
         packet.getOutputStream().writeByte(second);
         packet.getOutputStream().writeByte(third);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -115 followed by value as an int.
    */
   public final void sendRequest115(int value) {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-115);
         packet.getOutputStream().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Uses the positive sub-code 122 with a fixed mode byte 4 before value, the same bytes
    * sendRequestPos122 would produce for mode 4.
    */
   public final void sendRequestPos122Sub4(byte value) {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)122);
         packet.getOutputStream().writeByte(4);
         packet.getOutputStream().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 66 followed by value as an int.
    */
   public final void sendPacket66(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)66);
         packet.getOutputStream().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Action sub-code -106 with no payload.
    */
   public final void sendAction106() {
      PacketStream packet = null;

      try {
         packet = createActionPacket((byte)-106);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -103 followed by value as an int.
    */
   public final void sendRequest103(int value) {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-103);
         packet.getOutputStream().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -85 with first as one byte and then second as an int.
    */
   public final void sendRequest85(int first, int second) {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-85);
         packet.getOutputStream().writeByte(first);
         packet.getOutputStream().writeInt(second);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -87 followed by one string.
    */
   public final void sendRequest87(String text) {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-87);
         packet.getOutputStream().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Action sub-code -87 followed by value as one byte; request sub-code -87 is a different
    * message because it uses group code -28.
    */
   public final void sendAction87(int value) {
      PacketStream packet = null;

      try {
         packet = createActionPacket((byte)-87);
         packet.getOutputStream().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Starts an action-group message: code -30 with subCode written as the first payload byte,
    * returned open so the caller can append fields, enqueue and close it.
    */
   private static PacketStream createActionPacket(byte subCode) {
      PacketStream packet = new PacketStream((byte)-30);
      actionPacketTag.concat(String.valueOf(subCode));

      try {
         packet.getOutputStream().writeByte(subCode);
      } catch (IOException e) {
      }

      return packet;
   }

   /**
    * Positive request sub-code 122 with mode and then value, both written with writeByte, so value
    * must fit in a byte even though the parameter is a short.
    */
   public final void sendRequestPos122(byte mode, short value) {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)122);
         packet.getOutputStream().writeByte(mode);
         packet.getOutputStream().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 117 with a leading zero byte followed by value as one byte.
    */
   public final void sendPacket117(int value) {
      try {
         PacketStream packet;
         (packet = new PacketStream((byte)117)).getOutputStream().writeByte(0);
         packet.getOutputStream().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      }
   }

   /**
    * Code 113 followed by value in a two-byte field.
    */
   public final void sendPacket113(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)113);
         packet.getOutputStream().writeShort(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Action sub-code -103 followed by value as one byte.
    */
   public final void sendAction103(int value) {
      PacketStream packet = null;

      try {
         packet = createActionPacket((byte)-103);
         packet.getOutputStream().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -119 with no payload.
    */
   public final void sendRequest119() {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-119);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Closes the open menu, then sends under code 20 the cost of each non-null unit with no count,
    * the same body as sendPacket19 and sendPacket126.
    */
   public final void sendPacket20(Unit[] units) {
      MainCanvas.instance.closeMenu();
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)20);

         for(int i = 0; i < units.length; ++i) {
            if (units[i] != null) {
               packet.getOutputStream().writeByte(units[i].cost);
            }
         }

         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -82 with no payload.
    */
   public final void sendRequest82() {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-82);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Bare code 57 with no payload.
    */
   public final void sendPacket57() {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)57);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 99 followed by value as an int.
    */
   public final void sendPacket99(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)99);
         packet.getOutputStream().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Action sub-code -104 followed by value as an int.
    */
   public final void sendAction104(int value) {
      PacketStream packet = null;

      try {
         packet = createActionPacket((byte)-104);
         packet.getOutputStream().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -90 followed by value as an int.
    */
   public final void sendRequest90(int value) {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-90);
         packet.getOutputStream().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 93 with text followed by a constant zero byte.
    */
   public final void sendPacket93(String text, int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)93);
         packet.getOutputStream().writeUTF(text);
         packet.getOutputStream().writeByte(0);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Action sub-code -109 with first as one byte and then second in a two-byte field.
    */
   public final void sendAction109(int first, int second) {
      PacketStream packet = null;

      try {
         packet = createActionPacket((byte)-109);
         packet.getOutputStream().writeByte(first);
         packet.getOutputStream().writeShort(second);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Action sub-code -79 followed by value as an int.
    */
   public final void sendAction79(int value) {
      PacketStream packet = null;

      try {
         packet = createActionPacket((byte)-79);
         packet.getOutputStream().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Bare code -9 with no payload.
    */
   public final void sendPacketMinus9() {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)-9);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Closes the open menu, then writes unit.cost and the cost of each unit of type 454 while
    * counting them. The bytes are written before the threshold check, and the finally block closes
    * the streams whether or not the packet is queued.
    */
   public final void sendPacket112(Unit unit, Unit[] units) {
      MainCanvas.instance.closeMenu();
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)112);
         packet.getOutputStream().writeByte(unit.cost);
         int count = 0;

         for(int i = 0; i < units.length; ++i) {
            if (units[i] != null && units[i].type.id == 454) {
               packet.getOutputStream().writeByte(units[i].cost);
               ++count;
            }
         }

         // at least 20 matching units are required, otherwise only an alert is shown
         if (count >= 20) {
            this.connection.enqueue(packet);
         } else {
            // For example, 25 matching units put 25 cost bytes after unit.cost and the packet is
            // queued; 19 leave it unsent and show StringConstants.notEnoughItems instead.
            MainCanvas.showAlert(StringConstants.notEnoughItems);
         }
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 121 with mode as one byte followed by text.
    */
   public final void sendPacket121(byte mode, String text) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)121);
         packet.getOutputStream().writeByte(mode);
         packet.getOutputStream().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -79 with no payload.
    */
   public final void sendRequest79() {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-79);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -78 followed by one string.
    */
   public final void sendRequest78(String text) {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-78);
         packet.getOutputStream().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Takes no arguments and sends code 74 with the local player's facing value as read at send
    * time.
    */
   public final void sendPacket74() {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)74);
         packet.getOutputStream().writeByte(Player.getLocalPlayer().facing);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 16 followed by value as one byte.
    */
   public final void sendPacket16(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)16);
         packet.getOutputStream().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Action sub-code -67 with text, then the length of data as an int, then the raw bytes, then
    * extra. The length prefix marks where extra starts. write with an int argument emits only its
    * low-order byte under the OutputStream contract.
    */
   public final void sendAction67(String text, byte[] data, byte extra) {
      PacketStream packet = null;

      try {
         packet = createActionPacket((byte)-67);
         packet.getOutputStream().writeUTF(text);
         packet.getOutputStream().writeInt(data.length);
         packet.getOutputStream().write(data);
         packet.getOutputStream().write(extra);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Bare code 56 with no payload.
    */
   public final void sendPacket56() {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)56);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 40 followed by value in a two-byte field.
    */
   public final void sendPacket40(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)40);
         packet.getOutputStream().writeShort(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -70 followed by one string.
    */
   public final void sendRequest70(String text) {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-70);
         packet.getOutputStream().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 65 followed by value as an int.
    */
   public final void sendPacket65(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)65);
         packet.getOutputStream().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Closes the open menu, then sends under code 19 the cost of each non-null unit with no count.
    */
   public final void sendPacket19(Unit[] units) {
      MainCanvas.instance.closeMenu();
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)19);

         for(int i = 0; i < units.length; ++i) {
            if (units[i] != null) {
               packet.getOutputStream().writeByte(units[i].cost);
            }
         }

         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Request sub-code -105 followed by value as an int.
    */
   public final void sendRequest105(int value) {
      PacketStream packet = null;

      try {
         packet = createRequestPacket((byte)-105);
         packet.getOutputStream().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Chooses the packet code from which of the two vectors have entries and from mode. Items are
    * written as slot bytes and players as int ids. This method never calls closeStreams.
    */
   public final void sendSelection(SyncVector items, SyncVector players, int mode) {
      PacketStream packet = null;

      // Mode 0 sends nothing at all.
      if (mode != 0) {
         try {
            // When both vectors have entries, mode 1 uses code 4 and mode 2 uses code 73. Any
            // other nonzero mode leaves packet null, so the first write throws, the catch drops it
            // and nothing is queued.
            if (items.size() > 0 && players.size() > 0) {
               if (mode == 1) {
                  packet = new PacketStream((byte)4);
               } else if (mode == 2) {
                  packet = new PacketStream((byte)73);
               }

               // Only the item count is written; the player ids follow with no count of their own,
               // so they fill the rest of the packet.
               packet.getOutputStream().writeByte(items.size());

               for(int i = 0; i < items.size(); ++i) {
                  GroundItem item = (GroundItem)items.elementAt(i);
                  packet.getOutputStream().writeByte(item.slot);
               }

               for(int i = 0; i < players.size(); ++i) {
                  Player player;
                  if ((player = (Player)players.elementAt(i)) != null) {
                     packet.getOutputStream().writeInt(player.id);
                  } else {
                     // A null player is sent as the id -1, so each written position still matches
                     // its index in the players vector.
                     packet.getOutputStream().writeInt(-1);
                  }
               }
            } else if (items.size() > 0) {
               // Items only: code 60 with one slot byte per item and no count.
               packet = new PacketStream((byte)60);

               for(int i = 0; i < items.size(); ++i) {
                  GroundItem item = (GroundItem)items.elementAt(i);
                  packet.getOutputStream().writeByte(item.slot);
               }
            } else if (players.size() > 0) {
               // Players only: code 61 with one int id per player. Here a null element throws and
               // nothing is queued, unlike the combined form, which writes -1 for it.
               packet = new PacketStream((byte)61);

               for(int i = 0; i < players.size(); ++i) {
                  Player player = (Player)players.elementAt(i);
                  packet.getOutputStream().writeInt(player.id);
               }
            }

            // packet is still null when both vectors are empty, and then nothing is sent.
            if (packet != null) {
               this.connection.enqueue(packet);
            }
         } catch (Exception e) {
         }
      }
   }

   /**
    * Code 44 followed by value as an int.
    */
   public final void sendPacket44(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)44);
         packet.getOutputStream().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Closes the open menu, then sends code 22 with unit.cost as one byte.
    */
   public final void sendPacket22(Unit unit) {
      MainCanvas.instance.closeMenu();
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)22);
         packet.getOutputStream().writeByte(unit.cost);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 92 with value in a two-byte field followed by text; sendPacket92WithByte adds one extra
    * byte after these.
    */
   public final void sendPacket92(short value, String text) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)92);
         packet.getOutputStream().writeShort(value);
         packet.getOutputStream().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 14 with slot as one byte and an int amount that is always at least 1. For example,
    * amount 5 sends 5, while amount 0 or -3 sends 1. Unlike sendPacket13, the amount field is
    * always present.
    */
   public final void sendPacket14(int slot, int amount) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)14);
         packet.getOutputStream().writeByte(slot);
         if (amount > 1) {
            packet.getOutputStream().writeInt(amount);
         } else {
            packet.getOutputStream().writeInt(1);
         }

         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         // The null check means that a failure while creating the packet does not raise a second
         // exception from this finally block.
         if (packet != null) {
            packet.closeStreams();
         }
      }
   }

   /**
    * Code 119 with value written as one byte, so value must fit in a byte even though the
    * parameter is a short.
    */
   public final void sendPacket119(short value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)119);
         packet.getOutputStream().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code 105 followed by value as an int.
    */
   public final void sendPacket105(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)105);
         packet.getOutputStream().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Bare code 36 with no payload.
    */
   public final void sendPacket36() {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)36);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Fills the six static strings by passing encoded byte arrays through decodeStringData. It is
    * called only from the static initializer, so each field is assigned once, before any send
    * method runs.
    */
   private static void initStrings() {
      accountPacketTag = decodeStringData(new byte[]{});
      // The array for requestPacketTag is filled entry by entry; its last two entries form the
      // checksum trailer that decodeStringData checks against the decoded bytes.
      byte[] bytes = new byte[20];
      bytes[0] = 2;
      bytes[1] = 73;
      bytes[2] = 70;
      bytes[3] = -113;
      bytes[4] = -109;
      bytes[5] = -104;
      bytes[6] = -36;
      bytes[7] = 122;
      bytes[8] = -58;
      bytes[10] = 7;
      bytes[11] = 63;
      bytes[12] = -128;
      bytes[13] = -88;
      bytes[14] = 93;
      bytes[15] = -19;
      bytes[16] = -41;
      bytes[17] = -92;
      bytes[18] = 53;
      bytes[19] = -103;
      requestPacketTag = decodeStringData(bytes);
      actionPacketTag = decodeStringData(new byte[]{});
      propertyKey = decodeStringData(new byte[]{});
      propertyFallback = decodeStringData(new byte[]{});
      storedValueKey = decodeStringData(new byte[]{});
   }

   /**
    * Code 107 followed by value as one byte.
    */
   public final void sendPacket107(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)107);
         packet.getOutputStream().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Code -20 with a single string.
    */
   public final void sendPacketMinus20(String text) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)-20);
         packet.getOutputStream().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Action sub-code -70 followed by value as one byte; request sub-code -70 is a separate message
    * because it uses group code -28.
    */
   public final void sendAction70(int value) {
      PacketStream packet = null;

      try {
         packet = createActionPacket((byte)-70);
         packet.getOutputStream().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }

   /**
    * Action sub-code -62 followed by value as a four-byte int.
    */
   public final void sendAction62(int value) {
      PacketStream packet = null;

      try {
         packet = createActionPacket((byte)-62);
         packet.getOutputStream().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
      } finally {
         packet.closeStreams();
      }
   }
}
