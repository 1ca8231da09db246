/*
 * Draws a speech bubble above a player and follows the player each update until its life runs out
 * or the player's bubble changes. Text with newlines is shown one page at a time. show makes the
 * first page the active bubble and attaches a MenuItem2 carrying action 8000 with that bubble as
 * callback. onResult then builds the next page's bubble, or clears the player's bubble after the
 * last page. Each bubble adds itself to Updatable.active when created and removes itself from
 * there in update.
 */
package app.game2;

public final class MessageBubble extends Updatable implements ResultCallback {
    private boolean dismissed = false;
    public static MessageBubble activeBubble;
    private Player owner;
    private int anchorOffset;
    private int bubbleWidth = 100;
    private String[] pageLines;
    private int anchorY;
    private int lifeTime;
    private int slideOffset;
    public MenuItem2 nextTimer;
    private int anchorX;
    private int pageIndex;
    private String[] wrappedLines;

    @Override
    public final void render(ScaledGraphics graphics) {
        int x = this.anchorX;
        int y = this.anchorY;
        graphics.setColor(16777215);
        // The box sits above the anchor by anchorOffset plus 15, grows upward by 12 pixels per
        // wrapped line, and is shifted down by slideOffset. For 2 lines, anchorOffset 40 and
        // slideOffset 1, the top is y - 40 - 15 + 1 - 24 - 10 = y - 88 and the height is 37.
        graphics.fillRoundRect(x - this.bubbleWidth / 2 - 1, y - this.anchorOffset - 15 + this.slideOffset - this.wrappedLines.length * 12 - 10, this.bubbleWidth + 2, (this.wrappedLines.length + 1) * 12 + 1, 12, 12);
        graphics.setColor(0);
        graphics.drawRoundRect(x - this.bubbleWidth / 2 - 1, y - this.anchorOffset - 15 + this.slideOffset - this.wrappedLines.length * 12 - 10, this.bubbleWidth + 1, (this.wrappedLines.length + 1) * 12, 12, 12);
        ImageAtlas.drawFrame(graphics, 941, x - 3, y - this.anchorOffset - 15 + this.slideOffset + 2, 0, 17);

        // Each line is drawn 12 pixels below the previous one, starting 4 pixels above the block
        // that the box height reserves.
        for(int i = 0; i < this.wrappedLines.length; ++i) {
            BitmapFont.fontDigits.drawString(graphics, this.wrappedLines[i], x, y - this.anchorOffset - 15 + this.slideOffset + i * 12 - this.wrappedLines.length * 12 - 4, 2);
        }

    }

    @Override
    public final void onResult(int action, Object data) {
        if (action == 8000) {
            // Reads the static activeBubble rather than this, so paging continues from whichever
            // page is current, even though the callback stays the first bubble.
            int nextPage = activeBubble.pageIndex + 1;
            if (nextPage >= activeBubble.pageLines.length) {
                // Clearing the owner's bubble makes the current page remove itself on its next
                // update.
                activeBubble.owner.bubble = null;
                activeBubble = null;
                return;
            }

            // The new page takes over the page array and the same nextTimer. Because createBubble
            // points the owner at it, the previous page removes itself on its next update.
            MessageBubble bubble = createBubble(activeBubble.pageLines[nextPage], activeBubble.lifeTime, activeBubble.owner);
            bubble.pageIndex = nextPage;
            bubble.pageLines = activeBubble.pageLines;
            bubble.nextTimer = activeBubble.nextTimer;
            activeBubble = bubble;
        }

    }

    public static void show(String text, int duration, Player player) {
        String[] pages = MathUtil.split(text, "\n", 0);
        if (pages.length == 1) {
            // A single page is not stored in activeBubble and gets no paging action.
            createBubble(pages[0], 1000, player);
        } else {
            activeBubble = createBubble(pages[0], 1000, player);
            activeBubble.pageIndex = 0;
            activeBubble.pageLines = pages;
            activeBubble.nextTimer = new MenuItem2(StringConstants.nextPageLabel, activeBubble, 8000, null);
        }

    }

    public static MessageBubble createBubble(String text, int lifeTime, Player player) {
        MessageBubble bubble = new MessageBubble();
        // Text under 10 characters gets a narrower 64-pixel box. A screen 128 pixels wide
        // overrides either width with 128.
        if (text.length() < 10) {
            bubble.bubbleWidth = 64;
        }

        if (MainCanvas.screenWidth == 128) {
            bubble.bubbleWidth = 128;
        }

        // Wraps to 10 pixels less than the box width to leave a margin.
        bubble.wrappedLines = BitmapFont.fontLabel.splitText(text, bubble.bubbleWidth - 10);
        bubble.lifeTime = lifeTime;
        bubble.owner = player;
        bubble.anchorX = player.x;
        bubble.anchorY = player.y;
        player.bubble = bubble;
        // Starts 7 pixels low. update lowers this by one per call down to 1, so the bubble rises
        // over six updates.
        bubble.slideOffset = 7;
        Updatable.active.addElement(bubble);
        return bubble;
    }

    @Override
    public final void update() {
        if (this.owner != null) {
            this.anchorX = this.owner.x;
            this.anchorY = this.owner.y;
            this.anchorOffset = this.owner.height + 10;
        }

        // lifeTime counts updates and stops at 0, which triggers removal below.
        if (this.lifeTime > 0) {
            --this.lifeTime;
        }

        if (this.slideOffset > 1) {
            --this.slideOffset;
        }

        // Removed when the owner now points at another bubble or at none, or when lifeTime reaches
        // 0. A bubble with no owner is removed only by lifeTime.
        if (this.owner != null && this.owner.bubble != null && this.owner.bubble != this || this.owner != null && this.owner.bubble == null || this.lifeTime == 0) {
            Updatable.removals.removeElement(this);
            Updatable.active.removeElement(this);
        }

    }
}
