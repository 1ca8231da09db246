/*
 * Runs the shared machinery for automated game routines: subclasses implement tick and toString,
 * and call these helpers to choose ground items or players, walk to them, fire abilities through
 * MessageSender, and travel between room slots. Static state is shared by every routine:
 * pendingDrops holds queued drops, selectedGround and selectedPlayers hold the latest ability's
 * targets for buildSprites, and recentIds/recentTimes form a short-lived memory of requested
 * tracks. reset must run before a routine starts, because it snapshots level, gold and start time,
 * points activeBattle at the player's skill and then calls onPrepare. The stage mask from
 * buildFlags (bits 1, 2, 4 for stages 0, 1, 2, or -1 when skipRoute is set) is passed to
 * hasNearbyLoot, isBlockedForSelf and chooseGround to decide which item stages are wanted. Many
 * helpers sleep or poll, so they block the calling thread for up to several seconds.
 */
package app.game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Subclasses supply tick, one step of the routine, and toString; onPrepare is an optional hook
 * that reset calls last.
 */
public abstract class Task {
   /**
    * Self position recorded after the latest successful moveToGround; together with lastY it
    * becomes the next fallback point.
    */
   public int lastX;
   public Task child;
   /**
    * Ring of 16 track ids, paired by index with the expiry times in recentTimes; recordRecent
    * writes it and isRecent reads it.
    */
   private static int[] recentIds;
   /**
    * Slot the routine is heading to; advanceRoute, travelTo and onScreenEvent set it, and reset
    * sets it to -1.
    */
   public int targetIndex;
   public static Ability battleCtx;
   /**
    * Chat text sent by engageTarget when the player, a tracked player or the current target is
    * close to blocking loot; filled by initStrings at class load.
    */
   private static String blockedNotice;
   public int savedLevel;
   /**
    * Time of the last walkToIndex travel request, used to space requests 2000 ms apart with a
    * findBotSlot result and 3000 ms apart without one.
    */
   private static long lastMoveTime;
   /**
    * Ground items queued by queueGround; hasNearbyLoot drops entries whose stage, quantity or kind
    * has become 0 while it scans.
    */
   public static SyncVector pendingDrops;
   /**
    * Set to -1 by reset; chooseGround treats values 157 to 159 specially and overwrites it with
    * Location.indexOfRoom when skipRoute finds nothing.
    */
   public int roomCode;
   /**
    * Chat text tickPause sends when a party member's target of class 6 is still alive.
    */
   private static String partyBusyNotice;
   /**
    * Players whose 300-unit box makes a spot unusable while Player.trackEnabled is set; see
    * isNearTracked.
    */
   private static SyncVector trackedPlayers;
   /**
    * Throttle for the walk toward the target: 300 ms in handleTarget, AutoPlayer.lastSaveTime in
    * autoAttack.
    */
   private long lastActionTime;
   /**
    * Time of the last ability fired on a ground item; engageTarget re-chooses its target once this
    * is more than 5000 ms old, and chooseGround waits 1000 ms after it before routing.
    */
   protected long lastRetargetTime = 0L;
   /**
    * Previous position handed over from lastX by moveToGround; engageTarget walks back here when
    * its spot was blocked and no other item was found.
    */
   private int fallbackX;
   private static SyncVector trackCandidates;
   /**
    * Created by setInput over the received bytes; handleOpcode reads from the DataInputStream
    * wrapped around it.
    */
   private ByteArrayInputStream inputBytes;
   private DataInputStream inputStream;
   /**
    * Prefix of the message the party leader sends, followed by the slot number, after choosing a
    * slot.
    */
   private static String slotPrefix;
   private static long[] recentTimes;
   public long savedGold;
   /**
    * Start of the 1000 ms quiet period tickPause keeps after sending partyBusyNotice.
    */
   private static long lastWarnTime;
   private int fallbackY;
   public long startTime;
   /**
    * Time of the last completed travelTo, used for the same 2000/3000 ms spacing as lastMoveTime.
    */
   private static long lastPassTime;
   /**
    * Time of the last track request from searchNearest, spaced by AutoPlayer.inputDelayMs.
    */
   private static long lastSearchTime;
   public static boolean clearPending;
   /**
    * Time autoAttack last used item type 257, spacing uses 1500 ms apart.
    */
   private long lastItemUseTime;
   /**
    * Message code set by setOpcode and dispatched by handleOpcode; only 60 and 61 have an effect.
    */
   private byte opcode;
   /**
    * True while the quiet period after partyBusyNotice is running; tickPause returns early until
    * 1000 ms have passed.
    */
   private static boolean warningActive;
   /**
    * Primary ability for engageTarget and handleTarget, and for autoAttack when
    * Player.skillEnabled; reset assigns the player's skill to it, which affects every routine
    * since it is static.
    */
   public static Ability activeBattle;
   /**
    * Ground items picked for the latest ability, capped together with selectedPlayers at
    * ability.iconX; buildSprites turns both lists into sprites.
    */
   public static SyncVector selectedGround;
   public boolean partyMode;
   /**
    * originX of the track searchNearest last requested, or -1; onServerMessage moves it into the
    * recent ring for 3000 ms.
    */
   private static int lastTargetId;
   public static SyncVector selectedPlayers;
   /**
    * When set, buildFlags returns -1, so every stage is accepted and no pending drop blocks, and
    * chooseGround orders items by position instead of score.
    */
   public boolean skipRoute;
   public int lastY;
   /**
    * Set after handleTarget sends byte code 3; once the target is gone, handleTarget sends byte
    * code 0 once and clears it.
    */
   private boolean switchPending;

   static {
      // Runs first so the three notices exist before any method can send them; every recentTimes
      // slot starts at 0, so each slot counts as expired until recordRecent writes it.
      initStrings();
      selectedGround = new SyncVector();
      selectedPlayers = new SyncVector();
      trackCandidates = new SyncVector();
      lastSearchTime = 0L;
      lastTargetId = -1;
      recentIds = new int[16];
      recentTimes = new long[16];
      warningActive = false;
      lastWarnTime = 0L;
      pendingDrops = new SyncVector();
      trackedPlayers = new SyncVector();
      lastMoveTime = 0L;
      lastPassTime = 0L;
      clearPending = false;
   }

