/*
 * Loads a sprite's frame and layout data by id from a shared byte cache, asks the server for it on
 * a miss, then plays and draws it. loadSprite looks the id up in ImageCache.secondaryCache. Once
 * bytes are there, parseData turns them into source rectangles (frames), groups of positioned
 * parts split into two lists by a flag byte (frameGroups), a frame sequence and, for the extended
 * form, per-channel byte arrays. Until parsing sets loaded, all four paint methods go through
 * ensureReady, which retries the load and skips drawing. advanceFrame steps through frameSequence
 * under one of four play modes set by the constructor or setDuration. The paint methods draw a
 * group's parts from the image that ImageCache.getImage returns for the same id.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SpriteAnimation {
    /**
     * Source rectangles read by parseData; Slot.offsetZ indexes into this array when a part is
     * drawn.
     */
    private SpriteDrawer[] frames;
    /**
     * Four length-prefixed byte segments; parseData fills indices 0, 1 and 3 and leaves 2 unset.
     */
    private byte[][] segmentData;
    /**
     * Value taken from frameSequence by advanceFrame; paintPrimary and paintSecondary use it as
     * the index into frameGroups.
     */
    private byte currentFrame;
    public short spriteId;
    private boolean hasExtendedData;
    /**
     * One ListPair per group: keys holds the parts whose flag byte is 0, and values holds all the
     * others.
     */
    public SyncVector frameGroups;
    /**
     * Set by parseData; while it is false, ensureReady keeps retrying the load and the paint
     * methods draw nothing.
     */
    public boolean loaded;
    /**
     * Changed only through setPaused; while true, advanceFrame just waits for restartTime, and
     * paintPrimary and paintSecondary draw nothing.
     */
    private boolean paused;
    /**
     * Modes 0 and 1 wrap and set finished at the end of the sequence, mode 2 loops until
     * playEndTime, and mode 3 loops and pauses for cooldownMs after each pass.
     */
    private byte playMode;
    /**
     * Absolute time in milliseconds once playMode is 2; the constructor and setDuration both turn
     * a relative duration into it.
     */
    public long playEndTime;
    /**
     * Absolute time at which a paused animation resumes.
     */
    private long restartTime;
    /**
     * Gap between passes in play mode 3; zero or less disables the pause entirely.
     */
    public int cooldownMs;
    public long timestamp;

    /**
     * Per-segment limits read from the end of the data; after a full parse the fourth always
     * copies the third.
     */
    private byte[] segmentLimits;
    /**
     * String lists that gather extended-sequence entries per channel during parseData; they are
     * emptied again once copied into the channel byte arrays.
     */
    private SyncVector channel2List;
    private SyncVector channel3List;
    private SyncVector channel4List;
    private SyncVector channel5List;
    private SyncVector channel6List;
    private SyncVector channel7List;
    private SyncVector channel8List;
    /**
     * Frame values read as shorts and truncated to bytes; in the extended form it also carries the
     * channel entries and their -1 separators.
     */
    public byte[] frameSequence;
    /**
     * First sequence entry in the extended form, and also the length of the zero-filled defaults
     * for channels 7 and 8.
     */
    public byte paletteCount;
    private static String constructorLogPrefix;
    private static String extendedLabel;
    private static String ensureLoadedLogPrefix;
    private static String ensureLoadedSizeLabel;
    private static String cacheHitLabel;
    private static String byteCountLabel;
    private static String cacheMissLabel;
    private static String cacheCreatedLabel;
    private static String parsedLabel;
    private static String cacheNullLabel;
    private static String cacheStateLabel;
    private static String loadErrorLabel;
    private static String errorSeparator;
    private static String loadedLogPrefix;
    private static String loadedFlagLabel;
    private static String itemCountLabel;
    private static String sequenceLabel;
    private static String parseErrorLabel;
    private static String readyCheckLogPrefix;
    private static String readyFailLabel;
    private static String cacheSizeLabel;
    /**
     * Time of the last cache-state check in ensureReady, which limits that check to once per 1500
     * ms.
     */
    private long lastCheckTime;
    /**
     * Set when a pass ends in modes 0 and 1, or when playEndTime passes in mode 2; nothing in this
     * class resets it.
     */
    public boolean finished;
    public boolean loopEnabled;
    /**
     * Position in frameSequence; it is advanced before the entry is read, so the first
     * advanceFrame call shows entry 1.
     */
    private byte sequenceIndex;
    /**
     * Extended-form channels 2 to 8 as bytes; 7 and 8 fall back to paletteCount zeros when their
     * channel is empty.
     */
    public byte[] channel2Bytes;
    public byte[] channel3Bytes;
    public byte[] channel4Bytes;
    public byte[] channel5Bytes;
    public byte[] channel6Bytes;
    public byte[] channel7Bytes;
    public byte[] channel8Bytes;
    /**
     * Third and fourth sequence entries in the extended form.
     */
    public byte anchorX;
    public byte anchorY;

    /**
     * Builds only the empty containers and starts no load, so loaded stays false until
     * ensureLoaded or a paint call triggers one.
     */
    public SpriteAnimation() {
        frameGroups = new SyncVector();
        segmentData = new byte[4][];
        spriteId = 0;
        playMode = 0;
        segmentLimits = new byte[4];
        loopEnabled = false;
        channel2List = new SyncVector();
        channel3List = new SyncVector();
        channel4List = new SyncVector();
        channel5List = new SyncVector();
        channel6List = new SyncVector();
        channel7List = new SyncVector();
        channel8List = new SyncVector();
    }

    /**
     * hasExtendedData is assigned before loadSprite runs, because parseData reads it to decide
     * whether to split the sequence into channels.
     */
    public SpriteAnimation(short spriteId, boolean hasExtendedData) {
        frameGroups = new SyncVector();
        segmentData = new byte[4][];
        this.spriteId = 0;
        playMode = 0;
        segmentLimits = new byte[4];
        loopEnabled = false;
        channel2List = new SyncVector();
        channel3List = new SyncVector();
        channel4List = new SyncVector();
        channel5List = new SyncVector();
        channel6List = new SyncVector();
        channel7List = new SyncVector();
        channel8List = new SyncVector();
        this.spriteId = spriteId;
        this.hasExtendedData = hasExtendedData;
        new StringBuilder(constructorLogPrefix).append(this.spriteId).append(extendedLabel).append(this.hasExtendedData);
        loadSprite(null);
    }

    /**
     * The load here never splits out channels, since hasExtendedData keeps its default false in
     * this constructor.
     */
    public SpriteAnimation(short spriteId, long playEndTime, int cooldownMs, boolean loopEnabled) {
        frameGroups = new SyncVector();
        segmentData = new byte[4][];
        this.spriteId = 0;
        playMode = 0;
        segmentLimits = new byte[4];
        this.loopEnabled = false;
        channel2List = new SyncVector();
        channel3List = new SyncVector();
        channel4List = new SyncVector();
        channel5List = new SyncVector();
        channel6List = new SyncVector();
        channel7List = new SyncVector();
        channel8List = new SyncVector();
        this.spriteId = spriteId;
        this.playEndTime = playEndTime;
        this.cooldownMs = cooldownMs;
        this.loopEnabled = loopEnabled;
        loadSprite(null);
        // Same mapping as setDuration: -1 selects looping with a cooldown, 0 selects mode 1, and
        // any other value is a duration from now. For example, 3000 gives playEndTime = now + 3000
        // and mode 2.
        if (playEndTime == -1L) {
            playMode = 3;
        } else if (playEndTime == 0L) {
            playMode = 1;
        } else {
            this.playEndTime += System.currentTimeMillis();
            playMode = 2;
        }
    }

    /**
     * Fetches the sprite's bytes from the shared cache, keyed by the decimal spriteId, and parses
     * them when present. On the first miss it stores an empty ByteBlock under that key and asks
     * the server for the sprite. Later calls find that placeholder and only wait for its data to
     * be filled in. Any exception is swallowed, so a failed load just leaves loaded false for the
     * next retry.
     */
    private void loadSprite(byte[] externalData) {
        try {
            ByteBlock entry = (ByteBlock) ImageCache.secondaryCache.get(new StringBuilder().append(spriteId).toString());
            // Cached bytes replace the argument whenever the entry already holds data.
            if (entry != null && entry.data != null) {
                externalData = entry.data;
                new StringBuilder(cacheHitLabel).append(spriteId).append(byteCountLabel).append(externalData.length);
            }

            // The placeholder stops repeat requests: an entry that is present but has null data
            // sends nothing.
            if (entry == null) {
                entry = new ByteBlock();
                ImageCache.secondaryCache.put(new StringBuilder().append(spriteId).toString(), entry);
                new StringBuilder(cacheMissLabel).append(spriteId).append(cacheCreatedLabel);
                ServerRequests.getInstance().sendShortAx(spriteId);
                System.currentTimeMillis();
            }

            // Empty or absent data leaves the object untouched and unloaded.
            if (externalData != null && externalData.length > 0) {
                new StringBuilder(parsedLabel).append(spriteId).append(byteCountLabel).append(externalData.length);
                parseData(externalData);
                return;
            } else {
                new StringBuilder(cacheNullLabel).append(spriteId).append(cacheStateLabel).append(entry != null);
                return;
            }
        } catch (Exception e) {
            new StringBuilder(loadErrorLabel).append(spriteId).append(errorSeparator).append(e.getMessage());
        }
    }

    /**
     * Retries the load only while nothing has been parsed. The size computed here is -1 when the
     * cache has no entry or no data yet, and it is used only to build a message string.
     */
    public void ensureLoaded() {
        if (!loaded) {
            ByteBlock entry = (ByteBlock) ImageCache.secondaryCache.get(new StringBuilder().append(spriteId).toString());
            int byteCount = -1;
            if (entry != null && entry.data != null) {
                byteCount = entry.data.length;
            }

            new StringBuilder(ensureLoadedLogPrefix).append(spriteId).append(ensureLoadedSizeLabel).append(byteCount);
            loadSprite(null);
        }
    }

    /**
     * Reads the sprite format in this order: a frame count with five unsigned bytes per frame, a
     * short group count with length-prefixed slot lists, a sequence of shorts, one skipped byte,
     * three length-prefixed segments and three limit bytes. A read past the end or a bad value
     * throws into the outer catch, which can leave the data partly parsed. frameGroups is cleared
     * first, so a reparse does not append to old groups.
     */
    private void parseData(byte[] data) {
        if (data != null) {
            DataInputStream stream = null;

            try {
                frameGroups.removeAllElements();
                frames = null;
                stream = new DataInputStream(new ByteArrayInputStream(data));
                // The count is read as a signed byte, so at most 127 frames can be declared.
                short frameCount = (short) stream.readByte();
                frames = new SpriteDrawer[frameCount];

                for (int i = 0; i < frameCount; i++) {
                    // Five unsigned bytes per frame, each 0 to 255, are passed to SpriteDrawer in
                    // stream order.
                    frames[i] = new SpriteDrawer(
                            stream.readUnsignedByte(),
                            stream.readUnsignedByte(),
                            stream.readUnsignedByte(),
                            stream.readUnsignedByte(),
                            stream.readUnsignedByte()
                    );
                }

                short groupCount = stream.readShort();

                for (int i = 0; i < groupCount; i++) {
                    byte cellCount = stream.readByte();
                    SyncVector keys = new SyncVector();
                    SyncVector values = new SyncVector();

                    for (int j = 0; j < cellCount; j++) {
                        // Each slot is two shorts and a byte for the Slot constructor, followed by
                        // a mode byte (1 selects transform 2 when drawing) and a flag byte that
                        // picks the list.
                        Slot slot = new Slot(stream.readShort(), stream.readShort(), stream.readByte());
                        slot.mode = stream.readByte();
                        slot.flags = stream.readByte();
                        // Flag 0 goes to keys, which paintSecondary and paintFrameAltParts draw;
                        // any other value goes to values, which paintPrimary and paintFrameParts
                        // draw.
                        if (slot.flags == 0) {
                            keys.addElement(slot);
                        } else {
                            values.addElement(slot);
                        }
                    }

                    frameGroups.addElement(new ListPair(keys, values));
                }

                // Read unsigned, so the sequence can hold up to 255 entries.
                short sequenceLength = (short) stream.readUnsignedByte();

                frameSequence = new byte[sequenceLength];
                // Entries of -1 separate the channels in the extended data
                int channelId = 0;

                for (int i = 0; i < sequenceLength; i++) {
                    // Each entry is stored as a short but only its low byte is kept, so 300
                    // becomes 44.
                    frameSequence[i] = (byte) stream.readShort();
                    if (hasExtendedData) {
                        // The channel id counts the -1 entries seen so far. Entries in channels 0,
                        // 1 and above 8 are not collected, and separators never are. For example,
                        // 4, -1, 9, -1, 1, 2, -1, 6 puts 1 and 2 in channel 2 and 6 in channel 3.
                        if (channelId == 2 && frameSequence[i] != -1) {
                            channel2List.addElement(String.valueOf(frameSequence[i]));
                        }
                        if (channelId == 3 && frameSequence[i] != -1) {
                            channel3List.addElement(String.valueOf(frameSequence[i]));
                        }
                        if (channelId == 4 && frameSequence[i] != -1) {
                            channel4List.addElement(String.valueOf(frameSequence[i]));
                        }
                        if (channelId == 5 && frameSequence[i] != -1) {
                            channel5List.addElement(String.valueOf(frameSequence[i]));
                        }
                        if (channelId == 6 && frameSequence[i] != -1) {
                            channel6List.addElement(String.valueOf(frameSequence[i]));
                        }
                        if (channelId == 7 && frameSequence[i] != -1) {
                            channel7List.addElement(String.valueOf(frameSequence[i]));
                        }
                        if (channelId == 8 && frameSequence[i] != -1) {
                            channel8List.addElement(String.valueOf(frameSequence[i]));
                        }
                        if (frameSequence[i] == -1) {
                            channelId++;
                        }
                    }
                }

                if (hasExtendedData) {
                    // Fixed positions 0, 2 and 3 are read regardless of where the separators fall;
                    // a sequence shorter than four entries throws into the catch.
                    paletteCount = frameSequence[0];
                    anchorX = frameSequence[2];
                    anchorY = frameSequence[3];
                    channel2Bytes = toBytes(channel2List);
                    channel3Bytes = toBytes(channel3List);
                    channel4Bytes = toBytes(channel4List);
                    channel5Bytes = toBytes(channel5List);
                    channel6Bytes = toBytes(channel6List);
                    channel7Bytes = toBytes(channel7List);
                    // A missing channel 7 or 8 becomes paletteCount zero bytes, so these two
                    // arrays are non-empty whenever paletteCount is positive.
                    if (channel7Bytes == null || channel7Bytes.length == 0) {
                        channel7Bytes = new byte[paletteCount];
                    }

                    channel8Bytes = toBytes(channel8List);
                    if (channel8Bytes == null || channel8Bytes.length == 0) {
                        channel8Bytes = new byte[paletteCount];
                    }

                    // Emptied so that a later parse starts the channel lists fresh.
                    channel2List.removeAllElements();
                    channel3List.removeAllElements();
                    channel4List.removeAllElements();
                    channel5List.removeAllElements();
                    channel6List.removeAllElements();
                    channel7List.removeAllElements();
                    channel8List.removeAllElements();
                }

                // One byte whose value is not kept.
                stream.readByte();

                // Segment lengths are signed bytes; segment 2 is not read from the stream.
                int segmentLength0 = stream.readByte();
                segmentData[0] = new byte[segmentLength0];

                for (int i = 0; i < segmentLength0; i++) {
                    segmentData[0][i] = stream.readByte();
                }

                int segmentLength1 = stream.readByte();
                segmentData[1] = new byte[segmentLength1];

                for (int i = 0; i < segmentLength1; i++) {
                    segmentData[1][i] = stream.readByte();
                }

                int segmentLength3 = stream.readByte();
                segmentData[3] = new byte[segmentLength3];

                for (int i = 0; i < segmentLength3; i++) {
                    segmentData[3][i] = stream.readByte();
                }

                // Set before the trailing limit bytes are read, so data that ends early at this
                // point still counts as loaded.
                loaded = true;

                try {
                    // Provisional limits of each segment's length minus 7, so a 10-byte segment
                    // gives 3. The stream bytes below overwrite them whenever those bytes can be
                    // read.
                    segmentLimits[0] = (byte) (segmentData[0].length - 7);
                    segmentLimits[1] = (byte) (segmentData[1].length - 7);
                    segmentLimits[2] = (byte) (segmentData[3].length - 7);
                    segmentLimits[3] = (byte) (segmentData[3].length - 7);
                } catch (Exception ex) {
                }

                // Three limit bytes follow; index 3 mirrors index 2.
                segmentLimits[0] = stream.readByte();
                segmentLimits[1] = stream.readByte();
                segmentLimits[2] = stream.readByte();
                segmentLimits[3] = segmentLimits[2];
                new StringBuilder(loadedLogPrefix).append(spriteId).append(loadedFlagLabel).append(loaded).append(itemCountLabel).append(frameGroups.size()).append(sequenceLabel).append(frameSequence != null ? frameSequence.length : 0);
            } catch (Exception e) {
                new StringBuilder(parseErrorLabel).append(spriteId).append(errorSeparator).append(e.getMessage());
            } finally {
                try {
                    stream.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Restarts timing from now. Unlike the constructor, it loads nothing and leaves sequenceIndex
     * where it is.
     */
    public final void setDuration(long duration) {
        if (duration == -1L) {
            playMode = 3;
        } else if (duration == 0L) {
            playMode = 1;
        } else {
            playEndTime = System.currentTimeMillis() + duration;
            playMode = 2;
        }
    }

    /**
     * Pausing only takes effect with a positive cooldownMs, and then sets restartTime to now plus
     * cooldownMs, for example 800 ms later. With no cooldown, the animation is always left
     * unpaused.
     */
    private void setPaused(boolean value) {
        if (cooldownMs > 0) {
            paused = value;
            if (paused) {
                restartTime = System.currentTimeMillis() + cooldownMs;
            }
        } else {
            paused = false;
        }
    }

    /**
     * Returns true once the data is parsed. Otherwise it retries loadSprite on each call and
     * returns false, so the calling paint method draws nothing this time. The cache-state check
     * inside runs at most once per 1500 ms.
     */
    private boolean ensureReady() {
        if (loaded) {
            return true;
        } else {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastCheckTime > 1500L) {
                lastCheckTime = currentTime;
                ByteBlock entry = (ByteBlock) ImageCache.secondaryCache.get(new StringBuilder().append(spriteId).toString());
                new StringBuilder(readyCheckLogPrefix).append(spriteId).append(readyFailLabel).append(entry != null).append(cacheSizeLabel).append(entry != null && entry.data != null ? entry.data.length : -1);
            }

            loadSprite(null);
            return false;
        }
    }

    /**
     * Moves one step through frameSequence per call and stores the new entry in currentFrame; it
     * does nothing until groups are parsed. Any exception is swallowed, leaving currentFrame as it
     * was.
     */
    public final void advanceFrame() {
        if (frameGroups.size() > 0) {
            try {
                if (!paused) {
                    switch (playMode) {
                        // Modes 0 and 1 act alike here: on running past the end they wrap to entry
                        // 0 and set finished.
                        case 0:
                            ++sequenceIndex;
                            if (sequenceIndex >= frameSequence.length) {
                                finished = true;
                                sequenceIndex = 0;
                            }

                            currentFrame = frameSequence[sequenceIndex];
                            break;
                        case 1:
                            ++sequenceIndex;
                            if (sequenceIndex >= frameSequence.length) {
                                sequenceIndex = 0;
                                finished = true;
                            }

                            currentFrame = frameSequence[sequenceIndex];
                            break;
                        // The timed mode keeps looping after playEndTime and only raises finished.
                        case 2:
                            ++sequenceIndex;
                            if (playEndTime - System.currentTimeMillis() < 0L) {
                                finished = true;
                            }

                            if (sequenceIndex >= frameSequence.length) {
                                sequenceIndex = 0;
                            }

                            currentFrame = frameSequence[sequenceIndex];
                            break;
                        // At each wrap, entry 0 is shown and a cooldown pause starts if cooldownMs
                        // is positive.
                        case 3:
                            ++sequenceIndex;
                            if (sequenceIndex >= frameSequence.length) {
                                sequenceIndex = 0;
                                setPaused(true);
                            }

                            currentFrame = frameSequence[sequenceIndex];
                            break;
                    }
                } else if (restartTime - System.currentTimeMillis() < 0L) {
                    setPaused(false);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Draws the values-list parts of an explicitly chosen group rather than the current one, so it
     * still draws while paused. Each part takes its source rectangle from frames[part.offsetZ],
     * clipped to the image. A start beyond the edge resets to 0, and for a 64 px wide image with
     * srcX 50 and width 20, the width shrinks to 14.
     */
    public final void paintFrameParts(ScaledGraphics g, int offsetX, int offsetY, int animFrameIndex, int dirType) {
        if (ensureReady() && animFrameIndex < frameGroups.size()) {
            ListPair group = (ListPair) frameGroups.elementAt(animFrameIndex);

            try {
                SyncVector values = group.values;
                for (int i = 0; i < values.size(); i++) {
                    Slot part = (Slot) values.elementAt(i);
                    SpriteDrawer frame = frames[part.offsetZ];
                    // The image is looked up for each part; without an image, nothing is drawn in
                    // this call.
                    AnimFrame spriteImg = ImageCache.getImage(spriteId);
                    if (spriteImg != null && spriteImg.image != null) {
                        int drawX = part.offsetX;
                        int frameW = frame.srcWidth;
                        int frameH = frame.srcHeight;
                        int srcX = frame.srcX;
                        int srcY = frame.srcY;
                        int imgW = spriteImg.image.getWidth();
                        int imgH = spriteImg.image.getHeight();
                        if (srcX > imgW) srcX = 0;
                        if (srcY > imgH) srcY = 0;
                        if (srcX + frameW > imgW) frameW = imgW - srcX;
                        if (srcY + frameH > imgH) frameH = imgH - srcY;
                        int partDir = part.mode == 1 ? 2 : 0;
                        // Direction types 2 and 6 mirror the part: its transform toggles between 0
                        // and 2 and its x span is reflected. A part at 10 with width 20 is drawn
                        // at -30, covering -30 to -10 instead of 10 to 30.
                        if (dirType == 2 || dirType == 6) {
                            if (partDir == 2) partDir = 0;
                            else partDir = 2;
                            drawX = -(drawX + frameW);
                        }
                        g.drawImageRegion(spriteImg.image, srcX, srcY, frameW, frameH, partDir, offsetX + drawX, offsetY + part.offsetY, 0);
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Draws the current frame's values-list parts at the given offset, unmirrored, with transform
     * 2 for parts of mode 1. It draws nothing while paused, so mode 3 shows a gap during its
     * cooldown, and nothing when currentFrame is outside frameGroups.
     */
    public final void paintPrimary(ScaledGraphics g, int screenOffsetX, int screenOffsetY) {
        try {
            if (!ensureReady()) return;
            if (paused) return;
            if (currentFrame >= frameGroups.size()) return;
             ListPair group = (ListPair) frameGroups.elementAt(currentFrame);
            SyncVector attackSlots = group.values;
            for (int i = 0; i < attackSlots.size(); i++) {
                Slot part = (Slot) attackSlots.elementAt(i);
                SpriteDrawer frame = frames[part.offsetZ];
                 AnimFrame spriteImg = ImageCache.getImage(spriteId);
                if (spriteImg == null || spriteImg.image == null) continue;
                short partX = part.offsetX;
                short partY = part.offsetY;
                int frameW = frame.srcWidth;
                int frameH = frame.srcHeight;
                short srcX = frame.srcX;
                short srcY = frame.srcY;
                if (srcX > spriteImg.image.getWidth()) srcX = 0;
                if (srcY > spriteImg.image.getHeight()) srcY = 0;
                if (srcX + frameW > spriteImg.image.getWidth()) frameW = spriteImg.image.getWidth() - srcX;
                if (srcY + frameH > spriteImg.image.getHeight()) frameH = spriteImg.image.getHeight() - srcY;
                g.drawImageRegion(spriteImg.image, srcX, srcY, frameW, frameH, part.mode == 1 ? 2 : 0, screenOffsetX + partX, screenOffsetY + partY, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same drawing as paintPrimary, but for the keys list, the parts whose flag byte was 0.
     */
    public final void paintSecondary(ScaledGraphics g, int screenOffsetX, int screenOffsetY) {
        try {
            if (!ensureReady()) return;
            if (paused) return;
            if (currentFrame >= frameGroups.size()) return;
             ListPair group = (ListPair) frameGroups.elementAt(currentFrame);
            SyncVector defenseSlots = group.keys;
            for (int i = 0; i < defenseSlots.size(); i++) {
                Slot part = (Slot) defenseSlots.elementAt(i);
                SpriteDrawer frame = frames[part.offsetZ];
                 AnimFrame spriteImg = ImageCache.getImage(spriteId);
                if (spriteImg == null || spriteImg.image == null) continue;
                short partX = part.offsetX;
                short partY = part.offsetY;
                int frameW = frame.srcWidth;
                int frameH = frame.srcHeight;
                short srcX = frame.srcX;
                short srcY = frame.srcY;
                if (srcX > spriteImg.image.getWidth()) srcX = 0;
                if (srcY > spriteImg.image.getHeight()) srcY = 0;
                if (srcX + frameW > spriteImg.image.getWidth()) frameW = spriteImg.image.getWidth() - srcX;
                if (srcY + frameH > spriteImg.image.getHeight()) frameH = spriteImg.image.getHeight() - srcY;
                g.drawImageRegion(spriteImg.image, srcX, srcY, frameW, frameH, part.mode == 1 ? 2 : 0, screenOffsetX + partX, screenOffsetY + partY, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each element is a decimal string made by String.valueOf from a byte, so parsing it back
     * stays in range; an empty list gives an empty array.
     */
    private static byte[] toBytes(SyncVector strings) {
        byte[] result = new byte[strings.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = Byte.parseByte((String) strings.elementAt(i));
        }
        return result;
    }

    /**
     * Keys-list counterpart of paintFrameParts, with the same clipping and the same mirroring for
     * flip types 2 and 6.
     */
    public final void paintFrameAltParts(ScaledGraphics g, int centerX, int centerY, int frameIndex, int flipType) {
        if (ensureReady() && frameIndex < frameGroups.size()) {
            ListPair group = (ListPair) frameGroups.elementAt(frameIndex);

            try {
                SyncVector defenseSlots = group.keys;
                for (int i = 0; i < defenseSlots.size(); i++) {
                    Slot part = (Slot) defenseSlots.elementAt(i);
                    SpriteDrawer frame = frames[part.offsetZ];
                    AnimFrame spriteImg = ImageCache.getImage(spriteId);
                    if (spriteImg != null && spriteImg.image != null) {
                        int drawX = part.offsetX;
                        int frameW = frame.srcWidth;
                        int frameH = frame.srcHeight;
                        short srcX = frame.srcX;
                        short srcY = frame.srcY;
                        int imgW = spriteImg.image.getWidth();
                        int imgH = spriteImg.image.getHeight();
                        if (srcX > imgW) srcX = 0;
                        if (srcY > imgH) srcY = 0;
                        if (srcX + frameW > imgW) frameW = imgW - srcX;
                        if (srcY + frameH > imgH) frameH = imgH - srcY;
                        int partDir = part.mode == 1 ? 2 : 0;
                        if (flipType == 2 || flipType == 6) {
                            if (partDir == 2) partDir = 0;
                            else partDir = 2;
                            drawX = -(drawX + frameW);
                        }

                        g.drawImageRegion(spriteImg.image, srcX, srcY, frameW, frameH, partDir, centerX + drawX, centerY + part.offsetY, 0);
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Fills the message labels that the constructor, load and parse code append to; the static
     * block runs it once when the class is loaded.
     */
    private static void initLabels() {
        constructorLogPrefix = decodeText(new byte[]{});
        extendedLabel = decodeText(new byte[]{});
        ensureLoadedLogPrefix = decodeText(new byte[]{});
        ensureLoadedSizeLabel = decodeText(new byte[]{});
        cacheHitLabel = decodeText(new byte[]{});
        byteCountLabel = decodeText(new byte[]{});
        cacheMissLabel = decodeText(new byte[]{});
        cacheCreatedLabel = decodeText(new byte[]{});
        parsedLabel = decodeText(new byte[]{});
        cacheNullLabel = decodeText(new byte[]{});
        cacheStateLabel = decodeText(new byte[]{});
        loadErrorLabel = decodeText(new byte[]{});
        errorSeparator = decodeText(new byte[]{});
        loadedLogPrefix = decodeText(new byte[]{});
        loadedFlagLabel = decodeText(new byte[]{});
        itemCountLabel = decodeText(new byte[]{});
        sequenceLabel = decodeText(new byte[]{});
        parseErrorLabel = decodeText(new byte[]{});
        readyCheckLogPrefix = decodeText(new byte[]{});
        readyFailLabel = decodeText(new byte[]{});
        cacheSizeLabel = decodeText(new byte[]{});
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields ""
    private static String decodeText(byte[] data) {
        int len = data.length - 2;
        byte[] obfKey = {};
        if (data.length < 2 || obfKey.length == 0) return "";
        byte[] plain = new byte[len];
        for (int i = 0; i < len; i++) {
            int val = (data[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (obfKey[(i * 7 + 3) & 15] & 0xFF);
            val = (val - (obfKey[i & 15] & 0xFF)) & 0xFF;
            plain[i] = (byte) val;
        }
        int hash = 0;
        // The checksum is a 16-bit base-31 hash of the decoded bytes, compared with the last two
        // input bytes read big-endian.
        for (int i = 0; i < len; i++) hash = (hash * 31 + (plain[i] & 0xFF)) & 0xFFFF;
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (hash != expected) return "";
        try {
            return new String(plain, 0, len, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    static {
        // Runs at class load, so the labels are set before any constructor builds a message from
        // them.
        initLabels();
        new PropertyMap();
    }
}
