/*
 * Represents a chat or notice entry with an icon chosen from a type code and some text. It also
 * holds either a quantity/value pair or the id of an owning player. The owner form links the
 * owning Player at construction: the local player directly, anyone else through World.findPlayer.
 * The static helpers walk World.chatEntries to re-resolve or drop those links as other players
 * come and go.
 */
package app.game;

public final class ChatEntry {
    public String text;
    public Player target;
    public int quantity;
    public int ownerId;
    public short iconId;
    public int value;
    public boolean flagged;

    public ChatEntry(byte type, int quantity, String text, int value) {
        super();
        // Types 0 to 6 each map to a fixed icon id; any other type leaves iconId at its default of
        // 0.
        switch(type) {
            case 0: {
                this.iconId = ((short)647);
                break;
            }
            case 1: {
                this.iconId = ((short)1182);
                break;
            }
            case 2: {
                this.iconId = 1181;
                break;
            }
            case 3: {
                this.iconId = 643;
                break;
            }
            case 4: {
                this.iconId = 645;
                break;
            }
            case 5: {
                this.iconId = 676;
                break;
            }
            case 6: {
                this.iconId = ((short)1119);
                break;
            }
        }

        this.text = text;
        this.quantity = quantity;
        this.value = value;
    }

    public ChatEntry(int ownerId, byte type, String text, boolean flagged) {
        super();
        this.ownerId = ownerId;
        this.flagged = flagged;
        switch(type) {
            case 0: {
                this.iconId = ((short)647);
                break;
            }
            case 1: {
                this.iconId = ((short)1182);
                break;
            }
            case 2: {
                this.iconId = 1181;
                break;
            }
            case 3: {
                this.iconId = 643;
                break;
            }
            case 4: {
                this.iconId = 645;
                break;
            }
            case 5: {
                this.iconId = 676;
                break;
            }
            case 6: {
                this.iconId = ((short)1119);
                break;
            }
        }

        this.text = text;
        // The local player is matched by id and linked without a world lookup; every other owner
        // goes through World.findPlayer.
        if(ownerId == Player.getInstance().playerId) {
            this.target = Player.getInstance();
            return;
        }

        this.target = World.findPlayer(ownerId);
    }

    /**
     * Re-resolves target for each entry not owned by the local player, so a link made before that
     * player was known can be picked up later; the local player's own entries keep their link.
     */
    public static void refreshTargets() {
        int i;
        for(i = 0; i < World.chatEntries.size(); ++i) {
            ChatEntry entry = (ChatEntry)World.chatEntries.elementAt(i);
            if(entry.ownerId != Player.getInstance().playerId) {
                entry.target = World.findPlayer(entry.ownerId);
            }
        }
    }

    /**
     * Clears target only on the first entry with this owner id and then stops, so any later
     * entries from the same owner keep their link.
     */
    public static void releaseTarget(int ownerId) {
        int i;
        for(i = 0; i < World.chatEntries.size(); ++i) {
            ChatEntry entry = (ChatEntry)World.chatEntries.elementAt(i);
            if(entry.ownerId == ownerId) {
                entry.target = null;
                return;
            }
        }
    }
}
