/*
 * Holds a floating label or marker shown for a player or an amount, with a sprite chosen by its
 * type. Owned labels keep a reference to the Player they follow, resolved through
 * GameState.findPlayer or the local Player instance. The static helpers keep those references in
 * step with GameState.labelList when players leave or reappear.
 */
package app.game2;

public final class LabelEntity {
	public short spriteId;
	public int ownerId;
	public boolean isSelf;
	public Player target;
	public int amount;
	public String label;
	public int extra;

	/**
	 * Types 0 to 6 choose a sprite id, and any other type leaves spriteId at 0. The owner is
	 * resolved to the local player or a looked-up player, and findPlayer's result is stored as
	 * returned.
	 */
	public LabelEntity(int id, byte type, String label, boolean showBg) {
		ownerId = id;
		isSelf = showBg;

		switch (type) {
		case 0:
			spriteId = 647;
			break;
		case 1:
			spriteId = 1182;
			break;
		case 2:
			spriteId = 1181;
			break;
		case 3:
			spriteId = 643;
			break;
		case 4:
			spriteId = 645;
			break;
		case 5:
			spriteId = 676;
			break;
		case 6:
			spriteId = 1119;
			break;
		}

		this.label = label;

		if (id == Player.getInstance().playerId) {
			target = Player.getInstance();
		} else {
			target = GameState.findPlayer(id);
		}
	}

	/**
	 * Creates a label with an amount and no owner, so ownerId stays 0 and target stays null.
	 */
	public LabelEntity(byte type, int amount, String label, int extra) {
		switch (type) {
		case 0:
			spriteId = 647;
			break;
		case 1:
			spriteId = 1182;
			break;
		case 2:
			spriteId = 1181;
			break;
		case 3:
			spriteId = 643;
			break;
		case 4:
			spriteId = 645;
			break;
		case 5:
			spriteId = 676;
			break;
		case 6:
			spriteId = 1119;
			break;
		}

		this.label = label;
		this.amount = amount;
		this.extra = extra;
	}

	/**
	 * Clears the target only on the first label owned by id, then stops, so any later labels with
	 * the same owner keep their reference.
	 */
	public static void clearTarget(int id) {
		for (int i = 0; i < GameState.labelList.size(); ++i) {
			LabelEntity label = (LabelEntity) GameState.labelList.elementAt(i);

			if (label.ownerId == id) {
				label.target = null;

				break;
			}
		}
	}

	/**
	 * Looks up the player again for every label not owned by the local player; labels owned by the
	 * local player keep their existing target.
	 */
	public static void refreshTargets() {
		for (int i = 0; i < GameState.labelList.size(); ++i) {
			LabelEntity l = (LabelEntity) GameState.labelList.elementAt(i);

			if (l.ownerId != Player.getInstance().playerId) {
				l.target = GameState.findPlayer(l.ownerId);
			}
		}
	}
}
