package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

// The ServerLink listener: ReaderTask hands it every message of the session after the handshake
// and tells it when the link fails. Messages use the session's own request framing: the server
// answers a request with the opcode (and sub-code) of that request.
//   -29/-127 login result      [bool ok] ok: [byte n] n x {UTF name, int score, UTF text,
//                               short icon1..icon4, byte iconType}; refused: [UTF message]
//   118      registration       [bool ok][UTF message]; ok: the login menu takes the new account's name
//                               and password as the account to log in with
//   -28/-126 chosen character  [int id][UTF name][short level][int hp][int maxHp][int mp][int maxMp]
//                               [int gold][long experience]
//   -28/-91  map               [short map][UTF name][short x][short y]
//   -30/-88  bag               [byte n] n x {short type, int quantity}
//   1        a player's place  [int id][UTF name][short x][short y]
//   92       chat line         [int id][UTF name][UTF text]
//   121      server text       [byte kind][UTF text]: 0 status, 1 dialog, 2 link offer
//                               [UTF url][UTF yes][UTF no], 3 code offer [short code][UTF body][UTF yes][UTF no]
// Besides, it decodes images for the caches, normalises names for the name lists, holds the words
// WordFilter looks for, and, run on its own thread by the splash screen, loads the start-up tables.
public final class Device implements Runnable {
    public static SyncVector filterWords = new SyncVector();
    private static Device instance;

    public static Device create() {
        if (instance == null) {
            instance = new Device();
        }
        return instance;
    }

    public static Image createImage(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    public static Image decodeImage(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return Image.createImage(new ByteArrayInputStream(data));
        } catch (Exception e) {
            return null;
        }
    }

    // A name as the lists keep it: without surrounding blanks.
    public static String normalizeName(String name) {
        return name == null ? "" : name.trim();
    }

    public static String normalize(String value) {
        return normalizeName(value);
    }

    // Start-up loader: the trigonometry tables and the sprite frame table kept in the record store.
    @Override
    public final void run() {
        TrigMath.initTables();
        SpriteDrawer.init();
    }

    // The link could not be opened, or closed right after opening: back to the login menu.
    public final void onConnectionFailed() {
        TimeoutWatchdog2.stop();
        Player.inGame = false;
        GameScreen.instance.resume();
    }

