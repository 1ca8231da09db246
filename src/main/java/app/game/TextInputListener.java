/*
 * Handles the commands of a TextBox that edits a TextInputField. On the OK label the typed text is
 * copied into the field. On any command the display returns to the shared screens canvas in
 * full-screen mode and the field is re-enabled.
 */
package app.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

final class TextInputListener implements CommandListener {
	private TextInputField screen;
	private final TextBox textBox;

	TextInputListener(TextInputField screen, TextBox text) {
		this.screen = screen;
		this.textBox = text;
	}

	@Override
	public final void commandAction(Command command, Displayable displayable) {
		if (command.getLabel().equals(StringConstants.okLabel)) {
			this.screen.setText(this.textBox.getString());
		}

		Display.getDisplay(TextInputField.midlet).setCurrent(TextInputField.screens);
		((Canvas) TextInputField.screens).setFullScreenMode(true);
		this.screen.enabled = true;
	}
}
