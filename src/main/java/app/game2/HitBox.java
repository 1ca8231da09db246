/*
 * Screen-position record with a visibility test. It compares posX and posY against the GameState
 * view rectangle, allowing 30 extra pixels below it, and reports false while the shared selected
 * item is in state 8.
 */
package app.game2;

public final class HitBox {
    public int frame;
    public int posX;
    public int posY;
    public byte state;
    public int scrollPos;
    public static GroundItem selected;

    public HitBox(int scrollX, int scrollY) {
        frame = 0;
        state = 0;
        posX = scrollX;
        posY = scrollY;
        // Each construction rescans GameState.items; the last item with typeId 202 wins. If there
        // is none, selected keeps its previous value, which every HitBox shares.
        for (int i = 0; i < GameState.items.size(); i++) {
            GroundItem item = (GroundItem) GameState.items.elementAt(i);
            if (item.typeId == 202) {
                selected = item;
            }
        }
    }

    public final boolean isInView() {
        if (posX < GameState.viewX) return false;
        if (posX > GameState.viewX + GameState.viewWidth) return false;
        if (posY < GameState.viewY) return false;
        if (posY > GameState.viewY + GameState.viewHeight + 30) return false;
        if (selected != null && selected.state == 8) return false;
        return true;
    }
}
