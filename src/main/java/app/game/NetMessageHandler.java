/*
 * Applies one binary update message from the server to the game world, with the first byte
 * choosing among three record layouts. Kind 0 rebuilds a player's five task slots, kind 1 sets or
 * clears a player's building, and kind 2 creates or refreshes a timed icon in World.icons. Each
 * kind reads its fields from the stream in a fixed order. A read failure ends the message
 * silently, keeping whatever was already applied; an unknown kind does nothing.
 */
package app.game;

public final class NetMessageHandler {
    public final void handleUpdate(PacketStream data) {
        try {
            // First byte selects the kind of update that follows
            switch (data.getReader().readByte()) {
                case 0:
                    try {
                        int slot2 = data.getReader().readInt();
                        Player who2 = null;
                        // The id is checked against the local player first, and other players are
                        // looked up in the world; if no player matches, the rest of the record is
                        // not read.
                        if (Player.getInstance().id == slot2) {
                            who2 = Player.getInstance();
                        } else {
                            who2 = World.findPlayer(slot2);
                        }
                        if (who2 != null) {
                            // The old slots are replaced outright; if a read fails partway, later
                            // slots stay null.
                            who2.slots = new Task[5];
                            for (int i = 0; i < who2.slots.length; i++) {
                                short type;
                                // A negative type marks an empty slot: it stays null and no more
                                // bytes are read for it.
                                if ((type = data.getReader().readShort()) >= 0) {
                                    who2.slots[i] = new Task();
                                    // Each slot records its own index in gainAmount.
                                    who2.slots[i].gainAmount = i;
                                    who2.slots[i].state = 51;
                                    who2.slots[i].type = ItemTypes.getType(type);
                                    who2.slots[i].level = data.getReader().readByte();
                                    who2.slots[i].endTime = data.getReader().readLong();
                                    who2.slots[i].baseCost = data.getReader().readByte();
                                    byte nbonus = data.getReader().readByte();
                                    who2.slots[i].bonuses = new SyncVector();
                                    // Each bonus is an unsigned byte followed by an int; a zero or
                                    // negative count adds none.
                                    for (int j = 0; j < nbonus; j++) {
                                        who2.slots[i].bonuses.addElement(new Bonus(data.getReader().readUnsignedByte(), data.getReader().readInt()));
                                    }
                                }
                            }
                        }
                        break;
                    } catch (Exception e) {
                        return;
                    }
                case 1:
                    try {
                        int slot = data.getReader().readInt();
                        Player who = Player.getInstance().id == slot ? Player.getInstance() : World.findPlayer(slot);
                        if (who != null) {
                            short type = data.getReader().readShort();
                            short orientation = (short) data.getReader().readByte();
                            // Only a positive type creates a building, at stage 5, placed 40 units
                            // above the player and mirrored when the orientation byte is non-zero;
                            // zero or negative clears it.
                            if (type > 0) {
                                who.building = new Actor((short) -1, false, false, false, false, false, type, 1, 0, 0, 0, (short) who.posX, (short) (who.posY - 40), (byte) 4, (byte) 0, orientation != 0, false);
                                who.building.stage = 5;
                            } else {
                                who.building = null;
                            }
                        }
                        break;
                    } catch (Exception e2) {
                        return;
                    }
                case 2:
                    try {
                        short iconId = data.getReader().readShort();
                        String label = data.getReader().readUTF();
                        int seconds = data.getReader().readInt();
                        short iorientation = data.getReader().readShort();
                        byte action = data.getReader().readByte();
                        // A negative duration drops the record without touching any icon.
                        if (seconds >= 0) {
                            TimedIcon icon;
                            short iconId2 = (short) iconId;
                            int i = 0;
                            // Linear search for the first icon whose id matches; if none matches,
                            // a new icon is appended.
                            while (true) {
                                if (i >= World.icons.size()) {
                                    icon = null;
                                    break;
                                }
                                if ((icon = (TimedIcon) World.icons.elementAt(i)) != null && icon.iconId == iconId2) {
                                    break;
                                }
                                i++;
                            }
                            if (icon == null) {
                                icon = new TimedIcon(iconId2, iorientation, seconds, label, (byte) action);
                                World.icons.addElement(icon);
                            }
                            if (icon != null) {
                                icon.label = label;
                                icon.kind = iorientation;
                                // The long multiplier keeps large durations from overflowing int:
                                // 3,000,000 seconds gives 3,000,000,000 ms, beyond int range.
                                icon.expiresAt = System.currentTimeMillis() + (seconds * 1000L);
                                // Action -2 still refreshes the icon, then marks it expired.
                                if (action == -2) {
                                    icon.expired = true;
                                    break;
                                }
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                        break;
                    } catch (Exception e3) {
                        return;
                    }
            }
        } catch (Exception e4) {
        }
    }

    public NetMessageHandler() {
    }
}
