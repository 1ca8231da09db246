/*
 * Runs a character through progression stages 9 to 16, one step per call to runStep, and hands
 * stages below 9 to the parent handler; isFinished reports completion from stage 17 on. Most stage
 * branches are chosen by player.variant: when the character is away from the branch's target map
 * they travel there with onCommand, and once on it they set the search type and call chooseAttack
 * with the three combined player options. Stage 12 upgrades an equipped or bagged item with stone
 * materials taken from the inventory, and stage 13 buys supplies, changes map and fights the first
 * nearby unit. Stages 14 and 16 first use a level-gated item. The static strings and item-id
 * tables are filled once at class load and shared by every instance.
 */
package unnamed;

public class ActionStateMachine extends ActionHandler {
  private static String stageNineMessage;
  private static String useItemMessage;
  private static String bagFullMessage;
  private int state;
  /**
   * Indexed by player.kind.value in stage 14 at level 15 and up; entry 0 is -1, and kinds 1 to 6
   * map to ids that rise in steps of 9.
   */
  private static int[] itemIdsLow;
  /**
   * Indexed the same way in stage 16 at level 20 and up; each entry is one more than the matching
   * itemIdsLow entry.
   */
  private static int[] itemIdsHigh;
  private static String name;
  
  static {
    initStrings();
    itemIdsLow = new int[] {-1, 41, 50, 59, 68, 77, 86};
    itemIdsHigh = new int[] {-1, 42, 51, 60, 69, 78, 87};
  }

  @Override
  public String toString() {
    return name;
  }
  
  public ActionStateMachine() {
    super.resetState();
    state = 0;
  }
  
  /**
   * Decodes the three messages and the name once; toString returns name.
   */
  private static void initStrings() {
    stageNineMessage = decodeString13(new byte[] {});
    useItemMessage = decodeString13(new byte[] {});
    bagFullMessage = decodeString13(new byte[] {});
    name = decodeString13(new byte[] {});
  }
  
  // Decodes an embedded string; returns "" when the trailing checksum does not match.
  private static String decodeString13(byte[] encoded) {
    // The last two input bytes hold the checksum, so the payload is two bytes shorter than the
    // input.
    int length = encoded.length - 2;
    byte[] decoded = new byte[length];
    byte[] key = new byte[] {};
    for (int index = 0; index < length; index++) {
      // Each output byte is the input byte XORed with the low byte of index*13 and with the key
      // byte at (7*index+3) masked to 0 to 15, then reduced by the key byte at index masked to 0
      // to 15, all kept to 8 bits.
      decoded[index] = (byte) (((encoded[index] & 0xFF) ^ ((index * 13) & 0xFF) ^ (key[(7 * index + 3) & 0xF] & 0xFF)) - (key[index & 0xF] & 0xFF) & 0xFF);
    }
    int checksum = 0;
    for (int pos = 0; pos < length; pos++) {
      // Rolling base-31 hash truncated to 16 bits at every step; decoded bytes 1 and 2 give 1*31+2
      // = 33.
      checksum = (checksum * 31 + (decoded[pos] & 0xFF)) & 0xFFFF;
    }
    // The stored checksum is big-endian: trailing bytes 0x00 and 0x21 read as 33.
    if (checksum != (((encoded[length] & 0xFF) << 8) | (encoded[length + 1] & 0xFF))) {
      return "";
    }
    try {
      // Naming the charset makes this constructor throw a checked exception, which the catch turns
      // into an empty string.
      return new String(decoded, 0, length, "UTF-8");
    } catch (Exception ex) {
      return "";
    }
  }
  
  @Override
  public boolean isFinished(Player player) {
    if (player.stage >= 17) {
      return true;
    }
    return false;
  }
  
