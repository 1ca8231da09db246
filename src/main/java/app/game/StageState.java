/*
 * Drives a stage-attack strategy that also carries timed actions. When soundOn is set, it compares
 * the current hour and minute with the settings to open or resume a session on generalMenu, or to
 * send a single request. In every other case, at the home position it may return to town, clear
 * nearby mobs, focus a target player, or follow the leader and attack stageIndex. Away from home
 * it navigates with onClick. setStage must be called to choose the stage and the slot pair.
 */
package app.game;

import java.util.Calendar;

public class StageState extends AutoPlayer2 {

	public int stageIndex;

	private static String prefixText;
	private static String suffixText;
	private static String fallbackText;

	static {
		initStrings();
	}

	@Override
	protected void runStrategy() {
		if (isIgnored(Player.getInstance())) {
			if (Player.stopFlag)
				collectLoot(true);
			return;
		}

		if (SettingsForm4.soundOn) {
			// Fires only during the single minute that matches both settings; while that minute
			// lasts, every step takes this branch and returns.
			if (CycleTask2.getCalendarField(Calendar.HOUR_OF_DAY) == SettingsForm4.lives
					&& CycleTask2.getCalendarField(Calendar.MINUTE) == SettingsForm4.maxEnemies) {

				// The session opens only when findBestPlayer returns 157; a craft menu must be
				// left first, and fullscreen decides whether the session is resumed or begun.
				if (CycleTask2.findBestPlayer() == 157) {
					if (AutoPlayer.isInCraftMenu()) {
						AutoPlayer.selectScreen(true);
						return;
					}

					if (SettingsForm4.fullscreen) {
						CycleTask2.pendingSync = true;
						CycleTask2.syncDone = false;
						AutoPlayer.generalMenu.resumeSession();
						AutoPlayer.pushScreen(AutoPlayer.generalMenu);
					} else {
						CycleTask2.pendingSync = true;
						CycleTask2.syncDone = false;
						AutoPlayer.generalMenu.beginSession();
						AutoPlayer.pushScreen(AutoPlayer.generalMenu);
					}
				} else {
					AutoPlayer.selectScreen(true);
				}
				return;
			}

			// This window starts one hour later; HOUR_OF_DAY runs from 0 to 23, so when lives is
			// 23 it never fires.
			if (!SettingsForm4.fullscreen
					&& CycleTask2.getCalendarField(Calendar.HOUR_OF_DAY) == SettingsForm4.lives + 1
					&& CycleTask2.getCalendarField(Calendar.MINUTE) == SettingsForm4.maxEnemies
					&& CycleTask2.findBestPlayer() == 157) {

				CycleTask2.pendingSync = false;
				CycleTask2.syncDone = true;
				AutoPlayer.generalMenu.beginSession();
				AutoPlayer.pushScreen(AutoPlayer.generalMenu);
				return;
			}

			if (SettingsForm4.vibrateOn) {

				// A pending reset takes priority over the timed request below and returns on every
				// path.
				if (CycleTask2.pendingReset) {
					if (AutoPlayer.isInCraftMenu()) {
						AutoPlayer.selectScreen(true);
						return;
					}

					if (CycleTask2.findBestPlayer() == 157 && SettingsForm4.fullscreen) {
						AutoPlayer.generalMenu.resumeSession();
						AutoPlayer.pushScreen(AutoPlayer.generalMenu);
					} else {
						AutoPlayer.selectScreen(true);
					}
					return;
				}

				// The request for block 280 is sent only at the configured time, only while that
				// id is in use and only with no reset pending.
				if (CycleTask2.getCalendarField(Calendar.HOUR_OF_DAY) == SettingsForm4.speed
						&& CycleTask2.getCalendarField(Calendar.MINUTE) == SettingsForm4.bullets
						&& AutoPlayer.isIdInUse(280)
						&& !CycleTask2.pendingReset) {

					ServerRequests.getInstance().sendByteL(AutoPlayer.findBlock(280).gainAmount);
					StateManager.sleepMillis(200L);
				}
			}
		}

		// A current slot of -2 at home is treated as the default index, so the home branch below
		// handles it.
		if (super.targetSlot == GameState.homeSlot && super.currentSlot == -2)
			super.currentSlot = GameState.defaultIndex;

		if (super.targetSlot == GameState.homeSlot && super.currentSlot == GameState.defaultIndex) {

			// Returns to town only when all five conditions hold at once; with more than five free
			// slots it keeps attacking.
			if (Player.guardOn && !AutoPlayer.active2 && AutoPlayer.hasStackedKind()
					&& AutoPlayer.countEmptySlots() <= 5
					&& !GameState.isSlotBusy(GameState.homeSlot)) {
				returnToTown();
				return;
			}

			// Clearing mobs does not return, so the focus or attack step still runs in the same
			// call.
			if (hasNearbyMonsters())
				collectNearbyMobs(-1);

			// findTargetPlayer is called twice, and the second result is the one stored as the
			// focus.
			if (AutoPlayer.focusTargetEnabled && findTargetPlayer() != null) {
				Player.getInstance().focusTarget = findTargetPlayer();
				handleTarget(-1);
				return;
			}

			followLeader();
			attackTarget(stageIndex, super.buildFlags(Player.cellX, Player.cellY, Player.cellZ));
			return;
		}

		onClick(super.targetSlot, super.currentSlot, super.lastX, super.lastY);
	}

	@Override
	public String toString() {
		String ret = AutoPlayer.lowHp ? suffixText : "";

		// Only indexes 1 to catalog.length-1 get a name, so a stage index of 0 falls back to
		// fallbackText.
		if (stageIndex > 0 && stageIndex < Actor.catalog.length) {
			return new StringBuilder(prefixText).append(Actor.catalog[stageIndex].displayName).append(ret).toString();
		}

		return fallbackText.concat(String.valueOf(ret));
	}

	private static void initStrings() {
		suffixText = decryptString(new byte[] {});

		prefixText = decryptString(new byte[] {});

		fallbackText = decryptString(new byte[] {});

	}

	private static String decryptString(byte[] input) {
		// decoded string is input without last two bytes
		int len = input.length - 2;

		byte[] key = new byte[] {};
		// Returns "" for input shorter than two bytes before the length is used to size the
		// buffer.
		if (input.length < 2 || key.length == 0) return "";
		byte[] buf = new byte[len];
		for (int idx = 0; idx < len; idx++) {
			buf[idx] = (byte) ((((input[idx] & 0xFF) ^ ((idx * 13) & 0xFF) ^ (key[(idx * 7 + 3) & 0x0F] & 0xFF))
					- (key[idx & 0x0F] & 0xFF))
					& 0xFF);
		}

		int hash = 0;
		for (int pos = 0; pos < len; pos++) {
			hash = (hash * 31 + (buf[pos] & 0xFF)) & 0xFFFF;
		}

		// The last two bytes form the expected checksum, high byte first.
		int expected = ((input[len] & 0xFF) << 8) | (input[len + 1] & 0xFF);

		if (hash != expected) {
			return "";
		}

		try {
			return new String(buf, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public void setStage(int target, int targetSlot, int currentSlot) {
		super.reset();
		super.targetSlot = targetSlot;
		super.currentSlot = currentSlot;
		this.stageIndex = target;
		// Each stage change resets the base state and takes the disabled flag from the target
		// slot's state.
		super.disabled = GameState.slotState(targetSlot);
	}
}
