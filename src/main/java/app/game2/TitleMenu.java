/*
 * Shows a scrollable title form of seven text fields under eight labels and submits the field
 * texts. The static block fills the labels before any instance exists; the constructor lays out
 * one field per 50-pixel row and registers itself as callback of its left menu item. handleInput
 * moves the selection by key or touch and shifts focus to the matching field, onShow ticks the
 * fields and takes the selection from the scroller, and paintHud draws the rows in the scroller's
 * clipped area. When the left item reports code 1, onResult sends the texts and starts the loader.
 */
package app.game2;

public final class TitleMenu extends TouchControls implements ResultCallback {
  private static String menuLabel1;
  private static String menuLabel2;
  private static String menuLabel3;
  private static String menuLabel4;
  private static String menuLabel5;
  private static String menuLabel6;
  private static String menuLabel7;
  private static String menuLabel8;
  private int panelX;
  private int panelY;
  private int panelWidth;
  private int panelHeight;
  private int buttonWidth;
  private int buttonX;
  /**
   * Seven fields for eight labels: the last label, index 7, has no field and is painted in a
   * different font.
   */
  private TextInputField[] buttons = new TextInputField[7];
  private String[] labels;
  private String[] hints;
  /**
   * Key moves keep it between 0 and labels.length; a value of buttons.length or more, or -1,
   * leaves no field focused.
   */
  private int selected;
  public static TitleMenu instance;
  public Scroller scrollList;
  
  static {
    initStrings();
  }
  
  public TitleMenu() {
    this.labels = new String[] { menuLabel1, menuLabel2, menuLabel3, menuLabel4, menuLabel5, menuLabel6, menuLabel7, menuLabel8 };
    this.hints = new String[] { "", "", "", "", "", "", "", "" };
    this.scrollList = new Scroller();
    instance = this;
    // The 200-wide panel and the 160-wide fields are both centred, e.g. centerX 120 gives panelX
    // 20 and buttonX 40.
    this.panelX = MainCanvas.centerX - 100;
    this.panelY = 10;
    this.panelWidth = 200;
    this.panelHeight = MainCanvas.screenHeight - 40;
    this.buttonWidth = this.panelWidth - 40;
    this.buttonX = MainCanvas.centerX - this.buttonWidth / 2;
    for (int i = 0; i < this.buttons.length; i++) {
      this.buttons[i] = new TextInputField();
      this.buttons[i].title = this.labels[i];
      this.buttons[i].x = this.buttonX;
      // One 50-pixel scroller item per row; paintHud draws label i 13 pixels above this y so it
      // heads its field.
      this.buttons[i].y = (i + 1) * 50;
      this.buttons[i].width = this.buttonWidth;
      this.buttons[i].height = labelHeight + 2;
      this.buttons[i].focused = false;
      this.buttons[i].setInputMode(3);
      this.buttons[i].setText(this.hints[i]);
      // Only the first field starts focused, matching the initial selection of 0.
      if (i == 0) this.buttons[i].focused = true;
    }
    // Code 1 is the value onResult answers by submitting the form.
    this.leftButton = new MenuItem2(StringConstants.mainTitle, this, 1, null);
  }
  
  /**
   * Reads the last two bytes as a big-endian checksum of the decoded bytes and returns the decoded
   * bytes as UTF-8; a checksum mismatch or encoding failure yields an empty string instead of an
   * exception.
   */
  private static String decodeString11(byte[] encoded) {
    int length = encoded.length - 2;
    byte[] decoded = new byte[length];
    byte[] key = {};
    
    for (int pos = 0; pos < length; pos++) {
      decoded[pos] = (byte)((((int)encoded[pos] & 0xFF ^ pos * 13 & 0xFF ^ (int)key[pos * 7 + 3 & 0xF] & 0xFF) - (int)key[pos & 0xF] & 0xFF));
    }
    
    // The last two bytes hold a checksum of the decoded text
    int hash = 0;
    // A 31-multiplier hash kept to 16 bits: decoded bytes 65 and 66 give 65 * 31 + 66 = 2081, so
    // the trailing bytes must be 0x08 and 0x21.
    for (int j = 0; j < length; j++) {
      hash = hash * 31 + ((int)decoded[j] & 0xFF) & 0xFFFF;
    }
    if (hash != (((int)encoded[length] & 0xFF) << 8 | (int)encoded[length + 1] & 0xFF)) return "";
    
    try {
      return new String(decoded, 0, length, "UTF-8");
    } catch (Exception e) {
      return "";
    } 
  }
  
