package unnamed;

public class AutoFarmer extends BotBase {
	private boolean done;
	private int phase;
	private boolean[] slotsFilled = new boolean[3];
	private boolean stopRequested;
	private boolean active;
	private int state;
	private long startTime4;
	private long lastActionTime;
	private long idleStartTime;
	private long lastNoticeTime;
	private long lastSwitchTime;
	private int targetScreen;
	private int subState;
	private static boolean initialized;
	private long lastSeenTime;
	private boolean restartPending;
	private static final int NUM_SLOTS = 3;
	private static final long ALERT_TIMEOUT_MS = 2000L;
	private static final int NEARBY_X_DELTA = 30;
	private static final int NEARBY_Y_DELTA = 30;

	private static final SyncVector[] slotLists;

	static {
		initStrings();
		slotLists = new SyncVector[1000];
		initialized = false;
		for (int i = 0; i < slotLists.length; i++)
			slotLists[i] = new SyncVector();
	}

	public AutoFarmer() {
	}

	private static int getSecondaryCount() {
		if (SettingsForm5.valueF > 0) {
			return SettingsForm5.valueF;
		}
		return 22;
	}

	private void resetState2() {
		done = false;
		restartPending = false;
		slotsFilled = new boolean[NUM_SLOTS];
		state = 2;
		idleStartTime = 0L;
		initialized = false;
		AutoTask.firstPhaseDone = false;
		AutoTask.secondPhaseDone = false;
		AutoTask.thirdPhaseDone = false;
		AutoTask.firstPhaseStarted = false;
		AutoTask.secondPhaseStarted = false;
		AutoTask.thirdPhaseStarted = false;
		showStats();
	}

