/*
 * A single-line text field edited by multi-tap digit keys, by direct character codes once a letter
 * code has been seen, or through the platform TextBox that a touch opens. handleKey changes text,
 * cursorPos and the pending multi-tap state. tick must run once per frame to commit expired
 * multi-tap characters, blink the cursor and route touches. paintWithBorder or paintPlain then
 * draws displayText shifted by scrollOffset. Edits call rebuildMaskedText and, when the cursor
 * moves, clampScroll, so the mode-2 masked copy and the horizontal scroll follow the cursor. The
 * key tables and labels are decoded once in the static initializer.
 */
package app.game2;

import javax.microedition.lcdui.Command;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

public final class TextInputField implements ResultCallback {
	public static GameCanvas mainCanvas;
	public static GameMidlet midlet;
	/**
	 * Set when any code from 65 to 122 arrives and stored through RMS under letterUnlockFlag, so
	 * later instances start unlocked; while set, handleKey inserts every code of 32 or more
	 * directly instead of multi-tapping.
	 */
	public static boolean letterInputUnlocked = false;
	/**
	 * Cursor height in pixels: the compact font's glyph height plus 1, recomputed by each
	 * constructor call.
	 */
	private static int lineHeight = 0;
	private static String keyChars6;
	private static String keyChars9;
	private static String keyChars1;
	private static String keyChars3;
	private static String keyChars2;
	private static String keyChars4;
	private static String keyChars5;
	private static String keyChars8;
	private static String alphaKey2;
	private static String alphaKey3;
	private static String alphaKey4;
	private static String alphaKey6;
	private static String alphaKey8;
	private static String alphaKey9;
	private static String keyChars7;
	/**
	 * Selects which multiTapTimeouts entry gives the number of tick calls a pending multi-tap
	 * character stays open.
	 */
	private static int timeoutIndex = 2;
	private static final int[] multiTapTimeouts = new int[] {};
	/**
	 * Indexed by key code minus 48, where 0 to 9 are digit keys, and 10 and 11 are '*' and '#'
	 * after handleKey remaps them to 58 and 59; used in modes 2 and 3.
	 */
	private static String[] restrictedTapChars;
	/**
	 * Same indexing as restrictedTapChars, used in mode 0; entry 0 cycles between a space and '0'.
	 */
	private static String[] multiTapChars;
	private static String spareKeyC;
	private static String spareKeyB;
	private static String spareKeyA;
	private static String spareKeyD;
	private static String cancelLabel;
	private static String letterUnlockFlag;
	public int x;
	public int y;
	public int width;
	public int height;
	public String placeholder;
	public String title;
	public boolean changed;
	public boolean focused;
	/**
	 * Button whose result id 1000 comes back through onResult and deletes the character before the
	 * cursor.
	 */
	public Button cursorTimer;
	public String defaultText;
	/**
	 * The real content; maskedText holds one '*' per character for mode 2, and displayText is
	 * whichever was last chosen for painting and scrolling.
	 */
	private String text;
	private String maskedText;
	private String displayText;
	/**
	 * Insertion point, from 0 to text.length(); the character being multi-tapped is always at
	 * cursorPos - 1.
	 */
	private int cursorPos;
	private int tickCounter;
	private int maxLength;
	/**
	 * Horizontal pixel shift of the text; clampScroll keeps it at or below 0.
	 */
	private int scrollOffset;
	/**
	 * Code of the pending multi-tap key, or -1984 for none; a repeat of the same code cycles the
	 * last character instead of adding one.
	 */
	private int lastKey;
	/**
	 * Ticks left before the pending character is committed; while above 0 the cursor is hidden and
	 * mode 2 shows that character unmasked.
	 */
	private int multiTapTimer;
	private int tapIndex;
	/**
	 * Ticks during which the cursor is drawn solid instead of blinking; reset to 10 after each
	 * cursor move.
	 */
	private int cursorBlinkHold;
	/**
	 * 0 uses multiTapChars and an unconstrained TextBox; 1 inserts digits directly and uses a
	 * numeric TextBox; 2 masks with '*' and uses a password TextBox; 3 accepts only ASCII letters
	 * and digits.
	 */
	private int inputMode;
	/**
	 * 0 lower case, 1 upper case for one character, 2 upper case until changed, 3 takes the last
	 * character of the key's cycle; advanced by nextCaseKey.
	 */
	private int caseMode;
	private static int nextCaseKey;
	private boolean initialized;
	private Command okCommand;

