/*
 * Runs a scripted sequence of game actions, chosen by the player's phase and the index of the
 * player's current plan. Each call to tick does at most one action. It first checks for completion
 * (phase 9 or higher), a blocked state, and a missing or used-up plan, and only then passes
 * control to apply, which switches on phase and plan index. Most actions either send a message
 * through the MessageSender singleton and wait on ThreadGate, or move to a required location
 * before choosing an option there. Three static strings, set once by the static initializer,
 * supply the completion chat text, the label searched for in sprite frames, and the display name.
 */
package app.game2;

public class Step extends Task {

    /**
     * finishMessage is sent as chat once the sequence is complete, targetLabel is matched against
     * sprite frame labels in phases 0 and 8, and displayName is what toString returns. All three
     * are set by initStrings before any instance exists.
     */
    private static String finishMessage, targetLabel, displayName;

    static { initStrings(); }

    /**
     * Runs the superclass initialization so the inherited task state is set up before tick is
     * first called.
     */
    public Step() { super.init(); }

    @Override
    public String toString() { return displayName; }

    /**
     * Does the one action for the current phase and plan index and then returns. Phases outside 0
     * to 8 match no case and do nothing, because the switch has no default branch.
     */
    public void apply(Player p, int homeScreen, byte awaySlot) {
        switch (p.phase) {
            case 0: {
                // Scans the label rows of the away slot's sprite frame and marks the cell at the
                // first row whose first entry equals targetLabel. For example, a match in row 2
                // calls setCell(awaySlot, 2, 0).
                SpriteInfo info = MapSprite.frames[awaySlot];
                for (int i = 0; i < info.labels.length; i++) {
                    if (info.labels[i][0].equals(targetLabel)) {
                        GameState.setCell(awaySlot, i, 0);
                        ThreadGate.pauseWait();
                        return;
                    }
                }
                // If no row matches, nothing is set and there is no pause.
                return;
            }
            case 1:
                // Plan indices 0 to 4 send the values 1, 0, 1, 2 and 0 in turn as the second byte.
                // Only index 0 first resets cell 0 of the away slot.
                if (p.plan.index == 0) {
                    GameState.setCell(awaySlot, 0, 0);
                    MessageSender.getInstance().sendByteTriple(awaySlot, 1, -1);
                    ThreadGate.pauseWait();
                    return;
                } else if (p.plan.index == 1) {
                    MessageSender.getInstance().sendByteTriple(awaySlot, 0, -1);
                    ThreadGate.pauseWait();
                    return;
                } else if (p.plan.index == 2) {
                    MessageSender.getInstance().sendByteTriple(awaySlot, 1, -1);
                    ThreadGate.pauseWait();
                    return;
                } else if (p.plan.index == 3) {
                    MessageSender.getInstance().sendByteTriple(awaySlot, 2, -1);
                    ThreadGate.pauseWait();
                    return;
                } else if (p.plan.index == 4) {
                    MessageSender.getInstance().sendByteTriple(awaySlot, 0, -1);
                    ThreadGate.pauseWait();
                    return;
                }
                // Any plan index past 4 leaves the switch without doing anything.
                break;

            case 2:
                if (p.plan.index == 0) {
                    // Sends the cost of the first non-null item whose type id is 194. Null slots
                    // are skipped, and the loop stops after the first match, so a duplicate later
                    // in the array is never sent.
                    for (int i = 0; i < p.items.length; i++) {
                        Unit item;
                        if ((item = p.items[i]) == null)
                            continue;
                        if (item.type.id == 194) {
                            MessageSender.getInstance().sendByteCodeG(item.cost);
                            break;
                        }
                    }
                    // The pause happens even when no item matched and nothing was sent.
                    ThreadGate.pauseWait();
                    return;
                } else if (p.plan.index == 1) {
                    // Location steps follow one pattern. If the player is already at the location,
                    // set the target and choose the option. Otherwise open that location's screen
                    // and return without choosing, so the option is only chosen on a call made
                    // while the location already matches.
                    if (Location.locationId == 22) {
                        setTarget(-1);
                        selectOption(0, 1);
                        return;
                    }
                    openScreen(22, -1, -1, -1);
                    return;
                }
                break;

            case 3:
                if (p.plan.index == 0) {
                    // Waits two seconds before marking the cell and sending the byte and short
                    // values. Unlike the other cell updates here, this one uses the literal slot 4
                    // rather than awaySlot.
                    GameManager.sleepQuietly(2000L);
                    GameState.setCell(4, 0, 0);
                    MessageSender.getInstance().sendByteAndShort(9, 0, 3);
                    ThreadGate.pauseWait();
                    return;
                } else if (p.plan.index == 1) {
                    // Same first-match item search as phase 2, this time for type id 23.
                    for (int i = 0; i < p.items.length; i++) {
                        Unit item;
                        if ((item = p.items[i]) == null)
                            continue;
                        if (item.type.id == 23) {
                            MessageSender.getInstance().sendByteCodeG(item.cost);
                            break;
                        }
                    }
                    ThreadGate.pauseWait();
                    return;
                } else if (p.plan.index == 2) {
                    if (Location.locationId == 23) {
                        setTarget(-1);
                        selectOption(1, 1);
                        return;
                    }
                    openScreen(23, -1, -1, -1);
                    return;
                } else if (p.plan.index == 3) {
                    if (Location.locationId == 23) {
                        setTarget(-1);
                        selectOption(2, 1);
                        return;
                    }
                    openScreen(23, -1, -1, -1);
                    return;
                }
                break;

            case 4:
                if (p.plan.index == 0) {
                    if (Location.locationId == 21) {
                        setTarget(-1);
                        selectOption(-1, 1);
                        return;
                    }
                    openScreen(21, -1, -1, -1);
                    return;
                } else if (p.plan.index == 1) {
                    if (Location.locationId == 21) {
                        // This step passes a real target to setTarget instead of -1, and the same
                        // is true at plan index 2 of this phase and at plan index 1 of phase 5.
                        setTarget(209);
                        selectOption(3, 1);
                        return;
                    }
                    openScreen(21, -1, -1, -1);
                    return;
                } else if (p.plan.index == 2) {
                    if (Location.locationId == 23) {
                        setTarget(210);
                        selectOption(4, 1);
                        return;
                    }
                    openScreen(23, -1, -1, -1);
                    return;
                }
                break;

            case 5:
                if (p.plan.index == 0) {
                    if (Location.locationId == 20) {
                        setTarget(-1);
                        selectOption(3, 1);
                        return;
                    }
                    openScreen(20, -1, -1, -1);
                    return;
                } else if (p.plan.index == 1) {
                    if (Location.locationId == 20) {
                        setTarget(211);
                        selectOption(54, 1);
                        return;
                    }
                    openScreen(20, -1, -1, -1);
                    return;
                }
                break;

            case 6:
                if (p.plan.index == 0) {
                    if (Location.locationId == 26) {
                        setTarget(-1);
                        selectOption(-1, 1);
                        return;
                    }
                    openScreen(26, -1, -1, -1);
                    return;
                } else if (p.plan.index == 1) {
                    // Indices 1 to 3 open screens 2, 71 and 26 with -2 as the second argument,
                    // with no location check, and each is followed by a half-second sleep.
                    openScreen(2, -2, -1, -1);
                    GameManager.sleepQuietly(500L);
                    return;
                } else if (p.plan.index == 2) {
                    openScreen(71, -2, -1, -1);
                    GameManager.sleepQuietly(500L);
                    return;
                } else if (p.plan.index == 3) {
                    openScreen(26, -2, -1, -1);
                    GameManager.sleepQuietly(500L);
                    return;
                }
                break;

            case 7:
                if (p.plan.index == 0) {
                    if (Location.locationId == 71) {
                        setTarget(-1);
                        selectOption(-1, 1);
                        return;
                    }
                    openScreen(71, -1, -1, -1);
                    return;
                } else if (p.plan.index == 1) {
                    // Index 1 returns to the home screen before starting a run of sends. Indices 1
                    // to 15 send 1, 0, 1, 1, 2, 2, 0, 2, 2, 1, 0, 1, 2, 2, 1 in turn.
                    openScreen(homeScreen, -2, -1, -1);
                    GameState.setCell(awaySlot, 0, 0);
                    MessageSender.getInstance().sendByteTriple(awaySlot, 1, -1);
                    ThreadGate.pauseWait();
                    return;
                } else if (p.plan.index == 2) {
                    MessageSender.getInstance().sendByteTriple(awaySlot, 0, -1);
                    ThreadGate.pauseWait();
                    return;
                } else if (p.plan.index == 3) {
                    MessageSender.getInstance().sendByteTriple(awaySlot, 1, -1);
                    ThreadGate.pauseWait();
                    return;
                } else if (p.plan.index == 4) {
                    MessageSender.getInstance().sendByteTriple(awaySlot, 1, -1);
                    ThreadGate.pauseWait();
                    return;
                } else if (p.plan.index == 5) {
                    MessageSender.getInstance().sendByteTriple(awaySlot, 2, -1);
                    ThreadGate.pauseWait();
                    return;
                } else if (p.plan.index == 6) {
                    // The away slot's cell 0 is reset again at indices 6 and 11, as it was at
                    // index 1, before the send.
                    GameState.setCell(awaySlot, 0, 0);
                    MessageSender.getInstance().sendByteTriple(awaySlot, 2, -1);
                    ThreadGate.pauseWait();
                    return;
                } else if (p.plan.index == 7) {
                    MessageSender.getInstance().sendByteTriple(awaySlot, 0, -1);
                    ThreadGate.pauseWait();
                    return;
                } else if (p.plan.index == 8) {
                    MessageSender.getInstance().sendByteTriple(awaySlot, 2, -1);
                    ThreadGate.pauseWait();
                    return;
                } else if (p.plan.index == 9) {
                    MessageSender.getInstance().sendByteTriple(awaySlot, 2, -1);
                    ThreadGate.pauseWait();
                    return;
                } else if (p.plan.index == 10) {
                    MessageSender.getInstance().sendByteTriple(awaySlot, 1, -1);
                    ThreadGate.pauseWait();
                    return;
                } else if (p.plan.index == 11) {
                    GameState.setCell(awaySlot, 0, 0);
                    MessageSender.getInstance().sendByteTriple(awaySlot, 0, -1);
                    ThreadGate.pauseWait();
                    return;
                } else if (p.plan.index == 12) {
                    MessageSender.getInstance().sendByteTriple(awaySlot, 1, -1);
                    ThreadGate.pauseWait();
                    return;
                } else if (p.plan.index == 13) {
                    MessageSender.getInstance().sendByteTriple(awaySlot, 2, -1);
                    ThreadGate.pauseWait();
                    return;
                } else if (p.plan.index == 14) {
                    MessageSender.getInstance().sendByteTriple(awaySlot, 2, -1);
                    ThreadGate.pauseWait();
                    return;
                } else if (p.plan.index == 15) {
                    MessageSender.getInstance().sendByteTriple(awaySlot, 1, -1);
                    ThreadGate.pauseWait();
                    return;
                }
                break;

            case 8:
                if (p.plan.index == 0) {
                    if (Location.locationId == 26) {
                        setTarget(-1);
                        selectOption(-1, 1);
                        return;
                    }
                    openScreen(26, -1, -1, -1);
                    return;
                } else {
                    // Every index other than 0 lands here. It returns home, clears the away slot,
                    // and then repeats the targetLabel search from phase 0.
                    openScreen(homeScreen, -2, -1, -1);
                    GameState.clearSlot(awaySlot);
                    SpriteInfo info = MapSprite.frames[awaySlot];
                    for (int i = 0; i < info.labels.length; i++) {
                        if (info.labels[i][0].equals(targetLabel)) {
                            GameState.setCell(awaySlot, i, 0);
                            ThreadGate.pauseWait();
                            // The extra one-second sleep after the pause applies only to this
                            // final label step.
                            GameManager.sleepQuietly(1000L);
                            return;
                        }
                    }
                    return;
                }
        }
    }

