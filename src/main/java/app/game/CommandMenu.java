package app.game;

import javax.microedition.lcdui.Display;

// Command handler for menu interactions
// Maps command IDs to their implementations via a large switch
public class CommandMenu {

    private static String navItem1808;
    private static String modeDefault;
    private static String navItem1804;
    private static String msgTimeoutSet;
    private static String debugLabel;
    private static String sepOpen1;
    private static String noLastPicked;
    private static String labelSyncTime;
    private static String menuItem1113;
    private static String notice1;
    private static String msgClearScreen;
    private static String keyAutoFlag;
    private static String mode2;
    private static String titleLevelCap;
    private static String msgAdded2;
    private static String menuItem1114;
    private static String menuItem158;
    private static String menuItem1574;
    private static String labelLastPicked;
    private static String dialog151;
    private static String keyDebugLog;
    private static String dialog1574;
    private static String menuItem1813;
    private static String menuItem1112;
    private static String menuItem12006;
    private static String menuItem1812;
    private static String msgLevelSet;
    private static String mode0;
    private static String menuItem1815;
    public static SyncVector levels;
    private static String menuItem1115;
    private static String labelTimeout;
    private static String msgAdded4;
    private static String labelSaveTime;
    private static String suffixMode1;
    private static String keyDebug;
    private static String markerSelected;
    private static String keyFps;
    private static String menuItemSet;
    private static String menuItem153;
    private static String msgBonusSet;
    private static String menuItem1811;
    private static String menuItem100, menuItem1217, menuItem1272, menuItem1800, menuItem127, menuItem157;
    private static String sepOpen2;
    private static String labelKeepAlive;
    private static String dialogDelay;
    private static String menuItem1802;
    private static String keyMode;
    private static String menuItem139;
    private static String menuItem1572;
    private static String menuItem138;
    private static String labelSelectLevel;
    private static String menuItem1111;
    private static String labelLevelMenu;
    private static String menuItem1573;
    private static String labelSelected;
    private static String dialog12700;
    private static String dialog126;
    private static String modeLabel1;
    private static String msgDebugLog;
    private static String menuItem140;
    private static String keyElapsed;
    private static String cmdOk;
    private static String msgDebugOff;
    private static String dialogJb;
    private static String labelRunTime;
    private static String menuItem1805;
    private static String keyLimitMinutes;
    private static String mode1;
    private static String dialog124;
    private static String menuItem1809;
    private static String menuItem114;
    private static CommandMenu instance;
    private static String labelDebugMenu;
    private static String menuItem1371;
    private static String menuItem159;
    private static String modeLabel2;
    private static String menuItem1810;
    private static String defaultToken;
    private static String msgMinutesSuffix;
    private static String suffixLevel;
    public static int retryCount;
    private static String keySaveTime;
    private static String modeLabel0;
    private static String menuItem141;
    private static String textOn;
    private static String labelFps;
    private static String menuItem1816;
    private static String dialog152;
    private static String msgDebugOn;
    private static String textOff;
    private static String titleSession;
    private static String msgAdded1;
    private static String menuItem132;
    private static String markerNone;
    public static boolean repairMode;
    private static String menuItem1807;
    private static String menuItem1370;
    private static String labelDelay;
    private static String keyTimeout;
    public static long timeoutMillis;
    private static String menuItem154;
    private static String menuItem1814;
    private static String sepOpen3;
    private static String keySyncTime;
    private static String msgAdded3;
    private static String dialog133;
    private static String labelBonus;
    private static String menuItem7777;
    private static String noSelectedIdx;
    private static String menuItem128;
    private static String noticeMaxLevel;
    private static String menuItem118;
    private static String notice3;
    private static String suffixMode2;
    private static String keyBonus;
    private static String msgMinutesError;
    private static String msgBonusOn;
    private static String modeLabel3;
    private static String menuItem134;
    private static String menuItem1571;
    private static String menuItemClear;
    private static String msgBonusOff;
    private static String msgMinutesSet;
    private static String menuItem1801;
    private static String menuItem133;
    private static String menuItem1817;
    private static String msgAdded5;
    private static String menuItem119;
    private static String menuItem1806;
    private static String suffixMode3;
    private static String dialog122;
    private static String keyMaxLevel;
    public static boolean tradeMode;
    private static String msgInvalidValue;
    private static String notice2;
    private static String keyRefresh;

    static {
        initStrings();
        levels = new SyncVector();
        tradeMode = false;
        repairMode = false;
        retryCount = 0;
        timeoutMillis = 100L;
        if (RMS.read(keyRefresh) != null) {
            try {
                timeoutMillis = Long.parseLong(RMS.read(keyRefresh));
            } catch (Exception e) {
                timeoutMillis = 100L;
            }
        }
        if (RMS.read(keyLimitMinutes) != null) {
            try {
                SystemInfo2.threshold = Integer.parseInt(RMS.read(keyLimitMinutes));
            } catch (Exception e) {}
        }
    }

    // The bot menu: opens the menus below, which lead to the bot's forms
    public static void showMainMenu() {
        SyncVector menu = new SyncVector();
        menu.addElement(new MenuItem2(menuItem1800, 1800));
        menu.addElement(new MenuItem2(menuItem1272, 1272));
        menu.addElement(new MenuItem2(menuItem100, 100));
        menu.addElement(new MenuItem2(menuItem1217, 1217));
        menu.addElement(new MenuItem2(menuItem127, 127));
        menu.addElement(new MenuItem2(menuItem157, 157));
        GameScreen.popupPanel.setItems(menu); GameScreen.popupPanel.selectFirst();
    }

    // Steps that can be queued on the bot
    public static void showSettingsMenu() {
        SyncVector menu = new SyncVector();
        menu.addElement(new MenuItem2(menuItem1111, 1111));
        menu.addElement(new MenuItem2(menuItem1112, 1112));
        menu.addElement(new MenuItem2(menuItem1113, 1113));
        menu.addElement(new MenuItem2(menuItem1114, 1114));
        menu.addElement(new MenuItem2(menuItem1115, 1115));
        GameScreen.popupPanel.setItems(menu); GameScreen.popupPanel.selectFirst();
    }

