/*
 * Continues the quest script from phase 9 through phase 16. handleAction forwards phases below 9
 * to TutorialStep and handles the rest here. isPastPhase moves the stopping point to phase 17, and
 * the inherited runStrategy calls both through dynamic dispatch. Most steps again call onClick
 * until the player is on a map, then collect and attack with a mode built from the player's three
 * combat options. Phase 12 upgrades an equipment piece with stones and gold from the bag. Phase 13
 * follows the first listed player while refilling potions and health, and phases 14 and 16 use a
 * job-specific item once a level threshold is met.
 */
package app.game2;

import app.game2.Ability;
import app.game.AutoPlayer;
import app.game.AutoPlayer2;
import app.game2.GameCanvas;
import app.game2.GameManager;
import app.game2.Location;
import app.game.MathUtil;
import app.game2.MessageSender;
import app.game.Player;
import app.game2.ThreadGate;
import app.game.TutorialStep;
import app.game2.Unit;
import app.game.World;

public class BuildStep extends TutorialStep
{
    /**
     * Set to 0 by the constructor; phase 9 copies it into a local variable.
     */
    private int index;
    /**
     * Returned by toString in place of the superclass title.
     */
    private static String description;
    /**
     * Sent in phase 9 when the player's job index is 0, together with clearing currentScreen.
     */
    private static String doneMessage;
    /**
     * Sent just before a job item is used in phases 14 and 16.
     */
    private static String hintMessage;
    /**
     * Sent in phase 14 step 1 when the bag has at most one empty slot.
     */
    private static String skipMessage;
    /**
     * Indexed by player.job.index, with entry 0 being -1 for job 0. Jobs 1 to 6 map to types 41 to
     * 86 in steps of 9. secondaryIds follow the same pattern plus one, so job 3 gives 59 here and
     * 60 there.
     */
    private static int[] primaryIds;
    private static int[] secondaryIds;

    /**
     * TutorialStep's static initializer runs first when this class loads, so both classes' strings
     * are set before these tables are built.
     */
    static
    {
        // Initialize decoded strings
        initStrings();
        primaryIds = new int[]{-1, 41, 50, 59, 68, 77, 86};
        secondaryIds = new int[]{-1, 42, 51, 60, 69, 78, 87};
    }

    /**
     * The implicit TutorialStep constructor has already run reset once before this body calls it
     * again and clears index.
     */
    public BuildStep()
    {
        super.reset();
        index = 0;
    }

    @Override
    public String toString()
    {
        return description;
    }

    /**
     * Private and static, so this hides rather than overrides TutorialStep.initStrings, and each
     * class's static block fills its own fields.
     */
    private static void initStrings()
    {
        doneMessage = decodeString7(new byte[]{});
        hintMessage = decodeString7(new byte[]{});
        skipMessage = decodeString7(new byte[]{});
        description = decodeString7(new byte[]{});
    }

    /**
     * Because runStrategy calls this through dynamic dispatch, phases 9 to 16 reach handleAction
     * here instead of stopping at 9.
     */
    @Override
    public boolean isPastPhase(Player player)
    {
        if (player.phase >= 17)
        {
            return true;
        }
        return false;
    }

