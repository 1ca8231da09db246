/*
 * Gives a pending connection 20 seconds: if ServerConnection.instance is still marked connecting
 * after the sleep, it closes the socket, records the timeout in connectTimedOut, clears both state
 * flags and reports the loss to the listener.
 */
package unnamed;

final class ConnectWatchdog implements Runnable {
   @Override
   public final void run() {
      try {
         Thread.sleep(20000L);
      } catch (InterruptedException ignored) {
      }

      // still connecting after the wait: give up on the socket
      if (ServerConnection.instance.connecting) {
         try {
            ServerConnection.instance.socket.close();
         } catch (Exception ignored) {
         }

         ServerConnection.connectTimedOut = true;
         ServerConnection.instance.connecting = false;
         ServerConnection.instance.connected = false;
         ServerConnection.instance.listener.onConnectionLost();
      }
   }
}
