/*
 * Plays a sprite animation at a fixed point as a timed, counted or endless effect. spawn adds an
 * instance to the shared effectList. Each update reads the shared sprite layout from resourceCache
 * and the sprite sheet image from dataCache, requests either one from the server when it is
 * missing, and re-requests it if it is slow to arrive. It then advances one frame. loadResource
 * and storeData fill those caches when replies arrive, and pruneResources and pruneData drop
 * entries by age. draw renders nothing until both the layout and the image are present.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class AnimatedEffect extends Effect {
    /**
     * A negative repeats value makes the effect endless, but a positive seconds value overrides
     * both cases, because update checks endTime first. For example, seconds 3 sets endTime to now
     * plus 3000 ms, and the animation restarts at each cycle end until a cycle ends after that
     * moment.
     */
    public static void spawn(short key, int x, int y, byte repeats, short seconds, int facing) {
        AnimatedEffect effect = new AnimatedEffect();
        effect.key = key;
        effect.x = x;
        effect.y = y;
        // For finite effects, timer counts the full cycles still to play.
        effect.timer = repeats;
        if (effect.timer < 0) effect.infinite = true;
        else effect.infinite = false;
        if (seconds > 0) {
            effect.endTime = System.currentTimeMillis() + seconds * 1000;
        } else {
            // -1 means no time limit, and update tests for exactly this value.
            effect.endTime = -1L;
        }
        effect.facing = facing;
        effectList.addElement(effect);
    }
    private boolean infinite;
    private short key;
    private int frame;
    private byte timer;
    private long endTime;
    private int x;
    private int y;
    private int facing;
    private CachedImage data;
    /**
     * There is one slot per key, so keys must lie in 0..19. Each update overwrites the slot from
     * resourceCache, so the array only mirrors that cache.
     */
    private static SpriteData resources[] = new SpriteData[20];
    /**
     * Sprite sheet images are keyed by String.valueOf(key). createdAt is refreshed on every frame
     * advance, so pruneData drops only images that have not animated for 60 s.
     */
    private static Hashtable dataCache = new Hashtable();
    /**
     * Layouts are keyed by String.valueOf(key). An entry whose frameIndices is null is a
     * placeholder for a request still in flight.
     */
    private static Hashtable resourceCache = new Hashtable();

    public AnimatedEffect() {
        endTime = 0L;
        timer = 0;
    }

    /**
     * Drops layouts whose loadedAt is more than 600000 ms (10 minutes) old, however recently they
     * were used. Any exception ends the pass silently.
     */
    public static void pruneResources() {
        try {
            for (Enumeration enumeration = resourceCache.keys(); enumeration.hasMoreElements();) {
                String s = (String) enumeration.nextElement();
                SpriteData spritedata = (SpriteData) resourceCache.get(s);
                if (System.currentTimeMillis() - spritedata.loadedAt > 600000L) resourceCache.remove(s);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Reads big-endian data in three parts. First a byte count of cells, each with one skipped
     * byte and then four unsigned bytes. Next a short count of frames, each holding a byte count
     * of (short, short, cell-index byte) triples. Last a short count of frame indices. Truncated
     * or malformed bytes make it return null.
     */
    private static SpriteData parseResource(short key, byte bytes[]) {
        try {
            SpriteData spritedata = new SpriteData();
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(bytes);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
            spritedata.parts = new Cell[datainputstream.readByte()];
            for (int i = 0; i < spritedata.parts.length; i++) {
                spritedata.parts[i] = new Cell();
                datainputstream.readByte();
                spritedata.parts[i].x = datainputstream.readUnsignedByte();
                spritedata.parts[i].y = datainputstream.readUnsignedByte();
                spritedata.parts[i].dx = datainputstream.readUnsignedByte();
                spritedata.parts[i].kind = datainputstream.readUnsignedByte();
            }

            spritedata.frames = new LevelData[datainputstream.readShort()];
            for (int j = 0; j < spritedata.frames.length; j++) {
                spritedata.frames[j] = new LevelData();
                // count is a signed byte, so a value above 127 reads as negative and the array
                // allocation throws, which returns null.
                byte count = datainputstream.readByte();
                spritedata.frames[j].offsets = new short[count];
                spritedata.frames[j].lengths = new short[count];
                spritedata.frames[j].data = new byte[count];
                for (int k = 0; k < count; k++) {
                    spritedata.frames[j].offsets[k] = datainputstream.readShort();
                    spritedata.frames[j].lengths[k] = datainputstream.readShort();
                    spritedata.frames[j].data[k] = datainputstream.readByte();
                }

            }

            // frameIndices is the playback order, and its length is the number of update steps in
            // one cycle.
            short indexCount = datainputstream.readShort();
            spritedata.frameIndices = new short[indexCount];
            for (int l = 0; l < indexCount; l++) spritedata.frameIndices[l] = datainputstream.readShort();

            return spritedata;
        } catch (Exception e) {
            return null;
        }
    }

    private static String cachePrefix;

    static { initStrings(); }

    // Decodes an encoded string; the last two bytes hold a checksum, "" is returned on mismatch
    private static String decodeString(byte[] b) {
        int len = b.length - 2;
        byte[] k = new byte[]{};
        if (b.length < 2 || k.length == 0) return "";
        byte[] c = new byte[len];
        for (int i = 0; i < len; i++) {
            c[i] = (byte)(((b[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (k[(i * 7 + 3) & 0xF] & 0xFF)) - (k[i & 0xF] & 0xFF) & 0xFF);
        }
        int s = 0;
        for (int i = 0; i < len; i++) {
            s = (s * 31 + (c[i] & 0xFF)) & 0xFFFF;
        }
        if (s != (((b[len] & 0xFF) << 8) | (b[len + 1] & 0xFF))) return "";
        try {
            return new String(c, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        cachePrefix = decodeString(new byte[]{});
    }

    @Override
    public final void update() {
        try {
            // Re-reading the cache on every call picks up layouts that loadResource replaced or
            // pruneResources removed.
            resources[key] = (SpriteData) resourceCache.get(String.valueOf(key));
            // On first sight, a placeholder is cached so that later updates do not send duplicate
            // requests, and lastUsed starts the 3000 ms retry clock.
            if (resources[key] == null) {
                resources[key] = new SpriteData();
                resourceCache.put(String.valueOf(key), resources[key]);
                currentResource().lastUsed = System.currentTimeMillis();
                ServerRequests requests = ServerRequests.getInstance();
                requests.sendByteShort((byte) 1, key);
            } else if (currentResource().frameIndices == null && System.currentTimeMillis() - currentResource().lastUsed > 3000L) {
                // Re-request the animation data if it has not arrived yet
                currentResource().lastUsed = System.currentTimeMillis();
                ServerRequests requests = ServerRequests.getInstance();
                requests.sendByteShort((byte) 1, key);
            }
            // The image is only fetched once the layout has arrived.
            if (currentResource().frameIndices != null) {
                data = (CachedImage) dataCache.get(String.valueOf(key));
                if (data == null) {
                    data = new CachedImage();
                    dataCache.put(String.valueOf(key), data);
                    // The record store under cachePrefix plus key is tried first, and the server
                    // is asked for request type 0 only when that yields no image.
                    data.image = Device.createImage(RMS.readRecord(new StringBuilder(cachePrefix).append(key).toString()));
                    if (data.image == null) {
                        data.lastUsed = System.currentTimeMillis();
                        ServerRequests requests = ServerRequests.getInstance();
                        requests.sendByteShort((byte) 0, key);
                    }
                } else if (data.image == null && System.currentTimeMillis() - data.lastUsed > 6000L) {
                    // The image request is retried every 6000 ms until storeData supplies the
                    // image.
                    data.lastUsed = System.currentTimeMillis();
                    ServerRequests requests = ServerRequests.getInstance();
                    requests.sendByteShort((byte) 0, key);
                }
            }
            if (data != null && data.image != null && currentResource().frameIndices != null) {
                // Each update call advances one step, so playback speed follows how often update
                // is called.
                frame++;
                // At cycle end the code checks, in order, the time limit, then the repeat count,
                // then endless looping. For example, repeats 2 with no seconds restarts once with
                // timer 1, then removes the effect when timer reaches 0.
                if (frame >= currentResource().frameIndices.length) {
                    if (endTime != -1L) {
                        // The deadline is only checked at cycle ends, so an effect finishes the
                        // cycle that is running when endTime passes.
                        if (endTime - System.currentTimeMillis() <= 0L) effectList.removeElement(this);
                        else frame = 0;
                    } else if (!infinite) {
                        timer--;
                        if (timer <= 0) effectList.removeElement(this);
                        else frame = 0;
                    } else {
                        frame = 0;
                    }
                }
                // This refresh keeps the image from being removed by pruneData while the effect is
                // still animating.
                data.createdAt = System.currentTimeMillis();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Drops images not refreshed within 60000 ms. A later update reloads them from the record
     * store or the server.
     */
    public static void pruneData() {
        try {
            for (Enumeration enumeration = dataCache.keys(); enumeration.hasMoreElements();) {
                String s = (String) enumeration.nextElement();
                CachedImage cachedimage = (CachedImage) dataCache.get(s);
                if (System.currentTimeMillis() - cachedimage.createdAt > 60000L) dataCache.remove(s);
            }

        } catch (Exception e) {
        }
    }

    /**
     * This is the shared layout for this key, and it may still be a placeholder.
     */
    private SpriteData currentResource() {
        return resources[key];
    }

    /**
     * Creates or updates the cache entry so that waiting effects find the image on their next
     * update. It persists the bytes under the name update reads, except when GameMidlet.difficulty
     * is 1.
     */
    public static void storeData(short key, byte bytes[]) {
        CachedImage cachedimage = (CachedImage) dataCache.get(String.valueOf(key));
        if (cachedimage == null) {
            cachedimage = new CachedImage();
            dataCache.put(String.valueOf(key), cachedimage);
        }
        cachedimage.image = Device.createImage(bytes);
        if (GameMidlet.difficulty != 1) RMS.writeRecord(cachePrefix + key, bytes);
    }

    @Override
    public final void draw(ScaledGraphics g) {
        if (data == null || data.image == null || currentResource().frameIndices == null) return;
        // Maps the current playback step to a frame. Each triple in that frame names a cell and
        // the offsets at which to draw it.
        LevelData leveldata = currentResource().frames[currentResource().frameIndices[frame]];
        for (int i = 0; i < leveldata.offsets.length; i++) {
            Cell cell = currentResource().parts[leveldata.data[i]];
            // With facing above 0, the cell is placed at x plus the offset, using transform 0 and
            // anchor 20. Otherwise the offset is mirrored to x minus the offset, using transform 2
            // and anchor 24.
            if (facing > 0) g.drawImageRegion(data.image, cell.x, cell.y, cell.dx, cell.kind, 0, x + leveldata.offsets[i], y + leveldata.lengths[i] - 1, 20);
            else g.drawImageRegion(data.image, cell.x, cell.y, cell.dx, cell.kind, 2, x - leveldata.offsets[i], y + leveldata.lengths[i] - 1, 24);
        }

    }

    /**
     * Only a missing or placeholder entry is replaced. A complete layout already cached is kept,
     * and the new bytes are ignored.
     */
    public static void loadResource(short key, byte bytes[]) {
        SpriteData spritedata = (SpriteData) resourceCache.get(String.valueOf(key));
        if (spritedata == null || spritedata.frameIndices == null) {
            spritedata = new SpriteData();
            spritedata = parseResource(key, bytes);
            resourceCache.put(String.valueOf(key), spritedata);
        }
    }
}
