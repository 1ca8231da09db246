/* Stand-in for the missing lib layer: the alert types the code names, from MicroEmulator's javax.microedition.lcdui.AlertType. */
package lib;

public final class AlertType {
    public static final javax.microedition.lcdui.AlertType ERROR = javax.microedition.lcdui.AlertType.ERROR;
}
