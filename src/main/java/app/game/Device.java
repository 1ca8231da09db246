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
//   -28/-91  map               [short map][UTF name][short x][short y][short zone]; also the answer to
//                               the map change -28/-108 [short map] and the zone change 28 [byte zone][byte slot]
//   -30/-88  bag               items; also sent after each item request (11, 12, 13, 15, 16, 17, 20, 21, 111, 46).
//                               items = [byte slots][byte n] n x {byte slot, short type, int quantity, byte level}
//   -30/-103 store             [byte kind][short recipe type] items: the opened store and its recipe
//   -30/-108 skills            [short skill points][byte n] n x {short type, byte category, UTF name, byte level,
//                               byte max level, max level x byte required level, int cooldown, short rangeX,
//                               short rangeY, byte targets}; the first is the plain attack, the one the tasks fight with
//   -30/-109 stats             [short stat points][byte gender][byte class][byte level index]
//                               (class: Player.profile/location kind)
//   -28/-88  panel             [byte type][byte tab][byte arg][byte n] n x {byte type, short left, short top,
//                               UTF title, UTF subtitle, short width, short height} (RectEntry; the refill, type 1:
//                               left progress, top goal, width level, height map); also sent again when they change
//   -61      equipment         items, slot = equipment slot (16)
//   15       taken off         [byte bag slot] (after the bag and equipment)
//   20       merged            [bool ok]        21 upgraded/refined [bool ok][byte bag slot]
//   44       trade             [int player id][bool open]: open, the window is open; else that player asks
//   45       partner's offer   [int player id] items
//   46       trade closed      [bool done] (the bags follow)
//   1        a player's place  [int id][UTF name][short x][short y][int hp][byte state][byte side]
//   36       zone list         [byte n] n x int cost (World.pathCosts), the answer to 36
//   47       npc dialog        [byte npc][bool open][UTF text], the answer to 47 [byte npc][byte choice]
//   -28/-105 party invite      [short code][UTF inviter], the invite sent on to the invited player;
//                               accepting sends 34 [short code]
//   -50      map objects       [byte n] n x {short index, short type, short x, short y, int hp,
//                               int maxHp, byte status, byte priority, int value}: monsters and loot
//   -51      ground items      [byte n] n x {short id, short type, short x, short y}; pick up: -14 [short id]
//   -52      npcs              [byte n] n x {short template, byte type, short x, short y, UTF name,
//                               byte m, m x UTF menu label}
//   -53      party             [byte n] n x {int id, UTF name}, leader first
//   -54      battle state      [byte state] (Player.session, the round the score watch reads; 6 is finished)
//   -56      quest             [byte map][byte npc][byte phase][byte index][byte step][byte steps]
//                               [byte questStep][byte stepChoice][byte classChoice]; index -1: none
//   -57      tables            [byte n] n x long exp per level, [byte n] n x short key slot per skill,
//                               [short n] n x item type {short id, byte category, byte group, UTF name,
//                               byte tier, short price, short size, bool summon}, [byte n] n x monster
//                               kind {short type, UTF name}
//   42       item info         [byte container][byte slot][byte n] n x {short bonus code, int amount}; container 3
//                               is the bag (a bag item's state), else the equipment; code 85 is the upgrade level
//   -62      merge tiers       [byte n] n x short: World.costTable, the skill level each tier's merge needs;
//                               n is Player.slotLimit and kindCount (item ids 0..n-1 merge four into the next)
//   92       chat line         [int id][UTF name][UTF text][bool whisper]
//   121      server text       [byte kind][UTF text]: 0 status (ticker), 1 dialog, 2 link offer
//                               [UTF url][UTF yes][UTF no], 3 code offer [short code][UTF body][UTF yes][UTF no]
//   -40      filter words      [byte n] n x UTF word (lower case), pushed on entering the world
//   -41      prompt            [byte kind][UTF text]: 0 gold (88833), 1 count (88834), 2 code (88836)
//   -42      error             [UTF text][short code], the text shown as an alert (GameScreen.showAlert)
//   -30/-63  gold answer       [int gold]                 (to the gold prompt's request)
//   -30/-60  code answer       [UTF text], shown as alert  (to the code prompt's request)
//   -30/-61  count answer      [UTF text], shown as alert  (to the count prompt's request [int count])
//   -28/-102 mark answer       [UTF text], to the banner   (-28/-103 unmark the same)
// Besides, it decodes images for the caches, normalises names for the name lists, holds the words
// WordFilter looks for, and, run on its own thread by the splash screen, loads the start-up tables.
public final class Device implements Runnable {
    /**
     * Replaced as a whole by each -40 message; it is empty until the first one arrives.
     */
    public static SyncVector filterWords = new SyncVector();
    private static Device instance;

