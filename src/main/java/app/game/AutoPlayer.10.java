package app.game;

import lib.Display;

public class AutoPlayer implements Runnable {

	private static String noSessionMessage;
	private static String autoRepairKey;
	private static ModeTask modeTask;
	private static String ozMessage;
	private static String trackMessage;
	private static String readyCommand;
	private static String buffFreezeCommand;
	private static String attackTaskMessage;
	private static String gatherCommand;
	private static String travelStartMessage;
	public static int chatDelay;
	private static String autoHealOffMessage;
	public static LevelAdvanceTask levelAdvanceTask;
	private static String buffFreezeMessage;
	private static String cancelTravelCommand;
	private static String buildingIndexLabel;
	public static boolean autoSaveEnabled;
	private static String cycleToggleCommand;
	private static String stageCommand;
	private static String pollingNamesMessage;
	private static String routeCommand;
	private static String battleLevelMessage;
	public static int xValue;
	public static int botState;
	private static String leaveCommand;
	public static long lastPollTime;
	private static String questTravelMessage;
	private static long idleSince;
	public static GuardTask guardTask;
	private static boolean suspended;
	static long idleTicks;
	private static String leaveOffMessage;
	public static boolean effectsHidden;
	private static String moveDownMessage;
	private static String leaderBuildingMessage;
	private static String pickupCommand;
	private static String patrolCommand;
	public static boolean compactStatus;
	private static String effectsCommand;
	public static boolean skillFreeze;
	private static int autoHealLevel;
	private static String cycleStoppedMessage;
	private static String leaderNoBuildingMessage;
	private static String waypointsClearedNotice;
	private static String ckMessage;
	public static boolean lowNetwork;
	private static String noPatrolPointMessage;
	private static String settingsAltCommand;
	private static String hsMessage;
	private static String botStateKey;
	private static String skillFreezeMessage;
	private static String lowNetworkKey;
	private static String moveRightMessage;
	private static String potionOptionOffMessage;
	private static String timesSuffix;
	public static int battleLevel;
	private static String autoAttackCommand;
	public static int attemptCount;
	private static String potionOptionKey;
	private static String cycleStartedMessage;
	private static boolean busy;
	private static String namesHiddenKey;
	public static int anchorY;
	private static String levelPanelHiddenMessage;
	public static CycleTask2 generalMenu;
	private static String tooEarlyMessage;
	private static String noLevelMessage;
	private static String combatStoppedMessage;
	private static String scoreWatchCommand;
	private static String anchorMessage;
	private static ResetState resetState;
	private static String autoHealMessage;
	private static String buildingMessage;
	private static String countSuffix;
	private static String freezeAllMessage;
	private static String namesClearedMessage;
	private static String moveLeftMessage;
	private static String osMessage;
	private static String zoneChangeMessage;
	private static String attackTaskCommand;
	public static long lastTickTime;
	public static ItemList[] commandTables;
	private static String xValueMessage;
	public static long repeatInterval;
	private static String mapNotSupportedMessage;
	private static String startWorkCommand;
	private static String stagePrefix;
	private static String levelPanelCommand;
	private static String lcMessage;
	private static String leaderBuildingCommand;
	private static String namesHiddenCommand;
	private static String stepCommand;
	private static String offLabel;
	private static String chatOffMessage;
	private static String noteListCommand;
	public static StageState activeEntity;
	public static ScoreWatchTask scoreWatchTask;
	private static String replayCommand;
	private static String returnCommand;
	private static String volumeCommand;
	public static int actionId;
	private static String clearListCommand;
	private static String statsPrefix;
	private static String perHourLabel;
	private static String skillFreezeCommand;
	private static String expSeparator;
	public static int anchorRadius;
	private static String modeOneMessage;
	private static String cycleTargetCommand;
	public static ItemCheckTask itemCheckTask;
	private static String attackAllCommand;
	private static String profileCommand;
	private static String levelPanelShownMessage;
	private static String modeSelectCommand;
	private static AutoAttackState autoAttackState;
	public static boolean autoBattle;
	private static String partialRefreshCommand;
	private static String modeTwoMessage;
	private static String attackLimitCommand;
	private static String attackLimitMessage;
	private static String travelCommand;
	private static boolean started;
	private static String stayCommand;
	private static String rateSeparator;
	private static String escortStoppedMessage;
	private static String repeatIntervalLabel;
	private static String repeatUsageMessage;
	private static String chatDelayMessage;
	private static String attackCommand;
	private static AttackTask attackTask;
	private static String autoRepairCommand;
	public static boolean namesHidden;
	private static String unfreezeMessage;
	private static String replayOnMessage;
	public static CombatTask combatTask;
	public static int[] intScratch;
	public static boolean sendingNames;
	public static AutoPlayer2 currentScreen;
	private static String fullRefreshMessage;
	private static String limitFormCommand;
	private static String tutorialOnMessage;
	private static String memoryLimitMessage;
	private static String countLabel;
	private static String fromMessage;
	private static String patrolMessage;
	private static String memoryLimitSetMessage;
	public static int queuedTargetCount;
	private static long lastCheckTime;
	private static ItemList cachedSlot;
	private static String crStateMessage;
	public static ItemList[] itemLists;
	private long lastActionTime;

