package unnamed;

import javax.microedition.lcdui.Command;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

public final class TextInputField implements ResultListener {
   public int y;
   public boolean focused;
   public int width;
   public int height;
   private static int caseKey;
   private static String okLabel;
   private static String alphaUnlockKey;
   private static final int[] repeatDelays;
   public String hint = "";
   private String text = "";
   private String displayText = "";
   private String maskedText = "";
   private int cursor = 0;
   private int tickCount = 0;
   private int maxLength = 500;
   private int scrollX = 0;
   private int lastKey = -1984;
   private int repeatTimer = 0;
   private int repeatIndex = 0;
   private static String[] keyChars;
   private static String[] altKeyChars;
   private static String keyChars1;
   private static String keyChars2;
   private static String keyChars3;
   private static String keyChars4;
   private static String sharedChars5;
   public static boolean alphaUnlocked;
   private static String altKeyChars2;
   private static String sharedChars7;
   private static String keyChars8;
   private static String keyChars9;
   private static String altKeyChars4;
   private static String altKeyChars6;
   private static String altKeyChars8;
   private static String altKeyChars9;
   private static String spareLabel1;
   private static String spareLabel2;
   private static String spareLabel3;
   private static String spareLabel4;
   private static String altKeyChars3;
   private static String keyChars6;
   private boolean dirty = false;
   private int caretBlinkTimer = 10;
   private int mode = 0;
   public String placeholder = "";
   public static GameCanvas defaultStyle;
   private int caseMode = 0;
   public String title = "";
   public int x;
   public boolean enabled;
   private Command okCommand;
   public MenuItem timer;
   private static int delayIndex;
   private static int caretHeight;
   public static GameMidlet midlet;

   static {
      // decrypted strings
      initStrings();
      delayIndex = 2;
      repeatDelays = new int[]{};
      caretHeight = 0;
      keyChars = new String[]{" 0", keyChars1, keyChars2, keyChars3, keyChars4, sharedChars5, keyChars6, sharedChars7, keyChars8, keyChars9, "*", "#"};
      altKeyChars = new String[]{"0", "1", altKeyChars2, altKeyChars3, altKeyChars4, sharedChars5, altKeyChars6, sharedChars7, altKeyChars8, altKeyChars9, "0", "0"};
      String[] labels = new String[]{spareLabel2, spareLabel4, spareLabel1, spareLabel3};
      caseKey = '\u000b';
      int[][] table = new int[][]{};
   }

   public TextInputField() {
      this.text = "";
      this.tickCount = 0;
      this.maxLength = 500;
      this.scrollX = 0;
      this.lastKey = -1984;
      this.repeatTimer = 0;
      this.repeatIndex = 0;
      this.caretBlinkTimer = 10;
      this.mode = 0;
      this.caseMode = 0;
      this.title = "";
      this.text = "";
      caretHeight = BitmapFont.fontOutline.getLineHeight() + 1;
      this.timer = new MenuItem(StringTable2.deleteLabel, this, 1000, null);
      if(RMS.getInt(alphaUnlockKey) == 1) {
         alphaUnlocked = true;
      }

   }

   public final void update() {
      ++this.tickCount;
      if(this.repeatTimer > 0) {
         --this.repeatTimer;
         if(this.repeatTimer == 0) {
            this.repeatIndex = 0;
            if(this.caseMode == 1 && this.lastKey != caseKey) {
               this.caseMode = 0;
            }

            this.lastKey = -1984;
            this.syncMasked();
         }
      }

      if(this.caretBlinkTimer > 0) {
         --this.caretBlinkTimer;
      }

      if(GameView.pointerTapped) {
         int scrollOffset;
         if(GameView.currentScene == MainMenuScreen.instance) {
            if(MainMenuScreen.instance == null) {
               MainMenuScreen.instance = new MainMenuScreen();
            }

            scrollOffset = MainMenuScreen.instance.scrollList.index;
            if(!GameView.isPointerInRect(this.x, this.y - scrollOffset, this.width, this.height)) {
               this.focused = false;
               return;
            }

            this.showTextBox();
         } else {
            if(GameView.isPointerInRect(this.x, this.y, this.width, this.height)) {
               this.showTextBox();
               return;
            }

            this.focused = false;
         }

      }
   }

