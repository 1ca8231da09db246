/*
 * Runs one step of an automated loop each time runStrategy is called, after configure has reset it
 * to the home slot and chosen a target id and mode. While ignored, it only collects loot, and only
 * when the stop flag is set. At the home position it first handles inventory tasks that match
 * AutoPlayer.blockedIds2 when few slots are free. Otherwise the mode decides whether it requests
 * the block for targetId2 or attacks the actor with the shared targetId. Away from home it hands
 * the stored slot pair to onClick.
 */
package app.game;

public class AutoAttackState extends AutoPlayer2
{

    /**
     * Static, so it is shared by every instance; findClosestPlayer matches actors against it,
     * while targetId2 is kept per instance.
     */
    public static int targetId;
    private static String label;
    private int targetId2;
    private static String noTargetMessage;
    private int mode;

    static
    {
        initMessages();
        new SyncVector();
    }

    /**
     * Skips null slots, copies and entries that are zero or negative, so an unused zero entry
     * never matches; returns true on the first hit.
     */
    boolean hasTargetInRange() {
        Player player = Player.getInstance();
        for (int i = 0; i < player.inventory.length; i++) {
            Task task = player.inventory[i];
            for (int j = 0; j < AutoPlayer.blockedIds2.length; j++) {
                if (task != null && AutoPlayer.blockedIds2[j] > 0 && task.type.id == AutoPlayer.blockedIds2[j] && !task.isCopy) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resets the base state and parks it at the home slot and default index, so the next
     * runStrategy call takes the at-home branch.
     */
    public void configure(int targetId2, int mode2) {
        super.reset();
        this.targetId2 = targetId2;
        super.targetSlot = GameState.homeSlot;
        super.currentSlot = GameState.defaultIndex;
        this.mode = mode2;
    }

    private static void initMessages() {
        noTargetMessage = decryptString(new byte[] {});
        label = decryptString(new byte[] {});
    }

    void attackTargets() {
        Player player = Player.getInstance();
        for (int i = 0; i < player.inventory.length; i++) {
            Task task = player.inventory[i];
            for (int j = 0; j < AutoPlayer.blockedIds2.length; j++) {
                // Uses the same match rule as hasTargetInRange; each match sends its gainAmount
                // with a 50 ms gap, and a task that matches two entries is sent twice.
                if (task != null && AutoPlayer.blockedIds2[j] > 0 && task.type.id == AutoPlayer.blockedIds2[j] && !task.isCopy) {
                    ServerRequests.getInstance().sendByteX(task.gainAmount);
                    StateManager.sleepMillis(50L);
                }
            }
        }
    }

    @Override
    protected void runStrategy()
    {
        if (isIgnored(Player.getInstance()))
        {
            if (Player.stopFlag)
                collectLoot(false);
            return;
        }

        if (Player.getInstance().inRoutine && Player.exitRequested)
        {
            useSpecialSkill();
            return;
        }

        if (super.targetSlot == GameState.homeSlot && super.currentSlot == GameState.defaultIndex)
        {
            // With five or fewer free slots it handles matching tasks and returns before the mode
            // is looked at.
            if (AutoPlayer.countEmptySlots() <= 5) {
                if (hasTargetInRange()) {
                    attackTargets();
                    StateManager.sleepMillis(200L);
                }
                return;
            }

            // The two mode checks are separate ifs, so mode 0 falls through to a check that fails,
            // and any mode other than 0 or 1 does nothing here.
            if (mode == 0)
                if (AutoPlayer.isIdInUse(targetId2))
                {
                    // No matching actor exists, so it sends the block request and waits 300 ms
                    // instead of attacking.
                    if (findClosestPlayer() == null) {
                        ServerRequests.getInstance().sendByteL(AutoPlayer.findBlock(targetId2).gainAmount);
                        StateManager.sleepMillis(300L);
                    } else {
                        attackTarget(targetId, buildFlags(Player.cellX, Player.cellY, Player.cellZ));
                    }
                }
                else {
                    AutoPlayer.sendMessage(noTargetMessage);
                    AutoPlayer.currentScreen = null;
                }

            if (mode == 1) {
                if (AutoPlayer.isIdInUse(targetId2))
                {
                    ServerRequests.getInstance().sendByteL(AutoPlayer.findBlock(targetId2).gainAmount);
                    StateManager.sleepMillis(25L);
                    return;
                }

                AutoPlayer.sendMessage(noTargetMessage);
                AutoPlayer.currentScreen = null;
            }
        } else {
            onClick(super.targetSlot, super.currentSlot, -1, -1);
        }
    }

    /**
     * Each byte is XORed with idx*13 and one key byte, then another key byte is subtracted; the &
     * 0x0F means only the first 16 key bytes are used, and the last two input bytes hold a
     * big-endian 16-bit checksum.
     */
    private static String decryptString(byte[] input) {
        int len = input.length - 2;
        byte[] key = new byte[] {};
        if (input.length < 2 || key.length == 0) return "";
        byte[] buf = new byte[len];
        for (int idx = 0; idx < len; idx++) {
            buf[idx] = (byte) ((((input[idx] & 0xFF) ^ ((idx * 13) & 0xFF) ^ (key[(idx * 7 + 3) & 0x0F] & 0xFF)) - (key[idx & 0x0F] & 0xFF)) & 0xFF);
        }
        int hash = 0;
        for (int pos = 0; pos < len; pos++) {
            // For decoded bytes 65 and 66 the checksum goes 65, then 65*31+66 = 2081, and it is
            // kept within 16 bits.
            hash = (hash * 31 + (buf[pos] & 0xFF)) & 0xFFFF;
        }
        int expected = ((input[len] & 0xFF) << 8) | (input[len + 1] & 0xFF);
        if (hash != expected) {
            return "";
        }
        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Compares no distances: it returns the last entity in World.entities whose kind is neither 0
     * nor 1 and whose id equals targetId, or null if there is none.
     */
    private static Actor findClosestPlayer() {
        Actor closest = null;

        for (int i = 0; i < World.entities.size(); i++) {
            Actor actor = (Actor) World.entities.elementAt(i);
            if (actor.kind != 0 && actor.kind != 1) {
                if (actor.id == targetId)
                    closest = actor;
            }
        }

        return closest;
    }

    @Override
    public String toString()
    {
        return label;
    }
}
