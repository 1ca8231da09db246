/*
 * Finds an inventory slot holding item 37, or item 35 if none holds 37, and looks up character 13.
 * When that character exists and is not in state 15, the player walks to it if no slot was found
 * and the character is more than 22 units away on either axis; the pair request is then sent with
 * whatever slot was found, including -1. Otherwise the request is sent only on maps 99, 103 and
 * 134 to 137 and only when a slot is found. A 100 ms sleep follows each request.
 */
package unnamed;

final class SlotSyncTask implements Runnable {
  private final int slotId;


  SlotSyncTask(int slotId) {
    this.slotId = slotId;
  }

  @Override
  public final void run() {
    int slot = AutoPlayer.findSlotByItemId(37);
    if (slot == -1) {
      slot = AutoPlayer.findSlotByItemId(35);
    }

    Player character = GameState.findCharacter(13);
    if (character != null && character.state != 15) {
      if (slot == -1 && (Math.abs(character.x - Player.getInstance().x) > 22
          || Math.abs(character.y - Player.getInstance().y) > 22)) {
        Player.moveTo(character.x, character.y);
      }
    } else {
      if (AnimClock.mapId != 99 && AnimClock.mapId != 103 && AnimClock.mapId != 134 && AnimClock.mapId != 135 && AnimClock.mapId != 136
          && AnimClock.mapId != 137) {
        return;
      }

      if ((slot = AutoPlayer.findSlotByItemId(37)) < 0 && (slot = AutoPlayer.findSlotByItemId(35)) < 0) {
        return;
      }
    }

    ServerRequests.getInstance().sendPairBytes(this.slotId, slot);

    try {
      Thread.sleep(100L);
    } catch (Exception e) {
      return;
    }

  }
}
