/*
 * Applies a server update to local game objects: the packet's first byte picks one of three
 * handlers, and each reads its remaining fields from the same stream in a fixed order. Handlers 0
 * and 1 rebuild a player's unit slots or overhead item; handler 2 adds or refreshes an entry in
 * the shared GameState.timedItems list. Every exception, including a short read, is swallowed, and
 * an unknown first byte changes nothing.
 */
package app.game2;

public final class StateSync {
  
  public final void applyUpdate(PacketStream packet) {
    try {
      switch (packet.getInputStream().readByte()) {
        case 0: {
          // Rebuild the player's five unit slots
          PacketStream packetIn = packet;
          try {
            int playerId = packetIn.getInputStream().readInt();
            Player player;
            // The local player is matched by id first; other ids go through GameState.findPlayer,
            // and a null result ends the handler before anything else is read.
            if (Player.getInstance().playerId == playerId) {
              player = Player.getInstance();
            } else {
              player = GameState.findPlayer(playerId);
            }
            if (player == null) break;
            // The array is replaced before any slot is read, so a read failure part-way leaves the
            // remaining slots null instead of keeping the old units.
            player.units = new Unit[5];
            
            for (int slot = 0; slot < player.units.length; slot++) {
              short typeId;
              // A negative type id marks an empty slot: nothing more is read and the slot stays
              // null. A filled slot reads level byte, expiry long, rank byte, modifier count byte,
              // then that many unsigned-byte and int pairs.
              if ((typeId = packetIn.getInputStream().readShort()) >= 0) {
                player.units[slot] = new Unit();
                // cost receives the slot index, 0 to 4; no cost value is read from the packet.
                player.units[slot].cost = slot;
                player.units[slot].kind = 51;
                player.units[slot].type = UnitTypes.getType(typeId);
                player.units[slot].level = packetIn.getInputStream().readByte();
                player.units[slot].expiresAt = packetIn.getInputStream().readLong();
                player.units[slot].rank = packetIn.getInputStream().readByte();
                byte modifierCount = packetIn.getInputStream().readByte();
                
                player.units[slot].modifiers = new SyncVector();
                for (int m = 0; m < modifierCount; m++) {
                  player.units[slot].modifiers.addElement(
                    new Modifier(packetIn.getInputStream().readUnsignedByte(), packetIn.getInputStream().readInt()));
                }
              }
            }
          } catch (Exception e) {
          }
          break;
        }
        case 1: {
          // Set or clear the item shown above the player
          PacketStream packetIn = packet;
          try {
            int playerId = packetIn.getInputStream().readInt();
            Player player;
            if (Player.getInstance().playerId == playerId) {
              player = Player.getInstance();
            } else {
              player = GameState.findPlayer(playerId);
            }
            if (player == null) break;
            short itemType = packetIn.getInputStream().readShort();
            short flag = (short)packetIn.getInputStream().readByte();
            
            // A positive type places the item 40 above the player, e.g. posY 200 gives y 160; zero
            // or negative clears it. The flag byte counts only as zero or nonzero.
            if (itemType > 0) {
              short x = (short)player.posX;
              short y = (short)(player.posY - 40);
              player.groundItem = new GroundItem((short)-1, false, false, false, false, false, 
                itemType, 1, 0, 0, 0, x, y, (byte)4, (byte)0, flag != 0, false);
              player.groundItem.lifetime = 5;
            } else {
              player.groundItem = null;
            }
          } catch (Exception e) { break; }
          break;
        }
        case 2: {
          // Add or update a timed item
          try {
            short iconIdValue = packet.getInputStream().readShort();
            String label = packet.getInputStream().readUTF();
            int duration = packet.getInputStream().readInt();
            short slot = packet.getInputStream().readShort();
            byte mode = packet.getInputStream().readByte();
            // All five fields are consumed before a negative duration drops the record.
            if (duration < 0) break;
            short iconId = (short)iconIdValue;
            TimedItem item = null;
            // Matches on icon id alone and takes the first hit; no hit appends a new entry.
            for (int i = 0; i < GameState.timedItems.size(); i++) {
              TimedItem t = (TimedItem)GameState.timedItems.elementAt(i);
              if (t != null && t.iconId == iconId) {
                item = t;
                break;
              }
            }
            if (item == null) {
              item = new TimedItem(iconId, slot, duration, label, (byte)mode);
              GameState.timedItems.addElement(item);
            }
            if (item != null) {
              item.label = label;
              item.slot = slot;
              // Multiplying by the long 1000L keeps the product in long range, e.g. a duration of
              // 30 gives an expiry 30000 ms from now.
              item.expiry = System.currentTimeMillis() + duration * 1000L;
              // Any mode other than -2 leaves the expired flag unchanged.
              if (mode == -2) item.expired = true;
            }
            break;
          } catch (Exception e) { break; }
        }
      }
    } catch (Exception e) {
    }
  }
}
