/* Stand-in for the licence server (not part of the product): it ALWAYS refuses.
 * It listens on loopback at the address app.game.LicenseClient reads from the setting "license.url"
 * (default http://127.0.0.1:8402/activate) and answers every request with a refusal.
 * Start: java -cp <classes> server.LicenseStandIn [-Dlicense.url=http://127.0.0.1:PORT/activate] */
package server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

public final class LicenseStandIn {
    public static void main(String[] args) throws Exception {
        String address = System.getProperty("license.url", "http://127.0.0.1:8402/activate");
        int port = new URL(address).getPort();
        if (port < 0) {
            port = 80;
        }
        ServerSocket listener = new ServerSocket(port, 16, InetAddress.getLoopbackAddress());
        System.out.println("licence stand-in (always refuses) on " + listener.getLocalSocketAddress());
        while (true) {
            Socket client = listener.accept();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
                String requestLine = in.readLine();
                String line;
                while ((line = in.readLine()) != null && line.length() > 0) {
                    // skip headers
                }
                System.out.println("refused: " + requestLine);
                byte[] body = ("status=refused\nerror=refused\ndetail=Licence refused (local stand-in)\n").getBytes("UTF-8");
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.0 403 Forbidden\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Length: "
                        + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                out.write(body);
                out.flush();
            } catch (Exception e) {
                System.out.println("request failed: " + e);
            } finally {
                client.close();
            }
        }
    }
}
