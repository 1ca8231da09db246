package app.game;

public final class FrameTicker extends TouchControls {
	public static int tickCount;

	@Override
	public final void onHide() {
		if (tickCount > 5) {
			if (MainMenuScreen.readSavedValue() >= 0) {
				GameScreen.initScreens();
				GameScreen.recordStore.show();
			} else {
				GameScreen.initScreens();
				GameScreen.gameOverScene.show();
			}
		}
		++tickCount;
	}

}
