/*
 * Saves a new login profile through ProfileList's forms and then connects with it, checking that
 * its name becomes the account name and that the login succeeds. Each step calls commandAction
 * with a command and a form read from private members through ServerListTest.member. New and
 * connect are given with the list form, and save with the edit form, so the calls must come in
 * this order.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ProfileTest {
    public static class SaveAndConnect implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                // the login menu's profiles entry; a new profile is saved
                GameScreen.recordStore.onResult(2006, null);
                ProfileList list = ProfileList.getInstance();
                list.commandAction((Command) ServerListTest.member(list, "newCommand"), (Displayable) ServerListTest.member(list, "listForm"));
                ((TextField) ServerListTest.member(list, "nameField")).setString("keeper5");
                ((TextField) ServerListTest.member(list, "addressField")).setString("pw5");
                list.commandAction((Command) ServerListTest.member(list, "saveCommand"), (Displayable) ServerListTest.member(list, "editForm"));
                // the list shown after saving holds it; connect logs in with it
                ChoiceGroup shown = (ChoiceGroup) ServerListTest.member(list, "listChoice");
                // The saved profile is taken as the last entry of the choice group, so this relies
                // on save appending it to the list.
                shown.setSelectedIndex(shown.size() - 1, true);
                list.commandAction((Command) ServerListTest.member(list, "connectCommand"), (Displayable) ServerListTest.member(list, "listForm"));
                // The name must already be set when commandAction returns; the login itself is
                // then awaited with CharacterTest.LOGGED_IN.
                assertEquals("keeper5", MainMenuScreen3.accountName);
                Behind.check(CharacterTest.LOGGED_IN);
                // Ends the session once the login has been seen.
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void aSavedProfileIsListedAndLogsIn() throws Throwable {
        Emulator.run(SaveAndConnect.class);
    }
}
