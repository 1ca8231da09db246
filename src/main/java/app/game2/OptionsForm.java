/*
 * Keeps a set of static options, shows them in an LCDUI form and persists them in RMS. The static
 * initializer fills labels and RMS keys through decodeString, sets default counts and sizes, and
 * reads four boolean flags from RMS. The constructor copies current values into a five-item
 * checkbox group and six numeric fields. On any command, commandAction tries to parse and save,
 * sends a summary to the server when connected, then returns to GameCanvas.
 */
package app.game2;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

// 选项表单界面
public class OptionsForm extends Form implements CommandListener {
	private static String describePrefix;     // 选项描述前缀
	public static boolean useCache;           // 是否使用缓存
	public static boolean autoLoad;           // 是否自动加载
	public static boolean showHints;          // 是否显示提示
	public static boolean debugMode;          // 是否调试模式
	public static int pageWidth;              // 页面宽度
	public static int pageHeight;             // 页面高度
	private static String encodePrefix;       // 编码前缀
	private static String autoLoadKey;        // 自动加载键
	private static String showHintsKey;       // 显示提示键
	private static String debugModeKey;       // 调试模式键
	private static String encodedSettingsKey; // 编码设置键
	private static String saveLabel;          // 保存标签
	private static String flagGroupLabel;     // 标志组标签
	private static String choiceOne;          // 选择项1
	private static String choiceTwo;          // 选择项2
	private static String choiceThree;        // 选择项3
	private static String choiceFour;         // 选择项4
	private static String choiceFive;         // 选择项5
	private static String savedMessage;       // 已保存消息
	private static String autoFlagKey;        // 自动标志键
	private static String useCacheKey;        // 使用缓存键
	private static String optionsKey;         // 选项键
	private static String formTitle;          // 表单标题
	public static int retryCount;             // 重试次数
	public static int preloadCount;           // 预加载数量
	public static int maxPages;               // 最大页数
	public static int pageLimit;              // 页面限制
	private TextField maxPagesField;          // 最大页数输入框
	private TextField pageLimitField;         // 页面限制输入框
	private TextField preloadField;           // 预加载输入框
	private TextField retryField;             // 重试输入框
	private TextField pageWidthField;         // 页面宽度输入框
	private TextField pageHeightField;        // 页面高度输入框
	private ChoiceGroup flagGroup;            // 标志选择组
	private Command saveCommand;              // 保存命令
	private static String maxPagesLabel;      // 最大页数标签
	private static String pageLimitLabel;     // 页面限制标签
	private static String preloadLabel;       // 预加载标签
	private static String retryLabel;         // 重试标签
	private static String pageWidthLabel;     // 页面宽度标签
	private static String pageHeightLabel;    // 页面高度标签
	private static String cancelLabel;        // 取消标签

	static {
		// This must run first, because the RMS reads below use the keys it sets.
		initStrings();
		retryCount = 15;
		preloadCount = 2;
		// Flags are stored as 1 for true and -1 for false, as saveOptions writes them; any value
		// other than 1 reads as false.
		useCache = RMS.getInt(useCacheKey) == -1 ? false : RMS.getInt(useCacheKey) == 1;
		autoLoad = RMS.getInt(autoLoadKey) == 1;
		showHints = RMS.getInt(showHintsKey) == 1;
		debugMode = RMS.getInt(debugModeKey) == 1;
		// Width and height are not read back from RMS here, and maxPages and pageLimit keep Java's
		// default of 0 until commandAction or loadOptions sets them.
		pageWidth = 72;
		pageHeight = 22;
	}

