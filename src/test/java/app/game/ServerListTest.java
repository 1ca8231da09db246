package app.game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ServerListTest {
    public static class AddTwoAndChooseOne implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                // a second game server, the one the user adds and chooses
                int port = Servers.start(new Servers.Main() {
                    public void run(String[] args) throws Exception {
                        server.GameStandIn.main(args);
                    }
                });
                Thread.sleep(300);
                // the login menu's "add" entry opens the server list, where the user adds two servers
                GameScreen.recordStore.onResult(2007, null);
                ServerListScreen screen = ServerListScreen.getInstance();
                add(screen, "mine1", "socket://127.0.0.1", String.valueOf(port));
                // Port 1 is never reached; this server only has to be listed.
                add(screen, "mine2", "socket://127.0.0.1", "1");
                // the list shown again holds both, each once
                GameScreen.recordStore.onResult(2007, null);
                ChoiceGroup list = (ChoiceGroup) member(screen, "serverGroup");
                // Opening the list again must not add the saved servers a second time.
                assertEquals(2, list.size());
                assertEquals(Arrays.asList("mine1", "mine2"), Arrays.asList(list.getString(0), list.getString(1)));
                // back to the login menu
                screen.commandAction((Command) member(screen, "backCommand"), (Displayable) member(screen, "menuForm"));
                // the server popup chooses the first added one; the login menu shown again keeps it,
                // and the guest login reaches it
                GameScreen.recordStore.onResult(1002, null);
                // 20001 picks the first added server. showScene then shows the login menu again to
                // check that the choice survives.
                GameScreen.recordStore.onResult(20001, null);
                GameScreen.recordStore.showScene();
                GameScreen.recordStore.onResult(10001, null);
                Behind.check(CharacterTest.LOGGED_IN);
                // seed holds the port the session reached.
                assertEquals(port, GameMidlet.seed);
                ServerLink.getInstance().disconnect();
                // The higher index is removed first, so the lower index still names its record if
                // a removal shifts the records after it.
                RecordStore3.removeAt(1);
                RecordStore3.removeAt(0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void add(ServerListScreen screen, String name, String address, String port) throws Exception {
        screen.commandAction((Command) member(screen, "addCommand"), (Displayable) member(screen, "menuForm"));
        ((TextField) member(screen, "nameField")).setString(name);
        ((TextField) member(screen, "addressField")).setString(address);
        ((TextField) member(screen, "portField")).setString(port);
        screen.commandAction((Command) member(screen, "saveCommand"), (Displayable) member(screen, "editForm"));
    }

    /** A screen's private member, as the form on the display holds it. */
    static Object member(Object owner, String name) throws Exception {
        // Only fields that the runtime class itself declares are found, not those of its
        // superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void twoAddedServersAreListedOnceAndTheChosenOneIsReached() throws Throwable {
        Emulator.run(AddTwoAndChooseOne.class);
    }
}
