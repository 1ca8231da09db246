/*
 * Runs the game's full-screen canvas. The constructor sizes the screen, loads the shared images
 * and creates the shared dialog, painter and input objects. The constructor assigns `instance`,
 * which every dialog button passes as its listener, so it must run before any static helper here.
 * `run()` drives each frame: it ticks timers, updates the overlay or menu and the current scene,
 * repaints, and sleeps to hold a target frame time. The key and pointer callbacks write into
 * static arrays and fields that scenes poll. `onResult` turns button action codes into service
 * calls and dialogs, and `loadLevel` works out the parallax layer rows that `drawBackground`
 * paints.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements ResultListener so that every Button built with `instance` sends its action code and
 * payload to onResult. Implements Runnable so that startThread can run the frame loop on its own
 * thread.
 */
public final class GameView extends CanvasView implements ResultListener, Runnable {

	/**
	 * Vertical strip of 16x16 frames, three rows tall. drawCursor and the countdown panel in paint
	 * pick one row with frameCounter % 3.
	 */
	private static Image cursorImage;
	public static int halfWidth;
	public static int halfHeight;

	/**
	 * Set by onKey only for digits, codes 65..122, Enter, backspace, carriage return and space. It
	 * is zeroed on every key release, and also when an overlay takes the key.
	 */
	public static int lastKeyCode;
	/**
	 * Latest pointer position in screen coordinates, written by press, drag and release. The hit
	 * tests read it.
	 */
	public static int pointerX;
	public static int pointerY;
	/**
	 * Scaled size of the first pointer image. It is set only on devices that report pointer
	 * events.
	 */
	public static int pointerWidth;
	public static int pointerHeight;

	private static Image[] frameImages;
	/**
	 * Two press slots with coordinates; a pressState entry of -1 marks the slot as free.
	 */
	private static int[] pressXs;
	private static int[] pressYs;

	private static int[] pressState;
	/**
	 * When true, the image-based touch markers and panel frames are skipped, and the parallax
	 * background falls back to a flat fill.
	 */
	public static boolean noImages;
	/**
	 * Marker positions. loadLevel sizes them to two entries, or five for level type 2, and
	 * scrollBackground moves them.
	 */
	private static int[] markerX;
	private static int[] markerY;

	private static Image markerImage;
	private static Image hintImage;

	public static boolean spareFlag;
	public static boolean extraSpareFlag;
	/**
	 * Frames indexed by touch slot (0..1) and by animation step (0..4), the step being the slot's
	 * touchState value.
	 */
	private static Image[][] touchMarkerImages;
	/**
	 * Per-slot animation step from 0 to 4, or -1 when the slot is idle.
	 */
	private int[] touchState;
	private int[] touchX, touchY;
	private static int hintX;
	/**
	 * pointerDown lasts while the pointer is pressed. pointerUp is set on release and stays set
	 * until resetKeyStates clears it, so a release can be hit-tested for at least one frame.
	 */
	public static boolean pointerDown;
	public static boolean pointerUp;
	/**
	 * Gates the world-scene digit keys in both onKey and onKeyRelease.
	 */
	public static boolean inputEnabled;
	/**
	 * Chooses which suffix connectToServer appends when platformMatches is true.
	 */
	public static boolean plainMode;
	private static int hintY;
	/**
	 * True only when the system property read in the constructor starts with propertyPrefix; a
	 * missing property gives false.
	 */
	private static boolean platformMatches;
	/**
	 * While true, drawBackground blinks the view. tickFlash clears it once flashTimer drops below
	 * zero.
	 */
	public static boolean flashing;
	/**
	 * Set only on pointer devices, from the screen width: 240 or more is large and under 320 is
	 * narrow, so a width of 240 sets both flags.
	 */
	public static boolean narrowScreen;
	public static boolean hasPointer;
	public static boolean largeScreen;
	public static Image[] pointerImages;
	/**
	 * Key index layout shared by the three arrays: 0..9 are the digit keys, 10 is star, 11 is
	 * hash, 12 and 13 are the soft keys, the arrows map onto 2/8/4/6 and fire maps onto 5.
	 * keyLatched is set on press and cleared only by resetKeyStates. keyHeld is cleared on
	 * release, and keyReleased is set on release.
	 */
	public static boolean[] keyLatched;
	private static boolean[] keyReleased;
	public static boolean[] keyHeld;
	public static GameView instance;
	public static int flashTimer;
	public static PacketHandler packetHandler;
	public static Painter panelRenderer;
	public static int pressX;
	public static int pressY;
	/**
	 * Stays true from a press until a drag moves 10 or more pixels from the press point on either
	 * axis.
	 */
	public static boolean tapCandidate;
	/**
	 * True for a single loop iteration roughly every 780 ms, then false again on the next
	 * iteration.
	 */
	public static boolean frameDue;
	/**
	 * Ring of the last four drag points, written by onDrag.
	 */
	private static Point[] pointerTrail;
	private static int pointerTrailIndex;

	/**
	 * Same single-iteration pulse as frameDue, roughly every 7800 ms.
	 */
	public static boolean slowFrameDue;
	public static ScrollMenu menu;
	public static AccountScreen accountScreen;
	public static MainMenuScreen2 mainMenu2;
	/**
	 * Modal scene drawn on top of everything. While it is set, it receives the keys and button
	 * updates, and the menu is neither painted nor updated.
	 */
	public static LevelScene overlay;
	public static MessageDialog messageDialog;
	public static InputForm inputForm;
	public static TextPromptScreen textPrompt;
	/**
	 * Row where the flat background colour ends and the layer images begin. It is also the base
	 * for the hint and marker positions.
	 */
	private static int lowerBound;
	public static int screenWidth;
	public static int screenHeight;
	public static BaseScreen currentScene;
	public static TouchInput touchInput;
	/**
	 * Starts at -1 and is set by loadLevel. It selects which branch of drawBackground runs.
	 */
	public static int levelType;
	public static boolean extraFlag;
	public static long currentTime;
	/**
	 * Updated by onKey and onPress. isInputIdle and the idle-exit check in run compare against it.
	 */
	private static long lastInputTime;
	/**
	 * While true, paint skips the scene and run skips currentScene.update, but processInput still
	 * runs.
	 */
	public static boolean suspended;
	/**
	 * Countdown drawn by paint. run lowers it once per second and starts the session worker when
	 * it reaches zero.
	 */
	public static int remainingSeconds;
	public static long lastSecondTick;
	private Graphics2 canvasGraphics = new Graphics2();
	public static Image spareImage;
	public static Image secondSpareImage;
	/**
	 * Set by resumeGame and consumed by the loop, so that resetGame always runs on the game thread
	 * between frames.
	 */
	private boolean pendingReset;
	/**
	 * Loop iteration count, reset to zero after it passes 10000. It drives the animations that use
	 * a modulo and the timing of the marker drift.
	 */
	public static int frameCounter;
	public static volatile int spareVolatile;
	public static boolean running;
	public static Image[] spareImages;

	static {
		// Must run first, because the constructor and loadImage build paths from these strings.
		initStrings();
		noImages = false;
		inputEnabled = true;
		plainMode = true;
		flashing = false;
		hasPointer = false;
		// Fourteen entries, one per key index used by onKey and onKeyRelease.
		keyLatched = new boolean[14];
		keyReleased = new boolean[14];
		keyHeld = new boolean[14];
		pointerTrail = new Point[4];
		menu = new ScrollMenu();
		new ItemList();
		pointerTrailIndex = 0;
		pointerImages = new Image[2];
		levelType = -1;
		lastInputTime = 0;
		new ItemList();
		extraFlag = false;
	}

	public GameView() {
		// The canvas is registered with Screens before its logical size is read, so the size
		// reflects full-screen mode.
		Screens.instance.setFullScreenMode(true);
		Screens.instance.setScreen(this);
		screenWidth = Screens.instance.logicalWidth();
		screenHeight = Screens.instance.logicalHeight();
		halfWidth = screenWidth / 2;
		halfHeight = screenHeight / 2;
		String v = System.getProperty(systemPropertyKey);
		// A missing property leaves platformMatches false, so no suffix is added to the server
		// address.
		platformMatches = v != null ? v.indexOf(propertyPrefix) == 0 : false;
		if (Screens.instance.hasPointerEvents()) {
			hasPointer = true;
			if (screenWidth >= 240)
				largeScreen = true;
			if (screenWidth < 320)
				narrowScreen = true;
		}
		messageDialog = new MessageDialog();
		// Screens 160 pixels tall or shorter get smaller row heights before any painter or screen
		// is built.
		if (screenHeight <= 160) {
			Painter.rowHeight = 15;
			BaseScreen.buttonRowHeight = 17;
		}
		packetHandler = new PacketHandler();
		// Assigned here, rather than only in getInstance, so that the dialog helpers and Buttons
		// created during construction already see a listener.
		instance = this;
		System.gc();
		panelRenderer = new Painter();
		if (!noImages) {
			// The array is static, so the marker frames are loaded once and reused by later
			// instances. Each file name is prefix + slot + frame + suffix; for example, slot 1
			// frame 3 appends "13".
			if (touchMarkerImages == null) {
				touchMarkerImages = new Image[2][5];
				for (int i = 0; i < 2; i++) {
					for (int j = 0; j < 5; j++) {
						touchMarkerImages[i][j] = loadImage(touchMarkerPrefix + i + j + imageSuffix);
					}
				}
			}
			touchX = new int[2];
			touchY = new int[2];
			touchState = new int[2];
			touchState[0] = -1;
			touchState[1] = -1;
		}
		// Reads noImages before the RMS check below can set it. Images loaded here stay loaded,
		// but code that tests noImages skips them afterwards.
		loadPanelImages();
		Resources.applyMode(0);
		GameState2.init();
		cursorImage = loadImage(cursorImagePath);
		if (hasPointer) {
			for (int i = 0; i < 2; i++) {
				pointerImages[i] = loadImage(pointerImagePrefix + i + imageSuffix);
			}
			pointerWidth = Graphics2.getScaledWidth(pointerImages[0]);
			pointerHeight = Graphics2.getScaledHeight(pointerImages[0]);
			Graphics2.getScaledWidth(pointerImages[1]);
			Graphics2.getScaledHeight(pointerImages[1]);
		} else {
			// On devices without pointer events, a stored value of 1 turns off the image features.
			if (RMS.readInt(rmsKey) == 1) {
				noImages = true;
			}
		}
		SpriteDrawer.loadSheets();
		if (Screens.instance.hasPointerEvents()) {
			new ItemList();
		}
		BaseScreen.adjustButtonRowHeight();
		touchInput = new TouchInput();
	}

