package app.game;

/**
 * 提供启动工作线程的辅助方法。
 */
public final class WorkerStarter {

    /**
     * 启动 connectThread。
     * 如果 connectThread 已启动过会抛出 IllegalThreadStateException。
     */
    public static void startThread() {
        ServerLink.instance.connectThread.start();
    }

    /**
     * 创建 DeferredCall 并启动为新线程。
     */
    public static void startReporter(String ip, String port, MenuItem2 login, MenuItem2 action) {
        Thread t = new Thread(new DeferredCall(port, ip, port, login, action));
        t.start();
    }
}