    // Rolling XOR decoder with a 16-bit hash check
    private static String decodeString7(byte[] encoded)
    {
        // Expects at least two bytes of input, the payload followed by a 16-bit checksum stored
        // high byte first, and a 16-byte key table for the & 0xF indexing.
        int dataLen = encoded.length - 2;
        byte[] raw = new byte[dataLen];

        byte[] key = {};

        // Undo the XOR and subtraction layers
        for (int i = 0; i < dataLen; i++)
        {
            // Same unmasking as TutorialStep.decodeString: XOR with (i*13) mod 256 and key[(i*7+3)
            // mod 16], then subtract key[i mod 16] modulo 256.
            int unmask = (encoded[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF);
            int orig = (unmask - (key[i & 0xF] & 0xFF)) & 0xFF;
            raw[i] = (byte) orig;
        }

        // Verify checksum: base-31 rolling hash of the decoded bytes mod 65536
        int checksum = 0;
        for (int i = 0; i < dataLen; i++)
        {
            // Base-31 rolling hash kept to 16 bits; for example, bytes 2 and 5 give 2*31 + 5 = 67.
            checksum = (checksum * 31 + (raw[i] & 0xFF)) & 0xFFFF;
        }
        // A mismatch between this stored value and the computed hash discards the payload and
        // returns an empty string.
        int storedLen = ((encoded[dataLen] & 0xFF) << 8) | (encoded[dataLen + 1] & 0xFF);
        if (checksum != storedLen) return "";

        try
        {
            return new String(raw, 0, dataLen, "UTF-8");
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Phases below 9 go to the superclass. Phases 9 to 16 are handled here, and 17 and above do
     * nothing in either class.
     */
    @Override
    public void handleAction(Player player, int raW_TARGET, byte targetSlot)
    {
        if (player.phase < 9)
        {
            // The byte cast keeps only the low 8 bits of raW_TARGET before the superclass receives
            // it.
            super.handleAction(player, (byte) raW_TARGET, targetSlot);
        }
        else
        {
            switch (player.phase)
            {
                case 9:
                    // Job index 0 stops the run with doneMessage. Any other job is sent toward map
                    // 28, or fights there once the player has arrived.
                    if (player.job.index == 0)
                    {
                        int savedIndex = index;
                        AutoPlayer.sendMessage(doneMessage);
                        AutoPlayer.currentScreen = null;
                    }
                    else if (Location.currentMap == 28)
                    {
                        collectNearbyMobs(-1);
                        // The attack mode is recomputed on every call from the player's primary,
                        // secondary and tertiary combat options.
                        attackTarget(-1, combatMode(Player.primaryCombatOption, Player.secondaryCombatOption, Player.tertiaryCombatOption));
                    }
                    else
                    {
                        onClick(28, -1, -1, -1);
                    }
                    break;

                case 10:
                    // Steps 0 to 2 use maps 28, 4 and 46 with attackTarget values 5, 6 and 7;
                    // higher steps do nothing.
                    if (player.quest.index == 0)
                    {
                        if (Location.currentMap == 28)
                        {
                            collectNearbyMobs(-1);
                            attackTarget(5, combatMode(Player.primaryCombatOption, Player.secondaryCombatOption, Player.tertiaryCombatOption));
                        }
                        else
                        {
                            onClick(28, -1, -1, -1);
                        }
                    }
                    else if (player.quest.index == 1)
                    {
                        if (Location.currentMap == 4)
                        {
                            collectNearbyMobs(-1);
                            attackTarget(6, combatMode(Player.primaryCombatOption, Player.secondaryCombatOption, Player.tertiaryCombatOption));
                        }
                        else
                        {
                            onClick(4, -1, -1, -1);
                        }
                    }
                    else if (player.quest.index == 2)
                    {
                        if (Location.currentMap == 46)
                        {
                            collectNearbyMobs(-1);
                            attackTarget(7, combatMode(Player.primaryCombatOption, Player.secondaryCombatOption, Player.tertiaryCombatOption));
                        }
                        else
                        {
                            onClick(46, -1, -1, -1);
                        }
                    }
                    break;

                case 11:
                    if (player.quest.index == 0)
                    {
                        if (Location.currentMap == 28)
                        {
                            collectNearbyMobs(-1);
                            attackTarget(-1, combatMode(Player.primaryCombatOption, Player.secondaryCombatOption, Player.tertiaryCombatOption));
                        }
                        else
                        {
                            onClick(28, -1, -1, -1);
                        }
                    }
                    else if (player.quest.index == 1)
                    {
                        // Sends one request per non-null entry in World.players, in list order,
                        // with no wait between them or after the last.
                        for (int i = 0; i < World.players.size(); i++)
                        {
                            Player member;
                            if ((member = (Player) World.players.elementAt(i)) != null)
                            {
                                MessageSender.getInstance().sendNamedString(member.name);
                            }
                        }
                    }
                    break;

                case 12:
                    if (player.quest.index == 0)
                    {
                        if (Location.currentMap == 3)
                        {
                            collectNearbyMobs(-1);
                            attackTarget(-1, combatMode(Player.primaryCombatOption, Player.secondaryCombatOption, Player.tertiaryCombatOption));
                        }
                        else
                        {
                            onClick(3, -1, -1, -1);
                        }
                    }
                    else
                    {
                        // Steps 1 to 3 each pair an equipment slot with its item type: slot 1 with
                        // a job-based type, slot 9 with type 174, and slot 8 with 124 or 125 by
                        // gender. cont stays true when the piece is already equipped and becomes
                        // false when it is looked up in the bag instead.
                        boolean cont;
                        int itemType, goldCost;
                        Unit item;
                        if (player.quest.index == 1)
                        {
                            cont = true;
                            // For example, job index 2 gives type 49 and job 0 gives -1.
                            itemType = (new int[]{-1, 40, 49, 58, 67, 76, 85})[player.job.index];
                            item = player.equipment[1];
                            if (item == null)
                            {
                                item = AutoPlayer.findPieceByType(itemType);
                                cont = false;
                            }
                        }
                        else if (player.quest.index == 2)
                        {
                            cont = true;
                            itemType = 174;
                            item = player.equipment[9];
                            if (item == null)
                            {
                                item = AutoPlayer.findPieceByType(itemType);
                                cont = false;
                            }
                        }
                        else if (player.quest.index == 3)
                        {
                            cont = true;
                            itemType = (player.gender == 1) ? 124 : 125;
                            item = player.equipment[8];
                            if (item == null)
                            {
                                item = AutoPlayer.findPieceByType(itemType);
                                cont = false;
                            }
                        }
                        else
                        {
                            // Step 4 and above have no item, so control falls to the final else,
                            // which fights on map 4 with collect id -1.
                            cont = true;
                            itemType = -1;
                            item = null;
                        }
                        if (item != null)
                        {
                            // Costs come from the table matching the piece's kind. A piece that is
                            // none of the three kinds keeps both costs at 0, so the check below
                            // passes whenever gold is not negative.
                            byte stoneCost = 0;
                            goldCost = 0;
                            if (item.isBasic())
                            {
                                // Half the table value is stored and doubled again below; for
                                // example, a table value of 12 is stored as 6.
                                stoneCost = (byte) (World.basicStones[item.level] / 2);
                                goldCost = World.basicGold[item.level];
                            }
                            else if (item.isFarm())
                            {
                                stoneCost = (byte) (World.farmStones[item.level] / 2);
                                goldCost = World.farmGold[item.level];
                            }
                            else if (item.isHeadquarters())
                            {
                                stoneCost = (byte) (World.headquartersStones[item.level] / 2);
                                goldCost = World.headquartersGold[item.level];
                            }
                            // The shift restores the stone cost, so 6 becomes 12, while an odd
                            // table value such as 13 becomes 12. Gold must cover twice the table
                            // value, so 500 requires 1000.
                            if (stoneCost << 1 <= countSupplies() && goldCost << 1 <= player.gold)
                            {
                                int oldLevel;
                                // Upgrading happens only on map 22; off that map this call does
                                // nothing but onClick with -2.
                                if (Location.currentMap != 22)
                                {
                                    onClick(22, -2, -1, -1);
                                }
                                else
                                {
                                    // Only a piece that is already equipped first has its category
                                    // sent before the upgrade menu opens.
                                    if (cont)
                                    {
                                        MessageSender.getInstance().sendCodeByte(item.type.category);
                                        ThreadGate.waitWasOnTime();
                                    }
                                    // The level before upgrading is the yardstick both for
                                    // stopping the rounds and for deciding whether to wait
                                    // afterward.
                                    oldLevel = item.level;
                                    World.selectMenu(6, 0, 0);
                                    ThreadGate.waitWasOnTime();
                                    World.upgradeTarget = item;
                                    // Feed stones for at most two rounds or until the level changes
                                    int attempt = 0;
                                    while (attempt < 2 && item.level == oldLevel)
                                    {
                                        // Each round starts a fresh 18-slot list. Stones are
                                        // removed from the bag array as they are listed, so a
                                        // second round draws only from what remains.
                                        World.upgradeMaterials = new Unit[18];
                                        int count = 0;
                                        int total = 0;
                                        // Adding stops once the total reaches stoneCost, the
                                        // halved value, so each round lists about half the full
                                        // cost. For example, stoneCost 6 with stones worth 4 each
                                        // lists two stones, for a total of 8. Only subtypes 0 to 3
                                        // are listed here, while countSupplies also counts subtype
                                        // 4.
                                        for (int slot = 0; slot < player.items.length && total < stoneCost; slot++)
                                        {
                                            Unit stone;
                                            if ((stone = player.items[slot]) != null && stone.type.category == 26 && stone.type.subtype <= 3)
                                            {
                                                player.items[slot] = null;
                                                World.upgradeMaterials[count++] = stone;
                                                total += World.basicStones[stone.type.subtype];
                                            }
                                        }
                                        do
                                        {
                                            // Resends the target and materials every second while
                                            // the first material slot is still set; nothing in
                                            // this method clears that slot.
                                            GameManager.sleepQuietly(1000L);
                                            MessageSender.getInstance().sendUnitListFlag(World.upgradeTarget, World.upgradeMaterials, false);
                                            ThreadGate.waitWasOnTime();
                                        }
                                        while (World.upgradeMaterials[0] != null);
                                        ++attempt;
                                    }
                                    // After the rounds, the target is cleared and the item's cost
                                    // value is sent through sendUseItem. A signal is awaited only
                                    // if the level rose, so an unchanged level returns without
                                    // waiting.
                                    World.upgradeTarget = null;
                                    MessageSender.getInstance().sendUseItem(item.cost);
                                    if (item.level > oldLevel)
                                    {
                                        ThreadGate.awaitSignal();
                                    }
                                }
                            }
                            else
                            {
                                // When stones or gold fall short, the player farms on map 46 with
                                // collect id 1 instead of upgrading.
                                if (Location.currentMap == 46)
                                {
                                    collectNearbyMobs(1);
                                    attackTarget(-1, combatMode(Player.primaryCombatOption, Player.secondaryCombatOption, Player.tertiaryCombatOption));
                                }
                                else
                                {
                                    onClick(46, -1, -1, -1);
                                }
                            }
                        }
                        else
                        {
                            // The wanted piece is neither equipped nor in the bag, so the player
                            // collects with its item type on map 4.
                            if (Location.currentMap == 4)
                            {
                                collectNearbyMobs(itemType);
                                attackTarget(-1, combatMode(Player.primaryCombatOption, Player.secondaryCombatOption, Player.tertiaryCombatOption));
                            }
                            else
                            {
                                onClick(4, -1, -1, -1);
                            }
                        }
                    }
                    break;

                case 13:
                    if (player.quest.index == 0)
                    {
                        if (Location.currentMap == 4)
                        {
                            collectNearbyMobs(-1);
                            attackTarget(-1, combatMode(Player.primaryCombatOption, Player.secondaryCombatOption, Player.tertiaryCombatOption));
                        }
                        else
                        {
                            onClick(4, -1, -1, -1);
                        }
                    }
                    else
                    {
                        // Step 1 targets map 56, step 2 map 0, and every later step map 73.
                        int targetMap = (player.quest.index == 1) ? 56 : ((player.quest.index == 2) ? 0 : 73);
                        if (Location.currentMap != targetMap)
                        {
                            // Off the target map, the player first gets to the quest map. There,
                            // potions are refilled to 10 when gold covers 300 each; for example, 4
                            // potions and 1800 gold buys 6. Otherwise the NPC is asked to move the
                            // player and the code waits for the map to load.
                            if (Location.currentMap != raW_TARGET)
                            {
                                onClick(raW_TARGET, -2, -1, -1);
                            }
                            else if (World.potionCount < 10 && player.gold >= 300 * (10 - World.potionCount))
                            {
                                World.selectMenu(3, 0, 0);
                                MessageSender.getInstance().sendByteAndShort(7, 1, 10 - World.potionCount);
                                ThreadGate.waitShort();
                            }
                            else
                            {
                                World.selectMenu(targetSlot, 0, 0);
                                MessageSender.getInstance().sendIntPair(targetSlot, 0);
                                Location.awaitLoad();
                            }
                        }
                        else
                        {
                            // Quick item 16 is used below half HP and 17 below half MP, both only
                            // while HP is above zero. Integer division makes a maxHp of 301 give a
                            // threshold of 150.
                            if (player.hp < player.maxHp / 2 && player.hp > 0)
                            {
                                player.useQuickItem(16);
                            }
                            if (player.mp < player.maxMp / 2 && player.hp > 0)
                            {
                                player.useQuickItem(17);
                            }
                            if (World.players.size() > 0)
                            {
                                Player leader;
                                if ((leader = (Player) World.players.elementAt(0)) != null)
                                {
                                    // Follow the first player in the list when out of range
                                    Ability abilityState = AutoPlayer2.ability;
                                    // The leader counts as out of range when either axis distance
                                    // exceeds the ability's rangeX or rangeY.
                                    if (MathUtil.abs(player.x - leader.x) > abilityState.rangeX || MathUtil.abs(player.y - leader.y) > abilityState.rangeY)
                                    {
                                        if (player.quest.index == 2)
                                        {
                                            // On step 2, an unreachable leader sends the player to
                                            // the fixed point 974, 240, presses and releases key
                                            // -1 with pauses, and returns before any targeting.
                                            if (!Player.isReachable(leader))
                                            {
                                                Player.moveTo(974, 240);
                                                GameManager.sleepQuietly(500L);
                                                GameCanvas.instance.screen.keyPressed(-1);
                                                GameManager.sleepQuietly(250L);
                                                GameCanvas.instance.screen.keyReleased(-1);
                                                GameManager.sleepQuietly(500L);
                                                return;
                                            }
                                            else
                                            {
                                                // The x coordinate is clamped: a leader at or beyond
                                                // mapWidth is replaced by mapWidth - 50, while y is
                                                // used as is.
                                                Player.moveTo((leader.x < Location.mapWidth) ? leader.x : Location.mapWidth - 50, leader.y);
                                            }
                                        }
                                        else
                                        {
                                            Player.moveTo((leader.x < Location.mapWidth) ? leader.x : Location.mapWidth - 50, leader.y);
                                        }
                                    }
                                    // The leader becomes the only target, and both lists are sent
                                    // with mode 1 on every call, whether or not the player moved.
                                    AutoPlayer2.monsterTargets.removeAllElements();
                                    AutoPlayer2.playerTargets.removeAllElements();
                                    AutoPlayer2.playerTargets.addElement(leader);
                                    MessageSender.getInstance().sendTwoListsMode(AutoPlayer2.monsterTargets, AutoPlayer2.playerTargets, 1);
                                    // Marks the ability ready at most once per interval; for
                                    // example, with a 3000 ms interval and a last use 2500 ms ago,
                                    // nothing changes.
                                    if (System.currentTimeMillis() - abilityState.lastUse >= abilityState.interval)
                                    {
                                        abilityState.lastUse = System.currentTimeMillis();
                                        abilityState.ready = true;
                                    }
                                }
                            }
                        }
                    }
                    break;

                case 14:
                    // From level 15, the job's primary item is used if it is in the bag, before
                    // this step's own action; job 0 looks up type -1.
                    if (player.level >= 15)
                    {
                        Unit piece = AutoPlayer.findPieceByType(primaryIds[player.job.index]);
                        if (piece != null)
                        {
                            AutoPlayer.sendMessage(hintMessage);
                            MessageSender.getInstance().sendUseItem(piece.cost);
                            GameManager.sleepQuietly(1000L);
                        }
                    }
                    if (player.quest.index == 0)
                    {
                        if (Location.currentMap == 29)
                        {
                            collectNearbyMobs(-1);
                            attackTarget(-1, combatMode(Player.primaryCombatOption, Player.secondaryCombatOption, Player.tertiaryCombatOption));
                        }
                        else
                        {
                            onClick(29, -1, -1, -1);
                        }
                    }
                    else if (player.quest.index == 1)
                    {
                        if (Location.currentMap == 29)
                        {
                            // This branch needs more than one empty bag slot. With block 212
                            // present it collects and returns; otherwise it loots.
                            if (AutoPlayer.countEmptySlots() > 1)
                            {
                                if (GameManager.containsBlockId(212))
                                {
                                    collectNearbyMobs(212);
                                    return;
                                }
                                else
                                {
                                    collectLoot(Location.lootOption);
                                }
                            }
                            else
                            {
                                AutoPlayer.sendMessage(skipMessage);
                                AutoPlayer.currentScreen = null;
                            }
                        }
                        // Unless the 212 branch returned, every path, including being off map 29
                        // or having a full bag, ends with onClick for map 29 using currentSlot.
                        onClick(29, currentSlot, -1, -1);
                    }
                    else if (player.quest.index == 2)
                    {
                        if (Location.currentMap == 40)
                        {
                            // On this step attackTarget runs before collectNearbyMobs, the reverse
                            // of the other steps.
                            attackTarget(15, combatMode(Player.primaryCombatOption, Player.secondaryCombatOption, Player.tertiaryCombatOption));
                            collectNearbyMobs(213);
                        }
                        else
                        {
                            onClick(40, -1, -1, -1);
                        }
                    }
                    break;

                case 15:
                    if (player.quest.index == 0)
                    {
                        if (Location.currentMap == 63)
                        {
                            collectNearbyMobs(-1);
                            attackTarget(-1, combatMode(Player.primaryCombatOption, Player.secondaryCombatOption, Player.tertiaryCombatOption));
                        }
                        else
                        {
                            onClick(63, -1, -1, -1);
                        }
                    }
                    else
                    {
                        // After step 0, the quest NPC's row 0 is selected once the player is on
                        // the quest map, and finish is called after the signal.
                        if (Location.currentMap != raW_TARGET)
                        {
                            onClick(raW_TARGET, -2, -1, -1);
                        }
                        else
                        {
                            World.selectMenu(targetSlot, 0, 0);
                            ThreadGate.awaitSignal();
                            AutoPlayer2.finish();
                        }
                    }
                    break;

                case 16:
                    // Same as phase 14 but from level 20 and with secondaryIds.
                    if (player.level >= 20)
                    {
                        Unit piece = AutoPlayer.findPieceByType(secondaryIds[player.job.index]);
                        if (piece != null)
                        {
                            AutoPlayer.sendMessage(hintMessage);
                            MessageSender.getInstance().sendUseItem(piece.cost);
                            GameManager.sleepQuietly(1000L);
                        }
                    }
                    if (player.quest.index == 0)
                    {
                        if (Location.currentMap == 63)
                        {
                            collectNearbyMobs(-1);
                            attackTarget(-1, combatMode(Player.primaryCombatOption, Player.secondaryCombatOption, Player.tertiaryCombatOption));
                        }
                        else
                        {
                            onClick(63, -1, -1, -1);
                        }
                    }
                    else if (player.quest.index == 1)
                    {
                        if (Location.currentMap == 63)
                        {
                            collectNearbyMobs(-1);
                            attackTarget(23, combatMode(Player.primaryCombatOption, Player.secondaryCombatOption, Player.tertiaryCombatOption));
                        }
                        else
                        {
                            onClick(63, -1, -1, -1);
                        }
                    }
                    else if (player.quest.index == 2)
                    {
                        // Step 2 moves to map 47 with attackTarget value 24, while steps 0 and 1
                        // both use map 63.
                        if (Location.currentMap == 47)
                        {
                            collectNearbyMobs(-1);
                            attackTarget(24, combatMode(Player.primaryCombatOption, Player.secondaryCombatOption, Player.tertiaryCombatOption));
                        }
                        else
                        {
                            onClick(47, -1, -1, -1);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    // Total stone value of the upgrade stones in the bag
    private static int countSupplies()
    {
        Unit[] bag = Player.getInstance().items;
        int result = 0;

        for (int i = 0; i < bag.length; i++)
        {
            Unit piece;
            // Counts subtypes 0 to 4 at their basicStones value; for example, two subtype-1 stones
            // worth 3 each total 6. Phase 12 compares this total with the doubled stone cost.
            if ((piece = bag[i]) != null && piece.type.category == 26 && piece.type.subtype <= 4)
            {
                result += World.basicStones[piece.type.subtype];
            }
        }
        return result;
    }
}
