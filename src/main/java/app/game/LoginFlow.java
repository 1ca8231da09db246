package app.game;

// Starts the login screens from the launch dialog (action 2042002): the same path as a granted licence,
// which reads the server list from the token and shows the login menu, or shows the licence error.
public final class LoginFlow {
    private static LoginFlow instance;

    /**
     * Lazily created and unsynchronized; it holds no state, so start only delegates.
     */
    public static LoginFlow getInstance() {
        if (instance == null) {
            instance = new LoginFlow();
        }
        return instance;
    }

    public final void start() {
        Bootstrap.startGame();
    }
}
