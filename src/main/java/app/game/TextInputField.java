/*
 * Implements a single-line text field for keypad phones, drawn on a game canvas. handleKey turns
 * key codes into edits: multi-tap cycling on digit keys, direct characters once letter keys have
 * been seen, caret moves and deletion. update runs once per frame; it counts down the multi-tap
 * window that commits a pending character, and it opens a native MIDP TextBox when the field is
 * tapped. text and cursorPos are the shared state: each edit rebuilds the starred copy through
 * refreshMask and keeps the caret visible through adjustScroll. paint or paintPlain then draw that
 * copy with a blinking caret.
 */
package app.game;

import javax.microedition.lcdui.Command;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

/**
 * inputMode values used here: 0 is multi-tap letters, 1 is numeric, 2 is a starred password
 * limited to ASCII letters and digits, and 3 is the same limit unmasked.
 */
public final class TextInputField implements Callback {
	
	public boolean enabled = false;

	public int y;

	public int x;

	public int width;

	public String title;

	public String hint;

	public String label = "";

	/**
	 * The real entered characters; cursorPos is an insertion index into it, from 0 up to
	 * text.length().
	 */
	private String text;

	private int maxLength;

	private int inputMode;

	private int cursorPos;

	/**
	 * Scratch string for drawing and measuring: maskedText in mode 2, else text; the paint methods
	 * swap in hint when it is empty.
	 */
	private String displayText;

	/**
	 * Holds one '*' per character of text in mode 2, except that the character just typed stays
	 * visible while the multi-tap window is open.
	 */
	private String maskedText;

	/**
	 * Incremented on every update; the caret is drawn while frameCounter / 5 is even, so it shows
	 * for 5 frames and hides for 5.
	 */
	private int frameCounter;

	/**
	 * Horizontal shift of the text in pixels, kept at or below 0 by adjustScroll and added to x
	 * when the text and caret are drawn.
	 */
	private int scrollOffset;

	/**
	 * Key of the pending multi-tap press; pressing the same key again replaces the previous
	 * character instead of inserting a new one.
	 */
	private int lastKey;

	/**
	 * Frames left in the multi-tap window. When update brings it to zero the pending key is
	 * committed and the mask hides the character; while it is non-zero the caret is not drawn.
	 */
	private int repeatTimer;

	/**
	 * Position within the current key's character string, wrapped modulo that string's length.
	 */
	private int tapIndex;

	/**
	 * 0 gives lower case, 1 upper case for a single character before falling back to 0, 2 upper
	 * case, and 3 always takes the key string's last character.
	 */
	private int caseMode;

	private Command submitCommand;

	/**
	 * Index into timings; set to 2, which makes the multi-tap window 28 frames.
	 */
	private static int timingIndex;

	/**
	 * Frames the caret stays solid after it moves, overriding the blink; it starts at 10 and is
	 * set back to 10 by each left or right move.
	 */
	private int caretHoldTimer;

	public String defaultText = "";

	public boolean focused;

	public boolean active;

	private static final int[] timings;

	public int height;

	/**
	 * Set once a key code between 'A' and 'z' arrives, or when the stored record reads 1; from
	 * then on codes of 32 and above are inserted as typed.
	 */
	public static boolean letterEnabled;

	/**
	 * Menu item bound to result id 1000, which onResult maps to deleteChar.
	 */
	public MenuItem2 repeatHandler;

	/**
	 * Indexed by key - 48 after '*' becomes 58 and '#' becomes 59, so slots 10 and 11 belong to
	 * those two keys.
	 */
	private static String tapChars[];

	/**
	 * Used in modes 2 and 3; the '*' and '#' slots both give "0".
	 */
	private static String tapCharsAlt[];

	private static int caseToggleKey;

	private static String cancelLabel;

	private static String recordKey;

	public static GameCanvas screens;

	/**
	 * openTextBox gets its Display from this, so it must be assigned before the first tap.
	 */
	public static GameMidlet midlet;

	/**
	 * Static caret height, reset from the font by every constructor.
	 */
	private static int lineHeight;

	private static String key1Chars;

	private static String key2Chars;

	private static String key3Chars;

	private static String key4Chars;

	private static String key5Chars;

	private static String key6Chars;

	private static String key7Chars;

	private static String key8Chars;

	private static String key9Chars;

	private static String altKey2Chars;

	private static String altKey3Chars;

	private static String altKey4Chars;

	private static String altKey6Chars;

	private static String altKey8Chars;

	private static String altKey9Chars;

	private static String extraA;

	private static String extraB;

