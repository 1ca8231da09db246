/*
 * Runs the game's one full-screen canvas. The constructor measures the logical screen, loads
 * button, HUD and sheet images, and creates the shared dialogs. startThread then starts run(),
 * which loops every frame: it updates timers, then the active dialog or popup panel, then the
 * current scene, and then repaints synchronously. Key and pointer callbacks write only into static
 * arrays and fields that scenes read later. onResult turns menu-item event codes into network
 * requests or screen changes. setStage works out the parallax layer images and Y positions that
 * drawBackground later tiles across the view, so setStage must run for a stage before its
 * background looks right.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/// Main game canvas: runs the game loop, dispatches key, pointer and dialog
/// callbacks, and draws the scrolling stage background.
///
public final class GameScreen extends ScreenBase2 implements Callback, Runnable {

   static {
      // This runs before every static field initializer written below it, because static
      // initializers run in textual order. The String fields that initStrings assigns must
      // therefore keep having no initializer, or that initializer would overwrite the assigned
      // value.
      initStrings();
   }

   /**
    * Drawn once, centred (anchor 3), at (statusX, overlayY) in stages 0–1 and 2–6.
    */
   private static Image overlayImage;

   /**
    * Drawn centred at each (animXs[i], animYs[i]) point; updateScrollLayers slowly drifts those
    * points to the right.
    */
   private static Image animOverlay;

   /**
    * A vertical strip of 16×16 frames; drawArrow and the countdown panel pick frame frameCounter %
    * 3, so the source Y cycles through 0, 16 and 32.
    */
   private static Image arrowIcon;

   /**
    * When true, image-based layers, touch feedback and pointer slots are skipped. The constructor
    * sets it when there is no pointer and the stored flag reads 1.
    */
   public static boolean textOnly = false;

   /**
    * Set by setStage whenever images are allowed; drawBackground tiles layers only while this is
    * true and layerImages is non-null.
    */
   private static boolean layersLoaded;

   public static Image decorImage;

   /**
    * Bottom edge of the sky fill in drawBackground; also the base from which overlayY and the
    * animation points are derived.
    */
   private static int groundY;

   /**
    * Y of layer 0 for stages 0–1, measured so that layer sits on the bottom of the world view.
    */
   private static int layerBaseY;

   /**
    * Top of layer 1 in the stage 0–1 stack, directly above layer 0.
    */
   private static int layerY1;

   /**
    * Top of layer 2: above layer 1 in the default stack, or above layer 1's stage 2–13 position.
    */
   private static int layerY2;

   /**
    * Top of layer 3; its meaning depends on the stage branch in setStage (for stages 11 and 12 it
    * is forced to 0).
    */
   private static int layerY3;

   /**
    * Y at which layer 1 is drawn in stages 2–16; setStage derives the layer 2 and 3 positions from
    * it there.
    */
   private static int layerY4;

   /**
    * Y of layer 0 in stages 2–16, normally the world height minus that image's height.
    */
   private static int layerY0;

   /**
    * Sky colour for the current stage, read from Colors.bgColors; 0 in compact mode.
    */
   private static int backgroundColor;

   /**
    * X of overlayImage, three quarters of the world width.
    */
   private static int statusX;

   private static int overlayY;

   /**
    * X positions of the drifting animOverlay copies: 2 entries normally and 5 in stage 2.
    * updateScrollLayers wraps each one independently.
    */
   private static int[] animXs;

   private static int[] animYs;

   /**
    * Right-shift applied to World.scrollX for layers 0–3 in stages 2–16. For example, a shift of 1
    * scrolls at half speed and a shift of 4 at one sixteenth. Stages setStage does not list keep
    * the previous array.
    */
   private static int[] layerSpeeds;

   /**
    * Tile step per layer; only read for layers whose image is non-null, so a zero here is never
    * used as a modulus.
    */
   private static int[] layerWidths;

   /**
    * Set only when the canvas reports pointer events. It selects touch-sized layouts and button
    * icons.
    */
   public static boolean hasPointer = false;

   public static Image[] buttonIcons = new Image[2];

   private static Image[] layerImages;

   /**
    * True for pointer devices at least 240 logical pixels wide.
    */
   public static boolean isWideScreen;

   private static Image[] hudImages;

   /**
    * While true, run() skips the scene's per-frame onHide call and paintScreen skips painting the
    * scene.
    */
   public static boolean paused;

   public static int screenWidth;

   public static int screenHeight;

   public static int centerX;

   public static int centerY;

   /**
    * Scene used as the idle-exit reference in run(): the app quits only if this scene is current
    * after 20 s without input.
    */
   public static RegisterScreen titleScene;

   public static MessageDialog dialogScreen;

   public static OptionDialog textDialog;

   public static DualChoiceMenu inputForm;

   public static boolean running;

   /**
    * Fourteen slots set on key press. Slots 0–9 are the keypad digits, 10 is '*', 11 is '#', and
    * 12 and 13 are the two soft-key pairs; the negative navigation and fire codes share the digit
    * slots 2, 4, 5, 6 and 8. resetKeys clears them.
    */
   public static boolean[] keyPressed = new boolean[14];

   /**
    * Release edges for the same fourteen slots; the four negative navigation codes set no release
    * edge.
    */
   private static boolean[] keyReleased = new boolean[14];

   /**
    * Level state per slot: true from press until release or clearKeyHeld.
    */
   public static boolean[] keyHeld = new boolean[14];

   /**
    * True when the system property read in the constructor starts with propertyPrefix. It makes
    * updateStatusLine append a suffix.
    */
   private static boolean isTouchPlatform;

   /**
    * Two pointer slots for registerPointer, allocated by loadHudImages. A state of -1 marks a free
    * slot.
    */
   private static int[] pointerXs;

   private static int[] pointerYs;

   private static int[] pointerStates;

   /**
    * Last key code in the accepted character set (see onKeyPressed), or 0 after a release or after
    * a dialog takes the key.
    */
   public static int lastKeyCode;

   /**
    * Gates digit keys 1–6 and 8 both on press and on release while the world scene is current.
    */
   public static boolean controlsEnabled = true;

   /**
    * One wrapper reused every paint; paintScreen swaps in the platform Graphics before drawing.
    */
   private ScaledGraphics canvasGraphics = new ScaledGraphics();

   public static boolean useLongLabel = true;

   public static volatile int pendingEvent;

   /**
    * While true, drawBackground blinks the world white and black instead of drawing layers;
    * tickFlash ends it after cooldownFrames more calls.
    */
   public static boolean flashing = false;

   public static int cooldownFrames;

   /**
    * Time of the last key or pointer press; read by isInputCooldownOver and by the idle exit in
    * run().
    */
   private static long lastInputTime = 0L;

   /**
    * True between onPointerPressed and onPointerReleased.
    */
   public static boolean pointerPressed;

   public static int pointerX;

   public static int pointerY;

   /**
    * Per-button feedback sprites: touchIds[i] is the animation frame 0–4, or -1 when idle, and
    * touchX/touchY give the sprite centre.
    */
   private int[] touchX;

   private int[] touchY;

   private int[] touchIds;

   /**
    * True from a press until the pointer has been dragged 10 or more pixels away on either axis.
    */
   public static boolean tapPending;

   public static int pressX;

   public static int pressY;

   /**
    * Set on release and cleared by resetKeys, so the hit tests below still see the released tap
    * until keys are reset.
    */
   public static boolean pointerDown;

   /**
    * Ring of the last four drag positions, written by onPointerDragged.
    */
   private static Bounds[] pointerTrail = new Bounds[4];

   /**
    * Context popup; paintScreen and run() use it only while no activeDialog is shown.
    */
   public static ScrollMenu popupPanel = new ScrollMenu();

   static {
      new SyncVector();
      new SyncVector();
   }

   public static MainMenuScreen3 recordStore;

   /**
    * Index of the most recent pointerTrail entry, cycling through 0–3.
    */
   private static int pointerHistoryIndex = 0;

   public static PanelPainter hudRenderer;

   public static Image iconImage;

   public static Image[] buttonImages;

   /**
    * Two rows of five animation frames, one row per touch-feedback slot; loaded once and kept
    * across instances.
    */
   private static Image[][] buttonFrames;

   /**
    * Width of the first button icon.
    */
   public static int buttonWidth;

   /**
    * Height of the first button icon, stored under this name.
    */
   public static int buttonFrameWidth;

   public static boolean isSmallScreen;

   /**
    * Pulses true for a single frame about every 780 ms; the !tickA test forces it back to false on
    * the next frame.
    */
   public static boolean tickA;

   private static long lastFrameTime;

   /**
    * Same single-frame pulse as tickA, about every 7800 ms.
    */
   public static boolean idleTick;

   private static long lastTickTime;

   /**
    * Counted down once per frame in run() until it reaches 0.
    */
   public static int shakeTicks;

   /**
    * Seconds left on the on-screen countdown. While positive, paintScreen shows the panel and
    * run() decrements it once per second; reaching 0 starts the background thread.
    */
   public static int timeoutSeconds;

   /**
    * Incremented every frame and reset to 0 once it passes 10000. It drives animation frames and
    * blink phases.
    */
   public static int frameCounter;

   public static boolean controlsEnabled2;

   /**
    * Set by resume; run() sees it on the next frame and calls resetGame, which clears it.
    */
   private boolean needsReset;

   public static long lastSecondTime;

   public static long nowMillis;

   /**
    * Stage whose layers setStage last prepared; -1 until the first call.
    */
   public static int stageId = -1;

   public static boolean flagCB = false;

   public static boolean flagCC;

   /**
    * Set by the constructor and used as the event target for every MenuItem2 created by the static
    * helpers below.
    */
   public static GameScreen instance;

   public static MainMenuScreen gameOverScene;

   /**
    * Modal dialog. While it is non-null it receives every key press and it is painted above the
    * popup panel, and most onResult cases null it to close.
    */
   public static GameScreen2 activeDialog;

   public static NetMessageHandler netHandler;

   /**
    * Scene painted and updated each frame; onKeyPressed reads it without a null check.
    */
   public static BaseScreen currentScene;


   /**
    * Fills the String fields used for resource paths, labels and keys; runs once from the static
    * block.
    */
   private static void initStrings() {
      platformPropertyKey = decodeString(new byte[0]);
      propertyPrefix = decodeString(new byte[0]);
      resourcePathButtonFrame = decodeString(new byte[0]);
      imageSuffix = decodeString(new byte[0]);
      resourcePathLogo = decodeString(new byte[0]);
      resourcePathButton = decodeString(new byte[0]);
      storeKey = decodeString(new byte[] {(byte)-87, (byte)-71, (byte)-36, (byte)68, (byte)-113, (byte)-28, (byte)71, (byte)13, (byte)118, (byte)-113, (byte)0, (byte)-12});
      titlePrefix = decodeString(new byte[0]);
      suffixOffline = decodeString(new byte[0]);
      suffixOnline = decodeString(new byte[0]);
      resourcePathLayer = decodeString(new byte[0]);
      resourcePathTileA = decodeString(new byte[0]);
      resourcePathSpecial = decodeString(new byte[0]);
      resourcePathBgTile = decodeString(new byte[0]);
      resourcePathBgOverlay = decodeString(new byte[0]);
      resourcePathBg = decodeString(new byte[0]);
      resourcePathBgSecond = decodeString(new byte[0]);
      resourcePathOverlayAlt = decodeString(new byte[0]);
      countdownPrefix = decodeString(new byte[0]);
      unusedPathPrefix = decodeString(new byte[0]);
      pathPrefixServer = decodeString(new byte[0]);
      pathPrefixLocal = decodeString(new byte[0]);
      resourcePathIcon = decodeString(new byte[0]);
      labelOne = decodeString(new byte[0]);
      labelTwo = decodeString(new byte[0]);
   }

   // Decodes an encoded string; the last two bytes hold a 16-bit hash of the decoded text.
   private static String decodeString(byte[] data) {
      // The last two bytes are the checksum, so the payload is everything before them.
      int len = data.length - 2;
      byte[] key = {};
      // Inputs shorter than two bytes have no room for a checksum and yield "" before any array is
      // touched.
      if (data.length < 2 || key.length == 0) return "";
      byte[] out = new byte[len];

      for(int i = 0; i < len; ++i) {
         byte b = data[i];
         // The second key position is (i*7+3)&15: for i = 0, 1 and 2 that gives 3, 10 and 1. This
         // index and i&15 both stay within 16 entries.
         byte k = key[i * 7 + 3 & 15];
         // Operator precedence makes this (b ^ (i*13 & 255) ^ k), minus key[i & 15], all masked to
         // one unsigned byte.
         out[i] = (byte)((b & 255 ^ i * 13 & 255 ^ k & 255) - (key[i & 15] & 255) & 255);
      }

      int hash = 0;

      for(int i = 0; i < len; ++i) {
         // Rolling hash: multiply by 31, add the decoded byte, and keep the low 16 bits after each
         // step.
         hash = hash * 31 + (out[i] & 255) & '\uffff';
      }

      // Stored checksum is big-endian: the first trailing byte is the high byte.
      int check = (data[len] & 255) << 8 | data[len + 1] & 255;
      // On a checksum mismatch the result is "" rather than partly decoded text; callers only ever
      // receive a checked string or "".
      if(hash != check) {
         return "";
      } else {
         try {
            // Bytes are read as UTF-8; an unsupported-encoding failure also falls back to "".
            return new String(out, 0, len, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   private static String resourcePathTileA;

   private static String resourcePathBgSecond;

   private static String platformPropertyKey;

   private static String suffixOffline;

   private static String suffixOnline;

   private static String propertyPrefix;

   private static String resourcePathButtonFrame;

   private static String imageSuffix;

   private static String resourcePathLayer;

   private static String resourcePathSpecial;

   private static String resourcePathBg;

   private static String resourcePathBgOverlay;

   private static String resourcePathBgTile;

   private static String resourcePathOverlayAlt;

   private static String resourcePathLogo;

   private static String resourcePathButton;

   private static String storeKey;

   private static String titlePrefix;

   private static String countdownPrefix;

   private static String unusedPathPrefix;

   private static String pathPrefixLocal;

   private static String resourcePathIcon;

   private static String pathPrefixServer;

   private static String labelOne;

   private static String labelTwo;

   /**
    * Construction order matters. The canvas is registered and measured first, HUD images and
    * pointer slots are loaded before any pointer is registered, and the textOnly choice from
    * storage comes after the button frames and HUD images are already loaded, so it affects only
    * later loading and drawing.
    */
   public GameScreen() {
      GameCanvas.instance.setFullScreenMode(true);
      GameCanvas.instance.setScreen(this);
      screenWidth = GameCanvas.instance.getLogicalWidth();
      screenHeight = GameCanvas.instance.getLogicalHeight();
      centerX = screenWidth / 2;
      centerY = screenHeight / 2;
      String os = System.getProperty(platformPropertyKey);
      // A null property value counts as not a touch platform; otherwise the value must start with
      // the prefix.
      isTouchPlatform = os != null && os.indexOf(propertyPrefix) == 0;

      // Only pointer devices are classified. For example, width 240 gives wide and small, width
      // 320 gives wide but not small, and width 200 gives small only.
      if(GameCanvas.instance.hasPointerEvents()) {
         hasPointer = true;
         if(screenWidth >= 240) {
            isWideScreen = true;
         }

         if(screenWidth < 320) {
            isSmallScreen = true;
         }
      }

      dialogScreen = new MessageDialog();

      // Very short screens, 160 pixels or less, get a 15 px panel header and 17 px buttons;
      // updateButtonHeight at the end of the constructor runs after this change.
      if(screenHeight <= 160) {
         PanelPainter.headerHeight = 15;
         BaseScreen.buttonHeight = 17;
      }

      netHandler = new NetMessageHandler();
      instance = this;
      System.gc();
      hudRenderer = new PanelPainter();
      if(!textOnly) {
         // File names are prefix + row + frame + suffix, so row 1, frame 3 uses the characters
         // "13" between prefix and suffix.
         if(buttonFrames == null) {
            buttonFrames = new Image[2][5];

            for(int i = 0; i < 2; ++i) {
               for(int j = 0; j < 5; ++j) {
                  buttonFrames[i][j] = loadImage(new StringBuilder(resourcePathButtonFrame).append(i).append(j).append(imageSuffix).toString());
               }
            }
         }

         // Feedback slots start idle (-1); drawTouchFeedback, claimTouch and advanceTouchFrames
         // rely on textOnly to avoid using them when they were never allocated.
         touchX = new int[2];
         touchY = new int[2];
         touchIds = new int[]{-1, -1};
      }

      // Must precede any registerPointer call, because it allocates the pointer slot arrays.
      loadHudImages();
      StringConstants.setMode(0);
      GameState.reset();
      arrowIcon = loadImage(resourcePathLogo);
      // Pointer devices load two button icons and take their layout size from the first one.
      if(hasPointer) {
         for(int i = 0; i < 2; ++i) {
            buttonIcons[i] = loadImage(new StringBuilder(resourcePathButton).append(i).append(imageSuffix).toString());
         }

         buttonWidth = ScaledGraphics.getImageWidth(buttonIcons[0]);
         buttonFrameWidth = ScaledGraphics.getImageHeight(buttonIcons[0]);
         ScaledGraphics.getImageWidth(buttonIcons[1]);
         ScaledGraphics.getImageHeight(buttonIcons[1]);
      } else if(RMS.readFlag(storeKey) == 1) {
         textOnly = true;
      }

      SpriteDrawer.loadSheets();
      if(GameCanvas.instance.hasPointerEvents()) {
         new SyncVector();
      }

      BaseScreen.updateButtonHeight();
      // Created last, after the button sizes above are final.
      gameOverScene = new MainMenuScreen();
   }

   /**
    * Called once per frame by callers. With cooldownFrames = 2 the counter goes to 1, 0 and then
    * -1, so flashing stops on the third call.
    */
   public static void tickFlash() {
      if(flashing) {
         --cooldownFrames;
         if(cooldownFrames < 0) {
            flashing = false;
         }
      }

   }

   /**
    * True once 800 ms have passed since the last key or pointer press; lastInputTime starts at 0,
    * so it is true before any input.
    */
   public static boolean isInputCooldownOver() {
      return System.currentTimeMillis() - lastInputTime >= 800L;
   }

   /**
    * Slot 0 is used when it is free, otherwise slot 1. States {-1,-1} take slot 0, {0,-1} take
    * slot 1, and {0,0} are refused with false. A successful call marks the slot with state 0 and
    * records the position.
    */
   public static boolean registerPointer(int px, int py) {
      if(textOnly) {
         return false;
      } else {
         int slot = pointerStates[0] == -1?0:1;
         if(pointerStates[slot] != -1) {
            return false;
         } else {
            pointerStates[slot] = 0;
            pointerXs[slot] = px;
            pointerYs[slot] = py;
            return true;
         }
      }
   }

   /**
    * Paint order runs from bottom to top: the scene (unless paused), popup messages, then the
    * dialog or else the popup panel, the world overlay, and finally the countdown panel. Any
    * exception ends the frame quietly, so a failing scene cannot stop the loop.
    */
   @Override
   protected final void paintScreen(Graphics g) {
      try {
         canvasGraphics.graphics = g;
         if(currentScene != null && !paused) {
            currentScene.paint(canvasGraphics);
            canvasGraphics.setClipRect(0, 0, screenWidth, screenHeight);
         }

         // Undoes whatever translation the scene left on the shared graphics, so the overlays
         // below use screen coordinates.
         canvasGraphics.translate(-canvasGraphics.getOriginX(), -canvasGraphics.getOriginY());
         canvasGraphics.setClipRect(0, 0, screenWidth, screenHeight);
         PopupMessage.render(canvasGraphics);
         if(activeDialog != null) {
            activeDialog.paintScreen(canvasGraphics);
         } else if(popupPanel.active) {
            popupPanel.paint(canvasGraphics);
         }

         World.draw(canvasGraphics);
         // The countdown panel is drawn only while seconds remain.
         if(timeoutSeconds <= 0) {
            return;
         }

         // An 80 px tall box inset 30 px from each side, 118 px above the bottom; the arrow frame
         // and the number sit inside it.
         PanelPainter.drawPanelFrame(30, screenHeight - 118, screenWidth - 60, 80, canvasGraphics);
         canvasGraphics.drawImageRegion(arrowIcon, 0, 16 * (frameCounter % 3), 16, 16, 0, centerX, screenHeight - 98, 3);
         BitmapFont.negativeSpacingFont.drawText(canvasGraphics, new StringBuilder(countdownPrefix).append(timeoutSeconds).append("").toString(), centerX, screenHeight - 78, 2);
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Dispatches MenuItem2 events by code; data is whatever the item was created with. Most cases
    * close the dialog (clearSelections, or activeDialog = null) and then send a NetClient request.
    * Only cases that break, and codes the switch does not list, reach the AccountSync comparisons
    * after it.
    */
   @Override
   public final void onResult(int event, Object data) {
      switch(event) {
      // Login from the two-field form, with mode byte 0; code 16081 sends the same fields with
      // mode 1.
      case 1608:
         NetClient.getInstance().submitLogin(inputForm.firstOption.getText(), inputForm.secondOption.getText(), (byte)0);
         clearSelections();
         return;
      case 1700:
         // Sends the chat text from the single-field dialog on the world's current channel.
         NetClient.getInstance().sendMessage((short)100, textDialog.option.getText(), World.channel);
         clearSelections();
         break;
      case 2024:
         SessionScreen.instance.accept();
         return;
      // 8880 is the yes-target of the 8886 confirmation and leaves to the main menu scene.
      case 8880:
         clearSelections();
         gameOverScene.showScene();
         return;
      case 8881:
         // data is the URL given to showChoice.
         LinkHandler.open((String)data);
         activeDialog = null;
         return;
      // Generic close target used by back, no and cancel buttons throughout this class.
      case 8882:
         activeDialog = null;
         return;
      case 8883: {
         // data is the two-element vector built by showShortChoice: element 0 is the Short code
         // and element 1 is the text.
         short code = (Short)((SyncVector)data).elementAt(0);
         LinkHandler.openWithCode((String)((SyncVector)data).elementAt(1), code);
         activeDialog = null;
         return;
      }
      case 8884:
         clearSelections();
         recordStore.showScene();
         return;
      case 8885:
         // Tells the MIDlet it is destroyed and then ends the VM with status -1.
         GameMidlet.instance.notifyDestroyed();
         System.exit(-1);
         return;
      // Asks for confirmation; yes leads to 8880 and no leads to 8882.
      case 8886:
         showConfirm(StringConstants.confirmText, new MenuItem2(StringConstants.buttonOk, instance, 8880, (Object)null), new MenuItem2(StringConstants.buttonNo, instance, 8882, (Object)null));
         return;
      case 8887: {
         clearSelections();
         int value = (Integer)data;
         NetClient.getInstance().selectEntry(value);
         return;
      }
      case 8888: {
         int value = (Integer)data;
         NetClient.getInstance().removeEntry(value);
         clearSelections();
         return;
      }
      case 8889: {
         String text = (String)data;
         clearSelections();
         NetClient.getInstance().sendName(text);
         return;
      }
      case 8890:
         clearSelections();
         NetClient.getInstance().setPage((Integer)data);
         return;
      case 8891:
         NetClient.getInstance().setPage(0);
         activeDialog = null;
         return;
      case 8892:
         // the trade offer accepted: the trade request back to the player who asked (Device 44)
         activeDialog = null;
         ServerRequests.getInstance().requestJoin((Integer)data);
         return;
      case 9996:
         new ExternalAction().execute();
         return;
      case 10792:
         new ExternalAction().execute();
         return;
      case 16081:
         NetClient.getInstance().submitLogin(inputForm.firstOption.getText(), inputForm.secondOption.getText(), (byte)1);
         clearSelections();
         return;
      case 88810: {
         int value = (Integer)data;
         clearSelections();
         NetClient.getInstance().useSlot(value);
         return;
      }
      case 88811:
         clearSelections();
         NetClient.getInstance().requestList();
         return;
      case 88812: {
         Player player = (Player)data;
         clearSelections();
         NetClient.getInstance().inviteMember(player.id);
         return;
      }
      case 88813: {
         clearSelections();
         ItemEntry[] entries = (ItemEntry[])data;
         NetClient.getInstance().submitItems(entries);
         return;
      }
      case 88814: {
         ItemEntry[] entries = (ItemEntry[])data;
         clearSelections();
         NetClient.getInstance().submitOffer(entries);
         return;
      }
      case 88815: {
         World.currentWorld();
         World.refreshPanels();
         return;
      }
      case 88816:
         NetClient.getInstance().submitPair(inputForm.firstOption.getText(), inputForm.secondOption.getText());
         clearSelections();
         return;
      case 88817:
         // Targets the selected player's entity when there is one, otherwise id 0, using the
         // popup's selected index.
         if(Player.getInstance().target != null) {
            NetClient.getInstance().sendCommand((byte)0, Player.getInstance().target.entity.id, popupPanel.selected, 0);
            return;
         }
         NetClient.getInstance().sendCommand((byte)0, 0, popupPanel.selected, 0);
         return;
      case 88818: {
         short code = (Short)data;
         NetClient.getInstance().sendTo(code, textDialog.option.getText());
         clearSelections();
         return;
      }
      case 88819: {
         short code = (Short)data;
         NetClient.getInstance().acceptRequest(code);
         World.currentWorld().closePanel();
         return;
      }
      // data holds the option labels, and the first entry is never offered. With one entry the
      // command is sent at once. Otherwise the popup is refilled with entries 1 and up, each
      // carrying the originally selected index. For example, {"A","B","C"} with index 2 offers "B"
      // and "C", and choosing "C" leads to 88821 sending (id, 2, 1).
      case 88820: {
         String[] options = (String[])data;
         if(Player.getInstance().target == null) {
            return;
         }
         Integer selected = new Integer(popupPanel.selected);
         if(options.length <= 1) {
            SpeechBubble.show("", 1, Player.getInstance().target);
            NetClient.getInstance().sendCommand((byte)0, Player.getInstance().target.entity.id, selected.intValue(), 0);
            return;
         }
         SyncVector items = new SyncVector();
         for(int i = 0; i < options.length - 1; ++i) {
            items.addElement(new MenuItem2(options[i + 1], instance, 88821, selected));
         }
         popupPanel.setItems(items);
         popupPanel.selectFirst();
         return;
      }
      // value is the first-level index, and popupPanel.selected is now the index within the
      // submenu.
      case 88821: {
         int value = (Integer)data;
         SpeechBubble.show("", 1, Player.getInstance().target);
         NetClient.getInstance().sendCommand((byte)0, Player.getInstance().target.entity.id, value, popupPanel.selected);
         return;
      }
      case 88822: {
         SpeechBubble.show("", 1, Player.getInstance().target);
         NetClient.getInstance().sendCommand((byte)0, Player.getInstance().target.entity.id, popupPanel.selected, 0);
         return;
      }
      case 88823:
         showAlert(StringConstants.infoText);
         return;
      case 88824:
         showAlert(StringConstants.aboutText);
         return;
      case 88825:
         showAlert(StringConstants.rulesText);
         return;
      case 88826:
         showAlert(StringConstants.tipsText);
         return;
      case 88827:
         showAlert(StringConstants.eventText);
         return;
      case 88828:
         showAlert(StringConstants.rewardText);
         return;
      case 88829: {
         String text;
         // An empty input does nothing and keeps the dialog open.
         if((text = textDialog.option.getText()).equals("")) {
            return;
         }
         NetClient.getInstance().sendWithValue(text, ((Integer)data).intValue());
         // Replaces the input dialog with the cancel-only help dialog.
         showRecovery(StringConstants.helpText);
         return;
      }
      case 88830: {
         int value = (Integer)data;
         clearSelections();
         NetClient.getInstance().confirmIndex(value);
         return;
      }
      case 88831: {
         int value = (Integer)data;
         clearSelections();
         NetClient.getInstance().cancelIndex(value);
         return;
      }
      case 88832: {
         String text = textDialog.option.getText();
         clearSelections();
         if(!text.equals("")) {
            NetClient.getInstance().searchName(text);
            return;
         }
         break;
      }
      case 88833: {
         String text = textDialog.option.getText();
         clearSelections();
         if(!text.equals("")) {
            try {
               // Accepts 0 up to the player's gold inclusive; non-numeric text is dropped without
               // a message.
               int amount = Integer.parseInt(text);
               if(Player.getInstance().gold >= amount && amount >= 0) {
                  NetClient.getInstance().transferAmount(amount);
                  return;
               }
               Menu.logWithStyle(StringConstants.invalidAmountText, 20, BitmapFont.outlineTinyFont);
               return;
            } catch (Exception e) {
               return;
            }
         }
         break;
      }
      case 88834: {
         String text = textDialog.option.getText();
         clearSelections();
         if(!text.equals("")) {
            try {
               int amount;
               // Only positive amounts are sent; zero, negative and non-numeric text are dropped.
               if((amount = Integer.parseInt(text)) <= 0) {
                  return;
               }
               NetClient.getInstance().sendAmount(amount);
               return;
            } catch (Exception e) {
               return;
            }
         }
         break;
      }
      case 88835: {
         // data is the item index as a string. The count must lie strictly between 0 and the stack
         // quantity, so quantity 5 allows 1–4.
         int index = Integer.parseInt((String)data);
         int count = Integer.parseInt(textDialog.option.getText());
         activeDialog = null;
         if(count > 0 && count < Player.getInstance().items[index].qty) {
            NetClient.getInstance().setItemCount(index, count);
            return;
         }
         showAlert(StringConstants.invalidCountText);
         return;
      }
      case 88836:
         // Restricts the next entry to 6 characters; clearSelections puts 500 back when the dialog
         // closes.
         textDialog.option.setMaxLength(6);
         textDialog.show(StringConstants.codePrompt, new MenuItem2(StringConstants.buttonSubmit, instance, 888361, (Object)null), 1);
         return;
      case 88837: {
         String text = textDialog.option.getText();
         clearSelections();
         try {
            NetClient.getInstance().sendNumber(Integer.parseInt(text.trim()));
            return;
         } catch (Exception e) {
            return;
         }
      }
      case 88838: {
         String first = inputForm.firstOption.getText().trim();
         String second = inputForm.secondOption.getText().trim();
         clearSelections();
         // Both fields need at least 6 characters after trimming and numeric values of at least
         // 99999. "123456" passes. "099999" parses to 99999 and passes. "-12345" is long enough
         // but fails the value test.
         if(first.length() >= 6 && second.length() >= 6) {
            try {
               int firstNumber = Integer.parseInt(first);
               int secondNumber = Integer.parseInt(second);
               if(firstNumber >= 99999 && secondNumber >= 99999) {
                  NetClient.getInstance().linkNumbers(firstNumber, secondNumber);
                  return;
               }
               showAlert(StringConstants.invalidNumberText);
               return;
            } catch (Exception e) {
               showAlert(StringConstants.notNumberText);
               return;
            }
         }
         showAlert(StringConstants.tooShortText);
         return;
      }
      case 88839: {
         String text = textDialog.option.getText();
         clearSelections();
         try {
            // Parsing only validates; the confirmation carries the original text as data, and
            // 888391 parses it again.
            Integer.parseInt(text);
            showPair(StringConstants.confirmIdText, 888391, text, 8882, null);
            return;
         } catch (Exception e) {
            Menu.logWithStyle(StringConstants.invalidIdText, 20, BitmapFont.outlineTinyFont);
            return;
         }
      }
      case 88840: {
         Player player = (Player)data;
         clearSelections();
         NetClient.getInstance().markPlayer(player.id);
         return;
      }
      case 88841: {
         Player player = (Player)data;
         clearSelections();
         NetClient.getInstance().unmarkPlayer(player.id);
         return;
      }
      case 88842:
         NetClient.getInstance().requestStatus();
         return;
      case 88843: {
         String text = textDialog.option.getText();
         clearSelections();
         if(text.equals("")) {
            showAlert(StringConstants.emptyInputText);
            return;
         }
         NetClient.getInstance().sendNote(text);
         return;
      }
      case 88844:
         // a whisper: the chat line opens on the player's name as its channel, sending through the world
         ChatInput.getInstance().chatSink = World.getInstance();
         ChatInput.getInstance().openWithChannel(((Player)data).name);
         return;
      case 888181: {
         short code = (Short)data;
         NetClient.getInstance().replyTo((short)code, textDialog.option.getText());
         clearSelections();
         return;
      }
      case 888361: {
         String text = textDialog.option.getText();
         clearSelections();
         // Codes shorter than 6 characters show the too-short alert; longer non-numeric text shows
         // the not-a-number alert.
         if(text.length() >= 6 && !text.equals("")) {
            try {
               NetClient.getInstance().verifyCode(Integer.parseInt(text));
               return;
            } catch (Exception e) {
               showAlert(StringConstants.notNumberText);
               return;
            }
         }
         showAlert(StringConstants.tooShortText);
         return;
      }
      case 888391:
         try {
            clearSelections();
            int id = Integer.parseInt((String)data);
            NetClient.getInstance().confirmId(id);
            return;
         } catch (Exception e) {
            return;
         }
      case 2042001:
         SessionScreen.instance.retry();
         return;
      case 2042002: {
         // Rebuilds the shared screens and dialogs and restarts the login flow from the start.
         activeDialog = null;
         initScreens();
         LoginFlow.getInstance().start();
         LoginFlow.getInstance();
         return;
      }
      case 13000712: {
         // Two-entry menu behind the left soft button that initScreens installs: 13000713 opens
         // the command menu and 13000714 opens the exit confirmation.
         SyncVector items = new SyncVector();
         items.addElement(new MenuItem2(labelOne, instance, 13000713, (Object)null));
         items.addElement(new MenuItem2(labelTwo, instance, 13000714, (Object)null));
         popupPanel.setItems(items);
         return;
      }
      case 13000713:
         CommandMenu.showMainMenu();
         return;
      case 13000714:
         new ConfirmExitScreen().showScene();
         return;
      case 13000715:
         showPlayerMenu();
         return;
      default:
         break;
      }

      // These codes come from fields rather than case labels, so they are compared only after the
      // switch.
      if(event == AccountSync.acceptEvent) {
         clearSelections();
         AccountSync.accept();
         return;
      }
      if(event == AccountSync.retryEvent) {
         clearSelections();
         AccountSync.retry();
         return;
      }
      if(event == AccountSync.declineEvent) {
         clearSelections();
         AccountSync.decline();
         return;
      }
      if(event == AccountSync.closeEvent) {
         activeDialog = null;
         SessionScreen.pending = null;
         SessionScreen.reopen();
         return;
      }
   }

   /**
    * Both edges are inclusive, and 30 px of slack is allowed below the view. With scrollY 0 and
    * height 200, y = 230 is inside and 231 is outside.
    */
   public static boolean isFieldArea(int x, int y) {
      return x < World.scrollX?false:(x > World.scrollX + World.width?false:(y < World.scrollY?false:y <= World.scrollY + World.height + 30));
   }

   /**
    * Frame loop. Each pass updates the pulse flags and counters, then the dialog or popup, then
    * the scene, then one-shot timers, and then repaints synchronously and sleeps. It runs until
    * running is cleared; any exception in a frame pauses the loop for one second instead of ending
    * the thread.
    */
   @Override
   public final void run() {
      try {
         // A short initial pause before the first frame.
         Thread.sleep(10L);
      } catch (InterruptedException e) {
         ;
      }

      running = true;

      while(running) {
         try {
            long frameStart = System.currentTimeMillis();
            if(frameStart - lastFrameTime >= 780L && !tickA) {
               lastFrameTime = frameStart;
               tickA = true;
            } else {
               tickA = false;
            }

            if(frameStart - lastTickTime >= 7800L && !idleTick) {
               lastTickTime = frameStart;
               idleTick = true;
            } else {
               idleTick = false;
            }

            if(shakeTicks > 0) {
               --shakeTicks;
            }

            // blinkTick cycles through 0–59.
            if(++BaseScreen.blinkTick >= 60) {
               BaseScreen.blinkTick = 0;
            }

            ++frameCounter;
            // The idle exit is checked only when the frame counter wraps, about every 10000
            // frames, and needs more than 20 s without input while the title scene is shown.
            if(frameCounter > 10000) {
               if(System.currentTimeMillis() - lastInputTime > 20000L && currentScene == titleScene) {
                  GameMidlet.instance.notifyDestroyed();
               }

               frameCounter = 0;
            }

            if(currentScene != null) {
               // Only one overlay updates per frame, the dialog taking priority over the popup
               // panel, which matches the paint order.
               if(activeDialog != null) {
                  activeDialog.updateButtons();
               } else if(popupPanel.active) {
                  popupPanel.updateScroll();
                  popupPanel.update();
               }

               if(!paused) {
                  currentScene.onHide();
               }

               currentScene.handleInput();
            }

            long now = System.currentTimeMillis();
            // One-shot event: it fires once after startTime and clears ready first, so a failing
            // handler does not fire again.
            if(SharedState.ready && now > SharedState.startTime) {
               SharedState.ready = false;

               try {
                  if(SharedState.count > 0) {
                     World.currentWorld().handleEvent(SharedState.count, null);
                  }
               } catch (Exception e) {
                  ;
               }
            }

            // The popup message clears on the frame its timeout reaches exactly 0.
            if(PopupMessage.timeout > 0) {
               --PopupMessage.timeout;
               if(PopupMessage.timeout == 0) {
                  PopupMessage.clear();
               }
            }

            // The reset deferred by resume runs here on the game thread rather than in the caller.
            if(needsReset) {
               resetGame();
            }

            SystemInfo2.checkTimeout();
            LicenseChecker.retryIfDue();
            AccountSync.flushPending();
            if(timeoutSeconds > 0) {
               nowMillis = System.currentTimeMillis();
               // Counts down at most one second per frame, whenever at least 1000 ms have passed
               // since the last step.
               if(nowMillis - lastSecondTime >= 1000L) {
                  lastSecondTime = nowMillis;
                  --timeoutSeconds;
                  if(timeoutSeconds == 0) {
                     StateManager.startBackgroundThread();
                  }
               }
            }

            // serviceRepaints blocks until paintScreen has run, so the drawing finishes within
            // this frame's timing.
            GameCanvas.instance.repaint();
            GameCanvas.instance.serviceRepaints();
            // Sleep for the rest of the frame, 35 ms unless a frame delay is configured.
            long elapsed = System.currentTimeMillis() - frameStart;
            long delay = AutoPlayer.pollInterval > 0?AutoPlayer.pollInterval:35L;
            // For example, with a 35 ms delay, a 12 ms frame sleeps 23 ms; a 40 ms frame still
            // sleeps 1 ms to yield.
            long sleep = elapsed < delay?delay - elapsed:1L;

            try {
               if(elapsed < delay) {
                  Thread.sleep(sleep);
               } else {
                  Thread.sleep(1L);
               }
            } catch (InterruptedException e) {
               ;
            }
         } catch (Exception e) {
            try {
               Thread.sleep(1000L);
            } catch (InterruptedException e1) {
               ;
            }
         }
      }

   }

   /**
    * Message dialog with one back button near the bottom centre (35 px left of centre, 50 px above
    * the bottom) that fires the given event.
    */
   public static void showDialog(String title, int event, Object data) {
      dialogScreen.setContent(title, (MenuItem2)null, new MenuItem2(StringConstants.buttonBack, instance, event, (Object)null, screenWidth / 2 - 35, screenHeight - 50), (MenuItem2)null);
      activeDialog = dialogScreen;
   }

   public static void drawArrow(int x, int y, ScaledGraphics g, boolean questIcon) {
      // Frame 0–2 times 16 (the shift by 4) gives the source Y in the icon strip, and the image is
      // drawn centred at (x, y).
      int frame = frameCounter % 3;
      g.drawImageRegion(arrowIcon, 0, frame << 4, 16, 16, 0, x, y, 3);
   }

   /**
    * The yes item goes in the first slot and the no item in the third; the middle slot stays
    * empty.
    */
   public static void showConfirm(String title, MenuItem2 yes, MenuItem2 no) {
      dialogScreen.setContent(title, yes, (MenuItem2)null, no);
      activeDialog = dialogScreen;
   }

   public static void updateStatusLine(int mapId) {
      // The text is titlePrefix, then the pending URL, ":", and the seed; touch platforms add the
      // online or offline suffix, chosen by useLongLabel, before connecting.
      String info = new StringBuilder(titlePrefix).append(GameMidlet.pendingUrl).append(":").append(GameMidlet.seed).toString();
      if(isTouchPlatform) {
         if(!useLongLabel) {
            info = info + suffixOffline;
         } else {
            info = info + suffixOnline;
         }
      }

      ServerLink.getInstance().connect(info);
   }

   public static void showHelp() {
      showRecovery(StringConstants.helpText);
   }

   /**
    * Starts the frame loop in run() on a new thread; it is meant to be called once per instance.
    */
   public final void startThread() {
      (new Thread(this)).start();
   }

   /**
    * The prefix depends on AutoPlayer.pathMode: server path for 2, local path for 1, otherwise the
    * current scale value as text. Any load failure returns null, so every caller must handle a
    * null image.
    */
   public static Image loadImage(String path) {
      String fullPath;
      if(AutoPlayer.pathMode == 2) {
         fullPath = pathPrefixServer.concat(String.valueOf(path));
      } else if(AutoPlayer.pathMode == 1) {
         fullPath = pathPrefixLocal.concat(String.valueOf(path));
      } else {
         fullPath = (new StringBuilder("")).append(ScaledGraphics.scale).append(path).toString();
      }

      Image img = null;

      try {
         img = Image.createImage(fullPath);
      } catch (Exception e) {
         ;
      }

      return img;
   }

   /**
    * Draws each active feedback sprite centred at its slot position, using the frame given by
    * touchIds, and only while that point is inside the world field.
    */
   public final void drawTouchFeedback(ScaledGraphics g) {
      if(!textOnly) {
         for(int i = 0; i < 2; ++i) {
            if(touchIds[i] != -1 && isFieldArea(touchX[i], touchY[i])) {
               g.drawImageAt(buttonFrames[i][touchIds[i]], touchX[i], touchY[i], 3);
            }
         }
      }

   }

   /**
    * Hit test in screen coordinates. It needs a held press or a just-released tap, and both edges
    * are inclusive: x = 10, width = 20 accepts pointer X from 10 to 30.
    */
   public static boolean isTapInside(int x, int y, int width, int height) {
      return !pointerPressed && !pointerDown?false:(pointerX < x?false:(pointerX > x + width?false:(pointerY < y?false:pointerY <= y + height)));
   }

   /**
    * Shifts the pointer by the scroll offsets of the given physics before the same inclusive test,
    * so content-space rectangles can be hit-tested.
    */
   public static boolean isTapInsideOffset(int x, int y, int width, int height, ScrollPhysics offset) {
      int px = pointerX + offset.offsetY;
      int py = offset.offsetX + pointerY;
      return !pointerPressed && !pointerDown?false:(px < x?false:(px > x + width?false:(py < y?false:py <= y + height)));
   }

   /**
    * Event 1 claims slot 0 and any other event claims slot 1. A slot still animating refuses a new
    * claim, and a successful claim starts it at frame 0 at the given point.
    */
   public final boolean claimTouch(int event, int px, int py) {
      if(textOnly) {
         return false;
      } else {
         int buttonIndex = event == 1?0:1;
         if(touchIds[buttonIndex] != -1) {
            return false;
         } else {
            touchIds[buttonIndex] = 0;
            touchX[buttonIndex] = px;
            touchY[buttonIndex] = py;
            return true;
         }
      }
   }

   /**
    * Each call advances an active sprite by one frame and releases it after frame 4, so a claim
    * lasts five calls. Slot 0 drifts left, slot 1 drifts right, and both rise 1 px per call. A
    * slot 0 claim at (100, 50) ends at (95, 45).
    */
   public final void advanceTouchFrames() {
      if(!textOnly) {
         for(int i = 0; i < 2; ++i) {
            if(touchIds[i] != -1) {
               ++touchIds[i];
               if(touchIds[i] >= 5) {
                  touchIds[i] = -1;
               }

               if(i == 0) {
                  --touchX[i];
               } else {
                  ++touchX[i];
               }

               --touchY[i];
            }
         }
      }

   }

   /**
    * Point i moves 1 px right every (i+2)*8 frames: 16 frames for the first point and 24 for the
    * second. Once it passes the right edge plus half the image width, it wraps to minus half the
    * width, so it re-enters from the left edge.
    */
   public static void updateScrollLayers() {
      if(!textOnly && animOverlay != null) {
         for(int i = 0; i < animXs.length; ++i) {
            if(frameCounter % (i + 2 << 3) == 0) {
               ++animXs[i];
               if(animXs[i] > World.width + (ScaledGraphics.getImageWidth(animOverlay) >> 1)) {
                  animXs[i] = -(ScaledGraphics.getImageWidth(animOverlay) >> 1);
               }
            }
         }
      }

   }

   /**
    * Creates the screen on first use; the constructor itself also assigns instance.
    */
   public static GameScreen getInstance() {
      if(instance == null) {
         instance = new GameScreen();
      }

      return instance;
   }

   /**
    * Starts a possible tap: records the press point for the drag threshold, clears nothing else,
    * and counts as input for the idle and cooldown timers.
    */
   @Override
   protected final void onPointerPressed(int x, int y) {
      pointerPressed = true;
      tapPending = true;
      lastInputTime = System.currentTimeMillis();
      pressX = x;
      pressY = y;
      pointerX = x;
      pointerY = y;
   }

   /**
    * Loads three HUD icons (prefix + index + suffix) and allocates both pointer slots as free.
    * Nothing here runs in text-only mode.
    */
   private static void loadHudImages() {
      if(!textOnly) {
         hudImages = new Image[3];

         for(int i = 0; i < 3; ++i) {
            hudImages[i] = loadImage(new StringBuilder(resourcePathIcon).append(i).append(imageSuffix).toString());
         }

         pointerXs = new int[2];
         pointerYs = new int[2];
         pointerStates = new int[]{-1, -1};
      }

   }

   /**
    * Clears lastKeyCode and ends the held state for the slot the key maps to. Digits 1–6 and 8 are
    * cleared only while the world scene is current, controls are enabled and chat is hidden, so a
    * key released outside those conditions stays held until clearKeyHeld.
    */
   @Override
   protected final void onKeyReleased(int key) {
      lastKeyCode = 0;
      switch(key) {
      case -7:
      case -22:
         keyHeld[13] = false;
         keyReleased[13] = true;
         break;
      case -6:
      case -21:
         keyHeld[12] = false;
         keyReleased[12] = true;
         break;
      case -5:
      case 10:
         keyHeld[5] = false;
         keyReleased[5] = true;
         break;
      // The negative navigation codes end the held state without recording a release edge.
      case -4:
         keyHeld[6] = false;
         break;
      case -3:
         keyHeld[4] = false;
         break;
      case -2:
      case -39:
         keyHeld[8] = false;
         break;
      case -1:
      case -38:
         keyHeld[2] = false;
         break;
      case 35:
         keyHeld[11] = false;
         keyReleased[11] = true;
         break;
      case 42:
         keyHeld[10] = false;
         keyReleased[10] = true;
         break;
      case 48:
         keyHeld[0] = false;
         keyReleased[0] = true;
         break;
      case 49:
         if(currentScene == World.scene && controlsEnabled && !ChatInput.getInstance().visible) {
            keyHeld[1] = false;
            keyReleased[1] = true;
         }
         break;
      case 50:
         if(currentScene == World.scene && controlsEnabled && !ChatInput.getInstance().visible) {
            keyHeld[2] = false;
            keyReleased[2] = true;
         }
         break;
      case 51:
         if(currentScene == World.scene && controlsEnabled && !ChatInput.getInstance().visible) {
            keyHeld[3] = false;
            keyReleased[3] = true;
         }
         break;
      case 52:
         if(currentScene == World.scene && controlsEnabled && !ChatInput.getInstance().visible) {
            keyHeld[4] = false;
            keyReleased[4] = true;
         }
         break;
      case 53:
         if(currentScene == World.scene && controlsEnabled && !ChatInput.getInstance().visible) {
            keyHeld[5] = false;
            keyReleased[5] = true;
         }
         break;
      case 54:
         if(currentScene == World.scene && controlsEnabled && !ChatInput.getInstance().visible) {
            keyHeld[6] = false;
            keyReleased[6] = true;
         }
         break;
      case 55:
         keyHeld[7] = false;
         keyReleased[7] = true;
         break;
      case 56:
         if(currentScene == World.scene && controlsEnabled && !ChatInput.getInstance().visible) {
            keyHeld[8] = false;
            keyReleased[8] = true;
         }
         break;
      case 57:
         keyHeld[9] = false;
         keyReleased[9] = true;
      }

   }

   @Override
   protected final void onPointerReleased(int x, int y) {
      pointerPressed = false;
      pointerDown = true;
      BaseScreen.activeZone = -1;
      pointerX = x;
      pointerY = y;
   }

   /**
    * Every press counts as input. A visible dialog takes the key alone; otherwise the scene sees
    * it first and the slot flags are set afterwards.
    */
   @Override
   protected final void onKeyPressed(int key) {
      lastInputTime = System.currentTimeMillis();
      // Only digits, codes 65–122, and codes 10, 8, 13 and 32 are recorded as the last typed key.
      if(key >= 48 && key <= 57 || key >= 65 && key <= 122 || key == 10 || key == 8 || key == 13 || key == 32) {
         lastKeyCode = key;
      }

      if(activeDialog != null) {
         activeDialog.handleKeyPressed(key);
         lastKeyCode = 0;
      } else {
         currentScene.onKeyPressed(key);
         switch(key) {
         case -4:
            if(currentScene instanceof World) {
               Player.getInstance();
            }

            keyHeld[6] = true;
            keyPressed[6] = true;
            break;
         case -3:
            if(currentScene instanceof World) {
               Player.getInstance();
            }

            keyHeld[4] = true;
            keyPressed[4] = true;
            break;
         case -2:
         case -39:
            if(currentScene instanceof World) {
               Player.getInstance();
            }

            keyHeld[8] = true;
            keyPressed[8] = true;
            break;
         case -1:
         case -38:
            if(currentScene instanceof World) {
               Player.getInstance();
            }

            keyHeld[2] = true;
            keyPressed[2] = true;
            break;
         case 10:
         case -5:
            // With chat open, fire submits the chat line and returns before any slot flag is set.
            if(ChatInput.getInstance().visible) {
               ChatInput.getInstance().onResult(8000, (Object)null);
               return;
            }

            if(currentScene instanceof World) {
               Player.getInstance();
            }

            // Outside a locked world, fire also starts automatic movement to the target.
            if(!World.isLocked()) {
               AutoPlayer.moveToTarget(false);
            }

            keyHeld[5] = true;
            keyPressed[5] = true;
            break;
         case 35:
            keyHeld[11] = true;
            keyPressed[11] = true;
            break;
         case 42:
            keyHeld[10] = true;
            keyPressed[10] = true;
            break;
         case 48:
            keyHeld[0] = true;
            keyPressed[0] = true;
            break;
         case 49:
            if(currentScene == World.scene && controlsEnabled && !ChatInput.getInstance().visible) {
               keyHeld[1] = true;
               keyPressed[1] = true;
            }
            break;
         case 50:
            // Digits 2, 4, 5, 6 and 8 are also blocked while the world's input lock is on; digits
            // 1 and 3 are not.
            if(currentScene == World.scene && controlsEnabled && !ChatInput.getInstance().visible && !World.inputLocked) {
               keyHeld[2] = true;
               keyPressed[2] = true;
            }
            break;
         case 51:
            if(currentScene == World.scene && controlsEnabled && !ChatInput.getInstance().visible) {
               keyHeld[3] = true;
               keyPressed[3] = true;
            }
            break;
         case 52:
            if(currentScene == World.scene && controlsEnabled && !ChatInput.getInstance().visible && !World.inputLocked) {
               keyHeld[4] = true;
               keyPressed[4] = true;
            }
            break;
         case 53:
            if(currentScene == World.scene && controlsEnabled && !ChatInput.getInstance().visible && !World.inputLocked) {
               keyHeld[5] = true;
               keyPressed[5] = true;
            }
            break;
         case 54:
            if(currentScene == World.scene && controlsEnabled && !ChatInput.getInstance().visible && !World.inputLocked) {
               keyHeld[6] = true;
               keyPressed[6] = true;
            }
            break;
         case 55:
            keyHeld[7] = true;
            keyPressed[7] = true;
            break;
         case 56:
            if(currentScene == World.scene && controlsEnabled && !ChatInput.getInstance().visible && !World.inputLocked) {
               keyHeld[8] = true;
               keyPressed[8] = true;
            }
            break;
         case 57:
            keyHeld[9] = true;
            keyPressed[9] = true;
            break;
         case -7:
         case -22:
            keyHeld[13] = true;
            keyPressed[13] = true;
            break;
         case -6:
         case -21:
            keyHeld[12] = true;
            keyPressed[12] = true;
         }

      }
   }

   /**
    * Same inclusive screen-space test as isTapInside, with w and h as extents.
    */
   public static boolean isPointerInside(int x, int y, int w, int h) {
      return !pointerPressed && !pointerDown?false:(pointerX < x?false:(pointerX > x + w?false:(pointerY < y?false:pointerY <= y + h)));
   }

   /**
    * Prepares the background for a stage. It first picks per-stage layer shifts and Y tweaks, then
    * either a flat compact layout or loaded layer images. It stacks the layers upward from the
    * world bottom, moves them down so the horizon sits lower, and places the animated overlay
    * points. Stages 0 and 1 keep the previous layerSpeeds, because their drawing uses fixed
    * shifts.
    */
   public static void setStage(int stageIndex) {
      int layer1YOffset = 0;
      int layer4YOffset = 0;
      int layer2YOffset = 0;
      stageId = stageIndex;
      switch(stageId) {
      case 2:
         layerSpeeds = new int[] {1, 2, 3, 4};
         break;
      case 3:
         layerSpeeds = new int[] {1, 2, 3, 4};
         break;
      case 4:
         layer4YOffset = 6;
         layer1YOffset = 9;
         layerSpeeds = new int[] {1, 2, 3, 4};
         break;
      case 5:
         layerSpeeds = new int[] {1, 1, 1, 1};
         break;
      case 6:
         layer1YOffset = 12;
         layerSpeeds = new int[] {1, 2, 3, 4};
         break;
      case 7:
         layerSpeeds = new int[] {1, 2, 3, 4};
         break;
      case 8:
         layerSpeeds = new int[] {1, 2, 3, 4};
         break;
      case 9:
         layer2YOffset = 6;
         layer4YOffset = 10;
         layer1YOffset = 16;
         layerSpeeds = new int[] {1, 2, 3, 4};
         break;
      case 10:
         layerSpeeds = new int[] {1, 1, 1, 1};
         break;
      case 11:
         layerSpeeds = new int[] {1, 2, 3, 4};
         break;
      case 12:
         layerSpeeds = new int[] {1, 2, 3, 4};
         break;
      case 13:
         layer1YOffset = 60;
         layerSpeeds = new int[] {1, 2, 3, 4};
         break;
      case 14:
         layerSpeeds = new int[] {1, 2, 3, 4};
         break;
      case 15:
         layerSpeeds = new int[] {1, 2, 3, 4};
         break;
      case 16:
         layerSpeeds = new int[] {1, 2, 3, 4};
      }

      int i;
      // Compact mode uses no images: every layer line sits at the world height and the animation
      // points are laid out from that.
      if(AutoPlayer.compactStatus) {
         backgroundColor = 0;
         layerImages = null;
         layerWidths = new int[4];
         animOverlay = null;
         overlayImage = null;
         layersLoaded = false;
         groundY = World.height;
         layerBaseY = World.height;
         layerY1 = World.height;
         layerY2 = World.height;
         layerY3 = World.height;
         layerY0 = World.height;
         layerY4 = World.height;
         statusX = 3 * World.width / 4;
         overlayY = groundY / 3;
         animXs = new int[]{World.width / 3, 2 * World.width / 3};
         animYs = new int[]{groundY / 2 - 8, groundY / 2 + 8};
      } else {
         backgroundColor = Colors.bgColors[stageId];

         try {
            if(!textOnly) {
               layerImages = new Image[4];
               layerWidths = new int[4];

               // A variant of -1 means the stage has no such layer. The file name is prefix +
               // layer index + variant + suffix, and a failed load leaves the slot null with width
               // 0.
               for(i = 0; i < 4; ++i) {
                  try {
                     if(Colors.layerVariants[stageId][i] != -1) {
                        layerImages[i] = loadImage(new StringBuilder(resourcePathLayer).append(i).append(Colors.layerVariants[stageId][i]).append(imageSuffix).toString());
                     }
                  } catch (Exception e) {
                     ;
                  }

                  if(layerImages[i] != null) {
                     layerWidths[i] = ScaledGraphics.getImageWidth(layerImages[i]);
                  }
               }

               if(stageId == 10) {
                  layerImages[1] = loadImage(resourcePathTileA);
                  layerImages[2] = loadImage(resourcePathTileA);
                  layerWidths[1] = ScaledGraphics.getImageWidth(layerImages[1]);
                  layerWidths[2] = ScaledGraphics.getImageWidth(layerImages[2]);
               }

               if(stageId == 12) {
                  layerImages[3] = loadImage(resourcePathSpecial);
                  layerWidths[3] = ScaledGraphics.getImageWidth(layerImages[3]);
               }

               // Stages 14–16 anchor layers 0 and 1 to the screen bottom; without a pointer they
               // sit 45 px (stage 14) or 40 px (stage 16) higher. Stage 15 anchors them only on
               // pointer devices.
               if(stageId == 14) {
                  if(hasPointer) {
                     layerY0 = screenHeight - ScaledGraphics.getImageHeight(layerImages[0]);
                     layerY4 = layerY0 - ScaledGraphics.getImageHeight(layerImages[1]);
                  } else {
                     layerY0 = screenHeight - ScaledGraphics.getImageHeight(layerImages[0]) - 45;
                     layerY4 = layerY0 - ScaledGraphics.getImageHeight(layerImages[1]);
                  }
               }

               if(stageId == 15 && hasPointer) {
                  layerY0 = screenHeight - ScaledGraphics.getImageHeight(layerImages[0]);
                  layerY4 = layerY0 - ScaledGraphics.getImageHeight(layerImages[1]) + 100;
               }

               if(stageId == 16) {
                  if(hasPointer) {
                     layerY0 = screenHeight - ScaledGraphics.getImageHeight(layerImages[0]);
                     layerY4 = layerY0 - ScaledGraphics.getImageHeight(layerImages[1]) + 100;
                  } else {
                     layerY0 = screenHeight - ScaledGraphics.getImageHeight(layerImages[0]) - 40;
                     layerY4 = layerY0 - ScaledGraphics.getImageHeight(layerImages[1]) + 100;
                  }
               }
            }

            // Each stage group picks its drifting and static overlay images; stages 7, 11 and 12
            // drop the drifting image when the stage code is 20.
            if(stageId >= 0 && stageId <= 1) {
               animOverlay = loadImage(resourcePathBgTile);
               overlayImage = loadImage(resourcePathBgOverlay);
            } else {
               animOverlay = null;
               overlayImage = null;
            }

            if(stageId == 2) {
               animOverlay = loadImage(resourcePathBg);
               overlayImage = loadImage(resourcePathBgSecond);
            }

            if(stageId == 7 || stageId == 11 || stageId == 12) {
               if(GameState.stageCode == 20) {
                  animOverlay = null;
               } else {
                  animOverlay = loadImage(resourcePathBgTile);
               }
            }

            if(stageId == 13 || stageId == 15) {
               animOverlay = loadImage(resourcePathOverlayAlt);
            }
         } catch (Exception e) {
            ;
         }

         // Becomes true whenever images are allowed, even if some layers failed to load;
         // drawBackground checks each layer for null.
         layersLoaded = false;
         if(!textOnly) {
            layersLoaded = true;
            // Default stack from the bottom up. For example, with world height 200 and layer
            // heights 20, 30 and 40: groundY = 200 − 90 + 11 = 121, layerBaseY = 180, layerY1 =
            // 150 and layerY2 = 110.
            if(layerImages[0] != null && layerImages[1] != null && layerImages[2] != null) {
               groundY = World.height - (ScaledGraphics.getImageHeight(layerImages[0]) + ScaledGraphics.getImageHeight(layerImages[1]) + ScaledGraphics.getImageHeight(layerImages[2])) + 11;
            }

            if(layerImages[0] != null) {
               layerBaseY = World.height - ScaledGraphics.getImageHeight(layerImages[0]);
            }

            if(layerImages[1] != null) {
               layerY1 = layerBaseY - ScaledGraphics.getImageHeight(layerImages[1]);
            }

            if(layerImages[2] != null) {
               layerY2 = layerY1 - ScaledGraphics.getImageHeight(layerImages[2]);
            }

            if(layerImages[3] != null) {
               // Layer 3 sits 10 px above the top of layer 1, not on top of layer 2.
               layerY3 = layerY1 - ScaledGraphics.getImageHeight(layerImages[3]) - 10;
            }

            // Stages 2–13 restack from layer 0. layerY4 = layerY0 − h1 + layer1YOffset, layerY3 =
            // layerY4 − h3 + layer2YOffset, and layerY2 = layerY4 − h2 + layer4YOffset. The sky
            // ends at layerY3, except in stage 2, where it fills the whole screen.
            if(stageId >= 2 && stageId <= 13) {
               layerY0 = World.height - ScaledGraphics.getImageHeight(layerImages[0]);
               layerY4 = layerY0;
               if(layerImages[1] != null) {
                  layerY4 = layerY0 - ScaledGraphics.getImageHeight(layerImages[1]) + layer1YOffset;
               }

               layerY3 = layerY4;
               if(layerImages[3] != null) {
                  layerY3 = layerY4 - ScaledGraphics.getImageHeight(layerImages[3]) + layer2YOffset;
               }

               groundY = layerY3;
               if(layerImages[2] != null) {
                  layerY2 = layerY4 - ScaledGraphics.getImageHeight(layerImages[2]) + layer4YOffset;
               }

               if(stageId == 2) {
                  groundY = screenHeight;
               }
            }
         }

         // Push the layers down so the horizon sits near two thirds of the view height.
         int shift;
         // With world height 240 the target is 160. If layerY4 is 130, everything moves down 30
         // px; if it is 170, the negative result is clamped to 0, so layers only ever move down.
         if(stageId >= 2 && stageId <= 12) {
            shift = 2 * World.height / 3 - layerY4;
         } else {
            shift = 2 * World.height / 3 - layerY1;
         }

         if(shift < 0) {
            shift = 0;
         }

         if(GameState.stageCode == 48 && GameState.stageCode == 51) {
            layerY0 += shift;
         }

         // layerY4 is shifted only for stages 2–6; the other lines below are shifted for every
         // stage.
         if(stageId >= 2 && stageId <= 6) {
            layerY4 += shift;
         }

         groundY += shift;
         layerBaseY += shift;
         layerY1 += shift;
         layerY2 += shift;
         layerY3 += shift;
         statusX = 3 * World.width / 4;
         overlayY = groundY / 3;
         // Two drifting points at one third and two thirds of the width, 8 px above and 8 px below
         // half of groundY. Stage 2 replaces them with five points and puts the static overlay
         // higher, at groundY / 5.
         animXs = new int[2];
         animYs = new int[2];
         animXs[0] = World.width / 3;
         animYs[0] = groundY / 2 - 8;
         animXs[1] = 2 * World.width / 3;
         animYs[1] = groundY / 2 + 8;
         if(stageId == 2) {
            overlayY = groundY / 5;
            animXs = new int[5];
            animYs = new int[5];
            animXs[0] = World.width / 3;
            animYs[0] = groundY / 3 - 35;
            animXs[1] = 3 * World.width / 4;
            animYs[1] = groundY / 3 + 12;
            animXs[2] = World.width / 3 - 15;
            animYs[2] = groundY / 3 + 12;
            animXs[3] = World.width / 15;
            animYs[3] = groundY / 2 + 12;
            animXs[4] = 2 * World.width / 3 + 25;
            animYs[4] = groundY / 3 + 12;
         }

         // Late overrides applied after the shift. Stage 8 places layers 0 and 1 at World.midX −
         // 50, stage 10 stacks layer 3 on layer 2, and stages 11 and 12 pin layer 3 to the top.
         if(!textOnly) {
            if(stageId == 8) {
               layerY0 = World.midX - 50;
               layerY4 = layerY0;
            }

            if(stageId == 10 && layerImages[3] != null) {
               layerY3 = layerY2 - ScaledGraphics.getImageHeight(layerImages[3]);
            }

            if(stageId == 11 || stageId == 12) {
               layerY3 = 0;
            }
         }

      }
   }

   /**
    * Drops the images. drawBackground then falls back to the plain sky colour until setStage runs
    * again.
    */
   public static void clearLayers() {
      layerImages = null;
      animOverlay = null;
      overlayImage = null;
   }

   /**
    * Shows a message with a back button that closes it (8882).
    */
   public static void showAlert(String msg) {
      dialogScreen.setContent(msg, (MenuItem2)null, new MenuItem2(StringConstants.buttonBack, instance, 8882, (Object)null), (MenuItem2)null);
      activeDialog = dialogScreen;
   }

   /**
    * Fills the world view with the stage background. Compact mode and path modes 1 and 2 give
    * plain black. A flash alternates white (16777215) on 2 of every 10 frames and black on the
    * rest. Otherwise the layers are tiled according to the stage group, and an unprepared stage
    * gets the plain sky colour.
    */
   public static void drawBackground(ScaledGraphics g) {
      int i;
      if(AutoPlayer.compactStatus) {
         g.setColor(0);
         g.fillRectangle(0, 0, World.width, World.height);
      } else if(AutoPlayer.pathMode != 1 && AutoPlayer.pathMode != 2) {
         if(flashing) {
            if(frameCounter % 10 > 7) {
               g.setColor(16777215);
            } else {
               g.setColor(0);
            }

            g.fillRectangle(0, 0, World.width, World.height);
         } else if(layersLoaded && !textOnly && layerImages != null) {
            g.setColor(backgroundColor);
            g.fillRectangle(0, 0, World.width, groundY);
            int x;
            // Stages 0–1 use fixed shifts and tile steps: layer 0 uses >>1 with 24, layer 1 >>2
            // with 24, layer 3 >>4 with 64, and layer 2 >>3 with 192. With scrollX 100, layer 0
            // starts at −(50 % 24) = −2. Layer 2 is drawn last, over the drifting images.
            if(stageId >= 0 && stageId <= 1) {
               if(layerImages[0] != null) {
                  for(i = -((World.scrollX >> 1) % 24); i < World.width; i += 24) {
                     g.drawImageAt(layerImages[0], i, layerBaseY, 0);
                  }
               }

               if(layerImages[1] != null) {
                  for(i = -((World.scrollX >> 2) % 24); i < World.width; i += 24) {
                     g.drawImageAt(layerImages[1], i, layerY1, 0);
                  }
               }

               if(layerImages[3] != null) {
                  for(i = -((World.scrollX >> 4) % 64); i < World.width; i += 64) {
                     g.drawImageAt(layerImages[3], i, layerY3, 0);
                  }
               }

               if(overlayImage != null) {
                  g.drawImageAt(overlayImage, statusX, overlayY, 3);
               }

               if(animOverlay != null) {
                  for(i = 0; i < 2; ++i) {
                     g.drawImageAt(animOverlay, animXs[i], animYs[i], 3);
                  }
               }

               if(layerImages[2] != null) {
                  for(i = -((World.scrollX >> 3) % 192); i < World.width; i += 192) {
                     g.drawImageAt(layerImages[2], i, layerY2, 0);
                  }
               }
            } else if(stageId >= 2 && stageId <= 6) {
               if(overlayImage != null) {
                  g.drawImageAt(overlayImage, statusX, overlayY, 3);
               }

               if(animOverlay != null) {
                  for(i = 0; i < animXs.length; ++i) {
                     g.drawImageAt(animOverlay, animXs[i], animYs[i], 3);
                  }
               }

               if(stageId != 2) {
                  if(layerImages[3] != null) {
                     for(i = -((World.scrollX >> layerSpeeds[3]) % layerWidths[3]); i < World.width; i += layerWidths[3]) {
                        g.drawImageAt(layerImages[3], i, layerY3, 0);
                     }
                  }

                  if(layerImages[2] != null) {
                     for(i = -((World.scrollX >> layerSpeeds[2]) % layerWidths[2]); i < World.width; i += layerWidths[2]) {
                        g.drawImageAt(layerImages[2], i, layerY2, 0);
                     }
                  }

                  if(layerImages[1] != null) {
                     for(i = -((World.scrollX >> layerSpeeds[1]) % layerWidths[1]); i < World.width; i += layerWidths[1]) {
                        g.drawImageAt(layerImages[1], i, layerY4, 0);
                     }
                  }

                  if(layerImages[0] != null) {
                     for(i = -((World.scrollX >> layerSpeeds[0]) % layerWidths[0]); i < World.width; i += layerWidths[0]) {
                        g.drawImageAt(layerImages[0], i, layerY0, 0);
                     }
                  }
               }
            } else if(stageId >= 7 && stageId <= 16) {
               g.setColor(backgroundColor);
               g.fillRectangle(0, 0, World.width, World.height);
               int j;
               if(stageId != 8) {
                  if(layerImages[3] != null) {
                     for(x = -((World.scrollX >> layerSpeeds[3]) % layerWidths[3]); x < World.width; x += layerWidths[3]) {
                        if(stageId != 11 && stageId != 12) {
                           g.drawImageAt(layerImages[3], x, layerY3, 0);
                        } else {
                           g.drawImageAt(layerImages[3], x, World.height - ScaledGraphics.getImageHeight(layerImages[3]), 0);
                        }
                     }
                  }
               }

               if(stageId != 8 && stageId != 11 && stageId != 12 && layerImages[2] != null) {
                  // Stage code 45 draws a single copy of layer 2, at x = World.width, instead of
                  // tiling it.
                  if(GameState.stageCode == 45) {
                     g.drawImageAt(layerImages[2], World.width, layerY2, 0);
                  } else {
                     for(x = -((World.scrollX >> layerSpeeds[2]) % layerWidths[2]); x < World.width; x += layerWidths[2]) {
                        if(stageId == 14) {
                           g.drawImageAt(layerImages[2], x, layerY2 + 12, 0);
                        } else {
                           g.drawImageAt(layerImages[2], x, layerY2, 0);
                        }
                     }
                  }
               }

               if(stageId != 11 && stageId != 12 && layerImages[1] != null && GameState.stageCode != 52) {
                  for(x = -((World.scrollX >> layerSpeeds[1]) % layerWidths[1]); x < World.width; x += layerWidths[1]) {
                     g.drawImageAt(layerImages[1], x, layerY4, 0);
                  }
               }

               // Stage codes 45 and 55 lay a solid band starting 20 px below layer 0's top, under
               // the layer 0 tiles.
               if(GameState.stageCode == 45 || GameState.stageCode == 55) {
                  g.setColor(1114112);
                  g.fillRectangle(0, layerY0 + 20, World.width, World.height);
               }

               if(layerImages[0] != null) {
                  for(x = -((World.scrollX >> layerSpeeds[0]) % layerWidths[0]); x < World.width; x += layerWidths[0]) {
                     g.drawImageAt(layerImages[0], x, layerY0, 0);
                  }
               }

               if(animOverlay != null) {
                  // Stages 13 and 15 lift the drifting images 130 px above their computed points.
                  if(stageId != 13 && stageId != 15) {
                     for(j = 0; j < 2; ++j) {
                        g.drawImageAt(animOverlay, animXs[j], animYs[j], 3);
                     }
                  } else {
                     for(j = 0; j < 2; ++j) {
                        g.drawImageAt(animOverlay, animXs[j], animYs[j] - 130, 3);
                     }
                  }
               }
            }

         } else {
            g.setColor(backgroundColor);
            g.fillRectangle(0, 0, World.width, World.height);
         }
      } else {
         g.setColor(0);
         g.fillRectangle(0, 0, World.width, World.height);
      }
   }

   /**
    * Error-style message: a cancel button that closes it (8882), with the icon flag set after the
    * content.
    */
   public static void showRecovery(String errorMsg) {
      dialogScreen.setContent(errorMsg, (MenuItem2)null, new MenuItem2(StringConstants.buttonCancel, instance, 8882, (Object)null), (MenuItem2)null);
      activeDialog = dialogScreen;
      dialogScreen.hasIcon = true;
   }

   /**
    * Message without buttons; the timer is set to 500 before the content and the icon flag after
    * it.
    */
   public static void showHint(String text) {
      dialogScreen.timer = 500;
      dialogScreen.setContent(text, (MenuItem2)null, (MenuItem2)null, (MenuItem2)null);
      activeDialog = dialogScreen;
      dialogScreen.hasIcon = true;
   }

   public static void showHelpNotice() {
      dialogScreen.timer = 500;
      dialogScreen.setContent(StringConstants.helpText, (MenuItem2)null, (MenuItem2)null, (MenuItem2)null);
      activeDialog = dialogScreen;
      dialogScreen.hasIcon = true;
   }

   /**
    * The first button opens the given URL through 8881 and the third closes the dialog.
    */
   public final void showChoice(String labelYes, String labelNo, String url, String message) {
      dialogScreen.setContent(message, new MenuItem2(labelYes, this, 8881, url), (MenuItem2)null, new MenuItem2(labelNo, this, 8882, (Object)null));
      activeDialog = dialogScreen;
   }

   /**
    * Both the first and middle items fire yesEvent with yesData; the third fires noEvent with
    * noData.
    */
   public static void showPair(String text, int yesEvent, Object yesData, int noEvent, Object noData) {
      unusedPathPrefix.concat(String.valueOf(noEvent));
      dialogScreen.setContent(text, new MenuItem2(StringConstants.buttonYes, instance, yesEvent, yesData), new MenuItem2("", instance, yesEvent, yesData), new MenuItem2(StringConstants.buttonNo, instance, noEvent, noData));
      activeDialog = dialogScreen;
   }

   /**
    * Restores the 500-character input limits that a 6-character prompt may have lowered, and
    * closes any dialog. Most onResult cases call this after reading the text fields, not before.
    */
   public static void clearSelections() {
      if(textDialog != null) {
         textDialog.option.setMaxLength(500);
      }

      if(inputForm != null) {
         inputForm.firstOption.setMaxLength(500);
         inputForm.secondOption.setMaxLength(500);
      }

      activeDialog = null;
   }

   /**
    * Clears one-shot presses and the released-tap flag; held states are left alone, and
    * clearKeyHeld clears those.
    */
   public static void resetKeys() {
      for(int i = 0; i < 14; ++i) {
         keyPressed[i] = false;
      }

      pointerDown = false;
   }

   /**
    * Re-reads the canvas size and recreates every shared screen and dialog. The world's left and
    * centre soft buttons then route to 13000712 (menu) and 13000715 (player menu).
    */
   public static void initScreens() {
      screenWidth = GameCanvas.instance.getLogicalWidth();
      screenHeight = GameCanvas.instance.getLogicalHeight();
      centerX = screenWidth / 2;
      centerY = screenHeight / 2;
      titleScene = new RegisterScreen();
      recordStore = new MainMenuScreen3();
      new MainMenuScreen2();
      textDialog = new OptionDialog();
      inputForm = new DualChoiceMenu();
      World.getInstance().leftButton = new MenuItem2(StringConstants.menuTitle, instance, 13000712, (Object)null);
      World.getInstance().centerButton = new MenuItem2(StringConstants.selectLabel, instance, 13000715, (Object)null);
   }

   // The in-game select key on the selected player: the player becomes the target, and the popup offers
   // what can be done with him (invite, mark, unmark, whisper).
   private static void showPlayerMenu() {
      if(World.players.size() == 0) {
         return;
      }
      // The modulo wraps a stale index: index 5 with 3 players selects player 2.
      Player other = (Player)World.players.elementAt(World.selectedPlayerIndex % World.players.size());
      Player.getInstance().target = other;
      SyncVector items = new SyncVector();
      items.addElement(new MenuItem2("", instance, 88812, other));
      items.addElement(new MenuItem2("", instance, 88840, other));
      items.addElement(new MenuItem2("", instance, 88841, other));
      items.addElement(new MenuItem2("", instance, 88844, other));
      popupPanel.setItems(items);
      popupPanel.selectFirst();
   }

   /**
    * Ends the tap once the drag reaches 10 px on either axis from the press point, and tracks the
    * latest position.
    */
   @Override
   protected final void onPointerDragged(int x, int y) {
      if(TrigMath.abs(x - pressX) >= 10 || TrigMath.abs(y - pressY) >= 10) {
         tapPending = false;
      }

      pointerX = x;
      pointerY = y;
      // The first drag writes slot 1, so slots fill in the order 1, 2, 3, 0.
      pointerHistoryIndex++;
      if(pointerHistoryIndex > 3) {
         pointerHistoryIndex = 0;
      }

      pointerTrail[pointerHistoryIndex] = new Bounds(x, y);
   }

   /**
    * Clears the flag first, so the reset happens once even if a step below throws. The record
    * screen is shown, then the world, players and queues are cleared and the start stage is
    * prepared; an exception stops the remaining steps without a message.
    */
   public void resetGame() {
      needsReset = false;
      recordStore.showScene();

      try {
         Player.clearAll();
         World.resetWorld();
         World.clearEntities();
         clearSelections();
         PopupMessage.clear();
         World.setActive(true);
         World.scrollX = 100;
         setStage(GameState.startStage);
         World.pendingMoves.removeAllElements();
         World.pendingAttacks.removeAllElements();
         World.pendingLoot.removeAllElements();
         World.pendingMarkers.removeAllElements();
         Player.cachedList = null;
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Hit test in world coordinates: the pointer is offset by the world scroll, and x2 and y2 act
    * as inclusive width and height.
    */
   public static boolean isPointerInRect(int x, int y, int x2, int y2) {
      int mapX = pointerX + World.scrollX;
      int mapY = World.scrollY + pointerY;
      return !pointerPressed && !pointerDown?false:(mapX < x?false:(mapX > x + x2?false:(mapY < y?false:mapY <= y + y2)));
   }

   /**
    * The first button sends [code, text] to 8883 for LinkHandler.openWithCode; the third closes
    * the dialog.
    */
   public final void showShortChoice(String labelOnCancel, String labelOnAccept, short code, String text, String message) {
      SyncVector params = new SyncVector();
      params.addElement(code);
      params.addElement(text);
      dialogScreen.setContent(message, new MenuItem2(labelOnCancel, this, 8883, params), (MenuItem2)null, new MenuItem2(labelOnAccept, this, 8882, (Object)null));
      activeDialog = dialogScreen;
   }

   /**
    * Ends every held state, for example after a scene change when release events would be filtered
    * out.
    */
   public static void clearKeyHeld() {
      for(int i = 0; i < 14; ++i) {
         keyHeld[i] = false;
      }

   }

   /**
    * Unpauses immediately and defers the heavier reset to the next frame of run().
    */
   public final void resume() {
      paused = false;
      needsReset = true;
   }

   /**
    * The given option takes the middle slot, the one the back and cancel helpers use.
    */
   public static void showSingle(String text, MenuItem2 option) {
      dialogScreen.setContent(text, (MenuItem2)null, option, (MenuItem2)null);
      activeDialog = dialogScreen;
   }
}
