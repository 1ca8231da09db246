package app.game;

/**
 * The UI string table (callers also name it Resources, GameText and Common). Its texts were
 * obfuscated strings and are hidden: every entry is empty; the arrays have the sizes the screens index.
 */
public final class StringConstants {
    // Language of the table; sent to the server with the client details.
    public static byte language;

    public static String NULL_STRING_42 = "";
    public static String NULL_STRING_99 = "";
    public static String aboutText = "";
    public static String acceptLabel = "";
    public static String backLabel = "";
    public static String buttonBack = "";
    public static String buttonCancel = "";
    public static String buttonNo = "";
    public static String buttonOk = "";
    public static String buttonSubmit = "";
    public static String buttonYes = "";
    public static String clearDataLabel = "";
    public static String closeLabel = "";
    public static String codePrompt = "";
    public static String confirmIdText = "";
    public static String confirmPasswordLabel = "";
    public static String confirmText = "";
    public static String confirmTitle = "";
    public static String connectingHint = "";
    public static String createLabel = "";
    public static String daysText = "";
    public static String defaultLabel = "";
    public static String defaultMessage = "";
    public static String defaultText = "";
    public static String defaultTitle = "";
    public static String detailsLabel = "";
    public static String disableOptionLabel = "";
    public static String emptyConfirmError = "";
    public static String emptyInputText = "";
    public static String emptyLabel = "";
    public static String emptyNameError = "";
    public static String emptyPasswordError = "";
    public static String enableOptionLabel = "";
    public static String eventText = "";
    public static String exitLabel = "";
    public static String exitPrompt = "";
    public static String headerText = "";
    public static String helpText = "";
    public static String hoursText = "";
    public static String infoLabel = "";
    public static String infoText = "";
    public static String inputConfirmPrompt = "";
    public static String inputPrompt = "";
    public static String invalidAmountText = "";
    public static String invalidCountText = "";
    public static String invalidIdText = "";
    public static String invalidNameError = "";
    public static String invalidNumberText = "";
    public static String loadLabel = "";
    public static String loadingHint = "";
    public static String loginLabel = "";
    public static String menuTitle = "";
    public static String minutesText = "";
    public static String monthsText = "";
    public static String nameLabel = "";
    public static String namePrompt = "";
    public static String nameShortLabel = "";
    public static String noLabel = "";
    public static String noTimeText = "";
    public static String notEnoughItems = "";
    public static String notEnoughUnitsText = "";
    public static String notNumberText = "";
    /**
     * onText and offText are appended to the option label by updateRecordStore.
     */
    public static String offText = "";
    public static String okLabel = "";
    public static String onText = "";
    public static String passwordLabel = "";
    public static String passwordMismatchError = "";
    public static String passwordShortLabel = "";
    public static String playLabel = "";
    public static String profileLabel = "";
    public static String registerLabel = "";
    public static String registeringHint = "";
    public static String rejectedFormat = "";
    public static String resetWarning = "";
    public static String retypeLabel = "";
    public static String retypeShortLabel = "";
    public static String rewardText = "";
    public static String rulesText = "";
    public static String selectLabel = "";
    public static String selectSlotLabel = "";
    public static String sendLabel = "";
    public static String sendingHint = "";
    public static String settingChangedNotice = "";
    public static String settingPrompt = "";
    public static String shortNameError = "";
    public static String submitHint = "";
    public static String submitLabel = "";
    public static String tipsText = "";
    public static String toggleOffLabel = "";
    public static String toggleOnLabel = "";
    public static String tooShortText = "";
    public static String weeksText = "";
    public static String yesLabel = "";

    // parts of the event log lines (EventFormatter)
    public static String[] phraseParts = emptyTable(7);
    public static String[] filterLabels = emptyTable(4);
    public static String[] mainLabels = emptyTable(2);
    public static String[] settingsLabels = emptyTable(2);
    public static String[] infoLabels = emptyTable(2);
    public static String[] slotLabels = emptyTable(2);
    public static String[] registerConfirmParts = emptyTable(2);
    // stat names by stat index
    public static String[] statLabels = emptyTable(4);
    // rows of the character screen
    public static String[] rowLabels = emptyTable(3);
    // one per body type
    public static String[] tabNames = emptyTable(2);
    // entries of the first menu
    public static String[] menuItems = emptyTable(2);
    /**
     * Eight entries, indexes 0 to 7.
     */
    public static String[] labels = emptyTable(8);
    // tips shown one after another on the register screen
    public static String[] tips = emptyTable(1);
    // Options of each tab of the character screen: 2 tabs of 4.
    public static String[][] optionNames = new String[][]{emptyTable(4), emptyTable(4)};

    private static String[] emptyTable(int size) {
        // Every slot holds a String, never null, so callers can concatenate or call methods on any
        // entry.
        String[] table = new String[size];
        for (int i = 0; i < size; i++) {
            table[i] = "";
        }
        return table;
    }

    // Selects the language of the table.
    public static void setMode(int mode) {
        // Values above 127 wrap: setMode(200) stores -56.
        language = (byte) mode;
    }

    // Puts value in the place of each # of template.
    public static String format(String template, String value) {
        return GameUtil.replaceAll(template, "#", value);
    }
}