	private static String extraC;

	private static String extraD;

	static {
		// initStrings must run first, because the arrays built below take the key strings' values
		// at this point.
		initStrings();
		timingIndex = 2;
		// Multi-tap waits in 35-ms frames (0.5, 0.75 and 1 s); the table was emptied with the strings.
		timings = new int[]{14, 21, 28};
		lineHeight = 0;
		tapChars = new String[]{" 0", key1Chars, key2Chars, key3Chars, key4Chars, key5Chars, key6Chars, key7Chars, key8Chars, key9Chars, "*", "#"};
		tapCharsAlt = new String[]{"0", "1", altKey2Chars, altKey3Chars, altKey4Chars, key5Chars, altKey6Chars, key7Chars, altKey8Chars, altKey9Chars, "0", "0"};
		String[] extraRows = new String[]{extraA, extraB, extraC, extraD};
		caseToggleKey = 11;
		int[][] emptyTable = {};
	}

	/**
	 * ASCII only: '7' and 'q' pass, while '-' and 'é' fail.
	 */
	public static boolean isAlphanumeric(char c) {
		return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
	}

	// Decodes an obfuscated string; returns "" when the trailing checksum does not match.
	private static String decodeString(byte[] src) {
		int len = src.length - 2;
		byte[] mask = new byte[]{};
		if (src.length < 2 || mask.length == 0) return "";
		byte[] buf = new byte[len];
		for (int i = 0; i < len; i++) {
			buf[i] = (byte)((((src[i] & 255) ^ ((i * 13) & 255) ^ (mask[(i * 7 + 3) & 15] & 255)) - (mask[i & 15] & 255)) & 255);
		}
		int sum = 0;
		for (int i = 0; i < len; i++) {
			sum = sum * 31 + (buf[i] & 255);
			sum &= 65535;
		}
		int expected = ((src[len] & 255) << 8) | (src[len + 1] & 255);
		if (sum != expected) return "";
		try {
			return new String(buf, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public TextInputField() {
		hint = "";
		text = "";
		maskedText = "";
		displayText = "";
		cursorPos = 0;
		frameCounter = 0;
		maxLength = 500;
		scrollOffset = 0;
		// -1984 marks "no pending key"
		lastKey = -1984;
		repeatTimer = 0;
		tapIndex = 0;
		caretHoldTimer = 10;
		this.inputMode = 0;
		this.caseMode = 0;
		this.title = "";
		text = "";
		// Because lineHeight is static, each new field overwrites it for all fields; it is the
		// font's line height plus one pixel.
		lineHeight = BitmapFont.negativeSpacingFont.getLineHeight() + 1;
		repeatHandler = new MenuItem2(StringConstants.NULL_STRING_99, this, 1000, null);
		// A stored value of 1 means letter keys were seen in an earlier run, so direct character
		// entry starts enabled.
		if (RMS.retrieve(recordKey) == 1) {
			letterEnabled = true;
		}
	}

	public final void update() {
		frameCounter++;
		if (repeatTimer > 0) {
			repeatTimer--;
			// The window has closed: the pending character stands, and a one-shot uppercase ends
			// unless the key just pressed was the case toggle.
			if (repeatTimer == 0) {
				tapIndex = 0;
				if (caseMode == 1 && lastKey != caseToggleKey) {
					caseMode = 0;
				}
				lastKey = -1984;
				refreshMask();
			}
		}
		if (caretHoldTimer > 0) {
			caretHoldTimer--;
		}
		// On a tap, a hit inside the field opens the native TextBox and a miss clears focus; on
		// the main menu, y is first shifted by the menu's scroll offset.
		if (GameScreen.pointerDown) {
			if (GameScreen.currentScene == MainMenuScreen2.instance) {
				if (MainMenuScreen2.instance == null) MainMenuScreen2.instance = new MainMenuScreen2();
				int scrollY = MainMenuScreen2.instance.scroller.offsetY;
				if (!GameScreen.isTapInside(this.x, this.y - scrollY, this.width, this.height)) {
					this.focused = false;
					return;
				}
				openTextBox();
			} else if (GameScreen.isTapInside(this.x, this.y, this.width, this.height)) {
				openTextBox();
			} else {
				this.focused = false;
			}
		}
	}

	/**
	 * Moves scrollOffset so the caret stays inside the visible width. Example: width 100, a 95 px
	 * caret prefix and offset 0 give 95 >= 88, so offset = (90 - 95) - 8 = -13 and the caret lands
	 * at 82 px.
	 */
	private void adjustScroll() {
		if (inputMode == 2) displayText = maskedText;
		else displayText = text;
		// When scrolled text now ends well short of the right edge, it is pulled right so that it
		// ends 10 px before width.
		if (scrollOffset < 0 && BitmapFont.negativeSpacingFont.measureWidth(displayText) + scrollOffset < (width - 4) - 13) {
			scrollOffset = (width - 10) - BitmapFont.negativeSpacingFont.measureWidth(displayText);
		}
		// A caret past the left edge is brought back to 40 px from the left; the clamp below then
		// stops the shift from going positive.
		if (scrollOffset + BitmapFont.negativeSpacingFont.measureWidth(displayText.substring(0, cursorPos)) <= 0) {
			scrollOffset = -BitmapFont.negativeSpacingFont.measureWidth(displayText.substring(0, cursorPos));
			scrollOffset += 40;
		} else if (scrollOffset + BitmapFont.negativeSpacingFont.measureWidth(displayText.substring(0, cursorPos)) >= width - 12) {
			scrollOffset = ((width - 10) - BitmapFont.negativeSpacingFont.measureWidth(displayText.substring(0, cursorPos))) - 8;
		}
		// Never shifting right of the start keeps short text left aligned.
		if (scrollOffset > 0) scrollOffset = 0;
	}

	/**
	 * Draws the banner box with the text at 4 + scrollOffset px inside x and centred vertically,
	 * then clips to the inner box so the caret cannot spill over the frame. The caret is a 1-px
	 * grey bar, drawn only while focused and with no multi-tap character pending; it stays solid
	 * while caretHoldTimer runs and blinks otherwise.
	 */
	public final void paint(ScaledGraphics g) {
		g.setClipRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		boolean dialog = this.focused;
		if (inputMode == 2) displayText = maskedText;
		else displayText = text;
		if (displayText.equals("")) displayText = hint;
		PanelPainter.drawTiledBannerBox(g, dialog, x, y, width, height, 4 + scrollOffset + x, y + (((height - BitmapFont.negativeSpacingFont.getLineHeight()) / 2)), displayText);
		g.setClipRect(x + 3, y + 1, width - 4, height - 4);
		g.setColor(0);
		if (this.focused && repeatTimer == 0 && (caretHoldTimer > 0 || frameCounter / 5 % 2 == 0)) {
			g.setColor(0xAAAAAA);
			g.fillRectangle(5 + scrollOffset + x + BitmapFont.negativeSpacingFont.measureWidth(displayText.substring(0, cursorPos)) - 1, y + (((height - lineHeight) / 2)) + 1, 1, lineHeight);
		}
	}

	/**
	 * Same drawing as paint, but in the plain banner style and without setting any clip, so the
	 * caller's clip stays in force.
	 */
	public final void paintPlain(ScaledGraphics g) {
		boolean dialog = this.focused;
		if (inputMode == 2) displayText = maskedText;
		else displayText = text;
		if (displayText.equals("")) displayText = hint;
		PanelPainter.drawTiledBanner(g, dialog, x, y, width, 4 + scrollOffset + x, y + (((height - BitmapFont.negativeSpacingFont.getLineHeight()) / 2)), displayText);
		g.setColor(0);
		if (this.focused && repeatTimer == 0 && (caretHoldTimer > 0 || frameCounter / 5 % 2 == 0)) {
			g.setColor(0xAAAAAA);
			g.fillRectangle(5 + scrollOffset + x + BitmapFont.negativeSpacingFont.measureWidth(displayText.substring(0, cursorPos)) - 1, y + (((height - lineHeight) / 2)) + 1, 1, lineHeight);
		}
	}

	/**
	 * Only mode 2 keeps a mask. Example: text "abc" with cursorPos 3 and the window open gives
	 * "**" + 'c' = "**c"; once the window closes it becomes "***".
	 */
	private void refreshMask() {
		if (inputMode == 2) {
			maskedText = "";
			for (int i = 0; i < text.length(); i++) {
				maskedText = maskedText + "*";
			}
			if (repeatTimer > 0 && cursorPos > 0) {
				maskedText = maskedText.substring(0, cursorPos - 1) + text.charAt(cursorPos - 1) + maskedText.substring(cursorPos, maskedText.length());
			}
		}
	}

	/**
	 * maskedText is not rebuilt here; it catches up on the next edit or window expiry.
	 */
	public final void setInputMode(int mode) {
		this.inputMode = mode;
	}

	public final void setMaxLength(int max) {
		this.maxLength = max;
	}

	public final String getText() {
		return text;
	}

	@Override
	public final void onResult(int id, Object param) {
		switch (id) {
			case 1000:
				deleteChar();
				return;
			default:
				return;
		}
	}

	/**
	 * Removes the character before the caret and cancels any pending multi-tap key; it does
	 * nothing at position 0. Example: "abc" with the caret at 2 becomes "ac" with the caret at 1.
	 */
	public final void deleteChar() {
		lastKey = -1984;
		if (cursorPos > 0 && text.length() > 0) {
			text = text.substring(0, cursorPos - 1) + text.substring(cursorPos, text.length());
			cursorPos--;
			adjustScroll();
			refreshMask();
		}
	}

	private void insertChar(int ch) {
		// Modes 2 and 3 drop anything but ASCII letters and digits, and nothing is added once text
		// reaches maxLength.
		if (((inputMode == 2 || inputMode == 3) && !((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z'))) || text.length() >= maxLength) return;
		String t = text.substring(0, cursorPos) + ((char)ch);
		if (cursorPos < text.length()) t += text.substring(cursorPos, text.length());
		text = t;
		cursorPos++;
		// The mask is rebuilt before adjustScroll because in mode 2 adjustScroll measures
		// maskedText.
		refreshMask();
		adjustScroll();
	}

	public final void setText(String value) {
		// Null is ignored. Any pending multi-tap is cancelled and the caret is placed at the end
		// of the new text.
		if (value == null) return;
		lastKey = -1984;
		repeatTimer = 0;
		tapIndex = 0;
		text = value;
		displayText = value;
		refreshMask();
		cursorPos = value.length();
		adjustScroll();
	}

	public final void openTextBox() {
		// Builds a fresh TextBox holding the current text and makes it current on the midlet's
		// display; command types 4 and 3 are MIDP OK and CANCEL.
		submitCommand = new Command(StringConstants.NULL_STRING_42, 4, 0);
		TextBox inputBox = new TextBox(title, "", maxLength, 0);
		inputBox.addCommand(submitCommand);
		inputBox.addCommand(new Command(cancelLabel, 3, 0));
		inputBox.setCommandListener(new TextInputListener(this, inputBox));
		try {
			// 65536 is MIDP PASSWORD and 2 is NUMERIC, matching modes 2 and 1; an exception here
			// is ignored and the box keeps ANY.
			if (inputMode == 2) inputBox.setConstraints(65536);
			else if (inputMode == 1) inputBox.setConstraints(2);
			else inputBox.setConstraints(0);
		} catch (Exception e) {
		}
		inputBox.setString(text);
		inputBox.setMaxSize(maxLength);
		Display.getDisplay(midlet).setCurrent(inputBox);
	}

	// Multi-tap keypad handling: repeated presses of the same digit key cycle through its characters.
	public final boolean handleKey(int key) {
		// Codes 8, -8 and 204 delete the character before the caret.
		if (key == 8 || key == -8 || key == 204) {
			deleteChar();
			return true;
		}
		if (key >= 'A' && key <= 'z' && !letterEnabled) {
			letterEnabled = true;
			RMS.writeByte(recordKey, 1);
		}
		// In direct mode each code of 32 or above is inserted as typed. A second '-' inside the
		// window turns the first into '_' and is not inserted itself, so 'a', '-', '-' gives "a_".
		if (letterEnabled) {
			if (key == 45) {
				if (key == lastKey && repeatTimer < timings[timingIndex] && cursorPos > 0 && text.charAt(cursorPos - 1) == '-') {
					text = text.substring(0, cursorPos - 1) + '_' + text.substring(cursorPos, text.length());
					displayText = text;
					refreshMask();
					adjustScroll();
					lastKey = -1984;
					return false;
				} else {
					lastKey = 45;
					repeatTimer = timings[timingIndex];
				}
			} else lastKey = -1984;
			if (key >= 32) {
				insertChar(key);
				return false;
			}
		}
		// caseMode cycles 0, 1, 2, 3 and back to 0. repeatTimer 1 makes the next update close the
		// window while lastKey is still the toggle, so a one-shot uppercase survives that update.
		if (key == caseToggleKey) {
			caseMode++;
			if (caseMode > 3) caseMode = 0;
			repeatTimer = 1;
			lastKey = key;
			return false;
		}
		// '*' and '#' are remapped to 58 and 59 so that they index slots 10 and 11 of the tap
		// tables.
		if (key == 42) key = 58;
		if (key == 35) key = 59;
		if (key >= 48 && key <= 59) {
			if (inputMode == 0 || inputMode == 2 || inputMode == 3) {
				String[] charMap;
				if (inputMode == 2 || inputMode == 3) charMap = tapCharsAlt;
				else charMap = tapChars;
				// A key whose table string is empty is ignored.
				if (charMap[key - 48].length() == 0) return true;
				// The same key again steps to its next character and overwrites the one before the
				// caret without moving it. Example: " 0" gives ' ' on the first press of 0 and '0'
				// on the second.
				if (key == lastKey) {
					tapIndex = (tapIndex + 1) % charMap[key - 48].length();
					char c = charMap[key - 48].charAt(tapIndex);
					if (caseMode == 0) c = Character.toLowerCase(c);
					else if (caseMode == 1) c = Character.toUpperCase(c);
					else if (caseMode == 2) c = Character.toUpperCase(c);
					else c = charMap[key - 48].charAt(charMap[key - 48].length() - 1);
					String t = text.substring(0, cursorPos - 1) + c;
					if (cursorPos < text.length()) t += text.substring(cursorPos, text.length());
					text = t;
					// Each tap restarts the multi-tap window.
					repeatTimer = timings[timingIndex];
					refreshMask();
				} else if (text.length() < maxLength) {
					// If another key is still pending, the one-shot uppercase was used on it, so
					// caseMode drops back to 0.
					if (caseMode == 1 && lastKey != -1984) caseMode = 0;
					tapIndex = 0;
					char c = charMap[key - 48].charAt(tapIndex);
					if (caseMode == 0) c = Character.toLowerCase(c);
					else if (caseMode == 1) c = Character.toUpperCase(c);
					else if (caseMode == 2) c = Character.toUpperCase(c);
					else c = charMap[key - 48].charAt(charMap[key - 48].length() - 1);
					String t = text.substring(0, cursorPos) + c;
					if (cursorPos < text.length()) t += text.substring(cursorPos, text.length());
					text = t;
					repeatTimer = timings[timingIndex];
					cursorPos++;
					refreshMask();
					adjustScroll();
				} else {
					lastKey = -1984;
					return true;
				}
				lastKey = key;
			} else if (inputMode == 1) {
				// Numeric mode inserts the character directly; repeatTimer 1 hides the caret only
				// until the next update.
				insertChar(key);
				repeatTimer = 1;
			}
		} else {
			// Any other key ends multi-tap: 14 and 15 move the caret left and right and hold it
			// solid for 10 frames, 19 deletes, and anything else is remembered in lastKey.
			tapIndex = 0;
			lastKey = -1984;
			if (key == 14) {
				if (cursorPos > 0) {
					cursorPos--;
					adjustScroll();
					caretHoldTimer = 10;
					return false;
				}
			} else if (key == 15) {
				if (cursorPos < text.length()) {
					cursorPos++;
					adjustScroll();
					caretHoldTimer = 10;
					return false;
				}
			} else if (key == 19) {
				deleteChar();
				return false;
			} else lastKey = key;
		}
		return true;
	}

	private static void initStrings() {
		cancelLabel = decodeString(new byte[]{});
		recordKey = decodeString(new byte[]{});
		key1Chars = decodeString(new byte[]{});
		key2Chars = decodeString(new byte[]{});
		key3Chars = decodeString(new byte[]{});
		key4Chars = decodeString(new byte[]{});
		key5Chars = decodeString(new byte[]{});
		key6Chars = decodeString(new byte[]{-99, 92, 68, -7, 3, -29, -54, -30, -79, -62, -95, -10, 0, -98, 87, 92, -93, 54, 34, -94, -31, -127, -110, -79, -31, -14, -117, 4, -6, 0, 9, 90, -23, 84, -78, 76, 27, -85, -124, -71, 29, -116, -35, -78, 116, 20, -103, 80, 27, 121, 31, 10, -29});
		key7Chars = decodeString(new byte[]{});
		key8Chars = decodeString(new byte[]{});
		key9Chars = decodeString(new byte[]{});
		altKey2Chars = decodeString(new byte[]{});
		altKey3Chars = decodeString(new byte[]{});
		altKey4Chars = decodeString(new byte[]{});
		altKey6Chars = decodeString(new byte[]{});
		altKey8Chars = decodeString(new byte[]{});
		altKey9Chars = decodeString(new byte[]{});
		extraA = decodeString(new byte[]{});
		extraB = decodeString(new byte[]{-15, 72, 80, 0, 66});
		extraC = decodeString(new byte[]{});
		extraD = decodeString(new byte[]{});
	}

}
