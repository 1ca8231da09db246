package app.game;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StageArtTest {
    public static class MenusAndWorldDraw implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                ScaledGraphics g = new ScaledGraphics(Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight).getGraphics());
                // The login menu picks another stage each time it is shown; each must load and draw.
                for (int stage = 0; stage <= 16; stage++) {
                    GameState.stageSeed = (byte) stage;
                    GameScreen.recordStore.showScene();
                    GameScreen.currentScene.paint(g);
                }
                // The world draws its text with the bitmap fonts.
                BitmapFont.largeFont.drawText(g, "stage art", 0, 0, 0);
                BitmapFont.smallFont.drawTextShadowed(g, "stage art", 0, 20, 0, BitmapFont.largeFont);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void everyStageOfTheMenusAndTheWorldsTextDraw() throws Throwable {
        Emulator.run(MenusAndWorldDraw.class);
    }
}
