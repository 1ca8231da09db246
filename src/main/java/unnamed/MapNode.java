/*
 * A tree node used as the value in static lookup tables that load fills from one packet. load
 * clears the tables, then reads three groups of entries sharing one count into layerB, layerC and
 * layerD. Next come key/value pairs into layerH, three more groups sharing a second count into
 * layerE, layerF and layerG, and finally six short arrays per key into layerJ. Every field is read
 * in sequence, so the order here must match the packet exactly.
 */
package unnamed;

public final class MapNode {
    public static ObjectMap layerB = new ObjectMap();
    /**
     * Sub-nodes keyed by the decimal string of a short read from the packet. Lookups must use that
     * same string form.
     */
    public ObjectMap children = new ObjectMap();
    /**
     * Set only on sub-nodes, from the third short of each triple. Top-level entries keep 0.
     */
    public int index;
    public static ObjectMap layerC = new ObjectMap();
    public static ObjectMap layerD = new ObjectMap();
    public static ObjectMap layerE = new ObjectMap();
    public static ObjectMap layerF = new ObjectMap();
    public static ObjectMap layerG = new ObjectMap();
    private static ObjectMap layerH = new ObjectMap();
    public static ObjectMap layerJ = new ObjectMap();
    /**
     * Holds the second header short of a group entry, or the value of a layerH pair.
     */
    public int flags;
    public int startX = 0;

    public MapNode() {
        this.index = 0;
    }

    public static void load(PacketBuffer packet) {
        try {
            layerD.map.clear();
            layerB.map.clear();
            layerC.map.clear();
            layerG.map.clear();
            layerE.map.clear();
            layerF.map.clear();
            layerJ.map.clear();

            // An unsigned byte, so from 0 to 255. The same count drives all three groups that
            // follow.
            int size = packet.getInput().readUnsignedByte();

            for (int i = 0; i < size; i++) {
                int count = packet.getInput().readByte();
                int id = packet.getInput().readShort();
                int liquid = packet.getInput().readShort();
                MapNode entry = new MapNode();
                entry.flags = liquid;

                // The signed count byte bounds the triples. For example, 8 gives j = 0 and 3, so
                // two triples; 9 gives j = 0, 3 and 6, so three. A count of 2 or less, or a byte
                // of 128 or more (read as negative), gives no children.
                for (int j = 0; j < count - 2; j += 3) {
                    int key = packet.getInput().readShort();
                    int cropX = packet.getInput().readShort();
                    int cropy = packet.getInput().readShort();
                    MapNode subEntry = new MapNode();
                    subEntry.startX = cropX;
                    subEntry.index = cropy;
                    entry.children.putValue(String.valueOf(key), subEntry);
                }

                layerB.putValue(String.valueOf(id), entry);
            }

            for (int i = 0; i < size; i++) {
                int count = packet.getInput().readByte();
                int id = packet.getInput().readShort();
                int liquid = packet.getInput().readShort();
                MapNode entry = new MapNode();
                entry.flags = liquid;

                for (int j = 0; j < count - 2; j += 3) {
                    int key = packet.getInput().readShort();
                    int cropX = packet.getInput().readShort();
                    int cropy = packet.getInput().readShort();
                    MapNode subEntry = new MapNode();
                    subEntry.startX = cropX;
                    subEntry.index = cropy;
                    entry.children.putValue(String.valueOf(key), subEntry);
                }

                layerC.putValue(String.valueOf(id), entry);
            }

            for (int i = 0; i < size; i++) {
                int count = packet.getInput().readByte();
                int id = packet.getInput().readShort();
                int liquid = packet.getInput().readShort();
                MapNode entry = new MapNode();
                entry.flags = liquid;

                for (int j = 0; j < count - 2; j += 3) {
                    int key = packet.getInput().readShort();
                    int cropX = packet.getInput().readShort();
                    int cropy = packet.getInput().readShort();
                    MapNode subEntry = new MapNode();
                    subEntry.startX = cropX;
                    subEntry.index = cropy;
                    entry.children.putValue(String.valueOf(key), subEntry);
                }

                layerD.putValue(String.valueOf(id), entry);
            }

            int liquidSize = packet.getInput().readUnsignedByte();

            // The loop steps by 2 but reads one key/value pair on each pass. For example, 6 gives
            // three pairs and 5 also gives three.
            for (int i = 0; i < liquidSize; i += 2) {
                int key = packet.getInput().readShort();
                int value = packet.getInput().readShort();
                MapNode node = new MapNode();
                node.flags = value;
                layerH.putValue(String.valueOf(key), node);
            }

            int mapElements = packet.getInput().readUnsignedByte();

            for (int i = 0; i < mapElements; i++) {
                int count = packet.getInput().readByte();
                int id = packet.getInput().readShort();
                int liquid = packet.getInput().readShort();
                MapNode entry = new MapNode();
                entry.flags = liquid;

                for (int j = 0; j < count - 2; j += 3) {
                    int key = packet.getInput().readShort();
                    int cropX = packet.getInput().readShort();
                    int cropy = packet.getInput().readShort();
                    MapNode subEntry = new MapNode();
                    subEntry.startX = cropX;
                    subEntry.index = cropy;
                    entry.children.putValue(String.valueOf(key), subEntry);
                }

                layerE.putValue(String.valueOf(id), entry);
            }

            for (int i = 0; i < mapElements; i++) {
                int count = packet.getInput().readByte();
                int id = packet.getInput().readShort();
                int liquid = packet.getInput().readShort();
                MapNode entry = new MapNode();
                entry.flags = liquid;

                for (int j = 0; j < count - 2; j += 3) {
                    int key = packet.getInput().readShort();
                    int cropX = packet.getInput().readShort();
                    int cropy = packet.getInput().readShort();
                    MapNode subEntry = new MapNode();
                    subEntry.startX = cropX;
                    subEntry.index = cropy;
                    entry.children.putValue(String.valueOf(key), subEntry);
                }

                layerF.putValue(String.valueOf(id), entry);
            }

            for (int i = 0; i < mapElements; i++) {
                int count = packet.getInput().readByte();
                int id = packet.getInput().readShort();
                int liquid = packet.getInput().readShort();
                MapNode entry = new MapNode();
                entry.flags = liquid;

                for (int j = 0; j < count - 2; j += 3) {
                    int key = packet.getInput().readShort();
                    int cropX = packet.getInput().readShort();
                    int cropy = packet.getInput().readShort();
                    MapNode subEntry = new MapNode();
                    subEntry.startX = cropX;
                    subEntry.index = cropy;
                    entry.children.putValue(String.valueOf(key), subEntry);
                }

                layerG.putValue(String.valueOf(id), entry);
            }

            // A signed byte, so a value of 128 or more reads as negative and the loop does not
            // run.
            int rotations = packet.getInput().readByte();

            for (int i = 0; i < rotations; i++) {
                int rotKey = packet.getInput().readShort();
                // Each layerJ value is an int[6][] rather than a MapNode. A negative row length
                // throws NegativeArraySizeException, which the outer catch absorbs.
                int[][] rotMap = new int[6][];
                for (int r = 0; r < 6; r++) {
                    int propCount = packet.getInput().readByte();
                    rotMap[r] = new int[propCount];
                    for (int p = 0; p < propCount; p++) {
                        rotMap[r][p] = packet.getInput().readShort();
                    }
                }
                layerJ.putValue(String.valueOf(rotKey), rotMap);
            }

        } catch (Exception e) {
        }
    }
}