   /**
    * Tests whether the player's position lies inside self's box, self.x plus or minus halfWidth
    * and self.y plus or minus halfHeight; with self at (100, 200), halfWidth 12 and halfHeight 24,
    * it accepts x 88 to 112 and y 176 to 224.
    */
   private static boolean isNearSelf(Player player) {
      Player self = Player.getInstance();
      int selfX = self.x;
      int selfY = self.y;
      int left = selfX - self.halfWidth();
      int right = selfX + self.halfWidth();
      int top = selfY - self.halfHeight();
      int bottom = selfY + self.halfHeight();
      Math.abs(selfX - player.x);
      Math.abs(selfY - player.y);
      if (player != null && left <= player.x && player.x <= right && top <= player.y && player.y <= bottom) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * A player counts as unavailable when hp is 0 or less or state is 14 or 5; target searches use
    * this to skip players.
    */
   public static boolean isUnavailable(Player player) {
      if (player.hp > 0 && player.state != 14 && player.state != 5) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * With the override enabled, walks the configured route one step per call: if the current slot
    * differs from routeIds[index] it walks there and returns without advancing; once standing on
    * it, the index moves forward with wrap and is stored. With routeIds {3, 7}, index 1 and
    * current slot 7, the index becomes 2, wraps to 0 and is saved, so the next call walks to slot
    * 3. With no override or an empty route, it falls back to travelTo, which picks a slot from the
    * page offsets.
    */
   private void advanceRoute() {
      if (SettingsStore2.isOverrideEnabled()) {
         int[] routeIds = SettingsStore2.getRouteIds();
         int index = SettingsStore2.getCurrentIndex();
         if (routeIds == null || routeIds.length == 0) {
            this.travelTo(Location.currentSlot);
            return;
         }

         // A stored index left out of range, for example after the route was shortened, restarts
         // at the first entry.
         if (index < 0 || index >= routeIds.length) {
            index = 0;
         }

         int slot = routeIds[index];
         if (Location.currentSlot != slot) {
            this.targetIndex = slot;
            this.walkToIndex(slot);
            // Only the party leader broadcasts the slot, so members can follow it.
            if (this.isPartyLeader()) {
               MessageSender.getInstance().sendStringQ(slotPrefix + this.targetIndex);
            }

            return;
         }

         ++index;
         if (index >= routeIds.length) {
            index = 0;
         }

         SettingsStore2.setCurrentIndex(index);
      } else {
         this.travelTo(Location.currentSlot);
      }

   }

   /**
    * Box test with 50 units in each axis: players at (10, 10) and (55, 60) pass, while (10, 10)
    * and (61, 10) fail.
    */
   private static boolean isWithin50(Player first, Player second) {
      return Math.abs(first.x - second.x) <= 50 && Math.abs(first.y - second.y) <= 50;
   }

   /**
    * Scans GameState.players in list order and returns the first acceptable player, also storing
    * it in self.targetPlayer; returns null when none qualifies. In combat it needs opposite teams
    * 4 and 5, and if any NameListMenu-blocked name is on the map, only blocked names qualify. Out
    * of combat it skips names listed by AutoPlayer or SavedTextMenu; Config2.bSelection 2 adds a
    * team 3, team 1 or led-by-self requirement, dSelection 1 requires a blocked name, and
    * cSelection 1 requires isNearSelf.
    */
   private static Player pickTarget() {
      Player self = Player.getInstance();

      for(int i = 0; i < GameState.players.size(); ++i) {
         Player other = (Player)GameState.players.elementAt(i);
         if (other != null && !isUnavailable(other) && other != Player.getInstance()) {
            if (Location.inCombat()) {
               if (!other.isDead() && !SavedTextMenu.containsItem(other.name) && (self.team == 4 && other.team == 5 || self.team == 5 && other.team == 4)) {
                  // With no blocked name present anywhere, any opposing player is taken; otherwise
                  // only a blocked one is.
                  if (!anyBlockedNamePresent()) {
                     Player.getInstance().targetPlayer = other;
                     return other;
                  }

                  if (NameListMenu.isBlocked(other.name)) {
                     Player.getInstance().targetPlayer = other;
                     return other;
                  }
               }
            } else if (!AutoPlayer.isNameListed(other.name) && !SavedTextMenu.containsItem(other.name)) {
               if (Config2.bSelection == 2) {
                  if (other.team == 3 || Player.getInstance().id == other.leaderId || other.team == 1) {
                     if (Config2.dSelection == 1) {
                        if (Config2.cSelection == 1) {
                           if (NameListMenu.isBlocked(other.name) && isNearSelf(other)) {
                              Player.getInstance().targetPlayer = other;
                              return other;
                           }
                        } else if (NameListMenu.isBlocked(other.name)) {
                           Player.getInstance().targetPlayer = other;
                           return other;
                        }
                     } else {
                        if (Config2.cSelection != 1) {
                           Player.getInstance().targetPlayer = other;
                           return other;
                        }

                        if (isNearSelf(other)) {
                           Player.getInstance().targetPlayer = other;
                           return other;
                        }
                     }
                  }
               } else if (Config2.dSelection == 1) {
                  if (Config2.cSelection == 1) {
                     if (NameListMenu.isBlocked(other.name) && isNearSelf(other)) {
                        Player.getInstance().targetPlayer = other;
                        return other;
                     }
                  } else if (NameListMenu.isBlocked(other.name)) {
                     Player.getInstance().targetPlayer = other;
                     return other;
                  }
               } else {
                  if (Config2.cSelection != 1) {
                     Player.getInstance().targetPlayer = other;
                     return other;
                  }

                  if (isNearSelf(other)) {
                     Player.getInstance().targetPlayer = other;
                     return other;
                  }
               }
            }
         }
      }

      return null;
   }

   /**
    * True when any active effect has template effectCode 12; engageTarget, handleTarget,
    * autoAttack and findTracks do nothing while it holds.
    */
   protected static boolean hasEffectCode12() {
      Player self = Player.getInstance();
      if (self.effectsActive) {
         for(int i = 0; i < self.effects.size(); ++i) {
            ScheduledEffect effect = (ScheduledEffect)self.effects.elementAt(i);
            if (effect != null && effect.template.effectCode == 12) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Clears the ground and track targets and sets Player.forceSwitch before assigning, so only the
    * new player target remains.
    */
   public static void switchTarget(Player target) {
      Player.getInstance().targetGround = null;
      Player.getInstance().clearTarget();
      Player.getInstance().trackTarget = null;
      Player.forceSwitch = true;
      Player.getInstance().targetPlayer = target;
   }

   /**
    * Outside room 22 it asks onScreenEvent to head there with slot -2, which changes only the
    * room. Inside room 22 it either triggers action (12, 3, 0) when an action is pending, or uses
    * the first ability with code 67 to 72 that is not cooling down; at most one ability is used
    * per call.
    */
   protected final void healOrMove() {
      if (Location.currentRoom != 22) {
         this.onScreenEvent(22, -2, -1, -1);
      } else {
         Player self = Player.getInstance();
         if (self.pendingAction != null) {
            GameState.triggerAction(12, 3, 0);
            ThreadGate.waitForMillis(500L);
         } else {
            for(int i = 0; i < self.abilities.size(); ++i) {
               Ability ability = (Ability)self.abilities.elementAt(i);
               if (ability != null && !ability.isCoolingDown() && ability.type.code >= 67 && ability.type.code <= 72) {
                  MessageSender.getInstance().sendShortCodeC(ability.type.code);
                  MessageSender.getInstance().sendStateFlag();
                  ThreadGate.waitForMillis(500L);
                  break;
               }
            }

            GameManager.sleepQuietly(200L);
         }
      }

   }

   public static void removeGround(GroundItem ground) {
      pendingDrops.removeElement(ground);
   }

   /**
    * Nothing happens unless Player.walkTo succeeds and the skill's cooldown has passed. The
    * skill's iconY is taken from powerPoints with a floor of 0: 5 points with iconY 8 gives -3,
    * stored as 0.
    */
   public static void useSkillOn(GroundItem ground) {
      SyncVector targets = new SyncVector();
      if (ground != null && Player.walkTo(ground.tileX, ground.tileY)) {
         Player.getInstance().targetGround = ground;
         targets.addElement(Player.getInstance().targetGround);
         Ability skill = Player.getInstance().skill;
         if (System.currentTimeMillis() - skill.lastUsedTime >= skill.cooldownMs) {
            skill.lastUsedTime = System.currentTimeMillis();
            MessageSender.getInstance().sendTwoListsMode(targets, new SyncVector(), 1);
            skill.flashing = true;
            Player self = Player.getInstance();
            self.powerPoints -= skill.iconY;
            if (self.powerPoints < 0) {
               self.powerPoints = 0;
            }

            // The local use is skipped while AutoPlayer.inputBlocked, but the request has already
            // been sent.
            if (!AutoPlayer.inputBlocked) {
               self.useCode(GameState.itemCodes[skill.type.code], 0);
            }

         }
      }
   }

   /**
    * One farming step: it may delegate to the coordinate list, avoid blocked or tracked spots,
    * pick a ground item, let a class 6 player act on a fallen party target, detour to queued
    * drops, and finally fire activeBattle or a substitute at the item and its neighbours. Most
    * branches return after one action, so callers invoke it repeatedly.
    */
   protected final void engageTarget(int itemType, int flags) {
      Player self = Player.getInstance();
      if (!hasEffectCode12()) {
         // The party's first member's target; chooseGround keeps candidates within 1000 units of
         // it and measures distance from it.
         Player leaderTarget = this.partyMode && GameState.partyMembers.size() > 0 ? ((PartyMember)GameState.partyMembers.firstElement()).target : null;
         // Routing is allowed outside party mode, with no status line, or when the player's name
         // equals AutoPlayer.statusLine.
         boolean canRoute = !this.partyMode || AutoPlayer.statusLine == null || self.name.equals(AutoPlayer.statusLine);
         GroundItem target = self.targetGround;
         // Only taken while retryCount is below 0; seekNextSlot sets it to 0 or more, after which
         // chooseGround performs the debug-mode delegation instead.
         if (AutoPlayer.debugMode && AutoPlayer.itemIds[Location.currentRoom].size() > 0 && AutoPlayer.retryCount < 0) {
            this.seekNextSlot(flags, canRoute);
            return;
         }

         boolean wasBlocked = false;
         boolean selfBlocked = this.hasNearbyLoot(flags, self.x, self.y);
         boolean selfTracked = this.isNearTracked(self.x, self.y);
         boolean targetBlocked = target != null && this.hasNearbyLoot(flags, target.tileX, target.tileY);
         if (selfBlocked || selfTracked || targetBlocked) {
            AutoPlayer.sendChat(blockedNotice);
            boolean routed;
            // Routing happens when only tracked-player proximity triggered the check, or for any
            // task that is neither AutoBattle nor RoutineTask; those two, when loot blocks self or
            // target, stay put and drop the current target.
            if (!selfBlocked && !targetBlocked || !(this instanceof AutoBattle) && !(this instanceof RoutineTask)) {
               if (SettingsStore2.shouldAutoRun() && canRoute) {
                  this.advanceRoute();
                  routed = true;
               } else {
                  routed = false;
               }
            } else {
               routed = false;
            }

            if (routed) {
               return;
            }

            // Marks that the spot was abandoned, so the fallback walk can run if nothing else is
            // found.
            wasBlocked = true;
            target = null;
         }

         // Re-chooses when the item is gone, empty, tagged, unpickable, of an unwanted stage, or
         // was last attacked more than 5000 ms ago.
         if (target == null || target.kind == 0 || target.quantity <= 0 || Filter.isTagged(target) || !canPickUp(target, itemType) || !isBlockedForSelf(target.stage, flags) || System.currentTimeMillis() - this.lastRetargetTime > 5000L) {
            target = this.chooseGround(self, itemType, flags, leaderTarget, canRoute);
         }

         // Both coordinates must be positive, which excludes the unset value 0 and the -1
         // chooseGround writes.
         if (target == null && wasBlocked && this.fallbackX > 0 && this.fallbackY > 0) {
            Player.walkTo(this.fallbackX, this.fallbackY);
         }

         // For a class 6 player with party attack on and hp above 0, the first ability of kind 4
         // is checked; if it is ready and some other member's target has hp 0 or less, it walks
         // within 50 units when farther, sends that member's owner id and uses the ability, then
         // returns after a second's wait.
         if (Player.partyAttack && GameState.partyMembers.size() > 0 && self.jobInfo.classId == 6 && self.hp > 0) {
            for(int i = 0; i < self.abilities.size(); ++i) {
               Ability ability = (Ability)self.abilities.elementAt(i);
               if (ability != null && ability.type.kind == 4) {
                  if (!ability.isCoolingDown()) {
                     for(int m = 0; m < GameState.partyMembers.size(); ++m) {
                        PartyMember member = (PartyMember)GameState.partyMembers.elementAt(m);
                        if (member.ownerId != self.id && member.target != null && member.target.hp <= 0) {
                           Player fallen = member.target;
                           if (Math.abs(self.x - fallen.x) > 50 || Math.abs(self.y - fallen.y) > 50) {
                              Player.walkTo(fallen.x, fallen.y);
                           }

                           GameManager.sleepQuietly(500L);
                           MessageSender.getInstance().sendIntCodeQ(member.ownerId);
                           ability.lastUsedTime = System.currentTimeMillis();
                           ability.flashing = true;
                           self.useCode(GameState.itemCodes[ability.type.code], 0);
                           GameManager.sleepQuietly(1000L);
                           return;
                        }
                     }
                  }
                  // The search stops at the first kind 4 ability whether or not it could be used.
                  break;
               }
            }
         }

         // Queued drops are considered only when no target exists, or the target is stage 0 while
         // flags want stage 1 or 2. With flags 3, only stage 1 drops qualify; with flags 6, stages
         // 1 and 2 both qualify. The first qualifying drop in queue order is taken.
         if (Player.lootEnabled && !this.skipRoute && (target == null || target.stage == 0 && (flags & 6) != 0)) {
            boolean wantsStage1 = (flags & 2) != 0;
            boolean wantsStage2 = (flags & 4) != 0;

            for(int i = 0; i < pendingDrops.size(); ++i) {
               GroundItem drop = (GroundItem)pendingDrops.elementAt(i);
               if (drop.quantity > 0 && drop.kind != 0 && drop.kind != 1 && !this.hasNearbyLoot(flags, drop.tileX, drop.tileY) && !this.isNearTracked(drop.tileX, drop.tileY) && canPickUp(drop, itemType) && (wantsStage1 && drop.stage == 1 || wantsStage2 && drop.stage == 2) && !Filter.isTagged(drop)) {
                  target = drop;
                  this.moveToGround(drop);
                  break;
               }
            }
         }

         // While activeBattle cools down, a substitute may be chosen: the combo loop takes the
         // first ready skill with code 67 to 72, but the class loops have no break, so the last
         // matching skill in the list wins and each match sleeps 500 ms.
         if (activeBattle != null) {
            Ability ability = activeBattle;
            if (ability.isCoolingDown()) {
               if (AutoPlayer.isIgnored(545) && Player.comboEnabled) {
                  for(int i = 0; i < self.skills.size(); ++i) {
                     Ability skill = (Ability)self.skills.elementAt(i);
                     // Ready means within 300 ms of the cooldown end, but firing below still needs
                     // the full cooldown, so a skill picked early waits for a later call.
                     if (skill != null && skill.type.code >= 67 && skill.type.code <= 72 && System.currentTimeMillis() - skill.lastUsedTime >= skill.cooldownMs - 300L) {
                        ability = skill;
                        break;
                     }
                  }
               }

               if (Player.skillEnabled) {
                  if (self.jobInfo.classId == 6) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Ability skill = (Ability)self.skills.elementAt(i);
                        if (skill != null && skill.type.kind == 2 && (skill.type.code < 67 || skill.type.code > 72) && System.currentTimeMillis() - skill.lastUsedTime >= skill.cooldownMs - 300L) {
                           ability = skill;
                           GameManager.sleepQuietly(500L);
                        }
                     }
                  }

                  if (self.jobInfo.classId == 4) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Ability skill = (Ability)self.skills.elementAt(i);
                        if (skill != null && skill.type.kind == 2 && skill.type.kind != 31 && System.currentTimeMillis() - skill.lastUsedTime >= skill.cooldownMs - 300L) {
                           ability = skill;
                           GameManager.sleepQuietly(500L);
                        }
                     }
                  }

                  if (self.jobInfo.classId == 3) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Ability skill = (Ability)self.skills.elementAt(i);
                        if (skill != null && skill.type.code == 25 && System.currentTimeMillis() - skill.lastUsedTime >= skill.cooldownMs - 300L) {
                           ability = skill;
                           GameManager.sleepQuietly(500L);
                        }
                     }
                  }

                  if (self.jobInfo.classId == 2) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Ability skill = (Ability)self.skills.elementAt(i);
                        if (skill != null && (skill.type.code == 13 || skill.type.code == 16) && System.currentTimeMillis() - skill.lastUsedTime >= skill.cooldownMs - 300L) {
                           ability = skill;
                           GameManager.sleepQuietly(500L);
                        }
                     }
                  }

                  if (self.jobInfo.classId == 1) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Ability skill = (Ability)self.skills.elementAt(i);
                        if (skill != null && skill.type.code == 7 && System.currentTimeMillis() - skill.lastUsedTime >= skill.cooldownMs - 300L) {
                           ability = skill;
                           GameManager.sleepQuietly(500L);
                        }
                     }
                  }