  @Override
  public final void paintHud(ScaledGraphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    MainCanvas.drawBackground(graphics);
    DialogRenderer.drawPanel(this.panelX, this.panelY, this.panelWidth, this.panelHeight, graphics);
    BitmapFont.fontCaption.drawText(graphics, StringConstants.mainTitle, MainCanvas.centerX, this.panelY + 10, 2);
    
    // Eight 50-pixel items fill the panel below its 25-pixel caption area; clipping to that area
    // keeps rows off the caption.
    this.scrollList.configure(this.labels.length, 50, this.panelX, this.panelY + 25, this.panelWidth, this.panelHeight - 25, true, 0);
    this.scrollList.clipAndTranslateRect(graphics, this.panelX, this.panelY + 25, this.panelWidth, this.panelHeight - 25);
    for (int i = 0; i < this.labels.length; i++) {
      if (i != this.labels.length - 1) {
        BitmapFont.fontScore.drawText(graphics, this.labels[i], MainCanvas.centerX, (i + 1) * 50 - 13, 2);
      } else {
        BitmapFont.fontLabel.drawText(graphics, this.labels[i], MainCanvas.centerX, (i + 1) * 50 - 13, 2);
      } 
    } 
    for (int i = 0; i < this.buttons.length; i++)
      this.buttons[i].paintPlain(graphics); 
    // Called last, so whatever the base class paints lands on top of the menu.
    super.paintHud(graphics);
  }
  
  @Override
  public final void onKey(int key) {
    super.onKey(key);
    // The key goes to every focused field; the focus loops elsewhere leave at most one focused.
    for (int index = 0; index < this.buttons.length; index++) {
      if (this.buttons[index].focused) {
        this.buttons[index].handleKey(key);
      }
    }
  }
  
  @Override
  public final void handleInput() {
    if (MainCanvas.keyPressedFlags[2]) {
      this.selected--;
      // Wrapping uses labels.length, so stepping back from 0 lands on 8, one beyond the last label
      // index; no field is focused for it below.
      if (this.selected < 0) this.selected = this.labels.length; 
      this.scrollList.centerOn(this.selected * this.scrollList.itemSize);
    } else if (MainCanvas.keyPressedFlags[8]) {
      this.selected++;
      if (this.selected > this.labels.length) this.selected = 0; 
      this.scrollList.centerOn(this.selected * this.scrollList.itemSize);
    } 
    if (MainCanvas.keyPressedFlags[2] || MainCanvas.keyPressedFlags[8]) {
      MainCanvas.clearKeyState();
      for (int i = 0; i < this.buttons.length; i++) {
        this.buttons[i].focused = false;
      }
      if (this.selected < this.buttons.length) {
        this.buttons[this.selected].focused = true;
      }
      this.scrollList.centerOn(this.selected * this.scrollList.itemSize);
    } 
    // A touch on a field only updates the selection; focus moves only on the key path above.
    if (MainCanvas.isTouchInRect(this.panelX, this.panelY, this.panelWidth, this.panelHeight) && MainCanvas.pointerEventSeen)
      for (int i = 0; i < this.buttons.length; i++) {
        if (MainCanvas.isTouchInRect(this.buttons[i].x, this.buttons[i].y, this.buttons[i].width, this.buttons[i].height))
          this.selected = i; 
      }  
    super.handleInput();
    // Flags are cleared again after the base class has handled input, so they are not seen until
    // set anew.
    MainCanvas.clearKeyState();
  }
  
  @Override
  public final void onShow() {
    super.onShow();
    // The counter climbs to screenWidth * 3 + 100 and restarts at 100, e.g. 820 for a 240-wide
    // screen.
    if (++GameState.frameCounter > MainCanvas.screenWidth * 3 + 100) {
      GameState.frameCounter = 100;
    }
    for (int i = 0; i < this.buttons.length; i++)
      this.buttons[i].tick(); 
    ScrollResult result = new ScrollResult();
    result = this.scrollList.update();
    // While the list is dragged or has snapped, the scroller's index, cut to a byte, replaces the
    // selection.
    if (result.dragging || result.snapped) this.selected = (byte)result.selectedIndex; 
    this.scrollList.animate();
    result.getClass();
    if (this.selected == -1)
      for (int i = 0; i < this.buttons.length; i++)
        this.buttons[i].focused = false; 
  }
  
