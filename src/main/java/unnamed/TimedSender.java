/*
 * Runnable that keeps sending the owner message's slotF to the server until
 * CommandHandler.amountLimit sends are done, the scene is no longer a GameState, or AutoPlayer
 * reports no empty slots. All three conditions are checked again before every pass.
 */
package unnamed;

public class TimedSender implements Runnable {

    private Message owner;
    private int sentCount = 0;
    /**
     * Starts at 0, so the first pass sends at once.
     */
    private long lastTick;

    public TimedSender(Message msg) {
        owner = msg;
    }

    @Override
    public void run() {
        while (sentCount < CommandHandler.amountLimit
                && (GameView.currentScene instanceof GameState)
                && AutoPlayer.countEmptySlots() > 0) {
            if (System.currentTimeMillis() - lastTick >= CommandHandler.maxDelay) {
                ServerRequests.getInstance().sendByteL(
                        owner.slotF);
                sentCount++;
                // After the sleep the clock is sampled again, so the next send waits a further
                // maxDelay on top of the sleep.
                SessionManager.sleepMillis(CommandHandler.maxDelay);
                lastTick = System.currentTimeMillis();
            }
        }
    }
}