    public static Device create() {
        if (instance == null) {
            instance = new Device();
        }
        return instance;
    }

    /**
     * Returns null for null, empty or undecodable data, so callers test for null instead of
     * catching.
     */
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

    /**
     * An empty array reaches the decoder, fails there and also gives null.
     */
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

    /**
     * Same result as normalizeName: null becomes "", and surrounding blanks are dropped.
     */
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

    /**
     * Any read error, such as a message cut short, a slot outside its array or a missing item,
     * ends only the current message, and whatever was already stored stays. Unknown opcodes are
     * ignored. The finally block closes the streams on every path.
     */
    public final void onMessage(PacketStream packet) {
        try {
            DataInputStream in = packet.getReader();
            switch (packet.type) {
                case -29:
                    // Only sub-code -127 is handled under -29; any other sub-code is dropped
                    // unread.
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
                    } else if (sub == -88) {
                        readPanel(in);
                    } else if (sub == -105) {
                        readInvite(in);
                    } else if (sub == -102 || sub == -103) {
                        // The mark and unmark answers carry the same text layout and both go to
                        // the banner.
                        Menu.logMessage(in.readUTF());
                    }
                    break;
                }
                case -30:
                    readOwn(in.readByte(), in);
                    break;
                case -61:
                case 15:
                case 20:
                case 21:
                case 44:
                case 45:
                case 46:
                case 42:
                case -62:
                    readAnswer(packet.type, in);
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
                case 36:
                    readZones(in);
                    break;
                case 47:
                    readDialog(in);
                    break;
                case -50:
                    readObjects(in);
                    break;
                case -51:
                    readGroundItems(in);
                    break;
                case -52:
                    readNpcs(in);
                    break;
                case -53:
                    readParty(in);
                    break;
                case -54:
                    readSession(in);
                    break;
                case -56:
                    readQuest(in);
                    break;
                case -57:
                    readTables(in);
                    break;
                case -40:
                    readWords(in);
                    break;
                case -41:
                    readPrompt(in);
                    break;
                case -42:
                    // The trailing short code is left unread; only the text is shown.
                    GameScreen.showAlert(in.readUTF());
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
        // The open dialog is cleared on both outcomes, before the refusal text or the slot list
        // takes over.
        GameScreen.activeDialog = null;
        if (!in.readBoolean()) {
            SessionScreen.pending = in.readUTF();
            SessionScreen.reopen();
            return;
        }
        SaveSlotScreen slots = SaveSlotScreen.getInstance();
        // There are always three slots. A listed character beyond the third is still read in full,
        // so the stream stays aligned, but it is dropped. Slots past the count stay null or 0.
        slots.noSaves = true;
        slots.names = new String[3];
        slots.scores = new int[3];
        slots.descriptions = new String[3];
        slots.icon1Ids = new int[3];
        slots.icon2Ids = new int[3];
        slots.icon3Ids = new int[3];
        slots.icon4Ids = new int[3];
        slots.iconTypes = new byte[3];
        // A signed byte: a negative count skips the loop and leaves all three slots empty.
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
        // Both fields are read before anything else happens, and the alert shows the server text
        // on success and failure alike.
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
        // Current hp and mp start at the values just sent, under every name the callers use.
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
        // The position is stored before map and zone. The world is started last, after the old
        // entities are cleared and inGame is set.
        player.posX = in.readShort();
        player.posY = in.readShort();
        player.x = player.posX;
        player.y = player.posY;
        setMap(map);
        setZone(in.readShort());
        // -1 marks that no map change is pending any more.
        World.pendingMapId = -1;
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
        // map and zone come from shorts, so the (short) casts lose nothing.
        GameState.currentArea = (short) map;
        GameState.currentX = map;
        GameState.cursorX = map;
        GameState.currentState = map;
        GameState.currentMode = map;
        GameState.stateCode = map;
        GameState.upgradeFlag = map;
        GameState.selectedIndex = map;
        GameState.STATE_ACTIVE = map;
        GameState.homeSlot = map;
    }

