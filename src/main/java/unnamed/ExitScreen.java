/*
 * Screen that, when hidden, rebuilds GameView's screens and shows the title screen.
 */
package unnamed;

public class ExitScreen extends GameView2 {
   @Override
   public final void onHide() {
      GameView.initScreens();
      TitleScreen.getInstance().show();
   }
}
