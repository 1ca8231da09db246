package app.game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

public class AutoPlayer implements Runnable {
   private static RoutineTask settings;
   private static String encodedString010;
   public static int settingsT;
   public static int actionHour;
   public static int endMinute;
   public static boolean actionEnabled;
   private static long lastRoomCheck;
   private static String statJoinText;
   public static int autoMode;
   public static int botState;
   public static long lastTickTime;
   private static long lastCheckTime;
   public static GuardTask guardTask;
   private static boolean finishStarted;
   static long lastSyncTime;
   private static String encodedString045;
   private static int autoHealLevel;
   public static int endHour;
   private static String statMessageSuffix;
   public static int actionDay;
   public static short[] blockedIds2;
   private static boolean busy2;
   private static ActionInfoForm actionWindow;
   private static String dayStartMessage;
   private static String statMessagePrefix;
   private static Thread loopThread;
   public static long gameTime;
   public static SyncVector[] commandTables;
   public static volatile boolean active;
   private static String encodedString060;
   public static short[] blockedIds;
   public static ScriptConfig scriptConfig;
   private static long dayStartTime;
   public static int settingsS;
   public static boolean active2;
   public static String playerName2;
   private long lastNotifyTime;
   private static StatusForm statusForm;
   public static boolean autoBattle;
   private static boolean running;
   private static String timeZoneId;
   private static AttackTask captureScreen;
   public static boolean autoFight;
   public static int[] dropSlots;
   public static AutoPlayer2 currentScreen;
   public static int actionDayA;
   private static long lastAutoTime;
   public static SyncVector[] itemLists;
   private static boolean autoRepair;
   private static SyncVector blockedItems;
   public static boolean autoRefill;
   private static volatile long lastExternalAction;
   private static String optionsStoreKey;
   private static String countSuffix;
   private static boolean syncEnabled;
   public static int[] intScratch;
   public static boolean autoJoin;
   public static boolean scheduleEnabled;
   public static volatile boolean timerEnabled;
   private static long lastPauseTime;
   private static SyncVector deadUnits;
   public static boolean autoCycle;
   public static boolean expLimitEnabled;
   public static volatile boolean lowHp;
   private static int lastX;
   private static long lastPollTime;
   public static volatile int authLevel;
   public static boolean autoRestart;
   private static long firstTriggerTime;
   public static long elapsedTime;
   private static int lastY;
   private long lastActionTime;
   private static boolean busy;
   private static boolean suspended;
   public static long startTime;
   public static String playerName;
   private static String skillMessagePrefix;
   private static long lastMoveTime;
   public static boolean leaveRequested;
   public static int actionMinute;
   private static long idleSince;
   private static String tickerPrefix;
   private static long lastWaitTime;
   private static AutoPlayer3 ongoingScreen;