    // General options with their current values
    public static void showInfoMenu() {
        SyncVector menu = new SyncVector();
        if (AutoPlayer.currentScreen != null) {
            menu.addElement(new MenuItem2(menuItemClear, 103));
        } else {
            menu.addElement(new MenuItem2(menuItemSet, 106));
        }
        menu.addElement(new MenuItem2(menuItem114, 114));
        menu.addElement(new MenuItem2(new StringBuilder().append(labelLevelMenu).append(AutoPlayer.getModeName()).toString(), 136));
        menu.addElement(new MenuItem2(menuItem119, 119));
        menu.addElement(new MenuItem2(menuItem118, 118));
        menu.addElement(new MenuItem2(menuItem140, 140));
        menu.addElement(new MenuItem2(menuItem141, 141));
        menu.addElement(new MenuItem2(new StringBuilder().append(labelSyncTime).append(AutoPlayer.lastPollTime).append("").toString(), 151));
        menu.addElement(new MenuItem2(new StringBuilder().append(labelSaveTime).append(AutoPlayer.lastTickTime).append("").toString(), 152));
        menu.addElement(new MenuItem2(AutoPlayer.xValue > 0
            ? new StringBuilder().append(labelSelected).append(AutoPlayer.xValue).toString()
            : noSelectedIdx, 121));
        menu.addElement(new MenuItem2(AutoPlayer.lastSlot > 0
            ? new StringBuilder().append(labelLastPicked).append(AutoPlayer.lastSlot).toString()
            : noLastPicked, 122));
        menu.addElement(new MenuItem2(new StringBuilder().append(labelDebugMenu).append(AutoPlayer.replayMode ? textOn : textOff).toString(), 123));
        menu.addElement(new MenuItem2(new StringBuilder().append(labelKeepAlive).append(AutoPlayer.levelPanelHidden ? textOn : textOff).toString(), 124));
        menu.addElement(new MenuItem2(new StringBuilder().append(labelRunTime).append(AutoPlayer.gameTime).toString(), 126));
        menu.addElement(new MenuItem2(new StringBuilder().append(labelFps).append(AutoPlayer.pollInterval).toString(), 12700));
        menu.addElement(new MenuItem2(StringConstants.labels[7], 1100068));
        GameScreen.popupPanel.setItems(menu); GameScreen.popupPanel.selectFirst();
    }

    // Level limit and timeout options
    public static void showTimerMenu() {
        SyncVector menu = new SyncVector();
        menu.addElement(new MenuItem2(menuItem1574, 1574));
        menu.addElement(new MenuItem2(new StringBuilder().append(labelTimeout).append(AutoPlayer.waitTime).toString(), 1575));
        menu.addElement(new MenuItem2(dialogJb, 149));
        GameScreen.popupPanel.setItems(menu); GameScreen.popupPanel.selectFirst();
    }

