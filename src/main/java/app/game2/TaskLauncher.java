/*
 * Starts background work: the shared connection's thread, or a new thread running ConnectTask2
 * with the given addresses and menu items.
 */
package app.game2;

public final class TaskLauncher {

    public static void startWorker() {
        ServerConnection.instance.connectThread.start();
    }

    public static void startTask(String addr, String fallbackAddr, MenuItem2 onReady, MenuItem2 onFail) {
        new Thread(new ConnectTask2(fallbackAddr, addr, fallbackAddr, onReady, onFail)).start();
    }

}
