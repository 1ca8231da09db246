package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextFieldKeysTest {
    public static class Keypad implements Runnable {
        public void run() {
            // A keypad phone: no letter key has been typed, so digits go through the multi-tap tables.
            TextInputField.letterEnabled = false;
            TextInputField field = new TextInputField();
            field.setInputMode(0);
            field.handleKey('0');
            field.handleKey('0');
            assertEquals("0", field.getText());
            // key 5's letters are a hidden string: it types nothing, and the keys after it still work
            field.handleKey('5');
            field.handleKey('#');
            assertEquals("0#", field.getText());
        }
    }

    @Test
    public void keypadKeysCycleAndAHiddenTableDoesNotStopInput() throws Throwable {
        Emulator.run(Keypad.class);
    }
}
