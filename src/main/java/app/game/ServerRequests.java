/*
 * Builds request packets for the server and hands them to the shared ServerLink through
 * queuePacket. Each public method creates a PacketStream with an opcode, writes its arguments
 * through getWriter() in a fixed order, queues the packet and, in most methods, closes the stream
 * in a finally block. Three private helpers start grouped packets (outer codes -29, -28 and -30)
 * whose first payload byte is a sub-code, so many requests share one outer opcode and differ only
 * by that byte. Exceptions are caught inside nearly every method, so callers get no sign that a
 * send failed. A static initializer fills the string fields through a checksum-checked decoder
 * before any method runs; sendClientInfo reads two of them, and sendLogin queues the client-info
 * packet ahead of its own.
 */
package app.game;

import java.io.IOException;

public final class ServerRequests {
    /**
     * The single shared instance handed out by getInstance; it stays null until the first call
     * creates it.
     */
    private static ServerRequests qSender;
    /**
     * Set by initStrings; sendClientInfo writes this string in place of the system property when
     * that property is absent.
     */
    private static String propertyFallback;
    /**
     * Set by initStrings before any packet can be built and read by openPacketB; decodeString
     * never returns null, so the concat call there has a non-null receiver.
     */
    private static String packetTagB;
    /**
     * Set by initStrings and read by openPacketA; decodeString never returns null, so it is
     * non-null by the time a packet is opened.
     */
    private static String packetTagA;
    
    /**
     * Set by initStrings and read by openPacketC in the same way as the other two tags.
     */
    private static String packetTagC;
    
    /**
     * Name of the system property that sendClientInfo looks up; set by initStrings.
     */
    private static String propertyKey;
    
    private static String rmsKey;
    // The name and password of the last login sent, for a retry after a refusal.
    public static String loginName;
    public static String loginPassword;

    /**
     * Coordinates last written by sendShortPair; they are assigned before the packet is queued, so
     * they change even if queueing then throws.
     */
    private int lastX;
    private int lastY;

    /**
     * The link that every request is handed to through queuePacket; taken from ServerLink's shared
     * instance when this object is constructed.
     */
    private ServerLink sender = ServerLink.getInstance();

    /**
     * Creates the instance lazily on the first call and returns that same object on every later
     * call.
     */
    public static ServerRequests getInstance() {
        if (qSender == null) {
            qSender = new ServerRequests();
        }
        return qSender;
    }

    /**
     * Starts a packet in group -29: the outer code comes from the PacketStream constructor and the
     * first payload byte is the sub-code, so callers append their own arguments after it. If
     * writing the sub-code throws IOException the error is dropped and the packet is returned
     * anyway. sendClientInfo, sendStringX and sendLogin are the callers.
     */
    private static PacketStream openPacketA(byte code) {
        PacketStream packet = new PacketStream((byte) -29);
        packetTagA.concat(String.valueOf(code));

        try {
            packet.getWriter().writeByte(code);
        } catch (IOException ioe) {
        }

        return packet;
    }

    /**
     * Same layout as openPacketA but in group -28, the group most request methods here use.
     * sendStringY and sendStringByteByte write this group and their sub-code by hand instead of
     * calling the helper.
     */
    private static PacketStream openPacketB(byte code) {
        PacketStream packet = new PacketStream((byte) -28);
        packetTagB.concat(String.valueOf(code));

        try {
            packet.getWriter().writeByte(code);
        } catch (IOException ioe) {
        }

        return packet;
    }

    /**
     * Same layout as openPacketA but in group -30. Sub-codes are only unique within a group, for
     * example -108 appears here in sendShortByte and under group -28 in sendShortG.
     */
    private static PacketStream openPacketC(byte code) {
        PacketStream packet = new PacketStream((byte) -30);
        packetTagC.concat(String.valueOf(code));

        try {
            packet.getWriter().writeByte(code);
        } catch (IOException ioe) {
        }

        return packet;
    }



