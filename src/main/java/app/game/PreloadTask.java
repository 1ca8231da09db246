/*
 * Runnable that sends the configured gain amount to the server repeatedly while the world scene is
 * active, spacing the sends by CommandMenu.timeoutMillis. It stops after config.qty sends, when
 * the scene changes, when AutoPlayer.countEmptySlots reports none left, or when interrupted.
 */
package app.game;

public class PreloadTask implements Runnable {
    private long lastTick;
    private Task config;

    PreloadTask(Task config) {
        super();
        this.config = config;
    }

    @Override
    public final void run() {
        try {
            int count = 0;
            do {
                if(!(GameScreen.currentScene instanceof World)) {
                    return;
                }

                // lastTick starts at 0, so the first pass sends at once. Later passes wait a full
                // interval after the previous sleep ended. The empty-slot check runs only after
                // each pass.
                if(System.currentTimeMillis() - this.lastTick >= CommandMenu.timeoutMillis) {
                    ServerRequests.getInstance().sendByteL(this.config.gainAmount);
                    Thread.sleep(CommandMenu.timeoutMillis);
                    this.lastTick = System.currentTimeMillis();
                    ++count;
                    if(count >= this.config.qty) {
                        return;
                    }
                }
            }
            while(AutoPlayer.countEmptySlots() > 0);
        }
        catch(InterruptedException e) {}
    }
}
