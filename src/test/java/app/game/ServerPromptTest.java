package app.game;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

public class ServerPromptTest {
    public static class GoldPrompt implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                Behind.enterWorld("depositor");
                final int gold = Player.getInstance().gold;
                // an operator line: the stand-in asks this player for gold (-41 kind 0)
                World.getInstance().sendChat("/prompt 0 how much", "");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return GameScreen.activeDialog == GameScreen.textDialog;
                    }
                });
                assertEquals(88833, GameScreen.textDialog.fireButton.actionId);
                GameCanvas.instance.leyPressed('2');
                GameCanvas.instance.leyPressed('5');
                GameScreen.textDialog.fireButton.fire();
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return Player.getInstance().gold == gold - 25;
                    }
                });
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void theServersGoldPromptSendsTheAmountAndTheGoldLeftComesBack() throws Throwable {
        Emulator.run(GoldPrompt.class);
    }
}
