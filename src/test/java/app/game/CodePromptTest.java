package app.game;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

public class CodePromptTest {
    public static class CodeAsked implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                Behind.enterWorld("coder");
                World.getInstance().sendChat("/prompt 2 code", "");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return GameScreen.activeDialog == GameScreen.textDialog;
                    }
                });
                assertEquals(888361, GameScreen.textDialog.fireButton.actionId);
                String code = "123456";
                for (int i = 0; i < code.length(); i++) {
                    GameCanvas.instance.leyPressed(code.charAt(i));
                }
                GameScreen.textDialog.fireButton.fire();
                // the stand-in's answer comes back as a message box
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
    public void theServersCodePromptSendsTheCodeAndItsAnswerIsShown() throws Throwable {
        Emulator.run(CodeAsked.class);
    }
}
