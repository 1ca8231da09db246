/*
 * Builds the rows of a status overlay for the running auto-play mode: mode name, level with
 * experience percent, map and zone, score, elapsed time with per-hour rates, then memory and CPU
 * text. Each row is a String array, with empty arrays between groups. stage records the current
 * step so debugState can show where a failure happened, and lastMode keeps the latest non-null
 * mode for when AutoPlayer.currentScreen is null. Any Throwable while building yields the single
 * fallback row instead.
 */
package unnamed;

import java.util.Locale;
import java.util.Vector;

public final class SleepOverlayBridge {
    private static BotBase lastMode;
    /**
     * Step label set before each part of collectLines; it keeps its last value if that part
     * throws.
     */
    private static String stage = "init";

    private SleepOverlayBridge() {
    }

    /**
     * Never throws: it returns the state text, or the root cause of any error met while building
     * it.
     */
    public static String debugState() {
        try {
            Player character = Player.getInstance();
            BotBase mode = AutoPlayer.currentScreen != null ? AutoPlayer.currentScreen : lastMode;
            return "step=" + stage + " " + describeState(mode, character);
        } catch (Throwable t) {
            return "debugState_err=" + describeThrowable(t);
        }
    }

    public static String[][] buildLines() {
        try {
            return collectLines();
        } catch (Throwable ignored) {
            return fallbackLines();
        }
    }

