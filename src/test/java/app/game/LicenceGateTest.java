package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LicenceGateTest {
    public static class WithoutGrant implements Runnable {
        public void run() {
            // A key refused by the licence stand-in, as a player's would be: there is no grant.
            LicenseClient.activate("ANY-KEY");
            BaseScreen scene = GameScreen.currentScene;
            String[] servers = GameMidlet.names;
            // The start must stop at the gate: the scene and the server names stay the same
            // objects.
            Bootstrap.startGame();
            assertSame(scene, GameScreen.currentScene);
            assertSame(servers, GameMidlet.names);
            // What it shows is the refusal, not an error from a start that went past the gate.
            String[] shown = GameScreen.dialogScreen.lines;
            // Showing the refusal again gives the same lines, so what was on screen is the
            // refusal.
            GameScreen.showAlert(LicenseClient.errorDetail);
            assertArrayEquals(GameScreen.dialogScreen.lines, shown);

            AutoPlayer2 screen = AutoPlayer.currentScreen;
            ItemPickupTask task = new ItemPickupTask(-1);
            // Without a grant the push does nothing: the current screen stays, and the task is not
            // linked.
            AutoPlayer.pushScreen(task);
            assertSame(screen, AutoPlayer.currentScreen);
            assertNull(task.other);
        }
    }

    @Test
    public void withoutAGrantNeitherTheGameNorABotTaskStarts() throws Throwable {
        Servers.start(new Servers.Main() {
            public void run(String[] args) throws Exception {
                System.setProperty(LicenseClient.addressSetting, "http://127.0.0.1:" + args[0] + "/activate");
                server.LicenseStandIn.main(new String[0]);
            }
        });
        Thread.sleep(500);
        Emulator.run(WithoutGrant.class);
    }
}
