/*
 * Drives the player through a cycle of the three screens 157, 158 and 159, with one step taken on
 * each runStrategy tick. Off those screens it walks to a configured start map and zone and waits
 * until CycleTask2 reports all hosts present, then enters 157. On them, Player.progress picks the
 * screen to work. In the first phase it attacks actors whose positions are not yet in the
 * per-screen lists that recordItem fills. At progress 100 it hunts actors of the current phase
 * template (198, 199 or 200) and tier, marking a slot when a screen is empty. Once all three slots
 * are marked, handleWaitPhase returns to the start map and resets. start() must run first, because
 * it clears the lists and sets the static initialized flag that recordItem and deactivate check.
 */
package app.game;

public class PhaseController extends AutoPlayer2 {
	/**
	 * Set when all three slots are filled or markFinished runs; while true, runStrategy hands each
	 * tick to handleWaitPhase.
	 */
	private boolean done;
	/**
	 * Template id hunted in the second phase; start sets 199 and handleSecondPhase rotates it
	 * through 199, 200 and 198.
	 */
	private int phase;
	/**
	 * Indexed by phase - 198, so template 198 is slot 0 and 200 is slot 2.
	 */
	private boolean[] slotsFilled = new boolean[3];
	private boolean stopRequested;
	private boolean active;
	/**
	 * 0 after start, 1 once the cycle is entered or running on a farm screen, and 2 after
	 * resetState2, which makes runStrategy call deactivate.
	 */
	private int state;
	/**
	 * Start of the 15 s window in which runStrategy only sends the pause notice when hints are on;
	 * reset when heading into 157.
	 */
	private long startTime4;
	private long lastActionTime;
	/**
	 * 0 means the idle wait on the start map has not begun; handleWaitPhase stamps it and resets
	 * the run 3 s later.
	 */
	private long idleStartTime;
	private long lastNoticeTime;
	private long lastSwitchTime;
	private int targetScreen;
	/**
	 * Compared with each actor's tier in the second phase; it starts at 0 and becomes 4 the first
	 * time phase 198 rolls over.
	 */
	private int subState;
	/**
	 * Static, so it is shared by all instances; it is true from start until deactivate or
	 * resetState2 and gates recordItem.
	 */
	private static boolean initialized;
	private long lastSeenTime;
	private boolean restartPending;
	private static final int NUM_SLOTS = 3;
	private static final long ALERT_TIMEOUT_MS = 2000L;
	private static final int NEARBY_X_DELTA = 30;
	private static final int NEARBY_Y_DELTA = 30;

	/**
	 * Indexed directly by screen id, so ids 0 to 999 fit; only 157 to 159 are written here.
	 */
	private static final SyncVector[] slotLists;

	static {
		initStrings();
		slotLists = new SyncVector[1000];
		initialized = false;
		for (int i = 0; i < slotLists.length; i++)
			slotLists[i] = new SyncVector();
	}

	public PhaseController() {
	}

	/**
	 * Zone used with the start map: SettingsForm4.height when positive, otherwise 22.
	 */
	private static int getSecondaryCount() {
		if (SettingsForm4.height > 0) {
			return SettingsForm4.height;
		}
		return 22;
	}

	/**
	 * Called from handleWaitPhase after 3 s idle on the start map. Setting state to 2 makes the
	 * next runStrategy tick call deactivate, and clearing initialized stops recordItem from
	 * collecting.
	 */
	private void resetState2() {
		done = false;
		restartPending = false;
		slotsFilled = new boolean[NUM_SLOTS];
		state = 2;
		idleStartTime = 0L;
		initialized = false;
		CycleTask2.phase1Done = false;
		CycleTask2.phase2Done = false;
		CycleTask2.phase3Done = false;
		CycleTask2.armed1 = false;
		CycleTask2.armed2 = false;
		CycleTask2.armed3 = false;
		showStats();
	}

