/*
 * Renders text from a glyph sheet image. Each font pairs a charset string, a sheet loaded through
 * GameView.loadImage and a binary table of per-glyph rectangles, and a character's position in the
 * charset picks its row in that table. A static initializer first fills the string fields through
 * initEncodedStrings and decodeString, then builds the public font instances, several of which
 * share a charset and a data file. measureWidth sits under everything else: wrapText breaks text
 * into lines with it, splitLines turns those lines into an array, and both draw methods use it for
 * anchoring before they step through the glyphs left to right.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Instances come only from the private constructor, so the static fields below are the only way
 * other code reaches a font.
 */
public final class BitmapFont {
	/**
	 * The glyph sheet read by the draw methods. It is null after releaseImage until loadImage runs
	 * again.
	 */
	private Image image;
	private String imagePath;
	/**
	 * One row of four shorts per glyph, in charset order. Index 2 is the advance width used by
	 * measureWidth and the draw loops. All four values are passed to drawImageRegion as the
	 * glyph's region, and the index 3 value of the last row becomes lineHeight.
	 */
	private int[][] glyphMetrics;
	/**
	 * A character's index in this string selects its glyphMetrics row. A character that is not
	 * found falls back to row 0.
	 */
	private String charset;
	/**
	 * Added after every glyph, including the last one, so it is counted once per character in
	 * measured widths.
	 */
	private int spacing;
	/**
	 * Set while the rows are read, so it ends up holding the height of the last glyph in the data
	 * file.
	 */
	private int lineHeight;
	/**
	 * The one charset shared by every font built with glyphChars in the static block.
	 */
	private static String glyphChars;
	public static BitmapFont fontLabel;
	public static BitmapFont fontCaption;
	public static BitmapFont fontRegular;
	public static BitmapFont fontSmall;
	public static BitmapFont fontMonospace;
	public static BitmapFont fontLarge;
	public static BitmapFont fontBold;
	public static BitmapFont fontItalic;
	public static BitmapFont fontHeader;
	public static BitmapFont fontStatus;
	public static BitmapFont fontMenu;
	public static BitmapFont fontHint;
	public static BitmapFont fontScore;
	public static BitmapFont fontTimer;
	public static BitmapFont fontWarning;
	public static BitmapFont fontInfo;
	public static BitmapFont fontError;
	public static BitmapFont fontTitle;

	public static BitmapFont fontOutline;

	// Encoded string fields (initialized from encrypted byte arrays)
	private static String encodedGlyphChars;
	private static String encodedRegularName;
	private static String encodedEmptyPath;
	private static String encodedBoldName;
	private static String encodedItalicName;
	private static String encodedMonospaceName;
	private static String encodedSmallName;
	private static String encodedUnusedName;
	private static String encodedLargeName;
	private static String encodedFontImagePath;
	private static String encodedHintName;
	private static String encodedScoreName;
	private static String encodedTimerName;
	private static String encodedMenuName;
	private static String encodedHintPath;
	private static String encodedLabelName;
	private static String encodedCaptionName;
	private static String encodedOutlineName;
	private static String encodedOutlinePath;
	private static String encodedErrorGroup;
	private static String encodedErrorPath;
	private static String encodedFontDataPath;
	private static String encodedWarningPath;
	private static String encodedInfoPath2;
	private static String encodedInfoPath;
	private static String encodedStatusPath;