	// Decodes an obfuscated string; returns "" when the trailing checksum does not match.
	private static String decodeString(byte data[]) {
		int length = data.length - 2;
		byte decoded[] = new byte[length];
		byte key[] = new byte[] {};
		for (int i = 0; i < length; i++)
			decoded[i] = (byte) (((data[i] & 255) ^ (i * 13 & 255) ^ (key[(
					i * 7 + 3) & 15] & 255)) - (key[i & 15] & 255) & 255);
		int checksum = 0;
		for (int i = 0; i < length; i++)
			checksum = checksum * 31 + (decoded[i] & 255) & '\uFFFF';
		int expected = ((data[length] & 255) << 8) | (data[length + 1] & 255);
		if (checksum != expected)
			return "";
		try {
			return new String(decoded, 0, length, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	protected void tick() {
		if (AutoPlayer.autoSell)
			BotBase.runAutoSell();
		if (isDead(Player.getInstance())) {
			processWaitState(true);
			return;
		}
		long now = System.currentTimeMillis();
		int currentScreen = AnimClock.currentMap;
		boolean atFarmSpot = isSpecialSlot(currentScreen);
		if (atFarmSpot) {
			if (!active) {
				active = true;
			}
			lastSeenTime = now;
		} else {
			if (state == 1 && active && currentScreen > 0 && !stopRequested && !done
					&& now - lastSeenTime >= ALERT_TIMEOUT_MS) {
				markFinished();
			}
		}
		if (!atFarmSpot) {
			if (state == 2) {
				deactivate();
				return;
			}
			if (done) {
				handleWaitPhase();
				return;
			}
			checkIdleAndSwitch();
			return;
		}
		if (SettingsForm5.flagD && now - startTime4 <= 15000L) {
			if (System.currentTimeMillis() - lastNoticeTime >= 10000L) {
				AutoPlayer.sendChatMessage(pauseMessage);
				lastNoticeTime = System.currentTimeMillis();
			}
			return;
		}
		if (state != 2) {
			state = 1;
		}
		if (AutoTask.hasPriorityUnit()) {
			AutoTask.attackNearest();
			return;
		}
		if (state == 2) {
			deactivate();
			return;
		}
		if (done) {
			handleWaitPhase();
			return;
		}
		updateSlotSelection();
	}

	private CooldownIcon findTargetEntry(Player p) {
		CooldownIcon ce = p.currentSkill;
		if (ce == null || ce.template == null)
			return ce;
		if (!Player.autoSkillSelect)
			return ce;
		int movementStyle = p.charInfo.classType;
		long now = System.currentTimeMillis();
		for (int i = 0; i < p.skills.size(); i++) {
			CooldownIcon x = (CooldownIcon) p.skills.elementAt(i);
			if (x == null || x.template == null)
				continue;
			boolean onCooldown = now - x.startTime >= x.durationMs - 300L;
			if (!onCooldown)
				continue;
			if ((movementStyle == 6 && x.template.type == 2
					&& (x.template.id < 67 || x.template.id > 72))
					|| (movementStyle == 4 && x.template.type == 2
					&& x.template.type != 31)
					|| (movementStyle == 3 && x.template.id == 25)
					|| (movementStyle == 2
					&& (x.template.id == 13 || x.template.id == 16))
					|| (movementStyle == 1 && x.template.id == 7)
					|| (movementStyle == 5
					&& (x.template.id == 42 || x.template.id == 43)))
				ce = x;
		}
		return ce;
	}

	private static boolean isSpecialSlot(int screenId) {
		return screenId == 157 || screenId == 158 || screenId == 159;
	}

	private void updateSlotSelection() {
		if (targetScreen == 0)
			targetScreen = AnimClock.currentMap;
		int progress = Player.progress;
		int minNeeded = getSlotThreshold(AnimClock.currentMap);
		if (progress >= minNeeded && progress <= 100) {
			int slotForProgress = slotForPosition(progress);
			if (slotForProgress != 0)
				targetScreen = slotForProgress;
		}
		if (targetScreen != 0 && AnimClock.currentMap == targetScreen) {
			if (progress < 100) {
				handleFirstPhase();
			} else {
				handleSecondPhase();
			}
			return;
		}
		if ((targetScreen == 157 || targetScreen == 158 || targetScreen == 159)
				&& System.currentTimeMillis() - lastActionTime >= 1000L) {
			sendMove(targetScreen, -2, -1, -1);
			lastActionTime = System.currentTimeMillis();
		}
	}

	private void showStats() {
		boolean moving = false;
		TargetedMoveAction nt = null;
		BotBase linked = super.linkedTask;
		if (SettingsForm5.flagD && BotBase.hasPartyLeader()
				&& GameState.partyMembers.size() > 1 && linked instanceof TargetedMoveAction) {
			nt = (TargetedMoveAction) linked;
			moving = nt.skillIndex > 0;
		}
		AutoPlayer.exitSubScreen();
		if (moving) {
			String p = (new StringBuilder()).append(statsPrefix)
					.append(nt.skillIndex).append(" ").append(nt.targetIndex)
					.append(" ").append(nt.stageIndex).toString();
			ServerRequests.getInstance().sendStringG(p);
			AutoPlayer.sendChatMessage(restartMessage);
			SessionManager.sleepMillis(500L);
			ServerRequests.getInstance().sendStringG(p);
		}
	}

	private void handleFirstPhase() {
		Player player = Player.getInstance();
		clearPending();
		Army y = player.target;
		boolean acceptTarget = (y != null && y.hp != 0
				&& y.status != 1 && !y.marked
				&& y.typeId != 199
				&& y.typeId != 200
				&& y.typeId != 198
				&& !isAlreadyRecorded(y)
				&& System.currentTimeMillis() - lastActionTime <= 5000L);
		if (!acceptTarget) {
			y = null;
			for (int i = 0; i < GameState.armies.size(); i++) {
				Army candidate = (Army) GameState.armies.elementAt(i);
				if (candidate == null || candidate.hp == 0
						|| candidate.status == 1
						|| candidate.marked || candidate.typeId == 199
						|| candidate.typeId == 200
						|| candidate.typeId == 198 || isAlreadyRecorded(candidate))
					continue;
				if (candidate.typeId == 202 && candidate.status == 8)
					continue;
				if (candidate.typeId == 225)
					continue;
				if (SettingsForm6.shouldAlert(candidate))
					continue;
				y = candidate;
				break;
			}
		}
		if (y == null)
			return;
		CooldownIcon targetEntry = findTargetEntry(player);
		if (targetEntry == null || targetEntry.template == null)
			return;
		boolean nearby = MathUtil.abs(player.x - y.x)
				<= targetEntry.defaultY + NEARBY_X_DELTA
				&& MathUtil.abs(player.y - y.y)
				<= targetEntry.defaultX + NEARBY_Y_DELTA;
		boolean teleporting = !nearby && Player.moveTo(y.tileX, y.tileY);
		if (!nearby && !teleporting)
			return;
		if (System.currentTimeMillis()
				- targetEntry.startTime < targetEntry.durationMs) {
			return;
		}
		if (targetEntry.template.type == 2) {
			ServerRequests.getInstance().sendShortM(targetEntry.template.id);
			ServerRequests.getInstance().sendClientFlag();
			targetEntry.startTime = System.currentTimeMillis();
			SessionManager.sleepMillis(500L);
			lastActionTime = System.currentTimeMillis();
			return;
		}
		SyncVector list = new SyncVector();
		list.addElement(y);
		player.target = y;
		for (int i = 0; i < GameState.armies.size()
				&& list.size() < targetEntry.currentX; i++) {
			Army l2 = (Army) GameState.armies.elementAt(i);
			if (l2 == null || l2 == y || l2.hp == 0
					|| l2.status == 1 || l2.marked || l2.typeId == 199
					|| l2.typeId == 200
					|| l2.typeId == 198 || isAlreadyRecorded(l2))
				continue;
			boolean inXRange = y.x - 100 <= l2.x
					&& l2.x <= y.x + 100;
			boolean inYRange = y.y - 50 <= l2.y
					&& l2.y <= y.y + 50;
			if (!inXRange || !inYRange)
				continue;
			list.addElement(l2);
		}
		ServerRequests.getInstance().sendShortM(targetEntry.template.id);
		ServerRequests.getInstance().sendItemsWithMode(list,
				new SyncVector(), 1);
		targetEntry.startTime = System.currentTimeMillis();
		if (!AutoPlayer.autoPlay)
			player.useSkill(GameState.skillData[targetEntry.template.id],
					0);
		lastActionTime = System.currentTimeMillis();
	}

	public void start() {
		super.resetState();
		state = 0;
		phase = 199;
		subState = 0;
		slotsFilled = new boolean[NUM_SLOTS];
		targetScreen = 0;
		startTime4 = System.currentTimeMillis();
		lastActionTime = 0L;
		lastNoticeTime = 0L;
		idleStartTime = 0L;
		done = false;
		restartPending = false;
		lastSwitchTime = 0L;
		active = false;
		lastSeenTime = 0L;
		stopRequested = false;
		inGroup = SettingsForm5.flagD;
		skillIndex = getStartSlot();
		targetIndex = getSecondaryCount();
		disabled = AnimClock.isMapDisabled(skillIndex);
		slotLists[157] = new SyncVector();
		slotLists[158] = new SyncVector();
		slotLists[159] = new SyncVector();
		initialized = true;
		AutoTask.resumed = SettingsForm5.flagE;
		AutoTask.tickFlag = false;
		AutoTask.firstPhaseDone = false;
		AutoTask.secondPhaseDone = false;
		AutoTask.thirdPhaseDone = false;
		AutoTask.firstPhaseStarted = false;
		AutoTask.secondPhaseStarted = false;
		AutoTask.thirdPhaseStarted = false;
		if (AutoTask.pendingReset) {
			AutoTask.pendingReset = false;
		}
	}

	private void handleSecondPhase() {
		Player p = Player.getInstance();
		clearPending();
		Army y = p.target;
		if (y == null || y.hp == 0 || !y.marked
				|| y.typeId != phase
				|| y.groupId != (short) subState
				|| System.currentTimeMillis() - lastActionTime > 5000L) {
			y = null;
			for (int i = 0; i < GameState.armies.size(); i++) {
				Army l = (Army) GameState.armies.elementAt(i);
				if (l != null && l.hp > 0
						&& l.status != 0
						&& l.status != 1 && l.typeId == phase
						&& l.groupId == (short) subState) {
					y = l;
					break;
				}
			}
		}
		if (y == null) {
			if (System.currentTimeMillis() - lastActionTime < 1000L)
				return;
			boolean hasTarget = false;
			for (int i = 0; i < GameState.armies.size(); i++) {
				Army l = (Army) GameState.armies.elementAt(i);
				if (l != null
						&& l.hp > 0
						&& l.status != 0
						&& l.status != 1) {
					hasTarget = true;
					break;
				}
			}
			if (!hasTarget) {
				int idx = phase - 198;
				if (idx >= 0 && idx < NUM_SLOTS)
					slotsFilled[idx] = true;
				if (slotsFilled[0] && slotsFilled[1] && slotsFilled[2]) {
					done = true;
					restartPending = !SettingsForm5.flagE;
					idleStartTime = 0L;
					return;
				}
			}
			switch (phase) {
				case 198 :
					phase = 199;
					targetScreen = 157;
					if (subState == 0) {
						subState = 4;
						return;
					}
					return;
				case 199 :
					phase = 200;
					targetScreen = 158;
					return;
				case 200 :
					phase = 198;
					targetScreen = 159;
					// fall through
				default :
					return;
			}
		}
		CooldownIcon ce = findTargetEntry(p);
		if (ce == null || ce.template == null)
			return;
		boolean nearby = MathUtil.abs(p.x - y.x)
				<= ce.defaultY + 30
				&& MathUtil.abs(p.y - y.y)
				<= ce.defaultX + 30;
		boolean teleporting = !nearby && Player.moveTo(y.tileX, y.tileY);
		if (!nearby && !teleporting)
			return;
		if (System.currentTimeMillis() - ce.startTime < ce.durationMs)
			return;
		if (ce.template.type == 2) {
			ServerRequests.getInstance().sendShortM(ce.template.id);
			ServerRequests.getInstance().sendClientFlag();
			ce.startTime = System.currentTimeMillis();
			SessionManager.sleepMillis(500L);
			lastActionTime = System.currentTimeMillis();
			return;
		}
		SyncVector list = new SyncVector();
		list.addElement(y);
		p.target = y;
		for (int i = 0; i < GameState.armies.size()
				&& list.size() < ce.currentX; i++) {
			Army l2 = (Army) GameState.armies.elementAt(i);
			if (l2 == null || l2 == y || l2.hp == 0
					|| l2.status == 1)
				continue;
			boolean inXRange = y.x - 100 <= l2.x
					&& l2.x <= y.x + 100;
			boolean inYRange = y.y - 50 <= l2.y
					&& l2.y <= y.y + 50;
			if (inXRange && inYRange)
				list.addElement(l2);
		}
		ServerRequests.getInstance().sendShortM(ce.template.id);
		ServerRequests.getInstance().sendItemsWithMode(list,
				new SyncVector(), 1);
		ce.startTime = System.currentTimeMillis();
		if (!AutoPlayer.autoPlay)
			p.useSkill(GameState.skillData[ce.template.id], 0);
		lastActionTime = System.currentTimeMillis();
	}

	private void checkIdleAndSwitch() {
		skillIndex = getStartSlot();
		targetIndex = getSecondaryCount();
		disabled = AnimClock.isMapDisabled(skillIndex);
		if (AnimClock.currentMap == skillIndex
				&& AnimClock.currentZone == targetIndex) {
			if (!AutoTask.hasUrgentTarget()) {
				if (System.currentTimeMillis() - lastNoticeTime >= 10000L) {
					AutoPlayer.sendChatMessage(waitMessage2);
					lastNoticeTime = System.currentTimeMillis();
				}
				return;
			}
			state = 1;
			skillIndex = 157;
			targetIndex = -2;
			disabled = true;
			startTime4 = System.currentTimeMillis();
			sendMove(157, -2, -1, -1);
		} else
			sendMove(skillIndex, targetIndex, -1, -1);
	}

	public void markFinished() {
		if (stopRequested)
			return;
		if (done && !restartPending)
			return;
		stopRequested = true;
		done = true;
		restartPending = true;
		idleStartTime = 0L;
	}

	@Override
	public String toString() {
		return !SettingsForm5.flagD ? label : debugLabel;
	}

	private static int getStartSlot() {
		if (SettingsForm5.valueE > 0) {
			return SettingsForm5.valueE;
		}
		return 72;
	}

	private static String pauseMessage;

	private static String waitMessage2;

	private static String statsPrefix;

	private static String restartMessage;

	private static String startMessage;

	private static String debugLabel;

	private static String label;

	private static void initStrings() {
		pauseMessage = decodeString(new byte[]{});
		waitMessage2 = decodeString(new byte[]{});
		statsPrefix = decodeString(new byte[]{});
		restartMessage = decodeString(new byte[]{});
		startMessage = decodeString(new byte[]{});
		debugLabel = decodeString(new byte[]{});
		label = decodeString(new byte[]{});
	}

	public static void recordItem(Army army) {
		if (!initialized)
			return;
		if (army == null)
			return;
		int currentScreen = AnimClock.currentMap;
		if (currentScreen != 157 && currentScreen != 158 && currentScreen != 159) {
			return;
		}
		if (currentScreen < 0 || currentScreen >= slotLists.length)
			return;
		if (slotLists[currentScreen] == null) {
			slotLists[currentScreen] = new SyncVector();
		}
		slotLists[currentScreen].addElement(army);
	}

	private void handleWaitPhase() {
		long now = System.currentTimeMillis();
		int s = AnimClock.currentMap;
		if (s != 157 && s != 158 && s != 159) {
			int target = getStartSlot();
			int jumpIndex2 = SettingsForm5.valueE > 0
					? SettingsForm5.valueF : 22;
			if (AnimClock.currentMap != target) {
				sendMove(target, jumpIndex2, -1, -1);
				return;
			}
			if (idleStartTime == 0L) {
				idleStartTime = now;
				if (!restartPending) {
					AutoPlayer.sendChatMessage(startMessage);
					GameState.sendAction(0, 2, 0);
					SessionManager.sleepMillis(200L);
					ServerRequests.getInstance().sendRequestY();
				}
				return;
			}
			if (now - idleStartTime >= 3000L) {
				resetState2();
			}
			return;
		}
		if (restartPending) {
			if (now - lastSwitchTime < 3000L)
				return;
			int returnTarget = getStartSlot();
			int returnIndex2 = SettingsForm5.valueE > 0
					? SettingsForm5.valueF : 22;
			lastSwitchTime = now;
			sendMove(returnTarget, returnIndex2, -1, -1);
			return;
		}
		if (now - lastSwitchTime < 3000L)
			return;
		if (AutoTask.hasPriorityUnit()) {
			AutoTask.attackNearest();
			return;
		}
		boolean hasTarget = false;
		for (int x = 0; x < GameState.armies.size(); x++) {
			Army l = (Army) GameState.armies.elementAt(x);
			if (l != null && l.hp > 0 && l.status != 1) {
				hasTarget = true;
				break;
			}
		}
		if (hasTarget) {
			travelTo(-1, -1);
			return;
		}
		int nt = s == 157 ? 158 : (s == 158 ? 159 : 157);
		lastSwitchTime = now;
		sendMove(nt, -2, -1, -1);
	}

	private static int slotForPosition(int progress) {
		if (progress >= 35 && progress < 71)
			return 158;
		if (progress >= 71 && progress < 100)
			return 159;
		if (progress == 100)
			return 157;
		return 0;
	}

	private boolean isAlreadyRecorded(Army army) {
		if (army == null)
			return false;
		int slot = AnimClock.currentMap;
		if (slot < 0 || slot >= slotLists.length)
			return false;
		if (slotLists[slot] == null)
			return false;
		SyncVector list = slotLists[slot];
		for (int i = 0; i < list.size(); i++) {
			Army e = (Army) list.elementAt(i);
			if (e != null && e.x == army.x
					&& e.y == army.y)
				return true;
		}
		return false;
	}

	private static int getSlotThreshold(int screenId) {
		if (screenId == 157) {
			return 35;
		}
		if (screenId == 158) {
			return 71;
		}
		return screenId == 159 ? 100 : 0;
	}

	private void deactivate() {
		if (!initialized)
			return;
		initialized = false;
		AutoPlayer.exitSubScreen();
	}
}