	// Runs a typed command: the leading word picks the action, the digits after it give the amount.
	private static boolean handleCommand(String line)
	{
		// Split the line into its leading command word and the number that follows it
		StringBuffer wordPart = new StringBuffer();
		StringBuffer numPart = new StringBuffer();

		// The word ends at the first digit or space, and the number is read only from that exact
		// spot. So "k5" gives amount 5, but "k 5" gives amount 0, because the space stops both
		// loops.
		int scanIdx;
		for (scanIdx = 0; scanIdx < line.length(); scanIdx++)
		{
			char ch = line.charAt(scanIdx);
			if (ch >= '0' && ch <= '9' || ch == ' ')
			{
				break;
			}
			wordPart.append(ch);
		}

		for (; scanIdx < line.length(); scanIdx++)
		{
			char ch = line.charAt(scanIdx);
			if (ch >= '0' && ch <= '9')
			{
				numPart.append(ch);
			}
			else
			{
				break;
			}
		}

		// Only the word part is lowercased. The branches that compare the whole line instead must
		// match its case and any trailing text exactly.
		String command = wordPart.toString().toLowerCase();
		int amount = 0;
		if (numPart.length() > 0)
		{
			try
			{
				// A run of digits too long for an int makes parseInt throw, and the empty catch
				// leaves amount at 0. Every branch below therefore treats an overlong number like
				// no number at all.
				amount = Integer.parseInt(numPart.toString());
			}
			catch (Exception _ex) {}
		}

		if (command.equals(attackAllCommand))
		{
			// Automated attack and pickup run only on maps that support auto or event tasks.
			// Otherwise just a notice is sent and the command still counts as handled.
			if (GameState.supportsAutoTasks(GameState.mapId) || GameState.supportsEventTasks(GameState.mapId))
			{
				pushScreen(new TargetAttacker(-1));
			}
			else
			{
				sendMessage(mapNotSupportedMessage);
			}
			return true;
		}

		if (command.equals(pickupAllCommand))
		{
			if (GameState.supportsAutoTasks(GameState.mapId) || GameState.supportsEventTasks(GameState.mapId))
			{
				pushScreen(new ItemPickupTask(-1));
			}
			else
			{
				sendMessage(mapNotSupportedMessage);
			}
			return true;
		}

		if (command.equals(attackCommand))
		{
			if (GameState.supportsAutoTasks(GameState.mapId) || GameState.supportsEventTasks(GameState.mapId))
			{
				pushScreen(new TargetAttacker(amount));
			}
			else
			{
				sendMessage(mapNotSupportedMessage);
			}
			return true;
		}

		if (command.equals(pickupCommand))
		{
			if (GameState.supportsAutoTasks(GameState.mapId) || GameState.supportsEventTasks(GameState.mapId))
			{
				pushScreen(new ItemPickupTask(amount));
			}
			else
			{
				sendMessage(mapNotSupportedMessage);
			}
			return true;
		}

		if (command.equals(stageCommand))
		{
			stageTask.restart();
			pushScreen(stageTask);
			return true;
		}

		if (command.equals("nv"))
		{
			// The loading screen runs synchronously on this thread before it is pushed.
			LoadingScreen2 loadingScreen = new LoadingScreen2();
			loadingScreen.run();
			pushScreen(loadingScreen);
			return true;
		}

		if (command.equals(levelCommand))
		{
			byte levelIndex = World.currentLevel();
			// A negative level index means there is no current level, so no task is started.
			if (levelIndex < 0)
			{
				sendMessage(noLevelMessage);
			}
			else
			{
				LevelTask levelTask = new LevelTask();
				levelTask.setLevel(levelIndex);
				pushScreen(levelTask);
			}
			return true;
		}

		// This and the other whole-line checks compare the raw input, digits included, so a number
		// after these commands makes them fall through.
		if (line.equals(levelAdvanceCommand))
		{
			levelAdvanceTask.run();
			pushScreen(levelAdvanceTask);
			return true;
		}

		if (line.equals(scoreWatchCommand))
		{
			scoreWatchTask.run();
			pushScreen(scoreWatchTask);
			return true;
		}

		if (line.equals(itemCheckCommand))
		{
			itemCheckTask.reload();
			pushScreen(itemCheckTask);
			return true;
		}

		if (command.equals(routeCommand))
		{
			routeTask.init();
			pushScreen(routeTask);
			return true;
		}

		if (command.equals(restoreCommand))
		{
			restoreState();
			return true;
		}

		if (command.equals(attackLimitCommand))
		{
			AutoAttackState.attackLimit = amount;
			sendMessage(new StringBuilder(attackLimitMessage).append(AutoAttackState.attackLimit).toString());
			return true;
		}

		if (command.equals(autoAttackCommand))
		{
			autoAttackState.configure(amount, 0);
			pushScreen(autoAttackState);
			return true;
		}

		if (command.equals(autoAttackAltCommand))
		{
			autoAttackState.configure(amount, 1);
			pushScreen(autoAttackState);
			return true;
		}

		if (command.equals("hd"))
		{
			new SettingsForm4().show();
			return true;
		}

		if (command.equals(cycleToggleCommand))
		{
			// Stops only a cycle or phase screen. Any other screen state starts a new cycle
			// through tryAttack(true).
			if (currentScreen != null && (currentScreen instanceof CycleTask2 || currentScreen instanceof PhaseController))
			{
				// currentScreen is cleared before ThreadGate.releaseAll(), so released threads see
				// no active screen. The same order is kept in the escort, guard and combat
				// branches.
				currentScreen = null;
				ThreadGate.releaseAll();
				sendMessage(cycleStoppedMessage);
			}
			else
			{
				tryAttack(true);
				sendMessage(cycleStartedMessage);
			}
			return true;
		}

		if (command.equals("cd"))
		{
			Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsForm5());
			return true;
		}

