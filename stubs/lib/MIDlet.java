/* Stand-in for the missing lib layer: the MIDlet base class, handing on to MicroEmulator's javax.microedition.midlet.MIDlet. */
package lib;

public abstract class MIDlet extends javax.microedition.midlet.MIDlet {
}
