/*
 * Records one object's move between two positions: its item type, start and end coordinates, a
 * per-step increment of a quarter of the distance, and a phase number. The four-argument
 * constructor sets phase 1 with start and end equal. updateRange later sets a new target,
 * recomputes the steps from the unchanged start and sets phase 2.
 */
package app.game;

public final class Movement {
    public int entityId;
    public ItemType type;
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public byte phase;
    public long startTime = 0;
    public int stepX;
    public int stepY;
    public boolean isDone = false;
    public CachedImage route;

    public Movement(short objectId, short typeId, int oldPosition, int oldLevel, int newPosition, int newLevel) {
        this.entityId = objectId;
        this.type = ItemTypes.getType(typeId);
        this.startX = newPosition;
        this.startY = oldLevel;
        this.endX = newPosition;
        this.endY = newLevel;
        this.stepX = (newPosition - oldPosition) >> 2;
        this.stepY = 5;
    }

    public Movement(short objectId, short typeId, int position, int level) {
        this.entityId = objectId;
        this.type = ItemTypes.getType(typeId);
        this.endX = position;
        this.startX = position;
        this.endY = level;
        this.startY = level;
        this.phase = 1;
    }

    public final void updateRange(int toX, int toY) {
        this.endX = toX;
        this.endY = toY;
        // The arithmetic shift rounds toward negative infinity: a span of 40 gives 10, and a span
        // of -10 gives -3.
        this.stepX = (toX - this.startX) >> 2;
        this.stepY = (toY - this.startY) >> 2;
        this.phase = 2;
    }
}