	public TextInputField() {
		this.placeholder = "";
		this.initialized = false;
		this.defaultText = "";
		this.text = "";
		this.maskedText = "";
		this.displayText = "";
		this.cursorPos = 0;
		this.tickCounter = 0;
		this.maxLength = 500;
		this.scrollOffset = 0;
		// -1984 is the no-pending-key value that tick, deleteChar, setText and handleKey test or
		// restore.
		this.lastKey = -1984;
		this.multiTapTimer = 0;
		this.tapIndex = 0;
		this.cursorBlinkHold = 10;
		this.inputMode = 0;
		this.caseMode = 0;
		this.title = "";
		this.text = "";
		lineHeight = Fonts.fontCompact.getGlyphHeight() + 1;
		// Id 1000 is what onResult matches to call deleteChar.
		this.cursorTimer = new Button(Resources.deleteButtonSkin, this, 1000, null);
		// Restores the unlock persisted by handleKey so letter input stays on across runs.
		if (RMS.readInt(letterUnlockFlag) == 1) {
			letterInputUnlocked = true;
		}

	}

	public final void tick() {
		++this.tickCounter;
		// When the countdown reaches 0 the pending character is committed: tapIndex restarts and
		// the masked copy is rebuilt so that character turns into '*'.
		if (this.multiTapTimer > 0) {
			--this.multiTapTimer;
			if (this.multiTapTimer == 0) {
				this.tapIndex = 0;
				// Keeps one-shot upper case only while the case key itself is pending; after one
				// character times out, case drops back to lower.
				if (this.caseMode == 1 && this.lastKey != nextCaseKey) {
					this.caseMode = 0;
				}

				this.lastKey = -1984;
				this.rebuildMaskedText();
			}
		}

		if (this.cursorBlinkHold > 0) {
			--this.cursorBlinkHold;
		}

		if (GameState.pointerEventSeen) {
			if (GameState.currentScreen == TitleMenu.instance) {
				if (TitleMenu.instance == null) {
					TitleMenu.instance = new TitleMenu();
				}

				// On the title menu the field scrolls with contentArea, so its offsetY is
				// subtracted before hit-testing.
				int titleY = TitleMenu.instance.contentArea.offsetY;
				// A touch inside the field opens the platform TextBox; a touch elsewhere only
				// clears focus.
				if (GameState.isTouchInRect(this.x, this.y - titleY, this.width, this.height)) {
					this.showTextBox();
				} else {
					this.focused = false;
				}
			} else if (GameState.isTouchInRect(this.x, this.y, this.width, this.height)) {
				this.showTextBox();
			} else {
				this.focused = false;
			}

		}
	}

	/**
	 * Each byte is XORed with (13·i mod 256) and a key byte, then has a second key byte subtracted
	 * mod 256. The hash runs h = h·31 + b mod 65536, so decoded bytes 1 and 2 give 33, and it must
	 * match the last two input bytes read big-endian. Any mismatch or charset failure yields "".
	 */
	private static String decodeString(byte[] data) {
		int len = data.length - 2;
		byte[] decoded = new byte[len];
		final byte[] key = new byte[] {};

		int mixed;
		int i;
		for (i = 0; i < len; ++i) {
			byte encoded = data[i];
			mixed = i * 13 & 255;
			byte keyByte = key[i * 7 + 3 & 15];
			byte offset = key[i & 15];
			decoded[i] = (byte) ((encoded & 255 ^ mixed & 255 ^ keyByte & 255) - (offset & 255) & 255);
		}

		int hash = 0;

		for (i = 0; i < len; ++i) {
			hash = hash * 31 + (decoded[i] & 255) & '\uffff';
		}

		int checksum = (data[len] & 255) << 8 | data[len + 1] & 255;
		if (hash != checksum) {
			return "";
		} else {
			try {
				return new String(decoded, 0, len, "UTF-8");
			} catch (Exception e) {
				return "";
			}
		}
	}

