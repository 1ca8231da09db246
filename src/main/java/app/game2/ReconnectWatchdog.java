/*
 * Sleeps 20 seconds, then, if the shared connection is still marked closing, closes its socket,
 * sets encryptionEnabled, clears closing and connected, and calls the handler's onDisconnect. An
 * interrupt only shortens the wait.
 */
package app.game2;

final class ReconnectWatchdog implements Runnable {

    ReconnectWatchdog() {
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(20000L);
        } catch (InterruptedException e) {}

        if (ServerConnection.instance.closing) {
            try {
                ServerConnection.instance.socket.close();
            } catch (Exception e) {}

            ServerConnection.encryptionEnabled = true;
            ServerConnection.instance.closing = false;
            ServerConnection.instance.connected = false;
            ServerConnection.instance.handler.onDisconnect();
        }
    }
}
