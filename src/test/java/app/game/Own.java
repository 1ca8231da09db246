package app.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.concurrent.Callable;

/** Test helper for the jobs on the player's own state: the bot loop, and waits on what the stand-in sent. */
final class Own {
    static int port;

    /** A second player on the stand-in through a plain socket: handshake, cipher, login, character, a move. */
    static final class Partner {
        final Socket socket;
        final DataOutputStream out;
        byte[] key;
        int pos;

        Partner(String name) throws IOException {
            socket = new Socket("127.0.0.1", port);
            out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out.write(new byte[] {-27, 0, 0});
            in.readByte();
            in.readUnsignedShort();
            key = new byte[in.readByte()];
            in.readFully(key);
            for (int i = 0; i < key.length - 1; i++) {
                key[i + 1] = (byte) (key[i + 1] ^ key[i]);
            }
            send(-29, -127, name, "");
            send(-28, -125, name, null);
            send(-28, -126, name, null);
        }

        void send(int type, int sub, String first, String second) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            data.writeByte(sub);
            data.writeUTF(first);
            if (second != null) {
                data.writeUTF(second);
            }
            raw(type, bytes.toByteArray());
        }

        /** One packet: [type][length][body], ciphered. */
        void raw(int type, byte[] body) throws IOException {
            byte[] packet = new byte[body.length + 3];
            packet[0] = (byte) type;
            packet[1] = (byte) (body.length >> 8);
            packet[2] = (byte) body.length;
            System.arraycopy(body, 0, packet, 3, body.length);
            for (int i = 0; i < packet.length; i++) {
                packet[i] ^= key[pos++ % key.length];
            }
            out.write(packet);
            out.flush();
        }

        /** Move 1 [short x][short y], sent on to every session. */
        void moveTo(int xy) throws IOException {
            raw(1, new byte[] {0, (byte) xy, 0, (byte) xy});
        }

        /** Trade request 44 [int id]. */
        void askTrade(int id) throws IOException {
            raw(44, new byte[] {(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id});
        }
    }

    /** Logs in a new character, waits for its bag, skills and stats, and turns the bot on with its loop. */
    static void enter(String hero) throws Exception {
        // Some title stages lack their layer art and throw in GameScreen.setStage (front, not this job).
        GameState.stageSeed = 0;
        final Object before = Player.getInstance().profile;
        port = Behind.startGame();
        Behind.enterWorld(hero);
        // The stats come last after the choice: wait for this character's.
        Behind.check(new Callable<Boolean>() {
            public Boolean call() {
                return Player.getInstance().profile != before;
            }
        });
    }

    /** Bot mode on, and the loop thread running (World.start starts it only once per program run). */
    static void loop() throws Exception {
        AutoPlayer.setMode(1);
        AutoPlayer.active = false;
        Field field = AutoPlayer.class.getDeclaredField("loopThread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(null);
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(AutoPlayer.instance);
            field.set(null, thread);
            thread.start();
        }
    }

    /** Sets a private static bot setting whose typed word is hidden. */
    static void set(String name, Object value) throws Exception {
        Field field = AutoPlayer.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Reads a private field of the object (or of the class, with a null object). */
    static Object get(Class<?> owner, Object object, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    static int count(short type) {
        int n = 0;
        Task[] bag = Player.getInstance().inventory;
        for (int i = 0; i < bag.length; i++) {
            n += bag[i] != null && bag[i].type.id == type ? 1 : 0;
        }
        return n;
    }

    /** Stops the loop, waits for its pass to end (a pass may wait seconds for an answer) and leaves. */
    static void leave() throws Exception {
        AutoPlayer.currentScreen = null;
        AutoPlayer.setMode(0);
        ServerLink.getInstance().disconnect();
        ((Thread) get(AutoPlayer.class, null, "loopThread")).join(10000);
        GameState.stageSeed = 0;
    }
}