	/**
	 * Repositions scrollOffset so the cursor stays inside the field. With width 100, scroll 0 and
	 * a cursor prefix 150 wide, 150 ≥ 88 gives scroll 100-4-6-150-8 = -68, putting the cursor at x
	 * 82. A cursor at or left of 0 is placed 40 pixels in. A final clamp keeps scroll at or below
	 * 0, so short text always starts at the left edge.
	 */
	private void clampScroll() {
		if (this.inputMode == 2) {
			this.displayText = this.maskedText;
		} else {
			this.displayText = this.text;
		}

		// After a deletion leaves the text end left of width-17 while scrolled, the text is pulled
		// right so its end sits at width-10.
		if (this.scrollOffset < 0 && Fonts.fontCompact.textWidth(this.displayText) + this.scrollOffset < this.width - 4 - 9 - 4) {
			this.scrollOffset = this.width - 4 - 6 - Fonts.fontCompact.textWidth(this.displayText);
		}

		if (this.scrollOffset + Fonts.fontCompact.textWidth(this.displayText.substring(0, this.cursorPos)) <= 0) {
			this.scrollOffset = -Fonts.fontCompact.textWidth(this.displayText.substring(0, this.cursorPos));
			this.scrollOffset += 40;
		} else if (this.scrollOffset + Fonts.fontCompact.textWidth(this.displayText.substring(0, this.cursorPos)) >= this.width - 12) {
			this.scrollOffset = this.width - 4 - 6 - Fonts.fontCompact.textWidth(this.displayText.substring(0, this.cursorPos)) - 8;
		}

		if (this.scrollOffset > 0) {
			this.scrollOffset = 0;
		}

	}

	/**
	 * Draws the framed field and then a blinking 1-pixel cursor at x+4+scroll plus the width of
	 * the text before the cursor; text is centred vertically with the compact font.
	 */
	public final void paintWithBorder(ScaledGraphics g) {
		// Opens the clip to the whole screen for the frame, then narrows it at the cursor step so
		// cursor and text stay inside the border.
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		boolean focused = this.focused;
		if (this.inputMode == 2) {
			this.displayText = this.maskedText;
		} else {
			this.displayText = this.text;
		}

		if (this.displayText.equals("")) {
			// An empty field shows defaultText in place of the text.
			this.displayText = this.defaultText;
		}

		Painter.drawButtonWide(g, focused, this.x, this.y, this.width, this.height, 4 + this.scrollOffset + this.x, this.y + (this.height - Fonts.fontCompact.getGlyphHeight()) / 2, this.displayText);
		g.setClip(this.x + 3, this.y + 1, this.width - 4, this.height - 4);
		g.setColor(0);
		// The cursor shows only when focused and no multi-tap character is pending; otherwise it
		// is on for 5 ticks and off for 5, using tickCounter / 5 % 2, unless cursorBlinkHold
		// forces it on.
		if (this.focused && this.multiTapTimer == 0 && (this.cursorBlinkHold > 0 || this.tickCounter / 5 % 2 == 0)) {
			// 11184810 is 0xAAAAAA, a light grey.
			g.setColor(11184810);
			g.fillRect(5 + this.scrollOffset + this.x + Fonts.fontCompact.textWidth(this.displayText.substring(0, this.cursorPos)) - 1, this.y + (this.height - lineHeight) / 2 + 1, 1, lineHeight);
		}

	}

	/**
	 * Same text and cursor drawing as paintWithBorder, but through Painter.drawButton with no clip
	 * changes.
	 */
	public final void paintPlain(ScaledGraphics g) {
		boolean focused = this.focused;
		if (this.inputMode == 2) {
			this.displayText = this.maskedText;
		} else {
			this.displayText = this.text;
		}

		if (this.displayText.equals("")) {
			this.displayText = this.defaultText;
		}

		Painter.drawButton(g, focused, this.x, this.y, this.width, 4 + this.scrollOffset + this.x, this.y + (this.height - Fonts.fontCompact.getGlyphHeight()) / 2, this.displayText);
		g.setColor(0);
		if (this.focused && this.multiTapTimer == 0 && (this.cursorBlinkHold > 0 || this.tickCounter / 5 % 2 == 0)) {
			g.setColor(11184810);
			g.fillRect(5 + this.scrollOffset + this.x + Fonts.fontCompact.textWidth(this.displayText.substring(0, this.cursorPos)) - 1, this.y + (this.height - lineHeight) / 2 + 1, 1, lineHeight);
		}

	}

