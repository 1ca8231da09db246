/*
 * Sends the owner's gainAmount while in a World, with free slots, below CommandMenu.retryCount
 * sends.
 */
package app.game;

public class PeriodicSender implements Runnable {
   private Task owner;
   private int count = 0;
   private long lastTime;

   public PeriodicSender(Task owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      while(this.count < CommandMenu.retryCount && GameScreen.currentScene instanceof World && AutoPlayer.countEmptySlots() > 0) {
         // lastTime starts at 0, so the first send is immediate; the sleep plus a fresh timestamp
         // leave about two timeouts between sends.
         if (System.currentTimeMillis() - this.lastTime >= CommandMenu.timeoutMillis) {
            ServerRequests.getInstance().sendByteL(this.owner.gainAmount);
            ++this.count;
            StateManager.sleepMillis(CommandMenu.timeoutMillis);
            this.lastTime = System.currentTimeMillis();
         }
      }

   }
}
