/*
 * Builds the client's outgoing request packets and hands each one to the shared ServerConnection.
 * Every public send method follows the same path: create a PacketBuffer with a leading tag byte,
 * write the arguments through its output stream in a fixed order, call enqueue, then close the
 * buffer's streams. Some requests use a single tag, while createPacketA, createPacketB and
 * createPacketC write a fixed outer tag followed by a sub-tag byte, so one sub-tag value can serve
 * different requests under different outer tags. Write errors are caught and dropped inside each
 * method, so callers get no failure signal. The one instance, reached through getInstance, keeps
 * the connection and the last coordinates sent by sendMove.
 */
package unnamed;

import java.io.IOException;

/**
 * Stateless apart from its connection and the last move target; the outer tag of each packet tells
 * the receiver which field layout follows, so the write order in every method is part of the wire
 * format.
 */
public final class ServerRequests
{
    /**
     * Taken once from ServerConnection.getInstance in the constructor; every send method enqueues
     * through this reference.
     */
    private ServerConnection connection;
    /**
     * Set by sendMove just before its packet is enqueued, together with pendingY.
     */
    private int pendingX;
    private int pendingY;
    
    // Strings decoded at class initialisation
    private static String prefixText;
    private static String prefixTextC;
    /**
     * Passed to System.getProperty in sendClientInfo.
     */
    private static String agentProperty;
    /**
     * Sent by sendClientInfo in place of the property value when System.getProperty returns null.
     */
    private static String fallbackAgent;
    /**
     * Key passed to RMS.readString in sendLoginDetails; the stored value read with it goes into
     * the login packet.
     */
    private static String recordKey;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ServerRequests instance;
    private static String prefixTextB;
    
    static {
        prefixText = decodeString(new byte[0]);
        prefixTextB = decodeString(new byte[] { 2, 73, 70, (byte)143, (byte)147, (byte)152, (byte)220, 122, (byte)198, 0, 7, 63, (byte)128, (byte)168, 93, (byte)237, (byte)215, (byte)164, 53, (byte)153 });
        prefixTextC = decodeString(new byte[0]);
        agentProperty = decodeString(new byte[0]);
        fallbackAgent = decodeString(new byte[0]);
        recordKey = decodeString(new byte[0]);
    }
    
    /**
     * Public, so callers can create extra instances; all of them share the same ServerConnection
     * returned by its getInstance.
     */
    public ServerRequests() {
        this.connection = ServerConnection.getInstance();
    }
    
    /**
     * Lazy creation: the first call builds the object, later calls return that same object.
     */
    public static ServerRequests getInstance() {
        if (instance == null) {
            instance = new ServerRequests();
        }
        return instance;
    }
    