	/**
	 * Only mode 2 keeps maskedText; in other modes it is left as is and never painted.
	 */
	private void rebuildMaskedText() {
		if (this.inputMode == 2) {
			this.maskedText = "";

			for (int i = 0; i < this.text.length(); ++i) {
				this.maskedText = this.maskedText + "*";
			}

			// keep the character being typed visible while multi-tap is pending
			if (this.multiTapTimer > 0 && this.cursorPos > 0) {
				// With text "ab", cursor 2 and a pending tap, this gives "*b"; tick later rebuilds
				// it as "**".
				this.maskedText = this.maskedText.substring(0, this.cursorPos - 1) + this.text.charAt(this.cursorPos - 1) + this.maskedText.substring(this.cursorPos, this.maskedText.length());
			}
		}

	}

	public final void setInputMode(int inputMode) {
		this.inputMode = inputMode;
	}

	public final void setMaxLength(int maxLength1) {
		this.maxLength = maxLength1;
	}

	public final String getText() {
		return this.text;
	}

	@Override
	public final void onResult(int id, Object data) {
		switch (id) {
		case 1000:
			this.deleteChar();
			break;
		}

	}

	/**
	 * Removes the character before the cursor and clears lastKey so the next press of the same key
	 * starts a new character; it does nothing at position 0.
	 */
	public final void deleteChar() {
		this.lastKey = -1984;
		if (this.cursorPos > 0 && this.text.length() > 0) {
			this.text = this.text.substring(0, this.cursorPos - 1) + this.text.substring(this.cursorPos, this.text.length());
			--this.cursorPos;
			this.clampScroll();
			this.rebuildMaskedText();
		}

	}

	private void insertChar(int keyCode) {
		// Modes 2 and 3 accept only ASCII 0-9, A-Z and a-z; other modes accept any code. Every
		// mode stops at maxLength.
		if ((this.inputMode != 2 && this.inputMode != 3 || keyCode >= 48 && keyCode <= 57 || keyCode >= 65 && keyCode <= 90 || keyCode >= 97 && keyCode <= 122) && this.text.length() < this.maxLength) {
			String updated = this.text.substring(0, this.cursorPos) + (char) keyCode;
			if (this.cursorPos < this.text.length()) {
				updated = updated + this.text.substring(this.cursorPos, this.text.length());
			}

			this.text = updated;
			++this.cursorPos;
			this.rebuildMaskedText();
			this.clampScroll();
		}

	}

	/**
	 * A null value is ignored. Otherwise any pending multi-tap is cancelled and the cursor moves
	 * to the end, so the scroll follows the text's end.
	 */
	public final void setText(String value) {
		if (value != null) {
			this.lastKey = -1984;
			this.multiTapTimer = 0;
			this.tapIndex = 0;
			this.text = value;
			this.displayText = value;
			this.rebuildMaskedText();
			this.cursorPos = value.length();
			this.clampScroll();
		}

	}

	/**
	 * Opens the platform TextBox preloaded with text. Command types 4 and 3 are MIDP OK and
	 * CANCEL, and constraints 65536, 2 and 0 are PASSWORD, NUMERIC and ANY. TextInputListener
	 * receives the commands.
	 */
	public final void showTextBox() {
		this.okCommand = new Command(Resources.okLabel, 4, 0);
		TextBox box = new TextBox(this.title, "", this.maxLength, 0);
		box.addCommand(this.okCommand);
		box.addCommand(new Command(cancelLabel, 3, 0));
		box.setCommandListener(new TextInputListener(this, box));

		try {
			if (this.inputMode == 2) {
				// Exceptions from setConstraints are swallowed so the box still opens with its
				// default constraints.
				box.setConstraints(65536);
			} else if (this.inputMode == 1) {
				box.setConstraints(2);
			} else {
				box.setConstraints(0);
			}
		} catch (Exception e) {
		}

		box.setString(this.text);
		box.setMaxSize(this.maxLength);
		Display.getDisplay(midlet).setCurrent(box);
	}