	static {
		// Must run first. Every constructor call below reads these static string fields, which
		// would otherwise still be null.
		initEncodedStrings();
		BitmapFont.glyphChars = BitmapFont.encodedGlyphChars;
		// The argument order is charset, image path, data path, spacing. Fonts on consecutive
		// lines that pass the same third argument read the same metrics file but each gets its own
		// image.
		BitmapFont.fontRegular = new BitmapFont(BitmapFont.glyphChars, BitmapFont.encodedRegularName, BitmapFont.encodedEmptyPath, 0, (byte)0);
		BitmapFont.fontBold = new BitmapFont(BitmapFont.glyphChars, BitmapFont.encodedBoldName, BitmapFont.encodedEmptyPath, 0, (byte)0);
		BitmapFont.fontItalic = new BitmapFont(BitmapFont.glyphChars, BitmapFont.encodedItalicName, BitmapFont.encodedEmptyPath, 0, (byte)0);
		BitmapFont.fontMonospace = new BitmapFont(BitmapFont.glyphChars, BitmapFont.encodedMonospaceName, BitmapFont.encodedEmptyPath, 0, (byte)0);
		BitmapFont.fontSmall = new BitmapFont(BitmapFont.glyphChars, BitmapFont.encodedSmallName, BitmapFont.encodedEmptyPath, 0, (byte)0);
		new BitmapFont(BitmapFont.glyphChars, BitmapFont.encodedUnusedName, BitmapFont.encodedEmptyPath, 0, (byte)0);
		BitmapFont.fontLarge = new BitmapFont(BitmapFont.glyphChars, BitmapFont.encodedLargeName, BitmapFont.encodedFontImagePath, 0, (byte)0);
		BitmapFont.fontHeader = new BitmapFont(BitmapFont.glyphChars, BitmapFont.encodedHintName, BitmapFont.encodedFontImagePath, 0, (byte)0);
		BitmapFont.fontScore = new BitmapFont(BitmapFont.glyphChars, BitmapFont.encodedScoreName, BitmapFont.encodedFontImagePath, 0, (byte)0);
		BitmapFont.fontTimer = new BitmapFont(BitmapFont.glyphChars, BitmapFont.encodedTimerName, BitmapFont.encodedFontImagePath, 0, (byte)0);
		BitmapFont.fontMenu = new BitmapFont(BitmapFont.glyphChars, BitmapFont.encodedMenuName, BitmapFont.encodedFontImagePath, 0, (byte)0);
		BitmapFont.fontHint = new BitmapFont(BitmapFont.glyphChars, BitmapFont.encodedHintPath, BitmapFont.encodedFontImagePath, 0, (byte)0);
		BitmapFont.fontLabel = new BitmapFont(BitmapFont.glyphChars, BitmapFont.encodedLabelName, BitmapFont.encodedFontImagePath, 0, (byte)0);
		BitmapFont.fontCaption = new BitmapFont(BitmapFont.glyphChars, BitmapFont.encodedCaptionName, BitmapFont.encodedFontImagePath, 0, (byte)0);
		// A spacing of -1 pulls each glyph one pixel closer to the previous one. For example, "ab"
		// with widths 5 and 6 measures 9 instead of 11.
		BitmapFont.fontOutline = new BitmapFont(BitmapFont.glyphChars, BitmapFont.encodedOutlineName, BitmapFont.encodedOutlinePath, -1, (byte)0);
		// This group uses its own charset and metrics file, so its glyph rows are not
		// interchangeable with the glyphChars fonts.
		BitmapFont.fontError = new BitmapFont(BitmapFont.encodedErrorGroup, BitmapFont.encodedErrorPath, BitmapFont.encodedFontDataPath, 0, (byte)0);
		BitmapFont.fontWarning = new BitmapFont(BitmapFont.encodedErrorGroup, BitmapFont.encodedWarningPath, BitmapFont.encodedFontDataPath, 0, (byte)0);
		BitmapFont.fontInfo = new BitmapFont(BitmapFont.encodedErrorGroup, BitmapFont.encodedInfoPath2, BitmapFont.encodedFontDataPath, 0, (byte)0);
		BitmapFont.fontTitle = new BitmapFont(BitmapFont.encodedErrorGroup, BitmapFont.encodedInfoPath, BitmapFont.encodedFontDataPath, 0, (byte)0);
		BitmapFont.fontStatus = new BitmapFont(BitmapFont.encodedErrorGroup, BitmapFont.encodedStatusPath, BitmapFont.encodedFontDataPath, 0, (byte)0);
	}

