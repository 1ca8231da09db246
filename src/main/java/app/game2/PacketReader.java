/*
 * Runs the receive loop of a ServerConnection. It reads framed packets from the connection input
 * and, once encrypting is set, passes header and body bytes through encryptByteOf. Type -27
 * packets install the cipher key locally, and every other packet goes to the connection's handler.
 * When the loop ends, the elapsed time since lastActivity decides between
 * GameManager.checkAndResume and handler.onDisconnect, followed by resetState.
 */
package app.game2;

import java.io.IOException;

final class PacketReader implements Runnable {
	private ServerConnection connection;

    PacketReader(ServerConnection c) {
        connection = c;
    }

    @Override
    public final void run() {
        try {
            while (connection.isConnected()) {
            	byte type = connection.input.readByte();
            	int length;
                byte type_temp;
                if (connection.encrypting) {
                    type = ServerConnection.encryptByteOf(connection, type);
                }
            	// A first byte of -32 marks an extended header: the real type byte follows, then a
            	// 4-byte length.
            	if (type == -32) {
                    type_temp = connection.input.readByte();
                    if (connection.encrypting) {
                        type_temp = ServerConnection.encryptByteOf(connection,type_temp);
                    }
                    byte lb3 = ServerConnection.encryptByteOf(connection,connection.input.readByte());
                    byte lb2 = ServerConnection.encryptByteOf(connection,connection.input.readByte());
                    byte lb1 = ServerConnection.encryptByteOf(connection,connection.input.readByte());
                    byte lb0 = ServerConnection.encryptByteOf(connection,connection.input.readByte());
                    // Big-endian assembly: bytes 00 00 01 2C give length 300.
                    length = (lb3 & 0xff) << 24 | (lb2 & 0xff) << 16 | (lb1 & 0xff) << 8 | (lb0 & 0xff);
                    type = type_temp;
            	} else if (connection.encrypting) {
            		type_temp = connection.input.readByte();
                    byte lb0 = connection.input.readByte();
                    type_temp = ServerConnection.encryptByteOf(connection,type_temp);
                    lb0 = ServerConnection.encryptByteOf(connection,(byte)lb0);
                    // Encrypted short header: the high length byte comes first, so 0x01, 0x00 give
                    // 256.
                    int iVal = (type_temp & 0xff) << 8 | ((int)lb0 & 0xff);
                    length = iVal;
            	} else {
            		// Unencrypted short header: 0..65535.
            		length = connection.input.readUnsignedShort();
            	}
                // Only the 4-byte form can go negative (top bit set); throwing ends the loop.
                if (length < 0) {
                    throw new IOException();
                }
                // The first allocation is capped at 4096 bytes, so a large declared length is not
                // allocated before data arrives.
                byte[] data = new byte[Math.min(length, 4096)];
                int bytesRead = 0;
                int result = 0;
                while(result != -1 && bytesRead < length) {
                    if (bytesRead == data.length) {
                        data = growBuffer(data, length);
                    }
                	// A read may return fewer bytes than asked; -1 ends the loop, and the check
                	// below turns a short body into an error.
                	result = connection.input.read(data, bytesRead, data.length - bytesRead);
                	if (result > 0) {
                		bytesRead += result;
                        connection.sentCount += (bytesRead + 5);
                        int bytesTotal = ServerConnection.getInstance().sentCount+ServerConnection.getInstance().bytesWritten;
                        // Formats the running total as kilobytes plus tenths: 2150 gives
                        // 2150/1024=2 and (2150%1024)/102=1, so "2.1".
                        connection.host = (bytesTotal / 1024)+"."+(bytesTotal%1024/102)+"";
                	}
                }
                if (bytesRead < length) {
                    throw new IOException();
                }
                // The body is decoded after the header bytes have been read and decoded.
                if(connection.encrypting){
                    for(int i = 0; i < data.length; i++) {
                        data[i] = ServerConnection.encryptByteOf(connection, data[i]);
                    }
                }
                

                Packet packet = new Packet(type, data);
                try {
                    if (packet.type == -27) {
                        loadCipherKey(packet);
                    } else {
                        connection.handler.handlePacket(packet);
                    }
                } catch(Exception e) {}
    		}
    	} catch(Exception e) {}

        GameManager.log(closeLogPrefix+connection.connected+closeLogSuffix+(System.currentTimeMillis()-connection.lastActivity)+"");
        if (connection.connected) {
            if (connection.handler != null) {
                // More than 500 ms since lastActivity goes to checkAndResume; a shorter gap calls
                // handler.onDisconnect directly.
                if (System.currentTimeMillis() - connection.lastActivity > 500L) {
                    GameManager.log(timeoutMsg);
                    PacketHandler h = connection.handler;
            		app.game2.GameManager.checkAndResume();
                } else {
                    GameManager.log(resumeMsg);
                    connection.handler.onDisconnect();
                }
            }
            if (connection.socket != null) {
                ServerConnection.resetState(connection);
            }
        } else {
            GameManager.log(notConnectedMsg);
        }
    }

