package unnamed;

import javax.microedition.lcdui.Display;

public class CommandHandler {

    private static String screenClearLabel, chooseScreenLabel, townLabel, modePrefix, repairLabel, upgradeLabel;
    private static String listEditorLabel, listEditorAltLabel, pingPrefix, deadlinePrefix, fixedXPrefix, fixedXLabel;
    private static String lastIndexPrefix, noIndexText, savedTogglePrefix, onText, offText, idListPrefix;
    private static String delayPrefix, levelPrefix, displayLabel, settingsLabel, nameListLabel, noteListLabel;
    private static String weaponItemA, weaponItemB, weaponItemC, weaponItemD, weaponItemE;
    private static String timingLabel, rangeLabel, extraLabel, formLabel, maxDelayPrefix, connectedPrefix;
    private static String bubblePrefix, speedLabel, levelText0, levelText1, levelText2, levelTextDefault;
    private static String bubbleResetLabel, bubbleLabel1, bubbleLabel2, bubbleLabel3, bubbleLabel4, bubbleLabel5, bubbleLabel6;
    private static String labelOpen1, labelOpen2, labelOpen3;
    private static String cfgLabel7777, cfgLabel1370, cfgLabel1371, cfgLabel159, cfgLabel153, cfgLabel1801, cfgLabel1802;
    private static String limitLabel, sourceLabel, cfgLabel1817, cfgLabel1809;
    private static String diffEasyLabel, diffNormalLabel, diffHardLabel, repeatMenuLabel, maxTimeLabel;
    private static String typeLabelA, typeLabelB, typeLabelC, pageTextPrefix, clearScreenMsg, chooseItemLabel, okText;
    private static String lastIndexLabel, savedToggleKey, savedToggleOffMsg, savedToggleOnMsg, idListLabel;
    private static String autoHuntKey, autoHuntOffMsg, autoHuntOnMsg, delayLabel, levelPromptLabel, typePromptLabel, autoBuyKey;
    private static String phaseLabel0, phaseLabel1, phaseLabel2, phaseLabel3, phaseKey, phaseMsg1, phaseMsg2, phaseMsg3;
    private static String amountLimitLabel, maxDelayLabel, checkMinutesLabel, checkMinutesKey;
    private static String checkMinutesSetPrefix, checkMinutesSetSuffix, checkMinutesInvalid, checkMinutesError;
    private static String pingLabel, deadlineLabel, defaultErrorText, titleLabel, sessionStore, sessionFlag;
    private static String weaponMsgA, weaponMsgB, weaponMsgC, weaponMsgD, weaponMsgE;
    private static String delayKey, levelKey, countKey, countMsg, repeatPromptLabel, maxTimeSetPrefix, maxTimeKey;
    private static String repeatStatusPrefix, repeatStatusSuffix, pingKey, deadlineKey, selectedMark, unselectedMark;
    private static String levelLabel1, levelLabel2, levelLabel3, maxDelayKey;

    public static long maxDelay;
    public static int amountLimit;

    public static boolean pendingUpgrade;
    public static boolean pendingRepair;

    private static CommandHandler instance;

    public static SyncVector entryList;

    static {
        initStrings();

        entryList = new SyncVector();
        pendingUpgrade = false;
        pendingRepair = false;
        amountLimit = 0;

        maxDelay = 100L;
        if (RMS.readRecord(maxDelayKey) != null) {
            try {
                maxDelay = Long.parseLong(RMS.readRecord(maxDelayKey));
            } catch (Exception ex) {
                maxDelay = 100L;
            }
        }
        if (RMS.readRecord(checkMinutesKey) != null) {
            try {
                SysMonitor.checkMinutes = Integer.parseInt(RMS.readRecord(checkMinutesKey));
            } catch (Exception ex) {
            }
        }
    }

