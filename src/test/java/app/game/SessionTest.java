package app.game;

import static org.junit.Assert.assertFalse;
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
                        for (int i = 0; i < World.chatLines.size(); i++) {
                            if (text.equals(((ChatEntry) World.chatLines.elementAt(i)).text)) {
                                return true;
                            }
                        }
                        return false;
                    }
                }, 5000));
                // a chat line is no party member
                for (int i = 0; i < World.partyMembers.size(); i++) {
                    assertFalse(text.equals(((ChatEntry) World.partyMembers.elementAt(i)).text));
                }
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
