/*
 * Runs an automated player for the game client, with all shared state held in static fields. The
 * unit filters (shouldAttack, isTargetable, getTargetLevels), the item collection step and the
 * friend-list sync read player and config singletons and act through MessageSender or the current
 * task. handleCommand splits a chat line into words and sends each command to the current task,
 * the item registry or the auto-combat task. Per-slot item lists and a small settings record are
 * saved to and restored from record stores through RMS. startGame must run once to start the
 * worker thread on this Runnable.
 */
package app.game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class AutoPlayer implements Runnable {
   private static WaitTask waitTask;
   private static Thread thread;
   /**
    * Set by the first startGame call, so later calls neither start a second thread nor reload
    * preferences.
    */
   private static boolean started;
   /**
    * Active task. Its runtime class picks branches in handleCommand, shouldAttack and
    * isTargetable, and when it is null sendPacket does nothing.
    */
   public static Task currentTask;
   /**
    * Item ids that shouldAttack and isTargetable accept ahead of most other checks. Entries of
    * zero or less never match.
    */
   public static short[] priorityItemIds;
   public static short[] reservedIds;
   public static SyncVector friendNames;
   /**
    * Parallel per-slot lists indexed by Location.index. Entry i of itemAmounts[slot] is the amount
    * for entry i of itemIds[slot], so handleCommand changes both lists together.
    */
   public static SyncVector[] itemIds;
   public static SyncVector[] itemAmounts;
   private static SyncVector pendingIds;
   /**
    * Units that pruneSprites refreshes or drops, using each unit's cost field as an index into the
    * player's units array.
    */
   private static SyncVector watchList;
   private static SyncVector sprites;
   private static long lastActionTime;
   private static long lastCheckTime;
   /**
    * checkIdleTimeout compares this against ten minutes (600000 ms) when idleMode is 1.
    */
   static long lastSwapTime;
   /**
    * Throttles syncFriendList to at most one pass every 5000 ms.
    */
   private static long lastFriendSync;
   public static boolean autoConnect;
   public static boolean autoCollect;
   public static boolean autoRestart;
   public static boolean autoSell;
   public static boolean autoRevive;
   public static boolean autoUpgrade;
   public static boolean autoJoin;
   public static boolean commandFlag;
   /**
    * loadSettings2 resets this to 7 when the stored value is outside 4..16.
    */
   public static int rangeLimit;
   /**
    * Only 5 or 6 after loadSettings2. getTargetLevels returns it as the single level for units
    * whose level equals config.defense.
    */
   public static int tierChoice;
   /**
    * 0 makes checkIdleTimeout track the bots' target on every call, 1 runs a swap cycle every ten
    * minutes, and any other value does nothing.
    */
   public static int idleMode;
   public static int mode;
   /**
    * Party leader name. syncFriendList compares it with the login name to decide whether this
    * player invites or joins.
    */
   public static String leaderName;
   /**
    * Chat texts and command words. handleCommand compares the first word of a command line against
    * the cmd fields and optionOnToken.
    */
   private static String startNoticePrefix;
   private static String cmdSetTarget;
   private static String slotStoreName;
   private static String msgClearSlot;
   private static String msgAddPrefix;
   private static String cmdTarget;
   private static String cmdFlag;
   private static String cmdAddItem;
   private static String cmdClearItems;
   private static String cmdOptions;
   private static String cmdMenuAlt;
   private static String errorPrefix;
   private static String optionOnToken;
   private static String msgAddMiddle;
   private static String coordsPrefix;
   private static String errorSeparator;
   private static String msgOptionsLoaded;
   private static String cmdSetWidth;
   private static String cmdSetHeight;
   private static String settingsStoreName;
   private static String modeNameDefault;
   private static String modeName1;
   private static String modeName2;
   private static String modeName3;
   private static String msgTaskCleared;
   private static String msgTaskStarted;
   public static AutoCombatTask autoCombatTask;
   public static ItemRegistry itemRegistry;
   private static BotTask botTask;
   public static Controller controller;
   private long startTime;
   private long lastTick;

   // Returns the range of levels that fit the given unit, or null if none.
   private static int[] getTargetLevels(Unit unit) {
      int level = unit.level;
      GameConfig config = GameConfig.getInstance();
      // Level 15 is handled apart: 7 when upgraded or enhanced but not maxed, 8 when maxed, and
      // null when neither holds.
      if (level == 15) {
         if ((unit.isUpgraded() || unit.isEnhanced()) && !unit.isMaxed()) {
            return new int[]{7};
         } else {
            return unit.isMaxed() ? new int[]{8} : null;
         }
      } else if (level >= 11 && level <= 14) {
         return new int[]{7};
      } else if (level == config.levelLimit - 1) {
         return new int[]{config.speed};
      } else if (level == config.maxMp + 1) {
         return new int[]{config.speed};
      } else if (level == config.defense) {
         return new int[]{tierChoice};
      } else {
         int from;
         int to;
         // Each remaining case picks an inclusive range from..to. For example, a unit at
         // config.width gets from = levelCap - 10 and to = width.
         if (level == config.maxMp) {
            if (unit.isMaxed()) {
               from = config.speed;
               to = config.defense;
            } else {
               from = config.maxHp - 10;
               to = config.speed;
            }
         } else if (level == config.speed) {
            from = config.width;
            to = config.maxHp - 10;
         } else if (level == config.width + 1) {
            from = config.width;
            to = unit.isUpgraded() ? config.maxHp - 10 : config.width;
         } else if (level == config.width) {
            from = config.levelCap - 10;
            to = config.width;
         } else if (level != config.levelCap - 10) {
            if (level == config.gridX) {
               from = unit.isUpgraded() ? 1 : config.flagA;
               to = config.width;
            } else {
               from = config.flagA;
               to = config.width;
            }
         } else {
            from = config.gridX;
            to = config.width;
         }

         // The array holds every level from from to to, both included. For example, from 3 and to
         // 6 give length 4 and {3, 4, 5, 6}.
         int[] levels = new int[to - from + 1];

         for(int i = 0; i < levels.length; ++i) {
            levels[i] = from + i;
         }

         return levels;
      }
   }

   /**
    * Works as a toggle: it clears a running BotTask, or otherwise resets and pushes the shared
    * botTask, and posts a chat message either way.
    */
   public static void toggleBotTask() {
      if (currentTask instanceof BotTask) {
         currentTask = null;
         sendChat(msgTaskCleared);
         return;
      }

      // The same botTask instance is reused on every toggle, so it is reset before it is pushed
      // again.
      botTask.reset();
      pushScreen(botTask);
      sendChat(msgTaskStarted);
   }

   public void startGame() {
      if (!started) {
         if (currentTask != null) {
            // The current task begins before the worker thread exists, so its setup has finished
            // before run starts.
            currentTask.begin();
         }

         started = true;
         PrefsForm.load();
         SystemStats.onEvent(1, new Clickable());
         thread = new Thread(this);
         thread.start();
         // startTime is recorded after the thread starts.
         this.startTime = System.currentTimeMillis();
         TopNotice.enqueue(startNoticePrefix + (String)LoadingScreen.entries.firstElement(), 80, BitmapFont.fontHeading);
      }
   }

   public static void removePendingId(int id) {
      pendingIds.removeElement(id);
   }

   // Stored as "slot,id.amount@id.amount@_slot,..."
   private static void saveSlotData() {
      String data = "";

      for(int slot = 0; slot < itemIds.length; ++slot) {
         if (itemIds[slot].size() > 0) {
            String entries = "";

            for(int i = 0; i < itemIds[slot].size(); ++i) {
               entries = entries + itemIds[slot].elementAt(i) + ".";
               entries = entries + itemAmounts[slot].elementAt(i) + "@";
            }

            data = data + slot + "," + entries + "_";
         }
      }

      // The whole store is rewritten on each call. loadSlotData parses this same layout back.
      RMS.writeString(slotStoreName, data);
   }

   /**
    * Splits the text on spaces and dispatches on the first word. Nothing happens while
    * Task.isBusy() is true, and unknown words are ignored.
    */
   public static void handleCommand(String source, String text) {
      String[] parts = split(text, " ");
      if (parts != null) {
         if (parts.length != 0) {
            if (!Task.isBusy()) {
               if (parts[0].equals(cmdOptions)) {
                  try {
                     // The options command needs at least 12 words: six integers, then five flags
                     // that are true only when the word equals optionOnToken. With fewer words
                     // nothing is loaded, and a parse failure is dropped without a reply.
                     if (parts.length >= 12) {
                        OptionsForm.loadOptions(
                           Integer.parseInt(parts[1]),
                           Integer.parseInt(parts[2]),
                           Integer.parseInt(parts[3]),
                           Integer.parseInt(parts[4]),
                           Integer.parseInt(parts[5]),
                           Integer.parseInt(parts[6]),
                           parts[7].equals(optionOnToken),
                           parts[8].equals(optionOnToken),
                           parts[9].equals(optionOnToken),
                           parts[10].equals(optionOnToken),
                           parts[11].equals(optionOnToken)
                        );
                        sendChat(msgOptionsLoaded);
                     }
                     return;
                  } catch (Exception e) {
                     return;
                  }
               }

               if (parts[0].equals(cmdTarget)) {
                  if (parts.length < 2) {
                     return;
                  }

                  // Target 95 needs rank 90 or more. It starts the auto-combat task instead of
                  // changing the current target.
                  if (parts[1].equals("95") && Player.getInstance().rank < 90) {
                     return;
                  }

                  if (parts[1].equals("95")) {
                     autoCombatTask.start();
                     pushScreen(autoCombatTask);
                     return;
                  }

                  // A TargetTask takes its size from the OptionsForm page size, falling back to 72
                  // by 22 when a value is not positive. Its code is then derived from the width.
                  if (currentTask instanceof TargetTask) {
                     currentTask.width = OptionsForm.pageWidth > 0 ? OptionsForm.pageWidth : 72;
                     currentTask.height = OptionsForm.pageHeight > 0 ? OptionsForm.pageHeight : 22;
                     currentTask.code = Location.resolveCode(currentTask.width);
                     return;
                  }
               } else if (parts[0].equals(cmdSetTarget)) {
                  // Needs code, subCode and group. Codes 157 to 159 are refused below rank 90, and
                  // in this branch they do nothing even at higher rank.
                  if (parts.length < 4) {
                     return;
                  }

                  int code = GameManager.parseIntOrDefault(parts[1]);
                  int subCode = GameManager.parseIntOrDefault(parts[2]);
                  int group = GameManager.parseIntOrDefault(parts[3]);
                  if ((code == 157 || code == 158 || code == 159) && Player.getInstance().rank < 90) {
                     return;
                  }

                  if (code != 157 && code != 158 && code != 159) {
                     if (currentTask instanceof TargetTask) {
                        currentTask.width = code;
                        currentTask.height = subCode;
                        currentTask.code = Location.resolveCode(code);
                        return;
                     }

                     // With no TargetTask active, the values go to the item registry, which is
                     // marked active and shown.
                     itemRegistry.setTarget(group, code, subCode);
                     itemRegistry.active = true;
                     pushScreen(itemRegistry);
                     return;
                  }

                  return;
               } else if (parts[0].equals("f")) {
                  // Both menu commands act only at battle stage 6 and differ only in the second
                  // argument to showMenu.
                  if (Player.getInstance().battleInfo.stage == 6) {
                     showMenu(true, true);
                  }

                  return;
               } else if (parts[0].equals(cmdMenuAlt)) {
                  if (Player.getInstance().battleInfo.stage == 6) {
                     showMenu(true, false);
                  }

                  return;
               } else if (parts[0].equals("ts")) {
                  if (parts.length < 4) {
                     return;
                  }

                  int code = GameManager.parseIntOrDefault(parts[1]);
                  int subCode = GameManager.parseIntOrDefault(parts[2]);
                  int group = GameManager.parseIntOrDefault(parts[3]);
                  if ((code == 157 || code == 158 || code == 159) && Player.getInstance().rank < 90) {
                     return;
                  }

                  if (currentTask instanceof TargetTask) {
                     currentTask.width = code;
                     currentTask.height = subCode;
                     currentTask.code = Location.resolveCode(code);
                     return;
                  }

                  itemRegistry.setTarget(group, code, subCode);
                  itemRegistry.active = true;
                  pushScreen(itemRegistry);
                  return;
               } else {
                  if (parts[0].equals(cmdFlag)) {
                     // commandFlag becomes true only when the value parses to exactly 1.
                     commandFlag = Integer.parseInt(parts[1]) == 1;
                     return;
                  }

                  if (parts[0].equals(cmdAddItem)) {
                     Integer id;
                     Integer amount;
                     try {
                        id = Integer.valueOf(parts[1]);
                        amount = Integer.valueOf(parts[2]);
                     } catch (Exception e) {
                        return;
                     }

                     // The reply gives the index the new entry will take, read before the add. For
                     // example, a slot with 3 entries reports 3. The id and the amount are then
                     // added as a pair and saved.
                     sendChat(msgAddPrefix + itemIds[Location.index].size() + msgAddMiddle + Location.index);
                     itemIds[Location.index].addElement(id);
                     itemAmounts[Location.index].addElement(amount);
                     saveSlotData();
                     return;
                  }

                  if (parts[0].equals(cmdClearItems)) {
                     // Clears both parallel lists of the current slot and saves, which removes the
                     // slot from the stored string.
                     sendChat(msgClearSlot + String.valueOf(Location.index));
                     itemIds[Location.index].removeAllElements();
                     itemAmounts[Location.index].removeAllElements();
                     saveSlotData();
                     return;
                  }

                  // The height and width commands apply only while a task exists. Both values go
                  // through GameManager.parseIntOrDefault.
                  if (currentTask != null) {
                     if (parts[0].equals(cmdSetHeight)) {
                        currentTask.height = GameManager.parseIntOrDefault(parts[1]);
                        return;
                     }

                     if (parts[0].equals(cmdSetWidth)) {
                        currentTask.width = GameManager.parseIntOrDefault(parts[1]);
                        return;
                     }
                  }
               }
            }
         }
      }
   }

   public static void removeSprite(Unit unit) {
      if (unit != null) {
         sprites.removeElement(unit);
      }
   }

   public static boolean hasSpriteWithId(int id) {
      // Checks the player's units, skipping empty slots, for one whose category item id equals id.
      Unit[] units = Player.getInstance().units;

      for(int i = 0; i < units.length; ++i) {
         if (units[i] != null && units[i].category.itemId == id) {
            return true;
         }
      }

      return false;
   }

   public static String getModeName() {
      // Modes other than 1, 2 and 3, including 0, get the default name.
      switch(mode) {
         case 1:
            return modeName1;
         case 2:
            return modeName2;
         case 3:
            return modeName3;
         default:
            return modeNameDefault;
      }
   }

   /**
    * True only for a valid unit at level 0 or below that loads and whose cap is not 5. The cheap
    * field checks run before ensureUnitLoaded.
    */
   private static boolean isReadyForUse(Unit unit) {
      if (!isValidUnit(unit)) {
         return false;
      } else if (unit.level > 0) {
         return false;
      } else if (!ensureUnitLoaded(unit)) {
         return false;
      } else {
         return unit.cap != 5;
      }
   }

   public static boolean isFriend(String name) {
      // An exact, case-sensitive match against the labels of the party members in
      // GameState.members.
      for(int i = 0; i < GameState.members.size(); ++i) {
         if (((PartyMember)GameState.members.elementAt(i)).label.equals(name)) {
            return true;
         }
      }

      return false;
   }

   // Groups digits in threes with '.' as separator.
   private static String formatNumber(long value) {
      boolean negative = false;
      if (value < 0L) {
         negative = true;
         value = -value;
      }

      String digits = String.valueOf(value);
      StringBuffer buffer = new StringBuffer();
      int count = 0;

      // Walks the digits from the right and inserts a '.' before each fourth digit. For example,
      // 1234567 gives "1.234.567" and -1000 gives "-1.000".
      for(int i = digits.length() - 1; i >= 0; --i) {
         if (count == 3) {
            buffer.insert(0, '.');
            count = 0;
         }

         buffer.insert(0, digits.charAt(i));
         ++count;
      }

      if (negative) {
         buffer.insert(0, '-');
      }

      return buffer.toString();
   }

   public static boolean hasFullLine() {
      // True when countItemsOfType reports 4 or more for any type index below Player.levelCount -
      // 1.
      for(int i = 0; i < Player.levelCount - 1; ++i) {
         if (countItemsOfType(i) >= 4) {
            return true;
         }
      }

      return false;
   }

   public static void sendCoords(int x, int y, int z) {
      // Sends the prefix followed by x, y and z separated by spaces.
      MessageSender.getInstance().sendStringQ(coordsPrefix + x + " " + y + " " + z);
   }

   /**
    * Any Throwable from validateNameInner is reported in chat as the class name and message, and
    * false is returned. If that chat send fails too, the error is ignored and false is still
    * returned.
    */
   public static boolean validateName(String name) {
      try {
         return validateNameInner(name);
      } catch (Throwable t) {
         try {
            sendChat(errorPrefix + t.getClass().getSimpleName() + errorSeparator + t.getMessage());
         } catch (Exception e) {
         }

         return false;
      }
   }

   static void collectIfNeeded() {
      Player player = Player.getInstance();
      int emptySlots = countEmptySlots();
      // Normally one empty slot must be left after collecting. Two must be left when autoCollect
      // is on and a unit is ready.
      int required = autoCollect && hasReadyUnit() ? 2 : 1;
      // Collects only in area A or B, when actions are allowed, when there are more empty slots
      // than required, when reserve is above 3, and when the slot level is at most 50 with no
      // pieces of that kind held.
      if ((Location.isAreaA(Location.index) || Location.isAreaB(Location.index)) && Player.allowActions && emptySlots > required && player.reserve > 3 && Player.slotLevel <= 50 && countPiecesOfKind(Player.slotLevel) == 0) {
         int amount = 2;

         // The amount starts at 2 and drops to 1 if any scheduled effect has zero remaining. The
         // loop stops at the first such effect.
         for(int i = 0; i < player.effects.size(); ++i) {
            if (((ScheduledEffect)player.effects.elementAt(i)).template.remaining == 0) {
               --amount;
               break;
            }
         }

         if (autoCollect && hasReadyUnit()) {
            // The amount is capped by the slots beyond those that must stay empty. For example, 4
            // empty slots with 2 required allow 2.
            int free = emptySlots - required;
            if (free <= 0) {
               return;
            }

            if (amount > free) {
               amount = free;
            }

            if (amount <= 0) {
               return;
            }
         }

         // Pauses of 200 ms separate the action notification from the collect message.
         GameManager.sleepQuietly(200L);
         GameState.notifyAction(4, 0, 0);
         GameManager.sleepQuietly(200L);
         // Slot level 50 sends kind 7. Lower levels send level / 10, so level 30 sends 3.
         if (Player.slotLevel == 50) {
            MessageSender.getInstance().sendByteAndShort(9, 7, amount);
         } else {
            MessageSender.getInstance().sendByteAndShort(9, Player.slotLevel / 10, amount);
         }

         GameManager.sleepQuietly(200L);
      }
   }

   public static void sendPacket(byte mode, byte[] payload) {
      // Sets the mode, sets the payload, then flushes on the current task. Failures are ignored,
      // and the packet is dropped when there is no task.
      if (currentTask != null) {
         try {
            currentTask.setMode(mode);
            currentTask.setPayload(payload);
            currentTask.flush();
         } catch (Exception e) {
         }
      }

   }

   // Formats a value in hundredths as "units.cents".
   private static String formatCurrency(long value) {
      boolean negative = false;
      if (value < 0L) {
         negative = true;
         value = -value;
      }

      // For example, -1205 gives "-12.05" and 7 gives "0.07". Cents under 10 get a leading zero.
      long whole = value / 100L;
      long cents = value % 100L;
      return (negative ? "-" : "") + whole + "." + (cents < 10L ? "0" : "") + cents;
   }

   private static int getModeIndex() {
      // The index does not follow mode order: 1 gives 0, 2 gives 1, 3 gives 3, and any other mode
      // gives 2.
      switch(mode) {
         case 1:
            return 0;
         case 2:
            return 1;
         case 3:
            return 3;
         default:
            return 2;
      }
   }

   /**
    * Most rejections also set unit.paused, so later calls end early at the paused check. Priority
    * ids are checked before that check, so a paused priority unit is still attacked.
    */
   private static boolean shouldAttack(Unit unit) {
      if (currentTask instanceof Step) {
         return false;
      } else if (unit == null) {
         return false;
      } else if (unit.level > 0 && unit.category.minLevel < 100) {
         unit.paused = true;
         return false;
      } else {
         for(int i = 0; i < priorityItemIds.length; ++i) {
            if (priorityItemIds[i] > 0 && unit.category.itemId == priorityItemIds[i]) {
               return true;
            }
         }

         // Units created less than 5000 ms ago are not attacked yet.
         if (unit.paused || System.currentTimeMillis() - unit.createdAt < 5000L) {
            return false;
         }

         int categoryId = unit.category.categoryId;
         // Category 26 is attacked when its item id is below the level limit minus one. The limit
         // depends on Player.hardMode.
         if (categoryId == 26 && unit.category.itemId < (Player.hardMode ? Player.levelLimitA : Player.levelLimitB) - 1) {
            return true;
         }

         // Only categories under 10 or from 29 to 32 can pass the checks below. Every other
         // category falls through to the end and is paused.
         if (categoryId < 10 || categoryId >= 29 && categoryId <= 32) {
            // Without low-tier permission, minLevel and item id alone decide, and the unit is not
            // paused.
            if (categoryId < 10 && !Player.lowTierAllowed) {
               return unit.category.minLevel < 50 && unit.category.itemId <= 780;
            } else if (!ensureUnitLoaded(unit)) {
               return false;
            } else if (unit.hasModifier(85)) {
               unit.paused = true;
               return false;
            } else if (categoryId >= 29 && categoryId <= 32) {
               if (unit.cap != 0) {
                  unit.paused = true;
                  return false;
               } else {
                  return true;
               }
            } else if (unit.cap == 5 && unit.category.itemId <= 780) {
               return true;
            } else if (unit.countModifiers(2) == 0) {
               return true;
            } else if (categoryId == 1) {
               if (unit.hasModifier(0) && unit.hasModifier(1)) {
                  if (!unit.hasModifier(8) && !unit.hasModifier(9)) {
                     return true;
                  } else if (!unit.hasModifier(10)) {
                     return true;
                  }

                  unit.paused = true;
                  return false;
               } else {
                  return true;
               }
            } else if (!unit.hasModifier(6) || !unit.hasModifier(7)) {
               return true;
            } else if (unit.countModifiers(0) < 2) {
               return true;
            } else if (categoryId == 8 && !unit.hasModifier(16)) {
               return true;
            }
         }

         unit.paused = true;
         return false;
      }
   }

   public static void loadSettings2() {
      try {
         // The read order (boolean, int, int) must match saveSettings2. A missing store leaves the
         // fields as they are.
         byte[] data = RMS.loadRMS(settingsStoreName);
         if (data == null) {
            return;
         }

         DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
         autoCollect = input.readBoolean();
         rangeLimit = input.readInt();
         tierChoice = input.readInt();
         if (rangeLimit < 4 || rangeLimit > 16) {
            rangeLimit = 7;
         }

         if (tierChoice != 5 && tierChoice != 6) {
            tierChoice = 5;
         }
      } catch (Exception e) {
         // A corrupt record is deleted, so the next load finds no store. Fields already read keep
         // their values.
         RMS.deleteRMS(settingsStoreName);
      }
   }

   public static void saveSettings2() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(bytes);
         // Write order must match loadSettings2: autoCollect, rangeLimit, then tierChoice.
         output.writeBoolean(autoCollect);
         output.writeInt(rangeLimit);
         output.writeInt(tierChoice);
         RMS.saveRMS(settingsStoreName, bytes.toByteArray());
      } catch (Exception e) {
      }
   }

   private static void loadSlotData() {
      String data = RMS.readString(slotStoreName);
      if (data != null) {
         try {
            // The try blocks are nested so that a bad slot or entry is skipped without losing the
            // others. Slots absent from the string keep their current lists.
            String[] slots = split(data, "_");

            for(int i = 0; i < slots.length; ++i) {
               try {
                  if (slots[i].length() > 0) {
                     String[] slotParts = split(slots[i], ",");
                     int slot = Integer.parseInt(slotParts[0]);
                     String[] entries = split(slotParts[1], "@");
                     // A slot's lists are cleared only after its header and entry list have been
                     // split.
                     itemIds[slot].removeAllElements();
                     itemAmounts[slot].removeAllElements();

                     for(int j = 0; j < entries.length; ++j) {
                        try {
                           if (entries[j].length() > 0) {
                              String[] pair = split(entries[j], ".");
                              itemIds[slot].addElement(new Integer(Integer.parseInt(pair[0])));
                              itemAmounts[slot].addElement(new Integer(Integer.parseInt(pair[1])));
                           }
                        } catch (Exception e) {
                        }
                     }
                  }
               } catch (Exception e) {
               }
            }
         } catch (Exception e) {
         }
      }
   }

   public static void pruneSprites() {
      Player player = Player.getInstance();

      // Each watched unit is replaced by the current unit at index cost when that unit has a bonus
      // value of 0..8 or -1, and removed otherwise. Units whose cost is outside the array are left
      // as they are.
      for(int i = 0; i < watchList.size(); ++i) {
         Unit unit = (Unit)watchList.elementAt(i);
         if (unit.cost >= 0 && unit.cost < player.units.length) {
            if (player.units[unit.cost] != null && (player.units[unit.cost].getBonusValue() >= 0 && player.units[unit.cost].getBonusValue() < 9 || player.units[unit.cost].getBonusValue() == -1)) {
               watchList.setElementAt(player.units[unit.cost], i);
            } else {
               // The index is stepped back after a removal so that the element shifted into this
               // position is not skipped.
               watchList.removeElementAt(i--);
            }
         }
      }

   }

   static void syncFriendList() {
      if (!autoConnect) {
         return;
      } else if (currentTask instanceof ScoreWatchTask && ScoreWatchTask.state == 5) {
         return;
      } else if (Player.getInstance() == null || Player.getInstance().loginName == null) {
         return;
      } else {
         // The 5000 ms throttle applies only while leaderName is set. lastFriendSync is updated
         // even when the name is empty.
         if (leaderName != null && System.currentTimeMillis() - lastFriendSync > 5000L) {
            if (leaderName != null && leaderName.length() > 0) {
               // As leader: send signal 02 when there is no party, then invite each friend name
               // not already a member, with 50 ms between sends.
               if (leaderName.equals(Player.getInstance().loginName)) {
                  if (GameState.members.size() == 0) {
                     MessageSender.getInstance().sendSignal02();
                     GameManager.sleepQuietly(50L);
                  }

                  if (friendNames.size() > 0) {
                     for(int i = 0; i < friendNames.size(); ++i) {
                        String name = (String)friendNames.elementAt(i);
                        if (!isFriend(name)) {
                           MessageSender.getInstance().sendStringG(name);
                           GameManager.sleepQuietly(50L);
                        }
                     }
                  }
               } else if (GameState.members.size() <= 0) {
                  MessageSender.getInstance().sendStringJ(leaderName);
               } else if (leaderName != null && !leaderName.equals(((PartyMember)GameState.members.firstElement()).label)) {
                  MessageSender.getInstance().sendSignal10();
               }
            }

            lastFriendSync = System.currentTimeMillis();
         }

      }
   }

   private static void checkIdleTimeout() {
      if (idleMode == 0) {
         // Mode 0 tracks the target on every call, while mode 1 swaps only once 600000 ms have
         // passed since lastSwapTime.
         trackBotsTarget();
      } else {
         if (idleMode == 1 && System.currentTimeMillis() - lastSwapTime >= 600000L) {
            performSwapCycle();
         }

      }
   }

   /**
    * Uses the same rules as shouldAttack but never sets paused. It also rejects units while a
    * ScoreWatchTask runs, and uses unit.dirty in place of ensureUnitLoaded.
    */
   private static boolean isTargetable(Unit unit) {
      if (unit == null) {
         return false;
      } else if (currentTask instanceof Step) {
         return false;
      } else if (currentTask instanceof ScoreWatchTask) {
         return false;
      } else if (unit.level > 0 && unit.category.minLevel < 100) {
         return false;
      } else {
         for(int i = 0; i < priorityItemIds.length; ++i) {
            if (priorityItemIds[i] > 0 && unit.category.itemId == priorityItemIds[i]) {
               return true;
            }
         }

         if (unit.category.categoryId == 26) {
            return unit.category.itemId < (Player.hardMode ? Player.levelLimitA : Player.levelLimitB) - 1;
         } else if (unit.category.categoryId < 10) {
            if (!Player.lowTierAllowed) {
               return unit.category.minLevel < 50 && unit.category.itemId <= 780;
            } else if (!unit.dirty) {
               return unit.category.minLevel < 50 && unit.category.itemId <= 780;
            } else if (unit.hasModifier(85)) {
               return false;
            } else if (unit.cap == 5 && unit.category.itemId <= 780) {
               return true;
            } else if (unit.countModifiers(2) == 0) {
               return true;
            } else if (unit.category.categoryId == 1) {
               if (unit.hasModifier(0) && unit.hasModifier(1)) {
                  if (!unit.hasModifier(8) && !unit.hasModifier(9)) {
                     return true;
                  }

                  return !unit.hasModifier(10);
               } else {
                  return true;
               }
            } else if (unit.hasModifier(6) && unit.hasModifier(7)) {
               if (unit.countModifiers(0) < 2) {
                  return true;
               }

               return unit.category.categoryId == 8 && !unit.hasModifier(16);
            } else {
               return true;
            }
         } else {
            // Categories 29 to 32 qualify when not dirty. Otherwise they need no modifier 85 and a
            // cap of 0. Any other category of 10 or more never qualifies.
            if (unit.category.categoryId >= 29 && unit.category.categoryId <= 32) {
               if (!unit.dirty) {
                  return true;
               }

               if (unit.hasModifier(85)) {
                  return false;
               }

               return unit.cap == 0;
            }

            return false;
         }
      }
   }
}
