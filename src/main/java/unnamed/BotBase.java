package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public abstract class BotBase {
  private boolean changedStance;
  private long lastChaseTime;
  protected long lastTargetTime = 0L;
  private long lastRestoreTime;
  public static SyncVector spellTargets;
  public static SyncVector spellUnits;
  private static SyncVector recentTargets;
  private byte command;
  private ByteArrayInputStream inputStream;
  private DataInputStream dataStream;
  private static long lastAssistTime;
  private static int pendingSkillId;
  private static int[] recentIds;
  private static long[] cooldownEnds;
  private static boolean retryPending;
  private static long dangerWaitStart;
  private static String waitMessage;
  private static String pageLogPrefix;
  private static String attackMessage;
  public static CooldownIcon defaultSpell;
  public static CooldownIcon primarySpell;
  public int skillIndex;
  public int levelId;
  public boolean disabled;
  public BotBase linkedBot;
  public long xpGained;
  public boolean inGroup;
  public int targetIndex;
  public long startTime;
  public int lastY;
  public int lastX;
  private int prevY;
  private int prevX;
  private static long lastZoneChange;
  private static long lastPageSwitch;
  public static SyncVector pendingItems;
  public static boolean targetLocked;
  private static SyncVector nearbyEnemies;

  static {
    initStrings();
    spellTargets = new SyncVector();
    spellUnits = new SyncVector();
    recentTargets = new SyncVector();
    lastAssistTime = 0L;
    pendingSkillId = -1;
    recentIds = new int[16];
    cooldownEnds = new long[16];
    retryPending = false;
    dangerWaitStart = 0L;
    pendingItems = new SyncVector();
    nearbyEnemies = new SyncVector();
    lastZoneChange = 0L;
    lastPageSwitch = 0L;
    targetLocked = false;
  }

  protected static void processWaitState(boolean waitForHealer) {
    Player self = Player.getInstance();
    if (Settings.stopOnRank && self.rank > 0) {
      pendingItems.removeAllElements();
      targetLocked = false;
      TimedWaitGate.ready = true;
      ServerRequests.getInstance().respawnInPlace();
      TimedWaitGate.ready = false;
      return;
    }
    if (waitForHealer) {
      if (retryPending) {
        if (System.currentTimeMillis() - dangerWaitStart < 1000L)
          return; 
        retryPending = false;
      } else if (Player.reviveEnabled && GameState.notices.size() > 0) {
        // a living party healer may still revive us, so hold off respawning
        for (int i = 0; i < GameState.notices.size(); i++) {
          Notice notice = (Notice)GameState.notices.elementAt(i);
          if (notice.playerId != self.id && notice.owner != null && notice.owner.hp > 0 && notice.owner.classDef.classType == 6) {
            Settings.sendChatMessage(waitMessage);
            dangerWaitStart = System.currentTimeMillis();
            retryPending = true;
            return;
          } 
        } 
      } 
    } 
    pendingItems.removeAllElements();
    targetLocked = false;
    TimedWaitGate.ready = true;
    ServerRequests.getInstance().respawnInTown();
    AnimClock.refreshView();
    TimedWaitGate.ready = false;
  }

  public static void runWaitState(boolean waitForHealer) {
    processWaitState(waitForHealer);
  }

  public static void removePending(Army army) {
    pendingItems.removeElement(army);
  }

  public final int buildFlags(boolean normal, boolean elite, boolean boss) {
    if (this.disabled)
      return -1; 
    int flags = 0;
    if (normal)
      flags = 1; 
    if (elite)
      flags |= 0x2; 
    if (boss)
      flags |= 0x4; 
    return flags;
  }

  public static void selectPlayerTarget(Player target) {
    Player.getInstance().targetArmy = null;
    Player.getInstance().clearActions();
    Player.getInstance().targetTween = null;
    Player.playerTargetSet = true;
    Player.getInstance().target = target;
  }

  protected final void castTransformSkill() {
    if (AnimClock.screenId != 22) {
      travelTo(22, -2, -1, -1);
      return;
    }
    Player self = Player.getInstance();
    if (self.activeMenu != null) {
      GameState.setScene(12, 3, 0);
      TimedWaitGate.waitMillis(500L);
      return;
    }
    for (int i = 0; i < self.spells.size(); i++) {
      CooldownIcon spell = (CooldownIcon)self.spells.elementAt(i);
      if (spell != null && !spell.isActive() && spell.type.skillId >= 67 && spell.type.skillId <= 72) {
        ServerRequests.getInstance().selectSkill(spell.type.skillId);
        ServerRequests.getInstance().castSelf();
        TimedWaitGate.waitMillis(500L);
        break;
      }
    }
    SessionManager.sleepMillis(200L);
  }

  public static void castOnArmy(Army army) {
    SyncVector targets = new SyncVector();
    if (army != null && Player.moveTo(army.mapX, army.mapY)) {
      Player.getInstance().targetArmy = army;
      targets.addElement(Player.getInstance().targetArmy);
      CooldownIcon spell = Player.getInstance().spell;
      if (System.currentTimeMillis() - spell.startTime >= spell.durationMs) {
        spell.startTime = System.currentTimeMillis();
        ServerRequests.getInstance().castOn(targets, new SyncVector(), 1);
        spell.flashing = true;
        Player self = Player.getInstance();
        self.mana -= spell.manaCost;
        if (self.mana < 0) {
          self.mana = 0;
        }
        if (!Settings.noSkillEffects) {
          self.useSlot(GameState.keyCodes[spell.type.skillId], 0);
        }
      }
    }
  }

  protected final void chooseAttack(int monsterId, int flags) {
      Player player = Player.getInstance();
      if (hasBlockingStatus())
          return;
      Player leader = inGroup && GameState.notices.size() > 0 ? ((Notice)GameState.notices.firstElement()).owner : null;
      boolean canLead = !inGroup || Settings.statusText == null || player.name.equals(Settings.statusText);

      Army target = player.targetArmy;
      if (Settings.patrolEnabled && Settings.patrolXs[AnimClock.screenId].size() > 0 && Settings.cycleCount < 0) {
          walkPatrolRoute(flags, canLead);
          return;
      }
      boolean retreated = false;
      boolean selfThreatened = isThreatened(flags, player.x, player.y);
      boolean nearEnemy = isNearEnemy(player.x, player.y);
      boolean targetThreatened = target != null && isThreatened(flags, target.mapX, target.mapY);
      if (selfThreatened || nearEnemy || targetThreatened) {
          Settings.sendChatMessage(attackMessage);
          boolean switchedPage;
          if (!selfThreatened && !targetThreatened || !(this instanceof MeleeTask) && !(this instanceof ArcherTask)) {
              if (Navigator.isSoundEnabled() && canLead) {
                  cycleAttackTarget();
                  switchedPage = true;
              } else {
                  switchedPage = false;
              }
          } else {
              switchedPage = false;
          }
          if (switchedPage) return;
          retreated = true;
          target = null;
      }
      if (target == null || target.status == 0 || target.hp <= 0 || ChatFlags.shouldAlert(target) || !isValidTarget(target, monsterId) || !isFiltered(target.tier, flags) || System.currentTimeMillis() - this.lastTargetTime > 5000L) {
          target = chooseTarget(player, monsterId, flags, leader, canLead);
      }
      if (target == null && retreated && this.prevX > 0 && this.prevY > 0) {
          Player.moveTo(this.prevX, this.prevY);
      }

      if (Player.reviveEnabled && GameState.notices.size() > 0 && player.classDef.classType == 6 && player.hp > 0) {
          for (int b = 0; b < player.spells.size(); b++) {
              CooldownIcon spell1 = (CooldownIcon)player.spells.elementAt(b);
              if (spell1 == null || spell1.type.skillKind != 4)
                  continue;
              if (!spell1.isActive()) {
                  for (int b1 = 0; b1 < GameState.notices.size(); b1++) {
                      Notice notice = (Notice)GameState.notices.elementAt(b1);
                      if (notice.playerId != player.id && notice.owner != null && notice.owner.hp <= 0) {
                          Player player1 = notice.owner;
                          if (Math.abs(player.x - player1.x) > 50 || Math.abs(player.y - player1.y) > 50)
                              Player.moveTo(player1.x, player1.y);
                          SessionManager.sleepMillis(500L);
                          ServerRequests.getInstance().revive(notice.playerId);
                          spell1.startTime = System.currentTimeMillis();
                          spell1.flashing = true;
                          player.useSlot(GameState.keyCodes[spell1.type.skillId], 0);
                          SessionManager.sleepMillis(1000L);
                          return;
                      }
                  }
              }
              break;
          }
      }
      if (Player.assistPending && !this.disabled && (target == null || (target.tier == 0 && (flags & 0x6) != 0))) {
          boolean wantElite = ((flags & 0x2) != 0);
          boolean wantBoss = ((flags & 0x4) != 0);
          for (int i = 0; i < pendingItems.size(); i++) {
              Army army = (Army)pendingItems.elementAt(i);
              if (army.hp > 0 && army.status != 0 && army.status != 1 && !isThreatened(flags, army.mapX, army.mapY)
                      && !isNearEnemy(army.mapX, army.mapY) && isValidTarget(army, monsterId)
                      && (wantElite && army.tier == 1 || wantBoss && army.tier == 2) && !ChatFlags.shouldAlert(army)) {
                  target = army;
                  clickTarget(army);
                  break;
              }
          }
      }

      if (primarySpell != null) {
          CooldownIcon bestSpell = primarySpell;
          if (bestSpell.isActive()) {
              if (Settings.isFlagOn(545) && Player.useTransformSkills) {
                  for (int i = 0; i < player.cooldowns.size(); i++) {
                      CooldownIcon spell2 = (CooldownIcon)player.cooldowns.elementAt(i);
                      if (spell2 != null && spell2.type.skillId >= 67 && spell2.type.skillId <= 72
                              && System.currentTimeMillis() - spell2.startTime >= spell2.durationMs - 300L) {
                          bestSpell = spell2;
                          break;
                      }
                  }
              }
              if (Player.useClassSkills) {
                  if (player.classDef.classType == 6) {
                      for (int i = 0; i < player.cooldowns.size(); i++) {
                          CooldownIcon spell3 = (CooldownIcon)player.cooldowns.elementAt(i);
                          if (spell3 != null && spell3.type.skillKind == 2 && (spell3.type.skillId < 67 || spell3.type.skillId > 72)
                                  && System.currentTimeMillis() - spell3.startTime >= spell3.durationMs - 300L) {
                              bestSpell = spell3;
                              SessionManager.sleepMillis(500L);
                          }
                      }
                  }
                  if (player.classDef.classType == 4) {
                      for (int i = 0; i < player.cooldowns.size(); i++) {
                          CooldownIcon spell3 = (CooldownIcon)player.cooldowns.elementAt(i);
                          if (spell3 != null && spell3.type.skillKind == 2 && spell3.type.skillKind != 31
                                  && System.currentTimeMillis() - spell3.startTime >= spell3.durationMs - 300L) {
                              bestSpell = spell3;
                              SessionManager.sleepMillis(500L);
                          }
                      }
                  }
                  if (player.classDef.classType == 3) {
                      for (int i = 0; i < player.cooldowns.size(); i++) {
                          CooldownIcon spell3 = (CooldownIcon)player.cooldowns.elementAt(i);
                          if (spell3 != null && spell3.type.skillId == 25
                                  && System.currentTimeMillis() - spell3.startTime >= spell3.durationMs - 300L) {
                              bestSpell = spell3;
                              SessionManager.sleepMillis(500L);
                          }
                      }
                  }
                  if (player.classDef.classType == 2) {
                      for (int i = 0; i < player.cooldowns.size(); i++) {
                          CooldownIcon spell3 = (CooldownIcon)player.cooldowns.elementAt(i);
                          if (spell3 != null && (spell3.type.skillId == 13 || spell3.type.skillId == 16)
                                  && System.currentTimeMillis() - spell3.startTime >= spell3.durationMs - 300L) {
                              bestSpell = spell3;
                              SessionManager.sleepMillis(500L);
                          }
                      }
                  }
                  if (player.classDef.classType == 1) {
                      for (int i = 0; i < player.cooldowns.size(); i++) {
                          CooldownIcon spell3 = (CooldownIcon)player.cooldowns.elementAt(i);
                          if (spell3 != null && spell3.type.skillId == 7
                                  && System.currentTimeMillis() - spell3.startTime >= spell3.durationMs - 300L) {
                              bestSpell = spell3;
                              SessionManager.sleepMillis(500L);
                          }
                      }
                  }
                  if (player.classDef.classType == 5) {
                      for (int i = 0; i < player.cooldowns.size(); i++) {
                          CooldownIcon spell3 = (CooldownIcon)player.cooldowns.elementAt(i);
                          if (spell3 != null && (spell3.type.skillId == 42 || spell3.type.skillId == 43)
                                  && System.currentTimeMillis() - spell3.startTime >= spell3.durationMs - 300L) {
                              bestSpell = spell3;
                              SessionManager.sleepMillis(500L);
                          }
                      }
                  }
              }
          }
          if (System.currentTimeMillis() - bestSpell.startTime >= bestSpell.durationMs) {
              if (bestSpell.type.skillKind == 2) {
                  ServerRequests.getInstance().selectSkill(bestSpell.type.skillId);
                  ServerRequests.getInstance().castSelf();
                  bestSpell.startTime = System.currentTimeMillis();
                  bestSpell.flashing = true;
                  SessionManager.sleepMillis(500L);
                  return;
              }
              if (target != null && target.hp > 0 && isValidTarget(target, monsterId) && isFiltered(target.tier, flags)) {
                  if (bestSpell.type.skillKind != 1 && bestSpell.type.skillKind != 3
                          || MathUtil.abs(player.x - target.posX) <= bestSpell.defaultY + 30 && MathUtil.abs(player.y - target.posY) <= bestSpell.defaultX + 30) {
                      int rangeX = bestSpell.defaultY;
                      int rangeY = bestSpell.defaultX;
                      spellTargets.removeAllElements();
                      spellUnits.removeAllElements();
                      spellTargets.addElement(target);
                      for (int m = 0; m < GameState.armies.size() && spellTargets.size() + spellUnits.size() < bestSpell.maxTargets; m++) {
                          Army army = (Army)GameState.armies.elementAt(m);
                          if (army.status != 0 && army.status != 1 && !army.equals(target)
                                  && target.posX - 100 <= army.posX && army.posX <= target.posX + 100 && target.posY - 50 <= army.posY
                                  && army.posY <= target.posY + 50 && isFiltered(army.tier, flags) && isValidTarget(army, monsterId)) {
                              spellTargets.addElement(army);
                          }
                      }
                      for (int m = 0; m < GameState.players.size() && spellTargets.size() + spellUnits.size() < bestSpell.maxTargets; m++) {
                          Player player1 = (Player)GameState.players.elementAt(m);
                          if (player1.hp > 0 && player1.jobId != 14 && player1.jobId != 5 && player1.jobId != 15
                                  && (player1.team == 3 || player.team == 3 || (player1.team == 1 && player.team == 1) || (player.leaderId >= 0 && player.leaderId == player1.id) || (player.partnerId >= 0 && player.partnerId == player1.id) || player1.leaderId == player.id)
                                  && !Settings.isNearbyPlayer(player1.name) && target.mapX - rangeX <= player1.x && player1.x <= target.mapX + rangeX
                                  && target.mapY - rangeY <= player1.y && player1.y <= target.mapY + rangeY) {
                              spellUnits.addElement(player1);
                          }
                      }
                      ServerRequests.getInstance().selectSkill(bestSpell.type.skillId);
                      ServerRequests.getInstance().castOn(spellTargets, new SyncVector(), 1);
                      bestSpell.startTime = System.currentTimeMillis();
                      bestSpell.flashing = true;
                      if (!Settings.noSkillEffects) {
                          int slot = Settings.overrideEffect && Settings.effectSkillId > 0 && Settings.effectSkillId < GameState.keyCodes.length ? Settings.effectSkillId : (int) bestSpell.type.skillId;
                          player.useSlot(GameState.keyCodes[slot], 0);
                      }
                      this.lastTargetTime = System.currentTimeMillis();
                      return;
                  }
                  clickTarget(target);
                  return;
              }
              return;
          }
      }
  }

  protected void onStart() {
      if (!inGroup) return;
      if (this instanceof AttackTask) return;
      if (GameState.notices.size() == 0) return;
      Notice notice = (Notice)GameState.notices.firstElement();
      Player player = Player.getInstance();
      if (player.id == notice.playerId) return;
      Player player1 = notice.owner;
      if (player1 == null || player1.hp <= 0) return;
      Army army = player1.targetArmy;
      if (army != null && army.hp > 0 && army.status != 0) {
          player.targetArmy = army;
      }
  }

  protected boolean hasUrgentTarget() {
      Player player = Player.getInstance();
      int nRange = Settings.nearestLootMode ? Settings.lootRange : (Settings.lootDistance < 0) ? -1 : Settings.lootDistance;
      for (int i = 0; i < GameState.tweens.size(); i++) {
          Tween tween = (Tween)GameState.tweens.elementAt(i);
          if (!tween.finished && (
              (player.classDef.classType == 1 && tween.def.id == 218) || tween.def.kindCode == 19 ||
              (Settings.shouldSkipTask(tween.def) && (Settings.countEmptySlots() > 2 || (tween.def.needsFlag && Settings.isFlagOn(tween.def.id)))))) {
              if (nRange < 0 || MathUtil.distance(player.x, player.y, tween.endX, tween.endY) <= nRange) {
                  if (!isNearEnemy(tween.endX, tween.endY)) return true;
              }
          }
      }
      return false;
  }

  protected void onStart0() {

  }

  protected abstract void tick();

  private static String decodeString(byte[] encoded)
  {
    int length = encoded.length - 2;
    byte[] decoded = new byte[length];
    byte[] key = {};
    for (int j = 0; j < length; j++)
      decoded[j] = (byte)(((encoded[j] & 0xFF) ^ j * 13 & 0xFF ^ key[(j * 7 + 3 & 0xF)] & 0xFF) - (key[(j & 0xF)] & 0xFF) & 0xFF);
    int checksum = 0;
    for (int m = 0; m < length; m++)
      checksum = checksum * 31 + (decoded[m] & 0xFF) & 0xFFFF;
    int expected = (encoded[length] & 0xFF) << 8 | encoded[(length + 1)] & 0xFF;
    if (checksum != expected)
      return "";
    try { return new String(decoded, 0, length, "UTF-8"); } catch (Exception ignored) {
    }
    return "";
  }
  
  private static void initStrings() {
    waitMessage = decodeString(new byte[0]);
    pageLogPrefix = decodeString(new byte[0]);
    attackMessage = decodeString(new byte[0]);
  }

  protected static void moveTowards(Player target, long delay) {
    if (target != null) {
      Player player = Player.getInstance();
      Player.moveTo(target.x, AnimClock.surfaceY(target.x, target.y));
      player.target = target;
      SessionManager.sleepMillis(delay);
    }
  }

  protected static Army findNearestItem(int nX, int nY) {
      Army nearestArmy = null;
      Player player = Player.getInstance();
      int nMinX = nX - player.halfWidth() - 10;
      int nMaxX = nX + player.halfWidth() + 10;
      int nMinY = nY - player.halfHeight() - (player.classDef.classType != 0 && player.classDef.classType != 1 && player.classDef.classType != 3 && player.classDef.classType != 5 ? 0 : 40);
      int nMaxY;
      if ((nMaxY = nY + player.halfHeight()) > nY + 30) {
          nMaxY = nY + 30;
      }
      int nBestDist = -1;
      for (int i = 0; i < GameState.armies.size(); i++) {
          Army army = (Army)GameState.armies.elementAt(i);
          int nDiffX = Math.abs(nX - army.mapX);
          int nDiffY = Math.abs(nY - army.mapY);
          int nDist = nDiffX > nDiffY ? nDiffX : nDiffY;
          if (nMinX <= army.mapX && army.mapX <= nMaxX && nMinY <= army.mapY && army.mapY <= nMaxY && army.status != 0 && army.status != 1
                  && (nBestDist == -1 || nDist < nBestDist)) {
              nearestArmy = army;
              nBestDist = nDist;
          }
      }
      return nearestArmy;
  }

  protected Army chooseTarget(Player self, int monsterId, int flags, Player leader, boolean canLead) {
      if (Settings.patrolEnabled && Settings.patrolXs[AnimClock.screenId].size() > 0) {
          walkPatrolRoute(flags, canLead);
          return findNearestItem(self.x, self.y);
      }
      Player refPlayer = leader;
      int modeFlags = flags;
      int wantedId = monsterId;
      int selfY = self.y;
      int selfX = self.x;
      int bestDist = -1;
      int bestX = -1;
      int bestPriority = -1;
      Army bestTarget = null;
      SyncVector armies = GameState.armies;
      int i = 0;
      Army chosen;
      while (true) {
          if (i >= armies.size()) {
              chosen = bestTarget;
              break;
          }
          Army army = (Army)armies.elementAt(i);
          if (army != null
                  && army.hp > 0 && army.status != 0 && army.status != 1
                  && isValidTarget(army, wantedId)
                  && isFiltered(army.tier, modeFlags)
                  && !ChatFlags.shouldAlert(army)
                  && (refPlayer == null || refPlayer.id == Player.getInstance().id
                          || MathUtil.distance(army.posX, army.posY, refPlayer.x, refPlayer.y) <= 1000)
                  && !isThreatened(modeFlags, army.mapX, army.mapY)
                  && !isNearEnemy(army.mapX, army.mapY)) {
              if (disabled) {
                  if (skillIndex != 157 && skillIndex != 158 && skillIndex != 159) {
                      if (bestDist == -1 || army.tier < bestPriority || army.posY < bestDist || (army.posY == bestDist && army.posX < bestX)) {
                          bestPriority = army.tier;
                          bestDist = army.posY;
                          bestX = army.posX;
                          bestTarget = army;
                      }
                  } else if (army.isChampion) {
                      chosen = army;
                      break;
                  }
              } else if (Settings.huntRadius == -1 || MathUtil.distance(Settings.huntCenterX, Settings.huntCenterY, army.posX, army.posY) <= Settings.huntRadius) {
                  // rank by tier first, then by how many other targets stand next to this one
                  int nearbyCount = 0;
                  Army refArmy = army;
                  for (int j = 0; j < armies.size(); j++) {
                      Army candidate = (Army)armies.elementAt(j);
                      if (candidate != null && candidate.hp > 0 && candidate.status != 0 && candidate.status != 1
                              && isValidTarget(refArmy, wantedId)
                              && isFiltered(refArmy.tier, modeFlags)
                              && !ChatFlags.shouldAlert(refArmy)
                              && MathUtil.abs(candidate.mapX - refArmy.mapX) <= 100
                              && MathUtil.abs(candidate.mapY - refArmy.mapY) <= 50) {
                          nearbyCount++;
                      }
                  }
                  if (primarySpell != null && nearbyCount > primarySpell.maxTargets) {
                      nearbyCount = primarySpell.maxTargets;
                  }
                  int priority = refArmy.tier << 4 | nearbyCount & 15;
                  int dist = (refPlayer != null && refPlayer.id != Player.getInstance().id)
                          ? MathUtil.distance(refPlayer.x, refPlayer.y, army.posX, army.posY)
                          : MathUtil.distance(selfX, selfY, army.posX, army.posY);
                  if (priority > bestPriority || (priority == bestPriority && dist < bestDist)) {
                      bestPriority = priority;
                      bestDist = dist;
                      bestTarget = army;
                  }
              }
          }
          i++;
      }
    if (chosen != null) {
        clickTarget(chosen);
        return chosen;
    } 
    if (System.currentTimeMillis() - this.lastTargetTime >= 1000L && !hasUrgentTarget()) {
      if (this.disabled) {
        int stage;
        if ((stage = AnimClock.findStage(AnimClock.screenId)) >= 0)
            this.skillIndex = stage; 
        this.lastY = -1;
        this.lastX = -1;
      } else if (canLead && Navigator.isSoundEnabled()) {
        cycleAttackTarget(); 
      }
    }
    return null;
  }

  protected static boolean hasSilence() {
      if (Player.getInstance().hasStatuses) {
          for (int j = 0; j < Player.getInstance().statuses.size(); j++) {
              SpawnEntry spawnEntry = (SpawnEntry)Player.getInstance().statuses.elementAt(j);
              if (spawnEntry == null || spawnEntry.template.templateKind != 10 || spawnEntry.template.templateSub != 14)
                  continue;
              return true;
          }
      }
      return false;
  }

  protected static boolean hasBlockingStatus() {
      if (Player.getInstance().hasStatuses) {
          for (int i = 0; i < Player.getInstance().statuses.size(); i++) {
              SpawnEntry spawnEntry = (SpawnEntry)Player.getInstance().statuses.elementAt(i);
              if (spawnEntry == null || spawnEntry.template.templateKind != 12)
                  continue;
              return true;
          }
      }
      return false;
  }

  private static boolean hasItem(ItemDef item) {
    Player player = Player.getInstance();
    for (int b = 0; b < player.statuses.size(); b++) {
      SpawnEntry spawnEntry = (SpawnEntry)player.statuses.elementAt(b);
      if (spawnEntry != null && spawnEntry.template.itemId == item.price)
        return true; 
    } 
    return false;
  }

  public static void useMissingBuffs() {
    if (!hasItem(ItemTable.get((short) 275)) && Settings.findItem(275) != null) {
      ServerRequests.getInstance().useItem(Settings.findItem(275).slot);
      SessionManager.sleepMillis(200L);
      hasItem(ItemTable.get((short) 275));
      return;
    }
    if (!hasItem(ItemTable.get((short) 276)) && Settings.findItem(276) != null) {
      ServerRequests.getInstance().useItem(Settings.findItem(276).slot);
      SessionManager.sleepMillis(200L);
      hasItem(ItemTable.get((short) 276));
      return;
    }
    if (!hasItem(ItemTable.get((short) 277)) && Settings.findItem(277) != null) {
      ServerRequests.getInstance().useItem(Settings.findItem(277).slot);
      SessionManager.sleepMillis(200L);
      hasItem(ItemTable.get((short) 277));
      return;
    }
    if (!hasItem(ItemTable.get((short) 278)) && Settings.findItem(278) != null) {
      ServerRequests.getInstance().useItem(Settings.findItem(278).slot);
      SessionManager.sleepMillis(200L);
      hasItem(ItemTable.get((short) 278));
    }
  }

  public static boolean isDead(Player player) {
    return (player.hp <= 0 || player.jobId == 14 || player.jobId == 5) ? true : false;
  }

  private boolean isThreatened(int flags, int x, int y) {
    if (flags >= 4)
      return false; 
    for (int b = 0; b < pendingItems.size(); b++) {
      Army army = (Army)pendingItems.elementAt(b);
      if (army.tier != 0 && army.hp > 0 && army.status != 0) {
        boolean avoid;
        if (army.tier == 3) {
          avoid = false;
        } else {
          avoid = army.isChampion && (flags & 0x6) != 6 || army.tier == 1 && (flags & 0x2) == 0 || army.tier == 2 && (flags & 0x4) == 0;
        }
        if (avoid && MathUtil.abs(x - army.posX) <= 200 && MathUtil.abs(y - army.posY) <= 100)
          return true; 
      } else {
        pendingItems.removeElement(army);
        b--;
      }
    } 
    return false;
  }

  protected static void moveToSafeSpot() {
    Player player = Player.getInstance();
    if (Settings.isFlagOn(37)||Settings.isFlagOn(35)) {
      Player.moveTo(player.x, AnimClock.groundY);
    } else {
      Player player1 = GameState.findPlayerByKind(13);
      if (player1 != null&&Math.abs(player1.x - player.x) <= 400 && Math.abs(player1.y - player.y) <= 400) {
        Player.moveTo((player1.x > 400) ? (player1.x - 400) : (player1.x + 400), player1.y);
      }
      ServerRequests.getInstance().requestZoneList();
    }
    long l = System.currentTimeMillis();
    while (player.hp > 0 && System.currentTimeMillis() - l < 5000L)
      SessionManager.sleepMillis(100L); 
  }

  protected void goToPageById(int page) {
    if (AnimClock.stage == page)
      return; 
    int bubble = Settings.findBubbleByType(37);
    if (bubble == -1)
      bubble = Settings.findBubbleByType(35); 
    long delay = (bubble != -1) ? 2000L : 3000L;
    if (System.currentTimeMillis() - lastZoneChange <= delay) {
      SessionManager.sleepMillis(100L);
      return;
    }
    Player player = GameState.findPlayerByKind(13);
    if (player != null && player.jobId != 15) {
      if (bubble == -1 && (Math.abs(player.x - Player.getInstance().x) > 22 || Math.abs(player.y - Player.getInstance().y) > 22)) {
        Player.moveTo(player.x, player.y);
        SessionManager.sleepMillis(100L);
      } 
    } else {
      if (AnimClock.screenId != 99 && AnimClock.screenId != 103 && AnimClock.screenId != 134 && AnimClock.screenId != 135 && AnimClock.screenId != 136 && AnimClock.screenId != 137) {
        return;
      }
      if (bubble < 0)
        return; 
    } 
    ServerRequests.getInstance().changeZone(page, bubble);
    AnimClock.waitTime(3000L);
    int tries = 0;
    while (AnimClock.stage != page && tries < 5) {
      tries++;
      int tick = GameView.tickCount;
      SessionManager.sleepMillis(3000L);
      ServerRequests.getInstance().changeZone(page, bubble);
      AnimClock.waitTime(3000L);
    } 
    lastZoneChange = System.currentTimeMillis();
  }

  private void cycleAttackTarget() {
    if (Navigator.isRouteMode()) {
      int[] steps = Navigator.getRouteSteps();
      int i = Navigator.getStepIndex();
      if (steps == null || steps.length == 0) {
        navigateToPage(AnimClock.stage);
        return;
      } 
      if (i < 0 || i >= steps.length)
          i = 0;
      int j = steps[i];
      if (AnimClock.stage != j) {
        this.targetIndex = j;
        goToPageById(j);
        if (isLeader())
          ServerRequests.getInstance().sendText(pageLogPrefix + this.targetIndex); 
        return;
      } 
      i++;
      if (i >= steps.length)
          i = 0;
      Navigator.setStepIndex(i);
    } else {
      navigateToPage(AnimClock.stage);
    } 
  }

  private boolean isLeader() {
    return (this.inGroup && GameState.notices.size() > 0 && ((Notice)GameState.notices.firstElement()).playerId == Player.getInstance().id);
  }

  protected final void navigateToPage(int page) {
      if (this.inGroup && Settings.statusText != null && !Player.getInstance().name.equals(Settings.statusText))
          return; 
      int i = Settings.findBubbleByType(37);
      if (i == -1)
          i = Settings.findBubbleByType(35);
      long l = (i != -1) ? 2000L : 3000L;
      if (System.currentTimeMillis() - lastPageSwitch <= l) {
          this.targetIndex = AnimClock.stage;
          SessionManager.sleepMillis(100L);
          return;
      }
      GameState gameState = GameState.getState();
      Player player = GameState.findPlayerByKind(13);
      if (player != null && player.jobId != 15) {
          if (i == -1 && (Math.abs(player.x - Player.getInstance().x) > 22 || Math.abs(player.y - Player.getInstance().y) > 22)) {
              Player.moveTo(player.x, player.y);
              SessionManager.sleepMillis(100L);
          }
      } else if (AnimClock.screenId != 99 && AnimClock.screenId != 103 && AnimClock.screenId != 134 && AnimClock.screenId != 135 &&
              AnimClock.screenId != 136 && AnimClock.screenId != 137) {
          this.targetIndex = AnimClock.stage;
          return;
      }
      if (i != -1) {
          GameState.getState().requestMap();
      } else {
          ServerRequests.getInstance().requestZoneList();
      }
      int j;
      for (j = 0; j < 50; j++) {
          SessionManager.sleepMillis(100L);
          if (GameState.getState().mapCosts != null) {
              break;
          }
      }
      if (GameState.getState().mapCosts == null) {
          this.targetIndex = AnimClock.stage;
          return;
      }
      int k = -1;
      if (page < 0) {
          page = gameState.mapCosts.length - 1;
      } else if (page >= gameState.mapCosts.length) {
          page = 0;
      }
      if (this instanceof GatherTask) {
          k = (page / 5 + 1) * 5 % gameState.mapCosts.length;
      } else {
          // pick the cheapest other zone
          int m = -1;
          for (j = (page + 1) % gameState.mapCosts.length; j != page; j = (j + 1) % gameState.mapCosts.length) {
              if (m == -1 || gameState.mapCosts[j] < m) {
                  k = j;
                  m = gameState.mapCosts[j];
              }
          }
      }
      ServerRequests.getInstance().changeZone(k, i);
      AnimClock.waitTime(3000L);
      this.targetIndex = k;
      if (isLeader()) {
          ServerRequests.getInstance().sendText(pageLogPrefix.concat(String.valueOf(k)));
      }
      j = 0;
      while (AnimClock.stage != k && j < 5) {
          j++;
          int n = GameView.tickCount;
          SessionManager.sleepMillis(3000L);
          ServerRequests.getInstance().changeZone(k, i);
          AnimClock.waitTime(3000L);
      }
      lastPageSwitch = System.currentTimeMillis();
  }

  private static boolean isFiltered(int tier, int flags) { if (flags < 0) return true;
    
    if ((tier == 0 && (flags & 0x1) > 0) || (tier == 1 && (flags & 0x2) > 0) || (tier == 2 && (flags & 0x4) > 0) || (tier == 3 && (flags & 0x8) > 0))
      return true; 
    return false;
  }

  private static boolean isValidTarget(Army army, int monsterId) {
    if (army.monsterId == 202 && army.status == 8)
      return false; 
    if (army.monsterId == 225)
      return false; 
    if (Settings.filterMonsters && monsterId == -1) {
      boolean bool = false;
      for (int b = 0; b < Settings.counters.length; b++) {
        if (Settings.counters[b] > 0) {
          bool = true;
          if (army.monsterId == Settings.counters[b])
            return true; 
        } 
      } 
      if (!bool)
        return true; 
      return false;
    } 
    if (monsterId < 0 || army.monsterId == monsterId)
      return true; 
    return false;
  }

  private boolean isEligibleTarget(Player player, int monsterId, int flags, Tween tween) {
    if (tween == null || tween.finished)
      return false; 
    if (!((player.classDef.classType == 1 && tween.def.id == 218)
        || ((Settings.shouldSkipTask(tween.def) || tween.def.id == monsterId || (this instanceof MeleeTask && MeleeTask.mode == 4 && tween.def.kindCode == 26))
            && (Settings.countEmptySlots() > 2 || tween.def.kindCode == 19 || (tween.def.needsFlag && Settings.isFlagOn(tween.def.id))))))
      return false; 
    if (isThreatened(flags, tween.endX, tween.endY))
      return false; 
    if (isNearEnemy(tween.endX, tween.endY))
      return false; 
    return true;
  }

  private boolean isNearEnemy(int x, int y) {
    if (!Player.avoidPlayers)
      return false; 
    for (int b = 0; b < nearbyEnemies.size(); b++) {
      Player player = (Player)nearbyEnemies.elementAt(b);
      if (!isDead(player) && MathUtil.abs(x - player.x) <= 300 && MathUtil.abs(y - player.y) <= 300)
        return true; 
    } 
    return false;
  }

  protected final void clickTarget(Army army) {
    if (army == null)
      return; 
    int i = army.posX;
    int j = army.posY;
    Player player = Player.getInstance();
    // some spawn points on these screens are unreachable, so stand on a nearby tile instead
    if (AnimClock.screenId == 35) {
      if (army.posX == 1428 && army.posY == 528) {
        i = 1452;
        j = 552;
      } else if (army.posX == 1284 && army.posY == 528) {
        i = 1308;
        j = 552;
      } else if (army.posX == 1836 && army.posY == 648) {
        i = 1812;
        j = 672;
      } 
    } else if (AnimClock.screenId == 37) {
      if ((army.posX == 876 || army.posX == 900) && army.posY == 408) {
        i = 900;
        j = 432;
      } else if ((army.posX == 828 || army.posX == 852) && army.posY == 360) {
        i = 852;
        j = 384;
      } else if ((army.posX == 924 || army.posX == 876) && army.posY == 624) {
        i = 924;
        j = 648;
      } else if ((army.posX == 732 && army.posY == 600) || (army.posX == 756 && army.posY == 576)) {
        i = 756;
        j = 600;
      } 
    } 
    if (Player.tryMoveTo(i, AnimClock.surfaceY(i, j))) {
      this.prevX = this.lastX;
      this.prevY = this.lastY;
      this.lastX = player.x;
      this.lastY = player.y;
      player.targetArmy = army;
      SessionManager.sleepMillis(Settings.jitter(10L));
    } else {
      player.targetArmy = null;
    } 
  }

  private static boolean isAllyTarget(Player self, Player other) {
    return (other.jobId != 14 && other.jobId != 5 && other.jobId != 15 && (other.team == 3 || self.team == 3 || (other.team == 1 && self.team == 1) || (other.team == 5 && self.team == 4) || (other.team == 4 && self.team == 5) || (self.leaderId >= 0 && self.leaderId == other.id) || (self.partnerId >= 0 && self.partnerId == other.id) || (other.leaderId >= 0 && other.leaderId == self.id)));
  }

  static Player findFirstEnemy() {
    for (int b = 0; b < GameState.players.size(); b++) {
      Player player = (Player)GameState.players.elementAt(b);
      if (player != null && !player.isGhost() && player.team == 3)
        return player; 
      if (player != null && !player.isGhost() && Player.getInstance().id == player.leaderId)
        return player; 
      if (player != null && !player.isGhost() && player.team == 1)
        return player; 
    } 
    return null;
  }

  private static Player findNearestEnemy(Player paramPlayer) {
      int x = paramPlayer.x;
      int y = paramPlayer.y;
      Player player = null;
      Player self = Player.getInstance();
      int minX = x - self.halfWidth() - 10;
      int maxX = x + self.halfWidth() + 10;
      int minY = y - self.halfHeight();
      if (self.classDef.classType == 0 || self.classDef.classType == 1 || self.classDef.classType == 3 || self.classDef.classType == 5)
      {
          minY -= 40;
      }
      int maxY = y + self.halfHeight();
      if (self.classDef.classType == 0 || self.classDef.classType == 1 || self.classDef.classType == 3 || self.classDef.classType == 5)
      {
          maxY += 40;
      }
      int bestRange = -1;
      for (int i = 0; i < GameState.players.size(); i++) {
          Player candidate = (Player)GameState.players.elementAt(i);
          int dx = Math.abs(x - candidate.x);
          int dy = Math.abs(y - candidate.y);
          int rangeVal = (dx > dy) ? dx : dy;
          if (candidate != null && minX <= candidate.x && candidate.x <= maxX && minY <= candidate.y && candidate.y <= maxY && !isDead(candidate) &&
                  isAllyTarget(self, candidate) && !Settings.isNearbyPlayer(candidate.name) && !Features.isFriend(candidate.name)) {
              if (bestRange == -1 || rangeVal < bestRange) {
                  player = candidate;
                  bestRange = rangeVal;
              }
          }
      }
      paramPlayer.target = player;
      return player;
  }

  private static Player findWeakestPlayer() {
      Player self = Player.getInstance();
      Player weakest = null;
      for (int i = 0; i < GameState.players.size(); i++) {
          Player candidate = (Player)GameState.players.elementAt(i);
          if (candidate.hp <= 0) continue;
          if (candidate.jobId == 14 || candidate.jobId == 5) continue;
          if (candidate.jobId == 15) continue;
          if (Settings.isNearbyPlayer(candidate.name)) continue;
          if (Features.isFriend(candidate.name)) continue;
          if (!AnimClock.isSpecialMode()) {
              weakest = candidate;
          } else if (isAllyTarget(self, candidate)) {
              weakest = candidate;
          }
      }
      self.target = weakest;
      return weakest;
  }

  private static Player findBossTarget() {
      Player self = Player.getInstance();
      Player boss = null;
      for (int i = 0; i < GameState.players.size(); i++) {
          Player candidate = (Player)GameState.players.elementAt(i);
          if (candidate.hp > 0 && candidate.jobId != 14 && candidate.jobId != 5 && candidate.jobId != 15
                  && !Settings.isNearbyPlayer(candidate.name) && !Features.isFriend(candidate.name) && SettingsForm8.isBoss(candidate.name)) {
              boss = candidate;
          }
      }
      self.target = boss;
      return boss;
  }

  private static boolean isInRange(Player paramPlayer) {
    Player player = Player.getInstance();
    int i = player.x;
    int j = player.y;
    int k = i - player.halfWidth();
    int m = i + player.halfWidth();
    int n = j - player.halfHeight();
    int i1 = j + player.halfHeight();
    Math.abs(i - paramPlayer.x);
    Math.abs(j - paramPlayer.y);
    if (paramPlayer != null && k <= paramPlayer.x && paramPlayer.x <= m && n <= paramPlayer.y && paramPlayer.y <= i1)
      return true; 
    return false;
  }

  private static Player findTarget() {
    Player self = Player.getInstance();
    for (int b = 0; b < GameState.players.size(); b++) {
      Player player2;
      if ((player2 = (Player)GameState.players.elementAt(b)) != null && !isDead(player2) && player2 != Player.getInstance()) {
        if (AnimClock.isSpecialMode()) {
          if (!player2.isGhost() && !Features.isFriend(player2.name)
              && ((self.team == 4 && player2.team == 5) || (self.team == 5 && player2.team == 4))) {
            if (!hasBossNearby()) {
              Player.getInstance().target = player2; return player2;
            }
            if (SettingsForm8.isBoss(player2.name)) {
              Player.getInstance().target = player2; return player2;
            }
          }
        } else if (!Settings.isNearbyPlayer(player2.name) && !Features.isFriend(player2.name)) {
          if (Settings2.mode == 2) {
            if (player2.team == 3 || Player.getInstance().id == player2.leaderId || player2.team == 1) {
              if (Settings2.groupIndex == 1) {
                if (Settings2.stanceIndex == 1) {
                  if (SettingsForm8.isBoss(player2.name) && isInRange(player2)) {
                    Player.getInstance().target = player2; return player2;
                  }
                } else if (SettingsForm8.isBoss(player2.name)) {
                  Player.getInstance().target = player2; return player2;
                }
              } else {
                if (Settings2.stanceIndex != 1) {
                  Player.getInstance().target = player2; return player2;
                }
                if (isInRange(player2)) {
                  Player.getInstance().target = player2; return player2;
                }
              }
            }
          } else if (Settings2.groupIndex == 1) {
            if (Settings2.stanceIndex == 1) {
              if (SettingsForm8.isBoss(player2.name) && isInRange(player2)) {
                Player.getInstance().target = player2; return player2;
              }
            } else if (SettingsForm8.isBoss(player2.name)) {
              Player.getInstance().target = player2; return player2;
            }
          } else {
            if (Settings2.stanceIndex != 1) {
              Player.getInstance().target = player2; return player2;
            }
            if (isInRange(player2)) {
              Player.getInstance().target = player2; return player2;
            }
          }
        }
      }
    }
    return null;
  }

  public final void loadData(byte[] data) {
    this.inputStream = new ByteArrayInputStream(data);
    this.dataStream = new DataInputStream(this.inputStream);
  }

  public final void setCommand(byte command) {
    this.command = command;
  }

  protected final void handleCommand() {
    try {
      switch (this.command) {
        case 60:
        case 61:
          if (Player.getInstance().spell != null && Player.getInstance().id == this.dataStream.readInt() && Player.getInstance().manaShown > Player.getInstance().spell.manaCost) {
            Player.getInstance().manaShown -= Player.getInstance().spell.manaCost;
          }
          break;
        default:
          break;
      }
    } catch (Exception ignored) {
    }
  }

  public static void addPending(Army army) {
      if (army.isChampion || army.status != 0 && army.tier != 3 && army.maxHp != army.getDef().rate) {
          if (!army.isChampion && army.tier == 0) {
              if (army.maxHp == 10 * army.getDef().rate) {
                  army.tier = 1;
              } else {
                  if (army.maxHp != 100 * army.getDef().rate && army.monsterId != 89)
                      return;
                  army.tier = 2;
              }
          }
          if (!pendingItems.contains(army))
              pendingItems.addElement(army);
      }
  }

  public static void clearPending() {
    pendingItems.removeAllElements();
  }

  public static void clearNearbyEnemies() {
    nearbyEnemies.removeAllElements();
  }

  private static boolean isClose(Player first, Player second) {
    return (Math.abs(first.x - second.x) <= 50 && Math.abs(first.y - second.y) <= 50);
  }

  protected static boolean isSelfDead() {
    return isDead(Player.getInstance());
  }

  @Override
  public abstract String toString();

  public void travelTo(int screen, int page, int x, int y) {
    if (screen >= 139 && screen <= 148 || AnimClock.screenId < 139 || AnimClock.screenId > 148) {
      if (AnimClock.screenId != screen) {
        if (!AnimClock.goToScreen(screen)) {
          return;
        }
        SessionManager.sleepMillis(100L);
        return;
      }
      if (AnimClock.stage != page) {
        if (page == -1) {
          if (Settings.fixedPageMode) {
            int[] pages = Settings.pages;
            Settings.pageIndex = 0;
            goToPageById(this.targetIndex = pages[0]);
            return;
          }
          navigateToPage(page);
          return;
        }
        if (page >= 0) {
          goToPageById(page);
          return;
        }
      } else if (x > 0 && y > 0) {
        if (this instanceof MoveTask) {
          Player.moveTo(x, y);
          return;
        }
        clickTarget(findNearestItem(x, y));
      }
      return;
    }
    moveToSafeSpot();
  }

  protected void attackStep(int mode) {
      Player self = Player.getInstance();
      if (hasBlockingStatus()) return;
      if (hasSilence()) return;
      Player target = self.target;
      if (target == null && this.changedStance) {
          this.changedStance = false;
          ServerRequests.getInstance().setPkMode(0);
      }
      if (self.target == null) {
          if (mode == 1) {
              findWeakestPlayer();
          } else if (mode == 0) {
              findNearestEnemy(self);
          } else if ((mode == 2) || (mode == 3)) {
              findBossTarget();
          }
          if (mode == 3 && self.target == null) {
              chooseAttack(-1, buildFlags(Player.targetNormal, Player.targetElite, Player.targetBoss));
              return;
          }
          return;
      }
      if (primarySpell == null) {
          return;
      }
      selectPlayerTarget(target);
      CooldownIcon nextSpellState;
      if (mode == 1) {
          nextSpellState = Player.getInstance().spell;
      } else {
          nextSpellState = primarySpell;
      }
      if (primarySpell.isActive() && mode != 1) {
          if (self.classDef.classType == 3) {
              for (int i = 0; i < self.cooldowns.size(); i++) {
                  CooldownIcon spellState = (CooldownIcon) self.cooldowns.elementAt(i);
                  if ((spellState != null) && (spellState.type.skillId == 25) &&
                        (System.currentTimeMillis() - spellState.startTime >= spellState.durationMs - 300L)) {
                      nextSpellState = spellState;
                      SessionManager.sleepMillis(500L);
                  }
                  CooldownIcon instantSpell = (CooldownIcon) self.cooldowns.elementAt(i);
                  if ((instantSpell != null) && (instantSpell.type.skillId == 24) &&
                        (System.currentTimeMillis() - instantSpell.startTime >= instantSpell.durationMs)) {
                      spellUnits.removeAllElements();
                      spellUnits.addElement(target);
                      nextSpellState = instantSpell;
                      ServerRequests.getInstance().selectSkill(instantSpell.type.skillId);
                      ServerRequests.getInstance().castOn(new SyncVector(), spellUnits, 2);
                      instantSpell.startTime = System.currentTimeMillis();
                      instantSpell.flashing = true;
                      if (!Settings.noSkillEffects) {
                          self.useSlot(GameState.keyCodes[instantSpell.type.skillId], 0);
                      }
                  }
              }
          }
          if (self.classDef.classType == 1) {
              for (int i = 0; i < self.cooldowns.size(); i++) {
                  CooldownIcon spellState = (CooldownIcon) self.cooldowns.elementAt(i);
                  if ((spellState != null) && (spellState.type.skillId == 7) &&
                        (System.currentTimeMillis() - spellState.startTime >= spellState.durationMs - 300L)) {
                      nextSpellState = spellState;
                      SessionManager.sleepMillis(500L);
                  }
              }
          }
          if (self.classDef.classType == 4) {
              for (int i = 0; i < self.cooldowns.size(); i++) {
                  CooldownIcon spellState = (CooldownIcon) self.cooldowns.elementAt(i);
                  if ((spellState != null) && (spellState.type.skillId == 34) &&
                        (System.currentTimeMillis() - spellState.startTime >= spellState.durationMs - 300L)) {
                      nextSpellState = spellState;
                      SessionManager.sleepMillis(500L);
                  }
              }
          }
          if (self.classDef.classType == 5) {
              for (int i = 0; i < self.cooldowns.size(); i++) {
                  CooldownIcon spellState = (CooldownIcon) self.cooldowns.elementAt(i);
                  if ((spellState != null) && (spellState.type.skillId == 43) &&
                        (System.currentTimeMillis() - spellState.startTime >= spellState.durationMs - 300L)) {
                      nextSpellState = spellState;
                      SessionManager.sleepMillis(500L);
                  }
              }
          }
          if (self.classDef.classType == 6) {
              for (int i = 0; i < self.cooldowns.size(); i++) {
                  CooldownIcon spellState = (CooldownIcon) self.cooldowns.elementAt(i);
                  if ((spellState != null) && (spellState.type.skillKind == 2) && ((spellState.type.skillId < 67) || (spellState.type.skillId > 72)) &&
                        (System.currentTimeMillis() - spellState.startTime >= spellState.durationMs - 300L)) {
                      nextSpellState = spellState;
                      SessionManager.sleepMillis(500L);
                  }
              }
          }
      }
      if (nextSpellState.type.skillKind == 2) {
          if (System.currentTimeMillis() - nextSpellState.startTime >= nextSpellState.durationMs) {
              ServerRequests.getInstance().selectSkill(nextSpellState.type.skillId);
              ServerRequests.getInstance().castSelf();
              nextSpellState.startTime = System.currentTimeMillis();
              nextSpellState.flashing = true;
              SessionManager.sleepMillis(100L);
              return;
          }
      } else {
          if (((nextSpellState.type.skillKind == 1) || (nextSpellState.type.skillKind == 3)) &&
                ((Math.abs(self.x - target.x) > nextSpellState.defaultY) || (Math.abs(self.y - target.y) > nextSpellState.defaultX))) {
              if ((mode != 1) && (mode != 2) && (mode != 3) && (mode != -1)) {
                  return;
              }
              if (System.currentTimeMillis() - this.lastChaseTime >= 300L) {
                  moveTowards(target, 25L);
                  this.lastChaseTime = System.currentTimeMillis();
                  return;
              }
          }
          if (SettingsForm8.isBoss(target.name) && (mode == 2 || mode == 3)) {
              if (!Settings.duelMode) {
                  if (self.team != 3 && target.team != 3) {
                      ServerRequests.getInstance().setPkMode(3);
                      this.changedStance = true;
                  }
              } else if (Player.getInstance().leaderId != target.id || Player.getInstance().id != target.leaderId) {
                  ServerRequests.getInstance().challenge(target.id);
              }
          }
          int rangeX = nextSpellState.defaultY;
          int rangeY = nextSpellState.defaultX;
          spellUnits.removeAllElements();
          spellTargets.removeAllElements();
          spellUnits.addElement(target);
          for (int i = 0; (i < GameState.players.size()) &&
                (spellTargets.size() + spellUnits.size() < nextSpellState.maxTargets); i++) {
              Player teammate = (Player) GameState.players.elementAt(i);
              if ((teammate.hp > 0) && (teammate.jobId != 14) && (teammate.jobId != 5) && (teammate.jobId != 15) && (!teammate.equals(target)) &&
                    ((teammate.team == 3) || (self.team == 3) || ((teammate.team == 1) && (self.team == 1)) ||
                           ((self.leaderId >= 0) && (self.leaderId == teammate.id)) ||
                           ((self.partnerId >= 0) && (self.partnerId == teammate.id)) ||
                           (teammate.leaderId == self.id)) &&
                    (!Settings.isNearbyPlayer(teammate.name)) &&
                    (!Features.isFriend(teammate.name)) &&
                    (target.x - rangeX <= teammate.x) && (teammate.x <= target.x + rangeX) &&
                    (target.y - rangeY <= teammate.y) && (teammate.y <= target.y + rangeY)) {
                  spellUnits.addElement(teammate);
              }
          }
          for (int i = 0; (i < GameState.armies.size()) &&
                (spellTargets.size() + spellUnits.size() < nextSpellState.maxTargets); i++) {
              Army army = (Army) GameState.armies.elementAt(i);
              if ((army.status != 0) && (army.status != 1) &&
                    (target.x - 100 <= army.posX) && (army.posX <= target.x + 100) &&
                    (target.y - 50 <= army.posY) && (army.posY <= target.y + 50) &&
                    (isFiltered(army.tier, 8))) {
                  spellTargets.addElement(army);
              }
          }
          ServerRequests.getInstance().selectSkill(nextSpellState.type.skillId);
          ServerRequests.getInstance().castOn(spellTargets, spellUnits, 2);
      }
      if (System.currentTimeMillis() - nextSpellState.startTime >= nextSpellState.durationMs) {
          nextSpellState.startTime = System.currentTimeMillis();
          nextSpellState.flashing = true;
      }
  }

  protected final void fightPlayers() {
      Player self = Player.getInstance();
      if (self.fatigue >= Settings2.fatigueLimit && Settings2.autoRestore && System.currentTimeMillis() - this.lastRestoreTime >= 1500L && Settings.findItem(257) != null) {
          this.lastRestoreTime = System.currentTimeMillis();
          ServerRequests.getInstance().useItem(Settings.findItem(257).slot);
      }
      if (hasBlockingStatus() || hasSilence()) {
          return;
      }
      Player target = self.target;
      spellUnits.removeAllElements();
      spellTargets.removeAllElements();
      if (target == null) {
          if (Player.getInstance().team == 3 && Settings2.mode != 3) {
              ServerRequests.getInstance().setPkMode(0);
          }
          Player found;
          if ((found = findTarget()) == null && Settings2.waitMode == 0) {
              chooseAttack(-1, buildFlags(Player.targetNormal, Player.targetElite, Player.targetBoss));
              return;
          }
          SessionManager.noteTarget(found);
          if (Settings2.stanceIndex == 0) {
              moveTowards(found, 10L);
          }
          return;
      }
      if (Settings2.stanceIndex == 1 && !isInRange(target)) {
          self.target = null;
          return;
      }
      if (Features.isFriend(target.name)) {
          self.target = null;
          return;
      }
      if (Settings2.groupIndex == 1 && !SettingsForm8.isBoss(target.name)) {
          self.target = null;
          return;
      }
      if (System.currentTimeMillis() - this.lastChaseTime >= Settings.chaseInterval && Settings2.stanceIndex == 0) {
          moveTowards(target, Settings.chaseDelay);
          this.lastChaseTime = System.currentTimeMillis();
      }
      CooldownIcon spell;
      if (Player.useClassSkills) {
          spell = primarySpell;
      } else {
          spell = Player.getInstance().spell;
      }
      if (spell == null) {
          return;
      }
      if (spell.isActive()) {
          if (Settings.isFlagOn(545) && Player.useTransformSkills && Player.getInstance().activeMenu == null) {
              for (int i = 0; i < self.cooldowns.size(); i++) {
                  CooldownIcon candidate = (CooldownIcon) self.cooldowns.elementAt(i);
                  if (candidate != null && candidate.type.skillId >= 67 && candidate.type.skillId <= 72
                          && System.currentTimeMillis() - candidate.startTime >= candidate.durationMs - 300L) {
                      spell = candidate;
                      SessionManager.sleepMillis(500L);
                  }
              }
          }
          if (Player.useClassSkills) {
              if (self.classDef.classType == 3) {
                  for (int i = 0; i < self.cooldowns.size(); i++) {
                      CooldownIcon candidate = (CooldownIcon) self.cooldowns.elementAt(i);
                      if (candidate != null && candidate.type.skillId == 24
                              && System.currentTimeMillis() - candidate.startTime >= candidate.durationMs) {
                          spellUnits.removeAllElements();
                          spellUnits.addElement(target);
                          spell = candidate;
                          ServerRequests.getInstance().selectSkill(candidate.type.skillId);
                          ServerRequests.getInstance().castOn(new SyncVector(), spellUnits, 2);
                          candidate.startTime = System.currentTimeMillis();
                          candidate.flashing = true;
                          if (!Settings.noSkillEffects) {
                              self.useSlot(GameState.keyCodes[candidate.type.skillId], 0);
                          }
                      }
                  }
              }
              if (self.classDef.classType == 6) {
                  for (int i = 0; i < self.cooldowns.size(); i++) {
                      CooldownIcon candidate = (CooldownIcon) self.cooldowns.elementAt(i);
                      if (candidate != null && candidate.type.skillKind == 2
                              && (candidate.type.skillId < 67 || candidate.type.skillId > 72)
                              && System.currentTimeMillis() - candidate.startTime >= candidate.durationMs - 300L) {
                          spell = candidate;
                          SessionManager.sleepMillis(500L);
                      }
                  }
              }
              if (self.classDef.classType == 4) {
                  for (int i = 0; i < self.cooldowns.size(); i++) {
                      CooldownIcon candidate = (CooldownIcon) self.cooldowns.elementAt(i);
                      if (candidate != null && candidate.type.skillKind == 2 && candidate.type.skillKind != 31
                              && System.currentTimeMillis() - candidate.startTime >= candidate.durationMs - 300L) {
                          spell = candidate;
                          SessionManager.sleepMillis(500L);
                      }
                  }
              }
              if (self.classDef.classType == 3) {
                  for (int i = 0; i < self.cooldowns.size(); i++) {
                      CooldownIcon candidate = (CooldownIcon) self.cooldowns.elementAt(i);
                      if (candidate != null && candidate.type.skillId == 25
                              && System.currentTimeMillis() - candidate.startTime >= candidate.durationMs - 300L) {
                          spell = candidate;
                          SessionManager.sleepMillis(500L);
                      }
                  }
              }
              if (self.classDef.classType == 2) {
                  for (int i = 0; i < self.cooldowns.size(); i++) {
                      CooldownIcon candidate = (CooldownIcon) self.cooldowns.elementAt(i);
                      if (candidate != null && (candidate.type.skillId == 13 || candidate.type.skillId == 16)
                              && System.currentTimeMillis() - candidate.startTime >= candidate.durationMs - 300L) {
                          spell = candidate;
                          SessionManager.sleepMillis(500L);
                      }
                  }
              }
              if (self.classDef.classType == 1) {
                  for (int i = 0; i < self.cooldowns.size(); i++) {
                      CooldownIcon candidate = (CooldownIcon) self.cooldowns.elementAt(i);
                      if (candidate != null && candidate.type.skillId == 7
                              && System.currentTimeMillis() - candidate.startTime >= candidate.durationMs - 300L) {
                          spell = candidate;
                          SessionManager.sleepMillis(500L);
                      }
                  }
              }
              if (self.classDef.classType == 5) {
                  for (int i = 0; i < self.cooldowns.size(); i++) {
                      CooldownIcon candidate = (CooldownIcon) self.cooldowns.elementAt(i);
                      if (candidate != null && (candidate.type.skillId == 42 || candidate.type.skillId == 43)
                              && System.currentTimeMillis() - candidate.startTime >= candidate.durationMs - 300L) {
                          spell = candidate;
                          SessionManager.sleepMillis(500L);
                      }
                  }
              }
          } else if (self.classDef.classType == 6) {
              for (int i = 0; i < self.cooldowns.size(); i++) {
                  CooldownIcon candidate = (CooldownIcon) self.cooldowns.elementAt(i);
                  if (candidate != null && (candidate.type.skillId == 51 || candidate.type.skillId == 52)
                          && System.currentTimeMillis() - candidate.startTime >= candidate.durationMs - 300L) {
                      spell = candidate;
                      SessionManager.sleepMillis(500L);
                  }
              }
          }
      }
      int rangeX = spell.defaultY;
      int rangeY = spell.defaultX;
      if (spell.type.skillKind == 2) {
          ServerRequests.getInstance().selectSkill(spell.type.skillId);
          ServerRequests.getInstance().castSelf();
          spell.startTime = System.currentTimeMillis();
          spell.flashing = true;
          if (!Settings.noSkillEffects) {
              self.useSlot(GameState.keyCodes[spell.type.skillId], 0);
          }
          SessionManager.sleepMillis(500L);
          return;
      }
      if (!AnimClock.isSpecialMode()) {
          switch (Settings2.mode) {
              case 0:
                  if (Player.getInstance().leaderId != target.id || Player.getInstance().id != target.leaderId) {
                      ServerRequests.getInstance().challenge(target.id);
                      break;
                  }
                  // already partnered: fall through to the PK mode check
              case 1:
                  if (Player.getInstance().team != 3 || target.team != 3) {
                      ServerRequests.getInstance().setPkMode(3);
                  }
                  break;
              case 3:
                  if (Player.getInstance().team != 3) {
                      ServerRequests.getInstance().setPkMode(3);
                  }
                  break;
              default:
                  break;
          }
      }
      spellUnits.removeAllElements();
      spellUnits.addElement(target);
      if (Settings2.groupIndex == 1) {
          if (Settings2.stanceIndex != 1) {
              for (int i = 0; i < GameState.players.size() && spellUnits.size() < spell.maxTargets; i++) {
                  Player other = (Player) GameState.players.elementAt(i);
                  if (other.hp > 0 && other.jobId != 14 && other.jobId != 5 && other.jobId != 15
                          && !other.equals(target) && (other.team == 3 || self.team == 3 || other.team == 1 && self.team == 1
                          || self.leaderId >= 0 && self.leaderId == other.id || self.partnerId >= 0 && self.partnerId == other.id) && !Settings.isNearbyPlayer(other.name)
                          && !Features.isFriend(other.name) && SettingsForm8.isBoss(other.name)) {
                      spellUnits.addElement(other);
                  }
              }
          } else {
              for (int i = 0; i < GameState.players.size() && spellUnits.size() < spell.maxTargets; i++) {
                  Player other = (Player) GameState.players.elementAt(i);
                  if (other.hp > 0 && other.jobId != 14 && other.jobId != 5 && other.jobId != 15
                          && !other.equals(self) && (other.team == 3 || self.team == 3 || other.team == 1 && self.team == 1
                          || self.leaderId >= 0 && self.leaderId == other.id || self.partnerId >= 0 && self.partnerId == other.id) && !Settings.isNearbyPlayer(other.name)
                          && !Features.isFriend(other.name) && isInRange(other) && SettingsForm8.isBoss(other.name)) {
                      spellUnits.addElement(other);
                  }
              }
              for (int i = 0; i < GameState.players.size() && spellUnits.size() < spell.maxTargets; i++) {
                  Player other = (Player) GameState.players.elementAt(i);
                  if (other.hp > 0 && other.jobId != 14 && other.jobId != 5 && other.jobId != 15
                          && !other.equals(target) && !Settings.isNearbyPlayer(other.name) && !Features.isFriend(other.name) && isClose(other, target)) {
                      spellUnits.addElement(other);
                  }
              }
          }
      } else if (Settings2.stanceIndex != 1) {
          for (int i = 0; i < GameState.players.size() && spellUnits.size() < spell.maxTargets; i++) {
              Player other = (Player) GameState.players.elementAt(i);
              if (other.hp > 0 && other.jobId != 14 && other.jobId != 5 && other.jobId != 15
                      && !other.equals(target) && (other.team == 3 || self.team == 3 || other.team == 1 && self.team == 1
                      || self.leaderId >= 0 && self.leaderId == other.id || self.partnerId >= 0 && self.partnerId == other.id) && !Settings.isNearbyPlayer(other.name)
                      && !Features.isFriend(other.name) && target.x - rangeX <= other.x && other.x <= target.x + rangeX
                      && target.y - rangeY <= other.y && other.y <= target.y + rangeY) {
                  spellUnits.addElement(other);
              }
          }
          for (int i = 0; i < GameState.players.size() && spellUnits.size() < spell.maxTargets; i++) {
              Player other = (Player) GameState.players.elementAt(i);
              if (other.hp > 0 && other.jobId != 14 && other.jobId != 5 && other.jobId != 15
                      && !other.equals(target) && !Settings.isNearbyPlayer(other.name) && !Features.isFriend(other.name) && isClose(other, target)) {
                  spellUnits.addElement(other);
              }
          }
      } else {
          for (int i = 0; i < GameState.players.size() && spellUnits.size() < spell.maxTargets; i++) {
              Player other = (Player) GameState.players.elementAt(i);
              if (other.hp > 0 && other.jobId != 14 && other.jobId != 5 && other.jobId != 15
                      && !other.equals(self) && (other.team == 3 || self.team == 3 || other.team == 1 && self.team == 1
                      || self.leaderId >= 0 && self.leaderId == other.id || self.partnerId >= 0 && self.partnerId == other.id) && !Settings.isNearbyPlayer(other.name)
                      && !Features.isFriend(other.name) && isInRange(other)) {
                  spellUnits.addElement(other);
              }
          }
          for (int i = 0; i < GameState.players.size() && spellUnits.size() < spell.maxTargets; i++) {
              Player other = (Player) GameState.players.elementAt(i);
              if (other.hp > 0 && other.jobId != 14 && other.jobId != 5 && other.jobId != 15
                      && !other.equals(target) && !Settings.isNearbyPlayer(other.name) && !Features.isFriend(other.name) && isClose(other, target)) {
                  spellUnits.addElement(other);
              }
          }
      }
      if (spellUnits.size() > 0 && System.currentTimeMillis() - spell.startTime >= spell.durationMs) {
          ServerRequests.getInstance().selectSkill(spell.type.skillId);
          ServerRequests.getInstance().castOn(new SyncVector(), spellUnits, 2);
          spell.startTime = System.currentTimeMillis();
          spell.flashing = true;
          if (!Settings.noSkillEffects) {
              self.useSlot(GameState.keyCodes[spell.type.skillId], 0);
          }
      }
  }

    protected final void walkPatrolRoute(int mode, boolean canLead) {
    if ((Settings.cycleCount < 0) || (Settings.cycleCount >= Settings.patrolXs[AnimClock.screenId].size())) {
      Settings.cycleCount = 0;
    }

    int x;
    int y;
    Army patrolTargetArmy;
    while (true) {
      x = ((Integer)Settings.patrolXs[AnimClock.screenId].elementAt(Settings.cycleCount)).intValue();
      y = ((Integer)Settings.patrolYs[AnimClock.screenId].elementAt(Settings.cycleCount)).intValue();
      patrolTargetArmy = findNearestItem(x, y);
      

      if ((!isThreatened(mode, x, y)) && 
        (!isNearEnemy(x, y)) &&
        (patrolTargetArmy != null) && 
        (!isThreatened(mode, patrolTargetArmy.mapX, patrolTargetArmy.mapY))) {
        break;
      }
      SessionManager.sleepMillis(100L);
  
      Settings.cycleCount += 1;
      if (Settings.cycleCount == Settings.patrolXs[AnimClock.screenId].size()) {
        Settings.cycleCount = 0;
        if ((Navigator.isSoundEnabled()) && (canLead)) {
          cycleAttackTarget();
        }
      }
    }
  
    prevX = Player.getInstance().x;
    prevY = Player.getInstance().y;
  
    Player.moveTo(x, y);
  
    Player.getInstance().targetArmy = patrolTargetArmy;
    SessionManager.sleepMillis(100L);
  }
  

  private static void recordCooldown(int skillId, long now, long minDelay) {
    // reuse the slot of the same id or an expired one, otherwise the one expiring first
    int idx = 0;
    for (int i = 0; i < recentIds.length; i++) {
      if (recentIds[i] == skillId || now >= cooldownEnds[i]) {
        idx = i;
        break;
      }
      if (cooldownEnds[i] < cooldownEnds[idx]) idx = i;
    }
    recentIds[idx] = skillId;
    long end = now + minDelay;
    if (end > cooldownEnds[idx]) cooldownEnds[idx] = end;
  }

  private static boolean isOnCooldown(int skillId, long now) {
    for (int i = 0; i < recentIds.length; i++) {
      if (recentIds[i] == skillId && now < cooldownEnds[i]) return true;
    }
    return false;
  }

  private void castAtBestTarget(Player tweenTarget, int monsterId) {
    long currentTime = System.currentTimeMillis();
    if (currentTime - lastAssistTime < Settings.pickupInterval) return;
    int filterFlags = buildFlags(Player.targetNormal, Player.targetElite, Player.targetBoss);
    Tween bestTween = null;
    int bestDistance = Settings.lootRange + 1;
    int tweenCount = GameState.tweens.size();
    for (int i = 0; i < tweenCount; i++) {
      Tween tween = (Tween)GameState.tweens.elementAt(i);
      if (!isEligibleTarget(tweenTarget, monsterId, filterFlags, tween)) continue;
      if (isOnCooldown(tween.netId, currentTime)) continue;
      int dist = MathUtil.distance(tweenTarget.x, tweenTarget.y, tween.endX, tween.endY);
      if (dist <= Settings.lootRange && dist < bestDistance) {
        bestDistance = dist;
        bestTween = tween;
      }
    }
    if (bestTween == null) return;
    pendingSkillId = bestTween.netId;
    tweenTarget.targetTween = bestTween;
    ServerRequests.getInstance().pickUp(bestTween.netId);
    lastAssistTime = currentTime;
    recordCooldown(bestTween.netId, currentTime, 500L);
  }

  public static void onPickupMessage(String message) {
    if (Settings.nearestLootMode && pendingSkillId >= 0) {
      long currentTime = System.currentTimeMillis();
      recordCooldown(pendingSkillId, currentTime, 3000L);
      pendingSkillId = -1;
    }
  }

  public void resetState() {
    this.skillIndex = -1;
    this.targetIndex = -1;
    this.linkedBot = null;
    primarySpell = Player.getInstance().spell;
    CooldownIcon spell = Player.getInstance().spell;
    SelectionStore.applySavedSelection();
    Settings.cycleCount = -1;
    Settings.pageIndex = 0;
    this.levelId = Player.getInstance().level;
    this.xpGained = Player.getInstance().xp;
    this.startTime = System.currentTimeMillis();
    targetLocked = false;
    this.inGroup = false;
    boolean hasStatuses = Player.getInstance().hasStatuses;
    onStart0();
  }

  public static boolean hasPartyLeader() {
    return (GameState.notices.size() > 0 && ((Notice)GameState.notices.firstElement()).playerId == Player.getInstance().id);
  }

  static boolean hasBossNearby() {
    for (int i = 0; i < GameState.players.size(); i++) {
      if (SettingsForm8.isBoss(((Player)GameState.players.elementAt(i)).name)) return true;
    }
    return false;
  }

  public static void dispatchTargets(FrameSet frames) {
    if (spellTargets.size() <= 0 && spellUnits.size() <= 0)
      return;
    Actor[] arrayOfActor = new Actor[spellTargets.size()+spellUnits.size()];
    for (int b = 0; b < spellTargets.size(); b++) {
      arrayOfActor[b] = new Actor();
      arrayOfActor[b].animation = GameState.formations[frames.count-1];
      arrayOfActor[b].state = (Army)spellTargets.elementAt(b);
    } 
    for (int b1 = 0; b1 < spellUnits.size(); b1++) {
      arrayOfActor[b1+spellTargets.size()] = new Actor();
      arrayOfActor[b1+spellTargets.size()].animation = GameState.formations[frames.count-1];
      arrayOfActor[b1+spellTargets.size()].world = (Player)spellUnits.elementAt(b1);
    } 
    if (arrayOfActor.length > 1) {
      LineEntity lineEntity= new LineEntity();
      if (arrayOfActor[0].state != null) {
        lineEntity = new LineEntity(arrayOfActor[0].state.mapX, arrayOfActor[0].state.mapY);
      } else if (arrayOfActor[0].world != null) {
        lineEntity = new LineEntity(arrayOfActor[0].world.x, arrayOfActor[0].world.y);
      } 
      SyncVector nodes = new SyncVector();
      for (int b = 1; b < arrayOfActor.length; b++) {
        if (arrayOfActor[b].state != null) {
          nodes.addElement(new LineEntity(arrayOfActor[b].state.mapX, arrayOfActor[b].state.mapY));
        } else if (arrayOfActor[b].world != null) {
          nodes.addElement(new LineEntity(arrayOfActor[b].world.x, arrayOfActor[b].world.y));
        } 
        if (b > 5)
          break; 
      } 
      LightningEffect.spawn(nodes, lineEntity, true, Player.getInstance().getFacing());
    } 
    Player.getInstance().spriteList = arrayOfActor;
  }

  public void collectLoot(int monsterId) {
      Player self = Player.getInstance();
      if (hasBlockingStatus()) {
          return;
      }
      if (Settings.nearestLootMode) {
          castAtBestTarget(self, monsterId);
          return;
      }
      recentTargets.removeAllElements();
      int filterFlags = buildFlags(Player.targetNormal, Player.targetElite, Player.targetBoss);
      for (int i = 0; i < GameState.tweens.size(); i++) {
          Tween candidate = (Tween)GameState.tweens.elementAt(i);
          if (candidate.finished) {
              continue;
          }
          if (!((self.classDef.classType == 1 && candidate.def.id == 218)
                  || ((Settings.shouldSkipTask(candidate.def) || candidate.def.id == monsterId || (this instanceof MeleeTask && MeleeTask.mode == 4 && candidate.def.kindCode == 26))
                      && (Settings.countEmptySlots() > 2 || candidate.def.kindCode == 19 || (candidate.def.needsFlag && Settings.isFlagOn(candidate.def.id)))))) {
              continue;
          }
          if (isThreatened(filterFlags, candidate.endX, candidate.endY)) {
              continue;
          }
          if (isNearEnemy(candidate.endX, candidate.endY)) {
              continue;
          }
          if (Settings.lootDistance >= 0 && MathUtil.distance(self.x, self.y, candidate.endX, candidate.endY) >= Settings.lootDistance) {
              continue;
          }
          recentTargets.addElement(candidate);
      }
      if (recentTargets.size() <= 0) {
          return;
      }
      int savedX = self.x;
      int savedY = self.y;
      Army savedTargetArmy = self.targetArmy;
      for (int i = 0; i < recentTargets.size(); i++) {
          Tween tween = (Tween)recentTargets.elementAt(i);
          Player.moveTo(tween.endX, AnimClock.surfaceY(tween.endX, tween.endY));
          self.targetTween = tween;
          boolean interrupted = false;
          for (int j = 0; j < 4; j++) {
              if (tween.mode == 2 || tween.finished) {
                  break;
              }
              ServerRequests.getInstance().pickUp(tween.netId);
              ServerRequests.getInstance().pickUp(tween.netId);
              if (TimedWaitGate.waitBriefly()) {
                  break;
              }
              if (isNearEnemy(self.x, self.y) || self.hp <= 0) {
                  interrupted = true;
                  break;
              }
          }
          if (interrupted) {
              break;
          }
          tween.finished = true;
          tween.startTime = System.currentTimeMillis();
      }
      Player.moveTo(savedX, savedY);
      self.targetArmy = savedTargetArmy;
  }
}
