package app.game;

/**
 * 空类。
 */
public final class Placeholder {
}