  @Override
  public void runStep(Player player, int step, byte value) {
    if (player.stage < 9) {
      super.runStep(player, (byte) step, value);
      return;
    }
    switch (player.stage) {
      // A nonzero kind fights on map 28 with attack -1; kind 0 shows the stage message and clears
      // AutoPlayer.currentTask.
      case 9:
        if (player.kind.value != 0) {
          if (AnimClock.mapId == 28) {
            setSearchType(-1);
            chooseAttack(-1, combineModes(Player.firstOption, Player.secondOption, Player.thirdOption));
          } else {
            onCommand(28, -1, -1, -1);
          }
        } else {
          int stateSnapshot = state;
          AutoPlayer.showMessage(stageNineMessage);
          AutoPlayer.currentTask = null;
        }
        break;
      // Variants 0, 1 and 2 pair maps 28, 4 and 46 with attacks 5, 6 and 7; any other variant does
      // nothing.
      case 10:
        if (player.variant.value == 0) {
          if (AnimClock.mapId == 28) {
            setSearchType(-1);
            chooseAttack(5, combineModes(Player.firstOption, Player.secondOption, Player.thirdOption));
          } else {
            onCommand(28, -1, -1, -1);
          }
        } else if (player.variant.value == 1) {
          if (AnimClock.mapId == 4) {
            setSearchType(-1);
            chooseAttack(6, combineModes(Player.firstOption, Player.secondOption, Player.thirdOption));
          } else {
            onCommand(4, -1, -1, -1);
          }
        } else if (player.variant.value == 2) {
          if (AnimClock.mapId == 46) {
            setSearchType(-1);
            chooseAttack(7, combineModes(Player.firstOption, Player.secondOption, Player.thirdOption));
          } else {
            onCommand(46, -1, -1, -1);
          }
        }
        break;
      case 11:
        if (player.variant.value == 0) {
          if (AnimClock.mapId == 28) {
            setSearchType(-1);
            chooseAttack(-1, combineModes(Player.firstOption, Player.secondOption, Player.thirdOption));
          } else {
            onCommand(28, -1, -1, -1);
          }
        } else if (player.variant.value == 1) {
          // Sends the name of every non-null nearby entry, and does so again on each call while in
          // this stage.
          for (int index = 0; index < GameState.nearby.size(); index++) {
            Player other;
            if ((other = (Player)GameState.nearby.elementAt(index)) != null) {
              ServerRequests.getInstance().sendNameB(other.name);
            }
          }
        }
        break;
      case 12:
        if (player.variant.value == 0) {
          if (AnimClock.mapId == 3) {
            setSearchType(-1);
            chooseAttack(-1, combineModes(Player.firstOption, Player.secondOption, Player.thirdOption));
          } else {
            onCommand(3, -1, -1, -1);
          }
        } else {
          // Picks the item to upgrade. Variant 1 uses equipped slot 1 with an id from the kind
          // table, variant 2 uses slot 9 with id 174, and variant 3 uses slot 8 with 124 for
          // gender 1 and 125 otherwise. fromInventory is 1 when the item came from an equipped
          // slot and 0 when it came from findBubbleByType. A variant above 3 leaves item null and
          // itemId at -1.
          int fromInventory = 0;
          int itemId = -1;
          Message item = null;
          if (player.variant.value == 1) {
            fromInventory = 1;
            itemId = (new int[] {-1, 40, 49, 58, 67, 76, 85})[player.kind.value];
            if ((item = player.equipped[1]) == null) {
              fromInventory = 0;
              item = AutoPlayer.findBubbleByType(itemId);
            }
          } else if (player.variant.value == 2) {
            fromInventory = 1;
            itemId = 174;
            if ((item = player.equipped[9]) == null) {
              fromInventory = 0;
              item = AutoPlayer.findBubbleByType(174);
            }
          } else if (player.variant.value == 3) {
            fromInventory = 1;
            itemId = player.gender == 1 ? 124 : 125;
            if ((item = player.equipped[8]) == null) {
              fromInventory = 0;
              item = AutoPlayer.findBubbleByType(itemId);
            }
          }
          // Without the item, searches for itemId on map 4.
          if (item == null) {
            if (AnimClock.mapId == 4) {
              setSearchType(itemId);
              chooseAttack(-1, combineModes(Player.firstOption, Player.secondOption, Player.thirdOption));
            } else {
              onCommand(4, -1, -1, -1);
            }
          } else {
            // cap is half the stone count for the item's tier from the table matching its def
            // kind, and limit is that table's cost. An item matching none of the three kinds
            // leaves both at 0.
            byte cap = 0;
            int limit = 0;
            if (item.isDefKindEven()) {
              cap = (byte)(GameState.evenStones[item.tier] / 2);
              limit = GameState.evenCost[item.tier];
            } else if (item.isDefKindOdd()) {
              cap = (byte)(GameState.oddStones[item.tier] / 2);
              limit = GameState.oddCost[item.tier];
            } else if (item.isDefKind1()) {
              cap = (byte)(GameState.kindOneStones[item.tier] / 2);
              limit = GameState.kindOneCost[item.tier];
            }
            // Requires stone value of at least cap*2 and money of at least limit*2, or else farms
            // on map 46. Halving and doubling drops an odd count by one: a table value of 7 gives
            // cap 3, so 6 stones are needed; with limit 100 the money must be 200.
            if (cap << 1 > countSmallItems() || limit << 1 > player.money) {
              if (AnimClock.mapId == 46) {
                setSearchType(1);
                chooseAttack(-1, combineModes(Player.firstOption, Player.secondOption, Player.thirdOption));
              } else {
                onCommand(46, -1, -1, -1);
              }
            } else if (AnimClock.mapId != 22) {
              onCommand(22, -2, -1, -1);
            } else {
              // An equipped item is first sent by category and the call waits; a bagged item skips
              // this.
              if (fromInventory != 0) {
                ServerRequests.getInstance().sendStatusByte(item.info.category);
                TimedWaitGate.waitTimedOut();
              }
              // The tier before upgrading lets the loop stop early and decides whether to wait for
              // a signal at the end.
              int tierBefore = item.tier;
              GameState.openPanel(6, 0, 0);
              TimedWaitGate.waitTimedOut();
              GameState.upgradeItem = item;
              // at most two rounds, stopping as soon as the tier changes
              for (int pass = 0; pass < 2 && item.tier == tierBefore; pass++) {
                GameState.upgradeMaterials = new Message[18];
                int count = 0;
                int total = 0;
                // Moves category-26 stones of grade 3 or lower out of the inventory into the
                // materials array until their evenStones value reaches cap. countSmallItems also
                // counts grade 4, which this loop never takes.
                for (int slot = 0; slot < player.inventory.length && total < cap; slot++) {
                  Message candidate;
                  if ((candidate = player.inventory[slot]) != null && candidate.info.category == 26 && candidate.info.grade <= 3) {
                    player.inventory[slot] = null;
                    GameState.upgradeMaterials[count++] = candidate;
                    total += GameState.evenStones[candidate.info.grade];
                  }
                }
                // Resends the upgrade once a second until the first material slot reads null;
                // nothing in this method clears it.
                do {
                  SessionManager.sleepMillis(1000L);
                  ServerRequests.getInstance().sendUnitsWithFlag(GameState.upgradeItem, GameState.upgradeMaterials, false);
                  TimedWaitGate.waitTimedOut();
                } while (GameState.upgradeMaterials[0] != null);
              }
              GameState.upgradeItem = null;
              // Sent whether or not the tier rose; only a rise waits on awaitSignal.
              ServerRequests.getInstance().sendByteL(item.slotF);
              if (item.tier > tierBefore) {
                TimedWaitGate.awaitSignal();
              }
            }
          }
        }
        break;
      case 13:
        // Variant 0 fights on map 4. Other variants need map 56, 0 or 73 for variants 1, 2 and 3
        // or above. Off that map the character first reaches map step, then tops supplies up to
        // level 10 at 300 each if affordable (level 7 needs 900 and requests 3), and otherwise
        // opens panel value and waits for the map to change.
        if (player.variant.value == 0) {
          if (AnimClock.mapId == 4) {
            setSearchType(-1);
            chooseAttack(-1, combineModes(Player.firstOption, Player.secondOption, Player.thirdOption));
          } else {
            onCommand(4, -1, -1, -1);
          }
        } else {
          int expected = player.variant.value == 1 ? 56 : player.variant.value == 2 ? 0 : 73;
          if (AnimClock.mapId != expected) {
            if (AnimClock.mapId != step) {
              onCommand(step, -2, -1, -1);
            } else if (GameState.supplyLevel < 10 && player.money >= 300 * (10 - GameState.supplyLevel)) {
              GameState.openPanel(3, 0, 0);
              ServerRequests.getInstance().sendThreeByteE(7, 1, 10 - GameState.supplyLevel);
              TimedWaitGate.awaitTwoSeconds();
            } else {
              GameState.openPanel(value, 0, 0);
              ServerRequests.getInstance().sendIntPairT(value, 0);
              AnimClock.waitForMap();
            }
          } else {
            // Integer halves: a maxHp of 101 triggers a potion below 50. Both potions are skipped
            // when hp is 0.
            if (player.hp < player.maxHp / 2 && player.hp > 0) {
              player.usePotion(16);
            }
            if (player.mp < player.maxMp / 2 && player.hp > 0) {
              player.usePotion(17);
            }
            Player other;
            // Only the first nearby entry is targeted.
            if (GameState.nearby.size() > 0 && (other = (Player)GameState.nearby.elementAt(0)) != null) {
              CooldownIcon cooldown = BotBase.primarySpell;
              // The x gap is compared with cooldown.defaultY and the y gap with cooldown.defaultX.
              if (MathUtil.abs(player.x - other.x) > cooldown.defaultY || MathUtil.abs(player.y - other.y) > cooldown.defaultX) {
                if (player.variant.value == 2) {
                  // For variant 2 an unreachable target sends the character to the fixed point
                  // 974,240, taps key -1 with pauses, and returns without casting.
                  if (!Player.isReachable(other)) {
                    Player.moveTo(974, 240);
                    SessionManager.sleepMillis(500L);
                    GameCanvas.instance.screen.pressKey(-1);
                    SessionManager.sleepMillis(250L);
                    GameCanvas.instance.screen.releaseKey(-1);
                    SessionManager.sleepMillis(500L);
                    return;
                  }
                  // A target x at or past the map width is replaced by mapWidth - 50.
                  Player.moveTo(other.x < AnimClock.mapWidth ? other.x : AnimClock.mapWidth - 50, other.y);
                } else {
                  Player.moveTo(other.x < AnimClock.mapWidth ? other.x : AnimClock.mapWidth - 50, other.y);
                }
              }
              // The spell request is rebuilt with empty targets and the single unit, and sent in
              // mode 1 on every call; the cooldown timer restarts only once its duration has
              // passed.
              BotBase.spellTargets.removeAllElements();
              BotBase.spellUnits.removeAllElements();
              BotBase.spellUnits.addElement(other);
              ServerRequests.getInstance().sendItemsWithMode(BotBase.spellTargets, BotBase.spellUnits, 1);
              if (System.currentTimeMillis() - cooldown.startTime >= cooldown.durationMs) {
                cooldown.startTime = System.currentTimeMillis();
                cooldown.flashing = true;
              }
            }
          }
        }
        break;
      case 14:
        Message item;
        // At level 15 and up a bagged item from itemIdsLow is used before the variant branch.
        if (player.level >= 15 && (item = AutoPlayer.findBubbleByType(itemIdsLow[player.kind.value])) != null) {
          AutoPlayer.showMessage(useItemMessage);
          ServerRequests.getInstance().sendByteL(item.slotF);
          SessionManager.sleepMillis(1000L);
        }
        if (player.variant.value == 0) {
          if (AnimClock.mapId == 29) {
            setSearchType(-1);
            chooseAttack(-1, combineModes(Player.firstOption, Player.secondOption, Player.thirdOption));
          } else {
            onCommand(29, -1, -1, -1);
          }
        } else if (player.variant.value == 1) {
          if (AnimClock.mapId == 29) {
            // Variant 1 needs more than one empty slot: it searches for unit type 212 if present,
            // and otherwise reselects the current zone. A full bag clears the task. Every path
            // except the return then reaches the onCommand below, even when the character is
            // already on map 29.
            if (AutoPlayer.countEmptySlots() > 1) {
              if (SessionManager.hasUnitOfType(212)) {
                setSearchType(212);
                return;
              } else {
                selectZone(AnimClock.zoneId);
              }
            } else {
              AutoPlayer.showMessage(bagFullMessage);
              AutoPlayer.currentTask = null;
            }
          }
          onCommand(29, targetIndex, -1, -1);
        } else if (player.variant.value == 2) {
          if (AnimClock.mapId == 40) {
            // Here chooseAttack runs before setSearchType, unlike the other branches.
            chooseAttack(15, combineModes(Player.firstOption, Player.secondOption, Player.thirdOption));
            setSearchType(213);
          } else {
            onCommand(40, -1, -1, -1);
          }
        }
        break;
      case 15:
        // Variant 0 fights on map 63. Other variants travel to map step, then open panel value,
        // wait for a signal and move to a safe spot.
        if (player.variant.value == 0) {
          if (AnimClock.mapId == 63) {
            setSearchType(-1);
            chooseAttack(-1, combineModes(Player.firstOption, Player.secondOption, Player.thirdOption));
          } else {
            onCommand(63, -1, -1, -1);
          }
        } else if (AnimClock.mapId != step) {
          onCommand(step, -2, -1, -1);
        } else {
          GameState.openPanel(value, 0, 0);
          TimedWaitGate.awaitSignal();
          BotBase.moveToSafeSpot();
        }
        break;
      case 16:
        Message item2;
        // At level 20 and up uses the item from itemIdsHigh. Variants 0, 1 and 2 then fight on map
        // 63 with attack -1, map 63 with 23, or map 47 with 24.
        if (player.level >= 20 && (item2 = AutoPlayer.findBubbleByType(itemIdsHigh[player.kind.value])) != null) {
          AutoPlayer.showMessage(useItemMessage);
          ServerRequests.getInstance().sendByteL(item2.slotF);
          SessionManager.sleepMillis(1000L);
        }
        if (player.variant.value == 0) {
          if (AnimClock.mapId == 63) {
            setSearchType(-1);
            chooseAttack(-1, combineModes(Player.firstOption, Player.secondOption, Player.thirdOption));
          } else {
            onCommand(63, -1, -1, -1);
          }
        } else if (player.variant.value == 1) {
          if (AnimClock.mapId == 63) {
            setSearchType(-1);
            chooseAttack(23, combineModes(Player.firstOption, Player.secondOption, Player.thirdOption));
          } else {
            onCommand(63, -1, -1, -1);
          }
        } else if (player.variant.value == 2) {
          if (AnimClock.mapId == 47) {
            setSearchType(-1);
            chooseAttack(24, combineModes(Player.firstOption, Player.secondOption, Player.thirdOption));
          } else {
            onCommand(47, -1, -1, -1);
          }
        }
    }
  }
  
  /**
   * Sums the evenStones value of category-26 items of grade 4 or lower in the player's inventory,
   * whatever the item's def kind. Stage 12 compares the result with cap*2.
   */
  private static int countSmallItems() {
    Message[] items = Player.getInstance().inventory;
    int total = 0;
    for (int index = 0; index < items.length; index++) {
      Message item;
      if ((item = items[index]) != null && item.info.category == 26 && item.info.grade <= 4) {
        total += GameState.evenStones[item.info.grade];
      }
    }
    return total;
  }
}
