package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TimerPromptTest {
    public static class EmptyField implements Runnable {
        public void run() {
            try {
                Behind.startGame();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            long waitTime = AutoPlayer.waitTime;
            World.getInstance().handleAction(1575, null);
            GameScreen.textDialog.option.setText("");
            GameScreen.textDialog.fireButton.fire();
            assertEquals(waitTime, AutoPlayer.waitTime);
            assertNull(GameScreen.activeDialog);
        }
    }

    @Test
    public void anEmptyTimeoutIsIgnoredAndClosesThePrompt() throws Throwable {
        Emulator.run(EmptyField.class);
    }
}
