/*
 * Handles commands on the native TextBox used for text entry. The OK command copies the typed text
 * into the owning TextInputField, and any command then returns the display to the full-screen
 * canvas and re-enables the field.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

final class TextBoxListener implements CommandListener {
   private TextInputField owner;
   private final TextBox textBox;

   TextBoxListener(TextInputField _owner, TextBox _textBox) {
      this.owner = _owner;
      this.textBox = _textBox;
   }

   @Override
   public final void commandAction(Command command, Displayable displayable) {
      if(command.getLabel().equals(StringTable2.okLabel)) {
         this.owner.setText(this.textBox.getString());
      }

      Display.getDisplay(TextInputField.midlet).setCurrent(TextInputField.defaultStyle);
      ((Canvas)TextInputField.defaultStyle).setFullScreenMode(true);
      this.owner.enabled = true;
   }
}
