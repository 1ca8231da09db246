package app.game;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Test helper for the jobs on the player's own state: the bot loop, and waits on what the stand-in sent. */
final class Own {
    static int port;

    /** A bot task that only counts the passes in which the loop runs its strategy. */
    static final class Counting extends AutoPlayer2 {
        /**
         * Written by the loop thread and read by the scenario thread.
         */
        volatile int passes;

        protected void runStrategy() {
            passes++;
        }

        public String toString() {
            return "counting";
        }
    }

    /** Logs in a new character, waits for its bag, skills and stats, and turns the bot on with its loop. */
    static void enter(String hero) throws Exception {
        // The previous character's profile would pass a non-null check. Waiting for a different
        // object waits for this one's stats.
        final Object before = Player.getInstance().profile;
        port = Behind.startGame();
        Behind.enterWorld(hero);
        // The stats come last after the choice: wait for this character's.
        Behind.check(new Callable<Boolean>() {
            public Boolean call() {
                return Player.getInstance().profile != before;
            }
        });
    }

    /** Bot mode on, which starts the loop (setMode), without the pause that switching it on makes. */
    static void loop() throws Exception {
        AutoPlayer.setMode(1);
        AutoPlayer.active = false;
    }

    /** Sets a private static bot setting whose typed word is hidden. */
    static void set(String name, Object value) throws Exception {
        Field field = AutoPlayer.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Reads a private field of the object (or of the class, with a null object). */
    static Object get(Class<?> owner, Object object, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * Counts bag slots holding an item of the type, one per slot.
     */
    static int count(short type) {
        int n = 0;
        Task[] bag = Player.getInstance().inventory;
        for (int i = 0; i < bag.length; i++) {
            n += bag[i] != null && bag[i].type.id == type ? 1 : 0;
        }
        return n;
    }

    /** Stops the loop, waits for its pass to end (a pass may wait seconds for an answer) and leaves. */
    static void leave() throws Exception {
        // Cleared first, so the loop has no task left to run when the mode drops to 0.
        AutoPlayer.currentScreen = null;
        AutoPlayer.setMode(0);
        ServerLink.getInstance().disconnect();
        ((Thread) get(AutoPlayer.class, null, "loopThread")).join(10000);
    }
}
