/*
 * A Runnable that resends one Message command through ServerRequests, pausing
 * CommandHandler.maxDelay milliseconds after each send.
 */
package unnamed;

public class RepeatTask implements Runnable  {
    private Message request;
    private long lastTick;
    
    RepeatTask(Message request) {
        this.request=request;
        
    }
    @Override
    public final void run() {
        try {
        int executed=0;
        // The loop continues while AutoPlayer reports empty slots. It stops once the scene is no
        // longer a GameState, after repeatCount sends, or when the thread is interrupted.
        do {
            if (!(GameView.currentScene instanceof GameState))
                    return;            
            // lastTick starts at 0, so the first send happens immediately.
            if ((System.currentTimeMillis() - lastTick) >= CommandHandler.maxDelay) {
                ServerRequests.getInstance().sendCommand(request.command);
                Thread.sleep(CommandHandler.maxDelay);
                lastTick = System.currentTimeMillis();
                executed++;
                if (executed >= request.repeatCount) {
                    return;
                }
                
            }
        } while (AutoPlayer.countEmptySlots() > 0);
        } catch (InterruptedException exception) {
                    
        }
        return;
    }
}
