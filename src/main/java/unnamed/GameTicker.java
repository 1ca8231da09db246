/*
 * Counts calls to onHide and, from the seventh call on, rebuilds the screens on each call and
 * shows the secondary or primary screen depending on MenuScreen.loadOption().
 */
package unnamed;

public final class GameTicker extends GameView2 {

	public static int frameCounter;

	@Override
	public final void onHide() {
		if (frameCounter > 5) {
			if (MenuScreen.loadOption() >= 0) {
				GameView.initScreens();
				GameView.secondaryScreen.show();
			} else {
				GameView.initScreens();
				GameView.primaryScreen.show();
			}
		}
		frameCounter++;
	}
}
