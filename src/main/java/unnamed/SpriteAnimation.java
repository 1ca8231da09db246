/*
 * Animates frames for one resource id. Its binary data is looked up in ImageLoader.scaledCache; on
 * the first miss a placeholder is stored and the resource is requested from ServerRequests.
 * parseData turns the bytes into source rectangles (frameParts), per-frame placement lists
 * (frames) and a frame sequence. advanceFrame steps through that sequence under one of four play
 * modes and shares the suspended and pauseUntil state with setPaused. The draw methods do nothing
 * until the data has been parsed. Until then, each of them calls ensureLoaded, which retries
 * fetchData.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SpriteAnimation {
    
    private static String debugIdLabel;
    private static String debugFlagLabel;
    
    public short resourceId;
    public byte frameCount;
    public byte[] sequence;
    /**
     * Index into frames, taken from a sequence entry each time advanceFrame steps.
     */
    private byte currentFrame;
    private byte sequenceIndex;
    /**
     * Modes 0 and 1 wrap and set finished at the end of a pass. Mode 2 loops until expiryTime
     * passes. Mode 3 pauses for loopDelay after each pass.
     */
    private byte playMode;
    private long lastCheck;
    public boolean finished;
    public boolean looping;
    /**
     * In mode 2 this holds an absolute time in milliseconds, not a duration.
     */
    public long expiryTime;
    /**
     * Pause length in milliseconds after each pass in mode 3. Zero or less disables the pause.
     */
    public int loopDelay;
    public byte[] xOffsets;
    public byte[] yOffsets;
    public boolean loaded;
    public byte[] flips;
    public byte[] rotations;
    public byte[] scales;
    public byte[] overlayRotations;
    public byte[] overlayFlips;
    public long frameTimer;
    public byte offsetX;
    public byte offsetY;
    /**
     * parseData fills slots 0, 1 and 3; slot 2 stays null.
     */
    private byte[][] sequences;
    /**
     * These seven vectors collect, as decimal strings, the sequence values found between -1
     * markers while useFrameTable is set. They are emptied again after conversion.
     */
    private SyncVector group2Values;
    private SyncVector group3Values;
    private SyncVector group4Values;
    private SyncVector group5Values;
    private SyncVector group6Values;
    private SyncVector group7Values;
    private SyncVector group8Values;
    /**
     * Holds one ListPair per placement record, built from the list of placements whose flags are
     * zero and the list of those whose flags are not.
     */
    public SyncVector frames;
    /**
     * Source rectangles indexed by Placement.layer.
     */
    private SpriteSheetCache[] frameParts;
    /**
     * The last three bytes of the stream set these; slot 3 copies slot 2.
     */
    private byte[] frameLimits;
    private boolean useFrameTable;
    private boolean suspended;
    private long pauseUntil;
    
    private static String reloadPrefix;
    private static String reloadSizeLabel;
    private static String cacheHitPrefix;
    private static String bytesLabel;
    private static String cacheMissPrefix;
    private static String cacheMissSuffix;
    private static String loadingPrefix;
    private static String emptyPrefix;
    private static String noDataLabel;
    private static String exceptionPrefix;
    private static String errorSeparator;
    private static String loadedPrefix;
    private static String loadedFlagLabel;
    private static String sequenceCountLabel;
    private static String itemCountLabel;
    private static String readErrorPrefix;
    private static String cacheStatusPrefix;
    private static String cacheDebugLabel;
    private static String cacheStatusSuffix;

    static {
        // Decodes all label strings once, when the class loads.
        initStrings();
        new ObjectMap();
    }

    public SpriteAnimation() {
        this.frames = new SyncVector();
        new SyncVector();
        this.sequences = new byte[4][];
        new SyncVector();
        this.resourceId = 0;
        this.playMode = 0;
        this.frameLimits = new byte[4];
        this.looping = false;
        this.group2Values = new SyncVector();
        this.group3Values = new SyncVector();
        this.group4Values = new SyncVector();
        this.group5Values = new SyncVector();
        this.group6Values = new SyncVector();
        this.group7Values = new SyncVector();
        this.group8Values = new SyncVector();
        new SyncVector();
    }

    /**
     * The id is assigned after the common field setup, so it replaces the zero set above. Loading
     * starts at once, and playMode stays 0.
     */
    public SpriteAnimation(short resourceId, boolean useFrameTable) {
        this.frames = new SyncVector();
        new SyncVector();
        this.sequences = new byte[4][];
        new SyncVector();
        this.resourceId = 0;
        this.playMode = 0;
        this.frameLimits = new byte[4];
        this.looping = false;
        this.group2Values = new SyncVector();
        this.group3Values = new SyncVector();
        this.group4Values = new SyncVector();
        this.group5Values = new SyncVector();
        this.group6Values = new SyncVector();
        this.group7Values = new SyncVector();
        this.group8Values = new SyncVector();
        new SyncVector();
        this.resourceId = resourceId;
        this.useFrameTable = useFrameTable;
        new StringBuilder().append(debugIdLabel).append(this.resourceId).append(debugFlagLabel).append(this.useFrameTable);
        this.fetchData(null);
    }

    /**
     * An expiryTime of -1 selects mode 3 and 0 selects mode 1. Any other value is a duration from
     * now: 2000 passed at time T becomes T+2000 in mode 2. useFrameTable stays false here, so the
     * frame-table arrays are not filled.
     */
    public SpriteAnimation(short resourceId, long expiryTime, int loopDelay, boolean looping) {
        this.frames = new SyncVector();
        new SyncVector();
        this.sequences = new byte[4][];
        new SyncVector();
        this.resourceId = 0;
        this.playMode = 0;
        this.frameLimits = new byte[4];
        this.looping = false;
        this.group2Values = new SyncVector();
        this.group3Values = new SyncVector();
        this.group4Values = new SyncVector();
        this.group5Values = new SyncVector();
        this.group6Values = new SyncVector();
        this.group7Values = new SyncVector();
        this.group8Values = new SyncVector();
        new SyncVector();
        this.resourceId = resourceId;
        this.expiryTime = expiryTime;
        this.loopDelay = loopDelay;
        this.looping = looping;
        this.fetchData(null);
        if (expiryTime == -1L) {
            this.playMode = 3;
        } else if (expiryTime == 0L) {
            this.playMode = 1;
        } else {
            this.expiryTime += System.currentTimeMillis();
            this.playMode = 2;
        }
    }

    /**
     * The cache key is the id written as a decimal string. Every call in this class passes null,
     * so parsing only happens when the cache entry already holds bytes.
     */
    private void fetchData(byte[] data) {
        try {
            DataBuffer cached;
            if ((cached = (DataBuffer) ImageLoader.scaledCache.getValue(new StringBuilder().append((int) this.resourceId).toString())) != null && cached.data != null) {
                data = cached.data;
                new StringBuilder().append(cacheHitPrefix).append((int) this.resourceId).append(bytesLabel).append(data.length);
            }
            // The empty placeholder means a later call finds a non-null entry and does not request
            // the resource again while its data is still missing.
            if (cached == null) {
                cached = new DataBuffer();
                ImageLoader.scaledCache.putValue(new StringBuilder().append((int) this.resourceId).toString(), cached);
                new StringBuilder().append(cacheMissPrefix).append((int) this.resourceId).append(cacheMissSuffix);
                ServerRequests.getInstance().requestResource(this.resourceId);
                System.currentTimeMillis();
            }
            // A hit without bytes falls through here without parsing, so loaded stays false and
            // the next draw retries. Exceptions are swallowed for the same reason.
            if (data != null && data.length > 0) {
                new StringBuilder().append(loadingPrefix).append((int) this.resourceId).append(bytesLabel).append(data.length);
                this.parseData(data);
                return;
            }
            new StringBuilder().append(emptyPrefix).append((int) this.resourceId).append(noDataLabel).append(cached != null);
        } catch (Exception e) {
            new StringBuilder().append(exceptionPrefix).append((int) this.resourceId).append(errorSeparator).append(e.getMessage());
        }
    }

    /**
     * The last two bytes hold a big-endian checksum of the decoded body. The checksum starts at 0
     * and, for each byte, becomes checksum*31+byte masked to 16 bits: bytes 1 and 2 give 1, then
     * 33, so the trailer must be 0x00 0x21. A mismatch or a failed UTF-8 conversion returns an
     * empty string.
     */
    private static String decodeString(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] result = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            result[i] = (byte)((encoded[i] & 0xFF ^ (i * 13) & 0xFF ^ key[(i * 7 + 3) & 0x0F] & 0xFF) - (key[i & 0x0F] & 0xFF) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(result, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads, in order: the part rectangles, the placement records, the sequence, a skipped byte,
     * three length-prefixed byte lists, and three limit bytes.
     */
    private void parseData(byte[] data) {
        if (data == null) return;
        DataInputStream dis = null;
        try {
            this.frames.removeAllElements();
            this.frameParts = null;
            dis = new DataInputStream(new ByteArrayInputStream(data));
            // Each part is five unsigned bytes.
            short partCount = (short)dis.readByte();
            this.frameParts = new SpriteSheetCache[partCount];
            for (int i = 0; i < partCount; i++) {
                this.frameParts[i] = new SpriteSheetCache(
                    dis.readUnsignedByte(), dis.readUnsignedByte(),
                    dis.readUnsignedByte(), dis.readUnsignedByte(), dis.readUnsignedByte());
            }
            short placementCount = dis.readShort();
            for (short p = 0; p < placementCount; p++) {
                // Each placement takes seven bytes: two shorts, then the layer, state and flags
                // bytes.
                byte frameParts_count = dis.readByte();
                SyncVector forward = new SyncVector();
                SyncVector mirror = new SyncVector();
                for (int i = 0; i < frameParts_count; i++) {
                    Placement pl = new Placement(dis.readShort(), dis.readShort(), dis.readByte());
                    pl.state = dis.readByte();
                    pl.flags = dis.readByte();
                    if (pl.flags == 0) forward.addElement(pl);
                    else mirror.addElement(pl);
                }
                this.frames.addElement(new ListPair(forward, mirror));
            }
            // Each sequence entry is stored in the stream as a short but kept only as its low
            // byte.
            short seqLen = (short)dis.readUnsignedByte();
            this.sequence = new byte[seqLen];
            int byteGroup = 0;
            // byteGroup counts the -1 markers seen so far. Values after the second marker go to
            // group 2, after the third to group 3, and so on, and the markers themselves are never
            // stored. Example: the entries 4,0,2,3,-1,9,-1,1,1,-1 leave 9 in group 1, which is not
            // collected, and {1,1} in group 2, which becomes rotations.
            for (int i = 0; i < seqLen; i++) {
                this.sequence[i] = (byte)dis.readShort();
                if (this.useFrameTable) {
                    if (byteGroup == 2 && this.sequence[i] != -1) this.group2Values.addElement(String.valueOf(this.sequence[i]));
                    if (byteGroup == 3 && this.sequence[i] != -1) this.group3Values.addElement(String.valueOf(this.sequence[i]));
                    if (byteGroup == 4 && this.sequence[i] != -1) this.group4Values.addElement(String.valueOf(this.sequence[i]));
                    if (byteGroup == 5 && this.sequence[i] != -1) this.group5Values.addElement(String.valueOf(this.sequence[i]));
                    if (byteGroup == 6 && this.sequence[i] != -1) this.group6Values.addElement(String.valueOf(this.sequence[i]));
                    if (byteGroup == 7 && this.sequence[i] != -1) this.group7Values.addElement(String.valueOf(this.sequence[i]));
                    if (byteGroup == 8 && this.sequence[i] != -1) this.group8Values.addElement(String.valueOf(this.sequence[i]));
                    if (this.sequence[i] == -1) byteGroup++;
                }
            }
            if (this.useFrameTable) {
                // The frame count and the two offsets are fixed positions 0, 2 and 3 of the raw
                // sequence, not group values.
                this.frameCount = this.sequence[0];
                this.offsetX = this.sequence[2];
                this.offsetY = this.sequence[3];
                this.rotations = toByteArray(this.group2Values);
                this.flips = toByteArray(this.group3Values);
                this.xOffsets = toByteArray(this.group4Values);
                this.yOffsets = toByteArray(this.group5Values);
                this.scales = toByteArray(this.group6Values);
                this.overlayFlips = toByteArray(this.group7Values);
                // Missing groups 7 and 8 become zero-filled arrays of frameCount entries, so
                // per-frame lookups still have one entry per frame.
                if (this.overlayFlips == null || this.overlayFlips.length == 0) {
                    this.overlayFlips = new byte[this.frameCount];
                }
                this.overlayRotations = toByteArray(this.group8Values);
                if (this.overlayRotations == null || this.overlayRotations.length == 0) {
                    this.overlayRotations = new byte[this.frameCount];
                }
                // Emptying the vectors keeps a later re-parse from appending to old values.
                this.group2Values.removeAllElements();
                this.group3Values.removeAllElements();
                this.group4Values.removeAllElements();
                this.group5Values.removeAllElements();
                this.group6Values.removeAllElements();
                this.group7Values.removeAllElements();
                this.group8Values.removeAllElements();
            }
            dis.readByte(); // unused
            byte seq0Len = dis.readByte();
            this.sequences[0] = new byte[seq0Len];
            for (int i = 0; i < seq0Len; i++) this.sequences[0][i] = dis.readByte();
            byte seq1Len = dis.readByte();
            this.sequences[1] = new byte[seq1Len];
            for (int i = 0; i < seq1Len; i++) this.sequences[1][i] = dis.readByte();
            byte seq3Len = dis.readByte();
            this.sequences[3] = new byte[seq3Len];
            for (int i = 0; i < seq3Len; i++) this.sequences[3][i] = dis.readByte();
            // Set before the trailing limit bytes are read, so a stream that ends early still
            // leaves the animation marked loaded.
            this.loaded = true;
            try {
                // These provisional limits are list length minus 7, so a list of 10 gives 3. They
                // remain only if the reads below fail.
                this.frameLimits[0] = (byte)(this.sequences[0].length - 7);
                this.frameLimits[1] = (byte)(this.sequences[1].length - 7);
                this.frameLimits[2] = (byte)(this.sequences[3].length - 7);
                this.frameLimits[3] = (byte)(this.sequences[3].length - 7);
            } catch (Exception e) {
            }
            this.frameLimits[0] = dis.readByte();
            this.frameLimits[1] = dis.readByte();
            this.frameLimits[2] = dis.readByte();
            this.frameLimits[3] = this.frameLimits[2];
            new StringBuilder().append(loadedPrefix).append((int) this.resourceId).append(loadedFlagLabel).append(this.loaded).append(sequenceCountLabel).append(this.frames.size()).append(itemCountLabel).append(this.sequence != null ? this.sequence.length : 0);
        } catch (Exception e) {
            new StringBuilder().append(readErrorPrefix).append((int) this.resourceId).append(errorSeparator).append(e.getMessage());
        } finally {
            // Errors from closing the stream are ignored.
            try { dis.close(); } catch (Exception ex) {}
        }
    }

    /**
     * Draws the second list of the current frame's pair. Each part's rectangle is trimmed to the
     * loaded image. With an image 64 wide, srcX 60 and srcW 10, the width becomes 4, and a start
     * past the edge is reset to 0. A state of 1 selects transform 2; any other state selects 0.
     * The part is placed at x+col, y+row.
     */
    public final void drawCurrentFrame(ScaledGraphics gc, int x, int y) {
        try {
            if (!this.ensureLoaded()) return;
            if (this.suspended) return;
            if (this.currentFrame >= this.frames.size()) return;
            SyncVector forwardPlacements = ((ListPair)this.frames.elementAt(this.currentFrame)).second;
            for (int i = 0; i < forwardPlacements.size(); i++) {
                Placement pl = (Placement)forwardPlacements.elementAt(i);
                SpriteSheetCache part = this.frameParts[pl.layer];
                TimedImage loaded = ImageLoader.loadImage(this.resourceId);
                if (loaded == null || loaded.image == null) continue;
                short ox = pl.col;
                int w = part.srcW;
                int h = part.srcH;
                short clipX = part.srcX;
                short clipY = part.srcY;
                if (clipX > loaded.image.getWidth()) clipX = 0;
                if (clipY > loaded.image.getHeight()) clipY = 0;
                if (clipX + w > loaded.image.getWidth()) w = loaded.image.getWidth() - clipX;
                if (clipY + h > loaded.image.getHeight()) h = loaded.image.getHeight() - clipY;
                gc.drawImageRegion(loaded.image, clipX, clipY, w, h, pl.state == 1 ? 2 : 0, x + ox, y + pl.row, 0);
            }
        } catch (Exception e) {}
    }

    /**
     * Each call moves one step; while suspended it only checks whether the pause has ended. Modes
     * 0 and 1 step in the same way. Mode 2 keeps looping and marks finished once the current time
     * passes expiryTime. In mode 3 with a sequence of 3 entries, index 2 steps to 3, wraps to 0
     * and calls setPaused(true).
     */
    public final void advanceFrame() {
        if (this.frames.size() <= 0) return;
        try {
            if (!this.suspended) {
                switch (this.playMode) {
                    case 0:
                        this.sequenceIndex++;
                        if (this.sequenceIndex >= this.sequence.length) {
                            this.finished = true;
                            this.sequenceIndex = 0;
                        }
                        this.currentFrame = this.sequence[this.sequenceIndex];
                        break;
                    case 1:
                        this.sequenceIndex++;
                        if (this.sequenceIndex >= this.sequence.length) {
                            this.sequenceIndex = 0;
                            this.finished = true;
                        }
                        this.currentFrame = this.sequence[this.sequenceIndex];
                        break;
                    case 2:
                        this.sequenceIndex++;
                        if (this.expiryTime - System.currentTimeMillis() < 0L) this.finished = true;
                        if (this.sequenceIndex >= this.sequence.length) this.sequenceIndex = 0;
                        this.currentFrame = this.sequence[this.sequenceIndex];
                        break;
                    case 3:
                        this.sequenceIndex++;
                        if (this.sequenceIndex >= this.sequence.length) {
                            this.sequenceIndex = 0;
                            this.setPaused(true);
                        }
                        this.currentFrame = this.sequence[this.sequenceIndex];
                        break;
                }
            } else {
                // The pause ends only after pauseUntil has passed. The call that resumes does not
                // advance the frame.
                if (this.pauseUntil - System.currentTimeMillis() >= 0L) return;
                this.setPaused(false);
            }
        } catch (Exception e) {}
    }

    /**
     * Parses each decimal string back into a byte; an empty vector yields a zero-length array.
     */
    private static byte[] toByteArray(SyncVector vec) {
        byte[] result = new byte[vec.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = Byte.parseByte((String)vec.elementAt(i));
        }
        return result;
    }

    /**
     * Same clipping and placement as drawCurrentFrame, but it draws the first list of the pair.
     */
    public final void drawCurrentOverlay(ScaledGraphics gc, int x, int y) {
        try {
            if (!this.ensureLoaded()) return;
            if (this.suspended) return;
            if (this.currentFrame >= this.frames.size()) return;
            SyncVector backwardPlacements = ((ListPair)this.frames.elementAt(this.currentFrame)).first;
            for (int i = 0; i < backwardPlacements.size(); i++) {
                Placement pl = (Placement)backwardPlacements.elementAt(i);
                SpriteSheetCache part = this.frameParts[pl.layer];
                TimedImage loaded = ImageLoader.loadImage(this.resourceId);
                if (loaded == null || loaded.image == null) continue;
                short ox = pl.col;
                int w = part.srcW;
                int h = part.srcH;
                short clipX = part.srcX;
                short clipY = part.srcY;
                if (clipX > loaded.image.getWidth()) clipX = 0;
                if (clipY > loaded.image.getHeight()) clipY = 0;
                if (clipX + w > loaded.image.getWidth()) w = loaded.image.getWidth() - clipX;
                if (clipY + h > loaded.image.getHeight()) h = loaded.image.getHeight() - clipY;
                gc.drawImageRegion(loaded.image, clipX, clipY, w, h, pl.state == 1 ? 2 : 0, x + ox, y + pl.row, 0);
            }
        } catch (Exception e) {}
    }

    private static void initStrings() {
        debugIdLabel = decodeString(new byte[]{});
        debugFlagLabel = decodeString(new byte[]{});
        reloadPrefix = decodeString(new byte[]{});
        reloadSizeLabel = decodeString(new byte[]{});
        cacheHitPrefix = decodeString(new byte[]{});
        bytesLabel = decodeString(new byte[]{});
        cacheMissPrefix = decodeString(new byte[]{});
        cacheMissSuffix = decodeString(new byte[]{});
        loadingPrefix = decodeString(new byte[]{});
        emptyPrefix = decodeString(new byte[]{});
        noDataLabel = decodeString(new byte[]{});
        exceptionPrefix = decodeString(new byte[]{});
        errorSeparator = decodeString(new byte[]{});
        loadedPrefix = decodeString(new byte[]{});
        loadedFlagLabel = decodeString(new byte[]{});
        sequenceCountLabel = decodeString(new byte[]{});
        itemCountLabel = decodeString(new byte[]{});
        readErrorPrefix = decodeString(new byte[]{});
        cacheStatusPrefix = decodeString(new byte[]{});
        cacheDebugLabel = decodeString(new byte[]{});
        cacheStatusSuffix = decodeString(new byte[]{});
    }

    /**
     * Does nothing once loaded. Otherwise it checks the current cache entry's size and retries
     * fetchData.
     */
    public void reloadIfNotLoaded() {
        if (!this.loaded) {
            int dataLen = -1;
            DataBuffer cached = (DataBuffer) ImageLoader.scaledCache.getValue(new StringBuilder().append((int) this.resourceId).toString());
            if (cached != null && cached.data != null) {
                dataLen = cached.data.length;
            }
            new StringBuilder().append(reloadPrefix).append((int) this.resourceId).append(reloadSizeLabel).append(dataLen);
            this.fetchData(null);
        }
    }

    /**
     * Uses the same mapping as the timed constructor. expiryTime changes only for a positive
     * duration, and sequenceIndex and finished are left as they are.
     */
    public final void setDuration(long duration) {
        if (duration == -1L) {
            this.playMode = 3;
        } else if (duration == 0L) {
            this.playMode = 1;
        } else {
            this.expiryTime = System.currentTimeMillis() + duration;
            this.playMode = 2;
        }
    }

    /**
     * Only a positive loopDelay allows suspension; with 0 the flag is forced false and mode 3
     * simply loops. A loopDelay of 500 at time T sets pauseUntil to T+500.
     */
    private void setPaused(boolean paused) {
        if (this.loopDelay > 0) {
            this.suspended = paused;
            if (this.suspended) {
                this.pauseUntil = System.currentTimeMillis() + this.loopDelay;
            }
        } else {
            this.suspended = false;
        }
    }

    /**
     * Returns false on every call that begins unloaded, even if fetchData parses the data during
     * that call. The caller therefore draws on the next call. The cache status lookup is limited
     * to once per 1500 ms, but fetchData runs on every call.
     */
    private boolean ensureLoaded() {
        if (this.loaded) return true;
        long now = System.currentTimeMillis();
        if (now - this.lastCheck > 1500L) {
            this.lastCheck = now;
            DataBuffer cached = (DataBuffer) ImageLoader.scaledCache.getValue(new StringBuilder().append((int) this.resourceId).toString());
            int size = -1;
            if (cached != null && cached.data != null) size = cached.data.length;
            new StringBuilder().append(cacheStatusPrefix).append((int) this.resourceId).append(cacheDebugLabel).append(cached != null).append(cacheStatusSuffix).append(size);
        }
        this.fetchData(null);
        return false;
    }

    /**
     * Draws a frame chosen by the caller and ignores suspended. A flip of 2 or 6 toggles the
     * transform and mirrors the offset about x: col 5 with width 10 gives -15, so the part spans
     * x-15 to x-5 instead of x+5 to x+15.
     */
    public final void drawFlippedFrame(ScaledGraphics gc, int x, int y, int frame, int flip) {
        if (!this.ensureLoaded()) return;
        if (frame >= this.frames.size()) return;
        ListPair framePlacements = (ListPair)this.frames.elementAt(frame);
        try {
            SyncVector forwardPlacements = framePlacements.second;
            for (int i = 0; i < forwardPlacements.size(); i++) {
                Placement pl = (Placement)forwardPlacements.elementAt(i);
                SpriteSheetCache part = this.frameParts[pl.layer];
                TimedImage loaded = ImageLoader.loadImage(this.resourceId);
                if (loaded == null || loaded.image == null) continue;
                int ox = pl.col;
                int w = part.srcW;
                int h = part.srcH;
                short clipX = part.srcX;
                short clipY = part.srcY;
                int imgW = loaded.image.getWidth();
                int imgH = loaded.image.getHeight();
                if (clipX > imgW) clipX = 0;
                if (clipY > imgH) clipY = 0;
                if (clipX + w > imgW) w = imgW - clipX;
                if (clipY + h > imgH) h = imgH - clipY;
                int trans = pl.state == 1 ? 2 : 0;
                if (flip == 2 || flip == 6) {
                    trans = trans == 2 ? 0 : 2;
                    ox = -(ox + w);
                }
                gc.drawImageRegion(loaded.image, clipX, clipY, w, h, trans, x + ox, y + pl.row, 0);
            }
        } catch (Exception e) {}
    }

    /**
     * Mirrors drawFlippedFrame, but it draws the first list of the frame's pair.
     */
    public final void drawFlippedOverlay(ScaledGraphics gc, int x, int y, int frame, int flip) {
        if (!this.ensureLoaded()) return;
        if (frame >= this.frames.size()) return;
        ListPair framePlacements = (ListPair)this.frames.elementAt(frame);
        try {
            SyncVector backwardPlacements = framePlacements.first;
            for (int i = 0; i < backwardPlacements.size(); i++) {
                Placement pl = (Placement)backwardPlacements.elementAt(i);
                SpriteSheetCache part = this.frameParts[pl.layer];
                TimedImage loaded = ImageLoader.loadImage(this.resourceId);
                if (loaded == null || loaded.image == null) continue;
                int ox = pl.col;
                int w = part.srcW;
                int h = part.srcH;
                short clipX = part.srcX;
                short clipY = part.srcY;
                int imgW = loaded.image.getWidth();
                int imgH = loaded.image.getHeight();
                if (clipX > imgW) clipX = 0;
                if (clipY > imgH) clipY = 0;
                if (clipX + w > imgW) w = imgW - clipX;
                if (clipY + h > imgH) h = imgH - clipY;
                int trans = pl.state == 1 ? 2 : 0;
                if (flip == 2 || flip == 6) {
                    trans = trans == 2 ? 0 : 2;
                    ox = -(ox + w);
                }
                gc.drawImageRegion(loaded.image, clipX, clipY, w, h, trans, x + ox, y + pl.row, 0);
            }
        } catch (Exception e) {}
    }
}
