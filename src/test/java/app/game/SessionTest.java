package app.game;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

public class SessionTest {
    public static class LoginAndChat implements Runnable {
        public void run() {
            try {
                int port = Servers.start(new Servers.Main() {
                    public void run(String[] args) throws Exception {
                        server.GameStandIn.main(args);
                    }
                });
                Thread.sleep(300);
                // What Bootstrap.startGame() does after a granted licence, with a server list
                // that points at the game stand-in; then the guest login.
                GameMidlet.names = new String[] {"local"};
                GameMidlet.values = new String[] {"socket://127.0.0.1"};
                GameMidlet.levels = new short[] {(short) port};
                GameMidlet.types = new byte[] {0};
                GameMidlet.counts = new int[] {0};
                GameMidlet.flags = new byte[] {0};
                GameMidlet.saveRecords();
                RecordStore3.load();
                RecordStore3.applyToGame();
                MainMenuScreen3.loadSelectedSlot();
                RMS.init();
                GameScreen.initScreens();
                GameScreen.recordStore.showScene();
                GameScreen.recordStore.onResult(20000, null);
                // Guest login, as confirmed from the login menu (10001: the menu asks first when an
                // account is saved).
                GameScreen.recordStore.onResult(10001, null);
                final ServerLink link = ServerLink.getInstance();
                assertTrue(Servers.waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return link.isConnected() && !link.closed;
                    }
                }, 5000));
                ServerRequests.getInstance().sendStringByteByte("hero", 0, 0);
                ServerRequests.getInstance().sendStringY("hero");
                assertTrue(Servers.waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return "hero".equals(Player.getInstance().name) && Player.inGame;
                    }
                }, 5000));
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