    private static String[][] collectLines() {
        stage = "read_mode";
        BotBase mode = AutoPlayer.currentScreen;
        if (mode != null) {
            lastMode = mode;
        } else {
            mode = lastMode;
        }
        stage = "read_char";
        Player character = Player.getInstance();
        // Without a mode or a character there is nothing to measure, so only the fixed row is
        // returned.
        if (mode == null || character == null) {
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
        long expNow = character.currentExp > 0 ? character.currentExp : character.totalExp;
        // expNeed stays 1 unless the level indexes a positive levelExp entry, which keeps the
        // divisions below from dividing by zero.
        long expNeed = 1L;
        if (GameManager.levelExp != null
                && character.level >= 0
                && character.level < GameManager.levelExp.length
                && GameManager.levelExp[character.level] > 0L) {
            expNeed = GameManager.levelExp[character.level];
        }
        // Integer math keeps two decimals: 2500 of 10000 gives 25000000/10000 = 2500, then 25.0
        // percent.
        float expPercent = ((expNow * 10000L) / expNeed) / 100.0f;
        String infoLine = character.name
                + " - "
                + character.level
                + " ("
                + String.format(Locale.US, "", Float.valueOf(expPercent))
                + "%)";
        lines.addElement(new String[] { "", infoLine });

        stage = "map";
        String mapName = AnimClock.mapName;
        if (mapName == null || mapName.length() == 0) {
            mapName = "Map " + AnimClock.mapId;
        }
        lines.addElement(new String[] { "Map: ", mapName + " - ", "", String.valueOf(AnimClock.zoneId) });
        lines.addElement(new String[] { "", formatLong(character.score) });
        lines.addElement(new String[0]);

        stage = "rate";
        // Time runs from the mode's startTime; e.g. 7500 s is 125 minutes, split into 2 hours and
        // 5 minutes.
        long elapsedMs = System.currentTimeMillis() - mode.startTime;
        long elapsedSec = elapsedMs / 1000L;
        String timeText = "";
        String killRate = "";
        String levelRate = "";
        long totalMinutes = elapsedSec / 60L;
        long showHours = totalMinutes / 60L;
        long showMinutes = totalMinutes % 60L;
        if (showHours > 0L) {
            timeText = showHours + "" + showMinutes + "";
        } else {
            timeText = showMinutes + "";
        }
        // Rates are computed only after at least one full second; before that they stay empty.
        if (elapsedSec > 0L) {
            // Gain since the mode's baseline times 3600 over elapsed seconds, e.g. 50 over 1800 s
            // gives 100 per hour.
            long killsGainedPerHour = ((long) character.score - mode.levelId) * 3600L / elapsedSec;
            long expGainedPerHour = (character.totalScore - mode.xpGained) * 3600L / elapsedSec;
            // Turned into levels per hour with the same two-decimal percent math as the exp line.
            float levelGainedPerHour = ((expGainedPerHour * 10000L) / expNeed) / 100.0f;
            killRate = formatLong(killsGainedPerHour) + "";
            levelRate = String.format(Locale.US, "", Float.valueOf(levelGainedPerHour));
        }
        lines.addElement(new String[] { "Time up: ", timeText });
        lines.addElement(new String[] { "", killRate });
        lines.addElement(new String[] { "Level: ", levelRate });
        lines.addElement(new String[0]);

        stage = "";
        // RAM and CPU errors leave a dash instead of discarding the whole overlay.
        String ramText = "-";
        try {
            ramText = SysMonitor.getMemoryText();
        } catch (Throwable ignored) {
        }
        stage = "";
        String cpuText = "-";
        try {
            cpuText = SysMonitor.getCpuText();
        } catch (Throwable ignored) {
        }
        lines.addElement(new String[] { "RAM: ", ramText });
        lines.addElement(new String[] { "CPU: ", cpuText });

        stage = "to_array";
        return toStringArrays(lines);
    }

    private static String[][] fallbackLines() {
        return new String[][] {
                { "NST - SLEEP" }
        };
    }

    private static String[][] toStringArrays(Vector source) {
        String[][] out = new String[source.size()][];
        for (int i = 0; i < source.size(); i++) {
            // Vector holds plain objects, so each element is cast back to the String array it was
            // added as.
            out[i] = (String[]) source.elementAt(i);
        }
        return out;
    }

    private static String formatLong(long value) {
        // Any comma in the formatted number is turned into a dot.
        return String.format(Locale.US, "", Long.valueOf(value)).replace(',', '.');
    }

    /**
     * Shows the runtime class of the chosen, current and cached modes beside the character and map
     * fields, so a null in any of them is visible.
     */
    private static String describeState(BotBase mode, Player character) {
        StringBuffer sb = new StringBuffer();
        sb.append("mode=").append(typeNameOf(mode));
        sb.append(" codeMode=").append(typeNameOf(AutoPlayer.currentScreen));
        sb.append(" lastMode=").append(typeNameOf(lastMode));
        sb.append("").append(character == null ? "null" : describeCharacter(character));
        sb.append(" mapName=").append(AnimClock.mapName);
        sb.append(" mapID=").append(AnimClock.mapId);
        sb.append(" zoneID=").append(AnimClock.zoneId);
        return sb.toString();
    }

    private static String describeCharacter(Player character) {
        try {
            return character.name + "" + character.level;
        } catch (Throwable t) {
            return "char_err:" + describeThrowable(t);
        }
    }

    private static String typeNameOf(Object value) {
        if (value == null) {
            return "null";
        }
        return value.getClass().getName();
    }

    /**
     * Follows getCause to the innermost cause, stopping where a cause points to itself, and
     * reports its class, its message if present, and its top stack frame.
     */
    private static String describeThrowable(Throwable t) {
        if (t == null) {
            return "null";
        }
        Throwable root = t;
        try {
            while (root.getCause() != null && root.getCause() != root) {
                root = root.getCause();
            }
        } catch (Throwable ignored) {
        }

        String message = root.getMessage();
        String cls = root.getClass().getName();
        String frame = topStackFrame(root);
        return cls + (message != null ? ":" + message : "") + " top=" + frame;
    }

    private static String topStackFrame(Throwable t) {
        try {
            StackTraceElement[] trace = t.getStackTrace();
            if (trace == null || trace.length <= 0) {
                return "-";
            }
            return trace[0].toString();
        } catch (Throwable ignored) {
            return "-";
        }
    }
}