    public final void onMessage(PacketStream packet) {
        try {
            DataInputStream in = packet.getReader();
            switch (packet.type) {
                case -29:
                    if (in.readByte() == -127) {
                        readLoginResult(in);
                    }
                    break;
                case -28: {
                    byte sub = in.readByte();
                    if (sub == -126) {
                        readCharacter(in);
                    } else if (sub == -91) {
                        readMap(in);
                    }
                    break;
                }
                case -30:
                    if (in.readByte() == -88) {
                        readBag(in);
                    }
                    break;
                case 1:
                    readPlace(in);
                    break;
                case 92:
                    readChat(in);
                    break;
                case 121:
                    readText(in);
                    break;
                case 118:
                    readRegistration(in);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        } finally {
            packet.closeStreams();
        }
    }

    private static void readLoginResult(DataInputStream in) throws IOException {
        GameScreen.activeDialog = null;
        if (!in.readBoolean()) {
            SessionScreen.pending = in.readUTF();
            SessionScreen.reopen();
            return;
        }
        SaveSlotScreen slots = SaveSlotScreen.getInstance();
        slots.names = new String[3];
        slots.scores = new int[3];
        slots.descriptions = new String[3];
        slots.icon1Ids = new int[3];
        slots.icon2Ids = new int[3];
        slots.icon3Ids = new int[3];
        slots.icon4Ids = new int[3];
        slots.iconTypes = new byte[3];
        int count = in.readByte();
        for (int i = 0; i < count; i++) {
            String name = in.readUTF();
            int score = in.readInt();
            String text = in.readUTF();
            short icon1 = in.readShort();
            short icon2 = in.readShort();
            short icon3 = in.readShort();
            short icon4 = in.readShort();
            byte iconType = in.readByte();
            if (i < 3) {
                slots.names[i] = name;
                slots.scores[i] = score;
                slots.descriptions[i] = text;
                slots.icon1Ids[i] = icon1;
                slots.icon2Ids[i] = icon2;
                slots.icon3Ids[i] = icon3;
                slots.icon4Ids[i] = icon4;
                slots.iconTypes[i] = iconType;
            }
        }
        slots.selected = 0;
        slots.showScene();
    }

    private static void readRegistration(DataInputStream in) throws IOException {
        boolean made = in.readBoolean();
        String message = in.readUTF();
        GameScreen.activeDialog = null;
        if (made) {
            // the register screen's login action: its name and password become the pending account
            GameScreen.titleScene.onResult(2000, null);
        }
        GameScreen.showAlert(message);
    }

    private static void readCharacter(DataInputStream in) throws IOException {
        Player player = Player.getInstance();
        player.id = in.readInt();
        player.playerId = player.id;
        player.name = in.readUTF();
        player.level = in.readShort();
        player.hp = in.readInt();
        player.curHp = player.hp;
        player.health = player.hp;
        player.maxHp = in.readInt();
        player.mp = in.readInt();
        player.curMp = player.mp;
        player.mana = player.mp;
        player.maxMp = in.readInt();
        player.gold = in.readInt();
        player.experience = in.readLong();
    }

    private static void readMap(DataInputStream in) throws IOException {
        int map = in.readShort();
        String name = in.readUTF();
        Player player = Player.getInstance();
        player.posX = in.readShort();
        player.posY = in.readShort();
        player.x = player.posX;
        player.y = player.posY;
        setMap(map);
        GameState.mapName = name;
        World.clearEntities();
        ChatEntry.refreshTargets();
        GameScreen.activeDialog = null;
        GameScreen.paused = false;
        Player.inGame = true;
        World.getInstance().start();
    }

    // Every name the callers give the current map.
    private static void setMap(int map) {
        GameState.mapId = map;
        GameState.currentMap = map;
        GameState.sceneId = map;
        GameState.screenId = map;
        GameState.state = map;
        GameState.status = map;
        GameState.stageCode = map;
        GameState.currentArea = (byte) map;
        GameState.currentX = map;
        GameState.cursorX = map;
        GameState.currentState = map;
        GameState.currentMode = map;
        GameState.stateCode = map;
        GameState.upgradeFlag = map;
        GameState.selectedIndex = map;
        GameState.STATE_ACTIVE = map;
    }

    private static void readBag(DataInputStream in) throws IOException {
        int count = in.readByte();
        Task[] items = new Task[count];
        for (int i = 0; i < count; i++) {
            short type = in.readShort();
            int quantity = in.readInt();
            items[i] = new Task();
            items[i].slotIndex = i;
            items[i].gainAmount = i;
            items[i].type = ItemTypes.getType(type);
            items[i].qty = quantity;
        }
        Player player = Player.getInstance();
        player.inventory = items;
        player.bag = items;
        player.items = items;
    }

    private static void readPlace(DataInputStream in) throws IOException {
        int id = in.readInt();
        String name = in.readUTF();
        short x = in.readShort();
        short y = in.readShort();
        if (id == Player.getInstance().id) {
            return;
        }
        Player other = World.findPlayer(id);
        if (other == null) {
            other = new Player();
            other.id = id;
            other.playerId = id;
            other.name = name;
            World.players.addElement(other);
            ChatEntry.refreshTargets();
        }
        other.posX = x;
        other.posY = y;
        other.x = x;
        other.y = y;
    }

    private static void readChat(DataInputStream in) throws IOException {
        int id = in.readInt();
        String name = in.readUTF();
        String text = in.readUTF();
        if (!WordFilter.matchesFilter(text)) {
            World.chatEntries.addElement(new ChatEntry(id, (byte) 0, text, false));
            Player speaker = id == Player.getInstance().id ? Player.getInstance() : World.findPlayer(id);
            if (speaker != null) {
                SpeechBubble.show(text, 1000, speaker);
            }
        }
        if (id != Player.getInstance().id) {
            AutoPlayer.processCommand(name, text);
        }
    }

    private static void readText(DataInputStream in) throws IOException {
        byte kind = in.readByte();
        String text = in.readUTF();
        switch (kind) {
            case 0:
                AutoPlayer3.handleStatus(text);
                GameScreen.showAlert(text);
                break;
            case 1:
                AutoPlayer3.handleMessage(text);
                GameScreen.showAlert(text);
                break;
            case 2: {
                String url = in.readUTF();
                String yes = in.readUTF();
                String no = in.readUTF();
                GameScreen.instance.showChoice(yes, no, url, text);
                break;
            }
            case 3: {
                short code = in.readShort();
                String body = in.readUTF();
                String yes = in.readUTF();
                String no = in.readUTF();
                GameScreen.instance.showShortChoice(yes, no, code, body, text);
                break;
            }
            default:
                break;
        }
    }
}