	public OptionsForm() {
		super(formTitle);
		// Choice type 2 is MULTIPLE, so the five items are independent checkboxes. Indexes 0 to 4
		// must match the setSelectedIndex calls below and the isSelected calls in commandAction.
		append(flagGroup = new ChoiceGroup(flagGroupLabel, 2, new String[] {
				choiceOne, choiceTwo, choiceThree, choiceFour, choiceFive }, null));
		// Constraint 2 is NUMERIC with at most 9 characters, so any accepted value fits in an int
		// for parseInt.
		append(maxPagesField = new TextField(maxPagesLabel, String.valueOf(maxPages), 9, 2));
		append(pageLimitField = new TextField(pageLimitLabel, String.valueOf(pageLimit), 9, 2));
		append(preloadField = new TextField(preloadLabel, String.valueOf(preloadCount), 9, 2));
		append(retryField = new TextField(retryLabel, String.valueOf(retryCount), 9, 2));
		append(pageWidthField = new TextField(pageWidthLabel, String.valueOf(pageWidth), 9, 2));
		append(pageHeightField = new TextField(pageHeightLabel, String.valueOf(pageHeight), 9, 2));
		// Save has type OK (4) and cancel has type EXIT (7); commandAction only checks identity
		// with saveCommand, so any other command just leaves the form.
		addCommand(saveCommand = new Command(saveLabel, 4, 0));
		addCommand(new Command(cancelLabel, 7, 0));
		setCommandListener(this);
		flagGroup.setSelectedIndex(0, AutoPlayer.autoSendFlag);
		flagGroup.setSelectedIndex(1, useCache);
		flagGroup.setSelectedIndex(2, autoLoad);
		flagGroup.setSelectedIndex(3, showHints);
		flagGroup.setSelectedIndex(4, debugMode);
	}

	/**
	 * Non-positive width or height falls back to 72 or 22 before anything is stored. Each flag is
	 * then written as 1 or -1, followed by both string encodings.
	 */
	public static void saveOptions() {
		if (pageWidth <= 0)
			pageWidth = 72;
		if (pageHeight <= 0)
			pageHeight = 22;
		RMS.putInt(autoFlagKey, AutoPlayer.autoSendFlag ? 1 : -1);
		RMS.putInt(useCacheKey, useCache ? 1 : -1);
		RMS.putInt(autoLoadKey, autoLoad ? 1 : -1);
		RMS.putInt(showHintsKey, showHints ? 1 : -1);
		RMS.putInt(debugModeKey, debugMode ? 1 : -1);
		RMS.putString(encodedSettingsKey, encodeSettings());
		RMS.putString(optionsKey, encodeOptions());
	}

	/**
	 * Joins 11 values with semicolons in a fixed order, with booleans as true or false; for
	 * example, fresh defaults with useCache on begin 0;0;2;15;72;22;true.
	 */
	public static String encodeOptions() {
		return maxPages + ";" + pageLimit + ";" + preloadCount + ";" + retryCount + ";" + pageWidth
				+ ";" + pageHeight + ";" + useCache + ";" + autoLoad + ";" + AutoPlayer.autoSendFlag
				+ ";" + showHints + ";" + debugMode;
	}

	/**
	 * Uses the same field order as encodeOptions, but separated by spaces and preceded by
	 * describePrefix; commandAction sends this text to the server.
	 */
	public static String describeOptions() {
		return new StringBuilder(describePrefix).append(maxPages).append(" ").append(pageLimit)
				.append(" ").append(preloadCount).append(" ").append(retryCount).append(" ")
				.append(pageWidth).append(" ").append(pageHeight).append(" ").append(useCache)
				.append(" ").append(autoLoad).append(" ").append(AutoPlayer.autoSendFlag).append(" ")
				.append(showHints).append(" ").append(debugMode).toString();
	}

	@Override
	public void commandAction(Command c, Displayable d) {
		// All six fields are parsed before any static is assigned. If one field is not a number,
		// the NumberFormatException skips every assignment and the save, so the options stay as
		// they were.
		if (c == saveCommand) {
			try {
				int newMaxPages = Integer.parseInt(maxPagesField.getString());
				int newPageLimit = Integer.parseInt(pageLimitField.getString());
				int newPreloadCount = Integer.parseInt(preloadField.getString());
				int newRetryCount = Integer.parseInt(retryField.getString());
				int newPageWidth = Integer.parseInt(pageWidthField.getString());
				int newPageHeight = Integer.parseInt(pageHeightField.getString());
				maxPages = newMaxPages;
				pageLimit = newPageLimit;
				preloadCount = newPreloadCount;
				retryCount = newRetryCount;
				pageWidth = newPageWidth;
				pageHeight = newPageHeight;
				AutoPlayer.autoSendFlag = flagGroup.isSelected(0);
				useCache = flagGroup.isSelected(1);
				autoLoad = flagGroup.isSelected(2);
				showHints = flagGroup.isSelected(3);
				debugMode = flagGroup.isSelected(4);
				RMS.putInt(autoFlagKey, AutoPlayer.autoSendFlag ? 1 : -1);
				saveOptions();
				// The summary is sent only while Connection reports a connection; the chat
				// confirmation is sent either way.
				if (Connection.isConnected())
					NetworkClient.getInstance().sendMessage(describeOptions());
				AutoPlayer.sendChat(savedMessage);
			} catch (NumberFormatException e) {
			}
		}
		// This runs for every command, including after a parse failure, so the form always closes.
		Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
	}

