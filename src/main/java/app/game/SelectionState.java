package app.game;

// The choice a bag or input round leaves open: closing it shuts the panel it used.
public final class SelectionState {

   public static void clear() {
      // Nothing is kept here; clearing only closes the world's open panel.
      World.getInstance().closePanel();
   }
}
