/*
 * Static helpers shared across the game: bounded random numbers, length-prefixed byte reads from
 * streams, string splitting and replacing, time and thousands formatting, a dialog launcher and a
 * URL opener. The static initialiser sets the dialog prefix through decodeString before the Random
 * is created. The stream readers report every failure by returning null instead of throwing.
 */
package app.game2;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class GameUtil {
	private static Random random;

	private static String prefix;

	static {  initPrefix();
		random = new Random();
	}

	public static void showDialog(String msg, short kind) {
		// The dialog key is the decoded prefix followed by the kind number, and the two MenuItem2
		// entries send commands 88827 and 88828 back to the MainCanvas instance.
		TaskLauncher.startTask(msg, prefix.concat(String.valueOf(kind)), new MenuItem2("", MainCanvas.getInstance(), 88827, null), new MenuItem2("", MainCanvas.getInstance(), 88828, null));
	}

	/**
	 * Returns a value from min to max with both ends included; for example (3, 5) gives 3 +
	 * nextInt(3), so 3, 4 or 5. If min >= max it returns min.
	 */
	public static int randomBetween(int min, int max) {
		if (min >= max) {
			return min;
		}
		return (min + random.nextInt(max - min + 1));
	}

	public static int randomInt(int max) {
		return random.nextInt(max);
	}

	/**
	 * Both arguments are ignored; nextInt(14) gives 0..13, so the result ranges from -7 to 6.
	 */
	public static int randomOffset(int a, int b) {
		return (-7 + random.nextInt(14));

	}

	/**
	 * Reads a 4-byte big-endian length and then that many bytes. A negative length, an early end
	 * of stream or any other exception yields null.
	 */
	public static byte[] readPrefixedBytes2(PacketStream is) {
		try {
			int length = is.getInputStream().readInt();

			return (readBytes(is.getInputStream(), length));
		} catch (Exception e) {
			return (null);
		}
	}

	public static byte[] readPrefixedBytes(PacketStream is) {
		try {
			int length = is.getInputStream().readInt();

			return (readBytes(is.getInputStream(), length));
		} catch (Exception e) {
			return (null);
		}
	}

	public static byte[] readPrefixedBytes(DataInputStream is) {
		try {
			int length = is.readInt();

			return (readBytes(is, length));
		} catch (Exception e) {
			return (null);
		}
	}

	/**
	 * Copies exactly length bytes in chunks of at most 4096, so a large length does not allocate
	 * one large read buffer up front. A length of 0 returns an empty array, a negative length
	 * throws IOException, and running out of data throws EOFException.
	 */
	private static byte[] readBytes(InputStream in, int length) throws IOException {
		if (length < 0) {
			throw new IOException();
		}

		byte[] buffer = new byte[Math.min(length, 4096)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
		int remaining = length;

		while (remaining > 0) {
			int count = in.read(buffer, 0, Math.min(remaining, buffer.length));

			if (count < 0) {
				throw new EOFException();
			}

			out.write(buffer, 0, count);
			remaining -= count;
		}

		return (out.toByteArray());
	}

	private static void initPrefix() {
		prefix = decodeString(new byte[] {

		});
	}

	public static String[] split(String str, String separator) {
		SyncVector vector = new SyncVector();
		int index;

		// Each pass takes the text before the next separator and drops it together with the
		// separator. For example, "a,b," split on "," gives "a", "b" and "".
		for (index = str.indexOf(separator); index >= 0; index = str.indexOf(separator)) {
			vector.addElement(str.substring(0, index));
			str = str.substring(index + separator.length());
		}

		// The remainder after the last separator is always added, so the result holds at least one
		// element, and text with no separator comes back as a single element.
		vector.addElement(str);

		String[] result = new String[vector.size()];

		if (vector.size() > 0) {
			for (int i = 0; i < vector.size(); ++i) {
				result[i] = (String) vector.elementAt(i);
			}
		}

		return result;
	}

	public static String replaceAll(String source, String from, String to) {
		StringBuffer buffer = new StringBuffer();
		int index;

		// Replaces every occurrence from left to right without rescanning inserted text; for
		// example, "aXbX" with X replaced by Y gives "aYbY".
		while ((index = source.indexOf(from)) != -1) {
			buffer.append(source.substring(0, index) + to);
			source = source.substring(index + from.length());
		}

		buffer.append(source);

		return (buffer.toString());
	}

	/**
	 * Under an hour, the result is zero-padded minutes and seconds, so 125 gives "02:05". With
	 * hours, it is hours followed by minutes and an apostrophe, so 3725 gives "12'". With days, it
	 * is days followed directly by hours.
	 */
	public static final String formatTime(int seconds) {
		int minutes = 0, hours = 0, days = 0;
		String result = "";

		if (seconds >= 60) {
			minutes = seconds / 60;
			seconds = seconds % 60;
		}

		if (minutes >= 60) {
			hours = minutes / 60;
			minutes = minutes % 60;
		}

		if (hours >= 24) {
			days = hours / 24;
			hours = hours % 24;
		}

		if (days > 0) {
			result += days;
			result += "";
			result += hours + "";
		} else if (hours > 0) {
			result += hours;
			result += "";
			result += minutes + "'";
		} else {
			if (minutes > 9) {
				result += minutes;
			} else {
				result += "0" + minutes;
			}

			result += ":";

			if (seconds > 9) {
				result += seconds;
			} else {
				result += "0" + seconds;
			}
		}

		return (result);
	}

	// The last two bytes of the input hold a checksum of the decoded text.
	private static String decodeString(byte[] encoded) {
		final int length = encoded.length - 2;
		final byte[] decoded = new byte[length];
		final byte[] codes = new byte[] {};
		int checksum = 0;

		for (int i = 0; i < length; ++i) {
			decoded[i] = (byte) ((((encoded[i] & 0xff) ^ (i * 13 & 0xff) ^ (codes[(i * 7 + 3) & 0xf] & 0xff)) - (codes[i & 0xf] & 0xff)) & 0xff);
		}

		for (int i = 0; i < length; ++i) {
			// The checksum is a 16-bit rolling hash (times 31 plus each decoded byte), compared
			// with the trailing two bytes read big-endian.
			checksum = (checksum * 31 + (decoded[i] & 0xff)) & 0xffff;
		}

		if (checksum != (((encoded[length] & 0xff) << 8) | (encoded[length + 1] & 0xff))) {
			return ("");
		}

		try {
			return (new String(decoded, 0, length, "UTF-8"));
		} catch (Exception e) {
		}

		return ("");
	}

	/**
	 * Inserts a dot before every group of three digits, counting from the right, and keeps a
	 * leading minus; for example, "-1234567" gives "-1.234.567". Empty input returns empty.
	 */
	public static String formatThousands(String numStr) {
		int i;
		String result = "";
		String dash = "";

		if (numStr.equals("")) {
			return result;
		}
		if (numStr.charAt(0) == '-') {
			dash = "-";
			numStr = numStr.substring(1);
		}
		for (i = numStr.length() - 1; i >= 0; i--) {
			if (((numStr.length() - 1 - i) % 3 == 0)
					&& (numStr.length() - 1 - i > 0)) {
				result = numStr.charAt(i) + "." + result;
			} else {
				result = numStr.charAt(i) + result;
			}
		}
		return dash + result;
	}

	/**
	 * Asks the platform to open the URL, then always ends the MIDlet in the finally block, whether
	 * or not the request succeeded.
	 */
	public static void openUrl(String url) {
		try {
			GameMidlet.instance.platformRequest(url);
		} catch (Exception e) {
		} finally {
			GameMidlet.instance.notifyDestroyed();
		}
	}
}
