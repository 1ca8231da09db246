/*
 * Repeats command 30 and signal 24 up to count times, sleeping AutoPlayer.timeoutMs after each
 * round, and stops early at AutoPlayer.repeatLimit rounds.
 */
package app.game2;

public class TimedActionRunner implements Runnable {
    private int count;

    public TimedActionRunner(int times) {
        this.count = times;
    }

    @Override
    public void run() {
        for (int i = 0; i < this.count; i++) {
            GameState.sendCommand(30, 0, 0);
            // The command counter is reset right after each command.
            GameState.commandCounter = 0;
            MessageSender.getInstance().sendSignal24();
            try {
                Thread.sleep(AutoPlayer.timeoutMs);
            } catch (InterruptedException e) {
            }
            // Example: count 10 and repeatLimit 3 stop after three rounds; a repeatLimit of 1 or
            // less allows a single round.
            if (i + 1 >= AutoPlayer.repeatLimit) {
                return;
            }
        }
    }
}
