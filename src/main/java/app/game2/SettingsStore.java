/*
 * Holds four global settings and persists them as one RMS byte record under a key from
 * decodeString. save writes three booleans and an int with DataOutputStream, and load reads them
 * back in the same order. A missing or unreadable record sets firstRun to true.
 */
package app.game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

// 设置存储类，管理用户设置的保存和读取
public class SettingsStore {
	public static boolean firstRun = true; // 是否首次运行
	public static boolean soundEnabled = false; // 是否启用音效
	public static boolean vibrateEnabled = false; // 是否启用震动
	public static int saveVersion = 0; // 保存版本号
	private static String storeKey; // 存储键

	static {
		// storeKey must be set before load or save looks up the record.
		initStrings();
	}

	// 加载保存的设置
	public static void load() {
		byte[] buffer;
		if ((buffer = RMS.getBytes(storeKey)) == null) {
			firstRun = true;
			return;
		}
		try {
			DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(buffer));
			firstRun = dataIn.readBoolean(); // 读取是否首次运行
			soundEnabled = dataIn.readBoolean(); // 读取是否启用音效
			vibrateEnabled = dataIn.readBoolean(); // 读取是否启用震动
			// A record of only three bytes leaves saveVersion at its current value.
			if (dataIn.available() >= 4) // 如果有足够的数据
				saveVersion = dataIn.readInt(); // 读取保存版本号
			dataIn.close();
		} catch (Exception e) {
			// Fields read before the failure keep their new values; only firstRun is forced back
			// to true.
			firstRun = true;
			return;
		}
	}

	// 初始化字符串
	private static void initStrings() {
		storeKey = decodeString(new byte[] {});
	}

	// 字符串解码方法
	private static String decodeString(byte[] encoded) {
		int len = encoded.length - 2;
		byte[] decoded = new byte[len];
		byte[] key = new byte[] {};
		for (int i = 0; i < len; i++) {
			int k = key[(i * 7 + 3) & 0x0F] & 0xFF;
			int val = encoded[i] & 0xFF;
			val ^= (i * 13) & 0xFF;
			val ^= k;
			val -= key[i & 0x0F] & 0xFF;
			decoded[i] = (byte) (val & 0xFF);
		}
		int hash = 0;
		for (int i = 0; i < len; i++) {
			hash = (hash * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
		}
		int storedHash = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);

		if (hash != storedHash)
			return "";
		try {
			return new String(decoded, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	// 保存设置到RMS
	public static void save() {
		// Any exception is swallowed, so callers get no sign that a save failed.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(baos);
			dataOut.writeBoolean(firstRun); // 写入是否首次运行
			dataOut.writeBoolean(soundEnabled); // 写入是否启用音效
			dataOut.writeBoolean(vibrateEnabled); // 写入是否启用震动
			// writeBoolean uses one byte and writeInt four, so each record written here is 7
			// bytes, which satisfies the available() check in load.
			dataOut.writeInt(saveVersion); // 写入保存版本号
			dataOut.flush();
			RMS.putBytes(storeKey, baos.toByteArray());
		} catch (Exception e) {
		}
	}
}
