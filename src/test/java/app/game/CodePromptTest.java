package app.game;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

public class CodePromptTest {
    public static class NumbersAsked implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                Behind.enterWorld("coder");
                // operator lines: the stand-in asks this player for a count (-41 kind 1), then a code (kind 2)
                ask("/prompt 1 how many", 88834, "7");
                ask("/prompt 2 code", 888361, "123456");
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        private static void ask(String line, int action, String typed) throws Exception {
            World.getInstance().sendChat(line, "");
            Behind.check(new Callable<Boolean>() {
                public Boolean call() {
                    return GameScreen.activeDialog == GameScreen.textDialog;
                }
            });
            assertEquals(action, GameScreen.textDialog.fireButton.actionId);
            for (int i = 0; i < typed.length(); i++) {
                GameCanvas.instance.leyPressed(typed.charAt(i));
            }
            GameScreen.textDialog.fireButton.fire();
            // the stand-in's answer comes back as a message box
            Behind.check(new Callable<Boolean>() {
                public Boolean call() {
                    return GameScreen.activeDialog == GameScreen.dialogScreen;
                }
            });
            GameScreen.instance.onResult(8882, null);
        }
    }

    @Test
    public void theServersCountAndCodePromptsSendWhatIsTypedAndTheirAnswersAreShown() throws Throwable {
        Emulator.run(NumbersAsked.class);
    }
}
