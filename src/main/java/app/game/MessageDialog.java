/*
 * A modal message box. setContent wraps the text, places up to three buttons along the bottom and
 * sizes the box; show installs it as GameScreen.activeDialog with the default message. paintScreen
 * draws the frame, an optional arrow and the lines, then the superclass draws the buttons.
 */
package app.game;

public final class MessageDialog extends GameScreen2 {
   public boolean hasIcon;
   public int timer;
   private int boxHeight;
   private int marginX = 30;
   String[] lines;

   public MessageDialog() {
      // Screens 176 px wide or narrower get a 10 px side margin instead of 30.
      if (GameScreen.screenWidth <= 176) {
         this.marginX = 10;
      }

   }

   @Override
   public final void paintScreen(ScaledGraphics g) {
      int bx = this.marginX;
      // The box sits 38 px above the bottom edge, leaving room for the button row at screenHeight
      // - 26.
      int by = GameScreen.screenHeight - this.boxHeight - 38;
      int bw = GameScreen.screenWidth - (this.marginX << 1);
      int bh = this.boxHeight;
      PanelPainter.drawPanelFrame(bx, by, bw, bh, g);
      // Centers the text block vertically; with boxHeight 80 and three lines of height 12, text
      // starts at by + (80 - 36) / 2 - 2 = by + 20.
      int ty = by + (bh - this.lines.length * BitmapFont.negativeSpacingFont.getLineHeight()) / 2 - 2;
      if (this.hasIcon) {
         ty += 8;
         GameScreen.drawArrow(GameScreen.centerX, ty - 12, g, false);
      }

      for(int i = 0; i < this.lines.length; ++i) {
         BitmapFont.negativeSpacingFont.drawText(g, this.lines[i], GameScreen.centerX, ty, 2);
         ty += BitmapFont.negativeSpacingFont.getLineHeight();
      }

      super.paintScreen(g);
   }

   @Override
   public final void updateButtons() {
      if (this.timer > 0) {
         --this.timer;
         // Reaching 1 counts as expiry: selections are cleared and timer is forced to 0 so it
         // cannot fire again.
         if (this.timer == 1) {
            GameScreen.clearSelections();
            this.timer = 0;
         }
      }

      super.updateButtons();
   }

   public final void dismiss() {
      if (GameScreen.activeDialog == this) {
         this.timer = 0;
         GameScreen.clearSelections();
      }
   }

   public final void show() {
      this.setContent(StringConstants.defaultMessage, null, null, null);
      GameScreen.activeDialog = this;
   }

   public final void setContent(String content, MenuItem2 leftBtn, MenuItem2 centerBtn, MenuItem2 rightBtn) {
      // The wrap width subtracts both margins plus 40 px of inner padding.
      this.lines = BitmapFont.negativeSpacingFont.wrapLines(content, GameScreen.screenWidth - ((this.marginX << 1) + 40));
      super.leftButton = leftBtn;
      super.fireButton = centerBtn;
      super.rightButton = rightBtn;
      // With a center button, the three sit at center-115, center-35 and center+45; without one,
      // the pair sits at center-80 and center+10.
      if (centerBtn != null) {
         super.fireButton.posX = GameScreen.screenWidth / 2 - 35;
         super.fireButton.posY = GameScreen.screenHeight - 26;
         if (leftBtn != null) {
            super.leftButton.posX = GameScreen.screenWidth / 2 - 115;
            super.leftButton.posY = GameScreen.screenHeight - 26;
         }

         if (rightBtn != null) {
            super.rightButton.posX = GameScreen.screenWidth / 2 + 45;
            super.rightButton.posY = GameScreen.screenHeight - 26;
         }
      } else {
         if (leftBtn != null) {
            super.leftButton.posX = GameScreen.screenWidth / 2 - 80;
            super.leftButton.posY = GameScreen.screenHeight - 26;
         }

         if (rightBtn != null) {
            super.rightButton.posX = GameScreen.screenWidth / 2 + 10;
            super.rightButton.posY = GameScreen.screenHeight - 26;
         }
      }

      this.hasIcon = false;
      this.boxHeight = 80;
      // Below five lines the box keeps a fixed 80 px height; at five or more it becomes the lines'
      // height plus 20 px.
      if (this.lines.length >= 5) {
         this.boxHeight = this.lines.length * BitmapFont.negativeSpacingFont.getLineHeight() + 20;
      }

   }
}
