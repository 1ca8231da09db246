/*
 * Gathers static helpers used across the game. They read length-prefixed byte blocks from streams,
 * draw random numbers from one shared generator, split, replace and format strings, and perform
 * platform actions such as raising an error report or opening a link. The shared Random and the
 * tag prefix used in error reports are both set once in the static initialiser, before any helper
 * can run.
 */
package app.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;

public final class GameUtil {
    private static Random random;
    private static String tagPrefix;

    static {
        // The prefix is set here once; showAlert prepends it to every error code it reports.
        initTagPrefix();
        random = new Random();
    }

    public GameUtil() {
        super();
    }

    /**
     * Reads an int length and then exactly that many bytes. Reading in chunks of at most 4096
     * bytes means a huge declared length does not allocate one large buffer up front. Returns null
     * on a negative length, an early end of stream or any exception; a length of 0 gives an empty
     * array.
     */
    public static byte[] readSizedBytes2(PacketStream packet) {
        try {
            int length = packet.getReader().readInt();
            if(length < 0) {
                return null;
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[Math.min(length, 4096)];
            while(out.size() < length) {
                int want = Math.min(chunk.length, length - out.size());
                // Shrinks the chunk on the last pass so read never consumes bytes past the block;
                // for length 5000 the loop reads into a 4096-byte chunk, then into a 904-byte one.
                if(want < chunk.length) {
                    chunk = new byte[want];
                }

                // read may return fewer bytes than asked for; the loop just goes round again until
                // out holds length bytes.
                int count = packet.getReader().read(chunk);
                if(count < 0) {
                    return null;
                }

                out.write(chunk, 0, count);
            }

            return out.toByteArray();
        }
        catch(Exception e) {
            return null;
        }
    }

    /**
     * Both ends are inclusive: randomBetween(3, 5) draws nextInt(3) and returns 3, 4 or 5. When
     * min is not below max, it returns min without drawing.
     */
    public static int randomBetween(int min, int max) {
        return min >= max ? min : min + GameUtil.random.nextInt(max - min + 1);
    }

    /**
     * Uses the same chunked length-prefixed read as readSizedBytes2, with the same null results on
     * a negative length, end of stream or exception.
     */
    public static byte[] readSizedBytes(PacketStream packet) {
        try {
            int length = packet.getReader().readInt();
            if(length < 0) {
                return null;
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[Math.min(length, 4096)];
            while(out.size() < length) {
                int want = Math.min(chunk.length, length - out.size());
                if(want < chunk.length) {
                    chunk = new byte[want];
                }

                int count = packet.getReader().read(chunk);
                if(count < 0) {
                    return null;
                }

                out.write(chunk, 0, count);
            }

            return out.toByteArray();
        }
        catch(Exception e) {
            return null;
        }
    }

    /**
     * Passes the message and the prefixed error code to the reporter worker, along with two
     * blank-labelled menu items that carry the GameScreen instance and command ids 88827 and
     * 88828.
     */
    public static void showAlert(String message, short errorCode) {
        WorkerStarter.startReporter(message, GameUtil.tagPrefix.concat(String.valueOf(errorCode)),
                new MenuItem2("", GameScreen.getInstance(), 88827, null), new MenuItem2("",
                GameScreen.getInstance(), 88828, null));
    }

    private static void initTagPrefix() {
        GameUtil.tagPrefix = decodeTag(new byte[] {});
    }

    /**
     * Splits at every occurrence of separator and keeps empty pieces, so "a,,b" with "," gives a,
     * an empty string and b. The remainder after the last separator is always added, so the result
     * has at least one element.
     */
    public static String[] splitString(String str, String separator) {
        String input = str;
        SyncVector subStrings = new SyncVector();
        int index;
        for(index = input.indexOf(separator); index >= 0; index = input.indexOf(separator)) {
            subStrings.addElement(input.substring(0, index));
            input = input.substring(index + separator.length());
        }

        subStrings.addElement(input);
        String[] array = new String[subStrings.size()];
        if(subStrings.size() > 0) {
            int i;
            for(i = 0; i < subStrings.size(); ++i) {
                array[i] = (String)subStrings.elementAt(i);
            }
        }

        return array;
    }

    /**
     * Breaks the seconds into minutes, hours and days by successive division. Under an hour the
     * result is zero-padded minutes and seconds: 125 seconds becomes 2 minutes and 5 seconds and
     * prints 02:05.
     */
    public static String formatDuration(int seconds) {
        String result = "";
        int minutes = 0;
        if(seconds >= 60) {
            minutes = seconds / 60;
            seconds %= 60;
        }

        int hours = 0;
        if(minutes >= 60) {
            hours = minutes / 60;
            minutes %= 60;
        }

        int days = 0;
        if(hours >= 24) {
            days = hours / 24;
            hours %= 24;
        }

        if(days > 0) {
            result = result + days;
            result += "";
            result += hours;
            result += "";
        }
        else if(hours > 0) {
            result = result + hours;
            result += "";
            result += minutes;
            result += "\'";
        }
        else {
            if(minutes > 9) {
                result = result + minutes;
            }
            else {
                result += "0";
                result += minutes;
            }

            result += ":";
            if(seconds > 9) {
                result = result + seconds;
            }
            else {
                result += "0";
                result += seconds;
            }
        }

        return result;
    }

    /**
     * Returns an empty string when the block is shorter than two bytes, the key is empty, the
     * checksum does not match or UTF-8 decoding fails.
     */
    private static String decodeTag(byte[] data) {
        int strLen = data.length - 2;
        byte[] key = new byte[] {};
        if (data.length < 2 || key.length == 0) return "";
        byte[] decodedBytes = new byte[strLen];
        int pos;
        for(pos = 0; pos < decodedBytes.length; ++pos) {
            decodedBytes[pos] = (byte)((data[pos] & 255 ^ pos * 13 & 255 ^ key[pos * 7 + 3 & 15] &
                    255) - (key[pos & 15] & 255) & 255);
        }

        // the last two bytes hold a big-endian checksum of the decoded text
        int checksum = 0;
        int i;
        for(i = 0; i < decodedBytes.length; ++i) {
            // Each step multiplies by 31, adds the unsigned byte and masks to 16 bits, so the
            // result can be compared with the two trailing bytes.
            checksum = checksum * 31 + (decodedBytes[i] & 255) & 65535;
        }

        if(checksum != ((data[strLen] & 255) << 8 | data[strLen + 1] & 255)) {
            return "";
        }

        try {
            return new String(decodedBytes, 0, strLen, "UTF-8");
        }
        catch(Exception e) {
            return "";
        }
    }

    /**
     * Inserts a dot before every group of three digits counted from the right, holding a leading
     * minus sign aside: "-1234567" becomes -1.234.567. The test uses each character's distance
     * from the last one, so for "1234" the dot goes in front of the digit at distance 3, giving
     * 1.234.
     */
    public static String formatThousands(String str) {
        String result = "";
        String prefix = "";
        if(str.equals("")) {
            return result;
        }

        // 45 is the character code of the minus sign.
        if(str.charAt(0) == 45) {
            prefix = "-";
            str = str.substring(1);
        }

        int i;
        for(i = str.length() - 1; i >= 0; --i) {
            if((str.length() - 1 - i) % 3 == 0 && str.length() - 1 - i > 0) {
                result = str.charAt(i) + "." + result;
            }
            else {
                result = str.charAt(i) + result;
            }
        }

        return prefix + result;
    }

    /**
     * Asks the platform to open the URL, then ends the MIDlet in the finally block whether or not
     * the request threw.
     */
    public static void openUrl(String url) {
        try {
            GameMidlet.instance.platformRequest(url);
        }
        catch(Exception e) {
        }
        finally {
            GameMidlet.instance.notifyDestroyed();
        }
    }

    /**
     * Replaces occurrences from left to right without overlap; replaceAll("aaa", "aa", "b") gives
     * "ba", because searching resumes after each match.
     */
    public static String replaceAll(String str, String find, String replace) {
        StringBuffer strBuffer = new StringBuffer();
        String input = str;
        int offset;
        for(offset = input.indexOf(find); offset != -1; offset = input.indexOf(find)) {
            strBuffer.append(input.substring(0, offset) + replace);
            input = input.substring(offset + find.length());
        }

        strBuffer.append(input);
        return strBuffer.toString();
    }

    /**
     * Returns 0 up to max minus 1; Random.nextInt throws for a max of zero or less.
     */
    public static int randomInt(int max) {
        return GameUtil.random.nextInt(max);
    }

    // similar to readSizedBytes(PacketStream packet)
    public static byte[] readSizedBytes(DataInputStream reader) {
        try {
            // DataInputStream.readInt reads four bytes big-endian; a negative length counts as a
            // failure and gives null.
            int length = reader.readInt();
            if(length < 0) {
                return null;
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[Math.min(length, 4096)];
            while(out.size() < length) {
                int want = Math.min(chunk.length, length - out.size());
                if(want < chunk.length) {
                    chunk = new byte[want];
                }

                int count = reader.read(chunk);
                if(count < 0) {
                    return null;
                }

                out.write(chunk, 0, count);
            }

            return out.toByteArray();
        }
        catch(Exception e) {
            return null;
        }
    }

    public static int randomJitter(int offset, int range) {
        // nextInt(14) yields 0 to 13, so the result runs from -7 to 6.
        return -7 + GameUtil.random.nextInt(14);
    }
}
