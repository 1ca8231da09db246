/*
 * Builds the text rows for a sleep-mode status overlay from the current auto-play mode and the
 * player, and a one-line debug summary of that state. Each row is a String array of parts.
 * buildLines falls back to a single title row if anything throws, and the static stage field
 * records the last step reached so debugState can show where a failure happened. The last non-null
 * mode is kept in lastMode, so rows stay available while AutoPlayer.currentScreen is null.
 */
package app.game;

import java.util.Locale;
import java.util.Vector;

public final class SleepOverlayBridge {
    private static AutoPlayer2 lastMode;
    /**
     * Set before each step of readLines and read by debugState; it is left at the step where an
     * exception occurred.
     */
    private static String stage = "init";

    private SleepOverlayBridge() {
    }

    public static String debugState() {
        try {
            Player player = Player.getInstance();
            // Unlike readLines, this reads lastMode but never updates it.
            AutoPlayer2 mode = AutoPlayer.currentScreen != null ? AutoPlayer.currentScreen : lastMode;
            return "step=" + stage + " " + describeState(mode, player);
        } catch (Throwable error) {
            return "debugState_err=" + describeError(error);
        }
    }

    public static String[][] buildLines() {
        try {
            return readLines();
        } catch (Throwable ignored) {
            return fallbackLines();
        }
    }

    private static String[][] readLines() {
        stage = "read_mode";
        AutoPlayer2 mode = AutoPlayer.currentScreen;
        if (mode != null) {
            lastMode = mode;
        } else {
            mode = lastMode;
        }

        stage = "read_char";
        Player player = Player.getInstance();
        if (mode == null || player == null) {
            return fallbackLines();
        }

        Vector lines = new Vector();
        String modeName = null;

        stage = "mode_to_string";
        try {
            modeName = mode.toString();
        } catch (Throwable ignored) {
        }
        if (modeName == null || modeName.length() == 0) {
            modeName = "Auto tàn sát";
        }
        lines.addElement(new String[] { modeName });

        stage = "exp";
        long cur = player.experience;
        // needed defaults to 1 so the divisions below never divide by zero when the table is
        // missing, the level is out of range or the entry is not positive.
        long needed = 1L;
        if (World.expTable != null && player.level >= 0 && player.level < World.expTable.length
                && World.expTable[player.level] > 0L) {
            needed = World.expTable[player.level];
        }
        // Percent to two decimals by integer math: cur 2500 of needed 10000 gives 2500*10000/10000
        // = 2500, then 2500/100 = 25.0.
        float pct = (float) (cur * 10000L / needed) / 100.0F;
        String charLine = player.name + " - " + player.level + " " + "(" + String.format(Locale.US, "", new Object[] { new Float(pct) }) + "%)";
        lines.addElement(new String[] { "", charLine });

        stage = "map";
        String mapName = GameState.mapName;
        if (mapName == null || mapName.length() == 0) {
            mapName = "Map " + GameState.mapId;
        }
        lines.addElement(new String[] { "Map: ", mapName + " - " , "",  String.valueOf(GameState.zoneId) });
        lines.addElement(new String[] { "", formatNumber(player.level)});
        lines.addElement(new String[0]);

        stage = "rate";
        String timeUp = "";
        String levelRate = "";
        // Elapsed time since the mode's startTime: 5400 s gives minutes 90, hours 1 and mins 30.
        long seconds = (System.currentTimeMillis() - mode.startTime) / 1000L;
        long minutes = seconds / 60L;
        long hours = minutes / 60L;
        long mins = minutes % 60L;
        String timeText = hours > 0L ? hours + "" + mins + "" : mins + "";
        
        // Rates are computed only after a full second, which avoids dividing by zero; before that
        // both keep their initial values.
        if (seconds > 0L) {
            // Levels gained since the mode started, scaled to per hour: 2 levels over 1800 s gives
            // 2*3600/1800 = 4.
            long levelsPerHour = ((long) player.level - mode.level) * 3600L / seconds;
            // Experience gained per hour, as a percent of the current level's requirement to two
            // decimals, with the same integer scaling as pct.
            float scoreRate = (float) ((player.experience - mode.score) * 3600L / seconds * 10000L / needed) / 100.0F;
            timeUp = formatNumber(levelsPerHour) + "";
            levelRate = String.format(Locale.US, "", new Object[] { new Float(scoreRate) });
        }
        lines.addElement(new String[] { "Time up: ", timeText });
        lines.addElement(new String[] { "", timeUp });
        lines.addElement(new String[] { "Level: " , levelRate });

        lines.addElement(new String[0]);

        // Thêm dòng RAM
        stage = "";
        String ramText = "-";
        // Each system reading is guarded separately, so one failure leaves "-" in its row without
        // losing the other rows.
        try {
            ramText = SystemInfo2.getMemoryText();
        } catch (Throwable ignored) {
        }
        
        // Thêm dòng CPU
        stage = "";
        String cpuText = "-";
        try {
            cpuText = SystemInfo2.getCpuText();
        } catch (Throwable ignored) {
        }
        
        lines.addElement(new String[] { "RAM: ", ramText });
        lines.addElement(new String[] { "CPU: ", cpuText });

        stage = "to_array";
        return toArray(lines);
    }

    private static String[][] fallbackLines() {
        return new String[][] {
            new String[] { "NST - SLEEP" }
        };
    }

    private static String[][] toArray(Vector v) {
        String[][] out = new String[v.size()][];
        // Rows keep the order in which readLines added them.
        for (int i = 0; i < v.size(); i++) {
            out[i] = (String[]) v.elementAt(i);
        }
        return out;
    }

    private static String formatNumber(long value) {
        return String.format(Locale.US, "", new Object[] { new Long(value) }).replace(',', '.');
    }

    private static String describeState(AutoPlayer2 mode, Player player) {
        StringBuffer sb = new StringBuffer();
        sb.append("mode=").append(classNameOf(mode));
        sb.append(" codeMode=").append(classNameOf(AutoPlayer.currentScreen));
        sb.append(" lastMode=").append(classNameOf(lastMode));
        sb.append("").append(player == null ? "null" : describeCharacter(player));
        sb.append(" mapName=").append(GameState.mapName);
        sb.append(" mapID=").append(GameState.mapId);
        sb.append(" zoneID=").append(GameState.zoneId);
        return sb.toString();
    }

    private static String describeCharacter(Player player) {
        try {
            return player.name + "" + player.level;
        } catch (Throwable error) {
            return "char_err:" + describeError(error);
        }
    }

    private static String classNameOf(Object obj) {
        if (obj == null) {
            return "null";
        }
        return obj.getClass().getName();
    }

    private static String describeError(Throwable error) {
        if (error == null) {
            return "null";
        }
        // Walk down to the root cause
        Throwable root = error;
        try {
            // The self-reference check stops the walk at a cause that returns itself, which would
            // otherwise loop forever.
            while (root.getCause() != null && root.getCause() != root) {
                root = root.getCause();
            }
        } catch (Throwable ignored) {
        }
        String message = root.getMessage();
        return root.getClass().getName()
                + (message != null ? ":" + message : "")
                + " top=" + topFrame(root);
    }

    private static String topFrame(Throwable error) {
        try {
            StackTraceElement[] frames = error.getStackTrace();
            if (frames == null || frames.length <= 0) {
                return "-";
            }
            // Only the innermost frame is returned; "-" covers a missing or empty trace and any
            // failure while reading it.
            return frames[0].toString();
        } catch (Throwable ignored) {
            return "-";
        }
    }
}
