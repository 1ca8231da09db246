/*
 * Checks that the whisper entry of the player popup opens the chat line addressed to that player,
 * and that a line typed there reaches him. One Peer named hearer logs in beside the test's own
 * character and records each chat line he receives, so the test ends when his heard list holds the
 * text with the sender's name. Key presses go through PlayerMenuTest's press helper. The text
 * box's OK is delivered by calling its command listener through reflection.
 */
package app.game;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class PlayerWhisperTest {
    public static class WhisperFromThePopup implements Runnable {
        public void run() {
            try {
                int port = Behind.startGame();
                Behind.enterWorld("whisperer");
                final Peer peer = new Peer(port, "hearer");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return World.players.size() > 0;
                    }
                });
                if (ChatInput.getInstance().visible) {
                    ChatInput.getInstance().pollTimer.fire();
                }
                PlayerMenuTest.MarkFromTheSelectKey.press(-5);
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return GameScreen.popupPanel.active;
                    }
                });
                // Moves right at most eight times looking for entry 3, so the loop always ends;
                // the select press then acts on whichever entry is selected at that point.
                for (int i = 0; i < 8 && GameScreen.popupPanel.selected != 3; i++) {
                    PlayerMenuTest.MarkFromTheSelectKey.press(-4);
                }
                Thread.sleep(1100);
                PlayerMenuTest.MarkFromTheSelectKey.press(-5);
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        // A channel equal to the peer's name shows that the chat line was opened
                        // for him and not for everyone.
                        return ChatInput.getInstance().visible && "hearer".equals(ChatInput.getInstance().channel);
                    }
                });
                // on this pointer device the line is typed into the text box, then its OK
                TextBox box = (TextBox) Display.getDisplay(GameMidlet.instance).getCurrent();
                box.setString("hello there");
                // Displayable gives no public getter for its listener, so it is reached through
                // reflection and handed an OK command, as the box's own button would hand it.
                Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
                listener.setAccessible(true);
                ((CommandListener) listener.invoke(box)).commandAction(new Command(StringConstants.okLabel, 4, 0), box);
                // Firing refreshTimer lets the chat input act on the text now in the box. The
                // peer's reader then gets the whisper as chat type 92 and stores it as "whisperer:
                // hello there".
                ChatInput.getInstance().refreshTimer.fire();
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return peer.heard.contains("whisperer: hello there");
                    }
                });
                // Closing the socket makes the peer's reader get an IOException and end its loop.
                peer.close();
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void theWhisperEntryOfThePlayerPopupOpensTheChatLineToHim() throws Throwable {
        Emulator.run(WhisperFromThePopup.class);
    }
}
