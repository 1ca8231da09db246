/*
 * Shows a menu panel over the scrolling level background; when an option is picked, it resets
 * stored data and starts the game from the start screen. enter loads a level, picks a random map
 * id, sizes the panel for the screen and creates the soft buttons. onShow scrolls the background
 * each time it is called, and paintHud draws the panel, title and option rows. handleInput either
 * toggles the highlight between two rows or maps a touch to a row, then confirms. A static key
 * read once at class load names the stored record used by saveSelection and loadSelection.
 */
package app.game2;

public final class MainMenuScreen2 extends TouchControls implements ResultCallback {
	private int menuWidth;
	private int menuHeight;
	private int menuX;
	private int menuY;
	private int selectedIndex;
	/**
	 * Record name for the saved selection, set once by the static initializer.
	 */
	private static String savePathKey;
	static {  initSavePathKey();  }
	public MainMenuScreen2() {
		selectedIndex = -1;
	}

	@Override
	public final void enter() {
		GameState.viewportHeight = MainCanvas.screenHeight;
		// Level index 2 falls back to loading level 0; otherwise the level for the current map id
		// is loaded before mapId is replaced below.
		if (MainCanvas.levelIndex == 2) {
			MainCanvas.loadLevel(0);
		} else {
			MainCanvas.loadLevel(Location.mapId);
		}
		super.enter();
		if (GameState.overlay != null) {
			GameState.overlay = null;
		}
		// Clock-based map id from 0 to 8, with 5 and 6 replaced by 4, so those two ids never come
		// up.
		Location.mapId = (byte) (System.currentTimeMillis() % 9L);
		if (Location.mapId == 5 || Location.mapId == 6) {
			Location.mapId = 4;
		}
		GameState.setMenuMode(true);
		GameState.scrollOffset = 100;
		menuWidth = 170;
		menuHeight = 175;
		// Small screens, 128 wide or at most 208 tall, get a narrower and shorter panel.
		if (MainCanvas.screenWidth == 128 || MainCanvas.screenHeight <= 208) {
			menuWidth = 126;
			menuHeight = 160;
		}
		menuX = MainCanvas.screenWidth / 2 - menuWidth / 2;
		menuY = MainCanvas.screenHeight / 2 - menuHeight / 2;
		if (MainCanvas.screenHeight <= 250) {
			menuY -= 10;
		}
		// Command 1000 sends the center button back to onResult here, while 8885 goes to
		// MainCanvas. Without a pointer, the center button shows a label and the first row starts
		// highlighted.
		centerButton = new MenuItem2(!MainCanvas.hasPointer ? StringConstants.selectLabel : "", this, 1000, null);
		rightButton = new MenuItem2(StringConstants.exitLabel, MainCanvas.instance, 8885, null);
		selectedIndex = -1;
		if (!MainCanvas.hasPointer) {
			selectedIndex = 0;
		}
		// On wide touch screens, both buttons share a row 26 pixels above the bottom edge.
		if (MainCanvas.hasPointer && MainCanvas.screenWidth >= 320) {
			centerButton.posX = MainCanvas.screenWidth / 2 - 35;
			rightButton.posX = MainCanvas.screenWidth / 2 + 88;
			rightButton.posY = MainCanvas.screenHeight - 26;
			centerButton.posY = rightButton.posY;
		}
	}

	@Override
	public final void onShow() {
		// The scroll offset wraps back to 100 once it passes three screen widths plus 100.
		GameState.scrollOffset++;
		if (GameState.scrollOffset > MainCanvas.screenWidth * 3 + 100) {
			GameState.scrollOffset = 100;
		}
		super.onShow();
	}

	public static void saveSelection(int level) {
		RMS.saveInt(savePathKey, level);
	}

	private static void initSavePathKey() {
		savePathKey = decodeString(new byte[]{});
	}

