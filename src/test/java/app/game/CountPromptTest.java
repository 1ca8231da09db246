package app.game;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

public class CountPromptTest {
    public static class CountAsked implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                Behind.enterWorld("counter");
                // an operator line: the stand-in asks this player for a count (-41 kind 1)
                World.getInstance().sendChat("/prompt 1 how many", "");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return GameScreen.activeDialog == GameScreen.textDialog;
                    }
                });
                assertEquals(88834, GameScreen.textDialog.fireButton.actionId);
                GameCanvas.instance.leyPressed('7');
                GameScreen.textDialog.fireButton.fire();
                // the stand-in's answer to the count comes back as a message box
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return GameScreen.activeDialog == GameScreen.dialogScreen;
                    }
                });
                GameScreen.instance.onResult(8882, null);
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void theServersCountPromptSendsTheCountAndItsAnswerIsShown() throws Throwable {
        Emulator.run(CountAsked.class);
    }
}
