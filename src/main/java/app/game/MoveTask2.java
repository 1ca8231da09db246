/*
 * Moves the player to a target area, and if one is set a sub-area, then hands control to the
 * active entity. prepare picks the target from RouteStore or from where the player is now, records
 * who owns any queued group action, and clears finished; it must run before runStrategy. On each
 * tick runStrategy either starts a daemon worker that changes area and then tracks the sub-area,
 * or, once at the target, stops the worker and sends the arrival commands exactly once. The
 * volatile running and cancelled flags are shared between the tick thread and the worker.
 */
package app.game;

public final class MoveTask2 extends AutoPlayer2 {
	private static String arrivedMessage;
	private static String stopMessage;
	private static String atTargetMessage;
	private boolean hasQueuedAction;
	private static String alreadyAtMessage;
	private volatile boolean running;
	private volatile Thread worker;
	private static String movingMessage;
	
	
	
	private static String describePrefix;
	private static String describeQSuffix;
	private volatile boolean finished;
	
	
	private long startedAt;
	private boolean queuedElsewhere;
	private volatile boolean cancelled;
	private static String tracePrefix;
	private boolean hasTarget;
	
	@Override
	public String toString() {
		// The sub-slot is shown only when a sub-area target is set.
		return describePrefix + this.targetSlot + (this.hasTarget ? describeQSuffix + this.currentSlot : "");
	}

	private static String decodeText(byte[] encoded) { int len = encoded.length - 2; byte[] key = {}; if (encoded.length < 2 || key.length == 0) return ""; byte[] buf = new byte[len]; for (int i = 0; i < len; ++i) { buf[i] = (byte)(((encoded[i] & 0xff) ^ ((i * 13) & 0xff) ^ (key[((i * 7) + 3) & 0xF] & 0xff)) - (key[i & 0xF] & 0xff) & 0xff); } int crc = 0; for (int i = 0; i < len; i++) { crc = (crc * 31 + (buf[i] & 0xff)) & 0xffff; } int expected = ((encoded[len] & 0xff) << 8) | (encoded[len + 1] & 0xff); if (crc != expected) { return ""; } try { return new String(buf, 0, len, "UTF-8"); } catch (Exception ignored) { return ""; } }

	private void startWorker() {
		// The guard allows at most one worker at a time; the finally block clears running even
		// after an error, so a later tick can start a new one.
		if (this.running) {
			return;
		}
		this.cancelled = false;
		this.running = true;
		MoveTask2 task = this;
		// The target is copied into finals at start, so later changes to the fields do not affect
		// a running worker.
		final int target = this.targetSlot;
		final int targetSub = this.currentSlot;
		final boolean withSub = this.hasTarget;
		Thread rd;
		(rd = (this.worker = new Thread(new Runnable() {
			@Override public void run() {
				try {
					if (GameState.currentArea != target) {
						try { GameState.changeArea(target); } catch (Throwable ignored) { }
					}
					// cancelled is checked only between the area change and the sub-area tracking;
					// an area change already under way is stopped only by the interrupt.
					if (!task.cancelled && withSub && GameState.currentArea == target && GameState.currentSubArea != targetSub) {
						try { new TargetTracker(targetSub).run(); } catch (Throwable ignored) { }
					}
				} catch (Throwable ignored) {
				} finally {
					task.running = false;
				}
			}
		}))).setDaemon(true);
		rd.start();
	}
	
	private void stopWorker(String reason) {
		if (this.worker == null || !this.running) {
			return;
		}
		// Clears GameState.transitionPending along with cancelling and interrupting the worker.
		this.cancelled = true;
		GameState.transitionPending = false;
		try {
			this.worker.interrupt();
		} catch (Throwable ignored) {
		}
	}
	
	private boolean isAtTarget() {
		// The sub-area is compared only when hasTarget is true; otherwise matching the area alone
		// counts as arrival.
		return GameState.currentArea == this.targetSlot && (!this.hasTarget || GameState.currentSubArea == this.currentSlot);
	}
	
