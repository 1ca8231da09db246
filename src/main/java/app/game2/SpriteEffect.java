/*
 * Plays server-supplied frame animations. spawn adds an effect to Updatable.active. Each update
 * looks up the effect's frame data and sprite sheet in shared tables keyed by the id's decimal
 * string, and requests missing pieces through NetworkClient (code 1 for data, 0 for the image).
 * Replies arrive through storeData and storeImage. Once both are present, update advances the
 * frame and ends the effect when its time or repeats run out, and render draws every part of the
 * current frame. pruneData and pruneImages evict old entries, which update then requests again.
 */
package app.game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class SpriteEffect extends Updatable {
    /**
     * A positive value draws unflipped; zero or negative draws mirrored with x offsets subtracted.
     */
    private int direction;

    /**
     * Position in the cached indices list, which names the group drawn for each frame.
     */
    private int frameIndex;

    private int y;

    private int x;

    private short id;

    private CachedImage imageEntry;

    /**
     * Negative means loop forever. Otherwise it is decremented at each wrap: 2 plays twice, and 0
     * or 1 plays once.
     */
    private byte repeats = 0;

    /**
     * -1 means no time limit. When set, it overrides repeats and the loop runs until this time
     * passes.
     */
    private long expiresAt = 0L;

    private boolean infinite;

    /**
     * Slots indexed directly by id and refilled from dataTable on every update, so effects with
     * the same id share one entry.
     */
    private static CachedData[] loaded;

    private static Hashtable imageTable;

    private static Hashtable dataTable;

    private static String storeKeyPrefix;

    static {
        initStoreKeyPrefix();
        loaded = new CachedData[20];
        imageTable = new Hashtable();
        dataTable = new Hashtable();
    }

    /**
     * lifeSeconds is converted to milliseconds: 5 gives now + 5000. Zero or negative means no time
     * limit.
     */
    public static void spawn(short id, int x, int y, byte repeats, short lifeSeconds, int direction) {
        SpriteEffect effect = new SpriteEffect();
        effect.id = id;
        effect.x = x;
        effect.y = y;
        effect.repeats = repeats;
        if (effect.repeats < 0) {
            effect.infinite = true;
        } else {
            effect.infinite = false;
        }
        if (lifeSeconds > 0) {
            effect.expiresAt = System.currentTimeMillis() + lifeSeconds * 1000;
        } else {
            effect.expiresAt = -1L;
        }
        effect.direction = direction;
        Updatable.active.addElement(effect);
    }

    public static void pruneData() {
        try {
            Enumeration keys = dataTable.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                CachedData cached = (CachedData) dataTable.get(key);
                // Age is counted from creation, not last use, so data is dropped 600000 ms (10
                // minutes) after loading even while in use.
                if (System.currentTimeMillis() - cached.loadTime > 600000L) {
                    dataTable.remove(key);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads, in order: a byte count of parts, each a skipped byte and four unsigned bytes that
     * render passes as the source rectangle; a short count of groups, each a byte part count and,
     * per part, a short x offset, a short y offset and a byte part index; then a short count of
     * frame entries, each a group index. A count byte above 127 reads as negative. That, or any
     * short read, returns null. id is not read.
     */
    private static CachedData parseData(short id, byte[] bytes) {
        try {
            CachedData data = new CachedData();
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            DataInputStream dis = new DataInputStream(bais);
            data.parts = new Bounds[dis.readByte()];
            for (int i = 0; i < data.parts.length; i++) {
                data.parts[i] = new Bounds();
                dis.readByte();
                data.parts[i].right = dis.readUnsignedByte();
                data.parts[i].bottom = dis.readUnsignedByte();
                data.parts[i].left = dis.readUnsignedByte();
                data.parts[i].top = dis.readUnsignedByte();
            }
            data.groups = new MapData[dis.readShort()];
            for (int i = 0; i < data.groups.length; i++) {
                data.groups[i] = new MapData();
                byte partCount = dis.readByte();
                data.groups[i].indexes = new short[partCount];
                data.groups[i].weights = new short[partCount];
                data.groups[i].tiles = new byte[partCount];
                for (int j = 0; j < partCount; j++) {
                    data.groups[i].indexes[j] = dis.readShort();
                    data.groups[i].weights[j] = dis.readShort();
                    data.groups[i].tiles[j] = dis.readByte();
                }
            }
            short indexCount = dis.readShort();
            data.indices = new short[indexCount];
            for (int i = 0; i < indexCount; i++) {
                data.indices[i] = dis.readShort();
            }
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Undoes a per-byte transform driven by position and a key table. It then compares a
     * 31-multiplier hash, kept to 16 bits, against the big-endian last two bytes and returns "" on
     * a mismatch.
     */
    private static String decodeString(byte[] data) {
        int payloadLength = data.length - 2;
        byte[] working = new byte[payloadLength];
        byte[] keyBytes = {};
        for (int i = 0; i < payloadLength; i++) {
            working[i] = (byte) ((data[i] & 0xFF ^ i * 13 & 0xFF ^ keyBytes[i * 7 + 3 & 0xF] & 0xFF)
                    - (keyBytes[i & 0xF] & 0xFF) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < payloadLength; i++) {
            checksum = checksum * 31 + (working[i] & 0xFF) & 0xFFFF;
        }
        int expected = (data[payloadLength] & 0xFF) << 8 | data[payloadLength + 1] & 0xFF;
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(working, 0, payloadLength, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void update() {
        try {
            loaded[id] = (CachedData) dataTable.get(String.valueOf(id));
            // First sight of this id stores an empty placeholder so other effects do not request
            // it again, then sends a data request.
            if (loaded[id] == null) {
                loaded[id] = new CachedData();
                dataTable.put(String.valueOf(id), loaded[id]);
                currentData().accessTime = System.currentTimeMillis();
                NetworkClient.getInstance().sendByteShort((byte) 1, id);
            } else if (currentData().indices == null) {
                // Placeholder still unfilled: re-request at most once every 3 seconds.
                if (System.currentTimeMillis() - currentData().accessTime > 3000L) {
                    currentData().accessTime = System.currentTimeMillis();
                    NetworkClient.getInstance().sendByteShort((byte) 1, id);
                }
            }
            if (currentData().indices != null) {
                imageEntry = (CachedImage) imageTable.get(String.valueOf(id));
                if (imageEntry == null) {
                    imageEntry = new CachedImage();
                    imageTable.put(String.valueOf(id), imageEntry);
                    // The image is tried from RMS under the stored key prefix plus id before
                    // asking the server.
                    imageEntry.image = Utils.createImage(RMS.load(new StringBuilder(storeKeyPrefix).append(id).toString()));
                    if (imageEntry.image == null) {
                        imageEntry.lastUsed = System.currentTimeMillis();
                        NetworkClient.getInstance().sendByteShort((byte) 0, id);
                    }
                } else if (imageEntry.image == null) {
                    // Image requests repeat at most every 6 seconds.
                    if (System.currentTimeMillis() - imageEntry.lastUsed > 6000L) {
                        imageEntry.lastUsed = System.currentTimeMillis();
                        NetworkClient.getInstance().sendByteShort((byte) 0, id);
                    }
                }
            }
            // Nothing advances until both data and image are present.
            if (imageEntry == null || imageEntry.image == null || currentData().indices == null) {
                return;
            }
            frameIndex++;
            if (frameIndex >= currentData().indices.length) {
                // Wraps to frame 0 while time remains; otherwise leaves active.
                if (expiresAt != -1L) {
                    if (expiresAt - System.currentTimeMillis() <= 0L) {
                        Updatable.active.removeElement(this);
                    } else {
                        frameIndex = 0;
                    }
                } else if (!infinite) {
                    repeats--;
                    if (repeats <= 0) {
                        Updatable.active.removeElement(this);
                    } else {
                        frameIndex = 0;
                    }
                } else {
                    frameIndex = 0;
                }
            }
            // Refreshing this keeps pruneImages from evicting a sheet still playing.
            imageEntry.createdAt = System.currentTimeMillis();
        } catch (Exception e) {
        }
    }

    public static void pruneImages() {
        try {
            Enumeration keys = imageTable.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                CachedImage image = (CachedImage) imageTable.get(key);
                // Images unused by any update for 60000 ms (one minute) are dropped.
                if (System.currentTimeMillis() - image.createdAt > 60000L) {
                    imageTable.remove(key);
                }
            }
        } catch (Exception e) {
        }
    }

    private static void initStoreKeyPrefix() {
        storeKeyPrefix = decodeString(new byte[]{});
    }

    private CachedData currentData() {
        return loaded[id];
    }

    /**
     * Fills an existing entry in place, so effects waiting on it pick it up on their next update.
     * The bytes are also saved to RMS unless saveVersion is 1.
     */
    public static void storeImage(short id, byte[] data) {
        CachedImage cached = (CachedImage) imageTable.get(String.valueOf(id));
        if (cached == null) {
            cached = new CachedImage();
            imageTable.put(String.valueOf(id), cached);
        }
        cached.image = Utils.createImage(data);
        if (GameMidlet.saveVersion != 1) {
            RMS.save(storeKeyPrefix.concat(String.valueOf(id)), data);
        }
    }

    @Override
    public final void render(ScaledGraphics g) {
        if (imageEntry != null && imageEntry.image != null && currentData().indices != null) {
            // The current frame's group lists the parts to draw, each placed at x plus its x
            // offset and y plus its y offset minus 1.
            MapData group = currentData().groups[currentData().indices[frameIndex]];
            for (int i = 0; i < group.indexes.length; i++) {
                CachedData data = currentData();
                byte partIndex = group.tiles[i];
                Bounds bounds = data.parts[partIndex];
                if (direction > 0) {
                    g.drawRegion(imageEntry.image, bounds.right, bounds.bottom,
                            bounds.left, bounds.top, 0, x + group.indexes[i], y
                            + group.weights[i] - 1, 20);
                } else {
                    // mirrored horizontally
                    g.drawRegion(imageEntry.image, bounds.right, bounds.bottom,
                            bounds.left, bounds.top, 2, x - group.indexes[i], y + group.weights[i]
                            - 1, 24);
                }
            }
        }
    }

    public static void storeData(short id, byte[] data) {
        CachedData cached = (CachedData) dataTable.get(String.valueOf(id));
        // Replaces only a missing entry or an unfilled placeholder, so data already parsed is
        // kept.
        if (cached == null || cached.indices == null) {
            cached = new CachedData();
            cached = parseData(id, data);
            dataTable.put(String.valueOf(id), cached);
        }
    }
}