    /**
     * Fills the three static strings. It is called only from the static initializer, so they are
     * set once per class load.
     */
    private static void initStrings() {
        targetLabel = decrypt(new byte[] {});
        finishMessage = decrypt(new byte[] {});
        displayName = decrypt(new byte[] {});
    }

    /**
     * Phase 9 or higher counts as finished. Lower phases, including negative ones, do not.
     */
    public boolean isFinished(Player p) { if (p.phase >= 9) return true; return false; }

    /**
     * Called per task step. The checks run in a fixed order: finished, then blocked, then no plan,
     * then last plan step, and only then apply. Finishing is tested before the slots are read, so
     * a finished run never touches GameState.
     */
    @Override
    protected void tick() {
        Player p = Player.getInstance();
        // Announces completion in chat and clears the current screen. This branch is taken on
        // every call once phase reaches 9.
        if (isFinished(p)) {
            AutoPlayer.sendChat(finishMessage);
            AutoPlayer.currentScreen = null;
            return;
        }

        byte homeScreen = GameState.homeSlot();
        byte awaySlot = GameState.awaySlot();

        // A blocked player ends the task through finish(false) before any plan handling.
        if (isBlocked(p)) {
            finish(false);
            return;
        }

        // With no plan, it first moves to the home screen. Only when already there does it reset
        // the away slot's cell, send a zero and clear pendingSlot.
        if (p.plan == null) {
            if (Location.locationId != homeScreen) {
                openScreen(homeScreen, -2, -1, -1);
                return;
            }
            GameState.setCell(awaySlot, 0, 0);
            MessageSender.getInstance().sendByteTriple(awaySlot, 0, -1);
            ThreadGate.pauseWait();
            // Setting pendingSlot to -1 after the send happens only on these home paths, not in
            // apply.
            pendingSlot = -1;
            return;
        }

        // Reaching the last plan step gets the same home handling as having no plan. For example,
        // with 5 steps, index 4 satisfies 4 >= 4 and never reaches apply.
        if (p.plan.index >= p.plan.steps.length - 1) {
            if (Location.locationId != homeScreen) {
                openScreen(homeScreen, -2, -1, -1);
                return;
            }
            GameState.setCell(awaySlot, 0, 0);
            MessageSender.getInstance().sendByteTriple(awaySlot, 0, -1);
            ThreadGate.pauseWait();
            pendingSlot = -1;
            return;
        }

        // Only a plan with steps still ahead of the current index gets here.
        apply(p, homeScreen, awaySlot);
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decrypt(byte[] enc) {
        // The last two input bytes are a checksum and are not part of the payload. For example, a
        // 6-byte input gives len 4, with the checksum read from positions 4 and 5.
        int len = enc.length - 2;
        byte[] buf = new byte[len];
        byte[] key = new byte[] {};

        for (int i = 0; i < len; i++) {
            int b = enc[i] & 0xFF;
            // Each byte is XORed with a position-derived value and a key byte, then reduced by
            // another key byte. For i = 2 that means XOR with 26, XOR with key[(14 + 3) & 0xF] =
            // key[1], then subtract key[2].
            b ^= (i * 13) & 0xFF;
            b ^= key[(i * 7 + 3) & 0xF] & 0xFF;
            b -= key[i & 0xF] & 0xFF;
            buf[i] = (byte) (b & 0xFF);
        }

        int sum = 0;
        // A rolling hash kept to 16 bits. For a payload {1, 2}: sum = 1, then 1 * 31 + 2 = 33.
        for (int i = 0; i < len; i++)
            sum = ((sum * 31) + (buf[i] & 0xFF)) & 0xFFFF;

        // The stored checksum is big-endian: bytes 0x00 and 0x21 give 33, which would match the
        // example above.
        int expected = ((enc[len] & 0xFF) << 8) | (enc[len + 1] & 0xFF);
        if (sum != expected) return "";

        try {
            // The decoded payload is read as UTF-8. Any failure here also yields an empty string,
            // just like a checksum mismatch.
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
