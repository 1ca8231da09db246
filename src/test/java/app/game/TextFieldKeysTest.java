package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextFieldKeysTest {
    public static class Keypad implements Runnable {
        public void run() {
            // A keypad phone: no letter key has been typed, so digits go through the multi-tap tables.
            boolean letters = TextInputField.letterEnabled;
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
            // a phone with letter keys, one frame between keys: a '-' stays '-', and a second one within
            // its multi-tap wait (28 frames) turns it into '_'
            TextInputField.letterEnabled = true;
            field.setText("");
            String keys = "a-b-c---";
            for (int i = 0; i < keys.length(); i++) {
                field.handleKey(keys.charAt(i));
                field.update();
            }
            for (int frame = 0; frame < 28; frame++) {
                field.update();
            }
            field.handleKey('-');
            assertEquals("a-b-c_--", field.getText());
            TextInputField.letterEnabled = letters;
        }
    }

    @Test
    public void keypadKeysCycleAHiddenTableDoesNotStopInputAndADashStaysADash() throws Throwable {
        Emulator.run(Keypad.class);
    }

    public static class DashTwice implements Runnable {
        public void run() {
            boolean letters = TextInputField.letterEnabled;
            TextInputField.letterEnabled = true;
            // mid-text (the cursor moved left once, key 14), "--" one frame apart turns the new '-' into '_' and keeps the rest
            TextInputField field = new TextInputField();
            field.setText("ab");
            field.handleKey(14);
            field.handleKey('-');
            field.update();
            field.handleKey('-');
            assertEquals("a_b", field.getText());
            // a password field refuses '-': a second one changes nothing
            field.setInputMode(2);
            field.setText("");
            field.handleKey('-');
            field.update();
            field.handleKey('-');
            assertEquals("", field.getText());
            TextInputField.letterEnabled = letters;
        }
    }

    @Test
    public void aSecondDashKeepsTheTextAfterTheCursorAndARefusedDashIsNotReplaced() throws Throwable {
        Emulator.run(DashTwice.class);
    }

    public static class FullField implements Runnable {
        public void run() {
            // a keypad phone, the field full: key 0 pressed twice types nothing and keeps the text
            boolean letters = TextInputField.letterEnabled;
            TextInputField.letterEnabled = false;
            TextInputField field = new TextInputField();
            field.setInputMode(0);
            field.setMaxLength(2);
            field.setText("ab");
            field.handleKey('0');
            field.handleKey('0');
            assertEquals("ab", field.getText());
            // a delete ends the multi-tap: the same key again types its first character (key 0's is ' ') anew
            field.setMaxLength(5);
            field.setText("");
            field.handleKey('0');
            field.handleKey(8);
            field.handleKey('0');
            assertEquals(" ", field.getText());
            TextInputField.letterEnabled = letters;
        }
    }

    @Test
    public void aDigitKeyTwiceOnAFullFieldKeepsTheTextAndADeleteEndsTheMultiTap() throws Throwable {
        Emulator.run(FullField.class);
    }
}
