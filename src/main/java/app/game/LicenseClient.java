/*
 * Activates a licence key over HTTP and keeps what the server answers in static volatile fields
 * for the rest of the game to read. activate sends the key and this device's id as a GET query to
 * serverAddress(), then reads the reply line by line as name=value pairs. A granted reply sets
 * token, sessionHash and authorized together. The url and param lines go to Bootstrap for
 * ExternalAction and the start screens. The method is synchronized, so only one activation runs at
 * a time.
 */
package app.game;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

// Asks the licence server to activate a key. The server's address comes from the setting
// "license.url" (system property, then the MIDlet's application property), loopback by default.
public final class LicenseClient {
    public static final String addressSetting = "license.url";
    public static final String defaultAddress = "http://127.0.0.1:8402/activate";

    /**
     * token, sessionHash and authorized change together, and only on a granted reply. bossFlag,
     * isUseFlag and gameCard are not cleared by activate, so they keep an earlier reply's value
     * unless the new reply names them.
     */
    public static volatile String token;
    public static volatile boolean authorized;
    public static volatile String errorDetail;
    public static volatile String errorMessage;
    public static volatile int sessionHash;
    public static volatile boolean bossFlag;
    public static volatile boolean isUseFlag;
    private static volatile String gameCard;

    private LicenseClient() {
    }

    public static String getConfiguredGameCard() {
        return gameCard;
    }

    // The address of the licence server, read from the setting.
    public static String serverAddress() {
        // A system property wins. An exception from reading it, such as a security refusal, just
        // leaves the address unset.
        String address = null;
        try {
            address = System.getProperty(addressSetting);
        } catch (Exception e) {
        }
        // An empty string counts as unset, the same as null. The MIDlet's property is only asked
        // for once the MIDlet instance exists.
        if ((address == null || address.length() == 0) && GameMidlet.instance != null) {
            try {
                address = GameMidlet.instance.getAppProperty(addressSetting);
            } catch (Exception e) {
            }
        }
        if (address == null || address.length() == 0) {
            address = defaultAddress;
        }
        return address;
    }

    // Sends the key and the device id; true only when the server grants the key.
    public static synchronized boolean activate(String key) {
        // These are cleared first so that a failed call never leaves an earlier success or an
        // earlier error in place.
        authorized = false;
        errorMessage = null;
        errorDetail = null;
        HttpURLConnection connection = null;
        try {
            // A null key is sent as an empty value. UTF-8 form encoding turns a key like "a b&c"
            // into "a+b%26c".
            String query = "key=" + URLEncoder.encode(key == null ? "" : key, "UTF-8")
                    + "&device=" + URLEncoder.encode(DeviceIdProvider.getDeviceId(), "UTF-8");
            connection = (HttpURLConnection) new URL(serverAddress() + "?" + query).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    code >= 400 ? connection.getErrorStream() : connection.getInputStream(), "UTF-8"));
            String status = null;
            String newToken = null;
            int hash = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                // Lines with no '=' or with '=' first are skipped. "status = granted" gives the
                // name "status" and the value "granted".
                if (eq <= 0) {
                    continue;
                }
                String name = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                if (name.equals("status")) {
                    status = value;
                } else if (name.equals("token")) {
                    newToken = value;
                } else if (name.equals("error")) {
                    errorMessage = value;
                } else if (name.equals("detail")) {
                    errorDetail = value;
                } else if (name.equals("hash")) {
                    // A non-numeric hash throws here. The catch below then returns false with the
                    // exception's message as the detail.
                    hash = Integer.parseInt(value);
                } else if (name.equals("card")) {
                    gameCard = value;
                } else if (name.equals("boss")) {
                    bossFlag = value.equals("1");
                } else if (name.equals("use")) {
                    isUseFlag = value.equals("1");
                } else if (name.equals("url")) {
                    Bootstrap.pendingUrl = value;
                } else if (name.equals("param")) {
                    Bootstrap.pendingParam = value;
                }
            }
            reader.close();
            // All four must hold. A 200 reply with status granted but hash 0 or an empty token
            // still fails.
            if (code == 200 && "granted".equals(status) && newToken != null && newToken.length() > 0 && hash != 0) {
                token = newToken;
                sessionHash = hash;
                authorized = true;
                return true;
            }
            // A detail the server gave is kept. Otherwise the status is used, or else the HTTP
            // code, for example "403".
            if (errorDetail == null || errorDetail.length() == 0) {
                errorDetail = status != null ? status : String.valueOf(code);
            }
            return false;
        } catch (Exception e) {
            errorDetail = String.valueOf(e.getMessage() != null ? e.getMessage() : e.toString());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
