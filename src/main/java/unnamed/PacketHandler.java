/*
 * Reads one sub-opcode byte and applies the fields that follow it. Sub-opcode 0 rebuilds a
 * player's five item slots, 1 sets or clears the Army shown above a player, and 2 creates or
 * refreshes an entry in GameState.timedItems. The target player is the local Player when the id
 * matches, otherwise it is looked up with GameState.findPlayerById; a null result skips the rest
 * of that case. Each case catches its own exceptions, so truncated data stops processing silently
 * and leaves any state changed before the failure in place. Field reads must follow the sender's
 * order exactly.
 */
package unnamed;

/**
 * Decodes a sub-typed update packet and applies it to player or timer state.
 */
public final class PacketHandler {

    public void handleUpdate(PacketBuffer buffer) {
        try {
            byte subOpcode = buffer.getInput().readByte();

            Player target;

            switch (subOpcode) {
                case 0:
                    // Per-slot item data for a specific player (or local player)
                    try {
                        int targetId = buffer.getInput().readInt();
                        target = (Player.getInstance().playerId == targetId)
                                ? Player.getInstance()
                                : GameState.findPlayerById(targetId);

                        if (target != null) {
                            // 5 slots per player; a negative id leaves the slot empty
                            target.units = new Message[5];
                            for (int i = 0; i < target.units.length; i++) {
                                short itemId = buffer.getInput().readShort();
                                if (itemId >= 0) {
                                    target.units[i] = new Message();
                                    target.units[i].slotF = i;
                                    target.units[i].kind = 51;
                                    target.units[i].def = ItemRegistry.lookup(itemId);
                                    // For each present slot the fields are read in order: a tier
                                    // byte, a long timestamp, a count byte, then an effect count.
                                    target.units[i].tier = (byte) buffer.getInput().readByte();
                                    target.units[i].timestamp = buffer.getInput().readLong();
                                    target.units[i].count = (byte) buffer.getInput().readByte();

                                    // Effect list attached to the item
                                    byte effectCount = (byte) buffer.getInput().readByte();
                                    target.units[i].effects = new SyncVector();
                                    // The count is a signed byte, so a negative value adds no
                                    // effects. Each effect is an unsigned type byte followed by an
                                    // int value.
                                    for (int j = 0; j < effectCount; j++) {
                                        int effectType = buffer.getInput().readUnsignedByte();
                                        int effectValue = buffer.getInput().readInt();
                                        target.units[i].effects.addElement(new Effect(effectType, effectValue));
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Ignore corrupt/truncated packets
                    }
                    break;

                case 1:
                    // Object shown above a player; a non-positive id clears it
                    try {
                        int targetId = buffer.getInput().readInt();
                        target = (Player.getInstance().playerId == targetId)
                                ? Player.getInstance()
                                : GameState.findPlayerById(targetId);

                        if (target != null) {
                            // Both values are read before the id is checked, so the stream
                            // advances the same way whether the Army is set or cleared.
                            short mountId = (short) buffer.getInput().readShort();
                            short expiryMinutes = (short) buffer.getInput().readByte();

                            if (mountId > 0) {
                                // The Army is placed at the player's position, 40 pixels higher,
                                // and its flag is true whenever expiryMinutes is non-zero.
                                target.army = new Army(
                                        (short) -1,
                                        false, false, false, false, false,
                                        mountId,
                                        1,
                                        0,
                                        0,
                                        0,
                                        (short) target.posX,
                                        (short) (target.posY - 40),
                                        (byte) 4,
                                        (byte) 0,
                                        expiryMinutes != 0 ? true : false,
                                        false
                                );
                                target.army.animStep = 5;
                            } else {
                                target.army = null;
                            }
                        }
                    } catch (Exception ex) {
                        // Ignore corrupt/truncated packets
                    }
                    break;

                case 2:
                    // Timed entry, matched by id; created if not yet known
                    try {
                        short iconId = buffer.getInput().readShort();
                        String label = buffer.getInput().readUTF();
                        int durationSeconds = buffer.getInput().readInt();
                        short hudPos = buffer.getInput().readShort();
                        byte actionCode = buffer.getInput().readByte();

                        // All fields are read first, so a negative duration skips the entry
                        // without desynchronising the stream.
                        if (durationSeconds >= 0) {
                            TimedItem found = null;
                            // A linear search returns the first entry whose iconId matches.
                            for (int i = 0; i < GameState.timedItems.size(); i++) {
                                TimedItem existing = (TimedItem) GameState.timedItems.elementAt(i);
                                if (existing != null && existing.iconId == (int) iconId) {
                                    found = existing;
                                    break;
                                }
                            }

                            TimedItem timer = found;
                            if (found == null) {
                                // A newly created timer still passes through the assignments
                                // below, so both paths end with the same label, slot and end time.
                                timer = new TimedItem(iconId, hudPos,
                                        durationSeconds, label, (byte) actionCode);
                                GameState.timedItems.addElement(timer);
                            }

                            if (timer != null) {
                                timer.label = label;
                                timer.slot = hudPos;
                                // Casting to long before multiplying keeps large durations from
                                // overflowing int; for example, 90 seconds sets the end 90000 ms
                                // after now.
                                timer.endTime = System.currentTimeMillis() + (long) durationSeconds * 1000L;
                                // Only code -2 marks the timer expired. Other codes leave an
                                // existing entry's expired flag as it was.
                                if (actionCode == -2) {
                                    timer.expired = true;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Ignore corrupt/truncated packets
                    }
                    break;

                default:
                    // Unknown sub-opcode — ignore
                    break;
            }
        } catch (Exception outer) {
            // Ignore malformed packet
        }
    }
}
