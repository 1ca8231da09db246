package app.game;

/**
 * A character on the map: the local player (getInstance()) and every other player the server
 * reports (the elements of World.players). UnitSprite extends it for the map's units.
 * The server's messages fill the public fields; the static fields are the bot's options.
 */
public class Player {
    private static Player instance;

    // Part layouts: [frame][part][cell index, x offset, y offset]. Frames 0-1 stand, 2-5 walk,
    // 6 down. The values are the plainest working form (the art is placeholder art).
    public static int[][][] partLayouts = buildLayouts(7, 3);
    public static int[][][] partLayout = buildLayouts(1, 3);
    public static int[][][] spriteSlots = buildLayouts(1, 4);

    private static final int WALK_FIRST = 2;
    private static final int WALK_FRAMES = 4;
    private static final int DOWN_FRAME = 6;
    private static final int WARP_STEP = 100;
    // Smallest body: one 24-pixel tile row high, 16 pixels wide.
    private static final int MIN_HEIGHT = 24;
    private static final int MIN_WIDTH = 16;

    // Entries (quests/tasks) the server lists for the local player.
    public static SyncVector rectEntries = new SyncVector();
    public static SyncVector cachedList;

    // Bot options.
    public static boolean stopFlag;
    public static boolean exitRequested;
    public static boolean resetFlag;
    public static boolean resetPending;
    public static boolean halted;
    public static boolean dead;
    public static boolean inGame;
    public static boolean unlocked;
    public static boolean isBusy;
    public static boolean allowAttacks;
    public static boolean allowLoot;
    public static boolean allowMove;
    public static boolean useSkills;
    public static boolean useExtra;
    public static boolean autoRevive;
    public static boolean autoLoot;
    public static boolean lootEnabled;
    public static boolean avoidPlayers;
    public static boolean autoFuse;
    public static boolean combineCrystals;
    public static boolean combineRubies;
    public static boolean autoEnabled;
    public static boolean autoSkillUp;
    public static boolean autoStatUp;
    public static boolean autoSkillSelect;
    public static boolean autoHealEnabled;
    public static boolean autoManaEnabled;
    public static boolean autoFightOn;
    public static boolean autoTravel;
    public static boolean defaultFight;
    public static boolean guardOn;
    public static boolean altMode;
    public static boolean strictMode;
    public static boolean allowSpecialIds;
    public static boolean allowType19;
    public static boolean allowGroupB;
    public static boolean allowGroupC;
    public static boolean allowDefault;
    public static boolean allowTier;
    public static boolean allowLowTiers;
    public static boolean attackTier0;
    public static boolean attackTier1;
    public static boolean attackTier2;
    // Attack/loot/move flag triples used by the attack states (cell*), the escort (spot*) and the quest steps (range*).
    public static boolean cellX;
    public static boolean cellY;
    public static boolean cellZ;
    public static boolean spotX;
    public static boolean spotY;
    public static boolean spotZ;
    public static boolean rangeBase;
    public static boolean rangeStep;
    public static boolean rangeLimit;
    public static int healPercent;
    public static int manaPercent;
    public static int hpPotionPercent;
    public static int mpPotionPercent;
    public static int specialIdLimit;
    public static int tierLimit;
    public static int lowTierLimit;
    public static int maxTier;
    public static int maxTierAlt;
    public static int kindCount;
    public static int slotLimit;
    public static int currentLevel;
    public static int currentWindow;
    public static int skillLevel;
    public static int progress;
    public static int moveDelay;
    public static int attackDelay;
    public static int retries;

    // Identity.
    public int id;
    public int playerId;
    public int sessionId;
    public String name;
    public String loginName;
    public String leaderName;
    public int leaderId = -1;
    public int allyId = -1;
    public int side;
    public int classId;
    public int classIndex;
    public int entityType;
    public int serverType;
    public int gender;
    public int rank;
    public int currentSlot;
    public Info profile;
    public Info location;
    public Info settings;
    public Info charInfo;
    public Player account;
    public Info entity;
    public short headId;
    public short bodyId;
    public short legId;

    // Position and drawing.
    public int posX;
    public int posY;
    public int x;
    public int y;
    public int tileX;
    public int tileY;
    public int state;
    public int stateId;
    public int mode;
    public int direction;
    public int frameIndex;
    public int width;
    public int height;
    public int halfWidth;
    public int halfHeight;
    public int bodyHeight;
    public AnimationFrames effect;
    public int effectFrame = -1;
    public SpeechBubble speechBubble;
    public Actor building;
    private int lastDrawX;
    private int lastDrawY;