    private static void initStrings() {
        screenClearLabel = decodeString(new byte[]{});
        chooseScreenLabel = decodeString(new byte[]{});
        townLabel = decodeString(new byte[]{});
        modePrefix = decodeString(new byte[]{});
        repairLabel = decodeString(new byte[]{});
        upgradeLabel = decodeString(new byte[]{});
        listEditorLabel = decodeString(new byte[]{});
        listEditorAltLabel = decodeString(new byte[]{});
        pingPrefix = decodeString(new byte[]{});
        deadlinePrefix = decodeString(new byte[]{});
        fixedXPrefix = decodeString(new byte[]{});
        fixedXLabel = decodeString(new byte[]{});
        lastIndexPrefix = decodeString(new byte[]{});
        noIndexText = decodeString(new byte[]{});
        savedTogglePrefix = decodeString(new byte[]{});
        onText = decodeString(new byte[]{});
        offText = decodeString(new byte[]{});
        idListPrefix = decodeString(new byte[]{});
        delayPrefix = decodeString(new byte[]{});
        levelPrefix = decodeString(new byte[]{});
        displayLabel = decodeString(new byte[]{});
        settingsLabel = decodeString(new byte[]{});
        nameListLabel = decodeString(new byte[]{});
        noteListLabel = decodeString(new byte[]{});
        weaponItemA = decodeString(new byte[]{});
        weaponItemB = decodeString(new byte[]{});
        weaponItemC = decodeString(new byte[]{});
        weaponItemD = decodeString(new byte[]{});
        weaponItemE = decodeString(new byte[]{});
        timingLabel = decodeString(new byte[]{});
        rangeLabel = decodeString(new byte[]{});
        extraLabel = decodeString(new byte[]{});
        formLabel = decodeString(new byte[]{});
        maxDelayPrefix = decodeString(new byte[]{});
        connectedPrefix = decodeString(new byte[]{});
        bubblePrefix = decodeString(new byte[]{});
        speedLabel = decodeString(new byte[]{});
        levelText0 = decodeString(new byte[]{});
        levelText1 = decodeString(new byte[]{});
        levelText2 = decodeString(new byte[]{});
        levelTextDefault = decodeString(new byte[]{});
        bubbleResetLabel = decodeString(new byte[]{});
        bubbleLabel1 = decodeString(new byte[]{});
        bubbleLabel2 = decodeString(new byte[]{});
        bubbleLabel3 = decodeString(new byte[]{});
        bubbleLabel4 = decodeString(new byte[]{});
        bubbleLabel5 = decodeString(new byte[]{});
        bubbleLabel6 = decodeString(new byte[]{});
        labelOpen1 = decodeString(new byte[]{});
        labelOpen2 = decodeString(new byte[]{});
        labelOpen3 = decodeString(new byte[]{});
        cfgLabel7777 = decodeString(new byte[]{});
        cfgLabel1370 = decodeString(new byte[]{});
        cfgLabel1371 = decodeString(new byte[]{});
        cfgLabel159 = decodeString(new byte[]{});
        cfgLabel153 = decodeString(new byte[]{});
        cfgLabel1801 = decodeString(new byte[]{});
        cfgLabel1802 = decodeString(new byte[]{});
        limitLabel = decodeString(new byte[]{});
        sourceLabel = decodeString(new byte[]{});
        cfgLabel1817 = decodeString(new byte[]{});
        cfgLabel1809 = decodeString(new byte[]{});
        diffEasyLabel = decodeString(new byte[]{});
        diffNormalLabel = decodeString(new byte[]{});
        diffHardLabel = decodeString(new byte[]{});
        repeatMenuLabel = decodeString(new byte[]{});
        maxTimeLabel = decodeString(new byte[]{});
        typeLabelA = decodeString(new byte[]{});
        typeLabelB = decodeString(new byte[]{});
        typeLabelC = decodeString(new byte[]{});
        pageTextPrefix = decodeString(new byte[]{});
        clearScreenMsg = decodeString(new byte[]{});
        chooseItemLabel = decodeString(new byte[]{});
        okText = decodeString(new byte[]{});
        lastIndexLabel = decodeString(new byte[]{});
        savedToggleKey = decodeString(new byte[]{});
        savedToggleOffMsg = decodeString(new byte[]{});
        savedToggleOnMsg = decodeString(new byte[]{});
        idListLabel = decodeString(new byte[]{});
        autoHuntKey = decodeString(new byte[]{});
        autoHuntOffMsg = decodeString(new byte[]{});
        autoHuntOnMsg = decodeString(new byte[]{});
        delayLabel = decodeString(new byte[]{});
        levelPromptLabel = decodeString(new byte[]{});
        typePromptLabel = decodeString(new byte[]{});
        autoBuyKey = decodeString(new byte[]{});
        phaseLabel0 = decodeString(new byte[]{});
        phaseLabel1 = decodeString(new byte[]{});
        phaseLabel2 = decodeString(new byte[]{});
        phaseLabel3 = decodeString(new byte[]{});
        phaseKey = decodeString(new byte[]{});
        phaseMsg1 = decodeString(new byte[]{});
        phaseMsg2 = decodeString(new byte[]{});
        phaseMsg3 = decodeString(new byte[]{});
        amountLimitLabel = decodeString(new byte[]{});
        maxDelayLabel = decodeString(new byte[]{});
        checkMinutesLabel = decodeString(new byte[]{});
        checkMinutesKey = decodeString(new byte[]{});
        checkMinutesSetPrefix = decodeString(new byte[]{});
        checkMinutesSetSuffix = decodeString(new byte[]{});
        checkMinutesInvalid = decodeString(new byte[]{});
        checkMinutesError = decodeString(new byte[]{});
        pingLabel = decodeString(new byte[]{});
        deadlineLabel = decodeString(new byte[]{});
        defaultErrorText = decodeString(new byte[]{});
        titleLabel = decodeString(new byte[]{});
        sessionStore = decodeString(new byte[]{});
        sessionFlag = decodeString(new byte[]{});
        weaponMsgA = decodeString(new byte[]{});
        weaponMsgB = decodeString(new byte[]{});
        weaponMsgC = decodeString(new byte[]{});
        weaponMsgD = decodeString(new byte[]{});
        weaponMsgE = decodeString(new byte[]{});
        delayKey = decodeString(new byte[]{});
        levelKey = decodeString(new byte[]{});
        countKey = decodeString(new byte[]{});
        countMsg = decodeString(new byte[]{});
        repeatPromptLabel = decodeString(new byte[]{});
        maxTimeSetPrefix = decodeString(new byte[]{});
        maxTimeKey = decodeString(new byte[]{});
        repeatStatusPrefix = decodeString(new byte[]{});
        repeatStatusSuffix = decodeString(new byte[]{-2, 98, 87, -23, -119, 117, -120, 92, -34, 0});
        pingKey = decodeString(new byte[]{});
        deadlineKey = decodeString(new byte[]{});
        selectedMark = decodeString(new byte[]{});
        unselectedMark = decodeString(new byte[]{});
        levelLabel1 = decodeString(new byte[]{});
        levelLabel2 = decodeString(new byte[]{});
        levelLabel3 = decodeString(new byte[]{});
        maxDelayKey = decodeString(new byte[]{});
    }