	/**
	 * Uses the same masked XOR decoding and 16-bit checksum check as LicenseManager.decodeString;
	 * a mismatch gives an empty string.
	 */
	private static String decodeString(byte[] src) {
		int payloadLen = src.length - 2;
		byte[] mask = {};
		byte[] buf = new byte[payloadLen];
		for (int pi = 0; pi < payloadLen; pi++) {
			int K1 = (pi * 13) & 0xFF, K2 = mask[(pi * 7 + 3) & 0xF] & 0xFF, K3 = mask[pi & 0xF] & 0xFF;
			buf[pi] = (byte) ((((src[pi] & 0xFF) ^ K1 ^ K2) - K3) & 0xFF);
		}
		int sum = 0;
		for (int pi = 0; pi < payloadLen; pi++) {
			int b = buf[pi] & 0xFF;
			sum = (sum * 31 + b) & 0xFFFF;
		}
		int stored = ((src[payloadLen] & 0xFF) << 8) | (src[payloadLen + 1] & 0xFF);
		if (sum != stored) return "";
		try {
			return new String(buf, 0, payloadLen, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public final void paintHud(ScaledGraphics g) {
		g.setColor(0);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		MainCanvas.drawBackground(g);
		Painter.drawPanel(menuX, menuY, menuWidth, menuHeight, g);
		g.setColor(Painter.colorShadow);
		// The title box is the text width plus 22 wide, starting 12 pixels left of the text's left
		// edge, and is 24 tall.
		g.fillRoundRect(MainCanvas.centerX - BitmapFont.fontCompact.textWidth(StringConstants.menuTitle) / 2 - 12, menuY + 7, BitmapFont.fontCompact.textWidth(StringConstants.menuTitle) + 22, 24, 6, 6);
		g.setColor(Painter.colorHighlight);
		g.drawRoundRect(MainCanvas.centerX - BitmapFont.fontCompact.textWidth(StringConstants.menuTitle) / 2 - 12, menuY + 7, BitmapFont.fontCompact.textWidth(StringConstants.menuTitle) + 22, 24, 6, 6);
		BitmapFont.fontCompact.drawString(g, StringConstants.menuTitle, MainCanvas.centerX, menuY + 12, 2);
		String[] mStrings = StringConstants.menuOptions;
		int startY = menuY + 50;
		// Rows are 28 pixels tall at a 35-pixel pitch, starting 50 below the panel top; the
		// selected row is refilled in the highlight color.
		for (int i = 0; i < mStrings.length; i++) {
			g.setColor(Painter.colorShadow);
			g.fillRect(menuX + 10, startY + i * 35, menuWidth - 20, 28);
			g.setColor(5720393);
			g.drawRect(menuX + 10, startY + i * 35, menuWidth - 20, 28);
			if (i == selectedIndex) {
				g.setColor(Painter.colorHighlight);
				g.fillRect(menuX + 10, startY + i * 35, menuWidth - 20, 28);
				g.setColor(11053224);
				g.drawRect(menuX + 10, startY + i * 35, menuWidth - 20, 28);
			}
			BitmapFont.fontCaption.drawString(g, mStrings[i], menuX + menuWidth / 2, startY + i * 35 + 8, 2);
		}
		super.paintHud(g);
		Painter.drawBottomSlots(g, leftButton, centerButton, rightButton);
	}

	public static int loadSelection() {
		return RMS.loadInt(savePathKey);
	}

	@Override
	public final void onResult(int cmdId, Object data) {
		switch (cmdId) {
			// Clears any popup, resets stored data, rebuilds game objects, saves selection 0 and
			// enters the start screen; the highlighted row does not change these steps.
			case 1000: {
				MainCanvas.activePopup = null;
				RMS.reset();
				MainCanvas.initGameObjects();
				MainMenu.selectAndSave(0);
				MainCanvas.startScreen.enter();
				break;
			}
		}
	}

	@Override
	public final void handleInput() {
		// Any of the four direction flags swaps the highlight between rows 0 and 1; from -1 it
		// moves to 0.
		if (MainCanvas.keyPressedFlags[2] || MainCanvas.keyPressedFlags[4] || MainCanvas.keyPressedFlags[6] || MainCanvas.keyPressedFlags[8]) {
			selectedIndex = selectedIndex == 0 ? 1 : 0;
		}
		// A touch in the 70-pixel band starting 45 below the panel top picks a row by dividing its
		// offset by 35; for example, touchY at menuY + 80 gives row 1. The command is then
		// confirmed whether or not the touch was valid.
		if (MainCanvas.pointerEventSeen && MainCanvas.isTouchInRect(menuX + 10, menuY + 45, menuWidth - 10, 70)) {
			if (MainCanvas.touchValid) {
				selectedIndex = (MainCanvas.touchY - (menuY + 45)) / 35;
			}
			onResult(1000, null);
		}
		super.handleInput();
		// Runs last, after the superclass has read this frame's key flags.
		MainCanvas.clearKeyState();
	}
}
