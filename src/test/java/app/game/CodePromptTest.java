/*
 * Checks that server prompts for gold, a count and a code open the text dialog, send what is
 * typed, and get answers back. Each ask sends an operator chat line, waits for the text dialog and
 * checks its fire button's action id. It then types the digits as key presses and fires. The gold
 * prompt's answer shows as gold dropping by exactly 25, and the other two show as a message box
 * that answerShown waits for and answers.
 */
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
                // Gold is captured before the prompt, so the check can expect exactly gold - 25
                // after "25" is sent.
                final int gold = Player.getInstance().gold;
                // operator lines: the stand-in asks this player for gold (-41 kind 0), a count (kind 1), then a code (kind 2)
                ask("/prompt 0 how much", 88833, "25");
                // the gold left comes back
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return Player.getInstance().gold == gold - 25;
                    }
                });
                ask("/prompt 1 how many", 88834, "7");
                answerShown();
                ask("/prompt 2 code", 888361, "123456");
                answerShown();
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
                // Each character is passed as its own key code, so "25" presses '2' and then '5'
                // into the dialog's field.
                GameCanvas.instance.keyPressed(typed.charAt(i));
            }
            GameScreen.textDialog.fireButton.fire();
        }

        // the stand-in's answer comes back as a message box
        private static void answerShown() throws Exception {
            Behind.check(new Callable<Boolean>() {
                public Boolean call() {
                    return GameScreen.activeDialog == GameScreen.dialogScreen;
                }
            });
            // The box is answered through onResult(8882) before the next prompt is sent.
            GameScreen.instance.onResult(8882, null);
        }
    }

    @Test
    public void theServersGoldCountAndCodePromptsSendWhatIsTypedAndTheirAnswersComeBack() throws Throwable {
        // Runs the scenario in the emulator; any exception it throws fails the test.
        Emulator.run(NumbersAsked.class);
    }
}