    /**
     * Request with no arguments: group -30, sub-code -84. closeStreams sits in finally so it runs
     * whether queueing succeeds or throws, and the catch swallows any exception; most methods
     * below repeat this try, catch and finally shape.
     */
    public final void sendRequestA() {
        PacketStream packet = null;
        try {
            packet = openPacketC((byte) -84);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }
    /**
     * Request with no arguments: group -28, sub-code -113.
     */
    public final void sendRequestB() {
    	
        PacketStream packet = null;
        try {
            packet = openPacketB((byte) -113);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }
    /**
     * Request with no arguments: group -28, sub-code -111.
     */
    public final void sendRequestD() {
    	
        PacketStream packet = null;
        try {
            packet = openPacketB((byte) -111);
            sender.queuePacket(packet);
        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }
    /**
     * Request with no arguments: group -28, sub-code -114, next to sendRequestB's -113.
     */
    public final void sendRequestE() {
        PacketStream packet = null;
        try {
            packet = openPacketB((byte) -114);
            sender.queuePacket(packet);
        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }
    /**
     * Request with no arguments: group -30, sub-code -77.
     */
    public final void sendRequestI() {
        PacketStream packet = null;
        try {
            packet = openPacketC((byte) -77);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Request with no arguments: group -30, sub-code -106.
     */
    public final void sendRequestL() {
        PacketStream packet = null;
        try {
            packet = openPacketC((byte) -106);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Sends the bare opcode 57 with an empty payload; because the packet is built directly rather
     * than through a helper, no sub-code byte is written.
     */
    public final void sendRequestN2() {

        PacketStream packet = null;
        try {
            packet = new PacketStream((byte) 57);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Sends the bare opcode -9 with an empty payload and no sub-code.
     */
    public final void sendRequestP() {

        PacketStream packet = null;
        try {
            packet = new PacketStream((byte) -9);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Request with no arguments: group -28, sub-code -120.
     */
    public final void sendRequestT() {

        PacketStream packet = null;
        try {
            packet = openPacketB((byte) -120);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Request with no arguments: group -28, sub-code -119.
     */
    public final void sendRequestU() {
        PacketStream packet = null;
        try {
            packet = openPacketB((byte) -119);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Request with no arguments: group -28, sub-code -101.
     */
    public final void sendRequestV() {
        PacketStream packet = null;
        try {
            packet = openPacketB((byte) -101);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Opcode 74 with one byte, the player's currentSlot, read from the Player singleton at the
     * moment of sending rather than passed in.
     */
    public final void sendRequestW() {
        PacketStream packet = null;
        try {
            packet = new PacketStream((byte) 74);
            packet.getWriter().writeByte(Player.getInstance().currentSlot);

        	
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Request with no arguments: group -28, sub-code -79.
     */
    public final void sendRequestL2() {
        PacketStream packet = null;
        try {
            packet = openPacketB((byte) -79);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }
    /**
     * Request with no arguments: group -28, sub-code -82.
     */
    public final void sendRequestKk() {
        PacketStream packet = null;
        try {
            packet = openPacketB((byte) -82);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }
    /**
     * Sends the bare opcode 46 with an empty payload; confirmMapRequest routes here.
     */
    public final void sendRequestO() {

        PacketStream packet = null;
        try {
            packet = new PacketStream((byte) 46);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Request with no arguments: group -28, sub-code -68.
     */
    public final void sendRequestH() {
        PacketStream packet = null;
        try {
            packet = openPacketB((byte) -68);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Request with no arguments: group -28, sub-code -92.
     */
    public final void sendRequestF() {

        PacketStream packet = null;
        try {
            packet = openPacketB((byte) -92);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Request with no arguments: group -28, sub-code -69.
     */
    public final void sendRequestIi() {

        PacketStream packet = null;
        try {
            packet = openPacketB((byte) -69);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Request with no arguments: group -28, sub-code -62.
     */
    public final void sendRequestJ() {

        PacketStream packet = null;
        try {
            packet = openPacketB((byte) -62);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Sends the bare opcode 36 with an empty payload.
     */
    public final void sendRequestJj() {

        PacketStream packet = null;
        try {
            packet = new PacketStream((byte) 36);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Request with no arguments: group -30, sub-code -107.
     */
    public final void sendRequestK() {
        PacketStream packet = null;
        try {
            packet = openPacketC((byte) -107);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Group -28, sub-code -72, followed by World.selectedId as one byte; sendRequestN and
     * sendStringO also put that same selection id first, so it must be set before any of the three
     * is called.
     */
    public final void sendRequestM() {

        PacketStream packet = null;
        try {
            packet = openPacketB((byte) -72);
            packet.getWriter().writeByte(World.selectedId);

        	
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }
    /**
     * Sends the bare opcode 56 with an empty payload; cancelMapRequest routes here.
     */
    public final void sendRequestM2() {

        PacketStream packet = null;
        try {
            packet = new PacketStream((byte) 56);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }
    /**
     * Group -28, sub-code -60, followed by World.selectedId as one byte, the same layout as
     * sendRequestM under a different sub-code.
     */
    public final void sendRequestN() {
        PacketStream packet = null;
        try {
            packet = openPacketB((byte) -60);
            packet.getWriter().writeByte(World.selectedId);

        	
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Sends the bare opcode 83 with an empty payload.
     */
    public final void sendRequestY() {

        PacketStream packet = null;
        try {
            packet = new PacketStream((byte) 83);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Request with no arguments: group -30, sub-code -85; the same sub-code under group -28
     * belongs to sendByteIntS, and the group byte keeps them apart.
     */
    public final void sendRequestZ() {

        PacketStream packet = null;
        try {
            packet = openPacketC((byte) -85);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Request with no arguments: group -28, sub-code -121, queued through the same sender field as
     * the rest.
     */
    public final void sendStateRequest() {

        PacketStream packet = null;
        try {
            packet = openPacketB((byte) -121);
            this.sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Group -30, sub-code -76, followed by the flag as a single boolean.
     */
    public final void sendFlag(boolean flag) {
        PacketStream packet = null;
        try {
            packet = openPacketC((byte) -76);
            packet.getWriter().writeBoolean(flag);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Opcode 110 made of gainAmount bytes with no count prefix: first the gain of one piece of
     * type 10 or 11, then the gain of every piece of type 455 or 456. For [id 11, id 10, null, id
     * 455, id 456] the payload is the gains of entries 0, 3 and 4. If no piece has type 10 or 11,
     * the packet starts directly with the 455 and 456 gains. mergeItems routes here.
     */
    public final void sendUnitList(Task[] piece) {
        PacketStream packet = null;

        try {
            packet = new PacketStream((byte) 110);
            // only the first matching piece is sent
            for (int i = 0; i < piece.length; i++) {
                if (piece[i] != null && (piece[i].type.id == 10 || piece[i].type.id == 11)) {
                    packet.getWriter().writeByte(piece[i].gainAmount);
                    break;

                }

            }

            // This second pass has no break, so every match is written, in array order; null
            // entries are tested first, so their type is never read.
            for (int i = 0; i < piece.length; i++) {
                if (piece[i] != null && (piece[i].type.id == 455 || piece[i].type.id == 456)) {
                    packet.getWriter().writeByte(piece[i].gainAmount);

                }

            }

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Dismisses the dialog screen before the packet is built, so it closes even if building later
     * fails. Then sends opcode 19 with the gainAmount of each non-null entry, in array order and
     * with no count.
     */
    public final void sendUnitListA(Task[] piece) {
        GameScreen.dialogScreen.dismiss();

        PacketStream packet = null;

        try {
            packet = new PacketStream((byte) 19);
            for (int i = 0; i < piece.length; i++) {
                if (piece[i] != null) {

                    packet.getWriter().writeByte(piece[i].gainAmount);

                }

            }

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Same steps as sendUnitListA, dismissing the dialog and then writing each non-null gain with
     * no count, but under opcode 20.
     */
    public final void sendUnitListB(Task[] piece) {
        GameScreen.dialogScreen.dismiss();
        PacketStream packet = null;

        try {
            packet = new PacketStream((byte) 20);

            for (int i = 0; i < piece.length; i++) {

                if (piece[i] != null) {
                    packet.getWriter().writeByte(piece[i].gainAmount);

                }

            }

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Dismisses the dialog and sends opcode 22 with the single piece's gain. A null piece throws
     * on the write inside the try, so nothing is queued.
     */
    public final void sendUnit(Task piece)

    {
        GameScreen.dialogScreen.dismiss();
        PacketStream packet = null;

        try {
            packet = new PacketStream((byte) 22);
            packet.getWriter().writeByte(piece.gainAmount);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 102 with the piece's gain byte followed by i as an int. Unlike its neighbours, it
     * leaves the dialog screen open.
     */
    public final void sendUnitInt(Task piece, int i) {
        PacketStream packet = null;

        try {
            packet = new PacketStream((byte) 102);
            packet.getWriter().writeByte(piece.gainAmount);
            packet.getWriter().writeInt(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Dismisses the dialog, then sends opcode 21 with the flag, the main piece's gain, and the
     * gain of each non-null entry of pieces, with no count. The main piece is written even if it
     * also appears in pieces, because nothing checks for duplicates. upgrade routes here.
     */
    public final void sendUnitSelectionFlag(Task piece, Task[] pieces, boolean flag) {

        GameScreen.dialogScreen.dismiss();

        PacketStream packet = null;

        try {
            packet = new PacketStream((byte) 21);

            packet.getWriter().writeBoolean(flag);

            packet.getWriter().writeByte(piece.gainAmount);
            for (int j = 0; j < pieces.length; j++) {

                {
                    if (pieces[j] != null) {

                        packet.getWriter().writeByte(pieces[j].gainAmount);
                    }

                }

            }

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 45 with i as an int, a count byte, then the gains. The first loop counts the non-null
     * entries because the count must come before the gains it describes. Example: i=7 and [a,
     * null, b] give int 7, byte 2, a's gain, b's gain. requestMap routes here.
     */
    public final void sendUnitSelection(int i, Task[] piece) {
        PacketStream packet = null;

        try {
            packet = new PacketStream((byte) 45);
            packet.getWriter().writeInt(i);
            int j = 0;
            for (int k = 0; k < piece.length; k++) {

                if (piece[k] != null) {
                    j++;
                }

            }

            packet.getWriter().writeByte(j);
            for (int l = 0; l < piece.length; l++) {
                if (piece[l] != null) {
                    packet.getWriter().writeByte(piece[l].gainAmount);

                }

            }

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Dismisses the dialog, then sends opcode 124 whose first byte, Type, picks the layout: 0
     * writes source, then target, then each non-null piece; 1 writes target then the pieces; 2 and
     * 3 write only target; any other Type sends the type byte alone. An argument that the chosen
     * layout does not read, such as source for Type 1, may be null. sendMergeRequest routes here.
     */
    public final void sendUnitOrders(byte Type, Task source, Task target, Task[] pieces) {

        GameScreen.dialogScreen.dismiss();

        PacketStream packet = null;
        try {
            packet = new PacketStream((byte) 124);

            packet.getWriter().writeByte(Type);

            if (Type == 0) {
                packet.getWriter().writeByte(source.gainAmount);
                packet.getWriter().writeByte(target.gainAmount);
                for (byte k = 0; k < pieces.length; k++) {
                    if (pieces[k] != null) {
                        packet.getWriter().writeByte(pieces[k].gainAmount);
                    }
                }

            } else if (Type == 1) {
                packet.getWriter().writeByte(target.gainAmount);
                for (byte k = 0; k < pieces.length; k++) {
                    if (pieces[k] != null) {
                        packet.getWriter().writeByte(pieces[k].gainAmount);
                    }
                }

            } else if (Type == 2 || Type == 3) {
                packet.getWriter().writeByte(target.gainAmount);

            }

            sender.queuePacket(packet);
        } catch (Exception e) {

        } finally {
            packet.closeStreams();

        }

    }

    /**
     * Dismisses the dialog, then sends opcode 126 with the gain of each non-null entry, in array
     * order and with no count.
     */
    public final void sendUnitListD(Task pieces[]) {
        GameScreen.dialogScreen.dismiss();

        PacketStream packet = null;
        try {

            packet = new PacketStream((byte) 126);

            for (int i = 0; i < pieces.length; i++) {
                if (pieces[i] != null) {
                    packet.getWriter().writeByte(pieces[i].gainAmount);

                }

            }

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Dismisses the dialog, then sends opcode 111 with the main piece's gain followed by the gain
     * of each piece of type 455, 456 or 457. Unlike sendUnitList, this method also accepts type
     * 457 and has no type 10 or 11 lead entry.
     */
    public final void sendUnitGroup(Task piece, Task pieces[]) {
        GameScreen.dialogScreen.dismiss();

        PacketStream packet = null;
        
        try {

            packet = new PacketStream((byte) 111);
            packet.getWriter().writeByte(piece.gainAmount);
            for (int i = 0; i < pieces.length; i++) {
                if (pieces[i] != null && (pieces[i].type.id == 455 || pieces[i].type.id == 456 || pieces[i].type.id == 457)) {
                    packet.getWriter().writeByte(pieces[i].gainAmount);

                }

            }

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 112 with the main piece's gain followed by the gain of every type-454 piece; i counts
     * only those matches, so the main piece does not count toward the threshold below.
     */
    public final void sendUnitGroupB(Task piece, Task pieces[]) {
    	    GameScreen.dialogScreen.dismiss();

        PacketStream packet = null;
        try {

            int i = 0;
            packet = new PacketStream((byte) 112);
            packet.getWriter().writeByte(piece.gainAmount);
            for (int j = 0; j < pieces.length; j++) {
                if (pieces[j] != null && pieces[j].type.id == 454) {
                    packet.getWriter().writeByte(pieces[j].gainAmount);
                    i++;
                }

            }

            // at least 20 matching pieces are needed
            if (i >= 20) {
                // With 20 or more matches the packet is queued. With 19 the alert is shown
                // instead, and the packet that was already built is only closed by the finally.
                sender.queuePacket(packet);
            } else {
                GameScreen.showAlert(StringConstants.notEnoughUnitsText);
            }

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -29, sub-code -125, carrying the client setup in this order: difficulty, scale,
     * long-label flag, screen width and height as ints, letter-input flag, pointer flag, then one
     * string. The fields carry no tags, so their order is the whole layout and inserting one
     * shifts everything after it. There is no finally, so closeStreams runs only when every write
     * and the queueing succeed. sendLogin calls this just before building its own packet.
     */
    public final void sendClientInfo() {
        try {
            PacketStream packet = openPacketA((byte) -125);
            packet.getWriter().writeByte(GameMidlet.difficulty);
            packet.getWriter().writeByte(ScaledGraphics.scale);
            packet.getWriter().writeBoolean(GameScreen.useLongLabel);
            packet.getWriter().writeInt(GameScreen.screenWidth);
            packet.getWriter().writeInt(GameScreen.screenHeight);
            packet.getWriter().writeBoolean(TextInputField.letterEnabled);
            packet.getWriter().writeBoolean(GameScreen.hasPointer);

            // Looks up the system property named by propertyKey; when it is absent,
            // propertyFallback is written instead, so this writeUTF is never given null.
            String property = System.getProperty(propertyKey);
            packet.getWriter().writeUTF(property != null ? property : propertyFallback);

            // A constant zero byte and zero int follow the string, then the language byte, then
            // another zero int and the literal string "0"; these values are fixed and do not
            // depend on client state.
            packet.getWriter().writeByte(0);
            packet.getWriter().writeInt(0);
            packet.getWriter().writeByte(StringConstants.language);
            packet.getWriter().writeInt(0);
            packet.getWriter().writeUTF("0");

            sender.queuePacket(packet);
            packet.closeStreams();

        } catch (IOException e) {
        }


        
    }

    /**
     * Opcode 42 with i and j, each written as one byte.
     */
    public final void sendByteByteA(int i, int j) {
        PacketStream packet = null;

        try {

            packet = new PacketStream((byte) 42);
            packet.getWriter().writeByte(i);
            packet.getWriter().writeByte(j);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Opcode 15 with one byte. selectUpgradeItem, sendCommandByte and unequip all route here, so
     * the three produce identical packets for the same argument.
     */
    public final void sendByteH(int i) {
        PacketStream packet = null;
        try {
            packet = new PacketStream((byte) 15);

            packet.getWriter().writeByte(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 16 with one byte, next to sendByteH's 15 and sendByteK's 17.
     */
    public final void sendByteJ(int j) {
        PacketStream packet = null;
        try {
            packet = new PacketStream((byte) 16);

            packet.getWriter().writeByte(j);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 17 with one byte.
     */
    public final void sendByteK(int j) {
        PacketStream packet = null;
        try {
            packet = new PacketStream((byte) 17);

            packet.getWriter().writeByte(j);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 108 with one byte.
     */
    public final void sendByteI(int j) {
        PacketStream packet = null;

        try {
            packet = new PacketStream((byte) 108);
            packet.getWriter().writeByte(j);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Opcode 29 with the type byte, then i, j and k, each written with writeByte even though they
     * arrive as ints. sendAction routes here.
     */
    public final void sendByteIntTriple(byte type, int i, int j, int k) {
        PacketStream packet = null;

        try {

            packet = new PacketStream((byte) 29);

            packet.getWriter().writeByte(type);

            packet.getWriter().writeByte(i);
            packet.getWriter().writeByte(j);
            packet.getWriter().writeByte(k);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 14 with first as a byte, then a count int that is never below 1. Example: i=5 writes
     * 5, while i=0 or i=-3 writes 1. Unlike most methods, the finally checks packet for null
     * before closing it.
     */
    public final void sendByteIntQ(int first, int i) {
        PacketStream packet = null;

        try {
            packet = new PacketStream((byte) 14);

            packet.getWriter().writeByte(first);
            if (i > 1) {
                packet.getWriter().writeInt(i);

            } else {
                packet.getWriter().writeInt(1);

            }

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            if (packet != null) {
                packet.closeStreams();
            }
        }

    }

    /**
     * Group -28, sub-code -85, with first as a byte and then i as an int.
     */
    public final void sendByteIntS(int first, int i) {
        PacketStream packet = null;

        try {

            packet = openPacketB((byte) -85);

            packet.getWriter().writeByte(first);

            packet.getWriter().writeInt(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 11 with one byte; selectItem and useSlot both route here.
     */
    public final void sendByteL(int i) {
        PacketStream packet = null;

        try {

            packet = new PacketStream((byte) 11);

            packet.getWriter().writeByte(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

        // After sending, when the player's piece at slot i exists and has category 24, the world
        // is refreshed and an empty popup is shown. This check sits outside the try, so i must be
        // a valid index into the player's pieces; an out-of-range i throws to the caller after the
        // packet has already been queued.
        if (Player.getInstance().pieces[i] != null && Player.getInstance().pieces[i].type.category == 24) {
            World.getInstance().refresh();
            PopupMessage.show("");
        }

    }

    /**
     * Group -30, sub-code -103, with one byte; sendOpenInput routes here.
     */
    public final void sendByteO(int i) {
        PacketStream packet = null;
        try {
            packet = openPacketC((byte) -103);
            packet.getWriter().writeByte(i);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Opcode 12 with first and i, each as one byte; useItem routes here.
     */
    public final void sendByteR(int first, int i) {
        PacketStream packet = null;
        try {
            packet = new PacketStream((byte) 12);

            packet.getWriter().writeByte(first);

            packet.getWriter().writeByte(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 28 with i and j, each as one byte. The packet is created before the try, and
     * closeStreams is reached only when both writes and the queueing succeed.
     */
    public final void sendPairBytes(int i, int j) {
        PacketStream packet = new PacketStream((byte) 28);
        try {
            packet.getWriter().writeByte(i);
            packet.getWriter().writeByte(j);
            sender.queuePacket(packet);
            packet.closeStreams();

        } catch (Exception e) {
        }
    }

    /**
     * Group -28 with sub-code 122, the one positive sub-code in this group, then Type and Layered,
     * each passed to writeByte. sendByteF(v) writes the same bytes as this method does with Type 4
     * and Layered v.
     */
    public final void sendByteShort(byte Type, short Layered) {
        PacketStream packet = null;
        try {
            packet = openPacketB((byte) 122);
            packet.getWriter().writeByte(Type);

            packet.getWriter().writeByte(Layered);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    


    /**
     * Group -30, sub-code -109, with i as a byte followed by j as a short.
     */
    public final void sendByteShortO(int i, int j) {
        PacketStream packet = null;
        try {
            packet = openPacketC((byte) -109);
            packet.getWriter().writeByte(i);
            packet.getWriter().writeShort(j);
            sender.queuePacket(packet);
        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    
    /**
     * Dismisses the dialog and sends opcode 13 with j and k as bytes. The short i is added only
     * when it is above 1, so the packet length varies: (3, 4, 1) sends just 3 and 4, while (3, 4,
     * 10) also appends short 10. buyItem routes here.
     */
    public final void sendByteTriple(int j, int k, int i) {
        GameScreen.dialogScreen.dismiss();
        PacketStream packet = null;

        try {
            packet = new PacketStream((byte) 13);

            packet.getWriter().writeByte(j);
            packet.getWriter().writeByte(k);
            if (i > 1) {
                packet.getWriter().writeShort(i);

            }

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -28, sub-code 122, with a fixed first byte of 4 and then value, the Type-4 case of
     * sendByteShort.
     */
    public final void sendByteF(byte value) {
        PacketStream packet = null;
        try {
            packet = openPacketB((byte) 122);
            packet.getWriter().writeByte(4);
            packet.getWriter().writeByte(value);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 92 with i as a short followed by the string. sendShortStringByte uses the same opcode
     * and appends one more byte.
     */
    public final void sendShortStringB(short i, String s) {
        PacketStream packet = null;

        try {

            packet = new PacketStream((byte) 92);

            packet.getWriter().writeShort(i);
            packet.getWriter().writeUTF(s);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 92 with the short, the string and then value as a trailing byte; sendRequest routes
     * here.
     */
    public final void sendShortStringByte(short i, String n, byte value) {
        PacketStream packet = null;
        try {

            packet = new PacketStream((byte) 92);

            packet.getWriter().writeShort(i);
            packet.getWriter().writeUTF(n);
            packet.getWriter().writeByte(value);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    

    /**
     * Opcode 41 with i as a short; requestInfo routes here.
     */
    public final void sendShortM(int i) {
        PacketStream packet = null;
        try {

            packet = new PacketStream((byte) 41);

            packet.getWriter().writeShort(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 1 with x and y as shorts. While Player.isLocked() is true, nothing is built or sent
     * and lastX and lastY keep their previous values.
     */
    public final void sendShortPair(int x, int y) {

        if (Player.isLocked()) {
        	
            return;
        }
        try {
            PacketStream packet = new PacketStream((byte) 1);
            packet.getWriter().writeShort(x);
            packet.getWriter().writeShort(y);
            lastX = x;
            lastY = y;
            sender.queuePacket(packet);
            packet.closeStreams();
        } catch (Exception ex) {
        }
    }

    /**
     * Opcode 40 with i as a short, next to sendShortM's 41.
     */
    public final void sendShortN(int i) {
        PacketStream packet = null;
        try {
            packet = new PacketStream((byte) 40);

            packet.getWriter().writeShort(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 125 with a leading byte 1 and then the command as a short. sendShortAx uses the same
     * opcode with a leading 2, so that first byte is what tells the two requests apart.
     */
    public final void sendShortCommand(short command) {

        PacketStream packet = null;

        try {
            packet = new PacketStream((byte) 125);
            packet.getWriter().writeByte(1);
            packet.getWriter().writeShort(command);
            sender.queuePacket(packet);
        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Opcode 34 with i as a short.
     */
    public final void sendShortE(short i) {

        PacketStream packet = null;
        try {
            packet = new PacketStream((byte) 34);

            packet.getWriter().writeShort(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 118 with the string written before the short, the reverse of the parameter order.
     * sendThreeStrings uses the same opcode with three strings.
     */
    public final void sendShortString(short i, String s) {
        PacketStream packet = null;
        try {

            packet = new PacketStream((byte) 118);
            packet.getWriter().writeUTF(s);
            packet.getWriter().writeShort(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 119 with i passed to writeByte, so a single byte follows the opcode.
     */
    public final void sendShortF(short i) {
        PacketStream packet = null;
        try {

            packet = new PacketStream((byte) 119);

            packet.getWriter().writeByte(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 125 with a leading byte 2 and then i as a short; see sendShortCommand for the
     * leading-1 form.
     */
    public final void sendShortAx(int i) {
        PacketStream packet = null;

        try {

            packet = new PacketStream((byte) 125);
            packet.getWriter().writeByte(2);
            packet.getWriter().writeShort(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 113 with i as a short.
     */
    public final void sendShortAw(int i) {
        PacketStream packet = null;

        try {

            packet = new PacketStream((byte) 113);

            packet.getWriter().writeShort(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -30, sub-code -108, with i as a short followed by j as a byte.
     */
    public final void sendShortByte(int i, int j) {
        PacketStream packet = null;

        try {

            packet = openPacketC((byte) -108);
            
            packet.getWriter().writeShort(i);
            packet.getWriter().writeByte(j);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -28, sub-code -108, with i as a short; the same sub-code under group -30 belongs to
     * sendShortByte.
     */
    public final void sendShortG(int i) {
        PacketStream packet = null;
        try {

            packet = openPacketB((byte) -108);
            packet.getWriter().writeShort(i);

        	
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode -14 with i as a short; selectTarget routes here.
     */
    public final void sendShortW(int i) {

        PacketStream packet = null;
        for (int j = 0; j < World.entries.size(); j++) {
            World.entries.elementAt(j);

        }

        try {
            packet = new PacketStream((byte) -14);
            packet.getWriter().writeShort(i);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    
    /**
     * Opcode 123 with the seven strings in parameter order. closeStreams is called only on the
     * success path, because there is no finally.
     */
    public final void sendSevenStrings(String s, String s1, String s2, String s3, String s4, String s5, String s6) {
        try {
            PacketStream packet = new PacketStream((byte) 123);
            packet.getWriter().writeUTF(s);
            packet.getWriter().writeUTF(s1);
            packet.getWriter().writeUTF(s2);
            packet.getWriter().writeUTF(s3);
            packet.getWriter().writeUTF(s4);
            packet.getWriter().writeUTF(s5);
            packet.getWriter().writeUTF(s6);
            sender.queuePacket(packet);
            packet.closeStreams();

        } catch (Exception e) {
        }
    }

    /**
     * Opcode 47 with first and second, each written as a byte.
     */
    public final void sendThreeBytes(int first, int second, int i) {

        PacketStream packet = null;
        try {

            packet = new PacketStream((byte) 47);

            packet.getWriter().writeByte(first);

            packet.getWriter().writeByte(second);

            sender.queuePacket(packet);

        } catch (Exception e) {

        } finally {
            packet.closeStreams();
        }

    }

    
    /**
     * Opcode 118 with three strings in order. closeStreams runs only after a successful queue.
     */
    public final void sendThreeStrings(String s, String s1, String s2) {
        try {
            PacketStream packet = new PacketStream((byte) 118);
            packet.getWriter().writeUTF(s);
            packet.getWriter().writeUTF(s1);
            packet.getWriter().writeUTF(s2);
            sender.queuePacket(packet);
            packet.closeStreams();

        } catch (Exception e) {
        }

    }

    /**
     * Group -28, sub-code -88, with i, j and k, each written as a byte; requestMode sends i with
     * two zeros.
     */
    public final void sendTripleIntG(int i, int j, int k) {
        PacketStream packet = null;
        try {

            packet = openPacketB((byte) -88);
            packet.getWriter().writeByte(i);
            packet.getWriter().writeByte(j);
            packet.getWriter().writeByte(k);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 81 with i as an int.
     */
    public final void sendIntAa(int i) {

        PacketStream packet = null;
        try {
            packet = new PacketStream((byte) 81);

            packet.getWriter().writeInt(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Opcode 65 with i as an int.
     */
    public final void sendIntAb(int i) {
        PacketStream packet = null;
        try {
            packet = new PacketStream((byte) 65);
            packet.getWriter().writeInt(i);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Opcode 66 with i as an int.
     */
    public final void sendIntV(int i) {
        PacketStream packet = null;
        try {
            packet = new PacketStream((byte) 66);
            packet.getWriter().writeInt(i);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Opcode 43 with i as an int.
     */
    public final void sendIntY(int i) {
        PacketStream packet = null;
        try {

            packet = new PacketStream((byte) 43);

            packet.getWriter().writeInt(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -30, sub-code -105, with i as an int.
     */
    public final void sendIntP(int i) {

        PacketStream packet = null;
        try {
            packet = openPacketC((byte) -105);

            packet.getWriter().writeInt(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -30, sub-code -104, with i as an int.
     */
    public final void sendIntQ(int i) {

        PacketStream packet = null;
        try {
            packet = openPacketC((byte) -104);

            packet.getWriter().writeInt(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 44 with i as an int; requestJoin and sendPlayerRequest both route here and send
     * identical packets.
     */
    public final void sendIntR(int i) {

        PacketStream packet = null;
        try {

            packet = new PacketStream((byte) 44);

            packet.getWriter().writeInt(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

   
    /**
     * Opcode 99 with i as an int.
     */
    public final void sendIntS(int i) {
        PacketStream packet = null;
        try {

            packet = new PacketStream((byte) 99);

            packet.getWriter().writeInt(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }
    /**
     * Group -28, sub-code -90, with i as an int.
     */
    public final void sendIntAp(int i) {
        PacketStream packet = null;
        try {

            packet = openPacketB((byte) -90);

            packet.getWriter().writeInt(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -28, sub-code -89, with i as an int.
     */
    public final void sendIntAq(int i) {
        PacketStream packet = null;
        try {

            packet = openPacketB((byte) -89);

            packet.getWriter().writeInt(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -28, sub-code -115, with i as an int.
     */
    public final void sendIntAk(int i) {

        PacketStream packet = null;
        try {

            packet = openPacketB((byte) -115);

            packet.getWriter().writeInt(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -30, sub-code -62, with i as an int; sendIntAl, sendIntAm and sendIntAo use the
     * neighbouring sub-codes -63, -61 and -60 with the same layout.
     */
    public final void sendIntAn(int i) {

        PacketStream packet = null;
        try {
            packet = openPacketC((byte) -62);

            packet.getWriter().writeInt(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -30, sub-code -60, with i as an int.
     */
    public final void sendIntAo(int i) {

        PacketStream packet = null;
        try {
            packet = openPacketC((byte) -60);

            packet.getWriter().writeInt(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -30, sub-code -61, with i as an int.
     */
    public final void sendIntAm(int i) {

        PacketStream packet = null;
        try {

            packet = openPacketC((byte) -61);

            packet.getWriter().writeInt(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -30, sub-code -63, with i as an int.
     */
    public final void sendIntAl(int i) {

        PacketStream packet = null;
        try {

            packet = openPacketC((byte) -63);

            packet.getWriter().writeInt(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -28, sub-code -102, with i as an int.
     */
    public final void sendIntAs(int i) {

        PacketStream packet = null;
        try {

            packet = openPacketB((byte) -102);

            packet.getWriter().writeInt(i);

            sender.queuePacket(packet);

        } catch (Exception e) {

        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -28, sub-code -105, with i as an int.
     */
    public final void sendIntAr(int i) {

        PacketStream packet = null;
        try {

            packet = openPacketB((byte) -105);

            packet.getWriter().writeInt(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 105 with i as an int.
     */
    public final void sendIntAv(int i) {
        PacketStream packet = null;
        try {

            packet = new PacketStream((byte) 105);

            packet.getWriter().writeInt(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 117 with a constant zero byte followed by i, which is written as a byte despite the
     * method's name.
     */
    public final void sendIntAy(int i) {

        try {

            PacketStream packet = new PacketStream((byte) 117);

            packet.getWriter().writeByte(0);
            packet.getWriter().writeByte(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        }

    }

    /**
     * Group -28, sub-code -103, with i as an int.
     */
    public final void sendIntAt(int i) {

        PacketStream packet = null;
        try {

            packet = openPacketB((byte) -103);

            packet.getWriter().writeInt(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 104 with i as an int.
     */
    public final void sendIntAu(int i) {

        PacketStream packet = null;
        try {

            packet = new PacketStream((byte) 104);

            packet.getWriter().writeInt(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -30, sub-code -79, with i as an int.
     */
    public final void sendIntAd(int i) {

        PacketStream packet = null;
        try {

            packet = openPacketC((byte) -79);

            packet.getWriter().writeInt(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -28, sub-code -104, with i and then j, each as an int.
     */
    public final void sendIntPairT(int i, int j) {

        PacketStream packet = null;
        try {

            packet = openPacketB((byte) -104);

            packet.getWriter().writeInt(i);

            packet.getWriter().writeInt(j);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -30, sub-code -67, with the string, the length of data as an int, the raw data bytes,
     * and one suffix byte. The length prefix is what lets a reader find where data ends and the
     * suffix begins: data {1, 2, 3} with suffix 9 appends int 3, then bytes 1, 2, 3, then 9. A
     * null data throws inside the try, so nothing is queued.
     */
    public final void sendBytesPayload(String s, byte data[], byte suffix) {

        PacketStream packet = null;
        try {

            packet = openPacketC((byte) -67);

            packet.getWriter().writeUTF(s);
            packet.getWriter().writeInt(data.length);
            packet.getWriter().write(data);
            packet.getWriter().write(suffix);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 94 with i as an int followed by j as a byte.
     */
    public final void sendIntByte(int i, int j) {

        PacketStream packet = null;
        try {

            packet = new PacketStream((byte) 94);

            packet.getWriter().writeInt(i);

            packet.getWriter().writeByte(j);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -30, sub-code -70, with one byte.
     */
    public final void sendByteAj(int i) {

        PacketStream packet = null;
        try {

            packet = openPacketC((byte) -70);

            packet.getWriter().writeByte(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 68 with i as an int.
     */
    public final void sendIntAc(int i) {

        PacketStream packet = null;
        try {

            packet = new PacketStream((byte) 68);

            packet.getWriter().writeInt(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 106 with i as an int.
     */
    public final void sendTargetInt(int i) {

        PacketStream packet = null;
        try {

            packet = new PacketStream((byte) 106);

            packet.getWriter().writeInt(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 107 with one byte.
     */
    public final void sendByteU(int i) {
        PacketStream packet = null;
        try {
            packet = new PacketStream((byte) 107);
            packet.getWriter().writeByte(i);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Opcode -12 with one byte; storeItem routes here.
     */
    public final void sendByteX(int i) {

        PacketStream packet = null;
        try {

            packet = new PacketStream((byte) -12);

            packet.getWriter().writeByte(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 100 with one byte.
     */
    public final void sendByteAi(int i) {

        PacketStream packet = null;
        try {

            packet = new PacketStream((byte) 100);

            packet.getWriter().writeByte(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -30, sub-code -86, with one byte; sendByteAg and sendByteAf share this layout with -87
     * and -93.
     */
    public final void sendByteAh(int i) {

        PacketStream packet = null;
        try {

            packet = openPacketC((byte) -86);

            packet.getWriter().writeByte(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -30, sub-code -87, with one byte.
     */
    public final void sendByteAg(int i) {

        PacketStream packet = null;
        try {

            packet = openPacketC((byte) -87);

            packet.getWriter().writeByte(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -30, sub-code -93, with one byte.
     */
    public final void sendByteAf(int i) {

        PacketStream packet = null;
        try {

            packet = openPacketC((byte) -93);

            packet.getWriter().writeByte(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -28, sub-code -109, with one byte.
     */
    public final void sendByteAe(int i) {

        PacketStream packet = null;

        try {

            packet = openPacketB((byte) -109);
            packet.getWriter().writeByte(i);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -28, sub-code -97, with the int j written before the string s, the reverse of the
     * parameter order.
     */
    public final void sendStringInt(String s, int j) {

        PacketStream packet = null;

        try {

            packet = openPacketB((byte) -97);

            packet.getWriter().writeInt(j);
            packet.getWriter().writeUTF(s);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 93 with the string followed by a constant zero byte.
     */
    public final void sendStringByteC(String s, int k) {
        PacketStream packet = null;

        try {

            packet = new PacketStream((byte) 93);

            packet.getWriter().writeUTF(s);

            packet.getWriter().writeByte(0);

            sender.queuePacket(packet);

        } catch (Exception e) {

        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -28, sub-code -94, with the string followed by j as a byte.
     */
    public final void sendStringByteE(String s, int j) {

        PacketStream packet = null;
        try {

            packet = openPacketB((byte) -94);

            packet.getWriter().writeUTF(s);

            packet.getWriter().writeByte(j);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -28, sub-code -78, with one string; the overload taking a byte type uses opcode 121
     * instead.
     */
    public final void sendStringA(String s) {

        PacketStream packet = null;
        try {

            packet = openPacketB((byte) -78);

            packet.getWriter().writeUTF(s);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 59 with one string.
     */
    public final void sendStringB(String str) {

        PacketStream packet = null;
        try {
            packet = new PacketStream((byte) 59);

            packet.getWriter().writeUTF(str);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 79 with one string.
     */
    public final void sendStringC(String s) {

        PacketStream packet = null;
        try {

            packet = new PacketStream((byte) 79);

            packet.getWriter().writeUTF(s);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 23 with one string.
     */
    public final void sendStringE(String point) {
        PacketStream packet = null;
        try {
            packet = new PacketStream((byte) 23);

            packet.getWriter().writeUTF(point);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode -20 with one string; sendCommand routes here.
     */
    public final void sendStringG(String s) {
        PacketStream packet = null;
        try {
            packet = new PacketStream((byte) -20);

            packet.getWriter().writeUTF(s);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode -21 with one string. sendStringsByte uses the same opcode with a joined string and a
     * trailing byte.
     */
    public final void sendStringH(String s) {

        PacketStream packet = null;
        try {

            packet = new PacketStream((byte) -21);

            packet.getWriter().writeUTF(s);
            sender.queuePacket(packet);

        } catch (Exception e) {

        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -30, sub-code -83, with one string.
     */
    public final void sendStringD(String s) {

        PacketStream packet = null;
        try {

            packet = openPacketC((byte) -83);
            packet.getWriter().writeUTF(s);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 24 with one string.
     */
    public final void sendStringF(String s) {
        PacketStream packet = null;
        try {
            packet = new PacketStream((byte) 24);
            packet.getWriter().writeUTF(s);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode -19 with one string; opcodes -19 through -23 all carry strings.
     */
    public final void sendStringI(String s) {

        PacketStream packet = null;
        try {

            packet = new PacketStream((byte) -19);

            packet.getWriter().writeUTF(s);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {

            packet.closeStreams();
        }

    }

    /**
     * Group -30, sub-code -65, with one string.
     */
    public final void sendStringJ(String s) {

        PacketStream packet = null;
        try {

            packet = openPacketC((byte) -65);
            packet.getWriter().writeUTF(s);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -28, sub-code -95, with one string.
     */
    public final void sendStringK(String s) {
        PacketStream packet = null;
        try {

            packet = openPacketB((byte) -95);

            packet.getWriter().writeUTF(s);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -28, sub-code -93, with one string.
     */
    public final void sendStringL(String str) {

        PacketStream packet = null;
        try {

            packet = openPacketB((byte) -93);
            packet.getWriter().writeUTF(str);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -28, sub-code -87, with one string.
     */
    public final void sendStringMa(String s) {

        PacketStream packet = null;
        try {

            packet = openPacketB((byte) -87);

            packet.getWriter().writeUTF(s);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -28, sub-code -70, with one string.
     */
    public final void sendStringN(String s) {
        PacketStream packet = null;
        try {

            packet = openPacketB((byte) -70);

            packet.getWriter().writeUTF(s);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -28, sub-code -61, with World.selectedId as a byte ahead of the string, matching the
     * selection-first layout of sendRequestM and sendRequestN.
     */
    public final void sendStringO(String s) {

        PacketStream packet = null;
        try {
            packet = openPacketB((byte) -61);
            packet.getWriter().writeByte(World.selectedId);

        	
            packet.getWriter().writeUTF(s);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode -22 with two strings in order; sendChat routes here.
     */
    public final void sendStringPairI(String s, String s1) {
        PacketStream packet = null;
        try {

            packet = new PacketStream((byte) -22);

            packet.getWriter().writeUTF(s);
            packet.getWriter().writeUTF(s1);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Group -29, sub-code -122, with one string; closeStreams runs only after a successful queue.
     */
    public final void sendStringX(String s) {
        try {

            PacketStream packet = openPacketA((byte) -122);
            packet.getWriter().writeUTF(s);
            sender.queuePacket(packet);
            packet.closeStreams();

        } catch (IOException e) {
        }
    }

    /**
     * Opcode 121 with the type byte and then the string.
     */
    public final void sendStringA(byte type, String s) {
        PacketStream packet = null;
        try {
            packet = new PacketStream((byte) 121);

            packet.getWriter().writeByte(type);
            packet.getWriter().writeUTF(s);
            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    /**
     * Builds group -28 by hand and writes sub-code -126 itself, the same layout that openPacketB
     * with -126 would give. queuePacket sits after the try, so the packet is queued even if a
     * write failed part way.
     */
    public final void sendStringY(String s) {

        PacketStream packet = new PacketStream((byte) -28);
        try {

            packet.getWriter().writeByte(-126);
            packet.getWriter().writeUTF(s);

        } catch (Exception e) {
        }
        sender.queuePacket(packet);

    }

    /**
     * Joins s and s1 with one space, so "ab" and "cd" become "ab cd", then sends the result under
     * opcode -21 followed by value. The join runs before the try, and Java string concatenation
     * turns a null part into the text "null" instead of failing.
     */
    public final void sendStringsByte(String s, String s1, byte value) {

        PacketStream packet = null;
        String s2 = s + " " + s1;
        try {
            packet = new PacketStream((byte) -21);

            packet.getWriter().writeUTF(s2);

            packet.getWriter().writeByte(value);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode -23 with one string.
     */
    public final void sendStringZ(String str) {

        PacketStream packet = null;
        try {

            packet = new PacketStream((byte) -23);

            packet.getWriter().writeUTF(str);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 25 with the list size as a byte, then each element's id as an int. Every element is
     * cast to Player, so any other element type throws inside the try and nothing is queued.
     */
    public final void sendItemIds(SyncVector players) {
        PacketStream packet = null;

        try {

            packet = new PacketStream((byte) 25);
            packet.getWriter().writeByte(players.size());
            for (int i = 0; i < players.size(); i++) {
                Player p = (Player) players.elementAt(i);
                packet.getWriter().writeInt(p.id);

            }

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Picks the opcode from which lists are non-empty and from i. When both lists have entries,
     * i=1 gives opcode 4 and i=2 gives opcode 73; when only buildings have entries the opcode is
     * 60, and when only players do it is 61.
     */
    public final void sendItemsAndUnits(SyncVector buildingList, SyncVector playerList, int i) {

        PacketStream packet = null;
        try {

            // i equal to 0 sends nothing: packet stays null and the final check skips queueing.
            if (i == 0) {

            } else if (buildingList.size() > 0 && playerList.size() > 0) {

                // For an i other than 1 or 2, no packet is created here; the first write then
                // throws on null, the catch swallows it and nothing is queued.
                if (i == 1) {
                    packet = new PacketStream((byte) 4);
                } else if (i == 2) {
                    packet = new PacketStream((byte) 73);

                }

                // Buildings get a count prefix but players do not, so the player ids fill the rest
                // of the packet. Buildings with indices 3 and 5 plus players [id 42, null] give
                // byte 2, byte 3, byte 5, int 42, int -1.
                packet.getWriter().writeByte(buildingList.size());
                for (int index = 0; index < buildingList.size(); index++) {
                    Actor building = (Actor) buildingList.elementAt(index);
                    packet.getWriter().writeByte(building.index);

                }

                for (int index1 = 0; index1 < playerList.size(); index1++) {
                    Player player = (Player) playerList.elementAt(index1);
                    if (player != null) {
                        packet.getWriter().writeInt(player.id);

                    } else {

                        packet.getWriter().writeInt(-1);

                    }

                }

            } else if (buildingList.size() > 0) {
                // Buildings only: opcode 60 with each building index as a byte and no count.
                packet = new PacketStream((byte) 60);

                for (int j = 0; j < buildingList.size(); j++) {

                    Actor building = (Actor) buildingList.elementAt(j);
                    packet.getWriter().writeByte(building.index);

                }

            } else if (playerList.size() > 0) {

                // Players only: opcode 61 with each id as an int and no count; this branch has no
                // null check, unlike the combined branch.
                packet = new PacketStream((byte) 61);

                for (int k = 0; k < playerList.size(); k++) {
                    Player player = (Player) playerList.elementAt(k);
                    packet.getWriter().writeInt(player.id);

                }

            }

            // packet stays null when both lists are empty or i is 0, and in that case nothing is
            // queued.
            if (packet != null) {

                sender.queuePacket(packet);

            }

        } catch (Exception e) {
        }

    }

    /**
     * Group -28, sub-code -99, with two strings in order.
     */
    public final void sendNamePair(String s, String s1) {
        PacketStream packet = null;
        try {

            packet = openPacketB((byte) -99);

            packet.getWriter().writeUTF(s);
            packet.getWriter().writeUTF(s1);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Request with no arguments: group -28, sub-code -122; sendStringX uses -122 under group -29.
     */
    public final void sendRankingRequest() {
        PacketStream packet = null;
        try {
            packet = openPacketB((byte) -122);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Request with no arguments: group -28, sub-code -112.
     */
    public final void sendHistoryRequest() {
        PacketStream packet = null;
        try {
            packet = openPacketB((byte) -112);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Request with no arguments: group -28, sub-code -91.
     */
    public final void sendMapRequest() {
        PacketStream packet = null;
        try {
            packet = openPacketB((byte) -91);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Sends the bare opcode -17 with no try, so any exception from building, queueing or closing
     * reaches the caller.
     */
    public final void sendPingA() {

        PacketStream packet = new PacketStream((byte) -17);

        sender.queuePacket(packet);
        packet.closeStreams();

    }

    /**
     * Sends the bare opcode -10 with an empty payload.
     */
    public final void sendPingB() {

        PacketStream packet = null;
        try {
            packet = new PacketStream((byte) -10);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Opcode 80 with i as an int.
     */
    public final void sendIntZ(int i) {

        PacketStream packet = null;
        try {

            packet = new PacketStream((byte) 80);

            packet.getWriter().writeInt(i);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Request with no arguments: group -30, sub-code -88.
     */
    public final void sendInventoryRequest() {
        PacketStream packet = null;
        try {
            packet = openPacketC((byte) -88);

            sender.queuePacket(packet);

        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }

    }

    /**
     * Builds group -28 by hand with sub-code -125, then the string and two bytes. As in
     * sendStringY, it is queued after the try, even if a write failed.
     */
    public final void sendStringByteByte(String str, int stringCode, int playerId) {

        PacketStream packet = new PacketStream((byte) -28);
        try {

            packet.getWriter().writeByte(-125);
            packet.getWriter().writeUTF(str);
            packet.getWriter().writeByte(stringCode);
            packet.getWriter().writeByte(playerId);

        } catch (Exception e) {
        }

        sender.queuePacket(packet);

    }

    // Names the AutoPlayer code uses for the requests above.
    public final void buyItem(int i, int j, int k) {
        // Goes through sendByteTriple, so it dismisses the dialog and appends k as a short only
        // when k is above 1.
        sendByteTriple(i, j, k);
    }

    public final void storeItem(int i) {
        // Sends opcode -12 with i as one byte.
        sendByteX(i);
    }

    public final void selectItem(int i) {
        // Same packet as useSlot, including the category-24 refresh after sending.
        sendByteL(i);
    }

    public final void useSlot(int i) {
        // Same packet as selectItem: opcode 11 through sendByteL.
        sendByteL(i);
    }

    public final void upgrade(Task piece, Task[] pieces, boolean flag) {
        // Sends opcode 21 with the flag, the piece and the non-null pieces.
        sendUnitSelectionFlag(piece, pieces, flag);
    }

    public final void sendTargets(SyncVector buildingList, SyncVector playerList, int i) {
        // Sends opcode 4, 73, 60 or 61, or nothing, depending on the lists and on i.
        sendItemsAndUnits(buildingList, playerList, i);
    }

    public final void requestMap(int i, Task[] pieces) {
        // Sends opcode 45 with i, a count and the non-null gains.
        sendUnitSelection(i, pieces);
    }

    public final void confirmMapRequest() {
        // Sends the bare opcode 46.
        sendRequestO();
    }

    public final void sendAction(byte type, int i, int j, int k) {
        // Sends opcode 29 with type and three bytes.
        sendByteIntTriple(type, i, j, k);
    }

    public final void requestInfo(int i) {
        // Sends opcode 41 with i as a short.
        sendShortM(i);
    }

    public final void sendMergeRequest(byte type, Task source, Task target, Task[] pieces) {
        // Sends opcode 124 in the layout chosen by type.
        sendUnitOrders(type, source, target, pieces);
    }

    public final void sendRequest(short i, String s, byte value) {
        // Sends opcode 92 with the short, the string and a trailing byte.
        sendShortStringByte(i, s, value);
    }

    public final void useItem(int first, int i) {
        // Sends opcode 12 with two bytes.
        sendByteR(first, i);
    }

    public final void sendCommand(String s) {
        // Sends opcode -20 with the string.
        sendStringG(s);
    }

    public final void sendChat(String s, String s1) {
        // Sends opcode -22 with both strings.
        sendStringPairI(s, s1);
    }

    public final void mergeItems(Task[] piece) {
        // Sends opcode 110 built from the type 10/11 and 455/456 pieces.
        sendUnitList(piece);
    }

    public final void sendOpenInput(int i) {
        // Sends group -30, sub-code -103, with one byte.
        sendByteO(i);
    }

    // The one-byte item-slot request (opcode 15): choosing or taking off the item in a slot.
    public final void selectUpgradeItem(int i) {
        // Produces the same packet as sendCommandByte and unequip.
        sendByteH(i);
    }

    public final void sendCommandByte(int i) {
        // Sends opcode 15, the same packet as selectUpgradeItem and unequip.
        sendByteH(i);
    }

    // Asks for mode i through the panel request, as World.issueCommand sends it.
    public final void requestMode(int i) {
        // The two trailing bytes of the -28/-88 packet are always zero on this path.
        sendTripleIntG(i, 0, 0);
    }

    public final void unequip(int i) {
        // Sends opcode 15, the same packet as selectUpgradeItem and sendCommandByte.
        sendByteH(i);
    }

    // The trade request to a player (opcode 44, before the offer 45 and the confirmation 46).
    public final void requestJoin(int i) {
        // Sends opcode 44, the same packet as sendPlayerRequest.
        sendIntR(i);
    }

    public final void sendPlayerRequest(int i) {
        // Sends opcode 44, the same packet as requestJoin.
        sendIntR(i);
    }

    public final void cancelMapRequest() {
        // Sends the bare opcode 56.
        sendRequestM2();
    }

    public final void selectTarget(int i) {
        // Sends opcode -14 with i as a short.
        sendShortW(i);
    }

    /**
     * Stores the name and password in the public statics before anything is sent, so they keep
     * these values even if sending fails. It then queues the client-info packet, and after it the
     * login packet: group -29, sub-code -127, with name, password, one-time code, two empty
     * strings, the session id and the paused byte. Both packets go through the same link in that
     * order.
     */
    public final void sendLogin(String usr, String pwd, String otp) {
        loginName = usr;
        loginPassword = pwd;

        getInstance().sendClientInfo();
        try {

            PacketStream packet = openPacketA((byte) -127);

            packet.getWriter().writeUTF(usr);
            packet.getWriter().writeUTF(pwd);
            packet.getWriter().writeUTF(otp);
            packet.getWriter().writeUTF("");
            packet.getWriter().writeUTF("");
            packet.getWriter().writeUTF(MainMenuScreen3.sessionId);
            packet.getWriter().writeByte(GameMidlet.paused);
            sender.queuePacket(packet);
            packet.closeStreams();

        } catch (IOException e) {
        }

    }

    

    static {
    	// Runs once when the class is initialized, so the tag and property fields are filled
    	// before any method can read them.
    	initStrings();
    	
    }
    
  
    /**
     * Fills every static string field through decodeString. packetTagB is the one field whose
     * input array is filled entry by entry; the others are given literal arrays.
     */
    private static void initStrings() {
        packetTagA = decodeString(new byte[]{});
        // Twenty entries: decodeString reads the first 18 as encoded text and the last two as the
        // checksum.
        byte[] encoded = new byte[20];
        encoded[0] = (byte) 2;
        encoded[1] = (byte) 73;
        encoded[2] = (byte) 70;
        encoded[3] = (byte) -113;
        encoded[4] = (byte) -109;
        encoded[5] = (byte) -104;
        encoded[6] = (byte) -36;
        encoded[7] = (byte) 122;
        encoded[8] = (byte) -58;
        encoded[10] = (byte) 7;
        encoded[11] = (byte) 63;
        encoded[12] = (byte) -128;
        encoded[13] = (byte) -88;
        encoded[14] = (byte) 93;
        encoded[15] = (byte) -19;
        encoded[16] = (byte) -41;
        encoded[17] = (byte) -92;
        encoded[18] = (byte) 53;
        encoded[19] = (byte) -103;
        packetTagB = decodeString(encoded);
        packetTagC = decodeString(new byte[]{});
        propertyKey = decodeString(new byte[]{});
        
        propertyFallback = decodeString(new byte[]{});
        
        rmsKey = decodeString(new byte[]{});
    }

    // the last two bytes hold a checksum of the decoded text
    private static String decodeString(byte[] encoded) {
        // Every index into key is masked with & 15, so the loop below only reads positions 0 to 15
        // of it.
        byte[] key = new byte[]{};
        // Needs room for the two checksum bytes and a non-empty key; otherwise the empty string is
        // returned before any decoding.
        if (encoded.length < 2 || key.length == 0) return "";
        // The output is the input minus its two trailing checksum bytes, so 20 encoded bytes give
        // 18 decoded ones.
        byte[] decoded = new byte[(encoded.length - 2)];
        int i = 0;
        while (i < decoded.length) {
            // Each byte is XORed with (i*13)&255 and with key[(i*7+3)&15]; then key[i&15] is
            // subtracted and the result is kept to 0..255. For i=2, the position mask is 26, the
            // XOR key index is 17&15=1 and the subtracted key index is 2.
            decoded[i] = (byte) ((((((i * 13) & 255) ^ (encoded[i] & 255)) ^ (key[((i * 7) + 3) & 15] & 255)) - (key[i & 15] & 255)) & 255);
            i++;
        }
        int i2 = 0;
        i = 0;
        while (i < decoded.length) {
            // Rolling hash: multiply by 31, add the unsigned byte and keep the low 16 bits.
            // Decoded bytes 65 then 66 give 65, then 65*31+66=2081.
            i2 = ((i2 * 31) + (decoded[i] & 255)) & 65535;
            i++;
        }
        // The stored checksum is big-endian in the last two input bytes: for 2081 those bytes
        // would be 8 and 33, since 8*256+33=2081. Any mismatch returns the empty string instead of
        // wrongly decoded text.
        if (((encoded[decoded.length] & 255) << 8) + (encoded[decoded.length + 1] & 255) != i2) {
            return "";
        }
        try {
            // The decoded bytes are read as UTF-8; if the runtime does not support that charset,
            // the catch returns the empty string, so this method never returns null.
            return new String(decoded, 0, decoded.length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
