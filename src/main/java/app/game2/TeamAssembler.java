/*
 * Runs a group action against a target unit. It collects the player's units whose type id is 454
 * and shows an alert if there are fewer than 20. Otherwise it takes 20 of them, removes them from
 * the player's unit array and makes them the world selection. It then sends them and the target to
 * the server, resets the target's level, reports the last target with 0 and waits two seconds. Any
 * exception shows errorText instead.
 */
package app.game2;

public final class TeamAssembler implements Runnable {
    private final Unit target;

    private static String errorText;

    static {
    	initErrorText();
    }

    TeamAssembler(Unit target) {
        this.target = target;
    }

    @Override
    public final void run() {
        try {
            SyncVector candidates = new SyncVector();
            Unit[] units = Player.getInstance().units;
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null && units[i].type.id == 454) {
                    candidates.addElement(units[i]);
                }
            }
            if (candidates.size() < 20) {
                MainCanvas.showAlert(lang.notEnoughUnits);
                return;
            } else {
                // The array has 24 slots but only the first 20 are filled; the last four stay
                // null.
                Unit[] selection = new Unit[24];
                for (int i = 0; i < 20; i++) {
                    // Candidates are taken from the end of the list, so the units found latest in
                    // the array go first.
                    Unit candidate = (Unit) candidates.elementAt(candidates.size() - 1);
                    selection[i] = candidate;
                    // The unit's cost field is used as its slot index in the player's unit array.
                    units[candidate.cost] = null;
                    candidates.removeElementAt(candidates.size() - 1);
                }
                World.selected = target;
                World.selectedUnits = selection;
                NetworkClient.getInstance().sendUnitTargetsB(target, selection);
                target.level = 0;
                if (Player.getInstance().lastTarget != null) {
                    NetworkClient.getInstance().sendTargetId(Player.getInstance().lastTarget.targetId, 0);
                }
                Thread.sleep(2000L);
                return;
            }
        } catch (Exception e) {
            MainCanvas.showAlert(errorText);
        }
    }

	private static void initErrorText() {
		errorText = decodeString(new byte[]{});
	}

	/**
	 * Same check as elsewhere: a 16-bit hash in the last two bytes must match, or "" is returned.
	 */
	private static String decodeString(byte[] data) {
		int payloadLength = data.length - 2;
		byte[] working = new byte[payloadLength];
		byte[] keyBytes = {};
		for (int i = 0; i < payloadLength; i++) {
			working[i] = (byte) ((data[i] & 0xFF ^ i * 13 & 0xFF
					^ keyBytes[i * 7 + 3 & 0xF] & 0xFF) - (keyBytes[i & 0xF] & 0xFF) & 0xFF);
		}
		int checksum = 0;
		for (int i = 0; i < payloadLength; i++) {
			checksum = checksum * 31 + (working[i] & 0xFF) & 0xFFFF;
		}
		int expected = (data[payloadLength] & 0xFF) << 8
				| data[payloadLength + 1] & 0xFF;
		if (checksum != expected) {
			return "";
		}
		try {
			return new String(working, 0, payloadLength, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