	/**
	 * Routes one key code. Codes 8, -8 and 204 delete. After the letter unlock, codes of 32 or
	 * more are inserted directly. The case key, '*' and '#' feed the multi-tap tables, and codes
	 * 14, 15 and 19 move the cursor or delete. It returns false on the early-exit edit paths and
	 * true otherwise, including after multi-tap digits.
	 */
	public final boolean handleKey(int keyCode) {
		if (keyCode == 8 || keyCode == -8 || keyCode == 204) {
			this.deleteChar();
			return true;
		} else {
			if (keyCode >= 65 && keyCode <= 122 && !letterInputUnlocked) {
				letterInputUnlocked = true;
				RMS.writeInt(letterUnlockFlag, 1);
			}

			if (letterInputUnlocked) {
				if (keyCode == 45) {
					// A second '-' arriving while the first is still pending turns that '-' into
					// '_'. lastKey can only still be 45 before tick's countdown clears it.
					if (keyCode == this.lastKey && this.multiTapTimer < multiTapTimeouts[timeoutIndex] && this.cursorPos > 0 && this.text.charAt(this.cursorPos - 1) == '-') {
						this.text = this.text.substring(0, this.cursorPos - 1) + '_' + this.text.substring(this.cursorPos, this.text.length());
						this.displayText = this.text;
						this.rebuildMaskedText();
						this.clampScroll();
						this.lastKey = -1984;
						return false;
					}

					this.lastKey = 45;
					this.multiTapTimer = multiTapTimeouts[timeoutIndex];
				}

				if (keyCode >= 32) {
					this.insertChar(keyCode);
					return false;
				}
			}

			// Cycles caseMode 0→1→2→3→0. The timer of 1 makes the next tick clear lastKey, and
			// tick keeps mode 1 because lastKey equals nextCaseKey.
			if (keyCode == nextCaseKey) {
				++this.caseMode;
				if (this.caseMode > 3) {
					this.caseMode = 0;
				}

				this.multiTapTimer = 1;
				this.lastKey = keyCode;
				return false;
			} else if (keyCode == 42) {
				// '*' (42) and '#' (35) become 58 and 59 so that keyCode - 48 indexes table
				// entries 10 and 11.
				keyCode = 58;
			}

			if (keyCode == 35) {
				keyCode = 59;
			}

			if (keyCode >= 48 && keyCode <= 59) {
				if (this.inputMode != 0 && this.inputMode != 2 && this.inputMode != 3) {
					if (this.inputMode == 1) {
						this.insertChar(keyCode);
						// A timer of 1 hides the cursor until the next tick.
						this.multiTapTimer = 1;
					}
				} else {
					String[] keyChars;
					if (this.inputMode != 2 && this.inputMode != 3) {
						keyChars = multiTapChars;
					} else {
						keyChars = restrictedTapChars;
					}

					if (keyCode == this.lastKey) {
						// Repeat press: advances through the key's cycle and wraps, so on a
						// 4-character key the fifth press returns to the first character; the
						// character before the cursor is replaced in place.
						this.tapIndex = (this.tapIndex + 1) % keyChars[keyCode - 48].length();
						char tapChar = keyChars[keyCode - 48].charAt(this.tapIndex);
						if (this.caseMode == 0) {
							tapChar = Character.toLowerCase(tapChar);
						} else if (this.caseMode == 1) {
							tapChar = Character.toUpperCase(tapChar);
						} else if (this.caseMode == 2) {
							tapChar = Character.toUpperCase(tapChar);
						} else {
							tapChar = keyChars[keyCode - 48].charAt(keyChars[keyCode - 48].length() - 1);
						}

						String updated = this.text.substring(0, this.cursorPos - 1) + tapChar;
						if (this.cursorPos < this.text.length()) {
							updated = updated + this.text.substring(this.cursorPos, this.text.length());
						}

						this.text = updated;
						this.multiTapTimer = multiTapTimeouts[timeoutIndex];
						this.rebuildMaskedText();
					} else if (this.text.length() < this.maxLength) {
						// A different key arriving while another character is pending ends
						// one-shot upper case. After the case key's own tick has cleared lastKey,
						// the next new key still gets upper case.
						if (this.caseMode == 1 && this.lastKey != -1984) {
							this.caseMode = 0;
						}

						this.tapIndex = 0;
						char tapChar = keyChars[keyCode - 48].charAt(this.tapIndex);
						if (this.caseMode == 0) {
							tapChar = Character.toLowerCase(tapChar);
						} else if (this.caseMode == 1) {
							tapChar = Character.toUpperCase(tapChar);
						} else if (this.caseMode == 2) {
							tapChar = Character.toUpperCase(tapChar);
						} else {
							tapChar = keyChars[keyCode - 48].charAt(keyChars[keyCode - 48].length() - 1);
						}

						String updated = this.text.substring(0, this.cursorPos) + tapChar;
						if (this.cursorPos < this.text.length()) {
							updated = updated + this.text.substring(this.cursorPos, this.text.length());
						}

						this.text = updated;
						this.multiTapTimer = multiTapTimeouts[timeoutIndex];
						++this.cursorPos;
						this.rebuildMaskedText();
						this.clampScroll();
					} else {
						// At maxLength a new key is refused and leaves nothing pending.
						this.lastKey = -1984;
						return true;
					}

					this.lastKey = keyCode;
				}
			} else {
				this.tapIndex = 0;
				this.lastKey = -1984;
				// Any non-table key ends the pending multi-tap without the tick delay; 14 and 15
				// move the cursor left and right, and at either end fall through to return true.
				if (keyCode == 14) {
					if (this.cursorPos > 0) {
						--this.cursorPos;
						this.clampScroll();
						this.cursorBlinkHold = 10;
						return false;
					}
				} else if (keyCode == 15) {
					if (this.cursorPos < this.text.length()) {
						++this.cursorPos;
						this.clampScroll();
						this.cursorBlinkHold = 10;
						return false;
					}
				} else {
					if (keyCode == 19) {
						this.deleteChar();
						return false;
					}

					// Other codes are only remembered as lastKey; no text changes.
					this.lastKey = keyCode;
				}
			}

			return true;
		}
	}