    public static void showWeaponMenu() {
        SyncVector menu = new SyncVector();
        menu.addElement(new MenuItem(weaponItemA, 1111));
        menu.addElement(new MenuItem(weaponItemB, 1112));
        menu.addElement(new MenuItem(weaponItemC, 1113));
        menu.addElement(new MenuItem(weaponItemD, 1114));
        menu.addElement(new MenuItem(weaponItemE, 1115));
        GameView.menu.show(menu);
    }

    public static void showMainMenu() {
        SyncVector menu = new SyncVector();
        menu.addElement(new MenuItem(cfgLabel7777, 7777));
        menu.addElement(new MenuItem(cfgLabel1370, 1370));
        menu.addElement(new MenuItem(cfgLabel1371, 1371));
        menu.addElement(new MenuItem(cfgLabel159, 159));
        menu.addElement(new MenuItem(cfgLabel153, 153));
        menu.addElement(new MenuItem(cfgLabel1801, 1801));
        menu.addElement(new MenuItem(cfgLabel1802, 1802));
        menu.addElement(new MenuItem(limitLabel, 1804));
        menu.addElement(new MenuItem(sourceLabel, 1808));
        menu.addElement(new MenuItem(cfgLabel1817, 1817));
        menu.addElement(new MenuItem(cfgLabel1809, 1809));
        GameView.menu.show(menu);
    }

    public static void showDifficultyMenu() {
        SyncVector menu = new SyncVector();
        menu.addElement(new MenuItem(diffEasyLabel, 1571));
        menu.addElement(new MenuItem(diffNormalLabel, 1572));
        menu.addElement(new MenuItem(diffHardLabel, 1573));
        GameView.menu.show(menu);
    }

    // Each entry selects page (1820 + offset) handled at the top of handleCommand
    public static void addOffsetEntries(String prefix, int base, int a, int b) {
        SyncVector menu = new SyncVector();
        menu.addElement(new MenuItem(prefix + labelOpen1 + base + ")", base + 1820));
        menu.addElement(new MenuItem(prefix + labelOpen2 + a + ")", a + 1820));
        menu.addElement(new MenuItem(prefix + labelOpen3 + b + ")", b + 1820));
        GameView.menu.show(menu);
    }

    public static void showDebugMenu() {
        SyncVector menu = new SyncVector();
        if (AutoPlayer.bubbleEnabled) {
            menu.addElement(new MenuItem(bubbleResetLabel, 1810));
        }
        menu.addElement(new MenuItem(bubbleLabel1, 1811));
        menu.addElement(new MenuItem(bubbleLabel2, 1812));
        menu.addElement(new MenuItem(bubbleLabel3, 1813));
        menu.addElement(new MenuItem(bubbleLabel4, 1814));
        menu.addElement(new MenuItem(bubbleLabel5, 1815));
        menu.addElement(new MenuItem(bubbleLabel6, 1816));
        GameView.menu.show(menu);
    }

    private static void showTypeMenu() {
        SyncVector menu = new SyncVector();
        menu.addElement(new MenuItem(typeLabelA, 132));

        menu.addElement(new MenuItem(typeLabelB, 133));
        menu.addElement(new MenuItem(typeLabelC, 134));
        GameView.menu.show(menu);
    }

    public static void showSettingsMenu() {
        SyncVector menu = new SyncVector();
        menu.addElement(new MenuItem(timingLabel, 158));
        menu.addElement(new MenuItem(rangeLabel, 1805));
        menu.addElement(new MenuItem(extraLabel, 1806));
        menu.addElement(new MenuItem(formLabel, 1807));
        menu.addElement(new MenuItem(maxDelayPrefix + maxDelay + "", 150));
        menu.addElement(new MenuItem(connectedPrefix + (AutoPlayer.connected ? onText : offText), 156));
        String bubbleSuffix = AutoPlayer.bubbleEnabled ? " [" + AutoPlayer.bubbleIndex + "]" : "";
        menu.addElement(new MenuItem(bubblePrefix + bubbleSuffix, 1803));
        menu.addElement(new MenuItem(speedLabel, 12006));
        String label;
        switch (AutoPlayer.level) {
            case 0:
                label = levelText0;
                break;
            case 1:
                label = levelText1;
                break;
            case 2:
                label = levelText2;
                break;
            default:
                label = levelTextDefault;
                break;
        }
        menu.addElement(new MenuItem(label, 12100));
        GameView.menu.show(menu);
    }

    public static void showTitleMenu() {
        SyncVector menu = new SyncVector();
        menu.addElement(new MenuItem(repeatMenuLabel, 1574));
        menu.addElement(new MenuItem(maxTimeLabel + AutoPlayer.maxTime, 1575));
        GameView.menu.show(menu);
    }

