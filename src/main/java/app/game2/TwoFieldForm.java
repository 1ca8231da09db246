/*
 * Shows a popup with a wrapped prompt above two labelled text fields, A over B, and keeps one of
 * them selected. setLabels sizes and places the fields and must come before setup, because setup
 * wraps the prompt using the margin that setLabels sets. Each updateInput moves focus and the
 * right soft key to the selected field, ticks only that field, re-places the soft keys and then
 * runs the base Screen logic. Key codes also go only to the selected field.
 */
package app.game2;

public final class TwoFieldForm extends Screen implements ResultCallback {
   private int selected;
   public TextInputField fieldA;
   public TextInputField fieldB;
   private int margin;
   private int labelWidth;
   private String[] lines;
   private int lineCount;

   public TwoFieldForm() {
      new MenuItem2("", 1000, null);
      this.fieldA = new TextInputField();
      this.fieldB = new TextInputField();
   }

   @Override
   public final void render(ScaledGraphics g) {
      // The box grows upward 13 px per wrapped prompt line while its bottom stays buttonHeight + 5
      // px above the screen bottom; for example, 2 lines give height 106.
      MainCanvas.effectManager
         .drawPopup(
            g,
            margin,
            MainCanvas.screenHeight - 85 - TouchControls.buttonHeight - lineCount * 13,
            MainCanvas.screenWidth - (margin << 1),
            80 + lineCount * 13,
            lines,
            null
         );
      // Each label starts at margin + 5, and the wider label ends 5 px before its field.
      BitmapFont.fontCompact.drawText(g, this.fieldA.placeholder + ": ", this.fieldA.x - labelWidth - 5, this.fieldA.y + 5, 0);
      this.fieldA.paintWithBorder(g);
      g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      BitmapFont.fontCompact.drawText(g, this.fieldB.placeholder + ": ", this.fieldB.x - labelWidth - 5, this.fieldB.y + 5, 0);
      this.fieldB.paintWithBorder(g);
      super.render(g);
   }

   @Override
   public final void updateInput() {
      // Key flags 2 and 8 select field A and field B. A touch inside a field's rectangle does the
      // same, but it is applied after the tick, so it takes effect on the next call.
      if (MainCanvas.keyPressedFlags[2]) {
         this.selected = 0;
      }

      if (MainCanvas.keyPressedFlags[8]) {
         this.selected = 1;
      }

      if (this.selected == 0) {
         this.fieldA.focused = true;
         this.fieldB.focused = false;
         super.rightSoftKey = this.fieldA.cursorTimer;
         this.fieldA.tick();
      } else {
         this.fieldA.focused = false;
         this.fieldB.focused = true;
         super.rightSoftKey = this.fieldB.cursorTimer;
         this.fieldB.tick();
      }

      if (MainCanvas.hasPointer && MainCanvas.pointerEventSeen && MainCanvas.touchValid) {
         if (MainCanvas.isTouchInRect(this.fieldA.x, this.fieldA.y, this.fieldA.width, this.fieldA.height)) {
            this.selected = 0;
         }

         if (MainCanvas.isTouchInRect(this.fieldB.x, this.fieldB.y, this.fieldB.width, this.fieldB.height)) {
            this.selected = 1;
         }
      }

      if (this.leftSoftKey != null) {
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

      super.updateInput();
   }

   @Override
   public final void handleKeyCode(int key) {
      if (this.selected == 0) {
         this.fieldA.handleKey(key);
      } else {
         this.fieldB.handleKey(key);
      }

      super.handleKeyCode(key);
   }

   @Override
   public final void onResult(int code, Object data) {
   }

   public final void setLabels(String labelA, String labelB) {
      // labelWidth is the wider of the two labels in fontCompact, so both fields share one left
      // edge.
      this.labelWidth = BitmapFont.fontCompact.textWidth(labelA) > BitmapFont.fontCompact.textWidth(labelB)
         ? BitmapFont.fontCompact.textWidth(labelA)
         : BitmapFont.fontCompact.textWidth(labelB);
      this.margin = 40;
      this.selected = 0;
      if (MainCanvas.screenWidth <= 176) {
         this.margin = 10;
      }

      this.fieldA.x = this.margin + this.labelWidth + 10;
      // Field B sits labelHeight + 7 px below field A, and each field is labelHeight + 2 tall,
      // leaving a 5 px gap.
      this.fieldA.y = MainCanvas.screenHeight - 2 * TouchControls.labelHeight - 50;
      this.fieldA.width = MainCanvas.screenWidth - 2 * this.margin - this.labelWidth - 20;
      this.fieldA.height = TouchControls.labelHeight + 2;
      this.fieldA.focused = true;
      this.fieldA.placeholder = labelA;
      this.fieldB.x = this.margin + this.labelWidth + 10;
      this.fieldB.y = MainCanvas.screenHeight - TouchControls.labelHeight - 43;
      this.fieldB.width = MainCanvas.screenWidth - 2 * this.margin - this.labelWidth - 20;
      this.fieldB.height = TouchControls.labelHeight + 2;
      this.fieldB.placeholder = labelB;
      super.rightSoftKey = this.fieldA.cursorTimer;
   }

   public final void setup(String prompt, MenuItem2 leftKey, MenuItem2 fireKey, int modeA, int modeB) {
      this.fieldA.setText("");
      this.fieldA.setInputMode(modeA);
      this.fieldB.setText("");
      this.fieldB.setInputMode(modeB);
      // The prompt wraps to three margins less than the screen width. lineCount comes from a
      // second wrap pass and is used only for the box height.
      this.lines = BitmapFont.fontCompact.splitText(prompt, MainCanvas.screenWidth - this.margin * 3);
      this.lineCount = BitmapFont.fontCompact.wrapText(prompt, MainCanvas.screenWidth - this.margin * 3).size();
      // Unlike the single-field form, the caller supplies the left key.
      this.leftSoftKey = leftKey;
      this.fireKey = fireKey;
      MainCanvas.activePopup = this;
   }
}
