/*
 * Keeps one shared chat entry box, drawn only while visible, with two soft buttons built as
 * MenuItem2 objects that report back to onResult with command codes 8000 and 8001. A caller shows
 * the box with open or openWithChannel. Both record the channel and show it as the field's hint.
 * open also feeds a first key into the field, and it shows the box only if that key produced text
 * and no dialog is active. Command 8000 hands the text and channel to the World stored in
 * chatSink. Command 8001 deletes a character and closes the box once the field is empty.
 */
package app.game;

public final class ChatInput implements Callback
{
  /**
   * Set once by the static initializer and used as the title of the input field built in the
   * constructor.
   */
  private static String titleText;
  public MenuItem2 refreshTimer;
  public MenuItem2 pollTimer;
  public MenuItem2 sendTimer;
  public boolean visible = false;
  public TextInputField input;
  public String channel;
  /**
   * World that receives sent text and the close notice; it is assigned in open, not in
   * openWithChannel.
   */
  World chatSink;
  private static ChatInput instance;
  static
  {
    initStrings();
  }
  /**
   * Time of the last accepted send in milliseconds, used to drop sends that come less than a
   * second apart.
   */
  private long lastSendTime = 0L;

  protected ChatInput()
  {
    // Placed at the left edge, one pixel below the top of the bottom button strip, and reports
    // command 8000 to onResult.
    refreshTimer = new MenuItem2(StringConstants.closeLabel, this, 8000, null, 1, GameScreen.screenHeight - BaseScreen.buttonHeight + 1);
    // Placed 53 pixels from the right edge at the same height, and reports command 8001.
    pollTimer = new MenuItem2(StringConstants.submitLabel, this, 8001, null, GameScreen.screenWidth - 53, GameScreen.screenHeight - BaseScreen.buttonHeight + 1);
    sendTimer = null;
    input = new TextInputField();
    input.title = titleText;
    input.x = 16;
    // Leaves a 16-pixel margin on each side of the logical canvas width.
    input.width = GameCanvas.instance.getLogicalWidth() - 32;
    input.height = BaseScreen.lineHeight + 2;
    input.focused = true;
    input.setMaxLength(40);
  }

  private static void initStrings()
  {
    titleText = decodeString(new byte[] {});
  }

  // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
  private static String decodeString(byte[] data)
  {
    // The last two bytes of data hold a big-endian 16-bit checksum of the decoded bytes, and the
    // bytes before them are the payload.
    int len = data.length - 2;
    byte[] key = {};
    if (data.length < 2 || key.length == 0) return "";
    byte[] out = new byte[len];
    for (int i = 0; i < len; i++)
    {
      int value = data[i] & 0xFF;
      int mask = (13 * i) & 0xFF;
      int keyByte = key[(i * 7 + 3) & 15] & 0xFF;
      // Each byte is XORed with the low 8 bits of 13*i and with the key byte at (7i+3) mod 16,
      // then the key byte at i mod 16 is subtracted; the cast keeps the low 8 bits.
      out[i] = (byte) ((value ^ mask ^ keyByte) - (key[i & 15] & 0xFF));
    }
    int sum = 0;
    for (int i = 0; i < len; i++)
    {
      // Rolling sum kept to 16 bits, sum = sum*31 + byte; for example, bytes 1 and 2 give 31*1 + 2
      // = 33.
      sum = (sum * 31 + (out[i] & 0xFF)) & 0xFFFF;
    }
    int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
    if (sum != expected)
    {
      return "";
    }
    try
    {
      return new String(out, 0, len, "UTF-8");
    }
    catch (Exception e)
    {
      return "";
    }
  }

  public static ChatInput getInstance()
  {
    if (instance == null)
    {
      return instance = new ChatInput();
    }
    return instance;
  }

  public final void draw(ScaledGraphics display)
  {
    if (visible)
    {
      input.paint(display);
    }
  }

  public final void open(int command, World chatSink, String channel)
  {
    pollTimer.text = StringConstants.submitHint;
    this.channel = channel;
    // The key is passed to the field first, so the opening keypress becomes the first character;
    // if it yields no text, the box stays hidden.
    input.handleKey(command);
    if (!input.getText().equals("") && GameScreen.activeDialog == null)
    {
      this.chatSink = chatSink;
      visible = true;
    }
    input.hint = channel;
  }

  @Override
  public final void onResult(int command, Object result)
  {
    switch (command)
    {
      case 8000:
        if (chatSink != null)
        {
          long now;
          // A send within 1000 ms of the previous one returns without sending or clearing; for
          // example, a second press 400 ms later is ignored.
          if ((now = System.currentTimeMillis()) - lastSendTime < 1000L)
          {
            return;
          }
          lastSendTime = now;
          chatSink.sendChat(input.getText(), channel);
          input.setText("");
          pollTimer.text = StringConstants.submitHint;
          return;
        }
        // With no sink, command 8000 does nothing.
        break;
      case 8001:
        input.deleteChar();
        // When the deletion leaves the field empty, the box hides and the sink, if one is set, is
        // told through closeChat.
        if (input.getText().equals(""))
        {
          visible = false;
          if (chatSink != null)
          {
            chatSink.closeChat();
          }
        }
        break;
    }
  }

  public final void openWithChannel(String channel)
  {
    pollTimer.text = StringConstants.submitHint;
    this.channel = channel;
    if (GameScreen.activeDialog == null)
    {
      visible = true;
      // The text box is opened only on pointer devices.
      if (GameScreen.hasPointer)
      {
        input.openTextBox();
      }
    }
    input.hint = channel;
  }
}