    // Vital values.
    public int hp;
    public int maxHp;
    public int curHp;
    public int health;
    public int mp;
    public int maxMp;
    public int curMp;
    public int mana;
    public int energy;
    public int level;
    public int levelIndex;
    public long experience;
    public long lostExperience;
    public long experienceDeficit;
    public long expCurrent;
    public long expTotal;
    public long score;
    public int statPoints;
    public int skillPoints;
    public int points;
    public int gold;
    public int capacity;
    public int weightLimit;
    public int maxCount;
    public int priceLimit;
    public int threatLevel;
    public int killCount;
    public int comboCount;
    public int queuedCount;
    public int itemCount;
    public int spareSlots;
    public int currentCount;
    public int totalCount;
    public int phase;
    public int questStep;
    public int activity;
    public long lastUseTime;
    public boolean hasEffects;
    public boolean inRoutine;
    public boolean isFollowing;

    // Items.
    public Task[] inventory;
    public Task[] bag;
    public Task[] slots;
    public Task[] items;
    public Task[] pieces;
    public Task[] equipment;
    public Task[] equipList;
    public Task[] equipSlots;
    public Task[] bagSlots;
    public Task[] inputItem;
    public Task[] tasks;
    public Task[] boundUnits;
    public Task[] queue;
    public Task[] units;
    public Task activeRecipe;
    public Task scoreWatch;
    public Task session;
    public Info heldItem;
    public Object pendingAction;

    // Skills and effects.
    public SyncVector effects = new SyncVector();
    public SyncVector skills = new SyncVector();
    public SyncVector extraSkills = new SyncVector();
    public SyncVector cooldowns = new SyncVector();
    public SyncVector cooldownSprites = new SyncVector();
    public SyncVector contexts = new SyncVector();
    public BattleContext affected;
    public BattleContext currentSkill;
    public BattleContext selectedSkill;
    public BattleContext lastSkill;
    public BattleContext currentContext;
    public BattleContext battle;
    public AnimatedActor[] animationList;

    // Quests and choices.
    public Quest quest;
    public Choice stepChoice;
    public Choice classChoice;

    // Targets.
    public Player target;
    public Player targetPlayer;
    public Player focusTarget;
    public Player altTarget;
    public Player cameraTarget;
    public Player waitingTask;
    public UnitSprite targetMob;
    public Actor targetActor;
    public Actor targetBuilding;
    public Actor followTarget;
    public NpcTarget targetScreen;
    public Movement targetEntity;
    public Movement targetMovement;

    public Player() {
        super();
    }

    public static Player getInstance() {
        if (instance == null) {
            instance = new Player();
        }
        return instance;
    }

    private static int[][][] buildLayouts(int frames, int parts) {
        int[][][] layouts = new int[frames][parts][3];
        for (int f = 0; f < frames; f++) {
            for (int p = 0; p < parts; p++) {
                layouts[f][p][0] = f;
            }
        }
        return layouts;
    }

    // Drops the local player and its entries; the next getInstance() starts a new one.
    public static void clearAll() {
        instance = null;
        rectEntries.removeAllElements();
    }

    // Movement is refused while the local player is down (states 5 and 14).
    public static boolean isLocked() {
        return instance != null && (instance.state == 5 || instance.state == 14);
    }

    // Moves the local player to (x, y) and sends the move request.
    public static boolean moveTo(int x, int y) {
        if (isLocked()) {
            return false;
        }
        Player me = getInstance();
        me.posX = x;
        me.posY = y;
        me.x = x;
        me.y = y;
        ServerRequests.getInstance().sendShortPair(x, y);
        return true;
    }

    // Moves the local player to (x, y) and puts its tile there too.
    public static void teleportTo(int x, int y) {
        if (moveTo(x, y)) {
            Player me = getInstance();
            me.tileX = x;
            me.tileY = y;
        }
    }

    // Goes to (x, y) in hops of at most WARP_STEP pixels per axis.
    public static void warpTo(int x, int y) {
        Player me = getInstance();
        while (TrigMath.abs(x - me.posX) > WARP_STEP || TrigMath.abs(y - me.posY) > WARP_STEP) {
            int nextX = me.posX + clampStep(x - me.posX);
            int nextY = me.posY + clampStep(y - me.posY);
            if (!moveTo(nextX, nextY)) {
                return;
            }
            StateManager.sleepMillis(100L);
        }
        moveTo(x, y);
    }

    private static int clampStep(int delta) {
        if (delta > WARP_STEP) {
            return WARP_STEP;
        }
        if (delta < -WARP_STEP) {
            return -WARP_STEP;
        }
        return delta;
    }

    // A point is walkable when it lies on the map; the local player then walks there.
    public static boolean canWalkTo(int x, int y) {
        if (!GameState.isInFieldArea(x, y)) {
            return false;
        }
        return moveTo(x, y);
    }

    public static boolean isReachable(Player target) {
        return target != null && GameState.isInFieldArea(target.x, target.y);
    }