                  if (self.jobInfo.classId == 5) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Ability skill = (Ability)self.skills.elementAt(i);
                        if (skill != null && (skill.type.code == 42 || skill.type.code == 43) && System.currentTimeMillis() - skill.lastUsedTime >= skill.cooldownMs - 300L) {
                           ability = skill;
                           GameManager.sleepQuietly(500L);
                        }
                     }
                  }
               }
            }

            // Kind 2 abilities are sent without a target list and end the step.
            if (System.currentTimeMillis() - ability.lastUsedTime >= ability.cooldownMs) {
               if (ability.type.kind == 2) {
                  MessageSender.getInstance().sendShortCodeC(ability.type.code);
                  MessageSender.getInstance().sendStateFlag();
                  ability.lastUsedTime = System.currentTimeMillis();
                  ability.flashing = true;
                  GameManager.sleepQuietly(500L);
                  return;
               }

               if (target != null && target.quantity > 0 && canPickUp(target, itemType) && isBlockedForSelf(target.stage, flags)) {
                  // Kinds 1 and 3 need the item within baseHeight + 30 horizontally and baseWidth
                  // + 30 vertically; otherwise the player walks to the item. Other kinds fire at
                  // any distance.
                  if (ability.type.kind != 1 && ability.type.kind != 3 || MathUtil.abs(self.x - target.x) <= ability.baseHeight + 30 && MathUtil.abs(self.y - target.y) <= ability.baseWidth + 30) {
                     int rangeX = ability.baseHeight;
                     int rangeY = ability.baseWidth;
                     selectedGround.removeAllElements();
                     selectedPlayers.removeAllElements();
                     selectedGround.addElement(target);

                     // Adds nearby items, within 100 horizontally and 50 vertically of the target,
                     // until the two lists together hold iconX entries; with iconX 3, the target
                     // plus at most two more.
                     for(int i = 0; i < GameState.groundItems.size() && selectedGround.size() + selectedPlayers.size() < ability.iconX; ++i) {
                        GroundItem other = (GroundItem)GameState.groundItems.elementAt(i);
                        if (other.kind != 0 && other.kind != 1 && !other.equals(target) && target.x - 100 <= other.x && other.x <= target.x + 100 && target.y - 50 <= other.y && other.y <= target.y + 50 && isBlockedForSelf(other.stage, flags) && canPickUp(other, itemType)) {
                           selectedGround.addElement(other);
                        }
                     }

                     // Players within the ability range of the target's tile fill selectedPlayers
                     // for buildSprites; the request below carries only the ground list.
                     for(int i = 0; i < GameState.players.size() && selectedGround.size() + selectedPlayers.size() < ability.iconX; ++i) {
                        Player player = (Player)GameState.players.elementAt(i);
                        if (player.hp > 0 && player.state != 14 && player.state != 5 && player.state != 15 && (player.team == 3 || self.team == 3 || player.team == 1 && self.team == 1 || self.leaderId >= 0 && self.leaderId == player.id || self.followId >= 0 && self.followId == player.id || player.leaderId == self.id) && !AutoPlayer.isNameListed(player.name) && target.tileX - rangeX <= player.x && player.x <= target.tileX + rangeX && target.tileY - rangeY <= player.y && player.y <= target.tileY + rangeY) {
                           selectedPlayers.addElement(player);
                        }
                     }

                     MessageSender.getInstance().sendShortCodeC(ability.type.code);
                     MessageSender.getInstance().sendTwoListsMode(selectedGround, new SyncVector(), 1);
                     ability.lastUsedTime = System.currentTimeMillis();
                     ability.flashing = true;
                     if (!AutoPlayer.inputBlocked) {
                        // AutoPlayer.overrideSlot replaces the ability code only when override is
                        // on and the slot is from 1 to itemCodes.length - 1.
                        int code = AutoPlayer.useOverride && AutoPlayer.overrideSlot > 0 && AutoPlayer.overrideSlot < GameState.itemCodes.length ? AutoPlayer.overrideSlot : (int)ability.type.code;
                        self.useCode(GameState.itemCodes[code], 0);
                     }

                     // Refreshing this keeps the same item as target for another 5000 ms.
                     this.lastRetargetTime = System.currentTimeMillis();
                     return;
                  }

                  this.moveToGround(target);
                  return;
               }
            }
         }
      }
   }

   /**
    * True when Player.trackEnabled and any available tracked player is within 300 units on both
    * axes of (x, y).
    */
   private boolean isNearTracked(int x, int y) {
      if (!Player.trackEnabled) {
         return false;
      } else {
         for(int i = 0; i < trackedPlayers.size(); ++i) {
            Player player = (Player)trackedPlayers.elementAt(i);
            if (!isUnavailable(player) && MathUtil.abs(x - player.x) <= 300 && MathUtil.abs(y - player.y) <= 300) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * With tooltips on and rank above 0, it clears the drop queue and sends signal 29 at once.
    * Otherwise, when checkParty is set, a party member's live class 6 target triggers
    * partyBusyNotice and a 1000 ms quiet period; calls in that period return, and the first call
    * after it clears the flag and proceeds without rechecking. Warning at t=0, call at t=500
    * returns, call at t=1200 sends signal 5 and resets the location.
    */
   protected static void tickPause(boolean checkParty) {
      Player self = Player.getInstance();
      if (AutoPlayer.tooltipsOn && self.rank > 0) {
         pendingDrops.removeAllElements();
         clearPending = false;
         // ThreadGate.ready is raised only for the duration of the send and lowered right after.
         ThreadGate.ready = true;
         MessageSender.getInstance().sendSignal29();
         ThreadGate.ready = false;
      } else {
         if (checkParty) {
            if (warningActive) {
               if (System.currentTimeMillis() - lastWarnTime < 1000L) {
                  return;
               }

               warningActive = false;
            } else if (Player.partyAttack && GameState.partyMembers.size() > 0) {
               for(int i = 0; i < GameState.partyMembers.size(); ++i) {
                  PartyMember member = (PartyMember)GameState.partyMembers.elementAt(i);
                  if (member.ownerId != self.id && member.target != null && member.target.hp > 0 && member.target.jobInfo.classId == 6) {
                     AutoPlayer.sendChat(partyBusyNotice);
                     lastWarnTime = System.currentTimeMillis();
                     warningActive = true;
                     return;
                  }
               }
            }
         }

         pendingDrops.removeAllElements();
         clearPending = false;
         ThreadGate.ready = true;
         MessageSender.getInstance().sendSignal05();
         Location.resetLocation();
         ThreadGate.ready = false;
      }
   }

   public static void tickPauseNow(boolean checkParty) {
      tickPause(checkParty);
   }

   /**
    * Walks the current room's coordinate list, x from itemIds and y from cachedBuffers at the same
    * index, looping while AutoPlayer.isNotHalted() returns false. A position is taken only if a
    * ground item sits there and neither it nor the item is near blocking loot or a tracked player;
    * the current position becomes the fallback and retryCount is left unchanged, so the same
    * position is checked again next call.
    */
   protected final void seekNextSlot(int flags, boolean canRoute) {
      // Normalizes an unset or out-of-range index back to the start of the list.
      if (AutoPlayer.retryCount < 0 || AutoPlayer.retryCount >= AutoPlayer.itemIds[Location.currentRoom].size()) {
         AutoPlayer.retryCount = 0;
      }

      while(!AutoPlayer.isNotHalted()) {
         int x = (Integer)AutoPlayer.itemIds[Location.currentRoom].elementAt(AutoPlayer.retryCount);
         int y = (Integer)AutoPlayer.cachedBuffers[Location.currentRoom].elementAt(AutoPlayer.retryCount);
         GroundItem ground = findGroundAt(x, y);
         if (!this.hasNearbyLoot(flags, x, y) && !this.isNearTracked(x, y) && ground != null && !this.hasNearbyLoot(flags, ground.tileX, ground.tileY)) {
            this.fallbackX = Player.getInstance().x;
            this.fallbackY = Player.getInstance().y;
            Player.walkTo(x, y);
            Player.getInstance().targetGround = ground;
            GameManager.sleepQuietly(100L);
            return;
         }

         GameManager.sleepQuietly(100L);
         // Each rejected position costs 100 ms; after the last one the index wraps to 0 and the
         // route may advance.
         if (++AutoPlayer.retryCount == AutoPlayer.itemIds[Location.currentRoom].size()) {
            AutoPlayer.retryCount = 0;
            if (SettingsStore2.shouldAutoRun() && canRoute) {
               this.advanceRoute();
            }
         }
      }
   }

   /**
    * Must be called before handleOpcode reads from the stream.
    */
   public final void setInput(byte[] data) {
      this.inputBytes = new ByteArrayInputStream(data);
      this.inputStream = new DataInputStream(this.inputBytes);
   }

   public static void clearTrackedPlayers() {
      trackedPlayers.removeAllElements();
   }

   /**
    * Keeps the last qualifying player in list order, not the first; in combat the player must also
    * pass isAllyOf. self.targetPlayer is overwritten even with null, clearing any previous target.
    */
   private static Player findLastEnemy() {
      Player self = Player.getInstance();
      Player found = null;

      for(int i = 0; i < GameState.players.size(); ++i) {
         Player other;
         if ((other = (Player)GameState.players.elementAt(i)).hp > 0 && other.state != 14 && other.state != 5 && other.state != 15 && !AutoPlayer.isNameListed(other.name) && !SavedTextMenu.containsItem(other.name)) {
            if (Location.inCombat()) {
               if (isAllyOf(self, other)) {
                  found = other;
               }
            } else {
               found = other;
            }
         }
      }

      self.targetPlayer = found;
      return found;
   }

   /**
    * When neither id 37 nor 35 is ignored, a type 13 player within 400 units makes it walk 400
    * units to the side (left when keeper.x exceeds 400, so x 300 leads to 700) before sending
    * signal 32; otherwise it walks to Location.groundY. It then waits up to 5000 ms, polling every
    * 100 ms, while hp stays above 0.
    */
   protected static void escapeToSafe() {
      Player self = Player.getInstance();
      if (!AutoPlayer.isIgnored(37) && !AutoPlayer.isIgnored(35)) {
         Player keeper;
         if ((keeper = GameState.findByType(13)) != null && Math.abs(keeper.x - self.x) <= 400 && Math.abs(keeper.y - self.y) <= 400) {
            Player.walkTo(keeper.x > 400 ? keeper.x - 400 : keeper.x + 400, keeper.y);
         }

         MessageSender.getInstance().sendSignal32();
      } else {
         Player.walkTo(self.x, Location.groundY);
      }

      long startedAt = System.currentTimeMillis();

      while(self.hp > 0 && System.currentTimeMillis() - startedAt < 5000L) {
         GameManager.sleepQuietly(100L);
      }

   }

   /**
    * Moves the player to another slot, only outside party mode or as the player named by
    * AutoPlayer.statusLine. It is throttled by lastPassTime, needs a usable type 13 player or one
    * of the listed rooms, then waits up to 5000 ms for pageOffsets, picks the next slot, sends the
    * travel request and retries up to five times, 3000 ms apart.
    */
   protected final void travelTo(int slot) {
      if (!this.partyMode || AutoPlayer.statusLine == null || Player.getInstance().name.equals(AutoPlayer.statusLine)) {
         int botSlot;
         if ((botSlot = AutoPlayer.findBotSlot(37)) == -1) {
            botSlot = AutoPlayer.findBotSlot(35);
         }

         long delay = botSlot != -1 ? 2000L : 3000L;
         if (System.currentTimeMillis() - lastPassTime <= delay) {
            this.targetIndex = Location.currentSlot;
            GameManager.sleepQuietly(100L);
            return;
         }

         GameState state = GameState.current();
         Player keeper;
         if ((keeper = GameState.findByType(13)) != null && keeper.state != 15) {
            // Without a findBotSlot result, the player first walks to within 22 units of the
            // keeper.
            if (botSlot == -1 && (Math.abs(keeper.x - Player.getInstance().x) > 22 || Math.abs(keeper.y - Player.getInstance().y) > 22)) {
               Player.walkTo(keeper.x, keeper.y);
               GameManager.sleepQuietly(100L);
            }
         } else if (Location.currentRoom != 99 && Location.currentRoom != 103 && Location.currentRoom != 134 && Location.currentRoom != 135 && Location.currentRoom != 136 && Location.currentRoom != 137) {
            this.targetIndex = Location.currentSlot;
            return;
         }

         if (botSlot != -1) {
            GameState.current().flushUpdates();
         } else {
            MessageSender.getInstance().sendSignal32();
         }

         // Polls 50 times at 100 ms, up to 5000 ms, for the slot offsets to arrive; if they never
         // do, targetIndex stays on the current slot.
         for(int i = 0; i < 50; ++i) {
            GameManager.sleepQuietly(100L);
            if (GameState.current().pageOffsets != null) {
               break;
            }
         }

         if (GameState.current().pageOffsets == null) {
            this.targetIndex = Location.currentSlot;
            return;
         }

         int nextSlot = -1;
         // An index below 0, such as the -1 from onScreenEvent, becomes the last slot; an index
         // past the end becomes 0.
         if (slot < 0) {
            slot = state.pageOffsets.length - 1;
         } else if (slot >= state.pageOffsets.length) {
            slot = 0;
         }

         if (this instanceof AutoRestock) {
            // AutoRestock jumps to the start of the next block of five slots: with 12 slots, slot
            // 7 leads to 10 and slot 11 leads to 15 % 12 = 3.
            nextSlot = (slot / 5 + 1) * 5 % state.pageOffsets.length;
         } else {
            int lowest = -1;

            // Every other task takes the slot with the lowest offset, scanning from slot + 1 with
            // wrap and skipping the given slot; ties keep the first found. Offsets {5, 2, 2, 9}
            // with slot 0 give slot 1.
            for(int k = (slot + 1) % state.pageOffsets.length; k != slot; k = (k + 1) % state.pageOffsets.length) {
               if (lowest == -1 || state.pageOffsets[k] < lowest) {
                  nextSlot = k;
                  lowest = state.pageOffsets[k];
               }
            }
         }

         MessageSender.getInstance().sendTravel(nextSlot, botSlot);
         Location.waitFor(3000L);
         this.targetIndex = nextSlot;
         if (this.isPartyLeader()) {
            MessageSender.getInstance().sendStringQ(slotPrefix.concat(String.valueOf(nextSlot)));
         }

         int attempts = 0;

         // Up to five more requests, each preceded by a 3000 ms sleep, while the current slot has
         // not changed.
         while(Location.currentSlot != nextSlot && attempts < 5) {
            ++attempts;
            int pending = MainCanvas.pendingCommand;
            GameManager.sleepQuietly(3000L);
            MessageSender.getInstance().sendTravel(nextSlot, botSlot);
            Location.waitFor(3000L);
         }

         lastPassTime = System.currentTimeMillis();
      }
   }

   /**
    * Range is AutoPlayer.defaultCapacity when tracking is on, otherwise selectedIndexW, with a
    * negative value meaning no limit. Returns true on the first unlooped track that meets the unit
    * checks, is in range and is not near a tracked player; chooseGround uses it to hold off
    * routing.
    */
   protected boolean hasNearbyWanted() {
      Player self = Player.getInstance();
      int range = AutoPlayer.trackEnabled ? AutoPlayer.defaultCapacity : (AutoPlayer.selectedIndexW < 0 ? -1 : AutoPlayer.selectedIndexW);

      for(int i = 0; i < GameState.tracks.size(); ++i) {
         Track track;
         if (!(track = (Track)GameState.tracks.elementAt(i)).looped && (self.jobInfo.classId == 1 && track.unitType.id == 218 || track.unitType.category == 19 || AutoPlayer.isHidden(track.unitType) && (AutoPlayer.countEmptySlots() > 2 || track.unitType.unlocked && AutoPlayer.isIgnored(track.unitType.id))) && (range < 0 || MathUtil.distance(self.x, self.y, track.endPos, track.endTime) <= range) && !this.isNearTracked(track.endPos, track.endTime)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Builds the stage mask, with bit 1 for stage 0, bit 2 for stage 1 and bit 4 for stage 2:
    * (true, false, true) gives 5. skipRoute gives -1, which has every bit set.
    */
   public final int buildFlags(boolean first, boolean second, boolean third) {
      if (this.skipRoute) {
         return -1;
      } else {
         int flags = 0;
         if (first) {
            flags = 1;
         }

         if (second) {
            flags |= 2;
         }

         if (third) {
            flags |= 4;
         }

         return flags;
      }
   }

   /**
    * Returns the first living player with team 3 or team 1, or one whose leader is self.
    */
   static Player findFriendly() {
      for(int i = 0; i < GameState.players.size(); ++i) {
         Player player = (Player)GameState.players.elementAt(i);
         if (player != null && !player.isDead() && (player.team == 3 || Player.getInstance().id == player.leaderId || player.team == 1)) {
            return player;
         }
      }

      return null;
   }

   /**
    * Runs at most once per AutoPlayer.inputDelayMs and picks the nearest candidate track within
    * defaultCapacity whose originX was not requested recently. bestDistance starts one past the
    * capacity so any in-range track can win, and ties keep the earlier track. The chosen id is
    * remembered for 500 ms.
    */
   private void searchNearest(Player self, int itemType) {
      long now;
      if ((now = System.currentTimeMillis()) - lastSearchTime >= AutoPlayer.inputDelayMs) {
         int flags = this.buildFlags(Player.areaX, Player.areaY, Player.areaZ);
         Track best = null;
         int bestDistance = AutoPlayer.defaultCapacity + 1;
         int count = GameState.tracks.size();

         for(int i = 0; i < count; ++i) {
            Track track;
            int distance;
            if (this.isTrackCandidate(self, itemType, flags, track = (Track)GameState.tracks.elementAt(i)) && !isRecent(track.originX, now) && (distance = MathUtil.distance(self.x, self.y, track.endPos, track.endTime)) <= AutoPlayer.defaultCapacity && distance < bestDistance) {
               bestDistance = distance;
               best = track;
            }
         }

         if (best != null) {
            lastTargetId = best.originX;
            self.trackTarget = best;
            MessageSender.getInstance().sendShortIndex(best.originX);
            lastSearchTime = now;
            recordRecent(best.originX, now, 500L);
         }
      }

   }

   /**
    * Checks unit types 275 to 278 in order and uses the first one that the player holds and whose
    * effect, matched by cost, is not active; at most one item is used per call.
    */
   public static void useBuffItems() {
      if (!hasEffectWithCost(UnitTypes.getType((short)275)) && AutoPlayer.findPieceByType(275) != null) {
         MessageSender.getInstance().sendByteCodeG(AutoPlayer.findPieceByType(275).itemCode);
         GameManager.sleepQuietly(200L);
         hasEffectWithCost(UnitTypes.getType((short)275));
      } else if (!hasEffectWithCost(UnitTypes.getType((short)276)) && AutoPlayer.findPieceByType(276) != null) {
         MessageSender.getInstance().sendByteCodeG(AutoPlayer.findPieceByType(276).itemCode);
         GameManager.sleepQuietly(200L);
         hasEffectWithCost(UnitTypes.getType((short)276));
      } else if (!hasEffectWithCost(UnitTypes.getType((short)277)) && AutoPlayer.findPieceByType(277) != null) {
         MessageSender.getInstance().sendByteCodeG(AutoPlayer.findPieceByType(277).itemCode);
         GameManager.sleepQuietly(200L);
         hasEffectWithCost(UnitTypes.getType((short)277));
      } else if (!hasEffectWithCost(UnitTypes.getType((short)278)) && AutoPlayer.findPieceByType(278) != null) {
         MessageSender.getInstance().sendByteCodeG(AutoPlayer.findPieceByType(278).itemCode);
         GameManager.sleepQuietly(200L);
         hasEffectWithCost(UnitTypes.getType((short)278));
      }

   }

   /**
    * True only in party mode when the first party member is self.
    */
   private boolean isPartyLeader() {
      if (this.partyMode && GameState.partyMembers.size() > 0 && ((PartyMember)GameState.partyMembers.firstElement()).ownerId == Player.getInstance().id) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * True as soon as any player on the map has a NameListMenu-blocked name.
    */
   static boolean anyBlockedNamePresent() {
      for(int i = 0; i < GameState.players.size(); ++i) {
         if (NameListMenu.isBlocked(((Player)GameState.players.elementAt(i)).name)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Accepts urgent items, or items of nonzero kind, stage other than 3 and a value unlike the
    * base value. A non-urgent stage 0 item is classified by value: with base 50, value 500 becomes
    * stage 1, 5000 becomes stage 2, and 750 is dropped; item 89 becomes stage 2 whatever its
    * value. Items already in the queue are not added again.
    */
   public static void queueGround(GroundItem ground) {
      if (ground.urgent || ground.kind != 0 && ground.stage != 3 && ground.value != ground.getType().baseValue) {
         if (!ground.urgent && ground.stage == 0) {
            if (ground.value == 10 * ground.getType().baseValue) {
               ground.stage = 1;
            } else {
               if (ground.value != 100 * ground.getType().baseValue && ground.itemId != 89) {
                  return;
               }

               ground.stage = 2;
            }
         }

         if (!pendingDrops.contains(ground)) {
            pendingDrops.addElement(ground);
         }

      }
   }

   /**
    * Returns false for any flags of 4 or more, so masks 4 to 7 skip the check, though -1 does not.
    * Otherwise a drop blocks when stage 1 is unwanted (bit 2 clear), stage 2 is unwanted (bit 4
    * clear), or it is urgent and bits 2 and 4 are not both set; stage 3 never blocks. A blocking
    * drop within 200 units horizontally and 100 vertically makes the result true.
    */
   private boolean hasNearbyLoot(int flags, int x, int y) {
      if (flags >= 4) {
         return false;
      } else {
         for(int i = 0; i < pendingDrops.size(); ++i) {
            GroundItem drop = (GroundItem)pendingDrops.elementAt(i);
            if (drop.stage != 0 && drop.quantity > 0 && drop.kind != 0) {
               boolean blocking;
               if (drop.stage == 3) {
                  blocking = false;
               } else if (drop.urgent && (flags & 6) != 6) {
                  blocking = true;
               } else if (drop.stage == 1 && (flags & 2) == 0) {
                  blocking = true;
               } else if (drop.stage == 2 && (flags & 4) == 0) {
                  blocking = true;
               } else {
                  blocking = false;
               }

               if (blocking && MathUtil.abs(x - drop.x) <= 200 && MathUtil.abs(y - drop.y) <= 100) {
                  return true;
               }
            } else {
               // Stale entries are removed during the scan, and the index steps back so the
               // element moved into this position is not skipped.
               pendingDrops.removeElement(drop);
               --i;
            }
         }

         return false;
      }
   }

   /**
    * Sends a travel request for an explicit slot, spaced by lastMoveTime. Without a usable keeper,
    * both a listed room and a findBotSlot result are required. A throttled call only sleeps 100
    * ms, so callers keep calling until the move happens; up to five retries follow, 3000 ms apart.
    */
   protected void walkToIndex(int slot) {
      if (Location.currentSlot != slot) {
         int botSlot;
         if ((botSlot = AutoPlayer.findBotSlot(37)) == -1) {
            botSlot = AutoPlayer.findBotSlot(35);
         }

         long delay = botSlot != -1 ? 2000L : 3000L;
         if (System.currentTimeMillis() - lastMoveTime <= delay) {
            GameManager.sleepQuietly(100L);
         } else {
            Player keeper;
            if ((keeper = GameState.findByType(13)) != null && keeper.state != 15) {
               if (botSlot == -1 && (Math.abs(keeper.x - Player.getInstance().x) > 22 || Math.abs(keeper.y - Player.getInstance().y) > 22)) {
                  Player.walkTo(keeper.x, keeper.y);
                  GameManager.sleepQuietly(100L);
               }
            } else if (Location.currentRoom != 99 && Location.currentRoom != 103 && Location.currentRoom != 134 && Location.currentRoom != 135 && Location.currentRoom != 136 && Location.currentRoom != 137 || botSlot < 0) {
               return;
            }

            MessageSender.getInstance().sendTravel(slot, botSlot);
            Location.waitFor(3000L);
            int attempts = 0;

            while(Location.currentSlot != slot && attempts < 5) {
               ++attempts;
               int pending = MainCanvas.pendingCommand;
               GameManager.sleepQuietly(3000L);
               MessageSender.getInstance().sendTravel(slot, botSlot);
               Location.waitFor(3000L);
            }

            lastMoveTime = System.currentTimeMillis();
         }
      }
   }

   /**
    * Expects the payload followed by a two-byte checksum, high byte first. Each byte is unmixed
    * with a position term and key bytes indexed modulo 16, then checked against a rolling sum (sum
    * * 31 + byte, kept to 16 bits): decoded bytes {1, 2} give 33, so the trailer must be 0x00,
    * 0x21. A mismatch or a UTF-8 failure returns an empty string.
    */
   private static String decodeText(byte[] data) {
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      int checksum;
      for(checksum = 0; checksum < length; ++checksum) {
         int indexMix = checksum * 13 & 255;
         int keyMix = key[checksum * 7 + 3 & 15] & 255;
         int keyOffset = key[checksum & 15] & 255;
         decoded[checksum] = (byte)((data[checksum] & 255 ^ indexMix ^ keyMix) - keyOffset & 255);
      }

      checksum = 0;

      for(int i = 0; i < length; ++i) {
         checksum = checksum * 31 + (decoded[i] & 255) & '\uffff';
      }

      int expected = (data[length] & 255) << 8 | data[length + 1] & 255;
      if (checksum != expected) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   /**
    * Runs from the static initializer, so the notices are set before any routine uses them.
    */
   private static void initStrings() {
      partyBusyNotice = decodeText(new byte[]{});
      slotPrefix = decodeText(new byte[]{});
      blockedNotice = decodeText(new byte[]{});
   }

   /**
    * Same unit and distance checks as findTracks, without its selectedIndexW range: a class 1
    * player takes unit 218, and other tracks need a hidden, matching or (in AutoBattle status 4)
    * category 26 unit plus free inventory space or an exception. Tracks near blocking loot or
    * tracked players are rejected.
    */
   private boolean isTrackCandidate(Player self, int itemType, int flags, Track track) {
      if (track != null && !track.looped && (self.jobInfo.classId == 1 && track.unitType.id == 218 || (AutoPlayer.isHidden(track.unitType) || track.unitType.id == itemType || this instanceof AutoBattle && AutoBattle.status == 4 && track.unitType.category == 26) && (AutoPlayer.countEmptySlots() > 2 || track.unitType.category == 19 || track.unitType.unlocked && AutoPlayer.isIgnored(track.unitType.id))) && !this.hasNearbyLoot(flags, track.endPos, track.endTime) && !this.isNearTracked(track.endPos, track.endTime)) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Keeps the last valid player in list order whose name NameListMenu blocks, and writes the
    * result, possibly null, to self.targetPlayer.
    */
   private static Player findLastBoss() {
      Player self = Player.getInstance();
      Player found = null;

      for(int i = 0; i < GameState.players.size(); ++i) {
         Player other;
         if ((other = (Player)GameState.players.elementAt(i)).hp > 0 && other.state != 14 && other.state != 5 && other.state != 15 && !AutoPlayer.isNameListed(other.name) && !SavedTextMenu.containsItem(other.name) && NameListMenu.isBlocked(other.name)) {
            found = other;
         }
      }

      self.targetPlayer = found;
      return found;
   }

   /**
    * True when an active effect has effectCode 10 with param 14; handleTarget and autoAttack skip
    * their work while it holds.
    */
   protected static boolean hasEffectCode10() {
      Player self = Player.getInstance();
      if (self.effectsActive) {
         for(int i = 0; i < self.effects.size(); ++i) {
            ScheduledEffect effect = (ScheduledEffect)self.effects.elementAt(i);
            if (effect != null && effect.template.effectCode == 10 && effect.template.param == 14) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * SessionState.reset runs before level, gold and time are captured, and onPrepare runs last so
    * a subclass sees the cleared fields. retryCount -1 lets engageTarget take the coordinate list
    * path again.
    */
   public void reset() {
      this.roomCode = -1;
      this.targetIndex = -1;
      this.child = null;
      activeBattle = Player.getInstance().skill;
      Ability skill = Player.getInstance().skill;
      SessionState.reset();
      AutoPlayer.retryCount = -1;
      AutoPlayer.listSelectionIndex = 0;
      this.savedLevel = Player.getInstance().level;
      this.savedGold = Player.getInstance().gold;
      this.startTime = System.currentTimeMillis();
      clearPending = false;
      this.partyMode = false;
      boolean effectsActive = Player.getInstance().effectsActive;
      this.onPrepare();
   }

   /**
    * Builds one sprite per selected entry, ground items first and then players, all using the
    * sequence at set.frameCount - 1. With more than one entry, a bolt is spawned from the first
    * entry to at most six of the following ones, because the loop stops after adding index 6. When
    * both lists are empty, self.sprites is left unchanged.
    */
   public static void buildSprites(SpriteSet set) {
      if (selectedGround.size() > 0 || selectedPlayers.size() > 0) {
         Sprite[] sprites = new Sprite[selectedGround.size() + selectedPlayers.size()];

         for(int i = 0; i < selectedGround.size(); ++i) {
            sprites[i] = new Sprite();
            sprites[i].sequence = GameState.sequences[set.frameCount - 1];
            sprites[i].model = (GroundItem)selectedGround.elementAt(i);
         }

         for(int i = 0; i < selectedPlayers.size(); ++i) {
            sprites[i + selectedGround.size()] = new Sprite();
            sprites[i + selectedGround.size()].sequence = GameState.sequences[set.frameCount - 1];
            sprites[i + selectedGround.size()].owner = (Player)selectedPlayers.elementAt(i);
         }

         if (sprites.length > 1) {
            Tile2 origin = new Tile2();
            if (sprites[0].model != null) {
               origin = new Tile2(sprites[0].model.tileX, sprites[0].model.tileY);
            } else if (sprites[0].owner != null) {
               origin = new Tile2(sprites[0].owner.x, sprites[0].owner.y);
            }

            SyncVector points = new SyncVector();

            for(int i = 1; i < sprites.length; ++i) {
               if (sprites[i].model != null) {
                  points.addElement(new Tile2(sprites[i].model.tileX, sprites[i].model.tileY));
               } else if (sprites[i].owner != null) {
                  points.addElement(new Tile2(sprites[i].owner.x, sprites[i].owner.y));
               }

               if (i > 5) {
                  break;
               }
            }

            LightningBolt.spawnBolt(points, origin, true, Player.getInstance().getSlot());
         }

         Player.getInstance().sprites = sprites;
      }
   }

   /**
    * Items 225, and item 202 of kind 8, are never picked up. While AutoPlayer.connected with
    * itemType -1, the positive entries of pathCache act as an allow list: {0, 17, 0} accepts only
    * item 17, and a list with no positive entry accepts everything. Otherwise itemType -1 accepts
    * all items and any other value needs an exact match.
    */
   private static boolean canPickUp(GroundItem ground, int itemType) {
      if (ground.itemId == 202 && ground.kind == 8 || ground.itemId == 225) {
         return false;
      }

      if (AutoPlayer.connected && itemType == -1) {
         boolean hasFilter = false;

         for(int i = 0; i < AutoPlayer.pathCache.length; ++i) {
            if (AutoPlayer.pathCache[i] > 0) {
               hasFilter = true;
               if (ground.itemId == AutoPlayer.pathCache[i]) {
                  return true;
               }
            }
         }

         if (!hasFilter) {
            return true;
         } else {
            return false;
         }
      }

      if (itemType >= 0 && ground.itemId != itemType) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Reuses the slot that already holds the id or the first expired one; if neither exists among
    * the slots scanned, the one expiring soonest is overwritten. Expiry only moves forward, so a
    * 500 ms record cannot shorten an existing 3000 ms one.
    */
   private static void recordRecent(int id, long now, long duration) {
      int slot = 0;

      for(int i = 0; i < recentIds.length; ++i) {
         if (recentIds[i] == id || now >= recentTimes[i]) {
            slot = i;
            break;
         }

         if (recentTimes[i] < recentTimes[slot]) {
            slot = i;
         }
      }

      recentIds[slot] = id;
      long until;
      if ((until = now + duration) > recentTimes[slot]) {
         recentTimes[slot] = until;
      }

   }

   /**
    * Only a party member who is not the leader, outside AutoFollow, copies the ground item of the
    * leader's target, and only while that target is alive and the item still has quantity and
    * kind.
    */
   protected void followLeaderTarget() {
      if (!this.partyMode) {
         return;
      }

      if (this instanceof AutoFollow) {
         return;
      }

      if (GameState.partyMembers.size() == 0) {
         return;
      }

      PartyMember leader = (PartyMember)GameState.partyMembers.firstElement();
      Player self;
      if ((self = Player.getInstance()).id == leader.ownerId) {
         return;
      }

      Player leaderTarget;
      if ((leaderTarget = leader.target) != null && leaderTarget.hp > 0) {
         GroundItem ground;
         if ((ground = leaderTarget.targetGround) != null && ground.quantity > 0 && ground.kind != 0) {
            self.targetGround = ground;
         }
      }
   }

   /**
    * Without a target, mode 0 takes the nearest player passing isAllyOf, mode 1 the last valid
    * player, and modes 2 and 3 the last blocked name; mode 3 falls back to item farming when
    * nothing is found. With a target and activeBattle set, it picks an ability, walks closer when
    * out of range, sends invite or team codes for blocked names, and fires at the target and its
    * neighbours.
    */
   protected void handleTarget(int mode) {
      Player self = Player.getInstance();
      if (!hasEffectCode12() && !hasEffectCode10()) {
         Player target;
         // The target is read before the searches below, so the rest of the call works with the
         // target as it was on entry.
         if ((target = self.targetPlayer) == null && this.switchPending) {
            this.switchPending = false;
            MessageSender.getInstance().sendByteCodeD(0);
         }

         if (self.targetPlayer == null) {
            if (mode == 1) {
               findLastEnemy();
            } else if (mode == 0) {
               findNearestEnemyTo(self);
            } else if (mode == 2 || mode == 3) {
               findLastBoss();
            }

            if (mode == 3 && self.targetPlayer == null) {
               this.engageTarget(-1, this.buildFlags(Player.areaX, Player.areaY, Player.areaZ));
            }
         } else if (activeBattle != null) {
            switchTarget(target);
            Ability ability;
            // Mode 1 always uses the basic skill and skips the substitutions below.
            if (mode == 1) {
               ability = Player.getInstance().skill;
            } else {
               ability = activeBattle;
            }

            if (activeBattle.isCoolingDown() && mode != 1) {
               if (self.jobInfo.classId == 3) {
                  for(int i = 0; i < self.skills.size(); ++i) {
                     Ability skill;
                     if ((skill = (Ability)self.skills.elementAt(i)) != null && skill.type.code == 25 && System.currentTimeMillis() - skill.lastUsedTime >= skill.cooldownMs - 300L) {
                        ability = skill;
                        GameManager.sleepQuietly(500L);
                     }

                     Ability buff;
                     // For class 3, a ready code 24 skill is sent at the target on the spot,
                     // inside the loop, in addition to any later firing.
                     if ((buff = (Ability)self.skills.elementAt(i)) != null && buff.type.code == 24 && System.currentTimeMillis() - buff.lastUsedTime >= buff.cooldownMs) {
                        selectedPlayers.removeAllElements();
                        selectedPlayers.addElement(target);
                        ability = buff;
                        MessageSender.getInstance().sendShortCodeC(buff.type.code);
                        MessageSender.getInstance().sendTwoListsMode(new SyncVector(), selectedPlayers, 2);
                        buff.lastUsedTime = System.currentTimeMillis();
                        buff.flashing = true;
                        if (!AutoPlayer.inputBlocked) {
                           self.useCode(GameState.itemCodes[buff.type.code], 0);
                        }
                     }
                  }
               }

               if (self.jobInfo.classId == 1) {
                  for(int i = 0; i < self.skills.size(); ++i) {
                     Ability skill;
                     if ((skill = (Ability)self.skills.elementAt(i)) != null && skill.type.code == 7 && System.currentTimeMillis() - skill.lastUsedTime >= skill.cooldownMs - 300L) {
                        ability = skill;
                        GameManager.sleepQuietly(500L);
                     }
                  }
               }

               if (self.jobInfo.classId == 4) {
                  for(int i = 0; i < self.skills.size(); ++i) {
                     Ability skill;
                     if ((skill = (Ability)self.skills.elementAt(i)) != null && skill.type.code == 34 && System.currentTimeMillis() - skill.lastUsedTime >= skill.cooldownMs - 300L) {
                        ability = skill;
                        GameManager.sleepQuietly(500L);
                     }
                  }
               }

               if (self.jobInfo.classId == 5) {
                  for(int i = 0; i < self.skills.size(); ++i) {
                     Ability skill;
                     if ((skill = (Ability)self.skills.elementAt(i)) != null && skill.type.code == 43 && System.currentTimeMillis() - skill.lastUsedTime >= skill.cooldownMs - 300L) {
                        ability = skill;
                        GameManager.sleepQuietly(500L);
                     }
                  }
               }

               if (self.jobInfo.classId == 6) {
                  for(int i = 0; i < self.skills.size(); ++i) {
                     Ability skill;
                     if ((skill = (Ability)self.skills.elementAt(i)) != null && skill.type.kind == 2 && (skill.type.code < 67 || skill.type.code > 72) && System.currentTimeMillis() - skill.lastUsedTime >= skill.cooldownMs - 300L) {
                        ability = skill;
                        GameManager.sleepQuietly(500L);
                     }
                  }
               }
            }

            if (ability.type.kind == 2) {
               if (System.currentTimeMillis() - ability.lastUsedTime >= ability.cooldownMs) {
                  MessageSender.getInstance().sendShortCodeC(ability.type.code);
                  MessageSender.getInstance().sendStateFlag();
                  ability.lastUsedTime = System.currentTimeMillis();
                  ability.flashing = true;
                  GameManager.sleepQuietly(100L);
                  return;
               }
            } else {
               // Kinds 1 and 3 out of range: modes 1, 2, 3 and -1 walk toward the target at most
               // every 300 ms and return; mode 0 returns without moving. Inside the 300 ms window
               // the call carries on and fires from where it stands.
               if ((ability.type.kind == 1 || ability.type.kind == 3) && (Math.abs(self.x - target.x) > ability.baseHeight || Math.abs(self.y - target.y) > ability.baseWidth)) {
                  if (mode != 1 && mode != 2 && mode != 3 && mode != -1) {
                     return;
                  }

                  if (System.currentTimeMillis() - this.lastActionTime >= 300L) {
                     moveAndSetTarget(target, 25L);
                     this.lastActionTime = System.currentTimeMillis();
                     return;
                  }
               }

               if (NameListMenu.isBlocked(target.name) && (mode == 2 || mode == 3)) {
                  // Without invite mode it sends byte code 3 when neither side is team 3; with
                  // invite mode it sends the target's id unless the two players are each other's
                  // leaders.
                  if (!AutoPlayer.inviteMode) {
                     if (self.team != 3 && target.team != 3) {
                        MessageSender.getInstance().sendByteCodeD(3);
                        this.switchPending = true;
                     }
                  } else if (Player.getInstance().leaderId != target.id || Player.getInstance().id != target.leaderId) {
                     MessageSender.getInstance().sendIntCodeG(target.id);
                  }
               }

               int rangeX = ability.baseHeight;
               int rangeY = ability.baseWidth;
               selectedPlayers.removeAllElements();
               selectedGround.removeAllElements();
               selectedPlayers.addElement(target);

               for(int i = 0; i < GameState.players.size() && selectedGround.size() + selectedPlayers.size() < ability.iconX; ++i) {
                  Player player;
                  if ((player = (Player)GameState.players.elementAt(i)).hp > 0 && player.state != 14 && player.state != 5 && player.state != 15 && !player.equals(target) && (player.team == 3 || self.team == 3 || player.team == 1 && self.team == 1 || self.leaderId >= 0 && self.leaderId == player.id || self.followId >= 0 && self.followId == player.id || player.leaderId == self.id) && !AutoPlayer.isNameListed(player.name) && !SavedTextMenu.containsItem(player.name) && target.x - rangeX <= player.x && player.x <= target.x + rangeX && target.y - rangeY <= player.y && player.y <= target.y + rangeY) {
                     selectedPlayers.addElement(player);
                  }
               }

               // isBlockedForSelf with flags 8 accepts only stage 3, so only stage 3 items near
               // the target join the list.
               for(int i = 0; i < GameState.groundItems.size() && selectedGround.size() + selectedPlayers.size() < ability.iconX; ++i) {
                  GroundItem ground;
                  if ((ground = (GroundItem)GameState.groundItems.elementAt(i)).kind != 0 && ground.kind != 1 && target.x - 100 <= ground.x && ground.x <= target.x + 100 && target.y - 50 <= ground.y && ground.y <= target.y + 50 && isBlockedForSelf(ground.stage, 8)) {
                     selectedGround.addElement(ground);
                  }
               }

               MessageSender.getInstance().sendShortCodeC(ability.type.code);
               MessageSender.getInstance().sendTwoListsMode(selectedGround, selectedPlayers, 2);
            }

            // The request above is sent even while cooling down; only the timestamp and flash
            // update wait for the cooldown to pass.
            if (System.currentTimeMillis() - ability.lastUsedTime >= ability.cooldownMs) {
               ability.lastUsedTime = System.currentTimeMillis();
               ability.flashing = true;
            }
         }
      }
   }

   /**
    * Attacks other players per the Config2 selections. A call without a target only picks one, or
    * farms items when none is found and zSelection is 0, and returns; the attack happens on later
    * calls. With a target it validates it, may follow it, picks an ability, arranges team
    * membership out of combat, and sends the ability at the target and the players chosen by the
    * selection modes.
    */
   protected final void autoAttack() {
      Player self;
      // Uses item type 257 once hitCount reaches Config2.sampleSize, at most every 1500 ms, before
      // the effect checks.
      if ((self = Player.getInstance()).hitCount >= Config2.sampleSize && Config2.eFlagB && System.currentTimeMillis() - this.lastItemUseTime >= 1500L && AutoPlayer.findPieceByType(257) != null) {
         this.lastItemUseTime = System.currentTimeMillis();
         MessageSender.getInstance().sendByteCodeG(AutoPlayer.findPieceByType(257).itemCode);
      }

      if (!hasEffectCode12() && !hasEffectCode10()) {
         Player target = self.targetPlayer;
         selectedPlayers.removeAllElements();
         selectedGround.removeAllElements();
         if (target == null) {
            if (Player.getInstance().team == 3 && Config2.bSelection != 3) {
               MessageSender.getInstance().sendByteCodeD(0);
            }

            Player picked;
            if ((picked = pickTarget()) == null && Config2.zSelection == 0) {
               this.engageTarget(-1, this.buildFlags(Player.areaX, Player.areaY, Player.areaZ));
               return;
            }

            // picked can be null here when zSelection is not 0; moveAndSetTarget ignores null.
            GameManager.resetFor(picked);
            if (Config2.cSelection == 0) {
               moveAndSetTarget(picked, 10L);
            }

            return;
         }

         // Each failed check clears the target and returns, so the next call picks afresh.
         if (Config2.cSelection == 1 && !isNearSelf(target)) {
            self.targetPlayer = null;
            return;
         }

         if (SavedTextMenu.containsItem(target.name)) {
            self.targetPlayer = null;
            return;
         }

         if (Config2.dSelection == 1 && !NameListMenu.isBlocked(target.name)) {
            self.targetPlayer = null;
            return;
         }

         // Follows the target only in cSelection 0, at most every AutoPlayer.lastSaveTime ms, and
         // sleeps AutoPlayer.lastSyncTime after each walk.
         if (System.currentTimeMillis() - this.lastActionTime >= AutoPlayer.lastSaveTime && Config2.cSelection == 0) {
            moveAndSetTarget(target, AutoPlayer.lastSyncTime);
            this.lastActionTime = System.currentTimeMillis();
         }

         Ability ability;
         if (Player.skillEnabled) {
            ability = activeBattle;
         } else {
            ability = Player.getInstance().skill;
         }

         if (ability != null) {
            // Substitutions mirror engageTarget: the class loops have no break, so the last ready
            // match wins, with a 500 ms sleep per match; class 3 code 24 is sent at the target
            // immediately.
            if (ability.isCoolingDown()) {
               if (AutoPlayer.isIgnored(545) && Player.comboEnabled && Player.getInstance().pendingAction == null) {
                  for(int i = 0; i < self.skills.size(); ++i) {
                     Ability skill;
                     if ((skill = (Ability)self.skills.elementAt(i)) != null && skill.type.code >= 67 && skill.type.code <= 72 && System.currentTimeMillis() - skill.lastUsedTime >= skill.cooldownMs - 300L) {
                        ability = skill;
                        GameManager.sleepQuietly(500L);
                     }
                  }
               }

               if (Player.skillEnabled) {
                  if (self.jobInfo.classId == 3) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Ability skill;
                        if ((skill = (Ability)self.skills.elementAt(i)) != null && skill.type.code == 24 && System.currentTimeMillis() - skill.lastUsedTime >= skill.cooldownMs) {
                           selectedPlayers.removeAllElements();
                           selectedPlayers.addElement(target);
                           ability = skill;
                           MessageSender.getInstance().sendShortCodeC(skill.type.code);
                           MessageSender.getInstance().sendTwoListsMode(new SyncVector(), selectedPlayers, 2);
                           skill.lastUsedTime = System.currentTimeMillis();
                           skill.flashing = true;
                           if (!AutoPlayer.inputBlocked) {
                              self.useCode(GameState.itemCodes[skill.type.code], 0);
                           }
                        }
                     }
                  }

                  if (self.jobInfo.classId == 6) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Ability skill;
                        if ((skill = (Ability)self.skills.elementAt(i)) != null && skill.type.kind == 2 && (skill.type.code < 67 || skill.type.code > 72) && System.currentTimeMillis() - skill.lastUsedTime >= skill.cooldownMs - 300L) {
                           ability = skill;
                           GameManager.sleepQuietly(500L);
                        }
                     }
                  }

                  if (self.jobInfo.classId == 4) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Ability skill;
                        if ((skill = (Ability)self.skills.elementAt(i)) != null && skill.type.kind == 2 && skill.type.kind != 31 && System.currentTimeMillis() - skill.lastUsedTime >= skill.cooldownMs - 300L) {
                           ability = skill;
                           GameManager.sleepQuietly(500L);
                        }
                     }
                  }

                  if (self.jobInfo.classId == 3) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Ability skill;
                        if ((skill = (Ability)self.skills.elementAt(i)) != null && skill.type.code == 25 && System.currentTimeMillis() - skill.lastUsedTime >= skill.cooldownMs - 300L) {
                           ability = skill;
                           GameManager.sleepQuietly(500L);
                        }
                     }
                  }

                  if (self.jobInfo.classId == 2) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Ability skill;
                        if ((skill = (Ability)self.skills.elementAt(i)) != null && (skill.type.code == 13 || skill.type.code == 16) && System.currentTimeMillis() - skill.lastUsedTime >= skill.cooldownMs - 300L) {
                           ability = skill;
                           GameManager.sleepQuietly(500L);
                        }
                     }
                  }

                  if (self.jobInfo.classId == 1) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Ability skill;
                        if ((skill = (Ability)self.skills.elementAt(i)) != null && skill.type.code == 7 && System.currentTimeMillis() - skill.lastUsedTime >= skill.cooldownMs - 300L) {
                           ability = skill;
                           GameManager.sleepQuietly(500L);
                        }
                     }
                  }

                  if (self.jobInfo.classId == 5) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Ability skill;
                        if ((skill = (Ability)self.skills.elementAt(i)) != null && (skill.type.code == 42 || skill.type.code == 43) && System.currentTimeMillis() - skill.lastUsedTime >= skill.cooldownMs - 300L) {
                           ability = skill;
                           GameManager.sleepQuietly(500L);
                        }
                     }
                  }
               } else if (self.jobInfo.classId == 6) {
                  for(int i = 0; i < self.skills.size(); ++i) {
                     Ability skill;
                     if ((skill = (Ability)self.skills.elementAt(i)) != null && (skill.type.code == 51 || skill.type.code == 52) && System.currentTimeMillis() - skill.lastUsedTime >= skill.cooldownMs - 300L) {
                        ability = skill;
                        GameManager.sleepQuietly(500L);
                     }
                  }
               }
            }

            int rangeX = ability.baseHeight;
            int rangeY = ability.baseWidth;
            // Kind 2 abilities are sent without targets regardless of cooldown, then the step ends
            // after 500 ms.
            if (ability.type.kind == 2) {
               MessageSender.getInstance().sendShortCodeC(ability.type.code);
               MessageSender.getInstance().sendStateFlag();
               ability.lastUsedTime = System.currentTimeMillis();
               ability.flashing = true;
               if (!AutoPlayer.inputBlocked) {
                  self.useCode(GameState.itemCodes[ability.type.code], 0);
               }

               GameManager.sleepQuietly(500L);
               return;
            }

            // team 3 is requested before attacking unless already paired with the target
            teamSetup: {
               if (!Location.inCombat()) {
                  sameTeamCheck: {
                     // bSelection 0: when the players lead each other it falls through to the team
                     // check, otherwise it sends the target's id and stops. bSelection 1: sends
                     // byte code 3 unless both sides are team 3. bSelection 3: sends byte code 3
                     // only when self is not team 3. Any other value sends nothing.
                     switch(Config2.bSelection) {
                     case 0:
                        if (Player.getInstance().leaderId == target.id && Player.getInstance().id == target.leaderId) {
                           break;
                        }

                        MessageSender.getInstance().sendIntCodeG(target.id);
                        break teamSetup;
                     case 1:
                        break;
                     case 3:
                        break sameTeamCheck;
                     default:
                        break teamSetup;
                     }

                     if (Player.getInstance().team != 3 || target.team != 3) {
                        MessageSender.getInstance().sendByteCodeD(3);
                        break teamSetup;
                     }
                  }

                  if (Player.getInstance().team != 3) {
                     MessageSender.getInstance().sendByteCodeD(3);
                  }
               }
            }

            selectedPlayers.removeAllElements();
            selectedPlayers.addElement(target);
            // The list always starts with the target and grows to at most iconX players.
            // dSelection 1 restricts extras to blocked names (near self when cSelection is 1);
            // otherwise extras come from the ability range around the target, or from around self
            // when cSelection is 1. In either case, any valid player within 50 units of the target
            // may fill the remaining room.
            if (Config2.dSelection == 1) {
               if (Config2.cSelection != 1) {
                  for(int i = 0; i < GameState.players.size() && selectedPlayers.size() < ability.iconX; ++i) {
                     Player player;
                     if ((player = (Player)GameState.players.elementAt(i)).hp > 0 && player.state != 14 && player.state != 5 && player.state != 15 && !player.equals(target) && (player.team == 3 || self.team == 3 || player.team == 1 && self.team == 1 || self.leaderId >= 0 && self.leaderId == player.id || self.followId >= 0 && self.followId == player.id) && !AutoPlayer.isNameListed(player.name) && !SavedTextMenu.containsItem(player.name) && NameListMenu.isBlocked(player.name)) {
                        selectedPlayers.addElement(player);
                     }
                  }
               } else {
                  for(int i = 0; i < GameState.players.size() && selectedPlayers.size() < ability.iconX; ++i) {
                     Player player;
                     if ((player = (Player)GameState.players.elementAt(i)).hp > 0 && player.state != 14 && player.state != 5 && player.state != 15 && !player.equals(self) && (player.team == 3 || self.team == 3 || player.team == 1 && self.team == 1 || self.leaderId >= 0 && self.leaderId == player.id || self.followId >= 0 && self.followId == player.id) && !AutoPlayer.isNameListed(player.name) && !SavedTextMenu.containsItem(player.name) && isNearSelf(player) && NameListMenu.isBlocked(player.name)) {
                        selectedPlayers.addElement(player);
                     }
                  }

                  for(int i = 0; i < GameState.players.size() && selectedPlayers.size() < ability.iconX; ++i) {
                     Player player;
                     if ((player = (Player)GameState.players.elementAt(i)).hp > 0 && player.state != 14 && player.state != 5 && player.state != 15 && !player.equals(target) && !AutoPlayer.isNameListed(player.name) && !SavedTextMenu.containsItem(player.name) && isWithin50(player, target)) {
                        selectedPlayers.addElement(player);
                     }
                  }
               }
            } else if (Config2.cSelection != 1) {
               for(int i = 0; i < GameState.players.size() && selectedPlayers.size() < ability.iconX; ++i) {
                  Player player;
                  if ((player = (Player)GameState.players.elementAt(i)).hp > 0 && player.state != 14 && player.state != 5 && player.state != 15 && !player.equals(target) && (player.team == 3 || self.team == 3 || player.team == 1 && self.team == 1 || self.leaderId >= 0 && self.leaderId == player.id || self.followId >= 0 && self.followId == player.id) && !AutoPlayer.isNameListed(player.name) && !SavedTextMenu.containsItem(player.name) && target.x - rangeX <= player.x && player.x <= target.x + rangeX && target.y - rangeY <= player.y && player.y <= target.y + rangeY) {
                     selectedPlayers.addElement(player);
                  }
               }

               for(int i = 0; i < GameState.players.size() && selectedPlayers.size() < ability.iconX; ++i) {
                  Player player;
                  if ((player = (Player)GameState.players.elementAt(i)).hp > 0 && player.state != 14 && player.state != 5 && player.state != 15 && !player.equals(target) && !AutoPlayer.isNameListed(player.name) && !SavedTextMenu.containsItem(player.name) && isWithin50(player, target)) {
                     selectedPlayers.addElement(player);
                  }
               }
            } else {
               for(int i = 0; i < GameState.players.size() && selectedPlayers.size() < ability.iconX; ++i) {
                  Player player;
                  if ((player = (Player)GameState.players.elementAt(i)).hp > 0 && player.state != 14 && player.state != 5 && player.state != 15 && !player.equals(self) && (player.team == 3 || self.team == 3 || player.team == 1 && self.team == 1 || self.leaderId >= 0 && self.leaderId == player.id || self.followId >= 0 && self.followId == player.id) && !AutoPlayer.isNameListed(player.name) && !SavedTextMenu.containsItem(player.name) && isNearSelf(player)) {
                     selectedPlayers.addElement(player);
                  }
               }

               for(int i = 0; i < GameState.players.size() && selectedPlayers.size() < ability.iconX; ++i) {
                  Player player;
                  if ((player = (Player)GameState.players.elementAt(i)).hp > 0 && player.state != 14 && player.state != 5 && player.state != 15 && !player.equals(target) && !AutoPlayer.isNameListed(player.name) && !SavedTextMenu.containsItem(player.name) && isWithin50(player, target)) {
                     selectedPlayers.addElement(player);
                  }
               }
            }

            // Fires only after the full cooldown; otherwise the lists stay filled and the next
            // call tries again.
            if (selectedPlayers.size() > 0 && System.currentTimeMillis() - ability.lastUsedTime >= ability.cooldownMs) {
               MessageSender.getInstance().sendShortCodeC(ability.type.code);
               MessageSender.getInstance().sendTwoListsMode(new SyncVector(), selectedPlayers, 2);
               ability.lastUsedTime = System.currentTimeMillis();
               ability.flashing = true;
               if (!AutoPlayer.inputBlocked) {
                  self.useCode(GameState.itemCodes[ability.type.code], 0);
               }
            }
         }
      }
   }

   /**
    * Accepts players outside states 14, 5 and 15 when either side is team 3, both are team 1, they
    * sit on opposite teams 4 and 5, or a leader or follow link joins them.
    */
   private static boolean isAllyOf(Player self, Player other) {
      if (other.state != 14 && other.state != 5 && other.state != 15 && (other.team == 3 || self.team == 3 || other.team == 1 && self.team == 1 || other.team == 5 && self.team == 4 || other.team == 4 && self.team == 5 || self.leaderId >= 0 && self.leaderId == other.id || self.followId >= 0 && self.followId == other.id || other.leaderId >= 0 && other.leaderId == self.id)) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Searches a box around (x, y): halfWidth + 10 to each side, halfHeight above (plus 40 more for
    * classes 0, 1, 3 and 5), and below by halfHeight but at most 30. With halfWidth 12, halfHeight
    * 24, x 500 and y 300, class 2 gives x 478 to 522 and y 276 to 324. The nearest item by the
    * larger axis distance wins, ties keep the earlier one, and kinds 0 and 1 are skipped.
    */
   protected static GroundItem findGroundAt(int x, int y) {
      GroundItem nearest = null;
      Player self = Player.getInstance();
      int left = x - self.halfWidth() - 10;
      int right = x + self.halfWidth() + 10;
      int top = y - self.halfHeight() - (self.jobInfo.classId != 0 && self.jobInfo.classId != 1 && self.jobInfo.classId != 3 && self.jobInfo.classId != 5 ? 0 : 40);
      int bottom;
      if ((bottom = y + self.halfHeight()) > y + 30) {
         bottom = y + 30;
      }

      int nearestDistance = -1;

      for(int i = 0; i < GameState.groundItems.size(); ++i) {
         GroundItem ground = (GroundItem)GameState.groundItems.elementAt(i);
         int dx = Math.abs(x - ground.tileX);
         int dy = Math.abs(y - ground.tileY);
         int distance = dx > dy ? dx : dy;
         if (left <= ground.tileX && ground.tileX <= right && top <= ground.tileY && ground.tileY <= bottom && ground.kind != 0 && ground.kind != 1 && (nearestDistance == -1 || distance < nearestDistance)) {
            nearest = ground;
            nearestDistance = distance;
         }
      }

      return nearest;
   }

   /**
    * True only while a slot holds the id and its expiry lies in the future.
    */
   private static boolean isRecent(int id, long now) {
      for(int i = 0; i < recentIds.length; ++i) {
         if (recentIds[i] == id && now < recentTimes[i]) {
            return true;
         }
      }

      return false;
   }

   /**
    * Like isPartyLeader but without the party mode check.
    */
   public static boolean isPartyLeaderSelf() {
      if (GameState.partyMembers.size() > 0 && ((PartyMember)GameState.partyMembers.firstElement()).ownerId == Player.getInstance().id) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * The message text is not used; a tracking reply only extends the last requested id's memory to
    * 3000 ms, so searchNearest skips it for that long.
    */
   public static void onServerMessage(String message) {
      if (AutoPlayer.trackEnabled && lastTargetId >= 0) {
         long now = System.currentTimeMillis();
         recordRecent(lastTargetId, now, 3000L);
         lastTargetId = -1;
      }

   }

   protected static boolean isUnavailableSelf() {
      return isUnavailable(Player.getInstance());
   }

   /**
    * While the player is in rooms 139 to 148 and the requested room lies outside them, it calls
    * escapeToSafe instead. A different room only pauses 100 ms, when Location.canEnter allows it,
    * so the caller repeats until the room matches. A different slot goes through travelTo for -1
    * (or to activeLevels[0] when keepAliveFlag is set) and through walkToIndex for 0 or more;
    * other negative slots, such as -2, do nothing. On the right slot with positive x and y,
    * AutoMove walks there and other tasks move to the nearest ground item.
    */
   public void onScreenEvent(int room, int slot, int x, int y) {
      if (room >= 139 && room <= 148 || Location.currentRoom < 139 || Location.currentRoom > 148) {
         if (Location.currentRoom != room) {
            if (!Location.canEnter(room)) {
               return;
            }

            GameManager.sleepQuietly(100L);
            return;
         }

         if (Location.currentSlot != slot) {
            if (slot == -1) {
               if (AutoPlayer.keepAliveFlag) {
                  int[] levels = AutoPlayer.activeLevels;
                  AutoPlayer.listSelectionIndex = 0;
                  this.targetIndex = levels[0];
                  this.walkToIndex(this.targetIndex);
                  return;
               }

               this.travelTo(slot);
               return;
            }

            if (slot >= 0) {
               this.walkToIndex(slot);
               return;
            }
         } else if (x > 0 && y > 0) {
            if (this instanceof AutoMove) {
               Player.walkTo(x, y);
               return;
            }

            this.moveToGround(findGroundAt(x, y));
         }

         return;
      }

      escapeToSafe();
   }

   /**
    * Ignores null; the walk uses Location.adjustY for the target's position, and the target is
    * stored before the delay starts.
    */
   protected static void moveAndSetTarget(Player target, long delay) {
      if (target != null) {
         Player self = Player.getInstance();
         Player.walkTo(target.x, Location.adjustY(target.x, target.y));
         self.targetPlayer = target;
         GameManager.sleepQuietly(delay);
      }

   }

   protected final void handleOpcode() {
      try {
         switch(this.opcode) {
         case 60:
         case 61:
            // Opcodes 60 and 61 read a four-byte id; when it is self's, skill.iconY is taken from
            // points, but only if more points than that remain.
            if (Player.getInstance().skill != null && Player.getInstance().id == this.inputStream.readInt() && Player.getInstance().points > Player.getInstance().skill.iconY) {
               Player.getInstance().points -= Player.getInstance().skill.iconY;
            }
            break;
         default:
            break;
         }
      } catch (Exception e) {
         // malformed or short input is ignored
      }

   }

   public static void clearPendingDrops() {
      pendingDrops.removeAllElements();
   }

   @Override
   public abstract String toString();

   /**
    * In debug mode with a coordinate list, it delegates to seekNextSlot and returns the item at
    * the player's position. Otherwise it filters items by quantity, kind, pickability, stage, tag,
    * leader distance and proximity to blocking loot or tracked players, picks one, moves to it and
    * returns it. When nothing qualifies it returns null, and after 1000 ms without an attack and
    * no wanted track, it records the room or advances the route.
    */
   protected GroundItem chooseGround(Player self, int itemType, int flags, Player leaderTarget, boolean canRoute) {
      if (AutoPlayer.debugMode && AutoPlayer.itemIds[Location.currentRoom].size() > 0) {
         this.seekNextSlot(flags, canRoute);
         return findGroundAt(self.x, self.y);
      } else {
         int selfY = self.y;
         int selfX = self.x;
         int bestY = -1;
         int bestX = -1;
         int bestScore = -1;
         GroundItem best = null;
         GroundItem found = null;
         SyncVector items = GameState.groundItems;

         for(int i = 0; i < items.size(); ++i) {
            GroundItem item;
            if ((item = (GroundItem)items.elementAt(i)) != null && item.quantity > 0 && item.kind != 0 && item.kind != 1 && canPickUp(item, itemType) && isBlockedForSelf(item.stage, flags) && !Filter.isTagged(item) && (leaderTarget == null || leaderTarget.id == Player.getInstance().id || MathUtil.distance(item.x, item.y, leaderTarget.x, leaderTarget.y) <= 1000) && !this.hasNearbyLoot(flags, item.tileX, item.tileY) && !this.isNearTracked(item.tileX, item.tileY)) {
               if (this.skipRoute) {
                  if (this.roomCode != 157 && this.roomCode != 158 && this.roomCode != 159) {
                     // With skipRoute, outside rooms 157 to 159, an item replaces the best when it
                     // has a lower stage, a smaller y, or the same y and a smaller x; bestY holds
                     // the best item's y here.
                     if (bestY == -1 || item.stage < bestScore || item.y < bestY || item.y == bestY && item.x < bestX) {
                        bestScore = item.stage;
                        bestY = item.y;
                        bestX = item.x;
                        best = item;
                     }
                  } else if (item.urgent) {
                     found = item;
                     break;
                  }
               } else if (AutoPlayer.rangeLimit == -1 || MathUtil.distance(AutoPlayer.rangeCenterX, AutoPlayer.rangeCenterY, item.x, item.y) <= AutoPlayer.rangeLimit) {
                  int nearby = 0;

                  // Counts items within 100 horizontally and 50 vertically of this one, the item
                  // itself included, capped at activeBattle.iconX.
                  for(int k = 0; k < items.size(); ++k) {
                     GroundItem other;
                     if ((other = (GroundItem)items.elementAt(k)) != null && other.quantity > 0 && other.kind != 0 && other.kind != 1 && canPickUp(item, itemType) && isBlockedForSelf(item.stage, flags) && !Filter.isTagged(item) && MathUtil.abs(other.tileX - item.tileX) <= 100 && MathUtil.abs(other.tileY - item.tileY) <= 50) {
                        ++nearby;
                     }
                  }

                  if (activeBattle != null && nearby > activeBattle.iconX) {
                     nearby = activeBattle.iconX;
                  }

                  // The stage takes the high bits and the count the low four, so the stage
                  // dominates: stage 2 with 3 neighbours scores 35, beating stage 1 with 15 at 31.
                  // Ties go to the shorter distance, which bestY holds in this branch.
                  int score = item.stage << 4 | nearby & 15;
                  // Distance is measured from the leader's target when it is someone other than
                  // self, otherwise from self.
                  int distance = leaderTarget != null && leaderTarget.id != Player.getInstance().id ? MathUtil.distance(leaderTarget.x, leaderTarget.y, item.x, item.y) : MathUtil.distance(selfX, selfY, item.x, item.y);
                  if (score > bestScore || score == bestScore && distance < bestY) {
                     bestScore = score;
                     bestY = distance;
                     best = item;
                  }
               }
            }
         }

         if (found == null) {
            found = best;
         }

         if (found != null) {
            this.moveToGround(found);
            return found;
         } else {
            if (System.currentTimeMillis() - this.lastRetargetTime >= 1000L && !this.hasNearbyWanted()) {
               if (this.skipRoute) {
                  int roomIndex;
                  if ((roomIndex = Location.indexOfRoom(Location.currentRoom)) >= 0) {
                     this.roomCode = roomIndex;
                  }

                  this.lastY = -1;
                  this.lastX = -1;
               } else if (canRoute && SettingsStore2.shouldAutoRun()) {
                  this.advanceRoute();
               }
            }

            return null;
         }
      }
   }

   /**
    * Called last by reset; subclasses override it to prepare their own state.
    */
   protected void onPrepare() {
   }

   /**
    * Returns true when the stage is wanted: flags below 0 accept every stage, and otherwise stage
    * 0 needs bit 1, stage 1 bit 2, stage 2 bit 4 and stage 3 bit 8. Flags 5 accept stages 0 and 2;
    * stages above 3 are accepted only with negative flags.
    */
   private static boolean isBlockedForSelf(int stage, int flags) {
      if (flags >= 0 && (stage != 0 || (flags & 1) <= 0) && (stage != 1 || (flags & 2) <= 0) && (stage != 2 || (flags & 4) <= 0) && (stage != 3 || (flags & 8) <= 0)) {
         return false;
      } else {
         return true;
      }
   }

   protected final void moveToGround(GroundItem ground) {
      if (ground != null) {
         int x = ground.x;
         int y = ground.y;
         Player self = Player.getInstance();
         // some spots in rooms 35 and 37 are reached from a neighbouring tile
         if (Location.currentRoom == 35) {
            if (ground.x == 1428 && ground.y == 528) {
               x = 1452;
               y = 552;
            } else if (ground.x == 1284 && ground.y == 528) {
               x = 1308;
               y = 552;
            } else if (ground.x == 1836 && ground.y == 648) {
               x = 1812;
               y = 672;
            }
         } else if (Location.currentRoom == 37) {
            if ((ground.x == 876 || ground.x == 900) && ground.y == 408) {
               x = 900;
               y = 432;
            } else if ((ground.x == 828 || ground.x == 852) && ground.y == 360) {
               x = 852;
               y = 384;
            } else if ((ground.x == 924 || ground.x == 876) && ground.y == 624) {
               x = 924;
               y = 648;
            } else if (ground.x == 732 && ground.y == 600 || ground.x == 756 && ground.y == 576) {
               x = 756;
               y = 600;
            }
         }

         // On success the old lastX/lastY become the fallback and the current position is
         // recorded; on failure targetGround is cleared so the next step chooses again.
         if (Player.moveTo(x, Location.adjustY(x, y))) {
            this.fallbackX = this.lastX;
            this.fallbackY = this.lastY;
            this.lastX = self.x;
            this.lastY = self.y;
            self.targetGround = ground;
            GameManager.sleepQuietly(AutoPlayer.adjustDelay(10L));
            return;
         }

         self.targetGround = null;
      }
   }

   public final void setOpcode(byte opcode) {
      this.opcode = opcode;
   }

   /**
    * Uses self's size for the box even when origin is another player: halfWidth + 10 to each side
    * and halfHeight above and below, each 40 larger for classes 0, 1, 3 and 5. The nearest
    * available player passing isAllyOf and not listed wins, by the larger axis distance, and is
    * written to origin.targetPlayer.
    */
   private static Player findNearestEnemyTo(Player origin) {
      int originX = origin.x;
      int originY = origin.y;
      Player nearest = null;
      Player self = Player.getInstance();
      int left = originX - self.halfWidth() - 10;
      int right = originX + self.halfWidth() + 10;
      int top = originY - self.halfHeight() - (self.jobInfo.classId != 0 && self.jobInfo.classId != 1 && self.jobInfo.classId != 3 && self.jobInfo.classId != 5 ? 0 : 40);
      int bottom = originY + self.halfHeight() + (self.jobInfo.classId != 0 && self.jobInfo.classId != 1 && self.jobInfo.classId != 3 && self.jobInfo.classId != 5 ? 0 : 40);
      int nearestDistance = -1;

      for(int i = 0; i < GameState.players.size(); ++i) {
         Player other = (Player)GameState.players.elementAt(i);
         int dx = Math.abs(originX - other.x);
         int dy = Math.abs(originY - other.y);
         int distance = dx > dy ? dx : dy;
         if (other != null && left <= other.x && other.x <= right && top <= other.y && other.y <= bottom && !isUnavailable(other) && isAllyOf(self, other) && !AutoPlayer.isNameListed(other.name) && !SavedTextMenu.containsItem(other.name) && (nearestDistance == -1 || distance < nearestDistance)) {
            nearest = other;
            nearestDistance = distance;
         }
      }

      origin.targetPlayer = nearest;
      return nearest;
   }

   /**
    * One step of the routine.
    */
   protected abstract void tick();

   /**
    * With tracking on, it only asks searchNearest to request one track. Otherwise it collects
    * qualifying tracks closer than selectedIndexW, when that is set, and visits them in order: at
    * each one it walks there, sends the index twice per attempt, and marks the track looped after
    * a reply, four attempts, mode 2 or an existing loop mark. A missed reply with a tracked player
    * nearby or hp at 0 ends the whole visit. Afterwards it walks back to the start and restores
    * the ground target.
    */
   public void findTracks(int itemType) {
      Player self = Player.getInstance();
      if (!hasEffectCode12()) {
         if (AutoPlayer.trackEnabled) {
            this.searchNearest(self, itemType);
            return;
         }

         trackCandidates.removeAllElements();
         int flags = this.buildFlags(Player.areaX, Player.areaY, Player.areaZ);

         for(int i = 0; i < GameState.tracks.size(); ++i) {
            Track track;
            if (!(track = (Track)GameState.tracks.elementAt(i)).looped && (self.jobInfo.classId == 1 && track.unitType.id == 218 || (AutoPlayer.isHidden(track.unitType) || track.unitType.id == itemType || this instanceof AutoBattle && AutoBattle.status == 4 && track.unitType.category == 26) && (AutoPlayer.countEmptySlots() > 2 || track.unitType.category == 19 || track.unitType.unlocked && AutoPlayer.isIgnored(track.unitType.id))) && !this.hasNearbyLoot(flags, track.endPos, track.endTime) && !this.isNearTracked(track.endPos, track.endTime) && (AutoPlayer.selectedIndexW < 0 || MathUtil.distance(self.x, self.y, track.endPos, track.endTime) < AutoPlayer.selectedIndexW)) {
               trackCandidates.addElement(track);
            }
         }

         if (trackCandidates.size() > 0) {
            int startX = self.x;
            int startY = self.y;
            GroundItem savedGround = self.targetGround;
            int index = 0;

            candidates:
            while(index < trackCandidates.size()) {
               Track track;
               // The track's endTime is used as the y coordinate.
               Player.walkTo((track = (Track)trackCandidates.elementAt(index)).endPos, Location.adjustY(track.endPos, track.endTime));
               self.trackTarget = track;
               int attempts = 0;

               while(true) {
                  if (attempts < 4 && track.mode != 2 && !track.looped) {
                     MessageSender.getInstance().sendShortIndex(track.originX);
                     MessageSender.getInstance().sendShortIndex(track.originX);
                     // A missed reply is retried only when no tracked player is near and hp is
                     // above 0; four misses in a row mark the track and move on.
                     if (!ThreadGate.waitBriefly()) {
                        if (!this.isNearTracked(self.x, self.y) && self.hp > 0) {
                           ++attempts;
                           continue;
                        }

                        break;
                     }
                  }

                  track.looped = true;
                  track.elapsed = System.currentTimeMillis();
                  ++index;
                  continue candidates;
               }

               break;
            }

            Player.walkTo(startX, startY);
            self.targetGround = savedGround;
         }
      }
   }

   /**
    * Matches active effects by template costCode against the unit type's cost, not by the effect's
    * own code.
    */
   private static boolean hasEffectWithCost(UnitType type) {
      Player self = Player.getInstance();

      for(int i = 0; i < self.effects.size(); ++i) {
         ScheduledEffect effect;
         if ((effect = (ScheduledEffect)self.effects.elementAt(i)) != null && effect.template.costCode == type.cost) {
            return true;
         }
      }

      return false;
   }
}
