package app.game;

import java.io.IOException;
import java.net.ServerSocket;

/** Test helper: runs a stand-in server's main on a free loopback port. */
final class Servers {
    interface Main {
        void run(String[] args) throws Exception;
    }

    static int start(final Main main) throws IOException {
        // The server list keeps ports as shorts: pick a free one below 32768.
        int free = 0;
        // Probing starts at 20000 plus 0 to 9999 and steps up past busy ports, so a start of 29990
        // with ten busy ports still yields 30000, below 32768.
        for (int candidate = 20000 + new java.util.Random().nextInt(10000); free == 0; candidate++) {
            try {
                new ServerSocket(candidate).close();
                free = candidate;
            } catch (IOException inUse) {
            }
        }
        // The port is copied into a final local so the anonymous runnable can capture it.
        final int port = free;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    main.run(new String[] {String.valueOf(port)});
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // As a daemon, a server that never returns does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return port;
    }

    static boolean waitFor(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        // A final check after the deadline still counts a condition met during the last sleep, and
        // with millis of zero it is the only check.
        return condition.call();
    }
}
