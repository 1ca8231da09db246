/*
 * Parses sprite layout data from a packet into static lookup tables keyed by each id's decimal
 * string. A frame holds a pivot id and, for composite frames, child frames with x/y offsets keyed
 * by child id. readSprites reads its sections strictly in order: three groups sharing one count,
 * then a face group with its own count, then three more groups sharing another count, and finally
 * a table of six short arrays per id. Any read error stops parsing silently, leaving the tables
 * filled only as far as the data was read.
 */
package app.game2;

public final class SpriteFrame {
    public static ObjectMap bodySprites;
    public static ObjectMap headSprites;
    public static ObjectMap tailSprites;
    public static ObjectMap legSprites;
    public static ObjectMap armorSprites;
    public static ObjectMap weaponSprites;
    private static ObjectMap faceSprites;
    public static ObjectMap frameTable;
    public int originX;
    public int originY;
    public int pivotId;
    public ObjectMap children;

    public static void readSprites(PacketStream stream) {
        try {
            // Clearing first makes a new packet replace old entries rather than merge with them.
            // faceSprites is not cleared here, so it keeps entries from earlier packets unless the
            // same id is read again.
            tailSprites.elements.clear();
            bodySprites.elements.clear();
            headSprites.elements.clear();
            weaponSprites.elements.clear();
            legSprites.elements.clear();
            armorSprites.elements.clear();
            frameTable.elements.clear();

            int count;
            int index;
            SpriteFrame frame;
            short frameId;
            int entryLength;
            // count is read once as an unsigned byte and used for the body, head and tail groups,
            // so each of the three has exactly that many entries.
            for(count = stream.getInputStream().readUnsignedByte(), index = 0; index < count; ++index) {
                // entryLength counts the shorts in the entry: the frame id and pivot make 2 and
                // each child adds 3. It is a signed byte, so values above 127 read as negative.
                entryLength = stream.getInputStream().readByte();
                frameId = stream.getInputStream().readShort();
                short pivot = stream.getInputStream().readShort();
                frame = new SpriteFrame();
                frame.pivotId = pivot;

                // Reads one child per 3 shorts past the first 2. entryLength 8 gives parts 0 and
                // 3, so 2 children; entryLength 2 gives none.
                for(int part = 0; part < entryLength - 2; part += 3) {
                    short childId = stream.getInputStream().readShort();
                    short childX = stream.getInputStream().readShort();
                    short childY = stream.getInputStream().readShort();
                    SpriteFrame child = new SpriteFrame();
                    child.originX = childX;
                    child.originY = childY;
                    // Child frames carry only their offsets. Their pivotId stays at the int
                    // default 0, and their children map stays empty.
                    frame.children.put(String.valueOf(childId), child);
                }

                bodySprites.put(String.valueOf(frameId), frame);
            }

            for(index = 0; index < count; ++index) {
                entryLength = stream.getInputStream().readByte();
                frameId = stream.getInputStream().readShort();
                short pivot = stream.getInputStream().readShort();
                frame = new SpriteFrame();
                frame.pivotId = pivot;

                for(int part = 0; part < entryLength - 2; part += 3) {
                    short childId = stream.getInputStream().readShort();
                    short childX = stream.getInputStream().readShort();
                    short childY = stream.getInputStream().readShort();
                    SpriteFrame child = new SpriteFrame();
                    child.originX = childX;
                    child.originY = childY;
                    frame.children.put(String.valueOf(childId), child);
                }

                headSprites.put(String.valueOf(frameId), frame);
            }

            for(index = 0; index < count; ++index) {
                entryLength = stream.getInputStream().readByte();
                frameId = stream.getInputStream().readShort();
                short pivot = stream.getInputStream().readShort();
                frame = new SpriteFrame();
                frame.pivotId = pivot;

                for(int part = 0; part < entryLength - 2; part += 3) {
                    short childId = stream.getInputStream().readShort();
                    short childX = stream.getInputStream().readShort();
                    short childY = stream.getInputStream().readShort();
                    SpriteFrame child = new SpriteFrame();
                    child.originX = childX;
                    child.originY = childY;
                    frame.children.put(String.valueOf(childId), child);
                }

                tailSprites.put(String.valueOf(frameId), frame);
            }

            // Reads the face group's own count. With count 6, index takes 0, 2 and 4, giving 3
            // entries. An odd count such as 5 also gives 3.
            count = stream.getInputStream().readUnsignedByte();

            // the count is in shorts, two per entry
            for(index = 0; index < count; index += 2) {
                frameId = stream.getInputStream().readShort();
                short pivot = stream.getInputStream().readShort();
                frame = new SpriteFrame();
                frame.pivotId = pivot;
                // Face entries have a pivot but no children.
                faceSprites.put(String.valueOf(frameId), frame);
            }

            // A second unsigned-byte count serves the leg, armor and weapon groups alike.
            count = stream.getInputStream().readUnsignedByte();

            for(index = 0; index < count; ++index) {
                entryLength = stream.getInputStream().readByte();
                frameId = stream.getInputStream().readShort();
                short pivot = stream.getInputStream().readShort();
                frame = new SpriteFrame();
                frame.pivotId = pivot;

                for(int part = 0; part < entryLength - 2; part += 3) {
                    short childId = stream.getInputStream().readShort();
                    short childX = stream.getInputStream().readShort();
                    short childY = stream.getInputStream().readShort();
                    SpriteFrame child = new SpriteFrame();
                    child.originX = childX;
                    child.originY = childY;
                    frame.children.put(String.valueOf(childId), child);
                }

                legSprites.put(String.valueOf(frameId), frame);
            }

            for(index = 0; index < count; ++index) {
                entryLength = stream.getInputStream().readByte();
                frameId = stream.getInputStream().readShort();
                short pivot = stream.getInputStream().readShort();
                frame = new SpriteFrame();
                frame.pivotId = pivot;

                for(int part = 0; part < entryLength - 2; part += 3) {
                    short childId = stream.getInputStream().readShort();
                    short childX = stream.getInputStream().readShort();
                    short childY = stream.getInputStream().readShort();
                    SpriteFrame child = new SpriteFrame();
                    child.originX = childX;
                    child.originY = childY;
                    frame.children.put(String.valueOf(childId), child);
                }

                armorSprites.put(String.valueOf(frameId), frame);
            }

            for(index = 0; index < count; ++index) {
                entryLength = stream.getInputStream().readByte();
                frameId = stream.getInputStream().readShort();
                short pivot = stream.getInputStream().readShort();
                frame = new SpriteFrame();
                frame.pivotId = pivot;

                for(int part = 0; part < entryLength - 2; part += 3) {
                    short childId = stream.getInputStream().readShort();
                    short childX = stream.getInputStream().readShort();
                    short childY = stream.getInputStream().readShort();
                    SpriteFrame child = new SpriteFrame();
                    child.originX = childX;
                    child.originY = childY;
                    frame.children.put(String.valueOf(childId), child);
                }

                weaponSprites.put(String.valueOf(frameId), frame);
            }

            // This count is a signed byte, so a value above 127 reads as negative and no table
            // entries are read.
            count = stream.getInputStream().readByte();

            for(int entry = 0; entry < count; ++entry) {
                frameId = stream.getInputStream().readShort();
                // Each id gets exactly six rows. Each row is a signed-byte length followed by that
                // many shorts, stored as ints.
                int[][] table = new int[6][];

                for(int row = 0; row < 6; ++row) {
                    int rowLength = stream.getInputStream().readByte();
                    table[row] = new int[rowLength];

                    for(int column = 0; column < rowLength; ++column) {
                        table[row][column] = stream.getInputStream().readShort();
                    }
                }

                // frameTable maps ids to int[][] tables rather than SpriteFrame objects.
                frameTable.put(String.valueOf(frameId), table);
            }

        } catch (Exception ex) {
        }
    }

    public SpriteFrame() {
        this.originX = 0;
        this.originY = 0;
        // Each frame gets its own children map, so children can be added to any frame without a
        // null check.
        this.children = new ObjectMap();
    }

    static {
        // The maps are created once at class load. readSprites only clears and refills them, so
        // the same map objects persist across calls.
        bodySprites = new ObjectMap();
        headSprites = new ObjectMap();
        tailSprites = new ObjectMap();
        legSprites = new ObjectMap();
        armorSprites = new ObjectMap();
        weaponSprites = new ObjectMap();
        faceSprites = new ObjectMap();
        frameTable = new ObjectMap();
    }
}
