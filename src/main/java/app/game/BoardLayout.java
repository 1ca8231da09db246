package app.game;

/**
 * Upgrade levels and material ids the server gives for the current game. DefaultConfig is this
 * class. The server's messages fill the fields.
 */
public final class BoardLayout {
    private static BoardLayout instance;

    public int sizeTiny;
    public int sizeSmall;
    public int sizeMedium;
    public int sizeLarge;
    public int speedLow;
    public int speedHigh;
    public int cooldown;
    public int maxHp;
    public int maxMp;

    public static BoardLayout getInstance() {
        if (instance == null) {
            instance = new BoardLayout();
        }
        return instance;
    }
}