    /**
     * Doubles the buffer unless that would pass half the target, then jumps to the full length.
     * With length 10000: 4096 becomes 8192 (4096 <= 5000), then 10000 (8192 > 5000).
     */
    private static byte[] growBuffer(byte[] buf, int length) {
        int size = buf.length > length / 2 ? length : buf.length * 2;
        byte[] grown = new byte[size];
        System.arraycopy(buf, 0, grown, 0, buf.length);
        return grown;
    }

    private static String decodeString(byte[] data) {
        // Same format as the other readers: the last two bytes are a big-endian 31-multiplier
        // checksum of the decoded bytes, and a mismatch yields "".
        int n = data.length - 2;
        byte[] out = new byte[n];
        byte[] key = new byte[0];
        for (int i = 0; i < n; ++i) {
                out[i] = (byte)(((data[i] & 255) ^ (i * 13 & 255) ^ (key[i * 7 + 3 & 15] & 255)) - (key[i & 15] & 255));
        }

        int hash = 0;
        for (int i = 0; i < n; ++i) {
            hash = (hash * 31 + (out[i] & 255)) & 65535;
        }

        int expected = ((data[n] & 255) << 8) | (data[n + 1] & 255);
        if (hash != expected) {
            return "";
        }

        try {
            return new String(out, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static String closeLogPrefix;
    private static String closeLogSuffix;
    private static String notConnectedMsg;
    private static String keyLoadedMsg;
    private static String cipherKeyLog;
    private static String timeoutMsg;
    private static String resumeMsg;

    private static void initStrings() {
        closeLogPrefix = decodeString(new byte[]{});
        closeLogSuffix = decodeString(new byte[]{});

        timeoutMsg = decodeString(new byte[]{});
        resumeMsg = decodeString(new byte[]{});
        notConnectedMsg = decodeString(new byte[]{16, 78, -85, -77, 97, 67, -97, 12, -102, -44, -91, -19, -24, 21, -35, 66, -30, -71, 70, 14, 113, 125, 60, 0, 46, -110, 117, -77, 61, -92, -82, 27, -93, -79, 18, 49, -94, -42, 0, -109, 30, -51, -71, -64, 84, 67, 126, -3, 113, 103, 34, 102, 119, 51});
        cipherKeyLog = decodeString(new byte[]{16, 78, -85, -77, 97, 67, -97, 12, -102, -44, -91, 125, -55, 100, -104, 69, -37, -72, 67, 66, 59, 48, 39, 0, 45, -100, -34, -1, 57, -37, -82, 20, -74, -79, -20, 55, -22, -42, 3, -113, 19, -91, -62, -39, 1, -110, 117});
        keyLoadedMsg = decodeString(new byte[]{});
    }

    /**
     * Reads a count byte and that many key bytes, then chains them. Each byte is XORed with the
     * already-updated byte before it, so [1,2,4] becomes [1,3,7]. Setting encrypting makes the
     * loop decode every later frame.
     */
    private void loadCipherKey(Packet packet) {
        try {
            int i = packet.getInputStream().readByte();
            GameManager.log(cipherKeyLog.concat(String.valueOf(i)));
            connection.key = new byte[i];
            for(int idx = 0; idx < i; idx++) {
                connection.key[idx] = packet.getInputStream().readByte();
            }
            for(int idx = 0; idx < connection.key.length - 1; idx++) {
                connection.key[idx + 1] ^= connection.key[idx];
            }
            connection.encrypting = true;
            GameManager.log(keyLoadedMsg);
        } catch (IOException e) {}
    }

    static {
        // Decodes the log texts at class load, before any run can log.
        initStrings();
    }
}
