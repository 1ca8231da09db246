package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SettingsStore {

    public static int routeId;
    public static int[] route;

    public static boolean soundEnabled;

    private static boolean routeActive;
    private static boolean multiEntry;
    private static boolean singleEntry;
    private static boolean routeSaved;

    private static boolean useRouteSteps;
    private static int[] routeSteps;
    private static int stepIndex;

    private static String soundKey;
    private static String storeKey;
    private static String noRouteMsg;
    private static String routeErrorMsg;
    private static String recoveryMsg;

    private static void initStrings() {
        byte[] d1 = new byte[]{};
        soundKey = decodeString(d1);
        byte[] d2 = new byte[]{};
        storeKey = decodeString(d2);
        byte[] d3 = new byte[]{};
        noRouteMsg = decodeString(d3);
        byte[] d4 = new byte[]{};
        routeErrorMsg = decodeString(d4);
        byte[] d5 = new byte[]{};
        recoveryMsg = decodeString(d5);
    }

    // Decodes an encoded string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[] raw) {
        int contentLen = raw.length - 2;
        byte[] content = new byte[contentLen];
        byte[] k = new byte[]{};

        for (int i = 0; i < contentLen; ++i) {
            content[i] = (byte) ((((raw[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (k[(i * 7 + 3) & 0xF] & 0xFF)) - (k[i & 0xF] & 0xFF)) & 0xFF);
        }
        int chk = 0;
        for (int i = 0; i < contentLen; ++i) {
            chk = (chk * 31 + (content[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((raw[contentLen] & 0xFF) << 8) | (raw[contentLen + 1] & 0xFF);
        if (chk != expected) {
            return "";
        }
        try {
            return new String(content, 0, contentLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static int getStepIndex() {
        return (isRouteActive() && useRouteSteps) ? stepIndex : AutoPlayer.pendingDi;
    }

    public static int[] getRouteSteps() {
        return (isRouteActive() && useRouteSteps) ? routeSteps : AutoPlayer.values;
    }

    public static int[] parseRoute(String str) {
        if (str == null) {
            final int[] noRoute = new int[]{-1};
            return noRoute;
        }
        final String trimmed = str.trim();
        if (trimmed.length() == 0) {
            final int[] noRoute = new int[]{-1};
            return noRoute;
        }
        final String[] parts = AutoPlayer.split(trimmed, ",");
        final int[] nums = new int[parts.length];
        for (int i = 0; i < parts.length; ++i) {
            nums[i] = Integer.parseInt(parts[i].trim());
        }
        return nums;
    }

    public static void setStepIndex(int index) {
        if (isRouteActive() && useRouteSteps) {
            stepIndex = index;
        } else {
            AutoPlayer.pendingDi = index;
        }
    }

    public static void loadState() {
        byte[] data = RMS.read(storeKey);
        if (data == null) {
            return;
        }
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            routeId = dis.readInt();
            int len = dis.readInt();
            if (len < 0 || len > 64) {
                return;
            }
            route = new int[len];
            for (int i = 0; i < len; ++i) {
                route[i] = dis.readInt();
            }
            soundEnabled = dis.readBoolean();
            routeSaved = true;
            dis.close();
            bais.close();
        } catch (Exception ignored) {
        }
    }

    private static void saveState() {
        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(routeId);
            dos.writeInt(route.length);
            for (int i = 0; i < route.length; ++i) {
                dos.writeInt(route[i]);
            }
            dos.writeBoolean(soundEnabled);
            dos.flush();
            RMS.write(storeKey, baos.toByteArray());
            RMS.writeFlag(soundKey, soundEnabled ? 1 : -1);
            dos.close();
            baos.close();
        } catch (Exception ignored) {
        }
    }

    private static boolean readSoundFlag() {
        final byte[] data = RMS.read(soundKey);
        return data == null || data[0] == 1;
    }

    public static boolean isSoundEnabled() {
        if (isRouteActive()) {
            if (multiEntry) {
                return true;
            }
            if (singleEntry) {
                return false;
            }
        }
        return Player.defaultSound;
    }

    private static boolean isRouteActive() {
        return routeActive && AutoPlayer.currentScreen instanceof TargetedMoveAction;
    }

    public static void reset() {
        routeActive = false;
        multiEntry = false;
        singleEntry = false;
        useRouteSteps = false;
        routeSteps = new int[]{-1};
        stepIndex = 0;
    }

    public static void startPlayer() {
        if (!routeSaved) {
            AutoPlayer.sendChatMessage(noRouteMsg);
            return;
        }
        if (routeId != -1 && !isValidIndex(routeId)) {
            AutoPlayer.sendChatMessage(routeErrorMsg);
            return;
        }
        if (AutoPlayer.autoFlee) {
            AutoPlayer.autoFlee = false;
            AutoPlayer.sendChatMessage(recoveryMsg);
        }
        final PrefetchTask next = new PrefetchTask();
        next.prepare();
        AutoPlayer.currentScreen = next;
    }

    public static boolean isValidIndex(int idx) {
        return AnimClock.slots != null && idx >= 0 && idx < AnimClock.slots.length;
    }

    public static void applyRoute() {
        final int[] src = SettingsStore.route;
        if (src == null || src.length == 0 || (src.length == 1 && src[0] == -1)) {
            reset();
            return;
        }
        routeActive = true;
        if (src.length == 1) {
            multiEntry = false;
            singleEntry = true;
            useRouteSteps = false;
            routeSteps = new int[]{-1};
            stepIndex = 0;
        } else {
            multiEntry = true;
            singleEntry = false;
            useRouteSteps = true;
            routeSteps = src;
            stepIndex = 0;
        }
    }

    public static boolean isRouteMode() {
        return (isRouteActive() && useRouteSteps) || AutoPlayer.flagBz;
    }

    public static boolean storeRoute(int idx, int[] route, boolean sound) {
        if (idx != -1 && !isValidIndex(idx)) {
            return false;
        }
        if (route == null || route.length == 0) {
            route = new int[]{-1};
        }
        routeId = idx;
        SettingsStore.route = route;
        soundEnabled = sound;
        routeSaved = true;
        saveState();
        return true;
    }

    static {
        initStrings();
        routeId = -1;
        route = new int[]{-1};
        routeSaved = true;
        soundEnabled = readSoundFlag();
        routeActive = false;
        multiEntry = false;
        singleEntry = false;
        useRouteSteps = false;
        routeSteps = new int[]{-1};
        stepIndex = 0;
    }
}