    /**
     * Tag 25 packet: a count byte followed by one int id per Player in the vector.
     */
    public final void sendItemIds(final SyncVector unitParams) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)25);
            // The count goes out as one byte, so only its low 8 bits reach the wire; a size of 256
            // is sent as 0 while 256 ids still follow.
            packet.getOutput().writeByte(unitParams.size());
            for (int i = 0; i < unitParams.size(); ++i) {
                // Every element is cast to Player, so the vector must hold only Player objects or
                // the cast fails and the exception is dropped before enqueue.
                final Player item = (Player)unitParams.elementAt(i);
                packet.getOutput().writeInt(item.id);
            }
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            // Runs on every exit, including after enqueue, so the buffer is always closed once
            // this method finishes.
            packet.closeStreams();
        }
    }
    
    /**
     * Packet factory with outer tag -29: the sub-tag byte is written right after the tag, and the
     * caller appends its own fields after that.
     */
    private static PacketBuffer createPacketA(final byte tag) {
        final PacketBuffer packet = new PacketBuffer((byte)(-29));
        ServerRequests.prefixText.concat(String.valueOf(tag));
        try {
            // An IOException here is swallowed, so the caller still receives the buffer even if
            // the sub-tag was not written.
            packet.getOutput().writeByte(tag);
        }
        catch (IOException ex) {}
        return packet;
    }
    
    /**
     * Tag 28 packet carrying two single bytes; each int keeps only its low 8 bits, so 257 goes out
     * as 1.
     */
    public final void sendPairBytes(final int param1, final int param2) {
        final PacketBuffer packet = new PacketBuffer((byte)28);
        try {
            packet.getOutput().writeByte(param1);
            packet.getOutput().writeByte(param2);
            this.connection.enqueue(packet);
            // Called inside the try, after enqueue, so a write failure skips both enqueue and the
            // close.
            packet.closeStreams();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Tag 41 packet with one 16-bit value; writeShort keeps the low 16 bits, so 65537 is sent as
     * 1.
     */
    public final void sendShortM(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)41);
            packet.getOutput().writeShort(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -30 with sub-tag -109, then a byte and a short; the same sub-tag under outer tag
     * -28 is a different request (sendByteH).
     */
    public final void sendBytePairO(final int param1, final int param2) {
        PacketBuffer packet = null;
        try {
            packet = createPacketC((byte)(-109));
            packet.getOutput().writeByte(param1);
            packet.getOutput().writeShort(param2);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 44 packet with one big-endian 4-byte int.
     */
    public final void sendIntAz(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)44);
            packet.getOutput().writeInt(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -30 with sub-tag -62; sendRequestU uses -62 under outer tag -28, and the two outer
     * tags keep those requests apart.
     */
    public final void sendIntZ(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketC((byte)(-62));
            packet.getOutput().writeInt(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -85, then one byte and one int.
     */
    public final void sendBytePairS(final int param1, final int param2) {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-85));
            packet.getOutput().writeByte(param1);
            packet.getOutput().writeInt(param2);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Chooses one of four layouts from listType and from which of the two lists are non-empty;
     * listType 0 sends nothing.
     */
    public final void sendItemsWithMode(final SyncVector unitList1, final SyncVector unitList2, final int listType) {
        PacketBuffer packet = null;
        if (listType == 0) {
            return;
        }
        try {
            // With both lists non-empty, listType picks the tag: 1 gives tag 4 and 2 gives tag 73.
            if (unitList1.size() > 0 && unitList2.size() > 0) {
                if (listType == 1) {
                    packet = new PacketBuffer((byte)4);
                }
                else if (listType == 2) {
                    packet = new PacketBuffer((byte)73);
                }
                // Only the first list gets a count prefix; the second list's ints follow with no
                // count of their own.
                packet.getOutput().writeByte(unitList1.size());
                for (int i = 0; i < unitList1.size(); ++i) {
                    final Army army = (Army)unitList1.elementAt(i);
                    // Each Army id is written as one byte, so ids above 255 lose their high bits.
                    packet.getOutput().writeByte(army.id);
                }
                for (int i = 0; i < unitList2.size(); ++i) {
                    final Player player = (Player)unitList2.elementAt(i);
                    // A null Player slot becomes -1 in the both-lists layout, which keeps the int
                    // positions aligned with the list indexes; example: [p7, null] is written as 7
                    // then -1.
                    if (player != null) {
                        packet.getOutput().writeInt(player.id);
                    }
                    else {
                        packet.getOutput().writeInt(-1);
                    }
                }
            }
            else if (unitList1.size() > 0) {
                // Only the first list is non-empty: tag 60, one byte per Army id, and no count
                // byte.
                packet = new PacketBuffer((byte)60);
                for (int i = 0; i < unitList1.size(); ++i) {
                    final Army army = (Army)unitList1.elementAt(i);
                    packet.getOutput().writeByte(army.id);
                }
            }
            else if (unitList2.size() > 0) {
                // Only the second list is non-empty: tag 61, one int per Player; unlike the
                // both-lists layout, no null check is made here.
                packet = new PacketBuffer((byte)61);
                for (int i = 0; i < unitList2.size(); ++i) {
                    final Player player = (Player)unitList2.elementAt(i);
                    packet.getOutput().writeInt(player.id);
                }
            }
            // When both lists are empty the packet is never created, so nothing is queued.
            if (packet != null) {
                // This method never calls closeStreams on the packet it enqueues.
                this.connection.enqueue(packet);
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Tag 14 packet: a byte and then an int that is never below 1.
     */
    public final void sendIntGoldCost(final int param1, final int param2) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)14);
            packet.getOutput().writeByte(param1);
            // Any value of 1 or less is sent as 1, for example 0 and -5 both become 1 while 7
            // stays 7.
            if (param2 > 1) {
                packet.getOutput().writeInt(param2);
            }
            else {
                packet.getOutput().writeInt(1);
            }
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            // Guarded against a null packet, unlike most other finally blocks in this class.
            if (packet != null) {
                packet.closeStreams();
            }
        }
    }
    
    /**
     * Outer tag -30 with sub-tag -105 and one int.
     */
    public final void sendIntE(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketC((byte)(-105));
            packet.getOutput().writeInt(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 29 packet of exactly four bytes in argument order; the first is already a byte and the
     * others are cut to their low 8 bits.
     */
    public final void sendFourBytes(final byte param1, final int param2, final int param3, final int param4) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)29);
            packet.getOutput().writeByte(param1);
            packet.getOutput().writeByte(param2);
            packet.getOutput().writeByte(param3);
            packet.getOutput().writeByte(param4);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -30, sub-tag -108, then a short followed by a byte; sendShortG uses the same
     * sub-tag under outer tag -28.
     */
    public final void sendShortByte(final int param1, final int param2) {
        PacketBuffer packet = null;
        try {
            packet = createPacketC((byte)(-108));
            packet.getOutput().writeShort(param1);
            packet.getOutput().writeByte(param2);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -30 with sub-tag -103 and one byte.
     */
    public final void sendByteO(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketC((byte)(-103));
            packet.getOutput().writeByte(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 117 packet whose first payload byte is the constant 0, followed by the argument byte; no
     * closeStreams is called here.
     */
    public final void sendByteAz(final int param1) {
        try {
            final PacketBuffer packet = new PacketBuffer((byte)117);
            packet.getOutput().writeByte(0);
            packet.getOutput().writeByte(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Tag 81 packet with one int.
     */
    public final void sendIntH(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)81);
            packet.getOutput().writeInt(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -30 with sub-tag -79; sendRequestAb uses -79 under outer tag -28 with no payload.
     */
    public final void sendIntU(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketC((byte)(-79));
            packet.getOutput().writeInt(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * The tag (byte)228 is -28, the same outer tag createPacketB writes, and 131 goes out as the
     * sub-tag byte -125, so this has the same framing as a createPacketB request.
     */
    public final void sendStringTwoBytes(final String param1, final int param2, final int param3) {
        final PacketBuffer packet = new PacketBuffer((byte)228);
        try {
            packet.getOutput().writeByte(131);
            // writeUTF writes a 2-byte length followed by the string's modified UTF-8 bytes, so
            // the receiver can find where the two trailing bytes begin.
            packet.getOutput().writeUTF(param1);
            packet.getOutput().writeByte(param2);
            packet.getOutput().writeByte(param3);
        }
        catch (Exception ex) {}
        // Sits outside the try, so the packet is queued even when a write above failed; it is
        // never closed here.
        this.connection.enqueue(packet);
    }
    
    /**
     * Outer tag -28 with sub-tag -102 and one int.
     */
    public final void sendIntI(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-102));
            packet.getOutput().writeInt(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -104, then two ints despite the method's name.
     */
    public final void sendBytePairT(final int param1, final int param2) {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-104));
            packet.getOutput().writeInt(param1);
            packet.getOutput().writeInt(param2);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Queues a client-info packet first, then the login packet, so the server receives device
     * details before the credentials.
     */
    public final void sendLoginDetails(final String suffix, final String name, final String password) {
        // Goes through the singleton rather than this, so the info packet uses the singleton's
        // connection.
        getInstance().sendClientInfo();
        try {
            // Outer tag -29 with sub-tag -127, the same factory sendClientInfo uses with sub-tag
            // -125.
            final PacketBuffer packet = createPacketA((byte)(-127));
            packet.getOutput().writeUTF(suffix);
            packet.getOutput().writeUTF(name);
            packet.getOutput().writeUTF(password);
            // Two empty strings hold fixed positions between the password and the stored record
            // value; each costs only its 2-byte length of 0.
            packet.getOutput().writeUTF("");
            packet.getOutput().writeUTF("");
            // Reads the value stored under recordKey and sends it as the sixth string of the
            // packet.
            packet.getOutput().writeUTF(RMS.readString(ServerRequests.recordKey));
            // The last field is one byte taken from GameMidlet.dirty.
            packet.getOutput().writeByte(GameMidlet.dirty);
            this.connection.enqueue(packet);
            // Only an IOException is caught here, so any other exception from the writes or from
            // RMS reaches the caller.
            packet.closeStreams();
        }
        catch (IOException ex) {}
    }
    
    /**
     * Tag 42 packet with two bytes.
     */
    public final void sendBytePairB(final int param1, final int param2) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)42);
            packet.getOutput().writeByte(param1);
            packet.getOutput().writeByte(param2);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Same framing as sendStringTwoBytes: tag -28 with sub-tag 130, written as -126, and one
     * string; enqueued outside the try and never closed.
     */
    public final void sendStringY(final String param1) {
        final PacketBuffer packet = new PacketBuffer((byte)228);
        try {
            packet.getOutput().writeByte(130);
            packet.getOutput().writeUTF(param1);
        }
        catch (Exception ex) {}
        this.connection.enqueue(packet);
    }
    
    /**
     * Outer tag -28 with sub-tag -88 and three bytes; sendRequestB uses -88 under outer tag -30.
     */
    public final void sendThreeByteG(final int param1, final int param2, final int param3) {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-88));
            packet.getOutput().writeByte(param1);
            packet.getOutput().writeByte(param2);
            packet.getOutput().writeByte(param3);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 40 packet with one short.
     */
    public final void sendShortN(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)40);
            packet.getOutput().writeShort(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -29 with sub-tag -122 and one string; only IOException is caught.
     */
    public final void sendStringX(final String param1) {
        try {
            final PacketBuffer packet = createPacketA((byte)(-122));
            packet.getOutput().writeUTF(param1);
            this.connection.enqueue(packet);
            packet.closeStreams();
        }
        catch (IOException ex) {}
    }
    
    /**
     * Tag 105 packet with one int.
     */
    public final void sendIntY(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)105);
            packet.getOutput().writeInt(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag -17 packet with no payload; no try is needed because nothing is written after the tag.
     */
    public final void sendAck() {
        final PacketBuffer packet = new PacketBuffer((byte)(-17));
        this.connection.enqueue(packet);
        packet.closeStreams();
    }
    
    /**
     * Outer tag -30 with sub-tag -93 and one byte; sendStringL uses -93 under outer tag -28.
     */
    public final void sendByteF(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketC((byte)(-93));
            packet.getOutput().writeByte(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 113 packet with one short.
     */
    public final void sendShortAw(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)113);
            packet.getOutput().writeShort(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -30 with sub-tag -60 and one int.
     */
    public final void sendIntC(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketC((byte)(-60));
            packet.getOutput().writeInt(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Clears the current GameView selection, then sends tag 126 with one slot byte for each
     * non-null entry; nulls are skipped and no count is sent, so the packet length gives the
     * number of slots.
     */
    public final void sendUnitListD(final Message[] unitList) {
        GameView.current.clearSelection();
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)126);
            for (int i = 0; i < unitList.length; ++i) {
                if (unitList[i] != null) {
                    packet.getOutput().writeByte(unitList[i].slotF);
                }
            }
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 104 packet with one int.
     */
    public final void sendIntL(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)104);
            packet.getOutput().writeInt(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 24 packet with one string.
     */
    public final void sendStringF(final String param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)24);
            packet.getOutput().writeUTF(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag -10 packet with no payload.
     */
    public final void sendRequestD() {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)(-10));
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 43 packet with one int.
     */
    public final void sendIntN(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)43);
            packet.getOutput().writeInt(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Reverses the byte encoding used for the static strings: all bytes but the last two are
     * payload, and those last two hold a big-endian 16-bit checksum of the decoded result.
     */
    private static String decodeString(final byte[] data) {
        final int length = data.length - 2;
        final byte[] decoded = new byte[length];
        final byte[] key = {};
        for (int i = 0; i < length; ++i) {
            // Each payload byte is XORed with (i*13)&255 and with the key byte at ((i*7+3)&15),
            // then the key byte at (i&15) is subtracted; for i=1 the index values are 13, key[10]
            // and key[1], and masking with 15 keeps both key indexes in 0..15.
            final int obfuscated = ((data[i] & 255) ^ (i * 13 & 255) ^ (key[(i * 7 + 3) & 15] & 255)) - (key[i & 15] & 255);
            // The subtraction can go negative, and keeping only the low 8 bits turns that into a
            // valid byte value, for example -3 becomes 253.
            decoded[i] = (byte)(obfuscated & 255);
        }
        
        int checksum = 0;
        for (int j = 0; j < length; ++j) {
            // Rolling hash kept to 16 bits: decoded bytes 1 then 2 give 1 and then 1*31+2=33;
            // masking with 65535 wraps larger values.
            checksum = (checksum * 31 + (decoded[j] & 255)) & 65535;
        }
        
        // The stored checksum is rebuilt from the two trailing bytes, high byte first, so bytes
        // 0x01 and 0x02 give 258.
        final int expectedChecksum = ((data[length] & 255) << 8) | (data[length + 1] & 255);
        
        if (checksum != expectedChecksum) {
            // A mismatch returns an empty string instead of a half-decoded result.
            return "";
        }
        
        try {
            // Decodes the payload as UTF-8; if decoding throws, the catch below also returns an
            // empty string.
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }
    
    /**
     * Tag 108 packet with one byte.
     */
    public final void sendByteI(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)108);
            packet.getOutput().writeByte(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -30 with sub-tag -107 and no payload.
     */
    public final void sendRequestG() {
        PacketBuffer packet = null;
        try {
            packet = createPacketC((byte)(-107));
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -121 and no payload.
     */
    public final void sendRequestA() {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-121));
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 99 packet with one int.
     */
    public final void sendIntR(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)99);
            packet.getOutput().writeInt(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 83 packet with no payload.
     */
    public final void sendRequestH() {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)83);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -62 and no payload.
     */
    public final void sendRequestU() {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-62));
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 46 packet with no payload.
     */
    public final void sendRequestI() {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)46);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -79 and no payload.
     */
    public final void sendRequestAb() {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-79));
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -30 with sub-tag -76, then writeBoolean writes one byte, 1 for true and 0 for
     * false.
     */
    public final void sendFlag(final boolean flag) {
        PacketBuffer packet = null;
        try {
            packet = createPacketC((byte)(-76));
            packet.getOutput().writeBoolean(flag);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Clears the selection, then sends tag 21: the flag, the given unit's slot and every non-null
     * list slot, with no count byte.
     */
    public final void sendUnitList(final Message unit, final Message[] unitList, final boolean param) {
        GameView.current.clearSelection();
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)21);
            packet.getOutput().writeBoolean(param);
            packet.getOutput().writeByte(unit.slotF);
            for (int i = 0; i < unitList.length; ++i) {
                if (unitList[i] != null) {
                    packet.getOutput().writeByte(unitList[i].slotF);
                }
            }
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -119 and no payload.
     */
    public final void sendRequestX() {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-119));
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -82 and no payload.
     */
    public final void sendRequestY() {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-82));
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Joins the two strings with one space before sending, so "a" and "b" go out as the single
     * string "a b", then the byte; sendNameH shares tag -21 but ends after the string.
     */
    public final void sendJoinedStringByte(final String param1, final String param2, final byte param3) {
        PacketBuffer packet = null;
        final String param4 = param1 + " " + param2;
        try {
            packet = new PacketBuffer((byte)(-21));
            packet.getOutput().writeUTF(param4);
            packet.getOutput().writeByte((int)param3);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -101 and no payload.
     */
    public final void sendRequestS() {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-101));
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -61; the first payload byte is GameState.selectedIndex read at
     * call time, followed by the string.
     */
    public final void sendStringO(final String param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-61));
            packet.getOutput().writeByte(GameState.selectedIndex);
            packet.getOutput().writeUTF(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -93 and one string.
     */
    public final void sendStringL(final String param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-93));
            packet.getOutput().writeUTF(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -60 and a single byte from GameState.selectedIndex.
     */
    public final void sendRequestM() {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-60));
            packet.getOutput().writeByte(GameState.selectedIndex);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 34 packet with one short.
     */
    public final void sendShortE(final short param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)34);
            packet.getOutput().writeShort(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -30 with sub-tag -106 and no payload.
     */
    public final void sendRequestW() {
        PacketBuffer packet = null;
        try {
            packet = createPacketC((byte)(-106));
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag -20 packet with one string.
     */
    public final void sendStringG(final String param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)(-20));
            packet.getOutput().writeUTF(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -99 and two strings in argument order; each string's own length
     * prefix marks where the next begins.
     */
    public final void sendStringPair(final String param1, final String param2) {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-99));
            packet.getOutput().writeUTF(param1);
            packet.getOutput().writeUTF(param2);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 68 packet with one int.
     */
    public final void sendIntK(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)68);
            packet.getOutput().writeInt(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -115 and one int.
     */
    public final void sendIntO(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-115));
            packet.getOutput().writeInt(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Clears the selection, then sends tag 22 with the single slot byte of the given message.
     */
    public final void sendUnit(final Message parameter) {
        GameView.current.clearSelection();
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)22);
            packet.getOutput().writeByte(parameter.slotF);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 106 packet with one int.
     */
    public final void sendIntF(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)106);
            packet.getOutput().writeInt(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -30 with sub-tag -86 and one byte.
     */
    public final void sendByteD(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketC((byte)(-86));
            packet.getOutput().writeByte(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -30 with sub-tag -84 and no payload.
     */
    public final void sendRequestN() {
        PacketBuffer packet = null;
        try {
            packet = createPacketC((byte)(-84));
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -109 and one byte.
     */
    public final void sendByteH(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-109));
            packet.getOutput().writeByte(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 94 packet: an int then a byte.
     */
    public final void sendIntBytePair(final int param1, final int param2) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)94);
            packet.getOutput().writeInt(param1);
            packet.getOutput().writeByte(param2);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -111 and no payload.
     */
    public final void sendRequestP() {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-111));
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 59 packet with one string.
     */
    public final void sendNameB(final String messageText) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)59);
            packet.getOutput().writeUTF(messageText);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -114 and no payload.
     */
    public final void sendRequestF() {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-114));
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag -21 packet with just the string; sendJoinedStringByte uses the same tag and adds a
     * trailing byte.
     */
    public final void sendNameH(final String messageText) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)(-21));
            packet.getOutput().writeUTF(messageText);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    public final void sendShortW(final int param1) {
        PacketBuffer packet = null;
        for (int i = 0; i < GameState.entities.size(); ++i) {
            GameState.entities.elementAt(i);
        }
        try {
            // Tag -14 packet with one short.
            packet = new PacketBuffer((byte)(-14));
            packet.getOutput().writeShort(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 79 packet with one string.
     */
    public final void sendStringC(final String param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)79);
            packet.getOutput().writeUTF(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 125 with mode byte 1 before the short; sendShortAx uses the same tag with mode byte 2,
     * so the mode byte tells the two requests apart.
     */
    public final void sendPing2(final short param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)125);
            packet.getOutput().writeByte(1);
            packet.getOutput().writeShort(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Clears the selection, then writes the ally's slot and the slots of entries whose template id
     * is 454, sending only when at least 20 such entries were found.
     */
    public final void sendUnitAndList(final Message ally, final Message[] unitList) {
        GameView.current.clearSelection();
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)112);
            packet.getOutput().writeByte(ally.slotF);
            int count = 0;
            for (int i = 0; i < unitList.length; ++i) {
                if (unitList[i] != null && unitList[i].template.id == 454) {
                    packet.getOutput().writeByte(unitList[i].slotF);
                    ++count;
                }
            }
            // Below 20 matches the packet is still built but only a message is shown; example: 19
            // matching entries and 5 others shows StringTable2.needMoreText and queues nothing.
            if (count >= 20) {
                this.connection.enqueue(packet);
            }
            else {
                GameView.showMessage(StringTable2.needMoreText);
            }
        }
        catch (Exception ex) {}
        finally {
            // Closes the buffer whether or not it was queued.
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag 122; the short is written as a single byte, so 300 goes out as
     * 44.
     */
    public final void sendByteShort(final byte param1, final short param2) {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)122);
            packet.getOutput().writeByte(param1);
            packet.getOutput().writeByte((int)param2);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 121 packet: a byte then a string.
     */
    public final void sendByteString(final byte param1, final String param2) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)121);
            packet.getOutput().writeByte(param1);
            packet.getOutput().writeUTF(param2);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -95 and one string.
     */
    public final void sendStringK(final String param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-95));
            packet.getOutput().writeUTF(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 110: the slot of only the first entry whose template id is 10 or 11, then the slots of
     * all entries with id 455 or 456.
     */
    public final void sendUnitListC(final Message[] unitList) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)110);
            for (int i = 0; i < unitList.length; ++i) {
                if (unitList[i] != null && (unitList[i].template.id == 10 || unitList[i].template.id == 11)) {
                    packet.getOutput().writeByte(unitList[i].slotF);
                    // The break stops after the first id 10 or 11 match, so later ones are not
                    // sent; if none exist, the packet starts straight with the 455 or 456 slots.
                    break;
                }
            }
            for (int i = 0; i < unitList.length; ++i) {
                if (unitList[i] != null && (unitList[i].template.id == 455 || unitList[i].template.id == 456)) {
                    packet.getOutput().writeByte(unitList[i].slotF);
                }
            }
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -30 with sub-tag -67: a string, an int length, the raw bytes and one final byte;
     * the length prefix is what lets the receiver find where the raw bytes end.
     */
    public final void sendStringBytes(final String param1, final byte[] param2, final byte param3) {
        PacketBuffer packet = null;
        try {
            packet = createPacketC((byte)(-67));
            packet.getOutput().writeUTF(param1);
            packet.getOutput().writeInt(param2.length);
            packet.getOutput().write(param2);
            // write(int) outputs only the low 8 bits of its argument, so this adds exactly one
            // byte.
            packet.getOutput().write(param3);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -112 and no payload.
     */
    public final void sendRequestE() {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-112));
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -70 and one string; sendByteAj uses -70 under outer tag -30.
     */
    public final void sendStringN(final String param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-70));
            packet.getOutput().writeUTF(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 36 packet with no payload.
     */
    public final void sendRequestA6() {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)36);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 118 packet that writes the string before the short, the reverse of the argument order;
     * sendRequestA3 shares tag 118 with three strings.
     */
    public final void sendShortString(final short param1, final String param2) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)118);
            packet.getOutput().writeUTF(param2);
            packet.getOutput().writeShort((int)param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Packet factory with outer tag -30; it writes the sub-tag the same way as createPacketA and
     * createPacketB and ignores an IOException.
     */
    private static PacketBuffer createPacketC(final byte tag) {
        final PacketBuffer packet = new PacketBuffer((byte)(-30));
        ServerRequests.prefixTextC.concat(String.valueOf(tag));
        try {
            packet.getOutput().writeByte(tag);
        }
        catch (IOException ex) {}
        return packet;
    }
    
    /**
     * Tag 65 packet with one int; sendIntV2 uses tag 66.
     */
    public final void sendIntV(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)65);
            packet.getOutput().writeInt(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -120 and no payload.
     */
    public final void sendRequestO() {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-120));
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 119 packet; the short is written as one byte, so values above 255 lose their high bits,
     * for example 513 becomes 1.
     */
    public final void sendShortF(final short param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)119);
            packet.getOutput().writeByte((int)param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag -9 packet with no payload.
     */
    public final void sendRequestAa() {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)(-9));
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Clears the selection, then sends tag 111 with the ally's slot and every slot whose template
     * id is 455, 456 or 457; unlike sendUnitAndList there is no minimum count.
     */
    public final void sendUnitSelection(final Message ally, final Message[] unitList) {
        GameView.current.clearSelection();
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)111);
            packet.getOutput().writeByte(ally.slotF);
            for (int i = 0; i < unitList.length; ++i) {
                if (unitList[i] != null && (unitList[i].template.id == 455 || unitList[i].template.id == 456 || unitList[i].template.id == 457)) {
                    packet.getOutput().writeByte(unitList[i].slotF);
                }
            }
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 20 packet; same layout as sendUnitListA and sendUnitListD apart from the tag.
     */
    public final void sendUnitListB(final Message[] unitList) {
        GameView.current.clearSelection();
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)20);
            for (int i = 0; i < unitList.length; ++i) {
                if (unitList[i] != null) {
                    packet.getOutput().writeByte(unitList[i].slotF);
                }
            }
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -30 with sub-tag -85 and no payload.
     */
    public final void sendRequestK() {
        PacketBuffer packet = null;
        try {
            packet = createPacketC((byte)(-85));
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -91 and no payload.
     */
    public final void sendRequestC() {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-91));
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -92 and no payload.
     */
    public final void sendRequestR() {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-92));
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Clears the selection, then sends tag 13 with two bytes and an optional short.
     */
    public final void sendThreeByteE(final int param1, final int param2, final int param3) {
        GameView.current.clearSelection();
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)13);
            packet.getOutput().writeByte(param1);
            packet.getOutput().writeByte(param2);
            // The short is added only when param3 is above 1, so the payload is 2 bytes for param3
            // of 0 or 1 and 4 bytes for 2 or more; the receiver has to go by the packet length.
            if (param3 > 1) {
                packet.getOutput().writeShort(param3);
            }
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 19 packet with one slot byte for each non-null entry and no count prefix.
     */
    public final void sendUnitListA(final Message[] unitList) {
        GameView.current.clearSelection();
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)19);
            for (int i = 0; i < unitList.length; ++i) {
                if (unitList[i] != null) {
                    packet.getOutput().writeByte(unitList[i].slotF);
                }
            }
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 123 packet with seven strings in argument order; it closes the buffer only when every
     * write and the enqueue succeed.
     */
    public final void sendSevenStrings(final String param1, final String param2, final String param3, final String param4, final String param5, final String param6, final String param7) {
        try {
            final PacketBuffer packet = new PacketBuffer((byte)123);
            packet.getOutput().writeUTF(param1);
            packet.getOutput().writeUTF(param2);
            packet.getOutput().writeUTF(param3);
            packet.getOutput().writeUTF(param4);
            packet.getOutput().writeUTF(param5);
            packet.getOutput().writeUTF(param6);
            packet.getOutput().writeUTF(param7);
            this.connection.enqueue(packet);
            packet.closeStreams();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Tag 66 packet with one int.
     */
    public final void sendIntV2(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)66);
            packet.getOutput().writeInt(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -30 with sub-tag -87 and one byte.
     */
    public final void sendByteJ(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketC((byte)(-87));
            packet.getOutput().writeByte(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -69 and no payload.
     */
    public final void sendRequestA0() {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-69));
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag -19 packet with one string.
     */
    public final void sendStringI(final String param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)(-19));
            packet.getOutput().writeUTF(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 118 with three strings; sendShortString shares the tag but sends a string and a short.
     */
    public final void sendRequestA3(final String param1, final String param2, final String param3) {
        try {
            final PacketBuffer packet = new PacketBuffer((byte)118);
            packet.getOutput().writeUTF(param1);
            packet.getOutput().writeUTF(param2);
            packet.getOutput().writeUTF(param3);
            this.connection.enqueue(packet);
            packet.closeStreams();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Tag 17 packet with one byte.
     */
    public final void sendByteK(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)17);
            packet.getOutput().writeByte(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -72 and the current GameState.selectedIndex as its only byte.
     */
    public final void sendRequestV() {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-72));
            packet.getOutput().writeByte(GameState.selectedIndex);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 93 packet: the string followed by a constant 0 byte.
     */
    public final void sendStringIntC(final String param1, final int param2) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)93);
            packet.getOutput().writeUTF(param1);
            packet.getOutput().writeByte(0);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 125 with mode byte 2, then the short.
     */
    public final void sendShortAx(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)125);
            packet.getOutput().writeByte(2);
            packet.getOutput().writeShort(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -97, writing the int before the string, the reverse of the
     * argument order.
     */
    public final void sendStringInt(final String param1, final int param2) {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-97));
            packet.getOutput().writeInt(param2);
            packet.getOutput().writeUTF(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag -12 packet with one byte.
     */
    public final void sendByteE(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)(-12));
            packet.getOutput().writeByte(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 16 packet with one byte.
     */
    public final void sendByteJ2(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)16);
            packet.getOutput().writeByte(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -29 with sub-tag -125, describing the device: save version, scale, full-screen
     * flag, screen size, input flags, agent string, language and fixed filler fields.
     */
    public final void sendClientInfo() {
        try {
            final PacketBuffer packet = createPacketA((byte)(-125));
            packet.getOutput().writeByte(GameMidlet.saveVersion);
            packet.getOutput().writeByte(ScaledGraphics.scale);
            packet.getOutput().writeBoolean(GameView.fullScreen);
            // Width and height are full 4-byte ints, while the save version and scale before them
            // are single bytes.
            packet.getOutput().writeInt(GameView.screenWidth);
            packet.getOutput().writeInt(GameView.screenHeight);
            packet.getOutput().writeBoolean(TextInputField.alphaUnlocked);
            packet.getOutput().writeBoolean(GameView.hasPointer);
            final String userAgent = System.getProperty(ServerRequests.agentProperty);
            // System.getProperty returns null when the property is not set, and then fallbackAgent
            // is sent, so the string field is always present.
            packet.getOutput().writeUTF((userAgent != null) ? userAgent : ServerRequests.fallbackAgent);
            // These constant fields hold their positions around the language byte, so the layout
            // stays fixed.
            packet.getOutput().writeByte(0);
            packet.getOutput().writeInt(0);
            packet.getOutput().writeByte(StringTable2.language);
            packet.getOutput().writeInt(0);
            packet.getOutput().writeUTF("0");
            this.connection.enqueue(packet);
            packet.closeStreams();
        }
        catch (IOException ex2) {}
    }
    
    /**
     * Tag 11 packet with one byte, used as an index into the local player's items.
     */
    public final void sendByteL(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)11);
            packet.getOutput().writeByte(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
        // Runs after the send, outside the try, so an exception here reaches the caller; when the
        // item's template type is 24 the state is refreshed and a message box with empty text is
        // shown.
        if (Player.getLocal().items[param1] != null && Player.getLocal().items[param1].template.type == 24) {
            GameState.getInstance().refresh();
            MessageBox.show("");
        }
    }
    
    /**
     * Tag 12 packet with two bytes.
     */
    public final void sendBytePairR(final int param1, final int param2) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)12);
            packet.getOutput().writeByte(param1);
            packet.getOutput().writeByte(param2);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -30 with sub-tag -70 and one byte.
     */
    public final void sendByteAj(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketC((byte)(-70));
            packet.getOutput().writeByte(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag 122, the same pair as sendByteShort, with a constant 4 as the
     * first byte before the argument.
     */
    public final void sendRequestV2(final byte param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)122);
            packet.getOutput().writeByte(4);
            packet.getOutput().writeByte(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 107 packet with one byte.
     */
    public final void sendByteU(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)107);
            packet.getOutput().writeByte(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 92: a short, a string and a byte; sendShortStringB shares the tag and ends after the
     * string.
     */
    public final void sendShortStringByte(final short param1, final String param2, final byte param3) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)92);
            packet.getOutput().writeShort((int)param1);
            packet.getOutput().writeUTF(param2);
            packet.getOutput().writeByte((int)param3);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -90 and one int.
     */
    public final void sendIntT(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-90));
            packet.getOutput().writeInt(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -68 and no payload.
     */
    public final void sendRequestAg() {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-68));
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 1 packet with two shorts; nothing is sent or stored while Player.isMoveLocked() returns
     * true.
     */
    public final void sendMove(final int param1, final int param2) {
        if (Player.isMoveLocked()) {
            return;
        }
        try {
            final PacketBuffer packet = new PacketBuffer((byte)1);
            packet.getOutput().writeShort(param1);
            packet.getOutput().writeShort(param2);
            // The coordinates are stored only after both shorts are written, so a write failure
            // leaves the old pendingX and pendingY in place.
            this.pendingX = param1;
            this.pendingY = param2;
            this.connection.enqueue(packet);
            packet.closeStreams();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Outer tag -28 with sub-tag -78 and one string.
     */
    public final void sendStringA(final String param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-78));
            packet.getOutput().writeUTF(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 100 packet with one byte.
     */
    public final void sendByteG(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)100);
            packet.getOutput().writeByte(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Clears the selection, then sends tag 124 whose layout depends on the mode byte; the receiver
     * reads the mode first to know which fields follow.
     */
    public final void sendMoveOrder(final byte param1, final Message ally, final Message ally2, final Message[] unitList) {
        GameView.current.clearSelection();
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)124);
            packet.getOutput().writeByte((int)param1);
            // Mode 0 sends both allies' slots and then the non-null list slots.
            if (param1 == 0) {
                packet.getOutput().writeByte(ally.slotF);
                packet.getOutput().writeByte(ally2.slotF);
                for (byte i = 0; i < unitList.length; ++i) {
                    if (unitList[i] != null) {
                        packet.getOutput().writeByte(unitList[i].slotF);
                    }
                }
            }
            else if (param1 == 1) {
                packet.getOutput().writeByte(ally2.slotF);
                for (byte i = 0; i < unitList.length; ++i) {
                    if (unitList[i] != null) {
                        packet.getOutput().writeByte(unitList[i].slotF);
                    }
                }
            }
            else if (param1 == 2 || param1 == 3) {
                packet.getOutput().writeByte(ally2.slotF);
            }
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 56 packet with no payload.
     */
    public final void sendRequestA2() {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)56);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 15 packet with one byte.
     */
    public final void sendByteH2(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)15);
            packet.getOutput().writeByte(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -30 with sub-tag -88 and no payload.
     */
    public final void sendRequestB() {
        PacketBuffer packet = null;
        try {
            packet = createPacketC((byte)(-88));
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -89 and one int.
     */
    public final void sendIntAq(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-89));
            packet.getOutput().writeInt(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -108 and one short.
     */
    public final void sendShortG(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-108));
            packet.getOutput().writeShort(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -122 and no payload.
     */
    public final void sendRequestJ() {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-122));
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 47 packet carrying two bytes, param1 then param2.
     */
    public final void sendThreeByteF(final int param1, final int param2, final int param3) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)47);
            packet.getOutput().writeByte(param1);
            packet.getOutput().writeByte(param2);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 45: an int, a count of the non-null entries, then their slots; the first pass counts so
     * the count byte can go ahead of the slots.
     */
    public final void sendIntUnitList(final int param1, final Message[] unitList) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)45);
            packet.getOutput().writeInt(param1);
            int count = 0;
            for (int i = 0; i < unitList.length; ++i) {
                if (unitList[i] != null) {
                    ++count;
                }
            }
            // Example: entries [a, null, b] give count 2 followed by a's slot and b's slot.
            packet.getOutput().writeByte(count);
            for (int i = 0; i < unitList.length; ++i) {
                if (unitList[i] != null) {
                    packet.getOutput().writeByte(unitList[i].slotF);
                }
            }
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 80 packet with one int.
     */
    public final void sendIntZ2(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)80);
            packet.getOutput().writeInt(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -30 with sub-tag -83 and one string.
     */
    public final void sendStringD(final String param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketC((byte)(-83));
            packet.getOutput().writeUTF(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -113 and no payload.
     */
    public final void sendRequestL() {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-113));
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -30 with sub-tag -61 and one int; sendStringO uses -61 under outer tag -28.
     */
    public final void sendIntM(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketC((byte)(-61));
            packet.getOutput().writeInt(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Packet factory with outer tag -28, which most sub-tagged requests in this class use;
     * sendStringTwoBytes and sendStringY build the same framing by hand.
     */
    private static PacketBuffer createPacketB(final byte tag) {
        final PacketBuffer packet = new PacketBuffer((byte)(-28));
        ServerRequests.prefixTextB.concat(String.valueOf(tag));
        try {
            packet.getOutput().writeByte(tag);
        }
        catch (IOException ex) {}
        return packet;
    }
    
    /**
     * Tag 102: the message's slot byte followed by an int.
     */
    public final void sendUnitInt(final Message unit, final int param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)102);
            packet.getOutput().writeByte(unit.slotF);
            packet.getOutput().writeInt(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -30 with sub-tag -77 and no payload.
     */
    public final void sendRequestQ() {
        PacketBuffer packet = null;
        try {
            packet = createPacketC((byte)(-77));
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag -23 packet with one string.
     */
    public final void sendStringZ(final String param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)(-23));
            packet.getOutput().writeUTF(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -30 with sub-tag -63 and one int.
     */
    public final void sendIntAl(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketC((byte)(-63));
            packet.getOutput().writeInt(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 23 packet with one string.
     */
    public final void sendStringE(final String param1) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)23);
            packet.getOutput().writeUTF(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -94: a string then a byte.
     */
    public final void sendStringByteE(final String param1, final int param2) {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-94));
            packet.getOutput().writeUTF(param1);
            packet.getOutput().writeByte(param2);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag -22 packet with two strings in argument order.
     */
    public final void sendStringPairI(final String param1, final String param2) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)(-22));
            packet.getOutput().writeUTF(param1);
            packet.getOutput().writeUTF(param2);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -30 with sub-tag -65 and one string.
     */
    public final void sendStringJ(final String param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketC((byte)(-65));
            packet.getOutput().writeUTF(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -103 and one int; sendByteO uses -103 under outer tag -30.
     */
    public final void sendIntAt(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-103));
            packet.getOutput().writeInt(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -87 and one string.
     */
    public final void sendStringM(final String param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-87));
            packet.getOutput().writeUTF(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 57 packet with no payload.
     */
    public final void sendRequestZ() {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)57);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -30 with sub-tag -104 and one int.
     */
    public final void sendIntQ(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketC((byte)(-104));
            packet.getOutput().writeInt(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 74 packet with one byte, the local player's status read at call time.
     */
    public final void sendPlayerStatus() {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)74);
            packet.getOutput().writeByte(Player.getLocal().status);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Outer tag -28 with sub-tag -105 and one int.
     */
    public final void sendIntAr(final int param1) {
        PacketBuffer packet = null;
        try {
            packet = createPacketB((byte)(-105));
            packet.getOutput().writeInt(param1);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
    
    /**
     * Tag 92 with a short then a string; the same tag as sendShortStringByte but without its
     * trailing byte.
     */
    public final void sendShortStringB(final short param1, final String param2) {
        PacketBuffer packet = null;
        try {
            packet = new PacketBuffer((byte)92);
            packet.getOutput().writeShort((int)param1);
            packet.getOutput().writeUTF(param2);
            this.connection.enqueue(packet);
        }
        catch (Exception ex) {}
        finally {
            packet.closeStreams();
        }
    }
}
