/*
 * Drives the game canvas with key codes to check that the select key on a chosen player opens his
 * popup and that the popup's entry 1 brings back a banner naming him. Two raw Peer clients log in
 * on the same game server, so the world holds players to step through. Each press waits 150 ms,
 * and the Behind.check calls wait for state that the server's answers produce.
 */
package app.game;

import java.util.concurrent.Callable;

import org.junit.Test;

public class PlayerMenuTest {
    public static class MarkFromTheSelectKey implements Runnable {
        public void run() {
            try {
                int port = Behind.startGame();
                Behind.enterWorld("marker");
                // Two peers are needed so that two right presses can land on two different
                // targets, which the check below requires.
                Peer peer = new Peer(port, "markee");
                Peer second = new Peer(port, "passed");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return World.players.size() > 1;
                    }
                });
                // If the chat line is showing, its poll timer is fired before any key goes to the
                // canvas.
                if (ChatInput.getInstance().visible) {
                    ChatInput.getInstance().pollTimer.fire();
                }
                press(-4);
                Player first = Player.getInstance().target;
                press(-4);
                final Player picked = Player.getInstance().target;
                if (first == null || picked == null || picked == first) {
                    throw new AssertionError("right does not step the selection over the players");
                }
                press(-5);
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return GameScreen.popupPanel.active;
                    }
                });
                // Steps right through the popup until entry 1 is selected, and then select acts on
                // that entry.
                while (GameScreen.popupPanel.selected != 1) {
                    press(-4);
                }
                press(-5);
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        // Passes once a MessageBanner holds the name of the player picked by the
                        // second right press.
                        return Shown.holds(MessageBanner.class, picked.name);
                    }
                });
                peer.close();
                second.close();
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Each simulated key is followed by a 150 ms pause before the next step, and
         * PlayerWhisperTest reuses this helper.
         */
        static void press(int key) throws InterruptedException {
            GameCanvas.instance.keyPressed(key);
            Thread.sleep(150);
        }
    }

    @Test
    public void theSelectKeyOnAPlayerOpensHisMenuAndMarkComesBack() throws Throwable {
        Emulator.run(MarkFromTheSelectKey.class);
    }
}
