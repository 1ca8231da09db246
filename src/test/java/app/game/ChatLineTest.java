/*
 * Emulator tests of the chat line path. Typed keys become a line that is sent by the soft key and
 * must come back into World.chatLines, the player's speech bubble, the chat panel and the
 * MessageBanner. A Peer on the same port plays a second client for the merge and tap scenarios.
 * Further scenarios check that a word too wide for the panel wraps without losing characters. They
 * also check that a centre tap with the chat line open opens no player menu.
 */
package app.game;

import static org.junit.Assert.assertFalse;

import java.util.concurrent.Callable;

import org.junit.Test;

public class ChatLineTest {
    public static class TypedLineComesBack implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                Behind.enterWorld("chatter");
                final String line = "hello there";
                // The panel line count and the bubble reference are captured before typing, so the
                // check below can compare against them.
                final MenuItem panel = Menu.getInstance().findItem(StringConstants.mainLabels[0]);
                final int panelLines = panel.lines.size();
                final Object bubble = Player.getInstance().speechBubble;
                // a chat line still open (to a player whispered to) is closed first
                if (ChatInput.getInstance().visible) {
                    ChatInput.getInstance().pollTimer.fire();
                }
                Thread.sleep(1100);
                // The line is typed one character at a time as key presses into the world.
                for (int i = 0; i < line.length(); i++) {
                    World.getInstance().onKeyPressed(line.charAt(i));
                }
                // the left soft key sends the chat line
                ChatInput.getInstance().refreshTimer.fire();
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        // Looks for an entry with the typed text owned by this player. Only when
                        // one exists must the bubble, the panel and the banner all show the line
                        // as well; otherwise the condition is false.
                        for (int i = 0; i < World.chatLines.size(); i++) {
                            ChatEntry entry = (ChatEntry) World.chatLines.elementAt(i);
                            if (line.equals(entry.text) && entry.ownerId == Player.getInstance().id) {
                                return Player.getInstance().speechBubble != bubble && panel.lines.size() > panelLines
                                        && Shown.holds(MessageBanner.class, line);
                            }
                        }
                        return false;
                    }
                });
                // a chat line is no party member
                for (int i = 0; i < World.partyMembers.size(); i++) {
                    assertFalse(line.equals(((ChatEntry) World.partyMembers.elementAt(i)).text));
                }
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static class QueuedLineMerges implements Runnable {
        public void run() {
            try {
                int port = Behind.startGame();
                Behind.enterWorld("listener");
                // The second client connects to the port that startGame returned, as the player
                // named teller.
                Peer peer = new Peer(port, "teller");
                World.getInstance().sendChat("look here", "");
                // Waits until this client's own line is in the banner, so the teller's two lines
                // arrive while it is still shown.
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        return Shown.holds(MessageBanner.class, "listener: look here");
                    }
                });
                // while that line runs, the teller's first line queues and his second joins it
                peer.say("go 10");
                peer.say("go 25");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        // Both lines start with "go ", so they appear as one banner text: the
                        // first line with the second line's remainder added after ", ".
                        return Shown.holds(MessageBanner.class, "teller: go 10, 25");
                    }
                });
                peer.close();
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static class LongWordWraps implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                Behind.enterWorld("wrapper");
                // one word wider than the chat panel's 160 pixels (a glyph is 6 wide): it breaks without a space
                final String word = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMN";
                final MenuItem panel = Menu.getInstance().findItem(StringConstants.mainLabels[0]);
                World.getInstance().sendChat(word, "");
                // the panel's lines hold the whole word: no character is lost at the break
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        StringBuilder all = new StringBuilder();
                        for (int i = 0; i < panel.lines.size(); i++) {
                            all.append(panel.lines.elementAt(i));
                        }
                        // Lines are joined with no separator, so the word is found only if the
                        // break inserts no character and drops none.
                        return all.toString().indexOf(word) >= 0;
                    }
                });
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static class CentreTapWithTheLineOpen implements Runnable {
        public void run() {
            try {
                int port = Behind.startGame();
                Behind.enterWorld("tapper");
                Peer peer = new Peer(port, "tapped");
                // Waits until the other client shows in the players list, so a menu for that
                // player could open.
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return World.players.size() > 0;
                    }
                });
                if (ChatInput.getInstance().visible) {
                    ChatInput.getInstance().pollTimer.fire();
                }
                // Typing one key leaves the chat line open while the tap happens.
                World.getInstance().onKeyPressed('h');
                // a tap on the centre slot, which the open chat line leaves empty
                GameCanvas.instance.pointerPressed(GameScreen.centerX, GameScreen.screenHeight - 5);
                GameCanvas.instance.pointerReleased(GameScreen.centerX, GameScreen.screenHeight - 5);
                Thread.sleep(500);
                // The menu state is read after a 500 ms pause. The popup, the pointer flag and the
                // chat line are then reset before the assertion, so a failure still leaves the
                // world usable.
                boolean menuOpened = GameScreen.popupPanel.active;
                GameScreen.popupPanel.active = false;
                GameScreen.pointerDown = false;
                ChatInput.getInstance().pollTimer.fire();
                peer.close();
                ServerLink.getInstance().disconnect();
                assertFalse("the hidden select opened the player menu", menuOpened);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void aTapOnTheCentreSlotWhileTheChatLineIsOpenOpensNoPlayerMenu() throws Throwable {
        Emulator.run(CentreTapWithTheLineOpen.class);
    }

    @Test
    public void aWordWiderThanTheChatPanelBreaksWithoutLosingACharacter() throws Throwable {
        Emulator.run(LongWordWraps.class);
    }

    @Test
    public void aLineLikeTheQueuedOneJoinsIt() throws Throwable {
        Emulator.run(QueuedLineMerges.class);
    }

    @Test
    public void aTypedLineThatIsNoCommandGoesOutAsChatAndComesBackIntoTheChatAndItsBubble() throws Throwable {
        Emulator.run(TypedLineComesBack.class);
    }
}
