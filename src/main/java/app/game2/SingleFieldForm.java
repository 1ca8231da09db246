/*
 * Shows a popup with a wrapped prompt above one text field and three soft keys. setup clears and
 * configures the field, builds the OK key, places the keys and registers the form as
 * MainCanvas.activePopup. Input ticks and key codes reach the field before the base Screen
 * handling.
 */
package app.game2;

public final class SingleFieldForm extends Screen {
   public TextInputField field;
   private int margin;
   private String[] lines;

   public SingleFieldForm() {
      this.margin = 40;
      if (MainCanvas.screenWidth <= 176) {
         this.margin = 10;
      }

      this.field = new TextInputField();
      this.field.x = this.margin + 10;
      this.field.y = MainCanvas.screenHeight - TouchControls.labelHeight - 43;
      this.field.width = MainCanvas.screenWidth - 2 * (this.margin + 10);
      this.field.height = TouchControls.labelHeight + 2;
      this.field.focused = true;
      super.rightSoftKey = this.field.cursorTimer;
   }

   @Override
   public final void updateInput() {
      this.field.tick();
      super.updateInput();
   }

   @Override
   public final void render(ScaledGraphics g) {
      MainCanvas.effectManager
         .drawPopup(
            g, this.margin, MainCanvas.screenHeight - 77 - TouchControls.buttonHeight, MainCanvas.screenWidth - (this.margin << 1), 69, this.lines, null
         );
      // The field and the base soft keys are painted after the box, so they appear on top of it.
      this.field.paintWithBorder(g);
      super.render(g);
   }

   @Override
   public final void handleKeyCode(int key) {
      this.field.handleKey(key);
      super.handleKeyCode(key);
   }

   public final void setup(String prompt, MenuItem2 fireKey, int inputMode) {
      try {
         this.field.setText("");
         this.field.setInputMode(inputMode);
         this.lines = BitmapFont.fontCompact.splitText(prompt, MainCanvas.screenWidth - (this.margin << 1));
         this.leftSoftKey = new MenuItem2(StringConstants.okLabel, MainCanvas.getInstance(), 8882, null);
         this.fireKey = fireKey;
         if (this.leftSoftKey != null) {
            // Keys are laid out from the screen centre at 160 px left, 35 px left and 88 px right,
            // all 26 px above the bottom.
            this.leftSoftKey.posX = MainCanvas.screenWidth / 2 - 160;
            this.leftSoftKey.posY = MainCanvas.screenHeight - 26;
         }

         if (this.fireKey != null) {
            this.fireKey.posX = MainCanvas.screenWidth / 2 - 35;
            this.fireKey.posY = MainCanvas.screenHeight - 26;
         }

         if (super.rightSoftKey != null) {
            super.rightSoftKey.posX = MainCanvas.screenWidth / 2 + 88;
            super.rightSoftKey.posY = MainCanvas.screenHeight - 26;
         }

         // Because registration comes last, an exception earlier in setup is swallowed and leaves
         // the previous popup active.
         MainCanvas.activePopup = this;
      } catch (Exception e) {
      }
   }
}
