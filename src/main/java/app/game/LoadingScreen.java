/*
 * When hidden, it initializes the shared screens and then shows the splash scene.
 */
package app.game;

public class LoadingScreen extends BaseScreen {
   @Override
   public final void onHide() {
      GameScreen.initScreens();
      SplashScreen.getInstance().showScene();
   }
}
