/*
 * Counts onHide calls; from the seventh call on, each call initializes screens and shows the
 * record or game-over scene by saved value.
 */
package app.game;

public final class FrameTicker extends BaseScreen {
	public static int tickCount;

	@Override
	public final void onHide() {
		if (tickCount > 5) {
			if (MainMenuScreen.readSavedValue() >= 0) {
				GameScreen.initScreens();
				GameScreen.recordStore.showScene();
			} else {
				GameScreen.initScreens();
				GameScreen.gameOverScene.showScene();
			}
		}
		++tickCount;
	}

}