    // Every name the callers give the current zone.
    private static void setZone(int zone) {
        GameState.zoneId = zone;
        GameState.currentZone = zone;
        GameState.currentSubArea = (short) zone;
        GameState.currentY = zone;
        GameState.currentIndex = zone;
        GameState.selectedId = (short) zone;
        GameState.subState = zone;
        GameState.subStatus = zone;
        GameState.stageNumber = zone;
        GameState.currentStage = zone;
        GameState.homeIndex = zone;
        GameState.defaultIndex = zone;
        GameState.homeSpot = zone;
    }

    private static void readBag(DataInputStream in) throws IOException {
        Task[] items = readItems(in);
        int count = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                // State 3 marks a bag item, the same value as the bag container in item info (42).
                items[i].state = 3;
                count++;
            }
        }
        Player player = Player.getInstance();
        player.inventory = items;
        player.bag = items;
        player.items = items;
        player.pieces = items;
        player.units = items;
        player.tasks = items;
        player.boundUnits = items;
        player.bagSlots = items;
        // Example: 20 slots holding 14 items give itemCount 14 and spareSlots 6.
        player.itemCount = count;
        player.spareSlots = items.length - count;
        // The bag also answers many item requests (11, 12, 13, 15, 16, 17, 20, 21, 111, 46), so
        // every wait on those is released here.
        AutoPlayer.pruneStaleEntries();
        WaitSignals.releaseBag();
        ThreadGate.releaseTwoSecondWait();
        ThreadGate.releasePause();
        AutoPlayer3.wakeMoveWaiter();
        AutoPlayer3.notifyLoad();
        AutoPlayer3.notifyTimer();
    }

    // {byte slot, short type, int quantity, byte level}; gainAmount is the slot, as the requests send it.
    private static Task readItem(DataInputStream in) throws IOException {
        Task item = new Task();
        item.slotIndex = in.readByte();
        item.gainAmount = item.slotIndex;
        item.type = ItemTypes.getType(in.readShort());
        item.qty = in.readInt();
        item.level = in.readByte();
        return item;
    }

    // [byte slots][byte n] n x item: an array as long as the slots, each item at its own slot.
    private static Task[] readItems(DataInputStream in) throws IOException {
        // Each item's slot must be below the slot count, or the message ends with an index error.
        // A negative count throws. With a duplicate slot, the later item wins. Unlisted slots stay
        // null.
        Task[] items = new Task[in.readByte()];
        int count = in.readByte();
        for (int i = 0; i < count; i++) {
            Task item = readItem(in);
            items[item.slotIndex] = item;
        }
        return items;
    }

    // The player's own state under -30: bag, store, skills, stats, and the answers to the gold and code prompts.
    private static void readOwn(byte sub, DataInputStream in) throws IOException {
        Player player = Player.getInstance();
        switch (sub) {
            case -88:
                readBag(in);
                break;
            case -103: {
                byte kind = in.readByte();
                player.activeRecipe = new Task();
                // The store kind is kept in the recipe's state. player.queue holds the store's
                // items.
                player.activeRecipe.state = kind;
                player.activeRecipe.type = ItemTypes.getType(in.readShort());
                player.queue = readItems(in);
                ThreadGate.releaseSevenSecondWait();
                WaitSignals.releaseBag();
                break;
            }
            case -108:
                readSkills(player, in);
                break;
            case -109:
                player.statPoints = in.readShort();
                player.gender = in.readByte();
                player.profile = new Player.Info();
                player.profile.kind = in.readByte();
                // profile and location are one object, so either name reads the same class kind.
                player.location = player.profile;
                player.levelIndex = in.readByte();
                WaitSignals.releaseStats();
                break;
            case -63:
                player.gold = in.readInt();
                break;
            case -61:
            // The count and code answers are both plain text shown as an alert.
            case -60:
                GameScreen.showAlert(in.readUTF());
                break;
            default:
                break;
        }
    }

    private static void readSkills(Player player, DataInputStream in) throws IOException {
        player.skillPoints = in.readShort();
        int count = in.readByte();
        SyncVector skills = new SyncVector();
        SyncVector extra = new SyncVector();
        for (int i = 0; i < count; i++) {
            EntityType type = new EntityType();
            type.typeId = in.readShort();
            type.category = in.readByte();
            type.displayName = in.readUTF();
            BattleContext skill = new BattleContext();
            skill.type = type;
            skill.currentLevel = in.readByte();
            // The max level sits in speed. entities has maxLevel + 1 entries. Level 0 needs level
            // 0 and reads no byte. Example: max level 3 reads three required-level bytes, for
            // levels 1 to 3.
            type.speed = in.readByte();
            type.entities = new BattleContext[type.speed + 1];
            for (int level = 0; level <= type.speed; level++) {
                type.entities[level] = new BattleContext();
                type.entities[level].type = type;
                type.entities[level].requiredLevel = level == 0 ? 0 : in.readByte();
            }
            skill.cooldownMillis = in.readInt();
            skill.defaultY = in.readShort();
            skill.defaultX = in.readShort();
            skill.spriteWidth = in.readByte();
            skills.addElement(skill);
            // extraSkills leaves out the first skill, the plain attack. affected is that first
            // skill, or null when none are sent.
            if (i > 0) {
                extra.addElement(skill);
            }
        }
        player.skills = skills;
        player.extraSkills = extra;
        player.affected = count > 0 ? (BattleContext) skills.elementAt(0) : null;
        // The active skill is looked up again by type id, so it refers to an object in the new
        // list and not the replaced one.
        if (AutoPlayer2.activeSkill != null) {
            AutoPlayer2.activeSkill = player.findSkill(AutoPlayer2.activeSkill.type.typeId);
        }
    }

    // -28/-88: the panel that World.issueCommand opened, with its entries. An entry of a type already held
    // takes the new numbers in place, so that a task holding it (RefillTask) sees its progress.
    private static void readPanel(DataInputStream in) throws IOException {
        // The type, tab and arg bytes are read only to skip them.
        in.readByte();
        in.readByte();
        in.readByte();
        SyncVector entries = new SyncVector();
        int count = in.readByte();
        for (int i = 0; i < count; i++) {
            RectEntry entry = new RectEntry(in.readByte(), in.readShort(), in.readShort(), in.readUTF(), in.readUTF(), in.readShort(), in.readShort());
            RectEntry held = Player.getEntry(entry.type);
            // An entry of a type already held is updated in place and reused, so whoever holds
            // that object sees the new progress.
            if (held != null) {
                held.left = entry.left;
                held.top = entry.top;
                held.title = entry.title;
                held.subtitle = entry.subtitle;
                held.width = entry.width;
                held.height = entry.height;
                entry = held;
            }
            entries.addElement(entry);
        }
        // The list is built completely before it replaces rectEntries, so a message cut short
        // leaves the previous entries untouched.
        Player.rectEntries.removeAllElements();
        for (int i = 0; i < entries.size(); i++) {
            Player.rectEntries.addElement(entries.elementAt(i));
        }
        ThreadGate.releaseFiveSecondWait();
        WaitSignals.releasePanel();
        WaitSignals.releaseBag();
        AutoPlayer3.wakeAttackWaiter();
        AutoPlayer3.notifyWaiters();
    }

    // Answers to the item, equipment and trade requests, under the request's own opcode.
    private static void readAnswer(byte type, DataInputStream in) throws IOException {
        Player player = Player.getInstance();
        World world = World.getInstance();
        switch (type) {
            case -61:
                player.equipment = readItems(in);
                player.equipSlots = player.equipment;
                player.equipList = player.equipment;
                player.slots = player.equipment;
                ThreadGate.releaseTwoSecondWait();
                WaitSignals.releasePanel();
                break;
            case 15:
                AutoPlayer.selectedIndex = in.readByte();
                ThreadGate.releaseAltWait();
                break;
            case 20:
                if (in.readBoolean()) {
                    // On success the chosen items are nulled in place, not replaced, so every
                    // holder of these arrays sees the empty slots.
                    clear(World.pendingBatch);
                    clear(World.selectedCard);
                }
                break;
            case 42: {
                byte container = in.readByte();
                // Container 3 is the bag; any other value is the equipment. An empty slot makes
                // the message end with a null error. The item's bonus list is replaced whole.
                Task item = (container == 3 ? player.inventory : player.equipment)[in.readByte()];
                item.bonuses = new SyncVector();
                int count = in.readByte();
                for (int i = 0; i < count; i++) {
                    Bonus bonus = new Bonus();
                    bonus.definition = new BonusDef();
                    bonus.definition.code = in.readShort();
                    bonus.amount = in.readInt();
                    item.bonuses.addElement(bonus);
                }
                break;
            }
            case -62: {
                World.costTable = new int[in.readByte()];
                for (int i = 0; i < World.costTable.length; i++) {
                    World.costTable[i] = in.readShort();
                }
                // The tier count also sets slotLimit and kindCount: with n tiers, item ids 0 to
                // n-1 merge.
                Player.slotLimit = World.costTable.length;
                Player.kindCount = World.costTable.length;
                break;
            }
            case 21:
                if (in.readBoolean()) {
                    clear(World.refineStones);
                    clear(World.upgradeMaterials);
                }
                AutoPlayer.selectedIndex = in.readByte();
                ThreadGate.releaseAltWait();
                WaitSignals.releasePanel();
                break;
            case 44: {
                int id = in.readInt();
                if (in.readBoolean()) {
                    World.dialogOpen = true;
                } else {
                    Player other = World.findPlayer(id);
                    // A player not in the world list is shown with an empty name.
                    GameScreen.showPair(other == null ? "" : other.name, 8892, new Integer(id), 8882, null);
                }
                break;
            }
            case 45:
                // The partner's id and items are read only to consume them. Only the three states
                // change.
                in.readInt();
                readItems(in);
                world.partnerState = 1;
                world.responseState = 1;
                world.mapState = 1;
                break;
            case 46:
                // The done flag is read but ignored; the dialog closes either way.
                in.readBoolean();
                world.closeDialog();
                break;
            default:
                break;
        }
    }

    private static void clear(Task[] items) {
        // A null array is accepted and left as is.
        for (int i = 0; items != null && i < items.length; i++) {
            items[i] = null;
        }
    }

    private static void readWords(DataInputStream in) throws IOException {
        filterWords.removeAllElements();
        // The count is a signed byte, so at most 127 words; zero or negative leaves the list
        // empty.
        for (int n = in.readByte(); n > 0; n--) {
            filterWords.addElement(in.readUTF());
        }
    }

    // The server asks for a number: the gold or count prompt, or the code prompt (88836 opens it).
    private static void readPrompt(DataInputStream in) throws IOException {
        byte kind = in.readByte();
        String text = in.readUTF();
        // The code prompt's text is read but not shown; 88836 opens that prompt. Gold uses 88833
        // and count uses 88834.
        if (kind == 2) {
            GameScreen.instance.onResult(88836, null);
        } else {
            GameScreen.textDialog.show(text, new MenuItem2(StringConstants.buttonSubmit, GameScreen.instance, kind == 0 ? 88833 : 88834, null), 1);
        }
    }

    private static void readPlace(DataInputStream in) throws IOException {
        int id = in.readInt();
        String name = in.readUTF();
        short x = in.readShort();
        short y = in.readShort();
        // The player's own place is ignored. Its remaining fields are left unread, which is
        // harmless because the reader is closed afterwards.
        if (id == Player.getInstance().id) {
            return;
        }
        Player other = World.findPlayer(id);
        // Only a player not yet listed is added, and the chat targets are refreshed only then.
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
        other.hp = in.readInt();
        other.curHp = other.hp;
        other.health = other.hp;
        other.state = in.readByte();
        other.side = in.readByte();
    }

    private static void readChat(DataInputStream in) throws IOException {
        int id = in.readInt();
        String name = in.readUTF();
        String text = in.readUTF();
        boolean whisper = in.readBoolean();
        // A filtered line is neither shown nor logged, but it still reaches the command handlers
        // below.
        if (!WordFilter.matchesFilter(text)) {
            World.chatLines.addElement(new ChatEntry(id, (byte) 0, text, false));
            Player speaker = id == Player.getInstance().id ? Player.getInstance() : World.findPlayer(id);
            if (speaker != null) {
                SpeechBubble.show(text, 1000, speaker);
            }
            // The chat panel: a whisper under the speaker's name, as sendChatMessage files the reply.
            if (!whisper || id != Player.getInstance().id) {
                Menu.getInstance().addOrUpdateItem(whisper ? name : StringConstants.mainLabels[0], name, text);
            }
            Menu.logMessage(name + ": " + text);
        }
        if (id != Player.getInstance().id) {
            // A whisper from the leader reaches both handlers.
            if (whisper) {
                AutoPlayer.handleCommand(name, text);
            }
            // Only the party leader's lines are his remote commands (the party is leader first).
            if (World.partyMembers.size() > 0 && ((ChatEntry) World.partyMembers.firstElement()).ownerId == id) {
                AutoPlayer.processCommand(name, text);
            }
        }
    }

    private static void readText(DataInputStream in) throws IOException {
        byte kind = in.readByte();
        String text = in.readUTF();
        switch (kind) {
            // Kinds 0 and 1 both feed the level parser and release the ten-second wait. Only 0
            // goes to the ticker, and only 1 goes to an alert.
            case 0:
                LevelTask2.parseLevel(text);
                ThreadGate.releaseTenSecondWait();
                AutoPlayer3.handleStatus(text);
                MessageTicker.enqueue(text, 80, BitmapFont.largeFont);
                break;
            case 1:
                LevelTask2.parseLevel(text);
                ThreadGate.releaseTenSecondWait();
                WaitSignals.releaseSignal();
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

    // The zone keeper's list: one cost per zone of the map.
    private static void readZones(DataInputStream in) throws IOException {
        // Indexed by zone. A negative count throws and leaves pathCosts as it was.
        int[] costs = new int[in.readByte()];
        for (int i = 0; i < costs.length; i++) {
            costs[i] = in.readInt();
        }
        World.getInstance().pathCosts = costs;
    }

    // An npc's dialog opens or closes; either answers the talk that awaitSignal waits on.
    private static void readDialog(DataInputStream in) throws IOException {
        Player npc = World.findNpc(in.readByte());
        boolean open = in.readBoolean();
        String text = in.readUTF();
        // Released before the branch, so a waiter wakes whether the dialog opens or closes.
        WaitSignals.releaseSignal();
        if (!open) {
            World.getInstance().closeDialog();
            return;
        }
        World.dialogOpen = true;
        // An npc not found still sets dialogOpen; only the bubble is skipped.
        if (npc != null) {
            SpeechBubble.show(text, 1000, npc);
        }
    }

    // Another player asks this one into a party; yes answers with the invite's code (88819).
    private static void readInvite(DataInputStream in) throws IOException {
        short code = in.readShort();
        String inviter = in.readUTF();
        GameScreen.showPair(inviter, 88819, Short.valueOf(code), 8882, null);
    }

    // The map's objects: monsters, and the loot among them (objects of an item type).
    private static void readObjects(DataInputStream in) throws IOException {
        int count = in.readByte();
        SyncVector objects = new SyncVector();
        for (int i = 0; i < count; i++) {
            short index = in.readShort();
            short type = in.readShort();
            short x = in.readShort();
            short y = in.readShort();
            int hp = in.readInt();
            int maxHp = in.readInt();
            byte status = in.readByte();
            byte priority = in.readByte();
            int value = in.readInt();
            Actor actor = Actor.byIndex(index);
            if (actor == null) {
                // The constructor values are written again below; a new actor is kept only through
                // the rebuilt list.
                actor = new Actor(index, false, false, false, false, false, type, 0, hp, maxHp, value, x, y, status, (byte) 0, false, false);
                actor.index = index;
            }
            actor.x = x;
            actor.y = y;
            actor.tileX = x;
            actor.tileY = y;
            actor.hp = hp;
            actor.health = hp;
            actor.maxHealth = maxHp;
            actor.status = status;
            actor.priority = priority;
            actor.value = value;
            objects.addElement(actor);
        }
        // The objects are read in full before buildings is replaced.
        World.buildings.removeAllElements();
        for (int i = 0; i < objects.size(); i++) {
            Actor actor = (Actor) objects.elementAt(i);
            World.buildings.addElement(actor);
            if (actor.getItemType() != null) {
                AutoPlayer2.addLoot(actor);
            }
        }
    }

    // The items lying on the map; an item no longer listed was taken.
    private static void readGroundItems(DataInputStream in) throws IOException {
        int count = in.readByte();
        SyncVector items = new SyncVector();
        for (int i = 0; i < count; i++) {
            short id = in.readShort();
            short type = in.readShort();
            short x = in.readShort();
            short y = in.readShort();
            Movement item = null;
            // With duplicate ids, the last match is taken.
            for (int j = 0; j < World.entities.size(); j++) {
                if (((Movement) World.entities.elementAt(j)).entityId == id) {
                    item = (Movement) World.entities.elementAt(j);
                }
            }
            items.addElement(item != null ? item : new Movement(id, type, x, y));
        }
        // Items missing from the new list are marked done before the lists are replaced. entities
        // and movements end with the same objects in the same order.
        for (int j = 0; j < World.entities.size(); j++) {
            if (!items.contains(World.entities.elementAt(j))) {
                ((Movement) World.entities.elementAt(j)).isDone = true;
            }
        }
        World.entities.removeAllElements();
        World.movements.removeAllElements();
        for (int i = 0; i < items.size(); i++) {
            World.entities.addElement(items.elementAt(i));
            World.movements.addElement(items.elementAt(i));
        }
        WaitSignals.releaseResponse();
    }

    // The map's npcs, each with its template.
    private static void readNpcs(DataInputStream in) throws IOException {
        int count = in.readByte();
        // Cleared before reading, so a message cut short leaves only the npcs read so far.
        World.units.removeAllElements();
        for (int i = 0; i < count; i++) {
            short template = in.readShort();
            byte type = in.readByte();
            short x = in.readShort();
            short y = in.readShort();
            // The template table grows to fit. Example: with length 5 and template 8 it grows to
            // 9, and slots 5 to 7 stay null. A negative template throws.
            if (UnitSprite.templates == null || template >= UnitSprite.templates.length) {
                UnitTemplate[] grown = new UnitTemplate[template + 1];
                if (UnitSprite.templates != null) {
                    System.arraycopy(UnitSprite.templates, 0, grown, 0, UnitSprite.templates.length);
                }
                UnitSprite.templates = grown;
            }
            if (UnitSprite.templates[template] == null) {
                UnitSprite.templates[template] = new UnitTemplate();
            }
            UnitSprite.templates[template].type = type;
            UnitSprite.templates[template].displayName = in.readUTF();
            // Each label is a one-element row.
            UnitSprite.templates[template].labels = new String[in.readByte()][1];
            for (int j = 0; j < UnitSprite.templates[template].labels.length; j++) {
                UnitSprite.templates[template].labels[j][0] = in.readUTF();
            }
            UnitSprite npc = new UnitSprite(template, 0, x, y, template);
            npc.posX = x;
            npc.posY = y;
            npc.hp = 1;
            World.units.addElement(npc);
        }
    }

    // The party, leader first.
    private static void readParty(DataInputStream in) throws IOException {
        int count = in.readByte();
        // The order is kept: the leader comes first, and readChat relies on that.
        World.partyMembers.removeAllElements();
        for (int i = 0; i < count; i++) {
            int id = in.readInt();
            World.partyMembers.addElement(new ChatEntry(id, (byte) 0, in.readUTF(), false));
        }
        ChatEntry.refreshTargets();
    }

    // The battle state the player is in (6: finished).
    private static void readSession(DataInputStream in) throws IOException {
        // Each message gives a new object, shared by session and scoreWatch.
        Task session = new Task();
        session.state = in.readByte();
        Player.getInstance().session = session;
        Player.getInstance().scoreWatch = session;
    }

    // The quest target and where the player is in it.
    private static void readQuest(DataInputStream in) throws IOException {
        Player player = Player.getInstance();
        World.questMapId = in.readByte();
        World.questNpcId = in.readByte();
        player.phase = in.readByte();
        // Step and steps are read even when index is -1, so the later fields stay aligned. The
        // steps array starts as zeros.
        int index = in.readByte();
        int step = in.readByte();
        int steps = in.readByte();
        player.quest = null;
        if (index >= 0) {
            player.quest = new Player.Quest();
            player.quest.index = index;
            player.quest.step = step;
            player.quest.steps = new int[steps];
        }
        player.questStep = in.readByte();
        player.stepChoice = new Player.Choice();
        player.stepChoice.selected = in.readByte();
        player.classChoice = new Player.Choice();
        player.classChoice.selected = in.readByte();
    }

    // The start-up tables: exp per level, the key slot of each skill, the item types and the
    // monster kinds. No message carries a skill's item or effect: those two tables get one empty
    // entry per skill.
    private static void readTables(DataInputStream in) throws IOException {
        long[] exp = new long[in.readByte()];
        for (int i = 0; i < exp.length; i++) {
            exp[i] = in.readLong();
        }
        // One array under four names.
        World.levelExp = exp;
        World.levelTable = exp;
        World.expTable = exp;
        World.levelThresholds = exp;
        int[] slots = new int[in.readByte()];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = in.readShort();
        }
        World.slotIds = slots;
        World.slotItems = new Task[slots.length];
        World.skillEffects = new AnimationFrames[slots.length];
        // The item type count is a short, while the other counts are bytes.
        int types = in.readShort();
        for (int i = 0; i < types; i++) {
            ItemTypes.register(new ItemType(in.readShort(), in.readByte(), in.readByte(), in.readUTF(), "", in.readByte(), in.readShort(), in.readShort(), in.readBoolean()));
        }
        int kinds = in.readByte();
        LevelData2[] levels = new LevelData2[0];
        EntityType[] catalog = new EntityType[0];
        CommandMenu.levels.removeAllElements();
        for (int i = 0; i < kinds; i++) {
            LevelData2 level = new LevelData2();
            level.mapId = in.readShort();
            level.name = in.readUTF();
            // The monster tables grow to the largest id plus one. Example: ids 2 and 7 give length
            // 8 with nulls elsewhere. CommandMenu.levels keeps the order of arrival.
            if (level.mapId >= levels.length) {
                LevelData2[] grownLevels = new LevelData2[level.mapId + 1];
                System.arraycopy(levels, 0, grownLevels, 0, levels.length);
                levels = grownLevels;
                EntityType[] grownCatalog = new EntityType[level.mapId + 1];
                System.arraycopy(catalog, 0, grownCatalog, 0, catalog.length);
                catalog = grownCatalog;
            }
            levels[level.mapId] = level;
            catalog[level.mapId] = new EntityType();
            catalog[level.mapId].typeId = level.mapId;
            catalog[level.mapId].displayName = level.name;
            CommandMenu.levels.addElement(level);
        }
        Actor.types = levels;
        Actor.catalog = catalog;
    }
}
