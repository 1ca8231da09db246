/* Stand-in for the missing lib layer: hands on to MicroEmulator's javax.microedition.lcdui.Display. */
package lib;

public final class Display {
    public static javax.microedition.lcdui.Display getDisplay(MIDlet midlet) {
        return javax.microedition.lcdui.Display.getDisplay(midlet);
    }
}