    public static void showStatusMenu() {
        SyncVector menu = new SyncVector();
        if (AutoPlayer.currentScreen != null) {
            menu.addElement(new MenuItem(screenClearLabel, 103));
        } else {
            menu.addElement(new MenuItem(chooseScreenLabel, 106));
        }
        menu.addElement(new MenuItem(townLabel, 114));
        menu.addElement(new MenuItem(modePrefix + AutoPlayer.getModeName(), 136));
        menu.addElement(new MenuItem(repairLabel, 119));
        menu.addElement(new MenuItem(upgradeLabel, 118));
        menu.addElement(new MenuItem(listEditorLabel, 140));
        menu.addElement(new MenuItem(listEditorAltLabel, 141));
        menu.addElement(new MenuItem(pingPrefix + AutoPlayer.lastPingTime + "", 151));
        menu.addElement(new MenuItem(deadlinePrefix + AutoPlayer.nextDeadline + "", 152));
        menu.addElement(new MenuItem(AutoPlayer.fixedX > 0 ? fixedXPrefix + AutoPlayer.fixedX : fixedXLabel, 121));
        menu.addElement(new MenuItem(AutoPlayer.lastIndex > 0 ? lastIndexPrefix + AutoPlayer.lastIndex : noIndexText, 122));
        menu.addElement(new MenuItem(savedTogglePrefix + (AutoPlayer.savedToggle ? onText : offText), 123));
        menu.addElement(new MenuItem(idListPrefix + (AutoPlayer.idListEnabled ? onText : offText), 124));
        menu.addElement(new MenuItem(delayPrefix + AutoPlayer.delay, 126));
        menu.addElement(new MenuItem(levelPrefix + AutoPlayer.levelSetting, 12700));
        menu.addElement(new MenuItem(TextTable.labels[7], 1100068));
        GameView.menu.show(menu);
    }

    private static void showGameMenu() {
        SyncVector menu = new SyncVector();
        menu.addElement(new MenuItem(displayLabel, 128));
        menu.addElement(new MenuItem(settingsLabel, 154));
        menu.addElement(new MenuItem(nameListLabel, 139));
        menu.addElement(new MenuItem(noteListLabel, 138));
        GameView.menu.show(menu);
    }