    // Decodes all menu strings and storage keys
    private static void initStrings() {
        menuItemClear = decodeString(new byte[] {});
        menuItemSet = decodeString(new byte[] {});
        menuItem114 = decodeString(new byte[] {});
        labelLevelMenu = decodeString(new byte[] {});
        menuItem119 = decodeString(new byte[] {});
        menuItem118 = decodeString(new byte[] {});
        menuItem140 = decodeString(new byte[] {});
        menuItem141 = decodeString(new byte[] {});
        labelSyncTime = decodeString(new byte[] {});
        labelSaveTime = decodeString(new byte[] {});
        labelSelected = decodeString(new byte[] {});
        noSelectedIdx = decodeString(new byte[] {});
        labelLastPicked = decodeString(new byte[] {});
        noLastPicked = decodeString(new byte[] {});
        labelDebugMenu = decodeString(new byte[] {});
        textOn = decodeString(new byte[] {});
        textOff = decodeString(new byte[] {});
        labelKeepAlive = decodeString(new byte[] {});
        labelRunTime = decodeString(new byte[] {});
        labelFps = decodeString(new byte[] {});
        menuItem128 = decodeString(new byte[] {});
        menuItem154 = decodeString(new byte[] {});
        menuItem139 = decodeString(new byte[] {});
        menuItem138 = decodeString(new byte[] {});
        menuItem1111 = decodeString(new byte[] {});
        menuItem1112 = decodeString(new byte[] {});
        menuItem1113 = decodeString(new byte[] {});
        menuItem1114 = decodeString(new byte[] {});
        menuItem1115 = decodeString(new byte[] {});
        menuItem158 = decodeString(new byte[] {});
        menuItem1805 = decodeString(new byte[] {});
        menuItem1806 = decodeString(new byte[] {});
        menuItem1807 = decodeString(new byte[] {});
        labelDelay = decodeString(new byte[] {});
        debugLabel = decodeString(new byte[] {});
        labelBonus = decodeString(new byte[] {});
        menuItem12006 = decodeString(new byte[] {});
        mode0 = decodeString(new byte[] {});
        mode1 = decodeString(new byte[] {});
        mode2 = decodeString(new byte[] {});
        modeDefault = decodeString(new byte[] {});
        menuItem1810 = decodeString(new byte[] {});
        menuItem1811 = decodeString(new byte[] {});
        menuItem100 = decodeString(new byte[] {});
        menuItem1217 = decodeString(new byte[] {});
        menuItem1272 = decodeString(new byte[] {});
        menuItem1800 = decodeString(new byte[] {});
        menuItem127 = decodeString(new byte[] {});
        menuItem157 = decodeString(new byte[] {});
        menuItem1812 = decodeString(new byte[] {});
        menuItem1813 = decodeString(new byte[] {});
        menuItem1814 = decodeString(new byte[] {});
        menuItem1815 = decodeString(new byte[] {});
        menuItem1816 = decodeString(new byte[] {});
        sepOpen1 = decodeString(new byte[] {});
        sepOpen2 = decodeString(new byte[] {});
        sepOpen3 = decodeString(new byte[] {});
        menuItem7777 = decodeString(new byte[] {});
        menuItem1370 = decodeString(new byte[] {});
        menuItem1371 = decodeString(new byte[] {});
        menuItem159 = decodeString(new byte[] {});
        menuItem153 = decodeString(new byte[] {});
        menuItem1801 = decodeString(new byte[] {});
        menuItem1802 = decodeString(new byte[] {});
        navItem1804 = decodeString(new byte[] {});
        navItem1808 = decodeString(new byte[] {});
        menuItem1817 = decodeString(new byte[] {});
        menuItem1809 = decodeString(new byte[] {});
        menuItem1571 = decodeString(new byte[] {});
        menuItem1572 = decodeString(new byte[] {});
        menuItem1573 = decodeString(new byte[] {});
        menuItem1574 = decodeString(new byte[] {});
        labelTimeout = decodeString(new byte[] {});
        menuItem132 = decodeString(new byte[] {});
        menuItem133 = decodeString(new byte[] {});
        menuItem134 = decodeString(new byte[] {});
        msgBonusSet = decodeString(new byte[] {});
        msgClearScreen = decodeString(new byte[] {});
        labelSelectLevel = decodeString(new byte[] {});
        cmdOk = decodeString(new byte[] {});
        dialog122 = decodeString(new byte[] {});
        keyDebug = decodeString(new byte[] {});
        msgDebugOff = decodeString(new byte[] {});
        msgDebugOn = decodeString(new byte[] {});
        dialog124 = decodeString(new byte[] {});
        keyBonus = decodeString(new byte[] {});
        msgBonusOff = decodeString(new byte[] {});
        msgBonusOn = decodeString(new byte[] {});
        dialog126 = decodeString(new byte[] {});
        dialog12700 = decodeString(new byte[] {});
        dialog133 = decodeString(new byte[] {});
        keyAutoFlag = decodeString(new byte[] {});
        modeLabel0 = decodeString(new byte[] {});
        modeLabel1 = decodeString(new byte[] {});
        modeLabel2 = decodeString(new byte[] {});
        modeLabel3 = decodeString(new byte[] {});
        keyMode = decodeString(new byte[] {});
        notice1 = decodeString(new byte[] {});
        notice2 = decodeString(new byte[] {});
        notice3 = decodeString(new byte[] {});
        dialogJb = decodeString(new byte[] {});
        dialogDelay = decodeString(new byte[] {});
        titleLevelCap = decodeString(new byte[] {});
        keyLimitMinutes = decodeString(new byte[] {});
        msgMinutesSet = decodeString(new byte[] {});
        msgMinutesSuffix = decodeString(new byte[] {});
        msgInvalidValue = decodeString(new byte[] {});
        msgMinutesError = decodeString(new byte[] {});
        dialog151 = decodeString(new byte[] {});
        dialog152 = decodeString(new byte[] {});
        defaultToken = decodeString(new byte[] {});
        titleSession = decodeString(new byte[] {});
        keyDebugLog = decodeString(new byte[] {});
        msgDebugLog = decodeString(new byte[] {});
        msgAdded1 = decodeString(new byte[] {});
        msgAdded2 = decodeString(new byte[] {});
        msgAdded3 = decodeString(new byte[] {});
        msgAdded4 = decodeString(new byte[] {});
        msgAdded5 = decodeString(new byte[] {});
        keyElapsed = decodeString(new byte[] {});
        keyFps = decodeString(new byte[] {});
        keyMaxLevel = decodeString(new byte[] {});
        noticeMaxLevel = decodeString(new byte[] {});
        dialog1574 = decodeString(new byte[] {});
        msgTimeoutSet = decodeString(new byte[] {});
        keyTimeout = decodeString(new byte[] {});
        msgLevelSet = decodeString(new byte[] {});
        suffixLevel = decodeString(new byte[]{-2, 98, 87, -23, -119, 117, -120, 92, -34, 0});
        keySyncTime = decodeString(new byte[] {});
        keySaveTime = decodeString(new byte[] {});
        markerSelected = decodeString(new byte[] {});
        markerNone = decodeString(new byte[] {});
        suffixMode1 = decodeString(new byte[] {});
        suffixMode2 = decodeString(new byte[] {});
        suffixMode3 = decodeString(new byte[] {});
        keyRefresh = decodeString(new byte[] {});
    }

    // Navigation to sub-screens
    public static void showNavMenu() {
        SyncVector menu = new SyncVector();
        menu.addElement(new MenuItem2(menuItem7777, 7777));
        menu.addElement(new MenuItem2(menuItem1370, 1370));
        menu.addElement(new MenuItem2(menuItem1371, 1371));
        menu.addElement(new MenuItem2(menuItem159, 159));
        menu.addElement(new MenuItem2(menuItem153, 153));
        menu.addElement(new MenuItem2(menuItem1801, 1801));
        menu.addElement(new MenuItem2(menuItem1802, 1802));
        menu.addElement(new MenuItem2(navItem1804, 1804));
        menu.addElement(new MenuItem2(navItem1808, 1808));
        menu.addElement(new MenuItem2(menuItem1817, 1817));
        menu.addElement(new MenuItem2(menuItem1809, 1809));
        GameScreen.popupPanel.setItems(menu); GameScreen.popupPanel.selectFirst();
    }

    // Picker for the stored maxLevelW value (0-2)
    public static void showDifficultyMenu() {
        SyncVector menu = new SyncVector();
        menu.addElement(new MenuItem2(menuItem1571, 1571));
        menu.addElement(new MenuItem2(menuItem1572, 1572));
        menu.addElement(new MenuItem2(menuItem1573, 1573));
        GameScreen.popupPanel.setItems(menu); GameScreen.popupPanel.selectFirst();
    }