	/**
	 * Fills the fields, loads the sheet, then parses the metrics stream. The stream holds a
	 * big-endian short giving the glyph count, followed by four shorts per glyph. The trailing
	 * byte parameter is not read.
	 */
	private BitmapFont(final String charset, final String imagePath, final String dataPath, final int spacing, final byte b) {
		try {
			this.charset = charset;
			this.spacing = spacing;
			this.imagePath = imagePath;
			DataInputStream inputStream = null;
			// The image is loaded before the data file is opened, so a failure while parsing
			// metrics still leaves the image set.
			this.loadImage();
			try {
				inputStream = new DataInputStream(this.getClass().getResourceAsStream(dataPath));
				// A count of 0 gives an empty table and leaves lineHeight at 0. With an empty
				// table, any later measure or draw of a non-empty string indexes row 0 and throws.
				this.glyphMetrics = new int[inputStream.readShort()][];
				for (int i = 0; i < this.glyphMetrics.length; ++i) {
					this.glyphMetrics[i] = new int[4];
					this.glyphMetrics[i][0] = inputStream.readShort();
					this.glyphMetrics[i][1] = inputStream.readShort();
					this.glyphMetrics[i][2] = inputStream.readShort();
					this.glyphMetrics[i][3] = inputStream.readShort();
					// Overwritten on every iteration, which is why only the last glyph's height
					// survives.
					this.lineHeight = this.glyphMetrics[i][3];
				}
			}
			catch (Exception ex) {
				try {
					inputStream.close();
				}
				catch (IOException ex2) {}
			}
		}
		catch (Exception ex3) {}
	}

	/**
	 * Adds each glyph's width plus spacing. For example, "ab" with widths 5 and 6 and spacing 0
	 * gives 11. An empty string gives 0. Unknown characters measure as glyph 0, just as they are
	 * drawn.
	 */
	public int measureWidth(final String text) {
		int textWidth = 0;
		for (int pos = 0; pos < text.length(); ++pos) {
			int charIndex;
			if ((charIndex = this.charset.indexOf(text.charAt(pos))) == -1) {
				charIndex = 0;
			}
			textWidth += this.glyphMetrics[charIndex][2] + this.spacing;
		}
		return textWidth;
	}

	/**
	 * Drops this font's reference to the sheet. Drawing after this passes a null image until
	 * loadImage is called.
	 */
	public void releaseImage() {
		this.image = null;
	}

	/**
	 * Reloads from the stored imagePath, so it can be paired with releaseImage to free and restore
	 * the sheet.
	 */
	public void loadImage() {
		this.image = GameView.loadImage(this.imagePath);
	}

