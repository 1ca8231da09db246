package app.game;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;

public class CharacterTest {
    public static class CreateAndChoose implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                GameScreen.recordStore.onResult(20000, null);
                GameScreen.recordStore.onResult(10001, null);
                Behind.check(LOGGED_IN);
                final SaveSlotScreen slots = SaveSlotScreen.getInstance();
                // the guest has no character yet: an empty slot opens the create screen (at the first
                // login with no character the slots hand on to it by themselves)
                slots.selected = 0;
                slots.onResult(1000, null);
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return GameScreen.currentScene == SelectScreen.getInstance();
                    }
                });
                // form is a private static field, so it is read by reflection with get(null).
                Field form = SelectScreen.class.getDeclaredField("form");
                form.setAccessible(true);
                ((TextInputField) form.get(null)).setText("maker4");
                SelectScreen.getInstance().onResult(8000, null);
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        // Back on the slots with the new name in slot 0 means the character was
                        // created.
                        return GameScreen.currentScene == slots && "maker4".equals(slots.names[0]);
                    }
                });
                // Choosing the same slot again takes that character into the world.
                slots.selected = 0;
                slots.onResult(1000, null);
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return "maker4".equals(Player.getInstance().name) && Player.inGame;
                    }
                });
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The login was granted: its character slots, or the create screen they hand on to, are shown. */
    static final Callable<Boolean> LOGGED_IN = new Callable<Boolean>() {
        public Boolean call() {
            return GameScreen.currentScene == SaveSlotScreen.getInstance() || GameScreen.currentScene == SelectScreen.getInstance();
        }
    };

    @Test
    public void aNewCharacterIsCreatedAndChosen() throws Throwable {
        Emulator.run(CreateAndChoose.class);
    }
}
