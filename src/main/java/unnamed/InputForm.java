/*
 * Shows a two-field input overlay: a box of wrapped prompt lines above a name field and a value
 * field, each with its label drawn to its left. setLabels must run first because it fixes the
 * margin, the label width and the field geometry. setup then clears both fields, sets their input
 * modes, wraps the prompt, installs the two menu items and registers the form as GameView.overlay.
 * Each frame, updateButtons picks the focused field from keys or a pointer tap, updates only that
 * field and repositions the buttons, while onKeyPressed sends keys only to the focused field.
 */
package unnamed;

public final class InputForm extends BaseScene
  implements ResultListener {
  
  public TextInputField nameField;
  
  public TextInputField valueField;
  
  private int labelWidth;
  
  private int margin;
  
  /**
   * 0 selects nameField and any other value selects valueField; setLabels resets it to 0.
   */
  private int focusIndex;
  
  private String[] wrappedLines;
  
  private int lineCount;
  
  public InputForm() {
    MenuItem promptMessage = new MenuItem("", 1000, null);
    
    this.nameField = new TextInputField();
    
    this.valueField = new TextInputField();
  }
  
  @Override
  public final void paint(ScaledGraphics g) {
    // The box grows 13 pixels per wrapped line on top of a base of 80, so 3 lines give 119.
    int boxHeight = lineCount * 13 + 80;
    
    // The -85 and +80 offsets cancel in part, leaving the box's bottom edge at screenHeight -
    // buttonRowHeight - 5 whatever its height, so extra lines push the top upward.
    GameView.panels.drawList(g, margin, -85 + GameView.screenHeight - GameView2.buttonRowHeight - boxHeight + 80,
                       GameView.screenWidth - (margin << 1), boxHeight, wrappedLines, null);
    
    // The label starts labelWidth + 5 pixels left of the field, which is inside the gap that
    // setLabels leaves before the field's x, and sits 5 pixels below the field top.
    BitmapFont.fontOutline.drawString(g, (nameField.placeholder) + ": ",
      nameField.x - labelWidth - 5, nameField.y + 5, 0);
    this.nameField.paint(g);
    
    // Restores a full-screen clip before the second label, so no clip left by the first field's
    // paint cuts into it.
    g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
    BitmapFont.fontOutline.drawString(g, (valueField.placeholder) + ": ",
      valueField.x - labelWidth - 5, valueField.y + 5, 0);
    this.valueField.paint(g);
    super.paint(g);
  }
  
  @Override
  public final void updateButtons() {
    // keys[2] moves focus to the name field and keys[8] to the value field; if both are set,
    // keys[8] wins because it is checked second.
    if (GameView.keys[2]) {
      focusIndex = 0;
    }
    if (GameView.keys[8]) {
      focusIndex = 1;
    }
    
    if (focusIndex == 0) {
      nameField.focused = true;
      valueField.focused = false;
      // The base scene's pauseButton slot is pointed at the focused field's timer on every frame,
      // so it follows focus changes.
      super.pauseButton = nameField.timer;
      nameField.update();
    } else {
      nameField.focused = false;
      valueField.focused = true;
      super.pauseButton = valueField.timer;
      valueField.update();
    }
    
    // A pointer tap inside a field's rectangle changes focusIndex, but the field is only updated
    // on the next frame because the focus branch above has already run.
    if ((GameView.hasPointer) && (GameView.pointerUp) && (GameView.pointerDown)) {
      if (GameView.isPointerInRect(nameField.x, nameField.y, nameField.width, nameField.height)) {
        focusIndex = 0;
      }
      if (GameView.isPointerInRect(valueField.x, valueField.y, valueField.width, valueField.height)) {
        focusIndex = 1;
      }
    }
    
    // The buttons sit 26 pixels above the bottom at offsets -160, -35 and +88 from the centre; on
    // a 240-wide screen that gives x = -40, 85 and 208.
    if (jumpButton != null) {
      jumpButton.x = (GameView.screenWidth / 2 - 160);
      jumpButton.y = (GameView.screenHeight - 26);
    }
    if (fireButton != null) {
      fireButton.x = (GameView.screenWidth / 2 - 35);
      fireButton.y = (GameView.screenHeight - 26);
    }
    if (super.pauseButton != null) {
      super.pauseButton.x = (GameView.screenWidth / 2 + 88);
      super.pauseButton.y = (GameView.screenHeight - 26);
    }
    super.updateButtons();
  }
  
  @Override
  public final void onKeyPressed(int keyCode) {
    if (focusIndex == 0) {
      nameField.handleKey(keyCode);
    } else {
      valueField.handleKey(keyCode);
    }
    super.onKeyPressed(keyCode);
  }
  
  /**
   * Call this after setLabels, because the wrap width is screenWidth - 3 * margin (120 on a
   * 240-wide screen with margin 40). The prompt is wrapped twice: once for the lines that are
   * drawn and once only to count them for the box height.
   */
  public final void setup(String name, MenuItem message2, MenuItem message3, int inputMode1, int inputMode2) {
    this.nameField.setText("");
    this.nameField.setMode(inputMode1);
    this.valueField.setText("");
    this.valueField.setMode(inputMode2);
    this.wrappedLines = BitmapFont.fontOutline.splitLines(name, GameView.screenWidth - 3 * margin);
    this.lineCount = BitmapFont.fontOutline.wrapText(name, GameView.screenWidth - 3 * margin).size();
    this.jumpButton = message2;
    this.fireButton = message3;
    // The form becomes the overlay only after both buttons are in place.
    GameView.overlay = this;
  }
  
  public final void setLabels(String nameLabel, String valueLabel) {
    // labelWidth is the wider of the two labels, so both fields start at the same x.
    this.labelWidth = BitmapFont.fontOutline.measureWidth(nameLabel) > BitmapFont.fontOutline.measureWidth(valueLabel) ?
                      BitmapFont.fontOutline.measureWidth(nameLabel) : BitmapFont.fontOutline.measureWidth(valueLabel);
    this.margin = 40;
    this.focusIndex = 0;
    
    // Screens 176 pixels wide or narrower use a 10-pixel margin instead of 40.
    if (GameView.screenWidth <= 176) {
      this.margin = 10;
    }
    // Each field starts 10 pixels past the margin plus the label and ends 10 pixels before the
    // right margin; on a 240-wide screen with a 60-pixel label this gives x = 110 and width = 240
    // - 80 - 60 - 20 = 80.
    this.nameField.x = (margin + labelWidth + 10);
    
    this.nameField.y = (GameView.screenHeight - 2 * GameView2.margin - 50);
    this.nameField.width = (GameView.screenWidth - 2 * margin - labelWidth - 20);
    this.nameField.height = (GameView2.margin + 2);
    this.nameField.focused = true;
    this.nameField.placeholder = nameLabel;
    
    this.valueField.x = (margin + labelWidth + 10);
    this.valueField.y = (GameView.screenHeight - GameView2.margin - 43);
    this.valueField.width = (GameView.screenWidth - 2 * margin - labelWidth - 20);
    this.valueField.height = (GameView2.margin + 2);
    this.valueField.placeholder = valueLabel;
    
    super.pauseButton = nameField.timer;
  }
  
  @Override
  public final void onResult(int operation, Object data) {}
}
