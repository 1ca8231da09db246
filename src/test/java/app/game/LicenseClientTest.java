/*
 * Checks that LicenseClient.activate leaves the game locked in two cases: when a local licence
 * server, started in its own main through Servers.start, answers with a refusal, and when nothing
 * listens at the configured address. Both tests set the address through the system property named
 * by addressSetting, then read the client's static authorized, token, errorMessage and errorDetail
 * fields.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LicenseClientTest {
    @Test
    public void licenceServerRefusalKeepsTheGameLocked() throws Exception {
        final int[] port = new int[1];
        port[0] = Servers.start(new Servers.Main() {
            public void run(String[] args) throws Exception {
                // The activation URL is built from args[0], the argument Servers.start passes to
                // this main, and it is set before LicenseStandIn.main runs.
                System.setProperty(LicenseClient.addressSetting, "http://127.0.0.1:" + args[0] + "/activate");
                server.LicenseStandIn.main(new String[0]);
            }
        });
        // Gives the server half a second to start listening, so that activate gets an answer
        // rather than a failed connection.
        Thread.sleep(500);
        assertFalse(LicenseClient.activate("ANY-KEY"));
        assertFalse(LicenseClient.authorized);
        assertNull(LicenseClient.token);
        // The refusal is the stand-in's answer, not a failed connection.
        assertEquals("refused", LicenseClient.errorMessage);
    }

    @Test
    public void unreachableLicenceServerIsARefusal() {
        // Port 1 on the loopback address is where the connection is expected to fail, so activate
        // gets no answer at all.
        System.setProperty(LicenseClient.addressSetting, "http://127.0.0.1:1/activate");
        assertFalse(LicenseClient.activate("ANY-KEY"));
        assertFalse(LicenseClient.authorized);
        // What is shown is the failed connection, not what an earlier answer left.
        assertNull(LicenseClient.errorMessage);
        assertNotNull(LicenseClient.errorDetail);
    }
}
