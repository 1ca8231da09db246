package app.game;

/**
 * StepHandler runs the quest steps from step 9 onward; earlier steps are left
 * to the superclass.
 */
public class StepHandler extends TutorialStep {
    private static int[] slotIdsB;
    private static String stepNineMessage;
    private static String itemUseMessage;
    private static String slotCheckMessage;
    private int phase;

    static {
        initStrings();
        slotIdsA = new int[]{-1, 41, 50, 59, 68, 77, 86};
        slotIdsB = new int[]{-1, 42, 51, 60, 69, 78, 87};
    }

    private static int[] slotIdsA;
    private static String displayName;

    public StepHandler() {
        super.start();
        this.phase = 0;
    }

    @Override
    public String toString() {
        return displayName;
    }

    private static void initStrings() {
        stepNineMessage = decodeString2(new byte[]{});
        itemUseMessage = decodeString2(new byte[]{});
        slotCheckMessage = decodeString2(new byte[]{});
        displayName = decodeString2(new byte[]{});
    }

    @Override
    public boolean isPastPhase(Player player) {
        if (player.questStep >= 17) {
            return true;
        }
        return false;
    }

    /**
     * Decodes an obfuscated string from a byte array.
     */
    private static String decodeString2(byte[] data) {
        int len = data.length - 2;
        byte[] key = {};
        if (data.length < 2 || key.length == 0) return "";
        byte[] out = new byte[len];
        for (int k = 0; k < len; k++) {
            out[k] = (byte) (((data[k] & 0xff) ^ ((k * 13) & 0xff) ^ (key[((k * 7 + 3) & 0xf)] & 0xff)) - (key[(k & 0xf)] & 0xff) & 0xff);
        }
        int h = 0;
        for (int m = 0; m < len; m++) {
            h = (h * 31 + (out[m] & 0xff)) & 0xFFFF;
        }
        if (h != (((data[len] & 0xff) << 8) | (data[len + 1] & 0xff))) {
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Processes the player's current quest step.
     */
    @Override
    public void handleAction(Player player, int action, byte code) {
        if (player.questStep < 9) {
            super.handleAction(player, (byte) action, code);
            return;
        }


        switch (player.questStep) {
            case 9: {
                if (player.classChoice.selected != 0) {
                    if (GameState.mapId == 28) {
                        collectNearbyMobs(-1);
                        attackTarget(-1, buildFlags(Player.rangeBase, Player.rangeStep, Player.rangeLimit));
                    } else {
                        onClick(28, -1, -1, -1);
                    }
                } else {
                    int phase = this.phase;
                    AutoPlayer.sendMessage(stepNineMessage);

                    // Signal to the main game loop that the bot has finished its task
                    AutoPlayer.currentScreen = null;
                }
                return;
            }


            case 10: {
                if (player.stepChoice.selected == 0) {
                    if (GameState.mapId == 28) {
                        collectNearbyMobs(-1);
                        attackTarget(5, buildFlags(Player.rangeBase, Player.rangeStep, Player.rangeLimit));
                    } else {
                        onClick(28, -1, -1, -1);
                    }
                    return;
                }
                if (player.stepChoice.selected == 1) {
                    if (GameState.mapId == 4) {
                        collectNearbyMobs(-1);
                        attackTarget(6, buildFlags(Player.rangeBase, Player.rangeStep, Player.rangeLimit));
                    } else {
                        onClick(4, -1, -1, -1);
                    }
                    return;
                }
                if (player.stepChoice.selected == 2) {
                    if (GameState.mapId == 46) {
                        collectNearbyMobs(-1);
                        attackTarget(7, buildFlags(Player.rangeBase, Player.rangeStep, Player.rangeLimit));
                    } else {
                        onClick(46, -1, -1, -1);
                    }
                    return;
                }
                break;
            }


            case 11: {
                if (player.stepChoice.selected == 0) {
                    if (GameState.mapId == 28) {
                        collectNearbyMobs(-1);
                        attackTarget(-1, buildFlags(Player.rangeBase, Player.rangeStep, Player.rangeLimit));
                    } else {
                        onClick(28, -1, -1, -1);
                    }
                    return;
                }
                if (player.stepChoice.selected == 1) {
                    for (int index = 0; index < World.units.size(); index++) {
                        Player target;
                        if ((target = (Player) World.units.elementAt(index)) != null) {
                            ServerRequests.getInstance().sendStringB(target.name);
                        }
                    }
                }
                break;
            }


            case 12: {
                if (player.stepChoice.selected == 0) {
                    if (GameState.mapId == 3) {
                        collectNearbyMobs(-1);
                        attackTarget(-1, buildFlags(Player.rangeBase, Player.rangeStep, Player.rangeLimit));
                    } else {
                        onClick(3, -1, -1, -1);
                    }
                    return;
                }
                // Set while the item comes from an equipment slot rather than the bag.
                int equipped = 0;
                int itemId = -1;
                Task itemBlock = null;
                if (player.stepChoice.selected == 1) {
                    equipped = 1;
                    itemId = (new int[]{-1, 40, 49, 58, 67, 76, 85})[player.classChoice.selected];
                    if ((itemBlock = player.equipment[1]) == null) {
                        equipped = 0;
                        itemBlock = AutoPlayer.findBlock(itemId);
                    }
                } else if (player.stepChoice.selected == 2) {
                    equipped = 1;
                    itemId = 174;
                    if ((itemBlock = player.equipment[9]) == null) {
                        equipped = 0;
                        itemBlock = AutoPlayer.findBlock(174);
                    }
                } else if (player.stepChoice.selected == 3) {
                    equipped = 1;
                    itemId = player.gender == 1 ? 124 : 125;
                    if ((itemBlock = player.equipment[8]) == null) {
                        equipped = 0;
                        itemBlock = AutoPlayer.findBlock(itemId);
                    }
                }
                if (itemBlock == null) {
                    if (GameState.mapId == 4) {
                        collectNearbyMobs(itemId);
                        attackTarget(-1, buildFlags(Player.rangeBase, Player.rangeStep, Player.rangeLimit));
                    } else {
                        onClick(4, -1, -1, -1);
                    }
                    return;
                }
                byte materialCount = 0;
                int cost = 0;
                if (itemBlock.isEvenKind()) {
                    materialCount = (byte) (World.refineValues[itemBlock.level] / 2);
                    cost = World.refineCosts[itemBlock.level];
                } else if (itemBlock.isCivilian()) {
                    materialCount = (byte) (World.armorRefineValues[itemBlock.level] / 2);
                    cost = World.armorRefineCosts[itemBlock.level];
                } else if (itemBlock.isTypeOne()) {
                    materialCount = (byte) (World.jewelRefineValues[itemBlock.level] / 2);
                    cost = World.jewelRefineCosts[itemBlock.level];
                }
                if (materialCount << 1 > countBagItems() || cost << 1 > player.gold) {
                    if (GameState.mapId == 46) {
                        collectNearbyMobs(1);
                        attackTarget(-1, buildFlags(Player.rangeBase, Player.rangeStep, Player.rangeLimit));
                    } else {
                        onClick(46, -1, -1, -1);
                    }
                    return;
                }
                if (GameState.mapId != 22) {
                    onClick(22, -2, -1, -1);
                } else {
                    if (equipped != 0) { // Unequip item first.
                        ServerRequests.getInstance().unequip(itemBlock.type.category);
                        WaitSignals.waitElapsedCheck();
                    }
                    int level = itemBlock.level;
                    World.selectAction(6, 0, 0);
                    WaitSignals.waitElapsedCheck();
                    World.refineTarget = itemBlock;
                    Task candidate;
                    for (int pass = 0; pass < 2 && itemBlock.level == level; pass++) {
                        World.refineStones = new Task[18];
                        int count = 0;
                        int total = 0;
                        for (int slot = 0; slot < player.bag.length && total < materialCount; slot++) {
                            if ((candidate = player.bag[slot]) != null && candidate.type.category == 26 && candidate.type.tier <= 3) {
                                player.bag[slot] = null;
                                World.refineStones[count++] = candidate;
                                total += World.refineValues[candidate.type.tier];
                            }
                        }
                        do {
                            StateManager.sleepMillis(1000L);
                            ServerRequests.getInstance().sendUnitSelectionFlag(World.refineTarget, World.refineStones, false);
                            WaitSignals.waitElapsedCheck();
                        } while (World.refineStones[0] != null);
                    }
                    World.refineTarget = null;
                    ServerRequests.getInstance().sendByteL(itemBlock.gainAmount);
                    if (itemBlock.level > level) {
                        WaitSignals.awaitSignal();
                    }
                }
                break;
            }


            case 13: {
                if (player.stepChoice.selected == 0) {
                    if (GameState.mapId == 4) {
                        collectNearbyMobs(-1);
                        attackTarget(-1, buildFlags(Player.rangeBase, Player.rangeStep, Player.rangeLimit));
                    } else {
                        onClick(4, -1, -1, -1);
                    }
                    return;
                }


                int menuId = player.stepChoice.selected == 1 ? 56 : player.stepChoice.selected == 2 ? 0 : 73;
                if (GameState.mapId != menuId) {
                    if (GameState.mapId != action) {
                        onClick(action, -2, -1, -1);
                    } else {
                        if (World.enhanceLevel < 10 && player.gold >= 300 * (10 - World.enhanceLevel)) {
                            World.selectAction(3, 0, 0);
                            ServerRequests.getInstance().sendByteTriple(7, 1, 10 - World.enhanceLevel);
                            WaitSignals.awaitDefault();
                        } else {
                            World.selectAction(code, 0, 0);
                            ServerRequests.getInstance().sendIntPairT(code, 0);
                            GameState.refreshView();
                        }
                    }
                } else {
                    Player target;
                    if (player.hp < player.maxHp / 2 && player.hp > 0) {
                        player.usePotion(16);
                    }
                    if (player.mp < player.maxMp / 2 && player.hp > 0) {
                        player.usePotion(17);
                    }
                    if (World.units.size() > 0 && (target = (Player) World.units.elementAt(0)) != null) {
                        BattleContext pr = AutoPlayer2.activeSkill;
                        int dx = player.x - target.x;
                        int dy = player.y - target.y;
                        // Move closer when the target is out of reach.
                        if (TrigMath.abs(dx) > pr.defaultY || TrigMath.abs(dy) > pr.defaultX) {
                            if (player.stepChoice.selected == 2)
                            {
                                if (!Player.isReachable(target)) {
                                    Player.moveTo(974, 240);
                                    StateManager.sleepMillis(500L);
                                    GameCanvas.instance.activeScreen.onKeyPressed(-1);
                                    StateManager.sleepMillis(250L);
                                    GameCanvas.instance.activeScreen.onKeyReleased(-1);
                                    StateManager.sleepMillis(500L);
                                    return;
                                }
                                Player.moveTo(target.x < GameState.mapWidth ? target.x : GameState.mapWidth - 50, target.y);
                            } else {
                                Player.moveTo(target.x < GameState.mapWidth ? target.x : GameState.mapWidth - 50, target.y);
                            }
                        }
                        AutoPlayer2.targetsBuffer.removeAllElements();
                        AutoPlayer2.affectedList.removeAllElements();
                        AutoPlayer2.affectedList.addElement(target);
                        ServerRequests.getInstance().sendItemsAndUnits(AutoPlayer2.targetsBuffer, AutoPlayer2.affectedList, 1);
                        if (System.currentTimeMillis() - pr.lastHitTime >= pr.cooldownMillis) {
                            pr.lastHitTime = System.currentTimeMillis();
                            pr.blinking = true;
                        }
                    }
                }
                break;
            }


            case 14: {
                Task itemBlock;
                if (player.level >= 15 && (itemBlock = AutoPlayer.findBlock(slotIdsA[player.classChoice.selected])) != null) {
                    AutoPlayer.sendMessage(itemUseMessage);
                    ServerRequests.getInstance().sendByteL(itemBlock.gainAmount);
                    StateManager.sleepMillis(1000L);
                }
                if (player.stepChoice.selected == 0) {
                    if (GameState.mapId == 29) {
                        collectNearbyMobs(-1);
                        attackTarget(-1, buildFlags(Player.rangeBase, Player.rangeStep, Player.rangeLimit));
                    } else {
                        onClick(29, -1, -1, -1);
                    }
                    return;
                }
                if (player.stepChoice.selected == 1) {
                    if (GameState.mapId == 29) {
                        if (AutoPlayer.countEmptySlots() > 1) {
                            if (StateManager.hasEntryWithId(212)) {
                                collectNearbyMobs(212);
                                return;
                            } else {
                                handleTarget(GameState.zoneId);
                            }
                        } else {
                            AutoPlayer.sendMessage(slotCheckMessage);
                            AutoPlayer.currentScreen = null;
                        }
                    }
                    onClick(29, currentSlot, -1, -1);
                    return;
                }
                if (player.stepChoice.selected == 2) {
                    if (GameState.mapId == 40) {
                        attackTarget(15, buildFlags(Player.rangeBase, Player.rangeStep, Player.rangeLimit));
                        collectNearbyMobs(213);
                    } else {
                        onClick(40, -1, -1, -1);
                    }
                    return;
                }
                break;
            }


            case 15: {
                if (player.stepChoice.selected == 0) {
                    if (GameState.mapId == 63) {
                        collectNearbyMobs(-1);
                        attackTarget(-1, buildFlags(Player.rangeBase, Player.rangeStep, Player.rangeLimit));
                    } else {
                        onClick(63, -1, -1, -1);
                    }
                    return;
                }
                if (GameState.mapId != action) {
                    onClick(action, -2, -1, -1);
                } else {
                    World.selectAction(code, 0, 0);
                    WaitSignals.awaitSignal();
                    AutoPlayer2.returnToTown();
                }
                break;
            }
            case 16: {
                Task itemBlock;
                if (player.level >= 20 && (itemBlock = AutoPlayer.findBlock(slotIdsB[player.classChoice.selected])) != null) {
                    AutoPlayer.sendMessage(itemUseMessage);
                    ServerRequests.getInstance().sendByteL(itemBlock.gainAmount);
                    StateManager.sleepMillis(1000L);
                }


                if (player.stepChoice.selected == 0) {
                    if (GameState.mapId == 63) {
                        collectNearbyMobs(-1);
                        attackTarget(-1, buildFlags(Player.rangeBase, Player.rangeStep, Player.rangeLimit));
                    } else {
                        onClick(63, -1, -1, -1);
                    }
                    return;
                }
                if (player.stepChoice.selected == 1) {
                    if (GameState.mapId == 63) {
                        collectNearbyMobs(-1);
                        attackTarget(23, buildFlags(Player.rangeBase, Player.rangeStep, Player.rangeLimit));
                    } else {
                        onClick(63, -1, -1, -1);
                    }
                    return;
                }
                if (player.stepChoice.selected == 2) {
                    if (GameState.mapId == 47) {
                        collectNearbyMobs(-1);
                        attackTarget(24, buildFlags(Player.rangeBase, Player.rangeStep, Player.rangeLimit));
                    } else {
                        onClick(47, -1, -1, -1);
                    }
                }
                break;
            }
        }
    }

    /**
     * Sums the refine values of the kind-26 items of grade 4 or lower in the bag.
     */
    private static int countBagItems() {
        int count = 0;
        Task[] bag = Player.getInstance().bag;
        Task itemBlock;
        for (int index = 0; index < bag.length; index++) {
            if ((itemBlock = bag[index]) != null && itemBlock.type.category == 26 && itemBlock.type.tier <= 4) {
                count += World.refineValues[itemBlock.type.tier];
            }
        }
        return count;
    }
}
