/*
 * Draws a speech bubble above a Player and removes it from the effect lists when it expires or the
 * player's bubble changes. create builds one bubble and registers it as the player's speechBubble
 * and as an active effect. show splits text on newlines; for several pages it keeps the shared
 * current bubble plus a MenuItem whose action 8000 makes onResult advance to the next page.
 */
package unnamed;

public final class Popup extends EffectBase implements ResultListener {
    private String[] lines;
    private Player owner;
    private int fadeTicks;
    private int anchorX;
    private int anchorY;
    private int offsetY;
    private int ttl;
    private int width = 100;
    public static Popup current;
    private String[] pages;
    private int pageIndex;
    public MenuItem timer;
    private boolean closed = false;

    public Popup() {
    }

    public final void draw(ScaledGraphics g) {
        int x = this.anchorX;
        int y = this.anchorY;
        g.setColor(16777215);
        // fadeTicks counts down from 7 to 1 in tick, so the box starts 6 pixels lower and slides
        // up. The box spans one 12-pixel row per line plus one extra row.
        g.fillRoundedRect(x - this.width / 2 - 1, y - this.offsetY - 15 + this.fadeTicks - this.lines.length * 12 - 10, this.width + 2, (this.lines.length + 1) * 12 + 1, 12, 12);
        g.setColor(0);
        g.drawRoundedRect(x - this.width / 2 - 1, y - this.offsetY - 15 + this.fadeTicks - this.lines.length * 12 - 10, this.width + 1, (this.lines.length + 1) * 12, 12, 12);
        SpriteSheetCache.drawFrameWithFlags(g, 941, x - 3, y - this.offsetY - 15 + this.fadeTicks + 2, 0, 17);

        for(int i = 0; i < this.lines.length; ++i) {
            BitmapFont.fontLarge.drawString(g, this.lines[i], x, y - this.offsetY - 15 + this.fadeTicks + i * 12 - this.lines.length * 12 - 4, 2);
        }

    }

    public final void tick() {
        if (this.owner != null) {
            this.anchorX = this.owner.x;
            this.anchorY = this.owner.y;
            this.offsetY = this.owner.height + 10;
        }

        if (this.ttl > 0) {
            --this.ttl;
        }

        if (this.fadeTicks > 1) {
            --this.fadeTicks;
        }

        // Removes itself when the owner now shows a different bubble, has none, or ttl reaches 0.
        // A new page from create replaces the owner's bubble, so the old page drops out here.
        if (this.owner != null && this.owner.speechBubble != null && this.owner.speechBubble != this || this.owner != null && this.owner.speechBubble == null || this.ttl == 0) {
            EffectBase.pausedList.removeElement(this);
            EffectBase.activeEffects.removeElement(this);
        }

    }

    public final void onResult(int action, Object data) {
        int next;
        Popup nextPopup;
        // Works on the static current, not this. The next page gets a fresh bubble that carries
        // over the page list, index and button.
        if (action == 8000 && (next = current.pageIndex + 1) < current.pages.length) {
            nextPopup = create(current.pages[next], current.ttl, current.owner);
            nextPopup.pageIndex = next;
            nextPopup.pages = current.pages;
            nextPopup.timer = current.timer;
            current = nextPopup;
        } else if (action == 8000) {
            // After the last page, clearing the owner's bubble lets the next tick remove it.
            current.owner.speechBubble = null;
            current = null;
        }

    }

    public static void show(String s, int t, Player p) {
        String[] pg;
        int i = (pg = MathUtil.splitString(s, "\n", 0)).length;

        if (i == 1) {
            create(pg[0], 1000, p);
        } else {
            (current = create(pg[0], 1000, p)).pageIndex = 0;
            current.pages = pg;
            current.timer = new MenuItem(StringTable2.nextPageLabel, current, 8000, null);
        }

    }

    public static Popup create(String s, int t, Player p) {
        Popup popup = new Popup();
        // Text under 10 characters gets a 64-wide box, and a 128-pixel screen forces 128
        // regardless. Lines wrap 10 pixels inside the width, for example at 90 for the default
        // 100.
        if (s.length() < 10) {
            popup.width = 64;
        }

        if (GameView.screenWidth == 128) {
            popup.width = 128;
        }

        String[] pg = BitmapFont.fontHint.splitLines(s, popup.width - 10);
        popup.lines = pg;
        popup.ttl = t;
        popup.owner = p;
        popup.anchorX = p.x;
        popup.anchorY = p.y;
        p.speechBubble = popup;
        popup.fadeTicks = 7;
        EffectBase.activeEffects.addElement(popup);
        return popup;
    }
}