	/**
	 * Uses the same semicolon layout as encodeOptions, but starts with encodePrefix; saveOptions
	 * stores it under encodedSettingsKey.
	 */
	public static String encodeSettings() {
		return new StringBuilder(encodePrefix).append(maxPages).append(";").append(pageLimit)
				.append(";").append(preloadCount).append(";").append(retryCount).append(";")
				.append(pageWidth).append(";").append(pageHeight).append(";").append(useCache)
				.append(";").append(autoLoad).append(";").append(AutoPlayer.autoSendFlag).append(";")
				.append(showHints).append(";").append(debugMode).toString();
	}

	public static void loadOptions(int maxPages, int pageLimit, int preloadCount, int retryCount,
			int width, int height, boolean useCache, boolean autoLoad, boolean autoFlag,
			boolean showHints, boolean debugMode) {
		OptionsForm.maxPages = maxPages;
		OptionsForm.pageLimit = pageLimit;
		OptionsForm.preloadCount = preloadCount;
		OptionsForm.retryCount = retryCount;
		// As in saveOptions, a width or height of zero or less is replaced by 72 or 22.
		pageWidth = width > 0 ? width : 72;
		pageHeight = height > 0 ? height : 22;
		OptionsForm.useCache = useCache;
		OptionsForm.autoLoad = autoLoad;
		AutoPlayer.autoSendFlag = autoFlag;
		OptionsForm.showHints = showHints;
		OptionsForm.debugMode = debugMode;
		// Values passed in are written to RMS at once.
		saveOptions();
	}

	/**
	 * Fills every label and key static; it must finish before the RMS reads in the static
	 * initializer.
	 */
	private static void initStrings() {
		encodePrefix = decodeString(new byte[] {});
		describePrefix = decodeString(new byte[] {});
		autoFlagKey = decodeString(new byte[] {});
		useCacheKey = decodeString(new byte[] {});
		autoLoadKey = decodeString(new byte[] {});
		showHintsKey = decodeString(new byte[] {});
		debugModeKey = decodeString(new byte[] {});
		encodedSettingsKey = decodeString(new byte[] {});
		optionsKey = decodeString(new byte[] {});
		formTitle = decodeString(new byte[] {});
		flagGroupLabel = decodeString(new byte[] {});
		choiceOne = decodeString(new byte[] {});
		choiceTwo = decodeString(new byte[] {});
		choiceThree = decodeString(new byte[] {});
		choiceFour = decodeString(new byte[] {});
		choiceFive = decodeString(new byte[] {});
		maxPagesLabel = decodeString(new byte[] {});
		pageLimitLabel = decodeString(new byte[] {});
		preloadLabel = decodeString(new byte[] {});
		retryLabel = decodeString(new byte[] {});
		pageWidthLabel = decodeString(new byte[] {});
		pageHeightLabel = decodeString(new byte[] {});
		saveLabel = decodeString(new byte[] {});
		cancelLabel = decodeString(new byte[] {});
		savedMessage = decodeString(new byte[] {});
	}

	public void show() {
		Display.getDisplay(GameMidlet.instance).setCurrent(this);
	}

	/**
	 * The last two input bytes hold a big-endian 16-bit checksum, so input must be at least two
	 * bytes long. Each other byte is XORed with i*13 and with key[(i*7+3)&15], then has key[i&15]
	 * subtracted, all modulo 256. If the checksum or the UTF-8 decoding fails, the result is "".
	 */
	private static String decodeString(byte[] encoded) {
		int len = encoded.length - 2;
		byte[] decoded = new byte[len];
		byte[] key = new byte[] {};
		for (int i = 0; i < len; i++) {
			int k = key[(i * 7 + 3) & 0x0F] & 0xFF;
			int val = encoded[i] & 0xFF;
			val ^= (i * 13) & 0xFF;
			val ^= k;
			val -= key[i & 0x0F] & 0xFF;
			decoded[i] = (byte) (val & 0xFF);
		}
		int hash = 0;
		for (int i = 0; i < len; i++) {
			// This is a rolling hash kept to 16 bits; for example, decoded bytes 65, 66 give 65,
			// then 65*31+66 = 2081.
			hash = (hash * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
		}
		int storedHash = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);

		if (hash != storedHash)
			return "";
		try {
			return new String(decoded, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
