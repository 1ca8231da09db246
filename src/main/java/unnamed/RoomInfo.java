/*
 * Holds one room's listing data as given to the constructor and stamps createdAt with the time of
 * construction.
 */
package unnamed;

public final class RoomInfo {
    public short y;
    public short x;
    public long createdAt;
    public int maxPlayers;
    public String name;
    public SyncVector occupants;
    public int status;
    public int flags;
    public String roomType = "";
    public byte reward;

    public RoomInfo(String roomType, byte reward, short x, short y, int id, String name, SyncVector occupants, int status, int maxPlayers) {
        // Defaults are set first and then overwritten by the arguments; the id argument ends up in
        // flags.
        this.flags = -1;
        this.maxPlayers = -1;
        this.name = "";
        this.occupants = new SyncVector();
        this.status = -1;
        this.roomType = roomType;
        this.x = x;
        this.y = y;
        this.flags = id;
        this.name = name;
        this.occupants = occupants;
        this.status = status;
        this.maxPlayers = maxPlayers;
        this.createdAt = System.currentTimeMillis();
        this.reward = reward;
    }
}