   private static String decodeString(byte[] data) {
      int length = data.length - 2;
      byte[] out = new byte[length];
      // decoding key
      byte[] key = new byte[]{};

      int n;
      for(n = 0; n < length; ++n) {
         out[n] = (byte)((data[n] & 255 ^ n * 13 & 255 ^ key[n * 7 + 3 & 15] & 255) - (key[n & 15] & 255) & 255);
      }

      n = 0;

      for(int i = 0; i < length; ++i) {
         n = n * 31 + (out[i] & 255) & '\uffff';
      }

      if(n != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(out, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   private void clampScroll() {
      if(this.mode == 2) {
         this.displayText = this.maskedText;
      } else {
         this.displayText = this.text;
      }

      if(this.scrollX < 0 && BitmapFont.fontOutline.measureWidth(this.displayText) + this.scrollX < this.width - 4 - 13) {
         this.scrollX = this.width - 10 - BitmapFont.fontOutline.measureWidth(this.displayText);
      }

      if(this.scrollX + BitmapFont.fontOutline.measureWidth(this.displayText.substring(0, this.cursor)) <= 0) {
         this.scrollX = -BitmapFont.fontOutline.measureWidth(this.displayText.substring(0, this.cursor));
         this.scrollX += 40;
      } else if(this.scrollX + BitmapFont.fontOutline.measureWidth(this.displayText.substring(0, this.cursor)) >= this.width - 12) {
         this.scrollX = this.width - 10 - BitmapFont.fontOutline.measureWidth(this.displayText.substring(0, this.cursor)) - 8;
      }

      if(this.scrollX > 0) {
         this.scrollX = 0;
      }

   }

   public final void paint(ScaledGraphics g) {
      g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
      boolean wasFocused = this.focused;
      if(this.mode == 2) {
         this.displayText = this.maskedText;
      } else {
         this.displayText = this.text;
      }

      if(this.displayText.equals("")) {
         this.displayText = this.hint;
      }

      PanelRenderer.drawPanel(g, wasFocused, this.x, this.y, this.width, this.height, 4 + this.scrollX + this.x, this.y + (this.height - BitmapFont.fontOutline.getLineHeight()) / 2, this.displayText);
      g.setClip(this.x + 3, this.y + 1, this.width - 4, this.height - 4);
      g.setColor(0);
      int caretX;
      int caretY;
      if(this.focused && this.repeatTimer == 0 && (this.caretBlinkTimer > 0 || this.tickCount / 5 % 2 == 0)) {
         caretX = 5 + this.scrollX + this.x + BitmapFont.fontOutline.measureWidth(this.displayText.substring(0, this.cursor)) - 1;
         caretY = this.y + (this.height - caretHeight) / 2 + 1;
         g.setColor(11184810);
         g.fillRect(caretX, caretY, 1, caretHeight);
      }

   }

   public final void paintText(ScaledGraphics g) {
      boolean wasFocused = this.focused;
      if(this.mode == 2) {
         this.displayText = this.maskedText;
      } else {
         this.displayText = this.text;
      }

      if(this.displayText.equals("")) {
         this.displayText = this.hint;
      }

      PanelRenderer.drawPanelAutoHeight(g, wasFocused, this.x, this.y, this.width, 4 + this.scrollX + this.x, this.y + (this.height - BitmapFont.fontOutline.getLineHeight()) / 2, this.displayText);
      g.setColor(0);
      int caretX;
      int caretY;
      if(this.focused && this.repeatTimer == 0 && (this.caretBlinkTimer > 0 || this.tickCount / 5 % 2 == 0)) {
         caretX = 5 + this.scrollX + this.x + BitmapFont.fontOutline.measureWidth(this.displayText.substring(0, this.cursor)) - 1;
         caretY = this.y + (this.height - caretHeight) / 2 + 1;
         g.setColor(11184810);
         g.fillRect(caretX, caretY, 1, caretHeight);
      }

   }

   private void syncMasked() {
      if(this.mode == 2) {
         this.maskedText = "";

         for(int i = 0; i < this.text.length(); ++i) {
            this.maskedText = this.maskedText + "*";
         }

         if(this.repeatTimer > 0 && this.cursor > 0) {
            this.maskedText = this.maskedText.substring(0, this.cursor - 1) + this.text.charAt(this.cursor - 1) + this.maskedText.substring(this.cursor, this.maskedText.length());
         }

      }
   }

   public final void setMode(int mode) {
      this.mode = mode;
   }

   public final void setMaxLength(int maxLength) {
      this.maxLength = maxLength;
   }

   public final String getText() {
      return this.text;
   }

   @Override
   public final void onResult(int id, Object data) {
      switch(id) {
      case 1000:
         this.deleteChar();
      default:
      }
   }

   public final void deleteChar() {
      this.lastKey = -1984;
      if(this.cursor > 0 && this.text.length() > 0) {
         this.text = this.text.substring(0, this.cursor - 1) + this.text.substring(this.cursor, this.text.length());
         --this.cursor;
         this.clampScroll();
         this.syncMasked();
      }

   }

   private void insertChar(int key) {
      if((this.mode != 2 && this.mode != 3 || key >= 48 && key <= 57 || key >= 65 && key <= 90 || key >= 97 && key <= 122) && this.text.length() < this.maxLength) {
         String built = this.text.substring(0, this.cursor) + (char)key;
         if(this.cursor < this.text.length()) {
            built = built + this.text.substring(this.cursor, this.text.length());
         }

         this.text = built;
         ++this.cursor;
         this.syncMasked();
         this.clampScroll();
      }

   }

   public final void setText(String value) {
      if(value != null) {
         this.lastKey = -1984;
         this.repeatTimer = 0;
         this.repeatIndex = 0;
         this.displayText = this.text = value;
         this.syncMasked();
         this.cursor = this.text.length();
         this.clampScroll();
      }
   }

   public final void showTextBox() {
      this.okCommand = new Command(StringTable2.okText, 4, 0);
      TextBox box;
      (box = new TextBox(this.title, "", this.maxLength, 0)).addCommand(this.okCommand);
      box.addCommand(new Command(okLabel, 3, 0));
      box.setCommandListener(new TextBoxListener(this, box));

      try {
         if(this.mode == 2) {
            box.setConstraints(65536);
         } else if(this.mode == 1) {
            box.setConstraints(2);
         } else {
            box.setConstraints(0);
         }
      } catch (Exception e) {
         ;
      }

      box.setString(this.text);
      box.setMaxSize(this.maxLength);
      Display.getDisplay(midlet).setCurrent(box);
   }

   public final boolean handleKey(int key) {
      if(key != 8 && key != -8 && key != 204) {
         if(key >= 65 && key <= 122 && !alphaUnlocked) {
            alphaUnlocked = true;
            RMS.setInt(alphaUnlockKey, 1);
         }

         String built;
         char typed;
         char base;
         if(alphaUnlocked) {
            if(key == 45) {
               if(key == this.lastKey && this.repeatTimer < repeatDelays[delayIndex] && this.cursor > 0 && this.text.charAt(this.cursor - 1) == '-') {
                  this.text = this.text.substring(0, this.cursor - 1) + '_' + this.text.substring(this.cursor, this.text.length());
                  this.displayText = this.text;
                  this.syncMasked();
                  this.clampScroll();
                  this.lastKey = -1984;
                  return false;
               }

               this.lastKey = 45;
               this.repeatTimer = repeatDelays[delayIndex];
            }

            if(key >= 32) {
               this.insertChar(key);
               return false;
            }
         }

         if(key == caseKey) {
            ++this.caseMode;
            if(this.caseMode > 3) {
               this.caseMode = 0;
            }

            this.repeatTimer = 1;
            this.lastKey = key;
            return false;
         } else {
            if(key == 42) {
               key = 58;
            }

            if(key == 35) {
               key = 59;
            }

            if(key >= 48 && key <= 59) {
               if(this.mode != 0 && this.mode != 2 && this.mode != 3) {
                  if(this.mode == 1) {
                     this.insertChar(key);
                     this.repeatTimer = 1;
                  }
               } else {
                  String[] chars;
                  if(this.mode == 2 || this.mode == 3) {
                     chars = altKeyChars;
                  } else {
                     chars = keyChars;
                  }

                  if(key == this.lastKey) {
                     this.repeatIndex = (this.repeatIndex + 1) % chars[key - 48].length();
                     base = chars[key - 48].charAt(this.repeatIndex);
                     if(this.caseMode == 0) {
                        typed = Character.toLowerCase(base);
                     } else if(this.caseMode == 1) {
                        typed = Character.toUpperCase(base);
                     } else if(this.caseMode == 2) {
                        typed = Character.toUpperCase(base);
                     } else {
                        typed = chars[key - 48].charAt(chars[key - 48].length() - 1);
                     }

                     built = this.text.substring(0, this.cursor - 1) + typed;
                     if(this.cursor < this.text.length()) {
                        built = built + this.text.substring(this.cursor, this.text.length());
                     }

                     this.text = built;
                     this.repeatTimer = repeatDelays[delayIndex];
                     this.syncMasked();
                  } else if(this.text.length() < this.maxLength) {
                     if(this.caseMode == 1 && this.lastKey != -1984) {
                        this.caseMode = 0;
                     }

                     this.repeatIndex = 0;
                     base = chars[key - 48].charAt(this.repeatIndex);
                     if(this.caseMode == 0) {
                        typed = Character.toLowerCase(base);
                     } else if(this.caseMode == 1) {
                        typed = Character.toUpperCase(base);
                     } else if(this.caseMode == 2) {
                        typed = Character.toUpperCase(base);
                     } else {
                        typed = chars[key - 48].charAt(chars[key - 48].length() - 1);
                     }

                     built = this.text.substring(0, this.cursor) + typed;
                     if(this.cursor < this.text.length()) {
                        built = built + this.text.substring(this.cursor, this.text.length());
                     }

                     this.text = built;
                     this.repeatTimer = repeatDelays[delayIndex];
                     ++this.cursor;
                     this.syncMasked();
                     this.clampScroll();
                  } else {
                     this.lastKey = -1984;
                     return true;
                  }

                  this.lastKey = key;
               }
            } else {
               this.repeatIndex = 0;
               this.lastKey = -1984;
               if(key == 14) {
                  if(this.cursor > 0) {
                     --this.cursor;
                     this.clampScroll();
                     this.caretBlinkTimer = 10;
                     return false;
                  }
               } else if(key == 15) {
                  if(this.cursor < this.text.length()) {
                     ++this.cursor;
                     this.clampScroll();
                     this.caretBlinkTimer = 10;
                     return false;
                  }
               } else {
                  if(key == 19) {
                     this.deleteChar();
                     return false;
                  }

                  this.lastKey = key;
               }
            }

            return true;
         }
      } else {
         this.deleteChar();
         return true;
      }
   }

   public static boolean isAlphanumeric(char c) {
      return c >= '0' && c <= '9'?true:(c >= 'A' && c <= 'Z'?true:c >= 'a' && c <= 'z');
   }

   private static void initStrings() {
      okLabel = decodeString(new byte[]{});
      alphaUnlockKey = decodeString(new byte[]{});
      keyChars1 = decodeString(new byte[]{});
      keyChars2 = decodeString(new byte[]{});
      keyChars3 = decodeString(new byte[]{});
      keyChars4 = decodeString(new byte[]{});
      sharedChars5 = decodeString(new byte[]{});
      keyChars6 = decodeString(new byte[]{-99, 92, 68, -7, 3, -29, -54, -30, -79, -62, -95, -10, 0, -98, 87, 92, -93, 54, 34, -94, -31, -127, -110, -79, -31, -14, -117, 4, -6, 0, 9, 90, -23, 84, -78, 76, 27, -85, -124, -71, 29, -116, -35, -78, 116, 20, -103, 80, 27, 121, 31, 10, -29});
      sharedChars7 = decodeString(new byte[]{});
      keyChars8 = decodeString(new byte[]{});
      keyChars9 = decodeString(new byte[]{});
      altKeyChars2 = decodeString(new byte[]{});
      altKeyChars3 = decodeString(new byte[]{});
      altKeyChars4 = decodeString(new byte[]{});
      altKeyChars6 = decodeString(new byte[]{});
      altKeyChars8 = decodeString(new byte[]{});
      altKeyChars9 = decodeString(new byte[]{});
      spareLabel2 = decodeString(new byte[]{});
      spareLabel4 = decodeString(new byte[]{-15, 72, 80, 0, 66});
      spareLabel1 = decodeString(new byte[]{});
      spareLabel3 = decodeString(new byte[]{});
   }
}