	/**
	 * Builds each string field by passing its byte table through decodeString. The assignment
	 * order matters only in that all fields are filled before the static block continues.
	 */
	private static void initEncodedStrings() {
		byte[] enc;

		// encodedGlyphChars
		enc = new byte[450];
		// The final two bytes of this 450-byte table are read by decodeString as the checksum, so
		// only the first 448 bytes form the text.
		enc[0] = -117; enc[1] = 43; enc[2] = 103; enc[3] = 104; enc[4] = 40; enc[5] = -47; enc[6] = 124; enc[7] = -123;
		enc[8] = -50; enc[9] = -124; enc[10] = -88; enc[11] = -27; enc[12] = 64; enc[13] = 109; enc[14] = 72; enc[15] = 94;
		enc[16] = -108; enc[17] = -22; enc[18] = -110; enc[19] = -126; enc[20] = 19; enc[21] = -101; enc[22] = 38; enc[23] = -48;
		enc[24] = -8; enc[25] = 119; enc[26] = 52; enc[27] = 47; enc[28] = -81; enc[29] = -74; enc[30] = -125; enc[31] = 8;
		enc[32] = -27; enc[33] = -127; enc[34] = -66; enc[35] = -74; enc[36] = 62; enc[37] = 119; enc[38] = 40; enc[39] = -88;
		enc[40] = 4; enc[41] = 111; enc[42] = 99; enc[43] = -97; enc[44] = 117; enc[45] = 6; enc[46] = 50; enc[47] = 122;
		enc[48] = -70; enc[49] = -59; enc[50] = 7; enc[51] = 75; enc[52] = -55; enc[53] = -36; enc[54] = 19; enc[55] = 122;
		enc[56] = -108; enc[57] = -106; enc[58] = -86; enc[59] = 79; enc[60] = 69; enc[61] = 92; enc[62] = 124; enc[63] = 61;
		enc[64] = -80; enc[65] = 28; enc[66] = -82; enc[67] = -83; enc[68] = -5; enc[69] = 78; enc[70] = -56; enc[71] = -63;
		enc[72] = -74; enc[73] = 45; enc[74] = 105; enc[75] = 47; enc[76] = -68; enc[77] = -67; enc[78] = -126; enc[79] = 36;
		enc[80] = -15; enc[81] = -96; enc[82] = -25; enc[83] = -16; enc[84] = -36; enc[85] = -65; enc[86] = -102; enc[87] = -101;
		enc[88] = 81; enc[89] = -83; enc[90] = -116; enc[91] = 13; enc[92] = -12; enc[93] = -42; enc[94] = 71; enc[95] = -12;
		enc[96] = 1; enc[97] = 86; enc[98] = 55; enc[99] = -64; enc[100] = -126; enc[101] = 76; enc[102] = -125; enc[103] = 102;
		enc[104] = 98; enc[105] = 22; enc[106] = -32; enc[107] = -10; enc[108] = 62; enc[109] = -124; enc[110] = -22; enc[111] = -28;
		enc[112] = 122; enc[113] = 6; enc[114] = 105; enc[115] = 105; enc[116] = 112; enc[117] = 48; enc[118] = -72; enc[119] = 80;
		enc[120] = -18; enc[121] = 34; enc[122] = 42; enc[123] = 8; enc[124] = -44; enc[125] = 54; enc[126] = -24; enc[127] = 74;
		enc[128] = 119; enc[129] = -36; enc[130] = 113; enc[131] = -79; enc[132] = 59; enc[133] = -28; enc[134] = -120; enc[135] = -128;
		enc[136] = 26; enc[137] = -10; enc[138] = 22; enc[139] = 36; enc[140] = -128; enc[141] = -87; enc[142] = -2; enc[143] = 122;
		enc[144] = -88; enc[145] = -18; enc[146] = -106; enc[147] = -55; enc[148] = 16; enc[149] = -86; enc[150] = 58; enc[151] = -22;
		enc[152] = -12; enc[153] = -73; enc[154] = -92; enc[155] = 77; enc[156] = -69; enc[157] = -12; enc[158] = 122; enc[159] = 100;
		enc[160] = -22; enc[161] = -106; enc[162] = -87; enc[163] = -7; enc[164] = -64; enc[165] = 80; enc[166] = 40; enc[167] = 32;
		enc[168] = -114; enc[169] = 13; enc[170] = 6; enc[171] = 87; enc[172] = -7; enc[173] = -124; enc[174] = -116; enc[175] = -30;
		enc[176] = -16; enc[177] = -84; enc[178] = -31; enc[179] = -19; enc[180] = -106; enc[181] = 38; enc[182] = -74; enc[183] = 62;
		enc[184] = 122; enc[185] = 61; enc[186] = -16; enc[187] = -27; enc[188] = 42; enc[189] = 27; enc[190] = 108; enc[191] = -27;
		enc[192] = -8; enc[193] = 47; enc[194] = 107; enc[195] = 59; enc[196] = 97; enc[197] = 14; enc[198] = -96; enc[199] = 110;
		enc[200] = 10; enc[201] = 115; enc[202] = -4; enc[203] = -89; enc[204] = 60; enc[205] = 62; enc[206] = -16; enc[207] = -71;
		enc[208] = 107; enc[209] = -52; enc[210] = 65; enc[211] = 65; enc[212] = 118; enc[213] = -58; enc[214] = 98; enc[215] = -98;
		enc[216] = -38; enc[217] = 73; enc[218] = -112; enc[219] = -123; enc[220] = 126; enc[221] = 52; enc[222] = 58; enc[223] = 68;
		enc[224] = 93; enc[225] = -109; enc[226] = -49; enc[227] = 91; enc[228] = 2; enc[229] = -52; enc[230] = 2; enc[231] = -8;
		enc[232] = -124; enc[233] = -89; enc[234] = 74; enc[235] = 95; enc[236] = -78; enc[237] = 92; enc[238] = 76; enc[239] = 34;
		enc[240] = -50; enc[241] = -59; enc[242] = -3; enc[243] = 9; enc[244] = -24; enc[245] = -68; enc[246] = -38; enc[247] = 31;
		enc[248] = -44; enc[249] = -42; enc[250] = -15; enc[251] = 45; enc[252] = 74; enc[253] = -44; enc[254] = -107; enc[255] = -105;
		enc[256] = -17; enc[257] = -3; enc[258] = -41; enc[259] = -32; enc[260] = 87; enc[261] = 44; enc[262] = -29; enc[263] = 29;
		enc[264] = 36; enc[265] = 6; enc[266] = -47; enc[267] = 63; enc[268] = -43; enc[269] = -9; enc[270] = -20; enc[271] = -51;
		enc[272] = 45; enc[273] = 110; enc[274] = 70; enc[275] = 73; enc[276] = -111; enc[277] = 49; enc[278] = 88; enc[279] = 113;
		enc[280] = 47; enc[281] = -35; enc[282] = -7; enc[283] = -88; enc[284] = 12; enc[285] = 45; enc[286] = 5; enc[287] = -76;
		enc[288] = 65; enc[289] = 7; enc[290] = -42; enc[291] = -101; enc[292] = -37; enc[293] = -31; enc[294] = 121; enc[295] = 42;
		enc[296] = 34; enc[297] = 53; enc[298] = -98; enc[299] = -8; enc[300] = 92; enc[301] = 29; enc[302] = 37; enc[303] = 68;
		enc[304] = -111; enc[305] = -57; enc[306] = 71; enc[307] = 80; enc[308] = 63; enc[309] = -66; enc[310] = 35; enc[311] = -66;
		enc[312] = -5; enc[313] = -102; enc[314] = 112; enc[315] = 101; enc[316] = -113; enc[317] = 20; enc[318] = 90; enc[319] = 117;
		enc[320] = -118; enc[321] = -10; enc[322] = -8; enc[323] = -39; enc[324] = -32; enc[325] = 67; enc[326] = -81; enc[327] = 116;
		enc[328] = 29; enc[329] = 85; enc[330] = 126; enc[331] = 3; enc[332] = -102; enc[333] = 79; enc[334] = -84; enc[335] = 2;
		enc[336] = 3; enc[337] = -81; enc[338] = -84; enc[339] = -119; enc[340] = -48; enc[341] = -105; enc[342] = -125; enc[343] = -128;
		enc[344] = -55; enc[345] = 105; enc[346] = -91; enc[347] = -111; enc[348] = -22; enc[349] = 6; enc[350] = -94; enc[351] = -91;
		enc[352] = 42; enc[353] = 86; enc[354] = 98; enc[355] = -37; enc[356] = 106; enc[357] = 76; enc[358] = -126; enc[359] = -109;
		enc[360] = 98; enc[362] = -32; enc[363] = -11; enc[364] = -49; enc[365] = -124; enc[366] = -22; enc[367] = -43; enc[368] = 122;
		enc[369] = 6; enc[370] = 88; enc[371] = 105; enc[372] = 112; enc[373] = -61; enc[374] = -72; enc[375] = 80; enc[376] = 29;
		enc[377] = 66; enc[378] = 115; enc[379] = -113; enc[380] = 2; enc[381] = -19; enc[382] = 60; enc[383] = 114; enc[384] = -121;
		enc[385] = -36; enc[386] = 113; enc[387] = 92; enc[388] = 6; enc[389] = -42; enc[390] = 73; enc[391] = -82; enc[392] = -54;
		enc[393] = -82; enc[394] = 51; enc[395] = 15; enc[396] = -19; enc[397] = -42; enc[398] = -29; enc[399] = -24; enc[400] = -72;
		enc[401] = -59; enc[402] = -119; enc[403] = -111; enc[404] = 54; enc[405] = -122; enc[406] = 31; enc[407] = -6; enc[408] = -83;
		enc[409] = 93; enc[410] = 118; enc[411] = 44; enc[412] = -87; enc[413] = -70; enc[414] = 92; enc[415] = 18; enc[416] = -45;
		enc[417] = 124; enc[418] = -47; enc[419] = -80; enc[420] = -26; enc[421] = 118; enc[422] = -43; enc[423] = 14; enc[424] = -86;
		enc[425] = -38; enc[426] = 32; enc[427] = 53; enc[428] = -17; enc[429] = 49; enc[430] = 7; enc[431] = 76; enc[432] = 24;
		enc[433] = 104; enc[434] = -57; enc[435] = -45; enc[436] = -71; enc[437] = 92; enc[438] = -110; enc[439] = 21; enc[440] = 20;
		enc[441] = 23; enc[442] = -37; enc[443] = -49; enc[444] = -62; enc[445] = -57; enc[446] = 117; enc[447] = 30; enc[448] = 24;
		enc[449] = 1;
		encodedGlyphChars = BitmapFont.decodeString(enc);

		// encodedRegularName
		enc = new byte[] { };
		encodedRegularName = BitmapFont.decodeString(enc);

		// encodedEmptyPath
		enc = new byte[] { };
		encodedEmptyPath = BitmapFont.decodeString(enc);

		// encodedBoldName
		enc = new byte[] { };
		encodedBoldName = BitmapFont.decodeString(enc);

		// encodedItalicName
		enc = new byte[] { };
		encodedItalicName = BitmapFont.decodeString(enc);

		// encodedMonospaceName
		enc = new byte[] { };
		encodedMonospaceName = BitmapFont.decodeString(enc);

		// encodedSmallName
		enc = new byte[] { };
		encodedSmallName = BitmapFont.decodeString(enc);

		// encodedUnusedName
		enc = new byte[] { };
		encodedUnusedName = BitmapFont.decodeString(enc);

		// encodedLargeName
		enc = new byte[] { };
		encodedLargeName = BitmapFont.decodeString(enc);

		// encodedFontImagePath
		enc = new byte[] { };
		encodedFontImagePath = BitmapFont.decodeString(enc);

		// encodedHintName
		enc = new byte[] { };
		encodedHintName = BitmapFont.decodeString(enc);

		// encodedScoreName
		enc = new byte[] { };
		encodedScoreName = BitmapFont.decodeString(enc);

		// encodedTimerName
		enc = new byte[] { };
		encodedTimerName = BitmapFont.decodeString(enc);

		// encodedMenuName
		enc = new byte[] { };
		encodedMenuName = BitmapFont.decodeString(enc);

		// encodedHintPath
		enc = new byte[] { };
		encodedHintPath = BitmapFont.decodeString(enc);

		// encodedLabelName
		enc = new byte[] { };
		encodedLabelName = BitmapFont.decodeString(enc);

		// encodedCaptionName
		enc = new byte[] { };
		encodedCaptionName = BitmapFont.decodeString(enc);

		// encodedOutlineName
		enc = new byte[] { };
		encodedOutlineName = BitmapFont.decodeString(enc);

		// encodedOutlinePath
		enc = new byte[] { };
		encodedOutlinePath = BitmapFont.decodeString(enc);

		// encodedErrorGroup
		enc = new byte[] { };
		encodedErrorGroup = BitmapFont.decodeString(enc);

		// encodedErrorPath
		enc = new byte[] { };
		encodedErrorPath = BitmapFont.decodeString(enc);

		// encodedFontDataPath
		enc = new byte[] { };
		encodedFontDataPath = BitmapFont.decodeString(enc);

		// encodedWarningPath
		enc = new byte[] { };
		encodedWarningPath = BitmapFont.decodeString(enc);

		// encodedInfoPath2
		enc = new byte[] { };
		encodedInfoPath2 = BitmapFont.decodeString(enc);

		// encodedInfoPath
		enc = new byte[] { };
		encodedInfoPath = BitmapFont.decodeString(enc);

		// encodedStatusPath
		enc = new byte[] { };
		encodedStatusPath = BitmapFont.decodeString(enc);
	}

