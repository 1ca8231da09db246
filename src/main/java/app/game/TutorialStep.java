/*
 * Runs a quest script one action per call for phases 0 to 8, using the shared Player instance.
 * runStrategy picks the quest map and quest NPC slot from World. It then either runs the NPC
 * exchange when no quest is active or the last step is reached, or hands off to handleAction.
 * handleAction switches on player.phase, then on player.quest.index. Each branch does one thing:
 * calls onClick with a map while the player is elsewhere; calls collectNearbyMobs and attackTarget
 * once GameState.currentMap matches; or selects a menu row and sends a request, usually followed
 * by WaitSignals.awaitSignal so the next call sees the updated state. Subclasses extend the phase
 * range by overriding isPastPhase and handleAction.
 */
package app.game;

public class TutorialStep extends AutoPlayer2
{
    /**
     * Returned by toString; like message and key it is assigned only by initStrings during class
     * initialization.
     */
    private static String title;
    /**
     * Sent by runStrategy once isPastPhase reports the player has moved beyond the phases handled
     * here.
     */
    private static String message;
    /**
     * Compared with the first string of each NPC menu label in phases 0 and 8 to find the row
     * index to pass to World.selectMenu.
     */
    private static String key;

    /**
     * Runs once when the class loads, so all three strings are assigned before any instance calls
     * toString or runStrategy.
     */
    static
    {
        // Initialize decoded strings
        initStrings();
    }

    /**
     * The class has no instance fields of its own; the constructor only runs the inherited reset
     * before the step is used.
     */
    public TutorialStep()
    {
        super.reset();
    }

    @Override
    public String toString()
    {
        return title;
    }