    // Quantity choice: one, custom or all
    private static void showConfirmMenu() {
        SyncVector menu = new SyncVector();
        menu.addElement(new MenuItem2(menuItem132, 132));
        menu.addElement(new MenuItem2(menuItem133, 133));
        menu.addElement(new MenuItem2(menuItem134, 134));
        GameScreen.popupPanel.setItems(menu); GameScreen.popupPanel.selectFirst();
    }

    // Shows three choices for the given label; each selects bonus value col via command col + 1820
    public static void addLevelItems(String label, int col1, int col2, int col3) {
        SyncVector menu = new SyncVector();
        menu.addElement(new MenuItem2(new StringBuilder().append(label).append(sepOpen1).append(col1).append(")").toString(), col1 + 1820));
        menu.addElement(new MenuItem2(new StringBuilder().append(label).append(sepOpen2).append(col2).append(")").toString(), col2 + 1820));
        menu.addElement(new MenuItem2(new StringBuilder().append(label).append(sepOpen3).append(col3).append(")").toString(), col3 + 1820));
        GameScreen.popupPanel.setItems(menu); GameScreen.popupPanel.selectFirst();
    }

    // Bonus selection: clear option (when active) plus six groups
    public static void showBonusMenu() {
        SyncVector menu = new SyncVector();
        if (AutoPlayer.bonusActive) {
            menu.addElement(new MenuItem2(menuItem1810, 1810));
        }
        menu.addElement(new MenuItem2(menuItem1811, 1811));
        menu.addElement(new MenuItem2(menuItem1812, 1812));
        menu.addElement(new MenuItem2(menuItem1813, 1813));
        menu.addElement(new MenuItem2(menuItem1814, 1814));
        menu.addElement(new MenuItem2(menuItem1815, 1815));
        menu.addElement(new MenuItem2(menuItem1816, 1816));
        GameScreen.popupPanel.setItems(menu); GameScreen.popupPanel.selectFirst();
    }

    // Options / settings menu
    public static void showOptionsMenu() {
        SyncVector menu = new SyncVector();
        menu.addElement(new MenuItem2(menuItem158, 158));
        menu.addElement(new MenuItem2(menuItem1805, 1805));
        menu.addElement(new MenuItem2(menuItem1806, 1806));
        menu.addElement(new MenuItem2(menuItem1807, 1807));
        menu.addElement(new MenuItem2(new StringBuilder().append(labelDelay).append(timeoutMillis).append("").toString(), 150));
        menu.addElement(new MenuItem2(new StringBuilder().append(debugLabel).append(SettingsForm4.showHints ? textOn : textOff).toString(), 156));
        menu.addElement(new MenuItem2(new StringBuilder().append(labelBonus).append(AutoPlayer.bonusActive ? new StringBuilder().append(" [").append(AutoPlayer.bonusValue).append("]").toString() : "").toString(), 1803));
        menu.addElement(new MenuItem2(menuItem12006, 12006));
        String currentMode;
        switch (AutoPlayer.modeLevel) {
            case 0: currentMode = mode0; break;
            case 1: currentMode = mode1; break;
            case 2: currentMode = mode2; break;
            default: currentMode = modeDefault; break;
        }
        menu.addElement(new MenuItem2(currentMode, 12100));
        GameScreen.popupPanel.setItems(menu); GameScreen.popupPanel.selectFirst();
    }

