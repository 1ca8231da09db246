/*
 * Dialog overlay that word-wraps a message, draws it centred in a framed panel above the bottom
 * edge, and lays out up to three buttons in a row below. setMessage must run before paint, because
 * paint reads the lines and height it sets. open loads a fixed message and installs the dialog as
 * GameView.overlay.
 */
package unnamed;

public final class MessageDialog extends BaseScene {
   public boolean showIcon;
   private int height;
   /**
    * Side margin for the panel, narrowed to 10 on screens 176 pixels wide or less.
    */
   private int margin = 30;
   public int timer;
   String[] lines;

   public MessageDialog() {
      if (GameView.screenWidth <= 176) {
         this.margin = 10;
      }

   }

   @Override
   public final void paint(ScaledGraphics g) {

      int y;
      // The panel sits 38 pixels above the bottom, leaving room for buttons at screenHeight - 26.
      // Example: height 80 on a 320-pixel screen gives a top of 202.
      int i = y = GameView.screenHeight - this.height - 38;
      PanelRenderer.drawFrame(this.margin, y, GameView.screenWidth - (this.margin << 1),
            this.height, g);
      // Centres the text block vertically. With line height 12, 3 lines and height 80, the first
      // line goes at 202 + 22 - 2 = 222.
      i = i + (this.height - BitmapFont.fontOutline.getLineHeight() * this.lines.length) / 2 - 2;
      if (this.showIcon) {
         // The icon pushes the text down 8 pixels and is drawn 12 pixels above the first line.
         i += 8;
         GameView.drawCursor(GameView.halfWidth, i - 12, g, false);
      }

      for (y = 0; y < this.lines.length; ++y) {
         BitmapFont.fontOutline.drawString(g, this.lines[y], GameView.halfWidth, i, 2);
         i += BitmapFont.fontOutline.getLineHeight();
      }

      super.paint(g);
   }

   @Override
   public final void updateButtons() {
      // Counts down once per update and clears pending inputs when it reaches 1. A timer of 1
      // simply drops to 0 without clearing, while a timer of 2 clears on the next update.
      if (this.timer > 0) {
         --this.timer;
         if (this.timer == 1) {
            GameView.clearPendingInputs();
            this.timer = 0;
         }
      }

      super.updateButtons();
   }

   public final void open() {
      this.setMessage(StringTable2.dialogMessage, null, null, null);
      GameView.overlay = this;
   }

   public final void setMessage(String msg, Button jump, Button fire, Button pause) {
      // Wrap width is the panel width less 40 pixels of padding.
      this.lines = BitmapFont.fontOutline.splitLines(msg, GameView.screenWidth - (
            this.margin << 1) - 40);
      super.jumpButton = jump;
      this.fireButton = fire;
      this.pauseButton = pause;
      // With a fire button, the three buttons sit at centre offsets -115, -35 and +45. Without
      // one, jump goes to -80 and pause to +10, all 26 pixels above the bottom.
      if (this.fireButton != null) {
         this.fireButton.x = GameView.screenWidth / 2 - 35;
         this.fireButton.y = GameView.screenHeight - 26;
         if (super.jumpButton != null) {
            super.jumpButton.x = GameView.screenWidth / 2 - 115;
            super.jumpButton.y = GameView.screenHeight - 26;
         }

         if (this.pauseButton != null) {
            this.pauseButton.x = GameView.screenWidth / 2 + 45;
            this.pauseButton.y = GameView.screenHeight - 26;
         }
      } else {
         if (super.jumpButton != null) {
            super.jumpButton.x = GameView.screenWidth / 2 - 80;
            super.jumpButton.y = GameView.screenHeight - 26;
         }

         if (this.pauseButton != null) {
            this.pauseButton.x = GameView.screenWidth / 2 + 10;
            this.pauseButton.y = GameView.screenHeight - 26;
         }
      }

      // Any icon from an earlier message is cleared; the caller can set showIcon again after this
      // call.
      this.showIcon = false;
      this.height = 80;
      // Height stays 80 for up to 4 lines. From 5 lines on it becomes lineHeight * lines + 20, for
      // example 14 * 6 + 20 = 104.
      if (this.lines.length >= 5) {
         this.height = BitmapFont.fontOutline.getLineHeight() * this.lines.length + 20;
      }

   }
}
