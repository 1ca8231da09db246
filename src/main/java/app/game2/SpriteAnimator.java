/*
 * SpriteAnimator loads a binary animation description for one id and plays it frame by frame.
 * loadData looks the id up in ImageCache.secondaryCache. If the id is absent, it stores an empty
 * placeholder and asks MessageSender for the data. If data is present, parseData fills the atlas
 * cells, the frame groups, the frame sequence and the channel bytes, and sets loaded. Each draw
 * method goes through ensureLoaded, which keeps retrying loadData until parsing has happened and
 * skips drawing until then. advanceFrame moves through frameSequence according to timingMode, and
 * so picks which group drawFrame and drawOverlay paint. drawGroup and drawGroupMirrored paint a
 * group chosen by the caller.
 */
package app.game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SpriteAnimator {
   public boolean ready;
   /**
    * The seven frameIds vectors collect, as decimal strings, the sequence entries of sections 2 to
    * 8 of an extended sequence. They are emptied again once they have been turned into the index
    * arrays.
    */
   private SyncVector frameIds8;
   private SyncVector frameIds6;
   private SyncVector frameIds5;
   private SyncVector frameIds4;
   private SyncVector frameIds3;
   private SyncVector frameIds2;
   private SyncVector frameIds7;
   /**
    * Four per-channel values read after the channel bytes. Slot 3 is always a copy of slot 2 once
    * parsing succeeds.
    */
   private byte[] levels;
   /**
    * parseData fills slots 0, 1 and 3 from the stream. Slot 2 is never assigned here.
    */
   private byte[][] channelData;
   /**
    * 0 is left from construction, 1 loops (endTime 0), 2 runs until an absolute endTime, and 3
    * holds after each pass (endTime -1). See advanceFrame for what each one does.
    */
   private byte timingMode;
   /**
    * Length in milliseconds of a hold after a pass in mode 3. A value of 0 or below disables
    * holding altogether (see setHold).
    */
   public int loopTimeout;
   public short animationId;
   public long updateStamp;
   public boolean loaded;
   /**
    * Index into frameGroups of the group that drawFrame and drawOverlay paint. It starts at 0
    * before any advanceFrame call.
    */
   private byte currentGroup;
   /**
    * Absolute time in milliseconds at which the current hold ends.
    */
   private long deadline;
   public long endTime;
   private long lastCheckTime;
   /**
    * Position in frameSequence. It is incremented before use, so the first advanceFrame selects
    * frameSequence[1].
    */
   private byte sequenceIndex;
   public boolean finished;
   private boolean holding;
   /**
    * When true, frameSequence also carries the extended sections separated by -1. Its leading
    * entries then supply paletteSize, originX and originY.
    */
   private boolean extendedFormat;
   public byte paletteSize;
   public byte[] primaryIndices;
   public byte[] secondaryIndices;
   public byte[] bonusIndices;
   public byte[] tertiaryIndices;
   public byte[] extraIndices;
   public byte[] rowOffsets;
   public byte[] colOffsets;
   public byte originX;
   public byte originY;
   /**
    * Each entry is a group index for advanceFrame. In extended format the same array also holds
    * the section data.
    */
   public byte[] frameSequence;
   /**
    * One ListPair per group. values holds the records with flag 0 and keys holds all the others.
    */
   public SyncVector frameGroups = new SyncVector();
   /**
    * Source rectangles in the animation image, indexed by a record's frameIndex.
    */
   private ImageAtlas[] cells;
   private static String initLabel;
   private static String extendedLabel;
   private static String refreshLabel;
   private static String refreshSizeLabel;
   private static String cachedLabel;
   private static String sizeLabel;
   private static String storeNewLabel;
   private static String storeLabel;
   private static String parseLabel;
   private static String finishLabel;
   private static String nullCacheLabel;
   private static String failLabel;
   private static String errorSeparator;
   private static String parsedLabel;
   private static String loadedLabel;
   private static String groupCountLabel;
   private static String frameCountLabel;
   private static String exceptionLabel;
   private static String cacheCheckLabel;
   private static String lookupLabel;
   private static String cacheSizeLabel;

   /**
    * This constructor leaves timingMode at 0 and tries to load right away. If the data is not
    * cached yet, the first draw call retries.
    */
   public SpriteAnimator(short animationId, boolean extendedFormat) {
      new SyncVector();
      this.channelData = new byte[4][];
      new SyncVector();
      this.animationId = 0;
      this.timingMode = 0;
      this.levels = new byte[4];
      this.ready = false;
      this.frameIds2 = new SyncVector();
      this.frameIds3 = new SyncVector();
      this.frameIds4 = new SyncVector();
      this.frameIds5 = new SyncVector();
      this.frameIds6 = new SyncVector();
      this.frameIds7 = new SyncVector();
      this.frameIds8 = new SyncVector();
      new SyncVector();
      this.animationId = animationId;
      this.extendedFormat = extendedFormat;
      new StringBuilder(initLabel).append(this.animationId).append(extendedLabel).append(this.extendedFormat);
      this.loadData(null);
   }

   /**
    * endTime chooses the timing mode. -1 gives mode 3, 0 gives mode 1, and any other value is a
    * delay in milliseconds that becomes absolute in mode 2. For example, 5000 passed at time T
    * ends at T+5000.
    */
   public SpriteAnimator(short animationId, long endTime, int loopTimeout, boolean ready) {
      new SyncVector();
      this.channelData = new byte[4][];
      new SyncVector();
      this.animationId = 0;
      this.timingMode = 0;
      this.levels = new byte[4];
      this.ready = false;
      this.frameIds2 = new SyncVector();
      this.frameIds3 = new SyncVector();
      this.frameIds4 = new SyncVector();
      this.frameIds5 = new SyncVector();
      this.frameIds6 = new SyncVector();
      this.frameIds7 = new SyncVector();
      this.frameIds8 = new SyncVector();
      new SyncVector();
      this.animationId = animationId;
      this.endTime = endTime;
      this.loopTimeout = loopTimeout;
      this.ready = ready;
      // Loading happens before the mode is set, so parsing never sees the final timingMode.
      // Parsing does not read it.
      this.loadData(null);
      if (endTime == -1L) {
         this.timingMode = 3;
      } else if (endTime == 0L) {
         this.timingMode = 1;
      } else {
         this.endTime += System.currentTimeMillis();
         this.timingMode = 2;
      }
   }

   /**
    * The cache key is the id written in decimal, for example id 42 gives "42". Every exception,
    * from the lookup or from the parse, is caught and dropped, so a bad entry simply leaves loaded
    * false.
    */
   private void loadData(byte[] data) {
      try {
         ByteHolder holder;
         if ((holder = (ByteHolder)ImageCache.secondaryCache.get(new StringBuilder().append(this.animationId).toString())) != null
            && holder.data != null) {
            data = holder.data;
            new StringBuilder(cachedLabel).append(this.animationId).append(sizeLabel).append(data.length);
         }

         // The placeholder is stored before the request is sent. Later calls then find a holder
         // whose data is null and do not send the request again.
         if (holder == null) {
            holder = new ByteHolder();
            ImageCache.secondaryCache.put(new StringBuilder().append(this.animationId).toString(), holder);
            new StringBuilder(storeNewLabel).append(this.animationId).append(storeLabel);
            MessageSender.getInstance().sendShortCodeD(this.animationId);
            System.currentTimeMillis();
         }

         // A zero-length or missing buffer is not parsed, so loaded stays false and ensureLoaded
         // keeps retrying.
         if (data != null && data.length > 0) {
            new StringBuilder(parseLabel).append(this.animationId).append(sizeLabel).append(data.length);
            this.parseData(data);
         } else {
            new StringBuilder(finishLabel).append(this.animationId).append(nullCacheLabel).append(holder != null);
         }
      } catch (Exception e) {
         new StringBuilder(failLabel).append(this.animationId).append(errorSeparator).append(e.getMessage());
      }
   }

   /**
    * The last two bytes of the input are a big-endian 16-bit checksum over the decoded text. The
    * result is UTF-8 text when the checksum matches, and "" otherwise.
    */
   private static String decodeString(byte[] encoded) {
      int length = encoded.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for(int i = 0; i < length; i++) {
         decoded[i] = (byte)(encoded[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255);
         decoded[i] = (byte)(decoded[i] - (key[i & 15] & 255) & 255);
      }

      int hash = 0;

      for(int i = 0; i < length; i++) {
         // Rolling hash, times 31 plus each unsigned byte, masked to 16 bits so that it can match
         // the two stored bytes.
         hash = hash * 31 + (decoded[i] & 255) & '\uffff';
      }

      // the last two bytes hold a checksum of the decoded text
      if (hash != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   /**
    * The stream is read in a fixed order: cell count and cells, group count and groups, sequence
    * length and entries, one skipped byte, three length-prefixed channels, and three level bytes.
    * Any short read throws, and the exception is caught below.
    */
   private void parseData(byte[] data) {
      if (data != null) {
         DataInputStream stream = null;

         try {
            // Groups and cells are cleared first, so a second parse replaces the earlier content
            // instead of appending to it.
            this.frameGroups.removeAllElements();
            this.cells = null;
            stream = new DataInputStream(new ByteArrayInputStream(data));
            short count = stream.readByte();
            this.cells = new ImageAtlas[count];

            for(int i = 0; i < count; i++) {
               // Each cell is built from five unsigned bytes taken straight from the stream.
               this.cells[i] = new ImageAtlas(
                  stream.readUnsignedByte(), stream.readUnsignedByte(), stream.readUnsignedByte(), stream.readUnsignedByte(), stream.readUnsignedByte()
               );
            }

            count = stream.readShort();

            for(int group = 0; group < count; group++) {
               // Each record is two shorts and three bytes: the first three go to the CoordRecord
               // constructor, then kind, then flag.
               short recordCount = stream.readByte();
               SyncVector values = new SyncVector();
               SyncVector keys = new SyncVector();

               for(int i = 0; i < recordCount; i++) {
                  CoordRecord record;
                  (record = new CoordRecord(stream.readShort(), stream.readShort(), stream.readByte()))
                     .kind = stream.readByte();
                  record.flag = stream.readByte();
                  // The flag picks the list. Records with flag 0 are drawn by drawFrame and
                  // drawGroupMirrored, and all others by drawOverlay and drawGroup.
                  if (record.flag == 0) {
                     values.addElement(record);
                  } else {
                     keys.addElement(record);
                  }
               }

               this.frameGroups.addElement(new ListPair(values, keys));
            }

            short sequenceLength = (short)stream.readUnsignedByte();
            this.frameSequence = new byte[sequenceLength];
            // -1 entries separate the sections of an extended sequence
            int section = 0;

            for(int i = 0; i < sequenceLength; i++) {
               // Each entry is stored as a short but narrowed to a byte, so only its low eight
               // bits are kept.
               this.frameSequence[i] = (byte)stream.readShort();
               if (this.extendedFormat) {
                  if (section == 2 && this.frameSequence[i] != -1) {
                     this.frameIds2.addElement(String.valueOf(this.frameSequence[i]));
                  }

                  if (section == 3 && this.frameSequence[i] != -1) {
                     this.frameIds3.addElement(String.valueOf(this.frameSequence[i]));
                  }

                  if (section == 4 && this.frameSequence[i] != -1) {
                     this.frameIds4.addElement(String.valueOf(this.frameSequence[i]));
                  }

                  if (section == 5 && this.frameSequence[i] != -1) {
                     this.frameIds5.addElement(String.valueOf(this.frameSequence[i]));
                  }

                  if (section == 6 && this.frameSequence[i] != -1) {
                     this.frameIds6.addElement(String.valueOf(this.frameSequence[i]));
                  }

                  if (section == 7 && this.frameSequence[i] != -1) {
                     this.frameIds7.addElement(String.valueOf(this.frameSequence[i]));
                  }

                  if (section == 8 && this.frameSequence[i] != -1) {
                     this.frameIds8.addElement(String.valueOf(this.frameSequence[i]));
                  }

                  // The separator advances the section after the checks above, so the -1 itself
                  // never lands in a list. For example, 6,0,5,7,-1,9,-1,3,4,-1,1 puts 3 and 4 in
                  // frameIds2 and 1 in frameIds3.
                  if (this.frameSequence[i] == -1) {
                     section++;
                  }
               }
            }

            if (this.extendedFormat) {
               // Fixed positions in the sequence. In the example above, paletteSize is 6, originX
               // is 5 and originY is 7.
               this.paletteSize = this.frameSequence[0];
               this.originX = this.frameSequence[2];
               this.originY = this.frameSequence[3];
               this.primaryIndices = toByteArray(this.frameIds2);
               this.secondaryIndices = toByteArray(this.frameIds3);
               this.bonusIndices = toByteArray(this.frameIds4);
               this.tertiaryIndices = toByteArray(this.frameIds5);
               this.extraIndices = toByteArray(this.frameIds6);
               this.rowOffsets = toByteArray(this.frameIds7);
               if (this.rowOffsets == null || this.rowOffsets.length == 0) {
                  // When the section is empty, the offsets become paletteSize zeros, one per
                  // palette entry.
                  this.rowOffsets = new byte[this.paletteSize];
               }

               this.colOffsets = toByteArray(this.frameIds8);
               if (this.colOffsets == null || this.colOffsets.length == 0) {
                  this.colOffsets = new byte[this.paletteSize];
               }

               // The vectors are emptied after conversion, so a later parse starts from empty
               // lists.
               this.frameIds2.removeAllElements();
               this.frameIds3.removeAllElements();
               this.frameIds4.removeAllElements();
               this.frameIds5.removeAllElements();
               this.frameIds6.removeAllElements();
               this.frameIds7.removeAllElements();
               this.frameIds8.removeAllElements();
            }

            // One byte of the stream is read and discarded before the channels.
            stream.readByte();
            byte channelLength = stream.readByte();
            this.channelData[0] = new byte[channelLength];

            for(int i = 0; i < channelLength; i++) {
               this.channelData[0][i] = stream.readByte();
            }

            channelLength = stream.readByte();
            this.channelData[1] = new byte[channelLength];

            for(int i = 0; i < channelLength; i++) {
               this.channelData[1][i] = stream.readByte();
            }

            channelLength = stream.readByte();
            this.channelData[3] = new byte[channelLength];

            for(int i = 0; i < channelLength; i++) {
               this.channelData[3][i] = stream.readByte();
            }

            // loaded is set before the level bytes are read. A failure in those last reads
            // therefore still leaves the animation marked as loaded.
            this.loaded = true;

            try {
               // These values, each channel length minus 7, are overwritten by the reads below.
               // They remain only for slots whose read throws first.
               this.levels[0] = (byte)(this.channelData[0].length - 7);
               this.levels[1] = (byte)(this.channelData[1].length - 7);
               this.levels[2] = (byte)(this.channelData[3].length - 7);
               this.levels[3] = (byte)(this.channelData[3].length - 7);
            } catch (Exception e) {
            }

            this.levels[0] = stream.readByte();
            this.levels[1] = stream.readByte();
            this.levels[2] = stream.readByte();
            this.levels[3] = this.levels[2];
            new StringBuilder(parsedLabel).append(this.animationId).append(loadedLabel)
                                         .append(this.loaded)
                                         .append(groupCountLabel)
                                         .append(this.frameGroups.size())
                                         .append(frameCountLabel)
                                         .append(this.frameSequence != null ? this.frameSequence.length : 0);
         } catch (Exception e) {
            new StringBuilder(exceptionLabel).append(this.animationId).append(errorSeparator).append(e.getMessage());
         } finally {
            try {
               stream.close();
            } catch (Exception e) {
            }
         }
      }
   }

   /**
    * Paints the values records of the current group at (x, y). It paints nothing while the data is
    * unloaded, while a hold is active, or when currentGroup is beyond the group list.
    */
   public final void drawFrame(ScaledGraphics graphics, int x, int y) {
      try {
         if (!this.ensureLoaded()) {
            return;
         }

         if (this.holding) {
            return;
         }

         if (this.currentGroup >= this.frameGroups.size()) {
            return;
         }

         SyncVector records = ((ListPair)this.frameGroups.elementAt(this.currentGroup)).values;

         for(int i = 0; i < records.size(); i++) {
            CoordRecord record = (CoordRecord)records.elementAt(i);
            // The record chooses the atlas cell. The image itself is fetched by animation id for
            // every record.
            ImageAtlas cell = this.cells[record.frameIndex];
            CachedImage2 image;
            if ((image = ImageCache.loadImage(this.animationId)) != null && image.icon != null) {
               short offsetX = record.posX;
               int width = cell.srcWidth;
               int height = cell.srcHeight;
               short srcX = cell.srcX;
               short srcY = cell.srcY;
               // The source rectangle is clamped to the image. A start beyond the edge falls back
               // to 0, and an overhanging size is trimmed. For example, image width 100, srcX 90
               // and width 20 give width 10.
               if (srcX > image.icon.getWidth()) {
                  srcX = 0;
               }

               if (srcY > image.icon.getHeight()) {
                  srcY = 0;
               }

               if (srcX + width > image.icon.getWidth()) {
                  width = image.icon.getWidth() - srcX;
               }

               if (srcY + height > image.icon.getHeight()) {
                  height = image.icon.getHeight() - srcY;
               }

               // kind 1 selects transform 2, and every other kind selects 0. The record's position
               // is added to (x, y), with anchor 0.
               graphics.drawRegion(
                  image.icon, srcX, srcY, width, height, record.kind == 1 ? 2 : 0, x + offsetX, y + record.posY, 0
               );
            }
         }
      } catch (Exception e) {
      }
   }

   /**
    * Does nothing when there are no groups. Every exception, for example from an empty sequence,
    * is caught and dropped.
    */
   public final void advanceFrame() {
      if (this.frameGroups.size() > 0) {
         try {
            if (!this.holding) {
               // Modes 0 and 1 behave the same: they wrap to index 0 and set finished. With
               // sequence {0,1,2}, successive calls choose groups 1, 2 and 0.
               switch(this.timingMode) {
                  case 0:
                     this.sequenceIndex++;
                     if (this.sequenceIndex >= this.frameSequence.length) {
                        this.finished = true;
                        this.sequenceIndex = 0;
                     }

                     this.currentGroup = this.frameSequence[this.sequenceIndex];
                     return;
                  case 1:
                     this.sequenceIndex++;
                     if (this.sequenceIndex >= this.frameSequence.length) {
                        this.sequenceIndex = 0;
                        this.finished = true;
                     }

                     this.currentGroup = this.frameSequence[this.sequenceIndex];
                     return;
                  case 2:
                     this.sequenceIndex++;
                     // In mode 2, finished depends only on the clock, and the sequence keeps
                     // wrapping without setting it.
                     if (this.endTime - System.currentTimeMillis() < 0L) {
                        this.finished = true;
                     }

                     if (this.sequenceIndex >= this.frameSequence.length) {
                        this.sequenceIndex = 0;
                     }

                     this.currentGroup = this.frameSequence[this.sequenceIndex];
                     return;
                  case 3:
                     this.sequenceIndex++;
                     // In mode 3, a wrap starts a hold. setHold ignores the request when
                     // loopTimeout is 0 or below.
                     if (this.sequenceIndex >= this.frameSequence.length) {
                        this.sequenceIndex = 0;
                        this.setHold(true);
                     }

                     this.currentGroup = this.frameSequence[this.sequenceIndex];
                     return;
                  default:
                     return;
               }
            } else if (this.deadline - System.currentTimeMillis() >= 0L) {
               return;
            }

            this.setHold(false);
         } catch (Exception e) {
         }
      }
   }

   /**
    * Paints the values records of the given group. For orientation 2 or 6, each record is flipped
    * horizontally as well.
    */
   public final void drawGroupMirrored(ScaledGraphics graphics, int x, int y, int groupIndex, int orientation) {
      if (this.ensureLoaded()) {
         if (groupIndex < this.frameGroups.size()) {
            ListPair group = (ListPair)this.frameGroups.elementAt(groupIndex);
            try {
               SyncVector records = group.values;

               for(int i = 0; i < records.size(); i++) {
                  CoordRecord record = (CoordRecord)records.elementAt(i);
                  ImageAtlas cell = this.cells[record.frameIndex];
                  CachedImage2 image;
                  if ((image = ImageCache.loadImage(this.animationId)) != null && image.icon != null) {
                     int offsetX = record.posX;
                     int width = cell.srcWidth;
                     int height = cell.srcHeight;
                     short srcX = cell.srcX;
                     short srcY = cell.srcY;
                     int imageWidth = image.icon.getWidth();
                     int imageHeight = image.icon.getHeight();
                     if (srcX > imageWidth) {
                        srcX = 0;
                     }

                     if (srcY > imageHeight) {
                        srcY = 0;
                     }

                     if (srcX + width > imageWidth) {
                        width = imageWidth - srcX;
                     }

                     if (srcY + height > imageHeight) {
                        height = imageHeight - srcY;
                     }

                     int transform = record.kind == 1 ? 2 : 0;
                     // orientations 2 and 6 flip the group horizontally
                     if (orientation == 2 || orientation == 6) {
                        if (transform == 2) {
                           transform = 0;
                        } else {
                           transform = 2;
                        }

                        // Mirrors the record's span about x. An offset of 10 with width 20,
                        // covering 10 to 30, becomes -30, covering -30 to -10.
                        offsetX = -(offsetX + width);
                     }

                     graphics.drawRegion(image.icon, srcX, srcY, width, height, transform, x + offsetX, y + record.posY, 0);
                  }
               }
            } catch (Exception e) {
               return;
            }
         }
      }
   }

   /**
    * Converts the decimal strings collected during parsing back into bytes, in list order. An
    * empty vector gives an empty array.
    */
   private static byte[] toByteArray(SyncVector vector) {
      byte[] result = new byte[vector.size()];

      for(int i = 0; i < result.length; i++) {
         result[i] = Byte.parseByte((String)vector.elementAt(i));
      }

      return result;
   }

   /**
    * Same as drawFrame, but it paints the current group's keys records, those with a nonzero flag.
    */
   public final void drawOverlay(ScaledGraphics graphics, int x, int y) {
      try {
         if (!this.ensureLoaded()) {
            return;
         }

         if (this.holding) {
            return;
         }

         if (this.currentGroup >= this.frameGroups.size()) {
            return;
         }

         SyncVector records = ((ListPair)this.frameGroups.elementAt(this.currentGroup)).keys;

         for(int i = 0; i < records.size(); i++) {
            CoordRecord record = (CoordRecord)records.elementAt(i);
            ImageAtlas cell = this.cells[record.frameIndex];
            CachedImage2 image;
            if ((image = ImageCache.loadImage(this.animationId)) != null && image.icon != null) {
               short offsetX = record.posX;
               int width = cell.srcWidth;
               int height = cell.srcHeight;
               short srcX = cell.srcX;
               short srcY = cell.srcY;
               if (srcX > image.icon.getWidth()) {
                  srcX = 0;
               }

               if (srcY > image.icon.getHeight()) {
                  srcY = 0;
               }

               if (srcX + width > image.icon.getWidth()) {
                  width = image.icon.getWidth() - srcX;
               }

               if (srcY + height > image.icon.getHeight()) {
                  height = image.icon.getHeight() - srcY;
               }

               graphics.drawRegion(
                  image.icon, srcX, srcY, width, height, record.kind == 1 ? 2 : 0, x + offsetX, y + record.posY, 0
               );
            }
         }
      } catch (Exception e) {
      }
   }

   static {
      initStrings();
      new ObjectMap();
   }

   private static void initStrings() {
      initLabel = decodeString(new byte[]{});
      extendedLabel = decodeString(new byte[]{});
      refreshLabel = decodeString(new byte[]{});
      refreshSizeLabel = decodeString(new byte[]{});
      cachedLabel = decodeString(new byte[]{});
      sizeLabel = decodeString(new byte[]{});
      storeNewLabel = decodeString(new byte[]{});
      storeLabel = decodeString(new byte[]{});
      parseLabel = decodeString(new byte[]{});
      finishLabel = decodeString(new byte[]{});
      nullCacheLabel = decodeString(new byte[]{});
      failLabel = decodeString(new byte[]{});
      errorSeparator = decodeString(new byte[]{});
      parsedLabel = decodeString(new byte[]{});
      loadedLabel = decodeString(new byte[]{});
      groupCountLabel = decodeString(new byte[]{});
      frameCountLabel = decodeString(new byte[]{});
      exceptionLabel = decodeString(new byte[]{});
      cacheCheckLabel = decodeString(new byte[]{});
      lookupLabel = decodeString(new byte[]{});
      cacheSizeLabel = decodeString(new byte[]{});
   }

   /**
    * Creates an animator with id 0 that does not load. It stays unloaded until a draw call or
    * refreshData runs loadData.
    */
   public SpriteAnimator() {
      new SyncVector();
      this.channelData = new byte[4][];
      new SyncVector();
      this.animationId = 0;
      this.timingMode = 0;
      this.levels = new byte[4];
      this.ready = false;
      this.frameIds2 = new SyncVector();
      this.frameIds3 = new SyncVector();
      this.frameIds4 = new SyncVector();
      this.frameIds5 = new SyncVector();
      this.frameIds6 = new SyncVector();
      this.frameIds7 = new SyncVector();
      this.frameIds8 = new SyncVector();
      new SyncVector();
   }

   /**
    * Retries loading only while nothing has been parsed. A loaded animator is never reparsed here.
    */
   public void refreshData() {
      if (!this.loaded) {
         int size = -1;
         ByteHolder holder;
         if ((holder = (ByteHolder)ImageCache.secondaryCache.get(new StringBuilder().append(this.animationId).toString())) != null && holder.data != null) {
            size = holder.data.length;
         }

         new StringBuilder(refreshLabel).append(this.animationId).append(refreshSizeLabel).append(size);
         this.loadData(null);
      }
   }

   /**
    * Same mapping as the timed constructor. Only mode 2 touches endTime: the argument is a delay,
    * so 3000 gives now + 3000.
    */
   public final void setTimeMode(long time) {
      if (time == -1L) {
         this.timingMode = 3;
      } else if (time == 0L) {
         this.timingMode = 1;
      } else {
         this.endTime = System.currentTimeMillis() + time;
         this.timingMode = 2;
      }
   }

   /**
    * A hold is possible only with a positive loopTimeout. The deadline is set only when a hold
    * starts. Releasing a hold, or any request while loopTimeout is 0 or below, just clears
    * holding.
    */
   private void setHold(boolean hold) {
      if (this.loopTimeout > 0) {
         this.holding = hold;
         if (this.holding) {
            this.deadline = System.currentTimeMillis() + this.loopTimeout;
            return;
         }
      } else {
         this.holding = false;
      }
   }

   /**
    * Returns false on every call until loaded is set, including the call whose loadData has just
    * succeeded, so the caller draws from the next call on.
    */
   private boolean ensureLoaded() {
      if (this.loaded) {
         return true;
      } else {
         long now;
         // The cache is inspected at most once every 1500 ms, but loadData below still runs on
         // every call.
         if ((now = System.currentTimeMillis()) - this.lastCheckTime > 1500L) {
            this.lastCheckTime = now;
            ByteHolder holder = (ByteHolder)ImageCache.secondaryCache.get(new StringBuilder().append(this.animationId).toString());
            new StringBuilder(cacheCheckLabel).append(this.animationId).append(lookupLabel).append(holder != null).append(cacheSizeLabel).append(holder != null && holder.data != null ? holder.data.length : -1);
         }

         this.loadData(null);
         return false;
      }
   }

   /**
    * Paints the keys records of the given group, with the same clamping and horizontal flip for
    * orientation 2 or 6 as drawGroupMirrored, which uses the values records.
    */
   public final void drawGroup(ScaledGraphics graphics, int x, int y, int groupIndex, int orientation) {
      if (this.ensureLoaded()) {
         if (groupIndex < this.frameGroups.size()) {
            ListPair group = (ListPair)this.frameGroups.elementAt(groupIndex);
            try {
               SyncVector records = group.keys;

               for(int i = 0; i < records.size(); i++) {
                  CoordRecord record = (CoordRecord)records.elementAt(i);
                  ImageAtlas cell = this.cells[record.frameIndex];
                  CachedImage2 image;
                  if ((image = ImageCache.loadImage(this.animationId)) != null && image.icon != null) {
                     int offsetX = record.posX;
                     int width = cell.srcWidth;
                     int height = cell.srcHeight;
                     short srcX = cell.srcX;
                     short srcY = cell.srcY;
                     int imageWidth = image.icon.getWidth();
                     int imageHeight = image.icon.getHeight();
                     if (srcX > imageWidth) {
                        srcX = 0;
                     }

                     if (srcY > imageHeight) {
                        srcY = 0;
                     }

                     if (srcX + width > imageWidth) {
                        width = imageWidth - srcX;
                     }

                     if (srcY + height > imageHeight) {
                        height = imageHeight - srcY;
                     }

                     int transform = record.kind == 1 ? 2 : 0;
                     // orientations 2 and 6 flip the group horizontally
                     if (orientation == 2 || orientation == 6) {
                        if (transform == 2) {
                           transform = 0;
                        } else {
                           transform = 2;
                        }

                        // The mirrored offset uses the clamped width, so a trimmed region stays
                        // flush against x.
                        offsetX = -(offsetX + width);
                     }

                     graphics.drawRegion(image.icon, srcX, srcY, width, height, transform, x + offsetX, y + record.posY, 0);
                  }
               }
            } catch (Exception e) {
               return;
            }
         }
      }
   }
}
