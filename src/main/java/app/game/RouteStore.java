/*
 * Holds a route configuration, routeId plus the routeIds list, that is persisted to RMS and, once
 * applied, overrides the fight, index and route values the automation reads. setRoute validates
 * and saves, loadState restores, and applyRoute turns routeIds into a runtime mode: one id selects
 * single-target mode, and two or more select a stepped route with its own index. The accessors use
 * that mode only while a route is applied and AutoPlayer.currentScreen is a StageState; otherwise
 * they return the matching AutoPlayer fields. start checks the stored routeId and installs a
 * prepared MoveTask2 as the current screen.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class RouteStore {

    public static boolean enabled;
    public static int routeId;
    public static int[] routeIds;
    /**
     * Checked by start; set by the static initializer, loadState and setRoute.
     */
    private static boolean dirty;
    private static String rmsEnabledKey;
    private static String rmsRouteKey;
    private static String msgNotLoaded;
    private static String msgInvalidRoute;
    private static String msgNotice;
    private static boolean active;
    private static boolean multiTarget;
    private static boolean singleTarget;
    private static boolean useRoute;
    /**
     * Route followed in multi-target mode, with index as the cursor into it; it holds {-1} when no
     * route is in use.
     */
    private static int[] activeRoute;
    private static int index;

    static {
        initStrings();
        routeId = -1;
        routeIds = new int[]{-1};
        dirty = true;
        enabled = readStoredFlag();
        active = false;
        multiTarget = false;
        singleTarget = false;
        useRoute = false;
        activeRoute = new int[]{-1};
        index = 0;
    }

    /**
     * With an active route, several ids force fighting and a single id forbids it; otherwise
     * Player.defaultFight decides.
     */
    public static boolean shouldFight() {
        if (isRouteActive()) {
            if (multiTarget) {
                return true;
            }
            if (singleTarget) {
                return false;
            }
        }
        return Player.defaultFight;
    }

    public static boolean isOverride() {
        if (isRouteActive() && useRoute) {
            return true;
        }
        return AutoPlayer.levelPanelHidden;
    }

    public static int getIndex() {
        if (isRouteActive() && useRoute) {
            return index;
        }
        return AutoPlayer.cursorIndex;
    }

    public static int[] getRoute() {
        if (isRouteActive() && useRoute) {
            return activeRoute;
        }
        return AutoPlayer.dropSlots;
    }

    /**
     * Comma-separated ids become an int array, so " 3, 5,7 " yields [3, 5, 7]. Null or blank input
     * yields {-1}, and a non-numeric token throws NumberFormatException from Integer.parseInt.
     */
    public static int[] parseRoute(String routeStr) {
        if (routeStr == null) {
            return new int[]{-1};
        }
        routeStr = routeStr.trim();
        if (routeStr.length() != 0) {
            String[] tokens = AutoPlayer.split(routeStr, ",");
            int[] result = new int[tokens.length];
            for (int i = 0; i < tokens.length; i++) {
                result[i] = Integer.parseInt(tokens[i].trim());
            }
            return result;
        }
        return new int[]{-1};
    }

    public static void setIndex(int idx) {
        if (isRouteActive() && useRoute) {
            index = idx;
        } else {
            AutoPlayer.cursorIndex = idx;
        }
    }

    /**
     * Reads the layout saveState writes: routeId, a count, that many ints, then the enabled flag.
     * A count outside 0..64 stops the load after routeId has already been replaced, and any read
     * error is swallowed, which can leave fields partly updated.
     */
    public static void loadState() {
        byte[] data = RMS.readBytes(rmsRouteKey);
        if (data == null) {
            return;
        }
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            routeId = dis.readInt();
            int count = dis.readInt();
            if (count < 0 || count > 64) {
                return;
            }
            routeIds = new int[count];
            for (int i = 0; i < count; i++) {
                routeIds[i] = dis.readInt();
            }
            enabled = dis.readBoolean();
            dirty = true;
            dis.close();
            bis.close();
        } catch (Exception e) {
        }
    }

    private static void saveState() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(routeId);
            dos.writeInt(routeIds.length);
            for (int i = 0; i < routeIds.length; i++) {
                dos.writeInt(routeIds[i]);
            }
            dos.writeBoolean(enabled);
            dos.flush();
            RMS.writeBytes(rmsRouteKey, bos.toByteArray());
            // The enabled flag is also stored on its own as 1 or -1 under rmsEnabledKey, the
            // record readStoredFlag reads at class load.
            RMS.writeInt(rmsEnabledKey, enabled ? 1 : -1);
            dos.close();
            bos.close();
        } catch (Exception e) {
        }
    }

    /**
     * A missing record means enabled; otherwise only a first byte of 1 counts as enabled.
     */
    private static boolean readStoredFlag() {
        byte[] data = RMS.readBytes(rmsEnabledKey);
        if (data == null) {
            return true;
        }
        return data[0] == 1;
    }

    private static boolean isRouteActive() {
        if (active && AutoPlayer.currentScreen instanceof StageState) {
            return true;
        }
        return false;
    }

    public static void reset() {
        active = false;
        multiTarget = false;
        singleTarget = false;
        useRoute = false;
        activeRoute = new int[]{-1};
        index = 0;
    }

    public static void start() {
        if (!dirty) {
            AutoPlayer.sendMessage(msgNotLoaded);
            return;
        }
        if (routeId != -1 && !isValidRoute(routeId)) {
            AutoPlayer.sendMessage(msgInvalidRoute);
            return;
        }
        if (AutoPlayer.leaveRequested) {
            AutoPlayer.leaveRequested = false;
            AutoPlayer.sendMessage(msgNotice);
        }
        MoveTask2 task = new MoveTask2();
        task.prepare();
        AutoPlayer.currentScreen = task;
    }

    /**
     * An empty list or the {-1} placeholder clears the runtime mode. {4} gives single-target mode,
     * and {4, 7, 9} gives a stepped route starting at index 0 that shares the routeIds array.
     */
    public static void applyRoute() {
        int[] ids = routeIds;
        if (ids == null || ids.length == 0 || (ids.length == 1 && ids[0] == -1)) {
            reset();
            return;
        }
        active = true;
        if (ids.length == 1) {
            multiTarget = false;
            singleTarget = true;
            useRoute = false;
            activeRoute = new int[]{-1};
            index = 0;
        } else {
            multiTarget = true;
            singleTarget = false;
            useRoute = true;
            activeRoute = ids;
            index = 0;
        }
    }

    /**
     * -1 means no route and is always accepted; any other id must index GameState.routes. Empty
     * targets become {-1}. This only saves, and applyRoute must run before the route takes effect.
     */
    public static boolean setRoute(int targetId, int[] targets, boolean overrideDefault) {
        if (targetId != -1 && !isValidRoute(targetId)) {
            return false;
        }
        if (targets == null || targets.length == 0) {
            targets = new int[]{-1};
        }
        routeId = targetId;
        routeIds = targets;
        enabled = overrideDefault;
        dirty = true;
        saveState();
        return true;
    }

    public static boolean isValidRoute(int id) {
        if (GameState.routes != null && id >= 0 && id < GameState.routes.length) {
            return true;
        }
        return false;
    }

    // Decodes an encoded string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        int length = data.length - 2;
        byte[] mask = {};
        if (data.length < 2 || mask.length == 0) return "";
        byte[] chars = new byte[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (byte) (((data[i] & 0xFF) ^ ((i * 0x0D) & 0xFF) ^ (mask[((i * 7) + 3) & 0x0F] & 0xFF)) - (mask[i & 0x0F] & 0xFF));
        }
        int hash = 0;
        for (int i = 0; i < length; i++) {
            hash = ((hash * 31 + (chars[i] & 0xFF)) & 0xFFFF);
        }
        int expectedHash = ((data[length] & 0xFF) << 8) | (data[length + 1] & 0xFF);
        if (hash != expectedHash) {
            return "";
        }
        try {
            return new String(chars, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        rmsEnabledKey = decodeString(new byte[]{});
        rmsRouteKey = decodeString(new byte[]{});
        msgNotLoaded = decodeString(new byte[]{});
        msgInvalidRoute = decodeString(new byte[]{});
        msgNotice = decodeString(new byte[]{});
    }

}
