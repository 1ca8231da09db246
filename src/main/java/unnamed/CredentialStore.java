/*
 * Persists a credential string and a session id as one record: saveCredentials writes both with
 * writeUTF, XORs the bytes with the device identifier and stores them under storeKey, and
 * loadCredentials reverses those steps. xorCipher is its own inverse, so the same call both
 * encodes and decodes. On a valid pair, loadCredentials also publishes the session id to
 * SessionClient.sessionId before returning the credential. The static initializer fills storeKey
 * and xorKeySource through decodeString before any method can run.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Encodes and obfuscates persisted credentials for the client.
 */
public final class CredentialStore 
{
	/**
	 * Charset name that xorCipher uses to turn the device id into key bytes.
	 */
	private static String xorKeySource;
	
	private static String storeKey;

	/** Loads the encoded credential pair from RMS, if present. */
	public static String loadCredentials()
	{
		try
		{
			// A null or zero-length record both mean nothing is stored, and clearCredentials
			// writes exactly such an empty record.
			byte[] data = RMS.readRecord(storeKey);
			if (data == null)
			{
				return null;
			}
			if (data.length == 0)
			{
				return null;
			}
			
			byte[] decoded = xorCipher(data);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(decoded));
			String credential = in.readUTF();
			// A record holding fewer than two UTF strings throws here, and the catch turns that
			// into null.
			String sessionId = in.readUTF();
			if (credential == null || credential.isEmpty())
			{
				return null;
			}
			// The session id must contain a colon, so "abc" is rejected because indexOf returns
			// -1.
			if (sessionId == null || sessionId.indexOf(':') < 0)
			{
				return null;
			}
			// This side effect happens only after both checks pass.
			SessionClient.sessionId = sessionId;
			return credential;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** Stores the credential pair in RMS in an obfuscated form. */
	public static void saveCredentials(String credential, String sessionId)
	{
		try
		{
			// Nulls become empty strings because writeUTF throws on null, and the save would
			// otherwise be dropped silently.
			if (credential == null)
			{
				credential = "";
			}
			if (sessionId == null)
			{
				sessionId = "";
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			out.writeUTF(credential);
			out.writeUTF(sessionId);
			out.flush();
			byte[] data = bos.toByteArray();
			byte[] encoded = xorCipher(data);
			RMS.writeRecord(storeKey, encoded);
		}
		catch (Exception e)
		{
		}
	}

	private static byte[] xorCipher(byte[] data)
	{
		try
		{
			String androidId = DeviceIdentifier.getDeviceId();
			byte[] key = androidId.getBytes(xorKeySource);
			// With no key bytes the data passes through unchanged, as it does on any exception.
			if (key.length == 0)
			{
				return data;
			}
			byte[] result = new byte[data.length];
			// The key repeats cyclically: with a 4-byte key, data byte 5 uses key[1] because 5 % 4
			// = 1.
			for (int i = 0; i < data.length; i++)
			{
				result[i] = (byte)(data[i] ^ key[i % key.length]);
			}
			return result;
		}
		catch (Exception e)
		{
			return data;
		}
	}

	/** Wipes the stored credential data. */
	public static void clearCredentials()
	{
		try
		{
			byte[] empty = new byte[0];
			RMS.writeRecord(storeKey, empty);
		}
		catch (Exception e)
		{
		}
	}

	static
	{
		initStrings();
	}

	private static void initStrings()
	{
		storeKey = decodeString(new byte[]{});
		xorKeySource = decodeString(new byte[]{});
	}

	/**
	 * Each byte is XORed with i*13 and key[(i*7+3)&0xF], then key[i&0xF] is subtracted mod 256.
	 * The last two input bytes are a big-endian checksum (sum*31 + byte, mod 65536) over the
	 * decoded bytes. A mismatch or a UTF-8 failure returns an empty string.
	 */
	private static String decodeString(byte[] data)
	{
		byte[] key = new byte[]{};
		int len = data.length - 2;
		byte[] dec = new byte[len];
		for (int i = 0; i < len; i++)
		{
			int b = data[i] & 0xFF;
			int j = (i * 13) & 0xFF;
			int km = (key[(i * 7 + 3) & 0xF] & 0xFF);
			int s = i & 0xF;
			int decoded = b ^ j ^ km;
			decoded = (decoded - (key[s] & 0xFF)) & 0xFF;
			dec[i] = (byte)decoded;
		}
		int sum = 0;
		for (int i = 0; i < len; i++)
		{
			sum = (sum * 31 + (dec[i] & 0xFF)) & 0xFFFF;
		}
		int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
		if (sum != expected)
		{
			return "";
		}
		try
		{
			return new String(dec, 0, len, "UTF-8");
		}
		catch (Exception e)
		{
			return "";
		}
	}
}
