/*
 * Screen supplies the shared behaviour of a game screen that carries up to three soft-key items:
 * left, fire and right. render resets the graphics to the full screen, then draws the status bar
 * and the three bottom slots. handleKeyCode turns raw key codes into flags in the shared
 * MainCanvas arrays. updateInput later reads those flags, or a touch on the matching button, and
 * activates the item. Key events must be recorded through handleKeyCode before updateInput runs in
 * a frame, because updateInput clears all key state when it ends.
 */
package app.game2;

public abstract class Screen {
   MenuItem2 leftSoftKey;
   MenuItem2 rightSoftKey;
   MenuItem2 fireKey;

   public void render(ScaledGraphics graphics) {
      // Translating by the negated reported offsets brings the origin back to the screen corner,
      // so the status bar and slots are drawn at fixed positions whatever translation an earlier
      // draw left.
      graphics.translate(-graphics.getOffsetX(), -graphics.getOffsetY());
      graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      DialogRenderer.drawStatusBar(graphics);
      DialogRenderer.drawBottomSlots(graphics, this.leftSoftKey, this.fireKey, this.rightSoftKey);
   }

   /**
    * Each pair of codes sets the same slot in both keyHeld and keyPressedFlags: slots 8, 2, 13 and
    * 12, and slot 5 for -5 and 10. Any other code is ignored.
    */
   public void handleKeyCode(int keyCode) {
      switch(keyCode) {
         case -39:
         case -2:
            MainCanvas.keyHeld[8] = true;
            MainCanvas.keyPressedFlags[8] = true;
            return;
         case -38:
         case -1:
            MainCanvas.keyHeld[2] = true;
            MainCanvas.keyPressedFlags[2] = true;
            return;
         case -22:
         case -7:
            MainCanvas.keyHeld[13] = true;
            MainCanvas.keyPressedFlags[13] = true;
            return;
         case -21:
         case -6:
            MainCanvas.keyHeld[12] = true;
            MainCanvas.keyPressedFlags[12] = true;
            return;
         case -5:
         case 10:
            MainCanvas.keyHeld[5] = true;
            MainCanvas.keyPressedFlags[5] = true;
         default:
            return;
      }
   }

   /**
    * The items are checked in a fixed order (fire, then left, then right), so more than one can
    * activate in a single call. An item that is null is never activated, whatever its flag says.
    */
   public void updateInput() {
      if (this.fireKey != null
         && (MainCanvas.keyPressedFlags[5] || TouchControls.isButtonPressed(this.fireKey))) {
         // The flag and the touch state are cleared before activate, so the same press is consumed
         // once and cannot fire again on the next call.
         MainCanvas.keyPressedFlags[5] = false;
         MainCanvas.touchValid = false;
         TouchControls.pressedButton = -1;
         MainCanvas.pointerEventSeen = false;
         if (this.fireKey != null) {
            this.fireKey.activate();
         }

         TouchControls.pressedButton = -1;
      }

      if (this.leftSoftKey != null
         && (MainCanvas.keyPressedFlags[12] || TouchControls.isButtonPressed(this.leftSoftKey))) {
         MainCanvas.keyPressedFlags[12] = false;
         MainCanvas.touchValid = false;
         TouchControls.pressedButton = -1;
         MainCanvas.pointerEventSeen = false;
         if (this.leftSoftKey != null) {
            this.leftSoftKey.activate();
         }

         TouchControls.pressedButton = -1;
      }

      if (this.rightSoftKey != null
         && (MainCanvas.keyPressedFlags[13] || TouchControls.isButtonPressed(this.rightSoftKey))) {
         MainCanvas.keyPressedFlags[13] = false;
         MainCanvas.touchValid = false;
         MainCanvas.pointerEventSeen = false;
         TouchControls.pressedButton = -1;
         if (this.rightSoftKey != null) {
            this.rightSoftKey.activate();
         }

         TouchControls.pressedButton = -1;
      }

      // All remaining key and held state is dropped at the end of every call, including presses
      // for slots that no item handled.
      MainCanvas.clearKeyState();
      MainCanvas.clearKeyHeld();
   }
}
