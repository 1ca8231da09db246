package app.game;

// The prompt shown when the server refuses a login: accept (2024) goes back to the login menu,
// retry (2042001) sends the refused login again. pending holds the prompt text.
public final class SessionScreen {
    public static SessionScreen instance = new SessionScreen();
    public static String pending;

    // Shows the pending prompt again, or the login menu when nothing is pending.
    public static void reopen() {
        if (pending != null) {
            GameScreen.showConfirm(pending, new MenuItem2(StringConstants.buttonOk, GameScreen.instance, 2024, null),
                    new MenuItem2(StringConstants.loginLabel, GameScreen.instance, 2042001, null));
        } else if (GameScreen.recordStore != null) {
            GameScreen.recordStore.showScene();
        }
    }

    public final void accept() {
        // Cleared first so a later reopen() shows the login menu, not this prompt.
        pending = null;
        GameScreen.activeDialog = null;
        // Drops an open link before going back to the login menu.
        if (ServerLink.getInstance().isConnected()) {
            ServerLink.getInstance().disconnect();
        }
        GameScreen.recordStore.showScene();
    }

    public final void retry() {
        pending = null;
        GameScreen.activeDialog = null;
        // The login is sent whether or not the link was up.
        if (!ServerLink.getInstance().isConnected()) {
            GameScreen.updateStatusLine(5);
        }
        ServerRequests.getInstance().sendLogin(ServerRequests.loginName, ServerRequests.loginPassword, RegisterScreen.titleText);
    }
}
