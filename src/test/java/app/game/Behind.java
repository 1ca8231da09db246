package app.game;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Test helper: begins behind the licence check, never passing it. For the game, it does what
 * Bootstrap.startGame() does after a grant, with a server list that points at a game stand-in; for a bot
 * task, the two statements AutoPlayer.pushScreen runs after its check.
 */
final class Behind {
    /** Starts a game stand-in and does what Bootstrap.startGame() does after a grant; returns its port. */
    static int startGame() throws Exception {
        // An earlier session's reader may still be answering its last message: let it finish first.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals(ReaderTask.class.getName())) {
                    // The join waits at most 10 s per thread and returns even if the reader is
                    // still running, so this bounds the wait rather than proving the reader is
                    // done.
                    thread.join(10000);
                    // One join per thread is enough, so the rest of its frames are not looked at.
                    break;
                }
            }
        }
        int port = Servers.start(new Servers.Main() {
            public void run(String[] args) throws Exception {
                server.GameStandIn.main(args);
            }
        });
        Thread.sleep(300);
        // These are cleared so no title or dialog of an earlier session stays on screen.
        SplashScreen.title = "";
        GameScreen.activeDialog = null;
        GameMidlet.names = new String[] {"local"};
        GameMidlet.values = new String[] {"socket://127.0.0.1"};
        GameMidlet.levels = new short[] {(short) port};
        GameMidlet.types = new byte[] {0};
        GameMidlet.counts = new int[] {0};
        GameMidlet.flags = new byte[] {0};
        // The list is saved and then loaded back, so the game reads it the way it reads a stored
        // one.
        GameMidlet.saveRecords();
        RecordStore3.load();
        RecordStore3.applyToGame();
        MainMenuScreen3.loadSelectedSlot();
        RMS.init();
        GameScreen.initScreens();
        GameScreen.recordStore.showScene();
        return port;
    }

    /** After startGame(): the guest login from the login menu, then a new character, into the world. */
    static void enterWorld(final String hero) throws Exception {
        GameScreen.recordStore.onResult(20000, null);
        // 10001: the guest login as confirmed from the login menu (it asks first when an account is saved).
        GameScreen.recordStore.onResult(10001, null);
        final ServerLink link = ServerLink.getInstance();
        check(new Callable<Boolean>() {
            public Boolean call() {
                // The link must be connected and not closed, so a link from an earlier session
                // that has closed does not count.
                return link.isConnected() && !link.closed;
            }
        });
        // the login's answer first, as a user creates only on the screen it shows
        check(CharacterTest.LOGGED_IN);
        // the bag comes last after a choice; the fields below may still hold an earlier session's values
        final Task[] bag = Player.getInstance().inventory;
        // a class-1 character (the request's last byte)
        ServerRequests.getInstance().sendStringByteByte(hero, 0, 1);
        // The name goes out in a second request. The wait below needs that name, inGame, and a bag
        // other than the one read before.
        ServerRequests.getInstance().sendStringY(hero);
        check(new Callable<Boolean>() {
            public Boolean call() {
                // The bag is compared by identity. The new session's array replaces the old one,
                // so stale values held in the old bag cannot satisfy the wait.
                return hero.equals(Player.getInstance().name) && Player.inGame && Player.getInstance().inventory != bag;
            }
        });
    }

    /** The peer asks this player into his party; the invite dialog's yes makes him the party's leader. */
    static void joinParty(Peer leader) throws Exception {
        leader.invite(Player.getInstance().id);
        check(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting for the 88819 button makes sure that fire() below presses the invite's
                // yes, not a button of some other dialog.
                return GameScreen.activeDialog == GameScreen.dialogScreen && GameScreen.dialogScreen.leftButton != null
                        && GameScreen.dialogScreen.leftButton.actionId == 88819;
            }
        });
        GameScreen.dialogScreen.leftButton.fire();
        check(new Callable<Boolean>() {
            public Boolean call() {
                // the party of two that holds this player second (an earlier session's party may still be held)
                return World.partyMembers.size() == 2
                        && ((ChatEntry) World.partyMembers.elementAt(1)).ownerId == Player.getInstance().id;
            }
        });
    }

    /** The two statements AutoPlayer.pushScreen runs after its check. */
    static void push(AutoPlayer2 screen) {
        // The order matters: the current screen is kept in other before the new one takes its
        // place.
        screen.other = AutoPlayer.currentScreen;
        AutoPlayer.currentScreen = screen;
    }

    /** The entries of the menu on screen (GameScreen.popupPanel). */
    static SyncVector menu() {
        try {
            // items is private to ScrollMenu, so it is read by reflection. A renamed field fails
            // here at run time.
            Field field = ScrollMenu.class.getDeclaredField("items");
            field.setAccessible(true);
            return (SyncVector) field.get(GameScreen.popupPanel);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Picks the entry of the menu on screen that has the action id. */
    static void choose(int actionId) {
        SyncVector items = menu();
        // Only the first entry with the id fires. If no entry matches, the AssertionError names
        // the id.
        for (int i = 0; i < items.size(); i++) {
            MenuItem2 item = (MenuItem2) items.elementAt(i);
            if (item.actionId == actionId) {
                item.fire();
                return;
            }
        }
        throw new AssertionError("no menu entry " + actionId);
    }

    /** Waits up to 5 seconds for the condition; fails if it does not hold by then. */
    static void check(Callable<Boolean> condition) throws Exception {
        check(5000, condition);
    }

    /** Waits up to the milliseconds given for the condition; fails if it does not hold by then. */
    static void check(long millis, Callable<Boolean> condition) throws Exception {
        if (!Servers.waitFor(condition, millis)) {
            // millis / 1000 rounds down, so 1500 ms reads as 1 s.
            throw new AssertionError("condition not reached in " + millis / 1000 + " s");
        }
    }
}