  /**
   * Runs from the static block, so the eight labels exist before the constructor copies them.
   */
  private static void initStrings() {
    menuLabel1 = decodeString11(new byte[] {});
    byte[] label2Bytes = new byte[24];
    label2Bytes[0] = 120;
    label2Bytes[1] = -28;
    label2Bytes[2] = -103;
    label2Bytes[3] = 114;
    label2Bytes[4] = -41;
    label2Bytes[5] = -101;
    label2Bytes[6] = -65;
    label2Bytes[7] = 97;
    label2Bytes[8] = -106;
    label2Bytes[9] = -112;
    label2Bytes[10] = -60;
    label2Bytes[11] = -116;
    label2Bytes[12] = -2;
    label2Bytes[13] = 60;
    label2Bytes[14] = 41;
    label2Bytes[15] = 29;
    label2Bytes[16] = -55;
    label2Bytes[17] = 77;
    label2Bytes[18] = 57;
    label2Bytes[19] = -11;
    label2Bytes[20] = -16;
    label2Bytes[22] = -110;
    label2Bytes[23] = -104;
    menuLabel2 = decodeString11(label2Bytes);
    menuLabel3 = decodeString11(new byte[] {});
    menuLabel4 = decodeString11(new byte[] {});
    menuLabel5 = decodeString11(new byte[] {});
    menuLabel6 = decodeString11(new byte[] {});
    menuLabel7 = decodeString11(new byte[] {});
    byte[] label8Bytes = new byte[56];
    label8Bytes[0] = 92;
    label8Bytes[1] = -99;
    label8Bytes[2] = 24;
    label8Bytes[3] = -120;
    label8Bytes[4] = 30;
    label8Bytes[5] = -41;
    label8Bytes[6] = -28;
    label8Bytes[7] = -74;
    label8Bytes[8] = -56;
    label8Bytes[9] = 23;
    label8Bytes[10] = -7;
    label8Bytes[11] = -35;
    label8Bytes[12] = -19;
    label8Bytes[13] = 58;
    label8Bytes[14] = -40;
    label8Bytes[15] = -69;
    label8Bytes[16] = 59;
    label8Bytes[17] = -58;
    label8Bytes[18] = 55;
    label8Bytes[19] = 34;
    label8Bytes[20] = -3;
    label8Bytes[22] = 82;
    label8Bytes[23] = -26;
    label8Bytes[24] = -8;
    label8Bytes[25] = 39;
    label8Bytes[26] = 27;
    label8Bytes[27] = -16;
    label8Bytes[28] = -120;
    label8Bytes[29] = 94;
    label8Bytes[30] = -23;
    label8Bytes[31] = 82;
    label8Bytes[32] = 37;
    label8Bytes[33] = -104;
    label8Bytes[34] = 121;
    label8Bytes[35] = 18;
    label8Bytes[36] = 45;
    label8Bytes[37] = -16;
    label8Bytes[38] = 73;
    label8Bytes[39] = 8;
    label8Bytes[40] = -88;
    label8Bytes[41] = 119;
    label8Bytes[42] = 89;
    label8Bytes[43] = 125;
    label8Bytes[44] = 93;
    label8Bytes[45] = -34;
    label8Bytes[46] = -107;
    label8Bytes[47] = 107;
    label8Bytes[48] = 54;
    label8Bytes[49] = -97;
    label8Bytes[50] = 85;
    label8Bytes[51] = 63;
    label8Bytes[52] = -98;
    label8Bytes[53] = -65;
    label8Bytes[54] = -123;
    label8Bytes[55] = -40;
    menuLabel8 = decodeString11(label8Bytes);
  }
  
  @Override
  public final void onResult(int code, Object data) {
    // Only code 1, the one the left menu item was built with, does anything.
    switch (code) {
      case 1:
        // Texts go out in field order 0 to 6; sound is then switched off and the loader started.
        MessageSender.getInstance().sendSixStrings(this.buttons[0].getText(), this.buttons[1].getText(), this.buttons[2].getText(), this.buttons[3].getText(), this.buttons[4].getText(), this.buttons[5].getText(), this.buttons[6].getText());
        MainCanvas.soundOn = false;
        GameState.getLoader().load();
        break;
    } 
  }
  
  @Override
  public final void enter() {
    super.enter();
    // Scroll state is reset on every entry, after the base class's own entry work.
    this.scrollList.reset();
  }
}