	/**
	 * True only for ASCII 0-9, A-Z and a-z, the same set insertChar accepts in modes 2 and 3.
	 */
	public static boolean isAlphanumeric(char c) {
		return c >= 48 && c <= 57 ? true : (c >= 65 && c <= 90 ? true : c >= 97 && c <= 122);
	}

	static {
		cancelLabel = decodeString(new byte[] {});
		letterUnlockFlag = decodeString(new byte[] {});
		keyChars1 = decodeString(new byte[] {});
		keyChars2 = decodeString(new byte[] {});
		keyChars3 = decodeString(new byte[] {});
		keyChars4 = decodeString(new byte[] {});
		keyChars5 = decodeString(new byte[] {});
		keyChars6 = decodeString(new byte[] { -99, 92, 68, -7, 3, -29, -54, -30, -79, -62, -95, -10, 0, -98, 87, 92, -93, 54, 34, -94, -31, -127, -110, -79, -31, -14, -117, 4, -6, 0, 9, 90, -23, 84, -78, 76, 27, -85, -124, -71, 29, -116, -35, -78, 116, 20, -103, 80, 27, 121, 31, 10, -29 });
		keyChars7 = decodeString(new byte[] {});
		keyChars8 = decodeString(new byte[] {});
		keyChars9 = decodeString(new byte[] {});
		alphaKey2 = decodeString(new byte[] {});
		alphaKey3 = decodeString(new byte[] {});
		alphaKey4 = decodeString(new byte[] {});
		alphaKey6 = decodeString(new byte[] {});
		alphaKey8 = decodeString(new byte[] {});
		alphaKey9 = decodeString(new byte[] {});
		spareKeyC = decodeString(new byte[] {});
		spareKeyB = decodeString(new byte[] { -15, 72, 80, 0, 66 });
		spareKeyA = decodeString(new byte[] {});
		spareKeyD = decodeString(new byte[] {});
		// Index = key code - 48: '0' gives a space then '0', and the remapped '*' and '#' insert
		// themselves.
		multiTapChars = new String[] { " 0", keyChars1, keyChars2, keyChars3, keyChars4, keyChars5, keyChars6, keyChars7, keyChars8, keyChars9, "*", "#" };
		// Modes 2 and 3 map keys 0 and 1, '*' and '#' to plain digits, so insertChar's
		// letter-or-digit filter never rejects them.
		restrictedTapChars = new String[] { "0", "1", alphaKey2, alphaKey3, alphaKey4, keyChars5, alphaKey6, keyChars7, alphaKey8, alphaKey9, "0", "0" };
		String[] spareKeys = new String[] { spareKeyC, spareKeyB, spareKeyA, spareKeyD };
		// 11 is the code handleKey treats as the case-cycling key.
		nextCaseKey = 11;
		int[][] table = new int[][] {};
	}
}
