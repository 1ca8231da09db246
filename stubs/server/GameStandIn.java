/* Stand-in for the game server (not part of the product). It speaks the session framing exactly as
 * app.game ServerLink/ConnectTask/ReaderTask/QueueWorker/PacketStream write and read it:
 *   packet = [type byte][length: 2 bytes][data], after the -27 handshake every byte runs through the
 *   rolling XOR cipher (the length of type -31 excepted, as ServerLink writes it);
 *   handshake: the client sends an empty -27 in clear, this server answers -27 [byte n][n key bytes] in
 *   clear; both sides then use the key with k[i+1] ^= k[i] applied, each direction with its own position.
 * It answers only what lets the client's own code run: registration (118 [UTF name][UTF password]
 * [UTF email] -> 118 [bool ok][UTF message]; a name already registered is refused), login (-29/-127)
 * with the account's characters, or refused (-29/-127 [false][UTF message]) when the password differs
 * from the one the account was registered with,
 * character creation (-28/-125), character choice (-28/-126) with the character, its map (-28/-91) and
 * its bag (-30/-88), the map request (-28/-91), the bag request (-30/-88), moves (1), which go to every
 * session, and chat lines (92, -20 to every session, -22 to the named player), sent on as 92. No game logic beyond that.
 * Start: java -cp <classes> server.GameStandIn [port]   (loopback only, port 14444 by default) */
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GameStandIn {
    static final List<Session> sessions = new ArrayList<Session>();
    static final Map<String, List<String>> characters = new HashMap<String, List<String>>();
    static final Map<String, String> passwords = new HashMap<String, String>();
    static int nextId = 1;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 14444;
        ServerSocket listener = new ServerSocket(port, 16, InetAddress.getLoopbackAddress());
        System.out.println("game stand-in on " + listener.getLocalSocketAddress());
        while (true) {
            final Socket socket = listener.accept();
            new Thread(new Runnable() {
                public void run() {
                    Session s = new Session(socket);
                    synchronized (sessions) {
                        sessions.add(s);
                    }
                    try {
                        s.serve();
                    } catch (IOException e) {
                        System.out.println("session closed: " + e);
                    } finally {
                        synchronized (sessions) {
                            sessions.remove(s);
                        }
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }).start();
        }
    }

    static final class Session {
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;
        byte[] key;
        int readPos;
        int writePos;
        boolean encrypted;
        String account = "";
        String name;
        int id;
        short x = 100;
        short y = 100;
        short mapId = 0;

        Session(Socket socket) throws RuntimeException {
            this.socket = socket;
            try {
                this.in = new DataInputStream(socket.getInputStream());
                this.out = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        private byte in(byte b) {
            if (!encrypted) {
                return b;
            }
            byte r = (byte) (key[readPos++] ^ b);
            if (readPos >= key.length) {
                readPos %= key.length;
            }
            return r;
        }

        private byte out(byte b) {
            if (!encrypted) {
                return b;
            }
            byte r = (byte) (key[writePos++] ^ b);
            if (writePos >= key.length) {
                writePos %= key.length;
            }
            return r;
        }

        void serve() throws IOException {
            while (true) {
                byte type = in(in.readByte());
                int length;
                if (type == -31 && encrypted) {
                    length = in.readUnsignedShort();
                } else if (encrypted) {
                    length = (in(in.readByte()) & 255) << 8 | (in(in.readByte()) & 255);
                } else {
                    length = in.readUnsignedShort();
                }
                byte[] data = new byte[length];
                in.readFully(data);
                for (int i = 0; i < data.length; i++) {
                    data[i] = in(data[i]);
                }
                handle(type, new DataInputStream(new ByteArrayInputStream(data)));
            }
        }

        synchronized void send(byte type, byte[] data) throws IOException {
            out.writeByte(out(type));
            out.writeByte(out((byte) (data.length >> 8)));
            out.writeByte(out((byte) data.length));
            byte[] buf = new byte[data.length];
            for (int i = 0; i < data.length; i++) {
                buf[i] = out(data[i]);
            }
            out.write(buf);
            out.flush();
        }

        void handle(byte type, DataInputStream data) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream reply = new DataOutputStream(bytes);
            switch (type) {
                case -27: {
                    byte[] raw = new byte[8];
                    new java.util.Random().nextBytes(raw);
                    reply.writeByte(raw.length);
                    reply.write(raw);
                    send((byte) -27, bytes.toByteArray());
                    key = raw.clone();
                    for (int i = 0; i < key.length - 1; i++) {
                        key[i + 1] = (byte) (key[i + 1] ^ key[i]);
                    }
                    encrypted = true;
                    return;
                }
                case -29: {
                    byte sub = data.readByte();
                    if (sub == -127) {
                        account = data.readUTF();
                        String password = data.readUTF();
                        System.out.println("login " + account + " (" + password.length() + " chars of password)");
                        if (refuseLogin(password)) {
                            return;
                        }
                        sendCharacters();
                    }
                    return;
                }
                case -28: {
                    byte sub = data.readByte();
                    if (sub == -125) {
                        String newName = data.readUTF();
                        List<String> list = characterList();
                        if (newName.length() > 0 && list.size() < 3 && !list.contains(newName)) {
                            list.add(newName);
                        }
                        sendCharacters();
                    } else if (sub == -126) {
                        String chosen = data.readUTF();
                        if (characterList().contains(chosen)) {
                            synchronized (GameStandIn.class) {
                                id = nextId++;
                            }
                            name = chosen;
                            sendCharacter();
                            sendMap();
                            sendBag();
                        }
                    } else if (sub == -91) {
                        sendMap();
                    }
                    return;
                }
                case -30: {
                    byte sub = data.readByte();
                    if (sub == -88) {
                        sendBag();
                    }
                    return;
                }
                case 1: {
                    if (name == null) {
                        return;
                    }
                    x = data.readShort();
                    y = data.readShort();
                    reply.writeInt(id);
                    reply.writeUTF(name);
                    reply.writeShort(x);
                    reply.writeShort(y);
                    toAll((byte) 1, bytes.toByteArray());
                    return;
                }
                case 92:
                case -20:
                case -22: {
                    // chat: 92 [short code][UTF text], -20 [UTF text], -22 [UTF to][UTF text]
                    if (name == null) {
                        return;
                    }
                    String to = null;
                    if (type == 92) {
                        data.readShort();
                    } else if (type == -22) {
                        to = data.readUTF();
                    }
                    String text = data.readUTF();
                    reply.writeInt(id);
                    reply.writeUTF(name);
                    reply.writeUTF(text);
                    if (to == null) {
                        toAll((byte) 92, bytes.toByteArray());
                    } else {
                        toNamed(to, bytes.toByteArray());
                        send((byte) 92, bytes.toByteArray());
                    }
                    return;
                }
                case 118:
                    register(data.readUTF(), data.readUTF());
                    return;
                default:
                    System.out.println("request " + type + " (" + data.available() + " bytes) not answered");
            }
        }

        // 118: makes the account unless its name is taken.
        void register(String newAccount, String password) throws IOException {
            boolean made;
            synchronized (passwords) {
                made = !passwords.containsKey(newAccount);
                if (made) {
                    passwords.put(newAccount, password);
                }
            }
            System.out.println("register " + newAccount + (made ? "" : " refused: name taken"));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream reply = new DataOutputStream(bytes);
            reply.writeBoolean(made);
            reply.writeUTF(made ? "Account " + newAccount + " registered" : "Name " + newAccount + " is taken");
            send((byte) 118, bytes.toByteArray());
        }

        // -29/-127 [false][UTF message] when the account was registered with another password.
        boolean refuseLogin(String password) throws IOException {
            String registered;
            synchronized (passwords) {
                registered = passwords.get(account);
            }
            if (registered == null || registered.equals(password)) {
                return false;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream reply = new DataOutputStream(bytes);
            reply.writeByte(-127);
            reply.writeBoolean(false);
            reply.writeUTF("Wrong password for " + account);
            send((byte) -29, bytes.toByteArray());
            return true;
        }

        List<String> characterList() {
            synchronized (characters) {
                List<String> list = characters.get(account);
                if (list == null) {
                    list = new ArrayList<String>();
                    characters.put(account, list);
                }
                return list;
            }
        }

        // -29/-127: login granted, the account's characters (none until one is created).
        void sendCharacters() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream reply = new DataOutputStream(bytes);
            List<String> list = characterList();
            reply.writeByte(-127);
            reply.writeBoolean(true);
            reply.writeByte(list.size());
            for (String n : list) {
                reply.writeUTF(n);
                reply.writeInt(0);
                reply.writeUTF("");
                reply.writeShort(0);
                reply.writeShort(0);
                reply.writeShort(0);
                reply.writeShort(0);
                reply.writeByte(0);
            }
            send((byte) -29, bytes.toByteArray());
        }

        // -28/-126: the chosen character.
        void sendCharacter() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream reply = new DataOutputStream(bytes);
            reply.writeByte(-126);
            reply.writeInt(id);
            reply.writeUTF(name);
            reply.writeShort(1);
            reply.writeInt(100);
            reply.writeInt(100);
            reply.writeInt(50);
            reply.writeInt(50);
            reply.writeInt(0);
            reply.writeLong(0);
            send((byte) -28, bytes.toByteArray());
        }

        // -28/-91: the map the character stands on and its place there.
        void sendMap() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream reply = new DataOutputStream(bytes);
            reply.writeByte(-91);
            reply.writeShort(mapId);
            reply.writeUTF("");
            reply.writeShort(x);
            reply.writeShort(y);
            send((byte) -28, bytes.toByteArray());
        }

        // -30/-88: the bag (empty: the stand-in hands out no items).
        void sendBag() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream reply = new DataOutputStream(bytes);
            reply.writeByte(-88);
            reply.writeByte(0);
            send((byte) -30, bytes.toByteArray());
        }

        static void toNamed(String to, byte[] data) {
            List<Session> copy;
            synchronized (sessions) {
                copy = new ArrayList<Session>(sessions);
            }
            for (Session s : copy) {
                if (to.equals(s.name)) {
                    try {
                        s.send((byte) 92, data);
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        static void toAll(byte type, byte[] data) {
            List<Session> copy;
            synchronized (sessions) {
                copy = new ArrayList<Session>(sessions);
            }
            for (Session s : copy) {
                if (s.name != null) {
                    try {
                        s.send(type, data);
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }
}
