package app.game;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StageArtTest {
    public static class DialogOverTheWorld implements Runnable {
        public void run() {
            try {
                Object frames = watchFrames();
                Behind.startGame();
                // the world holds the map's npcs, each drawn from a sprite frame
                Behind.enterWorld("painter");
                if (ChatInput.getInstance().visible) {
                    ChatInput.getInstance().pollTimer.fire();
                }
                // a chat line typed on the keys (a key also wakes a screen gone idle) runs in the banner, whose
                // panel (80 from the left, 60 above the bottom) the world draws
                Thread.sleep(1100);
                String line = "hello from the painter";
                for (int i = 0; i < line.length(); i++) {
                    GameCanvas.instance.keyPressed(line.charAt(i));
                }
                ChatInput.getInstance().refreshTimer.fire();
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return shown(88, GameScreen.screenHeight - 50) == PanelPainter.colorDark;
                    }
                });
                // an operator line: the stand-in sends the gold prompt, whose dialog opens over the world
                World.getInstance().sendChat("/prompt 0 how much gold", "");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        // the dialog's panel (69 high, above the buttons), and over it its text field in the blank
                        // (white) banner art
                        TextInputField field = GameScreen.textDialog.option;
                        return GameScreen.activeDialog == GameScreen.textDialog
                                && shown(GameScreen.centerX, field.y - 10) == PanelPainter.colorDark
                                && shown(field.x + 10, field.y + 5) == 0xFFFFFF;
                    }
                });
                GameScreen.textDialog.leftButton.fire();
                display().getClass().getMethod("removeDisplayRepaintListener", listenerType()).invoke(display(), frames);
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The last whole frame the device showed. */
    static volatile int[] frame;

    /** The colour of the last whole frame at the point. */
    static int shown(int x, int y) {
        int[] pixels = frame;
        return pixels == null ? -1 : pixels[y * GameScreen.screenWidth + x] & 0xFFFFFF;
    }

    /** The emulator's display (outside the MIDlet's class loader), which paints each frame into its image. */
    static Object display() throws Exception {
        ClassLoader emulator = javax.microedition.lcdui.Canvas.class.getClassLoader();
        Object device = emulator.loadClass("org.microemu.device.DeviceFactory").getMethod("getDevice").invoke(null);
        Object display = emulator.loadClass("org.microemu.device.Device").getMethod("getDeviceDisplay").invoke(device);
        Object context = Own.get(display.getClass(), display, "context");
        return emulator.loadClass("org.microemu.EmulatorContext").getMethod("getDisplayComponent").invoke(context);
    }

    static Class<?> listenerType() throws Exception {
        return javax.microedition.lcdui.Canvas.class.getClassLoader().loadClass("org.microemu.app.ui.DisplayRepaintListener");
    }

    /** Copies each frame when the display has painted all of it; returns the listener. */
    static Object watchFrames() throws Exception {
        Class<?> listener = listenerType();
        Object watcher = Proxy.newProxyInstance(listener.getClassLoader(), new Class[] {listener}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("repaintInvoked")) {
                    Image image = (Image) args[0];
                    int[] pixels = new int[GameScreen.screenWidth * GameScreen.screenHeight];
                    image.getRGB(pixels, 0, GameScreen.screenWidth, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    frame = pixels;
                    return null;
                }
                if (method.getName().equals("equals")) {
                    return Boolean.valueOf(proxy == args[0]);
                }
                return method.getName().equals("hashCode") ? (Object) Integer.valueOf(System.identityHashCode(proxy)) : "frame watcher";
            }
        });
        display().getClass().getMethod("addDisplayRepaintListener", listener).invoke(display(), watcher);
        return watcher;
    }

    @Test
    public void aChatLinesBannerAndTheGoldPromptsPanelAndFieldAreDrawnOverTheWorld() throws Throwable {
        Emulator.run(DialogOverTheWorld.class);
    }
}
