/* Stand-in for the missing lib layer: hands on to MicroEmulator's javax.microedition.lcdui.Form. */
package lib;

public class Form extends javax.microedition.lcdui.Form {
    public Form(String title) {
        super(title);
    }
}
