/*
 * Holds the route and portal tables loaded from one packet, with each RouteTable object serving
 * either as a keyed entry or as one link inside it. load clears the route, portal and tile maps
 * and then reads the sections in a fixed order: three route groups sharing one count, a spawn
 * list, three portal groups sharing a second count, and the tile layers. Each entry is stored
 * under the decimal text of its short key.
 */
package app.game;

public final class RouteTable
{
    /**
     * In a link object, x and zone hold the two coordinates read after the link key; in an entry
     * object, kind holds the depth value.
     */
    public int x = 0;
    public int zone;
    public int kind;
    /**
     * Maps the decimal text of a link key to a RouteTable that carries its coordinates.
     */
    public PropertyMap links = new PropertyMap();
    public static PropertyMap routesA = new PropertyMap();
    public static PropertyMap routesB = new PropertyMap();
    public static PropertyMap routesC = new PropertyMap();
    public static PropertyMap portalsA = new PropertyMap();
    public static PropertyMap portalsB = new PropertyMap();
    public static PropertyMap portalsC = new PropertyMap();
    /**
     * spawns is not cleared in load, so its entries build up across loads, and a repeated key
     * replaces the earlier value.
     */
    private static PropertyMap spawns = new PropertyMap();
    public static PropertyMap tiles = new PropertyMap();
    
    public RouteTable()
    {
        this.zone = 0;
    }