	public static GameView getInstance() {
		// Creates the view on first use; the constructor also stores itself in instance.
		if (instance == null) {
			instance = new GameView();
		}
		return instance;
	}

	public static void clearKeyHeld() {
		for (int i = 0; i < 14; i++) {
			keyHeld[i] = false;
		}
	}

	/**
	 * Ends the flash one call after the timer goes negative. For example, with flashTimer at 3,
	 * the timer steps 2, 1, 0, -1, and flashing stops on the fourth call.
	 */
	public static void tickFlash() {
		if (flashing) {
			flashTimer--;
			if (flashTimer < 0) {
				flashing = false;
			}
		}
	}

	// True once 800 ms have passed since the last key or pointer press
	public static boolean isInputIdle() {
		if (System.currentTimeMillis() - lastInputTime >= 800L) {
			return true;
		}
		return false;
	}

	private static String systemPropertyKey;
	private static String propertyPrefix;
	private static String touchMarkerPrefix;
	private static String imageSuffix;
	private static String cursorImagePath;
	private static String pointerImagePrefix;
	private static String rmsKey;
	private static String connectPrefix;
	private static String suffixDefault;
	private static String suffixPlain;
	private static String layerImagePrefix;
	private static String level10LayerPath;
	private static String level12LayerPath;
	private static String markerImagePath;
	private static String hintImagePath;
	private static String level2MarkerPath;
	private static String level2HintPath;
	private static String level13MarkerPath;
	private static String timerLabelPrefix;
	private static String actionKeyPrefix;
	private static String secondSetPrefix;
	private static String firstSetPrefix;
	private static String frameImagePrefix;
	private static String firstMenuLabel;
	private static String secondMenuLabel;

	/**
	 * Fills every path and label string once, from the static block, by passing each encoded array
	 * through decodeString.
	 */
	private static void initStrings() {
		systemPropertyKey = decodeString(new byte[] {});
		propertyPrefix = decodeString(new byte[] {});
		touchMarkerPrefix = decodeString(new byte[] {});
		imageSuffix = decodeString(new byte[] {});
		cursorImagePath = decodeString(new byte[] {});
		pointerImagePrefix = decodeString(new byte[] {});
		byte[] temp = new byte[12];
		temp[0] = -87;
		temp[1] = -71;
		temp[2] = -36;
		temp[3] = 68;
		temp[4] = -113;
		temp[5] = -28;
		temp[6] = 71;
		temp[7] = 13;
		temp[8] = 118;
		temp[9] = -113;
		temp[11] = -12;
		rmsKey = decodeString(temp);
		connectPrefix = decodeString(new byte[] {});
		suffixDefault = decodeString(new byte[] {});
		suffixPlain = decodeString(new byte[] {});
		layerImagePrefix = decodeString(new byte[] {});
		level10LayerPath = decodeString(new byte[] {});
		level12LayerPath = decodeString(new byte[] {});
		markerImagePath = decodeString(new byte[] {});
		hintImagePath = decodeString(new byte[] {});
		level2MarkerPath = decodeString(new byte[] {});
		level2HintPath = decodeString(new byte[] {});
		level13MarkerPath = decodeString(new byte[] {});
		timerLabelPrefix = decodeString(new byte[] {});
		actionKeyPrefix = decodeString(new byte[] {});
		secondSetPrefix = decodeString(new byte[] {});
		firstSetPrefix = decodeString(new byte[] {});
		frameImagePrefix = decodeString(new byte[] {});
		firstMenuLabel = decodeString(new byte[] {});
		secondMenuLabel = decodeString(new byte[] {});
	}

