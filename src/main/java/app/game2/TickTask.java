/*
 * Counts onShow calls, and from the seventh call on builds the game objects and enters either the
 * start screen or the main menu.
 */
package app.game2;

public final class TickTask extends BaseScreen {
    public static int tickCount2;

    @Override
    public final void onShow() {
        if (tickCount2 > 5) {
            // A non-negative saved selection leads to the start screen; otherwise the main menu
            // opens.
            if (MainMenuScreen2.loadSelection() >= 0) {
                MainCanvas.initGameObjects();
                MainCanvas.startScreen.enter();
            } else {
                MainCanvas.initGameObjects();
                MainCanvas.mainMenu.enter();
            }
        }
        tickCount2++;
    }
}