    // Sum of the amounts of the inventory items of the given type id.
    public static int getCounter(int typeId) {
        Task[] inv = getInstance().inventory;
        int count = 0;
        if (inv != null) {
            for (int i = 0; i < inv.length; i++) {
                if (inv[i] != null && inv[i].type != null && inv[i].type.id == typeId) {
                    count += inv[i].qty;
                }
            }
        }
        return count;
    }

    public static Task findItem(int typeId) {
        Player me = getInstance();
        int index = me.findItemIndex(typeId);
        return index >= 0 ? me.inventory[index] : null;
    }

    public static Task getItem(int typeId) {
        return findItem(typeId);
    }

    public final int findItemIndex(int typeId) {
        if (this.inventory != null) {
            for (int i = 0; i < this.inventory.length; i++) {
                if (this.inventory[i] != null && this.inventory[i].type != null && this.inventory[i].type.id == typeId) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final BattleContext findSkill(int typeId) {
        for (int i = 0; i < this.skills.size(); i++) {
            BattleContext skill = (BattleContext) this.skills.elementAt(i);
            if (skill != null && skill.type != null && skill.type.typeId == typeId) {
                return skill;
            }
        }
        return null;
    }

    private static RectEntry findEntryOfType(int type) {
        for (int i = 0; i < rectEntries.size(); i++) {
            RectEntry entry = (RectEntry) rectEntries.elementAt(i);
            if (entry != null && entry.type == type) {
                return entry;
            }
        }
        return null;
    }

    public static RectEntry getEntry(int type) {
        return findEntryOfType(type);
    }

    public static RectEntry getAction(int type) {
        return findEntryOfType(type);
    }

    public static RectEntry findRect(int type) {
        return findEntryOfType(type);
    }

    public static RectEntry entryAt(int index) {
        return index >= 0 && index < rectEntries.size() ? (RectEntry) rectEntries.elementAt(index) : null;
    }

    // Asks the sprite data of every sprite group again (frames not loaded are requested).
    public static void refreshSprites() {
        if (World.sprites == null) {
            return;
        }
        for (int i = 0; i < World.sprites.length; i++) {
            requestFrames(World.sprites[i]);
        }
    }

    public static CellGroup loadSprite(byte id) {
        if (World.sprites == null || id < 0 || id >= World.sprites.length) {
            return null;
        }
        CellGroup group = World.sprites[id];
        requestFrames(group);
        return group;
    }

    private static void requestFrames(CellGroup group) {
        if (group == null || group.cells == null) {
            return;
        }
        for (int c = 0; c < group.cells.length; c++) {
            if (group.cells[c] != null) {
                SpriteDrawer.isFrameReady(group.cells[c].tileId);
            }
        }
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isFemale() {
        return this.gender == 1;
    }

    public final boolean isDead() {
        return this.hp <= 0;
    }

    public final int halfWidth() {
        return this.width >> 1;
    }

    public final int halfHeight() {
        return this.height >> 1;
    }

    // Colour of the player's trail: one per side.
    public final int getLayer() {
        return SIDE_COLORS[this.side >= 0 && this.side < SIDE_COLORS.length ? this.side : 0];
    }

    private static final int[] SIDE_COLORS = new int[] {0xFFFFFF, 0x00FF00, 0xFFFF00, 0xFF8000, 0xFF0000, 0x0080FF};

    public final void resetTargets() {
        this.target = null;
        this.targetMob = null;
        this.targetBuilding = null;
        this.targetScreen = null;
        this.focusTarget = null;
    }

    public final void resetFollow() {
        this.followTarget = null;
        this.altTarget = null;
    }

    public final void stopFollowing() {
        this.isFollowing = false;
    }

    // Presses the given game key (held when hold != 0), as the player's own key press would.
    public final void pressKey(int key, int hold) {
        if (key >= 0 && key < GameScreen.keyPressed.length) {
            GameScreen.keyPressed[key] = true;
            GameScreen.keyHeld[key] = hold != 0;
        }
    }

    // Uses the first inventory item of the given category.
    public final void usePotion(int category) {
        if (this.inventory == null) {
            return;
        }
        for (int i = 0; i < this.inventory.length; i++) {
            if (this.inventory[i] != null && this.inventory[i].type != null && this.inventory[i].type.category == category) {
                ServerRequests.getInstance().sendByteL(i);
                this.lastUseTime = System.currentTimeMillis();
                return;
            }
        }
    }

    public final void useSkill(int category) {
        usePotion(category);
    }

    // A skill cast by the player: its effect plays on the player from the given frame.
    public final void useSkill(AnimationFrames skillEffect, int frame) {
        showEffect(skillEffect, frame);
    }

    // Uses the given inventory item (the same object, else one of its type).
    public final void useItem(Task item, int arg) {
        if (item == null || this.inventory == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < this.inventory.length && index < 0; i++) {
            if (this.inventory[i] == item) {
                index = i;
            }
        }
        if (index < 0 && item.type != null) {
            index = findItemIndex(item.type.id);
        }
        if (index >= 0) {
            ServerRequests.getInstance().sendByteL(index);
            this.lastUseTime = System.currentTimeMillis();
        }
    }

    public final void showEffect(AnimationFrames effect, int frame) {
        this.effect = effect;
        this.effectFrame = frame;
    }

    // A thrown effect came back to the player: its effect plays on the player.
    public final void onMissileReturn(int slot, int variant, boolean isEffect, int kind) {
        if (isEffect && World.effects != null && variant >= 0 && variant < World.effects.length) {
            showEffect(World.effects[variant], 0);
        }
    }

    public final void refresh() {
        this.effect = null;
        this.effectFrame = -1;
        selectAnimation();
    }

    public boolean isVisible() {
        return GameScreen.isFieldArea(this.x, this.y);
    }

    // Picks the frame: down when dead, walking while the position changes, else standing.
    public void selectAnimation() {
        if (isDead()) {
            this.frameIndex = DOWN_FRAME;
        } else if (this.x != this.lastDrawX || this.y != this.lastDrawY) {
            this.frameIndex = WALK_FIRST + (GameScreen.frameCounter >> 1) % WALK_FRAMES;
        } else {
            this.frameIndex = (GameScreen.frameCounter >> 3) % 2;
        }
        this.lastDrawX = this.x;
        this.lastDrawY = this.y;
        int top = 0;
        int side = 0;
        int[][] parts = partLayouts[this.frameIndex];
        for (int p = 0; p < parts.length; p++) {
            top = Math.max(top, parts[p][2]);
            side = Math.max(side, TrigMath.abs(parts[p][1]));
        }
        this.height = Math.max(top, MIN_HEIGHT);
        this.width = Math.max(side << 1, MIN_WIDTH);
        this.bodyHeight = this.height;
        this.halfWidth = this.width >> 1;
        this.halfHeight = this.height >> 1;
    }

    public void draw(ScaledGraphics g) {
        if (!isVisible() || World.cellGroups == null) {
            return;
        }
        CellGroup[] groups = new CellGroup[] {groupAt(this.headId), groupAt(this.bodyId), groupAt(this.legId)};
        int[][] parts = partLayouts[this.frameIndex];
        for (int p = 0; p < groups.length && p < parts.length; p++) {
            if (groups[p] == null || groups[p].cells == null || parts[p][0] >= groups[p].cells.length) {
                continue;
            }
            SpriteFrame2 cell = groups[p].cells[parts[p][0]];
            if (cell == null) {
                continue;
            }
            if (this.direction == 1) {
                SpriteDrawer.drawFrame(g, cell.tileId, this.x + parts[p][1] + cell.offsetXByte, this.y - parts[p][2] + cell.offsetYByte, 0, 0);
            } else {
                SpriteDrawer.drawFrame(g, cell.tileId, this.x - parts[p][1] - cell.offsetXByte, this.y - parts[p][2] + cell.offsetYByte, 2, 24);
            }
        }

        if (this.effectFrame >= 0 && this.effect != null && this.effect.frames != null && this.effectFrame < this.effect.frames.length) {
            // As EffectSprite reads a frame: duration is the image, frameNumber/offsetX the x/y offsets.
            FrameRect frame = this.effect.frames[this.effectFrame];
            SpriteDrawer.drawFrame(g, frame.duration, this.x + frame.frameNumber, this.y + frame.offsetX, 0, 3);
            if (GameScreen.frameCounter % 2 == 0) {
                ++this.effectFrame;
                if (this.effectFrame >= this.effect.frames.length) {
                    this.effectFrame = 0;
                }
            }
        }

        if (this.name != null) {
            BitmapFont.boldLargeFont.drawTextShadowed(g, this.name, this.x, this.y - this.height - 3 - BitmapFont.boldFont.getLineHeight(), 2, BitmapFont.italicFont);
        }
        if (Player.getInstance().target == this) {
            SpriteDrawer.drawFrame(g, 988, this.x, this.y - this.height - 2, 0, 33);
        }
    }

    private static CellGroup groupAt(int id) {
        return id >= 0 && id < World.cellGroups.length ? World.cellGroups[id] : null;
    }

    /** A quest: its index, the step reached and the steps it has. */
    public static final class Quest {
        public int index;
        public int step;
        public int[] steps;
    }

    /** An option chosen in a dialog. */
    public static final class Choice {
        public int selected;
    }

    /** Class/profile data: its id, kind, item id, mode and class type. */
    public static final class Info {
        public int id;
        public int kind;
        public int itemId;
        public int mode;
        public int classType;
    }

    /** A target point given by an object: its owner and the point. */
    public static final class NpcTarget {
        public Actor owner;
        public int shakeTicks;
        public int posYHint;
    }
}