    /**
     * Performs at most one action for the current phase and quest step, then returns; runStrategy
     * calls it again on the next tick. raW_TARGET is the quest map id and targetSlot the quest NPC
     * slot, as read in runStrategy. Any phase without a case, and any quest index without a
     * branch, does nothing.
     */
    public void handleAction(Player player, int raW_TARGET, byte targetSlot)
    {
        switch (player.phase)
        {
            case 0:
                // Looks up the NPC's template and scans its labels in order. Only the first row
                // whose first string equals key is selected and awaited. If no row matches,
                // nothing is sent and no wait happens.
                UnitTemplate templ = UnitSprite.templates[targetSlot];
                for (int i = 0; i < templ.labels.length; i++)
                {
                    if (templ.labels[i][0].equals(key))
                    {
                        World.selectMenu(targetSlot, i, 0);
                        WaitSignals.awaitSignal();
                        break;
                    }
                }
                break;

            // Each step sends sendThreeBytes with a different middle value. For example, step 0
            // first selects menu row 0 and then sends 1, while step 3 sends 2 without selecting a
            // row. Steps above 4 do nothing.
            case 1:
                if (player.quest.index == 0)
                {
                    World.selectMenu(targetSlot, 0, 0);
                    ServerRequests.getInstance().sendThreeBytes(targetSlot, 1, -1);
                    WaitSignals.awaitSignal();
                }
                else if (player.quest.index == 1)
                {
                    ServerRequests.getInstance().sendThreeBytes(targetSlot, 0, -1);
                    WaitSignals.awaitSignal();
                }
                else if (player.quest.index == 2)
                {
                    ServerRequests.getInstance().sendThreeBytes(targetSlot, 1, -1);
                    WaitSignals.awaitSignal();
                }
                else if (player.quest.index == 3)
                {
                    ServerRequests.getInstance().sendThreeBytes(targetSlot, 2, -1);
                    WaitSignals.awaitSignal();
                }
                else if (player.quest.index == 4)
                {
                    ServerRequests.getInstance().sendThreeBytes(targetSlot, 0, -1);
                    WaitSignals.awaitSignal();
                }
                break;

            case 2:
                if (player.quest.index == 0)
                {
                    // Sends the gainAmount of the first bag entry whose type id is 194, skipping
                    // empty slots; later matches are ignored because of the break.
                    for (int i = 0; i < player.items.length; i++)
                    {
                        Task cmd;
                        if ((cmd = player.items[i]) != null && cmd.type.id == 194)
                        {
                            ServerRequests.getInstance().sendByteL(cmd.gainAmount);
                            break;
                        }
                    }
                    // The wait runs even when no entry matched and nothing was sent.
                    WaitSignals.awaitSignal();
                }
                else if (player.quest.index == 1)
                {
                    // collectNearbyMobs and attackTarget run only when the player is already on
                    // map 22; otherwise onClick is called with 22, and a later call takes the
                    // first branch once currentMap has changed.
                    if (GameState.currentMap == 22)
                    {
                        collectNearbyMobs(-1);
                        attackTarget(0, 1);
                    }
                    else
                    {
                        onClick(22, -1, -1, -1);
                    }
                }
                break;

            case 3:
                if (player.quest.index == 0)
                {
                    // Waits two seconds, then opens menu 4 and sends the fixed triple 9, 0, 3;
                    // neither targetSlot nor raW_TARGET is used in this step.
                    StateManager.sleepQuietly(2000L);
                    World.selectMenu(4, 0, 0);
                    ServerRequests.getInstance().sendByteTriple(9, 0, 3);
                    WaitSignals.awaitSignal();
                }
                else if (player.quest.index == 1)
                {
                    // Same lookup as phase 2 step 0 but for type id 23: only the first match is
                    // sent, and the wait runs either way.
                    for (int i = 0; i < player.items.length; i++)
                    {
                        Task cmd;
                        if ((cmd = player.items[i]) != null && cmd.type.id == 23)
                        {
                            ServerRequests.getInstance().sendByteL(cmd.gainAmount);
                            break;
                        }
                    }
                    WaitSignals.awaitSignal();
                }
                else if (player.quest.index == 2)
                {
                    // Steps 2 and 3 both use map 23 and differ only in the first argument of
                    // attackTarget, 1 versus 2.
                    if (GameState.currentMap == 23)
                    {
                        collectNearbyMobs(-1);
                        attackTarget(1, 1);
                    }
                    else
                    {
                        onClick(23, -1, -1, -1);
                    }
                }
                else if (player.quest.index == 3)
                {
                    if (GameState.currentMap == 23)
                    {
                        collectNearbyMobs(-1);
                        attackTarget(2, 1);
                    }
                    else
                    {
                        onClick(23, -1, -1, -1);
                    }
                }
                break;

            // Step 0 passes -1 to collectNearbyMobs, while steps 1 and 2 pass 209 and 210 together
            // with attackTarget values 3 and 4, each on its own map.
            case 4:
                if (player.quest.index == 0)
                {
                    if (GameState.currentMap == 21)
                    {
                        collectNearbyMobs(-1);
                        attackTarget(-1, 1);
                    }
                    else
                    {
                        onClick(21, -1, -1, -1);
                    }
                }
                else if (player.quest.index == 1)
                {
                    if (GameState.currentMap == 21)
                    {
                        collectNearbyMobs(209);
                        attackTarget(3, 1);
                    }
                    else
                    {
                        onClick(21, -1, -1, -1);
                    }
                }
                else if (player.quest.index == 2)
                {
                    if (GameState.currentMap == 23)
                    {
                        collectNearbyMobs(210);
                        attackTarget(4, 1);
                    }
                    else
                    {
                        onClick(23, -1, -1, -1);
                    }
                }
                break;

            // Same pattern on map 20; step 1 uses collect id 211 and attackTarget value 54.
            case 5:
                if (player.quest.index == 0)
                {
                    if (GameState.currentMap == 20)
                    {
                        collectNearbyMobs(-1);
                        attackTarget(3, 1);
                    }
                    else
                    {
                        onClick(20, -1, -1, -1);
                    }
                }
                else if (player.quest.index == 1)
                {
                    if (GameState.currentMap == 20)
                    {
                        collectNearbyMobs(211);
                        attackTarget(54, 1);
                    }
                    else
                    {
                        onClick(20, -1, -1, -1);
                    }
                }
                break;

            case 6:
                if (player.quest.index == 0)
                {
                    if (GameState.currentMap == 26)
                    {
                        collectNearbyMobs(-1);
                        attackTarget(-1, 1);
                    }
                    else
                    {
                        onClick(26, -1, -1, -1);
                    }
                }
                else if (player.quest.index == 1)
                {
                    // Steps 1 to 3 call onClick with -2 as the second argument, for maps 2, 71 and
                    // 26, and then sleep half a second. No combat happens in these steps.
                    onClick(2, -2, -1, -1);
                    StateManager.sleepQuietly(500L);
                }
                else if (player.quest.index == 2)
                {
                    onClick(71, -2, -1, -1);
                    StateManager.sleepQuietly(500L);
                }
                else if (player.quest.index == 3)
                {
                    onClick(26, -2, -1, -1);
                    StateManager.sleepQuietly(500L);
                }
                break;

            // Step 0 is combat on map 71, and steps 1 to 15 each exchange one request with the
            // quest NPC. Step 1 also calls onClick for the quest map first, and steps 1, 6 and 11
            // select menu row 0 before sending. Indices above 15 do nothing.
            case 7:
                if (player.quest.index == 0)
                {
                    if (GameState.currentMap == 71)
                    {
                        collectNearbyMobs(-1);
                        attackTarget(-1, 1);
                    }
                    else
                    {
                        onClick(71, -1, -1, -1);
                    }
                }
                else if (player.quest.index == 1)
                {
                    // Only this step calls onClick for raW_TARGET before talking, so the NPC
                    // selection that follows relies on the player being on that map.
                    onClick(raW_TARGET, -2, -1, -1);
                    World.selectMenu(targetSlot, 0, 0);
                    ServerRequests.getInstance().sendThreeBytes(targetSlot, 1, -1);
                    WaitSignals.awaitSignal();
                }
                else if (player.quest.index == 2)
                {
                    ServerRequests.getInstance().sendThreeBytes(targetSlot, 0, -1);
                    WaitSignals.awaitSignal();
                }
                else if (player.quest.index == 3)
                {
                    ServerRequests.getInstance().sendThreeBytes(targetSlot, 1, -1);
                    WaitSignals.awaitSignal();
                }
                else if (player.quest.index == 4)
                {
                    ServerRequests.getInstance().sendThreeBytes(targetSlot, 1, -1);
                    WaitSignals.awaitSignal();
                }
                else if (player.quest.index == 5)
                {
                    ServerRequests.getInstance().sendThreeBytes(targetSlot, 2, -1);
                    WaitSignals.awaitSignal();
                }
                else if (player.quest.index == 6)
                {
                    World.selectMenu(targetSlot, 0, 0);
                    ServerRequests.getInstance().sendThreeBytes(targetSlot, 2, -1);
                    WaitSignals.awaitSignal();
                }
                else if (player.quest.index == 7)
                {
                    ServerRequests.getInstance().sendThreeBytes(targetSlot, 0, -1);
                    WaitSignals.awaitSignal();
                }
                else if (player.quest.index == 8)
                {
                    ServerRequests.getInstance().sendThreeBytes(targetSlot, 2, -1);
                    WaitSignals.awaitSignal();
                }
                else if (player.quest.index == 9)
                {
                    ServerRequests.getInstance().sendThreeBytes(targetSlot, 2, -1);
                    WaitSignals.awaitSignal();
                }
                else if (player.quest.index == 10)
                {
                    ServerRequests.getInstance().sendThreeBytes(targetSlot, 1, -1);
                    WaitSignals.awaitSignal();
                }
                else if (player.quest.index == 11)
                {
                    World.selectMenu(targetSlot, 0, 0);
                    ServerRequests.getInstance().sendThreeBytes(targetSlot, 0, -1);
                    WaitSignals.awaitSignal();
                }
                else if (player.quest.index == 12)
                {
                    ServerRequests.getInstance().sendThreeBytes(targetSlot, 1, -1);
                    WaitSignals.awaitSignal();
                }
                else if (player.quest.index == 13)
                {
                    ServerRequests.getInstance().sendThreeBytes(targetSlot, 2, -1);
                    WaitSignals.awaitSignal();
                }
                else if (player.quest.index == 14)
                {
                    ServerRequests.getInstance().sendThreeBytes(targetSlot, 2, -1);
                    WaitSignals.awaitSignal();
                }
                else if (player.quest.index == 15)
                {
                    ServerRequests.getInstance().sendThreeBytes(targetSlot, 1, -1);
                    WaitSignals.awaitSignal();
                }
                break;

            case 8:
                if (player.quest.index == 0)
                {
                    if (GameState.currentMap == 26)
                    {
                        collectNearbyMobs(-1);
                        attackTarget(-1, 1);
                    }
                    else
                    {
                        onClick(26, -1, -1, -1);
                    }
                }
                else
                {
                    // Every step after 0 calls onClick for the quest map, talks to the NPC, and
                    // then selects the row labelled key as in phase 0. It adds a one-second pause
                    // after the reply, and only when a row matched.
                    onClick(raW_TARGET, -2, -1, -1);
                    World.talkTo(targetSlot);
                    UnitTemplate templ2 = UnitSprite.templates[targetSlot];
                    for (int i = 0; i < templ2.labels.length; i++)
                    {
                        if (templ2.labels[i][0].equals(key))
                        {
                            World.selectMenu(targetSlot, i, 0);
                            WaitSignals.awaitSignal();
                            StateManager.sleepQuietly(1000L);
                            break;
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Assignment order is key, message, title. Each decode yields an empty string when its input
     * is shorter than two bytes, when the key table is empty, or when the checksum does not match.
     */
    private static void initStrings()
    {
        key = decodeString(new byte[]{});
        message = decodeString(new byte[]{});
        title = decodeString(new byte[]{});
    }

    /**
     * True from phase 9 upward, the first phase that handleAction has no case for; BuildStep
     * raises the bound to 17.
     */
    public boolean isPastPhase(Player player)
    {
        if (player.phase >= 9)
        {
            return true;
        }
        return false;
    }

    @Override
    protected void runStrategy()
    {
        // The checks below run in a fixed priority order: finished, isIgnored, no quest, last
        // step, and otherwise handleAction. Only one of them acts per tick.
        Player p = Player.getInstance();
        if (isPastPhase(p))
        {
            // Sending message and clearing currentScreen marks the end of the run. Returning here
            // also skips the World quest lookups below.
            AutoPlayer.sendMessage(message);
            AutoPlayer.currentScreen = null;
            return;
        }
        // The quest map and NPC slot are read once per tick and passed unchanged to handleAction
        // as raW_TARGET and targetSlot.
        byte CURRENT_SCREEN = World.getQuestMap();
        byte CURRENT_SLOT = World.getQuestNpc();
        // When isIgnored holds, the tick only collects loot, even if a quest is active.
        if (isIgnored(p))
        {
            collectLoot(false);
        }
        else if (p.quest == null)
        {
            // With no active quest, onClick is called for the quest map until the player is on it.
            // Once there, NPC menu row 0 is selected and sendThreeBytes is sent with 0.
            if (GameState.currentMap != CURRENT_SCREEN)
            {
                onClick(CURRENT_SCREEN, -2, -1, -1);
            }
            else
            {
                World.selectMenu(CURRENT_SLOT, 0, 0);
                ServerRequests.getInstance().sendThreeBytes(CURRENT_SLOT, 0, -1);
                WaitSignals.awaitSignal();
                // currentSlot is set back to -1 after each exchange in this branch and in the
                // last-step branch below.
                currentSlot = -1;
            }
        }
        else if (p.quest.index >= p.quest.steps.length - 1)
        {
            // The last step has been reached when index is at least steps.length - 1. For example,
            // with 5 steps, index 4 runs the same NPC exchange instead of handleAction.
            if (GameState.currentMap != CURRENT_SCREEN)
            {
                onClick(CURRENT_SCREEN, -2, -1, -1);
            }
            else
            {
                World.selectMenu(CURRENT_SLOT, 0, 0);
                ServerRequests.getInstance().sendThreeBytes(CURRENT_SLOT, 0, -1);
                WaitSignals.awaitSignal();
                currentSlot = -1;
            }
        }
        else
        {
            handleAction(p, CURRENT_SCREEN, CURRENT_SLOT);
        }
    }

    // Rolling XOR decoder with a 16-bit hash check
    private static String decodeString(byte[] encoded)
    {
        // The trailing two bytes hold the checksum, so the payload is everything before them;
        // dataLen is negative for inputs shorter than two bytes.
        int dataLen = encoded.length - 2;
        byte[] key = {};
        // The guard returns before any array is built or indexed, for short input as well as an
        // empty key table.
        if (encoded.length < 2 || key.length == 0) return "";
        byte[] raw = new byte[dataLen];


        // Undo the XOR and subtraction layers
        for (int i = 0; i < dataLen; i++)
        {
            // The mask and key indices use & 0xF, so they range over 0 to 15 and the key table
            // must hold 16 bytes. The step XORs with (i*13) mod 256 and with key[(i*7+3) mod 16],
            // then subtracts key[i mod 16] modulo 256. For example, at i = 1 the XOR uses key
            // index 10 and the subtraction uses key index 1.
            int unmask = (encoded[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF);
            int orig = (unmask - (key[i & 0xF] & 0xFF)) & 0xFF;
            raw[i] = (byte) orig;
        }

        // Verify checksum: base-31 rolling hash of the decoded bytes mod 65536
        int checksum = 0;
        for (int i = 0; i < dataLen; i++)
        {
            // Base-31 polynomial over the decoded bytes, truncated to 16 bits each round; for
            // example, bytes 1 and 2 give 1*31 + 2 = 33.
            checksum = (checksum * 31 + (raw[i] & 0xFF)) & 0xFFFF;
        }
        // Rebuilds the stored value high byte first, so trailing bytes 0x00 and 0x21 give 33 and
        // match the example above.
        int storedLen = ((encoded[dataLen] & 0xFF) << 8) | (encoded[dataLen + 1] & 0xFF);
        if (checksum != storedLen) return "";

        try
        {
            // The encoding error from the String constructor is caught below, so the method
            // returns an empty string rather than throwing from this step.
            return new String(raw, 0, dataLen, "UTF-8");
        }
        catch (Exception e)
        {
            return "";
        }
    }
}