	// Encoded strings end with a 16-bit checksum of the decoded bytes
	private static String decodeString(byte[] encoded) {
		// The last two bytes hold the checksum, so the payload length is the array length minus
		// two.
		int dataLen = encoded.length - 2;
		byte[] buf = new byte[dataLen];
		byte[] key = {};
		for (int i = 0; i < dataLen; i++) {
			// Each payload byte is XORed with the low byte of i*13 and with the key byte at
			// ((i*7)+3) & 0xF. The mask keeps the key index within 0..15.
			buf[i] = (byte) ((encoded[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[((i * 7) + 3) & 0xF] & 0xFF));
			// Then the key byte at i & 0xF is subtracted modulo 256.
			buf[i] = (byte) ((buf[i] - (key[i & 0xF] & 0xFF)) & 0xFF);
		}
		int sum = 0;
		for (int i2 = 0; i2 < dataLen; i2++) {
			// Rolling hash with multiplier 31, kept to 16 bits. For example, decoded bytes 65 and
			// 66 give 65, then 65*31+66 = 2081.
			sum = ((sum * 31) + (buf[i2] & 0xFF)) & 0xFFFF;
		}
		// The stored checksum is big-endian: the high byte comes first.
		int stored = ((encoded[dataLen] & 0xFF) << 8) | (encoded[dataLen + 1] & 0xFF);
		// On a checksum mismatch the result is an empty string, not partly decoded text.
		if (sum != stored)
			return "";
		try {
			return new String(buf, 0, dataLen, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Loads the three frame images and frees both press slots, but only when image features are
	 * on.
	 */
	private static void loadPanelImages() {
		if (!noImages) {
			frameImages = new Image[3];
			for (int i = 0; i < 3; i++) {
				frameImages[i] = loadImage(frameImagePrefix + i + imageSuffix);
			}
			pressXs = new int[2];
			pressYs = new int[2];
			pressState = new int[2];
			pressState[0] = -1;
			pressState[1] = -1;
		}
	}

	/**
	 * Uses slot 0 if it is free, otherwise slot 1. The press is rejected when the chosen slot is
	 * busy or images are off. With both slots free it takes slot 0; with slot 0 busy it tries slot
	 * 1; with both busy it returns false.
	 */
	public static boolean queuePointerPress(int x, int y) {
		if (noImages) {
			return false;
		}
		int slot = (pressState[0] == -1) ? 0 : 1;
		if (pressState[slot] != -1) {
			return false;
		}
		pressState[slot] = 0;
		pressXs[slot] = x;
		pressYs[slot] = y;
		return true;
	}

	/**
	 * Image sets 2 and 1 use their own folder prefix. Otherwise the path is prefixed with
	 * Graphics2.scale in decimal; for example, scale 2 and "a.png" give "2a.png". Any load failure
	 * returns null, so callers must check the result.
	 */
	public static Image loadImage(String path) {
		String fullPath;
		if (Settings.imageSet == 2) {
			fullPath = secondSetPrefix.concat(String.valueOf(path));
		} else if (Settings.imageSet == 1) {
			fullPath = firstSetPrefix.concat(String.valueOf(path));
		} else {
			fullPath = "" + Graphics2.scale + path;
		}
		Image img = null;
		try {
			img = Image.createImage(fullPath);
		} catch (Exception e) {
		}
		return img;
	}

	@Override
	protected final void paint(Graphics g) {
		try {
			canvasGraphics.graphics = g;
			if (currentScene != null && !suspended) {
				currentScene.paint(canvasGraphics);
				canvasGraphics.setClip(0, 0, screenWidth, screenHeight);
			}
			// Undoes any translation the scene left behind, so that everything after this draws in
			// screen coordinates.
			canvasGraphics.translate(-canvasGraphics.getOriginX(), -canvasGraphics.getOriginY());
			canvasGraphics.setClip(0, 0, screenWidth, screenHeight);
			Messages.render(canvasGraphics);
			if (overlay != null) {
				overlay.paint(canvasGraphics);
			} else if (menu.active) {
				menu.paint(canvasGraphics);
			}
			World.paintOverlay(canvasGraphics);
			// The countdown panel is 80 pixels tall, starting 118 pixels above the bottom. With a
			// screen height of 320, the panel spans 202..282, the icon is centred at 222 and the
			// number at 242.
			if (remainingSeconds > 0) {
				Painter.drawFrame(30, screenHeight - 118, screenWidth - 60, 80, canvasGraphics);
				int ts = 16;
				int trow = 3;
				int tcol = frameCounter % trow;
				canvasGraphics.drawImageRegion(cursorImage, 0, (tcol * ts), ts, ts, 0, halfWidth, screenHeight - 98,
						3);
				Fonts.fontOutline.drawString(canvasGraphics, timerLabelPrefix + remainingSeconds + "",
						halfWidth, screenHeight - 78, 2);
			}
		} catch (Exception exception2) {
			return;
		}
	}

	@Override
	public final void onResult(int action, Object data) {
		switch (action) {
			// Same as 16081 except for the final byte: 0 here and 1 there.
			case 1608:
				GameService.getInstance().sendCredentials(inputForm.firstField.getText(),
						inputForm.secondField.getText(), (byte) 0);
				clearPendingInputs();
				return;
			case 1700:
				GameService.getInstance().sendChat((short) 100, textPrompt.field.getText(), World.chatChannel);
				clearPendingInputs();
				// Breaks instead of returning, so after sending, control still passes through the
				// ExtraActions comparisons.
				break;
			case 2024:
				PopupScreen.instance.confirm();
				return;
			// Reached from the activate button that case 8886 builds.
			case 8880:
				clearPendingInputs();
				touchInput.activate();
				return;
			// Payload of the confirm button built by showChoice.
			case 8881:
				Messaging.send((String) data);
				overlay = null;
				return;
			// Generic cancel. It only closes the overlay and leaves the field length limits as
			// they are.
			case 8882:
				overlay = null;
				return;
			case 8883: {
				// The payload is the two-element list built by showTwoChoice: a Short code first,
				// then the text.
				short code = (Short) ((ItemList) data).elementAt(0);
				Messaging.sendWithCode((String) ((ItemList) data).elementAt(1), code);
				overlay = null;
				return;
			}
			case 8884:
				clearPendingInputs();
				mainMenu2.open();
				return;
			case 8885:
				// Notifies the platform first, then forces the VM to exit.
				GameMidlet.instance.notifyDestroyed();
				System.exit(-1);
				return;
			case 8886:
				showPrompt(Resources.activatePromptText, new Button(Resources.activateLabel, instance, 8880, null),
						new Button(Resources.cancelLabel, instance, 8882, null));
				return;
			case 8887: {
				clearPendingInputs();
				int value = (Integer) data;
				GameService.getInstance().selectOption(value);
				return;
			}
			case 8888: {
				int value = (Integer) data;
				GameService.getInstance().confirmOption(value);
				clearPendingInputs();
				return;
			}
			case 8889: {
				String text = (String) data;
				clearPendingInputs();
				GameService.getInstance().submitText(text);
				return;
			}
			case 8890:
				clearPendingInputs();
				GameService.getInstance().respond((Integer) data);
				return;
			case 8891:
				GameService.getInstance().respond(0);
				overlay = null;
				return;
			case 9996:
				new ExternalTask().start();
				return;
			case 10792:
				new ExternalTask().start();
				return;
			case 16081:
				GameService.getInstance().sendCredentials(inputForm.firstField.getText(),
						inputForm.secondField.getText(), (byte) 1);
				clearPendingInputs();
				return;
			case 88810: {
				int value = (Integer) data;
				clearPendingInputs();
				GameService.getInstance().pickEntry(value);
				return;
			}
			case 88811:
				clearPendingInputs();
				GameService.getInstance().requestList();
				return;
			case 88812: {
				Player player = (Player) data;
				clearPendingInputs();
				GameService.getInstance().viewCharacter(player.id);
				return;
			}
			case 88813: {
				clearPendingInputs();
				Entry[] entries = (Entry[]) data;
				GameService.getInstance().sendEntries(entries);
				return;
			}
			case 88814: {
				Entry[] entries = (Entry[]) data;
				clearPendingInputs();
				GameService.getInstance().updateEntries(entries);
				return;
			}
			case 88815: {
				World.getInstance();
				World.rebuild();
				return;
			}
			case 88816:
				GameService.getInstance().changeCredentials(inputForm.firstField.getText(),
						inputForm.secondField.getText());
				clearPendingInputs();
				return;
			case 88817:
				// Targets the focused entity's id, or 0 when nothing has focus. Either way it
				// passes the current menu selection.
				if (Player.getInstance().focus != null) {
					GameService.getInstance().sendTargetAction((byte) 0, Player.getInstance().focus.info.id,
							menu.selectedIndex, 0);
					return;
				}
				GameService.getInstance().sendTargetAction((byte) 0, 0, menu.selectedIndex, 0);
				return;
			case 88818: {
				short code = (Short) data;
				GameService.getInstance().sendWithText(code, textPrompt.field.getText());
				clearPendingInputs();
				return;
			}
			case 88819: {
				short code = (Short) data;
				GameService.getInstance().selectById(code);
				World.getInstance().refresh();
				return;
			}
			case 88820: {
				// The labels skip element 0. With one label or none, the action is sent at once.
				// Otherwise each remaining label becomes a submenu button carrying the current
				// selection; for example, {"A","B","C"} yields buttons B and C.
				String[] labels = (String[]) data;
				if (Player.getInstance().focus == null) {
					return;
				}
				Integer selected = new Integer(menu.selectedIndex);
				if (labels.length <= 1) {
					Hud.showTargetMessage("", 1, Player.getInstance().focus);
					GameService.getInstance().sendTargetAction((byte) 0, Player.getInstance().focus.info.id,
							selected.intValue(), 0);
					return;
				}
				ItemList items = new ItemList();
				for (int i = 0; i < labels.length - 1; i++) {
					items.addElement(new Button(labels[i + 1], instance, 88821, selected));
				}
				menu.setItems(items);
				menu.open();
				return;
			}
			case 88821: {
				// The payload is the first menu's selection, and menu.selectedIndex is now the
				// submenu choice; both go to the server.
				int value = (Integer) data;
				Hud.showTargetMessage("", 1, Player.getInstance().focus);
				GameService.getInstance().sendTargetAction((byte) 0, Player.getInstance().focus.info.id, value,
						menu.selectedIndex);
				return;
			}
			case 88822: {
				Hud.showTargetMessage("", 1, Player.getInstance().focus);
				GameService.getInstance().sendTargetAction((byte) 0, Player.getInstance().focus.info.id,
						menu.selectedIndex, 0);
				return;
			}
			case 88823:
				showMessage(Resources.helpText);
				return;
			case 88824:
				showMessage(Resources.aboutText);
				return;
			case 88825:
				showMessage(Resources.introText);
				return;
			case 88826:
				showMessage(Resources.tipsText);
				return;
			case 88827:
				showMessage(Resources.rulesText);
				return;
			case 88828:
				showMessage(Resources.noticeText);
				return;
			case 88829: {
				String text;
				// An empty entry returns with the prompt still open. Otherwise the wait message
				// replaces the prompt as the overlay.
				if ((text = textPrompt.field.getText()).equals("")) {
					return;
				}
				GameService.getInstance().sendTextWithValue(text, ((Integer) data).intValue());
				showTitleMessage(Resources.waitText);
				return;
			}
			case 88830: {
				int value = (Integer) data;
				clearPendingInputs();
				GameService.getInstance().acceptRequest(value);
				return;
			}
			case 88831: {
				int value = (Integer) data;
				clearPendingInputs();
				GameService.getInstance().rejectRequest(value);
				return;
			}
			case 88832: {
				String text = textPrompt.field.getText();
				clearPendingInputs();
				// An empty name falls out of the switch after clearing, with nothing sent.
				if (!text.equals("")) {
					GameService.getInstance().submitName(text);
					return;
				}
				break;
			}
			case 88833: {
				String text = textPrompt.field.getText();
				clearPendingInputs();
				if (!text.equals("")) {
					try {
						int amount = Integer.parseInt(text);
						// The amount must lie between 0 and the balance, inclusive. With a balance
						// of 50, "50" is sent and "60" shows the warning. Non-numeric text is
						// dropped silently.
						if (Player.getInstance().balance >= amount && amount >= 0) {
							GameService.getInstance().transferAmount(amount);
							return;
						}
						Notice.show(Resources.invalidAmountText, 20, Fonts.fontWarning);
						return;
					} catch (Exception e) {
						return;
					}
				}
				break;
			}
			case 88834: {
				String text = textPrompt.field.getText();
				clearPendingInputs();
				if (!text.equals("")) {
					try {
						int amount;
						// Only positive amounts are requested; zero and negative values are
						// ignored.
						if ((amount = Integer.parseInt(text)) <= 0) {
							return;
						}
						GameService.getInstance().requestAmount(amount);
						return;
					} catch (Exception e) {
						return;
					}
				}
				break;
			}
			case 88835: {
				// The payload is the item index as text. Neither parse here is wrapped in a try,
				// so a non-numeric entry throws out of onResult.
				int itemIndex = Integer.parseInt((String) data);
				int quantity = Integer.parseInt(textPrompt.field.getText());
				overlay = null;
				// The quantity must be positive and strictly below the amount owned. Owning 5, the
				// values 1..4 are sent and 5 shows the invalid message.
				if (quantity > 0 && quantity < Player.getInstance().items[itemIndex].quantity) {
					GameService.getInstance().sendItemQuantity(itemIndex, quantity);
					return;
				}
				showMessage(Resources.invalidQuantityText);
				return;
			}
			case 88836:
				// Limits the prompt to six characters. The send button goes to 888361, which needs
				// at least six, so exactly six are accepted.
				textPrompt.field.setMaxLength(6);
				textPrompt.show(Resources.enterCodeTitle, new Button(Resources.sendLabel, instance, 888361, null), 1);
				return;
			case 88837: {
				String text = textPrompt.field.getText();
				clearPendingInputs();
				try {
					GameService.getInstance().submitNumber(Integer.parseInt(text.trim()));
					return;
				} catch (Exception e) {
					return;
				}
			}
			case 88838: {
				String first = inputForm.firstField.getText().trim();
				String second = inputForm.secondField.getText().trim();
				clearPendingInputs();
				// Both fields need six or more characters after trimming, and both values must be
				// at least 99999. "012345" passes the length check but parses to 12345, so it gets
				// the invalid-number message.
				if (first.length() >= 6 && second.length() >= 6) {
					try {
						int firstNumber = Integer.parseInt(first);
						int secondNumber = Integer.parseInt(second);
						if (firstNumber >= 99999 && secondNumber >= 99999) {
							GameService.getInstance().submitNumberPair(firstNumber, secondNumber);
							return;
						}
						showMessage(Resources.invalidNumberText);
						return;
					} catch (Exception e) {
						showMessage(Resources.notNumberText);
						return;
					}
				}
				showMessage(Resources.tooShortText);
				return;
			}
			case 88839: {
				String text = textPrompt.field.getText();
				clearPendingInputs();
				try {
					// Parsed only to validate. The confirm prompt then carries the original text
					// to 888391, and its cancel button uses 8882.
					Integer.parseInt(text);
					showTwoButtonPrompt(Resources.confirmNumberText, 888391, text, 8882, null);
					return;
				} catch (Exception e) {
					Notice.show(Resources.invalidInputText, 20, Fonts.fontWarning);
					return;
				}
			}
			case 88840: {
				Player player = (Player) data;
				clearPendingInputs();
				GameService.getInstance().inviteCharacter(player.id);
				return;
			}
			case 88841: {
				Player player = (Player) data;
				clearPendingInputs();
				GameService.getInstance().removeCharacter(player.id);
				return;
			}
			case 88842:
				GameService.getInstance().requestStatus();
				return;
			case 88843: {
				String text = textPrompt.field.getText();
				clearPendingInputs();
				if (text.equals("")) {
					showMessage(Resources.emptyInputText);
					return;
				}
				GameService.getInstance().sendTextMessage(text);
				return;
			}
			case 888181: {
				short code = (Short) data;
				GameService.getInstance().replyWithText(code, textPrompt.field.getText());
				clearPendingInputs();
				return;
			}
			case 888361: {
				String text = textPrompt.field.getText();
				clearPendingInputs();
				// Of the empty checks, only the length test matters here, since any text of six or
				// more characters is non-empty.
				if (text.length() >= 6 && !text.equals("")) {
					try {
						GameService.getInstance().submitCode(Integer.parseInt(text));
						return;
					} catch (Exception e) {
						showMessage(Resources.notNumberText);
						return;
					}
				}
				showMessage(Resources.tooShortText);
				return;
			}
			case 888391:
				try {
					clearPendingInputs();
					// Parses the text carried by the confirm button built in case 88839.
					int number = Integer.parseInt((String) data);
					GameService.getInstance().confirmNumber(number);
					return;
				} catch (Exception e) {
					return;
				}
			case 2042001:
				PopupScreen.instance.advance();
				return;
			case 2042002: {
				overlay = null;
				// Rebuilds the screens before the startup flow begins, so the flow finds fresh
				// prompt and form objects.
				initScreens();
				StartupFlow.getInstance().begin();
				StartupFlow.getInstance();
				return;
			}
			case 13000712: {
				// Replaces the menu contents with two buttons coded 13000713 and 13000714.
				ItemList items = new ItemList();
				items.addElement(new Button(firstMenuLabel, instance, 13000713, null));
				items.addElement(new Button(secondMenuLabel, instance, 13000714, null));
				menu.setItems(items);
				return;
			}
			case 13000713:
				return;
			case 13000714:
				return;
			default:
				break;
		}
		if (action == ExtraActions.openAction) {
			clearPendingInputs();
			ExtraActions.open();
			return;
		}
		if (action == ExtraActions.acceptAction) {
			clearPendingInputs();
			ExtraActions.accept();
			return;
		}
		if (action == ExtraActions.retryAction) {
			clearPendingInputs();
			ExtraActions.retry();
			return;
		}
		// Clears both the overlay and the popup's pending state before closing the popup.
		if (action == ExtraActions.closeAction) {
			overlay = null;
			PopupScreen.pending = null;
			PopupScreen.close();
			return;
		}
	}

	public final void showChoice(String okLabel, String cancelLabel, String data, String message) {
		// The confirm button carries data to 8881, which sends it; the cancel button goes to 8882.
		messageDialog.setMessage(message, new Button(okLabel, this, 8881, data), null,
				new Button(cancelLabel, this, 8882, null));
		overlay = messageDialog;
	}

	public final void showTwoChoice(String okLabel, String cancelLabel, short data, String extra, String message) {
		// The Short is stored first and the text second, matching the order case 8883 reads them
		// back.
		ItemList list = new ItemList();
		list.addElement(data);
		list.addElement(extra);
		messageDialog.setMessage(message, new Button(okLabel, this, 8883, list), null,
				new Button(cancelLabel, this, 8882, null));
		overlay = messageDialog;
	}

	public static void showMessage(String text) {
		// Only the middle slot gets a button, an OK that closes through 8882.
		messageDialog.setMessage(text, null, new Button(Resources.okLabel, instance, 8882, null), null);
		overlay = messageDialog;
	}

	/**
	 * World-coordinate test, inclusive on all edges, that allows 30 extra pixels below the view.
	 * With cameraY 0 and viewHeight 200, y values from 0 to 230 pass.
	 */
	public static boolean isInsideViewport(int x, int y) {
		if (x < World.cameraX) {
			return false;
		}
		if (x > World.cameraX + World.viewWidth) {
			return false;
		}
		if (y < World.cameraY) {
			return false;
		}
		if (y <= World.cameraY + World.viewHeight + 30) {
			return true;
		}
		return false;
	}

	@Override
	protected final void onKeyRelease(int keyCode) {
		lastKeyCode = 0;
		switch (keyCode) {
			case 48:
				keyHeld[0] = false;
				keyReleased[0] = true;
				return;
			case 49:
				if (currentScene == World.scene && inputEnabled && !Game.getInstance().sending) {
					keyHeld[1] = false;
					keyReleased[1] = true;
				}
				return;
			case 50:
				if (currentScene == World.scene && inputEnabled && !Game.getInstance().sending) {
					keyHeld[2] = false;
					keyReleased[2] = true;
				}
				return;
			case 51:
				if (currentScene == World.scene && inputEnabled && !Game.getInstance().sending) {
					keyHeld[3] = false;
					keyReleased[3] = true;
				}
				return;
			case 52:
				if (currentScene == World.scene && inputEnabled && !Game.getInstance().sending) {
					keyHeld[4] = false;
					keyReleased[4] = true;
				}
				return;
			case 53:
				if (currentScene == World.scene && inputEnabled && !Game.getInstance().sending) {
					keyHeld[5] = false;
					keyReleased[5] = true;
				}
				return;
			case 54:
				if (currentScene == World.scene && inputEnabled && !Game.getInstance().sending) {
					keyHeld[6] = false;
					keyReleased[6] = true;
				}
				return;
			case 55:
				keyHeld[7] = false;
				keyReleased[7] = true;
				return;
			case 56:
				if (currentScene == World.scene && inputEnabled && !Game.getInstance().sending) {
					keyHeld[8] = false;
					keyReleased[8] = true;
				}
				return;
			case 57:
				keyHeld[9] = false;
				keyReleased[9] = true;
				return;
			case 42:
				keyHeld[10] = false;
				keyReleased[10] = true;
				return;
			case 35:
				keyHeld[11] = false;
				keyReleased[11] = true;
				return;
			case -5:
			case 10:
				keyHeld[5] = false;
				keyReleased[5] = true;
				return;
			case -21:
			case -6:
				keyHeld[12] = false;
				keyReleased[12] = true;
				return;
			case -22:
			case -7:
				keyHeld[13] = false;
				keyReleased[13] = true;
				return;
			// Arrow releases clear keyHeld but never set keyReleased, unlike the digit and fire
			// keys.
			case -1:
			case -38:
				keyHeld[2] = false;
				return;
			case -2:
			case -39:
				keyHeld[8] = false;
				return;
			case -3:
				keyHeld[4] = false;
				return;
			case -4:
				keyHeld[6] = false;
				return;
			default:
				return;
		}
	}

	@Override
	protected final void onPress(int x, int y) {
		pointerDown = true;
		tapCandidate = true;
		lastInputTime = System.currentTimeMillis();
		pressX = x;
		pressY = y;
		pointerX = x;
		pointerY = y;
	}

	@Override
	protected final void onRelease(int x, int y) {
		pointerDown = false;
		pointerUp = true;
		BaseScreen.selectedButton = -1;
		pointerX = x;
		pointerY = y;
	}

	@Override
	protected final void onDrag(int x, int y) {
		// Either axis reaching 10 pixels cancels the tap. Pressing at (100,100) and dragging to
		// (109,95) is still a tap, while (110,100) is not.
		if (MathUtil.abs(x - pressX) >= 10 || MathUtil.abs(y - pressY) >= 10) {
			tapCandidate = false;
		}
		pointerX = x;
		pointerY = y;
		// The index advances before the write, so the first drag fills slot 1. It wraps from 3
		// back to 0.
		pointerTrailIndex++;
		if (pointerTrailIndex > 3) {
			pointerTrailIndex = 0;
		}
		pointerTrail[pointerTrailIndex] = new Point(x, y);
	}

	@Override
	protected final void onKey(int keyCode) {
		lastInputTime = System.currentTimeMillis();
		if ((keyCode >= 48 && keyCode <= 57) || (keyCode >= 65 && keyCode <= 122) ||
				keyCode == 10 || keyCode == 8 || keyCode == 13 || keyCode == 32) {
			lastKeyCode = keyCode;
		}
		if (overlay != null) {
			overlay.onKeyPressed(keyCode);
			lastKeyCode = 0;
			return;
		}
		currentScene.onTick(keyCode);
		switch (keyCode) {
			case 48:
				keyHeld[0] = true;
				keyLatched[0] = true;
				return;
			case 49:
				if (currentScene == World.scene && inputEnabled && !Game.getInstance().sending) {
					keyHeld[1] = true;
					keyLatched[1] = true;
				}
				return;
			case 50:
				// Keys 2, 4, 5, 6 and 8 also need the world movement to be unlocked; keys 1 and 3
				// do not.
				if (currentScene == World.scene && inputEnabled) {
					if (!Game.getInstance().sending && !World.movementLocked) {
						keyHeld[2] = true;
						keyLatched[2] = true;
					}
				}
				return;
			case 51:
				if (currentScene == World.scene && inputEnabled && !Game.getInstance().sending) {
					keyHeld[3] = true;
					keyLatched[3] = true;
				}
				return;
			case 52:
				if (currentScene == World.scene && inputEnabled) {
					if (!Game.getInstance().sending && !World.movementLocked) {
						keyHeld[4] = true;
						keyLatched[4] = true;
					}
				}
				return;
			case 53:
				if (currentScene == World.scene && inputEnabled) {
					if (!Game.getInstance().sending && !World.movementLocked) {
						keyHeld[5] = true;
						keyLatched[5] = true;
					}
				}
				return;
			case 54:
				if (currentScene == World.scene && inputEnabled) {
					if (!Game.getInstance().sending && !World.movementLocked) {
						keyHeld[6] = true;
						keyLatched[6] = true;
					}
				}
				return;
			case 55:
				keyHeld[7] = true;
				keyLatched[7] = true;
				return;
			case 56:
				if (currentScene == World.scene && inputEnabled) {
					if (!Game.getInstance().sending && !World.movementLocked) {
						keyHeld[8] = true;
						keyLatched[8] = true;
					}
				}
				return;
			case 57:
				keyHeld[9] = true;
				keyLatched[9] = true;
				return;
			case 42:
				keyHeld[10] = true;
				keyLatched[10] = true;
				return;
			case 35:
				keyHeld[11] = true;
				keyLatched[11] = true;
				return;
			case -5:
			case 10:
				// While a send is in progress, fire is forwarded to Game as action 8000 and is not
				// recorded as a key.
				if (Game.getInstance().sending) {
					Game.getInstance().onResult(8000, null);
				} else {
					if (currentScene instanceof World) {
						Player.getInstance();
					}
					// Without a current target, fire first calls Settings.moveToTarget(false) and
					// then marks key 5.
					if (!World.hasTarget()) {
						Settings.moveToTarget(false);
					}
					keyHeld[5] = true;
					keyLatched[5] = true;
				}
				return;
			case -6:
			case -21:
				keyHeld[12] = true;
				keyLatched[12] = true;
				return;
			case -22:
			case -7:
				keyHeld[13] = true;
				keyLatched[13] = true;
				return;
			// The arrow keys set the direction indices with none of the scene, input or lock
			// checks the digit keys use.
			case -1:
			case -38:
				if (currentScene instanceof World) {
					Player.getInstance();
				}
				keyHeld[2] = true;
				keyLatched[2] = true;
				return;
			case -2:
			case -39:
				if (currentScene instanceof World) {
					Player.getInstance();
				}
				keyHeld[8] = true;
				keyLatched[8] = true;
				return;
			case -3:
				if (currentScene instanceof World) {
					Player.getInstance();
				}
				keyHeld[4] = true;
				keyLatched[4] = true;
				return;
			case -4:
				if (currentScene instanceof World) {
					Player.getInstance();
				}
				keyHeld[6] = true;
				keyLatched[6] = true;
				return;
			default:
				return;
		}
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(10L);
		} catch (InterruptedException e) {
		}
		running = true;
		while (running) {
			try {
				long frameStart = System.currentTimeMillis();
				// Frame timing
				if (frameStart - lastFrameTime >= 780L && !frameDue) {
					lastFrameTime = frameStart;
					frameDue = true;
				} else {
					frameDue = false;
				}
				// The !slowFrameDue test, like !frameDue above, makes each pulse last one
				// iteration, because the pulse resets on the following pass.
				if (frameStart - lastSlowFrameTime >= 7800L && !slowFrameDue) {
					lastSlowFrameTime = frameStart;
					slowFrameDue = true;
				} else {
					slowFrameDue = false;
				}
				if (delayTicks > 0) {
					delayTicks--;
				}
				// BaseScreen.counter cycles through 0..59.
				if (++BaseScreen.counter >= 60) {
					BaseScreen.counter = 0;
				}
				if (++frameCounter > 10000) {
					// The idle check runs only when frameCounter wraps. At 35 ms a frame that is
					// about every 350 seconds, and the app closes if the account screen has had no
					// input for over 20 seconds.
					if (System.currentTimeMillis() - lastInputTime > 20000L && currentScene == accountScreen) {
						GameMidlet.instance.notifyDestroyed();
					}
					frameCounter = 0;
				}
				if (currentScene != null) {
					// The overlay takes precedence; the menu updates only when no overlay is open.
					if (overlay != null) {
						overlay.updateButtons();
					} else if (menu.active) {
						menu.updateScroll();
						menu.update();
					}
					if (!suspended) {
						currentScene.update();
					}
					currentScene.processInput();
				}
				long now = System.currentTimeMillis();
				// Once the current time passes startTime, the pause flag is cleared and a positive
				// score is handed to World.onResult as an action code. Any failure there is
				// ignored.
				if (GameFlags.paused && now > GameFlags.startTime) {
					GameFlags.paused = false;
					try {
						if (GameFlags.score > 0) {
							World.getInstance().onResult(GameFlags.score, null);
						}
					} catch (Exception e) {
					}
				}
				// Decrement message timer
				if (Messages.durationMs > 0) {
					// Decremented once per loop iteration, not per millisecond. At the default 35
					// ms frame, a value of 100 lasts about 3.5 seconds.
					Messages.durationMs--;
					if (Messages.durationMs == 0) {
						Messages.clear();
					}
				}
				if (pendingReset) {
					// Runs the reset requested by resumeGame here, on the game thread.
					resetGame();
				}
				SystemInfo2.checkElapsed();
				ProfileStore.retryIfDue();
				ExtraActions.update();
				// Per-second timer tick
				if (remainingSeconds > 0) {
					currentTime = System.currentTimeMillis();
					// lastSecondTick moves only after a full second, so each decrement is at least
					// 1000 ms apart. Starting from 0, the first tick fires at once.
					if (currentTime - lastSecondTick >= 1000L) {
						lastSecondTick = currentTime;
						remainingSeconds--;
						if (remainingSeconds == 0) {
							SessionManager.startWorker();
						}
					}
				}
				Screens.instance.repaint();
				// serviceRepaints blocks until paint finishes, so the timing below includes
				// drawing.
				Screens.instance.serviceRepaints();
				long wallElapsed = System.currentTimeMillis() - frameStart;
				long targetMs = Settings.frameDelay > 0 ? Settings.frameDelay : 35L;
				// Sleeps the rest of the frame budget, and never less than 1 ms. With the default
				// 35 ms target, 20 ms of work sleeps 15 ms, while 50 ms of work sleeps only 1 ms.
				long sleepTime = wallElapsed < targetMs ? (targetMs - wallElapsed) : 1L;
				try {
					if (wallElapsed < targetMs) {
						Thread.sleep(sleepTime);
					} else {
						Thread.sleep(1L);
					}
				} catch (InterruptedException e1) {
				}
			} catch (Exception ex) {
				// A failing iteration pauses the loop for a second and then carries on; only
				// running=false ends it.
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e3) {
				}
			}
		}
		return;
	}

	public static void showDialog(String message, int menuId, Object menuExtra) {
		// The single OK button sits 35 pixels left of centre and 50 above the bottom. It carries
		// menuId with no payload.
		messageDialog.setMessage(message, null, new Button(Resources.okLabel, instance, menuId, null,
				screenWidth / 2 - 35, screenHeight - 50), null);
		overlay = messageDialog;
	}

	public static void drawCursor(int cx, int cy, Graphics2 g, boolean flip) {
		int tileSize = 16;
		int rows = 3;
		// Picks one of three 16-pixel rows of the cursor strip by frameCounter, so the frame
		// changes every iteration.
		int col = frameCounter % rows;
		g.drawImageRegion(cursorImage, 0, col * tileSize, tileSize, tileSize, 0, cx, cy, 3);
	}

	public static void showPrompt(String message, Button menuItem, Button bottomItem) {
		// Fills the first and third button slots and leaves the middle one empty.
		messageDialog.setMessage(message, menuItem, null, bottomItem);
		overlay = messageDialog;
	}

	public static void connectToServer(int connectionIndex) {
		// Address is the prefix, host, a colon and the port. A suffix is added only when
		// platformMatches is true, and plainMode decides which suffix.
		String serverAddr = connectPrefix + GameMidlet.baseUrl + ":" + GameMidlet.port;
		if (platformMatches) {
			if (!plainMode) {
				serverAddr += suffixDefault;
			} else {
				serverAddr += suffixPlain;
			}
		}
		ServerConnection conn = ServerConnection.getInstance();
		conn.connect(serverAddr);
	}

	public static void showDefaultMessage() {
		showTitleMessage(Resources.waitText);
	}

	public final void startThread() {
		(new Thread(this)).start();
	}

	public final boolean queuePointerTouch(int id, int x, int y) {
		if (noImages) {
			return false;
		}
		// Id 1 uses slot 0 and every other id uses slot 1. A busy slot rejects the touch instead
		// of restarting its animation.
		int slot = (id == 1) ? 0 : 1;
		if (touchState[slot] != -1) {
			return false;
		}
		touchState[slot] = 0;
		touchX[slot] = x;
		touchY[slot] = y;
		return true;
	}

	public final void drawTouchMarkers(Graphics2 g) {
		if (!noImages) {
			for (int i = 0; i < 2; i++) {
				// Only active slots whose point lies inside the viewport are drawn, each with the
				// frame for its current step.
				if (touchState[i] != -1) {
					if (isInsideViewport(touchX[i], touchY[i])) {
						g.drawImage(touchMarkerImages[i][touchState[i]], touchX[i], touchY[i], 3);
					}
				}
			}
		}
	}

	public final void advanceTouchMarkers() {
		if (!noImages) {
			for (int i = 0; i < 2; i++) {
				if (touchState[i] != -1) {
					// After step 4 the slot returns to idle. The marker drifts one pixel up per
					// call, to the left for slot 0 and to the right for slot 1. Queued at (50,80),
					// slot 0 ends at (45,75) after five calls.
					touchState[i]++;
					if (touchState[i] >= 5) {
						touchState[i] = -1;
					}
					if (i == 0) {
						touchX[i]--;
					} else {
						touchX[i]++;
					}
					touchY[i]--;
				}
			}
		}
	}

	public static boolean isPointerInRect(int rx, int ry, int rw, int rh) {
		// Hit-tests only while the pointer is down or has just been released. The edges are
		// inclusive: a rectangle at x 10 with width 20 accepts x from 10 to 30.
		if (pointerDown || pointerUp) {
			if (pointerX >= rx && pointerX <= rx + rw) {
				if (pointerY >= ry) {
					if (pointerY <= ry + rh)
						return true;
				}
			}
			return false;
		}
		return false;
	}

	public static boolean isPointerInRectOffset(int rx, int ry, int rw, int rh, ScrollList list) {
		// Adds the list's scroll offsets to turn the screen point into list-content coordinates.
		int px = pointerX + list.scrollX;
		int py = list.scrollY + pointerY;
		if (pointerDown || pointerUp) {
			if (px >= rx) {
				if (px <= rx + rw) {
					if (py >= ry) {
						if (py <= ry + rh)
							return true;
					}
					return false;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Performs the same inclusive test as isPointerInRect.
	 */
	public static boolean isPointerInRectAlt(int rx, int ry, int rw, int rh) {
		if (pointerDown || pointerUp) {
			if (pointerX >= rx && pointerX <= rx + rw) {
				if (pointerY >= ry) {
					if (pointerY <= ry + rh)
						return true;
				}
			}
			return false;
		}
		return false;
	}

	public static boolean isPointerInWorldRect(int rx, int ry, int rw, int rh) {
		// Adds the camera position to turn the screen point into world coordinates.
		int px = pointerX + World.cameraX;
		int py = World.cameraY + pointerY;
		if (pointerDown || pointerUp) {
			if (px >= rx) {
				if (px <= rx + rw) {
					if (py >= ry) {
						if (py <= ry + rh)
							return true;
					}
					return false;
				}
			}
			return false;
		}
		return false;
	}

	public static void drawBackground(Graphics2 g) {
		// Checked in priority order: soundEnabled2, image sets 1 and 2, flashing, then missing
		// layers. Each of these draws a flat fill and skips the parallax.
		if (Settings.soundEnabled2) {
			g.setColor(0);
			g.fillRect(0, 0, World.viewWidth, World.viewHeight);
			return;
		}
		if (Settings.imageSet == 1 || Settings.imageSet == 2) {
			g.setColor(0);
			g.fillRect(0, 0, World.viewWidth, World.viewHeight);
			return;
		}
		if (flashing) {
			// White for 2 of every 10 frames (remainders 8 and 9), black otherwise.
			if (frameCounter % 10 > 7) {
				g.setColor(16777215);
			} else {
				g.setColor(0);
			}
			g.fillRect(0, 0, World.viewWidth, World.viewHeight);
			return;
		}
		if (!layersReady || noImages || layerImages == null) {
			g.setColor(backgroundColor);
			g.fillRect(0, 0, World.viewWidth, World.viewHeight);
			return;
		}
		g.setColor(backgroundColor);
		g.fillRect(0, 0, World.viewWidth, lowerBound);
		// Types 0 and 1 use fixed shifts and tile widths. For example, cameraX 100 with a shift of
		// 1 gives 50 % 24 = 2, so tiling starts at x = -2. Layer 2 is drawn after the hint and
		// markers, so it covers them.
		if (levelType >= 0 && levelType <= 1) {
			if (layerImages[0] != null) {
				int ox = -((World.cameraX >> 1) % 24);
				while (ox < World.viewWidth) {
					g.drawImage(layerImages[0], ox, layerTopA, 0);
					ox += 24;
				}
			}
			if (layerImages[1] != null) {
				int ox2 = -((World.cameraX >> 2) % 24);
				while (ox2 < World.viewWidth) {
					g.drawImage(layerImages[1], ox2, layerTopB, 0);
					ox2 += 24;
				}
			}
			if (layerImages[3] != null) {
				int ox3 = -((World.cameraX >> 4) % 64);
				while (ox3 < World.viewWidth) {
					g.drawImage(layerImages[3], ox3, layerTopD, 0);
					ox3 += 64;
				}
			}
			if (hintImage != null) {
				g.drawImage(hintImage, hintX, hintY, 3);
			}
			if (markerImage != null) {
				for (int i = 0; i < 2; i++) {
					g.drawImage(markerImage, markerX[i], markerY[i], 3);
				}
			}
			if (layerImages[2] != null) {
				int ox4 = -((World.cameraX >> 3) % 192);
				while (ox4 < World.viewWidth) {
					g.drawImage(layerImages[2], ox4, layerTopC, 0);
					ox4 += 192;
				}
			}
			return;
		}
		// Types 2..6 draw the hint and markers behind the layers. Layers are painted back to front
		// (3, 2, 1, 0) using the shifts in layerSpeeds and the widths in layerWidths. Type 2 draws
		// no layers at all.
		if (levelType >= 2 && levelType <= 6) {
			if (hintImage != null) {
				g.drawImage(hintImage, hintX, hintY, 3);
			}
			if (markerImage != null) {
				for (int i2 = 0; i2 < markerX.length; i2++) {
					g.drawImage(markerImage, markerX[i2], markerY[i2], 3);
				}
			}
			if (levelType != 2) {
				if (layerImages[3] != null) {
					int ox5 = -((World.cameraX >> layerSpeeds[3]) % layerWidths[3]);
					while (ox5 < World.viewWidth) {
						g.drawImage(layerImages[3], ox5, layerTopD, 0);
						ox5 += layerWidths[3];
					}
				}
				if (layerImages[2] != null) {
					int ox6 = -((World.cameraX >> layerSpeeds[2]) % layerWidths[2]);
					while (ox6 < World.viewWidth) {
						g.drawImage(layerImages[2], ox6, layerTopC, 0);
						ox6 += layerWidths[2];
					}
				}
				if (layerImages[1] != null) {
					int ox7 = -((World.cameraX >> layerSpeeds[1]) % layerWidths[1]);
					while (ox7 < World.viewWidth) {
						g.drawImage(layerImages[1], ox7, drawY1, 0);
						ox7 += layerWidths[1];
					}
				}
				if (layerImages[0] != null) {
					int ox8 = -((World.cameraX >> layerSpeeds[0]) % layerWidths[0]);
					while (ox8 < World.viewWidth) {
						g.drawImage(layerImages[0], ox8, drawY0, 0);
						ox8 += layerWidths[0];
					}
				}
			}
		} else if (levelType >= 7 && levelType <= 16) {
			g.setColor(backgroundColor);
			g.fillRect(0, 0, World.viewWidth, World.viewHeight);
			// Type 8 skips layers 3 and 2. Types 11 and 12 pin layer 3 to the bottom of the view
			// and skip layers 2 and 1.
			if (levelType != 8 && layerImages[3] != null) {
				int ox9 = -((World.cameraX >> layerSpeeds[3]) % layerWidths[3]);
				while (ox9 < World.viewWidth) {
					if (levelType != 11 && levelType != 12) {
						g.drawImage(layerImages[3], ox9, layerTopD, 0);
					} else {
						g.drawImage(layerImages[3], ox9,
								World.viewHeight - Graphics2.getScaledHeight(layerImages[3]), 0);
					}
					ox9 += layerWidths[3];
				}
			}
			if (levelType != 8 && levelType != 11 && levelType != 12 && layerImages[2] != null) {
				if (GameState2.mapId == 45) {
					g.drawImage(layerImages[2], World.viewWidth, layerTopC, 0);
				} else {
					int ox10 = -((World.cameraX >> layerSpeeds[2]) % layerWidths[2]);
					while (ox10 < World.viewWidth) {
						if (levelType == 14) {
							// Type 14 draws layer 2 twelve pixels lower.
							g.drawImage(layerImages[2], ox10, layerTopC + 12, 0);
						} else {
							g.drawImage(layerImages[2], ox10, layerTopC, 0);
						}
						ox10 += layerWidths[2];
					}
				}
			}
			if (levelType != 11 && levelType != 12 && layerImages[1] != null && GameState2.mapId != 52) {
				int ox11 = -((World.cameraX >> layerSpeeds[1]) % layerWidths[1]);
				while (ox11 < World.viewWidth) {
					g.drawImage(layerImages[1], ox11, drawY1, 0);
					ox11 += layerWidths[1];
				}
			}
			// These maps get a dark fill beneath layer 0, starting 20 pixels below its row.
			if (GameState2.mapId == 45 || GameState2.mapId == 55) {
				g.setColor(1114112);
				g.fillRect(0, drawY0 + 20, World.viewWidth, World.viewHeight);
			}
			if (layerImages[0] != null) {
				int ox12 = -((World.cameraX >> layerSpeeds[0]) % layerWidths[0]);
				while (ox12 < World.viewWidth) {
					g.drawImage(layerImages[0], ox12, drawY0, 0);
					ox12 += layerWidths[0];
				}
			}
			if (markerImage != null) {
				// Types 13 and 15 draw the markers 130 pixels higher.
				if (levelType == 13 || levelType == 15) {
					for (int i3 = 0; i3 < 2; i3++) {
						g.drawImage(markerImage, markerX[i3], markerY[i3] - 130, 3);
					}
				} else {
					for (int i4 = 0; i4 < 2; i4++) {
						g.drawImage(markerImage, markerX[i4], markerY[i4], 3);
					}
				}
			}
		}
	}

	/**
	 * Sets the per-type scroll shifts and row offsets, loads the layer images, and stacks them
	 * upward from the bottom of the view. It then shifts everything so the reference row sits at
	 * two-thirds of the view height, and places the hint and markers. Types 0, 1 and any unlisted
	 * type keep the previous layerSpeeds.
	 */
	public static void loadLevel(int type) {
		int midOffset = 0;
		int farOffset = 0;
		int backOffset = 0;
		levelType = type;
		switch (type) {
			case 2:
				layerSpeeds = new int[] { 1, 2, 3, 4 };
				break;
			case 3:
				layerSpeeds = new int[] { 1, 2, 3, 4 };
				break;
			case 4:
				midOffset = 9;
				farOffset = 6;
				layerSpeeds = new int[] { 1, 2, 3, 4 };
				break;
			case 5:
				layerSpeeds = new int[] { 1, 1, 1, 1 };
				break;
			case 6:
				midOffset = 12;
				layerSpeeds = new int[] { 1, 2, 3, 4 };
				break;
			case 7:
				layerSpeeds = new int[] { 1, 2, 3, 4 };
				break;
			case 8:
				layerSpeeds = new int[] { 1, 2, 3, 4 };
				break;
			case 9:
				midOffset = 16;
				farOffset = 10;
				backOffset = 6;
				layerSpeeds = new int[] { 1, 2, 3, 4 };
				break;
			case 10:
				layerSpeeds = new int[] { 1, 1, 1, 1 };
				break;
			case 11:
				layerSpeeds = new int[] { 1, 2, 3, 4 };
				break;
			case 12:
				layerSpeeds = new int[] { 1, 2, 3, 4 };
				break;
			case 13:
				midOffset = 60;
				layerSpeeds = new int[] { 1, 2, 3, 4 };
				break;
			case 14:
				layerSpeeds = new int[] { 1, 2, 3, 4 };
				break;
			case 15:
				layerSpeeds = new int[] { 1, 2, 3, 4 };
				break;
			case 16:
				layerSpeeds = new int[] { 1, 2, 3, 4 };
				break;
			default:
				break;
		}
		// This mode keeps no images: every row sits at the bottom of the view, and only the hint
		// and marker positions are computed.
		if (Settings.soundEnabled2) {
			backgroundColor = 0;
			layerImages = null;
			layerWidths = new int[4];
			markerImage = null;
			hintImage = null;
			layersReady = false;
			lowerBound = World.viewHeight;
			layerTopA = World.viewHeight;
			layerTopB = World.viewHeight;
			layerTopC = World.viewHeight;
			layerTopD = World.viewHeight;
			drawY0 = World.viewHeight;
			drawY1 = World.viewHeight;
			hintX = 3 * World.viewWidth / 4;
			hintY = lowerBound / 3;
			markerX = new int[] { World.viewWidth / 3, 2 * World.viewWidth / 3 };
			markerY = new int[] { lowerBound / 2 - 8, lowerBound / 2 + 8 };
			return;
		}
		// Indexed by levelType, so the type must be a valid index into the palette.
		backgroundColor = ColorPalette.backgroundColors[levelType];
		try {
			if (!noImages) {
				layerImages = new Image[4];
				layerWidths = new int[4];
				for (int i = 0; i < 4; i++) {
					try {
						// -1 marks a layer with no image. The file name is prefix + layer index +
						// id + suffix.
						if (ColorPalette.layerIds[levelType][i] != -1) {
							layerImages[i] = loadImage(layerImagePrefix + i + ColorPalette.layerIds[levelType][i]
									+ imageSuffix);
						}
					} catch (Exception exception) {
					}
					// Widths are recorded only for images that loaded; a missing layer keeps width
					// 0.
					if (layerImages[i] != null) {
						layerWidths[i] = Graphics2.getScaledWidth(layerImages[i]);
					}
				}
				if (levelType == 10) {
					// Type 10 uses the same image for layers 1 and 2.
					layerImages[1] = loadImage(level10LayerPath);
					layerImages[2] = loadImage(level10LayerPath);
					layerWidths[1] = Graphics2.getScaledWidth(layerImages[1]);
					layerWidths[2] = Graphics2.getScaledWidth(layerImages[2]);
				}
				if (levelType == 12) {
					layerImages[3] = loadImage(level12LayerPath);
					layerWidths[3] = Graphics2.getScaledWidth(layerImages[3]);
				}
				if (levelType == 14) {
					// Type 14 sits layer 0 on the screen bottom, 45 pixels higher on devices
					// without pointer events. Types 14..16 keep these rows, because the
					// recalculation below covers only types 2..13.
					if (hasPointer) {
						drawY0 = screenHeight - Graphics2.getScaledHeight(layerImages[0]);
						drawY1 = drawY0 - Graphics2.getScaledHeight(layerImages[1]);
					} else {
						drawY0 = screenHeight - Graphics2.getScaledHeight(layerImages[0]);
						drawY0 -= 45;
						drawY1 = drawY0 - Graphics2.getScaledHeight(layerImages[1]);
					}
				}
				if (levelType == 15 && hasPointer) {
					drawY0 = screenHeight - Graphics2.getScaledHeight(layerImages[0]);
					drawY1 = drawY0 - Graphics2.getScaledHeight(layerImages[1]) + 100;
				}
				if (levelType == 16) {
					if (hasPointer) {
						drawY0 = screenHeight - Graphics2.getScaledHeight(layerImages[0]);
						drawY1 = drawY0 - Graphics2.getScaledHeight(layerImages[1]) + 100;
					} else {
						drawY0 = screenHeight - Graphics2.getScaledHeight(layerImages[0]);
						drawY0 -= 40;
						drawY1 = drawY0 - Graphics2.getScaledHeight(layerImages[1]) + 100;
					}
				}
			}
			// The default marker and hint are loaded only for types 0 and 1. Types 2, 7, 11, 12,
			// 13 and 15 then load their own, and map 20 gets no marker.
			if (levelType < 0 || levelType > 1) {
				markerImage = null;
				hintImage = null;
			} else {
				markerImage = loadImage(markerImagePath);
				hintImage = loadImage(hintImagePath);
			}
			if (levelType == 2) {
				markerImage = loadImage(level2MarkerPath);
				hintImage = loadImage(level2HintPath);
			}
			if (levelType == 7 || levelType == 11 || levelType == 12) {
				if (GameState2.mapId == 20) {
					markerImage = null;
				} else {
					markerImage = loadImage(markerImagePath);
				}
			}
			if (type == 13 || type == 15) {
				markerImage = loadImage(level13MarkerPath);
			}
		} catch (Exception exception2) {
		}
		layersReady = false;
		if (!noImages) {
			// Set whenever images are on, even if some layer images failed to load.
			layersReady = true;
			if (layerImages[0] != null && layerImages[1] != null && layerImages[2] != null) {
				// The layers overlap by 11 pixels. With viewHeight 200 and heights 40, 30 and 50,
				// lowerBound = 200 - 120 + 11 = 91.
				lowerBound = World.viewHeight - (Graphics2.getScaledHeight(layerImages[0]) +
						Graphics2.getScaledHeight(layerImages[1]) + Graphics2.getScaledHeight(layerImages[2]))
						+ 11;
			}
			// Rows stack upward. With viewHeight 200 and heights 40, 30, 50 and 20: A = 160, B =
			// 130, C = 80 and D = 130 - 20 - 10 = 100.
			if (layerImages[0] != null) {
				layerTopA = World.viewHeight - Graphics2.getScaledHeight(layerImages[0]);
			}
			if (layerImages[1] != null) {
				layerTopB = layerTopA - Graphics2.getScaledHeight(layerImages[1]);
			}
			if (layerImages[2] != null) {
				layerTopC = layerTopB - Graphics2.getScaledHeight(layerImages[2]);
			}
			if (layerImages[3] != null) {
				layerTopD = layerTopB - Graphics2.getScaledHeight(layerImages[3]) - 10;
			}
			// Types 2..13 are restacked from the bottom using the per-type offsets. For type 9
			// (offsets 16, 10 and 6) with the same heights: drawY0 = 160, drawY1 = 146, D =
			// lowerBound = 132, and C = 146 - 50 + 10 = 106.
			if (levelType >= 2 && levelType <= 13) {
				drawY0 = World.viewHeight - Graphics2.getScaledHeight(layerImages[0]);
				int dy2 = drawY0;
				if (layerImages[1] != null) {
					dy2 -= Graphics2.getScaledHeight(layerImages[1]);
					dy2 += midOffset;
				}
				drawY1 = dy2;
				if (layerImages[3] != null) {
					dy2 -= Graphics2.getScaledHeight(layerImages[3]);
					dy2 += backOffset;
				}
				layerTopD = dy2;
				lowerBound = dy2;
				if (layerImages[2] != null) {
					layerTopC = drawY1 - Graphics2.getScaledHeight(layerImages[2]);
					layerTopC += farOffset;
				}
				if (levelType == 2) {
					// For type 2 the flat colour covers the whole screen height.
					lowerBound = screenHeight;
				}
			}
		}
		// Shifts the reference row down to two-thirds of the view height and never up. With
		// viewHeight 200 the target is 133: drawY1 at 146 gives a negative shift clamped to 0,
		// while drawY1 at 100 gives 33.
		int levelShift = (levelType >= 2 && levelType <= 12)
				? (2 * World.viewHeight / 3 - drawY1)
				: (2 * World.viewHeight / 3 - layerTopB);
		if (levelShift < 0) {
			levelShift = 0;
		}
		if (GameState2.mapId == 48 && GameState2.mapId == 51) {
			drawY0 += levelShift;
		}
		// drawY1 moves only for types 2..6, but lowerBound and the four layer tops always move.
		if (levelType >= 2 && levelType <= 6) {
			drawY1 += levelShift;
		}
		lowerBound += levelShift;
		layerTopA += levelShift;
		layerTopB += levelShift;
		layerTopC += levelShift;
		layerTopD += levelShift;
		// The hint sits at three-quarters of the width and a third of lowerBound. The markers sit
		// at a third and two-thirds of the width, 8 pixels either side of half of lowerBound. With
		// width 240 and lowerBound 120: hint (180,40), markers (80,52) and (160,68).
		hintX = 3 * World.viewWidth / 4;
		hintY = lowerBound / 3;
		markerX = new int[2];
		markerY = new int[2];
		markerX[0] = World.viewWidth / 3;
		markerY[0] = lowerBound / 2 - 8;
		markerX[1] = 2 * World.viewWidth / 3;
		markerY[1] = lowerBound / 2 + 8;
		// Type 2 uses five markers and a higher hint instead.
		if (levelType == 2) {
			hintY = lowerBound / 5;
			markerX = new int[5];
			markerY = new int[5];
			markerX[0] = World.viewWidth / 3;
			markerY[0] = lowerBound / 3 - 35;
			markerX[1] = 3 * World.viewWidth / 4;
			markerY[1] = lowerBound / 3 + 12;
			markerX[2] = World.viewWidth / 3 - 15;
			markerY[2] = lowerBound / 3 + 12;
			markerX[3] = World.viewWidth / 15;
			markerY[3] = lowerBound / 2 + 12;
			markerX[4] = 2 * World.viewWidth / 3 + 25;
			markerY[4] = lowerBound / 3 + 12;
		}
		if (!noImages) {
			if (levelType == 8) {
				// Type 8 puts both front rows 50 pixels above the world's ground line.
				drawY0 = World.groundY - 50;
				drawY1 = drawY0;
			}
			if (levelType == 10 && layerImages[3] != null) {
				layerTopD = layerTopC - Graphics2.getScaledHeight(layerImages[3]);
			}
			if (levelType == 11 || levelType == 12) {
				layerTopD = 0;
			}
		}
	}

	public static void showTimedMessage(String text) {
		// Has no buttons. The timeout is set before the message so the dialog starts with it.
		messageDialog.timeout = 500;
		messageDialog.setMessage(text, null, null, null);
		overlay = messageDialog;
		messageDialog.showIcon = true;
	}

	public static void showTimedDefault() {
		messageDialog.timeout = 500;
		messageDialog.setMessage(Resources.waitText, null, null, null);
		overlay = messageDialog;
		messageDialog.showIcon = true;
	}

	/**
	 * Right-shift applied to cameraX for each layer. A value of 2 moves the layer one pixel for
	 * every four camera pixels.
	 */
	private static int[] layerSpeeds;
	private static int drawY1;
	private static int layerTopA;
	private static int layerTopB;
	private static int layerTopC;
	/**
	 * Horizontal tiling step for each layer, equal to its scaled width.
	 */
	private static int[] layerWidths;
	private static Image[] layerImages;
	private static int backgroundColor;
	/**
	 * Rows of layers 0 and 1 for types 2 and up; layerTopA..D are the stacked tops used by the
	 * other layers.
	 */
	private static int drawY0;
	private static int layerTopD;
	private static boolean layersReady;
	private static long lastFrameTime;
	private static long lastSlowFrameTime;
	/**
	 * Decremented by one per loop iteration until it reaches zero.
	 */
	public static int delayTicks;

	public static void clearImages() {
		// With layerImages null, drawBackground falls back to the flat fill until loadLevel runs
		// again.
		layerImages = null;
		markerImage = null;
		hintImage = null;
	}

	public static void scrollBackground() {
		if (!noImages && markerImage != null) {
			for (int i = 0; i < markerX.length; i++) {
				// Marker i moves one pixel every (i+2)*8 frames: marker 0 every 16 frames, marker
				// 1 every 24. Frame 0 moves them all. A marker past the right edge by half its
				// width wraps to half its width off the left.
				if (frameCounter % (((i + 2) << 3)) == 0) {
					markerX[i]++;
					if (markerX[i] > World.viewWidth + (Graphics2.getScaledWidth(markerImage) >> 1)) {
						markerX[i] = -(Graphics2.getScaledWidth(markerImage) >> 1);
					}
				}
			}
		}
	}

	public static void showTitleMessage(String text) {
		// Has one Close button that goes to 8882, with the icon shown.
		messageDialog.setMessage(text, null, new Button(Resources.closeLabel, instance, 8882, null), null);
		overlay = messageDialog;
		messageDialog.showIcon = true;
	}

	public static void showTwoButtonPrompt(String message, int btn1Action, Object btn1Data,
			int btn2Action, Object btn2Data) {
		actionKeyPrefix.concat(String.valueOf(btn2Action));
		// The confirm button and an unlabelled middle button both carry btn1Action and its data;
		// the third button carries the cancel action.
		messageDialog.setMessage(message,
				new Button(Resources.confirmLabel, instance, btn1Action, btn1Data),
				new Button("", instance, btn1Action, btn1Data),
				new Button(Resources.cancelLabel, instance, btn2Action, btn2Data));
		overlay = messageDialog;
	}

	public static void clearPendingInputs() {
		// Restores the 500-character limit that cases such as 88836 lower, then closes the
		// overlay. The null checks cover calls made before initScreens has built the screens.
		if (textPrompt != null) {
			textPrompt.field.setMaxLength(500);
		}
		if (inputForm != null) {
			inputForm.firstField.setMaxLength(500);
			inputForm.secondField.setMaxLength(500);
		}
		overlay = null;
	}

	public static void resetKeyStates() {
		// Clears only the latched presses and pointerUp; held keys are cleared by clearKeyHeld.
		for (int i = 0; i < 14; i++) {
			keyLatched[i] = false;
		}
		pointerUp = false;
	}

	public static void showSimplePrompt(String message, Button menuItem) {
		messageDialog.setMessage(message, null, menuItem, null);
		overlay = messageDialog;
	}

	public static void initScreens() {
		// Re-reads the screen size and replaces the prompt, form and menu screens, which onResult
		// then reads.
		screenWidth = Screens.instance.logicalWidth();
		screenHeight = Screens.instance.logicalHeight();
		halfWidth = screenWidth / 2;
		halfHeight = screenHeight / 2;
		accountScreen = new AccountScreen();
		mainMenu2 = new MainMenuScreen2();
		new MainMenuScreen();
		textPrompt = new TextPromptScreen();
		inputForm = new InputForm();
	}

	public final void resetGame() {
		// The flag is cleared first, so a failure below does not make the loop retry every frame.
		// Any exception silently skips the remaining clean-up steps.
		pendingReset = false;
		mainMenu2.open();
		try {
			Player.reset();
			World.clearState();
			World.clearCache();
			clearPendingInputs();
			Messages.clear();
			World.setReady(true);
			// The camera is set before loadLevel and the first redraw, so scrolling starts from a
			// known x.
			World.cameraX = 100;
			loadLevel(GameState2.backgroundType);
			World.actors.removeAllElements();
			World.items.removeAllElements();
			World.effects.removeAllElements();
			World.markers.removeAllElements();
			Player.selected = null;
		} catch (Exception ex) {
			return;
		}
	}

	public final void resumeGame() {
		// Only sets flags; the actual reset happens on the game thread at the next loop iteration.
		suspended = false;
		pendingReset = true;
	}
}
