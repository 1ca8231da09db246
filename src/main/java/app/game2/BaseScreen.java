/*
 * Draws and drives the shared bottom soft-key bar and HUD for game screens. Key flags 5, 12 and 13
 * or a touch that isButtonPressed accepts are turned into activation of the center, left or right
 * MenuItem2, or of the TextInputScreen tasks while text is being edited. paintHud shows the same
 * three slots in priority order (message bubble, text editing, then this screen's buttons) and
 * adds the level and health lines on a GameState. The static slot sizes are shared by drawing and
 * hit testing. enter() makes a screen the current one after clearing key state and hiding the
 * previous screen.
 */
package app.game2;

import java.util.Random;

public class BaseScreen {
    /**
     * Slot under the current touch, 0 left, 1 center, 2 right, or -1 for none; isButtonPressed
     * sets it and each activation in handleInput resets it.
     */
    public static int pressedButton;
    private static String labelPosition;
    public MenuItem2 centerButton;
    public static int labelHeight;
    private static String labelHealth;
    public MenuItem2 rightButton;
    private static String labelLevel;
    public MenuItem2 leftButton;
    public static int buttonHeight;
    public static int tickCount;
    public static int buttonWidth;
    
    
    /**
     * initStrings must run before anything reads the labels, so it comes first in the static
     * block.
     */
    static
    {
        initStrings();
        new Random();
        
        tickCount = 0;
        // Label rows are the compact font's glyph height plus 8 pixels of padding.
        labelHeight = BitmapFont.fontCompact.getGlyphHeight() + 8;
        // Slot width grows with the graphics scale, e.g. 70 at scale 1 and 140 at scale 2.
        buttonWidth = 70 * ScaledGraphics.scale;
        // Holds only until updateButtonSize sets 24 or 26.
        buttonHeight = 22;
        pressedButton = -1;
    }

    /**
     * Each of the three slots is handled on its own, so one call can fire more than one slot.
     */
    public void handleInput()
    {
        if(MainCanvas.keyPressedFlags[5] || isButtonPressed(MainCanvas.currentScreen.centerButton))
        {
            // Clearing the key flag, the pressed slot and pointerEventSeen before activating keeps
            // one press or tap from firing again on the next call.
            MainCanvas.keyPressedFlags[5] = false;
            pressedButton = -1;
            MainCanvas.pointerEventSeen = false;
            // While text is being edited, the center slot runs the edit screen's timerTask instead
            // of this screen's button, matching what paintHud draws.
            if(TextInputScreen.getInstance().isEditing)
            {
                if(TextInputScreen.getInstance().timerTask != null)
                	TextInputScreen.getInstance().timerTask.activate();
            } else
            if(centerButton != null)
                centerButton.activate();
        }
        if(MainCanvas.keyPressedFlags[12] || isButtonPressed(MainCanvas.currentScreen.leftButton))
        {
            MainCanvas.keyPressedFlags[12] = false;
            pressedButton = -1;
            MainCanvas.pointerEventSeen = false;
            if(TextInputScreen.getInstance().isEditing)
            {
                if(TextInputScreen.getInstance().openTask != null)
                	TextInputScreen.getInstance().openTask.activate();
            } else
            if(leftButton != null)
                leftButton.activate();
        }
        // The touch test reads the current screen's right button, but activation uses this
        // object's own rightButton.
        if(MainCanvas.keyPressedFlags[13] || isButtonPressed(((BaseScreen)MainCanvas.currentScreen).rightButton))
        {
            MainCanvas.keyPressedFlags[13] = false;
            pressedButton = -1;
            MainCanvas.pointerEventSeen = false;
            if(TextInputScreen.getInstance().isEditing)
            {
                if(TextInputScreen.getInstance().refreshTask != null)
                	TextInputScreen.getInstance().refreshTask.activate();
            } else
            if(rightButton != null)
                rightButton.activate();
        }
    }

    public void onKey(int i)
    {
    }

    public void onHide()
    {
    }