    // Decodes obfuscated byte array: last 2 bytes are a checksum, rest is obfuscated.
    // For each byte i: (byte ^ (i*13&0xFF) ^ key[(i*7+3)&0xF]) - key[i&0xF]
    private static String decodeString(byte[] src) {
        int len = src.length - 2;
        byte[] key = {};
        if (src.length < 2 || key.length == 0) return "";
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            int b = (src[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[i * 7 + 3 & 0x0F] & 0xFF);
            out[i] = (byte)(b - (key[i & 0x0F] & 0xFF) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = checksum * 31 + (out[i] & 0xFF) & 0xFFFF;
        }
        if (checksum != ((src[len] & 0xFF) << 8 | src[len + 1] & 0xFF)) return "";
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Main command dispatcher; returns false for unknown command IDs.
    // Commands 1821-1904 select a bonus value.
    public boolean handleCommand(int cmd, Object obj) {
        if (cmd > 1820 && cmd <= 1904) {
            int level = cmd - 1820;
            AutoPlayer.bonusActive = true;
            AutoPlayer.bonusValue = level;
            AutoPlayer.sendMessage(msgBonusSet.concat(String.valueOf(level)));
            GameScreen.clearSelections();
            return true;
        }

        switch (cmd) {
            case 99: {
                // Teleport next to the type-5 character if far away, then switch to screen 4
                Player npc = World.findNpc(5);
                if (npc != null && (Math.abs(npc.posX - Player.getInstance().posX) > 22 || Math.abs(npc.posY - Player.getInstance().posY) > 22)) {
                    Player.teleportTo(npc.posX, npc.posY);
                }
                World.getGameScreen().showPanel(4);
                return true;
            }

            case 100:
                showInfoMenu();
                return true;

            case 103:
                // Announce and clear the current bot screen
                AutoPlayer.sendMessage(msgClearScreen);
                AutoPlayer.currentScreen = null;
                return true;

            case 106: {
                // Open level selection menu with all available levels
                SyncVector menu = new SyncVector();
                menu.addElement(new MenuItem2(labelSelectLevel, 107, (Object)null));
                for (int i = 0; i < levels.size(); i++) {
                    LevelData2 level = (LevelData2)levels.elementAt(i);
                    menu.addElement(new MenuItem2(level.name, 108, level));
                }
                GameScreen.popupPanel.setItems(menu); GameScreen.popupPanel.selectFirst();
                return true;
            }

            case 107:
                // Move to level ID -1
                AutoPlayer.sendLevelCommand(-1, GameState.currentState);
                AutoPlayer.sendMessage(labelSelectLevel);
                return true;

            case 108:
                // Navigate to a specific level (LevelData2 passed as obj)
                AutoPlayer.sendLevelCommand(((LevelData2)obj).mapId, GameState.currentState);
                return true;

            case 109: {
                // Teleport to the type-3 unit by name
                Task boss = Player.findItem(3);
                if (boss != null) {
                    AutoPlayer.travelTo(boss.type.label);
                }
                return true;
            }

            case 110: {
                // Chat the type-3 unit's name
                Task boss = Player.findItem(3);
                if (boss != null) {
                    AutoPlayer.sendMessage(boss.type.label);
                }
                return true;
            }

            case 1100068:
            case 111: {
                // Start a background task for the type-3 unit
                Task boss = Player.findItem(3);
                new Thread(new PreloadTask(boss)).start();
                return true;
            }

            case 114: {
                // Show one entry per distinct sprite frame to teleport to
                SyncVector menu = new SyncVector();
                SyncVector seen = new SyncVector();
                for (int i = 0; i < World.units.size(); i++) {
                    UnitSprite sprite = (UnitSprite)World.units.elementAt(i);
                    if (!seen.contains(sprite.template)) {
                        seen.addElement(sprite.template);
                        menu.addElement(new MenuItem2(sprite.template.displayName, 115, sprite));
                    }
                }
                GameScreen.popupPanel.setItems(menu); GameScreen.popupPanel.selectFirst();
                return true;
            }

            case 115: {
                // Teleport to selected sprite and send short code
                UnitSprite sprite = (UnitSprite)obj;
                if (sprite != null) {
                    if (Math.abs(sprite.posX - Player.getInstance().posX) > 22 || Math.abs(sprite.posY - Player.getInstance().posY) > 22) {
                        Player.teleportTo(sprite.posX, sprite.posY);
                    }
                    ServerRequests.getInstance().selectTarget(sprite.template.type);
                }
                return true;
            }

            case 118:
                // Enter trade mode: set default button and switch to viewport mode
                ((BaseScreen)World.getGameScreen()).rightButton = World.getGameScreen().defaultButton;
                World.transitionStep = 0;
                tradeMode = true;
                World.setPanelSize(175, 200);
                return true;

            case 119:
                // Enter repair mode: set default button and switch to viewport mode
                ((BaseScreen)World.getGameScreen()).rightButton = World.getGameScreen().defaultButton;
                World.transitionStep = 0;
                repairMode = true;
                World.setPanelSize(175, 200);
                return true;

            case 120: {
                // Teleport to NPC type 13 and send signal
                Player npc = World.findNpc(13);
                if (npc != null && (Math.abs(npc.posX - Player.getInstance().posX) > 22 || Math.abs(npc.posY - Player.getInstance().posY) > 22)) {
                    Player.teleportTo(npc.posX, npc.posY);
                }
                ServerRequests.getInstance().sendRequestJj();
                return true;
            }

            case 121:
                GameScreen.textDialog.show(noSelectedIdx, new MenuItem2(cmdOk, 1211), 1);
                GameScreen.textDialog.option.setText(String.valueOf(AutoPlayer.xValue));
                return true;

            case 122:
                GameScreen.textDialog.show(dialog122, new MenuItem2(cmdOk, 1221), 1);
                GameScreen.textDialog.option.setText(String.valueOf(AutoPlayer.lastSlot));
                return true;

            case 123:
                // Toggle debug mode
                if (AutoPlayer.replayMode) {
                    RMS.write(keyDebug, -1);
                    AutoPlayer.sendMessage(msgDebugOff);
                } else {
                    RMS.write(keyDebug, 1);
                    AutoPlayer.sendMessage(msgDebugOn);
                }
                AutoPlayer.replayMode = !AutoPlayer.replayMode;
                return true;

            case 124:
                // Toggle keepalive with level number prompt
                if (AutoPlayer.levelPanelHidden = !AutoPlayer.levelPanelHidden) {
                    GameScreen.textDialog.show(dialog124, new MenuItem2(cmdOk, 1241), 0);
                    GameScreen.textDialog.option.setText(AutoPlayer.levelsToString());
                }
                return true;

            case 125:
                // Toggle bonus
                if (AutoPlayer.lowHp) {
                    RMS.write(keyBonus, -1);
                    AutoPlayer.sendMessage(msgBonusOff);
                } else {
                    RMS.write(keyBonus, 1);
                    AutoPlayer.sendMessage(msgBonusOn);
                }
                AutoPlayer.lowHp = !AutoPlayer.lowHp;
                return true;

            case 126:
                GameScreen.textDialog.show(dialog126, new MenuItem2(cmdOk, 1261), 1);
                GameScreen.textDialog.option.setText(String.valueOf(AutoPlayer.gameTime));
                return true;

            case 127:
                showExtrasMenu();
                return true;

            case 128:
                Display.getDisplay(GameMidlet.instance).setCurrent(new HitStats());
                return true;

            case 131:
                // If quantity > 1 ask how many, else send a single one immediately
                Task attackUnit = Player.getInstance().units[World.selectedSlot];
                if (attackUnit.qty > 1) {
                    showConfirmMenu();
                } else {
                    ServerRequests.getInstance().useItem(World.selectedSlot, 1);
                }
                return true;

            case 132:
                // Send with quantity 1
                ServerRequests.getInstance().useItem(World.selectedSlot, 1);
                return true;

            case 133:
                // Prompt for a custom quantity
                GameScreen.textDialog.show(dialog133, new MenuItem2(cmdOk, 1331), 1);
                GameScreen.textDialog.option.setText("");
                return true;

            case 134:
                // Send with full quantity
                ServerRequests.getInstance().useItem(World.selectedSlot,
                    Player.getInstance().units[World.selectedSlot].qty);
                return true;

            case 135:
                // Toggle and store autoFlagB
                if (AutoPlayer.autoFight) {
                    RMS.write(keyAutoFlag, -1);
                } else {
                    RMS.write(keyAutoFlag, 1);
                }
                AutoPlayer.autoFight = !AutoPlayer.autoFight;
                return true;

            case 136: {
                // Show phase picker (0-3)
                SyncVector menu = new SyncVector();
                menu.addElement(new MenuItem2((AutoPlayer.botState == 0 ? "@ " : "  ") + modeLabel0, 1360));
                menu.addElement(new MenuItem2((AutoPlayer.botState == 1 ? "@ " : "  ") + modeLabel1, 1361));
                menu.addElement(new MenuItem2((AutoPlayer.botState == 2 ? "@ " : "  ") + modeLabel2, 1362));
                menu.addElement(new MenuItem2((AutoPlayer.botState == 3 ? "@ " : "  ") + modeLabel3, 1363));
                GameScreen.popupPanel.setItems(menu); GameScreen.popupPanel.selectFirst();
                return true;
            }

            case 137: {
                // Teleport to selected other player
                Player other = (Player)World.players.elementAt(World.selectedPlayerIndex);
                Player.teleportTo(other.posX, other.posY);
                Player.getInstance().target = other;
                return true;
            }

            case 138:
                NoteListScreen.getInstance().showListScreen();
                return true;

            case 139:
                NameListScreen.getInstance().showMenu();
                return true;

            case 140:
                BlacklistScreen.getInstance().showList();
                return true;

            case 141:
                BlacklistEditor.getInstance().showList();
                return true;

            case 143:
                AutoPlayer.addMonitored(Player.getInstance().units[World.selectedSlot]);
                return true;

            case 144:
                AutoPlayer.removeFromDrops(Player.getInstance().units[World.selectedSlot]);
                return true;

            case 145:
                AutoPlayer.addName(Player.getInstance().units[World.selectedSlot].type.label);
                return true;

            case 146:
                AutoPlayer.blockName(Player.getInstance().units[World.selectedSlot].type.label);
                return true;

            case 147:
                AutoPlayer.ignoreName(Player.getInstance().units[World.selectedSlot].type.label);
                return true;

            case 148:
                AutoPlayer.isValidName(Player.getInstance().units[World.selectedSlot].type.label);
                return true;

            case 149:
                // Prompt for delay value
                GameScreen.textDialog.show(dialogJb, new MenuItem2(cmdOk, 1491), 1);
                GameScreen.textDialog.option.setText(String.valueOf(retryCount));
                return true;

            case 150:
                // Refresh interval picker
                GameScreen.textDialog.show(dialogDelay, new MenuItem2(cmdOk, 15011), 1);
                GameScreen.textDialog.option.setText(String.valueOf(timeoutMillis));
                return true;

            case 151:
                GameScreen.textDialog.show(dialog151, new MenuItem2(cmdOk, 15111), 1);
                GameScreen.textDialog.option.setText(String.valueOf(AutoPlayer.lastPollTime));
                return true;

            case 152:
                GameScreen.textDialog.show(dialog152, new MenuItem2(cmdOk, 15211), 1);
                GameScreen.textDialog.option.setText(String.valueOf(AutoPlayer.lastTickTime));
                return true;

            case 153:
                new SettingsForm4().show();
                return true;

            case 154:
                Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsForm5());
                return true;

            case 155: {
                // Show session token alert
                String token = Bootstrap.statusText != null ? Bootstrap.statusText : defaultToken;
                World.getGameScreen().showAlert(titleSession, token, false);
                return true;
            }

            case 156:
                SettingsForm4.showHints = StateManager.updateRecordStore(SettingsForm4.showHints, keyDebugLog, msgDebugLog);
                return true;

            case 157:
                showDifficultyMenu();
                return true;

            case 158:
                showTimerMenu();
                return true;

            case 159:
                Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsScreen());
                return true;

            case 1111:
                // Add screens to the bot screen stack
                AutoPlayer.pushScreen(new TutorialStep());
                AutoPlayer.sendMessage(msgAdded1);
                return true;

            case 1112:
                AutoPlayer.pushScreen(new StepHandler());
                AutoPlayer.sendMessage(msgAdded2);
                return true;

            case 1113:
                AutoPlayer.itemCheckTask.reload();
                AutoPlayer.pushScreen(AutoPlayer.itemCheckTask);
                AutoPlayer.sendMessage(msgAdded3);
                return true;

            case 1114:
                AutoPlayer.levelAdvanceTask.run();
                AutoPlayer.pushScreen(AutoPlayer.levelAdvanceTask);
                AutoPlayer.sendMessage(msgAdded4);
                return true;

            case 1115:
                AutoPlayer.scoreWatchTask.run();
                AutoPlayer.pushScreen(AutoPlayer.scoreWatchTask);
                AutoPlayer.sendMessage(msgAdded5);
                return true;

            case 1181:
                AutoPlayer.unblockId2(AutoPlayer.blockedIds2[World.selectedSlot]);
                return true;

            case 1182:
                AutoPlayer.compactSlots();
                return true;

            case 1183:
                AutoPlayer.ignoreName(Player.getInstance().units[World.selectedSlot].type.label);
                return true;

            case 1191:
                AutoPlayer.unblockId(AutoPlayer.blockedIds[World.selectedSlot]);
                return true;

            case 1192:
                AutoPlayer.compactBlocked();
                return true;

            case 1193:
                AutoPlayer.addName(Player.getInstance().units[World.selectedSlot].type.label);
                return true;

            case 1211:
                // Save selected index from input
                try {
                    AutoPlayer.xValue = Integer.parseInt(GameScreen.textDialog.option.getText());
                } catch (Exception e) {}
                GameScreen.clearSelections();
                return true;

            case 1217:
                showSettingsMenu();
                return true;

            case 1221:
                // Save last picked index from input
                try {
                    AutoPlayer.lastSlot = Integer.parseInt(GameScreen.textDialog.option.getText());
                } catch (Exception e) {}
                GameScreen.clearSelections();
                return true;

            case 1241:
                // Save level list from input
                AutoPlayer.parseIntList(GameScreen.textDialog.option.getText());
                GameScreen.clearSelections();
                return true;

            case 1261:
                // Save elapsed run time from input
                try {
                    AutoPlayer.gameTime = Integer.parseInt(GameScreen.textDialog.option.getText());
                } catch (Exception e) {}
                RMS.write(keyElapsed, String.valueOf(AutoPlayer.gameTime));
                GameScreen.clearSelections();
                return true;

            case 1272:
                showOptionsMenu();
                return true;

            case 1331: {
                // Send custom quantity from input
                int qty = 0;
                try {
                    qty = Integer.parseInt(GameScreen.textDialog.option.getText());
                } catch (Exception e) {}
                ServerRequests.getInstance().useItem(World.selectedSlot, qty);
                GameScreen.clearSelections();
                return true;
            }

            case 1360:
                AutoPlayer.botState = 0;
                RMS.write(keyMode, 0);
                GameScreen.showAlert(modeLabel0);
                return true;

            case 1361:
                AutoPlayer.botState = 1;
                RMS.write(keyMode, 1);
                GameScreen.showAlert(notice1);
                return true;

            case 1362:
                AutoPlayer.botState = 2;
                RMS.write(keyMode, 2);
                GameScreen.showAlert(notice2);
                return true;

            case 1363:
                AutoPlayer.botState = 3;
                RMS.write(keyMode, 3);
                GameScreen.showAlert(notice3);
                return true;

            case 1370:
                Display.getDisplay(GameMidlet.instance).setCurrent(SettingsForm2.getInstance());
                return true;

            case 1371:
                Display.getDisplay(GameMidlet.instance).setCurrent(SettingsForm3.getInstance());
                return true;

            case 1491:
                // Save delay value from input
                try {
                    retryCount = Integer.parseInt(GameScreen.textDialog.option.getText());
                } catch (Exception e) {}
                GameScreen.clearSelections();
                new Thread(new PeriodicSender(Player.findItem(3))).start();
                return true;

            case 1571:
                AutoPlayer.sessionCount = 0;
                RMS.write(keyMaxLevel, String.valueOf(AutoPlayer.sessionCount));
                GameScreen.showAlert(noticeMaxLevel);
                return true;

            case 1572:
                AutoPlayer.sessionCount = 1;
                RMS.write(keyMaxLevel, String.valueOf(AutoPlayer.sessionCount));
                GameScreen.showAlert(noticeMaxLevel);
                return true;

            case 1573:
                AutoPlayer.sessionCount = 2;
                RMS.write(keyMaxLevel, String.valueOf(AutoPlayer.sessionCount));
                GameScreen.showAlert(noticeMaxLevel);
                return true;

            case 1574:
                GameScreen.textDialog.show(dialog1574, new MenuItem2("", 1577), 1);
                GameScreen.textDialog.option.setText(AutoPlayer.repeatLimit > 0 ? String.valueOf(AutoPlayer.repeatLimit) : "");
                return true;

            case 1575:
                GameScreen.textDialog.show(labelTimeout, new MenuItem2("", 1576), 1);
                GameScreen.textDialog.option.setText(String.valueOf(AutoPlayer.waitTime));
                return true;

            case 1576:
                try {
                    AutoPlayer.waitTime = Integer.parseInt(GameScreen.textDialog.option.getText());
                } catch (Exception e) {
                    GameScreen.clearSelections();
                    return true;
                }
                AutoPlayer.sendMessage(new StringBuilder().append(msgTimeoutSet).append(AutoPlayer.waitTime).toString());
                RMS.write(keyTimeout, String.valueOf(AutoPlayer.waitTime));
                GameScreen.clearSelections();
                return true;

            case 1577:
                // Set the repeat limit and start the timed action thread
                try {
                    AutoPlayer.repeatLimit = Integer.parseInt(GameScreen.textDialog.option.getText());
                } catch (Exception e) {
                    GameScreen.clearSelections();
                    return true;
                }
                World.getInstance().doAction(38);
                new Thread(new DelayedRepeater(AutoPlayer.repeatLimit)).start();
                AutoPlayer.sendMessage(new StringBuilder().append(msgLevelSet).append(AutoPlayer.repeatLimit).append(suffixLevel).toString());
                GameScreen.clearSelections();
                return true;

            case 12006:
            case 1600:
                GameScreen.textDialog.show(titleLevelCap, new MenuItem2(cmdOk, 16001), 1);
                GameScreen.textDialog.option.setText(String.valueOf(SystemInfo2.threshold));
                return true;

            case 1800:
                showNavMenu();
                return true;

            case 1801:
                Display.getDisplay(GameMidlet.instance).setCurrent(SettingsForm6.getInstance());
                return true;

            case 1802:
                Display.getDisplay(GameMidlet.instance).setCurrent(new NumbersForm());
                return true;

            case 1803:
                showBonusMenu();
                return true;

            case 1804:
                Display.getDisplay(GameMidlet.instance).setCurrent(LimitsForm2.getInstance());
                return true;

            case 1805:
                Display.getDisplay(GameMidlet.instance).setCurrent(new RangeForm());
                return true;

            case 1806:
                Display.getDisplay(GameMidlet.instance).setCurrent(new ExtraSettingsForm());
                return true;

            case 1807:
                Display.getDisplay(GameMidlet.instance).setCurrent(LimitForm.getInstance());
                return true;

            case 1808:
                ProfileList.getInstance().reload();
                return true;

            case 1809:
                Display.getDisplay(GameMidlet.instance).setCurrent(new ConnectionForm());
                return true;

            case 1810:
                // Clear bonus
                AutoPlayer.bonusActive = false;
                AutoPlayer.bonusValue = 0;
                AutoPlayer.sendMessage(menuItem1810);
                GameScreen.clearSelections();
                return true;

            case 1811:
                addLevelItems(menuItem1811, 62, 78, 83);
                return true;

            case 1812:
                addLevelItems(menuItem1812, 61, 73, 79);
                return true;

            case 1813:
                addLevelItems(menuItem1813, 66, 77, 84);
                return true;

            case 1814:
                addLevelItems(menuItem1814, 65, 74, 80);
                return true;

            case 1815:
                addLevelItems(menuItem1815, 63, 75, 81);
                return true;

            case 1816:
                addLevelItems(menuItem1816, 64, 76, 82);
                return true;

            case 1817:
                OptionsForm.show();
                return true;

            case 7777:
                Display.getDisplay(GameMidlet.instance).setCurrent(new OptionsScreen());
                return true;

            case 12100: {
                // Show mode picker (0-3)
                SyncVector menu = new SyncVector();
                menu.addElement(new MenuItem2(
                    new StringBuilder().append(AutoPlayer.modeLevel == 0 ? markerSelected : markerNone).append(textOff).toString(), 12101));
                menu.addElement(new MenuItem2(
                    new StringBuilder().append(AutoPlayer.modeLevel == 1 ? markerSelected : markerNone).append(suffixMode1).toString(), 12102));
                menu.addElement(new MenuItem2(
                    new StringBuilder().append(AutoPlayer.modeLevel == 2 ? markerSelected : markerNone).append(suffixMode2).toString(), 12103));
                menu.addElement(new MenuItem2(
                    new StringBuilder().append(AutoPlayer.modeLevel == 3 ? markerSelected : markerNone).append(suffixMode3).toString(), 12104));
                GameScreen.popupPanel.setItems(menu); GameScreen.popupPanel.selectFirst();
                return true;
            }

            case 12101:
                AutoPlayer.setMode(0);
                return true;

            case 12102:
                AutoPlayer.setMode(1);
                return true;

            case 12103:
                AutoPlayer.setMode(2);
                return true;

            case 12104:
                AutoPlayer.setMode(3);
                return true;

            case 12700:
                GameScreen.textDialog.show(dialog12700, new MenuItem2(cmdOk, 12701), 1);
                GameScreen.textDialog.option.setText(String.valueOf(AutoPlayer.pollInterval));
                return true;

            case 12701:
                try {
                    AutoPlayer.pollInterval = Integer.parseInt(GameScreen.textDialog.option.getText());
                } catch (Exception e) {}
                RMS.write(keyFps, String.valueOf(AutoPlayer.pollInterval));
                GameScreen.clearSelections();
                return true;

            case 15011:
                try {
                    timeoutMillis = Long.parseLong(GameScreen.textDialog.option.getText());
                } catch (Exception e) {}
                GameScreen.clearSelections();
                return true;

            case 15111:
                try {
                    AutoPlayer.lastPollTime = Long.parseLong(GameScreen.textDialog.option.getText());
                } catch (Exception e) {}
                RMS.write(keySyncTime, String.valueOf(AutoPlayer.lastPollTime));
                GameScreen.clearSelections();
                return true;

            case 15140:
                Player.moveDelay = 1;
                return true;

            case 15141:
                Player.moveDelay = 10;
                return true;

            case 15142:
                Player.moveDelay = 20;
                return true;

            case 15143:
                Player.moveDelay = 30;
                return true;

            case 15144:
                Player.moveDelay = 40;
                return true;

            case 15145:
                Player.moveDelay = 50;
                return true;

            case 15146:
                Player.moveDelay = 60;
                return true;

            case 15150:
                Player.attackDelay = 1;
                return true;

            case 15151:
                Player.attackDelay = 10;
                return true;

            case 15152:
                Player.attackDelay = 30;
                return true;

            case 15153:
                Player.attackDelay = 50;
                return true;

            case 15154:
                Player.attackDelay = 70;
                return true;

            case 15161:
                Player.retries = 1;
                return true;

            case 15162:
                Player.retries = 2;
                return true;

            case 15163:
                Player.retries = 3;
                return true;

            case 15164:
                Player.retries = 4;
                return true;

            case 15165:
                Player.retries = 5;
                return true;

            case 15166:
                Player.retries = 6;
                return true;

            case 15167:
                Player.retries = 7;
                return true;

            case 15174:
                Player.skillLevel = 5;
                return true;

            case 15175:
                Player.skillLevel = 6;
                return true;

            case 15176:
                Player.skillLevel = 7;
                return true;

            case 15177:
                Player.skillLevel = 8;
                return true;

            case 15178:
                Player.skillLevel = 9;
                return true;

            case 15179:
                Player.skillLevel = 10;
                return true;

            case 15211:
                try {
                    AutoPlayer.lastTickTime = Long.parseLong(GameScreen.textDialog.option.getText());
                } catch (Exception e) {}
                RMS.write(keySaveTime, String.valueOf(AutoPlayer.lastTickTime));
                GameScreen.clearSelections();
                return true;

            case 16001:
                try {
                    int minutes = Integer.parseInt(GameScreen.textDialog.option.getText().trim());
                    if (minutes > 0) {
                        SystemInfo2.threshold = minutes;
                        RMS.write(keyLimitMinutes, String.valueOf(minutes));
                        AutoPlayer.sendMessage(new StringBuilder().append(msgMinutesSet).append(minutes).append(msgMinutesSuffix).toString());
                    } else {
                        AutoPlayer.sendMessage(msgInvalidValue);
                    }
                } catch (Exception e) {
                    AutoPlayer.sendMessage(msgMinutesError);
                }
                GameScreen.clearSelections();
                return true;

            case 110020:
                // Run the task in a background thread
                new Thread() {
                    @Override
                    public void run() {
                        AutoPlayer2.returnToTown();
                        AutoPlayer2.updateLoot(false);
                    }
                }.start();
                return true;

            default:
                return false;
        }
    }

    // Extras sub-menu
    private static void showExtrasMenu() {
        SyncVector menu = new SyncVector();
        menu.addElement(new MenuItem2(menuItem128, 128));
        menu.addElement(new MenuItem2(menuItem154, 154));
        menu.addElement(new MenuItem2(menuItem139, 139));
        menu.addElement(new MenuItem2(menuItem138, 138));
        GameScreen.popupPanel.setItems(menu); GameScreen.popupPanel.selectFirst();
    }

    public static CommandMenu getInstance() {
        if (instance == null) {
            instance = new CommandMenu();
        }
        return instance;
    }
}