	// Decodes an obfuscated string; returns "" when the trailing checksum does not match.
	private static String decodeString(byte data[]) {
		int length = data.length - 2;
		byte key[] = new byte[] {};
		if (data.length < 2 || key.length == 0) return "";
		byte decoded[] = new byte[length];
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
	protected void runStrategy() {
		if (AutoPlayer.primaryOptionOn)
			AutoPlayer2.useHealingPotions();
		// While ignored, the player only collects loot and no cycle logic runs.
		if (isIgnored(Player.getInstance())) {
			collectLoot(true);
			return;
		}
		long now = System.currentTimeMillis();
		int currentScreen = GameState.currentMap;
		boolean atFarmSpot = isSpecialSlot(currentScreen);
		if (atFarmSpot) {
			if (!active) {
				active = true;
			}
			// Refreshed on every tick spent on a farm screen, so it measures time since the player
			// was last seen there.
			lastSeenTime = now;
		} else {
			// Leaving the farm screens for 2000 ms or more while running counts as finishing:
			// lastSeenTime 10 000 and now 12 000 gives 2000, so markFinished runs. Map ids of 0 or
			// below are skipped.
			if (state == 1 && active && currentScreen > 0 && !stopRequested && !done
					&& now - lastSeenTime >= ALERT_TIMEOUT_MS) {
				markFinished();
			}
		}
		// Off the farm screens the checks run in this order: state 2 deactivates, done waits, and
		// anything else walks toward the start map.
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
		// With hints on, the first 15 s after startTime4 only sends the pause notice, at most once
		// per 10 s, and takes no action.
		if (SettingsForm4.showHints && now - startTime4 <= 15000L) {
			if (System.currentTimeMillis() - lastNoticeTime >= 10000L) {
				AutoPlayer.sendMessage(pauseMessage);
				lastNoticeTime = System.currentTimeMillis();
			}
			return;
		}
		// State 2 is kept so that the deactivate branch below still fires.
		if (state != 2) {
			state = 1;
		}
		// A nearby target reported by CycleTask2 takes priority over the slot and phase logic on
		// this tick.
		if (CycleTask2.hasNearbyTarget()) {
			CycleTask2.selectNearestTarget();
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

	/**
	 * Picks the battle entry to use. It starts from p.affected and, when skills are enabled, scans
	 * p.skills for a ready skill that fits the profile kind. Kind 6 takes category 2 with typeId
	 * outside 67 to 72, kind 4 takes category 2, kind 3 takes typeId 25, kind 2 takes 13 or 16,
	 * kind 1 takes 7, and kind 5 takes 42 or 43. The last match in list order wins.
	 */
	private BattleContext findTargetEntry(Player p) {
		BattleContext ce = p.affected;
		if (ce == null || ce.type == null)
			return ce;
		if (!Player.useSkills)
			return ce;
		int movementStyle = p.profile.kind;
		long now = System.currentTimeMillis();
		for (int i = 0; i < p.skills.size(); i++) {
			BattleContext x = (BattleContext) p.skills.elementAt(i);
			if (x == null || x.type == null)
				continue;
			// True when the skill is usable or within 300 ms of being usable: with cooldown 1000
			// and a last hit 800 ms ago, 800 >= 700 passes. False entries are skipped.
			boolean onCooldown = now - x.lastHitTime >= x.cooldownMillis - 300L;
			if (!onCooldown)
				continue;
			if ((movementStyle == 6 && x.type.category == 2
					&& (x.type.typeId < 67 || x.type.typeId > 72))
					|| (movementStyle == 4 && x.type.category == 2
					&& x.type.category != 31)
					|| (movementStyle == 3 && x.type.typeId == 25)
					|| (movementStyle == 2
					&& (x.type.typeId == 13 || x.type.typeId == 16))
					|| (movementStyle == 1 && x.type.typeId == 7)
					|| (movementStyle == 5
					&& (x.type.typeId == 42 || x.type.typeId == 43)))
				ce = x;
		}
		return ce;
	}

	private static boolean isSpecialSlot(int screenId) {
		return screenId == 157 || screenId == 158 || screenId == 159;
	}

	/**
	 * A progress value between the current screen's threshold and 100 moves the target screen on.
	 * For example, on 157 with progress 40 the threshold is 35 and slotForPosition gives 158.
	 * Progress 100 maps to 157 from any farm screen.
	 */
	private void updateSlotSelection() {
		if (targetScreen == 0)
			targetScreen = GameState.currentMap;
		int progress = Player.progress;
		int minNeeded = getSlotThreshold(GameState.currentMap);
		if (progress >= minNeeded && progress <= 100) {
			int slotForProgress = slotForPosition(progress);
			if (slotForProgress != 0)
				targetScreen = slotForProgress;
		}
		if (targetScreen != 0 && GameState.currentMap == targetScreen) {
			if (progress < 100) {
				handleFirstPhase();
			} else {
				handleSecondPhase();
			}
			return;
		}
		// A click toward another farm screen is sent at most once per second.
		if ((targetScreen == 157 || targetScreen == 158 || targetScreen == 159)
				&& System.currentTimeMillis() - lastActionTime >= 1000L) {
			onClick(targetScreen, -2, -1, -1);
			lastActionTime = System.currentTimeMillis();
		}
	}

	/**
	 * exitToParent runs every time. The stats string is sent only when hints are on, this player
	 * leads a party of more than one, and the linked strategy is a StageState with a positive
	 * targetSlot. It is sent twice with a 500 ms pause, and the restart message goes out in
	 * between.
	 */
	private void showStats() {
		boolean moving = false;
		StageState nt = null;
		AutoPlayer2 linked = super.other;
		if (SettingsForm4.showHints && AutoPlayer2.isGroupLeaderSelf()
				&& World.partyMembers.size() > 1 && linked instanceof StageState) {
			nt = (StageState) linked;
			moving = nt.targetSlot > 0;
		}
		AutoPlayer.exitToParent();
		if (moving) {
			String p = (new StringBuilder()).append(statsPrefix)
					.append(nt.targetSlot).append(" ").append(nt.currentSlot)
					.append(" ").append(nt.stageIndex).toString();
			ServerRequests.getInstance().sendStringG(p);
			AutoPlayer.sendMessage(restartMessage);
			StateManager.sleepMillis(500L);
			ServerRequests.getInstance().sendStringG(p);
		}
	}

	private void handleFirstPhase() {
		Player player = Player.getInstance();
		clearLoot();
		Actor y = player.targetActor;
		// The current target is kept only if it is alive, in a state other than 1, unmarked, not
		// template 198 to 200, not recorded, and acted on within the last 5 s.
		boolean acceptTarget = (y != null && y.hp != 0
				&& y.state != 1 && !y.marked
				&& y.templateId != 199
				&& y.templateId != 200
				&& y.templateId != 198
				&& !isAlreadyRecorded(y)
				&& System.currentTimeMillis() - lastActionTime <= 5000L);
		if (!acceptTarget) {
			y = null;
			// The fallback takes the first suitable actor in World.entities order and also skips
			// template 202 in state 8, template 225 and any actor SettingsScreen.shouldWarn flags.
			for (int i = 0; i < World.entities.size(); i++) {
				Actor candidate = (Actor) World.entities.elementAt(i);
				if (candidate == null || candidate.hp == 0
						|| candidate.state == 1
						|| candidate.marked || candidate.templateId == 199
						|| candidate.templateId == 200
						|| candidate.templateId == 198 || isAlreadyRecorded(candidate))
					continue;
				if (candidate.templateId == 202 && candidate.state == 8)
					continue;
				if (candidate.templateId == 225)
					continue;
				if (SettingsScreen.shouldWarn(candidate))
					continue;
				y = candidate;
				break;
			}
		}
		if (y == null)
			return;
		BattleContext targetEntry = findTargetEntry(player);
		if (targetEntry == null || targetEntry.type == null)
			return;
		// The reach is widened by 30 on each axis: with defaultY 60, a horizontal gap of up to 90
		// counts as near.
		boolean nearby = TrigMath.abs(player.x - y.x)
				<= targetEntry.defaultY + NEARBY_X_DELTA
				&& TrigMath.abs(player.y - y.y)
				<= targetEntry.defaultX + NEARBY_Y_DELTA;
		// moveTo runs only when the target is out of reach; if it returns false, the tick ends
		// without attacking.
		boolean teleporting = !nearby && Player.moveTo(y.tileX, y.tileY);
		if (!nearby && !teleporting)
			return;
		if (System.currentTimeMillis()
				- targetEntry.lastHitTime < targetEntry.cooldownMillis) {
			return;
		}
		// Category 2 entries are sent without a target list, followed by a 500 ms pause.
		if (targetEntry.type.category == 2) {
			ServerRequests.getInstance().sendShortM(targetEntry.type.typeId);
			ServerRequests.getInstance().sendRequestW();
			targetEntry.lastHitTime = System.currentTimeMillis();
			StateManager.sleepMillis(500L);
			lastActionTime = System.currentTimeMillis();
			return;
		}
		// The primary target goes first, then up to spriteWidth actors in total within 100
		// horizontally and 50 vertically of it, filtered like the main search.
		SyncVector list = new SyncVector();
		list.addElement(y);
		player.targetActor = y;
		for (int i = 0; i < World.entities.size()
				&& list.size() < targetEntry.spriteWidth; i++) {
			Actor l2 = (Actor) World.entities.elementAt(i);
			if (l2 == null || l2 == y || l2.hp == 0
					|| l2.state == 1 || l2.marked || l2.templateId == 199
					|| l2.templateId == 200
					|| l2.templateId == 198 || isAlreadyRecorded(l2))
				continue;
			boolean inXRange = y.x - 100 <= l2.x
					&& l2.x <= y.x + 100;
			boolean inYRange = y.y - 50 <= l2.y
					&& l2.y <= y.y + 50;
			if (!inXRange || !inYRange)
				continue;
			list.addElement(l2);
		}
		ServerRequests.getInstance().sendShortM(targetEntry.type.typeId);
		ServerRequests.getInstance().sendItemsAndUnits(list,
				new SyncVector(), 1);
		targetEntry.lastHitTime = System.currentTimeMillis();
		if (!AutoPlayer.noAnimation)
			player.pressKey(World.slotIds[targetEntry.type.typeId],
					0);
		lastActionTime = System.currentTimeMillis();
	}

	/**
	 * Resets all per-run fields so a restarted strategy begins at phase 199 with no filled slots.
	 * It also replaces the lists for screens 157 to 159, so positions recorded in an earlier run
	 * are discarded.
	 */
	public void start() {
		super.start();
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
		inGroup = SettingsForm4.showHints;
		targetSlot = getStartSlot();
		currentSlot = getSecondaryCount();
		disabled = GameState.isMapDisabled(targetSlot);
		slotLists[157] = new SyncVector();
		slotLists[158] = new SyncVector();
		slotLists[159] = new SyncVector();
		initialized = true;
		CycleTask2.resumed = SettingsForm4.fullscreen;
		CycleTask2.active = false;
		CycleTask2.phase1Done = false;
		CycleTask2.phase2Done = false;
		CycleTask2.phase3Done = false;
		CycleTask2.armed1 = false;
		CycleTask2.armed2 = false;
		CycleTask2.armed3 = false;
		if (CycleTask2.pendingReset) {
			CycleTask2.pendingReset = false;
		}
	}

	private void handleSecondPhase() {
		Player p = Player.getInstance();
		clearLoot();
		Actor y = p.targetActor;
		// The current target is kept only if it is marked, matches the phase template and tier,
		// and was acted on within the last 5 s.
		if (y == null || y.hp == 0 || !y.marked
				|| y.templateId != phase
				|| y.tier != (short) subState
				|| System.currentTimeMillis() - lastActionTime > 5000L) {
			y = null;
			for (int i = 0; i < World.entities.size(); i++) {
				Actor l = (Actor) World.entities.elementAt(i);
				if (l != null && l.hp > 0
						&& l.state != 0
						&& l.state != 1 && l.templateId == phase
						&& l.tier == (short) subState) {
					y = l;
					break;
				}
			}
		}
		if (y == null) {
			if (System.currentTimeMillis() - lastActionTime < 1000L)
				return;
			// The emptiness test counts any live actor in a state other than 0 or 1, whatever its
			// template.
			boolean hasTarget = false;
			for (int i = 0; i < World.entities.size(); i++) {
				Actor l = (Actor) World.entities.elementAt(i);
				if (l != null
						&& l.hp > 0
						&& l.state != 0
						&& l.state != 1) {
					hasTarget = true;
					break;
				}
			}
			if (!hasTarget) {
				// Marks this phase's slot; when all three are set the run is done, and
				// restartPending is set only when fullscreen is off.
				int idx = phase - 198;
				if (idx >= 0 && idx < NUM_SLOTS)
					slotsFilled[idx] = true;
				if (slotsFilled[0] && slotsFilled[1] && slotsFilled[2]) {
					done = true;
					restartPending = !SettingsForm4.fullscreen;
					idleStartTime = 0L;
					return;
				}
			}
			// The rotation runs on every empty search: 198 becomes 199 with screen 157, 199
			// becomes 200 with 158, and 200 becomes 198 with 159.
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
		BattleContext ce = findTargetEntry(p);
		if (ce == null || ce.type == null)
			return;
		boolean nearby = TrigMath.abs(p.x - y.x)
				<= ce.defaultY + 30
				&& TrigMath.abs(p.y - y.y)
				<= ce.defaultX + 30;
		boolean teleporting = !nearby && Player.moveTo(y.tileX, y.tileY);
		if (!nearby && !teleporting)
			return;
		if (System.currentTimeMillis() - ce.lastHitTime < ce.cooldownMillis)
			return;
		if (ce.type.category == 2) {
			ServerRequests.getInstance().sendShortM(ce.type.typeId);
			ServerRequests.getInstance().sendRequestW();
			ce.lastHitTime = System.currentTimeMillis();
			StateManager.sleepMillis(500L);
			lastActionTime = System.currentTimeMillis();
			return;
		}
		// Unlike the first phase, neighbours added here are not filtered by mark, template or
		// recorded position.
		SyncVector list = new SyncVector();
		list.addElement(y);
		p.targetActor = y;
		for (int i = 0; i < World.entities.size()
				&& list.size() < ce.spriteWidth; i++) {
			Actor l2 = (Actor) World.entities.elementAt(i);
			if (l2 == null || l2 == y || l2.hp == 0
					|| l2.state == 1)
				continue;
			boolean inXRange = y.x - 100 <= l2.x
					&& l2.x <= y.x + 100;
			boolean inYRange = y.y - 50 <= l2.y
					&& l2.y <= y.y + 50;
			if (inXRange && inYRange)
				list.addElement(l2);
		}
		ServerRequests.getInstance().sendShortM(ce.type.typeId);
		ServerRequests.getInstance().sendItemsAndUnits(list,
				new SyncVector(), 1);
		ce.lastHitTime = System.currentTimeMillis();
		if (!AutoPlayer.noAnimation)
			p.pressKey(World.slotIds[ce.type.typeId], 0);
		lastActionTime = System.currentTimeMillis();
	}

	/**
	 * Reads the start map and zone from settings on every call, so changes take effect at once.
	 * Once the player stands there and all hosts are present, it switches to state 1 and sends the
	 * click into screen 157.
	 */
	private void checkIdleAndSwitch() {
		targetSlot = getStartSlot();
		currentSlot = getSecondaryCount();
		disabled = GameState.isMapDisabled(targetSlot);
		if (GameState.currentMap == targetSlot
				&& GameState.currentZone == currentSlot) {
			// Waits on the start map, posting a notice at most every 10 s, until every host is
			// present.
			if (!CycleTask2.allHostsPresent()) {
				if (System.currentTimeMillis() - lastNoticeTime >= 10000L) {
					AutoPlayer.sendMessage(waitMessage2);
					lastNoticeTime = System.currentTimeMillis();
				}
				return;
			}
			state = 1;
			targetSlot = 157;
			currentSlot = -2;
			disabled = true;
			startTime4 = System.currentTimeMillis();
			onClick(157, -2, -1, -1);
		} else
			onClick(targetSlot, currentSlot, -1, -1);
	}

	/**
	 * Runs only once per start(), since only start clears stopRequested. It is also ignored after
	 * a completion with restartPending false. Setting restartPending sends handleWaitPhase back to
	 * the start map without the start message.
	 */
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
		return !SettingsForm4.showHints ? label : debugLabel;
	}

	/**
	 * Start map: SettingsForm4.width when positive, otherwise 72.
	 */
	private static int getStartSlot() {
		if (SettingsForm4.width > 0) {
			return SettingsForm4.width;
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

	/**
	 * Records an actor on the current farm screen so isAlreadyRecorded skips its position later.
	 * It does nothing before start() or after deactivate.
	 */
	public static void recordItem(Actor army) {
		if (!initialized)
			return;
		if (army == null)
			return;
		int currentScreen = GameState.currentMap;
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

	/**
	 * Off the farm screens it walks to the start map and waits 3 s there before resetting. On them
	 * it either returns to the start map, when restartPending is set, or keeps attacking and
	 * rotating screens, with 3 s between switches.
	 */
	private void handleWaitPhase() {
		long now = System.currentTimeMillis();
		int s = GameState.currentMap;
		if (s != 157 && s != 158 && s != 159) {
			int target = getStartSlot();
			// The zone here is the height only when the width is positive: width 0 with height 50
			// gives 22.
			int jumpIndex2 = SettingsForm4.width > 0
					? SettingsForm4.height : 22;
			if (GameState.currentMap != target) {
				onClick(target, jumpIndex2, -1, -1);
				return;
			}
			if (idleStartTime == 0L) {
				idleStartTime = now;
				// On the first idle tick, only a normal completion sends the start message and
				// follow-up requests; a restart only starts the timer.
				if (!restartPending) {
					AutoPlayer.sendMessage(startMessage);
					World.sendCommand(0, 2, 0);
					StateManager.sleepMillis(200L);
					ServerRequests.getInstance().sendRequestKk();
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
			int returnIndex2 = SettingsForm4.width > 0
					? SettingsForm4.height : 22;
			lastSwitchTime = now;
			onClick(returnTarget, returnIndex2, -1, -1);
			return;
		}
		if (now - lastSwitchTime < 3000L)
			return;
		if (CycleTask2.hasNearbyTarget()) {
			CycleTask2.selectNearestTarget();
			return;
		}
		boolean hasTarget = false;
		for (int x = 0; x < World.entities.size(); x++) {
			Actor l = (Actor) World.entities.elementAt(x);
			if (l != null && l.hp > 0 && l.state != 1) {
				hasTarget = true;
				break;
			}
		}
		if (hasTarget) {
			attackTarget(-1, -1);
			return;
		}
		// With no live actor left, moves to the next screen: 157 to 158, 158 to 159, anything else
		// to 157.
		int nt = s == 157 ? 158 : (s == 158 ? 159 : 157);
		lastSwitchTime = now;
		onClick(nt, -2, -1, -1);
	}

	/**
	 * Progress 35 to 70 gives 158, 71 to 99 gives 159, and exactly 100 gives 157; anything else
	 * gives 0, meaning no change.
	 */
	private static int slotForPosition(int progress) {
		if (progress >= 35 && progress < 71)
			return 158;
		if (progress >= 71 && progress < 100)
			return 159;
		if (progress == 100)
			return 157;
		return 0;
	}

	/**
	 * Matches by position, not identity: any actor standing at the same x and y as a recorded one
	 * counts as recorded.
	 */
	private boolean isAlreadyRecorded(Actor army) {
		if (army == null)
			return false;
		int slot = GameState.currentMap;
		if (slot < 0 || slot >= slotLists.length)
			return false;
		if (slotLists[slot] == null)
			return false;
		SyncVector list = slotLists[slot];
		for (int i = 0; i < list.size(); i++) {
			Actor e = (Actor) list.elementAt(i);
			if (e != null && e.x == army.x
					&& e.y == army.y)
				return true;
		}
		return false;
	}

	/**
	 * Minimum progress before leaving a screen: 35 on 157, 71 on 158, 100 on 159, and 0 elsewhere.
	 */
	private static int getSlotThreshold(int screenId) {
		if (screenId == 157) {
			return 35;
		}
		if (screenId == 158) {
			return 71;
		}
		return screenId == 159 ? 100 : 0;
	}

	/**
	 * The initialized guard makes exitToParent run once, even though runStrategy calls this on
	 * every state-2 tick.
	 */
	private void deactivate() {
		if (!initialized)
			return;
		initialized = false;
		AutoPlayer.exitToParent();
	}
}