    // Decodes an encoded string; the last two bytes hold a checksum, a mismatch yields ""
    private static String decodeString(byte[] chain) {
        int contentLen = chain.length - 2;
        byte[] decoded = new byte[contentLen];
        byte[] key = new byte[]{};
        for (int i = 0; i < contentLen; i++) {
            int ki = key[(i * 7 + 3) & 0xF] & 0xFF;
            decoded[i] = (byte) ((((chain[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ ki) - (key[i & 0xF] & 0xFF)) & 0xFF);
        }
        int hash = 0;
        for (int i = 0; i < contentLen; i++) {
            hash = (hash * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
        }
        int expectedHash = ((chain[contentLen] & 0xFF) << 8) | (chain[contentLen + 1] & 0xFF);
        if (hash != expectedHash) return "";
        try {
            return new String(decoded, 0, contentLen, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    public boolean handleCommand(int commandId, Object data) {
        if (commandId > 1820 && commandId <= 1904) {
            int pageIndex = commandId - 1820;
            AutoPlayer.bubbleEnabled = true;
            AutoPlayer.bubbleIndex = pageIndex;
            AutoPlayer.sendChatMessage(pageTextPrefix.concat(String.valueOf(pageIndex)));
            GameView.clearPendingInputs();
            return true;
        }
        switch (commandId) {
            case 99:
                Player p = GameState.findPlayer(5);
                if (p != null && (Math.abs(p.posX - Player.getInstance().posX) > 22 || Math.abs(p.posY - Player.getInstance().posY) > 22)) {
                    Player.teleportTo(p.posX, p.posY);
                }
                GameState.getCurrentScreen().setMode(4);
                return true;

            case 100:
                showStatusMenu();
                return true;

            case 103:
                AutoPlayer.sendChatMessage(clearScreenMsg);
                AutoPlayer.currentScreen = null;
                return true;

            case 106: {
                SyncVector menu = new SyncVector();
                menu.addElement(new MenuItem(chooseItemLabel, 107, null));
                for (int i = 0; i < entryList.size(); i++) {
                    SpriteData2 item = (SpriteData2) entryList.elementAt(i);
                    menu.addElement(new MenuItem(item.label, 108, item));
                }
                GameView.menu.show(menu);
                return true;
            }
            case 107:
                AutoPlayer.sendMove(-1, AnimClock.currentFrame);
                AutoPlayer.sendChatMessage(chooseItemLabel);
                return true;

            case 108:
                SpriteData2 dataEntry = (SpriteData2) data;
                AutoPlayer.sendMove(dataEntry.flags, AnimClock.currentFrame);
                return true;

            case 109:
                Message msg = GameState.findUnit(3);
                if (msg != null) {
                    AutoPlayer.travelTo(msg.def.name);
                }
                return true;

            case 110: {
                Message m2 = GameState.findUnit(3);
                if (m2 != null) {
                    AutoPlayer.sendChatMessage(m2.def.name);
                }
                return true;
            }
            case 111: {
                Message m3 = GameState.findUnit(3);
                new Thread(new RepeatTask(m3)).start();
                return true;
            }
            case 110020:
                new Thread() {
                    @Override
                    public void run() {
                        BotBase.moveToSafeSpot();
                        BotBase.runWaitState(false);
                    }
                }.start();
                return true;

            case 114: {
                SyncVector menu = new SyncVector();
                SyncVector seen = new SyncVector();
                for (int i = 0; i < GameState.mapUnits.size(); i++) {
                    MapUnit unit = (MapUnit) GameState.mapUnits.elementAt(i);
                    if (!seen.contains(unit.type)) {
                        seen.addElement(unit.type);
                        menu.addElement(new MenuItem(unit.type.displayName, 115, unit));
                    }
                }
                GameView.menu.show(menu);
                return true;
            }
            case 115: {
                MapUnit entry = (MapUnit) data;
                if (entry != null) {
                    if (Math.abs(entry.posX - Player.getInstance().posX) > 22 || Math.abs(entry.posY - Player.getInstance().posY) > 22) {
                        Player.teleportTo(entry.posX, entry.posY);
                    }
                    ServerRequests.getInstance().sendString(entry.type.key);
                }
                return true;
            }
            case 118:
                ((GameView2) GameState.getCurrentScreen()).rightButton = GameState.getCurrentScreen().pendingView;
                GameState.pendingCount = 0;
                pendingUpgrade = true;
                GameState.openScreen(175, 200);
                return true;

            case 119:
                ((GameView2) GameState.getCurrentScreen()).rightButton = GameState.getCurrentScreen().pendingView;
                GameState.pendingCount = 0;
                pendingRepair = true;
                GameState.openScreen(175, 200);
                return true;

            case 120: {
                Player p2 = GameState.findPlayer(13);
                if (p2 != null && (Math.abs(p2.posX - Player.getInstance().posX) > 22 || Math.abs(p2.posY - Player.getInstance().posY) > 22)) {
                    Player.teleportTo(p2.posX, p2.posY);
                }
                ServerRequests.getInstance().sendRequest();
                return true;
            }
            case 121:
                GameView.promptView.showInput(fixedXLabel, new MenuItem(okText, 1211), 1);
                GameView.promptView.textBox.setText(String.valueOf(AutoPlayer.fixedX));
                return true;

            case 122:
                GameView.promptView.showInput(lastIndexLabel, new MenuItem(okText, 1221), 1);
                GameView.promptView.textBox.setText(String.valueOf(AutoPlayer.lastIndex));
                return true;

            case 123:
                if (AutoPlayer.savedToggle) {
                    RMS.writeRecord(savedToggleKey, -1);
                    AutoPlayer.sendChatMessage(savedToggleOffMsg);
                } else {
                    RMS.writeRecord(savedToggleKey, 1);
                    AutoPlayer.sendChatMessage(savedToggleOnMsg);
                }
                AutoPlayer.savedToggle = !AutoPlayer.savedToggle;
                return true;

            case 124:
                AutoPlayer.idListEnabled = !AutoPlayer.idListEnabled;
                if (AutoPlayer.idListEnabled) {
                    GameView.promptView.showInput(idListLabel, new MenuItem(okText, 1241), 0);
                    GameView.promptView.textBox.setText(AutoPlayer.formatValues());
                }
                return true;

            case 125:
                if (AutoPlayer.autoHunt) {
                    RMS.writeRecord(autoHuntKey, -1);
                    AutoPlayer.sendChatMessage(autoHuntOffMsg);
                } else {
                    RMS.writeRecord(autoHuntKey, 1);
                    AutoPlayer.sendChatMessage(autoHuntOnMsg);
                }
                AutoPlayer.autoHunt = !AutoPlayer.autoHunt;
                return true;

            case 126:
                GameView.promptView.showInput(delayLabel, new MenuItem(okText, 1261), 1);
                GameView.promptView.textBox.setText(String.valueOf(AutoPlayer.delay));
                return true;

            case 127:
                showGameMenu();
                return true;

            case 1272:
                showSettingsMenu();
                return true;

            case 128:
                Display.getDisplay(GameMidlet.instance).setCurrent(new OptionsForm());
                return true;

            case 131: {
                Player myPlayer = Player.getInstance();
                PlayerUnit myUnit = myPlayer.units[GameState.selectedUnit];
                if (myUnit.quantity > 1) {
                    showTypeMenu();
                } else {
                    ServerRequests.getInstance().sendIntByte(GameState.selectedUnit, 1);
                }
                return true;
            }
            case 132:
                ServerRequests.getInstance().sendIntByte(GameState.selectedUnit, 1);
                return true;

            case 133:
                GameView.promptView.showInput(typePromptLabel, new MenuItem(okText, 1331), 1);
                GameView.promptView.textBox.setText("");
                return true;

            case 134:
                Player myPlayer2 = Player.getInstance();
                PlayerUnit myUnit2 = myPlayer2.units[GameState.selectedUnit];
                ServerRequests.getInstance().sendIntByte(GameState.selectedUnit, myUnit2.quantity);
                return true;

            case 135:
                if (AutoPlayer.autoBuy) {
                    RMS.writeRecord(autoBuyKey, -1);
                } else {
                    RMS.writeRecord(autoBuyKey, 1);
                }
                AutoPlayer.autoBuy = !AutoPlayer.autoBuy;
                return true;

            case 136: {
                SyncVector modeMenu = new SyncVector();
                modeMenu.addElement(new MenuItem((AutoPlayer.phase == 0 ? "@ " : "  ") + phaseLabel0, 1360));
                modeMenu.addElement(new MenuItem((AutoPlayer.phase == 1 ? "@ " : "  ") + phaseLabel1, 1361));
                modeMenu.addElement(new MenuItem((AutoPlayer.phase == 2 ? "@ " : "  ") + phaseLabel2, 1362));
                modeMenu.addElement(new MenuItem((AutoPlayer.phase == 3 ? "@ " : "  ") + phaseLabel3, 1363));
                GameView.menu.show(modeMenu);
                return true;
            }
            case 137: {
                Player targetPlayer = (Player) GameState.players.elementAt(GameState.selectedIndex);
                Player.teleportTo(targetPlayer.posX, targetPlayer.posY);
                Player.getInstance().followTarget = targetPlayer;
                return true;
            }
            case 138:
                NoteListScreen.getInstance().showEntryList();
                return true;

            case 139:
                NameListScreen.getInstance().showListForm();
                return true;

            case 140:
                ListEditorScreen.getInstance().showMainScreen();
                return true;

            case 141:
                ListEditorAltScreen.getInstance().showMainScreen();
                return true;

            case 143:
                AutoPlayer.addPending(Player.getInstance().units[GameState.selectedUnit]);
                return true;

            case 144:
                AutoPlayer.removeActive(Player.getInstance().units[GameState.selectedUnit]);
                return true;

            case 145:
                AutoPlayer.addWatched(Player.getInstance().units[GameState.selectedUnit].def.name);
                return true;

            case 146:
                AutoPlayer.removeWatched(Player.getInstance().units[GameState.selectedUnit].def.name);
                return true;

            case 147:
                AutoPlayer.markWatched(Player.getInstance().units[GameState.selectedUnit].def.name);
                return true;

            case 148:
                AutoPlayer.isValidName(Player.getInstance().units[GameState.selectedUnit].def.name);
                return true;

            case 149:
                GameView.promptView.showInput(amountLimitLabel, new MenuItem(okText, 1491), 1);
                GameView.promptView.textBox.setText(String.valueOf(amountLimit));
                return true;

            case 150:
                GameView.promptView.showInput(maxDelayLabel, new MenuItem(okText, 15011), 1);
                GameView.promptView.textBox.setText(String.valueOf(maxDelay));
                return true;

            case 151:
                GameView.promptView.showInput(pingLabel, new MenuItem(okText, 15111), 1);
                GameView.promptView.textBox.setText(String.valueOf(AutoPlayer.lastPingTime));
                return true;

            case 152:
                GameView.promptView.showInput(deadlineLabel, new MenuItem(okText, 15211), 1);
                GameView.promptView.textBox.setText(String.valueOf(AutoPlayer.nextDeadline));
                return true;

            case 153:
                new SettingsForm5().showForm();
                return true;

            case 154:
                Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsForm7());
                return true;

            case 155: {
                String errorDisplay = Launcher.lastError != null ? Launcher.lastError : defaultErrorText;
                GameState.getCurrentScreen().showText(titleLabel, errorDisplay, false);
                return true;
            }
            case 156:
                AutoPlayer.connected = SessionManager.setRecordFlag(AutoPlayer.connected, sessionStore, sessionFlag);
                return true;

            case 157:
                showDifficultyMenu();
                return true;

            case 158:
                showTitleMenu();
                return true;

            case 159:
                Display.getDisplay(GameMidlet.instance).setCurrent(new RecordForm2());
                return true;

            case 1111:
                AutoPlayer.pushState(new ActionHandler());
                AutoPlayer.sendChatMessage(weaponMsgA);
                return true;

            case 1112:
                AutoPlayer.pushState(new ActionStateMachine());
                AutoPlayer.sendChatMessage(weaponMsgB);
                return true;

            case 1113:
                AutoPlayer.thirdWeaponHandler.prepare();
                AutoPlayer.pushState(AutoPlayer.thirdWeaponHandler);
                AutoPlayer.sendChatMessage(weaponMsgC);
                return true;

            case 1114:
                AutoPlayer.fourthWeaponHandler.run();
                AutoPlayer.pushState(AutoPlayer.fourthWeaponHandler);
                AutoPlayer.sendChatMessage(weaponMsgD);
                return true;

            case 1115:
                AutoPlayer.fifthWeaponHandler.run();
                AutoPlayer.pushState(AutoPlayer.fifthWeaponHandler);
                AutoPlayer.sendChatMessage(weaponMsgE);
                return true;

            case 1181:
                AutoPlayer.removeFromList(AutoPlayer.knownIds[GameState.selectedUnit]);
                return true;

            case 1182:
                AutoPlayer.compactSlots();
                return true;

            case 1183:
                AutoPlayer.markWatched(Player.getInstance().units[GameState.selectedUnit].def.name);
                return true;

            case 1191:
                AutoPlayer.removeActive(AutoPlayer.allowedItemIds[GameState.selectedUnit]);
                return true;

            case 1192:
                AutoPlayer.compactQueue();
                return true;

            case 1193:
                AutoPlayer.addWatched(Player.getInstance().units[GameState.selectedUnit].def.name);
                return true;

            case 1211:
                try {
                    AutoPlayer.fixedX = Integer.parseInt(GameView.promptView.textBox.getText());
                } catch (Exception ex) {
                }

                GameView.clearPendingInputs();
                return true;

            case 1221:
                try {
                    AutoPlayer.lastIndex = Integer.parseInt(GameView.promptView.textBox.getText());
                } catch (Exception ex) {
                }

                GameView.clearPendingInputs();
                return true;

            case 1241:
                AutoPlayer.parseIntList(GameView.promptView.textBox.getText());
                GameView.clearPendingInputs();
                return true;

            case 1261:
                try {
                    AutoPlayer.delay = Integer.parseInt(GameView.promptView.textBox.getText());
                } catch (Exception ex) {
                }

                RMS.writeRecord(delayKey, String.valueOf(AutoPlayer.delay));
                GameView.clearPendingInputs();
                return true;

            case 1217:
                showWeaponMenu();
                return true;

            case 1331: {
                int targetIndex = 0;
                try {
                    targetIndex = Integer.parseInt(GameView.promptView.textBox.getText());
                } catch (Exception ex) {
                }

                ServerRequests.getInstance().sendIntByte(GameState.selectedUnit, targetIndex);
                GameView.clearPendingInputs();
                return true;
            }
            case 1360:
                AutoPlayer.phase = 0;
                RMS.writeRecord(phaseKey, 0);
                GameView.showMessage(phaseLabel0);
                return true;

            case 1361:
                AutoPlayer.phase = 1;
                RMS.writeRecord(phaseKey, 1);
                GameView.showMessage(phaseMsg1);
                return true;

            case 1362:
                AutoPlayer.phase = 2;
                RMS.writeRecord(phaseKey, 2);
                GameView.showMessage(phaseMsg2);
                return true;

            case 1363:
                AutoPlayer.phase = 3;
                RMS.writeRecord(phaseKey, 3);
                GameView.showMessage(phaseMsg3);
                return true;

            case 1370:
                Display.getDisplay(GameMidlet.instance).setCurrent(SettingsForm6.getInstance());
                return true;

            case 1371:
                Display.getDisplay(GameMidlet.instance).setCurrent(SettingsForm4.getInstance());
                return true;

            case 1491:
                try {
                    amountLimit = Integer.parseInt(GameView.promptView.textBox.getText());
                } catch (Exception ex) {
                }

                GameView.clearPendingInputs();
                new Thread(new TimedSender(GameState.findUnit(3))).start();
                return true;

            case 1571:
                AutoPlayer.countMode = 0;
                RMS.writeRecord(countKey, String.valueOf(AutoPlayer.countMode));
                GameView.showMessage(countMsg);
                return true;

            case 1572:
                AutoPlayer.countMode = 1;
                RMS.writeRecord(countKey, String.valueOf(AutoPlayer.countMode));
                GameView.showMessage(countMsg);
                return true;

            case 1573:
                AutoPlayer.countMode = 2;
                RMS.writeRecord(countKey, String.valueOf(AutoPlayer.countMode));
                GameView.showMessage(countMsg);
                return true;

            case 1574:
                GameView.promptView.showInput(repeatPromptLabel, new MenuItem("", 1577), 1);
                GameView.promptView.textBox.setText(AutoPlayer.repeatCount > 0 ? String.valueOf(AutoPlayer.repeatCount) : "");
                return true;

            case 1575:
                GameView.promptView.showInput(maxTimeLabel, new MenuItem("", 1576), 1);
                GameView.promptView.textBox.setText(String.valueOf(AutoPlayer.maxTime));
                return true;

            case 1576:
                try {
                    AutoPlayer.maxTime = Integer.parseInt(GameView.promptView.textBox.getText());
                } catch (Exception ex) {
                    GameView.clearPendingInputs();
                    return true;
                }
                AutoPlayer.sendChatMessage(maxTimeSetPrefix + AutoPlayer.maxTime);
                RMS.writeRecord(maxTimeKey, String.valueOf(AutoPlayer.maxTime));
                GameView.clearPendingInputs();
                return true;

            case 1577:
                try {
                    AutoPlayer.repeatCount = Integer.parseInt(GameView.promptView.textBox.getText());
                } catch (Exception ex) {
                    GameView.clearPendingInputs();
                    return true;
                }
                GameState.getCurrentScreen().setMode(38);
                new Thread(new RepeatedSleeper(AutoPlayer.repeatCount)).start();
                AutoPlayer.sendChatMessage(repeatStatusPrefix + AutoPlayer.repeatCount + repeatStatusSuffix);
                GameView.clearPendingInputs();
                return true;

            case 1600:
                GameView.promptView.showInput(checkMinutesLabel, new MenuItem(okText, 16001), 1);
                GameView.promptView.textBox.setText(String.valueOf(SysMonitor.checkMinutes));
                return true;

            case 1808:
                SourceForm.show();
                return true;

            case 1812:
                addOffsetEntries(bubbleLabel2, 61, 73, 79);
                return true;

            case 1813:
                addOffsetEntries(bubbleLabel3, 66, 77, 84);
                return true;

            case 1814:
                addOffsetEntries(bubbleLabel4, 65, 74, 80);
                return true;

            case 1815:
                addOffsetEntries(bubbleLabel5, 63, 75, 81);
                return true;

            case 1816:
                addOffsetEntries(bubbleLabel6, 64, 76, 82);
                return true;

            case 1817:
                SettingsForm.show();
                return true;

            case 1810:
                AutoPlayer.bubbleEnabled = false;
                AutoPlayer.bubbleIndex = 0;
                AutoPlayer.sendChatMessage(bubbleResetLabel);
                GameView.clearPendingInputs();
                return true;

            case 1811:
                addOffsetEntries(bubbleLabel1, 62, 78, 83);
                return true;

            case 1800:
                showMainMenu();
                return true;

            case 1802:
                Display.getDisplay(GameMidlet.instance).setCurrent(new RecordForm());
                return true;

            case 1803:
                showDebugMenu();
                return true;

            case 1801:
                Display.getDisplay(GameMidlet.instance).setCurrent(SettingsForm8.getInstance());
                return true;

            case 1804:
                Display.getDisplay(GameMidlet.instance).setCurrent(LimitForm.getInstance());
                return true;

            case 1805:
                Display.getDisplay(GameMidlet.instance).setCurrent(new RangeForm());
                return true;

            case 1806:
                Display.getDisplay(GameMidlet.instance).setCurrent(new ExtraSettingsForm());
                return true;

            case 1807:
                Display.getDisplay(GameMidlet.instance).setCurrent(RangeForm2.getInstance());
                return true;

            case 1809:
                Display.getDisplay(GameMidlet.instance).setCurrent(new ConfigForm());
                return true;

            case 7777:
                Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsForm2());
                return true;

            case 12100: {
                SyncVector menu = new SyncVector();
                menu.addElement(new MenuItem((AutoPlayer.level == 0 ? selectedMark : unselectedMark) + offText, 12101));
                menu.addElement(new MenuItem((AutoPlayer.level == 1 ? selectedMark : unselectedMark) + levelLabel1, 12102));
                menu.addElement(new MenuItem((AutoPlayer.level == 2 ? selectedMark : unselectedMark) + levelLabel2, 12103));
                menu.addElement(new MenuItem((AutoPlayer.level == 3 ? selectedMark : unselectedMark) + levelLabel3, 12104));
                GameView.menu.show(menu);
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
                GameView.promptView.showInput(levelPromptLabel, new MenuItem(okText, 12701), 1);
                GameView.promptView.textBox.setText(String.valueOf(AutoPlayer.levelSetting));
                return true;

            case 12701:
                try {
                    AutoPlayer.levelSetting = Integer.parseInt(GameView.promptView.textBox.getText());
                } catch (Exception ex) {
                }

                RMS.writeRecord(levelKey, String.valueOf(AutoPlayer.levelSetting));
                GameView.clearPendingInputs();
                return true;

            case 15011:
                try {
                    maxDelay = Long.parseLong(GameView.promptView.textBox.getText());
                } catch (Exception ex) {
                }

                GameView.clearPendingInputs();
                return true;

            case 15111:
                try {
                    AutoPlayer.lastPingTime = Long.parseLong(GameView.promptView.textBox.getText());
                } catch (Exception ex) {
                }

                RMS.writeRecord(pingKey, String.valueOf(AutoPlayer.lastPingTime));
                GameView.clearPendingInputs();
                return true;

            case 15140:
                Player.moveSpeed = 1;
                return true;

            case 15141:
                Player.moveSpeed = 10;
                return true;

            case 15142:
                Player.moveSpeed = 20;
                return true;

            case 15143:
                Player.moveSpeed = 30;
                return true;

            case 15144:
                Player.moveSpeed = 40;
                return true;

            case 15145:
                Player.moveSpeed = 50;
                return true;

            case 15146:
                Player.moveSpeed = 60;
                return true;

            case 15150:
                Player.attackRange = 1;
                return true;

            case 15151:
                Player.attackRange = 10;
                return true;

            case 15152:
                Player.attackRange = 30;
                return true;

            case 15153:
                Player.attackRange = 50;
                return true;

            case 15154:
                Player.attackRange = 70;
                return true;

            case 15161:
                Player.scanRange = 1;
                return true;

            case 15162:
                Player.scanRange = 2;
                return true;

            case 15163:
                Player.scanRange = 3;
                return true;

            case 15164:
                Player.scanRange = 4;
                return true;

            case 15165:
                Player.scanRange = 5;
                return true;

            case 15166:
                Player.scanRange = 6;
                return true;

            case 15167:
                Player.scanRange = 7;
                return true;

            case 15174:
                Player.turnSpeed = 5;
                return true;

            case 15175:
                Player.turnSpeed = 6;
                return true;

            case 15176:
                Player.turnSpeed = 7;
                return true;

            case 15177:
                Player.turnSpeed = 8;
                return true;

            case 15178:
                Player.turnSpeed = 9;
                return true;

            case 15179:
                Player.turnSpeed = 10;
                return true;

            case 15211:
                try {
                    AutoPlayer.nextDeadline = Long.parseLong(GameView.promptView.textBox.getText());
                } catch (Exception ex) {
                }

                RMS.writeRecord(deadlineKey, String.valueOf(AutoPlayer.nextDeadline));
                GameView.clearPendingInputs();
                return true;

            case 16001:
                try {
                    int val = Integer.parseInt(GameView.promptView.textBox.getText().trim());
                    if (val > 0) {
                        SysMonitor.checkMinutes = val;
                        RMS.writeRecord(checkMinutesKey, String.valueOf(val));
                        AutoPlayer.sendChatMessage(checkMinutesSetPrefix + val + checkMinutesSetSuffix);
                    } else {
                        AutoPlayer.sendChatMessage(checkMinutesInvalid);
                    }
                } catch (Exception ex) {
                    AutoPlayer.sendChatMessage(checkMinutesError);
                }
                GameView.clearPendingInputs();
                return true;

            default:
                return false;
        }
    }

    public static CommandHandler getInstance() {
        if (instance == null) {
            instance = new CommandHandler();
        }
        return instance;
    }
}
