package app.game;

/** Marks the objects that SystemInfo2.reportEvent takes. */
public interface GameEvent {
}
