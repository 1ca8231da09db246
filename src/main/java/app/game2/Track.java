/*
 * Describes a unit type's movement from a start position and time to an end position and time;
 * mode records whether a constructor or retarget set it up.
 */
package app.game2;

public final class Track {

    public boolean looped = false;
    public CachedImage shape;
    public int startPos;
    public int endPos;
    public int originX;
    public int speed;
    public int speedDelta;
    public int startTime;
    public long elapsed = 0L;
    public int endTime;
    public byte mode;
    public UnitType unitType;

    public Track(short originX, short typeId, int fromPos, int startTime, int pos, int endTime) {
        this.originX = originX;
        this.unitType = UnitTypes.getType(typeId);
        this.startPos = pos;
        this.startTime = startTime;
        this.endPos = pos;
        this.endTime = endTime;
        // Speed is a quarter of the distance from fromPos, with the shift rounding down, so 100 to
        // 140 gives 10 and 140 to 100 gives -10.
        this.speed = pos - fromPos >> 2;
        this.speedDelta = 5;
    }

    public Track(short originX, short typeId, int pos, int time) {
        this.originX = originX;
        this.unitType = UnitTypes.getType(typeId);
        this.endPos = pos;
        this.startPos = pos;
        this.endTime = time;
        this.startTime = time;
        this.mode = (byte) 1;
    }

    public final void retarget(int endPos, int endTime) {
        this.endPos = endPos;
        this.endTime = endTime;
        // Speed and speedDelta become quarters of the new distance and time span, both measured
        // from the unchanged start.
        this.speed = endPos - this.startPos >> 2;
        this.speedDelta = endTime - this.startTime >> 2;
        this.mode = (byte) 2;
    }
}
