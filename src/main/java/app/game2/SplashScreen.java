/*
 * When shown, sets up the game objects and then enters the loading screen singleton.
 */
package app.game2;

public class SplashScreen extends BaseScreen {
	
	@Override
	public final void onShow() {
        MainCanvas.initGameObjects();
        LoadingScreen.getInstance().enter();
    }
}