   private static boolean hasMatchingUnit() {
      Player player;
      // Returns false when there is no player or no equipment array.
      if ((player = Player.getInstance()) != null && player.equipSlots != null) {
         for (int i = 0; i < player.equipSlots.length; i++) {
            if (player.equipSlots[i] != null && isTargetItem(player.equipSlots[i])) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   public static boolean isPermitted(ItemType type) {
      for (int i = 0; i < blockedIds.length; i++) {
         // Negative entries in blockedIds are ignored. A listed id returns true before any
         // category rule is checked.
         if (blockedIds[i] >= 0 && type.id == blockedIds[i]) {
            return true;
         }
      }

      // Category 26 needs the special flag and an id of at least specialIdLimit - 1. Categories 16
      // and 17 use the low tier limit.
      if (type.category == 26) {
         return Player.allowSpecialIds && type.id >= Player.specialIdLimit - 1;
      } else if (type.category != 16 && type.category != 17) {
         if (type.category == 19) {
            return Player.allowType19;
         } else if (!type.isBasicCategory()) {
            if (type.isAdvancedCategory()) {
               return Player.allowGroupB;
            } else {
               // Category 27 uses allowGroupC only when its label starts with encodedString045.
               // Otherwise the default applies.
               return type.category == 27 && type.label.startsWith(encodedString045) ? Player.allowGroupC : Player.allowDefault;
            }
         } else {
            return Player.allowTier ? type.tier >= Player.tierLimit : false;
         }
      } else {
         return Player.allowLowTiers ? type.tier >= Player.lowTierLimit : false;
      }
   }

   @Override
   public void run() {
      while (running) {
         try {
            long loopStart = System.currentTimeMillis();
            if (active) {
               active = false;
               // A set active flag acts as a one-shot pause. It is cleared, the loop sleeps 3 to 5
               // seconds at random, and the pass restarts.
               StateManager.sleepMillis(3000L + (long) (Math.random() * 2000.0));
               continue;
            }

            if (SettingsForm2.scheduleEnabled
               && SettingsForm2.startHour >= 0
               && SettingsForm2.startMinute >= 0
               && !(currentScreen instanceof AutoPlayer3)
               && !(currentScreen instanceof GuardTask)
               && !(currentScreen instanceof CombatTask)
               && !(currentScreen instanceof AttackTask)) {
               if (actionDayA == -1) {
                  // The value -1 means no day has been recorded yet, so the first value comes from
                  // computeScheduleDay.
                  actionDayA = computeScheduleDay(SettingsForm2.startHour, SettingsForm2.startMinute);
               }

               Calendar calendar;
               (calendar = Calendar.getInstance()).setTimeZone(TimeZone.getTimeZone(timeZoneId));
               int day = calendar.get(5);
               int hour = calendar.get(11);
               int minute = calendar.get(12);
               // Calendar fields 5, 11 and 12 are DAY_OF_MONTH, HOUR_OF_DAY and MINUTE. The task
               // fires at most once per calendar day, on the first pass at or after the start
               // time. Storing the day before starting stops it from refiring for the rest of that
               // day.
               if (day != actionDayA && (hour > SettingsForm2.startHour || hour == SettingsForm2.startHour && minute >= SettingsForm2.startMinute)) {
                  actionDayA = day;
                  ongoingScreen.reset();
                  ongoingScreen.start();
                  pushScreen(ongoingScreen);
                  continue;
               }
            }

            Player player;
            // Finishing starts only once, when the session is in state 6. Auto mode 1 also
            // requires a non-empty playerName2. finishStarted is cleared again only by stop().
            if (leaveRequested
               && !finishStarted
               && !(currentScreen instanceof TargetTask)
               && (player = Player.getInstance()) != null
               && player.session != null
               && player.session.state == 6
               && (autoMode != 1 || playerName2 != null && playerName2.length() != 0)) {
               finishStarted = true;
               finishBattle();
               continue;
            }

            // A queued state of 4, or any negative value, never starts travel. Travel also starts
            // only when no screen is active.
            if (GameSettings.queuedState >= 0 && GameSettings.queuedState != 4 && currentScreen == null) {
               pushScreen(
                  new TravelTask(
                     GameSettings.difficulty,
                     GameSettings.saveVersion,
                     GameSettings.playerName,
                     GameSettings.getSelectedIds()
                  )
               );
               continue;
            }

            if (GameSettings.tutorialDone
               && GameSettings.bestScore >= 0
               && GameSettings.lastLevel >= 0
               && !(currentScreen instanceof TravelTask)
               && !(currentScreen instanceof CycleTask)) {
               if (GameSettings.saveSlot == -1) {
                  GameSettings.saveSlot = computeScheduleDay(GameSettings.bestScore, GameSettings.lastLevel);
               }

               Calendar calendar;
               (calendar = Calendar.getInstance()).setTimeZone(TimeZone.getTimeZone(timeZoneId));
               int day = calendar.get(5);
               int hour = calendar.get(11);
               int minute = calendar.get(12);
               // In this check GameSettings.bestScore serves as the hour and lastLevel as the
               // minute, and saveSlot holds the day it last fired.
               if (day != GameSettings.saveSlot && (hour > GameSettings.bestScore || hour == GameSettings.bestScore && minute >= GameSettings.lastLevel)) {
                  GameSettings.saveSlot = day;
                  // The current screen is saved to GameSettings.currentScene before it is cleared.
                  // The new task is then pushed onto an empty stack.
                  GameSettings.currentScene = currentScreen;
                  // If the logged-in player's name matches the configured name, a CycleTask runs.
                  // Any other player gets a TravelTask.
                  if (GameSettings.playerName != null && Player.getInstance().name.equals(GameSettings.playerName)) {
                     sendMessage(encodedString060);
                     currentScreen = null;
                     GameSettings.queuedState = -1;
                     pushScreen(new CycleTask(GameSettings.difficulty, GameSettings.saveVersion));
                     continue;
                  }

                  sendMessage(encodedString010);
                  currentScreen = null;
                  GameSettings.queuedState = -1;
                  pushScreen(
                     new TravelTask(
                        GameSettings.difficulty,
                        GameSettings.saveVersion,
                        GameSettings.playerName,
                        GameSettings.getSelectedIds()
                     )
                  );
                  continue;
               }
            }

            if (actionEnabled && actionHour >= 0 && actionMinute >= 0 && !(currentScreen instanceof LevelTask2)) {
               if (actionDay == -1) {
                  actionDay = computeScheduleDay(actionHour, actionMinute);
               }

               Calendar calendar;
               (calendar = Calendar.getInstance()).setTimeZone(TimeZone.getTimeZone(timeZoneId));
               int day = calendar.get(5);
               int hour = calendar.get(11);
               int minute = calendar.get(12);
               if (day != actionDay && (hour > actionHour || hour == actionHour && minute >= actionMinute)) {
                  actionDay = day;
                  runDailyAction();
                  sendMessage(dayStartMessage);
                  continue;
               }
            }

            if (currentScreen != null) {
               if (expLimitEnabled
                  && !(currentScreen instanceof AttackTask)
                  && Player.getInstance().experience * 100L / World.levelTable[Player.getInstance().levelIndex] >= SettingsForm7.timeLimit) {
                  busy = false;
                  lastRoomCheck = 0L;
                  lastMoveTime = 0L;
                  AttackTask.fallbackTask = currentScreen;
                  captureScreen.rememberSpot();
                  pushScreen(captureScreen);
                  continue;
               }

               if (autoHealLevel > 0
                  && Player.getInstance().level >= autoHealLevel
                  && System.currentTimeMillis() - lastActionTime >= 1200L
                  && findBlock(257) != null) {
                  lastActionTime = System.currentTimeMillis();
                  ServerRequests.getInstance().sendByteL(findBlock(257).slotIndex);
               }

               SettingsForm6.applySelection();
               // Inside a RoutineTask whose settings mode is 1, the active skill is left as it is.
               // Everywhere else it is re-applied whenever the category differs.
               if (currentScreen instanceof RoutineTask) {
                  if (settings.mode != 1
                     && (
                        Player.getInstance().currentSkill == null
                           || Player.getInstance().currentSkill.entity.category != AutoPlayer2.activeSkill.entity.category
                     )) {
                     Player.getInstance().currentSkill = AutoPlayer2.activeSkill;
                  }
               } else if (Player.getInstance().currentSkill == null
                  || Player.getInstance().currentSkill.entity.category != AutoPlayer2.activeSkill.entity.category) {
                  Player.getInstance().currentSkill = AutoPlayer2.activeSkill;
               }

               boolean walkedHome = false;
               if (currentScreen instanceof StageState
                  && HealConfig.hpThreshold > 0
                  && Player.getInstance().maxHp > 0
                  && Player.getInstance().hp * 100 / Player.getInstance().maxHp <= HealConfig.hpThreshold) {
                  currentScreen.walkToSpot(GameState.homeSpot);
                  walkedHome = true;
               }

               boolean inMenu = isInMenu();
               boolean waiting = !inMenu && !(currentScreen instanceof LevelTask2) && shouldKeepWaiting();
               boolean timerBusy = !inMenu && !(currentScreen instanceof LevelTask2) && updateTimerState();
               // The strategy runs only if at least 600 ms have passed since lastExternalAction.
               // Each step below swallows its own exceptions, so one failing step does not stop
               // the rest.
               if (!walkedHome && !waiting && !timerBusy && System.currentTimeMillis() - lastExternalAction > 600L) {
                  try {
                     currentScreen.runStrategy();
                  } catch (Throwable e) {
                  }
               }

               try {
                  resetIfFlagged();
               } catch (Throwable e) {
               }

               try {
                  checkAutoActions();
               } catch (Throwable e) {
               }

               try {
                  autoUpgradeUnits();
               } catch (Throwable e) {
               }

               if (autoRepair && currentScreen != null && !waiting && !inMenu && !AutoPlayer3.isFinished()) {
                  int emptySlots = countEmptySlots();
                  boolean inOngoing;
                  // Inside AutoPlayer3 this runs only when no slot is empty. Elsewhere it runs
                  // once two or fewer slots are free.
                  if ((inOngoing = currentScreen instanceof AutoPlayer3) && emptySlots <= 0 || !inOngoing && emptySlots <= 2) {
                     int basicCount = 0;
                     Task[] inventory = Player.getInstance().inventory;

                     for (int i = 0; i < inventory.length; i++) {
                        if (inventory[i] != null && inventory[i].isBasic()) {
                           basicCount++;
                        }
                     }

                     if (basicCount > 0) {
                        if (Player.getInstance().activeRecipe == null) {
                           ServerRequests.getInstance().sendByteO(4);
                           ThreadGate.waitEn();
                        }

                        if (countEmptySlots2() > 0) {
                           World.trigger(5, 0, 0);
                           if (AutoPlayer3.awaitTimeoutA()) {
                              World.trigger(5, 0, 0);
                           }

                           if (AutoPlayer3.awaitTimeoutB()) {
                              // Inside AutoPlayer3, units whose type matches delayForLevel are
                              // kept. The send waits for the flag after each unit.
                              for (int i = inventory.length - 1; i >= 0; i--) {
                                 if (inventory[i] != null
                                    && inventory[i].isBasic()
                                    && (
                                       !inOngoing
                                          || AutoPlayer3.delayForLevel == null
                                          || AutoPlayer3.delayForLevel.id != inventory[i].type.id
                                    )) {
                                    ServerRequests.getInstance().sendByteK(inventory[i].slotIndex);
                                    AutoPlayer3.waitForFlag();
                                 }
                              }
                           }
                        }
                     }
                  }
               }

               int[] savedIds;
               if (!waiting
                  && !inMenu
                  && !AutoPlayer3.isFinished()
                  && GameSettings.savedItemsEnabled
                  && Player.getInstance().activeRecipe != null
                  && !(currentScreen instanceof TravelTask)
                  && !(currentScreen instanceof CycleTask)
                  && !(currentScreen instanceof LootTask)
                  && (
                     GameState.isMode(GameState.currentMode)
                        || GameState.isOtherMode(GameState.currentMode)
                  )
                  && countEmptySlots2() > 0
                  && (savedIds = GameSettings.getSavedIds()).length > 0) {
                  Task[] inventory = Player.getInstance().inventory;

                  for (int i = 0; i < inventory.length; i++) {
                     Task task;
                     if ((task = inventory[i]) != null) {
                        for (int j = 0; j < savedIds.length; j++) {
                           if (task.type.id == savedIds[j]) {
                              World.trigger(5, 0, 0);
                              ServerRequests.getInstance().sendByteK(task.slotIndex);
                              // Each inventory unit is sent at most once, even if its id appears
                              // several times in savedIds.
                              break;
                           }
                        }
                     }
                  }
               }

               if (botState > 0 && !inMenu && !AutoPlayer3.isFinished()) {
                  processInventory(
                     GameState.isMode(GameState.currentMode) || GameState.isOtherMode(GameState.currentMode)
                  );
               }

               if (!inMenu && !AutoPlayer3.isFinished()) {
                  autoJoinEvent();
                  idleCheck();
               }

               autoRefill();
               moveItemsToStorage();
               if (Player.autoSkillUp
                  && Player.getInstance().skillPoints > 0
                  && currentScreen instanceof StepHandler
                  && AutoPlayer2.activeSkill != null
                  && AutoPlayer2.activeSkill.currentLevel < AutoPlayer2.activeSkill.entity.speed) {
                  EntityType entity = AutoPlayer2.activeSkill.entity;
                  int levels = 0;
                  int level = AutoPlayer2.activeSkill.currentLevel + 1;

                  // Count the levels that can be learned now with the available points
                  for (; level <= entity.speed
                     && entity.entities[level].requiredLevel <= Player.getInstance().levelIndex
                     && levels < Player.getInstance().skillPoints;
                     levels++, level++
                  ) {
                  }

                  if (levels > 0) {
                     sendMessage(
                        new StringBuilder(skillMessagePrefix)
                           .append(entity.displayName)
                           .append(" ")
                           .append(levels)
                           .append(countSuffix)
                           .toString()
                     );
                     ServerRequests.getInstance().sendShortByte(entity.category, levels);
                  }
               }

               if (Player.autoStatUp && Player.getInstance().statPoints > 0 && currentScreen instanceof StepHandler) {
                  // Stat index 3 is used for female characters and 0 otherwise.
                  int statIndex = Player.getInstance().isFemale() ? 3 : 0;
                  // At 100 or more points, exactly 100 are spent: 40 on stat 2 and 60 on the main
                  // stat. Any remainder is left for a later pass.
                  if (Player.getInstance().statPoints >= 100) {
                     sendMessage(
                        new StringBuilder(statMessagePrefix)
                           .append(StringConstants.statLabels[statIndex])
                           .append(statJoinText)
                           .append(StringConstants.statLabels[2])
                           .append(statMessageSuffix)
                           .toString()
                     );
                     ServerRequests.getInstance().sendByteShortO(2, 40);
                     ServerRequests.getInstance().sendByteShortO(statIndex, 60);
                  } else {
                     sendMessage(
                        new StringBuilder(statMessagePrefix)
                           .append(StringConstants.statLabels[statIndex])
                           .append(" ")
                           .append(Player.getInstance().statPoints)
                           .append(countSuffix)
                           .toString()
                     );
                     ServerRequests.getInstance().sendByteShortO(statIndex, Player.getInstance().statPoints);
                  }

                  Display2.awaitLongSignal();
               }

               if (active2 && !(currentScreen instanceof AutoPlayer3) && botState != 3 && Player.getInstance().itemCount > 9) {
                  boolean inMode = GameState.isMode(GameState.currentMode);
                  boolean inOtherMode = GameState.isOtherMode(GameState.currentMode);
                  boolean hasBlock = findBlock(37) != null || findBlock(35) != null;
                  // In the first mode, one empty slot is enough. In the other mode, more than one
                  // is needed unless a block of type 37 or 35 is already held.
                  boolean canCast = inMode ? countEmptySlots() > 0 : countEmptySlots() > 1 || hasBlock;
                  if ((inMode || inOtherMode) && canCast) {
                     autoCast();
                  }
               }

               if ((
                     GameState.isMode(GameState.currentMode) || GameState.isOtherMode(GameState.currentMode)
                  )
                  && Player.autoFuse
                  && !active2
                  && countEmptySlots() > 0
                  && countEmptySlots() < 10
                  && Player.getInstance().itemCount > 9
                  && hasFullRow()) {
                  boolean inOtherMode;
                  if (inOtherMode = GameState.isOtherMode(GameState.currentMode)) {
                     Task block;
                     if ((block = findBlock(37)) == null && (block = findBlock(35)) == null) {
                        // With no 37 or 35 block held, the state is switched and one is requested.
                        // Only a type 35 block is looked for after the wait.
                        World.switchState(4, 0, 0);
                        StateManager.sleepMillis(100L);
                        ServerRequests.getInstance().sendByteTriple(9, 6, 1);
                        Display2.waitFor(2000L);
                        block = findBlock(35);
                     }

                     if (block != null) {
                        ServerRequests.getInstance().sendByteR(block.slotIndex, 5);
                        GameState.resetPending();
                     }
                  }

                  if (GameState.isMode(GameState.currentMode)) {
                     World.switchState(6, 1, 1);
                     Display2.waitFor(2000L);
                     SyncVector sameType = new SyncVector();

                     mergeLoop:
                     for (int typeId = 0; typeId < Player.slotLimit - 1; typeId++) {
                        sameType.removeAllElements();

                        for (int i = 0; i < Player.getInstance().inventory.length; i++) {
                           Task task;
                           if ((task = Player.getInstance().inventory[i]) != null && task.type.id == typeId) {
                              sameType.addElement(task);
                           }
                        }

                        while (sameType.size() >= 4) {
                           int batchSize = 1;

                           // Grow the batch fourfold per affordable tier, up to 16 units
                           for (int tier = typeId;
                              tier < Player.slotLimit - 1
                                 && World.costTable[tier] <= Player.getInstance().skillLevel
                                 && batchSize << 2 <= sameType.size()
                                 && batchSize < 16;
                              batchSize <<= 2, tier++
                           ) {
                           }

                           if (batchSize == 1) {
                              // A batch of 1 leaves the labelled loop, so every remaining type is
                              // skipped as well, not only this one.
                              break mergeLoop;
                           }

                           // A fresh 24-slot array is built for each batch. The batched units are
                           // removed from the inventory before the request is sent.
                           World.pendingBatch = new Task[24];

                           for (int i = 0; i < batchSize; i++) {
                              Task task = (Task) sameType.elementAt(0);
                              World.pendingBatch[i] = task;
                              Player.getInstance().inventory[task.slotIndex] = null;
                              sameType.removeElementAt(0);
                           }

                           ServerRequests.getInstance().sendUnitListB(World.pendingBatch);
                           Display2.waitFor(2000L);
                           // If the first batch entry is still set after the wait, that unit is
                           // put back into its slot.
                           if (World.pendingBatch[0] != null) {
                              Player.getInstance().inventory[World.pendingBatch[0].slotIndex] = World.pendingBatch[0];
                           }
                        }
                     }

                     GameScreen.clearSelections();
                  }

                  if (Player.getInstance().activeRecipe == null) {
                     ServerRequests.getInstance().sendByteO(4);
                     Display2.waitFor(7000L);
                  }

                  // The player moves to the spawned type 5 when it is more than 22 away on either
                  // axis.
                  if (World.findSpawned(5) != null
                     && (
                        Math.abs(World.findSpawned(5).x - Player.getInstance().x) > 22
                           || Math.abs(World.findSpawned(5).y - Player.getInstance().y) > 22
                     )) {
                     Player.moveTo(World.findSpawned(5).x, World.findSpawned(5).y);
                  }

                  World.getWorldMap().select(4);
                  int freeSlots = countEmptySlots2();

                  // Only units of the last type are handed in, and no more than there are free
                  // slots.
                  for (int i = 0; i < Player.getInstance().inventory.length; i++) {
                     Task task;
                     if ((task = Player.getInstance().inventory[i]) != null
                        && task.type.id == Player.slotLimit - 1
                        && freeSlots > 0) {
                        ServerRequests.getInstance().sendByteK(task.slotIndex);
                        freeSlots--;
                     }
                  }

                  if (inOtherMode) {
                     AutoPlayer2.fleeFromTarget();
                  }

                  if (Player.autoFuse) {
                     ServerRequests.getInstance().sendRequestK();
                  }
               }

               if (GameScreen.currentScene instanceof World && syncEnabled) {
                  // dayStartTime here records the last time the player's position changed.
                  if (Player.getInstance().x != lastX || Player.getInstance().y != lastY) {
                     dayStartTime = System.currentTimeMillis();
                     lastX = Player.getInstance().x;
                     lastY = Player.getInstance().y;
                  }

                  // After 5 minutes (300000 ms) in the same spot while the actor is not idle, the
                  // actor is refreshed and walked back to that spot. The timer then starts again.
                  if (System.currentTimeMillis() - dayStartTime >= 300000L && !Actor.isIdle()) {
                     Actor.refresh();
                     StateManager.sleepMillis(500L);
                     Player.moveTo(lastX, lastY);
                     dayStartTime = System.currentTimeMillis();
                  }
               }

               // At 90 percent of the level threshold the screen is dropped and the connection is
               // closed.
               if (expLimitEnabled
                  && Player.getInstance().experience * 100L / World.levelTable[Player.getInstance().levelIndex] >= 90L) {
                  currentScreen = null;
                  ServerLink.getInstance().disconnect();
                  GameScreen.instance.resume();
               }
            }

            if (GameScreen.currentScene instanceof World && timerEnabled) {
               tickTimer();
            }

            cleanupTracked();
            tryAutoBuy();
            checkRetryTimeout();
            autoUseItems();
            checkScheduledTime();
            if (World.ready) {
               if (World.mode == 4) {
                  // Equip slots 0 to 15 in mode 4 and bag slots 0 to 4 in mode 5 are read, so
                  // those arrays must be at least that long. Only items with null bonuses are
                  // requested.
                  for (int i = 0; i < 16; i++) {
                     Task task;
                     if ((task = Player.getInstance().equipSlots[i]) != null && task.bonuses == null) {
                        ServerRequests.getInstance().sendByteByteA(task.state, task.slotIndex);
                     }
                  }
               }

               if (World.mode == 5) {
                  for (int i = 0; i < 5; i++) {
                     Task task;
                     if ((task = Player.getInstance().bagSlots[i]) != null && task.bonuses == null) {
                        ServerRequests.getInstance().sendByteByteA(task.state, task.slotIndex);
                     }
                  }
               }
            }

            sendPendingGroup();
            // A ticker message goes out every 10 minutes. lastNotifyTime starts at 0, so the first
            // pass sends one. An empty image list throws, and the outer catch then skips the sleep
            // for that pass.
            if (System.currentTimeMillis() - lastNotifyTime >= 600000L) {
               lastNotifyTime = System.currentTimeMillis();
               MessageTicker.enqueue(
                  new StringBuilder(tickerPrefix).append((String) SplashScreen.imageList.firstElement()).toString(),
                  80,
                  BitmapFont.largeFont
               );
            }

            // Keep each pass of the loop at least 100 ms long
            long elapsed;
            // For example, a 30 ms pass sleeps 70 ms, and a pass of 100 ms or more sleeps 1 ms. An
            // exception anywhere above skips this sleep.
            Thread.sleep((elapsed = System.currentTimeMillis() - loopStart) < 100L ? 100L - elapsed : 1L);
         } catch (Exception e) {
         }
      }
   }

   public static void pushScreen(AutoPlayer2 screen) {
      // Nothing is pushed unless checkStatus returns 1.
      if (LicenseChecker.checkStatus() != 1) {
         return;
      }

      // Screens form a stack. The new screen keeps the previous one in other.
      screen.other = currentScreen;
      currentScreen = screen;
   }

   public static void queueIndex(int index) {
      Integer boxed = index;
      // The same index is queued only once.
      if (!blockedItems.contains(boxed)) {
         blockedItems.addElement(boxed);
      }
   }

   public void stop() {
      // Clearing running ends the loop after the current pass. The interrupt wakes a sleeping
      // thread. Resetting finishStarted lets the finish run again next time.
      running = false;
      finishStarted = false;
      if (loopThread != null) {
         loopThread.interrupt();
      }
   }

   private static boolean hasCaptureTarget() {
      // Only bot state 3 looks for a target. It needs a valid unit that is not highlighted.
      if (botState == 3 && Player.getInstance() != null) {
         Task[] inventory;
         if ((inventory = Player.getInstance().inventory) == null) {
            return false;
         } else {
            for (int i = 0; i < inventory.length; i++) {
               Task task;
               if (isValidUnit(task = inventory[i]) && !task.isHighlighted) {
                  return true;
               }
            }

            return false;
         }
      } else {
         return false;
      }
   }

   private static boolean hasActiveUnit(boolean flag) {
      // Requires bot state 2 or higher. Mode indexes other than 1 and 3 always give false.
      if (botState >= 2 && Player.getInstance() != null && Player.getInstance().inventory != null) {
         Task[] inventory = Player.getInstance().inventory;
         int modeIndex;
         if ((modeIndex = getModeIndex()) == 1) {
            for (int i = 0; i < inventory.length; i++) {
               if (isThreatening(inventory[i])) {
                  return true;
               }
            }
         } else if (modeIndex == 3) {
            for (int i = 0; i < inventory.length; i++) {
               if (isUnitIdle(inventory[i], flag)) {
                  return true;
               }
            }
         }

         return false;
      } else {
         return false;
      }
   }

   public static int countUnits(int typeId) {
      Task[] inventory = Player.getInstance().inventory;
      int count = 0;

      for (int i = 0; i < inventory.length; i++) {
         if (inventory[i] != null && inventory[i].type.id == typeId) {
            // A hidden type counts its gainBase instead of 1.
            if (inventory[i].type.isHidden) {
               count += inventory[i].gainBase;
            } else {
               count++;
            }
         }
      }

      return count;
   }

   public static void saveState() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeBoolean(leaveRequested);
         out.writeByte((byte) autoMode);
         // A null name is stored as an empty string, because writeUTF cannot write null. The field
         // order (boolean, byte, UTF string) is the record layout. autoMode is cut to a byte, so
         // values outside -128 to 127 wrap.
         out.writeUTF(playerName2 == null ? "" : playerName2);
         out.flush();
         RMS.store(optionsStoreKey, bytes.toByteArray());
      } catch (Exception e) {
      }
   }

   public static boolean isBelowLimit() {
      // True only for auth levels below 2.
      return authLevel < 2;
   }

   private static void checkScheduledTime() {
      if (scheduleEnabled) {
         Calendar calendar = Calendar.getInstance();
         calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
         int hour = calendar.get(11);
         int minute = calendar.get(12);
         boolean inWindow = false;
         // When the start and end hour are equal, the window lies inside that hour, from settingsT
         // up to but not including endMinute.
         if (settingsS == endHour) {
            if (hour == settingsS && minute >= settingsT && minute < endMinute) {
               inWindow = true;
            }
         } else if (settingsS > endHour) {
            // A start hour after the end hour means the window spans midnight, for example 22:30
            // to 06:15.
            if (hour == settingsS && minute >= settingsT || hour > settingsS || hour < endHour || hour == endHour && minute < endMinute) {
               inWindow = true;
            }
         } else if (hour == settingsS && minute >= settingsT || hour > settingsS && hour < endHour || hour == endHour && minute < endMinute) {
            inWindow = true;
         }

         // Inside the window the connection is closed and the background thread is started on
         // every pass.
         if (inWindow) {
            ServerLink.getInstance().disconnect();
            StateManager.startBackgroundThread();
         }
      }
   }

   public static SyncVector getUnitsOfType(int typeId) {
      Task[] inventory = Player.getInstance().inventory;
      SyncVector units = new SyncVector();

      for (int i = 0; i < inventory.length; i++) {
         Task task;
         if ((task = inventory[i]) != null && task.type.id == typeId) {
            units.addElement(task);
         }
      }

      return units;
   }
}
