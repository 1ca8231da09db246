/*
 * Waits 20 seconds. If ServerLink.instance is then still marked closed because no handshake
 * cleared it, the watchdog closes that link's socket, resets its flags, disconnects and reports
 * the failure to the listener.
 */
package app.game;

final class TimeoutWatchdog implements Runnable {
	@Override
	public final void run() {
		try {
			Thread.sleep(20000L);
		} catch (InterruptedException ignored) {
		}

		if (ServerLink.instance.closed) {
			try {
				ServerLink.instance.socket.close();
			} catch (Exception ignored) {
			}

			ServerLink.debugMode = true;
			ServerLink.instance.closed = false;
			ServerLink.instance.connected = false;
			ServerLink.instance.disconnect();
			ServerLink.instance.listener.onConnectionFailed();
		}

	}
}