	public void prepare() {
		super.reset();
		// A routeId of -1 means stay in the current area.
		this.targetSlot = RouteStore.routeId == -1 ? (int) GameState.currentArea : RouteStore.routeId;
		if (RouteStore.routeIds != null && RouteStore.routeIds.length > 1) {
			this.currentSlot = RouteStore.routeIds[0];
			this.hasTarget = true;
		} else if (RouteStore.routeIds != null && RouteStore.routeIds.length == 1 && RouteStore.routeIds[0] != -1) {
			this.currentSlot = RouteStore.routeIds[0];
			this.hasTarget = true;
		} else {
			this.currentSlot = GameState.currentSubArea;
			this.hasTarget = false;
		}
		// The two flags are never both true: a non-empty queue belongs either to this player as
		// group leader or to someone else, and both are false when the queue is empty.
		this.hasQueuedAction = World.queue.size() > 0 && AutoPlayer2.isGroupLeaderSelf();
		this.queuedElsewhere = World.queue.size() > 0 && !this.hasQueuedAction;
		this.startedAt = System.currentTimeMillis();
		this.finished = false;
	}
	
	private static void initMessages() {
		byte[] enc0 = new byte[] {};
		stopMessage = decodeText(enc0);
		byte[] enc1 = new byte[] {};
		atTargetMessage = decodeText(enc1);
		byte[] enc2 = new byte[] { -43, -126, 0, 69, -42, -97, -74, 82, -52, -93, 45, -99, 89, -44, -26, 31, -38, 82, -34, -99, 54, -49, 21, 83, -111, -16, 5, 34, 32, 7, -48, -97, 24, 70, 32 };
		alreadyAtMessage = decodeText(enc2);
		byte[] enc3 = new byte[] {};
		tracePrefix = decodeText(enc3);
		byte[] enc4 = new byte[] {};
		arrivedMessage = decodeText(enc4);
		byte[] enc5 = new byte[] {};
		movingMessage = decodeText(enc5);
		byte[] enc6 = new byte[] {};
		describePrefix = decodeText(enc6);
		byte[] enc7 = new byte[] {};
		describeQSuffix = decodeText(enc7);
	}
	
	static { initMessages(); }
	
	@Override
	protected void runStrategy() {
		if (this.finished) {
			return;
		}
		Player player;
		if ((player = Player.getInstance()) == null) {
			return;
		}
		if (isIgnored(player)) {
			stopWorker(stopMessage);
			if (!GameState.isBusy(GameState.currentArea) && !GameState.isReady(GameState.currentArea)) {
				updateLoot(true);
				return;
			}
			updateLoot(false);
			return;
		}
		if (isAtTarget()) {
			stopWorker(atTargetMessage);
			this.finished = true;
			// When the queue belongs to someone else, it only reports the area and clears the
			// screen, with no level command.
			if (this.queuedElsewhere) {
				AutoPlayer.sendMessage(alreadyAtMessage + this.targetSlot + ")");
				AutoPlayer.currentScreen = null;
			} else {
				AutoPlayer.currentScreen = null;
				AutoPlayer.sendLevelCommand(-1, this.targetSlot);
				RouteStore.applyRoute();
				((AutoPlayer2)AutoPlayer.activeEntity).currentSlot = this.hasTarget ? this.currentSlot : (int) GameState.currentSubArea;
				if (this.hasQueuedAction) {
					AutoPlayer.activeEntity.inGroup = true;
					ServerRequests.getInstance().sendStringG(tracePrefix + ((AutoPlayer2)AutoPlayer.activeEntity).targetSlot + " " + ((AutoPlayer2)AutoPlayer.activeEntity).currentSlot + " " + AutoPlayer.activeEntity.stageIndex);
					AutoPlayer.sendMessage(arrivedMessage + this.targetSlot);
				} else {
					AutoPlayer.sendMessage(movingMessage + this.targetSlot);
				}
			}
		} else if (!this.running) {
			startWorker();
		}
	}
}
