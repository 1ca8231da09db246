/*
 * Shows a single-field text prompt: a fixed-height box of wrapped prompt lines above one input
 * field that is always focused. The constructor lays out the field once from the screen size.
 * setup clears the field, sets its input mode, wraps the prompt, adds an OK item and the given
 * item, places the buttons and registers the screen as GameView.overlay. All updates and key
 * presses go to the field.
 */
package unnamed;

public final class TextPromptScreen extends BaseScene {
  
  public TextInputField field;
  private String[] lines;
  private int margin = 40;
  
  public TextPromptScreen() {
    if (GameView.screenWidth <= 176) {
      // Screens 176 pixels wide or narrower use a 10-pixel margin; the field is inset a further 10
      // pixels on each side.
      margin = 10;
    }
    field = new TextInputField();
    field.x = (margin + 10);
    field.y = GameView.screenHeight - GameView2.margin - 43;
    field.width = (GameView.screenWidth - 2 * (margin + 10));
    field.height = (GameView2.margin + 2);
    field.focused = true;
    super.pauseButton = field.timer;
  }
  
  @Override
  public final void updateButtons() {
    field.update();
    super.updateButtons();
  }
  
  @Override
  public final void paint(ScaledGraphics g) {
    // The box is 69 pixels high with its top at screenHeight - buttonRowHeight - 77, so its bottom
    // sits 8 pixels above that line however long the prompt is.
    GameView.panels.drawList(g, margin, -77 + GameView.screenHeight - GameView2.buttonRowHeight,
                       GameView.screenWidth - (margin << 1), 0 + 69, lines, null);
    this.field.paint(g);
    super.paint(g);
  }
  
  @Override
  public final void onKeyPressed(int keyCode) {
    field.handleKey(keyCode);
    super.onKeyPressed(keyCode);
  }
  
  public final void setup(String prompt, MenuItem message, int message2) {
    // Any exception stops the remaining steps without notice, so GameView.overlay may stay
    // unchanged.
    try {
      this.field.setText("");
      this.field.setMode(message2);
      // Wraps at the screen width minus both margins, for example 240 - 80 = 160.
      this.lines = BitmapFont.fontOutline.splitLines(prompt, GameView.screenWidth - (margin << 1));
      
      this.jumpButton = new MenuItem(StringTable2.okLabel, GameView.getInstance(), 8882, null);
      this.fireButton = message;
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
      GameView.overlay = this;
    } catch (Exception localException) {}
  }
}
