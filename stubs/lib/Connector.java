/* Stand-in for the missing lib layer: hands on to MicroEmulator's javax.microedition.io.Connector. */
package lib;

import java.io.IOException;

import javax.microedition.io.Connection;

public final class Connector {
    public static Connection open(String name) throws IOException {
        return javax.microedition.io.Connector.open(name);
    }
}
