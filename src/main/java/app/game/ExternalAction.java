package app.game;

// Opens the link the licence server handed over (Bootstrap.pendingUrl) outside the game, on its own thread.
public final class ExternalAction implements Runnable {
    public final void execute() {
        new Thread(this).start();
    }

    @Override
    public final void run() {
        // Read on the new thread when it starts; a null or empty link opens nothing.
        String url = Bootstrap.pendingUrl;
        if (url != null && url.length() > 0) {
            GameMidlet.openUrl(url);
        }
    }
}
