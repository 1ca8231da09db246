/*
 * Draws a white rounded text bubble above a player; the bubble sits on Effect.effectList and is
 * updated each tick. create wraps the message to the bubble width, sets the bubble as its owner's
 * speechBubble and tracks the owner's position. show splits a message on newlines: one line gets a
 * plain bubble, while several lines become pages. For paged messages, the static current points at
 * the page on screen, and an OK button with command 8000 advances to the next page through
 * onResult. A bubble removes itself when its lifetime reaches zero or its owner stops pointing at
 * it.
 */
package app.game;

public final class SpeechBubble extends Effect implements Callback
{

  /**
   * Bubble of a multi-page message, or null once the last page has been passed.
   */
  public static SpeechBubble current;
  public MenuItem2 timer;
  private String[] wrappedLines;
  /**
   * Ticks left to live; update counts it down and removes the bubble at zero.
   */
  private int lifetime;
  private int ownerOffset;
  private Player owner;
  /**
   * Starts at 7 in create and drops by one per tick down to 1, so the bubble slides up 6 pixels as
   * it appears.
   */
  private int offsetY;
  private int anchorX;
  private int anchorY;
  private String[] lines;
  /**
   * Default width; create narrows it to 64 for messages under 10 characters and sets 128 on a
   * 128-pixel-wide screen.
   */
  private int width = 100;
  private int pageIndex;
  private boolean closed = false;

  public SpeechBubble()
  {
  }

  @Override
  public final void draw(ScaledGraphics g)
  {
    int x = anchorX;
    int y = anchorY;
    g.setColor(0xFFFFFF);
    // The base line is y - ownerOffset - (15 - offsetY); with 2 wrapped lines, the box starts 2*12
    // + 10 = 34 pixels above it and is 1 + 3*12 = 37 tall.
    g.fillRoundedRect(x - width / 2 - 1, (y - ownerOffset - (15 - offsetY)) - wrappedLines.length * 12 - 10, width + 2, 1 + (wrappedLines.length + 1) * 12, 12, 12);
    g.setColor(0);
    g.drawRoundedRect(x - width / 2 - 1, (y - ownerOffset - (15 - offsetY)) - wrappedLines.length * 12 - 10, width + 1, (wrappedLines.length + 1) * 12, 12, 12);
    // Sprite frame 941 is drawn 2 pixels below the base line, 3 pixels left of the anchor.
    SpriteDrawer.drawFrame(g, 941, x - 3, (y - ownerOffset - (15 - offsetY)) + 2, 0, 17);
    for (int i = 0; i < wrappedLines.length; i++)
    {
      // Lines are 12 pixels apart; the first starts 12 pixels per line plus 4 above the base line.
      BitmapFont.boldFont.drawText(g, wrappedLines[i], x, (y - ownerOffset - (15 - offsetY)) + i * 12 - wrappedLines.length * 12 - 4, 2);
    }
  }

  @Override
  public final void onResult(int command, Object result)
  {
    if (command == 8000)
    {
      // Uses the static current rather than this, so the button always advances whichever page is
      // on screen.
      int page = current.pageIndex;
      page++;
      if (page >= current.lines.length)
      {
        // Past the last page, clearing the owner's speechBubble makes the last bubble remove
        // itself on its next update.
        current.owner.speechBubble = null;
        current = null;
        return;
      }
      // create makes the new page the owner's speechBubble, so the previous page removes itself on
      // its next update; the lines array and button carry over.
      SpeechBubble bubble = create(current.lines[page], current.lifetime, current.owner);
      bubble.pageIndex = page;
      bubble.lines = current.lines;
      bubble.timer = current.timer;
      current = bubble;
    }
  }

  public static void show(String message, int lifetime, Player owner)
  {
    String[] lines;
    if ((lines = TrigMath.split(message, "\n", 0)).length == 1)
    {
      // Each bubble made here gets a lifetime of 1000 ticks.
      create(lines[0], 1000, owner);
      return;
    }
    current = create(lines[0], 1000, owner);
    current.pageIndex = 0;
    current.lines = lines;
    // The button reports command 8000 to current's onResult.
    current.timer = new MenuItem2(StringConstants.okLabel, current, 8000, null);
  }

  public static SpeechBubble create(String message, int lifetime, Player owner)
  {
    SpeechBubble bubble = new SpeechBubble();
    if (message.length() < 10)
    {
      bubble.width = 64;
    }
    if (GameScreen.screenWidth == 128)
    {
      bubble.width = 128;
    }
    bubble.wrappedLines = BitmapFont.italicSmallFont.wrapLines(message, bubble.width - 10);
    bubble.lifetime = lifetime;
    bubble.owner = owner;
    bubble.anchorX = owner.posX;
    bubble.anchorY = owner.posY;
    owner.speechBubble = bubble;
    bubble.offsetY = 7;
    Effect.effectList.addElement(bubble);
    return bubble;
  }

  @Override
  public final void update()
  {
    if (owner != null)
    {
      anchorX = owner.posX;
      anchorY = owner.posY;
      ownerOffset = owner.bodyHeight + 10;
    }
    if (lifetime > 0)
    {
      lifetime--;
    }
    if (offsetY > 1)
    {
      offsetY--;
    }
    // A bubble is removed when another bubble has replaced it on the owner, when the owner's
    // bubble has been cleared, or when its lifetime reaches zero; a bubble without an owner ends
    // only by lifetime.
    if ((owner != null && owner.speechBubble != null && owner.speechBubble != this) || (owner != null && owner.speechBubble == null) || lifetime == 0)
    {
      Effect.activeEffects.removeElement(this);
      Effect.effectList.removeElement(this);
    }
  }
}
