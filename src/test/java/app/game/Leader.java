package app.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/** Test helper: a second player on the game stand-in, over a raw session, who enters the world and chats. */
final class Leader {
    private final Socket socket;
    private final DataOutputStream out;
    private byte[] key;
    private int pos;

    /** Connects to the stand-in on the port and enters the world as a new character of that name. */
    Leader(int port, String name) throws IOException {
        socket = new Socket("127.0.0.1", port);
        out = new DataOutputStream(socket.getOutputStream());
        out.write(new byte[] {-27, 0, 0});
        DataInputStream in = new DataInputStream(socket.getInputStream());
        in.readByte();
        in.readUnsignedShort();
        key = new byte[in.readByte()];
        in.readFully(key);
        for (int i = 0; i < key.length - 1; i++) {
            key[i + 1] = (byte) (key[i + 1] ^ key[i]);
        }
        // the stand-in's answers are left unread: the socket's buffer holds them
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeByte(-127);
        data.writeUTF(name);
        data.writeUTF("");
        send(-29, bytes);
        for (int sub : new int[] {-125, -126}) {
            data.writeByte(sub);
            data.writeUTF(name);
            send(-28, bytes);
        }
    }

    /** Says the line to everyone (92). */
    void say(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeShort(0);
        data.writeUTF(text);
        send(92, bytes);
    }

    void close() throws IOException {
        socket.close();
    }

    private void send(int type, ByteArrayOutputStream bytes) throws IOException {
        byte[] data = bytes.toByteArray();
        bytes.reset();
        byte[] packet = new byte[data.length + 3];
        packet[0] = (byte) type;
        packet[1] = (byte) (data.length >> 8);
        packet[2] = (byte) data.length;
        System.arraycopy(data, 0, packet, 3, data.length);
        for (int i = 0; i < packet.length; i++) {
            packet[i] ^= key[pos];
            pos = (pos + 1) % key.length;
        }
        out.write(packet);
        out.flush();
    }
}