    public void enter()
    {
        // Key state is cleared first, so a key held during the switch is not seen as a new press
        // by the screen being entered.
        MainCanvas.clearKeyState();
        MainCanvas.clearKeyHeld();
        // The previous screen gets onHide before it is replaced; on the first screen there is
        // none.
        if(MainCanvas.currentScreen != null)
            MainCanvas.currentScreen.onHide();
        MainCanvas.currentScreen = this;
        GameCanvas.instance.setFullScreenMode(true);
    }

    public void onShow()
    {
    }

    public void paintHud(ScaledGraphics ySg)
    {
        // Undoing any offset left by earlier drawing puts the HUD in screen coordinates.
        ySg.translate(-ySg.getOffsetX(), -ySg.getOffsetY());
        // The clip runs one pixel past the screen height, so the bottom row of the status bar is
        // not cut off.
        ySg.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight + 1);
        DialogRenderer.drawStatusBar(ySg);
        // Only one set of slots is drawn: a message bubble shows just its nextTimer in the center,
        // editing shows the edit tasks, and the screen's own buttons appear only when no popup or
        // open menu covers them.
        if(MessageBubble.activeBubble != null)
        {
            DialogRenderer.drawBottomSlots(ySg, null, MessageBubble.activeBubble.nextTimer, null);
        }else
        if(TextInputScreen.getInstance().isEditing)
        {
            DialogRenderer.drawBottomSlots(ySg, TextInputScreen.getInstance().openTask, TextInputScreen.getInstance().timerTask, TextInputScreen.getInstance().refreshTask);
        }else
        if(MainCanvas.activePopup == null && !MainCanvas.menuState.isOpen)
            DialogRenderer.drawBottomSlots(ySg, leftButton, centerButton, rightButton);
        // Three text lines sit 10 pixels apart, starting 5 pixels in from the Location origin; the
        // third adds the player's health and maxHealth joined by a slash.
        if(MainCanvas.currentScreen instanceof GameState)
        {
            BitmapFont.fontHud.drawText(ySg, (new StringBuilder()).append(labelLevel).append(Location.level).toString(), Location.posX + 5, Location.posY + 5, 0, BitmapFont.fontTimer);
            BitmapFont.fontHud.drawText(ySg, (new StringBuilder()).append(labelHealth).append(Location.health).toString(), Location.posX + 5, Location.posY + 15, 0, BitmapFont.fontTimer);
            BitmapFont.fontHud.drawText(ySg, (new StringBuilder()).append(labelPosition).append(Player.getInstance().health).append("/").append(Player.getInstance().maxHealth).toString(), Location.posX + 5, Location.posY + 25, 0, BitmapFont.fontTimer);
        }
    }

    // Returns true when the given soft key is hit by a completed touch; also records which slot is pressed.
    public static boolean isButtonPressed(MenuItem2 menuItem2)
    {
        if(menuItem2 == null)
            return false;
        // An item with both coordinates non-zero has its own place and is tested by its own
        // isTouched; items with a zero coordinate are treated as bottom slots.
        if(menuItem2.posX != 0 && menuItem2.posY != 0)
            return menuItem2.isTouched();
        // An open popup's soft keys take over the bar, so this screen's buttons are not tested
        // then.
        if(MainCanvas.activePopup != null)
        {
            // Slot rectangles start buttonHeight + 5 above the bottom and are 10 pixels taller,
            // reaching 5 pixels past the edge. For example, with a 240×320 screen, width 70 and
            // height 26, the center slot is x 85 to 155 and y 289 to 325.
            if(MainCanvas.activePopup.fireKey != null && MainCanvas.isTouchInRect(MainCanvas.screenWidth - buttonWidth >> 1, MainCanvas.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10))
            {
                // The slot is recorded as soon as the touch lies inside it, but true is returned
                // only once touchValid and pointerEventSeen are both set.
                pressedButton = 1;
                if(menuItem2 == MainCanvas.activePopup.fireKey && MainCanvas.touchValid && MainCanvas.pointerEventSeen)
                    return true;
            }
            if(((Screen)MainCanvas.activePopup).leftSoftKey != null && MainCanvas.isTouchInRect(0, MainCanvas.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10))
            {
                pressedButton = 0;
                if(menuItem2 == ((Screen)MainCanvas.activePopup).leftSoftKey && MainCanvas.touchValid && MainCanvas.pointerEventSeen)
                    return true;
            }
            if(((Screen)MainCanvas.activePopup).rightSoftKey != null && MainCanvas.isTouchInRect(MainCanvas.screenWidth - buttonWidth, MainCanvas.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10))
            {
                pressedButton = 2;
                // The popup's right slot also accepts the edit screen's refreshTask.
                if((menuItem2 == ((Screen)MainCanvas.activePopup).rightSoftKey || menuItem2 == TextInputScreen.getInstance().refreshTask) && MainCanvas.touchValid && MainCanvas.pointerEventSeen)
                    return true;
            }
        } else
        {
            if(menuItem2 == MainCanvas.currentScreen.leftButton && MainCanvas.isTouchInRect(0, MainCanvas.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10))
            {
                pressedButton = 0;
                if(MainCanvas.touchValid && MainCanvas.pointerEventSeen)
                    return true;
            }
            if(menuItem2 == ((BaseScreen)MainCanvas.currentScreen).rightButton && MainCanvas.isTouchInRect(MainCanvas.screenWidth - buttonWidth, MainCanvas.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10))
            {
                pressedButton = 2;
                if(MainCanvas.touchValid && MainCanvas.pointerEventSeen)
                    return true;
            }
            // While a message bubble is up, a center-slot touch counts for any item passed in.
            if((menuItem2 == MainCanvas.currentScreen.centerButton || MessageBubble.activeBubble != null) && MainCanvas.isTouchInRect(MainCanvas.screenWidth - buttonWidth >> 1, MainCanvas.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10))
            {
                pressedButton = 1;
                if(MainCanvas.touchValid && MainCanvas.pointerEventSeen)
                    return true;
            }
        }
        return false;
    }

    /**
     * Touch devices get a taller bar, 26 pixels against 24.
     */
    public static void updateButtonSize()
    {
        if(MainCanvas.hasPointer)
            buttonHeight = 26;
        else
            buttonHeight = 24;
    }

    private static void initStrings()
    {
        labelLevel = decodeString(new byte[]{});
        labelHealth = decodeString(new byte[]{});
        labelPosition = decodeString(new byte[]{});
    }
    
    // Decodes an encoded string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte abyte0[])
    {
        // The last two bytes are not part of the text; i counts only the payload.
        int i = abyte0.length - 2;
        byte abyte1[] = new byte[i];
        byte abyte2[] = {};
        // Each byte is XORed with the low byte of j × 13 and with one key byte, then another key
        // byte is subtracted, all mod 256. Key indices are masked to 0–15, so the key repeats
        // every 16 positions.
        for(int j = 0; j < i; j++)
            abyte1[j] = (byte)((((abyte0[j] & 0xff) ^ j * 13 & 0xff ^ abyte2[j * 7 + 3 & 0xf] & 0xff) - (abyte2[j & 0xf] & 0xff)) & 0xff);

        // The check value is a 16-bit rolling hash, k = 31k + b mod 65536. For decoded bytes 1 and
        // 2 it is 1, then 33, so the stored tail must be 0x00 0x21.
        int k = 0;
        for(int l = 0; l < i; l++)
            k = 31 * k + (abyte1[l] & 0xff) & 0xffff;

        if(k != ((abyte0[i] & 0xff) << 8 | abyte0[i + 1] & 0xff))
            return "";
        try
        {
            // Bad UTF-8 also falls back to "", the same as a checksum mismatch.
            return new String(abyte1, 0, i, "UTF-8");
        }
        catch(Exception _ex)
        {
            return "";
        }
    }

}
