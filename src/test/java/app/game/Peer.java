package app.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.Vector;

/** Test helper: a second player on the game stand-in, a raw client speaking the session framing. */
final class Peer {
    /**
     * The reader thread writes these lines and the test thread reads them, so they are kept in a
     * synchronized Vector.
     */
    final List<String> heard = new Vector<String>();
    /** Trade offers (45) this player still cancels (56) when he is shown one. */
    volatile int refusals;
    /** The bag slot this player offers back when he is shown an offer he does not cancel; -1: none. */
    volatile int offerSlot = -1;
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private byte[] key;
    private int readPos;
    private int writePos;

    /** Logs in on the stand-in at the port, creates and chooses the character, and steps onto the map. */
    Peer(int port, String name) throws Exception {
        socket = new Socket("127.0.0.1", port);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
        // The opening request goes out plain, type -27 with a zero length, because no key exists
        // yet and raw needs one.
        out.write(new byte[] {-27, 0, 0});
        // The reply is read plain too. Its type byte and two-byte length are skipped, then come a
        // one-byte key length and the key.
        in.readByte();
        in.readUnsignedShort();
        key = new byte[in.readByte()];
        in.readFully(key);
        // Each key byte is chained with the one before it, so bytes 1, 2, 4 become 1, 3, 7.
        // Reading and writing both use the chained key.
        for (int i = 0; i < key.length - 1; i++) {
            key[i + 1] = (byte) (key[i + 1] ^ key[i]);
        }
        // The reader starts only after the key is set, since every byte it reads is deciphered
        // with it.
        Thread reader = new Thread(new Runnable() {
            public void run() {
                read();
            }
        });
        // As a daemon, the reader does not keep the JVM running.
        reader.setDaemon(true);
        reader.start();
        send(-29, -127, name, "");
        // the creation request as the create screen sends it: the tab, then the option kept as the class (1)
        ByteArrayOutputStream create = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(create);
        data.writeByte(-125);
        data.writeUTF(name);
        data.write(new byte[] {0, 1});
        raw(-28, create.toByteArray());
        send(-28, -126, name);
        Thread.sleep(200);
        moveTo(100);
    }

    /** A chat request: the type, an optional sub-code byte, then the strings. */
    void send(int type, int sub, String... strings) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeByte(sub);
        for (String s : strings) {
            data.writeUTF(s);
        }
        raw(type, bytes.toByteArray());
    }

    /** Says the line to everyone (92). */
    void say(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeShort(0);
        data.writeUTF(text);
        raw(92, bytes.toByteArray());
    }

    /** Move 1 [short x][short y], sent on to every session. */
    void moveTo(int xy) throws IOException {
        // Only the low byte of xy is sent, under a zero high byte. Both coordinates come out as xy
        // for 0 to 255, and larger values wrap, so 300 arrives as 44.
        raw(1, new byte[] {0, (byte) xy, 0, (byte) xy});
    }

    /** Trade request 44 [int id]. */
    void askTrade(int id) throws IOException {
        // The id is written big-endian, the order DataInputStream.readInt reads.
        raw(44, new byte[] {(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id});
    }

    /** Party invite -28/-105 [int id]. */
    void invite(int id) throws IOException {
        raw(-28, new byte[] {-105, (byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id});
    }

    void whisper(String to, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeUTF(to);
        data.writeUTF(text);
        raw(-22, bytes.toByteArray());
    }

    void close() throws IOException {
        socket.close();
    }

    /** One packet: [type][length][body], ciphered. */
    synchronized void raw(int type, byte[] data) throws IOException {
        byte[] packet = new byte[data.length + 3];
        packet[0] = (byte) type;
        // The length takes two bytes, big-endian, so a body over 65535 bytes would go out with a
        // wrapped length.
        packet[1] = (byte) (data.length >> 8);
        packet[2] = (byte) data.length;
        System.arraycopy(data, 0, packet, 3, data.length);
        // The header is ciphered along with the body. writePos runs on from packet to packet,
        // apart from readPos.
        for (int i = 0; i < packet.length; i++) {
            packet[i] ^= key[writePos];
            writePos = (writePos + 1) % key.length;
        }
        out.write(packet);
        out.flush();
    }

    private byte next() throws IOException {
        byte b = (byte) (in.readByte() ^ key[readPos]);
        readPos = (readPos + 1) % key.length;
        return b;
    }

    // Keeps the chat lines heard (92) as "name: text"; answers a trade offer shown to him (45).
    private void read() {
        // Closing the socket makes the blocking read throw, which ends the loop quietly.
        try {
            while (true) {
                byte type = next();
                // Java evaluates operands left to right, so the first next() here reads the high
                // length byte.
                byte[] data = new byte[(next() & 255) << 8 | next() & 255];
                for (int i = 0; i < data.length; i++) {
                    data[i] = next();
                }
                if (type == 92) {
                    DataInputStream line = new DataInputStream(new java.io.ByteArrayInputStream(data));
                    // The leading int of a chat line is skipped, and the two strings follow it.
                    line.readInt();
                    heard.add(line.readUTF() + ": " + line.readUTF());
                } else if (type == 45 && refusals > 0) {
                    refusals--;
                    raw(56, new byte[0]);
                } else if (type == 45 && offerSlot >= 0) {
                    raw(45, new byte[] {0, 0, 0, 0, 1, (byte) offerSlot});
                }
            }
        } catch (IOException closed) {
        }
    }
}
