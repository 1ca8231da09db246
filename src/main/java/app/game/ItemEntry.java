package app.game;

/** One chosen inventory entry of a hand-in or offer dialog; NetClient sends its bag slot. */
public final class ItemEntry {
    /**
     * Sent as one signed byte; NetClient skips null entries, but a zero slot is still sent.
     */
    public byte slot;
}
