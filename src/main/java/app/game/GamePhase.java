package app.game;

/** The game's phase flags, as the server sends them, and the mode waiting to start. */
public final class GamePhase {
    /**
     * These are bit flags, so several can be set at once. For example, flags 5 is both phase A and
     * phase C.
     */
    private static final int PHASE_A = 1;
    private static final int PHASE_B = 2;
    private static final int PHASE_C = 4;

    public static int phase;
    public static int pendingMode;

    public static boolean isPhaseA(int flags) {
        return (flags & PHASE_A) != 0;
    }

    public static boolean isPhaseB(int flags) {
        return (flags & PHASE_B) != 0;
    }

    public static boolean isPhaseC(int flags) {
        return (flags & PHASE_C) != 0;
    }
}
