package app.game;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

public class SessionTest {
    public static class LoginAndChat implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                Behind.enterWorld("hero");
                final ServerLink link = ServerLink.getInstance();
                final String text = "hello from the session test";
                ServerRequests.getInstance().sendStringG(text);
                assertTrue(Servers.waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        for (int i = 0; i < World.chatEntries.size(); i++) {
                            if (text.equals(((ChatEntry) World.chatEntries.elementAt(i)).text)) {
                                return true;
                            }
                        }
                        return false;
                    }
                }, 5000));
                link.disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void loginEntersTheGameAndChatComesBackIntoTheWorld() throws Throwable {
        Emulator.run(LoginAndChat.class);
    }
}
