/*
 * Stays at the area and sub-area it records when built, and clicks back there when the player
 * moves away. While at that spot with a dialog open, it sends a 12-entry unit selection and waits
 * for the session response. It then waits 5 seconds, sends request O and blocks until the dialog
 * closes. Each wait before the last one returns early if the dialog closes; all of them block
 * inside runStrategy.
 */
package app.game;

public class WarmupTask extends AutoPlayer2 {
	
	private static String description;

	WarmupTask() {
		super.reset();
		this.targetSlot = GameState.currentArea;
		this.currentSlot = GameState.currentSubArea;
	}
	
	@Override
	protected void runStrategy() {
		if (isIgnored(Player.getInstance())) {
			collectLoot(false);
			return;
		}
		if (this.targetSlot == GameState.currentArea && this.currentSlot == GameState.currentSubArea) {
			if (World.dialogOpen) {
				// Clears the send count and gives the unit buffer 12 new slots before sending,
				// then marks the session request as state 1.
				World.currentSession().sendCount = 0;
				World.unitBuffer = new Task[12];
				ServerRequests.getInstance().sendUnitSelection(0, World.unitBuffer);
				World.currentSession().requestState = 1;
				// Polls every 100 ms until the response reaches state 1; if the dialog closes
				// first, it returns without sending request O.
				while (World.currentSession().responseState != 1) {
					StateManager.sleepMillis(100L);
					if (!World.dialogOpen) {
						return;
					}
				}
				final long timeMillis = System.currentTimeMillis();
				while (System.currentTimeMillis() - timeMillis < 5000L) {
					StateManager.sleepMillis(100L);
					if (!World.dialogOpen) {
						return;
					}
				}
				ServerRequests.getInstance().sendRequestO();
				World.currentSession().requestState = 2;
				// Unlike the earlier waits, this one has no time limit and ends only when the
				// dialog closes.
				while (World.dialogOpen) {
					StateManager.sleepMillis(100L);
				}
				return;
			}
		} else {
			onClick(this.targetSlot, this.currentSlot, -1, -1);
		}
	}
	
	@Override
	public String toString() {
		return description;
	}

	private static String decodeText(byte[] encoded) { int len = encoded.length - 2; byte[] key = {}; if (encoded.length < 2 || key.length == 0) return ""; byte[] buf = new byte[len]; for (int i = 0; i < len; ++i) { buf[i] = (byte)(((encoded[i] & 0xff) ^ ((i * 13) & 0xff) ^ (key[((i * 7) + 3) & 0xF] & 0xff)) - (key[i & 0xF] & 0xff) & 0xff); } int crc = 0; for (int i = 0; i < len; i++) { crc = (crc * 31 + (buf[i] & 0xff)) & 0xffff; } int expected = ((encoded[len] & 0xff) << 8) | (encoded[len + 1] & 0xff); if (crc != expected) { return ""; } try { return new String(buf, 0, len, "UTF-8"); } catch (Exception ignored) { return ""; } }
	static { initDescription(); }
	private static void initDescription() {
		byte[] enc0 = new byte[] {};
		description = decodeText(enc0);
	}
}
