package app.game;

/** Allocated once while AutoPlayer's settings are set up; it has no members of its own. */
final class StartupHook {
}