    /**
     * Reads all tables from the stream; a read error stops loading silently.
     *
     * @param data the packet data stream
     */
    public static void load(PacketStream data)
    {
        try
        {
            // Clears the maps first so that keys from an earlier packet are gone before the new
            // ones are added.
            routesC.map.clear();
            routesA.map.clear();
            routesB.map.clear();
            portalsC.map.clear();
            portalsA.map.clear();
            portalsB.map.clear();
            tiles.map.clear();
            // This single count is used for all three route sections below.
            int magic = data.getReader().readUnsignedByte();

            for (int idx = 0; idx < magic; idx++)
            {
                // The header byte sets how many link triples follow: with 8 the loop runs for cnt
                // 0 and 3 and stops at 6, giving two triples; with 2 or less it reads none.
                byte toSkip = data.getReader().readByte();
                short key = data.getReader().readShort();
                short depth = data.getReader().readShort();
                RouteTable map = new RouteTable();
                map.kind = depth;

                for (int cnt = 0; cnt < toSkip - 2; cnt += 3) {
                	short k1 = data.getReader().readShort();
                	short tx = data.getReader().readShort();
                	short ty = data.getReader().readShort();
                	RouteTable data2 = new RouteTable();
                	data2.x = tx;
                	data2.zone = ty;
                	map.links.put(String.valueOf(k1), data2);
                }

                // Putting an entry whose key already exists replaces the earlier entry.
                routesA.put(String.valueOf(key), map);
            }

            for (int idx = 0; idx < magic; idx++)
            {
                byte toSkip = data.getReader().readByte();
                short key = data.getReader().readShort();
                short depth = data.getReader().readShort();
                RouteTable map = new RouteTable();
                map.kind = depth;

                for (int cnt = 0; cnt < toSkip - 2; cnt += 3) {
                	short k1 = data.getReader().readShort();
                	short tx = data.getReader().readShort();
                	short ty = data.getReader().readShort();
                	RouteTable data2 = new RouteTable();
                	data2.x = tx;
                	data2.zone = ty;
                	map.links.put(String.valueOf(k1), data2);
                }

                routesB.put(String.valueOf(key), map);
            }

            for (int idx = 0; idx < magic; idx++)
            {
                byte toSkip = data.getReader().readByte();
                short key = data.getReader().readShort();
                short depth = data.getReader().readShort();
                RouteTable map = new RouteTable();
                map.kind = depth;

                for (int cnt = 0; cnt < toSkip - 2; cnt += 3) {
                	short k1 = data.getReader().readShort();
                	short tx = data.getReader().readShort();
                	short ty = data.getReader().readShort();
                	RouteTable data2 = new RouteTable();
                	data2.x = tx;
                	data2.zone = ty;
                	map.links.put(String.valueOf(k1), data2);
                }

                routesC.put(String.valueOf(key), map);
            }

            int spawnCount = data.getReader().readUnsignedByte();

            // The index steps by 2, so a count of 6 reads three key/depth pairs and a count of 5
            // also reads three.
            for (int idx = 0; idx < spawnCount; idx += 2)
            {
                short key = data.getReader().readShort();
                short depth = data.getReader().readShort();
                RouteTable map2 = new RouteTable();
                map2.kind = depth;
                spawns.put(String.valueOf(key), map2);
            }

            // The second count is shared by the three portal sections.
            int count = data.getReader().readUnsignedByte();

            for (int idx = 0; idx < count; idx++)
            {
                byte toSkip = data.getReader().readByte();
                short key = data.getReader().readShort();
                short depth = data.getReader().readShort();
                RouteTable map = new RouteTable();
                map.kind = depth;

                for (int cnt1 = 0; cnt1 < toSkip - 2; cnt1 += 3) {
                	short k1 = data.getReader().readShort();
                	short tx = data.getReader().readShort();
                	short ty = data.getReader().readShort();
                	RouteTable data2 = new RouteTable();
                	data2.x = tx;
                	data2.zone = ty;
                	map.links.put(String.valueOf(k1), data2);
                }

                portalsA.put(String.valueOf(key), map);
            }

            for (int idx = 0; idx < count; idx++)
            {
                byte toSkip = data.getReader().readByte();
                short key = data.getReader().readShort();
                short depth = data.getReader().readShort();
                RouteTable map = new RouteTable();
                map.kind = depth;

                for (int cnt = 0; cnt < toSkip - 2; cnt += 3) {
                	short k1 = data.getReader().readShort();
                	short tx = data.getReader().readShort();
                	short ty = data.getReader().readShort();
                	RouteTable data2 = new RouteTable();
                	data2.x = tx;
                	data2.zone = ty;
                	map.links.put(String.valueOf(k1), data2);
                }

                portalsB.put(String.valueOf(key), map);
            }

            for (int idx = 0; idx < count; idx++)
            {
                byte toSkip = data.getReader().readByte();
                short key = data.getReader().readShort();
                short depth = data.getReader().readShort();
                RouteTable map = new RouteTable();
                map.kind = depth;

                for (int cnt = 0; cnt < toSkip - 2; cnt += 3) {
                	short k1 = data.getReader().readShort();
                	short tx = data.getReader().readShort();
                	short ty = data.getReader().readShort();
                	RouteTable data2 = new RouteTable();
                	data2.x = tx;
                	data2.zone = ty;
                	map.links.put(String.valueOf(k1), data2);
                }

                portalsC.put(String.valueOf(key), map);
            }

            // This is a signed byte, so a value of 128 or more reads as negative and the loop is
            // skipped.
            byte loadSize = data.getReader().readByte();

            for (int idx = 0; idx < loadSize; idx++)
            {
                short mapId = data.getReader().readShort();
                // This local array hides the static field, which is why the put below names
                // RouteTable.tiles explicitly.
                int[][] tiles = new int[6][];

                for (int layer = 0; layer < 6; layer++)
                {
                    // Each of the six layers has its own length byte; a negative length makes the
                    // array allocation throw, which ends loading.
                    byte rowSize = data.getReader().readByte();
                    tiles[layer] = new int[rowSize];

                    for (int col = 0; col < rowSize; col++)
                    {
                        tiles[layer][col] = data.getReader().readShort();
                    }
                }

                // Each map id is stored as six rows of short values widened to int.
                RouteTable.tiles.put(String.valueOf(mapId), tiles);
            }
        }
        catch (Exception e)
        {
        }
    }
}
