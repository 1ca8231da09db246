package app.game;

/**
 * An object on the map (ground item, monster, building, mount). World.buildings holds them;
 * the server's messages fill the fields. Building is this class.
 */
public class Actor {
    // The levels by type id (their names), and the entity catalog by index.
    public static LevelData2[] types;
    public static EntityType[] catalog;

    public short id;
    public int index;
    public short typeId;
    public int templateId;
    public int category;
    public int kind;
    public int tier;
    public int priority;
    public int status;
    public int state;
    public int stage;
    public int value;
    public boolean special;
    public boolean elite;
    public boolean hidden;
    public boolean boss;
    public boolean summoned;
    public boolean flipped;
    public boolean moving;
    // flag of the map object that the hunt phases test (PhaseController)
    public boolean marked;
    public String label;

    public int hp;
    public int health;
    public int maxHealth;

    public int x;
    public int y;
    public int tileX;
    public int tileY;
    public int worldX;
    public int worldY;
    public int width;
    public int height;
    public int[] frames;

    public Actor(short id, boolean special, boolean elite, boolean hidden, boolean boss, boolean summoned, short typeId,
            int tier, int hp, int maxHealth, int value, short x, short y, byte status, byte kind, boolean flipped, boolean moving) {
        this.id = id;
        this.special = special;
        this.elite = elite;
        this.hidden = hidden;
        this.boss = boss;
        this.summoned = summoned;
        this.typeId = typeId;
        this.templateId = typeId;
        this.tier = tier;
        this.hp = hp;
        this.health = hp;
        this.maxHealth = maxHealth;
        this.value = value;
        this.x = x;
        this.y = y;
        this.tileX = x;
        this.tileY = y;
        this.worldX = x;
        this.worldY = y;
        this.status = status;
        this.kind = kind;
        this.flipped = flipped;
        this.moving = moving;
    }

    // The map object with the given index, or null.
    public static Actor byIndex(int index) {
        for (int i = 0; i < World.buildings.size(); i++) {
            Actor actor = (Actor) World.buildings.elementAt(i);
            if (actor != null && actor.index == index) {
                return actor;
            }
        }
        return null;
    }

    // True when no object on the map is alive and active (status 0 and 1 are inactive).
    public static boolean isIdle() {
        for (int i = 0; i < World.buildings.size(); i++) {
            Actor actor = (Actor) World.buildings.elementAt(i);
            if (actor != null && actor.hp > 0 && actor.status != 0 && actor.status != 1) {
                return false;
            }
        }
        return true;
    }

    // Asks the server for the map's objects again.
    public static void refresh() {
        ServerRequests.getInstance().sendMapRequest();
    }

    public final LevelData2 getType() {
        return types != null && this.typeId >= 0 && this.typeId < types.length ? types[this.typeId] : null;
    }

    public final LevelData2 describe() {
        return getType();
    }

    public final ItemType getItemType() {
        return ItemTypes.getType(this.typeId);
    }
}