		if (command.equals("ky"))
		{
			Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsScreen());
			return true;
		}

		if (command.equals(effectsCommand))
		{
			effectsHidden = StateManager.updateRecordStore(effectsHidden, effectsKey, effectsLabel);
			return true;
		}

		if (command.equals(volumeCommand))
		{
			int tempMode = amount;
			// Volume outside 0..100 falls back to 0, which is shown as offLabel rather than "0%".
			if (amount < 0 || tempMode > 100)
			{
				tempMode = 0;
			}
			SoundSettings.volume = tempMode;
			SoundSettings.save();
			String label = tempMode > 0 ? tempMode + "%" : offLabel;
			sendMessage(new StringBuilder(volumeMessage).append(label).toString());
			return true;
		}

		if (line.equals(tutorialStepCommand))
		{
			pushScreen(new TutorialStep());
			return true;
		}

		if (line.equals(stepCommand))
		{
			pushScreen(new StepHandler());
			return true;
		}

		if (command.equals(autoHealCommand))
		{
			// Zero or no number turns auto-heal off and stores -1. Any positive value becomes the
			// new level.
			if (amount <= 0)
			{
				sendMessage(autoHealOffMessage);
				autoHealLevel = -1;
				RMS.saveInt(autoHealKey, -1);
			}
			else
			{
				autoHealLevel = amount;
				sendMessage(new StringBuilder(autoHealMessage).append(autoHealLevel).toString());
				RMS.saveString(autoHealKey, String.valueOf(autoHealLevel));
			}
			return true;
		}

		if (command.equals(namesHiddenCommand))
		{
			namesHidden = StateManager.updateRecordStore(namesHidden, namesHiddenKey, namesHiddenLabel);
			return true;
		}

		if (command.equals("cs"))
		{
			compactStatus = StateManager.updateRecordStore(compactStatus, compactStatusKey, compactStatusLabel);
			return true;
		}

		if (command.equals("ln"))
		{
			lowNetwork = StateManager.updateRecordStore(lowNetwork, lowNetworkKey, lowNetworkLabel);
			return true;
		}

		if (command.equals(noteListCommand))
		{
			NoteListScreen.getInstance().showListScreen();
			return true;
		}

		// This test uses contains rather than equals, so any word that includes repeatCommand is
		// taken here. A branch below it whose word contains that text is never reached.
		if (command.contains(repeatCommand))
		{
			// A zero or missing interval only shows the usage text. No action is sent and no
			// thread is started.
			if (amount == 0)
			{
				sendMessage(repeatUsageMessage);
				return true;
			}
			World.getInstance().doAction(38);
			new Thread(new DelayedRepeater(amount)).start();
			sendMessage(new StringBuilder(repeatMessage).append(amount).append(repeatIntervalLabel).append(repeatInterval).toString());
			return true;
		}

		if (command.equals(modeCommand))
		{
			// With no mode chosen (modeIndex 0), the stage task starts instead and amount is
			// ignored.
			if (SettingsForm5.modeIndex == 0)
			{
				sendMessage(modeUnsetMessage);
				stageTask.restart();
				pushScreen(stageTask);
				return true;
			}
			if (amount == 1)
			{
				sendMessage(modeOneMessage);
			}
			else if (amount == 0)
			{
				sendMessage(modeZeroMessage);
			}
			else if (amount == 2)
			{
				sendMessage(modeTwoMessage);
			}
			// Values other than 0, 1 or 2 still reach setMode, just without a confirmation
			// message.
			modeTask.setMode(amount);
			pushScreen(modeTask);
			return true;
		}

		// The branches for "f" depend on amount: only a bare "f" refreshes here. With a number it
		// falls through to the doAction branch further down.
		if (command.equals("f") && amount == 0)
		{
			sendMessage(fullRefreshMessage);
			refreshRound(true, true);
			return true;
		}

		if (command.equals(partialRefreshCommand))
		{
			sendMessage(partialRefreshMessage);
			refreshRound(true, false);
			return true;
		}

		if (command.equals("hd"))
		{
			new SettingsForm4().show();
			return true;
		}

		if (command.equals("s"))
		{
			if (amount > 0)
			{
				autoBattle = true;
				battleLevel = amount;
				sendMessage(new StringBuilder(battleLevelMessage).append(battleLevel).toString());
			}
			else
			{
				sendMessage(battleLevelUsageMessage);
			}
			return true;
		}

		if (command.equals("pt"))
		{
			// Only the stored owner name may poll. Names already known are skipped, so only
			// unknown names cost a server request.
			if (!Player.getInstance().name.equals(playerName))
			{
				sendMessage(notOwnerMessage);
				return true;
			}
			sendMessage(pollingNamesMessage);
			for (int i = 0; i < nameList.size(); i++)
			{
				String statusName = (String) nameList.elementAt(i);
				if (isNameKnown(statusName))
				{
					continue;
				}
				ServerRequests.getInstance().requestPlayerInfo(statusName);
			}
			return true;
		}

		if (command.equals(gatherCommand))
		{
			if (Player.getInstance().target != null)
			{
				pushScreen(new ItemGatherTask(Player.getInstance().target.name));
			}
			else
			{
				sendMessage(noTargetMessage);
			}
			return true;
		}

		if (command.equals("gd"))
		{
			if (Player.getInstance().target != null)
			{
				pushScreen(new ItemGatherTask(Player.getInstance().target.name, amount));
			}
			else
			{
				sendMessage(noTargetMessage);
			}
			return true;
		}

		if (command.equals(returnCommand))
		{
			// Return works only on the map stored in GameSettings.difficulty. The zone is
			// announced only when it differs from the saved one.
			if (GameState.mapId != GameSettings.difficulty)
			{
				sendMessage(new StringBuilder(wrongMapMessage).append(GameSettings.difficulty).append(wrongMapSuffix).toString());
				return true;
			}
			sendMessage(GameState.zoneId != GameSettings.saveVersion ? new StringBuilder(zoneChangeMessage).append(GameSettings.saveVersion).toString() : returningMessage);
			// The running screen is parked in GameSettings.currentScene before it is cleared, so
			// the cancel-travel branch can put it back later.
			GameSettings.currentScene = currentScreen;
			currentScreen = null;
			pushScreen(new CycleTask(GameSettings.difficulty, GameSettings.saveVersion));
			return true;
		}

		if (command.equals(modeFiveCommand))
		{
			if (GameState.supportsAutoTasks(GameState.mapId) || GameState.supportsEventTasks(GameState.mapId))
			{
				World.selectMode(5);
				ServerRequests.getInstance().requestMode(5);
				ServerRequests.getInstance().sendAction((byte) 0, 5, 1, 0);
			}
			else
			{
				sendMessage(modeFiveUnavailableMessage);
			}
			return true;
		}

		if (command.equals(botStateCommand))
		{
			// The bot state cycles through 0, 1, 2, 3 and back to 0, and each step is saved.
			botState = (botState + 1) % 4;
			RMS.saveInt(botStateKey, botState);
			GameScreen.showAlert(new StringBuilder(botStateMessage).append(botStateLabel()).toString());
			return true;
		}

		if (command.equals("dv") || command.equals(devCommand))
		{
			Display.getDisplay(GameMidlet.instance).setCurrent(SettingsForm2.getInstance());
			return true;
		}

		if (command.equals("cu"))
		{
			Display.getDisplay(GameMidlet.instance).setCurrent(new OptionsScreen());
			return true;
		}

		if (command.equals(settingsCommand) || command.equals(settingsShortCommand) || command.equals(settingsAltCommand))
		{
			Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsForm());
			return true;
		}

		if (command.equals(travelCommand))
		{
			// A destination that is null or only whitespace sends the no-destination notice
			// instead.
			if (GameSettings.destination != null && GameSettings.destination.trim().length() != 0)
			{
				sendMessage(travelStartMessage);
				// As with the return command, the current screen is saved first so cancelling the
				// trip can restore it.
				GameSettings.currentScene = currentScreen;
				GameSettings.queuedState = -1;
				currentScreen = null;
				pushScreen(new TravelTask(GameSettings.difficulty, GameSettings.saveVersion, GameSettings.destination, GameSettings.travelMode()));
				return true;
			}
			sendMessage(noDestinationMessage);
			return true;
		}

		if (command.equals(cancelTravelCommand))
		{
			if (currentScreen instanceof TravelTask || currentScreen instanceof CycleTask)
			{
				// Restores whatever was parked when travel or return began, then clears the parked
				// slot so it is not restored twice. If nothing was parked, currentScreen ends up
				// null.
				AutoPlayer2 saved = GameSettings.currentScene;
				GameSettings.currentScene = null;
				GameSettings.queuedState = -1;
				GameSettings.phase = 0;
				currentScreen = saved;
				sendMessage(saved == null ? nothingToRestoreMessage : restoredMessage);
			}
			else
			{
				// With no travel or cycle running, the same command toggles tutorialDone instead
				// and resets saveSlot to -1 before saving.
				GameSettings.tutorialDone = !GameSettings.tutorialDone;
				GameSettings.saveSlot = -1;
				GameSettings.save();
				sendMessage(GameSettings.tutorialDone ? tutorialOnMessage : tutorialOffMessage);
			}
			return true;
		}

		if (command.equals(escortCommand))
		{
			if (currentScreen != null && currentScreen instanceof AutoPlayer3)
			{
				currentScreen = null;
				ThreadGate.releaseAll();
				sendMessage(escortStoppedMessage);
			}
			else
			{
				// Before escort starts, only guard, combat and attack screens are dropped. Any
				// other screen is left for pushScreen to deal with.
				if (currentScreen instanceof GuardTask || currentScreen instanceof CombatTask || currentScreen instanceof AttackTask)
				{
					currentScreen = null;
				}
				ongoingScreen.reset();
				ongoingScreen.begin();
				pushScreen(ongoingScreen);
				sendMessage(escortStartedMessage);
			}
			return true;
		}

		if (command.equals("nw"))
		{
			// Acts as a toggle: a running guard task is stopped. Otherwise any current screen is
			// dropped and the guard task is reset and started.
			if (currentScreen != null && currentScreen instanceof GuardTask)
			{
				sendMessage(guardStoppedMessage);
				currentScreen = null;
				ThreadGate.releaseAll();
			}
			else
			{
				currentScreen = null;
				guardTask.reset();
				pushScreen(guardTask);
				sendMessage(guardStartedMessage);
			}
			return true;
		}

		if (command.equals("nl"))
		{
			// The same toggle as the guard command, applied to the combat task.
			if (currentScreen != null && currentScreen instanceof CombatTask)
			{
				sendMessage(combatStoppedMessage);
				currentScreen = null;
				ThreadGate.releaseAll();
			}
			else
			{
				currentScreen = null;
				combatTask.reset();
				pushScreen(combatTask);
				sendMessage(combatStartedMessage);
			}
			return true;
		}

		if (command.equals(autoRepairCommand))
		{
			// The flag flips first, so the saved value, 1 or -1, matches the new state.
			autoRepair = !autoRepair;
			if (!autoRepair)
			{
				RMS.saveInt(autoRepairKey, -1);
				sendMessage(autoRepairOffMessage);
			}
			else
			{
				RMS.saveInt(autoRepairKey, 1);
				sendMessage(autoRepairOnMessage);
			}
			return true;
		}

		if (command.equals(partyOptionCommand))
		{
			partyOption = StateManager.updateRecordStore(partyOption, partyOptionKey, partyOptionCommand);
			return true;
		}

		// This runs only for "f" with a positive number. A bare "f" was already handled by the
		// refresh branch above.
		if (command.equals("f") && amount > 0)
		{
			World.getInstance().doAction(amount);
			return true;
		}

		if (command.equals("ak"))
		{
			// Acts as a toggle, using reference equality with the shared resetState instance.
			if (currentScreen == resetState)
			{
				sendMessage(resetStoppedMessage);
				currentScreen = null;
			}
			else
			{
				sendMessage(resetStartedMessage);
				resetState.prepare();
				pushScreen(resetState);
			}
			return true;
		}

		if (command.equals(levelPanelCommand))
		{
			levelPanelHidden = !levelPanelHidden;
			if (levelPanelHidden)
			{
				sendMessage(levelPanelHiddenMessage);
			}
			else
			{
				sendMessage(levelPanelShownMessage);
				GameScreen.panel.addItem(levelPanelTitle, new MenuItem2(levelPanelItemLabel, 1241), 1);
				GameScreen.panel.content.setText(levelsToString());
			}
			return true;
		}

		if (command.equals("ta"))
		{
			World.getInstance().doAction(9);
			return true;
		}

		if (command.equals(anchorCommand))
		{
			// An anchor radius of 0 is stored as -1. The anchor point is always the player's
			// current position when the command runs.
			if (amount == 0)
			{
				amount = -1;
			}
			sendMessage(anchorMessage.concat(String.valueOf(amount)));
			anchorX = Player.getInstance().posX;
			anchorY = Player.getInstance().posY;
			anchorRadius = amount;
			return true;
		}

		if (command.equals(memoryLimitCommand))
		{
			if (amount > 0)
			{
				MemoryMonitor.threshold = amount;
				sendMessage(new StringBuilder(memoryLimitSetMessage).append(amount).append(memoryLimitUnit).toString());
			}
			else
			{
				sendMessage(new StringBuilder(memoryLimitMessage).append(MemoryMonitor.threshold).append(memoryLimitSuffix).toString());
			}
			return true;
		}

		if (command.equals(blockItemCommand))
		{
			// The amount is narrowed to short, so values above 32767 wrap. For example, 40000
			// becomes -25536 before the lookup. An unknown id adds nothing and sends no reply.
			ItemType itemType = ItemTypes.getType((short) amount);
			if (itemType != null)
			{
				addBlockedId(itemType.id);
				sendMessage(new StringBuilder(quotePrefix).append(itemType.label).append(blockedSuffix).toString());
			}
			return true;
		}

		if (command.equals(replayCommand))
		{
			// The saved value reflects the new state, -1 when turning off and 1 when turning on.
			// The flag flips only after the save.
			if (replayMode)
			{
				RMS.saveInt(replayKey, -1);
				sendMessage(replayOffMessage);
			}
			else
			{
				RMS.saveInt(replayKey, 1);
				sendMessage(replayOnMessage);
			}
			replayMode = !replayMode;
			// Only the group leader broadcasts the new replay state to the group.
			if (AutoPlayer2.isGroupLeaderSelf())
			{
				ServerRequests.getInstance().sendCommand(new StringBuilder(replayStatePrefix).append(replayMode ? 1 : 0).toString());
			}
			return true;
		}

		if (command.equals(waypointAddCommand))
		{
			// The X list and the Y list for a map are kept in step. Each waypoint appends to both,
			// and a clear empties both, so index i in one always pairs with index i in the other.
			itemLists[GameState.mapId].addElement(new Integer(Player.getInstance().posX));
			AutoPlayer.commandTables[GameState.mapId].addElement(new Integer(Player.getInstance().posY));
			saveRosters();
			sendMessage(new StringBuilder(waypointAddedMessage).append(itemLists[GameState.mapId].size()).append(fromMessage).append(GameState.mapId).toString());
			// The leader also sends the new point to the group, using the player's position.
			if (AutoPlayer2.isGroupLeaderSelf())
			{
				ServerRequests.getInstance().sendCommand(new StringBuilder(waypointAddPrefix).append(Player.getInstance().posX).append(" ").append(Player.getInstance().posY).toString());
			}
			return true;
		}

		if (command.equals(waypointClearCommand))
		{
			// Both lists are cleared together so the X and Y entries stay paired.
			itemLists[GameState.mapId].removeAllElements();
			AutoPlayer.commandTables[GameState.mapId].removeAllElements();
			saveRosters();
			sendMessage(new StringBuilder(waypointsClearedMessage).append(String.valueOf(GameState.mapId)).toString());
			if (AutoPlayer2.isGroupLeaderSelf())
			{
				ServerRequests.getInstance().sendCommand(waypointsClearedNotice);
			}
			return true;
		}

		if (command.equals(leaveCommand))
		{
			leaveRequested = true;
			sendMessage(leaveOnMessage);
			return true;
		}

		if (command.equals(stayCommand))
		{
			leaveRequested = false;
			sendMessage(leaveOffMessage);
			return true;
		}

		if (command.equals("x"))
		{
			// Zero is stored as -1 rather than 0.
			if (amount == 0)
			{
				xValue = -1;
			}
			else
			{
				xValue = amount;
			}
			sendMessage(new StringBuilder(xValueMessage).append(xValue).toString());
			return true;
		}

		if (command.equals(potionOptionCommand))
		{
			// The same pattern as replay: save the new state, then flip the flag.
			if (potionOption)
			{
				RMS.saveInt(potionOptionKey, -1);
				sendMessage(potionOptionOffMessage);
			}
			else
			{
				RMS.saveInt(potionOptionKey, 1);
				sendMessage(potionOptionOnMessage);
			}
			potionOption = !potionOption;
			return true;
		}

		if (command.equals("a"))
		{
			Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsForm7());
			return true;
		}

		if (command.equals(startWorkCommand))
		{
			startWork();
			return true;
		}

		if (command.equals(leaveGameCommand))
		{
			leaveGame();
			return true;
		}

		if (command.equals(attackTaskCommand))
		{
			attackTask.prepare();
			pushScreen(attackTask);
			sendMessage(attackTaskMessage);
			return true;
		}

		if (command.equals("cx"))
		{
			new DiagnosticsForm().show();
			return true;
		}

		if (command.equals(profileCommand))
		{
			ProfileForm.show();
			return true;
		}

		if (command.equals(optionsCommand))
		{
			OptionsForm.show();
			return true;
		}

		if (command.equals("at"))
		{
			// Sending starts only when attacks or targets are queued. The flag is set before the
			// thread starts.
			if (queuedAttackCount <= 0 && queuedTargetCount <= 0)
			{
				sendMessage(nothingQueuedMessage);
				return true;
			}
			sendingNames = true;
			new Thread(new NameSender()).start();
			return true;
		}

		if (command.equals(clearListCommand))
		{
			sendMessage(listClearedMessage);
			RecordStore4.clear();
			return true;
		}

		if (command.equals("ad"))
		{
			int count = 5;
			if (amount > 0)
			{
				count = amount;
			}

			// The name is the second space-separated part. The count comes from digits glued to
			// the word, as in "ad3 name", and defaults to 5 when absent.
			String[] foundNames = split(line, " ");
			if (foundNames.length > 1)
			{
				String name = foundNames[1];
				// A count of exactly 5, whether defaulted or typed, uses the default-count
				// wording.
				if (count == 5)
				{
					sendMessage(new StringBuilder(quotePrefix).append(name).append(defaultCountSuffix).toString());
				}
				else
				{
					sendMessage(new StringBuilder(quotePrefix).append(name).append(countLabel).append(count).append(countSuffix).toString());
				}
				RecordStore4.put(name, count);
			}
			else if (Player.getInstance().target != null)
			{
				String name = Player.getInstance().target.name;
				if (count == 5)
				{
					sendMessage(new StringBuilder(quotePrefix).append(name).append(defaultCountSuffix).toString());
				}
				else
				{
					sendMessage(new StringBuilder(quotePrefix).append(name).append(countLabel).append(count).append(countSuffix).toString());
				}
				RecordStore4.put(name, count);
			}
			return true;
		}

		if (command.equals("v"))
		{
			ServerRequests.getInstance().sendRequest((short) 101, "", (byte) 0);
			return true;
		}

		if (command.equals("t"))
		{
			sendMessage(trackMessage);
			Player target = Player.getInstance().target;
			if (target != null)
			{
				// The name list holds no duplicates, because a name is added only if it is absent.
				if (!nameList.contains(target.name))
				{
					nameList.addElement(target.name);
				}
				ServerRequests.getInstance().requestPlayerInfo(target.name);
				writeSavedData();
			}
			else
			{
				// With no target, a name is added to the list only when the line has exactly two
				// space-separated parts. Info is still requested when there are more parts, using
				// the second one.
				String[] foundNames = split(line, " ");
				if (foundNames.length == 2)
				{
					if (!nameList.contains(foundNames[1]))
					{
						nameList.addElement(foundNames[1]);
					}
				}
				else
				{
					sendMessage(trackUsageMessage);
				}
				if (foundNames.length > 1)
				{
					ServerRequests.getInstance().requestPlayerInfo(foundNames[1]);
					writeSavedData();
				}
			}
			return true;
		}

		if (command.equals("cn"))
		{
			sendMessage(namesClearedMessage);
			playerName = null;
			nameList.removeAllElements();
			autoSkip = false;
			writeSavedData();
			clearStoredData();
			return true;
		}

		if (command.equals(profileCommand))
		{
			autoSkip = !autoSkip;
			clearStoredData();
			sendMessage(new StringBuilder(autoSkipMessage).append(autoSkip ? onLabel : offLabel).toString());
			return true;
		}

		if (command.equals("sn"))
		{
			writeSavedData();
			sendMessage(namesSavedMessage);
			return true;
		}

		if (command.equals("cy"))
		{
			if (currentScreen != null)
			{
				// Both stats read their baseline from the running screen, so they need an active
				// session. With no screen, the branch only reports that there is none.
				int delta = Player.getInstance().killCount - ((AutoPlayer2) currentScreen).startKillCount;
				int secs = (int) ((System.currentTimeMillis() - ((AutoPlayer2) currentScreen).startTime) / 1000L);
				// The secs > 0 guard keeps the per-hour division below from dividing by zero in
				// the first second of a session.
				if (secs > 0)
				{
					// Kills per hour use integer division. For example, 30 kills in 600 s gives 30
					// * 3600 / 600 = 180.
					sendMessage(new StringBuilder(statsPrefix).append(delta).append(killsInLabel).append(GameUtil.formatDuration(secs)).append(perHourLabel).append(delta * 3600 / secs).toString());
				}
				else
				{
					sendMessage(tooEarlyMessage);
				}
			}
			else
			{
				sendMessage(noSessionMessage);
			}
			return true;
		}

		if (command.equals(expStatsCommand))
		{
			if (currentScreen != null)
			{
				long gained = Player.getInstance().experience - ((AutoPlayer2) currentScreen).startExperience;
				int secs = (int) ((System.currentTimeMillis() - ((AutoPlayer2) currentScreen).startTime) / 1000L);
				if (secs > 0)
				{
					// The percent keeps two decimals by scaling before the integer division. For
					// example, 1234 gained against a table value of 50000 gives 12340000 / 50000 =
					// 246, which becomes 2.46. Digits past the second are lost to integer
					// truncation.
					float pct = gained * 10000L / World.expTable[Player.getInstance().level] / 100.0F;
					// Hourly rate from the elapsed whole seconds. For example, 5000 gained in 600
					// s gives 5000 * 3600 / 600 = 30000 per hour.
					long perHour = gained * 3600L / secs;
					float perHourPct = perHour * 10000L / World.expTable[Player.getInstance().level] / 100.0F;
					sendMessage(new StringBuilder(statsPrefix).append(gained).append(expSeparator).append(pct).append(rateSeparator).append(GameUtil.formatDuration(secs)).append(perHourLabel).append(perHour).append(expSeparator).append(perHourPct).append("%").toString());
				}
				else
				{
					sendMessage(tooEarlyMessage);
				}
			}
			else
			{
				sendMessage(noExpSessionMessage);
			}
			return true;
		}

		if (command.equals("b"))
		{
			writeSavedData2();
			return true;
		}

		if (command.equals("cr"))
		{
			Menu.loaded = !Menu.loaded;
			sendMessage(new StringBuilder(crStateMessage).append(Menu.loaded ? StringConstants.onText : StringConstants.offText).toString());
			return true;
		}

		if (command.equals(readyCommand))
		{
			Menu.ready = !Menu.ready;
			sendMessage(new StringBuilder(readyStateMessage).append(Menu.ready ? StringConstants.onText : StringConstants.offText).toString());
			return true;
		}

		if (command.equals("n"))
		{
			// A missing or zero amount defaults to 100. The same default applies to the chat delay
			// below.
			if (amount == 0)
			{
				amount = 100;
			}
			sendMessage(npcLimitMessage.concat(String.valueOf(amount)));
			npcLimitEnabled = true;
			npcLimit = amount;
			return true;
		}

		if (command.equals("c"))
		{
			if (amount == 0)
			{
				amount = 100;
			}
			sendMessage(chatDelayMessage.concat(String.valueOf(amount)));
			chatDelayEnabled = true;
			chatDelay = amount;
			return true;
		}

		if (command.equals(unfreezeCommand))
		{
			sendMessage(unfreezeMessage);
			buffFreeze = false;
			skillFreeze = false;
			return true;
		}

		if (command.equals("d"))
		{
			// Movement steps default to 50. "d" adds to Y and "u" subtracts from it, so Y grows
			// downward.
			if (amount == 0)
			{
				amount = 50;
			}
			sendMessage(moveDownMessage.concat(String.valueOf(amount)));
			Player.moveTo(Player.getInstance().posX, Player.getInstance().posY + amount);
			return true;
		}

		if (command.equals("u"))
		{
			if (amount == 0)
			{
				amount = 50;
			}
			sendMessage(moveUpMessage.concat(String.valueOf(amount)));
			Player.moveTo(Player.getInstance().posX, Player.getInstance().posY - amount);
			return true;
		}

		if (command.equals("l"))
		{
			if (amount == 0)
			{
				amount = 50;
			}
			sendMessage(moveLeftMessage.concat(String.valueOf(amount)));
			Player.moveTo(Player.getInstance().posX - amount, Player.getInstance().posY);
			return true;
		}

		if (command.equals("r"))
		{
			if (amount == 0)
			{
				amount = 50;
			}
			sendMessage(moveRightMessage.concat(String.valueOf(amount)));
			Player.moveTo(Player.getInstance().posX + amount, Player.getInstance().posY);
			return true;
		}

		if (command.equals("fz") || command.equals(freezeAllCommand))
		{
			sendMessage(freezeAllMessage);
			buffFreeze = true;
			skillFreeze = true;
			refreshAllPlayers();
			return true;
		}

		if (command.equals("fs") || command.equals(skillFreezeCommand))
		{
			sendMessage(skillFreezeMessage);
			skillFreeze = true;
			refreshAllPlayers();
			return true;
		}

		if (command.equals("fb") || command.equals(buffFreezeCommand))
		{
			sendMessage(buffFreezeMessage);
			buffFreeze = true;
			return true;
		}

		if (command.equals(unfreezeCommand))
		{
			sendMessage(unfreezeMessage);
			buffFreeze = false;
			skillFreeze = false;
			return true;
		}

		if (command.equals("g"))
		{
			moveToTarget(true);
			return true;
		}

		if (command.equals(routeStoreCommand))
		{
			RouteStore.start();
			return true;
		}

		if (command.equals("ts"))
		{
			// Chat is switched off, with a notice, before the building level command is sent. The
			// same step repeats in each building branch.
			if (chatOn)
			{
				chatOn = false;
				sendMessage(chatOffMessage);
			}
			Building building = Building.byIndex(amount);
			if (building == null)
			{
				sendMessage(noBuildingMessage);
				sendLevelCommand(-1, GameState.mapId);
			}
			else
			{
				sendMessage(new StringBuilder(buildingMessage).append(building.getType().name).append(buildingIndexLabel).append(amount).toString());
				sendLevelCommand(building.typeId, GameState.mapId);
			}
			return true;
		}

		if (command.equals(leaderBuildingCommand))
		{
			if (chatOn)
			{
				chatOn = false;
				sendMessage(chatOffMessage);
			}
			// Counts as leader only when the first party entry carries this player's id. An empty
			// party never qualifies.
			if (World.party.size() > 0 && ((ChatEntry) World.party.firstElement()).playerId == Player.getInstance().id)
			{
				Building building = Building.byIndex(amount);
				if (building == null)
				{
					sendMessage(leaderNoBuildingMessage);
					sendLevelCommand(-1, GameState.mapId);
				}
				else
				{
					sendMessage(new StringBuilder(leaderBuildingMessage).append(building.getType().name).append(buildingIndexLabel).append(amount).toString());
					sendLevelCommand(building.typeId, GameState.mapId);
				}
				// activeEntity is flagged pending before its target and stage are broadcast to the
				// party.
				activeEntity.pending = true;
				ServerRequests.getInstance().sendCommand(new StringBuilder(stagePrefix).append(((AutoPlayer2) activeEntity).targetX).append(" ").append(((AutoPlayer2) activeEntity).targetY).append(" ").append(activeEntity.stageId).toString());
			}
			else
			{
				sendMessage(notLeaderMessage);
			}
			return true;
		}

		if (command.equals(buildingTypeCommand))
		{
			if (chatOn)
			{
				chatOn = false;
				sendMessage(chatOffMessage);
			}
			// The index is bounds-checked against Building.types, so an out-of-range number is
			// handled like a missing building. A level command with -1 is still sent.
			BotTask levelData = amount >= 0 && amount < Building.types.length ? Building.types[amount] : null;
			if (levelData == null)
			{
				sendMessage(noBuildingMessage);
				sendLevelCommand(-1, GameState.mapId);
			}
			else
			{
				sendMessage(new StringBuilder(buildingMessage).append(levelData.name).append(typeIndexLabel).append(amount).toString());
				sendLevelCommand(levelData.typeId, GameState.mapId);
			}
			return true;
		}

		if (command.equals(leaderBuildingTypeCommand))
		{
			if (chatOn)
			{
				chatOn = false;
				sendMessage(chatOffMessage);
			}
			// The same leader test as above: the first party entry must be this player.
			if (World.party.size() > 0 && ((ChatEntry) World.party.firstElement()).playerId == Player.getInstance().id)
			{
				BotTask levelData = amount >= 0 && amount < Building.types.length ? Building.types[amount] : null;
				if (levelData == null)
				{
					sendMessage(leaderNoBuildingMessage);
					sendLevelCommand(-1, GameState.mapId);
				}
				else
				{
					sendMessage(new StringBuilder(leaderBuildingMessage).append(levelData.name).append(typeIndexLabel).append(amount).toString());
					sendLevelCommand(levelData.typeId, GameState.mapId);
				}
				activeEntity.pending = true;
				ServerRequests.getInstance().sendCommand(new StringBuilder(stagePrefix).append(((AutoPlayer2) activeEntity).targetX).append(" ").append(((AutoPlayer2) activeEntity).targetY).append(" ").append(activeEntity.stageId).toString());
			}
			else
			{
				sendMessage(notLeaderMessage);
			}
			return true;
		}

		if (command.equals(cycleTargetCommand))
		{
			cycleTarget();
			return true;
		}

		if (command.equals(patrolCommand))
		{
			// Patrol needs both coordinates non-negative. Toggling also resets attemptCount and
			// the busy flag.
			if (patrolX >= 0 && patrolY >= 0)
			{
				patrolling = !patrolling;
				attemptCount = 0;
				busy = false;
				String status = patrolling ? onLabel : offLabel;
				sendMessage(new StringBuilder(patrolMessage).append(status).toString());
			}
			else
			{
				sendMessage(noPatrolPointMessage);
			}
			return true;
		}

		if (command.equals(repeatActionCommand))
		{
			// The repeat count defaults to 1. Nothing runs until actionId is positive.
			int count = amount > 0 ? amount : 1;
			if (actionId <= 0)
			{
				sendMessage(noActionMessage);
				return true;
			}
			sendMessage(new StringBuilder(repeatActionMessage).append(actionId).append(": ").append(count).append(timesSuffix).toString());
			runRepeatedAction(count);
			return true;
		}

		if (command.equals(sizeFormCommand))
		{
			Display.getDisplay(GameMidlet.instance).setCurrent(SizeSettingsForm.getInstance());
			return true;
		}

		if (command.equals(limitFormCommand))
		{
			Display.getDisplay(GameMidlet.instance).setCurrent(LimitForm.getInstance());
			return true;
		}

		if (command.equals("gm"))
		{
			new Thread(new CleanupTask(amount)).start();
			return true;
		}

		if (command.equals("p") || command.equals("e"))
		{
			sendMessage(stoppedMessage);
			currentScreen = null;
			return true;
		}

		if (command.equals("k"))
		{
			new Thread(new TargetTracker(amount)).start();
			return true;
		}

		if (command.equals("nm"))
		{
			sendMessage(zoneMessage.concat(String.valueOf(amount)));
			GameState.requestZone(amount);
			return true;
		}

		if (command.equals(modeSelectCommand))
		{
			// amount is never negative, because only digits are parsed, so checking the upper
			// bound alone keeps the index in range.
			if (amount < Constants.modes.length)
			{
				sendMessage(new StringBuilder(modeSelectMessage).append(Constants.modes[amount].name).toString());
				World.selectMode(amount);
			}
			return true;
		}

		if (command.equals("hs"))
		{
			sendMessage(hsMessage);
			new Thread(new CleanupTask(1)).start();
			return true;
		}

		if (command.equals("hr"))
		{
			sendMessage(hrMessage);
			new Thread(new CleanupTask(27)).start();
			return true;
		}

		if (command.equals("oz"))
		{
			sendMessage(ozMessage);
			new Thread(new CleanupTask(72)).start();
			return true;
		}

		if (command.equals("kj"))
		{
			sendMessage(kjMessage);
			new Thread(new CleanupTask(10)).start();
			return true;
		}

		if (command.equals("sz"))
		{
			sendMessage(szMessage);
			new Thread(new CleanupTask(17)).start();
			return true;
		}

		if (command.equals("tn"))
		{
			sendMessage(tnMessage);
			new Thread(new CleanupTask(22)).start();
			return true;
		}

		if (command.equals("lc"))
		{
			sendMessage(lcMessage);
			new Thread(new CleanupTask(32)).start();
			return true;
		}

		if (command.equals("ck"))
		{
			sendMessage(ckMessage);
			new Thread(new CleanupTask(38)).start();
			return true;
		}

		if (command.equals("eg"))
		{
			sendMessage(egMessage);
			new Thread(new CleanupTask(43)).start();
			return true;
		}

		if (command.equals("os"))
		{
			sendMessage(osMessage);
			new Thread(new CleanupTask(48)).start();
			return true;
		}

		if (command.equals(questTravelCommand))
		{
			sendMessage(questTravelMessage);
			// A cleanup task runs only if entry 0 exists, using that entry's height as its
			// argument.
			RectEntry entry = Player.entryAt(0);
			if (entry != null)
			{
				new Thread(new CleanupTask(entry.height)).start();
			}
			return true;
		}

		// false means the word matched no command, so the caller can treat the line as ordinary
		// input.
		return false;
	}
}
