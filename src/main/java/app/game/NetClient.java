/*
 * Sends the requests that GameScreen's dialogs make, through one shared instance made on first
 * use. Almost every method passes its arguments unchanged to the ServerRequests call of the same
 * shape. The entry hand-in and offer build their own packet on the ServerLink session instead.
 * Nothing here waits for an answer; the server's reply arrives through the session's message
 * handling.
 */
package app.game;

// Requests behind GameScreen's in-game dialogs. Each one is written onto the ServerLink session
// the way ServerRequests writes requests; where ServerRequests holds a request of the same shape,
// it is handed on to it.
public final class NetClient {
    private static NetClient instance;

    /**
     * Taken from ServerLink once, when the single instance is built. It is only used by
     * writeEntries; the other requests go out through ServerRequests.
     */
    private ServerLink sender = ServerLink.getInstance();

    public static NetClient getInstance() {
        if (instance == null) {
            instance = new NetClient();
        }
        return instance;
    }

    // 1608/16081: name and password of the login dialog, joined, with the mode byte (-21).
    public final void submitLogin(String name, String password, byte mode) {
        ServerRequests.getInstance().sendStringsByte(name, password, mode);
    }

    // 1700: chat line with its code (92); a channel names the player it goes to, as World.sendChat sends it (-22).
    public final void sendMessage(short code, String text, String channel) {
        // No channel, null or empty, sends the plain chat request, the same call sendTo makes. A
        // named channel goes as a name and text pair instead, and the code is not sent.
        if (channel == null || channel.length() == 0) {
            ServerRequests.getInstance().sendShortStringB(code, text);
        } else {
            ServerRequests.getInstance().sendStringPairI(channel, text);
        }
    }

    // 88817/88820-88822: menu choice on the target (29).
    public final void sendCommand(byte type, int targetId, int index, int subIndex) {
        ServerRequests.getInstance().sendByteIntTriple(type, targetId, index, subIndex);
    }

    public final void setPage(int page) {
        ServerRequests.getInstance().sendIntS(page);
    }

    public final void selectEntry(int value) {
        ServerRequests.getInstance().sendIntAp(value);
    }

    public final void removeEntry(int value) {
        ServerRequests.getInstance().sendIntAq(value);
    }

    public final void sendName(String name) {
        ServerRequests.getInstance().sendStringK(name);
    }

    public final void useSlot(int slot) {
        ServerRequests.getInstance().sendIntAk(slot);
    }

    public final void requestList() {
        ServerRequests.getInstance().sendRankingRequest();
    }

    public final void inviteMember(int playerId) {
        ServerRequests.getInstance().sendIntAr(playerId);
    }

    // 88813: the chosen entries, one slot byte each (19).
    public final void submitItems(ItemEntry[] entries) {
        writeEntries((byte) 19, entries);
    }

    // 88814: the offered entries, one slot byte each (20).
    public final void submitOffer(ItemEntry[] entries) {
        writeEntries((byte) 20, entries);
    }

    /**
     * Dismisses the dialog first, so it closes even when building or sending the packet fails.
     * Each non-null entry adds its slot byte in array order, so {slot 3, null, slot 7} gives the
     * two bytes 3, 7. Any exception is dropped without a retry.
     */
    private void writeEntries(byte type, ItemEntry[] entries) {
        GameScreen.dialogScreen.dismiss();
        PacketStream packet = null;
        try {
            packet = new PacketStream(type);
            for (int i = 0; i < entries.length; i++) {
                if (entries[i] != null) {
                    packet.getWriter().writeByte(entries[i].slot);
                }
            }
            // The packet is queued on the session rather than written at once. closeStreams in the
            // finally then runs whether or not queuing succeeded.
            sender.queuePacket(packet);
        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    public final void submitPair(String first, String second) {
        ServerRequests.getInstance().sendNamePair(first, second);
    }

    public final void sendTo(short code, String text) {
        ServerRequests.getInstance().sendShortStringB(code, text);
    }

    /**
     * replyTo uses sendShortString, while sendTo uses sendShortStringB. Both take a short code and
     * a text but send different requests.
     */
    public final void replyTo(short code, String text) {
        ServerRequests.getInstance().sendShortString(code, text);
    }

    public final void acceptRequest(short code) {
        ServerRequests.getInstance().sendShortE(code);
    }

    public final void sendWithValue(String text, int value) {
        ServerRequests.getInstance().sendStringInt(text, value);
    }

    public final void confirmIndex(int index) {
        ServerRequests.getInstance().sendIntP(index);
    }

    public final void cancelIndex(int index) {
        ServerRequests.getInstance().sendIntQ(index);
    }

    public final void searchName(String name) {
        ServerRequests.getInstance().sendStringL(name);
    }

    public final void transferAmount(int amount) {
        ServerRequests.getInstance().sendIntAl(amount);
    }

    public final void sendAmount(int amount) {
        ServerRequests.getInstance().sendIntAm(amount);
    }

    /**
     * The index is passed to sendByteIntS, which takes a byte, so this sends the same request as
     * other byte and int pairs.
     */
    public final void setItemCount(int index, int count) {
        ServerRequests.getInstance().sendByteIntS(index, count);
    }

    public final void sendNumber(int number) {
        ServerRequests.getInstance().sendIntAn(number);
    }

    public final void linkNumbers(int first, int second) {
        ServerRequests.getInstance().sendIntPairT(first, second);
    }

    public final void markPlayer(int playerId) {
        ServerRequests.getInstance().sendIntAs(playerId);
    }

    public final void unmarkPlayer(int playerId) {
        ServerRequests.getInstance().sendIntAt(playerId);
    }

    public final void requestStatus() {
        ServerRequests.getInstance().sendStateRequest();
    }

    public final void sendNote(String text) {
        ServerRequests.getInstance().sendStringMa(text);
    }

    public final void verifyCode(int code) {
        ServerRequests.getInstance().sendIntAo(code);
    }

    /**
     * Like the other single-value forwarders below setPage, this adds no check of its own. The
     * range and meaning of the value rest with ServerRequests and the server.
     */
    public final void confirmId(int id) {
        ServerRequests.getInstance().sendIntZ(id);
    }
}