	/**
	 * The last two bytes of the input are a big-endian 16-bit checksum, and the bytes before them
	 * form the payload. Any checksum mismatch or UTF-8 conversion error returns "" instead of
	 * throwing.
	 */
	private static String decodeString(final byte[] enc) {
		int dataLen = enc.length - 2;
		byte[] plain = new byte[dataLen];
		byte[] key = {};
		for (int i = 0; i < dataLen; i++) {
			// Each byte is XORed with the low byte of i*13 and with a key byte picked by
			// (i*7+3)&15, then the key byte at i&15 is subtracted, all mod 256. For example, at
			// i=2 the key indices are 1 and 2, and at i=20 the position mask is 260&255=4.
			plain[i] = (byte) ((((enc[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[(i * 7 + 3) & 0x0F] & 0xFF)) - (key[i & 0x0F] & 0xFF)) & 0xFF);
		}
		// The high byte comes from enc[dataLen] and the low byte from enc[dataLen+1].
		int expected = ((enc[dataLen] & 0xFF) << 8) | (enc[dataLen + 1] & 0xFF);
		int sum = 0;
		for (int i = 0; i < dataLen; i++) {
			// A rolling hash, sum*31 plus the byte, kept to 16 bits. For example, the bytes 65 and
			// 66 give 65, then 65*31+66=2081.
			sum = (sum * 31 + (plain[i] & 0xFF)) & 0xFFFF;
		}
		if (sum != expected) {
			return "";
		}
		String result;
		try {
			result = new String(plain, 0, dataLen, "UTF-8");
		} catch (Exception e) {
			result = "";
		}
		return result;
	}

	/**
	 * Builds lines one character at a time. Each '\n' closes the current line, possibly empty.
	 * When a line grows wider than maxWidth, it is cut at its last space or, failing that, before
	 * the overflowing character, and i is rewound so the leftover characters are scanned again for
	 * the next line.
	 */
	public SyncVector wrapText(final String text, final int maxWidth) {
		final SyncVector lines = new SyncVector();
		String currentLine = "";
		for (int i = 0; i < text.length(); ++i) {
			if (text.charAt(i) == '\n') {
				lines.addElement(currentLine);
				currentLine = "";
			}
			else {
				// The double valueOf call is plain concatenation. It also turns a null currentLine
				// into "null", though currentLine is never null here.
				currentLine = String.valueOf(String.valueOf(currentLine)) + text.charAt(i);
				if (this.measureWidth(currentLine) > maxWidth) {
					int lastSpace;
					// Scans back from the end of the line for the last space. If there is none,
					// lastSpace ends at -1.
					for (lastSpace = currentLine.length() - 1; lastSpace >= 0 && currentLine.charAt(lastSpace) != ' '; --lastSpace) {}
					if (lastSpace < 0) {
						lastSpace = currentLine.length() - 1;
						if (lastSpace > 0) {
							--i;
						}
					}
					lines.addElement(currentLine.substring(0, lastSpace));
					// Rewinds so that the loop's ++i lands just after the cut point. For "ab cd"
					// with i=4 and the space at 2, this gives i = 4-3+1 = 2, and the scan resumes
					// at 'c', so the space itself is dropped.
					i = i - (currentLine.length() - lastSpace) + 1;
					currentLine = "";
				}
				// The final line is added only when i is the last index and the line holds
				// non-blank text. Text that ends in '\n' therefore adds no trailing empty line,
				// and a whitespace-only tail is dropped. An empty text gives no lines.
				if (i == text.length() - 1 && !currentLine.trim().equals("")) {
					lines.addElement(currentLine);
				}
			}
		}
		return lines;
	}

	/**
	 * An anchor of 0 draws from x, 1 right-aligns so the text ends at x, and any other value
	 * centres the text on x. Every glyph is drawn at the same y.
	 */
	public void drawString(final ScaledGraphics scaledGraphics, final String text, final int x, final int y, final int anchor) {
		final int length = text.length();
		int drawX;
		if (anchor == 0) {
			drawX = x;
		}
		else if (anchor == 1) {
			drawX = x - this.measureWidth(text);
		}
		else {
			// The shift halves the width, rounding down. For example, a width of 11 centred at
			// x=100 starts at 95.
			drawX = x - (this.measureWidth(text) >> 1);
		}
		for (int i = 0; i < length; ++i) {
			int charIndex;
			if ((charIndex = this.charset.indexOf(text.charAt(i))) == -1) {
				charIndex = 0;
			}
			if (charIndex >= 0) {
				scaledGraphics.drawImageRegion(this.image, this.glyphMetrics[charIndex][0], this.glyphMetrics[charIndex][1], this.glyphMetrics[charIndex][2], this.glyphMetrics[charIndex][3], 0, drawX, y, 20);
			}
			// Advances by the same width-plus-spacing as measureWidth, so the drawn span always
			// matches the measured one.
			drawX += this.glyphMetrics[charIndex][2] + this.spacing;
		}
	}

	/**
	 * Only copies the wrapText result into an array, in the same order and with the same line
	 * breaks.
	 */
	public String[] splitLines(final String text, final int maxWidth) {
		final SyncVector wrapped = this.wrapText(text, maxWidth);
		final String[] lines = new String[wrapped.size()];
		for (int i = 0; i < wrapped.size(); ++i) {
			lines[i] = wrapped.elementAt(i).toString();
		}
		return lines;
	}

	/**
	 * Positions glyphs exactly as drawString does. Each glyph is drawn twice from shadowFont's
	 * image, offset one step right and then one step down, and then once from this font's image on
	 * top. Only this font's metrics are used, so the shadow font's sheet must have its glyphs at
	 * the same positions.
	 */
	public void drawStringWithShadow(final ScaledGraphics scaledGraphics, final String text, final int x, final int y, final int anchor, final BitmapFont shadowFont) {
		final int length = text.length();
		int drawX;
		if (anchor == 0) {
			drawX = x;
		}
		else if (anchor == 1) {
			drawX = x - this.measureWidth(text);
		}
		else {
			drawX = x - (this.measureWidth(text) >> 1);
		}
		for (int i = 0; i < length; ++i) {
			int charIndex;
			if ((charIndex = this.charset.indexOf(text.charAt(i))) == -1) {
				charIndex = 0;
			}
			if (charIndex >= 0) {
				scaledGraphics.drawImageRegion(shadowFont.image, this.glyphMetrics[charIndex][0], this.glyphMetrics[charIndex][1], this.glyphMetrics[charIndex][2], this.glyphMetrics[charIndex][3], 0, drawX + 1, y, 20);
				scaledGraphics.drawImageRegion(shadowFont.image, this.glyphMetrics[charIndex][0], this.glyphMetrics[charIndex][1], this.glyphMetrics[charIndex][2], this.glyphMetrics[charIndex][3], 0, drawX, y + 1, 20);
				scaledGraphics.drawImageRegion(this.image, this.glyphMetrics[charIndex][0], this.glyphMetrics[charIndex][1], this.glyphMetrics[charIndex][2], this.glyphMetrics[charIndex][3], 0, drawX, y, 20);
			}
			// Advance uses this font's width and spacing. The shadow adds no width, so the
			// measured width does not include its one-step offset.
			drawX += this.glyphMetrics[charIndex][2] + this.spacing;
		}
	}

	/**
	 * This is the last glyph's height from the data file, not the maximum height over all glyphs.
	 * It is 0 if no rows were read.
	 */
	public int getLineHeight() {
		return this.lineHeight;
	}
}
