/*
 * Plays a server-supplied animated sprite at a position until its time limit or repeat count runs
 * out. Each tick first makes sure the sprite description is present; it requests it with type 1
 * and retries after 3 seconds. It then makes sure the image is present, loading it from the record
 * store or requesting it with type 0 and retrying after 6 seconds. loadSpriteData and storeImage
 * fill the two static tables from received bytes. Frames advance and draw renders only when both
 * the description and the image are ready, and the two prune methods drop entries idle for more
 * than one or ten minutes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class TimedSprite extends EffectBase
{

    public TimedSprite()
    {
        expireTime = 0L;
        repeats = 0;
    }

    public final void tick()
    {
        try
        {
            // spriteTable is refreshed from spriteCache on every tick, so a description added by
            // loadSpriteData is picked up; spriteId must be in 0 to 19 to fit spriteTable.
            spriteTable[spriteId] = (SpriteData)spriteCache.get(String.valueOf(spriteId));
            if(spriteTable[spriteId] == null)
            {
                // A placeholder with null frameIndices marks a request as outstanding, so later
                // ticks only retry the request and do not create the entry again.
                spriteTable[spriteId] = new SpriteData();
                spriteCache.put(String.valueOf(spriteId), spriteTable[spriteId]);
                currentSprite().requestTime = System.currentTimeMillis();
                ServerRequests.getInstance().sendByteShort((byte)1, spriteId);
            } else
            if(currentSprite().frameIndices == null && System.currentTimeMillis() - currentSprite().requestTime > 3000L)
            {
                // The request is sent again when the description is still missing 3000 ms after
                // the last request.
                currentSprite().requestTime = System.currentTimeMillis();
                ServerRequests.getInstance().sendByteShort((byte)1, spriteId);
            }
            if(currentSprite().frameIndices != null)
            {
                // Image entries are keyed by the sprite id as a string, so every sprite with that
                // id shares one entry.
                cacheEntry = (CachedImage)entries.get(String.valueOf(spriteId));
                if(cacheEntry == null)
                {
                    cacheEntry = new CachedImage();
                    entries.put(String.valueOf(spriteId), cacheEntry);
                    // The record store key is keyPrefix followed by the id, the same key that
                    // storeImage saves under.
                    cacheEntry.image = ImageCodec.decodeImage(RMS.loadRecord((new StringBuilder()).append(keyPrefix).append(spriteId).toString()));
                    if(cacheEntry.image != null);
                    else
                    {
                        // lastUsed also serves as the image request time for the 6000 ms retry
                        // below.
                        cacheEntry.lastUsed = System.currentTimeMillis();
                        ServerRequests.getInstance().sendByteShort((byte)0, spriteId);
                    }
                } else
                if(cacheEntry.image == null && System.currentTimeMillis() - cacheEntry.lastUsed > 6000L)
                {
                    cacheEntry.lastUsed = System.currentTimeMillis();
                    ServerRequests.getInstance().sendByteShort((byte)0, spriteId);
                }
            }
            if(cacheEntry != null && cacheEntry.image != null && currentSprite().frameIndices != null)
            {
                // frameIndex steps through frameIndices, not through frames; at the end of the
                // sequence the sprite either restarts or ends.
                frameIndex++;
                if(frameIndex >= currentSprite().frameIndices.length)
                {
                    // A time limit takes precedence over the repeat count: when expireTime is set,
                    // the sprite keeps looping until the clock passes it.
                    if(expireTime != -1L)
                    {
                        if(expireTime - System.currentTimeMillis() <= 0L)
                            activeEffects.removeElement(this);
                        else
                            frameIndex = 0;
                    } else
                    if(!endless)
                    {
                        // repeats counts whole passes: spawned with type 3, the sprite is reset
                        // twice and removed after the third pass; type 0 or 1 plays once.
                        repeats--;
                        if(repeats <= 0)
                            activeEffects.removeElement(this);
                        else
                            frameIndex = 0;
                    } else
                    {
                        frameIndex = 0;
                    }
                }
                // createdAt is refreshed while the sprite animates, so pruneEntries drops only
                // images that no sprite has advanced for a minute.
                cacheEntry.createdAt = System.currentTimeMillis();
            }
        }
        catch(Exception exception) { }
    }

    public final void draw(ScaledGraphics g)
    {
        // Nothing is drawn until both the image and the frame order have arrived.
        if(cacheEntry == null || cacheEntry.image == null || currentSprite().frameIndices == null)
            return;
        // frameIndices maps the current step to a frame, so one frame can appear several times in
        // the sequence.
        TileData data = currentSprite().frames[currentSprite().frameIndices[frameIndex]];
        for(int i = 0; i < data.indices.length; i++)
        {
            SpriteData spriteData = currentSprite();
            // Each part's pixels byte selects an image region, and indices and lengths give that
            // part's x and y offsets.
            int regionIndex = data.pixels[i];
            Bounds region = spriteData.regions[regionIndex];
            // With a positive direction the x offsets are added to posX and transform 0 with
            // anchor 20 is passed; otherwise the offsets are subtracted and transform 2 with
            // anchor 24 is passed.
            if(direction > 0)
                g.drawImageRegion(cacheEntry.image, region.width, region.height, region.left, region.top, 0, posX + data.indices[i], posY + data.lengths[i] - 1, 20);
            else
                g.drawImageRegion(cacheEntry.image, region.width, region.height, region.left, region.top, 2, posX - data.indices[i], posY + data.lengths[i] - 1, 24);
        }
    }

    public static void pruneEntries()
    {
        try
        {
            // Any exception ends the pass, and the remaining entries wait for the next call.
            for(Enumeration keys = entries.keys(); keys.hasMoreElements();)
            {
                String key = (String)keys.nextElement();
                CachedImage cached = (CachedImage)entries.get(key);
                // An image not refreshed for 60000 ms, one minute, is dropped; tick loads it again
                // from the record store when needed.
                if(System.currentTimeMillis() - cached.createdAt > 60000L)
                    entries.remove(key);
            }

        }
        catch(Exception exception)
        {
        }
    }

    public static void storeImage(short id, byte data[])
    {
        CachedImage cached;
        if((cached = (CachedImage)entries.get(String.valueOf(id))) == null)
        {
            cached = new CachedImage();
            entries.put(String.valueOf(id), cached);
        }
        // An existing entry is reused, so sprites that already hold it see the new image.
        cached.image = ImageCodec.decodeImage(data);
        // Unless saveVersion is 1, the raw bytes are also saved under keyPrefix plus id, which
        // lets tick reload them later without a request.
        if(GameMidlet.saveVersion != 1)
        {
            String key = (new StringBuilder()).append(keyPrefix).append(id).toString();
            RMS.saveRecord(key, data);
        }
    }

    private static void initKeyPrefix()
    {
        keyPrefix = decodeString(new byte[] {
  });
  }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte encoded[])
    {
        int length = encoded.length - 2;
        byte decoded[] = new byte[length];
        byte key[] = new byte[] {};
        for(int i = 0; i < length; i++)
        {
            int j = encoded[i] & 0xff;
            j ^= i * 13 & 0xff;
            j ^= key[i * 7 + 3 & 0xf] & 0xff;
            int k = key[i & 0xf] & 0xff;
            decoded[i] = (byte)((j - k) * 1 + 0 & 0xff);
        }

        int checksum = 0;
        for(int i = 0; i < length; i++)
            checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;

        int expected = (encoded[length] & 0xff) << 8 | encoded[length + 1] & 0xff;
        if(checksum != expected)
            return "";
        try
        {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch(Exception exception)
        {
            return "";
        }
    }

    private static Hashtable spriteCache = new Hashtable();
    private static Hashtable entries = new Hashtable();
    private CachedImage cacheEntry;
    private short spriteId;
    private int posX;
    private int posY;
    private int frameIndex;
    private int direction;
    private byte repeats;
    private boolean endless;
    private long expireTime;
    
    private static SpriteData spriteTable[] = new SpriteData[20];
    private static String keyPrefix;

    static
    {
        initKeyPrefix();
    }
    
    public static void loadSpriteData(short id, byte data[])
    {
        SpriteData cached;
        // A missing entry or a placeholder whose frameIndices is still null is replaced; a
        // complete description is kept.
        if((cached = (SpriteData)spriteCache.get(String.valueOf(id))) == null || cached.frameIndices == null)
        {
            SpriteData spriteData = new SpriteData();
            // The parsed object replaces the placeholder that tick created, and its loadTime
            // starts from the moment of parsing.
            spriteData = parseSpriteData(id, data);
            spriteCache.put(String.valueOf(id), spriteData);
        }
    }

    private static SpriteData parseSpriteData(short id, byte data[])
    {
        SpriteData spriteData;
        try
        {
            spriteData = new SpriteData();
            ByteArrayInputStream byteInput;
            DataInputStream input;
            // Big-endian layout: a region count byte, then for each region one skipped byte
            // followed by width, height, left and top as unsigned bytes.
            spriteData.regions = new Bounds[(input = new DataInputStream(byteInput = new ByteArrayInputStream(data))).readByte()];
            for(int i = 0; i < spriteData.regions.length; i++)
            {
                spriteData.regions[i] = new Bounds();
                input.readByte();
                spriteData.regions[i].width = input.readUnsignedByte();
                spriteData.regions[i].height = input.readUnsignedByte();
                spriteData.regions[i].left = input.readUnsignedByte();
                spriteData.regions[i].top = input.readUnsignedByte();
            }

            // Next comes a short frame count, and for each frame a part-count byte followed by an
            // x short, a y short and a region byte for each part.
            spriteData.frames = new TileData[input.readShort()];
            for(int i = 0; i < spriteData.frames.length; i++)
            {
                spriteData.frames[i] = new TileData();
                byte count;
                spriteData.frames[i].indices = new short[count = input.readByte()];
                spriteData.frames[i].lengths = new short[count];
                spriteData.frames[i].pixels = new byte[count];
                for(int j = 0; j < count; j++)
                {
                    spriteData.frames[i].indices[j] = input.readShort();
                    spriteData.frames[i].lengths[j] = input.readShort();
                    spriteData.frames[i].pixels[j] = input.readByte();
                }

            }

            short count;
            // Last comes a short count and that many frame indices, which give the play order.
            spriteData.frameIndices = new short[count = input.readShort()];
            for(int i = 0; i < count; i++)
                spriteData.frameIndices[i] = input.readShort();

        }
        catch(Exception exception)
        {
            // Reading past the end of the data or meeting a negative count produces null here.
            return null;
        }
        return spriteData;
    }

    public static void pruneSpriteCache()
    {
        try
        {
            for(Enumeration keys = spriteCache.keys(); keys.hasMoreElements();)
            {
                String key = (String)keys.nextElement();
                SpriteData spriteData = (SpriteData)spriteCache.get(key);
                // A description older than 600000 ms, ten minutes after parsing or placeholder
                // creation, is dropped even while in use; tick then creates a new placeholder and
                // requests it again.
                if(System.currentTimeMillis() - spriteData.loadTime > 600000L)
                    spriteCache.remove(key);
            }

        }
        catch(Exception exception)
        {
        }
    }

    private SpriteData currentSprite()
    {
        // Reads the shared table slot, which tick keeps in step with spriteCache.
        return spriteTable[spriteId];
    }

    public static void spawn(short id, int posX, int posY, byte type, short duration, int direction)
    {
        TimedSprite sprite = new TimedSprite();
        sprite.spriteId = id;
        sprite.posX = posX;
        sprite.posY = posY;
        sprite.repeats = type;
        // A negative type means the sprite loops without end; zero or a positive value counts
        // passes.
        if(sprite.repeats < 0)
            sprite.endless = true;
        else
            sprite.endless = false;
        // duration is in seconds: 5 sets expiry 5000 ms from now, and 0 or less stores -1, meaning
        // no time limit.
        if(duration > 0)
            sprite.expireTime = System.currentTimeMillis() + duration * 1000;
        else
            sprite.expireTime = -1L;
        sprite.direction = direction;
        activeEffects.addElement(sprite);
    }
}
