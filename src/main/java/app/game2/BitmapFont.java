/*
 * Renders text with bitmap fonts. Each font pairs a glyph image with a metrics resource that lists
 * a rectangle for each glyph, and a charset string whose character positions index those
 * rectangles. The static initializer first decodes the charset, image names and resource paths
 * through initStrings and decodeString, then builds the shared font instances, so the public font
 * fields are filled once the class loads. textWidth, drawText and drawTextWithOutline look each
 * character up in the charset, fall back to glyph 0, and advance by the glyph width plus spacing.
 * wrapText and splitText break text into lines by measuring with textWidth against a pixel limit.
 */
package app.game2;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class BitmapFont {
	/**
	 * Shared font instances, assigned once in the static initializer and read by callers as
	 * globals.
	 */
	public static BitmapFont fontInfo;
	public static BitmapFont fontStatus;
	public static BitmapFont fontNotice;
	public static BitmapFont fontTooltip;
	public static BitmapFont fontMenu;
	public static BitmapFont fontDigits;
	public static BitmapFont fontTimer;
	public static BitmapFont fontBold;
	public static BitmapFont fontItalic;
	public static BitmapFont fontWarning;
	public static BitmapFont fontCompact;
	public static BitmapFont fontAlert;
	public static BitmapFont fontError;
	public static BitmapFont fontBody;
	public static BitmapFont fontHeading;
	public static BitmapFont fontCaption;
	public static BitmapFont fontHud;
	public static BitmapFont fontScore;
	public static BitmapFont fontLabel;

	private Image image;
	private String imageName;
	/**
	 * One row per glyph holding {x, y, width, height} of its region in the image; the row index
	 * equals the character's position in charset.
	 */
	private int[][] glyphs;
	/**
	 * Maps a character to a glyph row through indexOf, so the order of this string must match the
	 * order of records in the metrics resource.
	 */
	private String charset;
	/**
	 * Extra pixels added after every glyph; a negative value makes neighbouring glyphs overlap.
	 */
	private int spacing;
	/**
	 * Set to the height of the last glyph read and stays 0 if no glyph record was read.
	 */
	private int glyphHeight;
	
	/**
	 * Resource paths of the metrics files, opened with getResourceAsStream in the constructor.
	 */
	private static String primaryPath;
	private static String secondaryPath;
	private static String tertiaryPath;
	private static String compactPath;
	private static String bodyImageName;
	private static String boldImage;
	private static String italicImage;
	private static String headingImage;
	private static String captionImage;
	private static String unusedImage;
	private static String digitsImage;
	private static String hudImage;
	private static String menuImageName;
	private static String scoreImage;
	private static String timerImage;
	private static String errorImage;
	private static String noticeImage;
	private static String tooltipImage;
	private static String alertImage;
	private static String warningImage;
	private static String infoImage;
	private static String statusImage;
	private static String lastExtendedImage;
	private static String charsetSource;
	private static String spacedCharset;
	private static String defaultCharset;
	private static String extendedCharset;

	static {
		// initStrings must run before any construction below, since every charset, image name and
		// path passed in comes from it.
		initStrings();
		defaultCharset = charsetSource;

		fontBody = new BitmapFont(defaultCharset, bodyImageName, primaryPath, 0);
		fontBold = new BitmapFont(defaultCharset, boldImage, primaryPath, 0);
		fontItalic = new BitmapFont(defaultCharset, italicImage, primaryPath, 0);
		fontHeading = new BitmapFont(defaultCharset, headingImage, primaryPath, 0);
		fontCaption = new BitmapFont(defaultCharset, captionImage, primaryPath, 0);
		new BitmapFont(defaultCharset, unusedImage, primaryPath, 0);
		fontDigits = new BitmapFont(defaultCharset, digitsImage, secondaryPath, 0);
		fontHud = new BitmapFont(defaultCharset, hudImage, secondaryPath, 0);
		fontMenu = new BitmapFont(defaultCharset, menuImageName, secondaryPath, 0);
		fontScore = new BitmapFont(defaultCharset, scoreImage, secondaryPath, 0);
		fontTimer = new BitmapFont(defaultCharset, timerImage, secondaryPath, 0);
		fontLabel = new BitmapFont(defaultCharset, errorImage, secondaryPath, 0);
		fontNotice = new BitmapFont(defaultCharset, noticeImage, secondaryPath, 0);
		fontTooltip = new BitmapFont(defaultCharset, tooltipImage, secondaryPath, 0);
		// Spacing -1 pulls each glyph one pixel closer to the previous one; for glyph widths 5 and
		// 6 the width becomes 9 instead of 11.
		fontCompact = new BitmapFont(defaultCharset, spacedCharset, compactPath, -1);
		fontAlert = new BitmapFont(extendedCharset, alertImage, tertiaryPath, 0);
		fontError = new BitmapFont(extendedCharset, warningImage, tertiaryPath, 0);
		fontWarning = new BitmapFont(extendedCharset, infoImage, tertiaryPath, 0);
		fontInfo = new BitmapFont(extendedCharset, statusImage, tertiaryPath, 0);
		fontStatus = new BitmapFont(extendedCharset, lastExtendedImage, tertiaryPath, 0);
	}

	private BitmapFont(String charset, String imageName, String path,
	    int spacing) {
		// Every exception is swallowed, so construction never throws; if the resource cannot be
		// read, glyphs can stay null or hold fewer rows.
		try {
			this.charset = charset;
			this.spacing = spacing;
			this.imageName = imageName;

			DataInputStream stream = null;

			// The image is loaded before the metrics, so an image failure skips reading the
			// metrics entirely through the outer catch.
			loadImage();

			try {
				stream = new DataInputStream(this.getClass()
				    .getResourceAsStream(path));

				// The resource starts with a short glyph count, followed by four shorts per glyph
				// in the row order used by glyphs.
				glyphs = new int[stream.readShort()][];

				for (int i = 0; i < glyphs.length; i++) {
					glyphs[i] = new int[4];
					glyphs[i][0] = stream.readShort();
					glyphs[i][1] = stream.readShort();
					glyphs[i][2] = stream.readShort();
					glyphs[i][3] = stream.readShort();

					glyphHeight = glyphs[i][3];
				}

			} catch (Exception e) {
				// The stream is closed only on this failure path.
				try {
					stream.close();
				} catch (IOException e2) {
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Sums glyph width plus spacing for each character, including after the last one, and unknown
	 * characters use glyph 0. With widths 4 and 6 and spacing 0, "ab" measures 10.
	 */
	public final int textWidth(String s) {
		int width = 0;

		for (int i = 0; i < s.length(); i++) {
			int char_idx = 0;

			if ((char_idx = charset.indexOf(s.charAt(i))) == -1) {
				char_idx = 0;
			}

			width += glyphs[char_idx][2] + spacing;
		}

		return width;
	}

	/**
	 * Drops the image reference; loadImage must be called again before drawing, or drawRegion
	 * receives a null image.
	 */
	public final void releaseImage() {
		this.image = null;
	}

	/**
	 * Reloads from the stored imageName, so a font can be released and restored any number of
	 * times.
	 */
	public final void loadImage() {
		this.image = MainCanvas.loadImage(this.imageName);
	}

	/**
	 * Fills every static name, path and charset through decodeString; a string whose checksum
	 * fails becomes "" rather than raising an error.
	 */
	private static void initStrings() {
		charsetSource = decodeString(new byte[]{
				-117, 43, 103, 104, 40, -47, 124, -123, -50, -124, -88,
				-27, 64, 109, 72, 94, -108, -22, -110, -126, 19,
				-101, 38, -48, -8, 119, 52, 47, -81, -74, -125,
				8, -27, -127, -66, -74, 62, 119, 40, -88, 4,
				111, 99, -97, 117, 6, 50, 122, -70, -59, 7,
				75, -55, -36, 19, 122, -108, -106, -86, 79, 69,
				92, 124, 61, -80, 28, -82, -83, -5, 78, -56,
				-63, -74, 45, 105, 47, -68, -67, -126, 36, -15,
				-96, -25, -16, -36, -65, -102, -101, 81, -83, -116,
				13, -12, -42, 71, -12, 1, 86, 55, -64, -126,
				76, -125, 102, 98, 22, -32, -10, 62, -124, -22,
				-28, 122, 6, 105, 105, 112, 48, -72, 80, -18,
				34, 42, 8, -44, 54, -24, 74, 119, -36, 113,
				-79, 59, -28, -120, -128, 26, -10, 22, 36, -128,
				-87, -2, 122, -88, -18, -106, -55, 16, -86, 58,
				-22, -12, -73, -92, 77, -69, -12, 122, 100, -22,
				-106, -87, -7, -64, 80, 40, 32, -114, 13, 6,
				87, -7, -124, -116, -30, -16, -84, -31, -19, -106,
				38, -74, 62, 122, 61, -16, -27, 42, 27, 108,
				-27, -8, 47, 107, 59, 97, 14, -96, 110, 10,
				115, -4, -89, 60, 62, -16, -71, 107, -52, 65,
				65, 118, -58, 98, -98, -38, 73, -112, -123, 126,
				52, 58, 68, 93, -109, -49, 91, 2, -52, 2,
				-8, -124, -89, 74, 95, -78, 92, 76, 34, -50,
				-59, -3, 9, -24, -68, -38, 31, -44, -42, -15,
				45, 74, -44, -107, -105, -17, -3, -41, -32, 87,
				44, -29, 29, 36, 6, -47, 63, -43, -9, -20,
				-51, 45, 110, 70, 73, -111, 49, 88, 113, 47,
				-35, -7, -88, 12, 45, 5, -76, 65, 7, -42,
				-101, -37, -31, 121, 42, 34, 53, -98, -8, 92,
				29, 37, 68, -111, -57, 71, 80, 63, -66, 35,
				-66, -5, -102, 112, 101, -113, 20, 90, 117, -118,
				-10, -8, -39, -32, 67, -81, 116, 29, 85, 126,
				3, -102, 79, -84, 2, 3, -81, -84, -119, -48,
				-105, -125, -128, -55, 105, -91, -111, -22, 6, -94,
				-91, 42, 86, 98, -37, 106, 76, -126, -109, 98,
				0, -32, -11, -49, -124, -22, -43, 122,
				6, 88, 105, 112, -61, -72, 80, 29, 66, 115,
				-113, 2, -19, 60, 114, -121, -36, 113, 92, 6,
				-42, 73, -82, -54, -82, 51, 15, -19, -42, -29,
				-24, -72, -59, -119, -111, 54, -122, 31, -6, -83,
				93, 118, 44, -87, -70, 92, 18, -45, 124, -47,
				-80, -26, 118, -43, 14, -86, -38, 32, 53, -17,
				49, 7, 76, 24, 104, -57, -45, -71, 92, -110,
				21, 20, 23, -37, -49, -62, -57, 117, 30, 24,
				1
		});

		bodyImageName = decodeString(new byte[]{

		});

		primaryPath = decodeString(new byte[]{

		});

		boldImage = decodeString(new byte[]{

		});

		italicImage = decodeString(new byte[]{

		});

		headingImage = decodeString(new byte[]{

		});

		captionImage = decodeString(new byte[]{

		});

		unusedImage = decodeString(new byte[]{

		});

		digitsImage = decodeString(new byte[]{

		});

		secondaryPath = decodeString(new byte[]{

		});

		hudImage = decodeString(new byte[]{

		});

		menuImageName = decodeString(new byte[]{

		});

		scoreImage = decodeString(new byte[]{

		});

		timerImage = decodeString(new byte[]{

		});

		errorImage = decodeString(new byte[]{

		});

		noticeImage = decodeString(new byte[]{

		});

		tooltipImage = decodeString(new byte[]{

		});

		spacedCharset = decodeString(new byte[]{

		});

		compactPath = decodeString(new byte[]{

		});

		extendedCharset = decodeString(new byte[]{

		});

		alertImage = decodeString(new byte[]{

		});

		tertiaryPath = decodeString(new byte[]{

		});

		warningImage = decodeString(new byte[]{

		});

		infoImage = decodeString(new byte[]{

		});

		statusImage = decodeString(new byte[]{

		});

		lastExtendedImage = decodeString(new byte[]{

		});

	}

	// Decodes an encrypted string; the last two bytes hold a checksum of the plain text
	private static String decodeString(byte[] data) {
		// The last two bytes are the checksum, so only the first length minus two bytes are
		// decoded.
		final int n = data.length - 2;
		final byte[] plain = new byte[n];

		final byte[] K = new byte[]{

		};

		 for (int i = 0; i < n; i++) {
			 // Each byte is XORed with (i*13)&0xFF and with a key byte chosen by (i*7+3)&0x0F,
			 // then the key byte at i&0x0F is subtracted, and the result is wrapped to 8 bits.
			 plain[i] = (byte) ((((data[i] & 0xFF) ^ ((i * 13) & 0xFF)
			     ^ (K[(i * 7 + 3) & 0x0F] & 0xFF)) - (K[i & 0x0F] & 0xFF)) & 0xFF);
		 }

		int checksum = 0;
		for (int i = 0; i < n; i++) {
			// This is a base-31 hash kept to 16 bits: plain bytes 0x41, 0x42 give 65, then
			// 65*31+66 = 2081, which is 0x0821.
			checksum = (checksum * 31 + (plain[i] & 0xFF)) & 0xFFFF;
		}

		// The stored checksum is big-endian, so 0x0821 must be stored as the bytes 0x08, 0x21.
		int expected = ((data[n] & 0xFF) << 8) | (data[n + 1] & 0xFF);
		if (checksum != expected) {
			return "";
		}

		try {
			return new String(plain, 0, n, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Builds lines one character at a time; when a line grows wider than width, it breaks at the
	 * last space or, failing that, before the last character, and rewinds i so the leftover
	 * characters are read again. A '\n' always ends the current line.
	 */
	public final SyncVector wrapText(String text, int width) {
		SyncVector V = new SyncVector();
		String line = "";
		int lastspace = 0;

		 for (int i = 0; i < text.length(); i++) {

			if (text.charAt(i) == '\n') {
				V.addElement(line);
				line = "";

			} else {

				line += text.charAt(i);

				if (textWidth(line) > width) {

					// This searches backwards for a break point inside the overflowing line.
					lastspace = line.length() - 1;

					while (lastspace >= 0
					    && line.charAt(lastspace) != ' ') {
						lastspace--;
					}

					// No space: the line breaks before its last character. For "abcd" overflowing
					// at i=3, i goes to 2, then the rewind below gives 2, and the loop increment
					// reads 'd' again at 3. A one-character line adds "" and that character is not
					// read again.
					if (lastspace < 0) {
						lastspace = line.length() - 1;
						if (lastspace > 0)
							i--;
					}

					V.addElement(line.substring(0, lastspace));

					// With a space, reading resumes just after it: for "ab cd" overflowing on 'd',
					// "ab" is kept, i lands on the space, and the loop increment moves to 'c', so
					// the space itself is dropped.
					i -= line.length() - lastspace;
					i += 1;
					line = "";
				}

				// The last character flushes the pending line unless it is blank; a text ending in
				// '\n' therefore adds no trailing empty line.
				if ((i == text.length() - 1) && (!line.trim().equals("")))
					V.addElement(line);

			}

		}

		return V;
	}

	/**
	 * just 0 starts at x, 1 ends at x, and any other value centres on x; for a width of 50 and
	 * x=100, right starts at 50 and centre starts at 75.
	 */
	public final void drawText(ScaledGraphics g, String s, int x, int y, int just) {
		int c = 0, pos;

		int ax = 0;
		int ay = 0;
		int len = s.length();

		// IF LEFT JUSTIFY
		if (just == 0)
			ax = x;

		// IF RIGHT JUSTIFY
		else if (just == 1)
			ax = x - this.textWidth(s);

		// IF MIDDLE JUSTIFY
		else
			ax = x - (this.textWidth(s) >> 1);

		for (int i = 0; i < len; i++) {

			pos = 0;

			if ((pos = charset.indexOf(s.charAt(i))) == -1)
				pos = 0;

			ay = y;

			if (pos >= 0) {
				// Anchor 20 is the value of MIDP Graphics TOP|LEFT, so (ax, ay) is the glyph's
				// top-left corner.
				g.drawRegion(image, glyphs[pos][0], glyphs[pos][1],
				    glyphs[pos][2], glyphs[pos][3], 0, ax, ay, 20);
			}

			// The pen advances by the same width plus spacing that textWidth sums, so the
			// justification offsets line up with the drawn text.
			c = glyphs[pos][2] + spacing;
			ax += c;

		}

	}

	/**
	 * Split a given text into lines, given a maximum allowed width
	 * 
	 * @param text
	 *            The text
	 * @param width
	 *            The maximum width allowed for the text
	 * @return Array of lines (Strings)
	 */
	public final String[] splitText(String text, int width) {
		// Copies the wrapped lines into an array in the same order, using toString on each
		// element.
		SyncVector lines = wrapText(text, width);

		String[] str = new String[lines.size()];

		for (int i = 0; i < lines.size(); i++) {
			str[i] = lines.elementAt(i).toString();
		}

		return str;
	}

	/**
	 * Draws each glyph three times: with the outline image shifted one pixel right, then one pixel
	 * down, then with this font's image at the pen position.
	 */
	public final void drawTextWithOutline(ScaledGraphics g, String s, int x, int y,
	    int just, BitmapFont outline) {
		int c = 0, pos;
		int ax = 0;
		int ay = 0;
		int len = s.length();

		if (just == 0)
			ax = x;

		// IF RIGHT JUSTIFY
		else if (just == 1)
			ax = x - this.textWidth(s);

		else
			ax = x - (this.textWidth(s) >> 1);

		for (int i = 0; i < len; i++) {

			pos = 0;

			if ((pos = this.charset.indexOf(s.charAt(i))) == -1)
				pos = 0;

			ay = y;

			if (pos >= 0) {
				// The outline font's image is drawn with this font's glyph regions
				g.drawRegion(outline.image, this.glyphs[pos][0],
				    this.glyphs[pos][1],
				    this.glyphs[pos][2],
				    this.glyphs[pos][3], 0, ax + 1, ay, 20);

				g.drawRegion(outline.image, this.glyphs[pos][0],
				    this.glyphs[pos][1],
				    this.glyphs[pos][2],
				    this.glyphs[pos][3], 0, ax, ay + 1, 20);

				// The main glyph is drawn last so it sits over the two offset copies, leaving the
				// outline visible only to the right and below.
				g.drawRegion(this.image, this.glyphs[pos][0],
				    this.glyphs[pos][1],
				    this.glyphs[pos][2],
				    this.glyphs[pos][3], 0, ax, ay, 20);
			}

			// Advance and justification use only this font's widths; the outline adds one pixel
			// beyond the measured width.
			c = glyphs[pos][2] + spacing;
			ax += c;
		}

	}

	/**
	 * Get the glyph height of the font
	 * 
	 * @return The height of the last glyph loaded
	 */
	public final int getGlyphHeight() {
		// This is 0 when loading failed before any glyph record was read.
		return glyphHeight;
	}

}
