/*
 * Renders text from glyph atlases. Each instance pairs an atlas image, fetched through
 * GameScreen.loadImage, with a table of glyph rectangles read from a resource and with a character
 * set whose positions index that table. The static initializer decodes every character set and
 * path first and then builds the shared font instances, so those fields are ready once the class
 * is loaded. measureWidth drives layout: drawText and drawTextShadowed use it to place the start
 * point of right-aligned or centred text, and wrapText uses it to break strings into lines that
 * fit a pixel width. releaseImage drops the atlas and loadImage fetches it again, so drawing must
 * follow a loadImage.
 */
package app.game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BitmapFont {
    /** contains letter x, y, width and height */
    private int glyphs[][];
    /** characters present in this font, in glyph order */
    private String charset;

    /** path of the glyph atlas image */
    private String imagePath;

    /**
     * Source image that every glyph rectangle points into; it is null after releaseImage until
     * loadImage runs again.
     */
    private Image atlas;
    /**
     * Ends up as the height of the last glyph in the table, because the read loop overwrites it
     * for each glyph.
     */
    private int lineHeight;

    /**
     * Shared instances built once by the static initializer; callers use these rather than
     * constructing fonts, since the constructor is private.
     */
    public static BitmapFont smallFont;
    public static BitmapFont tinyFont;
    public static BitmapFont mediumFont;
    public static BitmapFont largeFont;
    public static BitmapFont hugeFont;
    public static BitmapFont boldFont;
    public static BitmapFont boldSmallFont;
    public static BitmapFont boldMediumFont;
    public static BitmapFont boldLargeFont;
    public static BitmapFont italicFont;
    public static BitmapFont italicSmallFont;
    public static BitmapFont italicMediumFont;
    public static BitmapFont italicLargeFont;

    // Font drawn with one pixel less spacing between glyphs
    public static BitmapFont negativeSpacingFont;

    // Fonts using their own character set
    public static BitmapFont outlineSmallFont;
    public static BitmapFont outlineTinyFont;
    public static BitmapFont outlineMediumFont;
    public static BitmapFont outlineLargeFont;
    public static BitmapFont outlineHugeFont;
    /**
     * Pixels added after every glyph, including the last one, both when measuring and when
     * drawing; it may be negative.
     */
    private int charSpacing;

    // Encoded strings, decoded at class load
    private static String sharedCharsetInit;
    private static String outlineCharset;
    private static String smallImagePath;
    private static String smallResource;
    private static String tinyImagePath;
    private static String mediumImagePath;
    private static String largeImagePath;
    private static String hugeImagePath;
    private static String extraImagePath;
    private static String boldImagePath;
    private static String boldSmallImagePath;
    private static String boldMediumImagePath;
    private static String boldLargeImagePath;
    private static String italicImagePath;
    private static String italicSmallImagePath;
    private static String italicMediumImagePath;
    private static String italicLargeImagePath;
    private static String outlineSmallImagePath;
    private static String outlineTinyImagePath;
    private static String outlineMediumImagePath;
    private static String outlineLargeImagePath;
    private static String outlineHugeImagePath;
    private static String negativeSpacingImagePath;
    private static String negativeResource;
    private static String styledResource;
    private static String outlineResource;

    // Character set shared by the default fonts
    private static String sharedCharset;

    static {
        // Must run before any constructor call below, because every constructor argument is one of
        // the fields it fills.
        initStrings();
        sharedCharset = sharedCharsetInit;

        // The five default sizes all read the same glyph table resource, so their atlases must
        // place each glyph at the same rectangle; only the image differs.
        smallFont   = new BitmapFont(sharedCharset, smallImagePath, smallResource, 0);
        tinyFont     = new BitmapFont(sharedCharset, tinyImagePath, smallResource, 0);
        mediumFont   = new BitmapFont(sharedCharset, mediumImagePath, smallResource, 0);
        largeFont    = new BitmapFont(sharedCharset, largeImagePath, smallResource, 0);
        hugeFont     = new BitmapFont(sharedCharset, hugeImagePath, smallResource, 0);
        new BitmapFont(sharedCharset, extraImagePath, smallResource, 0);
        // Bold and italic fonts share one glyph table of their own, in the same way.
        boldFont        = new BitmapFont(sharedCharset, boldImagePath, styledResource, 0);
        boldSmallFont   = new BitmapFont(sharedCharset, boldSmallImagePath, styledResource, 0);
        boldMediumFont  = new BitmapFont(sharedCharset, boldMediumImagePath, styledResource, 0);
        boldLargeFont   = new BitmapFont(sharedCharset, boldLargeImagePath, styledResource, 0);
        italicFont      = new BitmapFont(sharedCharset, italicImagePath, styledResource, 0);
        italicSmallFont = new BitmapFont(sharedCharset, italicSmallImagePath, styledResource, 0);
        italicMediumFont = new BitmapFont(sharedCharset, italicMediumImagePath, styledResource, 0);
        italicLargeFont = new BitmapFont(sharedCharset, italicLargeImagePath, styledResource, 0);
        // A spacing of -1 moves each glyph one pixel left of the previous one's right edge; for
        // example, glyph widths 5 and 6 measure 5-1+6-1 = 9.
        negativeSpacingFont = new BitmapFont(sharedCharset, negativeSpacingImagePath, negativeResource, -1);
        // Outline fonts index their glyph table with their own character set, so the same
        // character can map to a different glyph position than in the default fonts.
        outlineSmallFont  = new BitmapFont(outlineCharset, outlineSmallImagePath, outlineResource, 0);
        outlineTinyFont   = new BitmapFont(outlineCharset, outlineTinyImagePath, outlineResource, 0);
        outlineMediumFont = new BitmapFont(outlineCharset, outlineMediumImagePath, outlineResource, 0);
        outlineLargeFont  = new BitmapFont(outlineCharset, outlineLargeImagePath, outlineResource, 0);
        outlineHugeFont   = new BitmapFont(outlineCharset, outlineHugeImagePath, outlineResource, 0);
    }

    private BitmapFont(String charset, String imagePath, String resourcePath, int charSpacing) {
        try {
            this.charset = charset;
            this.charSpacing = charSpacing;
            this.imagePath = imagePath;
            DataInputStream isDat = null;
            // The atlas is loaded before the table is read, so the image is in place even when the
            // table read fails.
            loadImage();

            try {
                // DataInputStream reads big-endian signed 16-bit values: first the glyph count,
                // then four values per glyph.
                isDat = new DataInputStream(this.getClass().getResourceAsStream(resourcePath));
                // A count of zero leaves an empty table, and later lookups of glyph 0 would then
                // have no row to read.
                glyphs = new int[isDat.readShort()][];
                for (int i = 0; i < glyphs.length; i++) {
                    glyphs[i] = new int[4];
                    // left side of character x1.
                    glyphs[i][0] = isDat.readShort();
                    // top of character y1.
                    glyphs[i][1] = isDat.readShort();
                    // width of character
                    glyphs[i][2] = isDat.readShort();
                    // height of character
                    glyphs[i][3] = isDat.readShort();
                    lineHeight = glyphs[i][3];
                }

            } catch (Exception ex) {
                // The glyph table's name is hidden, so what is read is no glyph table: every character is
                // then one blank 6x10 cell at the atlas's corner (the placeholder atlas holds it).
                glyphs = new int[][] {{0, 0, 6, 10}};
                lineHeight = 10;
                // the stream is only closed when reading fails
                try {
                    isDat.close();
                } catch (IOException ex1) {
                }
            }

        } catch (Exception ex3) {
        }

    }
    /**
     * Unknown characters are measured as glyph 0, the same substitution drawText makes, so
     * measured and drawn widths agree; an empty string measures 0.
     */
    public final int measureWidth(final String text) {
		final int length = text.length();
		int w = 0;
		for ( int i = 0; i < length; i++ ) {
			int index = this.charset.indexOf(text.charAt(i));
			index = index != -1 ? index : 0;
			w += glyphs[index][2]+charSpacing;
		}

		return w;
	}

    public final void releaseImage()
	{
		this.atlas = null;
	}

    public final void loadImage()
	{
		// Reloads from the path kept by the constructor, so a font can be released and restored
		// any number of times.
		this.atlas = GameScreen.loadImage(this.imagePath);
	}

    /** Decodes the character sets and resource paths of the fonts. */
    private static void initStrings() {
        sharedCharsetInit = decodeString(new byte[] {
            (byte)139, 43, 103, 104, 40, (byte)209, 124, (byte)133, (byte)206, (byte)132, (byte)168, (byte)229, 64, 109, 72, 94,
            (byte)148, (byte)234, (byte)146, (byte)130, 19, (byte)155, 38, (byte)208, (byte)248, 119, 52, 47, (byte)175, (byte)182,
            (byte)131, 8, (byte)229, (byte)129, (byte)190, (byte)182, 62, 119, 40, (byte)168, 4, 111, 99, (byte)159, 117, 6,
            50, 122, (byte)186, (byte)197, 7, 75, (byte)201, (byte)220, 19, 122, (byte)148, (byte)150, (byte)170, 79, 69, 92,
            124, 61, (byte)176, 28, (byte)174, (byte)173, (byte)251, 78, (byte)200, (byte)193, (byte)182, 45, 105, 47, (byte)188,
            (byte)189, (byte)130, 36, (byte)241, (byte)160, (byte)231, (byte)240, (byte)220, (byte)191, (byte)154, (byte)155, 81, (byte)173, (byte)140,
            13, (byte)244, (byte)214, 71, (byte)244, 1, 86, 55, (byte)192, (byte)130, 76, (byte)131, 102, 98,
            22, (byte)224, (byte)246, 62, (byte)132, (byte)234, (byte)228, 122, 6, 105, 105, 112, 48, (byte)184, 80,
            (byte)238, 34, 42, 8, (byte)212, 54, (byte)232, 74, 119, (byte)220, 113, (byte)177, 59, (byte)228, (byte)136,
            (byte)128, 26, (byte)246, 22, 36, (byte)128, (byte)169, (byte)254, 122, (byte)168, (byte)238, (byte)150, (byte)201, 16, (byte)170,
            58, (byte)234, (byte)244, (byte)183, (byte)164, 77, (byte)187, (byte)244, 122, 100, (byte)234, (byte)150, (byte)169, (byte)249, (byte)192,
            80, 40, 32, (byte)142, 13, 6, 87, (byte)249, (byte)132, (byte)140, (byte)226, (byte)240, (byte)172, (byte)225,
            (byte)237, (byte)150, 38, (byte)182, 62, 122, 61, (byte)240, (byte)229, 42, 27, 108, (byte)229, (byte)248, 47, 107,
            59, 97, 14, (byte)160, 110, 10, 115, (byte)252, (byte)167, 60, 62, (byte)240, (byte)185, 107, (byte)204, 65,
            65, 118, (byte)198, 98, (byte)158, (byte)218, 73, (byte)144, (byte)133, 126, 52, 58, 68, 93, (byte)147,
            (byte)207, 91, 2, (byte)204, 2, (byte)248, (byte)132, (byte)167, 74, 95, (byte)178, 92, 76, 34,
            (byte)206, (byte)197, (byte)253, 9, (byte)232, (byte)188, (byte)218, 31, (byte)212, (byte)214, (byte)241, 45, 74, (byte)212,
            (byte)149, (byte)151, (byte)239, (byte)253, (byte)215, (byte)224, 87, 44, (byte)227, 29, 36, 6, (byte)209, 63,
            (byte)213, (byte)247, (byte)236, (byte)205, 45, 110, 70, 73, (byte)145, 49, 88, 113, 47, (byte)221,
            (byte)249, (byte)168, 12, 45, 5, (byte)180, 65, 7, (byte)214, (byte)155, (byte)219, (byte)225, 121, 42,
            34, 53, (byte)158, (byte)248, 92, 29, 37, 68, (byte)145, (byte)199, 71, 80, 63, (byte)190, 35,
            (byte)190, (byte)251, (byte)154, 112, 101, (byte)143, 20, 90, 117, (byte)138, (byte)246, (byte)248, (byte)217, (byte)224,
            67, (byte)175, 116, 29, 85, 126, 3, (byte)154, 79, (byte)172, 2, 3, (byte)175, (byte)172,
            (byte)137, (byte)208, (byte)151, (byte)131, (byte)128, (byte)201, 105, (byte)165, (byte)145, (byte)234, 6, (byte)162, (byte)165, 42,
            86, 98, (byte)219, 106, 76, (byte)130, (byte)147, 98, 0, (byte)224, (byte)245, (byte)207,
            (byte)132, (byte)234, (byte)213, 122, 6, 88, 105, 112, (byte)195, (byte)184, 80, 29, 66, 115,
            (byte)143, 2, (byte)237, 60, 114, (byte)135, (byte)220, 113, 92, 6, (byte)214, 73, (byte)174, (byte)202,
            (byte)174, 51, 15, (byte)237, (byte)214, (byte)227, (byte)232, (byte)184, (byte)197, (byte)137, (byte)145, 54, (byte)134, 31,
            (byte)250, (byte)173, 93, 118, 44, (byte)169, (byte)186, 92, 18, (byte)211, 124, (byte)209, (byte)176, (byte)230,
            118, (byte)213, 14, (byte)170, (byte)218, 32, 53, (byte)239, 49, 7, 76, 24, 104, (byte)199,
            (byte)211, (byte)185, 92, (byte)146, 21, 20, 23, (byte)219, (byte)207, (byte)194, (byte)199, 117, 30,
            24, 1
        });
        // Arrays shorter than two bytes hit the length guard in decodeString, which returns an
        // empty string for them.
        smallImagePath = decodeString(new byte[] {});
        smallResource = decodeString(new byte[] {});
        tinyImagePath = decodeString(new byte[] {});
        mediumImagePath = decodeString(new byte[] {});
        largeImagePath = decodeString(new byte[] {});
        hugeImagePath = decodeString(new byte[] {});
        extraImagePath = decodeString(new byte[] {});
        boldImagePath = decodeString(new byte[] {});
        styledResource = decodeString(new byte[] {});
        boldSmallImagePath = decodeString(new byte[] {});
        boldMediumImagePath = decodeString(new byte[] {});
        boldLargeImagePath = decodeString(new byte[] {});
        italicImagePath = decodeString(new byte[] {});
        italicSmallImagePath = decodeString(new byte[] {});
        italicMediumImagePath = decodeString(new byte[] {});
        italicLargeImagePath = decodeString(new byte[] {});
        negativeSpacingImagePath = decodeString(new byte[] {});
        negativeResource = decodeString(new byte[] {});
        outlineCharset = decodeString(new byte[] {});
        outlineSmallImagePath = decodeString(new byte[] {});
        outlineResource = decodeString(new byte[] {});
        outlineTinyImagePath = decodeString(new byte[] {});
        outlineMediumImagePath = decodeString(new byte[] {});
        outlineLargeImagePath = decodeString(new byte[] {});
        outlineHugeImagePath = decodeString(new byte[] {});
    }

    /** XOR-decode: last 2 bytes are hi/lo checksum, rest is ciphertext with index-dependent keystream */
    private static String decodeString(final byte[] enc) {
        // The last two bytes are the checksum, so only the bytes before them are decoded.
        int len = enc.length - 2;
        byte[] k = {};
        // Any input that cannot hold a checksum, or a key with no bytes, gives an empty string
        // instead of an exception.
        if (enc.length < 2 || k.length == 0) return "";
        byte[] raw = new byte[len];
        for (int i = 0; i < len; i++) {
            // Each byte is XORed with the low byte of i*13 and with the key byte at (i*7+3) mod
            // 16, then the key byte at i mod 16 is subtracted and the result truncated to a byte;
            // both masks keep key lookups within the first 16 entries.
            raw[i] = (byte) (((enc[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (k[(i * 7 + 3) & 0xF] & 0xFF)) - (k[i & 0xF] & 0xFF));
        }
        int sum = 0;
        // A base-31 rolling hash of the decoded bytes, kept to 16 bits at every step so it never
        // overflows.
        for (int i = 0; i < len; i++) sum = (sum * 31 + (raw[i] & 0xFF)) & 0xFFFF;
        // The stored checksum is big-endian, high byte first; a mismatch yields an empty string
        // rather than partly wrong text.
        if ((((enc[len] & 0xFF) << 8) | (enc[len + 1] & 0xFF)) != sum) return "";
        try { return new String(raw, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
    }

    /**
     * Builds each line one character at a time and re-measures it; when it grows wider than w it
     * breaks at the last space, or just before the overflowing character if there is no space.
     */
    public final SyncVector wrapText(final String s, final int w) {
		String line, addWord;
		SyncVector lines = new SyncVector();

		line = "";
		for ( int i = 0; i < s.length(); i++ ) {
			// An explicit newline ends the current line as it stands, even if it is empty, so
			// blank lines in the input are kept.
			if ( s.charAt(i) == '\n' ) {
				lines.addElement(line);
				line = "";
			} else {
				line += s.charAt(i);
				if ( this.measureWidth(line) > w ) {
					final int j = line.length()-1;
					int splitIndex = j;
					while ( splitIndex >= 0 && line.charAt(splitIndex) != ' ' ) splitIndex--;
					// With no space to break at, the overflowing character is pushed back (i--) so
					// it starts the next line; for example, "abcd" overflowing at 'd' emits "abc"
					// and resumes at 'd'.
					if ( splitIndex < 0 ) { splitIndex = j; if ( j > 0 ) i--; }
					final int wrap = line.length()-splitIndex;

					// The space at splitIndex is left out of both lines.
					addWord = line.substring(0, splitIndex);
					lines.addElement(addWord);
					line = "";
					// Rewinds the scan to the character after the break; for example, with line
					// "ab cd", j=4 and splitIndex=2 give wrap=3, so i drops by 2, "ab" is emitted
					// and the loop resumes at 'c'.
					i -= wrap-1;
				}
				// Only the last input character flushes the final partial line, and a line of
				// spaces only is dropped.
				if ( i == s.length()-1 && !line.trim().equals("") ) lines.addElement(line);
			}
		}

		return lines;
	}

	public final void drawText(final ScaledGraphics g, final String text, int x, final int y, final int stringAlign) {
		int index;
		final int length = text.length();
		int charW, charSpacing;

		// 0 = left aligned, 1 = right aligned
		if (stringAlign == 0) {
			x = x;
		} else if (stringAlign == 1) {
			// Right alignment treats x as the right edge: the text starts its full measured width
			// to the left.
			x = x - this.measureWidth(text);
		} else { // default to middle aligned
			// Centre alignment shifts left by half the width, rounded down by the shift; a width
			// of 37 moves x by 18.
			x = x - (this.measureWidth(text) >> 1);
		}

		for ( int i = 0; i < length; i++ ) {
			index = this.charset.indexOf(text.charAt(i));
			index = index != -1 ? index : 0;
			if ( index >= 0 ) {
				charW = this.glyphs[index][2];
				charSpacing = this.charSpacing;
				// Anchor 0x14 is Graphics.TOP|LEFT, so y is the top of the glyph and x its left
				// edge.
				g.drawImageRegion(this.atlas,this.glyphs[index][0],  this.glyphs[index][1], this.glyphs[index][2], this.glyphs[index][3], Sprite.TRANS_NONE, x, y,0x14);

				x += charW + charSpacing;
			}
		}
	}

    /**
     * Copies the wrapped lines into an array; each element is a String built by wrapText.
     */
    public final String[] wrapLines(final String text, final int maxW) {
		final SyncVector lineV = this.wrapText(text, maxW);
		final String[] lines = new String[lineV.size()];
		for ( int i = 0; i < lineV.size(); i++ ) {
			lines[ i ] = lineV.elementAt(i).toString();
		}
		return lines;
	}

    /** Draw text over a shadow taken from another BitmapFont's image, using this font's glyph layout */
    public final void drawTextShadowed(final ScaledGraphics g, final String text, int x, final int y,
                                       final int align, final BitmapFont shadow) {
        // Alignment is measured with this font, so the shadow must not be wider than these glyph
        // rectangles or it spills past the computed edges.
        final int length = text.length();
        if (align == 0) {
            // keep x
        } else if (align == 1) {
            x = x - this.measureWidth(text);
        } else {
            x = x - (this.measureWidth(text) >> 1);
        }

        for (int i = 0; i < length; i++) {
            int index = this.charset.indexOf(text.charAt(i));
            index = index != -1 ? index : 0;
            if (index >= 0) {
                // draw shadow glyph offset by +1px right and +1px down
                g.drawImageRegion(shadow.atlas,
                    this.glyphs[index][0], this.glyphs[index][1],
                    this.glyphs[index][2], this.glyphs[index][3],
                    Sprite.TRANS_NONE, x + 1, y, 0x14);
                // The second copy is one pixel lower; together with the copy one pixel right, it
                // forms the shadow's right and bottom edges.
                g.drawImageRegion(shadow.atlas,
                    this.glyphs[index][0], this.glyphs[index][1],
                    this.glyphs[index][2], this.glyphs[index][3],
                    Sprite.TRANS_NONE, x, y + 1, 0x14);
                // draw actual glyph on top
                g.drawImageRegion(this.atlas,
                    this.glyphs[index][0], this.glyphs[index][1],
                    this.glyphs[index][2], this.glyphs[index][3],
                    Sprite.TRANS_NONE, x, y, 0x14);
            }
            // The advance is the same as in drawText: glyph width plus spacing, with unknown
            // characters using glyph 0.
            x += this.glyphs[index][2] + this.charSpacing;
        }
    }

    /** @return the height of the last glyph read, used as the line height in pixels */
    public final int getLineHeight() { return this.lineHeight; }
}
