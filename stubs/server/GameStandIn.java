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
 * character creation (-28/-125 [UTF name][byte tab][byte option]; the option is kept as the class), character
 * choice (-28/-126) with the character, its map (-28/-91) and
 * its bag (-30/-88), the map request (-28/-91), the bag request (-30/-88), moves (1), which go to every
 * session, and chat lines (92 [short code][UTF text], -20 to every session, -22 to the named player), sent on
 * as 92 [int id][UTF name][UTF text][bool whisper]; but GuardTask's 92 [2][UTF name] naming a player on the
 * speaker's map, or one gone on to map 110 or 111, takes the speaker to map 110, and there 92 [3][UTF amount]
 * to map 111. On entering the world a session gets the filter words (-40 [byte n] n x UTF). It answers the
 * gold prompt's request (-30/-63 [int amount]: [int gold left]; more than the hero has is refused), the code
 * prompt's (-30/-60 [int code]: [UTF text], "not known": it holds no codes), the count prompt's (-30/-61
 * [int count]: [UTF text], taken when the bag has room for that many, else refused)
 * and mark/unmark (-28/-102, -103 [int id]: [UTF name]). The character's own requests (-30) before a
 * character is chosen are not answered.
 * Operator lines: a chat line "/prompt K text" sends the speaker -41 [byte K][UTF text], "/error C text" sends
 * -42 [UTF text][short C], "/text K text" sends 121 [byte K][UTF text] (K 0 or 1), "/state S" sends the
 * battle state -54 [byte S] (6: finished), "/quest P S [C K]" sets the quest's phase P and StepHandler's
 * step S (and its step and class choices C and K) and opens a quest of two talks (-56; a step's own work is
 * not counted); none is passed on.
 * Each character keeps a small bag of 18 slots (a new one gets a potion, a unit in slot 1, a few items, item 3
 * and item 219), equipment, storage, skills, stat points, gold and a refill (the panel's entry). The item
 * requests change that state and are answered with the same messages as
 * at the character choice (item types in the tables -57, merge tiers -62 [3][short 5, 7, 9], bag -30/-88,
 * equipment -61, store -30/-103, skills -30/-108, stats -30/-109 with the class, the character -28/-126):
 *   equip/use 11 [slot] (items 3, 219 and 266 each add one of another item, see MAKES), use 12 [slot][n],
 *   buy 13 [9][0](short n) the potion (refused when gold or a slot is short), take off 15 [slot] (then
 *   15 [bag slot]), take from storage 16 [slot], sell 17 [slot], merge 20 [slots] (four of one tier 0..2
 *   become one of the next; 20 [ok] first), item info 42 [container][slot] (bonus 85 = the item's level),
 *   upgrade a bag item 111 [slot][materials], upgrade 21 [flag][target][materials] (then 21 [ok][slot]),
 *   store -30/-103 [kind], skill up -30/-108 [short category][byte levels], stat up -30/-109 [byte stat]
 *   [short points], panel -28/-88 [3 bytes] (the character's entries: the refill, kill 3 monsters of kind 1
 *   on map 30 {progress, goal, kind, map}; sent again when a kill moves its progress; the npc panel 2 also
 *   gets a dialog line 121 [1]), the day's step 107 (a status line 121 [0]).
 *   A request it cannot honour (a full bag, a slot that is not there, short gold) leaves the state as it was.
 *   Trade: 44 [int id] opens the window (44 [id][true] back, 44 [own id][false] to the other), 45 [int]
 *   [byte n][slots] is shown to the other as 45 (the items stay in the bag), 46 moves each side's offer to the
 *   other's bag (46 [true] and both bags), 56 cancels (46 [false]); an offered item that finds no free slot
 *   stays with its owner. A session that ends ends its trade as 56 does, if its partner still trades with it:
 *   the partner gets 46 [false].
 * The world (the formats as app.game.Device's header lists them). Each character has a world of its own:
 *   after the character: -57 tables [byte n] n x long exp, [byte n] n x short key slot (13: skill types 0 to
 *     12, the skills' types 1 and 12 among them), [short n] n x item
 *     type {short id, byte category, byte group, UTF name, byte tier, short price, short size, bool summon},
 *     [byte n] n x monster kind {short type, UTF name}; -56 quest [byte map]
 *     [byte npc][byte phase][byte index][byte step][byte steps][byte questStep][byte stepChoice]
 *     [byte classChoice] (npc 5 on map 0; the talk to it closes the quest's step; after the last the phase
 *     moves on and the next quest opens, of one step, until phase 9: none); -54 battle state [byte state];
 *   -28/-91 map [short map][UTF name][short x][short y][short zone], then on that map: -50 objects [byte n]
 *     n x {short index, short type, short x, short y, int hp, int maxHp, byte status, byte priority, int
 *     value} (three monsters; priority 3 on map 30), -51 ground items [byte n] n x {short id, short type, short
 *     x, short y} (two of type 218; on map 42 also two of type 347; kept per map and zone),
 *     -52 npcs [byte n] n x {short template, byte type, short x, short y, UTF name, byte m, m x UTF menu label}
 *     (zone keeper 13 of type 13, quest npc 5 of type 31, npc 20 on map 1, npc 0 on maps 72 and 110, no menus),
 *     and 1 [int id][UTF name][short x][short y][int hp][byte state][byte side] for each player there,
 *     who is told of this one too;
 *   the map change -28/-108 [short map] and the zone change 28 [byte zone][byte slot]: the map again (each
 *     map has the zones 0..29); the zone list 36: 36 [byte n] n x int cost (each zone's players);
 *   a hit 60 [byte index]...: -50 (10 damage a hit);
 *   a pick up -14 [short id] (onto the bag's pile of that type, else a free slot; a 347 lies there again at
 *     once): the bag -30/-88 and -51; a talk 47 [byte npc][byte choice] to an npc of the speaker's map (no
 *     other answers): 47 [byte npc][bool open][UTF text]; the quest npc also closes the quest's step (-56)
 *     and its dialog (47);
 *     npc 20 gives item 266 to a hero who holds none (the bag);
 *   a party invite -28/-105 [int id]: sent on to that player as -28/-105 [short code][UTF inviter];
 *     its acceptance 34 [short code]: -53 party [byte n] n x {int id, UTF name}, leader first, to both.
 * No game logic beyond that.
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
    // player ids start above the npc templates (5, 13): the client's World.findPlayer also finds npcs by template
    static int nextId = 100;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 14444;
        ServerSocket listener = new ServerSocket(port, 16, InetAddress.getLoopbackAddress());
        // A new stand-in starts with no accounts, also when an earlier one ran in the same process.
        synchronized (characters) {
            characters.clear();
        }
        heroes.clear();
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
                            // a session that ends ends its trade, as the partner's cancel (56) does, unless the
                            // partner has since opened a trade with another: the offers stay with their owners
                            // and the partner gets 46 [false]; only the write to this closed session fails
                            Session partner = s.partner;
                            if (partner != null && partner.partner == s) {
                                partner.hero.request(partner, (byte) 56, null);
                            }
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
        short mapId = 1;
        Hero hero;
        Session partner;
        short zone = 0;
        // the last panel asked for: [type][tab][arg]
        final byte[] panel = new byte[3];
        int invitedBy = -1;
        // this character's own world: objects {index, type, x, y, hp} per map, ground items {id, type, x, y} per
        // map and zone (the key map * ZONES + zone)
        final Map<Integer, List<int[]>> objects = new HashMap<Integer, List<int[]>>();
        final Map<Integer, List<int[]>> groundItems = new HashMap<Integer, List<int[]>>();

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
                        data.readByte();
                        int kind = data.readByte();
                        List<String> list = characterList();
                        if (newName.length() > 0 && list.size() < 3 && !list.contains(newName)) {
                            list.add(newName);
                            hero(newName).kind = kind;
                        }
                        sendCharacters();
                    } else if (sub == -126) {
                        String chosen = data.readUTF();
                        if (characterList().contains(chosen)) {
                            synchronized (GameStandIn.class) {
                                id = nextId++;
                            }
                            name = chosen;
                            hero = hero(chosen);
                            sendCharacter();
                            sendStart();
                            sendMap();
                            sendBag();
                            sendOwn();
                            // -40: the filter words, one: "spamword"
                            send((byte) -40, new byte[] {1, 0, 8, 's', 'p', 'a', 'm', 'w', 'o', 'r', 'd'});
                        }
                    } else if (sub == -91) {
                        sendMap();
                    } else if (sub == -88 && hero != null) {
                        data.readFully(panel);
                        sendPanel();
                        if (panel[0] == 2) {
                            sendText(1);
                        }
                    } else if (sub == -108) {
                        enter(data.readShort(), 0);
                    } else if (sub == -105) {
                        invite(data.readInt());
                    } else if (sub == -102 || sub == -103) {
                        int target = data.readInt();
                        reply.writeByte(sub);
                        Session named = byId(target);
                        reply.writeUTF(named == null ? "" : named.name);
                        send((byte) -28, bytes.toByteArray());
                    }
                    return;
                }
                case -30: {
                    byte sub = data.readByte();
                    if (hero == null) {
                        // the character's own state: nothing to answer before a character is chosen
                        return;
                    }
                    if (sub == -88) {
                        sendBag();
                    } else if (sub == -63 || sub == -60 || sub == -61) {
                        int value = data.readInt();
                        reply.writeByte(sub);
                        if (sub == -63) {
                            // a payment the hero cannot afford is refused
                            if (value >= 0 && value <= hero.gold) {
                                hero.gold -= value;
                            }
                            reply.writeInt(hero.gold);
                        } else if (sub == -60) {
                            // this stand-in holds no codes
                            reply.writeUTF("Code " + value + " is not known");
                        } else {
                            // a count is taken when the bag has room for that many
                            int room = hero.room();
                            reply.writeUTF(value > 0 && value <= room ? "Count " + value + " taken"
                                    : "Count " + value + " refused: the bag has room for " + room);
                        }
                        send((byte) -30, bytes.toByteArray());
                    } else {
                        hero.own(this, sub, data);
                    }
                    return;
                }
                case 107:
                    sendText(0);
                    return;
                case 42:
                case 111:
                case 11:
                case 12:
                case 13:
                case 15:
                case 16:
                case 17:
                case 20:
                case 21:
                case 44:
                case 45:
                case 46:
                case 56:
                    if (hero != null) {
                        hero.request(this, type, data);
                    }
                    return;
                case 1: {
                    if (name == null) {
                        return;
                    }
                    x = data.readShort();
                    y = data.readShort();
                    place(reply);
                    toAll((byte) 1, bytes.toByteArray());
                    return;
                }
                case 28: {
                    int to = data.readByte();
                    // a zone the map does not have is refused: the map comes again unchanged
                    if (to >= 0 && to < ZONES) {
                        enter(mapId, to);
                    } else {
                        sendMap();
                    }
                    return;
                }
                case 36: {
                    // one cost per zone of the map: the players in it
                    List<Session> copy;
                    synchronized (sessions) {
                        copy = new ArrayList<Session>(sessions);
                    }
                    reply.writeByte(ZONES);
                    for (int z = 0; z < ZONES; z++) {
                        int players = 0;
                        for (Session s : copy) {
                            players += s.name != null && s.mapId == mapId && s.zone == z ? 1 : 0;
                        }
                        reply.writeInt(players);
                    }
                    send((byte) 36, bytes.toByteArray());
                    return;
                }
                case 60: {
                    if (hero == null) {
                        return;
                    }
                    int killed = 0;
                    List<int[]> list = mapList(objects);
                    synchronized (list) {
                        while (data.available() > 0) {
                            int index = data.readByte();
                            for (int[] o : list) {
                                if (o[0] == index && o[4] > 0) {
                                    o[4] = Math.max(0, o[4] - 10);
                                    System.out.println(name + " hits monster " + index + ", hp " + o[4]);
                                    killed += o[4] == 0 && mapId == hero.refill[1] && o[1] == hero.refill[0] ? 1 : 0;
                                }
                            }
                        }
                    }
                    send((byte) -50, objectsMessage());
                    // each kill the refill asks for moves its progress on; the panel comes again with it
                    if (killed > 0 && hero.refill[2] < hero.refill[3]) {
                        hero.refill[2] = Math.min(hero.refill[3], hero.refill[2] + killed);
                        sendPanel();
                    }
                    return;
                }
                case -14: {
                    short item = data.readShort();
                    List<int[]> list = mapList(groundItems);
                    synchronized (list) {
                        for (int i = 0; i < list.size(); i++) {
                            // on the bag's pile of its type, else in a free slot; with neither the item stays on the
                            // ground: the bag and the ground come back unchanged. Map 42's items 347 lie there again
                            // at once.
                            if (list.get(i)[0] == item && hero.add(list.get(i)[1])) {
                                if (list.get(i)[1] != 347) {
                                    list.remove(i);
                                }
                                System.out.println(name + " picks up item " + item);
                                sendBag();
                                break;
                            }
                        }
                    }
                    send((byte) -51, groundMessage());
                    return;
                }
                case 47: {
                    int npc = data.readByte();
                    data.readByte();
                    // only an npc on the speaker's map answers
                    boolean here = false;
                    for (int n : npcs()) {
                        here |= n == npc;
                    }
                    if (!here) {
                        return;
                    }
                    System.out.println(name + " talks to npc " + npc);
                    reply.writeByte(npc);
                    reply.writeBoolean(true);
                    reply.writeUTF("");
                    send((byte) 47, bytes.toByteArray());
                    // npc 20 hands out item 266 to a hero who holds none
                    if (npc == 20 && hero != null && hero.count(266) == 0 && hero.add(266)) {
                        sendBag();
                    }
                    if (npc == 5 && mapId == 0 && hero != null && hero.quest[0] >= 0) {
                        // the talk closes the quest's step; after its last the phase moves on and the next quest
                        // opens (none from phase 9 on); the npc's dialog closes
                        if (++hero.quest[0] == hero.quest[1]) {
                            hero.phase++;
                            hero.quest = new int[] {hero.phase < 9 ? 0 : -1, 1};
                        }
                        sendQuest();
                        bytes.reset();
                        reply.writeByte(npc);
                        reply.writeBoolean(false);
                        reply.writeUTF("");
                        send((byte) 47, bytes.toByteArray());
                    }
                    return;
                }
                case 34: {
                    short code = data.readShort();
                    Session inviter = byId(code);
                    if (inviter != null && invitedBy == code) {
                        System.out.println(name + " joins the party of " + inviter.name);
                        invitedBy = -1;
                        reply.writeByte(2);
                        reply.writeInt(inviter.id);
                        reply.writeUTF(inviter.name);
                        reply.writeInt(id);
                        reply.writeUTF(name);
                        inviter.send((byte) -53, bytes.toByteArray());
                        send((byte) -53, bytes.toByteArray());
                    }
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
                    short code = 0;
                    if (type == 92) {
                        code = data.readShort();
                    } else if (type == -22) {
                        to = data.readUTF();
                    }
                    String text = data.readUTF();
                    if (text.matches("/(prompt|text) \\d( .*)?|/error -?\\d{1,4}( .*)?|/state \\d|/quest \\d \\d{1,2}( \\d \\d)?")) {
                        operator(text.split(" ", 3));
                        return;
                    }
                    // GuardTask's invite: 92 [2][name] naming a player on this map, or one gone on to map 110 or 111
                    // (two guards naming each other ask at once), takes this one to map 110, and there 92 [3][amount]
                    // to map 111
                    if (code == 2 && (onMap(text, mapId) || onMap(text, 110) || onMap(text, 111))
                            || code == 3 && mapId == 110) {
                        enter(code == 2 ? 110 : 111, 0);
                        return;
                    }
                    reply.writeInt(id);
                    reply.writeUTF(name);
                    reply.writeUTF(text);
                    reply.writeBoolean(to != null);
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

        // An operator line: /prompt K text, /error C text, /text K text, /state S, /quest P S [C K], sent to this
        // session.
        void operator(String[] words) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream reply = new DataOutputStream(bytes);
            String text = words.length > 2 ? words[2] : "";
            if (words[0].equals("/state")) {
                send((byte) -54, new byte[] {Byte.parseByte(words[1])});
                return;
            }
            if (words[0].equals("/quest")) {
                // phase P and StepHandler's step S (and its choices C K); a quest of two talks opens (a step's own
                // work is not counted)
                hero.phase = Integer.parseInt(words[1]);
                String[] step = words[2].split(" ");
                hero.step = Integer.parseInt(step[0]);
                if (step.length > 2) {
                    hero.choices = new int[] {Integer.parseInt(step[1]), Integer.parseInt(step[2])};
                }
                hero.quest = new int[] {0, 2};
                sendQuest();
                return;
            }
            if (words[0].equals("/error")) {
                reply.writeUTF(text);
                reply.writeShort(Short.parseShort(words[1]));
                send((byte) -42, bytes.toByteArray());
                return;
            }
            reply.writeByte(Byte.parseByte(words[1]));
            reply.writeUTF(text);
            send(words[0].equals("/prompt") ? (byte) -41 : (byte) 121, bytes.toByteArray());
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

        // The account's characters on this stand-in (each port keeps its own, as a server of its own).
        List<String> characterList() {
            synchronized (characters) {
                String key = socket.getLocalPort() + "/" + account;
                List<String> list = characters.get(key);
                if (list == null) {
                    list = new ArrayList<String>();
                    characters.put(key, list);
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
            reply.writeInt(hero.hp);
            reply.writeInt(100);
            reply.writeInt(50);
            reply.writeInt(50);
            reply.writeInt(hero.gold);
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
            reply.writeShort(zone);
            send((byte) -28, bytes.toByteArray());
            send((byte) -50, objectsMessage());
            send((byte) -51, groundMessage());
            bytes.reset();
            int[] npcs = npcs();
            reply.writeByte(npcs.length);
            for (int i = 0; i < npcs.length; i++) {
                reply.writeShort(npcs[i]);
                reply.writeByte(npcs[i] == 13 ? 13 : 31);
                reply.writeShort(x + 30 * (i == 0 ? -1 : i));
                reply.writeShort(y);
                reply.writeUTF("npc " + npcs[i]);
                reply.writeByte(0);
            }
            send((byte) -52, bytes.toByteArray());
            List<Session> copy;
            synchronized (sessions) {
                copy = new ArrayList<Session>(sessions);
            }
            for (Session s : copy) {
                if (s != this && s.name != null && s.mapId == mapId) {
                    bytes.reset();
                    s.place(reply);
                    send((byte) 1, bytes.toByteArray());
                    bytes.reset();
                    place(reply);
                    s.send((byte) 1, bytes.toByteArray());
                }
            }
        }

        // The npcs of this map: the zone keeper and the quest npc on every map; npc 20 in town (map 1), npc 0 on
        // maps 72 and 110.
        int[] npcs() {
            return mapId == 1 ? new int[] {13, 5, 20} : mapId == 72 || mapId == 110 ? new int[] {13, 5, 0} : new int[] {13, 5};
        }

        // A map or zone change.
        void enter(int map, int to) throws IOException {
            mapId = (short) map;
            zone = (short) to;
            System.out.println(name + " changes to map " + mapId + ", zone " + zone);
            sendMap();
        }

        // Whether a player of that name stands on the map.
        boolean onMap(String player, int map) {
            synchronized (sessions) {
                for (Session s : sessions) {
                    if (player.equals(s.name) && s.mapId == map) {
                        return true;
                    }
                }
            }
            return false;
        }

        // -30/-88: the bag.
        void sendBag() throws IOException {
            send((byte) -30, items(-88, hero.bag));
        }

        // -28/-88: the last panel asked for, with the character's entries; one entry, the refill (type 1):
        // {type, short progress, short goal, UTF title, UTF subtitle, short monster kind, short map}.
        void sendPanel() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream reply = new DataOutputStream(bytes);
            reply.writeByte(-88);
            reply.write(panel);
            reply.writeByte(1);
            reply.writeByte(1);
            reply.writeShort(hero.refill[2]);
            reply.writeShort(hero.refill[3]);
            reply.writeUTF("");
            reply.writeUTF("");
            reply.writeShort(hero.refill[0]);
            reply.writeShort(hero.refill[1]);
            send((byte) -28, bytes.toByteArray());
        }

        // 121 [kind][UTF text]: a dialog line (1) from the npc panel 2, a status line (0) after the day's step 107.
        void sendText(int kind) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream reply = new DataOutputStream(bytes);
            reply.writeByte(kind);
            reply.writeUTF("ok");
            send((byte) 121, bytes.toByteArray());
        }

        // Equipment, store, skills and stats.
        void sendOwn() throws IOException {
            send((byte) -62, new byte[] {3, 0, 5, 0, 7, 0, 9});
            send((byte) -61, items(-61, hero.equipment));
            hero.store(this, 4);
            hero.skills(this);
            hero.stats(this);
        }

        // [sub][byte slots][byte n] n x {byte slot, short type, int quantity, byte level}; sub -61 is left out.
        static byte[] items(int sub, int[][] list) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream reply = new DataOutputStream(bytes);
            if (sub != -61) {
                reply.writeByte(sub);
            }
            writeItems(reply, list);
            return bytes.toByteArray();
        }

        static void writeItems(DataOutputStream reply, int[][] list) throws IOException {
            int n = 0;
            for (int[] item : list) {
                n += item == null ? 0 : 1;
            }
            reply.writeByte(list.length);
            reply.writeByte(n);
            for (int i = 0; i < list.length; i++) {
                if (list[i] != null) {
                    reply.writeByte(i);
                    reply.writeShort(list[i][0]);
                    reply.writeInt(list[i][1]);
                    reply.writeByte(list[i][2]);
                }
            }
        }

        // 1: this player's place, life, state and side.
        void place(DataOutputStream reply) throws IOException {
            reply.writeInt(id);
            reply.writeUTF(name);
            reply.writeShort(x);
            reply.writeShort(y);
            reply.writeInt(100);
            reply.writeByte(0);
            reply.writeByte(0);
        }

        // After the character: the tables, its quest and battle state.
        void sendStart() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream reply = new DataOutputStream(bytes);
            reply.writeByte(10);
            for (int level = 0; level < 10; level++) {
                reply.writeLong(100L * (level + 1));
            }
            reply.writeByte(13);
            for (int skill = 0; skill < 13; skill++) {
                reply.writeShort(skill);
            }
            reply.writeShort(TYPES.length);
            for (int[] t : TYPES) {
                reply.writeShort(t[0]);
                reply.writeByte(t[1]);
                reply.writeByte(0);
                reply.writeUTF("item");
                reply.writeByte(t[2]);
                reply.writeShort(t[3]);
                reply.writeShort(1);
                reply.writeBoolean(t[1] == 18);
            }
            reply.writeByte(1);
            reply.writeShort(1);
            reply.writeUTF("");
            send((byte) -57, bytes.toByteArray());
            sendQuest();
            send((byte) -54, new byte[] {0});
        }

        // -56: the character's quest (npc 5 on map 0) at its step, its phase and StepHandler's step.
        void sendQuest() throws IOException {
            boolean open = hero.quest[0] >= 0;
            send((byte) -56, new byte[] {(byte) (open ? 0 : -1), (byte) (open ? 5 : -1), (byte) hero.phase,
                (byte) hero.quest[0], (byte) hero.quest[0], (byte) hero.quest[1], (byte) hero.step,
                (byte) hero.choices[0], (byte) hero.choices[1]});
        }

        // -28/-105 sent on: the invited player gets the inviter's code (its id) and name.
        void invite(int invited) throws IOException {
            Session target = byId(invited);
            if (target != null) {
                System.out.println(name + " invites " + target.name);
                target.invitedBy = id;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream reply = new DataOutputStream(bytes);
                reply.writeByte(-105);
                reply.writeShort(id);
                reply.writeUTF(name);
                target.send((byte) -28, bytes.toByteArray());
            }
        }

        // The objects of this session's map or the ground items of its map and zone, made when none are kept:
        // three monsters of kind 1 (of priority 3, the refill's, on its map REFILL_MAP) and two items of type
        // 218; on map 42 also two of type 347, at the spots LevelAdvanceTask takes them from.
        List<int[]> mapList(Map<Integer, List<int[]>> all) {
            int key = all == groundItems ? mapId * ZONES + zone : mapId;
            synchronized (all) {
                List<int[]> list = all.get(key);
                if (list == null) {
                    list = new ArrayList<int[]>();
                    for (int i = 1; i <= (all == objects ? 3 : 2); i++) {
                        list.add(all == objects ? new int[] {i, 1, 100 + 40 * i, 100, 30, mapId == REFILL_MAP ? 3 : 0}
                                : new int[] {i, 218, 100 + 20 * i, 100});
                    }
                    if (all == groundItems && mapId == 42) {
                        list.add(new int[] {3, 347, 503, 528});
                        list.add(new int[] {4, 347, 745, 480});
                    }
                    all.put(key, list);
                }
                return list;
            }
        }

        // -50: the map's objects (monsters: status 2, or 0 once dead).
        byte[] objectsMessage() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream reply = new DataOutputStream(bytes);
            List<int[]> list = mapList(objects);
            synchronized (list) {
                reply.writeByte(list.size());
                for (int[] o : list) {
                    reply.writeShort(o[0]);
                    reply.writeShort(o[1]);
                    reply.writeShort(o[2]);
                    reply.writeShort(o[3]);
                    reply.writeInt(o[4]);
                    reply.writeInt(30);
                    reply.writeByte(o[4] > 0 ? 2 : 0);
                    reply.writeByte(o[5]);
                    reply.writeInt(0);
                }
            }
            return bytes.toByteArray();
        }

        // -51: the map's ground items.
        byte[] groundMessage() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream reply = new DataOutputStream(bytes);
            List<int[]> list = mapList(groundItems);
            synchronized (list) {
                reply.writeByte(list.size());
                for (int[] item : list) {
                    for (int value : item) {
                        reply.writeShort(value);
                    }
                }
            }
            return bytes.toByteArray();
        }

        static Session byId(int id) {
            synchronized (sessions) {
                for (Session s : sessions) {
                    if (s.name != null && s.id == id) {
                        return s;
                    }
                }
            }
            return null;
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

    // Item types: {id, category, tier, price}. 257 is the potion (category 18 = used up when used).
    // 0..2 are the merge tiers: four of one merge into one of the next. Category 20: items used where they are.
    static final int[][] TYPES = {{257, 18, 0, 10}, {5, 3, 1, 20}, {7, 3, 1, 20}, {40, 1, 1, 100}, {455, 26, 1, 5},
        {0, 27, 0, 1}, {1, 27, 1, 1}, {2, 27, 2, 1}, {218, 19, 0, 1}, {3, 20, 0, 1}, {219, 20, 0, 1}, {220, 20, 0, 1},
        {266, 20, 0, 1}, {267, 20, 0, 1}, {347, 20, 0, 1}};
    // Using the first of a pair adds one of the second (on the pile of that kind the bag holds, else in a free
    // slot); the used item stays: item 3 gives a potion, 219 a 220 (ScoreWatchTask), 266 a 267 (ItemCheckTask).
    static final int[][] MAKES = {{3, 257}, {219, 220}, {266, 267}};
    // Each map has 30 zones (LevelAdvanceTask walks zones 0..29); the refill's monsters live on map 30.
    static final int ZONES = 30;
    static final int REFILL_MAP = 30;
    public static final Map<String, Hero> heroes = new HashMap<String, Hero>();

    static Hero hero(String name) {
        synchronized (heroes) {
            Hero h = heroes.get(name);
            if (h == null) {
                h = new Hero();
                heroes.put(name, h);
            }
            return h;
        }
    }

    static int[] type(int id) {
        for (int[] t : TYPES) {
            if (t[0] == id) {
                return t;
            }
        }
        return TYPES[0];
    }

    /** One character's own state; an item is {type, quantity, level}. */
    public static final class Hero {
        public int[][] bag = new int[18][];
        int[][] equipment = new int[16][];
        int[][] storage = new int[8][];
        // the items offered in an open trade, which stay in the bag until the trade is done
        int[][] offer = new int[0][];
        // the refill, the panel's entry: kill 3 monsters of kind 1 on map REFILL_MAP {kind, map, progress, goal}
        int[] refill = {1, REFILL_MAP, 0, 3};
        public int[] stats = new int[4];
        int[] skillLevels = {1, 0};
        int statPoints = 100;
        int skillPoints = 2;
        int gold = 200000;
        int hp = 40;
        // the class chosen at creation
        int kind;
        // the quest: its phase (0..9), StepHandler's step and its two choices, and the open quest {step, steps}
        // (step -1: none)
        int phase;
        int step;
        int[] choices = {0, 0};
        int[] quest = {0, 1};

        Hero() {
            equipment[1] = new int[] {40, 1, 0};
            bag[0] = new int[] {257, 2, 0};
            bag[1] = new int[] {5, 1, 0};
            bag[2] = new int[] {40, 1, 0};
            for (int i = 3; i < 7; i++) {
                bag[i] = new int[] {0, 1, 0};
            }
            bag[7] = new int[] {7, 1, 0};
            bag[8] = new int[] {7, 1, 0};
            for (int i = 9; i < 12; i++) {
                bag[i] = new int[] {455, 1, 0};
            }
            bag[12] = new int[] {3, 3, 0};
            bag[13] = new int[] {219, 1, 0};
            storage[0] = new int[] {40, 1, 1};
        }

        int free() {
            for (int i = 0; i < bag.length; i++) {
                if (bag[i] == null) {
                    return i;
                }
            }
            return -1;
        }

        // The free slots of the bag.
        int room() {
            int n = 0;
            for (int[] item : bag) {
                n += item == null ? 1 : 0;
            }
            return n;
        }

        // How many items of the type the bag holds.
        int count(int type) {
            int n = 0;
            for (int[] item : bag) {
                n += item != null && item[0] == type ? item[1] : 0;
            }
            return n;
        }

        // One item of the type, on the pile of that type the bag holds, else in a free slot; false when full.
        boolean add(int type) {
            for (int[] item : bag) {
                if (item != null && item[0] == type) {
                    item[1]++;
                    return true;
                }
            }
            int at = free();
            if (at >= 0) {
                bag[at] = new int[] {type, 1, 0};
            }
            return at >= 0;
        }

        // Takes each of the items that is still in the bag out of it; returns those taken.
        int[][] out(int[][] items) {
            int[][] taken = new int[items.length][];
            for (int i = 0; i < items.length; i++) {
                for (int j = 0; j < bag.length; j++) {
                    if (items[i] != null && bag[j] == items[i]) {
                        taken[i] = bag[j];
                        bag[j] = null;
                    }
                }
            }
            return taken;
        }

        // Puts the items into free slots of the bag; returns those that found none.
        int[][] take(int[][] items) {
            int[][] left = new int[items.length][];
            for (int i = 0; i < items.length; i++) {
                int at = free();
                if (items[i] != null && at >= 0) {
                    bag[at] = items[i];
                } else {
                    left[i] = items[i];
                }
            }
            return left;
        }

        synchronized void request(Session s, byte type, DataInputStream data) throws IOException {
            int slot = type == 44 || type == 45 || type == 46 || type == 56 || type == 20 || type == 21
                    ? 0 : data.readByte();
            switch (type) {
                case 11: {
                    int[] item = bag[slot];
                    int[] made = null;
                    for (int[] pair : MAKES) {
                        made = item != null && pair[0] == item[0] ? pair : made;
                    }
                    if (made != null) {
                        add(made[1]);
                    } else if (item != null && type(item[0])[1] == 18) {
                        hp = 100;
                        if (--item[1] <= 0) {
                            bag[slot] = null;
                        }
                        s.sendCharacter();
                    } else if (item != null && type(item[0])[1] < equipment.length) {
                        int at = type(item[0])[1];
                        bag[slot] = equipment[at];
                        equipment[at] = item;
                    }
                    break;
                }
                case 12:
                    if (bag[slot] != null && --bag[slot][1] <= 0) {
                        bag[slot] = null;
                    }
                    break;
                case 13: {
                    int index = data.readByte();
                    int n = data.available() >= 2 ? data.readShort() : 1;
                    int at = free();
                    // refused when the bag is full or the hero cannot afford it
                    if (at >= 0 && slot == 9 && index == 0 && type(257)[3] * n <= gold) {
                        bag[at] = new int[] {257, n, 0};
                        gold -= type(257)[3] * n;
                        s.sendCharacter();
                    }
                    break;
                }
                case 15: {
                    int at = free();
                    if (equipment[slot] != null && at >= 0) {
                        bag[at] = equipment[slot];
                        equipment[slot] = null;
                    }
                    s.send((byte) -61, Session.items(-61, equipment));
                    s.sendBag();
                    s.send((byte) 15, new byte[] {(byte) at});
                    return;
                }
                case 16: {
                    int at = free();
                    // a slot the storage does not have is refused: the store and the bag come back unchanged
                    if (slot >= 0 && slot < storage.length && storage[slot] != null && at >= 0) {
                        bag[at] = storage[slot];
                        storage[slot] = null;
                    }
                    store(s, 4);
                    break;
                }
                case 17:
                    if (bag[slot] != null) {
                        gold += type(bag[slot][0])[3];
                        bag[slot] = null;
                        s.sendCharacter();
                    }
                    break;
                case 20: {
                    int[] slots = rest(data);
                    boolean ok = slots.length == 4;
                    for (int i = 0; ok && i < slots.length; i++) {
                        ok = bag[slots[i]] != null && bag[slots[i]][0] == bag[slots[0]][0] && bag[slots[0]][0] < 2;
                    }
                    if (ok) {
                        bag[slots[0]] = new int[] {bag[slots[0]][0] + 1, 1, 0};
                        for (int i = 1; i < slots.length; i++) {
                            bag[slots[i]] = null;
                        }
                    }
                    s.send((byte) 20, new byte[] {(byte) (ok ? 1 : 0)});
                    s.sendBag();
                    return;
                }
                case 42: {
                    int slot2 = data.readByte();
                    int[] item = (slot == 3 ? bag : equipment)[slot2];
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream reply = new DataOutputStream(bytes);
                    reply.writeByte(slot);
                    reply.writeByte(slot2);
                    reply.writeByte(item == null ? 0 : 1);
                    if (item != null) {
                        reply.writeShort(85);
                        reply.writeInt(item[2]);
                    }
                    s.send((byte) 42, bytes.toByteArray());
                    return;
                }
                case 111: {
                    int[] slots = rest(data);
                    if (bag[slot] != null && slots.length > 0) {
                        bag[slot][2]++;
                        for (int i = 0; i < slots.length; i++) {
                            bag[slots[i]] = null;
                        }
                    }
                    break;
                }
                case 21: {
                    data.readBoolean();
                    int target = data.readByte();
                    int[] slots = rest(data);
                    boolean ok = bag[target] != null && slots.length > 0;
                    for (int i = 0; ok && i < slots.length; i++) {
                        bag[slots[i]] = null;
                    }
                    if (ok) {
                        bag[target][2]++;
                    }
                    s.sendBag();
                    s.send((byte) 21, new byte[] {(byte) (ok ? 1 : 0), (byte) target});
                    return;
                }
                default:
                    trade(s, type, data);
                    return;
            }
            s.sendBag();
            s.send((byte) -61, Session.items(-61, equipment));
        }

        static int[] rest(DataInputStream data) throws IOException {
            int[] slots = new int[data.available()];
            for (int i = 0; i < slots.length; i++) {
                slots[i] = data.readByte();
            }
            return slots;
        }

        // 44 open, 45 offer, 46 confirm, 56 cancel; the other player is the session with that id.
        void trade(Session s, byte type, DataInputStream data) throws IOException {
            if (type == 44) {
                s.partner = Session.byId(data.readInt());
                if (s.partner != null) {
                    s.partner.partner = s;
                    s.send((byte) 44, open(s.partner.id, true));
                    s.partner.send((byte) 44, open(s.id, false));
                }
            } else if (type == 45 && s.partner != null) {
                data.readInt();
                int n = data.readByte();
                // a new offer takes the place of the last one; the items stay in the bag until the trade is done
                offer = new int[n][];
                for (int i = 0; i < n; i++) {
                    offer[i] = bag[data.readByte()];
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream reply = new DataOutputStream(bytes);
                reply.writeInt(s.id);
                Session.writeItems(reply, offer);
                s.partner.send((byte) 45, bytes.toByteArray());
            } else if (s.partner != null) {
                Session other = s.partner;
                Hero theirs = other.hero;
                // done (46): both offers leave their bags, each goes to the other side, and what finds no free
                // slot there goes back to its owner, into a slot his offer left; cancelled (56): they never left
                if (type == 46) {
                    int[][] mine = out(offer);
                    int[][] back = theirs.out(theirs.offer);
                    take(theirs.take(mine));
                    theirs.take(take(back));
                }
                offer = new int[0][];
                theirs.offer = new int[0][];
                s.partner = null;
                other.partner = null;
                for (Session each : new Session[] {s, other}) {
                    each.sendBag();
                    each.send((byte) 46, new byte[] {(byte) (type == 46 ? 1 : 0)});
                }
            }
        }

        static byte[] open(int id, boolean open) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream reply = new DataOutputStream(bytes);
            reply.writeInt(id);
            reply.writeBoolean(open);
            return bytes.toByteArray();
        }

        // -30 requests: store -103 [kind], skill up -108 [short category][byte levels], stat up -109 [byte][short].
        synchronized void own(Session s, byte sub, DataInputStream data) throws IOException {
            if (sub == -103) {
                store(s, data.readByte());
            } else if (sub == -108) {
                int category = data.readShort();
                int levels = data.readByte();
                int index = category == 0 ? 0 : 1;
                if (levels <= skillPoints && skillLevels[index] + levels <= 5) {
                    skillLevels[index] += levels;
                    skillPoints -= levels;
                }
                skills(s);
            } else if (sub == -109) {
                int stat = data.readByte();
                int points = data.readShort();
                if (stat >= 0 && stat < stats.length && points <= statPoints) {
                    stats[stat] += points;
                    statPoints -= points;
                }
                stats(s);
            }
        }

        void store(Session s, int kind) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream reply = new DataOutputStream(bytes);
            reply.writeByte(-103);
            reply.writeByte(kind);
            reply.writeShort(455);
            Session.writeItems(reply, storage);
            s.send((byte) -30, bytes.toByteArray());
        }

        // Two skills: the plain attack (category 0) and one more (category 12); levels 2..5 need level index 1, 1, 5, 5.
        void skills(Session s) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream reply = new DataOutputStream(bytes);
            reply.writeByte(-108);
            reply.writeShort(skillPoints);
            reply.writeByte(2);
            for (int i = 0; i < 2; i++) {
                reply.writeShort(i == 0 ? 1 : 12);
                reply.writeByte(i == 0 ? 0 : 12);
                reply.writeUTF("");
                reply.writeByte(skillLevels[i]);
                reply.writeByte(5);
                reply.write(new byte[] {0, 1, 1, 5, 5});
                reply.writeInt(500);
                reply.writeShort(200);
                reply.writeShort(100);
                reply.writeByte(1);
            }
            s.send((byte) -30, bytes.toByteArray());
        }

        void stats(Session s) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream reply = new DataOutputStream(bytes);
            reply.writeByte(-109);
            reply.writeShort(statPoints);
            reply.writeByte(0);
            reply.writeByte(kind);
            reply.writeByte(1);
            s.send((byte) -30, bytes.toByteArray());
        }
    }
}
